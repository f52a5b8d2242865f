package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;

/**
	Base class for combo-box editors: editing stops on item selection
	and on ENTER, and is canceled on ESCAPE.
*/
public abstract class ComboEditor extends AbstractEditor
								  implements KeyListener, ActionListener {
	/** the embedded combo */
	protected JComboBox combo;

	// if editable we need an embedded text field
	/** the editor textfield */
	protected JTextField editorField = null;

	// editable text field colors
	private Color enabledBackground;
	private Color disabledBackground;
	
	/** True if editable */
	protected boolean editable = false;
	
	// key presses set the flag to false,
	// action events fire an editing stop only while the flag is true
	protected boolean selectionPending = true;

	/** Initializes the editor for read-only operation */
	public void initEditor(PropertyTable table) {
		super.initEditor(table);

		combo = new JComboBox();
		UiUtils.makePlainFont(combo);
		// client property for lightweight keyboard navigation
		combo.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Lightweight");

		// Both listeners work together with selectionPending, so keyboard navigation does not end
		// editing.
		combo.addActionListener(this);
		combo.addKeyListener(this);

		setComponent(combo);
		add(combo, BorderLayout.CENTER);
	}

	/** Initializes the editor for editable operation */
	protected void initEditableEditor(PropertyTable table) {
		// This calls the base initEditor, not the read-only one above, so only the editable combo
		// is built.
		super.initEditor(table);

		editable = true;

		combo = new JComboBox();
		UiUtils.makePlainFont(combo);

		combo.addActionListener(this);
		combo.addKeyListener(this);
		combo.setEditable(true);

		// The default combo editor's component is a JTextField. Key events go to it, which is why
		// it gets its own key listener.
		editorField = (JTextField) combo.getEditor().getEditorComponent();
		editorField.addKeyListener(this);
		enabledBackground = editorField.getBackground();
		disabledBackground = combo.getBackground();

		// Focus handling attaches to the text field rather than the combo.
		setComponent(editorField);	// the editor component is the textfield
		add(combo, BorderLayout.CENTER);
	}

	public void setProperty(ParamRow element) {
		super.setProperty(element);
		// A fresh row starts with selectionPending set, so the first selection stops editing.
		selectionPending = true;
	}

	protected void setItems(Object[] items) {
		combo.removeAllItems();
		for (int i=0; i < items.length; ++i) {
			combo.addItem(items[i]);
		}
	}

	protected void setIntItems(int[] items) {
		combo.removeAllItems();
		for (int i=0; i < items.length; ++i) {
			combo.addItem(ArrayUtil.boxInt(items[i]));
		}
	}

	protected void setEnumItems(Enumeration e) {
		combo.removeAllItems();
		while (e.hasMoreElements()) {
			combo.addItem(e.nextElement());
		}
	}

	protected void setIteratorItems(Iterator it) {
		combo.removeAllItems();
		while (it.hasNext()) {
			combo.addItem(it.next());
		}
	}

	protected void setVectorItems(Vector v) {
		combo.removeAllItems();

		for (Enumeration e=v.elements(); e.hasMoreElements(); ) {
			combo.addItem(e.nextElement());
		}
	}

	void setEditingStyle(boolean editorHasFocus) {
		setBorder(BorderFactory.createLineBorder(getBackground()));
	}

	void setFocusStyle(boolean editorHasFocus) {
		// fool embedding panels into thinking color will match
		setBackground(Color.white);

		// focus border if focused, else a border matching the background
		if (editorHasFocus) {
			// The focus border comes from the table, so focused editors look like its selected
			// cells.
			setBorder(table.border);
		} else {
			setBorder(BorderFactory.createLineBorder(getBackground()));
		}
	}

	public void setEnabled(boolean active) {
		combo.setEnabled(active);
		// set background on embedded text field if editable
		if (editorField != null) {
			editorField.setBackground(active ? enabledBackground : disabledBackground);
		}
	}

	public void keyTyped(KeyEvent evt) {
	}

	public void keyPressed(KeyEvent evt) {
		// Any key press clears the flag, so the action event caused by arrow-key navigation does
		// not end editing.
		selectionPending = false;
		switch(evt.getKeyCode()) {
			// stop editing on ENTER pressed
			case KeyEvent.VK_ENTER:
				fireEditingStopped();
				break;
			case KeyEvent.VK_SPACE:
				// stop editing after the open popup closes
				if (combo.isPopupVisible()) {
					// Editing stops only after the open popup closes and commits its choice.
					stopEditingLater();
				}
				break;
			case KeyEvent.VK_ESCAPE:
				fireEditingCanceled();
				break;
		}

	}

	public void keyReleased(KeyEvent evt) {
	}

	// called for ANY event on the combo!
	public void actionPerformed(ActionEvent evt) {
		if (selectionPending) {
			fireEditingStopped();
		}
		// Re-armed after every action event, so the next mouse selection ends editing.
		selectionPending = true;
	}

	public void focusGained(FocusEvent evt) {
		// ignore temporary focus changes and editable combos
		if (!evt.isTemporary() && !editable) {
			// Temporary focus changes and editable combos skip this. Otherwise the combo only
			// keeps focus while the table is editing.
			if (!table.isEditing()) {
				// bounce focus to table if we're not editing
				table.requestFocus();
				// Returning here skips super.focusGained, so no editing starts.
				return;
			}

			// popups should pop on focus
			combo.setPopupVisible(true);
			// The popup opens first, then base focus handling runs.
			super.focusGained(evt);
		}
	}
}
