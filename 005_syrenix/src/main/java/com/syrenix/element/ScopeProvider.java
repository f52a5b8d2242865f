package com.syrenix.element;

import com.syrenix.api.template.TemplateReference;
import com.syrenix.app.ItemList;
import com.syrenix.dsm.Element;

/**
 * Supplies the selected and rejected item lists of a scope, together with its template file.
 */
public interface ScopeProvider extends TemplateReference
{
	ItemList getSelectedItems();
	void setSelectedItems(ItemList selectedItems);
	
	ItemList getRejectedItems();
	void setRejectedItems(ItemList rejectedItems);

	Element getTemplateFile();
}
