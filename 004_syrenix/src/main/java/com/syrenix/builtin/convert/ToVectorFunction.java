package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the <code>toVector</code> function. This function has
 * the following parameter form:
 * <ul>
 * <li>(1) obj</li>
 * </ul>
 */
public final class ToVectorFunction extends ParamQuery
{
	/**
	 * Create this object.
	 */
	public ToVectorFunction()
	{
		super(VECTOR_CLASS);
	}

	/**
	 * This routine registers the toVector() function.
	 */
	public static void registerToVector(QueryFactory qFactory)
	{
		qFactory.defineDefault("toVector", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToVectorFunction());
	}

	/**
	 * Evaluates this FlexQuery as a vector.
	 * @param context The evaluation context.
	 * @return The argument converted to a Vector.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		Object value = args[0].evaluate(context);
		Vector vector;
		if (value instanceof Vector)
		{
			// A Vector argument is returned as the same instance, not copied.
			vector = (Vector)value;
		}
		else if (value instanceof Object[])
        {
        	// Dispose of each array element as it is added.
        	Object[] objects = (Object[])value;
        	int count = objects.length;
        	// Vector's default capacity is 10, so presizing only pays off for larger arrays. For
        	// example, 25 elements get capacity 25 at once.
        	vector = (count > 10 ? new Vector(count) : new Vector());
        	for (int i = 0; i < count; i++)
        	{
        		Object object = objects[i];
        		Disposable.dispose(object);
        		vector.add(object);
        	}
        }
		else if (value instanceof Enumeration)
		{
			vector = new Vector();
			Enumeration e = (Enumeration)value;
			while (e.hasMoreElements())
			{
				Object object = e.nextElement();
        		Disposable.dispose(object);
				vector.add(object);
			}
		}
		else if (value instanceof Iterator)
		{
			// The iterator is used up by this conversion.
			vector = ArrayUtil.toVector((Iterator)value);
		}
		else if (value instanceof Collection)
		{
			vector = new Vector((Collection)value);
		}
		else if (value instanceof Map)
		{
			// For a Map, only the values are copied into the vector. The keys are dropped.
			vector = new Vector(((Map)value).values());
		}
		else
		{
			vector = new Vector();
			// Null yields an empty vector. Any other single object becomes a one-element vector.
			if (value != null)
			{
			    if (value instanceof Disposable)
				    ((Disposable)value).dispose();
				vector.add(value);
			}
		}
		return vector; 
	}

}
