package com.syrenix.api.generator;

import com.syrenix.api.flexquery.ParamQuery;

/**
 * Base class bound to the GOMAttribute type.
 */

public abstract class GOMAttributeBase extends ParamQuery {
    public GOMAttributeBase() {
        // Binds the query's parameter type to GOMAttribute through its class token.
        super( GOMAttribute.CLASS );
    }
}
