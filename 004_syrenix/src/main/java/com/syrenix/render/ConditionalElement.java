package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ControlElement;

/**
 * All matching is delegated to a SectionExpressionRunner built from getControlModel().
 */
final public class ConditionalElement extends ControlElement implements Sectioned, Selector {

    private AbstractGenerator context;
    private ExpressionWrapper resolver;
    private SectionExpressionRunner handler;

    public ConditionalElement(AbstractGenerator context) {
        this.context = context;
        this.resolver = new ExpressionWrapper(context, this);
        this.handler = new SectionExpressionRunner(this.getControlModel(), context);
    }

    public ElementQueryBase getSection() {
        return this.resolver;
    }

    public void resolve() throws SyreNixException {
        // Runs only when the element is not visible and hasMatchingEt() holds. conditional is set after
        // setOutput because isEmpty reflects the handler's resolved state.
        if(!isVisible() && hasMatchingEt()) {
            super.resolve();
            this.resolver.prepare();
            this.handler.setOutput(this.resolver);
            if (this.handler.isEmpty()) {
                this.resolver.conditional = true;
            }

        }
    }

    public boolean matches(QueryContext ctx) throws GeneratorException {
        return this.handler.matches(ctx);
    }

    public boolean applyFlag(QueryContext ctx, boolean inPlace) throws GeneratorException {
        return this.handler.applyFlag(ctx, inPlace);
    }

    public int countMatches(QueryContext ctx) throws GeneratorException {
        return this.handler.countMatches(ctx);
    }

}
