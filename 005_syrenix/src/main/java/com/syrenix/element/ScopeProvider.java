/*
 * Exposes the selected and rejected item lists with setters, plus the template file Element, on
 * top of TemplateReference.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateReference;
import com.syrenix.ui.ObjectList;
import com.syrenix.dsm.Element;

public interface ScopeProvider extends TemplateReference
{
	ObjectList getSelectedItems();
	void setSelectedItems(ObjectList selectedItems);
	
	ObjectList getRejectedItems();
	void setRejectedItems(ObjectList rejectedItems);

	Element getTemplateFile();
}
