package com.syrenix.editor;

import java.awt.BorderLayout;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Base class for editors backed by a single text field; subclasses convert between that text and
 * the value.
 */
abstract class TextFieldEditor extends AbstractEditor {
	/** A simple edit field for entering text values. */
	protected JTextField textField;
	
	/** Initializes the text field editor. */
	@Override
	public void initialize(EditorPanel panel) {
		super.initialize(panel);
		
		//create the text input box
		textField = new JTextField();
		add(textField, BorderLayout.CENTER);
		setBorder(new EmptyBorder(1, 1, 1, 1));		
		bindComponent(textField);
	}
	
	/** Sets the text that will be displayed in the text field. */
	protected void setText(String text) {
		textField.setText(text);
		// The caret moves to the start, so the beginning of a long value is visible.
		textField.setCaretPosition(0);
	}
	/** Gets the current text being edited. */
	protected String getText() {
		return textField.getText();
	}
	
}
