/*
 * Reads a property from an owner value at evaluation time, through the accessor Operation taken
 * from a PropertyInfo. The owner is either a parsed owner expression or, when there is none, the
 * context's current object. The result is checked against the property type. A null becomes the
 * type's default value for primitive types, and a value of the wrong class raises an error.
 */
package com.syrenix.category;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/**
 * Expression node representing a property getter
 */

final class PropertyGetNode extends ExpressionNode
{
    /**
     * Property info
     */

    private FunctionDef property;

    /**
     * Property token source location
     */

    private Span location;

    /**
     * Owner expression
     */

    private ExpressionNode owner;

    /**
     * Property accessor
     */

    private Operation accessor;

    /**
     * Indicates if property allows null values
     */

    private boolean allowsNull;

    PropertyGetNode(ExpressionNode owner, ParseState state, PropertyInfo propertyInfo) throws FlexQueryException
    {
        // With an owner the node spans from the owner's start to the end of the property token, as
        // in "a.b". Without one it spans just the property token.
        super(owner != null ? new Span(owner.sourceLocation.start, state.location.end) : state.location);
        property = propertyInfo.property;
        location = state.location;

        this.owner = owner;
        accessor = propertyInfo.getAccessor();
        // Non-primitive types accept null; primitive types take the default-value path in
        // evaluate.
        allowsNull = !TypeUtil.isPrimitive(property.type);
    }

    public Class getValueType()
    {
        return property.type;
    }

    @Override
    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        // Calculate owner and operand
        Object ownerValue = (owner != null) ? owner.evaluate(context) : context.getCurrentObject();

        // Get the property value
        Object value = null;
        // A null owner skips the accessor and yields null, which is then handled like a null
        // property value.
        if (ownerValue != null)
        {
            try
            {
                value = accessor.apply(context, ownerValue);
            }
            catch (SyreNixException ex)
            {
                String errorMessage = StringUtils.format("When obtaining value of property '%1%'", property.name);
                // Failures in the accessor are wrapped with the property name and the property
                // token's span, and the original is kept as the cause.
                throw new FlexQueryException(errorMessage, null, location, ex);
            }
            catch (Throwable ex)
            {
                String errorMessage = StringUtils.format("When obtaining value of property '%1%'", property.name);
                throw new FlexQueryException(errorMessage, null, location, ex);
            }
        }

        if (value == null)
        {
            if (!allowsNull)
            {
                // For a primitive type, a null result is replaced by the type's default value. It
                // is an error only if no default exists.
                value = TypeUtil.getDefaultValue(property.type);
                if (value == null)
                {
                    String errorMessage = StringUtils.format
                    (
                        "Null value returned by property '%1%'.\nNull is not allowed for '%2%' type.",
                        property.name,
                        TypeUtil.getTypeName(property.type)
                    );
                    throw new FlexQueryException(errorMessage, null, location);
                }
            }
        }
        else if (!property.type.isInstance(value))
        {
            // A non-null value must be an instance of the declared type; otherwise the error names
            // the expected and the returned class.
            String errorMessage = StringUtils.format
            (
                "Wrong data type returned by property '%1%'.\nExpected type:  %2%\nReturned type:  %3%",
                property.name,
                TypeUtil.getTypeName(property.type),
                ArrayUtil.className(value.getClass(), true)
            );
            throw new FlexQueryException(errorMessage, null, location);
        }

        return value;
    }
}
