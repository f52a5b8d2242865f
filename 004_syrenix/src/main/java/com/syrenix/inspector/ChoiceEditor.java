package com.syrenix.inspector;

import com.syrenix.option.settings.Option;

import java.util.Vector;

/**
 * Base editor for a property value whose type is chosen from
 * a fixed-length list.
 */
public class ChoiceEditor
	extends ComboEditor
{
/*======================================================*
 * Constants.
 *======================================================*/
	/**
	 * {<code>Class</code>} representation of this class.
	 */
	static final Class CHOICE_CLASS = new ChoiceEditor ().getClass ();
/*======================================================*
 * <code>ComboEditor</code> methods.
 *======================================================*/
	/**
	 * Initializes this editor for the given table.
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table) {
		initEditableEditor (table);
	}
	/**
	 * Identifies the property being edited and fills the combo box
	 * with the string forms of its options.
	 * @param p The property being edited.
	 */
	public void setProperty (ParamRow p) {
		super.setProperty (p);
		// The items are rebuilt on every setProperty call, each shown by its toString.
		Object [] choices = p.getSource ().getOptions ();
		Vector vect = new Vector (choices.length);
		for (int n = 0; n < choices.length; n++)
		{
			vect.add (choices [n].toString ());
		}
		setVectorItems (vect);
	}
	/**
	 * {@inheritDoc}
	 * The string form of the parameter is selected.
	 */
	public void setValue (Object value) {
		// Not trimmed, so the text must match an item's string exactly to select it; null throws
		// NullPointerException.
		String v = value.toString ();
		combo.setSelectedItem (v);
		editorField.setCaretPosition (0);
	}
	/**
	 * {@inheritDoc}
	 * This (overloaded) method returns the trimmed text as a string.
	 */
	public Object getValue () {
		return editorField.getText ().trim ();
	}
/*======================================================*
 * Internal methods.
 *======================================================*/
	/**
	 * Rejects options that provide anything other than a string
	 * value.
	 */
	protected boolean acceptsValue (ParamRow p, Option g) {
		// A null effective value is rejected, since instanceof is false for null.
		return (g.getEffectiveValue () instanceof String);
	}
	/**
	 * Returns the string value up to its first line break.
	 */
	protected Object extractValue (ParamRow p, Option g) {
		Object value = g.getEffectiveValue ();
		if (value instanceof String) {
			String string = (String) value;
			// Example: "Left\nAligns text left" gives "Left"; a value with no newline is returned
			// untrimmed.
			int hint = string.indexOf ('\n');
			if (hint >= 0) {
				string = string.substring (0, hint).trim ();
			}
			return string;
		}
		return null;
	}
}
