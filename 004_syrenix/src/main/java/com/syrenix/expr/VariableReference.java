package com.syrenix.expr;

import com.syrenix.compiler.NullType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;

/** This class represents a reference to a variable which is used to
pass a parameter into the function 'evaluate' method.
*/
final class VariableReference extends Expression
{
    private int index;
    private Class type;
    private boolean hasDefault;
    private Object defaultValue;

    VariableReference(ParseState start, ParameterSlot slot)
    {
        super(start.span);
        index = slot.index;
        // A slot of the null type falls back to the Object type.
        type = (slot.valueType != NullType.TYPE) ? slot.valueType : OBJECT_CLASS;
        // Only simple types get a default, used when the slot holds null; other types return null
        // unchanged.
        hasDefault = QueryTypes.isSimpleType(type);

        if (hasDefault)
            defaultValue = QueryTypes.getDefaultValue(type);
    }

    public Class getResultType() {
        return type;
    }

    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        // The context must be a QueryRuntime.
        Object value = ((QueryRuntime)context).getSlotValue(index);

        return (value != null || !hasDefault) ? value : defaultValue;
    }
}
