package com.syrenix.generator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.DsmAttribute;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.StringUtil;

/**
 * Value provider of an element type or an attribute whose value is calculated by a FlexQuery formula.
 */

public final class FormulaValue implements CalcValue {

	private FlexQuery 	query;
	private DocElementType  element = null;
	private DsmAttribute	attribute = null;
	/**
	 * Exactly one of element and attribute is set by each constructor, and that choice selects the
	 * wording of error messages.
	 */
	private boolean		multiple;

	public FormulaValue (FlexQuery expression, DocElementType element) {
		query 			= expression;
		this.element	= element;
		multiple        = element.isMultiValued();
	}

	public FormulaValue (FlexQuery enter, DsmAttribute to) {
		query 			= enter;
		attribute		= to;
		multiple		= to.isMultiValued();
	}

	/**
	 * Evaluates the formula for the given element
	 *
	 * @return attribute or element value
	 */

	private Object evaluate (ElementNode source, GeneratorContext context) throws GeneratorException {

		try {
			return context.evaluateIn (query, source);
		}
		catch (FlexQueryException e) {
			// Query errors are rethrown with the element type or attribute named as the location.
			String what;
			if (element != null)
				what = StringUtil.format (
					"at Formula Expression for Calculated Element Value of Element Type '%1%'",
					element.getName()
			);
			else
				what = StringUtil.formatPair (
					"at Formula Expression for Calculated Attribute '%1%' in Element Type '%2%'",
					attribute.getAttributeName(), attribute.getOwnerType().getName()
				);
			throw new GeneratorException (e, what);
		}
	}

	/**
	 * Verifies whether the calculated value matches the given one
	 *
	 * @param value    search value
	 * @return true if the value (or, for a multi-valued one, any of its items) equals the parameter, otherwise false
	 * @throws GeneratorException
	 */

	public boolean matchesValue (ElementNode source, GeneratorContext context, Object value) throws GeneratorException {
		Object values = evaluate (source, context);

		// For a multi-valued formula, a result that is not an array, including null, never
		// matches, even a null search value. A null search value matches a null item.
		if (multiple) {
			if (values instanceof Object[]) {
				Object[] sample = (Object[])values;
				if (value != null) {
					for (int i = sample.length; --i >= 0;)
						if (value.equals (sample[i]))
							return true;
				}
				else
					for (int i = sample.length; --i >= 0;)
						if (sample[i] == null)
							return true;
			}
			return false;
		}
		// For a single value, null matches only null.
		return values != null ? values.equals (value) : value == null;
	}

	/**
	 * If value is a list the first is returned
	 **/

	public Object getValue (ElementNode source, GeneratorContext context) throws GeneratorException {
		Object value = evaluate (source, context);
		// A multi-valued result is assumed to be an array, and an empty array yields null.
		if (multiple && value != null) {
			Object[] collection = (Object[])value;
			value = collection.length > 0 ? collection[0] : null;
		}
		return value;
	}

	public Object[] getValues (ElementNode source, GeneratorContext context) throws GeneratorException {
		Object array = evaluate (source, context);

		// Null gives an empty array, and a single value is wrapped in a one-item array.
		return array != null
				? multiple ? (Object[])array : new Object[] {array}
				: ArrayUtil.EMPTY_ARRAY;
	}

	public Object getDefaultValue (ElementNode source, GeneratorContext context) throws GeneratorException {
		return evaluate (source, context);
	}

	/**
	 * Calculated values are read-only, so this always throws and never returns.
	 */
	public Object getValueFor (ElementNode context, Object value) throws GeneratorException {

		String moved;

		if (element != null)
			moved = StringUtil.format ("The value of element of '%1%' type is dynamically calculated and cannot be assigned.", element.getName());
		else
			moved = StringUtil.formatPair ("The value of attribute '%2%/@%1%' is dynamically calculated and cannot be assigned.", attribute.getAttributeName(), attribute.getOwnerType().getGlobalName());
		throw new GeneratorException (moved);
	}
}
