/*
 * Renderer holder that can also build, for a generator context, an element scope for layout and a
 * sortable vector for style.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.SortableVector;

public interface LayoutProvider extends RendererHolder {

    ElementScope createLayout(GeneratorContextImpl generatorContext) throws GeneratorException;

    SortableVector createStyle(GeneratorContextImpl generatorContext) throws GeneratorException;
}
