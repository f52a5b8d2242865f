/*
 * Gives access to one document model: its name, DSMType, root element, key lookup limited to
 * element types, query contexts and source element; close may throw DSMException.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;

public interface DSM 
{
    Class CLASS = DSM.class;

	String getDocumentName();

    DSMType getType();

    DSMElement getRootElement();
    
    DSMElement findElement(Object key, GOMElementType[] elType);

    public FlexQueryContext[] getContexts();

    public com.syrenix.api.dsm.BaseElement getSource() throws com.syrenix.api.dsm.DSMException;

    void close() throws DSMException;
}
