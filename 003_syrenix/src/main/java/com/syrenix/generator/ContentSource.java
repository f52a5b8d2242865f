package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.engine.ElementList;

/**
 * A section provider that can also create a renderer and load image information.
 */
public interface ContentSource extends SectionProvider
{
   ItemIterator createRenderer(GeneratorContext context) throws GeneratorException;
   
   ElementList loadImageInfo(GeneratorContext context) throws GeneratorException;
}
