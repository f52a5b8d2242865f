/*
 * Evaluates a reference to a stock section from a template location, acting as a Processor for the
 * owning renderer. process must run first, because it records the mode and compiles the name,
 * parameter and passed-element expressions. Each match, flag match or count then resolves the
 * context node and obtains a StockSection. That section is either fixed (mode 0) or named by an
 * expression (mode 1); it runs with the evaluated parameters, and one StockSection instance is
 * kept cached for the next call.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.TemplateComponent;
import com.syrenix.template.StockSectionRef;
import com.syrenix.ui.StringUtils;

public class SectionQuery implements Processor {

    private StockSectionRef spec;

    private TemplateComponent location;

    private KitGenerator stockSet;

    private int mode;

    private FlexQuery stockQuery = null;

    private FlexQuery paramsQuery = null;

    private FlexQuery contextQuery = null;

    /**
     * At most one reusable StockSection; resolveSection takes it out and the evaluating methods
     * put one back.
     */
    private StockSection cachedSection = null;

    SectionQuery(StockSectionRef spec, KitGenerator stockSet) {
        this.spec = spec;
        this.location = spec.getOwner();
        this.stockSet = stockSet;
    }

    public void process(QueryElement renderer) throws GeneratorException {
        mode = spec.getMode();

        // Only mode 1 needs the section-name expression; in other modes stockQuery stays null.
        if (mode == 1)
            stockQuery = renderer.compileCaseExpression(spec.getNameExpr(), "Invalid Expression for Stock-Section");

        paramsQuery = renderer.compileQuery(spec.getParamsExpr(), QueryOptions.PARAMS_TYPE, "Invalid Expression for Passed Parameters");

        if (StringUtils.isNotBlank(spec.getPassedElementExpr()))
            contextQuery = renderer.compileClassExpression(spec.getPassedElementExpr(), "Invalid Expression for Passed Context Element");
    }

    public boolean isActive() {
        TemplateComponent section = spec.getSection();
        // Active only when a referenced section is known and its renderer has formulas; with no
        // section it reports false.
        return section != null ? ((RendererHolder)section).getRenderer().hasFormulas : false;
    }

    private StockSection resolveSection(GeneratorContextImpl context) throws GeneratorException {
        StockSection stockSection = null;

        switch (mode) {
        case 0:
            // Taking the cached instance clears the cache, so a nested evaluation that runs while
            // this one is in progress obtains its own StockSection.
            if (cachedSection != null) {
                stockSection = cachedSection;
                cachedSection = null;
            }
            else
                stockSection = StockSection.obtain(spec.getSection());
            break;
        case 1:
            {
                TemplateComponent section = null;
                if (stockQuery != null) {
                    String sectionName = null;
                    try {
                        sectionName = context.evaluateToString(stockQuery).trim();
                    } catch (FlexQueryException ex) {
                        throw ImageUtils.wrapGeneratorException(ex, location, "at Expression for Stock-Section Name");
                    }
                    // A blank name leaves section null, so the caller gets no section and reports
                    // false or a count of 0. A non-blank name that matches no stock section is an
                    // error.
                    if (sectionName.length() > 0) {
                        section = stockSet.findSection(sectionName);
                        if (section == null)
                            throw new GeneratorException(StringUtils.format("No stock-section with '%1%' name !", sectionName),
                                location, "at Expression for Stock-Section Name");
                    }
                }
                if (section != null) {
                    if (cachedSection != null) {
                        stockSection = cachedSection;
                        cachedSection = null;
                        // A reused instance is pointed at the newly named section, since the name
                        // may differ from call to call.
                        stockSection.setDefinition(section);
                    }
                    else
                        stockSection = StockSection.obtain(section);
                }
            }
            break;
        }

        return stockSection;
    }

    private GOMElementImpl resolveContext(GeneratorContextImpl context) throws GeneratorException {
        GOMElementImpl node;
        if (contextQuery != null)
            try {
                // With no passed-element expression the current node is used; a null node makes
                // the evaluating methods return false or 0 without resolving a section.
                node = context.selectNodeMatching(contextQuery, spec.getPassedElementMatching());
            } catch (SyreNixException ex) {
                throw ImageUtils.wrapGeneratorException(ex, location, "At Expression for Passed Context Element");
            }
        else
            node = context.getCurrentNode();

        return node;
    }

    private Object[] evaluateParams(GeneratorContextImpl context) throws GeneratorException {
        Object[] params = null;
        if (paramsQuery != null) {
            try {
                params = (Object[])context.evaluateObject(paramsQuery);
            } catch (FlexQueryException ex) {
                throw ImageUtils.wrapGeneratorException(ex, location, "At Expression for Passed Parameters");
            }
        }
        // Null when no parameter expression was compiled; otherwise the query result is cast to an
        // Object array.
        return params;
    }

    public boolean matches(GeneratorContextImpl context) throws GeneratorException {
        GOMElementImpl node = resolveContext(context);
        if (node == null)
            return false;

        StockSection section = resolveSection(context);
        if (section == null)
            return false;

        boolean result = section.evaluate(context, location, node, evaluateParams(context));
        // Whenever resolveSection returns a section it has left the cache empty, so the cache is
        // filled here only if a nested call refilled it during evaluation. In that case this
        // instance is released; otherwise it is reset and kept for the next call.
        if (cachedSection == null) {
            section.reset();
            cachedSection = section;
        }
        else
            section.release();

        return result;
    }

    public boolean matchesFlag(GeneratorContextImpl context, boolean useMark) throws GeneratorException {
        GOMElementImpl node = resolveContext(context);
        if (node == null)
            return false;

        StockSection section = resolveSection(context);
        if (section == null)
            return false;

        boolean result = section.evaluateFlagged(context, location, node, evaluateParams(context), useMark);
        if (cachedSection == null) {
            section.reset();
            cachedSection = section;
        }
        else
            section.release();

        return result;
    }

    public int countMatches(GeneratorContextImpl context) throws GeneratorException {
        GOMElementImpl node = resolveContext(context);
        if (node == null)
            return 0;

        StockSection section = resolveSection(context);
        if (section == null)
            return 0;

        int result = section.countRecords(context, location, node, evaluateParams(context));
        if (cachedSection == null) {
            section.reset();
            cachedSection = section;
        }
        else
            section.release();

        return result;
    }
}
