/*
 * Shows a modal dialog with a word-wrapping text area and OK and Cancel buttons. A caller sets the
 * text, calls show, which returns only after the dialog is disposed, and then reads isConfirmed
 * and getText. The static width and height carry the last size to later dialogs.
 */
package com.syrenix.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Simple modal text input dialog box.
 */
public class TextInputDialog extends JDialog implements ActionListener {

    private JTextArea textArea;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Stays false unless OK is pressed; closing the window or pressing Cancel leaves it false.
     */
    private boolean confirmed = false;

    /**
     * Static, so every dialog shares the remembered size; it starts at 400 by 350.
     */
    private static int width = 400;
    private static int height = 350;

    /**
     * Constructs the dialog box.
     *
     * @param parentDialog The parent dialog.
     */
    public TextInputDialog(Dialog parentDialog) {
        // The true flag makes the dialog modal, which is why super.show() blocks.
        super(parentDialog, true);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
        textArea = new JTextArea();
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        mainPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        buttonsPanel.add(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        buttonsPanel.add(cancelButton);
        SwingUtils.equalizeWidths(okButton, cancelButton);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(mainPanel, BorderLayout.CENTER);
        c.add(buttonsPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            // Only a window-close request updates the size; OK and Cancel call dispose(), which
            // does not send windowClosing.
            public void windowClosing(WindowEvent e) {
                Dimension size = getSize();
                width = size.width;
                height = size.height;
            }
        });

        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Sets the input text.
     *
     * @param text The text.
     */
    public void setText(String text) {
        textArea.setText(text);
        // Moving the caret to 0 scrolls the view to the start of the text.
        textArea.setCaretPosition(0);
    }

    /**
     * Returns the edited text.
     *
     * @return The text.
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * Shows the dialog and waits for it to be closed.
     */
    public void show() {
        pack();
        // Runs after pack(), so the remembered size overrides the packed size before the window is
        // centered.
        SwingUtils.fitWindowSize(this, width, height, 700, 600);
        SwingUtils.centerWindow(this);

        Window parent = getOwner();
        if (parent != null) {
            // A null cursor makes the owner inherit its parent's cursor.
            parent.setCursor(null);
        }

        super.show();
    }

    /**
     * Returns <code>true</code> if the edited value was confirmed with OK.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == okButton) {
            // Set before dispose() so that the caller sees true once show returns.
            confirmed = true;
            dispose();
        } else if (src == cancelButton) {
            dispose();
        }
    }
}
