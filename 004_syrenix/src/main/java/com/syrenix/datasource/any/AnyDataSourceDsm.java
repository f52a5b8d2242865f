/*
 * Supplies the model for the any data source: one root element built from the data source's root
 * element type, plus custom elements drawn from a pool. getCustomImplementation pops a pooled
 * AnyElement, or makes a new one when the pop yields null, and AnyElement.reset pushes the element
 * back into the same cache, so elements cycle between the two. The data source must already be
 * loaded, because the constructor reads its elementType.
 */
package com.syrenix.datasource.any;

import com.syrenix.ui.ObjectStack;
import com.syrenix.api.dsm.AbstractDSM;
import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.generator.GOMElementType;

/**
 * DSM implementation for the SyreNix data source model based on an arbitrary object.
 */
public final class AnyDataSourceDsm extends AbstractDSM {
    AnyDataSourceType dataSource;
    private AnyRootElement rootElement;
    ObjectStack cache = new ObjectStack();

    //--------------------------------------------------------------------------

    public AnyDataSourceDsm(AnyDataSourceType dataSource) {
        this.dataSource = dataSource;
        this.rootElement = new AnyRootElement(this, dataSource.elementType);
    }

    //--------------------------------------------------------------------------

    public DSMType getType() {
        return dataSource;
    }

    public DSMElement getRootElement() {
        return rootElement;
    }

    //--------------------------------------------------------------------------

    public CustomDSMElement getCustomImplementation() {
        AnyElement element = (AnyElement) cache.pop();

        if (element == null) {
            element = new AnyElement(this);
        }
        return element;
    }

    //--------------------------------------------------------------------------

    public DSMElement findElement(Object node, GOMElementType[] path) {
        // A node that is already a DSM element is returned as is, whatever the path; any other
        // node, including null, gives null.
        return node instanceof DSMElement ? (DSMElement) node : null;
    }
}
