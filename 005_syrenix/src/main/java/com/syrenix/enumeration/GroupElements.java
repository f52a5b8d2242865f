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
 * <p>Converts a list of items to a list of groups of items, so that
 * each group is associated with the same result of evaluation of a
 * <i>groupingKeyQuery</i>.</p>
 * <pre>
 * enm groupEnum(enum, elemVar, groupingKeyQuery)
 * </pre>
 * <p>For each pair of adjacent items i1 and i2 in the original list,
 * the <i>groupingKeyQuery</i> is evaluated for both of them, producing
 * key1 and key2 correspondingly.</p>
 * <p>In the result list, the values i1 and i2 will be grouped together in
 * the same group, if and only if key1 equals to key2.</p>
 */
public final class GroupElements extends ParamQuery {

	public GroupElements()
	{
		super(ENUMERATION_CLASS);
	}

	public static void register(QueryFactory reg)
	{
		reg.defineDefault("groupEnum", new ArgSpec[] {
			BuiltinParams.enumerationArg, BuiltinParams.elemVar,
			new ArgSpec("groupingKeyQuery", FLEX_QUERY_CLASS)
		}, null, new GroupElements());
	}

	/**
	 * Returns an enumeration of Vectors, each holding a run of adjacent elements with equal keys.
	 * Runs are not merged: keys A,A,B,A give three groups. A null or empty input gives an empty
	 * enumeration.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) args[0].evaluate(ctx);
		FlexVar elemVar = (FlexVar) args[1].evaluate(ctx);
		FlexQuery groupingKeyQuery = (FlexQuery) args[2].evaluate(ctx);

		Vector result = new Vector();
		if(enm != null && enm.hasMoreElements()) {
			Vector group = new Vector();
			boolean newGroup = true;
			Object curKey = null;
			// Without a grouping query, every element goes into one group.
			if(groupingKeyQuery == null) {
				do {
					group.add(enm.nextElement());
				} while(enm.hasMoreElements());
			} else {
				do {
					Object elem = enm.nextElement();
					if(elemVar != null)
						elemVar.setValue(elem);
					Object newKey = ctx.evaluate(groupingKeyQuery);
					// Keys match by identity, then by equals, so two null keys match. newGroup
					// skips the first element, whose key has nothing to compare with; otherwise a
					// non-null first key would emit an empty group.
					if(newKey != curKey && ! newGroup &&
						(newKey == null || ! newKey.equals(curKey)))
					{
						// create new group
						result.add(group);
						group = new Vector();
					}
					group.add(elem);
					curKey = newKey;
					newGroup = false;
				} while(enm.hasMoreElements());
			}
			// The last open group is always added, and it is never empty because the input had at
			// least one element.
			result.add(group);
		}

		return result.elements();
	}
}
