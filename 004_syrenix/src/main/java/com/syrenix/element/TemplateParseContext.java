/*
 * Combines ValueSource and TemplateRef with access to the enclosing parse context, the owning
 * template, the element type and nesting depth.
 */
package com.syrenix.element;

import com.syrenix.option.settings.ValueSource;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsmtype.ElementType;

public interface TemplateParseContext extends ValueSource, TemplateRef {
	public TemplateParseContext getParent();
	public DocTemplate getOwnerTemplate();
	public ElementType getType();
  public int getDepth();
}
