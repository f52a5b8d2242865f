/*
 * An action handler that gives an image's kind, text and label, and for a given size produces a
 * layout FileTarget and a measured StreamSource; it also reports emptiness and returns child
 * targets.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Size;
import com.syrenix.option.ActionHandler;

public interface ImageSource extends ActionHandler
{
   int getKind();


   String getText(GeneratorContext context) throws GeneratorException;


   FileTarget layout(GeneratorContext context, Size size) throws GeneratorException;


   StreamSource measure(GeneratorContext context, Size size) throws GeneratorException;


   String getLabel(GeneratorContext context) throws GeneratorException;


   boolean isEmpty();


   Target[] getChildren(GeneratorContext context) throws GeneratorException;
}
