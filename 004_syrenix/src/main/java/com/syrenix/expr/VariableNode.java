package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryConstants;

/*
 * Creates a variable slot to be associated with thread container at run time.
 */
final class VariableNode extends Expression {
	private String varName;
	private int index;
	private Class type;
	private Object defaultValue;

	// Creates a node declaring the variable of the given slot
	VariableNode(ParseState expected, ParameterSlot slot, Class type) {
		super(expected.span);

		varName = slot.name;
		this.index = slot.index;
		this.type = type;

		if (type != null) {
			// Specifies variable type
			slot.valueType = type;
			if (QueryTypes.isSimpleType(type)) {
				defaultValue = QueryTypes.getDefaultValue(type);
			}
		}
		else {
			slot.valueType = QueryConstants.OBJECT_CLASS;
		}
	}

	@Override
	public Class getResultType() {
		return QueryConstants.FLEX_VAR_CLASS;
	}

	@Override
	public Object evaluate(ExecutionContext ctx) {
		// ctx must be a QueryRuntime. Type and default are reapplied every time because the slot
		// may be reused from an earlier run.
		VarSlot slot = ((QueryRuntime)ctx).declareSlot(index, varName);
		// Always refresh
		slot.type = type;
		slot.defaultValue = defaultValue;

		return slot;
	}
}
