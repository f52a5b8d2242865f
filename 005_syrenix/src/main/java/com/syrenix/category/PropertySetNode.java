/*
 * Assigns a value to a property of an owner object, using the PropertyInfo's accessor operation as
 * the mutator. Construction rejects properties without the writable flag. assign then attaches the
 * value node and checks types while parsing, and evaluate runs the owner, then the value, then the
 * mutator. The value that was stored is returned, so an assignment can be used as an expression.
 */
package com.syrenix.category;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

/**
 * Expression node representing a property setter
 */

final class PropertySetNode extends ExpressionNode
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
     * Property mutator
     */

    private Operation mutator;

    /**
     * Value assigned to the property
     */

    private ExpressionNode value;

    PropertySetNode(ExpressionNode owner, ParseState state, PropertyInfo propertyInfo) throws FlexQueryException
    {
        // With an owner the span starts at the owner, as in "a.b"; otherwise it covers just the
        // property token. assign later extends the end.
        super(owner != null ? new Span(owner.sourceLocation.start, state.location.end) : state.location);
        property = propertyInfo.property;
        location = state.location;

        this.owner = owner;
        mutator = propertyInfo.getAccessor();

        // 0x10: the property is writable
        if ((property.flags & 0x10) == 0)
        {
            // This is thrown during construction, so assigning to a readonly property fails while
            // parsing, not at evaluation.
            String errorMessage = StringUtils.format
            (
                "Property '%1%' of owner type '%2%' is readonly and cannot be assigned",
                state.text,
                TypeUtil.getTypeDisplayName(propertyInfo.getOwnerType())
            );
            throw new FlexQueryException(errorMessage, state.getExpression(), state.location);
        }
    }

    /**
     * Sets the value assigned to the property and checks its type
     */

    void assign(ExpressionNode value, ParseState operatorToken) throws FlexQueryException
    {
        // The span is stretched to the end of the assigned value, so later errors cover the whole
        // "a.b = c".
        this.sourceLocation.end = value.sourceLocation.end;
        this.value = value;

        boolean valueIsNull = value.isNull();
        boolean mismatch;

        if (valueIsNull)
        {
            // A null value is a mismatch only for primitive property types. Object and string
            // properties accept it.
            mismatch = (property.type != STRING_CLASS)
                && TypeUtil.isPrimitive(property.type);
        }
        else
        {
            // Otherwise the property type must be the same as, or a supertype of, the value's
            // static type.
            mismatch = !property.type.isAssignableFrom(value.getValueType());
        }

        if (mismatch)
        {
            String propertyName = property.name;
            String requiredType = TypeUtil.getTypeName(property.type);
            String foundType = TypeUtil.getTypeName(value.getValueType());

            String errorMessage = StringUtils.format
            (
                "Invalid property '%1%' assignment; incompatible data types.\nProperty type:  %2%\nAssigned value:  %3%",
                propertyName,
                requiredType,
                foundType
            );
            // The error is built from the operator token, so its span points at the assignment
            // operator.
            throw operatorToken.errorWithToken(errorMessage);
        }
    }

    public Class getValueType()
    {
        return property.type;
    }

    @Override
    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        Object ownerValue = (owner != null) ? owner.evaluate(context) : context.getCurrentObject();

        // Unlike the getter, a null owner is an error rather than a silent null.
        if (ownerValue == null)
        {
            String errorMessage = StringUtils.format("Null owner of property '%1%'", property.name);
            throw new FlexQueryException(errorMessage, null, location);
        }

        Object value = this.value.evaluate(context);

        // A null assigned to a string property is stored as the empty string, and the empty string
        // is also what this node returns.
        if ((value == null) && (property.type == STRING_CLASS))
        {
            value = StringUtils.EMPTY;
        }

        try
        {
            // The owner and the value have each been evaluated exactly once before the mutator
            // runs.
            mutator.applyUpdate(context, ownerValue, value);
        }
        catch (SyreNixException ex)
        {
            String errorMessage = StringUtils.format("When assigning value to property '%1%'", property.name);
            throw new FlexQueryException(errorMessage, null, location, ex);
        }
        catch (Throwable ex)
        {
            String errorMessage = StringUtils.format("When assigning value to property '%1%'", property.name);
            throw new FlexQueryException(errorMessage, null, location, ex);
        }

        return value;
    }
}
