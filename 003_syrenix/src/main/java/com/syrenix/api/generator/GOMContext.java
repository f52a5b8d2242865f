/*
 * Declares the state that generation is evaluated in, extending FlexQueryContext. It gives the
 * current, image-map and root elements and the root, main and parent contexts. It also gives the
 * active iterators, section blocks and stock-section calls, each singly and as an array, and the
 * output info, progress indicator, template and DSM in use. createElement wraps a DSMElement as a
 * GOMElement.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.template.Template;

/**
 * Specifies the GOMContext interface
 */

public interface GOMContext extends FlexQueryContext
{
	public static final Class CLASS = GOMContext.class;

	public GOMElement getContextElement();
	public GOMElement getImageMapElement();
	public GOMElement getRootElement();
	public GOMContext getRootContext();
	public GOMContext getMainContext();
	/** returns the parent context; a context that no other context opened has none */
	public default GOMContext getParentContext() { return null; }
	public GOMIterator getIterator();
	public GOMIterator[] getIterators();
	public GOMSectionBlock getSectionBlock();
	public GOMSectionBlock[] getSectionBlocks();
	public GOMStockSection getStockSectionCall();
	public GOMStockSection[] getStockSectionCalls();
	public GOMOutputInfo getOutputInfo();
	public ProgressIndicator getProgressIndicator();
	public Template getTemplate();
	public DSM getDSM();
	public GOMElement createElement(DSMElement dsmElement);
}
