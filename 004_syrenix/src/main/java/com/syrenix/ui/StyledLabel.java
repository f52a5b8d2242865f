package com.syrenix.ui;

import javax.swing.JLabel;

public class StyledLabel extends JLabel {
  // Members.
  protected StyledLabelUI ui = new StyledLabelUI();

  // Creates a label without text.
  public StyledLabel() {
    // The label's own ui instance is installed, so setBold changes the object that paints.
    setUI(ui);
  }

  // Creates a label with default style and the specified text.
  public StyledLabel(String text) {
    this();
    setText(text);
  }

  @Override
  public void updateUI() {
    if (ui != null) {
      setUI(ui);
    } else {
      super.updateUI();
    }
  }

  public void setBold(boolean bold) {
    ui.setBold(bold);
    // Changing the UI flag alone does not redraw the label.
    repaint();
  }

  public boolean isBold() {
    return ui.isBold();
  }
}
