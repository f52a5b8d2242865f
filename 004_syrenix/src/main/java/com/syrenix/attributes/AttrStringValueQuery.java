/*
 * Reads one attribute of an element and renders it as a display string with
 * QueryTypes.toDisplayString. register defines two argument rows: the name alone on the current
 * context node, or an element query followed by the name. If bind can evaluate the name at compile
 * time, it trims it once and returns a StringAttrValueSource that keeps the name and the element
 * query. Otherwise this query remains, and evaluate reads and trims the name each call. A null
 * element from the element argument gives StringUtils.EMPTY on both paths, so callers receive a
 * string rather than null.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.expr.QueryTypes;
import com.syrenix.ui.StringUtils;

/**
 * Returns an attribute value as a display string via QueryTypes. The optional first argument
 * supplies the element.
 */
public final class AttrStringValueQuery extends StringQuery
{
//	--------------- Inner classes ---------------

	private static final class StringAttrValueSource extends DelegatingQuery
	{
		/**
		 * Element argument of the two-argument row, or null when only the name was given, meaning
		 * the current context node.
		 */
		private FlexQuery sourceQuery;

		StringAttrValueSource(String name, FlexQuery sourceQuery)
		{
			// The name passed up is the trimmed compile-time value from bind.
			super(name);
			this.sourceQuery = sourceQuery;
		}

		@Override
		public Class getResultType()
		{
			return QueryConstants.STRING_CLASS;
		}

		@Override
		public Object evaluate(ExecutionContext context) throws SyreNixException
		{
			QueryContext qContext = (QueryContext) context.getContext();
			ElementNode element;
			if (sourceQuery != null)
			{
				element = (ElementNode) sourceQuery.evaluate(context);
				// A null element gives StringUtils.EMPTY, as the unbound evaluate does.
				if (element == null)
				{
					return StringUtils.EMPTY;
				}
			}
			else
			{
				element = qContext.currentContextNode();
			}
			// DelegatingQuery's getValue performs the lookup for the chosen element in the query
			// context.
			Object result = getValue(element, qContext);
			return QueryTypes.toDisplayString(result);
		}
	}

//	--------------- Members ---------------

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineRows("getAttrStringValue",
				new ArgSpec[][]{
						{GomQueryNames.ATTR_NAME_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.ATTR_NAME_KEY}},
				TemplateConstants.gomContextClasses,
				new AttrStringValueQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// The name is last in both rows, so argCount - 1 selects it for either form.
		FlexQuery fq = args[argCount - 1];
		if (!fq.isApplicable(compileTimeContext))
		{
			// The name depends on runtime data, so the unbound evaluate below handles each call.
			return this;
		}
		String name;
		try
		{
			name = ((String) fq.evaluate(compileTimeContext)).trim();
		}
		catch (SyreNixException e)
		{
			// The failure is reported against the name argument's descriptor.
			throw new FlexQueryException(e, fq.getDescriptor());
		}
		// argCount > 1 marks the element form, whose element query is args[0].
		return new StringAttrValueSource(name, argCount > 1 ? args[0] : null);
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
				return StringUtils.EMPTY;
			}
			name = (String) args[1].evaluate(context);
		}
		// Names are trimmed here as in bind, so both paths look up the same attribute.
		Object result = element.getAttributeValue(qContext, name.trim());
		return QueryTypes.toDisplayString(result);
	}
}
