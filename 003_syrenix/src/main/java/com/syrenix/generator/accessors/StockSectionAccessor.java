package com.syrenix.generator.accessors;

import com.syrenix.engine.ArrayUtil;
import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.PropertyAccessor;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.PropertyInfo;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.TemplateConstants;

/**
 * Exposes a GOMStockSection's name, parameters, context element and recursion depth. Each PROP_ id
 * must match both its PropertyInfo entry and its switch case.
 */
public final class StockSectionAccessor extends PropertyAccessor {

	private static final int PROP_NAME				= 0;
	private static final int PROP_PARAM				= 1;
	private static final int PROP_PARAMS			= 2;
	private static final int PROP_CONTEXT_ELEMENT	= 3;
	private static final int PROP_RECURSION_DEPTH	= 4;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.registerProperties(
				new StockSectionAccessor(),
				
				GOMStockSection.CLASS, new PropertyInfo[] {
				
				new PropertyInfo(PROP_NAME, "name", TYPE_STRING),
				new PropertyInfo(PROP_PARAM, "param", TYPE_OBJECT),
				new PropertyInfo(PROP_PARAMS, "params", TYPE_ARRAY),
				new PropertyInfo(PROP_CONTEXT_ELEMENT, "contextElement", GOMElement.CLASS),
				new PropertyInfo(PROP_RECURSION_DEPTH, "recursionDepth", TYPE_INT)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object getProperty(EvaluationContext ctx, Object object, PropertyInfo property)
		throws SyrenixException
	{
		GOMStockSection section = (GOMStockSection) object;
		
		switch (property.id) {
			
		case PROP_NAME:
			
			return section.getName();
			
		// "param" is a shortcut for the first parameter and gives null when there are no
		// parameters. getParams must not return null, since length is read on it.
		case PROP_PARAM: {
			
			Object[] params = (Object[]) section.getParams();
			
			return (params.length > 0 ? params[0] : null);
		}
			
		case PROP_PARAMS: {
			
			return section.getParams();
		}
			
		case PROP_CONTEXT_ELEMENT: {
			
			return section.getContextElement();
		}
			
		// The int depth is returned as an object through ArrayUtil.toInteger, to match TYPE_INT.
		case PROP_RECURSION_DEPTH: {
			
			return ArrayUtil.toInteger(
					
					section.getRecursionDepth());
		}

		}
		
		return null;
	}
}
