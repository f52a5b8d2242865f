/*
 * Exposes a Template's properties to template queries under five names. register ties one instance
 * to Template.CLASS, and apply dispatches on the descriptor index it receives. An index it does
 * not know returns null.
 */
package com.syrenix.generator.accessors;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.template.Template;
import com.syrenix.generator.TemplateConstants;

public final class TemplateAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 4, shared by the descriptor table and the switch.
	 */
	private static final int PROP_NAME			= 0;
	private static final int PROP_FILE			= 1;
	private static final int PROP_APP_NAME		= 2;
	private static final int PROP_APP_VERSION	= 3;
	private static final int PROP_APP_AUTHOR	= 4;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new TemplateAccessor(),
				
				Template.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_NAME, "name", STRING_TYPE),
				new ArgumentDescriptor(PROP_FILE, "file", STRING_TYPE),
				new ArgumentDescriptor(PROP_APP_NAME, "appName", STRING_TYPE),
				new ArgumentDescriptor(PROP_APP_VERSION, "appVersion", STRING_TYPE),
				new ArgumentDescriptor(PROP_APP_AUTHOR, "appAuthor", STRING_TYPE)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a Template throws ClassCastException here.
		Template template = (Template) object;
		
		switch (property.index) {
			
		case PROP_NAME:
			
			return template.getName();
			
		case PROP_FILE:
			
			return template.getFilePath();
			
		case PROP_APP_NAME:			
			
			return template.getCategory();
			
		case PROP_APP_VERSION:
			
			return template.getAuthor();
			
		case PROP_APP_AUTHOR:

			return template.getEncoding();
		}
		
		// Reached only when the index matches none of the five cases.
		return null;
	}
}
