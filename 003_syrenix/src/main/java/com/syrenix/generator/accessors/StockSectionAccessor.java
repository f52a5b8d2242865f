/*
 * Gives template queries access to a GOMStockSection. register binds an instance to
 * GOMStockSection.CLASS with five descriptors, and apply dispatches on the descriptor index. param
 * is a shortcut for the first element of params, so a single parameter can be read without
 * indexing the array.
 */
package com.syrenix.generator.accessors;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.TemplateConstants;

/**
 * Exposes a GOMStockSection's name, parameters, context element and recursion depth. Each PROP_ id
 * must match both its ArgumentDescriptor entry and its switch case.
 */
public final class StockSectionAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 4.
	 */
	private static final int PROP_NAME				= 0;
	private static final int PROP_PARAM				= 1;
	private static final int PROP_PARAMS			= 2;
	private static final int PROP_CONTEXT_ELEMENT	= 3;
	private static final int PROP_RECURSION_DEPTH	= 4;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new StockSectionAccessor(),
				
				GOMStockSection.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_NAME, "name", STRING_TYPE),
				new ArgumentDescriptor(PROP_PARAM, "param", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_PARAMS, "params", OBJECT_ARRAY_TYPE),
				new ArgumentDescriptor(PROP_CONTEXT_ELEMENT, "contextElement", GOMElement.CLASS),
				new ArgumentDescriptor(PROP_RECURSION_DEPTH, "recursionDepth", INTEGER_TYPE)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a GOMStockSection throws ClassCastException here.
		GOMStockSection section = (GOMStockSection) object;
		
		switch (property.index) {
			
		case PROP_NAME:
			
			return section.getName();
			
		case PROP_PARAM: {
			
			// For example, params {"a", "b"} yields "a", and an empty array yields null rather
			// than throwing. A null array would throw NullPointerException when length is read.
			Object[] params = section.getParams();
			
			return (params.length > 0 ? params[0] : null);
		}
			
		case PROP_PARAMS: {
			
			return section.getParams();
		}
			
		case PROP_CONTEXT_ELEMENT: {
			
			return section.getContextElement();
		}
			
		// The int depth is returned as an object through ArrayUtil.boxInt, to match TYPE_INT.
		case PROP_RECURSION_DEPTH: {
			
			return ArrayUtil.boxInt(
					
					section.getRecursionDepth());
		}

		}
		
		// An index outside 0 to 4 returns null.
		return null;
	}
}
