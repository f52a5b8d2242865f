package com.syrenix.template;

import com.syrenix.api.template.TemplateInfo;
import com.syrenix.elements.ElementType;
import com.syrenix.settings.PropertyChooser;

/**
 * Context object of the template processing.
 */
public interface TemplateContext extends PropertyChooser, TemplateInfo {
	
	/**
	 * Returns the enclosing context.
	 */
	TemplateContext getOuter ();
	
	/**
	 * Returns the template in context of which this context object operates.
	 */
	SyreNixTemplate getTemplate ();
	
	ElementType getContextType ();
	int getFlags ();
}
