package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;

/**
 * A TemplateRef with a level set against a QueryContext, an open state, and a closeSection step
 * that may throw GeneratorException.
 */
public interface Paginated extends TemplateRef {
  void setLevel(QueryContext gom, int level);
  int getLevel();
  boolean isOpen();
  void closeSection(QueryContext gom) throws GeneratorException;
}
