package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.DecimalDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Editor implementation for a property value whose type is
 * floating-point.
 */
final class DoubleEditor
	extends NumericEditorBase
{
/*======================================================*
 * Constants.
 *======================================================*/
	/**
	 * {<code>Class</code>} representative of this class.
	 */
	static final Class DOUBLE_CLASS = new DoubleEditor ().getClass ();
/*======================================================*
 * Data.
 *======================================================*/
	/** Number parser/formatter. */
	private NumberFormat format;
	/** Document to filter non-digits. */
	private DecimalDocument document;
	/**
	 * Set from the source length in setProperty; getValue reads it, so setProperty must run first.
	 */
	private int precision;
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
		format.setMaximumFractionDigits (Integer.MAX_VALUE);
		document = new DecimalDocument ();
		textField.setDocument (document);
	}
	public void setProperty (ParamRow p) {
		super.setProperty (p);
		precision = p.getSource ().getLength ();
		// Lengths 1, 3 and 5 accept a minus sign.
		switch (precision)
		{
		case 1:
		case 3:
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
		// The number format keeps all fraction digits, so 1.23456 shows as "1.23456".
		double numeric = Double.parseDouble (value.toString ());
		setValue (format.format (numeric));
	}
	/**
	 * {@inheritDoc}
	 * This (overload) method returns the parsed <code>Number</code>;
	 * for length type 2 it is rounded by the table's source and
	 * returned as a <code>Float</code>.
	 */
	public Object getValue () {
		Number number;
		try
		{
			// parse may return a Long for whole text: "2" gives a Long, "2.5" a Double.
			number = format.parse (getText ().trim ());
		}
		catch (ParseException x)
		{
			// This fallback still goes through the rounding below when precision is 2.
			number = ArrayUtil.ZERO_NUMBER;
		}
		if (precision == 2)
		{
			// Rounded by the table's source, then narrowed to float.
			number = new Float (table.getSource ().roundedValue
				(number.floatValue ()));
		}
		return number;
	}
}
