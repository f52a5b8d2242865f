package com.syrenix.inspector;

import com.syrenix.option.Option;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The editor for string values (options of kind 2): the value is typed in a text field, and a
 * "..." button opens a dialog for editing it at length. A swatch at the left of the field can
 * show the value in another form; subclasses that use it clear {@link #suspended} (the color
 * editor shows the color there).
 */
class TextBasedEditor extends PropertyEditor implements ActionListener {

    /**
     * TYPE is the cache key used by PropertyInspector; it is taken from an instance that is never
     * initialized.
     */
    static final Class TYPE = new TextBasedEditor().getClass();

    /**
     * The text field holding the edited text.
     */
    protected JTextField textField;

    /**
     * The swatch at the left of the text field.
     */
    protected JLabel swatch;

    /**
     * True while the swatch is not in use: it is then not shown.
     */
    protected boolean suspended = true;

    /**
     * When false, {@link #applyText(String)} calls of subclasses leave the text field alone.
     */
    protected boolean textUpdatesEnabled = true;

    /**
     * The option of the row being edited.
     */
    protected Option option;

    /**
     * The button that opens the dialog.
     */
    private JButton button;

    /**
     * Creates the swatch, the text field and the button.
     */
    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        swatch = new JLabel();
        swatch.setPreferredSize(new Dimension(16, 16));
        swatch.setVisible(!suspended);
        textField = new JTextField();
        textField.setBorder(new EmptyBorder(1, 1, 1, 1));
        // Enter in the field commits the edit.
        textField.addActionListener(this);
        button = new JButton("...");
        button.setMargin(new java.awt.Insets(0, 2, 0, 2));
        button.setFocusable(false);
        button.addActionListener(this);
        add(swatch, BorderLayout.WEST);
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        setEditorComponent(textField);
    }

    /**
     * Binds the row to be edited and keeps its option.
     */
    public void bindRow(Property property) {
        super.bindRow(property);
        option = property.getQueryField();
    }

    /**
     * Shows the value as text.
     */
    public void setValue(Object value) {
        applyText(value != null ? value.toString() : "");
    }

    /**
     * Returns the text typed.
     */
    public Object getValue() {
        return currentText();
    }

    /**
     * Enables or disables the text field and the button.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (button != null)
            button.setEnabled(enabled);
    }

    /**
     * Puts the text into the text field, with the caret at its start.
     */
    protected void applyText(String text) {
        textField.setText(text);
        textField.setCaretPosition(0);
    }

    /**
     * Returns the text currently in the text field.
     */
    protected String currentText() {
        return textField.getText();
    }

    /**
     * Ends the edit: the editor's value is committed to the row.
     */
    protected void finishEdit() {
        fireEditingStopped();
    }

    /**
     * Opens a dialog with a text area for the text; OK puts the edited text into the field.
     */
    protected void showDialog() {
        JTextArea area = new JTextArea(currentText(), 8, 40);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        String title = option != null ? option.getLabelOrName() : null;
        int answer = JOptionPane.showConfirmDialog(this, new JScrollPane(area), title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer == JOptionPane.OK_OPTION)
            applyText(area.getText());
        finishEdit();
    }

    /**
     * Enter in the text field commits the edit; the button opens the dialog.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == button)
            showDialog();
        else
            finishEdit();
    }
}
