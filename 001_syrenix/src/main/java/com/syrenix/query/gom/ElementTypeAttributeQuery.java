/*
 * Exposes read-only attributes of a GOM element type to queries. register attaches one handler to
 * GOMElementType with a descriptor for each attribute name. apply receives the element type and
 * the chosen descriptor and returns that attribute's value. The index carried by each descriptor
 * is what links a registered attribute name to its case in apply.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.core.TemplateConstants;

/** =========================================================================================
 ** This function returns attributes of "GOM Element Type".
 ** =========================================================================================
 */
public final class ElementTypeAttributeQuery extends ValueAssigner {
	
	/**
	 * These ids must match both the ArgumentDescriptor ids registered below and the switch cases in
	 * apply.
	 */
	private static final int COL_NAME = 			0;
	private static final int COL_LOCAL =			1;
	private static final int COL_GLOBAL_NAME =		2;
	private static final int COL_DISPLAY_NAME =		3;
	private static final int COL_PRINT_NAME =		4;
	private static final int COL_BIG_ICON_NAME =	5;
	private static final int COL_SMALL_ICON_NAME =	6;

	
	public static void register(FlexQueryRunner to) {
		to.bindHandler(new ElementTypeAttributeQuery(), GOMElementType.CLASS, 
				
				new ArgumentDescriptor[] { new ArgumentDescriptor(COL_NAME, "name", STRING_TYPE), 
					
					new ArgumentDescriptor(COL_LOCAL, "local", BOOLEAN_TYPE), 
					
					new ArgumentDescriptor(COL_GLOBAL_NAME, "globalName", STRING_TYPE), 
					
					new ArgumentDescriptor(COL_DISPLAY_NAME, "displayName", STRING_TYPE), 
					
					new ArgumentDescriptor(COL_PRINT_NAME, "printName", STRING_TYPE), 
					
					new ArgumentDescriptor(COL_BIG_ICON_NAME, "bigIconName", STRING_TYPE), 
					
					new ArgumentDescriptor(COL_SMALL_ICON_NAME, "smallIconName", STRING_TYPE) },
					TemplateConstants.gomContextClasses);
	}
	
	/**
	 * The caller must pass a GOMElementType as y, or the cast fails.
	 */
	public Object apply(ExecutionContext options, Object y, ArgumentDescriptor d) 
			throws SyreNixException {
		GOMElementType et = (GOMElementType) y;
		
		switch (d.index) {
		case COL_NAME:			return et.getName();
		// Returns the shared Boolean constants rather than creating new objects.
		case COL_LOCAL:			return et.isLocal() ? Boolean.TRUE : Boolean.FALSE;
		case COL_GLOBAL_NAME:	return et.getGlobalName();

		// Display and print names fall back to the plain name when null or empty. For example, a
		// type named Order with an empty display name yields Order here.
		case COL_DISPLAY_NAME:	{
			String tmpVal = et.getDisplayName();
			return ((tmpVal == null) || (tmpVal.length() <= 0)) ? et.getName() : tmpVal;
		}

		case COL_PRINT_NAME:		{
			String tmpVal = et.getPrintName();
			return ((tmpVal == null) || (tmpVal.length() <= 0)) ? et.getName() : tmpVal;
		}

		case COL_BIG_ICON_NAME: return et.getBigIconName();
		case COL_SMALL_ICON_NAME: return et.getSmallIconName();
		}
		
		// Reached only for an index outside the seven registered ids.
		return null;
	}

}
