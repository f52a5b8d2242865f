package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.CallStockSection;

/**
 * All matching is delegated to a StockSection2 built from getStockSource().
 */
final public class BranchElement extends CallStockSection implements SectionProvider, QueryCondition {

    private TemplateGenerator context;
    private BranchResolver resolver;
    private StockSection2 handler;

    public BranchElement(TemplateGenerator context) {
        this.context = context;
        this.resolver = new BranchResolver(context, this);
        this.handler = new StockSection2(this.getStockSource(), context);
    }

    public AttributeItem getSection() {
        return this.resolver;
    }

    public void initialize() throws SyreNixException {
        // Runs only when the element is not enabled and isReady() holds. hasElse is set after
        // resolve because isPartial reflects the handler's resolved state.
        if(!isEnabled() && isReady()) {
            super.initialize();
            this.resolver.prepare();
            this.handler.resolve(this.resolver);
            if (this.handler.isPartial()) {
                this.resolver.hasElse = true;
            }

        }
    }

    public boolean matches(GeneratorContext ctx) throws GeneratorException {
        return this.handler.matches(ctx);
    }

    public boolean matchesWith(GeneratorContext ctx, boolean inPlace) throws GeneratorException {
        return this.handler.matchesWith(ctx, inPlace);
    }

    public int countMatches(GeneratorContext ctx) throws GeneratorException {
        return this.handler.countMatches(ctx);
    }

}
