package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * Editor implementation for a property value whose type is boolean.
 */
final class BooleanEditor
	extends AbstractEditor
	implements ActionListener
{
/*======================================================*
 * Constants.
 *======================================================*/
	/**
	 * {<code>Class</code>} representation of this class.
	 */
	static final Class BOOLEAN_CLASS = new BooleanEditor ().getClass ();
/*======================================================*
 * Data.
 *======================================================*/
	/** The check box. */
	private JCheckBox checkBox;
/*======================================================*
 * <code>AbstractEditor</code> methods.
 *======================================================*/
	/**
	 * Initializes this editor for the given table.
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table) {
		super.initEditor (table);
		checkBox = new JCheckBox ()
		{
			// Space and Insert toggle through the editor's setValue, which also stops editing;
			// other keys get normal check box handling.
			public void processKeyEvent (KeyEvent e) {
				int keyCode = e.getKeyCode ();
				if (!((keyCode == KeyEvent.VK_SPACE) ||
					(keyCode == KeyEvent.VK_INSERT)))
				{
					super.processKeyEvent (e);
					return;
				}
				// Toggle
				if (e.getID () == KeyEvent.KEY_PRESSED)
					setValue (checkBox.isSelected () ? Boolean.FALSE : Boolean.TRUE);
				// Consumed so the check box's own key handling cannot toggle it a second time.
				e.consume ();
			}
		};
		// A mouse click fires an action, which stops editing at once.
		checkBox.addActionListener (this);
		add (checkBox, BorderLayout.CENTER);
		// Relies on super.initEditor having set table, since setComponent uses it as the next
		// focusable component.
		setComponent (checkBox);
	}
	/**
	 * Sets the border padding.
	 * @param editing Use the table's border plus padding.
	 */
	private void applyBorder (boolean editing) {
		if (editing) {
			// The editing border is the table's border plus 3 pixels on the left.
			setBorder (BorderFactory.createCompoundBorder (table.border,
				BorderFactory.createEmptyBorder (0, 3, 0, 0)));
		} else {
			// The plain border keeps the box 4 pixels from the left edge.
			setBorder (BorderFactory.createEmptyBorder (1, 4, 1, 1));
		}
	}
	/**
	 * Always applies the table's border, whatever the visibility.
	 * @param visible Whether the text field is visible.
	 */
	void showTextField (boolean visible) {
		applyBorder (true);
	}
	/**
	 * Applies the table's border only when the label is visible.
	 * @param visible Whether the label is visible.
	 */
	void showLabel (boolean visible) {
		applyBorder (visible);
	}
	/**
	 * Sets the check box state and stops editing.
	 * @param value The cell selected value, which equals <code>true</code>
	 * or <code>false</code>.
	 */
	public void setValue (Object value) {
		boolean boolValue = ((Boolean) value).booleanValue ();
		if (checkBox.isSelected () != boolValue)
			checkBox.setSelected (boolValue);
		// Fires on every call, renderer use included; nothing happens unless the table is editing.
		fireEditingStopped ();
	}
	/**
	 * Returns the check box state.
	 * @return <code>Boolean.TRUE</code> if selected, else
	 * <code>Boolean.FALSE</code>.
	 */
	public Object getValue () {
		return ((checkBox.isSelected ()) ? Boolean.TRUE : Boolean.FALSE);
	}
/*======================================================*
 * Listener interfaces.
 *======================================================*/
	//  ActionListener impl
	//
	/**
	 * Listens for user selections.
	 */
	public void actionPerformed (ActionEvent e) {
		fireEditingStopped ();
	}
}
