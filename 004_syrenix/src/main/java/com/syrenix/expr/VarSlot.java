package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/*
 * Instances may be associated with thread container at runtime
 * and reused on repeated evaluation starts.
 */
final class VarSlot implements FlexVar {

	String name;
	Object value;
	Class type;
	// Used instead of an assigned null value, if set
	Object defaultValue;

	/**
	 * defaultValue is left unchanged here; VariableNode.evaluate overwrites it together with type.
	 */
	void reset() {
		name = null;
		value = null;
		type = null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) throws FlexQueryException {
		// An untyped slot accepts any value, including null. On a typed slot, null becomes
		// defaultValue when one is set; otherwise null is stored.
		if (type != null) {
			if (value != null) {
				// Check type
				if (!type.isInstance(value)) {
					StringBuffer buf = new StringBuffer();
					StringUtils.substitutePlaceholders(buf,
							"Variable '%1%' is assigned with the value of wrong type."
									+ "\nExpected type:  %2%\nFound type:  %3%",
							name, QueryTypes.getTypeName(type),
							ArrayUtil.className(value.getClass(), true));

					throw new FlexQueryException(buf.toString());
				}
			}
			else if (defaultValue != null) {
				// Assign default value
				value = defaultValue;
			}
		}
		this.value = value;
	}
}
