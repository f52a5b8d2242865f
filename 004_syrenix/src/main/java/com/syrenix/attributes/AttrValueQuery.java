/*
 * Returns an attribute's value as getAttributeValue gives it, with no conversion. The argument
 * rows match the boolean and string variants in this package: a name alone on the current context
 * node, or an element query then the name. bind evaluates a compile-time-applicable name once,
 * trims it, and swaps in an AttrValueSource that keeps the name and element query. Otherwise
 * evaluate reads and trims the name per call. A null element yields null on both paths.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

public final class AttrValueQuery extends ParamQuery
{
//	--------------- Inner classes ---------------

	private static final class AttrValueSource extends DelegatingQuery
	{
		/**
		 * Null for the name-only row, in which case the current context node is the target.
		 */
		private FlexQuery sourceQuery;

		AttrValueSource(String attributeName, FlexQuery sourceQuery)
		{
			super(attributeName);
			this.sourceQuery = sourceQuery;
		}

		/**
		 * Unlike the boolean and string sources, no getResultType override is made here.
		 */
		@Override
		public Object evaluate(ExecutionContext context) throws SyreNixException
		{
			QueryContext qContext = (QueryContext) context.getContext();
			ElementNode element;
			if (sourceQuery != null)
			{
				element = (ElementNode) sourceQuery.evaluate(context);
				if (element == null)
				{
					return null;
				}
			}
			else
			{
				element = qContext.currentContextNode();
			}
			// The raw result of the base class's getValue is returned unchanged.
			return getValue(element, qContext);
		}
	}

//	--------------- Members ---------------

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineRows("getAttrValue",
				new ArgSpec[][]{
						{GomQueryNames.ATTR_NAME_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.ATTR_NAME_KEY}},
				TemplateConstants.gomContextClasses,
				new AttrValueQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// Picks the name from either row, since it is always the last argument.
		FlexQuery fq = args[argCount - 1];
		if (!fq.isApplicable(compileTimeContext))
		{
			// Returning this keeps per-call name evaluation.
			return this;
		}
		String name;
		try
		{
			name = ((String) fq.evaluate(compileTimeContext)).trim();
		}
		catch (SyreNixException e)
		{
			// The error is tied to the name argument's descriptor.
			throw new FlexQueryException(e, fq.getDescriptor());
		}
		// Swaps this query for a source holding the trimmed name and, in the two-argument form,
		// the element query.
		return new AttrValueSource(name, argCount > 1 ? args[0] : null);
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		QueryContext qContext = (QueryContext) context.getContext();
		ElementNode element;
		String name;
		if (argCount == 1)
		{
			element = qContext.currentContextNode();
			name = (String) args[0].evaluate(context);
		}
		else
		{
			element = (ElementNode) args[0].evaluate(context);
			if (element == null)
			{
				// A null element ends the lookup before the name argument is evaluated.
				return null;
			}
			name = (String) args[1].evaluate(context);
		}
		return element.getAttributeValue(qContext, name.trim());
	}
}
