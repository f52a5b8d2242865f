/*
 * Assigns a value to an object property. The constructor rejects properties whose flag bit 0x10 is
 * clear, and assign binds and type-checks the value at parse time. evaluate resolves the owner or
 * the context object, evaluates the value and passes both to the property's accessor operation.
 * The assigned result is also returned as the node's value.
 */
package com.syrenix.expr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

final class PropertyAssignNode extends BaseQuery
{
	private FunctionDef property;
	private Span location;
	private BaseQuery owner;
	private Operation setter;
	private BaseQuery value;

	PropertyAssignNode(BaseQuery owner, ParserState state, PropertyInfo info)
			throws FlexQueryException
	{
		// A chained assignment spans from the owner's start; a bare one uses the current token
		// location, which is also kept in location for error reports.
		super(owner != null ? new Span(owner.span.start,
				state.location.end) : state.location);

		property = info.info;
		location = state.location;
		this.owner = owner;

		setter = info.getAccessor();

		// When flag bit 0x10 is clear the constructor throws, so no node exists for such a
		// property.
		if ((property.flags & 0x10) == 0)
		{
			String msg = StringUtils.format(
				"Property '%1%' of owner type '%2%' is readonly and cannot be assigned",
				state.name, ExprUtils.ownerDisplayName(info.getDeclaringType()));

			throw new FlexQueryException(msg,
					state.getSourceName(), state.location);
		}
	}

	/**
	 * Checked at parse time; the span takes its end from the assigned value.
	 */
	void assign(BaseQuery value, ParserState state) throws FlexQueryException
	{
		span.end = value.span.end;
		this.value = value;

		// Null is allowed for STRING and for any type that is not primitive; any other primitive
		// property refuses it.
		if (value.isNull())
		{
			if (property.type != FlexTypes.STRING &&
					ExprUtils.isPrimitive(property.type))
			{
				throw state.error(StringUtils.format(
					"Invalid property '%1%' assignment; " +
					"incompatible data types.\n" +
					"Property type:  %2%\n" +
					"Assigned value:  %3%",
					property.name,
					ExprUtils.typeDisplayName(property.type),
					ExprUtils.typeDisplayName(value.getType())));
			}
		}
		else if (!property.type.isAssignableFrom(value.getType()))
		{
			// A non-null value must have a static type assignable to the property type.
			throw state.error(StringUtils.format(
				"Invalid property '%1%' assignment; " +
				"incompatible data types.\n" +
				"Property type:  %2%\n" +
				"Assigned value:  %3%",
				property.name,
				ExprUtils.typeDisplayName(property.type),
				ExprUtils.typeDisplayName(value.getType())));
		}
	}

	public Class getType()
	{
		return property.type;
	}

	public Object evaluate(QueryContext c) throws FlexQueryException
	{
		Object obj = owner != null ? owner.evaluate(c) : c.getContextObject();

		// The owner is checked before the value is evaluated, so with a null owner the value
		// expression never runs.
		if (obj == null)
		{
			String msg = StringUtils.format(
				"Null owner of property '%1%'", property.name);

			throw new FlexQueryException(msg, null, location);
		}

		Object result = value.evaluate(c);

		// A null sent to a STRING property is replaced by StringUtils.NULL_TEXT, and that
		// replacement is what the node returns.
		if (result == null && property.type == FlexTypes.STRING)
			result = StringUtils.NULL_TEXT;

		try
		{
			setter.applyUpdate(c, obj, result);
		}
		catch (SyreNixException se)
		{
			// Both catch branches wrap the failure with the same message and the parse location,
			// keeping the cause.
			String msg = StringUtils.format(
				"When assigning value to property '%1%'", property.name);

			throw new FlexQueryException(msg, null, location, se);
		}
		catch (Throwable e)
		{
			String msg = StringUtils.format(
				"When assigning value to property '%1%'", property.name);

			throw new FlexQueryException(msg, null, location, e);
		}

		return result;
	}
}
