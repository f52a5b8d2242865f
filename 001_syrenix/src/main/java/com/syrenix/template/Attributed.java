package com.syrenix.template;

import com.syrenix.api.template.TemplateInfo;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.SortableVector;

/**
 * Holds a main and an extra attribute list, each with its own setter, plus the getParams2 type.
 */
public interface Attributed extends TemplateInfo
{
   public SortableVector getAttributes();

   public void setAttributes(SortableVector attrs);

   public SortableVector getExtraAttributes();

   public void setExtraAttributes(SortableVector attrs);

   public ElementType getParams2();

}
// end Attributed
