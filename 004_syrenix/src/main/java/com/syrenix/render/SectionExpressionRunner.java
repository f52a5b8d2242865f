/*
 * Expands a stock section on demand. It picks the section (fixed, or found by evaluating a name
 * expression), the context element (a passed expression or the current context node) and optional
 * parameters, then delegates to a StockSectionImpl. setOutput must run first, because it reads the
 * mode and compiles the queries. matches, applyFlag and countMatches follow the same sequence, and
 * they keep at most one idle evaluator for reuse and release any extra.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseControl;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.SectionSelector;
import com.syrenix.ui.StringUtils;

/**
 * DSM section binding provider
 */
public class SectionExpressionRunner implements HyperlinkHolder {

    private static final String stockSectionMessage =
            "at Expression for Stock-Section Name";

    private static final String contextMessage =
            "at Expression for Passed Context Element";

    private static final String paramsMessage =
            "at Expression for Passed Parameters";

    private SectionSelector source;
    private TemplateComponent owner;
    private AbstractGenerator sections;
    /**
     * Copied from the selector in setOutput: 0 uses the selector's fixed section, 1 evaluates a
     * name expression, and any other value resolves no section.
     */
    private int mode;

    private FlexQuery stockSectionQuery = null;
    private FlexQuery paramsQuery = null;
    private FlexQuery contextQuery = null;
    
    //evaluator kept for reuse by the next call
    private StockSectionImpl cachedEvaluator = null;

    SectionExpressionRunner(SectionSelector src, AbstractGenerator sections) {
        this.source = src;
        this.owner = src.getOwner();
        this.sections = sections;
    }
    
    public void setOutput(ElementQueryBase parent)
            throws GeneratorException {
        mode = source.getMode();
        // The name query is compiled only in mode 1, so it stays null in every other mode.
        if (mode == 1) {
            stockSectionQuery = parent.compileGotoQuery(
                    source.getNameExpr(), stockSectionMessage);
        }
        paramsQuery = parent.compileTyped(source.getParamsExpr(),
                QueryConstants.OBJECT_ARRAY_CLASS, paramsMessage);
        // Without a passed-context expression, resolveContext falls back to the current context
        // node.
        if (StringUtils.isNotBlank(source.getPassedExpr())) {
            contextQuery = parent.compileClassQuery(
                    source.getPassedExpr(), contextMessage);
        }
    }

    /**
     * Reports the selected section node's conditional flag, or false when the selector has no
     * section.
     */
    public boolean isEmpty() {
        final BaseControl section = source.getSection();
        return (section != null) ? ((Sectioned) section).getSection().conditional
                : false;
    }
    
    /**
     * The cached evaluator is taken out of its slot (set to null) while in use, so a nested call
     * during expansion finds the slot empty and creates its own evaluator instead of sharing
     * state.
     */
    private StockSectionImpl resolveStockSection(QueryContext qc)
            throws GeneratorException {
        StockSectionImpl evaluator = null;
        switch (mode) {
        case 0:
            if (cachedEvaluator != null) {
                evaluator = cachedEvaluator;
                cachedEvaluator = null;
            }
            else {
                evaluator = StockSectionImpl.create(source.getSection());
            }
            break;
        case 1: {
            BaseControl actual = null;
            if (stockSectionQuery != null) {
                String name = null;
                try {
                    name = qc.evaluateString(stockSectionQuery);
                }
                catch (FlexQueryException ex) {
                    throw FunctionRegistry.wrapException(ex, owner, stockSectionMessage);
                }
                // A blank name yields no section, and the callers then return false or 0 without
                // error; a non-blank unknown name throws.
                name = name.trim();
                if (name.length() > 0) { //resolve to an actual section element
                    actual = (BaseControl) sections.symbolMap.get(name);
                    if (actual == null) {
                        //section name is invalid
                        String msg = StringUtils.format(
                                "Unknown stock-section '%1%'", name);
                        throw new GeneratorException(msg, owner, stockSectionMessage);
                    }
                }
            }
            if (actual != null) {
                if (cachedEvaluator != null) {
                    evaluator = cachedEvaluator;
                    cachedEvaluator = null;
                    // A cached evaluator is re-pointed at the newly named section instead of
                    // allocating another.
                    evaluator.setElement(actual);
                }
                else {
                    evaluator = StockSectionImpl.create(actual);
                }
            }
            break;
        }
        }
        return evaluator;
    }
    
    private ElementNode resolveContext(QueryContext qc)
            throws GeneratorException {
        ElementNode position = null;
        if (contextQuery != null) {
            try {
                position = qc.evaluateElement(contextQuery, source.getPassedElement());
            }
            catch (SyreNixException ex) {
                throw FunctionRegistry.wrapException(ex, owner, contextMessage);
            }
        }
        else {
            position = qc.currentContextNode();
        }
        return position;
    }
    
    private Object[] resolveParams(QueryContext qc)
            throws GeneratorException {
        Object[] params = null;
        if (paramsQuery != null) {
            try {
                params = (Object[]) qc.evaluate(paramsQuery);
            }
            catch (FlexQueryException ex) {
                throw FunctionRegistry.wrapException(ex, owner, paramsMessage);
            }
        }
        return params;
    }
    
    public boolean matches(QueryContext qc) throws GeneratorException {
        final ElementNode position = resolveContext(qc);
        // The context is checked before an evaluator is taken, so a null context takes nothing
        // from the cache.
        if (position == null) {
            return false;
        }
        
        final StockSectionImpl n = resolveStockSection(qc);
        if (n == null) {
            return false;
        }
        final boolean ret = n.expandWithDelegate(qc, owner, position,
                resolveParams(qc));
        // The evaluator is reset and kept when the slot is empty, otherwise released, so at most
        // one idle evaluator is held. For example, if a nested call stored its own evaluator
        // first, the outer one is released here.
        if (cachedEvaluator == null) {
            n.resetState();
            cachedEvaluator = n;
        }
        else {
            n.release();
        }

        return ret;
    }
    
    /**
     * Same sequence as matches, with the flag passed through to the evaluator.
     */
    public boolean applyFlag(QueryContext qc, boolean flag)
            throws GeneratorException {
        final ElementNode position = resolveContext(qc);
        if (position == null) {
            return false;
        }

        final StockSectionImpl n = resolveStockSection(qc);
        if (n == null) {
            return false;
        }
        final boolean ret = n.expandWithFlag(qc, owner, position,
                resolveParams(qc), flag);
        if (cachedEvaluator == null) {
            n.resetState();
            cachedEvaluator = n;
        }
        else {
            n.release();
        }
        
        return ret;
    }

    /**
     * Same sequence as matches but returns a count, which is 0 when no context or section
     * resolves.
     */
    public int countMatches(QueryContext qc) throws GeneratorException {
        final ElementNode position = resolveContext(qc);
        if (position == null) {
            return 0;
        }

        final StockSectionImpl n = resolveStockSection(qc);
        if (n == null) {
            return 0;
        }
        final int ret = n.countMatches(qc, owner, position, resolveParams(qc));
        if (cachedEvaluator == null) {
            n.resetState();
            cachedEvaluator = n;
        }
        else {
            n.release();
        }

        return ret;
    }

}
