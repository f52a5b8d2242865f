package com.syrenix.datasource.any;

import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.dsm.AbstractDSMElementType;
import com.syrenix.api.dsm.DSMElement;

/**
 * Type for custom elements contained in a data source.
 */
public final class AnyCustomType extends AbstractDSMElementType {
    public String getIdentifier() {
        return "#CUSTOM";
    }

    public int getKind() {
        return 13;
    }

    public boolean isValidFor(DSMElement element) {
        // Any CustomDSMElement qualifies, which includes the pooled AnyElement instances.
        return element instanceof CustomDSMElement;
    }
}
