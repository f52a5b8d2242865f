/*
 * A check-box editor for Boolean property values. initialize must run before setValue or getValue,
 * because it creates the check box, puts it in the panel's centre and hands it to the base class
 * as the focus target. Every toggle, whether by mouse or by the Space or Insert key, ends in
 * fireEditingStopped, so a change is committed at once.
 */
package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * The editor for boolean values shown as a check box.
 */
final class CharEditor extends PropertyEditor implements ActionListener {

    /**
     * Built once when the class loads by creating a throwaway instance.
     */
    static final Class editorClass = new CharEditor().getClass();

    private JCheckBox checkBox;

    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        checkBox = new JCheckBox() {

            // Space and Insert toggle the value
            public void processKeyEvent(KeyEvent event) {
                int key = event.getKeyCode();
                if (key == KeyEvent.VK_SPACE || key == KeyEvent.VK_INSERT) {
                    // Only the press toggles the value. The release and typed events are still
                    // consumed at 31, so the default check-box key handling cannot toggle the
                    // value a second time.
                    if (event.getID() == KeyEvent.KEY_PRESSED)
                        CharEditor.this.setValue(checkBox.isSelected() ? Boolean.FALSE : Boolean.TRUE);
                    event.consume();
                } else
                    super.processKeyEvent(event);
            }

        };
        checkBox.addActionListener(this);
        add(checkBox, BorderLayout.CENTER);
        setEditorComponent(checkBox);
    }

    /**
     * Active cells get the inspector's border plus 3 px of left padding; inactive cells get a
     * plain 1,4,1,1 empty border.
     */
    private void updateBorder(boolean active) {
        if (active)
            setBorder(BorderFactory.createCompoundBorder(
                    this.inspector.border, BorderFactory.createEmptyBorder(0, 3, 0, 0)));
        else
            setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 1));
    }

    void applyActiveBorder(boolean active) {
        updateBorder(true);
    }

    void applyBorder(boolean active) {
        updateBorder(active);
    }

    /**
     * Sets and displays the specified value, then stops editing.
     */
    public void setValue(Object value) {
        boolean newValue = ((Boolean) value).booleanValue();
        // setSelected is called only on a real change, so a matching value leaves the check box
        // untouched.
        if (checkBox.isSelected() != newValue)
            checkBox.setSelected(newValue);
        // Editing stops even when the value did not change, so a key toggle commits immediately.
        fireEditingStopped();
    }

    /**
     * Returns the value contained in the editor.
     */
    public Object getValue() {
        return checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Reacts to selection changes in the check box.
     */
    public void actionPerformed(ActionEvent event) {
        fireEditingStopped();
    }

}
