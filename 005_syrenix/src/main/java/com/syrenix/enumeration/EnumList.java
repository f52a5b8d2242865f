package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.util.Disposable;
import com.syrenix.app.ArrayEnumeration;
import com.syrenix.app.MergedEnumeration;

/**
 * <p>Creates an enumeration over given elements.</p>
 * <pre>
 * enum(element1)
 * enum(element1, element2)
 * enum(element1, element2, element3)
 * enum(element1, element2, element3, ...)
 * </pre>
 */
public final class EnumList extends ArgumentQuery {

	public EnumList()
	{
		super(ENUMERATION_TYPE);
	}

	public static void register(QueryRegistry reg)
	{
		reg.define("Enum", (ArgumentSpec[])null, 4, (Class[])null, (ArgumentQuery) new EnumList());
	}

	/**
	 * count falls by one for each Disposable argument. When every argument is Disposable, or there
	 * are none, the arguments themselves are enumerated: enum(d1,d2) gives 2-2=0. Otherwise the
	 * whole argument array goes to MergedEnumeration.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		Object[] elements = evaluateArguments(ctx);
		
		int count = elements.length;
		for(int i = count; --i >= 0; ) {
			Object elem = elements[i];
			if(elem instanceof Disposable) {
				((Disposable)elem).dispose();
				count--;
			} else if(elem instanceof Object[]) {
				Disposable.dispose((Object[])elem);
			}
		}

		if(count == 0)
			return new ArrayEnumeration(elements);

		return new MergedEnumeration(elements);
	}
}
