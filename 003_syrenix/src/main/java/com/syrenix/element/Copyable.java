/*
 * Gives template elements their parent, containing template, target type and parent level, on top
 * of ActionHandler and TemplateRef.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsm.DocElementType;
import com.syrenix.option.ActionHandler;

public interface Copyable extends ActionHandler, TemplateRef
{
  public Copyable getParent();
  /** Returns containing template */
  public SyrenixTemplate getContainingTemplate();
  public DocElementType getTarget();
  public int getParentLevel();
}
