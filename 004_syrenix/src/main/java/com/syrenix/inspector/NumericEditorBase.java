package com.syrenix.inspector;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Base class of the editors backed by a single text field; sub-classes
 * convert between the text and the value.
 */
abstract class NumericEditorBase extends AbstractEditor
{
	/** The edit field. */
	protected JTextField textField;

	/**
	 * Initializes the text field editor.
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table) {
		super.initEditor (table);
		textField = new JTextField ();
		add (textField, BorderLayout.CENTER);
		setBorder (BorderFactory.createEmptyBorder (1, 1, 1, 1));
		setComponent (textField);
	}

	/**
	 * Shows the given text as the edited value.
	 * @param text The formatted value.
	 */
	public void setValue (String text) {
		setText (text);
	}

	/**
	 * Sets the text displayed in the text field. The caret moves to the
	 * start, so the beginning of a long value is visible.
	 * @param text The text.
	 */
	protected void setText (String text) {
		textField.setText (text);
		textField.setCaretPosition (0);
	}

	/**
	 * Returns the text being edited.
	 * @return The text of the field.
	 */
	protected String getText () {
		return textField.getText ();
	}
}
