/*
 * Splits an enumeration into runs of consecutive elements whose grouping key is equal, and returns
 * an enumeration of Vectors, one per run. For each element, it binds the element to the given
 * variable, evaluates the key query, and compares the result with the key of the previous element.
 * A change of key closes the current Vector and opens a new one. Equal keys that are not adjacent
 * still form separate groups.
 */
package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Enumeration;
import java.util.Vector;

/**
 * (Enum e, FlexVar var, FlexQuery groupingKey) returns Enumeration
 * Divides elements into groups of consecutive elements with same groupingKey 
 * and returns an Enumeration of Vector (vector of elements).
 * */ 
public final class EnumGroup extends ParamQuery {
	public EnumGroup() {
		super (ENUMERATION_CLASS);
	}
	
	public static void registerGroup(final QueryFactory qf) {
		qf.defineDefault ("groupEnum", new ArgSpec [] {
		    FunctionArgs.PARAM_E,
		    FunctionArgs.PARAM_ELEM_VAR, 
			new ArgSpec ("groupingKeyQuery", FLEX_QUERY_CLASS),
		}, null, new EnumGroup());
	}
	  
	public final Object evaluate(final ExecutionContext context) throws SyreNixException {
	    final Enumeration e = (Enumeration)args[0].evaluate(context);
		final FlexVar var = (FlexVar) args[1].evaluate(context);
		final FlexQuery groupingKeyQuery = (FlexQuery) args[2].evaluate(context);
	    final Vector vecOfVec = new Vector();		
		if (e != null) {
			if (e.hasMoreElements()) {
				Vector vec = new Vector();
				Object key = null;
				// Without a key query, every element goes into a single group.
				if (groupingKeyQuery == null) {
					do 
					{						
						Object currentElement = e.nextElement();
						vec.add(currentElement);
					} while (e.hasMoreElements());						
				}
				else {
					boolean isFirstElem = true;
					do {
						Object currentElement = e.nextElement();
						Object currentKey;
						if (var != null)
							var.setValue(currentElement);						
						currentKey = context.evaluateQuery(groupingKeyQuery);						
						// A new group starts when the key differs from the previous key. Keys are
						// compared first by identity and then by equals, and a null key differs
						// from any non-null key. The isFirstElem guard stops the first element
						// from closing an empty group, since key starts as null. For example, keys
						// a, a, b, a give the groups [e1, e2], [e3], [e4].
						if ((currentKey != key) && (isFirstElem == false) &&
								((currentKey == null) || !currentKey.equals(key))) {
								vecOfVec.add(vec);
								vec = new Vector();
						} 
						vec.add(currentElement);
						key = currentKey;
						isFirstElem = false;
					} while (e.hasMoreElements());
				}				
				// The last open group is only added here, after the loop. A null or empty
				// enumeration skips this step and yields an empty enumeration.
				vecOfVec.add(vec);
			}
		}
		return vecOfVec.elements();
	}
}
