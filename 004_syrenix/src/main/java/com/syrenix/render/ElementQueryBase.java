package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.ContainerElement;
import com.syrenix.element.ParamSettings;

import java.util.Vector;

/**
 * Base section that compiles and evaluates the queries specified
 * for a template element.
 */
abstract class ElementQueryBase extends RuleSet {

    /**
     * Constructs <code>ElementQueryBase</code>.
     * @param context the generator context.
     * @param element an element from which this section is created.
     */
    ElementQueryBase(AbstractGenerator context, TemplateComponent element) {
        // Keeps the element with its TemplateComponent type so the query accessors used in prepare and
        // checkElement can be called on it.
        super(context, element);
        this.element = element;
    }

    private static final String outputCheckerLabel = "at Output Checker Expression";
    private static final String initLabel = "at Init Expression";
    private static final String finishLabel = "at Finish Expression";

    protected TemplateComponent element;

    /**
     * Starts true, so checkElement returns null for every node until prepare has run.
     */
    private boolean skipEvaluation = true;
    private FlexQuery scopeQuery = null;

    private FlexQuery contextQuery = null;

    protected FlexQuery outputCheckerQuery = null;
    protected FlexQuery initQuery = null;
    protected FlexQuery finishQuery = null;

    boolean conditional = false;

    private TableLayout elementScope = null;

    @Override
    protected void prepare() throws GeneratorException {
        // Rule sets are prepared, and the section can become conditional, only for a single-column
        // element in multi-file generation. Otherwise conditional stays false, and hasElseBranch
        // does not count this section.
        if (element.getColumnCount() != 1 || !context.isMultiFile) {
            conditional = false;
        } else {
            super.prepare();
            conditional = hasFilters();
        }
        // A visible element, or one without a matching element type, is never evaluated:
        // checkElement then always returns null.
        skipEvaluation = element.hasMatchingEt() == false || element.isVisible();
        scopeQuery = context.template.evaluateEnablingCondition((ParamSettings) element);
        String contextElementExpr = element.getHint();
        // Each empty expression leaves its query null. For the context element, null means the
        // current element is used as is.
        if (contextElementExpr.length() > 0) {
            contextQuery = compileClassQuery(contextElementExpr, "at Context Element Expression");
        }
        String outputCheckerExpr = element.getOutputCheckerExpr();
        if (outputCheckerExpr.length() > 0) {
            // Compiled for an integer result, because evaluateOutputIndex casts the value to
            // Number.
            outputCheckerQuery = compileTyped(outputCheckerExpr, QueryConstants.INTEGER_CLASS, outputCheckerLabel);
        }
        String initExpr = element.getInitExpr();
        if (initExpr.length() > 0) {
            initQuery = compileQuery(initExpr, initLabel);
        }
        String finishExpr = element.getFinishExpr();
        if (finishExpr.length() > 0) {
            finishQuery = compileQuery(finishExpr, finishLabel);
        }
    }

    /**
     * Determines the element this section applies to. That is the current element
     * or, if a context element expression is specified, the element it returns.
     * @param queryCtx the context which specifies current element.
     * @return the element if it matches all the conditions; otherwise <code>null</code>.
     * @throws GeneratorException if exception occurs during evaluation of query(s).
     */
    final ElementNode checkElement(QueryContext queryCtx) throws GeneratorException {
        // Checks run in a fixed order: the skip flag, then the parameter scope, then the context
        // element expression, then the element type. The first one that fails returns null.
        if (skipEvaluation) {
            return null;
        }
        if (scopeQuery != null && !queryCtx.matches(scopeQuery, element)) {
            return null;
        }

        ElementNode curElement = queryCtx.currentContextNode();
        if (contextQuery != null) {
            try {
                // The context expression replaces the current element. A null result means "no
                // match", not an error.
                curElement = queryCtx.evaluateElement(contextQuery);
            } catch (SyreNixException ex) {
                // Uses the same label as at compile time, so an evaluation error points to the
                // same expression.
                throw new GeneratorException(ex, element, "at Context Element Expression");
            }
            if (curElement == null) {
                return null;
            }
        }

        // Without an element type, any element passes.
        ElementType et = element.getFormat();
        if (et != null) { // match ET if specified
            try {
                if (!curElement.matches(et)) {
                    return null; // does not match ET
                }
            } catch (DSMException ex) {
                throw new GeneratorException(ex, element);
            }
        }
        return curElement;
    }

    final int evaluateOutputIndex(QueryContext queryCtx) throws GeneratorException {
        try {
            Number number = (Number) queryCtx.executionContext.evaluateQuery(outputCheckerQuery);
            // Fractional results are truncated by intValue; for example, 2.7 gives index 2.
            return number.intValue();
        } catch (FlexQueryException ex) {
            throw new GeneratorException(ex, element, outputCheckerLabel);
        }
    }

    protected final void runInit(QueryContext queryCtx) throws GeneratorException {
        try {
            queryCtx.evaluate(initQuery);
        } catch (FlexQueryException ex) {
            throw new GeneratorException(ex, element, initLabel);
        }
    }

    protected final void runFinish(QueryContext queryCtx) throws GeneratorException {
        try {
            queryCtx.evaluate(finishQuery);
        } catch (FlexQueryException ex) {
            throw new GeneratorException(ex, element, finishLabel);
        }
    }

    /**
     * The node kind used by createNode(QueryContext, LayoutNode) is read from the element's row
     * count.
     */
    int getOrderKind() {
        return element.getRowCount();
    }

    int getFlags() {
        return element.getDepth();
    }

    public abstract boolean matches(QueryContext queryCtx, ElementNode elementNode)
            throws GeneratorException;

    public abstract boolean matches(QueryContext queryCtx, ElementNode elementNode, boolean hasFilter)
            throws GeneratorException;

    public abstract int computeValue(QueryContext queryCtx) throws GeneratorException;

    /**
     * Evaluates this <code>ruleset</code> for given <code>elementNode</code>.
     * @param queryCtx the context which decides this evaluation.
     * @param elementNode the node to be evaluated.
     * @return the computed value, or 0 if there are filter conditions which do not
     * match given <code>elementNode</code>.
     * @throws GeneratorException if an exception occurs during evaluation of query(s).
     */
    protected int evaluateWith(QueryContext queryCtx, ElementNode elementNode)
            throws GeneratorException {
        int newId;
        // enterElement reports whether it pushed a scope. Every return path below must pop it only
        // in that case.
        boolean scopePushed = queryCtx.switchElement(elementNode);
        LayoutNode layoutNode = queryCtx.layoutNode;
        // For a finished layout node only the value is computed, with no painter calls.
        if (layoutNode.finished) {
            newId = computeValue(queryCtx);
        } else {
            ElementImageGenerator painter = context.outputTarget;

            if (hasFilters()) {
                // A null result from collectFilters falls through to the unfiltered path below.
                GeneratorTarget entries[] = collectFilters(queryCtx, false);
                if (entries != null) {
                    newId = 0;
                    // Phase 0 holds while filters are matched. It is set to 2 afterwards whether
                    // or not they matched.
                    queryCtx.mode = 0;
                    // A node that fails the filters yields 0, and the painter is not called for
                    // it.
                    if (matches(queryCtx, elementNode)) {
                        queryCtx.mode = 2;
                        painter.dispatchElement(layoutNode, entries);
                        // The value is computed on both branches. flushDeferred runs only after a
                        // successful deferred render, and only after computeValue.
                        if (!painter.tryRenderDeferred(layoutNode, this)) {
                            newId = computeValue(queryCtx);
                        } else {
                            newId = computeValue(queryCtx);
                            painter.flushDeferred();
                        }
                        // Closes the dispatchElement call above with the same node and filter
                        // entries.
                        painter.handleElement(layoutNode, entries);
                    } else {
                        queryCtx.mode = 2;
                    }
                    if (scopePushed) {
                        queryCtx.endScope();
                    }
                    return newId;
                }
            }
            if (!painter.tryRenderDeferred(layoutNode, this)) {
                newId = computeValue(queryCtx);
            } else {
                newId = computeValue(queryCtx);
                painter.flushDeferred();
            }
        }
        if (scopePushed) {
            queryCtx.endScope();
        }
        return newId;
    }

    /**
     * Checks if container element has one or more conditional children.
     * @param ancestor container element from which the condition set is determined.
     * @return <code>true</code> if ancestor has at least one conditional child; otherwise
     * <code>false</code>.
     */
    boolean hasElseBranch(ContainerElement ancestor) {
        // A null ancestor counts as having no conditional children.
        if (ancestor == null) {
            return false;
        }
        Vector children = ancestor.getChildList();
        int i, len = children.size();
        for (i = 0; i < len; i++) {
            // Every child must be Sectioned; any other type fails this cast.
            Sectioned basic = (Sectioned) children.get(i);
            ElementQueryBase section = basic.getSection();
            if (section.conditional) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a layout node of the given kind.
     * @param queryCtx the context of this element.
     * @param order the kind of node to create.
     * @param linkedNode the node the new node is created from.
     * @return newly created node, or <code>null</code> for an unsupported kind.
     */
    protected LayoutNode createNode(QueryContext queryCtx, int order, LayoutNode linkedNode) {
        LayoutNode newNode = null;

        // Kinds 2 and 3 wrap the linked node, 4 to 6 and 8 build nodes from an ExpressionAction,
        // and any other kind returns null. Kind 4 does not set the element; its node gets the
        // shared table layout instead.
        switch (order) {
            case 2:
            case 3:
                newNode = queryCtx.newExpressionAction(linkedNode);
                newNode.setSource(element);
                break;

            case 4:
                // Created lazily, once per section, and shared by every block node this section
                // creates.
                if (elementScope == null) {
                    elementScope = new TableLayout(element, context);
                }
                newNode = queryCtx.newConditional((ExpressionAction) linkedNode);
                ((ConditionalNode) newNode).setParentBlock(elementScope);
                break;

            case 5:
                newNode = queryCtx.newGroupLayout((ExpressionAction) linkedNode);
                newNode.setSource(element);
                break;

            case 6:
                newNode = queryCtx.newLoopBlock((ExpressionAction) linkedNode);
                newNode.setSource(element);
                break;

            case 8:
                newNode = queryCtx.newElementGenerator((ExpressionAction) linkedNode);
                newNode.setSource(element);
                break;

            default:
                break;
        }
        return newNode;
    }

    /**
     * Creates a layout node of the kind specified for this section.
     * This method calls {@link #createNode(QueryContext, int, LayoutNode)} with that kind.
     * @param queryCtx the context of this element.
     * @param linkedNode the node the new node is created from.
     * @return newly created node.
     */
    protected LayoutNode createNode(QueryContext queryCtx, LayoutNode linkedNode) {
        return createNode(queryCtx, getOrderKind(), linkedNode);
    }

    // service methods
    FlexQuery compileTyped(String expr, Class<?> resultType, String context)
            throws GeneratorException {
        // The parameter named context hides the generator field, hence this.context.
        return this.context.template.query(expr, resultType, element, context);
    }

    /**
     * Compiles <code>expr</code> for an unspecified return type of this expression.
     * @param expr the FlexQuery expression to be evaluated.
     * @param context indicates error message context.
     * @return instance of <code>FlexQuery</code> representing compiled <code>expr</code>.
     * @throws GeneratorException if there is an exception while compiling given
     * <code>expr</code>.
     */
    FlexQuery compileQuery(String expr, String context)
            throws GeneratorException {
        return this.context.template.query(expr, element, context);
    }

    /**
     * Compiles <code>expr</code> for the {@link QueryConstants#STRING_CLASS} result type.
     * @param expr the FlexQuery expression to be evaluated.
     * @param context indicates error message context.
     * @return instance of <code>FlexQuery</code> representing compiled <code>expr</code>.
     * @throws GeneratorException if there is an exception while compiling given
     * <code>expr</code>.
     */
    FlexQuery compileGotoQuery(String expr, String context)
            throws GeneratorException {
        return this.context.template.query(expr, QueryConstants.STRING_CLASS,
                element, context);
    }

    /**
     * Compiles <code>expr</code> for the {@link QueryConstants#BOOLEAN_CLASS} result type.
     * @param expr the FlexQuery expression to be evaluated.
     * @param context indicates error message context.
     * @return instance of <code>FlexQuery</code> representing compiled <code>expr</code>.
     * @throws GeneratorException if there is an exception while compiling given
     * <code>expr</code>.
     */
    FlexQuery compileElseQuery(String expr, String context)
            throws GeneratorException {
        return this.context.template.query(expr, QueryConstants.BOOLEAN_CLASS,
                element, context);
    }

    /**
     * Compiles <code>expr</code> for the {@link QueryConstants#BINARY_CLASS} result type.
     * @param expr the FlexQuery expression to be evaluated.
     * @param context indicates error message context.
     * @return instance of <code>FlexQuery</code> representing compiled <code>expr</code>.
     * @throws GeneratorException if there is an exception while compiling given
     * <code>expr</code>.
     */
    FlexQuery compileIfQuery(String expr, String context)
            throws GeneratorException {
        return this.context.template.query(expr, QueryConstants.BINARY_CLASS,
                element, context);
    }

    /**
     * Compiles <code>expr</code> for a return type {@link GOMElement}.
     * @param expr the FlexQuery expression to be evaluated.
     * @param context indicates error message context.
     * @return instance of <code>FlexQuery</code> representing compiled <code>expr</code>.
     * @throws GeneratorException if there is an exception while compiling given
     * <code>expr</code>.
     */
    FlexQuery compileClassQuery(String expr, String context)
            throws GeneratorException {
        return this.context.template.query(expr, GOMElement.CLASS, element, context);
    }
}
