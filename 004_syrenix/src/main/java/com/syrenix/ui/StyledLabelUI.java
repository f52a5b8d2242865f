/*
 * Paints label text through UiUtils.drawDecoratedString with bold and italic flags kept in this
 * delegate. The setters only store the flags, so a repaint is needed before a change shows.
 */
package com.syrenix.ui;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicLabelUI;

public class StyledLabelUI extends BasicLabelUI {
  // Members.
  private boolean bold = false;
  private boolean italic = false;

  public void setBold(boolean bold) {
    this.bold = bold;
  }

  public boolean isBold() {
    return bold;
  }

  public void setItalic(boolean italic) {
    this.italic = italic;
  }

  public boolean isItalic() {
    return italic;
  }

  protected void paintEnabledText(JLabel label, Graphics g, String s,
    int textX, int textY)
 {
    g.setColor(label.getForeground());
    UiUtils.drawDecoratedString(g, s, textX, textY, bold, italic);
  }

  protected void paintDisabledText(JLabel label, Graphics g, String s,
    int textX, int textY)
 {
    // Disabled text takes its color from the look-and-feel key, not from the label's foreground.
    g.setColor(UIManager.getColor("Label.disabledForeground"));
    UiUtils.drawDecoratedString(g, s, textX, textY, bold, italic);
  }
}
