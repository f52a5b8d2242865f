package com.syrenix.util.ui;

import com.syrenix.inspector.Property;
import com.syrenix.inspector.PropertyInspector;
import com.syrenix.option.OptionHost;
import com.syrenix.ui.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog for viewing and editing a set of options in a {@link PropertyInspector}, with
 * an optional HTML pane below the table that describes the selected property. Subclasses call
 * {@link #setup(OptionHost, Properties, String[])} from their constructors and finish the table
 * in {@link #onAccept()}.
 */
public abstract class PropertiesDialog extends JDialog
		implements ActionListener, HyperlinkListener, ListSelectionListener {

	/** true once the user closed the dialog with OK */
	public boolean accepted = false;

	/** the property table, created by setup() */
	protected PropertyInspector propertyTable;

	/** the accept button */
	protected JButton okButton;
	/** the close button */
	protected JButton cancelButton;

	private JEditorPane detailPane;

	/** the help texts read from getHelpUrl(), loaded on first use */
	private Properties helpTexts;

	/** Initializes modal. */
	public PropertiesDialog() {
		setModal(true);
	}

	/** Initializes modal, with an owner. */
	public PropertiesDialog(Dialog owner) {
		super(owner, true);
	}

	/** Initializes modal, with an owner. */
	public PropertiesDialog(Frame owner) {
		super(owner, true);
	}

	/**
	 * Creates the dialog contents: the property table over the options, the detail pane (when
	 * {@link #isHtmlEnabled()}) and the OK and Cancel buttons.
	 *
	 * @param options the options shown and edited
	 * @param labels label texts that override the option names, may be null
	 * @param resourcePrefixes key prefixes the table tries when it looks up its texts, may be null
	 */
	protected void setup(OptionHost options, Properties labels, final String[] resourcePrefixes) {
		propertyTable = new PropertyInspector() {
			public String[] getBundlePrefixes() {
				return resourcePrefixes;
			}
		};
		if (labels != null) {
			propertyTable.setOverrides(labels);
		}
		propertyTable.load(options);
		// The table exists and holds its rows before the subclass finishes it.
		onAccept();

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
		JScrollPane scroller = new JScrollPane(propertyTable);

		if (isHtmlEnabled()) {
			JComponent detail = createPanel(panel.getBackground());
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroller, detail);
			split.setBorder(null);
			// The more rows, the larger the table's share of the height.
			int rows = propertyTable.getPropertyCount();
			split.setResizeWeight(rows <= 6 ? 0.58 : rows <= 10 ? 0.68 : rows <= 15 ? 0.75 : 0.80);
			panel.add(split, BorderLayout.CENTER);
			propertyTable.getSelectionModel().addListSelectionListener(this);
		} else {
			panel.add(scroller, BorderLayout.CENTER);
		}

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(panel, BorderLayout.CENTER);
		c.add(createButtonPanel(), BorderLayout.SOUTH);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		UiUtils.installEscCloseAction(this);
	}

	/**
	 * Called by setup() once the property table holds its rows, before the dialog is laid out.
	 */
	protected void onAccept() {
	}

	/**
	 * Creates the pane that shows the description of the selected property.
	 *
	 * @param background the background color of the pane
	 */
	protected JComponent createPanel(Color background) {
		detailPane = new JEditorPane();
		detailPane.setContentType("text/html");
		detailPane.setEditable(false);
		detailPane.setBackground(background);
		detailPane.setMargin(new Insets(3, 3, 3, 3));
		detailPane.addHyperlinkListener(this);

		JLabel titleLabel = new JLabel(getHelpTitle(), SwingConstants.CENTER);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		JScrollPane scroller = new JScrollPane(detailPane);
		scroller.setColumnHeaderView(titleLabel);
		return scroller;
	}

	/**
	 * Returns the HTML that describes the property. This one gives the text stored under
	 * "<i>property name</i>.doc" in the help texts of {@link #getHelpUrl()}, or an empty string.
	 */
	protected String getDetailHtml(Property prop) {
		if (helpTexts == null) {
			helpTexts = new Properties();
			URL url = getHelpUrl();
			if (url != null) {
				try (InputStream in = url.openStream()) {
					helpTexts.load(in);
				} catch (IOException e) {
					// no help texts
				}
			}
		}
		String doc = helpTexts.getProperty(prop.getFieldName() + ".doc");
		return doc != null ? doc : "";
	}

	/** Returns true if the detail pane is wanted. This one returns false. */
	protected boolean isHtmlEnabled() {
		return false;
	}

	/** Returns the title of the detail pane. */
	protected String getHelpTitle() {
		return "Property Description";
	}

	/** Returns the URL of the help texts, or null. */
	protected URL getHelpUrl() {
		return null;
	}

	/** Shows the description of the newly selected property. */
	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting() || detailPane == null) {
			return;
		}
		Property p = propertyTable.getSelectedProperty();
		UiUtils.setHtmlText(detailPane, p != null ? getDetailHtml(p) : "");
		detailPane.setCaretPosition(0);
	}

	/** Tracks the links of the detail pane; subclasses open them. */
	public void hyperlinkUpdate(HyperlinkEvent event) {
	}

	/** Creates the panel of the OK and Cancel buttons. */
	protected JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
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

	/** OK commits the edits and closes the dialog as accepted; Cancel closes it. */
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == okButton) {
			propertyTable.commitEdits();
			accepted = true;
			dispose();
		} else if (src == cancelButton) {
			accepted = false;
			dispose();
		}
	}
}
