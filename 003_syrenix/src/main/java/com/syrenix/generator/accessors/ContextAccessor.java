/*
 * Maps query property names on a GOMContext to the context's getters. register installs a single
 * instance for GOMContext.CLASS together with fifteen named descriptors. The query engine then
 * calls apply with the target context and one descriptor, and the descriptor's index selects the
 * getter. The singular and plural pairs (iterator and iterators, sectionBlock and sectionBlocks,
 * stockSection and stockSections) return either a single object or the array type declared in the
 * table. Nothing is cached, so every lookup calls the getter afresh.
 */
package com.syrenix.generator.accessors;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.template.Template;
import com.syrenix.generator.TemplateConstants;

/**
 * Exposes a GOMContext's elements, iterators, section blocks, stock section calls, output info,
 * related contexts, template and DSM. Any renumbering of the ids must keep register and
 * apply in step.
 */
public final class ContextAccessor extends ValueAssigner {

	/**
	 * Ids 0 to 14 serve as both descriptor index and switch key. Adding a property means adding a
	 * new id, a new table entry and a new case together.
	 */
	private static final int PROP_CONTEXT_ELEMENT	= 0;
	private static final int PROP_ROOT_ELEMENT		= 1;
	private static final int PROP_IMG_MAP_ELEMENT	= 2;
	private static final int PROP_ITERATOR			= 3;
	private static final int PROP_ITERATORS			= 4;
	private static final int PROP_SECTION_BLOCK		= 5;
	private static final int PROP_SECTION_BLOCKS	= 6;
	private static final int PROP_STOCK_SECTION		= 7;
	private static final int PROP_STOCK_SECTIONS	= 8;
	private static final int PROP_OUTPUT			= 9;
	private static final int PROP_THIS_CONTEXT		= 10;
	private static final int PROP_ROOT_CONTEXT		= 11;
	private static final int PROP_MAIN_CONTEXT		= 12;
	private static final int PROP_TEMPLATE			= 13;
	private static final int PROP_DSM				= 14;
	
	public static void register(FunctionRegistry fmReg)
	{
		// Each descriptor's declared type (GOMElement.CLASS, GOMIterator.ARRAY and so on) states
		// what its case returns, so a changed getter must keep returning that type.
		fmReg.defineOperator(
				new ContextAccessor(),
				
				GOMContext.CLASS, new ArgumentDescriptor[] {
				
				new ArgumentDescriptor(PROP_CONTEXT_ELEMENT, "contextElement", GOMElement.CLASS),
				new ArgumentDescriptor(PROP_ROOT_ELEMENT, "rootElement", GOMElement.CLASS),
				new ArgumentDescriptor(PROP_IMG_MAP_ELEMENT, "imgMapElement", GOMElement.CLASS),
				new ArgumentDescriptor(PROP_ITERATOR, "iterator", GOMIterator.CLASS),
				new ArgumentDescriptor(PROP_ITERATORS, "iterators", GOMIterator.ARRAY),
				new ArgumentDescriptor(PROP_SECTION_BLOCK, "sectionBlock", GOMSectionBlock.CLASS),
				new ArgumentDescriptor(PROP_SECTION_BLOCKS, "sectionBlocks", GOMSectionBlock.ARRAY),
				new ArgumentDescriptor(PROP_STOCK_SECTION, "stockSection", GOMStockSection.CLASS),				
				new ArgumentDescriptor(PROP_STOCK_SECTIONS, "stockSections", GOMStockSection.ARRAY),
				new ArgumentDescriptor(PROP_OUTPUT, "output", GOMOutputInfo.CLASS),
				new ArgumentDescriptor(PROP_THIS_CONTEXT, "thisContext", GOMContext.CLASS),
				new ArgumentDescriptor(PROP_ROOT_CONTEXT, "rootContext", GOMContext.CLASS),
				new ArgumentDescriptor(PROP_MAIN_CONTEXT, "mainContext", GOMContext.CLASS),
				new ArgumentDescriptor(PROP_TEMPLATE, "template", Template.CLASS),
				new ArgumentDescriptor(PROP_DSM, "dsm", DSM.CLASS),
				
				}, TemplateConstants.GOM_CONTEXT_TYPES);
	}
	
	@Override
	public Object apply(ExecutionContext ctx, Object object, ArgumentDescriptor property)
		throws SyreNixException
	{
		// Any object that is not a GOMContext throws ClassCastException here.
		GOMContext context = (GOMContext) object;
		
		switch (property.index) {
			
		case PROP_CONTEXT_ELEMENT:
			
			return context.getContextElement();
			
		case PROP_ROOT_ELEMENT:
			
			return context.getRootElement();
			
		case PROP_IMG_MAP_ELEMENT:
			
			return context.getImageMapElement();
			
		case PROP_ITERATOR:
			
			return context.getIterator();
			
		case PROP_ITERATORS:
			
			return context.getIterators();
			
		case PROP_SECTION_BLOCK:
			
			return context.getSectionBlock();
			
		case PROP_SECTION_BLOCKS:
			
			return context.getSectionBlocks();
			
		case PROP_STOCK_SECTION:
			
			return context.getStockSectionCall();
			
		case PROP_STOCK_SECTIONS:
			
			return context.getStockSectionCalls();
			
		case PROP_OUTPUT:
			
			return context.getOutputInfo();

		case PROP_THIS_CONTEXT:
			
			// thisContext returns the target object itself without calling any getter.
			return context;
			
		case PROP_ROOT_CONTEXT:
			
			return context.getRootContext();
			
		case PROP_MAIN_CONTEXT:
			
			return context.getMainContext();

		case PROP_TEMPLATE:
			
			return context.getTemplate();

		case PROP_DSM:
			
			return context.getDSM();
		}
		
		// Reached only for an index that has no case, such as a descriptor added to register
		// without a matching case. The caller then gets null.
		return null;
	}
}
