/*
 * An AttributeItem whose evaluate and evaluateWith always return false and whose emit always
 * returns 0, whatever arguments are passed.
 */
package com.syrenix.generator;

import com.syrenix.element.TemplateElement;

final class NoOpResult extends AttributeItem {

    NoOpResult(TemplateGenerator gen, TemplateElement source) {
        super(gen, source);
    }

    public boolean evaluate(GeneratorContext cont, ElementNode owner) {
        return false;
    }

    public boolean evaluateWith(GeneratorContext cont, ElementNode owner, boolean onRead) {
        return false;
    }

    public int emit(GeneratorContext cont) {
        return 0;
    }
}
