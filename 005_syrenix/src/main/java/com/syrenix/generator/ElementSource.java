package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.app.tree.TreeNode;
import com.syrenix.element.Size;

/**
 * A tree node that supplies an element's name, text, key, value and child link areas, each
 * evaluated against the output context.
 */
public interface ElementSource extends TreeNode
{
  int getOrder();
  
  String getName(HtmlOutput ctx)
    throws GeneratorException;

  ImageInfo resolveElement(HtmlOutput ctx, Size parentSpacing)
    throws GeneratorException;

  StreamSource resolveValue(HtmlOutput ctx, Size parentSpacing)
    throws GeneratorException;

  String getText(HtmlOutput ctx)
    throws GeneratorException;
    
  String getKey(HtmlOutput ctx)
    throws GeneratorException;
  
  boolean isEnabled();
  
  LinkArea[] resolveChildren(HtmlOutput ctx)
    throws GeneratorException;
}
