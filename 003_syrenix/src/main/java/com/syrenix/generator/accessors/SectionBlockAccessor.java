/*
 * Exposes a GOMSectionBlock to template queries: its context element, its parent block, and its
 * executed and output section counts. register installs one instance for GOMSectionBlock.CLASS
 * with six descriptors, and apply selects a getter by descriptor index. Each of the two "none"
 * flags is computed from the same count getter that its matching count property returns.
 */
package com.syrenix.generator.accessors;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.generator.TemplateConstants;

public final class SectionBlockAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 5, each matching one descriptor and one switch case.
	 */
	private static final int PROP_CONTEXT_ELEMENT	= 0;
	private static final int PROP_PARENT_BLOCK		= 1;
	private static final int PROP_EXEC_SEC_COUNT	= 2;
	private static final int PROP_EXEC_SEC_NONE		= 3;
	private static final int PROP_OUTPUT_SEC_COUNT	= 4;
	private static final int PROP_OUTPUT_SEC_NONE	= 5;
	
	public static void register(FunctionRegistry fmReg)
	{
		fmReg.defineOperator(
				new SectionBlockAccessor(),
				
				GOMSectionBlock.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_CONTEXT_ELEMENT, "contextElement", GOMElement.CLASS),				
				new ArgumentDescriptor(PROP_PARENT_BLOCK, "parentBlock", GOMSectionBlock.CLASS),
				new ArgumentDescriptor(PROP_EXEC_SEC_COUNT, "execSecCount", INTEGER_TYPE),
				new ArgumentDescriptor(PROP_EXEC_SEC_NONE, "execSecNone", BOOLEAN_TYPE),
				new ArgumentDescriptor(PROP_OUTPUT_SEC_COUNT, "outputSecCount", INTEGER_TYPE),
				new ArgumentDescriptor(PROP_OUTPUT_SEC_NONE, "outputSecNone", BOOLEAN_TYPE)
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a GOMSectionBlock throws ClassCastException here.
		GOMSectionBlock block = (GOMSectionBlock) object;
		
		switch (property.index) {
			
		case PROP_CONTEXT_ELEMENT:
			
			return block.getContextElement();
			
		case PROP_PARENT_BLOCK:
			
			return block.getParentBlock();
			
		case PROP_EXEC_SEC_COUNT:
			
			// Counts are returned as objects through ArrayUtil.boxInt, to match TYPE_INT.
			return ArrayUtil.boxInt(block.getExecutedSectionCount());
						
		case PROP_EXEC_SEC_NONE:
			
			// TRUE exactly when the executed count is 0. For example, a count of 0 gives TRUE and
			// a count of 3 gives FALSE.
			return (block.getExecutedSectionCount() == 0 ? Boolean.TRUE : Boolean.FALSE);
			
		case PROP_OUTPUT_SEC_COUNT:
			
			return ArrayUtil.boxInt(block.getOutputSectionCount());
						
		case PROP_OUTPUT_SEC_NONE:
			
			// Same rule for output sections: TRUE only when getOutputSectionCount() is 0.
			return (block.getOutputSectionCount() == 0 ? Boolean.TRUE : Boolean.FALSE);
		}
		
		// An index with no case returns null.
		return null;
	}
	
}
