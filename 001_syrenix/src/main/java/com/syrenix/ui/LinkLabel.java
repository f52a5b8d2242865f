/*
 * A JLabel that keeps its own TextLabelUI and exposes that delegate's underline state.
 */
package com.syrenix.ui;

import javax.swing.JLabel;

public class LinkLabel extends JLabel {
  protected TextLabelUI ui;

  public LinkLabel() {
    ui = new TextLabelUI();
    setUI(ui);
  }

  public LinkLabel(String text) {
    this();
    setText(text);
  }

  public void updateUI() {
    // ui is still null when JLabel's constructor calls updateUI, because this field is not yet
    // set.
    if (ui != null)
      setUI(ui);
    else
      super.updateUI();
  }

  public void setUnderlined(boolean flag) {
    ui.setUnderlined(flag);
    repaint();
  }

  public boolean isHighlight() {
    return ui.isUnderlined();
  }
}
