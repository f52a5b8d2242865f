package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * A boolean editor implemented as a check box.
 */
final class BooleanEditor extends BaseEditor implements ActionListener {
    static final Class TYPE = new BooleanEditor().getClass();
    private JCheckBox checkBox;

    /**
     * Initializes the root pane layout and adds the check box. Space and Insert toggle the value.
     */
    public void setContext(PropertyTable context) {
        super.setContext(context);
        // Space and Insert toggle the value directly. The key is consumed, so the table does not
        // act on it too.
        checkBox = new JCheckBox() {
            public void processKeyEvent(KeyEvent ev) {
                int code = ev.getKeyCode();
                if (code == KeyEvent.VK_SPACE || code == KeyEvent.VK_INSERT) {
                    // setValue also stops editing, so each key toggle is committed at once.
                    if (ev.getID() == KeyEvent.KEY_PRESSED)
                        setValue(checkBox.isSelected() ? Boolean.FALSE : Boolean.TRUE);
                    ev.consume();
                }
                else super.processKeyEvent(ev);
            }
        };
        // Mouse clicks arrive as action events, which end the edit.
        checkBox.addActionListener(this);
        add(checkBox, BorderLayout.CENTER);
        bindComponent(checkBox);
    }

    /**
     * Sets frame color to the editor. Null means the background color.
     */
    private void setFrameColor(Color frameColor) {
        // A null color still draws a border, only in the background color. The check box keeps its
        // position when the frame turns on or off.
        if (frameColor == null) frameColor = getBackground();
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(frameColor),
            BorderFactory.createEmptyBorder(0, 3, 0, 0)));
    }

    /**
     * Frames the editor with the focus color.
     *
     * @param focusLost Not used in this subclass.
     */
    void onPrepare(boolean focusLost) {
        setFrameColor(context.focusColor);
    }

    /**
     * Frames the editor with the focus color if the flag is set, otherwise with the background color.
     */
    void onPrepareEditing(boolean focusLost) {
        setFrameColor(focusLost ? context.focusColor : (Color) null);
    }

    /**
     * Sets the check box state from a Boolean value and notifies the listeners that editing stopped.
     */
    public void setValue(Object value) {
        boolean enabled = ((Boolean) value).booleanValue();
        if (checkBox.isSelected() != enabled) checkBox.setSelected(enabled);
        // Fires even when the state did not change.
        fireEditingStopped();
    }

    public Object getValue() {
        return new Boolean(checkBox.isSelected());
    }

    public void actionPerformed(ActionEvent ev) {
        fireEditingStopped();
    }
}
