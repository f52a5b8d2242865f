/*
 * Gives template queries read access to a GOMElement: its identity, its typed value, its DSM
 * element, its element type, and its place in the tree through parent, ancestors, predecessor and
 * predecessors. register ties one instance to GOMElement.CLASS with a table of fourteen
 * descriptors. apply switches on the descriptor index passed by the engine and calls the matching
 * getter. The three value lookups need the current GOMContext from the execution context, while
 * every other property reads the element alone.
 */
package com.syrenix.generator.accessors;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.ValueTypes;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.TemplateConstants;

public final class ElementAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 13, each matching one descriptor in register and one case in apply.
	 */
	private static final int PROP_NAME				= 0;
	private static final int PROP_ID				= 1;
	private static final int PROP_VALUE_TYPE		= 2;
	private static final int PROP_PHYSICAL_TYPE		= 3;
	private static final int PROP_MULTI_VALUED		= 4;
	private static final int PROP_VALUE				= 5;
	private static final int PROP_VALUES			= 6;
	private static final int PROP_FULL_VALUE		= 7;
	private static final int PROP_DSM_ELEMENT		= 8;
	private static final int PROP_ELEMENT_TYPE		= 9;
	private static final int PROP_PARENT			= 10;
	private static final int PROP_ANCESTORS			= 11;
	private static final int PROP_PREDECESSOR		= 12;
	private static final int PROP_PREDECESSORS		= 13;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new ElementAccessor(),
				
				GOMElement.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_NAME, "name", STRING_TYPE),
				new ArgumentDescriptor(PROP_ID, "id", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_VALUE_TYPE, "valueType", STRING_TYPE),
				new ArgumentDescriptor(PROP_PHYSICAL_TYPE, "physicalType", STRING_TYPE),
				new ArgumentDescriptor(PROP_MULTI_VALUED, "multiValued", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_VALUE, "value", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_VALUES, "values", OBJECT_ARRAY_TYPE),
				new ArgumentDescriptor(PROP_FULL_VALUE, "fullValue", OBJECT_TYPE),
				new ArgumentDescriptor(PROP_DSM_ELEMENT, "dsmElement", DSMElement.CLASS),
				new ArgumentDescriptor(PROP_ELEMENT_TYPE, "elementType", GOMElementType.CLASS),
				new ArgumentDescriptor(PROP_PARENT, "parent", GOMElement.CLASS),
				new ArgumentDescriptor(PROP_ANCESTORS, "ancestors", GOMElement.ARRAY),
				new ArgumentDescriptor(PROP_PREDECESSOR, "predecessor", GOMElement.CLASS),
				new ArgumentDescriptor(PROP_PREDECESSORS, "predecessors", GOMElement.ARRAY)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a GOMElement throws ClassCastException here.
		GOMElement element = (GOMElement) object;
		
		switch (property.index) {
			
		case PROP_NAME:
			
			return element.getName();
			
		case PROP_ID:
			
			return element.getId();
			
		case PROP_VALUE_TYPE:
			
			// The value type code is an index into ValueTypes.NAMES, and an out-of-range code
			// throws ArrayIndexOutOfBoundsException.
			return ValueTypes.NAMES
					
					[element.getValueType()];
			
		case PROP_PHYSICAL_TYPE:
			
			return element.getPhysicalType();
			
		// Only the lowest bit counts. For example, mode 1 or 5 gives TRUE and mode 4 gives FALSE.
		case PROP_MULTI_VALUED:
			
			// bit 1 of the value mode marks a multi-valued element
			return
				(element.getValueMode() & 1) != 0 ?
				Boolean.TRUE : Boolean.FALSE;
			
		case PROP_VALUE:
			
			// The cast requires the execution context to hold a GOMContext; otherwise it throws
			// ClassCastException. values and fullValue rely on the same cast.
			return element.getValue(

					(GOMContext) ctx.getContext());
			
		case PROP_VALUES:
			
			return element.getValues(

					(GOMContext) ctx.getContext());
						
		case PROP_FULL_VALUE:
			
			return element.getFullValue(

					(GOMContext) ctx.getContext());
			
		case PROP_DSM_ELEMENT:
			
			return element.getDSMElement();
			
		case PROP_ELEMENT_TYPE:
			
			return element.getElementType();
			
		case PROP_PARENT:
			
			return element.getParent();
			
		case PROP_ANCESTORS:
			
			return element.getAncestors();
			
		case PROP_PREDECESSOR:

			return element.getPredecessor();
						
		case PROP_PREDECESSORS:

			return element.getPredecessors();
		}
		
		// An index that matches no case returns null.
		return null;
	}
}
