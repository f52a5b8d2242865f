/*
 * Binds a query-callable accessor to Generator.CLASS. register installs one instance with two
 * string properties. apply returns the generator's name or version for the descriptor index it
 * receives, and null for any other index.
 */
package com.syrenix.generator.accessors;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.Generator;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

/**
 * Exposes a Generator's name and version to queries. The PROP_ ids are the switch keys in
 * apply, so each one must match its ArgumentDescriptor entry.
 */
public final class GeneratorAccessor extends ValueAssigner {

	private static final int PROP_NAME		= 0;
	private static final int PROP_VERSION	= 1;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new GeneratorAccessor(),
				
				Generator.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_NAME, "name", STRING_TYPE),
				new ArgumentDescriptor(PROP_VERSION, "version", STRING_TYPE)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a Generator throws ClassCastException here.
		Generator  generator = (Generator) object;
		
		switch (property.index) {
			
		case PROP_NAME:
			
			return generator.getName();
			
		case PROP_VERSION:
			
			return generator.getVersion();
		}
		
		// An index other than 0 or 1 returns null.
		return null;
	}
}
