/*
 * Serves as the evaluation context of a document generator: it tracks the current source node, the
 * active iterator, section block, stock-section call, layout frame and output writer, and
 * evaluates queries and location paths against the data source. Each change to that state is
 * recorded on a stack of saved entries tagged with the scope depth, and endScope restores every
 * entry saved at the depth being left, so each enterScope, beginScope or true-returning enterNode
 * must be closed by exactly one endScope. Location paths are walked recursively step by step, and
 * each candidate is made the current node so that filter queries are evaluated against it. A
 * shared visited map keeps a node from being reported twice in one call. Nodes are reference
 * counted: the current node, saved nodes and nodes handed out in node results hold references that
 * are later dropped with unref.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.locator.AttributeStep;
import com.syrenix.locator.AxisStep;
import com.syrenix.locator.LocationPath;
import com.syrenix.locator.LocationPathException;
import com.syrenix.locator.LocationRule;
import com.syrenix.locator.LocationStep;
import com.syrenix.ui.ByteArrayUtil;
import com.syrenix.ui.FilteredEnumeration;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.ObjectArrayEnumeration;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * Generator context implementing {@link GOMContext}
 * and {@link TemplateParamProvider}.
 */
public final class GeneratorContextImpl extends VariableMap
    implements GOMContext, TemplateParamProvider {
    /**
     * Owning generator; supplies the data source, parameters, templates, the class loader and the
     * query compiler, and is replaced by setGenerator together with the data source.
     */
    private KitGenerator generator;
    /**
     * Generation-wide state taken from the generator's output context; holds the call-handler and
     * class caches consulted by getCallHandler and isInstanceOfClass.
     */
    private GenerationState globals;
    /**
     * Output format whose object caches (headerCache, footerCache, textCache, tableCache,
     * imageCache) are drawn from by the obtain*Frame methods before they create a new frame.
     */
    private BaseOutputFormat pools;

    /**
     * Data source all queries and path steps read from; swapping it through setDocSpace also swaps
     * queryEvaluator, because the evaluator is obtained from and released to this object.
     */
    private QueryContext docSpace;

    /**
     * Node set explicitly by enterNode, setCurrentNode or updateCurrentNode; while null,
     * getCurrentNode and getContextElement fall back to the iterator's current element. A non-null
     * value holds one reference counted in refCount.
     */
    private GOMElementImpl currentNode = null;
    /**
     * Layout frame that output is being built into; setFrame saves the previous value so endScope
     * restores it, and bindFrame or inheritFrom point the frame's state back at this context.
     */
    LayoutBox currentFrame = null;

    // Current Nesting Level sub-Contexts
    private AbstractGOMIterator elementIterator;
    /**
     * Number of iterators pushed through setElementIterator; the iterator installed by resetFor is
     * not counted, so getIterator returns null and getIterators an empty array until one is
     * pushed.
     */
    private int iteratorDepth;
    /**
     * Cached result of getIterators, innermost first; reset to null whenever the depth changes so
     * it is rebuilt on the next request.
     */
    private AbstractGOMIterator[] iteratorArray;

    /**
     * Innermost section block; earlier blocks are reached through parentBlock, sectionDepth links
     * deep, and sectionArray caches that chain the same way iteratorArray does.
     */
    private SectionFrame sectionBlock;
    private int sectionDepth;
    private SectionFrame[] sectionArray;

    /**
     * Innermost stock-section call, chained to outer calls through parentSection; stockCallDepth
     * and stockCallArray follow the same counting and caching rule as the iterator fields.
     */
    StockSection stockCall;
    private int stockCallDepth;
    private StockSection[] stockCallArray;

    /**
     * Copied from the previous context by inheritFrom; read and written only by code outside this
     * class.
     */
    int mode = 2;

    /**
     * Element returned by getImageMapElement; this class only reads it, so it stays null unless
     * other code assigns it.
     */
    GOMElementImpl imageMapElement = null;

    /**
     * Current scope depth; raised by beginScope, enterScope and enterNode and lowered by endScope,
     * and used to tag each saved entry so that only the entries of the scope being left are
     * restored.
     */
    private int nestingLevel = 0;
    /**
     * Stack of SavedState entries, newest on top; endScope pops from the top while the entry depth
     * equals the depth being returned to.
     */
    private Stack savedStack = new Stack();

    // kinds of saved state
    private static final int FRAME_NODE = 0;
    /**
     * Each kind below selects which field SavedState.save copies and restore writes back; block
     * entries are pushed by setFrame.
     */
    private static final int FRAME_BLOCK = 1;
    private static final int FRAME_OUTPUT = 2;
    private static final int FRAME_ITERATOR = 3;
    private static final int FRAME_SECTION = 4;
    private static final int FRAME_STOCK = 5;
    /**
     * Message entries copy no field; their text takes part in equality, so the same message is
     * saved only once per depth.
     */
    private static final int FRAME_MESSAGE = 6;

    /**
     * Copies the generator's shared objects and attaches the data source; docSpace starts null, so
     * setDocSpace releases nothing and only builds the first query evaluator.
     */
    GeneratorContextImpl(KitGenerator generator) {
        this.generator = generator;
        globals = generator.outputContext;
        pools = generator.outputFormat;
        setDocSpace(generator.dataSource);
    }

    /**
     * Re-initialises this context for a new run under the given parent node: the data source is
     * reattached first so later calls use its evaluator, the parent becomes the current node, a
     * fresh base iterator comes from ElementScope, all depth counters and cached arrays are
     * cleared, and a new root element frame with no parent is obtained.
     */
    void resetFor(GOMElementImpl parent) {
        // set initial Generator Context
        setDocSpace(generator.dataSource);
        setCurrentNode(parent);
        // The base iterator is installed directly without a saved entry, so no endScope will ever
        // release it; release() does that instead.
        elementIterator = ElementScope.obtain(this, parent);
        iteratorDepth = 0;
        iteratorArray = null;
        sectionBlock = null;
        sectionDepth = 0;
        sectionArray = null;
        stockCall = null;
        stockCallDepth = 0;
        stockCallArray = null;
        // obtainElementFrame attaches the frame to this context, so it must run after the iterator
        // and node are in place.
        currentFrame = obtainElementFrame(null);
    }

    /**
     * Drops everything resetFor acquired: the current node's reference, the base iterator and the
     * section block are given back, cached arrays and the stock call are cleared, and the
     * inherited clearAll is called last.
     */
    void release() {
        if (currentNode != null) {
            currentNode.unref();
            currentNode = null;
        }
        currentFrame = null;
        if (elementIterator != null) {
            elementIterator.release();
            elementIterator = null;
            iteratorArray = null;
        }
        if (sectionBlock != null) {
            sectionBlock.release();
            sectionBlock = null;
            sectionArray = null;
        }
        stockCall = null;
        stockCallArray = null;

        clearAll();
    }

    /**
     * Continues output of an earlier context: the mode and frame are shared, the frame is rebound
     * to this context, and the earlier writer is installed through setWriter, which saves any
     * writer this context already had.
     */
    void inheritFrom(GeneratorContextImpl previous) {
        mode = previous.mode;
        currentFrame = previous.currentFrame;
        currentFrame.state = this;
        setWriter(previous.getWriter());
    }

    /*------------------------------ Context Navigation ------------------------------*/

    void setGenerator(KitGenerator generator) {
        // The data source is switched together with the generator so that queryEvaluator always
        // belongs to the current generator's data source.
        this.generator = generator;
        setDocSpace(generator.dataSource);
    }

    /**
     * Only acts on a real change; the old evaluator is released to the old data source before the
     * field is replaced, then a new evaluator is obtained from the new one. Passing the same data
     * source again keeps the existing evaluator and its state.
     */
    void setDocSpace(QueryContext docSpace) {
        if (this.docSpace != docSpace) {
            if (this.docSpace != null) {
                this.docSpace.releaseQuery(queryEvaluator);
            }
            this.docSpace = docSpace;
            rebuildQueryEvaluator();
        }
    }

    /** Returns the {@link KitGenerator} of this context. */
    public KitGenerator getGenerator() {
        return generator;
    }

    /**
     * Returns the generator's dsmInfo field typed as MeasureUnit.
     */
    public MeasureUnit getOutputSettings() {
        return generator.dsmInfo;
    }

    /**
     * Returns global Document Generation settings.
     */
    public GenerationState getGlobals() {
        return globals;
    }

    /** Returns the <code>FlexQuery</code> runner of the generator environment. */
    public FlexQueryRunner getQueryEnv() {
        // Each call goes through the generator's environment, so the runner follows any change of
        // generator made by setGenerator.
        return generator.environment.getQueryRunner();
    }

    /** Returns Writer for Target Document. */
    public ElementWriter getOutputTarget() {
        return generator.outputTarget;
    }

    /**
     * Returns {@link QueryContext} we are currently
     * drawing source data from.
     */
    public QueryContext getDocSpace() {
        return docSpace;
    }

    /** Returns the <code>DSMModel</code> of the current data source. */
    public DSMModel getTreeResolver() {
        // Reads the model from the current data source, so it throws if no data source is set.
        return docSpace.context;
    }

    /**
     * Returns the generator's query compiler field, typed here as QueryHandler.
     */
    public QueryHandler getLayoutInfo() {
        return generator.queryCompiler;
    }

    /*------------------------------ Current Nesting Level ------------------------------*/

    /**
     * Switches to another frame. The previous frame is
     * restored when the current scope ends.
     */
    public void setFrame(LayoutBox frame) {
        // Saving before assignment matters: only the first frame saved at a depth is kept, so
        // several setFrame calls in one scope all end with the frame that was current when the
        // scope began.
        saveState(FRAME_BLOCK);
        currentFrame = frame;
    }

    void bindFrame() {
        // Points the current frame's state back at this context; needed after a frame is taken
        // over from another context.
        currentFrame.state = this;
    }

    public int getFrameDepth() {
        // Returns the kind reported by the current frame; throws if no frame is set.
        return currentFrame.getKind();
    }

    public boolean isFrameFlagged() {
        return currentFrame.flagged;
    }

    public AbstractGOMIterator getElementIterator() {
        return elementIterator;
    }

    /**
     * Makes the given iterator current; the previous iterator
     * (and the current node, if any) is restored when the scope ends.
     */
    public void setElementIterator(AbstractGOMIterator iterator) {
        // When an explicit node is set it is saved and then dropped, so getCurrentNode falls
        // through to the new iterator's current element; without this the old node would hide the
        // iterator. The node is restored by endScope along with the old iterator.
        if (currentNode != null) {
            saveState(FRAME_NODE);
            if (currentNode != null) {
                // Mirrors setCurrentNode(null): the reference held by the field is dropped and the
                // node released when no references remain.
                if (--currentNode.refCount <= 0) {
                    currentNode.release();
                }
                currentNode = null;
            }
        }
        // The previous iterator is saved before being replaced; its restore releases the pushed
        // iterator and decrements iteratorDepth, which keeps the depth count matched to the saved
        // entries.
        saveState(FRAME_ITERATOR);
        elementIterator = iterator;
        ++iteratorDepth;
        iteratorArray = null;
    }

    SectionFrame pushSectionBlock() {
        // The new block is obtained from the current block and the current node before the current
        // block is saved and replaced, so the saved entry holds the outer block that endScope puts
        // back.
        SectionFrame block = SectionFrame.obtain(sectionBlock, getCurrentNode());
        saveState(FRAME_SECTION);
        sectionBlock = block;
        ++sectionDepth;
        sectionArray = null;
        return block;
    }

    /**
     * Inherits <code>sectionName</code> and <code>sourceUrl</code>
     * from the current stock-section call.
     */
    void pushStockCall(StockSection stockCall) {
        // Saves the outer call first; the new call then inherits the outer call's sectionName and
        // sourceUrl and links to it through parentSection. At the top level there is no outer
        // call, so both values come from the generator's input files path and URL and
        // parentSection is left as it is.
        saveState(FRAME_STOCK);
        if (this.stockCall != null) {
            stockCall.sectionName = this.stockCall.sectionName;
            stockCall.sourceUrl = this.stockCall.sourceUrl;
            stockCall.parentSection = this.stockCall;
        } else {
            stockCall.sectionName = generator.inputFilesPath;
            stockCall.sourceUrl = generator.inputFilesUrl;
        }
        this.stockCall = stockCall;
        ++stockCallDepth;
        stockCallArray = null;
    }

    /**
     * Opens a scope without saving anything; state changed later in the scope is saved by the
     * setters themselves and restored by the matching endScope.
     */
    public void beginScope() {
        ++nestingLevel;
    }

    /**
     * Opens a scope and saves the current node at once, so any setCurrentNode calls inside the
     * scope are undone by endScope. The path walkers call this before switching the current node
     * to each candidate.
     */
    void enterScope() {
        ++nestingLevel;
        saveState(FRAME_NODE);
    }

    /**
     * Leaves the current scope and restores the states saved in it.
     */
    public void endScope() {
        // The depth is lowered first because save tags entries with nestingLevel - 1. Example: at
        // depth 0 enterScope raises it to 1 and saves the node with depth 0; endScope lowers it to
        // 0, finds the top entry's depth equal to 0 and restores it. Entries from enclosing scopes
        // have lower depths, so the loop stops at the first one.
        --nestingLevel;
        while (!savedStack.isEmpty()) {
            SavedState top = (SavedState) savedStack.peek();
            if (top.depth != nestingLevel) {
                break;
            }
            // Entries are restored newest first, so when kinds depend on each other the state
            // comes back in reverse order of saving.
            top.restore(this);
            savedStack.pop();
            // The saved reference is cleared before the entry returns to the pool so the pooled
            // object does not keep a node, writer or frame alive.
            top.saved = null;
            GenerationState.savedStatePool.recycle(top);
        }
    }

    /*------------------------------ Access to Resolver Sub-Systems ------------------------------*/

    QueryCompiler queryEvaluator = null;

    /**
     * Evaluator bound to the current data source, with this context as its variable map, context
     * and parameter provider; it is null when no data source is set.
     */
    public QueryCompiler getQueryEvaluator() {
        return queryEvaluator;
    }

    /**
     * Obtains a new evaluator from the data source and wires this context into it, or sets null
     * when there is no data source. The previous evaluator is returned and is not released here;
     * setDocSpace releases it before calling this.
     */
    QueryCompiler rebuildQueryEvaluator() {
        QueryCompiler old = queryEvaluator;
        if (docSpace != null) {
            queryEvaluator = docSpace.obtainQuery();
            queryEvaluator.setVariableMap(this);
            queryEvaluator.setContext(this);
            queryEvaluator.setParamProvider(this);
        } else {
            queryEvaluator = null;
        }
        return old;
    }

    /**
     * Replaces the evaluator and releases the previous one to the current data source; passing the
     * current one again does nothing, so it is not released by mistake.
     */
    void setQueryEvaluator(QueryCompiler queryEvaluator) {
        if (this.queryEvaluator != queryEvaluator) {
            this.docSpace.releaseQuery(this.queryEvaluator);
            this.queryEvaluator = queryEvaluator;
        }
    }

    /**
     * Returns the empty string both for a null query and for a query that evaluates to null; any
     * other result is converted with toString.
     */
    public String evaluateToString(FlexQuery flexQuery)
        throws FlexQueryException {
        Object obj = (flexQuery != null)
            ? queryEvaluator.evaluate(flexQuery) : null;
        return (obj != null) ? obj.toString() : StringUtils.EMPTY;
    }

    /**
     * A null query counts as false here, in contrast to evaluateCondition, where a null query
     * counts as true.
     */
    public boolean matchesQuery(FlexQuery flexQuery)
        throws FlexQueryException {
        return (flexQuery != null)
            && queryEvaluator.evaluateBoolean(flexQuery);
    }

    /**
     * Returns true when no query is given or the query evaluates to true.
     */
    public boolean evaluateCondition(FlexQuery flexQuery)
        throws FlexQueryException {
        return (flexQuery == null)
            || queryEvaluator.evaluateBoolean(flexQuery);
    }

    /**
     * The query result is cast to GOMElementImpl, so a query yielding any other non-null type
     * throws ClassCastException. A node of another type than the one requested gives null, as does
     * a null type check failing; a null elementType accepts any node.
     */
    public GOMElementImpl selectNodeMatching(FlexQuery flexQuery, ElementType elementType)
        throws FlexQueryException, DSMException {
        if (flexQuery != null) {
            GOMElementImpl node = (GOMElementImpl)queryEvaluator.evaluate(flexQuery);
            if (node != null && (elementType == null || node.isOfType(elementType))) {
                return node;
            }
        }
        return null;
    }

    public GOMElementImpl evaluateNode(FlexQuery flexQuery)
        throws FlexQueryException {
        return (flexQuery != null)
            ? (GOMElementImpl)queryEvaluator.evaluate(flexQuery) : null;
    }

    public Object evaluateObject(FlexQuery flexQuery)
        throws FlexQueryException {
        return (flexQuery != null)
            ? queryEvaluator.evaluate(flexQuery) : null;
    }

    /**
     * Evaluates the query with the given node as the context node; when enterNode reports that a
     * scope was opened it is closed right after evaluation, otherwise the node was already current
     * and the query runs directly.
     */
    public Object evaluateWithNode(FlexQuery flexQuery, GOMElementImpl node)
        throws FlexQueryException {
        if (flexQuery != null) {
            if (enterNode(node)) {
                Object obj = queryEvaluator.evaluate(flexQuery);
                endScope();
                return obj;
            } else {
                return queryEvaluator.evaluate(flexQuery);
            }
        } else {
            return null;
        }
    }

    /**
     * A FlexQueryException is wrapped with the template info item and an "at Enabling Condition"
     * location; the query itself must not be null, as it is passed on unchecked.
     */
    boolean checkEnablingCondition(FlexQuery flexQuery, TemplateInfo infoItem)
        throws GeneratorException {
        try {
            return queryEvaluator.evaluateBoolean(flexQuery);
        } catch (FlexQueryException ex) {
            throw ImageUtils.wrapGeneratorException(ex, infoItem,
                "at Enabling Condition");
        }
    }

    /**
     * Collects the values, not the nodes, reached by every path, in path order. Absolute paths
     * start from the data source's root block, relative ones from baseNode. One visited map is
     * shared by all paths, so a node or attribute reached by two paths adds its values once.
     * Returns an empty array when nothing matches.
     */
    public Object[] evaluateSteps(GOMElementImpl baseNode, LocationPath[] paths)
        throws GeneratorException, DSMException {
        Vector evaluated = new Vector();
        SortableMap spareMap = GenerationState.takeSpareMap();
        for (int i = 0; i < paths.length; i++) {
            LocationPath path = paths[i];
            if (path.isAbsolute()) {
                // The root block comes with a reference that is dropped by the unref below once
                // the path is done.
                GOMElementImpl topNode = docSpace.getRootBlock();
                if (path.isEmpty()) {
                    // An absolute path with no steps yields the root's own values.
                    collectNode(topNode, evaluated, spareMap);
                } else if (enterNode(topNode)) {
                    collectSteps(path.getSteps(), 0, evaluated, spareMap);
                    endScope();
                } else {
                    collectSteps(path.getSteps(), 0, evaluated, spareMap);
                }
                topNode.unref();
            } else if (enterNode(baseNode)) {
                collectSteps(path.getSteps(), 0, evaluated, spareMap);
                endScope();
            } else {
                collectSteps(path.getSteps(), 0, evaluated, spareMap);
            }
        }
        // The spare map is returned to the shared pool; it must not be used afterwards.
        GenerationState.releaseSpareMap(spareMap);
        return evaluated.toArray();
    }

    public Object[] evaluateAll(LocationPath[] paths)
        throws GeneratorException, DSMException {
        return evaluateSteps(getCurrentNode(), paths);
    }

    /**
     * Recursive walker behind evaluateSteps: applies steps[start] to the current node and either
     * collects values, when it is the last step, or recurses with start + 1 for each candidate.
     * Attribute steps end the walk and add attribute values. Candidates are made current with
     * setCurrentNode so that filters see them.
     */
    private void collectSteps(LocationStep[] steps, int start,
        Vector output, HashMap visitedFilter
    )
        throws GeneratorException, DSMException {
        // Past the last step there is nothing to do, so an empty step list adds nothing.
        if (start >= steps.length) {
            return;
        }
        try {
            GOMElementImpl currNode = getCurrentNode();
            LocationStep step = steps[start++];
            FlexQuery filter = step.getCompiledFilter();
            // Attribute steps are terminal here: the method returns after adding the attribute's
            // values and never looks at later steps.
            if (step instanceof AttributeStep) {
                String attrName = ((AttributeStep) step).getAttrName();
                ElementAttribute position = null;
                // With a filter, the attribute node is fetched and wrapped as the current iterator
                // position inside its own scope so the filter evaluates against the attribute;
                // endScope restores the iterator whether the filter passed or not.
                if (filter != null) {
                    position = currNode.getAttributeNode(attrName, null);
                    beginScope();
                    setElementIterator(PooledAttribute.obtainWithOwner(getElementIterator(), position));
                    boolean passed = queryEvaluator.evaluateBoolean(filter);
                    // A failed filter returns the fetched attribute node to its pool before
                    // leaving, since its values will not be read.
                    if (!passed) {
                        position.recycle();
                        endScope();
                        return;
                    }
                    endScope();
                }
                // Attributes are deduplicated by the pair of owning node and attribute name, in
                // the same map that collectNode uses for nodes.
                CompoundHashKey keyItem = new CompoundHashKey(currNode, attrName);
                if (visitedFilter.containsKey(keyItem)) {
                    return;
                }
                visitedFilter.put(keyItem, null);
                Object[] attrValues;
                // When the filter already fetched the attribute node its values are read from it
                // and the node recycled; otherwise the values are read straight from the current
                // node by name. Null values are skipped either way.
                if (position != null) {
                    attrValues = position.getValues(this);
                    position.recycle();
                } else {
                    attrValues = currNode.getAttrValues(this, attrName);
                }
                for (int i = 0; i < attrValues.length; i++) {
                    Object value = attrValues[i];
                    if (value != null) {
                        output.add(value);
                    }
                }
                return;
            }
            // Every step other than an attribute step is cast to AxisStep, so any other step type
            // throws ClassCastException here.
            ElementType[] nodeTypes = ((AxisStep) step).getNodeTypes();
            // Axes 1, 3 and 4 test the current node itself before any child or descendant walk.
            // Axes 1 and 3 also fall through to the second switch below, so they combine this test
            // with the child or descendant walk; axis 4 is only this test.
            switch (step.getAxis()) {
                case 1:
                case 3:
                case 4:
                    {
                        // A current node that matches the types and passes the filter is collected
                        // when this is the last step, or used as the start of the remaining steps.
                        if (currNode.matchesAny(nodeTypes) &&
                            (filter == null || queryEvaluator.evaluateBoolean(filter))
                        ) {
                            if (start >= steps.length) {
                                collectNode(currNode, output, visitedFilter);
                            } else {
                                collectSteps(steps, start, output, visitedFilter);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // The scope opened here saves the current node, so the setCurrentNode calls made for
            // each candidate below are undone by the endScope at the end of the method.
            enterScope();
            // Axes 0 and 1 visit children, 2 and 3 descendants, 5 the nodes whose ids are stored
            // in a named attribute, and 6 the items of an enumeration produced by a formula; any
            // other axis visits nothing more.
            switch (step.getAxis()) {
                case 0:
                case 1:
                    {
                        if (start >= steps.length) {
                            // Without a filter, children are collected without being made current,
                            // since no query needs them as context.
                            RecordCursor iter = currNode.getChildren(nodeTypes);
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    // The child is made current before its filter runs because the
                                    // evaluator reads the context from this object.
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        collectNode(childNode, output, visitedFilter);
                                    }
                                    // Each node delivered by the cursor is unref'd after use;
                                    // collectNode keeps only its values, not the node.
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    collectNode(childNode, output, visitedFilter);
                                    childNode.unref();
                                }
                            }
                            // The cursor is reset once the loop ends; it is not reused afterwards
                            // in this method.
                            iter.reset();
                        } else {
                            RecordCursor iter = currNode.getChildren(nodeTypes);
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        collectSteps(steps, start, output, visitedFilter);
                                    }
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    collectSteps(steps, start, output, visitedFilter);
                                    childNode.unref();
                                }
                            }
                            iter.reset();
                        }
                    }
                    break;
                case 2:
                case 3:
                    {
                        // The descendant cursor is created once before the branches and reset
                        // after them, unlike the child case, where each branch creates its own.
                        RecordCursor iter = currNode.getDescendants(nodeTypes);
                        if (start >= steps.length) {
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        collectNode(childNode, output, visitedFilter);
                                    }
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    collectNode(childNode, output, visitedFilter);
                                    childNode.unref();
                                }
                            }
                        } else {
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        collectSteps(steps, start, output, visitedFilter);
                                    }
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    collectSteps(steps, start, output, visitedFilter);
                                    childNode.unref();
                                }
                            }
                        }
                        iter.reset();
                    }
                    break;
                case 5:
                    {
                        // The step names the attribute whose values are ids; each non-null id is
                        // looked up in the data source, limited to the step's node types, and ids
                        // with no matching element are skipped.
                        Object[] idRefs = currNode.getAttrValues(
                            this, ((AxisStep) step).getAttrName());
                        int idCount = idRefs.length;
                        if (start >= steps.length) {
                            if (filter != null) {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        // A found node is made current only for the filter;
                                        // collectNode stores its values, and the node's lookup
                                        // reference is dropped right after.
                                        GOMElementImpl referedNode = docSpace.findElementWith(idValue, nodeTypes);
                                        if (referedNode != null) {
                                            setCurrentNode(referedNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                collectNode(referedNode, output, visitedFilter);
                                            }
                                            referedNode.unref();
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode = docSpace.findElementWith(idValue, nodeTypes);
                                        if (referedNode != null) {
                                            collectNode(referedNode, output, visitedFilter);
                                            referedNode.unref();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (filter != null) {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode = docSpace.findElementWith(idValue, nodeTypes);
                                        if (referedNode != null) {
                                            setCurrentNode(referedNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                collectSteps(steps, start, output, visitedFilter);
                                            }
                                            referedNode.unref();
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode = docSpace.findElementWith(idValue, nodeTypes);
                                        if (referedNode != null) {
                                            setCurrentNode(referedNode);
                                            collectSteps(steps, start, output, visitedFilter);
                                            referedNode.unref();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    {
                        Enumeration values;
                        try {
                            // The formula is evaluated against the current node and the result
                            // cast to Enumeration; a non-null result of another type throws
                            // ClassCastException, and a query failure is rethrown as a
                            // GeneratorException located at the formula expression.
                            values = (Enumeration)evaluateObject(((AxisStep) step).getCompiledFormula());
                        } catch (FlexQueryException ex) {
                            throw new GeneratorException(ex,
                                "at formula-axis Expression");
                        }
                        // A null enumeration means no candidates; breaking here still reaches the
                        // endScope below.
                        if (values == null) {
                            break;
                        }
                        if (start >= steps.length) {
                            if (filter != null) {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    // Items that are already GOMElementImpl are used as they are
                                    // and not unref'd, since no reference was taken for them here;
                                    // items of any other type than these two are ignored.
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                collectNode(childNode, output, visitedFilter);
                                            }
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        // A raw DSMElement is wrapped into a node whose
                                        // predecessor is the current node; the wrapper is unref'd
                                        // after use whether or not it matched.
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                collectNode(childNode, output, visitedFilter);
                                            }
                                        }
                                        childNode.unref();
                                    }
                                }
                            } else {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            collectNode(childNode, output, visitedFilter);
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            collectNode(childNode, output, visitedFilter);
                                        }
                                        childNode.unref();
                                    }
                                }
                            }
                        } else {
                            if (filter != null) {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                collectSteps(steps, start, output, visitedFilter);
                                            }
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                collectSteps(steps, start, output, visitedFilter);
                                            }
                                        }
                                        childNode.unref();
                                    }
                                }
                            } else {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            collectSteps(steps, start, output, visitedFilter);
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            collectSteps(steps, start, output, visitedFilter);
                                        }
                                        childNode.unref();
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Closes the scope opened before the second switch, restoring the current node saved
            // there.
            endScope();
        } catch (FlexQueryException ex) {
            // Filter failures in any branch are reported as a GeneratorException located at the
            // step filter.
            throw new GeneratorException(ex, "at Location Step Filter");
        }
    }

    /**
     * Adds a node's values once per visited map; a node already present is skipped. Multi-valued
     * nodes contribute every non-null value in order, single-valued nodes their one value if
     * non-null. The map entry is keyed by the node and mapped to null.
     */
    private void collectNode(GOMElementImpl node, Vector outputValues,
        HashMap visitedAttrRef) throws GeneratorException, DSMException {
        if (visitedAttrRef.containsKey(node)) {
            return;
        } else {
            visitedAttrRef.put(node, null);
        }
        if (node.isMultiValued()) {
            Object[] valueRefs = node.getValues(this);
            for (int i = 0; i < valueRefs.length; i++) {
                Object valueRef = valueRefs[i];
                if (valueRef != null) {
                    outputValues.add(valueRef);
                }
            }
        } else {
            Object valueRef = node.getValue(this);
            if (valueRef != null) {
                outputValues.add(valueRef);
            }
        }
    }

    /**
     * Applies location rules to the current node and returns the nodes they reach that match
     * nodeType and query. Null and disabled rules are dropped first. Each remaining rule applies
     * only when the current node matches its types and its condition. Nodes found under a rule
     * are, when exclusive rules exist, searched again with only those rules, recursively through
     * filterRuleNodes.
     */
    SortableVector filterNodes(Object[] rules, ElementType nodeType, FlexQuery query)
        throws GeneratorException, DSMException {
        // ignore disabled rules
        int ruleCount = rules.length;
        // Both arrays are sized for the worst case; i and exclusiveRuleCount record how many
        // entries are filled. Example: with rules [A, null, B(disabled), C(exclusive)] accepted
        // holds A and C (i = 2) and excluded holds C (count 1).
        LocationRule[] accepted = new LocationRule[ruleCount];
        LocationRule[] excluded = new LocationRule[ruleCount];
        int i = 0;
        int exclusiveRuleCount = 0;
        // Exclusive rules are stored in both arrays, so they also take part in the first pass like
        // any other enabled rule.
        for (int j = 0; j < ruleCount; j++) {
            LocationRule rule = (LocationRule)rules[j];
            if (rule != null && !rule.isDisabled()) {
                accepted[i++] = rule;
                if (rule.isExclusive()) {
                    excluded[exclusiveRuleCount++] = rule;
                }
            }
        }
        SortableVector result = new SortableVector();
        SortableMap spareMap = GenerationState.takeSpareMap();
        // One output vector is reused for every rule and cleared before each; the spare map is
        // shared by all rules so a node is reached at most once across them.
        SortableVector outputValues = new SortableVector();
        GOMElementImpl currNode = getCurrentNode();
        for (int j = 0; j < i; j++) {
            LocationRule rule = accepted[j];
            try {
                // A rule whose types do not include the current node or whose condition is false
                // is skipped; a rule with no condition passes, because evaluateCondition treats
                // null as true.
                if (!currNode.matchesAny(rule.getNodeTypes()) ||
                    !evaluateCondition(rule.getQuery()))
                    continue;
            } catch (FlexQueryException ex) {
                throw new GeneratorException(ex,
                    "at Location Rule Matching Condition");
            }
            outputValues.clear();
            // Fills outputValues with the nodes the rule's path reaches from the current node;
            // each added node carries a reference.
            collectStepsInto(rule.getPath().getSteps(), 0, outputValues, spareMap);
            int k, outputCount;
            if ((outputCount = outputValues.size()) > 0) {
                // The scope saves the current node so that stepping through the found nodes below
                // does not leave the last one current.
                enterScope();
                Object[] valueRefs = outputValues.getElementData();
                for (k = 0; k < outputCount; k++) {
                    GOMElementImpl valueNode = (GOMElementImpl) valueRefs[k];
                    setCurrentNode(valueNode);
                    boolean accept = false;
                    // A null nodeType or a null query each accept everything. Accepted nodes move
                    // into the result together with their reference.
                    if (nodeType == null || valueNode.isOfType(nodeType)) {
                        try {
                            accept = query == null || queryEvaluator.evaluateBoolean(query);
                            if (accept) {
                                result.add(valueNode);
                            }
                        } catch (FlexQueryException ex) {
                            throw new GeneratorException(ex, "at Filter Expression");
                        }
                    }
                    // continue searching only under exclusive rules
                    if (exclusiveRuleCount > 0 && !valueNode.equals(currNode)) {
                        filterRuleNodes(excluded, exclusiveRuleCount,
                            nodeType, query, result, spareMap);
                    }
                    // Nodes not accepted are unref'd only after the exclusive search, since the
                    // search runs while the node is current.
                    if (!accept) {
                        valueNode.unref();
                    }
                }
                endScope();
            }
        }
        GenerationState.releaseSpareMap(spareMap);
        return result;
    }

    /**
     * Same rule pass as filterNodes, but used only with the exclusive rules and applied again from
     * each node it finds, so a chain of exclusive rules is followed as deep as it reaches.
     * Accepted nodes are added to target; the visited map is the one created by filterNodes.
     */
    private void filterRuleNodes(LocationRule[] rules, int ruleCount,
        ElementType nodeType, FlexQuery query,
        SortableVector target, HashMap visitedAttrRef)
        throws GeneratorException, DSMException {
        // A fresh output vector per call is needed because this method recurses; a shared one
        // would be cleared by the inner call while the outer loop still reads it.
        SortableVector outputValues = new SortableVector();
        GOMElementImpl currNode = getCurrentNode();
        for (int j = 0; j < ruleCount; j++) {
            LocationRule rule = rules[j];
            try {
                if (!currNode.matchesAny(rule.getNodeTypes()) ||
                    !evaluateCondition(rule.getQuery()))
                    continue;
            } catch (FlexQueryException ex) {
                throw new GeneratorException(ex,
                    "at Location Rule Matching Condition");
            }
            outputValues.clear();
            collectStepsInto(rule.getPath().getSteps(), 0, outputValues, visitedAttrRef);
            int k, outputCount;
            if ((outputCount = outputValues.size()) > 0) {
                enterScope();
                Object[] valueRefs = outputValues.getElementData();
                for (k = 0; k < outputCount; k++) {
                    GOMElementImpl valueNode = (GOMElementImpl) valueRefs[k];
                    setCurrentNode(valueNode);
                    boolean accept = false;
                    if (nodeType == null || valueNode.isOfType(nodeType)) {
                        try {
                            accept = query == null || queryEvaluator.evaluateBoolean(query);
                            if (accept) {
                                target.add(valueNode);
                            }
                        } catch (FlexQueryException ex) {
                            throw new GeneratorException(ex, "at Filter Expression");
                        }
                    }
                    // Unlike filterNodes, no check against the starting node is made before
                    // recursing.
                    filterRuleNodes(rules, ruleCount,
                        nodeType, query, target, visitedAttrRef);

                    if (!accept) {
                        valueNode.unref();
                    }
                }
                endScope();
            }
        }
    }

    /**
     * Returns the nodes, not their values, reached by the paths from currNode, with absolute paths
     * starting at the root block. Duplicates across paths are dropped through the shared spare
     * map. Every returned node carries a reference that the caller owns.
     */
    public SortableVector collectStepNodes(GOMElementImpl currNode, LocationPath[] paths)
        throws GeneratorException, DSMException {
        SortableVector output = new SortableVector();
        SortableMap spareMap = GenerationState.takeSpareMap();
        for (int i = 0; i < paths.length; i++) {
            LocationPath path = paths[i];
            if (path.isAbsolute()) {
                GOMElementImpl topNode = docSpace.getRootBlock();
                if (path.isEmpty()) {
                    // An empty absolute path yields the root itself; when the root is already
                    // present the code falls through to the unref below.
                    if (!spareMap.containsKey(topNode)) {
                        spareMap.put(topNode, null);
                        output.addElement(topNode);
                        // Continuing past the unref leaves the root's lookup reference with the
                        // output vector.
                        continue;
                    }
                } else if (enterNode(topNode)) {
                    collectStepsInto(path.getSteps(), 0, output, spareMap);
                    endScope();
                } else {
                    collectStepsInto(path.getSteps(), 0, output, spareMap);
                }
                topNode.unref();
            } else if (enterNode(currNode)) {
                collectStepsInto(path.getSteps(), 0, output, spareMap);
                endScope();
            } else {
                collectStepsInto(path.getSteps(), 0, output, spareMap);
            }
        }
        GenerationState.releaseSpareMap(spareMap);
        return output;
    }

    /**
     * Tries the paths in order and returns the first node any of them reaches, or null. An empty
     * absolute path returns the root at once together with its lookup reference. The returned node
     * carries a reference for the caller.
     */
    public GOMElementImpl findFirstStepNode(GOMElementImpl currNode, LocationPath[] paths)
        throws GeneratorException, DSMException {
        for (int i = 0; i < paths.length; i++) {
            GOMElementImpl result;
            LocationPath path = paths[i];
            if (path.isAbsolute()) {
                GOMElementImpl topNode = docSpace.getRootBlock();
                if (path.isEmpty()) {
                    return topNode;
                } else if (enterNode(topNode)) {
                    result = findFirstMatch(path.getSteps(), 0);
                    endScope();
                } else {
                    result = findFirstMatch(path.getSteps(), 0);
                }
                topNode.unref();
            } else if (enterNode(currNode)) {
                result = findFirstMatch(path.getSteps(), 0);
                endScope();
            } else {
                result = findFirstMatch(path.getSteps(), 0);
            }
            // Later paths are only tried when the earlier ones found nothing.
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Recursive walker behind collectStepNodes and the rule methods: follows the same axes as
     * collectSteps but adds the reached nodes themselves to output, each once per visited map and
     * each with a reference. Steps that are not axis steps end the walk with nothing added.
     */
    private void collectStepsInto(LocationStep[] steps, int start,
        SortableVector output, HashMap visitedAxisRef
    )
        throws GeneratorException, DSMException {
        if (start >= steps.length) {
            return;
        }
        LocationStep step = steps[start++];
        // Attribute steps yield values rather than nodes, so a path containing one adds nothing
        // from that step onwards.
        if (!(step instanceof AxisStep)) {
            return;
        }
        GOMElementImpl currNode = getCurrentNode();
        ElementType[] nodeTypes = ((AxisStep) step).getNodeTypes();
        FlexQuery filter = step.getCompiledFilter();
        try {
            switch (step.getAxis()) {
                case 1:
                case 3:
                case 4:
                    {
                        if (currNode.matchesAny(nodeTypes) &&
                            (filter == null || queryEvaluator.evaluateBoolean(filter))
                        ) {
                            if (start >= steps.length) {
                                if (!visitedAxisRef.containsKey(currNode)) {
                                    visitedAxisRef.put(currNode, null);
                                    output.addElement(currNode);
                                    // The current node was not obtained from a cursor, so a
                                    // reference is taken explicitly for the output vector.
                                    ++currNode.refCount;
                                }
                            } else {
                                collectStepsInto(steps, start, output, visitedAxisRef);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Saves the current node before the candidates below are made current; closed by the
            // endScope near the end.
            enterScope();
            switch (step.getAxis()) {
                case 0:
                case 1:
                    {
                        if (start >= steps.length) {
                            RecordCursor iter = currNode.getChildren(nodeTypes);
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    // A child already visited is not filtered again; it falls
                                    // through to the unref and is dropped.
                                    if (!visitedAxisRef.containsKey(childNode)) {
                                        setCurrentNode(childNode);
                                        if (queryEvaluator.evaluateBoolean(filter)) {
                                            visitedAxisRef.put(childNode, null);
                                            output.addElement(childNode);
                                            // Continuing skips the unref, so the cursor's
                                            // reference on the child passes to the output vector.
                                            continue;
                                        }
                                    }
                                    // Reached for children that were already visited or failed the
                                    // filter; their cursor reference is dropped.
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    if (!visitedAxisRef.containsKey(childNode)) {
                                        visitedAxisRef.put(childNode, null);
                                        output.addElement(childNode);
                                        continue;
                                    }
                                    childNode.unref();
                                }
                            }
                            iter.reset();
                        } else {
                            RecordCursor iter = currNode.getChildren(nodeTypes);
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        collectStepsInto(steps, start, output, visitedAxisRef);
                                    }
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    collectStepsInto(steps, start, output, visitedAxisRef);
                                    childNode.unref();
                                }
                            }
                            iter.reset();
                        }
                    }
                    break;
                case 2:
                case 3:
                    {
                        RecordCursor iter = currNode.getDescendants(nodeTypes);
                        if (start >= steps.length) {
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    if (!visitedAxisRef.containsKey(childNode)) {
                                        setCurrentNode(childNode);
                                        if (queryEvaluator.evaluateBoolean(filter)) {
                                            visitedAxisRef.put(childNode, null);
                                            output.addElement(childNode);
                                            continue;
                                        }
                                    }
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    if (!visitedAxisRef.containsKey(childNode)) {
                                        visitedAxisRef.put(childNode, null);
                                        output.addElement(childNode);
                                        continue;
                                    }
                                    childNode.unref();
                                }
                            }
                        } else {
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        collectStepsInto(steps, start, output, visitedAxisRef);
                                    }
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    collectStepsInto(steps, start, output, visitedAxisRef);
                                    childNode.unref();
                                }
                            }
                        }
                        iter.reset();
                    }
                    break;
                case 5:
                    {
                        Object[] idRefs = currNode.getAttrValues(
                            this, ((AxisStep) step).getAttrName());
                        int idCount = idRefs.length;
                        if (start >= steps.length) {
                            if (filter != null) {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        // Unlike collectSteps, ids are resolved with
                                        // findElementIn, which is also given the current node.
                                        GOMElementImpl referedNode = docSpace.findElementIn(idValue, nodeTypes, currNode);
                                        if (referedNode != null) {
                                            if (!visitedAxisRef.containsKey(referedNode)) {
                                                setCurrentNode(referedNode);
                                                if (queryEvaluator.evaluateBoolean(filter)) {
                                                    visitedAxisRef.put(referedNode, null);
                                                    output.addElement(referedNode);
                                                    continue;
                                                }
                                            }
                                            referedNode.unref();
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode = docSpace.findElementIn(idValue, nodeTypes, currNode);
                                        if (referedNode != null) {
                                            if (!visitedAxisRef.containsKey(referedNode)) {
                                                // The lookup reference goes to the output vector; a
                                                // node already visited has its reference dropped
                                                // instead.
                                                visitedAxisRef.put(referedNode, null);
                                                output.addElement(referedNode);
                                            } else {
                                                referedNode.unref();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (filter != null) {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode = docSpace.findElementIn(idValue, nodeTypes, currNode);
                                        if (referedNode != null) {
                                            setCurrentNode(referedNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                collectStepsInto(steps, start, output, visitedAxisRef);
                                            }
                                            referedNode.unref();
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode =
                                            docSpace.findElementIn(idValue, nodeTypes, currNode);
                                        if (referedNode != null) {
                                            setCurrentNode(referedNode);
                                            collectStepsInto(steps, start, output, visitedAxisRef);
                                            referedNode.unref();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    {
                        Enumeration values;
                        try {
                            values = (Enumeration)evaluateObject(((AxisStep) step).getCompiledFormula());
                        } catch (FlexQueryException ex) {
                            throw new GeneratorException(ex,
                                "at formula-axis Expression");
                        }
                        if (values == null) {
                            break;
                        }
                        if (start >= steps.length) {
                            if (filter != null) {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (!visitedAxisRef.containsKey(childNode) &&
                                            childNode.matchesAny(nodeTypes)
                                        ) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                visitedAxisRef.put(childNode, null);
                                                // The output receives a copy of the item placed
                                                // under the current node, while the visited map
                                                // records the item itself, so a later appearance of
                                                // the same item is still recognised.
                                                output.addElement(childNode.duplicate(currNode));
                                            }
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (!visitedAxisRef.containsKey(childNode)) {
                                            if (childNode.matchesAny(nodeTypes)) {
                                                setCurrentNode(childNode);
                                                if (queryEvaluator.evaluateBoolean(filter)) {
                                                    visitedAxisRef.put(childNode, null);
                                                    output.addElement(childNode);
                                                    // The newly wrapped element keeps its creation
                                                    // reference in the output vector; wrappers that are
                                                    // rejected or already visited are unref'd below.
                                                    continue;
                                                }
                                            }
                                        }
                                        childNode.unref();
                                    }
                                }
                            } else {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (!visitedAxisRef.containsKey(childNode)) {
                                            if (childNode.matchesAny(nodeTypes)) {
                                                visitedAxisRef.put(childNode, null);
                                                output.addElement(childNode.duplicate(currNode));
                                            }
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (!visitedAxisRef.containsKey(childNode)) {
                                            if (childNode.matchesAny(nodeTypes)) {
                                                visitedAxisRef.put(childNode, null);
                                                output.addElement(childNode);
                                                continue;
                                            }
                                        }
                                        childNode.unref();
                                    }
                                }
                            }
                        } else {
                            if (filter != null) {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                // copy the node under the current one after the filter passed
                                                childNode = childNode.duplicate(currNode);
                                                setCurrentNode(childNode);
                                                collectStepsInto(steps, start, output, visitedAxisRef);
                                                childNode.unref();
                                            }
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                collectStepsInto(steps, start, output, visitedAxisRef);
                                            }
                                        }
                                        childNode.unref();
                                    }
                                }
                            } else {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            childNode = childNode.duplicate(currNode);
                                            setCurrentNode(childNode);
                                            collectStepsInto(steps, start, output, visitedAxisRef);
                                            childNode.unref();
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            collectStepsInto(steps, start, output, visitedAxisRef);
                                        }
                                        childNode.unref();
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Restores the current node saved at the start of the second switch.
            endScope();
        } catch (FlexQueryException ex) {
            throw new GeneratorException(ex, "at Location Step Filter");
        }
    }

    private GOMElementImpl findFirstMatch(LocationStep[] steps, int start)
        throws GeneratorException, DSMException {
        // With no steps left there is nothing to match, so null is returned.
        if (start >= steps.length) {
            return null;
        }
        LocationStep step = steps[start++];
        // Only axis steps can produce a node; an attribute step ends the search with null.
        if (!(step instanceof AxisStep)) {
            return null;
        }
        GOMElementImpl result = null;
        GOMElementImpl currNode = getCurrentNode();
        ElementType[] nodeTypes = ((AxisStep) step).getNodeTypes();
        FlexQuery filter = step.getCompiledFilter();
        try {
            switch (step.getAxis()) {
                case 1:
                case 3:
                case 4:
                    {
                        if (currNode.matchesAny(nodeTypes) &&
                            (filter == null || queryEvaluator.evaluateBoolean(filter))
                        ) {
                            if (start >= steps.length) {
                                // The current node itself is the match; a reference is taken for
                                // the caller, just as nodes handed over from a cursor carry one.
                                ++currNode.refCount;
                                return currNode;
                            } else {
                                // The remaining steps are tried from the current node first; only
                                // when they find nothing does the search go on to children or
                                // descendants below.
                                result = findFirstMatch(steps, start);
                                if (result != null) {
                                    return result;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            enterScope();
            switch (step.getAxis()) {
                case 0:
                case 1:
                    {
                        if (start >= steps.length) {
                            RecordCursor iter = currNode.getChildren(nodeTypes);
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        // The break keeps the cursor's reference on the match for
                                        // the caller; the extra reference from setCurrentNode is
                                        // dropped when endScope restores the saved node.
                                        result = childNode;
                                        break;
                                    }
                                    childNode.unref();
                                }
                            } else if (iter.hasMore()) {
                                // Without a filter the first child delivered by the cursor is the
                                // answer.
                                result = iter.nextRecord();
                            }
                            iter.reset();
                        } else {
                            RecordCursor iter = currNode.getChildren(nodeTypes);
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        if ((result = findFirstMatch(steps, start)) != null) {
                                            // The match found deeper carries its own reference, so
                                            // the candidate that led to it is unref'd before the
                                            // loop ends.
                                            childNode.unref();
                                            break;
                                        }
                                    }
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if ((result = findFirstMatch(steps, start)) != null) {
                                        childNode.unref();
                                        break;
                                    }
                                    childNode.unref();
                                }
                            }
                            iter.reset();
                        }
                    }
                    break;
                case 2:
                case 3:
                    {
                        RecordCursor iter = currNode.getDescendants(nodeTypes);
                        if (start >= steps.length) {
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        result = childNode;
                                        break;
                                    }
                                    childNode.unref();
                                }
                            } else if (iter.hasMore()) {
                                result = iter.nextRecord();
                            }
                        } else {
                            if (filter != null) {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if (queryEvaluator.evaluateBoolean(filter)) {
                                        if ((result = findFirstMatch(steps, start)) != null) {
                                            childNode.unref();
                                            break;
                                        }
                                    }
                                    childNode.unref();
                                }
                            } else {
                                while (iter.hasMore()) {
                                    GOMElementImpl childNode = iter.nextRecord();
                                    setCurrentNode(childNode);
                                    if ((result = findFirstMatch(steps, start)) != null) {
                                        childNode.unref();
                                        break;
                                    }
                                    childNode.unref();
                                }
                            }
                        }
                        iter.reset();
                    }
                    break;
                case 5:
                    {
                        Object[] idRefs = currNode.getAttrValues(
                            this, ((AxisStep) step).getAttrName());
                        int idCount = idRefs.length;
                        if (start >= steps.length) {
                            if (filter != null) {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode = docSpace.findElementIn(idValue, nodeTypes, currNode);
                                        if (referedNode != null) {
                                            setCurrentNode(referedNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                result = referedNode;
                                                break;
                                            }
                                            referedNode.unref();
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode = docSpace.findElementIn(idValue, nodeTypes, currNode);
                                        if (referedNode != null) {
                                            result = referedNode;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (filter != null) {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode = docSpace.findElementIn(idValue, nodeTypes, currNode);
                                        if (referedNode != null) {
                                            setCurrentNode(referedNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                if ((result = findFirstMatch(steps, start)) != null) {
                                                    referedNode.unref();
                                                    break;
                                                }
                                            }
                                            referedNode.unref();
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < idCount; i++) {
                                    Object idValue = idRefs[i];
                                    if (idValue != null) {
                                        GOMElementImpl referedNode =
                                            docSpace.findElementIn(idValue, nodeTypes, currNode);
                                        if (referedNode != null) {
                                            setCurrentNode(referedNode);
                                            if ((result = findFirstMatch(steps, start)) != null) {
                                                referedNode.unref();
                                                break;
                                            }
                                            referedNode.unref();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    {
                        Enumeration values;
                        try {
                            values = (Enumeration)evaluateObject(((AxisStep) step).getCompiledFormula());
                        } catch (FlexQueryException ex) {
                            throw new GeneratorException(ex,
                                "at formula-axis Expression");
                        }
                        if (values == null) {
                            break;
                        }
                        if (start >= steps.length) {
                            if (filter != null) {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                // A match taken from the formula result is returned
                                                // as a copy placed under the current node rather
                                                // than as the item itself.
                                                result = childNode.duplicate(currNode);
                                                break;
                                            }
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                result = childNode;
                                                break;
                                            }
                                        }
                                        childNode.unref();
                                    }
                                }
                            } else {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            result = childNode.duplicate(currNode);
                                            break;
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            result = childNode;
                                            break;
                                        }
                                        childNode.unref();
                                    }
                                }
                            }
                        } else {
                            if (filter != null) {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                // copy the node under the current one after the filter passed
                                                childNode = childNode.duplicate(currNode);
                                                setCurrentNode(childNode);
                                                // The copy is released right after the deeper
                                                // search; any result it led to carries its own
                                                // reference.
                                                result = findFirstMatch(steps, start);
                                                childNode.unref();
                                                if (result != null)
                                                    break;
                                            }
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if (queryEvaluator.evaluateBoolean(filter)) {
                                                if ((result = findFirstMatch(steps, start)) != null) {
                                                    childNode.unref();
                                                    break;
                                                }
                                            }
                                        }
                                        childNode.unref();
                                    }
                                }
                            } else {
                                while (values.hasMoreElements()) {
                                    Object obj = values.nextElement();
                                    if (obj instanceof GOMElementImpl) {
                                        GOMElementImpl childNode = (GOMElementImpl)obj;
                                        if (childNode.matchesAny(nodeTypes)) {
                                            childNode = childNode.duplicate(currNode);
                                            setCurrentNode(childNode);
                                            result = findFirstMatch(steps, start);
                                            childNode.unref();
                                            if (result != null) {
                                                break;
                                            }
                                        }
                                    } else if (obj instanceof DSMElement) {
                                        GOMElementImpl childNode = GOMElementImpl.createWithPredecessor(docSpace, (DSMElement)obj, currNode);
                                        if (childNode.matchesAny(nodeTypes)) {
                                            setCurrentNode(childNode);
                                            if ((result = findFirstMatch(steps, start)) != null) {
                                                childNode.unref();
                                                break;
                                            }
                                        }
                                        childNode.unref();
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // endScope runs before returning in every path except the early return of the self
            // test, which happens before the scope is opened.
            endScope();
            return result;
        } catch (FlexQueryException ex) {
            throw new GeneratorException(ex, "at Location Step Filter");
        }
    }

    /**
     * Resolves the named reference for the source node type through the data source's model into
     * location paths, then has them checked against the current evaluator; both steps may throw
     * LocationPathException.
     */
    public LocationPath[] compileSteps(ElementType sourceNodeType, String referenceName)
        throws LocationPathException {
        LocationPath[] steps =
            docSpace.context.resolveProperties(sourceNodeType, referenceName);
        LocationPath.check(steps, queryEvaluator);
        return steps;
    }

    /**
     * Collects the nodes reached by the paths from base, deduplicated across paths, and returns
     * the int that ImageUtils.registerFunctions computes from that vector.
     */
    public int evaluateCount(GOMElementImpl base, LocationPath[] steps)
        throws GeneratorException, DSMException {
        return ImageUtils.registerFunctions(collectStepNodes(base, steps));
    }

    /**
     * Applies location rules (passed as Object[] and cast to LocationRule) with base as the
     * current node, filtered by node type and selector. A null base gives an empty enumeration
     * without touching the rules.
     */
    public Enumeration evaluateEnumeration(GOMElementImpl base, Object[] values, ElementType nodeType, FlexQuery selector)
        throws LocationPathException, FlexQueryException, GeneratorException, DSMException {
        if (base == null) {
            return ByteArrayUtil.EMPTY_ENUMERATION;
        }
        SortableVector vector;
        if (enterNode(base)) {
            vector = filterNodes(values, nodeType, selector);
            endScope();
        } else {
            vector = filterNodes(values, nodeType, selector);
        }
        return vector.elements();
    }

    /**
     * Turns ids into nodes of the given types. With no query the work is left to an
     * ElementEnumeration over the data source. With a query the ids are resolved at once, null ids
     * and unknown ids are skipped, and each found node is kept only if the query is true with it
     * as the current node.
     */
    public Enumeration filterElements(Object[] values,
        ElementType[] types, FlexQuery query
    )
        throws FlexQueryException, DSMException {
        if (query == null) {
            return new ElementEnumeration(docSpace, values, types);
        } else {
            Vector targetList = new Vector();
            enterScope();
            try {
                for (Object idValue : values) {
                    if (idValue != null) {
                        GOMElementImpl valueNode = docSpace.findElementWith(idValue, types);
                        if (valueNode != null) {
                            setCurrentNode(valueNode);
                            if (queryEvaluator.evaluateBoolean(query)) {
                                targetList.add(valueNode);
                                // Continuing skips the unref, so kept nodes hold their lookup
                                // reference in the returned list.
                                continue;
                            }
                            valueNode.unref();
                        }
                    }
                }
            } catch (FlexQueryException ex) {
                // The exception is marked with its location and rethrown as is; the scope opened
                // above is not closed on this path.
                ex.location = "at Filter Expression";
                throw ex;
            }
            endScope();
            return targetList.elements();
        }
    }

    /**
     * With a query, every element is cast to GOMElementImpl, made current and kept when it matches
     * the types (if any were given) and the query; the result is built at once. With only types, a
     * lazy filter keeps matching nodes and drops all other objects. With neither, the input
     * enumeration is returned unchanged.
     */
    public Enumeration filterEnumeration(Enumeration values,
        ElementType[] types, FlexQuery query
    )
        throws FlexQueryException, DSMException {
        if (query != null) {
            Vector filteredValues = new Vector();
            enterScope();
            try {
                if (types != null && types.length > 0) {
                    while (values.hasMoreElements()) {
                        GOMElementImpl valueNode = (GOMElementImpl)values.nextElement();
                        setCurrentNode(valueNode);
                        // The element is made current before the type check, so even rejected
                        // elements pass through the current node.
                        if (valueNode.matchesAny(types)) {
                            if (queryEvaluator.evaluateBoolean(query)) {
                                filteredValues.add(valueNode);
                            }
                        }
                    }
                } else {
                    while (values.hasMoreElements()) {
                        GOMElementImpl valueNode = (GOMElementImpl)values.nextElement();
                        setCurrentNode(valueNode);
                        if (queryEvaluator.evaluateBoolean(query)) {
                            filteredValues.add(valueNode);
                        }
                    }
                }
            } catch (FlexQueryException ex) {
                ex.location = "at Filter Expression";
                throw ex;
            }
            endScope();
            return filteredValues.elements();
        } else if (types != null && types.length != 0) {
            return new FilteredEnumeration(values) {
                public boolean accepts(Object value) {
                    if (value instanceof GOMElementImpl) {
                        try {
                            // A DSMException cannot leave accepts, so it is recorded on the
                            // generator as a GeneratorException and the element is dropped.
                            return ((GOMElementImpl)value).matchesAny(types);
                        } catch (DSMException ex) {
                            generator.
                                setError(new GeneratorException(ex));
                            return false;
                        }
                    }
                    return false;
                }
            };
        } else {
            return values;
        }
    }

    /**
     * Removes rows whose key, the value of rowQuery evaluated with the row as current node, was
     * already seen. A null rowQuery or an empty input returns the input unchanged. Keys are
     * compared by the spare map's equality, and a null key counts as one key.
     */
    public Enumeration distinctBy(Enumeration values,
        FlexQuery rowQuery, FlexQuery accept
    )
        throws FlexQueryException {
        if (rowQuery == null || !values.hasMoreElements()) {
            return values;
        }

        SortableMap visitByKey = GenerationState.takeSpareMap();
        Vector resultList = new Vector();
        // With an accept query, a repeated key keeps the new row only when accept is true for it,
        // and the row stored earlier for that key is then removed instead. When accept is false
        // the new row is dropped.
        if (accept != null) {
            SortableMap excludedElements = GenerationState.takeSpareMap();
            enterScope();
            do {
                GOMElementImpl nodeRow = (GOMElementImpl)values.nextElement();
                setCurrentNode(nodeRow);
                Object keyValue = queryEvaluator.evaluate(rowQuery);
                if (!visitByKey.containsKey(keyValue)) {
                    visitByKey.put(keyValue, nodeRow);
                } else if (!queryEvaluator.evaluateBoolean(accept)) {
                    continue;
                } else {
                    // put returns the row stored earlier for the key, which is marked excluded
                    // while the new row takes its place. Example: rows A(key k), B(key k, accept
                    // true), C(key j) leave resultList [A, B, C] with A excluded.
                    excludedElements.put(visitByKey.put(keyValue, nodeRow), null);
                }
                resultList.add(nodeRow);
            } while (values.hasMoreElements());
            endScope();
            if (excludedElements.size() > 0) {
                // The array has room for the rows left after exclusion; continuing the example, 3
                // - 1 = 2 slots.
                Object[] uniqueResult = new Object[resultList.size() - excludedElements.size()];
                int i = uniqueResult.length;
                // Filled from the end backwards so the original order is kept: C goes to slot 1, B
                // to slot 0, A is skipped, giving [B, C].
                for (int j = resultList.size(); --j >= 0; ) {
                    Object detectedRow = resultList.get(j);
                    if (!excludedElements.containsKey(detectedRow)) {
                        uniqueResult[--i] = detectedRow;
                    }
                }
                GenerationState.releaseSpareMap(excludedElements);
                GenerationState.releaseSpareMap(visitByKey);
                return new ObjectArrayEnumeration(uniqueResult);
            } else {
                GenerationState.releaseSpareMap(excludedElements);
            }
        } else {
            // Without an accept query the first row seen for each key wins and later rows with the
            // same key are dropped.
            enterScope();
            do {
                GOMElementImpl nodeRow = (GOMElementImpl)values.nextElement();
                setCurrentNode(nodeRow);
                Object keyValue = queryEvaluator.evaluate(rowQuery);
                if (!visitByKey.containsKey(keyValue)) {
                    visitByKey.put(keyValue, nodeRow);
                    resultList.add(nodeRow);
                }
            } while (values.hasMoreElements());
            endScope();
        }
        GenerationState.releaseSpareMap(visitByKey);
        return resultList.elements();
    }

    public ElementMap getElementMap(Object referenceName) {
        // Element maps live in the data source's cache under their reference name; null is
        // returned when none exists.
        return (ElementMap)docSpace.cache.get(referenceName);
    }

    /**
     * Like getElementMap, but a missing map raises a GeneratorException naming the reference, or
     * showing null when the name is null.
     */
    public ElementMap getElementMapOrFail(Object referenceName)
        throws GeneratorException {
        ElementMap elements =
            (ElementMap)docSpace.cache.get(referenceName);
        if (elements == null) {
            throw new GeneratorException(StringUtils.format(
                "No element map found with id '%1%'", (referenceName != null) ? referenceName.toString() : null));
        }
        return elements;
    }

    /**
     * Any existing map under the same name is replaced by the new empty one.
     */
    public ElementMap createElementMap(Object referenceName) {
        ElementMap targetList = new ElementMap();
        docSpace.cache.put(referenceName, targetList);
        return targetList;
    }

    /**
     * Creates one empty map per distinct name and returns how many distinct names there were;
     * names repeated in the array create a single map. Example: ["a", "b", "a"] creates two maps
     * and returns 2. A null array creates nothing and returns 0.
     */
    public int createElementMaps(Object[] referenceNames) {
        int mapCount = 0;
        if (referenceNames != null) {
            SortableMap createdNames = GenerationState.takeSpareMap();
            for (int i = 0; i < referenceNames.length; i++) {
                Object nameRef = referenceNames[i];
                if (!createdNames.containsKey(nameRef)) {
                    docSpace.cache.put(nameRef, new ElementMap());
                    createdNames.put(nameRef, ByteArrayUtil.PRESENT);
                }
            }
            mapCount = createdNames.size();
            GenerationState.releaseSpareMap(createdNames);
        }
        return mapCount;
    }

    /**
     * Returns true only when a map existed under the name and was removed.
     */
    public boolean removeElementMap(Object referenceName) {
        if (docSpace.cache.containsKey(referenceName)) {
            docSpace.cache.remove(referenceName);
            return true;
        } else {
            return false;
        }
    }

    /*------------------------------ Creation of Components ------------------------------*/

    ElementNode obtainElementFrame(LayoutBox parent) {
        // Frames are reused from the output format's cache when one is available, otherwise a new
        // one is created; either way it is attached to this context and the parent before use. The
        // other obtain methods follow the same pattern with their own caches.
        ElementNode newFrame = (ElementNode)pools.headerCache.obtain();
        if (newFrame == null) {
            newFrame = pools.createFormatter();
        }
        newFrame.attach(this, parent);
        return newFrame;
    }

    ElementRenderer obtainAttributeFrame(ElementNode parent) {
        ElementRenderer newFrame = (ElementRenderer)pools.footerCache.obtain();
        if (newFrame == null) {
            newFrame = pools.createSectionWriter();
        }
        newFrame.attach(this, parent);
        return newFrame;
    }

    BlockRenderer obtainValueFrame(ElementNode parent) {
        BlockRenderer newFrame = (BlockRenderer)pools.textCache.obtain();
        if (newFrame == null) {
            newFrame = pools.createCharWriter();
        }
        newFrame.attach(this, parent);
        return newFrame;
    }

    FlowBox obtainConditionFrame(ElementNode parent) {
        FlowBox newFrame = (FlowBox)pools.tableCache.obtain();
        if (newFrame == null) {
            newFrame = pools.createTextStyle();
        }
        newFrame.attach(this, parent);
        return newFrame;
    }

    ConditionalBlock obtainContextFrame(ElementNode parent) {
        ConditionalBlock newFrame = (ConditionalBlock)pools.imageCache.obtain();
        if (newFrame == null) {
            newFrame = new ConditionalBlock(pools);
        }
        newFrame.attach(this, parent);
        return newFrame;
    }

    /**
     * Maps a frame type to the obtain method that builds it: 1 and 2 give an element frame, 3 a
     * value frame, 4 a condition frame, 5 a context frame and 7 an attribute frame. Any other type
     * returns null. For every type except 1 and 2 the parent is cast to ElementNode, so another
     * parent type throws ClassCastException.
     */
    LayoutBox createFrame(int frameType, LayoutBox parent) {
        LayoutBox newFrame = null;
        switch (frameType) {
            case 1:
            case 2:
                newFrame = obtainElementFrame(parent);
                break;
            case 3:
                newFrame = obtainValueFrame((ElementNode)parent);
                break;
            case 4:
                newFrame = obtainConditionFrame((ElementNode)parent);
                break;
            case 5:
                newFrame = obtainContextFrame((ElementNode)parent);
                break;
            case 7:
                newFrame = obtainAttributeFrame((ElementNode)parent);
                break;
            default:
                break;
        }
        return newFrame;
    }

    /*------------------------------ GOM Context Interface ------------------------------*/

    public FlexCallHandler getCallHandler(String className)
        throws SyreNixException {
        // Handlers are cached in the global state under the data source's cache key plus the class
        // name, so each data source gets its own instance. The class must implement
        // FlexCallHandler and have a no-argument constructor. Lookup and type errors are reported
        // as SyreNixException with their message, and creation or init errors with their cause. A
        // handler whose init fails is not cached.
        String callKey = docSpace.getCacheKey() + className;
        // The cache is shared through the global state, so one handler instance serves every
        // context reading the same data source.
        FlexCallHandler handler = (FlexCallHandler)globals.callHandlerCache.get(callKey);
        if (handler == null) {
            ClassLoader classLoader = generator.environment.getClassLoader();
            Class handlerClass;
            try {
                try {
                    handlerClass = classLoader.loadClass(className);
                } catch (ClassNotFoundException ex) {
                    throw new Exception(StringUtils.format(
                        "Class '%1%' not found !", className));
                }
                // The loaded class is checked against FlexCallHandler before any instance is made,
                // so a wrong class fails with a message rather than a ClassCastException.
                if (!FlexCallHandler.class.isAssignableFrom(handlerClass))
                    throw new Exception(StringUtils.format(
                        "Class '%1%' does not implement interface\n'%2%' !",
                        className, FlexCallHandler.class.getName()));
            } catch (Exception ex) {
                throw new SyreNixException(StringUtils.format(
                    "Cannot create an instance of Call Handler Class.\n%1%", ex.getMessage()));
            }
            try {
                // Instantiation and init share one catch so that any failure, including errors
                // thrown by init, is reported with its cause and the handler is not stored.
                handler = (FlexCallHandler)handlerClass.newInstance();
                handler.initCallHandler(this);
            } catch (Throwable ex) {
                throw new SyreNixException(StringUtils.format(
                    "Cannot create an instance of class '%1%'.", className), ex);
            }
            globals.callHandlerCache.put(callKey, handler);
        }
        return handler;
    }

    /**
     * Loaded classes are cached by name in the global state; a class that cannot be found raises
     * SyreNixException and nothing is cached, so the lookup is repeated on the next call.
     */
    public boolean isInstanceOfClass(Object value, String className)
        throws SyreNixException {
        Class theClass = (Class)globals.classCache.get(className);
        if (theClass == null) {
            ClassLoader classLoader = generator.environment.getClassLoader();
            try {
                theClass = classLoader.loadClass(className);
            } catch (ClassNotFoundException ex) {
                throw new SyreNixException(StringUtils.format(
                    "Class '%1%' not found !", className));
            }
            globals.classCache.put(className, theClass);
        }
        return theClass.isInstance(value);
    }

    /** Returns a StockSection by name
     * or throws <code>SyreNixException</code> if such section cannot be found. */
    public StockSection getStockSection(String sectionName)
        throws SyreNixException {
        // Looks the section up on the generator by name and wraps it in a new StockSection on
        // every call; a missing section raises SyreNixException.
        com.syrenix.template.StockSection section = generator.findSection(sectionName);
        if (section == null) {
            throw new SyreNixException(StringUtils.format(
                "No stock-section with '%1%' name !", sectionName));
        }
        return StockSection.create(section);
    }

    /**
     * The previous writer is saved only if one exists, so the first writer a context receives is
     * not undone by endScope. Within one scope only the first replacement saves, so endScope
     * restores the writer that was active when the scope began.
     */
    public void setWriter(TextOutput writer) {
        if (this.writer != null) {
            saveState(FRAME_OUTPUT);
        }
        this.writer = writer;
    }

    /**
     * Wraps the PrintWriter in a new TextOutput and installs it through setWriter, so the previous
     * writer is saved for the scope.
     */
    public void setPrintWriter(PrintWriter writer) {
        setWriter(new TextOutput(writer));
    }

    public TextOutput getWriter() {
        return this.writer;
    }

    /**
     * Output is collected in the given buffer through a new TextOutput; the previous writer is
     * restored at endScope.
     */
    public void setBufferWriter(StringBuffer buffer) {
        setWriter(new TextOutput(buffer));
    }

    /**
     * Returns the current writer's character count; throws if no writer is set.
     */
    public long getOutputLength() {
        return writer.charCount;
    }

    /**
     * Empty text is skipped; the text must not be null, since its length is read first.
     */
    public void writeText(String text) {
        if (text.length() > 0) {
            writer.write(text);
        }
    }

    /**
     * Placeholders in the format are filled by StringUtils.format; an empty result writes nothing.
     * The other writeFormatted overloads behave the same with more arguments.
     */
    public void writeFormatted(String format, String arg) {
        String result = StringUtils.format(format, arg);
        if (result.length() > 0) {
            writer.write(result);
        }
    }

    public void writeFormatted(String format,
        String arg1, String arg2) {
        String result = StringUtils.format(format, arg1, arg2);
        if (result.length() > 0) {
            writer.write(result);
        }
    }

    public void writeFormatted(String format,
        String arg1, String arg2, String arg3) {
        String result = StringUtils.format(format, arg1, arg2, arg3);
        if (result.length() > 0) {
            writer.write(result);
        }
    }

    public void writeFormattedArray(String format, String[] args) {
        String result = StringUtils.format(format, args);
        if (result.length() > 0) {
            writer.write(result);
        }
    }

    /**
     * Delegates to the writer's ensureLineStart.
     */
    public void flushWriter() {
        writer.ensureLineStart();
    }

    /**
     * Passes the flag to the writer's ensureLineBreak.
     */
    public void writeBoolean(boolean suppressLineBreak) {
        writer.ensureLineBreak(suppressLineBreak);
    }

    /**
     * Unlike writeText, this goes through writeLine and is called even for empty text.
     */
    public void writeRaw(String text) {
        writer.writeLine(text);
    }

    /**
     * The formatted result is written with writeLine whatever its length, unlike the
     * writeFormatted family, which skips empty results.
     */
    public void writeFormattedSplit(String pattern, String firstValue) {
        writer.writeLine(StringUtils.format(pattern, firstValue));
    }

    public void writeFormattedSplit(String pattern,
        String firstValue, String secondValue) {
        writer.writeLine(StringUtils.format(pattern, firstValue,
            secondValue));
    }

    public void writeFormattedSplit(String pattern, String firstValue,
        String secondValue, String thirdValue) {
        writer.writeLine(StringUtils.format(pattern, firstValue,
            secondValue, thirdValue));
    }

    public void writeFormattedSplit(String pattern, String[] values) {
        writer.writeLine(StringUtils.format(pattern, values));
    }

    /*------------------------------ Target Document Interface ---------------------------*/

    private TextOutput writer = null;

    /** Returns value of global template parameter. */
    public Object getParamValue(String parameterName) throws SyreNixException {
        // Delegates to the generator, which may throw SyreNixException for the named parameter.
        return generator.getParameterValue(parameterName);
    }

    /*------------------------------ <code>GOMContext</code> Implementation ---------------------------*/

    public GOMElement getContextElement() {
        // Same choice as getCurrentNode: the explicit node wins, otherwise the current iterator's
        // element.
        return (currentNode != null)
            ? currentNode
            : elementIterator.getCurrentElement();
    }

    public GOMElement getImageMapElement() {
        return imageMapElement;
    }

    public GOMElement getRootElement() {
        return generator.getRootElement();
    }

    /**
     * Returns the evaluator of the output target's element context, which may be a different
     * context from this one.
     */
    public GOMContext getRootContext() {
        return generator.outputTarget.elementContext.evaluator;
    }

    /**
     * Returns the evaluator of the generator held in the global state.
     */
    public GOMContext getMainContext() {
        return globals.generator.evaluator;
    }

    /**
     * The base iterator from resetFor is hidden: only iterators pushed through setElementIterator
     * count.
     */
    public GOMIterator getIterator() {
        return (iteratorDepth > 0) ? elementIterator : null;
    }

    /**
     * Builds the array by following parent links from the innermost iterator, iteratorDepth steps.
     * Example: with depth 2 the result is [current, current.parent]. The array is cached until the
     * depth changes.
     */
    public GOMIterator[] getIterators() {
        if (iteratorArray == null) {
            iteratorArray = new AbstractGOMIterator[iteratorDepth];
            AbstractGOMIterator iterator = elementIterator;
            for (int i = 0; i < iteratorDepth; i++) {
                iteratorArray[i] = iterator;
                iterator = iterator.parent;
            }
        }
        return iteratorArray;
    }

    public GOMSectionBlock getSectionBlock() {
        return sectionBlock;
    }

    /**
     * Same construction as getIterators, following parentBlock links sectionDepth times, innermost
     * first.
     */
    public GOMSectionBlock[] getSectionBlocks() {
        if (sectionArray == null) {
            sectionArray = new SectionFrame[sectionDepth];
            SectionFrame frame = sectionBlock;
            for (int i = 0; i < sectionDepth; i++) {
                sectionArray[i] = frame;
                frame = frame.parentBlock;
            }
        }
        return sectionArray;
    }

    public GOMStockSection getStockSectionCall() {
        return stockCall;
    }

    /**
     * Follows parentSection links stockCallDepth times, innermost call first; cached until the
     * next push or restore.
     */
    public GOMStockSection[] getStockSectionCalls() {
        if (stockCallArray == null) {
            stockCallArray = new StockSection[stockCallDepth];
            StockSection frame = stockCall;
            for (int i = 0; i < stockCallDepth; i++) {
                stockCallArray[i] = frame;
                frame = frame.parentSection;
            }
        }
        return stockCallArray;
    }

    /*------------------------------ Additional <code>GOMContext</code> Support ---------------------------*/

    /** Method <code>getOutputInfo</code>. */
    public GOMOutputInfo getOutputInfo() {
        // The generator itself serves as the output info.
        return generator;
    }

    /** Method <code>getTemplate</code>. */
    public Template getTemplate() {
        return generator.getTemplate();
    }

    /** Method <code>getDSM</code>. */
    public DSM getDSM() {
        // Reads the model from the current data source, not from the generator, so it follows
        // setDocSpace.
        return docSpace.dsm;
    }

    /** Method <code>createElement</code>. */
    public GOMElement createElement(DSMElement baseElement) {
        // Wraps the element against the generator's data source, which can differ from the current
        // docSpace.
        return GOMElementImpl.create(generator.dataSource, baseElement);
    }

    /*------------------------------ State Persistence ------------------------------*/

    private void saveState(int stateType) {
        // Entries come from a shared pool or are created new; when save finds an equal entry
        // already on the stack nothing is pushed and the entry goes straight back to the pool.
        SavedState savedState = (SavedState)GenerationState.savedStatePool.obtain();
        if (savedState == null) {
            savedState = new SavedState();
        }
        if (!savedState.save(this, stateType, null)) {
            GenerationState.savedStatePool.recycle(savedState);
        }
    }

    /**
     * Pushes a message entry at the current depth; an equal message already saved at that depth
     * prevents a second entry.
     */
    private void pushMessage(String message) {
        SavedState savedState = (SavedState)GenerationState.savedStatePool.obtain();
        if (savedState == null) {
            savedState = new SavedState();
        }
        if (!savedState.save(this, FRAME_MESSAGE, message)) {
            GenerationState.savedStatePool.recycle(savedState);
        }
    }

    /**
     * Moves the reference from the old node to the new one: the old one is released once its count
     * drops to zero and the new one gains a reference. Nothing is saved, so callers that need the
     * old node back must save it first, as enterScope does.
     */
    void setCurrentNode(GOMElementImpl node) {
        if (currentNode != node) {
            if (currentNode != null) {
                if (--currentNode.refCount <= 0) {
                    currentNode.release();
                }
            }
            if (node != null) {
                node.refCount++;
            }
            currentNode = node;
        }
    }

    // changes the current node; saves the previous one first when saveNeeded is true
    public boolean updateCurrentNode(GOMElementImpl node, boolean saveNeeded) {
        // Changes the node only when the effective current node would change; when no explicit
        // node is set and the given node is the iterator's current element nothing happens. The
        // save is done at most once, and the returned flag is false once it has been done.
        if (node != currentNode
            && (currentNode != null || node != elementIterator.getCurrentElement())) {
            if (saveNeeded) {
                saveState(FRAME_NODE);
                saveNeeded = false;
            }
            if (currentNode != null) {
                if (--currentNode.refCount <= 0) {
                    currentNode.release();
                }
            }
            if (node != null) {
                node.refCount++;
            }
            currentNode = node;
        }
        return saveNeeded;
    }

    // returns true if a new scope was entered (must be closed with endScope())
    boolean enterNode(GOMElementImpl node) {
        // Returns false, opening no scope, when the node is already current, either explicitly or
        // as the iterator's element while no explicit node is set. Otherwise it opens a scope that
        // saves the old node and makes the given node current, and returns true.
        if (node != currentNode) {
            if (currentNode == null) {
                if (node == elementIterator.getCurrentElement()) {
                    return false;
                }
            }
            enterScope();
            if (currentNode != null) {
                if (--currentNode.refCount <= 0) {
                    currentNode.release();
                }
            }
            if (node != null) {
                node.refCount++;
            }
            currentNode = node;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The explicit node takes precedence; without one the current iterator's element is the
     * current node.
     */
    public GOMElementImpl getCurrentNode() {
        return (currentNode != null)
            ? currentNode
            : elementIterator.getCurrentElement();
    }

    /**
     * Returns the current iterator's default node.
     */
    public ElementAttribute getCurrentPosition() {
        return elementIterator.getDefaultNode();
    }

    /**
     * One entry on the save stack: the depth it belongs to, the kind of state and the saved value.
     * Entries are pooled in GenerationState and reused after restore.
     */
    private static final class SavedState {
        /**
         * Scope depth the entry belongs to, one less than nestingLevel at the time of saving, so
         * that endScope matches it after lowering the level.
         */
        int depth;
        int kind;
        /**
         * Holds the message text of a message entry and is null for the other kinds; it only takes
         * part in equality.
         */
        Object ElementTypeRef; // message of a message frame
        /**
         * The saved field value; for node entries it holds a reference taken at save time.
         */
        Object saved;

        /**
         * Two entries are equal when depth and kind match, and for message entries also the text.
         * Stack.search relies on this, so it decides which saves are skipped as duplicates. Any
         * object that is not a SavedState would throw ClassCastException.
         */
        public boolean equals(Object compared) {
            SavedState ref = (SavedState)compared;
            boolean result = depth == ref.depth
                && kind == ref.kind;
            if (result) {
                if (kind == FRAME_MESSAGE) {
                    result = ElementTypeRef.
                        equals(ref.ElementTypeRef);
                }
            }
            return result;
        }

        public SavedState() {
        }

        /**
         * Records the kind and depth, then searches the stack for an equal entry; when one exists
         * nothing is saved and false is returned. Otherwise the field selected by the kind is
         * copied, a saved node gains a reference, and the entry is pushed.
         */
        boolean save(GeneratorContextImpl gen, int kind, String message) {
            this.kind = kind;
            this.ElementTypeRef = message;
            depth = gen.nestingLevel - 1;
            // Only the first save of a kind at a depth is kept, so the value restored at endScope
            // is the one that was current when the scope began.
            if (gen.savedStack.search(this) >= 0)
            {
                return false;
            }
            switch (kind) {
                case FRAME_NODE:
                    saved = gen.currentNode;
                    if (saved != null) {
                        ++((GOMElementImpl) saved).refCount;
                    }
                    break;
                case FRAME_BLOCK:
                    saved = gen.currentFrame;
                    break;
                case FRAME_OUTPUT:
                    saved = gen.writer;
                    break;
                case FRAME_ITERATOR:
                    saved = gen.elementIterator;
                    break;
                case FRAME_SECTION:
                    saved = gen.sectionBlock;
                    break;
                case FRAME_STOCK:
                    saved = gen.stockCall;
                    break;
                default:
                    break;
            }
            gen.savedStack.push(this);
            return true;
        }

        /**
         * Writes the saved value back into the field selected by the kind. Iterator and section
         * entries release the value being replaced and lower their depth counters, and every kind
         * with a cached array clears it.
         */
        void restore(GeneratorContextImpl gen) {
            switch (kind) {
                case FRAME_NODE:
                    GOMElementImpl restored = (GOMElementImpl)saved;
                    GOMElementImpl origin = gen.currentNode;
                    // When another node is current its reference is dropped and the saved
                    // reference passes to the field. When the saved node is still current it
                    // already holds a reference, so the extra one taken at save time is removed.
                    if (origin != restored) {
                        if (origin != null) {
                            origin.unref();
                        }
                    } else if (restored != null) {
                        --restored.refCount;
                    }
                    gen.currentNode = restored;
                    break;
                case FRAME_BLOCK:
                    gen.currentFrame = (LayoutBox)saved;
                    break;
                case FRAME_OUTPUT:
                    gen.writer = (TextOutput)saved;
                    break;
                case FRAME_ITERATOR:
                    // The iterator pushed in this scope is released before the outer one returns;
                    // the depth is lowered to match the pop.
                    gen.elementIterator.release();
                    gen.elementIterator = (AbstractGOMIterator)saved;
                    --gen.iteratorDepth;
                    gen.iteratorArray = null;
                    break;
                case FRAME_SECTION:
                    gen.sectionBlock.release();
                    gen.sectionBlock = (SectionFrame)saved;
                    --gen.sectionDepth;
                    gen.sectionArray = null;
                    break;
                case FRAME_STOCK:
                    gen.stockCall = (StockSection)saved;
                    --gen.stockCallDepth;
                    gen.stockCallArray = null;
                    break;
                default:
                    break;
            }
        }
    }
}
