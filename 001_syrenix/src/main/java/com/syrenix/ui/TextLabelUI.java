package com.syrenix.ui;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Custom label UI with support for underlined and strikethrough text options.
 */
public class TextLabelUI extends BasicLabelUI {

    /**
     * Both flags apply to enabled and disabled text alike.
     */
    private boolean underlined = false;
    private boolean strikethrough = false;

    /**
     * Constructs the label UI.
     */
    public TextLabelUI() {
    }

    /**
     * Sets whether the text is underlined.
     */
    public void setUnderlined(boolean underlined) {
        // The setter does not repaint, so the change shows on the label's next repaint.
        this.underlined = underlined;
    }

    /**
     * Returns <code>true</code> if this label displays its text underlined.
     * Default is <code>false</code>.
     */
    public boolean isUnderlined() {
        return underlined;
    }

    /**
     * Sets whether the text is strikethrough.
     */
    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    /**
     * Returns <code>true</code> if this label displays its text strikethrough.
     * Default is <code>false</code>.
     */
    public boolean isStrikethrough() {
        return strikethrough;
    }

    /**
     * {@inheritDoc}
     */
    protected void paintEnabledText(JLabel l, Graphics g, String s,
                                    int textX, int textY) {
        // The decorated string is drawn in whatever color is set on g here.
        g.setColor(l.getForeground());
        SwingUtils.drawStringDecorated(
            g, s, textX, textY, underlined, strikethrough);
    }

    /**
     * {@inheritDoc}
     */
    protected void paintDisabledText(JLabel l, Graphics g, String s,
                                     int textX, int textY) {
        // Disabled text uses this single look-and-feel color. If the key is missing, getColor
        // returns null and Graphics.setColor ignores it, so the previous color stays.
        g.setColor(UIManager.getColor("Label.disabledForeground"));
        SwingUtils.drawStringDecorated(
            g, s, textX, textY, underlined, strikethrough);
    }
}
