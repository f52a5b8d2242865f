/*
 * Exposes the naming and icon properties of a GOMElementType to template queries. register ties an
 * instance to GOMElementType.CLASS with seven descriptors, and apply switches on the descriptor
 * index to pick the getter. When the display or print name is unset, it falls back to the type's
 * plain name, so those two properties are non-empty whenever getName is.
 */
package com.syrenix.generator.accessors;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.TemplateConstants;

public final class ElementTypeAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 6, shared by the descriptor table and the switch in apply.
	 */
	private static final int PROP_NAME				= 0;
	private static final int PROP_LOCAL				= 1;
	private static final int PROP_GLOBAL_NAME		= 2;
	private static final int PROP_DISPLAY_NAME		= 3;
	private static final int PROP_PRINT_NAME		= 4;
	private static final int PROP_BIG_ICON_NAME		= 5;
	private static final int PROP_SMALL_ICON_NAME	= 6;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new ElementTypeAccessor(),
				
				GOMElementType.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_NAME, "name", STRING_TYPE),
				new ArgumentDescriptor(PROP_LOCAL, "local", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_GLOBAL_NAME, "globalName", STRING_TYPE),
				new ArgumentDescriptor(PROP_DISPLAY_NAME, "displayName", STRING_TYPE),
				new ArgumentDescriptor(PROP_PRINT_NAME, "printName", STRING_TYPE),
				new ArgumentDescriptor(PROP_BIG_ICON_NAME, "bigIconName", STRING_TYPE),
				new ArgumentDescriptor(PROP_SMALL_ICON_NAME, "smallIconName", STRING_TYPE)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	/**
	 * The suppression covers the (Object) casts in the two fallback expressions below.
	 */
	@SuppressWarnings("cast")
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		GOMElementType elementType = (GOMElementType) object;
		
		switch (property.index) {
			
		case PROP_NAME:
			
			return elementType.getName();
			
		case PROP_LOCAL:
			
			// The primitive boolean is returned as one of the shared Boolean constants.
			return (elementType.isLocal() ? Boolean.TRUE : Boolean.FALSE);
			
		case PROP_GLOBAL_NAME:
			
			return elementType.getGlobalName();
			
		// A null or empty display name falls back to getName. For example, a display name of "" on
		// a type named "Node" yields "Node".
		case PROP_DISPLAY_NAME: {
			
			String displayName = elementType.getDisplayName();
			
			return (displayName != null && displayName.length() > 0 ? (Object) displayName : elementType.getName());
		}
		
		// The print name follows the same rule: null or "" falls back to getName.
		case PROP_PRINT_NAME: {
			
			String printName = elementType.getPrintName();
			
			return (printName != null && printName.length() > 0 ? (Object) printName : elementType.getName());
		}
			
		case PROP_BIG_ICON_NAME:
			
			return elementType.getBigIconName();
			
		case PROP_SMALL_ICON_NAME:
			
			return elementType.getSmallIconName();
		}
		
		return null;
	}
}
