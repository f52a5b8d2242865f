package com.syrenix.editor;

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
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.option.settings.Form;
import com.syrenix.inspector.EditorCallbacks;
import com.syrenix.inspector.ParamRow;
import com.syrenix.inspector.PropertyEvent;
import com.syrenix.inspector.PropertyTable;

/**
 * A modal dialog for editing a group of properties in
 * property sheet style.
 */
public class PropertyDialog extends JDialog
	implements ActionListener, HyperlinkListener, EditorCallbacks
{
	/** A flag that is true if the dialog was closed with the OK button. */
	public boolean okPressed = false;
	/** A flag that is true if the edit successfully succeeded. */
	public boolean edited = false;
	
	/** The editor panel holding the properties. */
	protected PropertyTable editor;
	/** A component for presenting descriptions of properties. */
	private JEditorPane descriptionPane;
	/**
	 * Header of the description pane; assigned only when createDescriptionPane runs.
	 */
	private JLabel titleLabel;
	/** The OK button. */
	protected JButton okButton;
	/** The Cancel button. */
	protected JButton cancelButton;
	
	/**
	 * Constructs a new property dialog.
	 */
	public PropertyDialog() {
		// The no-owner constructor has no super call that takes a modal flag, so modality is set
		// here; the other constructors pass true to super.
		setModal(true);
	}
	
	/**
	 * Constructs a new property dialog.
	 * 
	 * @param owner The parent dialog.
	 */
	public PropertyDialog(Dialog owner) {
		super(owner, true);
	}
	
	/**
	 * Constructs a new property dialog.
	 * 
	 * @param owner The parent frame.
	 */
	public PropertyDialog(Frame owner) {
		super(owner, true);
	}
	
	/**
	 * Lays out components in the dialog.  Adds properties defined
	 * by classes derived from this class, containing the
	 * implementation for the sources of the property definitions,
	 * default values, names and titles to the {@link PropertyTable}.
	 * 
	 * @param properties The properties to edit.
	 * @param propertyStore The source of property data.
	 * @param propertyNames The names of properties to search for in the store.
	 */
	public void layoutDialog(Form properties, ButtonFactory propertyStore,
			String[] propertyNames)
	{
		//create panel
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
		
		//create editor
		JScrollPane scroll = new JScrollPane(
				createEditor(properties, propertyStore, propertyNames));
		// The description pane and split are built only when a subclass returns true from
		// isDescriptionVisible; otherwise the editor scroll pane fills the centre.
		if (isDescriptionVisible()) {
			JComponent descriptions = createDescriptionPane(content.getBackground());
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroll, descriptions);
			split.setBorder(null);
			// editor is assigned by createEditor above, so this must stay after it.
			int show = editor.getPropertyCount();
			// The more rows there are, the larger the editor's share: 5 properties gives 0.58, 8
			// gives 0.68, 12 gives 0.75 and 20 gives 0.8.
			UiUtils.setSplitResizeWeights(split,
					show <= 6 ? 0.58 :
						show <= 10 ? 0.68 :
							show <= 15 ? 0.75 : 0.8,
					1.0);
			content.add(split, BorderLayout.CENTER);
		} else
			content.add(scroll, BorderLayout.CENTER);
    
		//add all panels to dialog
		Container pane = getContentPane();
		// The property content takes the centre and the OK/Cancel row sits below it.
		pane.setLayout(new BorderLayout());
		pane.add(content, BorderLayout.CENTER);
		pane.add(createButtonPanel(), BorderLayout.SOUTH);

		//set up dialog
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);				
		UiUtils.installEnterKeyHandler(getContentPane());
		UiUtils.installEscCloseAction(this);
		// pack lays the components out first, so the preferred size and centering below work from
		// the final layout.
		pack();
		setSize(getPreferredSize());
		UiUtils.centerWindow(this);
	}
	
	/** Hides the parent window's wait cursor before displaying the dialog. */
	@Override
	public void show() {
		// A null cursor makes the owner inherit its parent's cursor again, which replaces a wait
		// cursor set before opening.
		Window parent = getOwner();
		if (parent != null)
			parent.setCursor(null);
		super.show();
	}
	
	/**
	 * Constructs the editor panel.  Also calls the {@link #afterEditorCreated} method,
	 * which derived classes can implement to provide additional processing
	 * on the the editor.
	 */
	private PropertyTable createEditor(Form properties, ButtonFactory propertyStore,
			String[] propertyNames)
	{
		//create editor
		editor = new DialogPanel(this, properties, propertyStore, propertyNames);
		// The field is assigned before afterEditorCreated, so subclasses can reach the editor
		// through getEditor from that hook.
		editor.addListener(this);
		
		//overridden by derived classes to perform processing
		afterEditorCreated();
		
		//return
		return editor;
	}
	
	//===>   Dialog Implementer Operations   <===
	/**
	 * Called after the editor has been created.  This method is to be
	 * implemented by derived classes to perform additional processing
	 * on the editor.
	 */
	protected void afterEditorCreated() {
	}
	 
	/** Called to test if a given property can be edited. */
	protected boolean canEditProperty(ParamRow property) {
		// By default no property is editable; subclasses override this to allow edits.
		return false;
	} 
	
	/**
	 * Creates a popup menu that will be displayed when the right mouse
	 * button is depressed over the specified property.  Returning null
	 * hides the menu.
	 */
	protected JPopupMenu createPopupMenu(ParamRow property) {
		// Null means no popup is shown for the property.
		return null;
	}
	
	/** Notification that the value of a property has changed. */
	public void edited(PropertyEvent e) {
	}
	
	/** Notification of a property edit; not handled by the dialog. */
	public void selected(PropertyEvent e) {
	}
	
	/**
	 * Notification that a property has been selected in the editor.
	 * The default implementation  called by the {@link PropertyTable} handles updating
	 * the description pane.
	 */
	public void focused(PropertyEvent e) {
		// descriptionPane exists only when isDescriptionVisible is true, so it must keep returning
		// the value it returned at layout time.
		if (isDescriptionVisible())
			updateDescription(e.getProperty());
	}
	/** Retreives the editor sheet held by the dialog. */
	public PropertyTable getEditor() {
		return editor;
	}
	/**
	 * Creates a dynamic descriptions panel which can be used to present short
	 * documentaion to users about the currently selected properties.
	 * 
	 * @return The scroll pane holding the descriptions viewer.
	 * 
	 * @see #updateDescription
	 * @see #onPropertySelected
	 */
	protected JComponent createDescriptionPane(java.awt.Color contentColor) {
		//create description pane
		descriptionPane = new JEditorPane();
		// Description text and loaded documents are rendered as HTML.
		descriptionPane.setContentType("text/html");
		descriptionPane.setEditable(false);
		descriptionPane.setBackground(contentColor);
		descriptionPane.setMargin(new Insets(3, 3, 3, 3));
		// Clicked links reach hyperlinkUpdate, which does nothing unless a subclass overrides it.
		descriptionPane.addHyperlinkListener(this);
		titleLabel = new JLabel(getDescriptionTitle(), JLabel.CENTER);
		UiUtils.makePlainFont(titleLabel);
		titleLabel.setForeground(UiUtils.getBlackColor());
		JScrollPane scroll = new JScrollPane(descriptionPane);
		// The title is the column header, so it stays fixed while the description scrolls.
		UiUtils.setColumnHeaderComponent(scroll, titleLabel);
		
		// The bevel colours come from the current Metal theme.
		ColorUIResource shadow = MetalLookAndFeel.getControlDarkShadow();
		ColorUIResource highlight = MetalLookAndFeel.getControlHighlight();
		titleLabel.setBorder(UiUtils.createEdgeBorder(
				highlight, highlight, shadow, null));
		scroll.setBorder(UiUtils.createScrollBorder(
				UiUtils.createEdgeBorder(null, null, highlight, highlight),
				UiUtils.createEdgeBorder(null, shadow, shadow, shadow)));
		
		// This fills the gap beside the header above a vertical scroll bar, so the bevel runs
		// along the full width.
		JPanel cornerPanel = new JPanel();
		cornerPanel.setBorder(UiUtils.createEdgeBorder(null, shadow, null, null));
		scroll.setCorner("UPPER_RIGHT_CORNER", cornerPanel);

		//return
		return scroll;
	}
	
	/**
	 * Updates the property description browser with new information.
	 * At this time, only HTML format is supported.  The new text will be displayed
	 * in the browser component.
	 */
	private void updateDescription(ParamRow property) {
		UiUtils.setHtmlText(descriptionPane, buildDescription(property));
	}
	
	/**
	 * A semicolon list under "<name>.doc.url" takes precedence; for example "a.html;b.html" loads
	 * two documents and joins them into one string. With no list, the inline text under
	 * "<name>.doc" is used instead.
	 */
	protected String buildDescription(ParamRow property) {
		String text = null;
		String name = property.getName();
		String list = editor.getString(name + ".doc.url");
		Vector items = StringUtils.splitOnCharTrimmed(list, ';');
		if (items.isEmpty())
			 //use description text to directly define description
			text = editor.getString(name + ".doc");
		else
			try {
				//load description from URLs
				URL[] urls = new URL[items.size()];
				for (int j = 0; j < urls.length; j++) {
					// Entries are resolved against getDocumentBase(); with the default null base,
					// each entry must be a complete absolute URL.
					URL url = new URL(getDocumentBase(), (String)items.get(j));
				   urls[j] = url;
				}
				//read URLs into a single string
				text = FileUtils.concatUrlContents(urls);
			} catch (MalformedURLException ex) {
				// A malformed entry shows the exception text in the pane instead of any document.
				text = ex.toString();
			}
		// Callers never receive null; a missing description becomes empty text.
		return (text != null) ? text : StringUtils.EMPTY;		
	}
	
	//===>   Dialog Implementer Operations   <===
	
	/**
	 * Whether to display the property description viewer.
	 * If so, the dialog implementer is responsible for helping the
	 * editor panel to update the viewer with needed information.
	 * 
	 * @return Whether to display the description viewer.
	 * 
	 * @see #createDescriptionPane
	 * @see #updateDescription
	 */
	protected boolean isDescriptionVisible() {
		// The default hides the description viewer, and layoutDialog then skips the split pane
		// entirely.
		return false;
	}
	/**
	 * The title string for the description browser's header.
	 * @see #createDescriptionPane
	 */
	protected String getDescriptionTitle() {
		return "Property Description";
	}
	/** The URL to use as a basis for locating property description documents. */
	protected URL getDocumentBase() {
		// Null base: description URLs must be absolute unless a subclass supplies a base.
		return null;
	}
	
																							
	//===>   Hyperlink Event Processing   <===
	
	/** The method called when a link is clicked in the description viewer. */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		//custom processing may be implemented here
	}
	
	
	//===>   Button Setup   <===
	/** Constructs OK and Cancel buttons. */
	protected JPanel createButtonPanel() {
		//create panel
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
		
		//additional components may be added as desired
		okButton = new JButton("OK");
		// Both buttons share actionPerformed and are told apart by event source.
		okButton.addActionListener(this);
		buttons.add(okButton);
    
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttons.add(cancelButton);
    
		//align buttons, set default button, and return the panel
		UiUtils.equalizeWidths(okButton, cancelButton);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
		return buttons;
	}
	
	/** Processes the button clicking actions. */
	public void actionPerformed(ActionEvent e) {
		// Closing through the window frame disposes the dialog without touching okPressed or
		// edited.
		Object source = e.getSource();
		if (source == okButton) {
			//commit to any edits that were in progress
			editor.commitEdits();
			okPressed = true;
			dispose();
		} else if (source == cancelButton) {
			// Only Cancel clears the flag here; DialogPanel sets it to true on every assigned
			// value.
			edited = false;
			dispose();
		}
	}
	
	
	//===>   PropertySheet Implementing Class   <===
	private static final class DialogPanel extends PropertyTable {
		/**
		 * The panel forwards its editability and popup hooks to the owning dialog, so subclasses
		 * of the dialog control both.
		 */
		private PropertyDialog dialog;
		private ButtonFactory propertyStore;
		private String[] propertyNames;
		
		public DialogPanel(PropertyDialog dialog, Form propertySet,
									ButtonFactory propertyStore, String[] propertyNames)
		{
			this.dialog = dialog;
			this.propertyStore = propertyStore;
			this.propertyNames = propertyNames;
			// The store and names are assigned before loadData, so any call it makes back
			// into the overrides below already sees them.
			loadData(propertySet);
		}
		/** Dialog derived classes are given a chance to specify if a property can be edited. */
		@Override
		protected boolean hasPopupMenu(ParamRow property) {
			return dialog.canEditProperty(property);
		}
		/** Dialog derived classes are given a chance to specify a popup menu for a property. */
		@Override
		protected JPopupMenu createPopupMenu(ParamRow property) {
			return dialog.createPopupMenu(property);
		}
		/** Retreives the property store given to the panel. */
		@Override
		public ButtonFactory getPropertyProvider() {
			return propertyStore;
		}
		/** Gets the property names given to the panel. */
		@Override
		public String[] getPrefixes() {
			return propertyNames;
		}
		
		@Override
		protected void fireSelected(ParamRow property) {
			// Every assignment marks the dialog as edited, even when the new value equals the old
			// one.
			super.fireSelected(property);
			//new value was assigned - so indicate that edit succeeded
			dialog.edited = true;
		}
	}
	
}
