/*
 * Normalises a value into an ElementType array. An array is returned as is, a string is resolved
 * through the registry held in the context result, and a single type is wrapped. A mixed Object[]
 * is reduced to its ElementType entries.
 */
package com.syrenix.elementquery;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.api.SyreNixException;

public final class GetElementTypes extends ParamQuery {
	public static void registerGetElementTypes(final QueryFactory factory) {
		ArgSpec[][] acceptedArgs = {
			{ new ArgSpec("elementTypes", OBJECT_ARRAY_CLASS) },  // ElementType[], String, Object[] or ElementType
			{ GomQueryNames.OBJ_KEY },
		};
	
		factory.defineRowsAt("getElementTypes", acceptedArgs, 2, TemplateConstants.gomContextClasses, new GetElementTypes());
	}
	
	public GetElementTypes() {
		super(GOMElementType.ARRAY);
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		ElementType[] types = null;
		
		Object typesTab = args[0].evaluate(ctx);
		if (typesTab instanceof ElementType[]) {
			types = (ElementType[])typesTab;
		} else if (typesTab instanceof String) {
			types = ((TypeRegistry)ctx.getResult()).resolveElementTypes((String)typesTab, true);
		} else if (typesTab instanceof Object[]) {
			Object[] objs = (Object[])typesTab;
			int len = objs.length;
			
			// Count the element types in the array
			int count = 0;
			// The first pass only counts, so the result array can be allocated at its exact size.
			int idx = len;
			while (--idx >= 0) {
				if (objs[idx] instanceof ElementType) {
					count++;
				}
			}
			
			// Collect them, keeping their order
			if (count > 0) {
				// Filling runs backwards and decrements count before each store, which keeps the
				// original order: for [T1, "x", T2] count is 2, T2 goes to index 1 and T1 to index
				// 0.
				types = new ElementType[count];
				int pos = len;
				while (--pos >= 0) {
					Object obj = objs[pos];
					if (obj instanceof ElementType) {
						count--;
						types[count] = (ElementType)obj;
					}
				}
			}
		} else if (typesTab instanceof ElementType) {
			types = new ElementType[] { (ElementType)typesTab };
		}
		
		// Null, an Object[] with no ElementType entries, and any value of another kind all return
		// null.
		return types;
	}
}
