/*
 * Expression node that writes a value into a property of the owner expression's result, or of the
 * execution context's object when there is no owner. The constructor rejects properties without
 * the writable flag. assign attaches the value expression and checks its type once while parsing.
 * evaluate computes the owner, then the value, and hands both to the accessor. assign must run
 * before evaluate, because value stays null until then.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexQueryException;

/**
 * The AST node for a query node that sets the value of a property.
 */
final class PropertySetter extends Expression {

	/** Property being set. */
	private com.syrenix.api.flexquery.ArgumentDescriptor property;
	private com.syrenix.api.util.Span tokenLocation;

	/** Property owner (null = query context object). */
	private Expression owner;

	/** Value being set. */
	private Expression value;

	/** Accessor used to set the property value. */
	private com.syrenix.api.flexquery.ValueAssigner accessor;

	PropertySetter(Expression anOwner, ParseState token, PropertyInfo accessg) throws FlexQueryException {
		super(anOwner != null ? new com.syrenix.api.util.Span(anOwner.location.start, token.location.end) : token.location);
		invalid = true;
		property = accessg.property;
		tokenLocation = token.location;
		owner = anOwner;
		accessor = accessg.getAccessor();
		// Bit 2 of the flags is the writable bit, the same test PropertyInfo.isWritable uses.
		if ((property.flags & 2) == 0) {
			String msg = com.syrenix.ui.StringUtils.format("Property '%1%' of owner type '%2%' is readonly and cannot be assigned",
						token.text, TypeNames.shortClassName(accessg.getOwnerType()));
			throw new FlexQueryException(msg, token.getSourceName(), token.location);
		}
	}

	void assign(Expression val, ParseState token) throws FlexQueryException {
	    // Widen the node's span so it ends where the assigned expression ends.
	    location.end = val.location.end;
		value = val;
		// A value typed only as object passes when the property is a string or an unsupported
		// type. Otherwise its static result type must be assignable, so an Integer result fits a
		// Number property.
		if (val.isObjectType()) {
			if (property.type == stringType || !TypeNames.isSupportedType(property.type)) return;
		} else if (property.type.isAssignableFrom(val.getResultType())) {
			return;
		}
		String msg = com.syrenix.ui.StringUtils.format("Invalid property '%1%' assignment; incompatible data types.\n"
		        + "Property type:  %2%\n" + "Assigned value:  %3%", 
				property.name, TypeNames.typeLabel(property.type), TypeNames.typeLabel(val.getResultType()));
		throw token.createError(msg);
	}

    public Class getResultType() {
        return property.type;
    }

    public Object evaluate(com.syrenix.api.flexquery.ExecutionContext context) throws com.syrenix.api.SyreNixException {
        Object  x = (owner != null) ? owner.evaluate(context) : context.getContext();
        // Unlike reading, writing through a null owner is an error.
        if (x == null) {
        	String msg = com.syrenix.ui.StringUtils.format("Null owner of property '%1%'", property.name);
        	throw new FlexQueryException(msg, null, tokenLocation);
        }
        Object y = value.evaluate(context);
        // As an exception, allow null value for string type
        // i.e. convert null to an empty string
        if (y == null && property.type == stringType) y = com.syrenix.ui.StringUtils.EMPTY;
        accessor.applyWithValue(context, x, property, y);
        // The returned value is the one stored, so a null string comes back as the empty string.
        return y;
    }
    
}
