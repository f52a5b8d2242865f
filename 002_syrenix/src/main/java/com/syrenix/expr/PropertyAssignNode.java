package com.syrenix.expr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.PropertyAccessor;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.util.SourceLocation;
import com.syrenix.units.MessageFormatter;

final class PropertyAssignNode extends BaseQuery
{
	private PropertyDescriptor property;
	private SourceLocation location;
	private BaseQuery owner;
	private PropertyAccessor setter;
	private BaseQuery value;

	PropertyAssignNode(BaseQuery owner, ParserState state, PropertyInfo info)
			throws FlexQueryException
	{
		super(owner != null ? new SourceLocation(owner.span.sourceName,
				state.location.type) : state.location);

		property = info.property;
		location = state.location;
		this.owner = owner;

		setter = info.getAccessor();

		if ((property.flags & 0x10) == 0)
		{
			String msg = MessageFormatter.format(
				"Property '%1%' of owner type '%2%' is readonly and cannot be assigned",
				state.name, ExprUtils.ownerDisplayName(info.getDeclaringType()));

			throw new FlexQueryException(msg,
					state.getSourceName(), state.location);
		}
	}

	/**
	 * Checked at parse time; the span takes its type from the assigned value.
	 */
	void assign(BaseQuery value, ParserState state) throws FlexQueryException
	{
		span.type = value.span.type;
		this.value = value;

		// A null value is rejected only for primitive property types. STRING is exempt because
		// evaluate stores NULL_TEXT in place of null.
		if (value.isNull())
		{
			if (property.type != FlexTypes.STRING &&
					ExprUtils.isPrimitive(property.type))
			{
				throw state.error(MessageFormatter.format(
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
			throw state.error(MessageFormatter.format(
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

		// Unlike reading a property, assigning through a null owner is an error.
		if (obj == null)
		{
			String msg = MessageFormatter.formatSingle(
				"Null owner of property '%1%'", property.name);

			throw new FlexQueryException(msg, null, location);
		}

		// The owner is evaluated before the value.
		Object result = value.evaluate(c);

		// Null assigned to a STRING property becomes NULL_TEXT, and that is also what this node
		// returns.
		if (result == null && property.type == FlexTypes.STRING)
			result = MessageFormatter.NULL_TEXT;

		try
		{
			setter.set(c, obj, result);
		}
		catch (SyreNixException se)
		{
			String msg = MessageFormatter.formatSingle(
				"When assigning value to property '%1%'", property.name);

			throw new FlexQueryException(msg, null, location, se);
		}
		catch (Throwable e)
		{
			String msg = MessageFormatter.formatSingle(
				"When assigning value to property '%1%'", property.name);

			throw new FlexQueryException(msg, null, location, e);
		}

		return result;
	}
}
