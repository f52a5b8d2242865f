package com.syrenix.element;

import com.syrenix.api.template.TemplateReference;
import com.syrenix.dsm.DocElementType;
import com.syrenix.engine.ElementList;

/**
 * Start and end element lists are set and read independently of each other.
 */
public interface RangeSource extends TemplateReference {
    ElementList getStartModel();

    void setStartModel(ElementList list);

    ElementList getEndModel();

    void setEndModel(ElementList list);

    DocElementType getTarget();
}
