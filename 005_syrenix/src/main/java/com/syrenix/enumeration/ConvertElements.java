package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.builtin.BuiltinParams;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <pre>
 * convertEnum(enm, elemVar, accepterQuery, elemQuery)
 * filterEnum(enm, elemVar, accepterQuery, elemQuery)
 * </pre>
 * <p>In the given enumeration, selects the elements that are acceptable
 * by the accepterQuery. For each selected element, evaluates an elemQuery
 * and puts the result into a new enumeration.</p>
 * <p>If elemQuery is omitted, each selected element is put into the new
 * enumeration as is.</p>
 * <p>So this query can be used for both filtering (by the given criteria)
 * and converting (elements) operations.</p>
 */
public final class ConvertElements extends ArgumentQuery {

	public ConvertElements()
	{
		super(ENUMERATION_TYPE);
	}

	public static void register(QueryRegistry reg)
	{
		reg.define(new String[]{"convertEnum","filterEnum"}, new ArgumentSpec[][] {
			{ BuiltinParams.e, BuiltinParams.elemVar, BuiltinParams.acceptQuery },
			{ BuiltinParams.e, BuiltinParams.elemVar, BuiltinParams.acceptQuery, new ArgumentSpec("elemQuery", FLEX_QUERY_TYPE) }
		}, new int[]{ 0, 3 }, null, new ConvertElements());
	}

	/**
	 * An empty input is returned as is. When acceptQ and elemQ are both null, the input is
	 * returned unconsumed. Otherwise the input is exhausted and a new enumeration over the
	 * collected results is returned.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) arguments[0].evaluate(ctx);
		if(enm.hasMoreElements())
		{
			// The remaining arguments are evaluated only when there is at least one element.
			FlexVar elemVar = (FlexVar) arguments[1].evaluate(ctx);
			FlexQuery acceptQ = (FlexQuery) arguments[2].evaluate(ctx);
			FlexQuery elemQ = (argCount > 3)? (FlexQuery) arguments[3].evaluate(ctx) : null;
			if(acceptQ != null) {
				Vector result = new Vector();
				do {
					Object elem = enm.nextElement();
					if(elemVar != null)
						elemVar.setValue(elem);
					if(ctx.test(acceptQ)) {
						// elemQ runs while elemVar still holds the accepted element, and it never
						// runs for rejected ones.
						result.add((elemQ != null)? ctx.evaluate(elemQ) : elem);
					}
				} while(enm.hasMoreElements());
				enm = result.elements();
			} else if(elemQ != null) {
				Vector result = new Vector();
				do {
					Object elem = enm.nextElement();
					if(elemVar != null)
						elemVar.setValue(elem);
					result.add(ctx.evaluate(elemQ));
				} while(enm.hasMoreElements());
				enm = result.elements();
			}
		}
		return enm;
	}
}
