/*
 * Builds a standalone attribute from a name and a value, registered as "Attr" through
 * defineDefault with both arguments. Each evaluate call creates a new SimpleAttribute that keeps
 * the two results and answers GOMAttribute calls from them alone. The name also serves as the
 * display name, the value type and mode are fixed numbers, and there is no physical type or
 * DSMAttr. The value getters ignore the GOMContext they receive.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMAttributeBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

public final class NewAttrQuery extends GOMAttributeBase
{
//	--------------- Inner classes ---------------

	private static final class SimpleAttribute implements GOMAttribute
	{
		//	--------------- Members ---------------

		private String attrName;
		/**
		 * Stored as evaluated and may be null; every value getter returns it unchanged.
		 */
		private Object attrValue;

		//	--------------- Constructors ---------------

		public SimpleAttribute(String attrName, Object attrValue)
		{
			this.attrName = attrName;
			this.attrValue = attrValue;
		}

		//	--------------- Methods ---------------

		public String getName()
		{
			return attrName;
		}

		public String getDisplayName()
		{
			return attrName;
		}

		public int getValueType()
		{
			// Fixed for every instance, whatever the value's actual class.
			return 13;
		}

		public String getPhysicalType()
		{
			return null;
		}

		public int getValueMode()
		{
			return 0;
		}

		public DSMAttr getDSMAttr()
		{
			// No DSMAttr stands behind this attribute, so callers get null.
			return null;
		}

		public Object getValue(GOMContext context)
		{
			return attrValue;
		}

		public Object[] getValues(GOMContext context)
		{
			// Always a one-element array, so a null value gives {null}, not an empty array.
			return new Object[]{attrValue};
		}

		public Object getFullValue(GOMContext context)
		{
			return attrValue;
		}
	}


//	--------------- Members ---------------

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineDefault(
				"Attr",
				new ArgSpec[]{GomQueryNames.NAME_KEY, GomQueryNames.VALUE_KEY},
				TemplateConstants.gomContextClasses,
				new NewAttrQuery());
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		String attrName = (String) args[0].evaluate(context);
		Object attrValue = args[1].evaluate(context);
		// Both arguments are evaluated on every call, and the name is used as given, without
		// trimming.
		return new SimpleAttribute(attrName, attrValue);
	}
}
