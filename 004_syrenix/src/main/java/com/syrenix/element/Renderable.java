/*
 * Exposes a template reference's text and element child lists, each replaceable through a setter,
 * plus its element type.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.ObjectList;

public interface Renderable
    extends TemplateRef
{
    ObjectList getTextChildren();
    void setTextChildren(ObjectList children);
    ObjectList getElementChildren();
    void setElementChildren(ObjectList children);
    
    ElementType getType();
}
