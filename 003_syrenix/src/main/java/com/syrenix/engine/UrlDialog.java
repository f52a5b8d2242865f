package com.syrenix.engine;

import com.syrenix.ui.UiUtils;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import com.syrenix.ui.StringUtils;

/**
 * A simple modal dialog to gather the address of an external resource.
 *
 */
public class UrlDialog extends JDialog
    implements UndoableEditListener, ActionListener {

    // Variables
    private JTextField urlField;
    private JButton okButton, cancelButton;
    /**
     * Stays null until OK yields an address that parses; Cancel and closing the window leave it
     * unchanged.
     */
    private URL url = null;

    public UrlDialog(Dialog owner) {
        super(owner, true);

        // Create URL text field
        urlField = new JTextField();
        // Every edit to the field's document re-evaluates whether OK is enabled, including text
        // set through setUrl.
        urlField.getDocument().addUndoableEditListener(this);

        // Set up and add text field panel
        JPanel field = new JPanel(new PaddedGridLayout(5,4));
        field.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(1,2,0,2),
            UiUtils.createTitledPaddedBorder("Enter a URL",
                                          0,
                                          2,3,2)));
        field.add(urlField);

        // Create buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,1,1,0));
        okButton = new JButton("OK");
        // OK starts disabled because the field starts empty; the edit listener enables it once
        // text is present.
        okButton.setEnabled(false);
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        UiUtils.equalizeWidths(okButton, cancelButton);

        // Set up content pane
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(field, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        // Set up window
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Enter in the field presses OK, so it goes through the same parsing and error path as a
        // click.
        getRootPane().setDefaultButton(okButton);
        UiUtils.installEscCloseAction(this);
        pack();

        // Keep the width between 450 and 700 pixels
        final int newWidth = Math.min(Math.max(getWidth(), 450), 700);
        setSize(newWidth, getHeight());
        UiUtils.centerWindow(this);
    }

    /**
     * Sets the URL to display in the text field.
     */
    public void setUrl(URL newUrl) {
        // newUrl must not be null, since toString is called on it directly.
        urlField.setText(newUrl.toString());
        // Moves the caret back to the start so the beginning of a long address is visible.
        urlField.setCaretPosition(0);
    }

    /**
     * Returns the URL that has been entered, or <CODE>null</CODE> if this
     * information has not yet been supplied.
     *
     * @return  the URL
     */
    public URL getUrl() {
        return url;
    }

    /*
     * This is our document listener which listens for edits in our text
     * field.  If anything has been entered in the text field, update the
     * "OK" button accordingly.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        // Enabling OK only checks for text; whether it is a valid address is decided when OK is
        // pressed.
        okButton.setEnabled(StringUtils.isNotBlank(urlField.getText()));
    }

    /*
     * Listen for the dialog's buttons.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == okButton) {
            // Try to map the address to a URL; if that fails, report the
            // error and keep the dialog open.
            try {
                url = new URL(urlField.getText().trim());
            } catch (MalformedURLException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(),
                                              "Invalid URL",
                                              JOptionPane.ERROR_MESSAGE);
                urlField.requestFocus();
                // Returns without dispose so the user can correct the entry; url keeps its
                // previous value.
                return;
            }

            // Close the dialog
            dispose();

        } else if (source == cancelButton) {
            // Close the dialog
            dispose();
        }
    }

    /**
     * Returns <CODE>true</CODE> if a URL has already been supplied.
     *
     * @return  <CODE>true</CODE> if a URL has already been supplied,
     *          <CODE>false</CODE> if it has not been supplied yet
     */
    public boolean isUrlSet() {
        // Becomes true only after OK has parsed an address.
        return url != null;
    }
}
