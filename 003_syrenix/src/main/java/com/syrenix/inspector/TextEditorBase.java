package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The base of the editors that show and edit their value as the text of one text field.
 * Subclasses convert between that text and the value in setValue and getValue.
 */
abstract class TextEditorBase extends PropertyEditor implements ActionListener {

    /**
     * The text field holding the edited text; created by {@link #initialize(PropertyInspector)}.
     */
    protected JTextField textField;

    /**
     * Creates the text field and makes it the editor component.
     */
    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        textField = new JTextField();
        textField.setBorder(new EmptyBorder(1, 1, 1, 1));
        // Enter in the field commits the edit.
        textField.addActionListener(this);
        add(textField, BorderLayout.CENTER);
        setEditorComponent(textField);
    }

    /**
     * Sets the text shown in the text field.
     */
    protected void setText(String text) {
        textField.setText(text);
        // The caret moves to the start, so the beginning of a long value is visible.
        textField.setCaretPosition(0);
    }

    /**
     * Returns the text currently in the text field.
     */
    protected String getText() {
        return textField.getText();
    }

    /**
     * Stops editing when Enter is pressed in the text field.
     */
    public void actionPerformed(ActionEvent event) {
        fireEditingStopped();
    }
}
