/*
 * Holds the evaluation state of one generator while it renders: the current context element, a
 * chain of item iterators, section blocks and stock-section calls, the active layout node and the
 * output writer, plus an ExecutionContext bound to the document context in which FlexQuery objects
 * are evaluated. Nested work opens a scope with beginScope or beginScopeWithState, changes state
 * through setters that record the old value once per depth in savedStates, and calls endScope to
 * put it back. Location paths and location rules are walked recursively over self, child, link and
 * formula axes, gathering values or nodes, with a shared buffer so a node is not counted twice.
 * The same object is exposed to templates as a GOMContext through registerFunctions, and it also
 * builds pooled layout nodes, caches call handlers and manages element indexes.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.api.template.TemplateParamInfo;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.api.util.PairHashKey;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.element.BaseControl;
import com.syrenix.element.TemplateParameter;
import com.syrenix.location.AttributeStep;
import com.syrenix.location.AxisStep;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationRule;
import com.syrenix.location.Step;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.FilteredEnumeration;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * Element references are counted by hand. A node made the context element has its refCount raised,
 * and the node it replaces is released. Nodes that the path walkers add to a result list, or
 * return as a single result, keep the reference they came with, so the caller releases or disposes
 * them.
 */
public final
class QueryContext extends VariableMap
    implements GOMContext
{
    /**
     * Replaced by setGenerator, which also rebinds the document context; most getters read through
     * this field, so it must be set before they are called.
     */
    AbstractGenerator generator;
    private GenerationSession session;
    private BaseOutputFormat outputFormat;
    private DocumentContext documentContext;
    /**
     * Null means the current node is the iterator's context node, and currentContextNode and
     * getContextElement fall back to it. While set, this object holds one reference to the node,
     * raised on entry and released when the node is replaced.
     */
    private ElementNode contextElement = null;
    /**
     * Created in begin and swapped by setLayoutNode, which saves the old value for endScope;
     * copyFrom shares another context's node and points its frame at this context.
     */
    LayoutNode layoutNode = null;
    private ItemIterator iterator;
    /**
     * Number of iterators pushed through setItemIterator since begin. The iterator begin creates
     * is not counted, so getIterator returns null until a push, and getIterators walks exactly
     * this many parent links.
     */
    private int iteratorCount;
    /**
     * Array built lazily by getIterators and dropped whenever the top iterator or the count
     * changes, so a stale chain is never returned.
     */
    private ItemIterator[] iteratorsCache;
    private SectionBlock sectionBlock;
    /**
     * Section blocks follow the same scheme as iterators: a count of entered blocks and a lazily
     * built array that is dropped on every enter or restore.
     */
    private int sectionBlockCount;
    private SectionBlock[] sectionBlocksCache;
    StockSectionImpl stockSectionCall;
    /**
     * Stock-section calls use the same count-and-cache scheme; getStockSectionCalls walks
     * parentSection links this many times.
     */
    int stockSectionCallCount;
    private StockSectionImpl[] stockSectionCallsCache;
    /**
     * Starts at 2 and is set back to 2 by reset; isSuppressed reports true for any other value,
     * and copyFrom copies it from another context.
     */
    int mode = 2;
    /**
     * Current scope depth, raised by beginScope and beginScopeWithState and lowered by endScope.
     * Saved entries are tagged with depth - 1 so that the endScope closing their scope restores
     * them.
     */
    private int depth = 0;
    /**
     * When non-null, getElementNode returns it instead of the current context node; reset clears
     * it.
     */
    ElementNode imageMapElement = null;
    /**
     * Stack of SavedState entries, newest on top. saveState pushes at most one entry per depth tag
     * and kind, and endScope pops the entries whose tag equals the depth it returns to.
     */
    private Stack savedStates = new Stack();
    /**
     * Kinds of saved state; each kind selects the field that saveState copies and endScope
     * restores.
     */
    private final static int STATE_ELEMENT = 0;
    private final static int STATE_LAYOUT = 1;
    private final static int STATE_WRITER = 2;
    private final static int STATE_ITERATOR = 3;
    private final static int STATE_SECTION = 4;
    private final static int STATE_STOCK_SECTION = 5;
    /**
     * Bound by bindExecutionContext each time the document context changes, after the previous one
     * is handed back to the old document context; null when there is no document context.
     */
    ExecutionContext executionContext = null;
    /**
     * Labels given to GeneratorException so an error names where the query failed: the formula of
     * a formula axis, a step filter, or a rule's matching condition.
     */
    private final static String FORMULA_AXIS_CONTEXT =
        "at Formula-Axis Expression";
    private static final String FILTER_STEP_CONTEXT =
        "at Location Step Filter";
    private static final String RULE_MATCH_CONTEXT =
        "at Location Rule Matching Condition";
    /**
     * Null until first set. setWriter saves the previous writer only when one exists, so the first
     * writer installed is not undone by endScope.
     */
    private OutputWriter writer = null;

    /**
     * Copies the session and output format from the generator and binds an execution context at
     * the generator's dsmWrapper. begin must still be called before any query that needs a context
     * node or an iterator.
     */
    QueryContext(AbstractGenerator generator)
    {
        this.generator = generator;
        session = generator.outputSession;
        outputFormat = generator.outputFormat;
        setDocumentContext(generator.dsmWrapper);
    }

    /**
     * Prepares the context for one run from contextElement. The base iterator comes from
     * GroupedField.create and is not counted in iteratorCount, the section and stock-section
     * chains start empty, and the root layout node is an ExpressionAction for multi-file output or
     * a NoOpFilter otherwise.
     */
    final void begin(ElementNode contextElement)
    {
        // Rebinding first means a generator changed through setGenerator is taken into account;
        // setDocumentContext does nothing if the context is unchanged.
        setDocumentContext(generator.dsmWrapper);
        setContextElement(contextElement);
        iterator = GroupedField.create(this, contextElement);
        iteratorCount = 0;
        iteratorsCache = null;
        sectionBlock = null;
        sectionBlockCount = 0;
        sectionBlocksCache = null;
        stockSectionCall = null;
        stockSectionCallCount = 0;
        stockSectionCallsCache = null;
        if (generator.isMultiFile) {
            layoutNode = newExpressionAction(null);
        }
        else {
            layoutNode = newFilter(null);
        }
    }


    /**
     * Undoes begin: releases the context element and the current section block, clears the
     * iterator, drops the caches and clears the variables. The counts are left as they are,
     * because begin resets them.
     */
    final void end()
    {
        if (contextElement != null) {
            contextElement.release();
            contextElement = null;
        }
        layoutNode = null;
        if (iterator != null) {
            iterator.clear();
            iterator = null;
            iteratorsCache = null;
        }
        if (sectionBlock != null) {
            sectionBlock.release();
            sectionBlock = null;
            sectionBlocksCache = null;
        }
        stockSectionCall = null;
        stockSectionCallsCache = null;
        clearVariables();
    }


    /**
     * Continues another context's output: mode, layout node and writer are taken over, and the
     * layout node's frame is pointed here. setWriter saves any writer this context already had, so
     * a matching endScope can restore it.
     */
    final void copyFrom(QueryContext other)
    {
        mode = other.mode;
        layoutNode = other.layoutNode;
        layoutNode.frame = this;
        setWriter(other.getWriter());
    }


    /**
     * Switching generators rebinds the document context to the new generator's dsmWrapper; the
     * session and output format kept from the constructor are not changed.
     */
    final void setGenerator(AbstractGenerator generator)
    {
        this.generator = generator;
        setDocumentContext(generator.dsmWrapper);
    }


    /**
     * Does nothing when the same context is passed again. Otherwise the current execution context
     * is released at the old document context before a new one is created, so only one execution
     * context is held at a time.
     */
    final void setDocumentContext(DocumentContext docContext)
    {
        if (documentContext != docContext) {
            if (documentContext != null)
                documentContext.releaseContext(executionContext);
            documentContext = docContext;
            bindExecutionContext();
        }
    }


    public AbstractGenerator getGenerator()
    {
        return generator;
    }


    public BaseOutputFormat getOutputFormat()
    {
        return outputFormat;
    }


    public LengthUnit getLengthUnit()
    {
        return generator.queryContext;
    }


    public GenerationSession getSession()
    {
        return session;
    }


    public QueryFactory getQueryFactory()
    {
        return generator.context.getImageProvider();
    }


    public ElementImageGenerator getOutputTarget()
    {
        return generator.outputTarget;
    }


    /**
     * Reads the output target's currentImage on each call, so the value follows whichever file the
     * target is writing at that moment.
     */
    public SourceFile getSourceFile()
    {
        return generator.outputTarget.currentImage;
    }


    public DocumentContext getDocumentContext()
    {
        return documentContext;
    }


    /**
     * The type registry is read from the bound document context, so it follows setDocumentContext.
     */
    public TypeRegistry getTypeRegistry()
    {
        return documentContext.documentContext;
    }


    /**
     * The previous node is saved under STATE_LAYOUT once per scope depth, so a caller that opened
     * a scope gets it back from endScope.
     */
    public void setLayoutNode(LayoutNode node)
    {
        saveState(STATE_LAYOUT);
        layoutNode = node;
    }


    /**
     * Points the current layout node's frame at this context; copyFrom does the same after taking
     * over another context's node.
     */
    final void attachLayoutNode()
    {
        layoutNode.frame = this;
    }


    public int getLayoutType()
    {
        return layoutNode.getType();
    }


    public boolean isLayoutFinished()
    {
        return layoutNode.finished;
    }


    /**
     * Unlike getIterator, this returns the base iterator created by begin even when nothing has
     * been pushed.
     */
    public ItemIterator getItemIterator()
    {
        return iterator;
    }


    /**
     * Pushing an iterator first saves and releases the explicit context element, so that
     * currentContextNode falls back to the new iterator's context node. The old iterator is saved
     * too, and endScope clears the pushed one, restores the old one and lowers iteratorCount.
     */
    public void setItemIterator(ItemIterator iter)
    {
        if (contextElement != null) {
            saveState(STATE_ELEMENT);
            if (contextElement != null) {
                contextElement.release();
                contextElement = null;
            }
        }
        saveState(STATE_ITERATOR);
        this.iterator = iter;
        // Raising the count and dropping the cache keep getIterators in step with the new top
        // iterator.
        iteratorCount++;
        iteratorsCache = null;
    }


    /**
     * The new block's parent is the current block and its node is the current context node. The
     * old block is saved, so endScope releases the new block and makes its parent current again.
     * The returned block is the one now current.
     */
    final SectionBlock enterSectionBlock()
    {
        SectionBlock block = SectionBlock.create(sectionBlock,
                                                 currentContextNode());
        saveState(STATE_SECTION);
        sectionBlock = block;
        sectionBlockCount++;
        sectionBlocksCache = null;
        return block;
    }


    /**
     * A nested call inherits sectionName and location from the enclosing call and links to it
     * through parentSection; a top-level call takes them from the generator's inputPath and
     * inputUrl. The old call is saved first so endScope can restore it and lower the count.
     */
    final void enterStockSection(StockSectionImpl section)
    {
        saveState(STATE_STOCK_SECTION);
        if (stockSectionCall != null) {
            section.sectionName = stockSectionCall.sectionName;
            section.location = stockSectionCall.location;
            section.parentSection = stockSectionCall;
        }
        else {
            section.sectionName = generator.inputPath;
            section.location = generator.inputUrl;
        }
        stockSectionCall = section;
        stockSectionCallCount++;
        stockSectionCallsCache = null;
    }


    /**
     * Changes the context element without saving state, so callers open a scope with
     * beginScopeWithState first when the old element must come back. Passing the node already set
     * does nothing, which keeps its count from being raised twice. A null node clears the element
     * so currentContextNode reads the iterator again.
     */
    void setContextElement(ElementNode contextElement)
    {
        if (this.contextElement != contextElement) {
            if (this.contextElement != null)
                this.contextElement.release();
            if (contextElement != null)
                contextElement.refCount++;
            this.contextElement = contextElement;
        }
    }


    /**
     * Switches only when node is not already the effective current node; with no explicit element,
     * that node is the iterator's context node. The first switch with save set records the old
     * element at the current depth and returns false, telling the caller that the save is done. In
     * every other case save comes back unchanged, so a caller that passes its flag back on each
     * call saves only once.
     */
    public boolean switchElement(ElementNode node, boolean save)
    {
        if (node != contextElement
            && (contextElement != null
                || node != iterator.getContextNode()))
        {
            if (save) {
                saveState(STATE_ELEMENT);
                save = false;
            }
            if (contextElement != null)
                contextElement.release();
            if (node != null)
                node.refCount++;
            contextElement = node;
        }
        return save;
    }


    /**
     * Uses the same switch test, but opens a scope of its own and returns true when it does. The
     * callers here pair a true result with one endScope. A false result means the node was already
     * current and no scope was opened.
     */
    boolean switchElement(ElementNode node)
    {
        if (node != contextElement
            && (contextElement != null
                || node != iterator.getContextNode()))
        {
            beginScopeWithState();
            if (contextElement != null)
                contextElement.release();
            if (node != null)
                node.refCount++;
            contextElement = node;
            return true;
        }
        return false;
    }


    /**
     * An explicit element set by a switch or by setContextElement takes precedence over the
     * iterator's context node. No extra reference is taken for the returned node.
     */
    public ElementNode currentContextNode()
    {
        return (contextElement != null
                ? contextElement
                : iterator.getContextNode());
    }


    public DocAttribute currentResult()
    {
        return iterator.getResult();
    }


    // Remembers the given part of the state once per scope depth so that
    // endScope() can restore it.
    private void saveState(int state)
    {
        // A pooled SavedState is reused; a null from the pool means a fresh one is made.
        SavedState ss = (SavedState)GenerationSession.savedStatePool.pop();
        if (ss == null)
            ss = new SavedState();
        // Tagged with the depth that endScope returns to when this scope closes. For example,
        // after one beginScope the depth is 1, the entry is tagged 0, and the next endScope lowers
        // the depth to 0 and restores it. A save made outside any scope is tagged -1.
        ss.depth = depth - 1;
        ss.kind = state;
        // search relies on SavedState.equals, which compares the depth tag and kind only. A second
        // change of the same kind in the same scope therefore keeps the first saved value, and the
        // unused object goes back to the pool.
        if (savedStates.search(ss) < 0) {
            switch (state) {
            case STATE_ELEMENT:
                ElementNode element = contextElement;
                // The saved element gets its own reference, which endScope either hands to the
                // restored field or drops if the element turns out unchanged.
                ss.value = element;
                if (element != null)
                    element.refCount++;
                break;
            case STATE_LAYOUT:
                ss.value = layoutNode;
                break;
            case STATE_WRITER:
                ss.value = writer;
                break;
            case STATE_ITERATOR:
                ss.value = iterator;
                break;
            case STATE_SECTION:
                ss.value = sectionBlock;
                break;
            case STATE_STOCK_SECTION:
                ss.value = stockSectionCall;
                break;
            }
            savedStates.push(ss);
        }
        else
            GenerationSession.savedStatePool.push(ss);
    }


    /**
     * Opens a scope without saving anything; setters called inside it save state tagged with the
     * new depth minus one.
     */
    public void beginScope()
    {
        depth++;
    }


    /**
     * Opens a scope and saves the context element at once, so the element loops below can call
     * setContextElement freely and rely on endScope to restore the original.
     */
    void beginScopeWithState()
    {
        depth++;
        saveState(STATE_ELEMENT);
    }


    /**
     * Lowers the depth and restores, newest first, every saved entry tagged with the new depth,
     * stopping at the first entry with another tag. Each call pairs with one beginScope or
     * beginScopeWithState; the tags are only correct if that pairing holds.
     */
    public void endScope()
    {
        depth--;
        while (!savedStates.isEmpty()) {
            SavedState ss = (SavedState)savedStates.peek();
            if (ss.depth != depth)
                break;
            switch (ss.kind) {
            case STATE_ELEMENT:
                ElementNode element = (ElementNode)ss.value;
                // If the element changed, the one held now is released and the saved reference
                // becomes the field's. If it is the same node, the extra reference saveState took
                // is removed by lowering the count directly.
                if (contextElement != element) {
                    if (contextElement != null)
                        contextElement.release();
                    contextElement = element;
                }
                else if (element != null)
                    element.refCount--;
                break;
            case STATE_LAYOUT:
                layoutNode = (LayoutNode)ss.value;
                break;
            case STATE_WRITER:
                writer = (OutputWriter)ss.value;
                break;
            case STATE_ITERATOR:
                // The iterator pushed in this scope is cleared before the saved one becomes
                // current again.
                iterator.clear();
                iterator = (ItemIterator)ss.value;
                iteratorCount--;
                iteratorsCache = null;
                break;
            case STATE_SECTION:
                // The block entered in this scope is released, and the saved parent, which may be
                // null, becomes current.
                sectionBlock.release();
                sectionBlock = (SectionBlock)ss.value;
                sectionBlockCount--;
                sectionBlocksCache = null;
                break;
            case STATE_STOCK_SECTION:
                stockSectionCall = (StockSectionImpl)ss.value;
                stockSectionCallCount--;
                stockSectionCallsCache = null;
                break;
            }
            // The entry is popped only after it is restored, and its value is nulled before
            // pooling so the pool holds no node, writer or iterator.
            savedStates.pop();
            ss.value = null;
            GenerationSession.savedStatePool.push(ss);
        }
    }


    /**
     * This context is registered with the new ExecutionContext as the pushed context, the context
     * and the current object, so that the queries evaluated through it run against this object.
     */
    private void bindExecutionContext()
    {
        if (documentContext != null) {
            executionContext = documentContext.createExecutionContext();
            executionContext.pushContext(this);
            executionContext.setContext(this);
            executionContext.setCurrent(this);
        }
        else
            executionContext = null;
    }


    public ExecutionContext getExecutionContext()
    {
        return executionContext;
    }


    /**
     * A null query or a null result gives the empty string; any other result is converted with
     * toString.
     */
    public String evaluateString(FlexQuery query)
        throws FlexQueryException
    {
        Object result = (query != null
                         ? executionContext.evaluateQuery(query)
                         : null);
        return (result != null ? result.toString() : StringUtils.EMPTY);
    }


    /**
     * A missing query counts as false here, while test below counts it as true, which suits
     * optional conditions that pass by default.
     */
    public boolean isTrue(FlexQuery query)
        throws FlexQueryException
    {
        return (query != null
                && executionContext.test(query));
    }


    public boolean test(FlexQuery query)
        throws FlexQueryException
    {
        return (query == null
                || executionContext.test(query));
    }


    /**
     * Returns null when the query is null, gives null, or gives a node that does not match type; a
     * null type accepts any node. The result is cast to ElementNode, so a query giving another
     * kind of object throws ClassCastException.
     */
    public ElementNode evaluateElement(FlexQuery query, ElementType type)
        throws FlexQueryException, DSMException
    {
        if (query != null) {
            ElementNode result =
                (ElementNode)executionContext.evaluateQuery(query);
            if (result != null
                && (type == null || result.matches(type)))
            {
                return result;
            }
        }
        return null;
    }


    public ElementNode evaluateElement(FlexQuery query)
        throws FlexQueryException
    {
        return (query != null
                ? (ElementNode)executionContext.evaluateQuery(query)
                : null);
    }


    public Object evaluate(FlexQuery query)
        throws FlexQueryException
    {
        return (query != null
                ? executionContext.evaluateQuery(query)
                : null);
    }


    /**
     * Runs the query with context as the current node. switchElement opens a scope only when
     * context differs from the effective current node, and that scope is closed right after
     * evaluation; otherwise the query runs directly.
     */
    public Object evaluateIn(FlexQuery query, ElementNode context)
        throws FlexQueryException
    {
        if (query != null) {
            if (switchElement(context)) {
                Object result = executionContext.evaluateQuery(query);
                endScope();
                return result;
            }
            return executionContext.evaluateQuery(query);
        }
        return null;
    }


    /**
     * A query failure is rethrown as a GeneratorException labelled as an enabling condition and
     * tied to the template reference cause.
     */
    final boolean matches(FlexQuery query, TemplateRef cause)
        throws GeneratorException
    {
        try {
            return executionContext.test(query);
        }
        catch (FlexQueryException e) {
            throw FunctionRegistry.wrapException(e, cause,
                                                 "at Enabling Condition");
        }
    }


    /**
     * Relative paths start at the current node.
     */
    public Object[] evaluateSteps(LocationPath[] paths)
        throws GeneratorException, DSMException
    {
        return evaluateSteps(currentContextNode(), paths);
    }


    /**
     * Gathers the values, not the nodes, reached by each path, in path order, and returns them as
     * one array. A single buffer is shared by all paths, so a node, or a node and attribute name
     * pair, reached by two paths adds its values once. Absolute paths start at the root, and an
     * empty absolute path contributes the root's own values.
     */
    public Object[] evaluateSteps(ElementNode start, LocationPath[] paths)
        throws GeneratorException, DSMException
    {
        Vector values = new Vector();
        SortableMap buffer = GenerationSession.obtainBuffer();
        for (int i = 0; i < paths.length; i++) {
            LocationPath path = paths[i];
            if (path.isAbsolute()) {
                // The root reference from getRootElement is released once its path is done,
                // whichever branch ran.
                ElementNode root = documentContext.getRootElement();
                if (path.isEmpty())
                    addValues(root, values, buffer);
                else {
                    if (switchElement(root)) {
                        collectStepValues(path.getSteps(), 0, values, buffer);
                        endScope();
                    }
                    else
                        collectStepValues(path.getSteps(), 0, values, buffer);
                }
                root.release();
                continue;
            }
            // A relative path runs from start, inside a scope only when start was not already
            // current.
            if (switchElement(start)) {
                collectStepValues(path.getSteps(), 0, values, buffer);
                endScope();
                continue;
            }
            collectStepValues(path.getSteps(), 0, values, buffer);
        }
        // The buffer goes back to the session before returning, so it must not be kept.
        GenerationSession.releaseBuffer(buffer);
        return values.toArray();
    }


    /**
     * Applies step i to the current node and, for each node the step reaches, makes it current and
     * recurses into the next step, adding values only after the last step. Recursion depth equals
     * the number of steps. Every node made current inside a scope is replaced by the original at
     * the matching endScope.
     */
    private void collectStepValues(Step[] steps, int i, Vector values,
                                   HashMap buffer)
        throws GeneratorException, DSMException
    {
        try {
            if (i >= steps.length)
                return;
            ElementNode ctxNode = currentContextNode();
            Step step = steps[i++];
            FlexQuery rule = step.getCompiledFilter();
            // An attribute step ends the walk. With a filter, the attribute is wrapped as the
            // value of a temporary iterator so the filter can read it; setItemIterator inside the
            // plain beginScope saves the element and iterator, and endScope restores both before
            // the result is used.
            if (step instanceof AttributeStep) {
                String name = ((AttributeStep)step).getName();
                if (rule != null) {
                    DocAttribute attribute = ctxNode.findAttribute(name);
                    beginScope();
                    ItemIterator current = getItemIterator();
                    setItemIterator(PooledAttributeNode
                                    .wrapAttributeValue(current, attribute));
                    boolean result = executionContext.test(rule);
                    endScope();
                    if (result) {
                        // The key set on PairHashKey.EMPTY only serves the lookup; a clone is
                        // stored so the map entry does not share that object with later lookups.
                        PairHashKey key = PairHashKey.EMPTY.set(ctxNode, name);
                        if (!buffer.containsKey(key)) {
                            buffer.put(key.clone(), null);
                            Object[] attrValues = attribute.getValues(this);
                            for (int j = 0; j < attrValues.length; j++) {
                                Object value = attrValues[j];
                                if (value != null)
                                    values.add(value);
                            }
                        }
                    }
                    // The attribute found for the filter is released whether or not it passed.
                    attribute.release();
                }
                else {
                    // Without a filter the node's values for that attribute name are read
                    // directly, still once per node and name.
                    PairHashKey key = PairHashKey.EMPTY.set(ctxNode, name);
                    if (!buffer.containsKey(key)) {
                        buffer.put(key.clone(), null);
                        Object[] attrValues =
                            ctxNode.getAttributeValues(this, name);
                        for (int j = 0; j < attrValues.length; j++) {
                            Object value = attrValues[j];
                            if (value != null)
                                values.add(value);
                        }
                    }
                }
                return;
            }
            ElementType[] types = ((AxisStep)step).getElementTypes();
            // Axis flags: 1 = self, 2/4 = children (2: immediate ones),
            // 8 = attribute references; other values denote a formula axis.
            int axis = step.getAxis();
            // Any of the low three bits selects the self and child axes; a step may test the
            // current node itself and then its children in the same pass.
            if ((axis & 7) != 0) {
                if ((axis & Step.SELF) != 0
                    && ctxNode.matchesAnyOf(types))
                {
                    // At the last step a matching current node adds its values; before that the
                    // walk continues from the same node, since self does not move.
                    if (rule == null || executionContext.test(rule)) {
                        if (i >= steps.length)
                            addValues(ctxNode, values, buffer);
                        else
                            collectStepValues(steps, i, values, buffer);
                    }
                }
                // Bits 2 and 4 select the child walk: with Step.CHILD set, getChildren is used,
                // otherwise getChildrenMatching. The scope lets each child become the context
                // element and restores the original at endScope.
                if ((axis & 6) != 0) {
                    beginScopeWithState();
                    QueryIterator iter =
                        ((axis & Step.CHILD) != 0
                         ? ctxNode.getChildren(types)
                         : ctxNode.getChildrenMatching(types));
                    // At the last step, children that pass the filter add their values; at an
                    // earlier step each matching child becomes current and the walk continues from
                    // it.
                    if (i >= steps.length) {
                        if (rule != null) {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                setContextElement(child);
                                if (executionContext.test(rule))
                                    addValues(child, values, buffer);
                                // Each child from the iterator is released after use; the context
                                // element took its own reference through setContextElement.
                                child.release();
                            }
                        }
                        else {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                // Without a filter no child needs to become current, because only
                                // its values are read.
                                addValues(child, values, buffer);
                                child.release();
                            }
                        }
                    }
                    else if (rule != null) {
                        while (iter.hasNext()) {
                            ElementNode child = iter.next();
                            setContextElement(child);
                            if (executionContext.test(rule))
                                collectStepValues(steps, i, values, buffer);
                            child.release();
                        }
                    }
                    else {
                        while (iter.hasNext()) {
                            ElementNode child = iter.next();
                            setContextElement(child);
                            collectStepValues(steps, i, values, buffer);
                            child.release();
                        }
                    }
                    iter.reset();
                    endScope();
                }
            }
            else if (axis == Step.LINK) {
                // The link axis reads reference values through the step's attribute matcher and
                // resolves each with documentContext.findNode against the step's types. Null
                // references and those that resolve to nothing are skipped, and resolved nodes are
                // released after use.
                beginScopeWithState();
                Object[] refs = ((AxisStep)step).getAttributeMatcher()
                    .getValues(ctxNode, this);
                int count = refs.length;
                if (i >= steps.length) {
                    if (rule != null) {
                        for (int j = 0; j < count; j++) {
                            Object ref = refs[j];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext.findNode(ref, types);
                            if (child != null) {
                                setContextElement(child);
                                if (executionContext.test(rule))
                                    addValues(child, values, buffer);
                                child.release();
                            }
                        }
                    }
                    else {
                        for (int j = 0; j < count; j++) {
                            Object ref = refs[j];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext.findNode(ref, types);
                            if (child != null) {
                                addValues(child, values, buffer);
                                child.release();
                            }
                        }
                    }
                }
                else if (rule != null) {
                    for (int j = 0; j < count; j++) {
                        Object ref = refs[j];
                        if (ref == null)
                            continue;
                        ElementNode child =
                            documentContext.findNode(ref, types);
                        if (child != null) {
                            setContextElement(child);
                            if (executionContext.test(rule))
                                collectStepValues(steps, i, values, buffer);
                            child.release();
                        }
                    }
                }
                else {
                    for (int j = 0; j < count; j++) {
                        Object ref = refs[j];
                        if (ref == null)
                            continue;
                        ElementNode child =
                            documentContext.findNode(ref, types);
                        if (child != null) {
                            setContextElement(child);
                            collectStepValues(steps, i, values, buffer);
                            child.release();
                        }
                    }
                }
                endScope();
            }
            else {
                // Any other axis value evaluates the step's compiled formula with the current node
                // as context and expects an Enumeration or null. ElementNode items are used as
                // they are, DSMElement items are wrapped under the current node with
                // ElementNode.createChild and released afterwards, and other item types are
                // ignored.
                beginScopeWithState();
                Enumeration en;
                try {
                    en = (Enumeration)
                        evaluate(((AxisStep)step).getCompiledFormula());
                }
                catch (FlexQueryException e) {
                    // A failure in the formula is labelled as a formula-axis error, not a filter
                    // error, before the outer catch sees anything.
                    throw new GeneratorException(e, FORMULA_AXIS_CONTEXT);
                }
                // A null enumeration contributes nothing.
                if (en != null) {
                    if (i >= steps.length) {
                        if (rule != null) {
                            while (en.hasMoreElements()) {
                                Object child = en.nextElement();
                                if (child instanceof ElementNode) {
                                    ElementNode childNode =
                                        (ElementNode)child;
                                    if (childNode.matchesAnyOf(types)) {
                                        setContextElement(childNode);
                                        if (executionContext.test(rule))
                                            addValues(childNode, values,
                                                      buffer);
                                    }
                                }
                                else if (child instanceof DSMElement) {
                                    ElementNode childNode =
                                        ElementNode
                                        .createChild(documentContext,
                                                     (DSMElement)child,
                                                     ctxNode);
                                    if (childNode.matchesAnyOf(types)) {
                                        setContextElement(childNode);
                                        if (executionContext.test(rule))
                                            addValues(childNode, values,
                                                      buffer);
                                    }
                                    childNode.release();
                                }
                            }
                        }
                        else {
                            while (en.hasMoreElements()) {
                                Object child = en.nextElement();
                                if (child instanceof ElementNode) {
                                    ElementNode childNode =
                                        (ElementNode)child;
                                    if (childNode.matchesAnyOf(types))
                                        addValues(childNode, values, buffer);
                                }
                                else if (child instanceof DSMElement) {
                                    ElementNode childNode =
                                        ElementNode
                                        .createChild(documentContext,
                                                     (DSMElement)child,
                                                     ctxNode);
                                    if (childNode.matchesAnyOf(types))
                                        addValues(childNode, values, buffer);
                                    childNode.release();
                                }
                            }
                        }
                    }
                    else if (rule != null) {
                        while (en.hasMoreElements()) {
                            Object child = en.nextElement();
                            if (child instanceof ElementNode) {
                                ElementNode childNode =
                                    (ElementNode)child;
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    if (executionContext.test(rule))
                                        collectStepValues(steps, i, values,
                                                          buffer);
                                }
                            }
                            else if (child instanceof DSMElement) {
                                ElementNode childNode =
                                    ElementNode
                                    .createChild(documentContext,
                                                 (DSMElement)child, ctxNode);
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    if (executionContext.test(rule))
                                        collectStepValues(steps, i, values,
                                                          buffer);
                                }
                                childNode.release();
                            }
                        }
                    }
                    else {
                        while (en.hasMoreElements()) {
                            Object child = en.nextElement();
                            if (child instanceof ElementNode) {
                                ElementNode childNode =
                                    (ElementNode)child;
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    collectStepValues(steps, i, values,
                                                      buffer);
                                }
                            }
                            else if (child instanceof DSMElement) {
                                ElementNode childNode =
                                    ElementNode
                                    .createChild(documentContext,
                                                 (DSMElement)child, ctxNode);
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    collectStepValues(steps, i, values,
                                                      buffer);
                                }
                                childNode.release();
                            }
                        }
                    }
                }
                endScope();
            }
        }
        catch (FlexQueryException e) {
            throw new GeneratorException(e, FILTER_STEP_CONTEXT);
        }
    }


    /**
     * Adds a node's values once per buffer: list nodes contribute each non-null value from
     * getValues, others their single non-null value. Node keys and pair keys share the buffer, so
     * a node handled here is skipped by any later call with the same buffer.
     */
    private void addValues(ElementNode node, Vector values, HashMap buffer)
        throws GeneratorException, DSMException
    {
        if (!buffer.containsKey(node)) {
            buffer.put(node, null);
            if (node.isList()) {
                Object[] nodeValues = node.getValues(this);
                for (int i = 0; i < nodeValues.length; i++) {
                    Object value = nodeValues[i];
                    if (value != null)
                        values.add(value);
                }
            }
            else {
                Object value = node.getValue(this);
                if (value != null)
                    values.add(value);
            }
        }
    }


    /**
     * Runs location rules from the current node and returns the nodes they select that match type
     * and pass filter; a null type or filter accepts all. For each usable rule whose node types
     * match and whose query holds, the rule's result path is collected and each result is tested.
     * One buffer serves all rules, so a node reached by two rules is collected once. Accepted
     * nodes keep a reference for the caller.
     */
    ObjectList selectRules(Object[] paths,
                           ElementType type, FlexQuery filter)
        throws GeneratorException, DSMException
    {
        int n = paths.length;
        LocationRule[] rules = new LocationRule[n];
        LocationRule[] exRules = new LocationRule[n];
        int k = 0;
        int l = 0;
        for (int i = 0; i < n; i++) {
            LocationRule rule = (LocationRule)paths[i];
            // Null entries and disabled rules are dropped; k counts the rules kept and l the ones
            // reporting isTerminal, which are also gathered into exRules.
            if (rule == null || rule.isDisabled())
                continue;
            rules[k++] = rule;
            if (rule.isTerminal())
                exRules[l++] = rule;
        }
        ObjectList nodes = new ObjectList();
        SortableMap buffer = GenerationSession.obtainBuffer();
        ObjectList resultNodes = new ObjectList();
        ElementNode ctxNode = currentContextNode();
        for (int i = 0; i < k; i++) {
            LocationRule rule = rules[i];
            try {
                if (ctxNode.matchesAnyOf(rule.getNodes())
                    && test(rule.getQuery()))
                {
                    // resultNodes is reused for every rule and cleared before each collection.
                    resultNodes.clear();
                    collectSteps(rule.getResultPath().getSteps(), 0,
                                 resultNodes, buffer);
                    int num = resultNodes.size();
                    if (num > 0) {
                        // The scope lets each result become the context element for the type and
                        // filter checks and for applyRules, and restores the start node at
                        // endScope.
                        beginScopeWithState();
                        Object[] elements = resultNodes.getElements();
                        for (int j = 0; j < num; j++) {
                            ElementNode node = (ElementNode)elements[j];
                            setContextElement(node);
                            boolean okay = false;
                            if (type == null || node.matches(type)) {
                                try {
                                    if (filter == null
                                        || executionContext.test(filter))
                                    {
                                        nodes.add(node);
                                        okay = true;
                                    }
                                }
                                catch (FlexQueryException e) {
                                    throw new GeneratorException(e,
                                                                 "at Filter Expression");
                                }
                            }
                            // When rules reporting isTerminal exist, each result other than the
                            // start node becomes a new starting point for them, so they are
                            // followed on from every result.
                            if (l > 0 && !node.equals(ctxNode))
                                applyRules(exRules, l, type, filter, nodes,
                                           buffer);
                            // A result that was not accepted is released here; accepted ones keep
                            // their reference in nodes.
                            if (!okay)
                                node.release();
                        }
                        endScope();
                    }
                }
            }
            catch (FlexQueryException e) {
                // Failures in the rule's own query or in its path filters are labelled as a rule
                // matching condition.
                throw new GeneratorException(e, RULE_MATCH_CONTEXT);
            }
        }
        GenerationSession.releaseBuffer(buffer);
        return nodes;
    }


    /**
     * Follows the rules reporting isTerminal from the current node, with the same type and filter
     * tests as selectRules, and recurses from every result without the start-node check. The
     * buffer shared with the caller stops a node already collected from being added to resultNodes
     * again.
     */
    private void applyRules(LocationRule[] rules, int n,
                            ElementType type, FlexQuery filter,
                            ObjectList nodes, HashMap buffer)
        throws GeneratorException, DSMException
    {
        ObjectList resultNodes = new ObjectList();
        ElementNode ctxNode = currentContextNode();
        for (int i = 0; i < n; i++) {
            LocationRule rule = rules[i];
            try {
                if (ctxNode.matchesAnyOf(rule.getNodes())
                    && test(rule.getQuery()))
                {
                    resultNodes.clear();
                    collectSteps(rule.getResultPath().getSteps(), 0,
                                 resultNodes, buffer);
                    int num = resultNodes.size();
                    if (num > 0) {
                        beginScopeWithState();
                        Object[] elements = resultNodes.getElements();
                        for (int j = 0; j < num; j++) {
                            ElementNode node = (ElementNode)elements[j];
                            setContextElement(node);
                            boolean okay = false;
                            if (type == null || node.matches(type)) {
                                try {
                                    if (filter == null
                                        || executionContext.test(filter))
                                    {
                                        nodes.add(node);
                                        okay = true;
                                    }
                                }
                                catch (FlexQueryException e) {
                                    throw new GeneratorException(e,
                                                                 "at Filter Expression");
                                }
                            }
                            applyRules(rules, n, type, filter, nodes, buffer);
                            if (!okay)
                                node.release();
                        }
                        endScope();
                    }
                }
            }
            catch (FlexQueryException e) {
                throw new GeneratorException(e, RULE_MATCH_CONTEXT);
            }
        }
    }


    /**
     * Collects the distinct nodes reached by the paths, in the order found, into a list that owns
     * one reference per node; the caller releases or disposes them. Absolute paths start at the
     * root, relative ones at start.
     */
    public ObjectList collectNodes(ElementNode start, LocationPath[] paths)
        throws GeneratorException, DSMException
    {
        ObjectList nodes = new ObjectList();
        SortableMap buffer = GenerationSession.obtainBuffer();
        paths:
        for (int i = 0; i < paths.length; i++) {
            LocationPath path = paths[i];
            if (path.isAbsolute()) {
                ElementNode root = documentContext.getRootElement();
                // An empty absolute path selects the root itself. A root not yet in the buffer is
                // added and keeps the reference from getRootElement by skipping the release below;
                // a root already added falls through and is released.
                if (path.isEmpty()) {
                    if (!buffer.containsKey(root)) {
                        buffer.put(root, null);
                        nodes.addElement(root);
                        continue paths;
                    }
                }
                else {
                    if (switchElement(root)) {
                        collectSteps(path.getSteps(), 0, nodes, buffer);
                        endScope();
                    }
                    else
                        collectSteps(path.getSteps(), 0, nodes, buffer);
                }
                root.release();
                continue paths;
            }
            if (switchElement(start)) {
                collectSteps(path.getSteps(), 0, nodes, buffer);
                endScope();
            }
            else
                collectSteps(path.getSteps(), 0, nodes, buffer);
        }
        GenerationSession.releaseBuffer(buffer);
        return nodes;
    }


    /**
     * Tries the paths in order and returns the first node any of them finds, or null. An empty
     * absolute path returns the root at once with the reference from getRootElement. A found node
     * carries a reference for the caller.
     */
    public ElementNode findFirstNode(ElementNode start, LocationPath[] paths)
        throws GeneratorException, DSMException
    {
        ElementNode node = null;
        for (int i = 0; i < paths.length; i++) {
            LocationPath path = paths[i];
            if (path.isAbsolute()) {
                ElementNode root = documentContext.getRootElement();
                if (path.isEmpty())
                    return root;
                if (switchElement(root)) {
                    node = findStep(path.getSteps(), 0);
                    endScope();
                }
                else
                    node = findStep(path.getSteps(), 0);
                root.release();
            }
            else if (switchElement(start)) {
                node = findStep(path.getSteps(), 0);
                endScope();
            }
            else
                node = findStep(path.getSteps(), 0);
            if (node != null)
                break;
        }
        return node;
    }


    /**
     * Node-collecting counterpart of collectStepValues: applies step i and recurses, adding nodes
     * after the last step, with the buffer preventing duplicates. A step that is not an AxisStep
     * contributes nothing.
     */
    private void collectSteps(Step[] steps, int i,
                              ObjectList nodes, HashMap buffer)
        throws GeneratorException, DSMException
    {
        if (i >= steps.length)
            return;
        Step step = steps[i++];
        if (!(step instanceof AxisStep))
            return;
        ElementNode ctxNode = currentContextNode();
        ElementType[] types = ((AxisStep)step).getElementTypes();
        FlexQuery rule = step.getCompiledFilter();
        try {
            int axis = step.getAxis();
            if ((axis & 7) != 0) {
                if ((axis & Step.SELF) != 0
                    && ctxNode.matchesAnyOf(types))
                {
                    if (rule == null
                        || executionContext.test(rule))
                    {
                        if (i >= steps.length) {
                            if (!buffer.containsKey(ctxNode)) {
                                buffer.put(ctxNode, null);
                                nodes.addElement(ctxNode);
                                // The current node is added with an extra reference because the
                                // context element still holds its own.
                                ctxNode.refCount++;
                            }
                        }
                        else
                            collectSteps(steps, i, nodes, buffer);
                    }
                }
                if ((axis & 6) != 0) {
                    beginScopeWithState();
                    QueryIterator iter =
                        ((axis & Step.CHILD) != 0
                         ? ctxNode.getChildren(types)
                         : ctxNode.getChildrenMatching(types));
                    if (i >= steps.length) {
                        if (rule != null) {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                // An added child keeps the reference it came with from the
                                // iterator, and continue skips the release. A child that is a
                                // duplicate or fails the filter is released.
                                if (!buffer.containsKey(child)) {
                                    setContextElement(child);
                                    if (executionContext.test(rule)) {
                                        buffer.put(child, null);
                                        nodes.addElement(child);
                                        continue;
                                    }
                                }
                                child.release();
                            }
                        }
                        else {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                if (!buffer.containsKey(child)) {
                                    buffer.put(child, null);
                                    nodes.addElement(child);
                                    continue;
                                }
                                child.release();
                            }
                        }
                    }
                    else {
                        if (rule != null) {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                // At an earlier step every child is walked, even one already in
                                // the buffer, because the buffer only guards the nodes added at
                                // the last step.
                                setContextElement(child);
                                if (executionContext.test(rule))
                                    collectSteps(steps, i, nodes, buffer);
                                child.release();
                            }
                        }
                        else {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                setContextElement(child);
                                collectSteps(steps, i, nodes, buffer);
                                child.release();
                            }
                        }
                    }
                    iter.reset();
                    endScope();
                }
            }
            else if (axis == Step.LINK) {
                // Here findNode also receives the current node; null references and unresolved
                // ones are skipped, and duplicates are released.
                beginScopeWithState();
                Object[] refs = ((AxisStep)step).getAttributeMatcher()
                    .getValues(ctxNode, this);
                int n = refs.length;
                if (i >= steps.length) {
                    if (rule != null) {
                        for (int k = 0; k < n; k++) {
                            Object ref = refs[k];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext
                                .findNode(ref, types, ctxNode);
                            if (child != null) {
                                if (!buffer.containsKey(child)) {
                                    setContextElement(child);
                                    if (executionContext.test(rule)) {
                                        buffer.put(child, null);
                                        nodes.addElement(child);
                                        continue;
                                    }
                                }
                                child.release();
                            }
                        }
                    }
                    else {
                        for (int k = 0; k < n; k++) {
                            Object ref = refs[k];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext.
                                findNode(ref, types, ctxNode);
                            if (child != null) {
                                if (!buffer.containsKey(child)) {
                                    buffer.put(child, null);
                                    nodes.addElement(child);
                                }
                                else
                                    child.release();
                            }
                        }
                    }
                }
                else {
                    if (rule != null) {
                        for (int k = 0; k < n; k++) {
                            Object ref = refs[k];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext
                                .findNode(ref, types, ctxNode);
                            if (child != null) {
                                setContextElement(child);
                                if (executionContext.test(rule))
                                    collectSteps(steps, i, nodes, buffer);
                                child.release();
                            }
                        }
                    }
                    else {
                        for (int k = 0; k < n; k++) {
                            Object ref = refs[k];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext
                                .findNode(ref, types, ctxNode);
                            if (child != null) {
                                setContextElement(child);
                                collectSteps(steps, i, nodes, buffer);
                                child.release();
                            }
                        }
                    }
                }
                endScope();
            }
            else {
                // A formula axis is treated as in collectStepValues, except for how nodes are
                // added.
                beginScopeWithState();
                Enumeration en;
                try {
                    en = (Enumeration)
                        evaluate(((AxisStep)step).getCompiledFormula());
                }
                catch (FlexQueryException e) {
                    throw new GeneratorException(e, FORMULA_AXIS_CONTEXT);
                }
                if (en != null) {
                    if (i >= steps.length) {
                        if (rule != null) {
                            while (en.hasMoreElements()) {
                                Object child = en.nextElement();
                                if (child instanceof ElementNode) {
                                    ElementNode childNode =
                                        (ElementNode)child;
                                    // For a node the formula returned, the list receives
                                    // childNode.copy(ctxNode) rather than the node itself, and the
                                    // returned node is not released. A wrapped DSMElement is added
                                    // as is, and continue keeps it from being released.
                                    if (!buffer.containsKey(childNode)
                                        && childNode.matchesAnyOf(types))
                                    {
                                        setContextElement(childNode);
                                        if (executionContext.test(rule)) {
                                            buffer.put(childNode, null);
                                            nodes.addElement(childNode
                                                             .copy(ctxNode));
                                        }
                                    }
                                }
                                else if (child instanceof DSMElement) {
                                    ElementNode childNode =
                                        ElementNode
                                        .createChild(documentContext,
                                                     (DSMElement)child,
                                                     ctxNode);
                                    if (!buffer.containsKey(childNode)
                                        && childNode.matchesAnyOf(types))
                                    {
                                        setContextElement(childNode);
                                        if (executionContext.test(rule)) {
                                            buffer.put(childNode, null);
                                            nodes.addElement(childNode);
                                            continue;
                                        }
                                    }
                                    childNode.release();
                                }
                            }
                        }
                        else {
                            while (en.hasMoreElements()) {
                                Object child = en.nextElement();
                                if (child instanceof ElementNode) {
                                    ElementNode childNode =
                                        (ElementNode)child;
                                    if (!buffer.containsKey(childNode)
                                        && childNode.matchesAnyOf(types))
                                    {
                                        buffer.put(childNode, null);
                                        nodes.addElement
                                            (childNode.copy(ctxNode));
                                    }
                                }
                                else if (child instanceof DSMElement) {
                                    ElementNode childNode =
                                        ElementNode
                                        .createChild(documentContext,
                                                     (DSMElement)child,
                                                     ctxNode);
                                    if (!buffer.containsKey(childNode)
                                        && childNode.matchesAnyOf(types))
                                    {
                                        buffer.put(childNode, null);
                                        nodes.addElement(childNode);
                                        continue;
                                    }
                                    childNode.release();
                                }
                            }
                        }
                    }
                    else if (rule != null) {
                        while (en.hasMoreElements()) {
                            Object child = en.nextElement();
                            if (child instanceof ElementNode) {
                                ElementNode childNode =
                                    (ElementNode)child;
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    if (executionContext.test(rule)) {
                                        // A copy tied to the current node becomes the context for
                                        // the rest of the path. The copy is released once the
                                        // recursion returns, and setContextElement holds its own
                                        // reference until the copy is replaced.
                                        ElementNode copyNode =
                                            childNode.copy(ctxNode);
                                        setContextElement(copyNode);
                                        collectSteps(steps, i, nodes, buffer);
                                        copyNode.release();
                                    }
                                }
                            }
                            else if (child instanceof DSMElement) {
                                ElementNode childNode =
                                    ElementNode
                                    .createChild(documentContext,
                                                 (DSMElement)child, ctxNode);
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    if (executionContext.test(rule))
                                        collectSteps(steps, i, nodes, buffer);
                                }
                                // The wrapped node is released after its subtree is walked,
                                // whether or not it matched.
                                childNode.release();
                            }
                        }
                    }
                    else {
                        while (en.hasMoreElements()) {
                            Object child = en.nextElement();
                            if (child instanceof ElementNode) {
                                ElementNode childNode =
                                    (ElementNode)child;
                                if (childNode.matchesAnyOf(types)) {
                                    ElementNode copyNode =
                                        childNode.copy(ctxNode);
                                    setContextElement(copyNode);
                                    collectSteps(steps, i, nodes, buffer);
                                    copyNode.release();
                                }
                            }
                            else if (child instanceof DSMElement) {
                                ElementNode childNode =
                                    ElementNode
                                    .createChild(documentContext,
                                                 (DSMElement)child, ctxNode);
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    collectSteps(steps, i, nodes, buffer);
                                }
                                childNode.release();
                            }
                        }
                    }
                }
                endScope();
            }
        }
        catch (FlexQueryException e) {
            throw new GeneratorException(e, FILTER_STEP_CONTEXT);
        }
    }


    /**
     * Depth-first search for the first node the remaining steps reach from the current node;
     * returns null if there is none. Each branch stops at its first success and closes any scope
     * it opened before returning. The node returned carries a reference the caller must release.
     */
    private ElementNode findStep(Step[] steps, int i)
        throws GeneratorException, DSMException
    {
        if (i >= steps.length)
            return null;
        Step step = steps[i++];
        if (!(step instanceof AxisStep))
            return null;
        ElementNode node = null;
        ElementNode ctxNode = currentContextNode();
        ElementType[] types = ((AxisStep)step).getElementTypes();
        FlexQuery rule = step.getCompiledFilter();
        try {
            int axis = step.getAxis();
            if ((axis & 7) != 0) {
                if ((axis & Step.SELF) != 0
                    && ctxNode.matchesAnyOf(types))
                {
                    if (rule == null
                        || executionContext.test(rule))
                    {
                        // At the last step the current node itself is the answer, with an extra
                        // reference taken for the caller.
                        if (i >= steps.length) {
                            ctxNode.refCount++;
                            node = ctxNode;
                        }
                        else
                            node = findStep(steps, i);
                        // A self match ends the search before children are tried; a failed self
                        // match falls through to the child walk.
                        if (node != null)
                            return node;
                    }
                }
                if ((axis & 6) != 0) {
                    beginScopeWithState();
                    QueryIterator iter =
                        ((axis & Step.CHILD) != 0
                         ? ctxNode.getChildren(types)
                         : ctxNode.getChildrenMatching(types));
                    if (i >= steps.length) {
                        if (rule != null) {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                setContextElement(child);
                                if (executionContext.test(rule)) {
                                    // The passing child is kept without a release, so its iterator
                                    // reference goes to the caller.
                                    node = child;
                                    break;
                                }
                                child.release();
                            }
                        }
                        else if (iter.hasNext())
                            node = iter.next();
                    }
                    else {
                        if (rule != null) {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                setContextElement(child);
                                if (executionContext.test(rule)) {
                                    node = findStep(steps, i);
                                    if (node != null) {
                                        // The child is released on success as well, since the
                                        // result is a node found further down.
                                        child.release();
                                        break;
                                    }
                                }
                                child.release();
                            }
                        }
                        else {
                            while (iter.hasNext()) {
                                ElementNode child = iter.next();
                                setContextElement(child);
                                node = findStep(steps, i);
                                if (node != null) {
                                    child.release();
                                    break;
                                }
                                child.release();
                            }
                        }
                    }
                    iter.reset();
                    endScope();
                }
            }
            else if (axis == Step.LINK) {
                // Link references resolve through findNode with the current node, as in
                // collectSteps. The first resolved node that passes is kept unreleased; later
                // references are not resolved.
                beginScopeWithState();
                Object[] refs = ((AxisStep)step).getAttributeMatcher()
                    .getValues(ctxNode, this);
                int n = refs.length;
                if (i >= steps.length) {
                    if (rule != null) {
                        for (int k = 0; k < n; k++) {
                            Object ref = refs[k];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext
                                .findNode(ref, types, ctxNode);
                            if (child != null) {
                                setContextElement(child);
                                if (executionContext.test(rule)) {
                                    node = child;
                                    break;
                                }
                                child.release();
                            }
                        }
                    }
                    else {
                        for (int k = 0; k < n; k++) {
                            Object ref = refs[k];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext
                                .findNode(ref, types, ctxNode);
                            if (child != null) {
                                node = child;
                                break;
                            }
                        }
                    }
                }
                else {
                    if (rule != null) {
                        for (int k = 0; k < n; k++) {
                            Object ref = refs[k];
                            if (ref == null)
                                continue;
                            ElementNode child =
                                documentContext
                                .findNode(ref, types, ctxNode);
                            if (child != null) {
                                setContextElement(child);
                                if (executionContext.test(rule)) {
                                    node = findStep(steps, i);
                                    if (node != null) {
                                        child.release();
                                        break;
                                    }
                                }
                                child.release();
                            }
                        }
                    }
                    else {
                        for (int k = 0; k < n; k++) {
                            Object ref = refs[k];
                            if (ref == null)
                                continue;
                            ElementNode child = documentContext
                                .findNode(ref, types, ctxNode);
                            if (child != null) {
                                setContextElement(child);
                                node = findStep(steps, i);
                                if (node != null) {
                                    child.release();
                                    break;
                                }
                                child.release();
                            }
                        }
                    }
                }
                endScope();
            }
            else {
                // Formula results are tested in enumeration order and the search stops at the
                // first match, so the rest of the enumeration is never read.
                beginScopeWithState();
                Enumeration en;
                try {
                    en = (Enumeration)
                        evaluate(((AxisStep)step).getCompiledFormula());
                }
                catch (FlexQueryException e) {
                    throw new GeneratorException(e, FORMULA_AXIS_CONTEXT);
                }
                if (en != null) {
                    if (i >= steps.length) {
                        if (rule != null) {
                            while (en.hasMoreElements()) {
                                Object child = en.nextElement();
                                if (child instanceof ElementNode) {
                                    ElementNode childNode =
                                        (ElementNode)child;
                                    if (childNode.matchesAnyOf(types)) {
                                        setContextElement(childNode);
                                        if (executionContext.test(rule)) {
                                            // A returned ElementNode is answered with a copy tied
                                            // to the current node, while a wrapped DSMElement is
                                            // answered as is, keeping the reference from
                                            // createChild.
                                            node = childNode.copy(ctxNode);
                                            break;
                                        }
                                    }
                                }
                                else if (child instanceof DSMElement) {
                                    ElementNode childNode =
                                        ElementNode
                                        .createChild(documentContext,
                                                     (DSMElement)child,
                                                     ctxNode);
                                    if (childNode.matchesAnyOf(types)) {
                                        setContextElement(childNode);
                                        if (executionContext.test(rule)) {
                                            node = childNode;
                                            break;
                                        }
                                    }
                                    childNode.release();
                                }
                            }
                        }
                        else {
                            while (en.hasMoreElements()) {
                                Object child = en.nextElement();
                                if (child instanceof ElementNode) {
                                    ElementNode childNode =
                                        (ElementNode)child;
                                    if (childNode.matchesAnyOf(types)) {
                                        node = childNode.copy(ctxNode);
                                        break;
                                    }
                                }
                                else if (child instanceof DSMElement) {
                                    ElementNode childNode =
                                        ElementNode
                                        .createChild(documentContext,
                                                     (DSMElement)child,
                                                     ctxNode);
                                    if (childNode.matchesAnyOf(types)) {
                                        node = childNode;
                                        break;
                                    }
                                    childNode.release();
                                }
                            }
                        }
                    }
                    else if (rule != null) {
                        while (en.hasMoreElements()) {
                            Object child = en.nextElement();
                            if (child instanceof ElementNode) {
                                ElementNode childNode =
                                    (ElementNode)child;
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    if (executionContext.test(rule)) {
                                        ElementNode copyNode =
                                            childNode.copy(ctxNode);
                                        setContextElement(copyNode);
                                        // The copy is released after the deeper search, whose
                                        // result is a different node carrying its own reference.
                                        node = findStep(steps, i);
                                        copyNode.release();
                                        if (node != null)
                                            break;
                                    }
                                }
                            }
                            else if (child instanceof DSMElement) {
                                ElementNode childNode =
                                    ElementNode
                                    .createChild(documentContext,
                                                 (DSMElement)child, ctxNode);
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    if (executionContext.test(rule)
                                        && (node = findStep(steps, i)) != null)
                                    {
                                        childNode.release();
                                        break;
                                    }
                                }
                                childNode.release();
                            }
                        }
                    }
                    else {
                        while (en.hasMoreElements()) {
                            Object child = en.nextElement();
                            if (child instanceof ElementNode) {
                                ElementNode childNode =
                                    (ElementNode)child;
                                if (childNode.matchesAnyOf(types)) {
                                    ElementNode copyNode =
                                        childNode.copy(ctxNode);
                                    setContextElement(copyNode);
                                    node = findStep(steps, i);
                                    copyNode.release();
                                    if (node != null)
                                        break;
                                }
                            }
                            else if (child instanceof DSMElement) {
                                ElementNode childNode =
                                    ElementNode
                                    .createChild(documentContext,
                                                 (DSMElement)child, ctxNode);
                                if (childNode.matchesAnyOf(types)) {
                                    setContextElement(childNode);
                                    if ((node = findStep(steps, i)) != null)
                                    {
                                        childNode.release();
                                        break;
                                    }
                                }
                                childNode.release();
                            }
                        }
                    }
                }
                endScope();
            }
            // Reaching here means no early return: node holds a match from the child, link or
            // formula walk, or null.
            return node;
        }
        catch (FlexQueryException e) {
            throw new GeneratorException(e, FILTER_STEP_CONTEXT);
        }
    }


    /**
     * Parses text into location paths relative to baseType through the bound document context's
     * type registry, then has LocationPath.evaluateAll process them with this context's execution
     * context before returning them.
     */
    public LocationPath[] compilePaths(ElementType baseType, String text)
        throws LocationPathException
    {
        LocationPath[] paths =
            documentContext.documentContext.resolveChildren(baseType, text);
        LocationPath.evaluateAll(paths, executionContext);
        return paths;
    }


    /**
     * The count is the value FunctionRegistry.disposeAll returns for the collected list, which it
     * also disposes.
     */
    public int countNodes(ElementNode start, LocationPath[] paths)
        throws GeneratorException, DSMException
    {
        return FunctionRegistry.disposeAll(collectNodes(start, paths));
    }


    /**
     * Counts the collected nodes that pass selector and, when distinct is given, have a value of
     * that query not seen before. Starting from the full size, each node that fails the selector
     * or repeats a value lowers the count; for example, three selected nodes with distinct values
     * x, y, x count 2. Nodes are visited from last to first, which leaves the total the same. The
     * list is disposed in every case.
     */
    public int countNodes(ElementNode start, LocationPath[] paths,
                          FlexQuery selector, FlexQuery distinct)
        throws GeneratorException, DSMException, FlexQueryException
    {
        ObjectList nodes = collectNodes(start, paths);
        int count = nodes.size();
        if (count > 0 && (selector != null || distinct != null)) {
            beginScopeWithState();
            Object[] elements = nodes.getElements();
            if (distinct != null) {
                SortableMap buffer = GenerationSession.obtainBuffer();
                if (selector != null) {
                    // Every node visited becomes the context element for both queries; the scope
                    // opened above restores the original element afterwards.
                    for (int i = count; --i >= 0;) {
                        setContextElement((ElementNode)elements[i]);
                        if (executionContext.test(selector)) {
                            Object value =
                                executionContext.evaluateQuery(distinct);
                            if (buffer.containsKey(value))
                                count--;
                            else
                                buffer.put(value, null);
                        }
                        else
                            count--;
                    }
                }
                else {
                    for (int i = count; --i >= 0; ) {
                        setContextElement((ElementNode)elements[i]);
                        Object value =
                            executionContext.evaluateQuery(distinct);
                        if (buffer.containsKey(value))
                            count--;
                        else
                            buffer.put(value, null);
                    }
                }
                GenerationSession.releaseBuffer(buffer);
            }
            else {
                for (int i = count; --i >= 0;) {
                    setContextElement((ElementNode)elements[i]);
                    if (!executionContext.test(selector))
                        count--;
                }
            }
            endScope();
        }
        FunctionRegistry.disposeAll(nodes);
        return count;
    }


    /**
     * Enumerates the collected nodes that pass selector and, when distinct is given, only the
     * first node for each value in collection order. Rejected nodes are released, and kept ones
     * pass their reference to the caller. A null start gives an empty enumeration.
     */
    public Enumeration elementsOf(ElementNode start, LocationPath[] paths,
                                  FlexQuery selector, FlexQuery distinct)
        throws GeneratorException, DSMException, FlexQueryException
    {
        if (start == null)
            return ArrayUtil.EMPTY_ENUMERATION;
        ObjectList nodes = collectNodes(start, paths);
        Vector result;
        int count = nodes.size();
        if (count > 0 && (selector != null || distinct != null)) {
            result = new Vector(count);
            beginScopeWithState();
            Object[] elements = nodes.getElements();
            if (distinct != null) {
                SortableMap buffer = GenerationSession.obtainBuffer();
                if (selector != null) {
                    for (int i = 0; i < count; i++) {
                        ElementNode node = (ElementNode)elements[i];
                        setContextElement(node);
                        if (executionContext.test(selector)) {
                            Object value =
                                executionContext.evaluateQuery(distinct);
                            if (buffer.containsKey(value))
                                node.release();
                            else {
                                buffer.put(value, null);
                                result.add(node);
                            }
                        }
                        else
                            node.release();
                    }
                }
                else {
                    for (int i = 0; i < count; i++) {
                        ElementNode node = (ElementNode)elements[i];
                        setContextElement(node);
                        Object value =
                            executionContext.evaluateQuery(distinct);
                        if (buffer.containsKey(value))
                            node.release();
                        else {
                            buffer.put(value, null);
                            result.add(node);
                        }
                    }
                }
                GenerationSession.releaseBuffer(buffer);
            }
            else {
                for (int i = 0; i < count; i++) {
                    ElementNode node = (ElementNode)elements[i];
                    setContextElement(node);
                    if (executionContext.test(selector))
                        result.add(node);
                    else
                        node.release();
                }
            }
            endScope();
        }
        else
            result = nodes;
        return result.elements();
    }


    /**
     * Runs selectRules with start as the current node, opening and closing a scope only when start
     * is not already current, and enumerates the nodes found; a null start yields nothing.
     */
    public Enumeration enumerateRules(ElementNode start,
                                      Object[] paths, ElementType type,
                                      FlexQuery filter)
        throws LocationPathException, FlexQueryException,
            GeneratorException, DSMException
    {
        if (start != null) {
            ObjectList nodes;
            if (switchElement(start)) {
                nodes = selectRules(paths, type, filter);
                endScope();
            }
            else
                nodes = selectRules(paths, type, filter);
            return nodes.elements();
        }
        return ArrayUtil.EMPTY_ENUMERATION;
    }


    /**
     * Keeps only the first node selectRules returns. The loop runs from the last index down to 1
     * and releases every other node, and the list is cleared so the first node's reference passes
     * to the caller. Returns null when start is null or nothing is found.
     */
    public ElementNode findRule(ElementNode start, Object[] paths,
                                ElementType type, FlexQuery filter)
        throws LocationPathException, FlexQueryException,
            GeneratorException, DSMException
    {
        ElementNode result = null;
        if (start != null) {
            ObjectList nodes;
            if (switchElement(start)) {
                nodes = selectRules(paths, type, filter);
                endScope();
            }
            else
                nodes = selectRules(paths, type, filter);
            int count = nodes.size();
            if (count > 0) {
                Object[] elements = nodes.getElements();
                for (int i = count; --i > 0; )
                    ((ElementNode)elements[i]).release();
                result = (ElementNode)elements[0];
                nodes.clear();
            }
        }
        return result;
    }


    /**
     * True when disposeAll reports a positive value for the nodes found; the nodes are disposed
     * before returning either way.
     */
    public boolean hasRules(ElementNode start, Object[] paths,
                            ElementType type, FlexQuery filter)
        throws LocationPathException, FlexQueryException,
            GeneratorException, DSMException
    {
        if (start == null)
            return false;
        ObjectList nodes;
        if (switchElement(start)) {
            nodes = selectRules(paths, type, filter);
            endScope();
        }
        else
            nodes = selectRules(paths, type, filter);
        return (FunctionRegistry.disposeAll(nodes) > 0);
    }


    /**
     * Counts the nodes found, minus those whose distinct value repeats an earlier one; for values
     * a, b, a over three nodes the count is 2. Without distinct each found node counts. A null
     * start gives 0.
     */
    public int countRules(ElementNode start, Object[] paths, ElementType type,
                          FlexQuery filter, FlexQuery distinct)
        throws LocationPathException, FlexQueryException,
            GeneratorException, DSMException
    {
        if (start == null)
            return 0;
        ObjectList nodes;
        if (switchElement(start)) {
            nodes = selectRules(paths, type, filter);
            endScope();
        }
        else
            nodes = selectRules(paths, type, filter);
        int count = nodes.size();
        if (count > 0 && distinct != null) {
            SortableMap buffer = GenerationSession.obtainBuffer();
            Object[] elements = nodes.getElements();
            beginScopeWithState();
            for (int i = count; --i >= 0; ) {
                setContextElement((ElementNode)elements[i]);
                Object value = executionContext.evaluateQuery(distinct);
                if (buffer.containsKey(value))
                    count--;
                else
                    buffer.put(value, null);
            }
            endScope();
            GenerationSession.releaseBuffer(buffer);
        }
        FunctionRegistry.disposeAll(nodes);
        return count;
    }


    /**
     * Resolves references in data to nodes of the given types. Without a filter the work is left
     * to an ElementArrayEnumeration over the array. With a filter, nodes are resolved and tested
     * at once, rejected ones released, and null or unresolved references skipped.
     */
    public Enumeration enumerateElements(Object[] data,
                                         ElementType[] types,
                                         FlexQuery filter)
        throws FlexQueryException, DSMException
    {
        if (filter == null)
            return new ElementArrayEnumeration(documentContext, data, types);
        Vector results = new Vector();
        beginScopeWithState();
        try {
            int n = data.length;
            for (int i = 0; i < n; i++) {
                Object ref = data[i];
                if (ref == null)
                    continue;
                ElementNode node = documentContext.findNode(ref, types);
                if (node != null) {
                    setContextElement(node);
                    if (executionContext.test(filter))
                        results.add(node);
                    else
                        node.release();
                }
            }
        }
        catch (FlexQueryException e) {
            // A filter failure is relabelled as a filter-expression error and rethrown.
            e.label = "at Filter Expression";
            throw e;
        }
        endScope();
        return results.elements();
    }


    /**
     * With a filter, the enumeration is read at once and the nodes that match types, when given,
     * and pass the filter are returned in order. Without a filter but with types, a lazy type
     * filter wraps iter. With neither, iter is returned unchanged. Every element read in the eager
     * branch is cast to ElementNode.
     */
    public Enumeration filterEnumeration(Enumeration iter,
                                         final ElementType[] types,
                                         FlexQuery filter)
        throws FlexQueryException, DSMException
    {
        if (filter != null) {
            Vector result = new Vector();
            beginScopeWithState();
            try {
                if (types != null && types.length > 0) {
                    while (iter.hasMoreElements()) {
                        ElementNode node = (ElementNode)iter.nextElement();
                        setContextElement(node);
                        if (node.matchesAnyOf(types)
                            && executionContext.test(filter))
                        {
                            result.add(node);
                        }
                    }
                }
                else {
                    while (iter.hasMoreElements()) {
                        ElementNode node = (ElementNode)iter.nextElement();
                        setContextElement(node);
                        if (executionContext.test(filter)) {
                            result.add(node);
                        }
                    }
                }
            }
            catch (FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            }
            endScope();
            return result.elements();
        }
        if (types != null && types.length != 0) {
            // Items are checked lazily as the caller reads them. A DSMException while matching is
            // reported to the generator through setError and the item is dropped, as is any item
            // that is not an ElementNode.
            return new FilteredEnumeration(iter) {
                public boolean matches(Object value) {
                    if (value instanceof ElementNode) {
                        try {
                            return ((ElementNode)value).matchesAnyOf(types);
                        }
                        catch (DSMException e2) {
                            QueryContext.this.generator
                                .setError(new GeneratorException(e2));
                            return false;
                        }
                    }
                    return false;
                }
            };
        }
        return iter;
    }


    /**
     * Keeps one node per value of unique. Without a filter, the first node for each value is kept.
     * With a filter, a later node with a repeated value that passes replaces the kept one at its
     * position, so the last passing node wins, while the first node for a value is kept whether or
     * not it passes. For example, A and B both with value 1, where only B passes, give [B]. iter
     * is returned unchanged when unique is null or iter is empty.
     */
    public Enumeration distinctEnumeration(Enumeration iter,
                                           FlexQuery unique,
                                           FlexQuery filter)
        throws FlexQueryException
    {
        if (unique != null && iter.hasMoreElements()) {
            SortableMap buffer = GenerationSession.obtainBuffer();
            Vector result = new Vector();
            beginScopeWithState();
            if (filter != null) {
                do {
                    ElementNode node = (ElementNode)iter.nextElement();
                    setContextElement(node);
                    Object value = executionContext.evaluateQuery(unique);
                    if (buffer.containsKey(value)) {
                        if (executionContext.test(filter)) {
                            // The buffer maps each value to the index in result of the node kept
                            // for it.
                            int idx = ((Integer)buffer.get(value)).intValue();
                            result.set(idx, node);
                        }
                    }
                    else {
                        // The index stored is the size before the add, which is the position the
                        // node is about to take.
                        buffer.put(value,
                                   ArrayUtil.boxInt(result.size()));
                        result.add(node);
                    }
                }
                while (iter.hasMoreElements());
            }
            else {
                do {
                    ElementNode node = (ElementNode)iter.nextElement();
                    setContextElement(node);
                    Object value = executionContext.evaluateQuery(unique);
                    if (!buffer.containsKey(value)) {
                        buffer.put(value, null);
                        result.add(node);
                    }
                }
                while (iter.hasMoreElements());
            }
            endScope();
            GenerationSession.releaseBuffer(buffer);
            return result.elements();
        }
        return iter;
    }


    /**
     * Returns the first entry that, as a node, passes filter and matches types, skipping either
     * check when it is absent. DSMElement entries are wrapped with createElement and other entries
     * are skipped. With neither a filter nor types, neither branch runs and the result is null
     * even for a non-empty vector.
     */
    public ElementNode findInVector(Vector nodesVec, ElementType[] types,
                                    FlexQuery filter)
        throws FlexQueryException, DSMException
    {
        int n = nodesVec.size();
        if (n == 0)
            return null;
        ElementNode node = null;
        if (filter != null) {
            beginScopeWithState();
            try {
                if (types != null && types.length > 0) {
                    for (int i = 0; i < n; i++) {
                        Object ref = nodesVec.get(i);
                        ElementNode refNode;
                        if (ref instanceof ElementNode)
                            refNode = (ElementNode)ref;
                        else if (ref instanceof DSMElement)
                            refNode =
                                (ElementNode)createElement((DSMElement)ref);
                        else
                            continue;
                        setContextElement(refNode);
                        if (refNode.matchesAnyOf(types)
                            && executionContext.test(filter))
                        {
                            node = refNode;
                            break;
                        }
                    }
                }
                else {
                    for (int i = 0; i < n; i++) {
                        Object ref = nodesVec.get(i);
                        ElementNode refNode;
                        if (ref instanceof ElementNode)
                            refNode = (ElementNode)ref;
                        else if (ref instanceof DSMElement)
                            refNode =
                                (ElementNode)createElement((DSMElement)ref);
                        else
                            continue;
                        setContextElement(refNode);
                        if (executionContext.test(filter)) {
                            node = refNode;
                            break;
                        }
                    }
                }
            }
            catch (FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            }
            endScope();
        }
        else if (types != null && types.length > 0) {
            for (int i = 0; i < n; i++) {
                Object ref = nodesVec.get(i);
                ElementNode refNode;
                if (ref instanceof ElementNode)
                    refNode = (ElementNode)ref;
                else if (ref instanceof DSMElement)
                    refNode = (ElementNode)createElement((DSMElement)ref);
                else
                    continue;
                if (refNode.matchesAnyOf(types))
                    return refNode;
            }
        }
        return node;
    }


    /**
     * Array counterpart of findInVector, following the same rules for wrapping, skipping and the
     * case with neither filter nor types.
     */
    public ElementNode findInArray(Object[] nodesArr, ElementType[] types,
                                   FlexQuery filter)
        throws FlexQueryException, DSMException
    {
        int n = nodesArr.length;
        if (n == 0)
            return null;
        ElementNode node = null;
        if (filter != null) {
            beginScopeWithState();
            try {
                if (types != null && types.length > 0) {
                    for (int i = 0; i < n; i++) {
                        Object ref = nodesArr[i];
                        ElementNode refNode;
                        if (ref instanceof ElementNode)
                            refNode = (ElementNode)ref;
                        else if (ref instanceof DSMElement)
                            refNode =
                                (ElementNode)createElement((DSMElement)ref);
                        else
                            continue;
                        setContextElement(refNode);
                        if (refNode.matchesAnyOf(types)
                            && executionContext.test(filter))
                        {
                            node = refNode;
                            break;
                        }
                    }
                }
                else {
                    for (int i = 0; i < n; i++) {
                        Object ref = nodesArr[i];
                        ElementNode refNode;
                        if (ref instanceof ElementNode)
                            refNode = (ElementNode)ref;
                        else if (ref instanceof DSMElement)
                            refNode =
                                (ElementNode)createElement((DSMElement)ref);
                        else
                            continue;
                        setContextElement(refNode);
                        if (executionContext.test(filter))
                        {
                            node = refNode;
                            break;
                        }
                    }
                }
            }
            catch (FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            }
            endScope();
        }
        else if (types != null && types.length > 0) {
            for (int i = 0; i < n; i++) {
                Object ref = nodesArr[i];
                ElementNode refNode;
                if (ref instanceof ElementNode)
                    refNode = (ElementNode)ref;
                else if (ref instanceof DSMElement)
                    refNode = (ElementNode)createElement((DSMElement)ref);
                else
                    continue;
                if (refNode.matchesAnyOf(types))
                    return refNode;
            }
        }
        return node;
    }


    /**
     * Element indexes live in the bound document context's elementCache, so every context bound to
     * the same document context sees the same ones. Returns null when none is registered under id.
     */
    public ElementIndex findElementIndex(Object id)
    {
        return (ElementIndex)documentContext.elementCache.get(id);
    }


    /**
     * Same lookup as findElementIndex, but a missing index is an error whose message names the id
     * or reports a null id.
     */
    public ElementIndex requireElementIndex(Object id)
        throws GeneratorException
    {
        ElementIndex index =
            (ElementIndex)documentContext.elementCache.get(id);
        if (index == null) {
            throw new GeneratorException
                (id == null
                 ? "Null element map id"
                 : StringUtils.format("No element map found with id '%1%'",
                                      id.toString()));
        }
        return index;
    }


    /**
     * Stores a new ElementIndex under id and returns it; a null id is rejected before anything is
     * stored.
     */
    public ElementIndex createElementIndex(Object id)
        throws GeneratorException
    {
        if (id == null)
            throw new GeneratorException("Null element map id");
        ElementIndex index =
            new ElementIndex(id);
        documentContext.elementCache.put(id, index);
        return index;
    }


    /**
     * Stores a new index for each distinct id and returns the number of distinct ids. For ids a,
     * b, a, two indexes are stored and 2 is returned. A null id throws, and a null array returns
     * 0.
     */
    public int registerElementIndexes(Object[] ids)
        throws GeneratorException
    {
        int result = 0;
        if (ids != null) {
            SortableMap buffer = GenerationSession.obtainBuffer();
            int n = ids.length;
            for (int i = 0; i < n; i++) {
                Object id = ids[i];
                if (id == null)
                    throw new GeneratorException("Null element map id");
                if (!buffer.containsKey(id)) {
                    documentContext.elementCache.put(id,
                                                     new ElementIndex(id));
                    buffer.put(id, ArrayUtil.PRESENT);
                }
            }
            result = buffer.size();
            GenerationSession.releaseBuffer(buffer);
        }
        return result;
    }


    /**
     * The index is reset before it is removed; the result tells whether one existed.
     */
    public boolean removeElementIndex(Object id)
    {
        ElementIndex index =
            (ElementIndex)documentContext.elementCache.get(id);
        if (index != null) {
            index.reset();
            documentContext.elementCache.remove(id);
            return true;
        }
        return false;
    }


    /**
     * Layout nodes come from pools kept on the output format, and a null pop means a new node is
     * made. Every node is attached to this context with its parent link before use.
     */
    NoOpFilter newFilter(LayoutNode link)
    {
        NoOpFilter filter = (NoOpFilter)outputFormat.stockSections.pop();
        if (filter == null)
            filter = new NoOpFilter();
        filter.attach(this, link);
        return filter;
    }


    ExpressionAction newExpressionAction(LayoutNode link)
    {
        ExpressionAction action = (ExpressionAction)outputFormat
            .pageStyles.pop();
        if (action == null)
            action = outputFormat.createPageStyle();
        action.attach(this, link);
        return action;
    }


    /**
     * The pool and factory used depend on whether the output target has images and whether this
     * generator is not the output format's current section.
     */
    AbstractElementGenerator newElementGenerator(ExpressionAction link)
    {
        AbstractElementGenerator elementGenerator;
        if (generator.outputTarget.hasImages
            && generator != outputFormat.currentSection)
        {
            elementGenerator = (AbstractElementGenerator)
                outputFormat.links.pop();
            if (elementGenerator == null)
                elementGenerator = outputFormat.createNestedElementGenerator();
        }
        else {
            elementGenerator = (AbstractElementGenerator)
                outputFormat.images.pop();
            if (elementGenerator == null)
                elementGenerator = outputFormat.createSectionFactory();
        }
        elementGenerator.attach(this, link);
        return elementGenerator;
    }


    ConditionalNode newConditional(ExpressionAction link)
    {
        ConditionalNode set = (ConditionalNode)outputFormat
            .fonts.pop();
        if (set == null)
            set = outputFormat.createLinkSet();
        set.attach(this, link);
        return set;
    }


    GroupLayoutNode newGroupLayout(ExpressionAction link)
    {
        GroupLayoutNode set = (GroupLayoutNode)outputFormat
            .colors.pop();
        if (set == null)
            set = outputFormat.createFontSet();
        set.attach(this, link);
        return set;
    }


    LoopBlock newLoopBlock(ExpressionAction link)
    {
        LoopBlock block = (LoopBlock)outputFormat.anchors.pop();
        if (block == null)
            block = new LoopBlock(outputFormat);
        block.attach(this, link);
        return block;
    }


    /**
     * Maps a kind number to one of the factories above; kinds 2 and 3 share one, and any kind not
     * listed gives null. The kinds other than 2 and 3 cast link to ExpressionAction.
     */
    LayoutNode createLayoutNode(int kind, LayoutNode link)
    {
        LayoutNode node = null;
        switch (kind) {
        case 2:
        case 3:
            node = newExpressionAction(link);
            break;
        case 4:
            node = newConditional((ExpressionAction)link);
            break;
        case 5:
            node = newGroupLayout((ExpressionAction)link);
            break;
        case 6:
            node = newLoopBlock((ExpressionAction)link);
            break;
        case 8:
            node = newElementGenerator((ExpressionAction)link);
            break;
        }
        return node;
    }


    public FlexCallHandler getCallHandler(String className)
        throws SyreNixException
    {
        // The cache key joins the document context's prefix with the class name, so handlers are
        // kept per document context within the session.
        String cacheKey = documentContext.getCacheKeyPrefix() + className;
        FlexCallHandler handler =
            (FlexCallHandler)session.handlers.get(cacheKey);
        if (handler == null) {
            ClassLoader loader = generator.context.getClassLoader();
            Class clazz;
            try {
                // A class that fails to load and a class that does not implement FlexCallHandler
                // both end as a SyreNixException carrying the message.
                try {
                    clazz = loader.loadClass(className);
                }
                catch (ClassNotFoundException e) {
                    String message =
                        StringUtils.format("Class '%1%' not found !",
                                           className);
                    throw new Exception(message);
                }
                if (!FlexCallHandler.class.isAssignableFrom(clazz)) {
                    String message =
                        StringUtils.format("Class '%1%' does not implement interface\n'%2%' !",
                                           className,
                                           FlexCallHandler.class.getName());
                    throw new Exception(message);
                }
            }
            catch (Exception e) {
                throw new SyreNixException
                    (StringUtils
                     .format("Cannot create an instance of Call Handler Class.\n%1%",
                             e.getMessage()));
            }
            // The handler is instantiated and initialised with this context. Any failure, errors
            // included, is wrapped with its cause, and only a handler that initialised is cached.
            try {
                handler = (FlexCallHandler)clazz.newInstance();
                handler.initCallHandler(this);
            }
            catch (Throwable e) {
                throw new SyreNixException
                    (StringUtils
                     .format("Cannot create an instance of class '%1%'.",
                             className), e);
            }
            session.handlers.put(cacheKey, handler);
        }
        return handler;
    }


    /**
     * Loaded classes are cached by name in the session's extraCache, so later checks for the same
     * name skip the class loader. A class that cannot be found is reported as a SyreNixException.
     */
    public boolean isInstanceOfClass(Object value, String className)
        throws SyreNixException
    {
        Class clazz = (Class)session.extraCache.get(className);
        if (clazz == null) {
            ClassLoader loader = generator.context.getClassLoader();
            try {
                clazz = loader.loadClass(className);
            }
            catch (ClassNotFoundException e) {
                String message = StringUtils.format("Class '%1%' not found !",
                                                    className);
                throw new SyreNixException(message);
            }
            session.extraCache.put(className, clazz);
        }
        return clazz.isInstance(value);
    }


    /**
     * Looks the name up in the generator's symbol map and creates a new StockSectionImpl from the
     * control on each call; an unknown name throws.
     */
    public StockSectionImpl getStockSection(String sectionRef)
        throws SyreNixException
    {
        BaseControl control = (BaseControl)generator.symbolMap.get(sectionRef);
        if (control == null) {
            String message = StringUtils.format("Unknown stock-section '%1%'",
                                                sectionRef);
            throw new SyreNixException(message);
        }
        return StockSectionImpl.create(control);
    }


    /**
     * The previous writer is saved only when there is one, under STATE_WRITER and once per scope
     * depth, so endScope can restore it.
     */
    void setWriter(OutputWriter writer)
    {
        if (this.writer != null)
            saveState(STATE_WRITER);
        this.writer = writer;
    }


    /**
     * Both public overloads wrap their target in a new OutputWriter and go through the saving
     * setter.
     */
    public void setWriter(PrintWriter writer)
    {
        setWriter(new OutputWriter(writer));
    }


    public OutputWriter getWriter()
    {
        return writer;
    }


    public void setWriter(StringBuffer buffer)
    {
        setWriter(new OutputWriter(buffer));
    }


    /**
     * Reads the current writer's length, so it changes when setWriter or endScope swaps writers.
     */
    public long getWriterLength()
    {
        return writer.length;
    }


    /**
     * Empty text is skipped, so the writer is not called for it.
     */
    public void writeText(String text)
    {
        if (text.length() > 0)
            writer.write(text);
    }


    /**
     * The formatted result is written only when it is non-empty, as in writeText.
     */
    public void writeFormatted(String format, String s1)
    {
        String text = StringUtils.format(format, s1);
        if (text.length() > 0)
            writer.write(text);
    }


    public void writeFormatted(String format, String s1, String s2)
    {
        String text = StringUtils.format(format, s1, s2);
        if (text.length() > 0)
            writer.write(text);
    }


    public void writeFormatted(String format, String s1, String s2, String s3)
    {
        String text = StringUtils.format(format, s1, s2, s3);
        if (text.length() > 0)
            writer.write(text);
    }


    public void writeFormatted(String format, String[] args)
    {
        String text = StringUtils.format(format, args);
        if (text.length() > 0)
            writer.write(text);
    }


    public void writeNewLine()
    {
        writer.newLine();
    }


    public void setNewLineIfNeeded(boolean non_empty)
    {
        writer.newLineIfNeeded(non_empty);
    }


    /**
     * Unlike writeText, the writeLine variants pass even empty text on to the writer.
     */
    public void writeLine(String text)
    {
        writer.writeLine(text);
    }


    public void writeLineFormatted(String format, String s1)
    {
        writer.writeLine(StringUtils.format(format, s1));
    }


    public void writeLineFormatted(String format, String s1, String s2)
    {
        writer.writeLine(StringUtils.format(format, s1, s2));
    }


    public void writeLineFormatted(String format, String s1, String s2,
                                   String s3)
    {
        writer.writeLine(StringUtils.format(format, s1, s2, s3));
    }


    public void writeLineFormatted(String format, String[] args)
    {
        writer.writeLine(StringUtils.format(format, args));
    }


    /**
     * GOM form of currentContextNode with the same fallback to the iterator's context node.
     */
    public GOMElement getContextElement()
    {
        return (contextElement != null
                ? contextElement
                : iterator.getContextNode());
    }


    public GOMElement getImageMapElement()
    {
        return imageMapElement;
    }


    public GOMElement getRootElement()
    {
        return generator.getRootElement();
    }


    /**
     * Null for a generator with no parent.
     */
    public GOMContext getParentContext()
    {
        AbstractGenerator parent = generator.parentGenerator;
        return (parent != null ? parent.execContext : null);
    }


    public GOMContext getRootContext()
    {
        return generator.outputTarget.element.execContext;
    }


    public GOMContext getMainContext()
    {
        return session.owner.execContext;
    }


    /**
     * Null until an iterator has been pushed with setItemIterator; the base iterator from begin is
     * reached only through getItemIterator.
     */
    public GOMIterator getIterator()
    {
        return (iteratorCount > 0 ? iterator : null);
    }


    /**
     * Newest first: with two pushed iterators the array holds the current one and then its parent.
     * The array is reused until the next push or restore drops it.
     */
    public GOMIterator[] getIterators()
    {
        if (iteratorsCache == null) {
            iteratorsCache = new ItemIterator[iteratorCount];
            ItemIterator iter = iterator;
            for (int i = 0; i < iteratorCount; i++) {
                iteratorsCache[i] = iter;
                iter = iter.parent;
            }
        }
        return iteratorsCache;
    }


    public SectionBlock getSectionBlock()
    {
        return sectionBlock;
    }


    /**
     * Walks parentBlock links from the current block, newest first, sectionBlockCount times.
     */
    public GOMSectionBlock[] getSectionBlocks()
    {
        if (sectionBlocksCache == null) {
            sectionBlocksCache = new SectionBlock[sectionBlockCount];
            SectionBlock block = sectionBlock;
            for (int i = 0; i < sectionBlockCount; i++) {
                sectionBlocksCache[i] = block;
                block = block.parentBlock;
            }
        }
        return sectionBlocksCache;
    }


    public GOMStockSection getStockSectionCall()
    {
        return stockSectionCall;
    }


    /**
     * Walks parentSection links from the current call, newest first, stockSectionCallCount times.
     */
    public GOMStockSection[] getStockSectionCalls()
    {
        if (stockSectionCallsCache == null) {
            stockSectionCallsCache =
                new StockSectionImpl[stockSectionCallCount];
            StockSectionImpl call = stockSectionCall;
            for (int i = 0; i < stockSectionCallCount; i++) {
                stockSectionCallsCache[i] = call;
                call = call.parentSection;
            }
        }
        return stockSectionCallsCache;
    }


    public GOMOutputInfo getOutputInfo()
    {
        return generator;
    }


    public ProgressIndicator getProgressIndicator()
    {
        return session.getProgressListener();
    }


    public DSMType getDsmType()
    {
        return generator.dsmType;
    }


    public DSM getDsm()
    {
        return documentContext.dsm;
    }


    /**
     * Wraps with the generator's dsmWrapper, not this context's documentContext; the two differ
     * only after setDocumentContext is given another context.
     */
    public GOMElement createElement(DSMElement dsmElement)
    {
        return ElementNode.create(generator.dsmWrapper, dsmElement);
    }


    public Template getTemplate()
    {
        return generator.template;
    }


    public TemplateParamInfo getParam(String name)
    {
        return generator.variables.getParam(name);
    }


    /**
     * Reports no stored entries; values are reached by name through getValue instead.
     */
    public boolean isEmpty()
    {
        return true;
    }


    /**
     * Looks up a template parameter of the generator and computes its value with this context's
     * execution context; an unknown name throws.
     */
    public Object getValue(String name)
        throws SyreNixException
    {
        TemplateParameter param =
            (TemplateParameter)generator.variables.getParam(name);
        if (param == null)
            throw new SyreNixException(StringUtils
                                       .format("Unknown template parameter '%1%'",
                                               name));
        return param.computeValue(executionContext);
    }


    public String getNameAt(int i)
    {
        return null;
    }


    /**
     * Declares the functions templates can call on a GOMContext target and on a
     * TemplateParamContext target. Each Operation casts its target and forwards to the matching
     * getter, so results reflect the target's state at the moment of the call. imgMapElement and
     * rootContext reuse the Operation objects of imageMapElement and documentContext, with an
     * extra argument of 3.
     */
    static void registerFunctions(QueryFactory factory)
    {
        Operation imageMap = new Operation() {
            public Object apply(ExecutionContext context, Object target)
                throws SyreNixException
            {
                return ((GOMContext)target).getImageMapElement();
            }
        };
        Operation rootCtx = new Operation() {
            public Object apply(ExecutionContext context, Object target)
                throws SyreNixException
            {
                return ((GOMContext)target).getRootContext();
            }
        };
        factory
            .declare(TemplateConstants.gomContextClasses,
                     GOMContext.CLASS,
                     new FunctionDef[] {
            new FunctionDef("contextElement", GOMElement.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getContextElement();
                }
            }),
            new FunctionDef("rootElement", GOMElement.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getRootElement();
                }
            }),
            new FunctionDef("imageMapElement", GOMElement.CLASS, imageMap),
            new FunctionDef("imgMapElement", GOMElement.CLASS,
                            3, imageMap),
            new FunctionDef("iterator", GOMIterator.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getIterator();
                }
            }),
            new FunctionDef("iterators", GOMIterator.ARRAY,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getIterators();
                }
            }),
            new FunctionDef("parentIterator", GOMIterator.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    // Null when no iterator has been pushed.
                    GOMIterator iter = ((GOMContext)target).getIterator();
                    return (iter != null ? iter.getParentIterator() : null);
                }
            }),
            new FunctionDef("sectionBlock", GOMSectionBlock.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getSectionBlock();
                }
            }),
            new FunctionDef("sectionBlocks", GOMSectionBlock.ARRAY,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getSectionBlocks();
                }
            }),
            new FunctionDef("stockSection", GOMStockSection.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getStockSectionCall();
                }
            }),
            new FunctionDef("stockSections", GOMStockSection.ARRAY,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getStockSectionCalls();
                }
            }),
            new FunctionDef("output", GOMOutputInfo.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getOutputInfo();
                }
            }),
            new FunctionDef("thisContext", GOMContext.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return (GOMContext)target;
                }
            }),
            new FunctionDef("parentContext", GOMContext.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getParentContext();
                }
            }),
            new FunctionDef("documentContext", GOMContext.CLASS, rootCtx),
            new FunctionDef("rootContext", GOMContext.CLASS,
                            3, rootCtx),
            new FunctionDef("mainContext", GOMContext.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((GOMContext)target).getMainContext();
                }
            })
        });
        // The second group gives parameter contexts their template, DSM type and DSM.
        factory
            .declare(TemplateConstants.templateParamContextClasses,
                     TemplateParamContext.CLASS,
                     new FunctionDef[] {
            new FunctionDef("template", Template.CLASS,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((TemplateParamContext)target).getTemplate();
                }
            }),
            new FunctionDef("dsmType", DSMType.typeClass,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((TemplateParamContext)target).getDsmType();
                }
            }),
            new FunctionDef("dsm", DSM.dsmClass,
                            new Operation() {
                public Object apply(ExecutionContext context, Object target)
                    throws SyreNixException
                {
                    return ((TemplateParamContext)target).getDsm();
                }
            })
        });
    }


    // ---- Members the render, html and rtf classes call that the class above lacks ----

    /**
     * The node that an element generator paints (set while painting); otherwise the current
     * context element.
     */
    public ElementNode getElementNode()
    {
        // Reads the current node only when no image-map element is set.
        return (imageMapElement != null ? imageMapElement : currentContextNode());
    }


    /**
     * The number of section blocks entered, which tells one section's output from another.
     */
    int getSectionIndex()
    {
        // Equals the count of entered blocks not yet closed, so it falls again as endScope
        // restores blocks.
        return sectionBlockCount;
    }


    /**
     * Clears the context for a new generation: it ends the run, drops the saved scopes and puts
     * the mode back to output.
     */
    public void reset()
    {
        // end releases the context element and section block first. Saved entries are then
        // returned to the pool without being restored, and depth, mode and imageMapElement go back
        // to their starting values.
        end();
        while (!savedStates.isEmpty()) {
            SavedState ss = (SavedState)savedStates.pop();
            ss.value = null;
            GenerationSession.savedStatePool.push(ss);
        }
        depth = 0;
        mode = 2;
        imageMapElement = null;
    }


    /**
     * Modes 0 and 1 are the passes that only test for output: text is then counted, not written.
     */
    public boolean isSuppressed()
    {
        return mode != 2;
    }


    /**
     * Records text met while output is only tested; the last text so recorded is kept.
     */
    public void capture(String text)
    {
        // Each call overwrites the text kept by the one before.
        capturedText = text;
    }


    /**
     * Starts null and is not cleared by reset.
     */
    private String capturedText = null;


    /**
     * Forwards the generator's cancellation flag.
     */
    public boolean isAborted()
    {
        return generator.isCanceled();
    }


    /**
     * One saved value with its depth tag and kind. equals ignores value, so Stack.search in
     * saveState finds an entry for the same depth and kind whatever was saved in it.
     */
    private final static class SavedState {
        int depth;
        int kind;
        Object value;

        public boolean equals(Object obj) {
            return (this.depth == ((SavedState)obj).depth
                    && this.kind == ((SavedState)obj).kind);
        }
    }

}
