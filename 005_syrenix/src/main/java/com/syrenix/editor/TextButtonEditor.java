package com.syrenix.editor;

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
import com.syrenix.app.model.CellValue;

/** Provides a text field with a browse button. */
public class TextButtonEditor extends AbstractEditor implements ActionListener {
	/**
	 * An instance is built during class initialization only to obtain the class object.
	 */
	static final Class editorClass = new TextButtonEditor().getClass();
	
	/** The visual label for display. */
	protected JLabel label;
	/** The visual editor. */
	protected JTextField textField;
	/** The browse button. */
	private JButton browseButton;
	/** Background color to use when enabled. */
	private Color enabledBackground;
	/** Background color to use when disabled. */
	private Color disabledBackground;
	/** Used to frame the field with an empty or focus border. */
	private Border plainBorder;
	private Border focusBorder;
	/** True while browsing. */
	private boolean browsing;
	/** Whether to escape and unescape text content with backslash escapes. */
	protected boolean usesEscapes = true;
	
	/** Initializes the text button editor. */
	@Override
	public void initialize(EditorPanel panel) {
		super.initialize(panel);
		
		enabledBackground = UiUtils.getTextFieldBackground();
		disabledBackground = getBackground();
		plainBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
		// Shares the panel's focus border so every editor shows the same focus frame.
		focusBorder = this.editor.focusBorder;

		label = new JLabel();
		UiUtils.makePlainFont(label);
		label.setForeground(UiUtils.getControlTextColor());
		label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		
		textField = new JTextField();
		
		browseButton = new JButton("...");
		browseButton.setMargin(new Insets(0, 0, 0, 0));
		// A fixed small size with zero margin keeps the "..." button narrow beside the field.
		browseButton.setPreferredSize(new Dimension(20, 23));
		browseButton.addActionListener(this);
		// Clicking the button does not pull focus from the text field, so the edit stays open
		// while browsing.
		browseButton.setRequestFocusEnabled(false);
		
		// The text field is the edit component, but it is added to the layout only in
		// enterEditMode.
		bindComponent(textField);
	}

	/** Sets the property to be edited. */
	@Override
	public void setProperty(Property property) {
		super.setProperty(property);
		// Clears any browsing state left over from the previous property.
		browsing = false;
	}

	//===>   Representing Edits   <===
	
	/** Sets the border to either an empty or focussed border accordingly. */
	private void updateBorder(boolean focused) {
		// The focus border appears only in display mode; while editing, the field keeps the plain
		// border.
		setBorder((focused && !this.focused) ? focusBorder : plainBorder);
	}
	/** Swtiches the editor to show a text field. */
	@Override
	void enterEditMode(boolean asAction) {
		// Edit mode swaps the label for the text field. The browse button is present in both
		// modes.
		removeAll();
		add(textField, BorderLayout.CENTER);
		add(browseButton, BorderLayout.EAST);
		
		//set up border
		updateBorder(true);
	}
	/** Makes the display label visible. */
	@Override
	void enterDisplayMode(boolean focused) {
		removeAll();
		add(label, BorderLayout.CENTER);
		add(browseButton, BorderLayout.EAST);
		
		//set up border
		updateBorder(focused);
	}
    
    /** Processes the text to be displayed by converting escape characters. */
    protected String escape(String text) {
        // Only newline and backslash are escaped, so multi-line text fits on one line. A line
        // break becomes "\n" and a single backslash becomes "\\".
        StringBuffer sb = new StringBuffer();
        for (int i = 0, len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '\n':
                    sb.append('\\');  sb.append('n');  break;
                case '\\':
                    sb.append('\\');  sb.append('\\');  break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Processes the text entered through the input dialog for stored representation. */
    protected String unescape(String text) {
        // This reverses escape(): "\n" becomes a line break and "\\" becomes one backslash. A
        // backslash before any other character is kept, so "\t" stays "\t". A trailing lone
        // backslash is dropped.
        StringBuffer sb = new StringBuffer();
        boolean escaped = false;
        for (int i = 0, len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case 'n':
                    if (escaped) {
                        ch = '\n';
                        escaped = false;
                    }
                    break;
                case '\\':
                    if (!escaped) {
                        escaped = true;
                        continue;
                    }
                    escaped = false;
                    break;
                default:
                    if (escaped) {
                        sb.append('\\');
                        escaped = false;
                    }
            }
            sb.append(ch);
        }
        return sb.toString();
    }
	
	/** Shows the text in the text field. */
	protected void showText(String text) {
        if (usesEscapes)
            text = escape(text);
		// While editing, text goes to the field; otherwise it goes to the display label.
		if (focused) {
			textField.setText(text);
			textField.setCaretPosition(0);
		} else
			label.setText(text);
	}
	/** Reads the text from the text field while editing, otherwise from the label. */
	protected String readText() {
		String text = focused ? textField.getText() : label.getText();
        if (usesEscapes)
            text = unescape(text);
		return text;
	}
	
	
	//===>   CellEditor Implementation   <===
	
	/** Sets the text that will be presented to the user. */
	@Override
	public void setValue(Object value) {
		//escape the incoming text
		showText(value.toString());
	}
	
	/** Returns the current value of the edited property. */
	@Override
	public Object getValue() {
		return readText();
	}
	
	/** Sets whether the editor is enabled. */
	@Override
	public void setEnabled(boolean enabled) {
		setBackground(enabled ? enabledBackground : disabledBackground);
		label.setEnabled(enabled);
		textField.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}
	
	
	//===>   ActionListener Implementation   <===
	
	/** Receive action events from the browse button. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == browseButton) {
			//browse for user input
			repaint();
			browsing = true;
			openEditDialog();
			browsing = false;
		}
	}
	
	//===>   Handling Focus   <===
	
	/** Prevents editing from ending in favor of the editor button. */
	@Override
	public void focusLost(FocusEvent e) {
		//control has switched to browse button?
		if (!browseButton.hasFocus() && !browsing)
			//not to browse button
			super.focusLost(e);
	}
	
	/** Launches the input dialog to get user input. */
	protected void openEditDialog() {
		//create dialog
		TextDialog dlg = new TextDialog(UiUtils.getParentDialog(editor));
		dlg.setTitle(property.getTitle());
		dlg.setWordWrap(property.getCellValue().getFlags(8388608));
		
		//get start selection
		Object startObj = property.getStart();
		// A missing start position places the dialog's initial selection at 0.
		int start = (startObj != null) ? ((Integer)startObj).intValue() : 0;
		//setup and show it
		dlg.setTextAndCaret(readText(), start);
		dlg.show();
		
		if (dlg.isConfirmed()) {
			//replace old edit with new input
			showText(dlg.getText());
			if (validateInput())
				stopEditing();
			property.setStart(ArrayUtil.boxInt(dlg.getCaretPosition()));
		} else
			//cancel the edit
			cancelEditing();
	}

	//===>   CellEditor Implementation   <===
	
	/** Indicates editor accepts objects of expected type. */
	@Override
	protected boolean acceptsValue(Property property, CellValue cellValue) {
		// Only String values are accepted; extractValue below returns null for anything else.
		return cellValue.getObject() instanceof String;
	}
	/** Extracts a value from a cell value. */
	@Override
	protected Object extractValue(Property property, CellValue cellValue) {
		Object value = cellValue.getObject();
		return (value instanceof String) ? value : null;
	}
	
}
