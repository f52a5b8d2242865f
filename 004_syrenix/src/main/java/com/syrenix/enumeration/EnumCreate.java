/*
 * Builds the script function registered as Enum, which evaluates all its arguments, calls dispose
 * on each Disposable argument and on the contents of each array argument, and then wraps the
 * argument array in one of two enumeration types.
 */
package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;
import com.syrenix.ui.ArrayEnumeration;
import com.syrenix.ui.CompositeEnumeration;

/**
 * Creates a enumeration out of the passed arguments. 
 * <pre>
 * <b>Examples:</b>
 * 
 * {
 *    Enum e = Enum (linkedDocs (file), referencedDocs (file));
 *    ...
 * }
 * </pre>
 */
public final class EnumCreate extends ParamQuery {
	public EnumCreate() {
		super(ENUMERATION_CLASS);
	}
	
	public static void registerCreate(final QueryFactory qf) {
		qf.define("Enum", null, 4, null, new EnumCreate());
	}
	 
	public final Object evaluate(final ExecutionContext context) throws SyreNixException {		
		final Object args [] = evalArgs(context);
		// count starts at the number of arguments and drops by one for each Disposable argument.
		// It reaches 0 only when every argument is Disposable, or when there are no arguments. For
		// example, two Disposable arguments give 2 - 2 = 0, so the result is an ArrayEnumeration.
		// An array argument is not counted down, so it forces a CompositeEnumeration.
		int count = args.length;
		for (int i = count; --i >= 0; ) {			
			final Object arg = args [i];
			if (arg instanceof Disposable) {
				((Disposable)arg).dispose();
				count--;
			}			
			else if (arg instanceof Object [])
				Disposable.disposeAll((Object [])arg);
		}
		if (count != 0)
			return new CompositeEnumeration (args);
		return new ArrayEnumeration (args);
	}
}
