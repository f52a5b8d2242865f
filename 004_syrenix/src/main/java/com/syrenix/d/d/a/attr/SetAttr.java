package com.syrenix.d.d.a.attr;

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

/**
 * Function <code>setAttr</code>: sets the value of an attribute of an element and returns what
 * the attribute's setter returns (the old value). The element defaults to the current one.
 * <p>
 * <b>Syntax:</b> <code>setAttr(attrName, value)</code> or
 * <code>setAttr(element, attrName, value)</code>
 */
public final class SetAttr extends ParamQuery
{
//	--------------- Inner classes ---------------

	/**
	 * The bound form for a constant attribute name: the setter is looked up through the
	 * element's type and kept with that type by DelegatingQuery.
	 */
	private static final class SetAttrNode extends DelegatingQuery
	{
		private final FlexQuery elementQuery;
		private final FlexQuery valueQuery;

		SetAttrNode(String attrName, FlexQuery elementQuery, FlexQuery valueQuery)
		{
			super(attrName);
			this.elementQuery = elementQuery;
			this.valueQuery = valueQuery;
		}

		/**
		 * The element is evaluated first, so a null element sets nothing and the value is not
		 * evaluated.
		 */
		public Object evaluate(ExecutionContext context) throws SyreNixException
		{
			ElementNode element;
			if (elementQuery != null)
			{
				element = (ElementNode) elementQuery.evaluate(context);
				if (element == null)
				{
					return null;
				}
			}
			else
			{
				element = ((QueryContext) context.getContext()).getCurrentElement();
			}
			return setValue(element, valueQuery.evaluate(context));
		}
	}

//	--------------- Members ---------------

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void registerSetAttr(QueryFactory factory)
	{
		factory.defineRows("setAttr",
				new ArgSpec[][]{
						{GomQueryNames.ATTR_NAME_KEY, GomQueryNames.VALUE_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.ATTR_NAME_KEY, GomQueryNames.VALUE_KEY}},
				TemplateConstants.gomContextClasses,
				new SetAttr());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// The value is last, so the name is second to last. A compile-time constant name is
		// trimmed once and bound into a SetAttrNode.
		FlexQuery fq = args[argCount - 2];
		if (!fq.isApplicable(compileTimeContext))
		{
			return this;
		}
		String name;
		try
		{
			name = ((String) fq.evaluate(compileTimeContext)).trim();
		}
		catch (SyreNixException e)
		{
			throw new FlexQueryException(e, fq.getDescriptor());
		}
		return new SetAttrNode(name, (argCount > 2) ? args[0] : null, args[argCount - 1]);
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		ElementNode element;
		String name;
		Object value;
		if (argCount == 2)
		{
			QueryContext qContext = (QueryContext) context.getContext();
			element = qContext.getCurrentElement();
			name = (String) args[0].evaluate(context);
			value = args[1].evaluate(context);
		}
		else
		{
			element = (ElementNode) args[0].evaluate(context);
			// A null element returns null, and neither the name nor the value is evaluated.
			if (element == null)
			{
				return null;
			}
			name = (String) args[1].evaluate(context);
			value = args[2].evaluate(context);
		}
		return new DelegatingQuery(name.trim()).setValue(element, value);
	}

}
