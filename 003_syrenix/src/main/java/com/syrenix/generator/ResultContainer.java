/*
 * A FontElement that supplies one NoOpResult, built with itself as source, as its section. prepare
 * runs the parent preparation and then initializes that result, but only while the element is not
 * yet prepared.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.FontElement;

public final class ResultContainer extends FontElement implements SectionProvider {
    private NoOpResult emptyResult;

    public ResultContainer(TemplateGenerator gen) {
        emptyResult = new NoOpResult(gen, this);
    }

    public AttributeItem getSection() {
        return emptyResult;
    }

    public void prepare() throws SyreNixException {
        if(!isPrepared()) {
            super.prepare();

            emptyResult.initialize();
        }
    }
}
