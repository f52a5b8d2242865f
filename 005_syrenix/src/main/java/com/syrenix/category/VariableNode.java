package com.syrenix.category;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryConstants;

/**
 * Expression node class representing variable reference
 */

final class VariableNode extends ExpressionNode
{
    /**
     * Variable name
     */

    private String name;

    /**
     * Variable index
     */

    private int index;

    /**
     * Value type of the variable
     */

    private Class valueType;

    /**
     * Default value of the variable
     */

    private Object defaultValue;

    /**
     * The required type is written into the shared VariableInfo, so the last node built for a
     * variable sets info.type. With no required type, it becomes the object type.
     */
    VariableNode(ParseState parseState, VariableInfo info, Class requiredType)
    {
        super(parseState.location);
        this.name = info.name;
        this.index = info.index;

        this.valueType = requiredType;
        if (requiredType != null)
        {
            info.type = requiredType;
            if (TypeUtil.isPrimitive(requiredType))
            {
                // Only primitive types get a default; others keep null.
                this.defaultValue = TypeUtil.getDefaultValue(requiredType);
            }
        }
        else
        {
            info.type = QueryConstants.OBJECT_CLASS;
        }
    }

    public Class getValueType()
    {
        // The node's type is VARIABLE_TYPE because evaluate returns the holder, not the value.
        return VARIABLE_TYPE;
    }

    @Override
    public Object evaluate(ExecutionContext context)
    {
        // Return the variable holder itself rather than its value
        VariableHolder variableHolder = ((VariableContext) context).getVariable(index, name);
        // Each evaluation overwrites the holder's type and default with this node's.
        variableHolder.type = valueType;
        variableHolder.defaultValue = defaultValue;

        return variableHolder;
    }
}
