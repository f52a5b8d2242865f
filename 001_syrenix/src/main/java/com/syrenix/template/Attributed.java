package com.syrenix.template;

import com.syrenix.api.template.TemplateInfo;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.SortableVector;

/**
 * Holds a main and an extra attribute list, each with its own setter, plus the getContextType type.
 */
public interface Attributed extends TemplateInfo
{
   public SortableVector getSubsections();

   public void setSubsections(SortableVector attrs);

   public SortableVector getAttributeItems();

   public void setAttributeItems(SortableVector attrs);

   public ElementType getContextType();

}
// end Attributed
