/*
 * Exposes properties of a GOMContext to the query language. registerContextProperties binds
 * thirteen named properties, each with a numeric id and a result class, and apply maps an id back
 * to the matching GOMContext getter. The id constants are the only link between a descriptor and
 * its switch case, so adding a property takes a new constant, a new descriptor and a new case that
 * all use the same value.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.core.TemplateConstants;

public final class ContextProperties extends ValueAssigner {
	
	/**
	 * Ids 0 to 12, one per property; each must be unique, because apply can tell properties apart
	 * only by this number.
	 */
	private static final int CONTEXT_ELEMENT_PROP = 0;
	private static final int ROOT_ELEMENT_PROP = 1;
	private static final int IMG_MAP_ELEMENT_PROP = 2;
	private static final int ITERATOR_PROP = 3;
	private static final int ITERATORS_PROP = 4;
	private static final int SECTION_BLOCK_PROP = 5;
	private static final int SECTION_BLOCKS_PROP = 6;   
	private static final int STOCK_SECTION_PROP = 7;
	private static final int STOCK_SECTIONS_PROP = 8;
	private static final int OUTPUT_PROP = 9;
	private static final int ROOT_CONTEXT_PROP = 10;
	private static final int MAIN_CONTEXT_PROP = 11;
	private static final int DSM_PROP = 12;
	
	/**
	 * The handler is bound to GOMContext.CLASS, which lets apply cast its target to GOMContext;
	 * the plural properties are declared with the ARRAY classes, while their singular forms use
	 * CLASS.
	 */
	public static void registerContextProperties(FlexQueryRunner runner) {
		runner.bindHandler(
			new ContextProperties(), GOMContext.CLASS,   
			new ArgumentDescriptor[] {
				new ArgumentDescriptor(CONTEXT_ELEMENT_PROP, "contextElement", GOMElement.CLASS),   
				new ArgumentDescriptor(ROOT_ELEMENT_PROP, "rootElement", GOMElement.CLASS),   
				new ArgumentDescriptor(IMG_MAP_ELEMENT_PROP, "imgMapElement", GOMElement.CLASS),
				new ArgumentDescriptor(ITERATOR_PROP, "iterator", GOMIterator.CLASS),
				new ArgumentDescriptor(ITERATORS_PROP, "iterators", GOMIterator.ARRAY),
				new ArgumentDescriptor(SECTION_BLOCK_PROP, "sectionBlock", GOMSectionBlock.CLASS),
				new ArgumentDescriptor(SECTION_BLOCKS_PROP, "sectionBlocks", GOMSectionBlock.ARRAY),
				new ArgumentDescriptor(STOCK_SECTION_PROP, "stockSection", GOMStockSection.CLASS),
				new ArgumentDescriptor(STOCK_SECTIONS_PROP, "stockSections", GOMStockSection.ARRAY),
				new ArgumentDescriptor(OUTPUT_PROP, "output", GOMOutputInfo.CLASS),
				new ArgumentDescriptor(ROOT_CONTEXT_PROP, "rootContext", GOMContext.CLASS),
				new ArgumentDescriptor(MAIN_CONTEXT_PROP, "mainContext", GOMContext.CLASS),
				new ArgumentDescriptor(DSM_PROP, "dsm", DSM.dsmClass)
			}, 
			TemplateConstants.gomContextClasses
		);
	}
	
	public Object apply(ExecutionContext qCompiler, Object o, ArgumentDescriptor property) 
		throws SyreNixException {
		// The cast relies on the handler being bound for GOMContext; each case returns the
		// getter's result unchanged, including null.
		GOMContext context = (GOMContext)o;
		switch (property.index) {
			case CONTEXT_ELEMENT_PROP:
				return (context.getContextElement());   
			case ROOT_ELEMENT_PROP:
				return (context.getRootElement());   
			case IMG_MAP_ELEMENT_PROP:
				return (context.getImageMapElement());   
			case ITERATOR_PROP:
				return (context.getIterator());
			case ITERATORS_PROP:
				return (context.getIterators());
			case SECTION_BLOCK_PROP:
				return (context.getSectionBlock());
			case SECTION_BLOCKS_PROP:   
				return (context.getSectionBlocks());
			// stockSection and stockSections read the stock section call getters, not getters
			// named after the properties.
			case STOCK_SECTION_PROP:
				return (context.getStockSectionCall());   
			case STOCK_SECTIONS_PROP:
				return (context.getStockSectionCalls());   
			case OUTPUT_PROP:
				return (context.getOutputInfo());   
			case ROOT_CONTEXT_PROP:
				return (context.getRootContext());   
			case MAIN_CONTEXT_PROP:
				return (context.getMainContext());   
			case DSM_PROP:
				return (context.getDsm());   
			// Every registered id has a case, so null comes back only for an index that no
			// descriptor here supplies.
			default:
				return null;     
		}
	}

}
