package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateReference;

/**
 * A template reference with a repeat count that is set per output and advanced.
 */
public interface RepeatBlock extends TemplateReference
{
  int getRepeatCount();
  boolean isRepeating();
  void advance(QueryContext ctx)
    throws GeneratorException;
  void setRepeatCount(QueryContext ctx, int count);
}
