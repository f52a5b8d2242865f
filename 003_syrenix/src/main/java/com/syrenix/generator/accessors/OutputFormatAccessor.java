/*
 * Exposes an OutputFormat's name, encoding and three capability flags to template queries.
 * register ties one instance to OutputFormat.CLASS. apply maps each descriptor index to a getter
 * and turns the boolean flags into Boolean.TRUE or Boolean.FALSE.
 */
package com.syrenix.generator.accessors;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.generator.TemplateConstants;

public final class OutputFormatAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 4 link each descriptor in register to its case in apply.
	 */
	private static final int PROP_NAME					= 0;
	private static final int PROP_ENCODING				= 1;
	private static final int PROP_SUPPORTS_PAGINATION	= 2;
	private static final int PROP_SUPPORTS_PAGE_REFS	= 3;
	private static final int PROP_RENDER_EMBEDDED_HTML	= 4;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new OutputFormatAccessor(),
				
				OutputFormat.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_NAME, "name", STRING_TYPE),
				new ArgumentDescriptor(PROP_ENCODING, "encoding", STRING_TYPE),
				new ArgumentDescriptor(PROP_SUPPORTS_PAGINATION, "supportsPagination", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_SUPPORTS_PAGE_REFS, "supportsPageRefs", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_RENDER_EMBEDDED_HTML, "renderEmbeddedHTML", BOOLEAN_TYPE)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not an OutputFormat throws ClassCastException here.
		OutputFormat format = (OutputFormat) object;
		
		switch (property.index) {
			
		case PROP_NAME:
			
			return format.getName();
			
		case PROP_ENCODING:
			
			return format.getEncoding();
			
		case PROP_SUPPORTS_PAGINATION:
			
			return (format.supportsPagination() ? Boolean.TRUE : Boolean.FALSE);
			
		case PROP_SUPPORTS_PAGE_REFS:
			
			return (format.supportsPageRefs() ? Boolean.TRUE : Boolean.FALSE);
			
		case PROP_RENDER_EMBEDDED_HTML:
			
			return (format.renderEmbeddedHTML() ? Boolean.TRUE : Boolean.FALSE);
		}
		
		// An index outside 0 to 4 returns null.
		return null;
	}
}
