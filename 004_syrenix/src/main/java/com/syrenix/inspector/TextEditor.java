package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.TextDialog;
import com.syrenix.ui.UiUtils;
import com.syrenix.option.settings.Option;

/**
	A text editor with a label display, an edit field and a browse
	button that brings up a text dialog.
	*/
public class TextEditor extends AbstractEditor implements ActionListener {
	static final Class editorClass=new TextEditor().getClass();

	/** the text display label */
	protected JLabel label;
	/** the text edit field */
	protected JTextField textField;
	private JButton browseButton;
	
	// facade properties values
	private Color enabledBackground;
	private Color defaultBackground;
	
	private Border normalBorder;
	private Border focusBorder;
	
	private boolean browsing;
	
	/** true if embedded newlines should be escaped as '\n' */
	protected boolean escapeNewlines = true;
	
	/** Initializes the editor */
	public void initEditor(PropertyTable table) {
		super.initEditor(table);

		enabledBackground = UiUtils.getTextFieldBackground();
		defaultBackground = getBackground();
		
		// facade borders
		normalBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
		// The focus border comes from the table, so this editor matches the other focused cells.
		focusBorder = this.table.border;
		
		// build shared components
		label = new JLabel();
		UiUtils.makePlainFont(label);
		label.setForeground(UiUtils.getControlTextColor());
		label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		
		textField = new JTextField();

		browseButton=new JButton("...");
		browseButton.setMargin(new Insets(0, 0, 0, 0));
		browseButton.setPreferredSize(new Dimension(20, 23));
		browseButton.addActionListener(this);
		// Clicking "..." does not take focus from the text field.
		browseButton.setRequestFocusEnabled(false);
		
		setComponent(textField);
	}
		
	public void setProperty(ParamRow property) {
		super.setProperty(property);
		browsing = false;
	}
	
	private void updateBorder(boolean editing) {
		// The focus border shows only while editing and when focusOnValidate is false.
		setBorder(editing && !focusOnValidate ? focusBorder : normalBorder);
	}
	
	/** Shows the text field and the browse button */
	void setEditingStyle(boolean showCaret) {
		// Editing and focus styles swap the text field and the label in the center. The browse
		// button stays on the east side in both.
		removeAll();
		
		add(textField, BorderLayout.CENTER);
		add(browseButton, BorderLayout.EAST);
		
		updateBorder(true);
	}
	
	/** Shows the label and the browse button */
	void setFocusStyle(boolean editing) {
		removeAll();
		
		add(label, BorderLayout.CENTER);
		add(browseButton, BorderLayout.EAST);
		
		updateBorder(editing);
	}
	
	/** 
		Returns the string escaped: a newline is escaped as \n, and
		a backslash as \\.
	*/
	protected String escapeString(String str) {
		// Round-trips with unescapeString. For example "C:\x" followed by a line feed becomes
		// "C:\\x\n".
		StringBuffer buf = new StringBuffer();
		int count = str.length();
		
		for (int k=0; k<count; ++k) {
			char ch=str.charAt(k);
			switch (ch) {
				case '\n':				// LF -> \n
					buf.append('\\');
					buf.append('n');
					break;
				case '\\':				// \ -> \\
					buf.append('\\');
					buf.append('\\');
					break;
				default:
					buf.append(ch);
			}
		}
		
		return buf.toString();
	}
	
	/** Unescapes an escaped string */
	protected String unescapeString(String str) {
		StringBuffer buf = new StringBuffer();
		int count = str.length();
		boolean escaped = false;
		
		for (int k=0; k<count; ++k) {
			char ch=str.charAt(k);
			switch (ch) {
				case 'n':
					// Only a backslash followed by 'n' becomes a line feed; a plain 'n' is kept
					// as-is.
					if (escaped) {
						ch = '\n';
						escaped = false;
					}
					break;
				case '\\':
					if (!escaped) {
						escaped = true;
						continue;		// no char appending
					}
					// second backslash of an escaped pair
					escaped = false;
				default:
					// A backslash before any other char keeps both, so "\t" stays "\t".
					if (escaped) {
						buf.append('\\');
						escaped = false;
					}
			}
			// display char as-is
			buf.append(ch);
		}
		
		// A lone backslash at the end is dropped: "abc\" gives "abc".
		return buf.toString();
	}
	
	/** Sets the edit text, optionally applying the escape policy */
	protected void setDisplayText(String str) {
		if (escapeNewlines) str = escapeString(str);
		
		// With focusOnValidate the text goes into the field with the caret at the start; otherwise
		// only the label shows it.
		if (focusOnValidate) {
			textField.setText(str);
			textField.setCaretPosition(0);
		} else {
			label.setText(str);
		}
	}
	
	/** Returns the edit text, optionally applying the unescape policy */
	protected String getTextValue() {
		String str = focusOnValidate ? textField.getText() : label.getText();
		if (escapeNewlines) str = unescapeString(str);
		return str;
	}
	
	//----------------- abstract methods -----------
	
	public void setValue(Object value) {
		// editor is able to handle any object
		setDisplayText(value.toString());
	}
	
	public Object getValue() {
		return getTextValue();
	}
	
	/** 
		Sets the element enabled state.
	*/
	public void setEnabled(boolean active) {
		setBackground(active ? enabledBackground : defaultBackground);
		label.setEnabled(active);
		textField.setEnabled(active);
		browseButton.setEnabled(active);
	}
		
	/** Listens to the browse button */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == browseButton) {
			// The browsing flag is set around browse() so the focus loss to the modal dialog does
			// not end editing in focusLost.
			repaint();
			browsing = true;
			browse();
			browsing = false;
		}
	}
	
	public void focusLost(FocusEvent evt) {
		if (!browseButton.hasFocus() && !browsing) {
			super.focusLost(evt);
		}
	}
	
	/** 
		Brings up the text viewer/editor.
		(overridable)
	*/
	protected void browse() {
		TextDialog dlg = new TextDialog(UiUtils.getParentDialog(table));

		dlg.setTitle(property.getPath());
		dlg.setWordWrap(property.getSource().hasFlag(8388608));
		
		// The caret position is kept per row in its user data as an Integer, so reopening the
		// dialog restores it.
		Object caret = property.getUserData();
		dlg.setTextAndCaret(getTextValue(), caret != null ? ((Integer)caret).intValue() : 0);
		dlg.show();
		// On confirm, editing stops only if the input validates; otherwise it stays open with the
		// new text. The caret is stored either way.
		if (dlg.isConfirmed()) {
			setDisplayText(dlg.getText());
			// stop editing if the input is valid
			if (isInputValid()) {
				fireEditingStopped();
			}
			// store caret position
			property.setUserData(ArrayUtil.boxInt(dlg.getCaretPosition()));
		} else {
			fireEditingCanceled();
		}
	}
	
	/** Accepts string values
		(overridable)
	*/
	protected boolean acceptsValue(ParamRow row, Option source) {
		// Only String effective values are accepted, matching extractValue, which returns null for
		// anything else.
		return source.getEffectiveValue() instanceof String;
	}
	
	protected Object extractValue(ParamRow row, Option source) {
		Object val = source.getEffectiveValue();
		return val instanceof String ? val : null;
	}
}
