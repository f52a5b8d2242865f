/*
 * Contract for sectioned providers that yield an attribute iterator and an output node list for a
 * query context.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;

public interface AttributeProvider extends Sectioned {
    
    ItemIterator getAttribute(QueryContext qc)
            throws GeneratorException;

    com.syrenix.ui.ObjectList getOutputNode(QueryContext qc)
            throws GeneratorException;

}
