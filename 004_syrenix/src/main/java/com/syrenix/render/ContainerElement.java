package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.StockSectionCall;

/**
 * Wraps an AlternativeFormulaExpression around a SectionExpressionRunner built from getStockControl(). resolve prepares it
 * only when isVisible() is false.
 */
final public class ContainerElement extends StockSectionCall implements Sectioned {

    private AlternativeFormulaExpression embedded;

    public ContainerElement(AbstractGenerator context) {
        this.embedded = new AlternativeFormulaExpression(context, this, new SectionExpressionRunner(this.getStockControl(), context));
    }

    public ElementQueryBase getSection() {
        return this.embedded;
    }

    public void resolve() throws SyreNixException {

        if(this.isVisible()) return;

        super.resolve();
        this.embedded.prepare();
    }

}
