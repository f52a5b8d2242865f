package com.syrenix.query.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexFunction;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.image.element.query.QueryConstants;
import com.syrenix.image.element.EvalContext;
import com.syrenix.image.element.ValueTypes;
import com.syrenix.model.ElementSet;
import com.syrenix.model.ElementType;

import java.util.Enumeration;

/**
 * Filters the elements within an Enumeration to those having a given type.
 */
public final class FilterElementsByType
	extends FlexFunction
{
	public static void register(FunctionRegistry registry)
	{
		registry.addFunction(
			"filterElements",
			new ArgSpec[][]
			{
				{ QueryConstants.NAME, QueryConstants.ELEMENT },
				{ QueryConstants.NAME, QueryConstants.ELEMENT, QueryConstants.ELEM_ATTRS },
				{ QueryConstants.NAME, QueryConstants.ELEM_ATTRS }
			},
			ValueTypes.ENUMERATION,
			new FilterElementsByType()
		);
	}

	private ElementType[] targetTypes =  null;

	public FilterElementsByType()
	{ super(ENUMERATION); }

	/**
	 * When the type argument is a constant string and the context supplies a target set, the type
	 * list is parsed once here. Otherwise evaluate parses it on every call.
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
		FlexQuery elemAttrsExpr= null;
		// The second argument is either a type-list string or, in the overload without one, the
		// element-attributes expression itself.
		FlexQuery typeQuery= args[1];
		if( typeQuery.getType() == STRING )
		{
			if( targetTypes != null )
				types= targetTypes;
			else
				types=
					evalContext.getTargetSet()
						.parse((String) typeQuery.evaluate(context), "Target Element Type(s)");
			// The attributes expression follows the type string only when a third argument was
			// given.
			if( argCount > 2 )
				elemAttrsExpr= (FlexQuery) args[2].evaluate(context);
		}
		else
			elemAttrsExpr= (FlexQuery) typeQuery.evaluate(context);

		// types is null whenever the second argument is not a string.
		return evalContext.filterElements(obj, types, elemAttrsExpr);
	}
}
