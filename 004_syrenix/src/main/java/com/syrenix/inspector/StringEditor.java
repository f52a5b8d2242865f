package com.syrenix.inspector;

/**
 * Editor for a property with a free string value, shown in an
 * editable combo box.
 */
final class StringEditor
	extends ComboEditor
{
/*======================================================*
 * Constants.
 *======================================================*/
	/**
	 * {<code>Class</code>} representation of this class.
	 */
	static final Class STRING_CLASS = new StringEditor ().getClass ();
/*======================================================*
* <code>ComboEditor</code> methods.
*======================================================*/
	/**
	 * Initializes this editor for the given table.
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table) {
		initEditableEditor (table);
		// The editor starts on the table provider's value, before any row's value is set.
		setValue (table.getPropertyProvider ().getValue ());
	}
	/**
	 * {@inheritDoc}
	 * The trimmed string form of the parameter is selected.
	 */
	public void setValue (Object value) {
		// A null value throws NullPointerException; surrounding blanks are dropped, so " a "
		// selects "a".
		String v = value.toString ().trim ();
		combo.setSelectedItem (v);
		// Caret at 0 keeps the start of a long value in view.
		editorField.setCaretPosition (0);
	}
	/**
	 * {@inheritDoc}
	 * This (overloaded) method returns the trimmed text as a string.
	 */
	public Object getValue () {
		return editorField.getText ().trim ();
	}
}
