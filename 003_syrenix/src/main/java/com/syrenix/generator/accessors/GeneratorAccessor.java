package com.syrenix.generator.accessors;

import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.PropertyAccessor;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.PropertyInfo;
import com.syrenix.api.generator.Generator;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyrenixException;

/**
 * Exposes a Generator's name and version to queries. The PROP_ ids are the switch keys in
 * getProperty, so each one must match its PropertyInfo entry.
 */
public final class GeneratorAccessor extends PropertyAccessor {

	private static final int PROP_NAME		= 0;
	private static final int PROP_VERSION	= 1;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.registerProperties(
				new GeneratorAccessor(),
				
				Generator.CLASS, new PropertyInfo[] {
				
				new PropertyInfo(PROP_NAME, "name", TYPE_STRING),
				new PropertyInfo(PROP_VERSION, "version", TYPE_STRING)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object getProperty(EvaluationContext ctx, Object object, PropertyInfo property)
		throws SyrenixException
	{
		Generator  generator = (Generator) object;
		
		// An id with no case below falls through and yields null.
		switch (property.id) {
			
		case PROP_NAME:
			
			return generator.getName();
			
		case PROP_VERSION:
			
			return generator.getVersion();
		}
		
		return null;
	}
}
