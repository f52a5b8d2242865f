/*
 * Reads one attribute of an element and turns it into a Boolean with ArrayUtil.toBoolean. register
 * defines two argument rows: the name alone, which reads from the current context node, or an
 * element query followed by the name. When bind can compute the name at compile time, it trims it
 * once and returns a BooleanAttrValueSource holding that name and the element query. Otherwise
 * this query is kept, and evaluate reads and trims the name on every call. On both paths a null
 * element from the element argument yields Boolean.FALSE and no attribute is read.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

/**
 * Returns an attribute value converted by ArrayUtil.toBoolean. The name is the last argument,
 * optionally preceded by the element.
 */
public final class AttrBooleanValueQuery extends BoolQuery
{
//	--------------- Inner classes ---------------

	private static final class BooleanAttrValueSource extends DelegatingQuery
	{
		/**
		 * Element argument from the two-argument row, or null for the one-argument row, in which
		 * case the current context node is used at evaluation.
		 */
		private FlexQuery sourceQuery;

		BooleanAttrValueSource(String name, FlexQuery sourceQuery)
		{
			// The base receives the name already trimmed by bind, so no per-call trimming is
			// needed here.
			super(name);
			this.sourceQuery = sourceQuery;
		}

		@Override
		public Class getResultType()
		{
			return QueryConstants.BOOLEAN_CLASS;
		}

		@Override
		public Object evaluate(ExecutionContext context) throws SyreNixException
		{
			QueryContext qContext = (QueryContext) context.getContext();
			ElementNode element;
			if (sourceQuery != null)
			{
				element = (ElementNode) sourceQuery.evaluate(context);
				// A null element gives FALSE, as the unbound evaluate does.
				if (element == null)
				{
					return Boolean.FALSE;
				}
			}
			else
			{
				element = qContext.currentContextNode();
			}
			// getValue comes from DelegatingQuery and is given the chosen element and the query
			// context.
			Object result = getValue(element, qContext);
			return ArrayUtil.toBoolean(result);
		}
	}

//	--------------- Members ---------------

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineRows("getAttrBooleanValue",
				new ArgSpec[][]{
						{GomQueryNames.ATTR_NAME_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.ATTR_NAME_KEY}},
				TemplateConstants.gomContextClasses,
				new AttrBooleanValueQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// The name is the last argument in both rows: args[0] when argCount is 1, args[1] when it
		// is 2.
		FlexQuery fq = args[argCount - 1];
		if (!fq.isApplicable(compileTimeContext))
		{
			// The name cannot be computed at compile time, so evaluate must fetch it on each call.
			return this;
		}
		String name;
		try
		{
			name = ((String) fq.evaluate(compileTimeContext)).trim();
		}
		catch (SyreNixException e)
		{
			// The wrapper carries the name argument's descriptor, so the error points at that
			// argument.
			throw new FlexQueryException(e, fq.getDescriptor());
		}
		return new BooleanAttrValueSource(name, argCount > 1 ? args[0] : null);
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
				return Boolean.FALSE;
			}
			name = (String) args[1].evaluate(context);
		}
		// Trimming here matches bind, so a name of " visible " reads attribute "visible" on either
		// path.
		Object result = element.getAttributeValue(qContext, name.trim());
		return ArrayUtil.toBoolean(result);
	}
}
