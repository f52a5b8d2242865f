/*
 * Template info that reports a page height and whether it can be split. It can also be prepared
 * with a generator context and laid out at a given body width.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;

public interface PageBreakRule extends TemplateInfo {

    int getPageHeight();

    boolean isSplittable();

    void prepare(GeneratorContextImpl gce) throws GeneratorException;

    void layout(GeneratorContextImpl gce, int bodyWidth);
}
