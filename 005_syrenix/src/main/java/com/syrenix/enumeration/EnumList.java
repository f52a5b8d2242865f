package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;
import com.syrenix.ui.ArrayEnumeration;
import com.syrenix.ui.CompositeEnumeration;

/**
 * <p>Creates an enumeration over given elements.</p>
 * <pre>
 * enum(element1)
 * enum(element1, element2)
 * enum(element1, element2, element3)
 * enum(element1, element2, element3, ...)
 * </pre>
 */
public final class EnumList extends ParamQuery {

	public EnumList()
	{
		super(ENUMERATION_CLASS);
	}

	public static void register(QueryFactory reg)
	{
		reg.define("Enum", (ArgSpec[])null, 4, (Class[])null, (ParamQuery) new EnumList());
	}

	/**
	 * count falls by one for each Disposable argument. When every argument is Disposable, or there
	 * are none, the arguments themselves are enumerated: enum(d1,d2) gives 2-2=0. Otherwise the
	 * whole argument array goes to CompositeEnumeration.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		Object[] elements = evalArgs(ctx);
		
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

		return new CompositeEnumeration(elements);
	}
}
