/*
 * A section provider that can also build an item iterator and load image information for a
 * generator context.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.SortableVector;

public interface ContentSource extends SectionProvider
{
   ItemIterator createRenderer(GeneratorContext context) throws GeneratorException;
   
   SortableVector loadImageInfo(GeneratorContext context) throws GeneratorException;
}
