/*
 * Reads, writes and compares the value of the DSM element behind an ElementNode. The two shared
 * instances differ only in containsValue: the list one scans every value, the plain one compares
 * the single value.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.ArrayUtil;

public final class ValueMatcher implements ExpressionEvaluator
{
	static final ValueMatcher plainMatcher = new ValueMatcher(false);
	static final ValueMatcher listMatcher = new ValueMatcher(true);
	private boolean multiValued;
	
	ValueMatcher(boolean multiValued) {
		this.multiValued = multiValued;
	}
	
	public static final ValueMatcher forType(DSMElementType type) {
		// Example: a min count of 3 selects the list matcher, 2 the plain one; a null type selects
		// plain.
		return type == null || (type.getMinCount() & 1) == 0?
				plainMatcher:
				listMatcher;
	}
	

	/**
	 * A null value matches a null entry. A missing values array gives false, and in the plain case
	 * two nulls count as equal.
	 */
	public boolean containsValue(ElementNode elementNode, QueryContext context, Object value) throws DSMException
	{
		DSMElement element = elementNode.element;
		if (multiValued) {
			Object[] values = element.getValues();
			if (values != null) {
				if (value != null) {
					int i = values.length;
					while (--i >= 0) {
						if (value.equals(values[i])) {
							return true;
						}
					}
				} else {
					int i = values.length;
					while (--i >= 0) {
						if (values[i] == null) {
							return true;
						}
					}
				}
			}
		} else {
			Object elementValue = element.getValue();
			return elementValue != null?
				elementValue.equals(value):
				value == null;
		}
		return false;
	}

	public Object getValue(ElementNode elementNode, QueryContext context) throws DSMException {
		return elementNode.element.getValue();
	}

	public Object[] getValues(ElementNode elementNode, QueryContext context) throws DSMException {
		Object[] values = elementNode.element.getValues();
		// Never returns null; a missing array becomes an empty one.
		return values != null? values: ArrayUtil.EMPTY_ARRAY;
	}

	public Object getRawValue(ElementNode elementNode, QueryContext context) throws DSMException {
		return elementNode.element.getObjectValue();
	}

	public Object setValue(ElementNode elementNode, Object value) throws DSMException {
		return elementNode.element.setValue(value);
	}
}
