/*
 * Contract for an ordered source of generated content that can be enabled. Given a QueryContext it
 * yields a name, text and key, resolves an ImageInfo or StreamSource within the parent's Size
 * spacing, and lists child Targets.
 */
package com.syrenix.generator;

import com.syrenix.render.Target;
import com.syrenix.render.QueryContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.option.settings.ValueSource;
import com.syrenix.element.Size;

public interface ElementSource extends ValueSource
{
  int getOrder();
  
  String getName(QueryContext ctx)
    throws GeneratorException;

  ImageInfo resolveElement(QueryContext ctx, Size parentSpacing)
    throws GeneratorException;

  StreamSource resolveValue(QueryContext ctx, Size parentSpacing)
    throws GeneratorException;

  String getText(QueryContext ctx)
    throws GeneratorException;
    
  String getKey(QueryContext ctx)
    throws GeneratorException;
  
  boolean isEnabled();
  
  Target[] resolveChildren(QueryContext ctx)
    throws GeneratorException;
}
