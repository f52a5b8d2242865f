/*
 * Holds the state a generation step sees: the current, image-map and root elements, the root and
 * main contexts, the output info, template and DSM. It also gives the active iterators, section
 * blocks and stock-section calls, each as the current one and as an array. Through its
 * TemplateParamProvider parent it also serves template parameters.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.template.Template;

public interface GOMContext extends com.syrenix.api.template.TemplateParamProvider {
    
    public GOMElement getContextElement();
    public GOMElement getImageMapElement();
    public GOMElement getRootElement();
    public GOMContext getRootContext();
    public GOMContext getMainContext();

    public GOMOutputInfo   getOutputInfo();

    public GOMIterator       getIterator();
    public GOMIterator[]     getIterators();

    public GOMSectionBlock    getSectionBlock();
    public GOMSectionBlock[]  getSectionBlocks();

    public GOMStockSection    getStockSectionCall();
    public GOMStockSection[]  getStockSectionCalls();
    
    public Template getTemplate();

    public DSM      getDSM();
    
    public GOMElement  createElement(DSMElement dsmElement);
    
    public static final Class CLASS = GOMContext.class;

}
