/*
 * A template reference that reports its level and whether it is a leaf, renders itself, and
 * applies an end level through applyLevel.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;

public interface TemplateNode extends TemplateRef
{
   int getLevel();


   boolean isLeaf();


   void render(GeneratorContext context) throws GeneratorException;


   void applyLevel(GeneratorContext context, int endLevel);
}
