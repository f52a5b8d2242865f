/*
 * Exposes properties of a GOMElement to the query language. registerElementProperties binds named
 * properties to numeric ids, and apply switches on the id to call the matching element getter.
 * Most properties are read straight from the element. The exceptions are value and values, which
 * also need the generator context taken from the ExecutionContext, and valueType and multiValued,
 * which turn raw numbers into a name and a Boolean.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMConstants;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.core.TemplateConstants;

public final class ElementProperties extends ValueAssigner {
	
	/**
	 * Ids 0 to 10; two of them are also registered under a second name, so the descriptor list
	 * holds more entries than there are ids.
	 */
	private static final int NAME_PROP = 0;
	private static final int ID_PROP = 1;
	private static final int VALUE_TYPE_PROP = 2;
	private static final int PHYSICAL_TYPE_PROP = 3;   
	private static final int MULTI_VALUED_PROP = 4;
	private static final int VALUE_PROP = 5;
	private static final int VALUES_PROP = 6;
	private static final int DSM_ELEMENT_PROP = 7;
	private static final int ELEMENT_TYPE_PROP = 8;
	private static final int PREDECESSOR_PROP = 9;
	private static final int PREDECESSORS_PROP = 10;
	
	
	public static void registerElementProperties(FlexQueryRunner runner) {
		// "parent" and "ancestors" reuse the PREDECESSOR_PROP and PREDECESSORS_PROP ids. They
		// therefore return exactly what "predecessor" and "predecessors" return, and apply
		// needs no separate cases for them.
		runner.bindHandler(
			new ElementProperties(), GOMElement.CLASS,   
			new ArgumentDescriptor[] {
				new ArgumentDescriptor(NAME_PROP, "name", STRING_TYPE),
				new ArgumentDescriptor(ID_PROP, "id", OBJECT_TYPE),
				new ArgumentDescriptor(VALUE_TYPE_PROP, "valueType", STRING_TYPE),   
				new ArgumentDescriptor(PHYSICAL_TYPE_PROP, "physicalType", STRING_TYPE),   
				new ArgumentDescriptor(MULTI_VALUED_PROP, "multiValued", BOOLEAN_TYPE),   
				new ArgumentDescriptor(VALUE_PROP, "value", OBJECT_TYPE),
				new ArgumentDescriptor(VALUES_PROP, "values", OBJECT_ARRAY_TYPE),
				new ArgumentDescriptor(DSM_ELEMENT_PROP, "dsmElement", DSMElement.elementClass),
				new ArgumentDescriptor(ELEMENT_TYPE_PROP, "elementType", GOMElementType.CLASS),
				new ArgumentDescriptor(PREDECESSOR_PROP, "predecessor", GOMElement.CLASS),
				new ArgumentDescriptor(PREDECESSORS_PROP, "predecessors", GOMElement.ARRAY),
				new ArgumentDescriptor(PREDECESSOR_PROP, "parent", GOMElement.CLASS, 1),
				new ArgumentDescriptor(PREDECESSORS_PROP, "ancestors", GOMElement.ARRAY, 1),
			}, 
			TemplateConstants.gomContextClasses
		);
	}
	
	public Object apply(ExecutionContext qCompiler, Object o, ArgumentDescriptor property) 
		throws SyreNixException {
		GOMElement element = (GOMElement)o;
		switch (property.index) {
			case NAME_PROP:
				return (element.getName());   
			case ID_PROP:
				return (element.getId());   
			case VALUE_TYPE_PROP:
				// getValueType is used as an index into DSMConstants.TYPE_NAMES, so it must lie
				// within that array's bounds or the lookup throws ArrayIndexOutOfBoundsException.
				return (DSMConstants.TYPE_NAMES[element.getValueType()]);   
			case PHYSICAL_TYPE_PROP:
				return (element.getPhysicalType());   
			case MULTI_VALUED_PROP:
				// Only bit 0 of the value mode is tested: a mode of 3 gives true, and a mode of 2
				// gives false.
				return ((element.getValueMode() & 1) != 0 ? Boolean.TRUE : Boolean.FALSE);   
			case VALUE_PROP:
				// The execution context is cast to GOMContext here, so evaluation must run with a
				// GOMContext as its context.
				GOMContext gc = (GOMContext)qCompiler.getContext();
				return (element.getValue(gc));
			case VALUES_PROP:
				// gc was declared in the value case; all cases share the switch block's scope, so
				// the variable is reused here and assigned afresh.
				gc = (GOMContext)qCompiler.getContext();
				return (element.getValues(gc));
			case DSM_ELEMENT_PROP:
				return (element.getDSMElement());
			case ELEMENT_TYPE_PROP:
				return (element.getElementType());
			case PREDECESSOR_PROP:
				return (element.getPredecessor());
			case PREDECESSORS_PROP:
				return (element.getPredecessors());
			default:
				return null;     
		}
	}

}
