/*
 * Declares what a template sees during generation: the current, image-map and root elements, and
 * the parent, root and main contexts. It also gives the iterators, section blocks and stock
 * section calls, each singly and as an array, plus output info and progress. A factory turns a DSM
 * element into a GOM element.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.template.TemplateParamContext;

/**
 * GOM Template Context.
 */

public interface GOMContext extends TemplateParamContext
{
    // class/array constants
    public final static Class CLASS = GOMContext.class;

    GOMElement getContextElement();

    GOMElement getImageMapElement();

    GOMElement getRootElement();

    GOMContext getParentContext();

    GOMContext getRootContext();

    GOMContext getMainContext();

    GOMIterator getIterator();

    GOMIterator[] getIterators();

    GOMSectionBlock getSectionBlock();

    GOMSectionBlock[] getSectionBlocks();

    GOMStockSection getStockSectionCall();

    GOMStockSection[] getStockSectionCalls();

    GOMOutputInfo getOutputInfo();

    ProgressIndicator getProgressIndicator();

    GOMElement createElement( DSMElement _element );
}
