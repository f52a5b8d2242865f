package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.DecimalDocument;
import com.syrenix.option.settings.Option;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Editor implementation for a property value whose type is
 * numerical <b>and</b> whose values are offered as choices.
 */
final class NumberEditor
	extends ChoiceEditor
{
/*======================================================*
 * Constants.
 *======================================================*/
	/**
	 * {<code>Class</code>} representative of this class.
	 */
	static final Class NUMBER_CLASS = new NumberEditor ().getClass ();
/*======================================================*
 * Data.
 *======================================================*/
	/** Number parser/formatter. */
	private NumberFormat format;
	/** Document to filter non-number characters. */
	private DecimalDocument document;
/*======================================================*
 * <code>AbstractEditor</code> methods.
 *======================================================*/
	/**
	 * Initializes this editor for the given table.
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table) {
		super.initEditor (table);
		// Not integer-only, so fractions are kept when parsing.
		format = NumberFormat.getNumberInstance ();
		format.setMaximumFractionDigits (Integer.MAX_VALUE);
		document = new DecimalDocument ();
		// Replacing the document discards any text the combo's editor field held.
		editorField.setDocument (document);
	}
	public void setProperty (ParamRow p) {
		super.setProperty (p);
		// Only lengths 1 and 5 accept a minus sign.
		switch (p.getSource().getLength ())
		{
		case 1:
		case 5:
			document.setAllowSign (true);
			break;
		default:
			document.setAllowSign (false);
			break;
		}
	}
	/**
	 * {@inheritDoc}
	 * This (overload) method accepts a <code>Number</code> object
	 * as its parameter and shows it formatted.
	 * @param value The numeric value of this editor.
	 * @throws ClassCastException If <code>value</code> is not a
	 * <code>Number</code> object.
	 */
	public void setValue (Object value) {
		// The formatted string, e.g. "1,234.5" for 1234.5 in an English locale, selects an option
		// only if its string form is the same.
		super.setValue (format.format (Double.parseDouble (value.toString ())));
	}
	/**
	 * {@inheritDoc}
	 * This (overload) method returns the parsed <code>Number</code>,
	 * or {@link ArrayUtil#ZERO_NUMBER} if the text cannot be parsed.
	 */
	public Object getValue () {
		Number number;
		try
		{
			// The superclass returns the trimmed text; only its leading number is read.
			number = format.parse (super.getValue ().toString ());
		}
		catch (ParseException x)
		{
			// Empty or non-numeric text yields NULL_NUMBER, so the result is never null.
			number = ArrayUtil.ZERO_NUMBER;
		}
		return number;
	}
/*======================================================*
 * Internal methods.
 *======================================================*/
	/**
	 * Accepts options with the same key as the property, in place
	 * of the choice editor's string test.
	 */
	protected boolean acceptsValue (ParamRow p, Option g) {
		// Goes back to the key test; ChoiceEditor would accept only string-valued options.
		return p.sameKeyAs (g);
	}
	/**
	 * Extracts the property's matching value, in place of the
	 * choice editor's string extraction.
	 */
	protected Object extractValue (ParamRow p, Option g) {
		// Goes back to ParamRow's extraction instead of ChoiceEditor's first-line string.
		return p.getMatchingValue (g);
	}
}
