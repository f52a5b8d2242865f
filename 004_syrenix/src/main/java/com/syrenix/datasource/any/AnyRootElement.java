/*
 * Root element of the any data source model that stands for itself: both its raw and native values
 * are the element. The type is assigned once in the constructor, and because reset and
 * setElementType do nothing, neither can clear or replace it.
 */
package com.syrenix.datasource.any;

import com.syrenix.api.dsm.AbstractDSMElement;
import com.syrenix.api.dsm.DSMElementType;

/**
 * Root element in a SyreNix data source based on an arbitrary object.
 */
public final class AnyRootElement extends AbstractDSMElement {
    public AnyRootElement(AnyDataSourceDsm dsm, DSMElementType elementType) {
        super(dsm);

        this.elementType = elementType;
    }

    //--------------------------------------------------------------------------

    public void reset() {}

    //--------------------------------------------------------------------------

    public Object getRawValue() {
        return this;
    }

    //--------------------------------------------------------------------------

    public Object getNativeValue() {
        return this;
    }

    //--------------------------------------------------------------------------

    public void setElementType(DSMElementType t) {}
}
