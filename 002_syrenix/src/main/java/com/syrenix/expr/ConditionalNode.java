/*
 * Builds and evaluates a ternary choice. The constructor checks that the condition is boolean and
 * works out one static result type from the two branches. At run time evaluate runs the condition
 * first and then only the chosen branch.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.ExecutionContext;

final class ConditionalNode extends BaseQuery
{
	private BaseQuery condition;
	private BaseQuery thenValue;
	private BaseQuery elseValue;
	private Class type;

	ConditionalNode(ParserState state,
		BaseQuery condition, BaseQuery thenValue, BaseQuery elseValue)
			throws FlexQueryException
	{
		// The span end comes from the else branch, or from the then branch when else is the
		// shared EMPTY constant.
		super(condition.span.start,
				elseValue == ConstantNode.EMPTY ? thenValue.span.end : elseValue.span.end);

		this.condition = condition;
		this.thenValue = thenValue;
		this.elseValue = elseValue;

		if (!condition.isBoolean())
			throw state.incompatibleOperand(condition, FlexTypes.BOOLEAN);

		Class t1 = thenValue.getType();
		Class t2 = elseValue.getType();

		// OBJECT is the fallback when neither branch type covers the other. For example, String
		// and Integer branches give OBJECT, while Number and Integer give Number because Number is
		// assignable from Integer. A null branch takes the other branch's type unless that type is
		// primitive.
		type = FlexTypes.OBJECT;

		if (t1 == NullType.TYPE)
		{
			if (!ExprUtils.isPrimitive(t2)) type = t2;
		}
		else if (t2 == NullType.TYPE)
		{
			if (!ExprUtils.isPrimitive(t1)) type = t1;
		}
		else if (t1.isAssignableFrom(t2))
		{
			type = t1;
		}
		else if (t2.isAssignableFrom(t1))
		{
			type = t2;
		}
	}

	public Class getType()
	{
		return type;
	}

	public Object evaluate(ExecutionContext c) throws FlexQueryException
	{
		boolean b = ((Boolean)condition.evaluate(c)).booleanValue();
		// Only the selected branch is evaluated, so side effects in the other branch never happen.
		return b ? thenValue.evaluate(c) : elseValue.evaluate(c);
	}
}
