package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

/**
 * Implements the <code>toString</code> function. This function has
 * the following parameter form:
 * <ul>
 * <li>(1) obj</li>
 * </ul>
 */
public final class ToStringFunction extends StringQuery
{

	/**
	 * This routine registers the toString() function.
	 */
	public static void registerToString(QueryFactory qFactory)
	{
		qFactory.defineDefault("toString", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToStringFunction());
	}

	/**
	 * Evaluates this FlexQuery as a string.
	 * @param context The evaluation context.
	 * @return The argument converted to a string, or an empty string for null.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		String result;
		Object value = args[0].evaluate(context);
		if (value instanceof String)
		{
			result = (String)value;
		}
		else if (value == null)
		{
			// Null becomes an empty string rather than "null".
			result = StringUtils.EMPTY;
		}
		else if (value instanceof Number)
		{
			result = value.toString(); 
			// A trailing ".0" is cut so whole numbers print without decimals. For example, 3.0
			// gives "3", while 3.5 and 1.0E10 are unchanged.
			if (result.endsWith(".0"))
				result = result.substring(0, result.length() - 2);
		}
		else if (value instanceof Object[])
		{
			Object[] objects = (Object[])value;
			int count = objects.length;
			// This flag tracks whether anything has been written yet, so a space goes between
			// parts but never before the first.
			boolean emptyString = true;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < count; i++)
			{
				Object object = objects[i];
				// Null elements and elements whose text is empty are skipped entirely. For
				// example, {"a", null, "", 4.0} gives "a 4".
				if (object == null)
					continue;
				String str = object.toString();
				if (object instanceof Number && str.endsWith(".0"))
					str = str.substring(0, str.length() - 2);
				if (str.length() > 0)
				{
					if (emptyString)
						emptyString = false;
					else
						buffer.append(' ');
					buffer.append(str);
				}
			}
			result = buffer.toString();
		}
		else
		{
			// Any other type uses its own toString().
			result = value.toString(); 
		}
		return result;
	}

}
