/*
 * Compares a candidate value with the value held by an ElementNode's DSMElement, and returns that
 * element's value, value array, default and resolved value through the CalcValue methods. Two
 * shared instances exist: one compares against the single value object, the other scans the value
 * array; forType picks between them from the element type's flags.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.ArrayUtil;

public final class DSMElementMatcher implements CalcValue {
	
	static final DSMElementMatcher	singleValueMatcher = new DSMElementMatcher(false);
	static final DSMElementMatcher	arrayValueMatcher = new DSMElementMatcher(true);
	
	private boolean	checksArray;
	
	DSMElementMatcher(boolean cases) {
		this.checksArray = cases;
	}
	
	/**
	 * Bit 0 of the type flags selects the array matcher, and a null type gets the single-value
	 * one. For flags 5, 5 & 1 is 1, giving arrayValueMatcher; for flags 4 the result is 0, giving
	 * singleValueMatcher.
	 */
	public static final DSMElementMatcher forType(DSMElementType type) {
		return (type == null || (type.typeFlags() & 1) == 0) ? singleValueMatcher : arrayValueMatcher;
	}

	@Override
	public boolean matchesValue(ElementNode element, GeneratorContext context, Object value) throws DSMException {
		final DSMElement e = element.element;
		// True if any array entry equals the value, with a null value matching a null entry; a
		// null array never matches, not even a null value.
		if(checksArray) {
			final Object[] values = e.valueArray();
			if(values != null) {
				if(value != null) {
					for(int i = values.length; --i >= 0;) {
						if(value.equals(values[i])) {
							return true;
						}
					}
				} else {
					for(int i = values.length; --i >= 0;) {
						if(values[i] == null) {
							return true;
						}
					}
				}
			}
			return false;
		}
		final Object value2 = e.valueObject();
		// Both null counts as a match.
		return value2 != null ? value2.equals(value) :  value == null;
	}

	@Override
	public Object getValue(ElementNode element, GeneratorContext context) throws DSMException {
		return element.element.valueObject();
	}

	@Override
	public Object[] getValues(ElementNode element, GeneratorContext context) throws DSMException {
		final Object[] values = element.element.valueArray();
		// Never null: a missing array becomes ArrayUtil.EMPTY_ARRAY.
		return values != null ? values : ArrayUtil.EMPTY_ARRAY;
	}

	@Override
	public Object getDefaultValue(ElementNode element, GeneratorContext context) throws DSMException {
		return element.element.defaultValueObject();
	}

	@Override
	public Object getValueFor(ElementNode element, Object value) throws DSMException {
		return element.element.resolveValue(value);
	}

}
