package com.syrenix.query.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexFunction;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.image.element.query.QueryConstants;
import com.syrenix.expr.ExprUtils;
import com.syrenix.image.element.EvalContext;
import com.syrenix.image.element.ValueTypes;
import com.syrenix.model.ElementSet;
import com.syrenix.model.ElementType;
import com.syrenix.units.MessageFormatter;

import java.util.Enumeration;

/**
 * Filters the elements within an Enumeration to those matching a given Boolean expression.
 */
public final class FilterElementsByExpression
	extends FlexFunction
{
	public static void register(FunctionRegistry registry)
	{
		registry.addFunction(
			"filterElements",
			new ArgSpec[][]
			{
				{ QueryConstants.NAME, QueryConstants.ANY },
				{ QueryConstants.NAME, QueryConstants.ELEMENT, QueryConstants.ANY },
				{ QueryConstants.NAME, QueryConstants.ELEMENT, QueryConstants.FILTER_EXPR }
			},
			3,
			ValueTypes.ENUMERATION,
			new FilterElementsByExpression()
		);
	}

	private ElementType[] targetTypes =  null;

	public FilterElementsByExpression()
	{ super(ENUMERATION); }

	/**
	 * As in FilterElementsByType, a constant type string is parsed once here so that evaluate can
	 * skip parsing it.
	 */
	public FlexQuery prepare(QueryContext context)
		throws FlexQueryException
	{
		FlexQuery arg= args[1];
		if( arg.getType() != STRING || !arg.isConstant(context) )
			return this;

		ElementSet targetSet= (ElementSet) context.getTargets();
		if( targetSet == null )
			return this;

		try
		{
			targetTypes=
				targetSet.parse((String) arg.evaluate(context), "Target Element Type(s)");
			return this;
		}
		catch( SyreNixException ex )
		{ throw new FlexQueryException(ex, arg.getSourceName()); }
	}

	public Object evaluate(QueryContext context)
		throws SyreNixException
	{
		EvalContext evalContext= (EvalContext) context.getEvalContext();
		Enumeration obj= (Enumeration) args[0].evaluate(context);

		ElementType[] types= null;
		Object expr= null;
		FlexQuery typeQuery= args[1];
		// A string second argument holds the element types. Anything else is taken as the filter
		// expression itself.
		if( typeQuery.getType() == STRING )
		{
			if( targetTypes != null )
				types= targetTypes;
			else
				types=
					evalContext.getTargetSet()
						.parse((String) typeQuery.evaluate(context), "Target Element Type(s)");
			if( argCount > 2 )
				expr= args[2].evaluate(context);
		}
		else
			expr= typeQuery.evaluate(context);

		FlexQuery filterExpr= null;
		try
		{
			// A string expression is parsed as Boolean on each evaluation. If
			// MessageFormatter.isValidExpression rejects it, filterExpr stays null. A non-string
			// value must already be a FlexQuery of Boolean type.
			if( expr instanceof String )
			{
				if( MessageFormatter.isValidExpression((String) expr) )
					filterExpr=
						evalContext.getExprParser().parse((String) expr, FlexTypes.BOOLEAN);
			}
			else
			{
				filterExpr= (FlexQuery) expr;
				ExprUtils.checkType(filterExpr, FlexTypes.BOOLEAN);
			}
		}
		catch( FlexQueryException ex )
		{
			// Points the error message at the filter expression rather than at the whole call.
			ex.location= "at Filter Expression";
			throw ex;
		}

		return evalContext.filterElements(obj, types, filterExpr);
	}
}
