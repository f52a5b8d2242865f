package com.syrenix.api.generator;

import com.syrenix.api.flexquery.ParamQuery;

/**
 * Base class bound to the GOMElement type.
 */

public abstract class GOMElementBase extends ParamQuery {
    public GOMElementBase() {
        // Binds the query's parameter type to GOMElement through its class token.
        super( GOMElement.CLASS );
    }
}
