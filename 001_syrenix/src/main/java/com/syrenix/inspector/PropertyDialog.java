/*
 * Modal dialog that hosts a PropertyTable with OK and Cancel buttons and an optional HTML
 * documentation pane. buildUi must run before the dialog is shown: it creates the DialogEditor,
 * registers this dialog as its PropertyListener, lays out the table alone or above the doc pane,
 * and sizes and centers the window. Selecting a row fills the doc pane when showsDocPane is true.
 * DialogEditor.fireReset sets changed whenever a row commits a new value, and OK commits pending
 * edits and sets okPressed. Subclasses adjust the dialog through initEditor, showsDocPane,
 * getDocTitle, getBaseUrl, buildDocumentation and createButtonPanel.
 */
package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;
import com.syrenix.settings.DocumentSource;

/** 
 * This is the default PropertyDialog. 
 */
public class PropertyDialog extends JDialog 
	implements ActionListener, PropertyListener
{
	  
	  /**
	   * Set only by the OK button, after the table has committed its edits.
	   */
	  public boolean  okPressed = false;
	  /**
	   * Set by DialogEditor.fireReset on each committed change and cleared by Cancel.
	   */
	  public boolean changed = false;
              	              	    
	  protected PropertyTable editor;
	  private   JEditorPane  docPane;
	  private   JLabel       descLabel;
	  
	  // D I A L O G  C O N C E P T I O N
	  // --------------------------------------------------------------------------------------
	  
	  /** Creates a modal inspector dialog without owner. */
	  public PropertyDialog()
	  {
	    // The owner-less constructor sets modality explicitly; the others pass true to the
	    // superclass.
	    setModal(true);		
	  }
	  
	  public PropertyDialog(Dialog parent)
	  {
	    super(parent, true);
	  }
	  
	  /** Creates a modal inspector dialog. */
	  public PropertyDialog(Frame parent)
	  {
	    super(parent, true);
	  }

	  /** 
	   * Draws the dialog. 
	   */
	  public void buildUi(DocumentSource props, ButtonFactory dict, String[] bundles)
	  {
		  JPanel bgPanel = new JPanel(new BorderLayout());
		  bgPanel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
		  // createEditor also assigns the editor field, which the row count below reads, so it
		  // must run first.
		  JScrollPane editScroll = new JScrollPane(createEditor(props, dict, bundles));
		  if (showsDocPane()) {
			  JComponent doc = createDocPane(bgPanel.getBackground());
			  JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editScroll, doc);
			  split.setBorder(null);
			  int rc = editor.getRowCount();
			  // Tables with more rows give the table a larger share: 5 rows picks 0.58, 12 rows
			  // 0.75 and 20 rows 0.80.
			  double pos = rc<=6 ? 0.58 : rc<=10 ? 0.68 : rc<=15 ? 0.75 : 0.80;
			  SwingUtils.lockSplitPaneSizes(split, pos, 1);
			  bgPanel.add(split, BorderLayout.CENTER);
		  }
		  else
		  {
			  bgPanel.add(editScroll, BorderLayout.CENTER);
		  }
	  
	      Container container = getContentPane();
	      container.setLayout(new BorderLayout());
	      container.add(bgPanel, BorderLayout.CENTER);
	      container.add(createButtonPanel(), BorderLayout.SOUTH);

	      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	      SwingUtils.bindEnterKey(getContentPane());
	      SwingUtils.bindEscToDispose(this);

	      // pack lays out the components before the window takes its preferred size and is
	      // centered.
	      pack();
	      setSize(getPreferredSize());
	      SwingUtils.centerWindow(this);
	  }
	  
	  /**
	   * AWT routes setVisible(true) through show(), so this override runs for both calls.
	   */
	  public void show()
	  {
		// reset a cursor the owner may still show
		Window owner = getOwner();
		if (owner!=null) {
			// A null cursor makes the owner inherit its parent's cursor again.
			owner.setCursor(null);
		}
		super.show();
	  }
	  
	  private PropertyTable createEditor(DocumentSource props, ButtonFactory dict, String[] bundles)
	  {
		  // An inner class, so that its fireReset can set this dialog's changed flag.
		  editor = new DialogEditor(props, dict, bundles);
	      editor.addPropertyListener(this);
	      // Runs after the listener is registered and before the table is placed in its scroll
	      // pane.
	      initEditor();
	      return editor;
	  }
	  
	  protected void initEditor()
	  {
	      // derivate to define default ordering
	  }
	  
	  public void propertyEdited(EditorEvent event)
	  {
		  // to be derived
	  }
      
      /**
       * Overrideable default.
       */
      public void propertyReset(EditorEvent event)
      {
      }

      public void propertySelected(EditorEvent e)
      {
          // docPane exists only when createDocPane ran, which the same showsDocPane check decided
          // in buildUi.
          if (showsDocPane()) showDocumentation(e.getProperty());
      }

      public PropertyTable getEditor() 
	  {
		  return editor;
	  }
	  
	  // -------------------- >>> Documentation Pane 
	  
	  protected JComponent createDocPane(Color bg)
	  {
		  docPane = new JEditorPane();
		  docPane.setContentType("text/html");
		  docPane.setEditable(false);
		  docPane.setBackground(bg);
		  docPane.setMargin(new Insets(3, 3, 3, 3));
		  
		  descLabel = new JLabel(getDocTitle(), SwingConstants.CENTER);
		  SwingUtils.setSmallFont(descLabel);
		  descLabel.setForeground(Color.black);
		  
		  JScrollPane pane = new JScrollPane(docPane);
		  SwingUtils.setColumnHeaderView(pane, descLabel);
		  
		  ColorUIResource c4 = MetalLookAndFeel.getControlDarkShadow();
		  ColorUIResource c3 = MetalLookAndFeel.getControlHighlight();
		  descLabel.setBorder(SwingUtils.createSideColorBorder(c3, c3, c4, null));
		  pane.setBorder(SwingUtils.wrapBorder(SwingUtils.createSideColorBorder(null, null, c3, c3),
				  SwingUtils.createSideColorBorder(null, c4, c4, c4)));
		  JPanel corner = new JPanel();
		  corner.setBorder(SwingUtils.createSideColorBorder(null, c4, null, null));
		  pane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, corner);
		  
		  return pane;
	  }
	  
	  private void showDocumentation(InspectorRow row)
	  {
		  docPane.setText(buildDocumentation(row));
		  // Moving the caret to 0 scrolls the pane back to the top of the new text.
		  docPane.setCaretPosition(0);
	  }
	  
	  protected String buildDocumentation(InspectorRow row)
	  {
		  String text = null;
		  String name = row.getName();
		  // For a row named width, the entries of width.doc.url, split on ';', are read as URLs;
		  // with no entries, the text of width.doc is used.
		  Vector vec = StringUtils.splitOnChar(editor.findLocalized(name+".doc.url"), ';', true);
		  if (vec.isEmpty()) {
			  text = editor.findLocalized(name+".doc");
		  }
		  else {
			  try {
				  URL[] urls = new URL[vec.size()];
				  // Each entry is resolved against getBaseUrl; with the default null base only
				  // absolute URLs parse, and a failure shows the exception text instead.
				  for (int i=0; i<urls.length; i++) urls[i] = new URL(getBaseUrl(), (String)vec.get(i));
				  text = FileUtil.readUrls(urls);
			  }
			  catch (MalformedURLException exc) {
				  text = exc.toString();
			  }
		  }
		  // Missing text becomes an empty page rather than null.
		  return text!=null ? text : StringUtils.EMPTY;
	  }
	  
	  protected boolean showsDocPane()
	  {
		  return false;
	  }
	  
	  protected String getDocTitle()
	  {
        return "Property Description";
	  }	  
	  
	  protected URL getBaseUrl()
	  {
		  return null;
	  }
      
	  // -------------------- <<< Documentation Pane 
      
	  protected JPanel createButtonPanel()
	  {
	      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
	      buttons.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
	      okButton = new JButton("OK");
	      okButton.addActionListener(this);
	      buttons.add(okButton);
	      cancelButton = new JButton("Cancel");
	      cancelButton.addActionListener(this);
	      buttons.add(cancelButton);
		  SwingUtils.equalizeWidths(okButton, cancelButton);
	      // OK becomes the root pane's default button, so Enter in the dialog triggers it.
	      getRootPane().setDefaultButton(okButton);
	      
	      return buttons;
	  }
		  
	  protected JButton okButton;
	  protected JButton cancelButton;
	  
      
	  public void actionPerformed(ActionEvent e) 
	  {
		  Object source = e.getSource();
	      if (source == okButton)
	      {
	          // Pending edits are committed before the flag is set and the dialog is disposed.
	          editor.commitEditing();
	          okPressed = true;
	          dispose();
	      }
	      else if (source == cancelButton)
	      {
	          changed = false;
	          dispose();
	      }
	  } 
      
	// ---------------------------------------------------------------------------------------------
	// 
	// ---------------------------------------------------------------------------------------------
      
	  private class DialogEditor extends PropertyTable
	  {
		  /**
		   * document is returned by getDictionary, and choices, the bundles array, is returned by
		   * getPrefixes.
		   */
		  private ButtonFactory document; 
		  private String[] choices;
		  
		  public DialogEditor(DocumentSource props, ButtonFactory dict, String[] bundles)
		  {
			  document = dict;
			  choices = bundles;
	          setDataOnly(props);
		  }
          
	      public ButtonFactory getDictionary()
	      {
	          return document;
	      }
          
	      public String[] getPrefixes()
	      {
	    	  return choices;
	      }
	      
	      /**
	       * Catches reset events.
	       */
	      protected void fireReset(InspectorRow currentProperty)
	      {
	    	  super.fireReset(currentProperty);
	    	  // Runs after the base reset, so every committed row change marks the dialog as
	    	  // changed.
	    	  changed = true;
	      }
	  }
}
