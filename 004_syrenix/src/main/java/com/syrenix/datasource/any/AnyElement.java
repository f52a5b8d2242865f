/*
 * Pooled custom element bound to one AnyDataSourceDsm. reset clears it through the superclass and
 * then pushes it onto the owner's cache, where getCustomImplementation can hand it out again, so a
 * caller must not keep using an element after resetting it. Its type is read from the owning data
 * source on each call.
 */
package com.syrenix.datasource.any;

import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;

/**
 * Custom DSM element in a SyreNix data source model based on an arbitrary object.
 */
public final class AnyElement extends CustomDSMElement {
    private AnyDataSourceDsm dsm;

    //--------------------------------------------------------------------------

    public AnyElement(AnyDataSourceDsm dsm) {
        this.dsm = dsm;
    }

    //--------------------------------------------------------------------------

    public void reset() {
        super.reset();

        dsm.cache.push(this);
    }

    //--------------------------------------------------------------------------

    public DSM getDSM() {
        return dsm;
    }

    //--------------------------------------------------------------------------

    public DSMElementType getElementType() {
        return dsm.dataSource.customType;
    }
}
