/*
 * Pairs a schema element type with an index: getKind and getIndex both return the index, and
 * getName and getLabel both return the type's display name.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.DSMNamed;

public final class XmlTypeEntry implements DSMNamed, DSMLabeled  {
    
    SchemaElementType definition;
    int index;
    
    public XmlTypeEntry(SchemaElementType definition, int index) {
        this.definition = definition;
        this.index = index;
    }
    
    public String getName() {
        return definition.getDisplayName();
    }

    public int getKind() {
        return index;
    }

    public String getLabel() {
        return getName();
    }

    public int getIndex() {
        return index;
    }
}
