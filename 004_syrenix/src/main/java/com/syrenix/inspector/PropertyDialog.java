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
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.option.settings.Form;

/** A modal dialog for viewing and/or editing a property table. */
public class PropertyDialog extends JDialog
            implements ActionListener,
                       HyperlinkListener,
                       EditorCallbacks {

	/** true if the dialog was accepted by the user */
	public boolean confirmed = false;
	/** true if data was modified */
	public boolean modified = false;
	
	/** the property document */
	protected PropertyTable document;
	
	private JEditorPane descriptionPane;
	private JLabel titleLabel;
	
	/** the accept button */
	protected JButton okButton;
	/** the close button */
	protected JButton cancelButton;
	
	/** Initializes modal */
	public PropertyDialog() {
		setModal(true);
	}
	
	/** Initializes modal, with an owner */
	public PropertyDialog(Dialog owner) {
		super(owner, true);
	}
	
	/** Initializes modal, with an owner */
	public PropertyDialog(Frame owner) {
		super(owner, true);
	}
	
	/** 
		Creates the dialog contents.
	*/
	public void initContent(Form settings,
									 ButtonFactory provider, String[] smartPrefixes) {
		JPanel panel=new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
			
		// createDocument stores the document field, so it has to run before the split branch below
		// reads document.getCaseCount().
		JScrollPane scroller = new JScrollPane(
						createDocument(settings, provider, smartPrefixes));
			
		// see if the description panel is wanted
		if (isSplitView()) {
			// yes: create a split pane with custom weights
			JComponent descPanel = createDescriptionPanel(panel.getBackground());
			JSplitPane split = new JSplitPane(
									JSplitPane.VERTICAL_SPLIT, scroller, descPanel);
			split.setBorder(null);
			
			// compute relative dividing weight
			int newItemCount = document.getVisibleCount();
			// The more rows, the larger the table pane's share: 4 rows give 0.58, 8 give 0.68, 12
			// give 0.75 and 20 give 0.80.
			double percent = newItemCount<=6 ? 0.58 :
							 	newItemCount<=10 ? 0.68 :
								newItemCount<=15 ? 0.75 : 0.80;
			UiUtils.setSplitResizeWeights(split, percent, 1.0);
		
			panel.add(split, BorderLayout.CENTER);
		} else {
			panel.add(scroller, BorderLayout.CENTER);
		}
			
		// the final panel will offer buttons
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(panel, BorderLayout.CENTER);
		c.add(createButtonPanel(), BorderLayout.SOUTH);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		UiUtils.installEnterKeyHandler(getContentPane());
		UiUtils.installEscCloseAction(this);
		// pack() must come first so that getPreferredSize() below reflects the finished layout.
		pack();
		
		setSize(getPreferredSize());
		
		// Centering runs after the size is fixed, so the final size is what gets centered.
		UiUtils.centerWindow(this);
	}
	
	/** Resets the cursor of the owner window before showing */
	public void show() {
		// Clears the owner's cursor so it falls back to the window default while this modal dialog
		// is up.
		Window parentWin=getOwner();
		if (parentWin!=null) 
			parentWin.setCursor(null);
		super.show();
	}

	/** Creates the property document and registers the dialog as its listener */
	private PropertyTable createDocument(Form settings,
										 ButtonFactory provider,
										 String[] smartPrefixes) {
		// The DialogDocument constructor already calls loadData, so loading finishes before this
		// dialog is registered as a listener.
		document = new DialogDocument(this, settings, provider, smartPrefixes);
		document.addListener(this);
		// The hook runs once document is set and listened to, before any panel or button is built.
		onDocumentReady();
		return document;
	}
	
	// ------------------- callback thunks ------------
	
	protected void onDocumentReady() {
	}
	
	/**
	 * DialogDocument.hasPopupMenu delegates here, so by default no row offers a popup menu.
	 */
	protected boolean canEdit(ParamRow row) {
		return false;
	}
	
	protected JPopupMenu createPopupMenu(ParamRow row) {
		return null;
	}
	
	public void edited(PropertyEvent event) {
	}
	
	public void selected(PropertyEvent event) {
	}
	
	public void focused(PropertyEvent event) {
		// descriptionPane is only created in split view, so the description must not be shown
		// otherwise.
		if (isSplitView()) {
			showDescription(event.getProperty());
		}
	}
	
	// ------------------- enhancement methods ---------
	
	/** Returns the property document */
	public PropertyTable getDocument() {
		return document;
	}
	
	/** 
		Creates the split view description panel.

		@param topColor the background color of the description pane.
	*/
	protected JComponent createDescriptionPanel(Color topColor) {
		descriptionPane=new JEditorPane();
		descriptionPane.setContentType("text/html");
		descriptionPane.setEditable(false);
		descriptionPane.setBackground(topColor);
		descriptionPane.setMargin(new Insets(3, 3, 3, 3));
		descriptionPane.addHyperlinkListener(this);

		titleLabel=new JLabel(getDescriptionTitle(), SwingConstants.CENTER);
		UiUtils.makePlainFont(titleLabel);
		titleLabel.setForeground(UiUtils.getBlackColor());
		
		JScrollPane scroller=new JScrollPane(descriptionPane);
		UiUtils.setColumnHeaderComponent(scroller, titleLabel);
			
		ColorUIResource darkShadow = MetalLookAndFeel.getControlDarkShadow();
		ColorUIResource highlight = MetalLookAndFeel.getControlHighlight();
		
		// decorate borders 
		titleLabel.setBorder(UiUtils.createEdgeBorder(
									 highlight, highlight, darkShadow, null));
		scroller.setBorder(
			UiUtils.createScrollBorder(
				UiUtils.createEdgeBorder(null, null, highlight, highlight),
				UiUtils.createEdgeBorder(null, darkShadow, darkShadow,
										 darkShadow)));
		
		JPanel cornerComp=new JPanel();
		cornerComp.setBorder(UiUtils.createEdgeBorder(null, darkShadow, null, null));
		scroller.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerComp);
		
		return scroller;
	}
	
	/** Shows a description for the property argument passed */
	private void showDescription(ParamRow row) {
		UiUtils.setHtmlText(descriptionPane, getDescriptionHtml(row));
	}
	
	/** 
		Returns description HTML for the property argument passed.
		The default loads a doc.url property or uses the doc property value.
	*/
	protected String getDescriptionHtml(ParamRow row) {
		String html=null;
		
		// property name is the root
		String root = row.getName();
		
		// try URL first
		Vector urlList = StringUtils.splitOnCharTrimmed(
									 document.lookupWithPrefixes(root + ".doc.url"), ';');
		// "<name>.doc.url" holds a ';'-separated list. For example "a.html; b.html" loads two
		// pages and joins their contents. An empty list falls back to "<name>.doc".
		if (urlList.isEmpty()) {
			// none - use embedded doc
			html = document.lookupWithPrefixes(root + ".doc");
		} else {
			try {
				// load the HTML pages specified, relative to the base URL
				URL[] urls = new URL[urlList.size()];
				for (int i=0; i<urls.length; ++i) {
					// Each entry is resolved against getBaseUrl(). With the default null base,
					// only absolute URLs parse; any other entry puts the exception text into the
					// pane.
					urls[i] = new URL(getBaseUrl(), (String)urlList.get(i));
				}
				html = FileUtils.concatUrlContents(urls);
			} catch (MalformedURLException ex) { html = ex.toString(); }
		}
		
		// Never returns null: with no doc and no URL the pane gets an empty string.
		return html != null ? html : StringUtils.EMPTY;
	}
					
	// -------------------- enhancement callbacks ----------
	
	/** 
		Returns true if a split view description panel is wanted.
		
		The default version returns false!
	*/
	protected boolean isSplitView() {
		return false;
	}
	
	/**
		Returns the title of the split view description panel.
		
		The default version returns "Property Description"
	*/
	protected String getDescriptionTitle() {
		return "Property Description";
	}
	
	/** Returns the base URL for the description panel */
	protected URL getBaseUrl() {
		return null;
	}
	
	/** 
	Tracks hyperlink update events, sent by the description panel.
	Descendents should override this method.
	@param event the event to handle
	*/
	public void hyperlinkUpdate(HyperlinkEvent event) {
		// nothing yet
	}
	
	// ----------------- dialog interface -----------------------
	
	/** Creates the dialog button panel */
	protected JPanel createButtonPanel() {
		JPanel panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		okButton = new JButton("OK");
		okButton.addActionListener(this);
		panel.add(okButton);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
		
		UiUtils.equalizeWidths(okButton, cancelButton);
		getRootPane().setDefaultButton(okButton);
		return panel;
	}
	
	/** Listens to action events from the OK and Cancel buttons */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		
		if (src == okButton) {
			// Pending edits are committed before the dialog is marked confirmed. Closing by window
			// or ESC leaves confirmed false and modified as it was.
			document.commitEdits();
			confirmed = true;
			dispose();
		} else if (src == cancelButton) {
			// Cancel clears modified, so callers see no change after a cancel.
			modified = false;
			dispose();
		}
	}
		
	/**
		The actual dialog document with an overridden fireSelected
	 	marking the dialog as "modified".
		Also performs editor callbacks to the dialog.
	*/
	private static final class DialogDocument extends PropertyTable {
		private PropertyDialog dialog;
		private ButtonFactory context;
		private String[] names;
	
		//-----------------------------
		public DialogDocument(PropertyDialog dialog,
							  Form settings, ButtonFactory provider,
							  String[] smartPrefixes) {
			// The fields are set before loadData runs, so they are already in place while the
			// table loads.
			this.dialog = dialog;
			this.context = provider;
			this.names = smartPrefixes;
			
			loadData(settings);
		}
		
		//-----------------------------
		protected boolean hasPopupMenu(ParamRow row) {
			return dialog.canEdit(row);
		}
		
		//-----------------------------
		protected JPopupMenu createPopupMenu(ParamRow row) {
			return dialog.createPopupMenu(row);
		}
		
		//-----------------------------
		
		/** Returns the property provider passed on construction */
		public ButtonFactory getPropertyProvider() {
			return context;
		}
		
		/** Returns the prefixes passed on construction */
		public String[] getPrefixes() {
			return names;
		}
		
		//-----------------------------
		
		/** Overridden to mark the dialog as modified */
		protected void fireSelected(ParamRow row) {
			super.fireSelected(row);
			// Every fireSelected marks the dialog modified, whatever the row.
			dialog.modified = true;
		}
	}
}
