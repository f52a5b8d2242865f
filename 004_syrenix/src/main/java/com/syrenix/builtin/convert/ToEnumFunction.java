package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayEnumeration;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SingleElementEnumeration;
import com.syrenix.ui.IteratorEnumeration;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the <code>toEnum</code> function. This function has
 * the following parameter form:
 * <ul>
 * <li>(1) obj</li>
 * </ul>
 */
public final class ToEnumFunction extends ParamQuery
{
	/**
	 * Create this object.
	 */
	public ToEnumFunction()
	{
		super(ENUMERATION_CLASS);
	}

	/**
	 * This routine registers the toEnum() function.
	 */
	public static void registerToEnum(QueryFactory qFactory)
	{
		qFactory.defineDefault("toEnum", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToEnumFunction());
	}

	/**
	 * Evaluates this FlexQuery as an enumeration.
	 * @param context The evaluation context.
	 * @return The argument converted to an enumeration.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		Object value = args[0].evaluate(context);
        Enumeration e;
        // An Enumeration argument is returned as is, so the caller consumes the same enumeration
        // the argument produced.
        if (value instanceof Enumeration)
            e = (Enumeration)value;
        else if (value instanceof Object[])
        {
        	// Dispose of the array elements before enumerating them.
        	Object[] objects = (Object[])value;
        	Disposable.disposeAll(objects);
            e = new ArrayEnumeration(objects);
        }
        else if (value instanceof Vector)
        {
            // Vector is tested before Collection so that its own elements() enumeration is used
            // rather than an iterator wrapper.
            e = ((Vector)value).elements();
        }
        else if (value instanceof Iterator)
        {
            e = new IteratorEnumeration((Iterator)value);
        }
        else if (value instanceof Collection)
        {
            e = new IteratorEnumeration(((Collection)value).iterator());
        }
        else if (value instanceof Map)
        {
            // For a Map, only the values are enumerated. The keys are dropped.
            e = new IteratorEnumeration(((Map)value).values().iterator());
        }
        else
        {
            // Null yields an empty enumeration rather than a one-element enumeration holding null.
            if (value == null)
                e = ArrayUtil.EMPTY_ENUMERATION;
            else
            {
            	Disposable.dispose(value);
                // Any other single object becomes a one-element enumeration.
                e = new SingleElementEnumeration(value);
            }
        }
        return e;
	}

}
