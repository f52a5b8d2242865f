/*
 * Lets template queries read properties of a GOMAttribute. register binds one shared instance to
 * GOMAttribute.CLASS with a table of named properties, each carrying an int id. apply later
 * receives one of those descriptors and switches on its index to call the matching getter. The ids
 * in the table and the case labels must agree, and an index with no case yields null.
 */
package com.syrenix.generator.accessors;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.ValueTypes;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.generator.TemplateConstants;

public final class AttributeAccessor extends ValueAssigner {

	/**
	 * Property ids 0 to 8. Each one is both the index of its ArgumentDescriptor and a case label
	 * in apply, so they must stay distinct and must match.
	 */
	private static final int PROP_NAME				= 0;
	private static final int PROP_DISPLAY_NAME		= 1;
	private static final int PROP_VALUE_TYPE		= 2;
	private static final int PROP_PHYSICAL_TYPE		= 3;
	private static final int PROP_MULTI_VALUED		= 4;
	private static final int PROP_VALUE				= 5;
	private static final int PROP_VALUES			= 6;
	private static final int PROP_FULL_VALUE		= 7;
	private static final int PROP_DSM_ATTR			= 8;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new AttributeAccessor(),
				
				GOMAttribute.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_NAME, "name", STRING_TYPE),
				new ArgumentDescriptor(PROP_DISPLAY_NAME, "displayName", STRING_TYPE),
				new ArgumentDescriptor(PROP_VALUE_TYPE, "valueType", STRING_TYPE),
				new ArgumentDescriptor(PROP_PHYSICAL_TYPE, "physicalType", STRING_TYPE),
				new ArgumentDescriptor(PROP_MULTI_VALUED, "multiValued", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_VALUE, "value", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_VALUES, "values", OBJECT_ARRAY_TYPE),
				new ArgumentDescriptor(PROP_FULL_VALUE, "fullValue", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_DSM_ATTR, "dsmAttr", DSMAttr.CLASS)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a GOMAttribute throws ClassCastException here, before any
		// property is read.
		GOMAttribute attr = (GOMAttribute) object;
		
		switch (property.index) {
			
		case PROP_NAME:
			
			return attr.getName();
			
		case PROP_DISPLAY_NAME:
			
			return attr.getDisplayName();

		case PROP_VALUE_TYPE:
			
			// The numeric value type is used as an index into ValueTypes.NAMES to give its name. A
			// number outside that array's bounds throws ArrayIndexOutOfBoundsException.
			return ValueTypes.NAMES

					[attr.getValueType()];
			
		case PROP_PHYSICAL_TYPE:
			
			return attr.getPhysicalType();
			
		// Only the lowest bit of the mode is tested. For example, a mode of 3 gives TRUE and a
		// mode of 2 gives FALSE.
		case PROP_MULTI_VALUED:
			
			// bit 1 of the value mode marks a multi-valued attribute
			return
				(attr.getValueMode() & 1) != 0 ?
				Boolean.TRUE : Boolean.FALSE;
			
		case PROP_VALUE:
			
			// Value, values and full value are resolved against the current execution context.
			// That context must be a GOMContext, or the cast throws ClassCastException.
			return attr.getValue(

					(GOMContext) ctx.getContext());
			
		case PROP_VALUES:
			
			return attr.getValues(

					(GOMContext) ctx.getContext());
						
		case PROP_FULL_VALUE:
			
			return attr.getFullValue(

					(GOMContext) ctx.getContext());
			
		case PROP_DSM_ATTR:
			
			return attr.getDSMAttr();

		}
		
		return null;
	}
}
