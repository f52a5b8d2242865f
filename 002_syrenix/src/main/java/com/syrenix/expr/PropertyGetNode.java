/*
 * Reads a property through its accessor operation, taking the owner from an owner expression or
 * the context object, and checks the result at run time. A null owner yields null rather than an
 * error. A null result for a primitive type becomes that type's default, and a non-null result
 * must be an instance of the declared type.
 */
package com.syrenix.expr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

final class PropertyGetNode extends BaseQuery
{
	private FunctionDef property;
	private Span location;
	private BaseQuery owner;
	private Operation getter;
	private boolean nullable;

	PropertyGetNode(BaseQuery owner, ParserState state, PropertyInfo info)
			throws FlexQueryException
	{
		// For a chained access the span runs from the owner's start to this token's end. The
		// parser location is kept separately in location and is used for error reports.
		super(owner != null ? new Span(owner.span.start,
				state.location.end) : state.location);

		property = info.info;
		location = state.location;
		this.owner = owner;

		getter = info.getAccessor();
		// Types that are not primitive may hold null; for primitive ones evaluate replaces null
		// with a default.
		nullable = !ExprUtils.isPrimitive(property.type);
	}

	public Class getType()
	{
		return property.type;
	}

	public Object evaluate(QueryContext c) throws FlexQueryException
	{
		Object obj = owner != null ? owner.evaluate(c) : c.getContextObject();
		Object result;

		if (obj != null)
		{
			try
			{
				result = getter.apply(c, obj);
			}
			catch (SyreNixException se)
			{
				String msg = StringUtils.format(
					"When obtaining value of property '%1%'", property.name);

				throw new FlexQueryException(msg, null, location, se);
			}
			catch (Throwable e)
			{
				String msg = StringUtils.format(
					"When obtaining value of property '%1%'", property.name);

				throw new FlexQueryException(msg, null, location, e);
			}
		}
		else result = null;

		if (result == null)
		{
			if (!nullable)
			{
				// If no default exists for the type, the null is reported as an error.
				result = ExprUtils.defaultValue(property.type);

				if (result == null)
				{
					String msg = StringUtils.format(
						"Null value returned by property '%1%'.\n" +
						"Null is not allowed for '%2%' type.",
						property.name,
						ExprUtils.typeDisplayName(property.type));

					throw new FlexQueryException(msg, null, location);
				}
			}
		}
		else if (!property.type.isInstance(result))
		{
			// A getter returning the wrong class, such as a String for an integer property, is
			// caught here and reported with the actual class name.
			String msg = StringUtils.format(
				"Wrong data type returned by property '%1%'.\n" +
				"Expected type:  %2%\n" +
				"Returned type:  %3%",
				property.name,
				ExprUtils.typeDisplayName(property.type),
				ArrayUtil.className(result.getClass(), true));

			throw new FlexQueryException(msg, null, location);
		}

		return result;
	}
}
