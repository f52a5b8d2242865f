/*
 * Implements "echo", which prints its single argument to standard output as one line and returns
 * that argument unchanged, so it can wrap an expression without changing its value. Object arrays
 * print in square brackets, Vectors and Enumerations print in curly braces, and the elements are
 * separated by ", ".
 */
package com.syrenix.builtin.args.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Prints the argument value (arrays, vectors and enumerations element by element)
 * to the standard output.
 */

public final class EchoFunction extends ParamQuery
{
    // E.g. echo("test")
    public static void register(QueryFactory owner)
    {
        owner.defineDefault("echo",
                            new ArgSpec[]{FunctionArgs.PARAM_O},
                            null,
                            new EchoFunction());
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        Object val = args[0].evaluate(context);
        Object result = val;

        // The instanceof tests run in this order and only the first match is used. A null value
        // matches none of them and falls through to the final branch, which prints "null".
        if( val instanceof Object[] )
        {
            Object[] array = (Object[])val;

            int size = array.length;

            StringBuffer buf = new StringBuffer();
            buf.append('[');
            for(int m = 0; m < size; m++)
            {
                if( m > 0 ) buf.append(',').append(' ');

                // Null elements print as "null" instead of throwing. For example, the array {1,
                // null, "x"} prints as "[1, null, x]".
                buf.append((val = array[m]) != null? val.toString(): "null");
            }
            buf.append(']');

            System.out.println(buf.toString());
        }
        else if( val instanceof Vector )
        {
            Vector vect = (Vector)val;

            int size = vect.size();

            StringBuffer buf = new StringBuffer();
            buf.append('{');
            for(int m = 0; m < size; m++)
            {
                if( m > 0 ) buf.append(',').append(' ');

                buf.append((val = vect.get(m)) != null? val.toString(): "null");
            }
            buf.append('}');

            System.out.println(buf.toString());
        }
        else if( val instanceof Enumeration )
        {
            StringBuffer buf = new StringBuffer();
            buf.append('{');
            int m = 0;
            // Printing reads the Enumeration to its end, so the same object returned below has no
            // elements left for a later caller.
            for(Enumeration e = (Enumeration)val; e.hasMoreElements(); m++)
            {
                if( m > 0 ) buf.append(',').append(' ');

                buf.append((val = e.nextElement()) != null? val.toString(): "null");
            }
            buf.append('}');

            System.out.println(buf.toString());
        }
        else
        {
            // Any other value prints through its own toString, for example echo("test") prints
            // test.
            System.out.println(val != null? val.toString(): "null");
        }

        // For a non-empty array, Vector or Enumeration, val was reassigned in the loop, so the
        // argument kept in result is returned.
        return result;
    }
}
