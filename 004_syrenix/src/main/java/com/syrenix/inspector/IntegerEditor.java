package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SignedNumberDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Editor implementation for a property value whose type is
 * integer.
 */
final class IntegerEditor
	extends NumericEditorBase
{
/*======================================================*
 * Constants.
 *======================================================*/
	/**
	 * {<code>Class</code>} representative of this class.
	 */
	static final Class INTEGER_CLASS = new IntegerEditor ().getClass ();
/*======================================================*
 * Data.
 *======================================================*/
	/** Integer parser/formatter. */
	private NumberFormat format;
	/** Document to filter non-digits. */
	private SignedNumberDocument document;
/*======================================================*
 * <code>AbstractEditor</code> methods.
 *======================================================*/
	/**
	 * Initializes this editor for the given table.
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table) {
		super.initEditor (table);
		format = NumberFormat.getNumberInstance ();
		// Parsing stops at the decimal separator, so "12.7" reads as 12.
		format.setParseIntegerOnly (true);
		document = new SignedNumberDocument ();
		// Replacing the document discards any text the superclass had put in the field.
		textField.setDocument (document);
	}
	public void setProperty (ParamRow p) {
		super.setProperty (p);
		switch (p.getSource ().getLength ())
		{
		case 1:
		case 3:
			document.setAllowSign (true);
			break;
		default:
			document.setAllowSign (false);
			break;
		}
	}
	/**
	 * {@inheritDoc}
	 * This (overloaded) method accepts a <code>Number</code>
	 * object as its parameter and shows its integer value.
	 * @throws ClassCastException If <code>value</code> is not a
	 * <code>Number</code>.
	 */
	public void setValue (Object value) {
		// intValue truncates toward zero: 3.9 shows as 3 and -3.9 as -3.
		int numeric = ((Number) value).intValue ();
		// Calls the String overload; grouping follows the default locale, e.g. 12345 becomes
		// "12,345" in an English locale.
		setValue (format.format (numeric));
	}
	/**
	 * {@inheritDoc}
	 * This (overloaded) method returns an <code>Integer</code>
	 * object; text that cannot be parsed gives 0.
	 */
	public Object getValue () {
		int numeric = 0;
		try
		{
			// Only a leading number is read, so "12abc" gives 12; empty or non-numeric text throws
			// and leaves 0.
			numeric = format.parse (getText ().trim ()).intValue ();
		}
		catch (ParseException x)
		{  /* nop */
		}
		return ArrayUtil.boxInt (numeric);
	}
}
