package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.TypeRegistry;

/**
 * Binds the generator of the included document (BaseOutputFormat.getSection) to the data model of
 * the generator that includes it. The included document's template is built into the product as
 * hidden data, which this source does not hold, so binding reports that the template is not
 * available; the included document is generated only for output files that collected macro ids
 * (see ElementImageGenerator.processElement).
 */
final class SectionBinder {
    private SectionBinder() {
    }

    static void bind(AbstractGenerator section, TypeRegistry model) throws GeneratorException {
        throw new GeneratorException("The template of the included document is not available");
    }
}
