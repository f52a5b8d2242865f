package com.syrenix.element;

import com.syrenix.api.template.TemplateReference;
import com.syrenix.dsm.DocElementType;
import com.syrenix.option.ActionHandler;

/**
 * Parent type used when copying blocks. getParent moves one level up.
 */
public interface Copyable extends ActionHandler, TemplateReference
{
  public Copyable getParent();
  /** Returns containing template */
  public SyrenixTemplate getContainingTemplate();
  public DocElementType getTarget();
  public int getParentLevel();
}
