package com.syrenix.category;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.PropertyAccessor;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.util.SourceLocation;
import com.syrenix.app.ArrayConstants;
import com.syrenix.app.StringUtil;

/**
 * Expression node representing a property getter
 */

final class PropertyGetNode extends ExpressionNode
{
    /**
     * Property info
     */

    private PropertyDescriptor property;

    /**
     * Property token source location
     */

    private SourceLocation location;

    /**
     * Owner expression
     */

    private ExpressionNode owner;

    /**
     * Property accessor
     */

    private PropertyAccessor accessor;

    /**
     * Indicates if property allows null values
     */

    private boolean allowsNull;

    PropertyGetNode(ExpressionNode owner, ParseState state, PropertyInfo propertyInfo) throws FlexQueryException
    {
        // With an owner, the node spans from the owner's start to the property token's end.
        // Without one, it covers only the token.
        super(owner != null ? new SourceLocation(owner.sourceLocation.start, state.location.end) : state.location);
        property = propertyInfo.property;
        location = state.location;

        this.owner = owner;
        accessor = propertyInfo.getAccessor();
        // Only non-primitive property types may yield null.
        allowsNull = !TypeUtil.isPrimitive(property.type);
    }

    public Class getValueType()
    {
        return property.type;
    }

    @Override
    public Object evaluate(QueryContext context) throws FlexQueryException
    {
        // Calculate owner and operand
        Object ownerValue = (owner != null) ? owner.evaluate(context) : context.getCurrentObject();

        // Get the property value
        Object value = null;
        // A null owner gives a null value without calling the accessor. The primitive default
        // below still applies.
        if (ownerValue != null)
        {
            try
            {
                // Any failure in the accessor is rethrown with the property name at the property
                // token's location.
                value = accessor.getValue(context, ownerValue);
            }
            catch (SyreNixException ex)
            {
                String errorMessage = StringUtil.substitute("When obtaining value of property '%1%'", property.name);
                throw new FlexQueryException(errorMessage, null, location, ex);
            }
            catch (Throwable ex)
            {
                String errorMessage = StringUtil.substitute("When obtaining value of property '%1%'", property.name);
                throw new FlexQueryException(errorMessage, null, location, ex);
            }
        }

        if (value == null)
        {
            if (!allowsNull)
            {
                // For a primitive type, null becomes the type's default. The error is raised only
                // if there is no default.
                value = TypeUtil.getDefaultValue(property.type);
                if (value == null)
                {
                    String errorMessage = StringUtil.format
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
            // A non-null value must be an instance of the declared property type.
            String errorMessage = StringUtil.format
            (
                "Wrong data type returned by property '%1%'.\nExpected type:  %2%\nReturned type:  %3%",
                property.name,
                TypeUtil.getTypeName(property.type),
                ArrayConstants.getClassName(value.getClass(), true)
            );
            throw new FlexQueryException(errorMessage, null, location);
        }

        return value;
    }
}
