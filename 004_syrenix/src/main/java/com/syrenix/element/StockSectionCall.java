/*
 * Formula element that calls a stock section chosen through a SectionSelector it owns. Each
 * lifecycle step (copying, events, resolving, reading and writing fields) runs the base class part
 * and hands the same step to the selector, so the two stay in step.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

//
// Element for invoking stock sections
//
public class StockSectionCall extends FormulaElement
{
    /**
     * Owned by this element and built with it as owner; it is assigned only in the constructors.
     */
    private SectionSelector stockControl;

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Construction

    public StockSectionCall() {
        stockControl = new SectionSelector(this);
    }

    private StockSectionCall(StockSectionCall src) {
        super(src);
        // The copy gets its own selector, built from the source's and owned by the new element, so
        // the two elements do not share one instance.
        stockControl = new SectionSelector(this, src.stockControl);
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Accessing

// getKindName

    protected String getKindName()
    //----------------------------------------------------------------------------------------------------------------------
    {
        // The selector's text fills the %1% placeholder, so the kind name follows the current
        // selection.
        return StringUtils.format("Call Stock-Section %1% Control", stockControl.toString());
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // getStockControl()

    public SectionSelector getStockControl() {
        return stockControl;
    }

    // Interface Element API -----------------------------------------------------------------------------------------------------------

    public int getKind() {
        return KIND_CALL_STOCK_SECTION_CONTROL;
    }

    public TemplateComponent copy() {
        return new StockSectionCall(this);
    }


    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Querying API

// acceptsMatch - Check if the stock-section selector matches an element type
// Returns  : true if it matches

    public boolean acceptsMatch(ElementType et) {
        return (stockControl.matchesElement(et));
    }


    public boolean hasMatchingEt() {
        // True only when the element has a type and the selector has been set; if either is
        // missing, the result is false.
        return (getType() != null && stockControl.isSet());
    }


    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Notifications

    public void handleEvent(int kind, Object[] args)
    //---------------------------------------------------------
    {
        // The base element handles the event first; the selector then sees the same kind and
        // arguments.
        super.handleEvent(kind, args);

        stockControl.onEvent(kind, args);
    }


    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Input/Output stream

    public void resolve() throws SyreNixException {
        super.resolve();
        // The selector resolves after the base element.
        stockControl.resolve();
    }


    public boolean readField(int field, TemplateTokenizer tokenizer)
            throws TemplateException, IOException
    //------------------------------------------------------------------
    {
        // The selector gets the first chance at every field token; only tokens it declines reach
        // the base class.
        if (stockControl.readField(field, tokenizer))
            return (true);

        return (super.readField(field, tokenizer));
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------

    protected void writeExtra(TemplateDumpWriter out) {
        // The only extra output is the selector's own fields.
        stockControl.writeFields(out);
    }

}
