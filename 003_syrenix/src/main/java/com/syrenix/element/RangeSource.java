/*
 * Exposes a template reference's start and end models as sortable vectors, each with a getter and
 * a setter, together with its target element type.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsm.DocElementType;
import com.syrenix.ui.SortableVector;

public interface RangeSource extends TemplateRef {
    SortableVector getStartModel();

    void setStartModel(SortableVector list);

    SortableVector getEndModel();

    void setEndModel(SortableVector list);

    DocElementType getTarget();
}
