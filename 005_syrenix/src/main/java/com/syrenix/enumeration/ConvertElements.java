package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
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
public final class ConvertElements extends ParamQuery {

	public ConvertElements()
	{
		super(ENUMERATION_CLASS);
	}

	public static void register(QueryFactory reg)
	{
		reg.defineManyRows(new String[]{"convertEnum","filterEnum"}, new ArgSpec[][] {
			{ BuiltinParams.enumerationArg, BuiltinParams.elemVar, BuiltinParams.acceptQuery },
			{ BuiltinParams.enumerationArg, BuiltinParams.elemVar, BuiltinParams.acceptQuery, new ArgSpec("elemQuery", FLEX_QUERY_CLASS) }
		}, new int[]{ 0, 3 }, null, new ConvertElements());
	}

	/**
	 * An empty input is returned as is. When acceptQuery and elemQuery are both null, the input is
	 * returned unconsumed. Otherwise the input is exhausted and a new enumeration over the
	 * collected results is returned.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) args[0].evaluate(ctx);
		if(enm.hasMoreElements())
		{
			// The remaining arguments are evaluated only when there is at least one element.
			FlexVar elemVar = (FlexVar) args[1].evaluate(ctx);
			FlexQuery acceptQuery = (FlexQuery) args[2].evaluate(ctx);
			FlexQuery elemQuery = (argCount > 3)? (FlexQuery) args[3].evaluate(ctx) : null;
			if(acceptQuery != null) {
				Vector result = new Vector();
				do {
					Object elem = enm.nextElement();
					if(elemVar != null)
						elemVar.setValue(elem);
					if(ctx.test(acceptQuery)) {
						// elemQuery runs while elemVar still holds the accepted element, and it never
						// runs for rejected ones.
						result.add((elemQuery != null)? ctx.evaluate(elemQuery) : elem);
					}
				} while(enm.hasMoreElements());
				enm = result.elements();
			} else if(elemQuery != null) {
				Vector result = new Vector();
				do {
					Object elem = enm.nextElement();
					if(elemVar != null)
						elemVar.setValue(elem);
					result.add(ctx.evaluate(elemQuery));
				} while(enm.hasMoreElements());
				enm = result.elements();
			}
		}
		return enm;
	}
}
