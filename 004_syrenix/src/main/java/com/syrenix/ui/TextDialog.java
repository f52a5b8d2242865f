package com.syrenix.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// Modal dialog box for displaying and optionally editing long
// text. The dialog contains a multi line text area in a scroll
// pane. Provides OK and Cancel buttons. The text area uses the
// "Monospaced" font.
public class TextDialog extends JDialog implements ActionListener
{
  // UI components.
  private JTextArea textArea;
  private JButton okButton;
  private JButton cancelButton;

  // Flag indicating whether the user confirmed input.
  private boolean confirmed = false;

  // Last dialog size for all instances.
  private static int width = 0;
  /**
   * Shared by all dialogs. 0 means no dialog has been disposed yet, so show uses its fixed bounds.
   */
  private static int height = 0; 

  // Creates the dialog.
  public TextDialog(Dialog parent) {
    // Create modal dialog box.
    super(parent, true);

    // Text panel.
    JPanel textPanel = new JPanel(new BorderLayout());
    textPanel.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
    textArea = new JTextArea();
    textArea.setFont(new Font("Monospaced",Font.PLAIN, 12));
    textArea.setMargin(new Insets(0, 1, 0, 1));
    textPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);

    // Button panel.
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    okButton = new JButton("OK");
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    UiUtils.equalizeWidths(okButton, cancelButton);

    // Add components to the dialog box.
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(textPanel, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);

    // Setup close handling and default button.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Enter triggers OK, which sets confirmed.
    getRootPane().setDefaultButton(okButton);
  }

  // Sets the dialog into word wrap mode.
  public void setWordWrap(boolean wordWrap) {
    if (wordWrap) {
      // Word wrap style only matters while line wrap is on, so turning wrap off leaves it set.
      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(true);
    }
    else
      textArea.setLineWrap(false);
  }

  // Sets the text and positions the caret at the specified position
  // if valid.
  public void setTextAndCaret(String text, int caretPosition) {
    textArea.setText(text);
    // A position beyond the caret position right after setText falls back to 0.
    if (caretPosition <= textArea.getCaretPosition())
      textArea.setCaretPosition(caretPosition);
    else
      textArea.setCaretPosition(0);
  }

  // Sets the specified text and scrolls to the top.
  public void setText(String text) {
    textArea.setText(text);
    textArea.setCaretPosition(0);
  }

  // Returns the current text.
  public String getText() {
    return textArea.getText();
  }

  // Returns the current caret position.
  public int getCaretPosition() {
    return textArea.getCaretPosition();
  }

  // Override: shows the dialog.
  public void show() {
    // Pack the dialog.
    pack();

    //resize to last known size
    if (width <= 0)
      UiUtils.clampWindowSize(this, 450, 450, 600, 700);
    else
      UiUtils.clampWindowSize(this, width, height, 0, 0);
    // Before any dialog was disposed, fixed bounds are used. After that, the last remembered size
    // is used.
    UiUtils.centerWindow(this);

    // Restore normal cursor if necessary.
    Window owner = getOwner();
    // setCursor(null) makes the owner use its parent's cursor again.
    if (owner != null)
      owner.setCursor(null);

    // Show the dialog.
    super.show();
  }

  // Override: remembers the dialog size.
  public void dispose() {
    // Runs for OK, Cancel and window close, recording the size for the next show.
    Dimension size = getSize();
    width = size.width;
    height = size.height;
    super.dispose();
  }

  // Returns whether the user confirmed.
  public boolean isConfirmed() {
    // The dialog is modal, so show returns only after it closes, and this is read afterwards.
    return confirmed;
  }

  // Action listeners.

  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();

    // Cancel disposes without setting confirmed.
    if (source == okButton) {
      confirmed = true;
      dispose();
    }
    else if (source == cancelButton)
      dispose();
  }
}
