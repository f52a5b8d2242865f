package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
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
import com.syrenix.api.template.TemplateComponent;
import com.syrenix.api.template.TemplateParamInfo;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.element.ParamElement;
import com.syrenix.element.Section;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.engine.FilteredEnumeration;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.ValueComparingMap;
import com.syrenix.location.AxisStep;
import com.syrenix.location.LocationRule;
import com.syrenix.location.Step;
import com.syrenix.location.AttributeStep;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * Serves both as the GOMContext given to code that runs during generation and as the
 * TemplateParamContext used for parameter lookup; template variables come from the VariableMap
 * base, which reset clears through clearVariables.
 */
public final class GeneratorContext extends VariableMap
                          implements GOMContext, TemplateParamContext {
  /**
   * Generator this context works for; it supplies the element binding, settings, parameters,
   * symbol map and output holder, and setOutputInfo can replace it and rebind the element set to
   * match.
   */
  private TemplateGenerator outputInfo;
  /**
   * Session-wide state shared with other contexts, including the call-handler and class caches and
   * the progress listener.
   */
  private GenerationContext globals;

  /**
   * Supplies the pools from which the create*State methods take recycled state nodes, and the
   * factories used when a pool is empty.
   */
  private OutputFormatBase outputFormat;

  /**
   * Element set whose pool lends queryEvaluator; setElementSet hands the evaluator back to the old
   * set before switching, so each set gets back what it lent.
   */
  private DsmContext elementSet;

  /**
   * Element set explicitly as current; null means the innermost iterator's context stands in for
   * it, as getCurrentElement shows. This context holds one refCount on the element it stores here.
   */
  private ElementNode currentElement = null;

  /**
   * Current output state node; begin creates it, setState replaces it with the old node saved in
   * the active scope, and copyFrom shares it with another context.
   */
  StepNode currentState = null;

  private ItemIterator iterator; /* current Iterator */
  private int iteratorDepth; /* counts nested iterator levels */
  /**
   * Innermost-first array built lazily by getIterators; it is reset to null whenever the iterator
   * chain or its depth changes, so it never outlives a change.
   */
  private ItemIterator[] iteratorCache;

  /**
   * Innermost open section block; each block reaches its enclosing one through parentBlock, which
   * getSectionBlocks follows.
   */
  private PooledSectionBlock sectionBlock = null;
  private int sectionBlockDepth; /* counts nested sections levels */
  /**
   * Lazily built array of open section blocks, reset whenever a block is pushed or restored.
   */
  private PooledSectionBlock[] sectionBlockCache;

  /**
   * Innermost stock-section call; calls that enclose it are reached through its next link.
   */
  StockSection stockSectionCall = null;
  private int stockSectionCallDepth; /* counts nested stock sections levels */
  /**
   * Lazily built array of stock-section calls, reset whenever a call is pushed or restored.
   */
  private StockSection[] stockSectionCallCache;

  int mode = 2;

  /**
   * Element returned by getImageMapElement; this class only reads it.
   */
  ElementNode imageMapElement = null;

  /**
   * Current scope level; each SavedState records the level below it, and exitScope restores the
   * entries of the level it drops to.
   */
  private int scopeDepth = 0;
  /**
   * Saved states, newest on top; exitScope pops from the top for as long as the entries belong to
   * the scope being left.
   */
  private Stack /* Stack[SavedState] */ savedStates = new Stack();

  // Kinds of state saved on entering a scope and restored on leaving it
  private static final int STATE_ELEMENT = 0;
  private static final int STATE_CONTEXT = 1;
  private static final int STATE_OUTPUT = 2;
  private static final int STATE_ITERATOR = 3;
  private static final int STATE_SECTION = 4;
  private static final int STATE_STOCK = 5;
  private static final int STATE_FORMULA = 6;

  /**
   * Evaluator for FlexQuery expressions, taken from elementSet and bound to this context; every
   * filter test, condition and formula in the class runs through it.
   */
  ExecutionContext queryEvaluator = null;

  /**
   * Writer every write method prints to; setOutputWriter saves the previous one as scope state so
   * exitScope can bring it back.
   */
  private TextWriter outputWriter = null;

  /**
   * FlexCallHandler interface class, loaded into this static field on first use by getCallHandler
   * and reused after that.
   */
  static Class flexCallHandlerClass;

  /**
   * Copies the session and output format from the generator and binds its element set, which also
   * takes a query evaluator from that set.
   */
  GeneratorContext(TemplateGenerator outputInfo) {
    this.outputInfo = outputInfo;
    this.globals = outputInfo.session;
    this.outputFormat = outputInfo.outputFormat;
    setElementSet(outputInfo.dsmBinding);
    }

  /**
   * Prepares the context for a run that starts at startElement: rebinds the element set, takes a
   * reference on the start element, installs a base iterator for it and empties the section and
   * stock-section chains.
   */
  void begin(ElementNode startElement) {
    setElementSet(outputInfo.dsmBinding);
    setCurrentElement(startElement);
    // The base iterator is not counted in iteratorDepth, so getIterator reports null and
    // getIterators an empty array until setIterator nests another iterator.
    iterator = RecordSeenCache.ofRecord(this, startElement);
    iteratorDepth = 0; iteratorCache = null;
    sectionBlock = null; sectionBlockDepth = 0;
    sectionBlockCache = null;
    stockSectionCall = null; stockSectionCallDepth = 0;
    stockSectionCallCache = null;

    // Multi-file output starts from a pool state node, any other output from a plain node state;
    // neither has a parent node.
    if (outputInfo.multiFile) currentState = createPoolState(null);
    else currentState = createNodeState((StepNode) null);
    }

  /**
   * Drops the element, iterator and section-block references this context holds and clears its
   * variables; the state node and stock-section chain are only forgotten, not released.
   */
  void reset() {
    if (currentElement != null) {
      currentElement.release(); currentElement = null;
      }
    currentState = null;
    if (iterator != null) {
      iterator.release(); iterator = null; iteratorCache = null;
      }
    if (sectionBlock != null) {
      sectionBlock.release(); sectionBlock = null;
      sectionBlockCache = null;
      }
    stockSectionCall = null; stockSectionCallCache = null;
    clearVariables();
    }

  /**
   * Takes over the mode, state node and writer of another context. The state node is shared rather
   * than copied and is rebound to this context, so later output through it refers here; if this
   * context already had a writer, the old one is saved as scope state first.
   */
  void copyFrom(GeneratorContext sourceContext) {
    mode = sourceContext.mode;
    currentState = sourceContext.currentState;
    currentState.context = this;
    setOutputWriter(sourceContext.getOutputWriter());
    }

  void setOutputInfo(TemplateGenerator outputInfo) {
    this.outputInfo = outputInfo;
    DsmContext doc = outputInfo.dsmBinding;
    setElementSet(doc);
    }

  /**
   * Does nothing when the set is unchanged; otherwise the current evaluator goes back to the old
   * set before a new one is taken from the new set.
   */
  void setElementSet(DsmContext schema) {
    if (elementSet != schema) {
      if (elementSet != null) elementSet.returnQueryContext(queryEvaluator);
      elementSet = schema;
      createQueryEvaluator();
      }
    }

  public TemplateGenerator getInfo() { return outputInfo; }

  public MeasureUnit getSettings() { return outputInfo.scope; }

  public GenerationContext getGlobals() { return globals; }

  public FunctionRegistry getFlexQueryFactory() {
    return outputInfo.context.getFunctionRegistry();
    }

  public OutputWriterHolder getRuntimeContext() { return outputInfo.output; }

  public DsmContext getElementSet() { return elementSet; }

  /**
   * Returns the type registry held as documentContext by the current element set.
   */
  public TypeRegistry getDSMContext() {
    return elementSet.documentContext;
    }

  /**
   * Saves the current state node in the active scope before replacing it, so exitScope brings the
   * old node back.
   */
  public void setState(StepNode state) {
    pushState(STATE_CONTEXT);
    currentState = state;
    }

  /**
   * Rebinds the current state node to this context, as copyFrom does for a shared node.
   */
  void attachState() { currentState.context = this; }

  public int getStateDepth() { return currentState.getType(); }

  public boolean isRecording() { return currentState.matched; }

  public ItemIterator getIteratorState() { return iterator; }

  /**
   * Installs an iterator for the active scope. An explicit current element is saved and dropped
   * first, so getCurrentElement falls back to the new iterator's context; the old iterator is
   * saved as well, and exitScope releases the new one and reinstates the old. A scope should
   * already be entered, because saved entries are tied to the current depth.
   */
  public void setIterator(ItemIterator iterator) {
    if (currentElement != null) {
      pushState(STATE_ELEMENT);
      if (currentElement != null) {
        // The count is lowered by hand here: pushState has just taken an extra count for the saved
        // entry, so after this the saved entry owns the only reference the context had.
        if (--currentElement.refCount <= 0) currentElement.recycle();
        currentElement = null;
        }
      }

    pushState(STATE_ITERATOR);
    this.iterator = iterator;
    // A change of depth makes the cached iterator array stale.
    this.iteratorDepth++; this.iteratorCache = null;
    }

  /**
   * Opens a section block chained to the current one and bound to the current element; the
   * previous block is saved in the active scope, and exitScope releases the new block and restores
   * the old.
   */
  PooledSectionBlock pushSectionBlock() {
    PooledSectionBlock block = PooledSectionBlock.obtain(
        sectionBlock, getCurrentElement());
    pushState(STATE_SECTION);
    sectionBlock = block;
    sectionBlockDepth++; sectionBlockCache = null;
    return block;
    }

  /**
   * Links a stock-section call into the chain after saving the old head. A nested call inherits
   * the section name and location of the call enclosing it and points to it through next; the
   * outermost call takes the template's input path and URL instead.
   */
  void pushStockSectionCall(StockSection stockSectionCall) {
    pushState(STATE_STOCK);
    if (this.stockSectionCall != null) {
      stockSectionCall.sectionName = this.stockSectionCall.sectionName;
      stockSectionCall.location = this.stockSectionCall.location;
      stockSectionCall.next = this.stockSectionCall;
      }
    else {
      stockSectionCall.sectionName = outputInfo.inputPath;
      stockSectionCall.location = outputInfo.inputUrl;
      }
    this.stockSectionCall = stockSectionCall;
    stockSectionCallDepth++; stockSectionCallCache = null;
    }

  /**
   * Replaces the current element and moves this context's reference: the old element is recycled
   * once its count drops to zero and the new one gains a count. Nothing is saved here, so callers
   * that need the old element back open a scope first.
   */
  void setCurrentElement(ElementNode element) {
    // Re-setting the same element changes no counts, so a node is never recycled while it is being
    // set again.
    if (currentElement == element) return;
    if (currentElement != null)
      if (--currentElement.refCount <= 0) currentElement.recycle();
    if (element != null) element.refCount++;
    currentElement = element;
    }

  /**
   * Switches to element, saving the old one in the already active scope if enterScope is set. The
   * result says whether that save is still pending: false once a switch has been made, and the
   * given flag unchanged when the element was already current, directly or as the iterator's
   * context. Unlike switchElement it does not raise scopeDepth.
   */
  public boolean changeElement(ElementNode element, boolean enterScope) {
    // With no explicit element set, an element equal to the iterator's context already counts as
    // current, so nothing is saved or switched.
    if (element == currentElement
        || (currentElement == null && element == iterator.getContext()))
      return enterScope;
    if (enterScope) {
      pushState(STATE_ELEMENT);
      enterScope = false;
      }
    if (currentElement != null
        && --currentElement.refCount <= 0) currentElement.recycle();
    if (element != null) element.refCount++;
    currentElement = element;
    return enterScope;
    }

  /**
   * Opens a new scope and makes element current, returning true so the caller knows to call
   * exitScope; when the element is already current it opens nothing and returns false. Callers use
   * it as if (switchElement(x)) { work; exitScope(); } else { work; }.
   */
  boolean switchElement(ElementNode element) {
    if (element == currentElement
        || (currentElement == null && element == iterator.getContext()))
      return false;
    pushScope();
    if (currentElement != null
        && --currentElement.refCount <= 0) currentElement.recycle();
    if (element != null) element.refCount++;
    currentElement = element;
    return true;
    }

  /**
   * Falls back to the iterator's context while no explicit element is set, so iterator must be
   * present whenever currentElement is null.
   */
  public ElementNode getCurrentElement() {
    return currentElement != null ? currentElement : iterator.getContext();
    }

  /**
   * Reads the node value of the innermost iterator, such as the attribute iterator that
   * collectSteps installs while testing an attribute filter.
   */
  public FieldAttribute getCurrentNode() {
    return iterator.getNodeValue();
    }

  /**
   * Records the current value of one kind of state in the active scope, reusing SavedState objects
   * from the shared pool. When that kind is already saved in this scope, save refuses and the
   * object goes back to the pool, so the first value saved in a scope is the one exitScope
   * restores.
   */
  private void pushState(int stateType) {
    SavedState saveState = (SavedState) GenerationContext.stringPool.pop();
    if (saveState == null) saveState = new SavedState();
    if (!saveState.save(this, stateType, null))
      GenerationContext.stringPool.push(saveState);
    }

  /**
   * Like pushState, but for STATE_FORMULA entries, whose selection name is part of their identity,
   * so each name is recorded once per scope.
   */
  private void pushNamedState(String selectionName) {
    SavedState saveState = (SavedState) GenerationContext.stringPool.pop();
    if (saveState == null) saveState = new SavedState();
    if (!saveState.save(this, STATE_FORMULA, selectionName))
      GenerationContext.stringPool.push(saveState);
    }

  /**
   * Raises the scope level without saving anything; state changes made after this through
   * pushState are undone by the matching exitScope.
   */
  public void enterScope() {
    scopeDepth++;
    }

  /**
   * Raises the scope level and saves the current element straight away, so callers may call
   * setCurrentElement freely until they call exitScope.
   */
  void pushScope() {
    scopeDepth++;
    pushState(STATE_ELEMENT);
    }

  // Leaves the current scope, restoring every state saved within it
  public void exitScope() {
    // Example: at scopeDepth 2 an entry pushed gets depth 1; exitScope lowers scopeDepth to 1,
    // restores that entry and returns it to the pool, and stops at the first entry of depth 0.
    scopeDepth--;
    while (!savedStates.isEmpty()) {
      SavedState state = (SavedState) savedStates.peek();
      // Entries of an enclosing scope stay on the stack for their own exitScope.
      if (state.depth != scopeDepth) break;
      state.restore(this);
      savedStates.pop();
      // Clearing savedValue stops pooled objects from holding on to nodes or writers while they
      // sit in the pool.
      state.savedValue = null;
      GenerationContext.stringPool.push(state);
      }
    }

  public ExecutionContext getQueryEvaluator() { return queryEvaluator; }

  // Takes a fresh evaluator from the element set and returns the previous one
  ExecutionContext createQueryEvaluator() {
    // The previous evaluator is only handed back to the caller; setElementSet has already returned
    // it to its set before calling this.
    ExecutionContext oldEvaluator = queryEvaluator;
    if (elementSet != null) {
      // The evaluator is bound to this context so that its queries are evaluated against this
      // context's state.
      queryEvaluator = elementSet.takeQueryContext();
      queryEvaluator.setContext(this);
      queryEvaluator.setContext(this);
      queryEvaluator.setContext(this);
      }
    else queryEvaluator = null;
    return oldEvaluator;
    }

  /**
   * Returns the evaluator in use to the element set's pool before installing the given one;
   * installing the same evaluator again changes nothing.
   */
  void setQueryEvaluator(ExecutionContext evaluator) {
    if (queryEvaluator != evaluator) {
      elementSet.returnQueryContext(queryEvaluator);
      queryEvaluator = evaluator;
      }
    }

  /**
   * A null expression and a null result both give the empty string.
   */
  public String evaluateToString(FlexQuery expression)
                                                 throws FlexQueryException {
    Object value = (expression != null ? queryEvaluator.evaluateQuery(expression)
                   : null);
    return value != null ? value.toString() : StringUtils.EMPTY;
    }

  /**
   * A null expression counts as not matching here, the opposite of test below.
   */
  public boolean matches(FlexQuery expression) throws FlexQueryException {
    return expression != null && queryEvaluator.test(expression);
    }

  /**
   * A null condition counts as passed, so optional conditions can be handed straight through.
   */
  public boolean test(FlexQuery expression) throws FlexQueryException {
    return expression == null || queryEvaluator.test(expression);
    }

  /**
   * Returns the selected node only when it can be narrowed to elementType, or for any type when
   * elementType is null; the cast assumes the expression yields an element or null.
   */
  public ElementNode selectElement(FlexQuery expression,
      ElementType elementType) throws FlexQueryException, DSMException {
    if (expression != null) {
      ElementNode node = (ElementNode) queryEvaluator.evaluateQuery(expression);
      if (node != null && (elementType == null || node.narrowType(elementType)))
        return node;
      }
    return null;
    }

  public ElementNode selectElementValue(FlexQuery expression)
                                                 throws FlexQueryException {
    return expression != null
        ? (ElementNode) queryEvaluator.evaluateQuery(expression) : null;
    }

  public Object evaluate(FlexQuery expression) throws FlexQueryException {
    return expression != null ? queryEvaluator.evaluateQuery(expression) : null;
    }

  /**
   * Evaluates with element as the current element; when switchElement opened a scope, exitScope
   * restores the previous element once the value is in hand.
   */
  public Object evaluateIn(FlexQuery expression, ElementNode element)
                                                 throws FlexQueryException {
    if (expression != null) {
      if (switchElement(element)) {
        Object o = queryEvaluator.evaluateQuery(expression);
        exitScope(); return o;
        }
      return queryEvaluator.evaluateQuery(expression);
      }
    return null;
    }

  /**
   * Query failures are rethrown with the template component and the label used in error reports.
   */
  boolean checkEnablingCondition(FlexQuery condition,
                TemplateComponent contextNode) throws GeneratorException {
    try { return queryEvaluator.test(condition); }
    catch (FlexQueryException exc) {
      throw ErrorFactory.wrap(exc, contextNode, "at Enabling Condition");
      }
    }

  /**
   * Gathers values, not elements, reached by each location path, in path order. The passed map is
   * shared across paths, so an element or an element and attribute pair reached by two paths adds
   * its values once. Absolute paths start from a freshly created root, released when done;
   * relative paths start from context.
   */
  public Object[] evaluateSequence(ElementNode context, LocationPath[] predicates)
                                  throws GeneratorException, DSMException {
    Vector results = new Vector();
    ValueComparingMap passed = GenerationContext.takeSpareBuffer();
    for (int idx = 0; idx < predicates.length; idx++) {
      LocationPath predicate = predicates[idx];
      if (predicate.isAbsolute()) {
        ElementNode rootEl = elementSet.createRoot();
        // An empty absolute path selects the root itself, whose value is collected directly.
        if (predicate.isEmpty())
          collectElement(rootEl, results, passed);
        else if (switchElement(rootEl)) {
          // results is typed Vector here, so Java picks the value-collecting collectSteps
          // overload; a SortableVector-typed list would select the element-collecting one instead.
          collectSteps(predicate.getSteps(), 0, results, passed);
          exitScope();
          }
        else
          collectSteps(predicate.getSteps(), 0, results, passed);
        rootEl.release();
        }
      else if (switchElement(context)) {
        collectSteps(predicate.getSteps(), 0, results, passed);
        exitScope();
        }
      else
        collectSteps(predicate.getSteps(), 0, results, passed);
      }
    // The spare map goes back to the session pool for reuse by later calls.
    GenerationContext.releaseSpareBuffer(passed);
    return results.toArray();
    }

  public Object[] evaluateAll(LocationPath[] predicates)
              throws GeneratorException, DSMException {
    // Relative paths start from the current element, which may be the iterator's context.
    return evaluateSequence(getCurrentElement(), predicates);
    }

  // Collects the values selected by the steps starting at stepIndex
  private void collectSteps(Step[] steps, int stepIndex,
                            Vector results, HashMap passed)
                      throws GeneratorException, DSMException {
    // Returns once all steps are used. The index is advanced while the step is read, so below
    // stepIndex names the following step and stepIndex >= steps.length means this step is the
    // last.
    if (stepIndex >= steps.length) return;
    try {
      ElementNode element = getCurrentElement();
      Step step = steps[stepIndex++];
      FlexQuery exprFlt = step.getCompiledFilter();

      // An attribute step ends the path: its values are added and no later steps are looked at.
      if (step instanceof AttributeStep) {
        String name = ((AttributeStep) step).getName();
        // With a filter, the attribute is wrapped in an iterator inside a temporary scope so the
        // filter sees it as the current node; exitScope restores the iterator and element before
        // any value is read.
        if (exprFlt != null) {
          FieldAttribute definition = element.findAttribute(name);
          enterScope();
          setIterator(AttributeValue.obtainWithRecord(iterator, definition));
          boolean match = queryEvaluator.test(exprFlt);
          exitScope();
          if (match) {
            // The pair of element and attribute name marks the attribute as collected, so another
            // path reaching it adds nothing.
            CompoundHashKey passRef = new CompoundHashKey(element, name);
            if (!passed.containsKey(passRef)) {
              passed.put(passRef, null);
              Object[] values = definition.getValues(this);
              for (int idx = 0; idx < values.length; idx++) {
                Object value;
                if ((value = values[idx]) != null) results.add(value);
                }
              }
            }
          // The attribute definition is recycled whether or not the filter matched.
          definition.recycle();
          return;
          }
        CompoundHashKey passRef = new CompoundHashKey(element, name);
        if (!passed.containsKey(passRef)) {
          passed.put(passRef, null);
          Object[] values = element.getAttributeValues(this, name);
          for (int idx = 0; idx < values.length; idx++) {
            Object value;
            if ((value = values[idx]) != null) results.add(value);
            }
          }
        return;
        }

      // Every step that is not an AttributeStep is treated as an AxisStep from here on.
      ElementType[] nodeTypes = ((AxisStep) step).getElementTypes();

      // First pass: kinds 1, 3 and 4 test the current element itself against the step types and
      // filter, and a match either ends the path there or continues with the next step from the
      // same element. Kind 4 has no case in the second switch, so it only ever matches the element
      // itself, while kinds 1 and 3 go on to their candidates below.
      switch (step.getKind()) {
        case 1:
        case 3:
        case 4:
          // the step may match the current element itself
          if (element.matchesAnyType(nodeTypes)
              && (exprFlt == null || queryEvaluator.test(exprFlt))) {
            if (stepIndex >= steps.length) {
              collectElement(element, results, passed);
              break;
              }
            collectSteps(steps, stepIndex, results, passed);
            }
          break;
        default:
          break;
        }

      // The scope lets each candidate below become current for its filter test; exitScope at the
      // end restores the element this call started with.
      pushScope();

      switch (step.getKind()) {
        // Kinds 0 and 1 walk the children of the listed types; kinds 2 and 3 use selectNodes
        // instead and are otherwise handled the same way.
        case 0:
        case 1: {
          ResultIterator elements = element.getChildrenOfTypes(nodeTypes);
          // On the last step the children are collected; otherwise the rest of the path continues
          // from each child. A child becomes current only when a filter or a further step needs
          // it.
          if (stepIndex >= steps.length) {
            if (exprFlt != null) {
              while (elements.hasMore()) {
                ElementNode childEl = elements.next();
                setCurrentElement(childEl);
                if (queryEvaluator.test(exprFlt))
                  collectElement(childEl, results, passed);
                // The reference obtained from the iterator is given up here; the context keeps its
                // own count while the child stays current.
                childEl.release();
                }
              }
            else {
              while (elements.hasMore()) {
                ElementNode childEl = elements.next();
                collectElement(childEl, results, passed);
                childEl.release();
                }
              }
            }
          else if (exprFlt != null) {
            while (elements.hasMore()) {
              ElementNode childEl = elements.next();
              setCurrentElement(childEl);
              if (queryEvaluator.test(exprFlt))
                collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            }
          else {
            while (elements.hasMore()) {
              ElementNode childEl = elements.next();
              setCurrentElement(childEl);
              collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            }
          elements.reset();
          break;
          }

        case 2:
        case 3: {
          ResultIterator elements = element.selectNodes(nodeTypes);
          if (stepIndex >= steps.length) {
            if (exprFlt != null) {
              while (elements.hasMore()) {
                ElementNode childEl = elements.next();
                setCurrentElement(childEl);
                if (queryEvaluator.test(exprFlt))
                  collectElement(childEl, results, passed);
                childEl.release();
                }
              }
            else {
              while (elements.hasMore()) {
                ElementNode childEl = elements.next();
                collectElement(childEl, results, passed);
                childEl.release();
                }
              }
            }
          else if (exprFlt != null) {
            while (elements.hasMore()) {
              ElementNode childEl = elements.next();
              setCurrentElement(childEl);
              if (queryEvaluator.test(exprFlt))
                collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            }
          else {
            while (elements.hasMore()) {
              ElementNode childEl = elements.next();
              setCurrentElement(childEl);
              collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            }
          elements.reset();
          break;
          }

        // Kind 5 turns the values of the step's attribute matcher into elements of the step's
        // types; null values and values with no such element are skipped.
        case 5: {
          Object[] elements = ((AxisStep) step).getAttributeMatcher()
                                   .evaluateFor(element, this);
          int elLength = elements.length;
          if (stepIndex >= steps.length) {
            if (exprFlt != null) {
              for (int idx = 0; idx < elLength; idx++) {
                Object value;
                if ((value = elements[idx]) == null) continue;
                // This overload calls findElement without a context element, while the
                // element-collecting overload passes the current element.
                ElementNode childEl = elementSet.findElement(value, nodeTypes);
                if (childEl == null) continue;
                setCurrentElement(childEl);
                if (queryEvaluator.test(exprFlt))
                  collectElement(childEl, results, passed);
                childEl.release();
                }
              break;
              }
            for (int idx = 0; idx < elLength; idx++) {
              Object value;
              if ((value = elements[idx]) == null) continue;
              ElementNode childEl = elementSet.findElement(value, nodeTypes);
              if (childEl == null) continue;
              collectElement(childEl, results, passed);
              childEl.release();
              }
            break;
            }
          if (exprFlt != null) {
            for (int idx = 0; idx < elLength; idx++) {
              Object value;
              if ((value = elements[idx]) == null) continue;
              ElementNode childEl = elementSet.findElement(value, nodeTypes);
              if (childEl == null) continue;
              setCurrentElement(childEl);
              if (queryEvaluator.test(exprFlt))
                collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            break;
            }
          for (int idx = 0; idx < elLength; idx++) {
            Object value;
            if ((value = elements[idx]) == null) continue;
            ElementNode childEl = elementSet.findElement(value, nodeTypes);
            if (childEl == null) continue;
            setCurrentElement(childEl);
            collectSteps(steps, stepIndex, results, passed);
            childEl.release();
            }
          break;
          }

        // Kind 6 evaluates the step's formula, which must yield an Enumeration or null; a null
        // result selects nothing.
        case 6: {
          Enumeration elementEnum;
          try { elementEnum = (Enumeration) evaluate(((AxisStep) step).getCompiledFormula()); }
          catch (FlexQueryException exc) {
            throw new GeneratorException(exc, "at Formula-Axis Expression");
            }
          if (elementEnum == null) break;
          if (stepIndex >= steps.length) {
            if (exprFlt != null) {
              while (elementEnum.hasMoreElements()) {
                Object result = elementEnum.nextElement();
                // Elements coming straight from the formula are used as they are and not released,
                // while DSM elements are wrapped with the current element as parent and the
                // wrapper is released after use; items of any other type are ignored.
                if (result instanceof ElementNode) {
                  ElementNode childEl = (ElementNode) result;
                  if (childEl.matchesAnyType(nodeTypes)) {
                    setCurrentElement(childEl);
                    if (queryEvaluator.test(exprFlt))
                      collectElement(childEl, results, passed);
                    }
                  }
                else if (result instanceof DSMElement) {
                  ElementNode childEl = ElementNode.obtainChild(
                                  elementSet, (DSMElement) result, element);
                  if (childEl.matchesAnyType(nodeTypes)) {
                    setCurrentElement(childEl);
                    if (queryEvaluator.test(exprFlt))
                      collectElement(childEl, results, passed);
                    }
                  childEl.release();
                  }
                }
              break;
              }
            while (elementEnum.hasMoreElements()) {
              Object result = elementEnum.nextElement();
              if (result instanceof ElementNode) {
                ElementNode childEl = (ElementNode) result;
                if (childEl.matchesAnyType(nodeTypes))
                  collectElement(childEl, results, passed);
                }
              else if (result instanceof DSMElement) {
                ElementNode childEl = ElementNode.obtainChild(elementSet,
                                (DSMElement) result, element);
                if (childEl.matchesAnyType(nodeTypes))
                  collectElement(childEl, results, passed);
                childEl.release();
                }
              }
            break;
            }
          if (exprFlt != null) {
            while (elementEnum.hasMoreElements()) {
              Object result = elementEnum.nextElement();
              if (result instanceof ElementNode) {
                ElementNode childEl = (ElementNode) result;
                if (childEl.matchesAnyType(nodeTypes)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(exprFlt))
                    collectSteps(steps, stepIndex, results, passed);
                  }
                }
              else if (result instanceof DSMElement) {
                ElementNode childEl = ElementNode.obtainChild(
                                elementSet, (DSMElement) result, element);
                if (childEl.matchesAnyType(nodeTypes)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(exprFlt))
                    collectSteps(steps, stepIndex, results, passed);
                  }
                childEl.release();
                }
              }
            break;
            }
          while (elementEnum.hasMoreElements()) {
            Object result = elementEnum.nextElement();
            if (result instanceof ElementNode) {
              ElementNode childEl = (ElementNode) result;
              if (childEl.matchesAnyType(nodeTypes)) {
                setCurrentElement(childEl);
                collectSteps(steps, stepIndex, results, passed);
                }
              }
            else if (result instanceof DSMElement) {
              ElementNode childEl = ElementNode.obtainChild(elementSet,
                              (DSMElement) result, element);
              if (childEl.matchesAnyType(nodeTypes)) {
                setCurrentElement(childEl);
                collectSteps(steps, stepIndex, results, passed);
                }
              childEl.release();
              }
            }
          break;
          }

        default:
          break;
        }

      // Restores the element and anything else saved since pushScope.
      exitScope();
      return;
      }
    catch (FlexQueryException exc) {
      // Filter failures are reported as generator errors with this label; failures in nested steps
      // arrive here already wrapped by the nested call.
      throw new GeneratorException(exc, "at Location Step Filter");
      }
    }

  /**
   * Adds an element's value once per collection: binary-valued elements add every non-null value,
   * others their single value when it is non-null. The element is marked as passed even when it
   * yields no value.
   */
  private void collectElement(ElementNode element, Vector results,
                              HashMap passed)
                                   throws GeneratorException, DSMException {
    if (!passed.containsKey(element)) {
      passed.put(element, null);
      if (element.isBinaryValue()) {
        Object[] values = element.getValues(this);
        for (int idx = 0; idx < values.length; idx++) {
          Object value;
          if ((value = values[idx]) != null) results.add(value);
          }
        }
      else {
        Object value;
        if ((value = element.getValue(this)) != null) results.add(value);
        }
      }
    }

  /**
   * Each value must be a LocationRule, and null or empty rules are dropped. Each rule whose types
   * and condition match the current element collects elements by its predicate. Those that pass
   * nodeType and expression go into the result list, which owns them.
   */
  SortableVector filterElements(Object[] values, ElementType nodeType,
             FlexQuery expression) throws GeneratorException, DSMException {
    // Enabled rules are copied into rules, and terminal ones into rootRules as well; only
    // rootRules are reapplied below the elements collected.
    int lrLength = values.length;
    LocationRule[] rules = new LocationRule[lrLength];
    LocationRule[] rootRules = new LocationRule[lrLength];
    int rulesLength = 0, rootRulesLength = 0;
    for (int idx = 0; idx < lrLength; idx++) {
      LocationRule rule = (LocationRule) values[idx];
      if (rule == null || rule.isDisabled()) continue;
      rules[rulesLength++] = rule;
      if (rule.isTerminal()) rootRules[rootRulesLength++] = rule;
      }
    SortableVector results = new SortableVector();

    // One passed map spans all rules and the recursive applyFilterRules calls, so each element is
    // collected at most once for the whole call.
    ValueComparingMap passed = GenerationContext.takeSpareBuffer();
    SortableVector flatList = new SortableVector();
    // Rules are matched against the element current on entry, and each rule's result path is
    // walked from it.
    ElementNode element = getCurrentElement();

    for (int ridx = 0; ridx < rulesLength; ridx++) {
      LocationRule rule = rules[ridx];
      try {
        if (!element.matchesAnyType(rule.getNodes())
                                         || !test(rule.getQuery()))
          continue;
        }
      catch (FlexQueryException exc) {
        throw new GeneratorException(exc, "at Location Rule Matching Condition");
        }

      // flatList is reused per rule; each entry carries a reference that is either moved into
      // results or released below.
      flatList.clear();
      collectSteps(rule.getResultPath().getSteps(), 0, flatList, passed);

      int size = flatList.size();
      if (size > 0) {
        // The scope lets each collected element become current for the filter and for the
        // recursive rules; exitScope restores the start element.
        pushScope();
        Object[] elements = flatList.getElementData();
        for (int idx = 0; idx < size; idx++) {
          ElementNode childEl = (ElementNode) elements[idx];
          setCurrentElement(childEl);
          boolean selected = false;
          // Narrowing comes first, so the filter expression runs only for elements of the wanted
          // type.
          if (nodeType == null || childEl.narrowType(nodeType)) {
            try {
              if (expression == null || queryEvaluator.test(expression)) {
                results.add(childEl); selected = true;
                }
              }
            catch (FlexQueryException exc) {
              throw new GeneratorException(exc, "at Filter Expression");
              }
            }
          // Terminal rules are reapplied from each collected element other than the start, so what
          // they reach below it is added too; applyFilterRules reads the current element, which is
          // childEl at this point.
          if (rootRulesLength > 0 && !childEl.equals(element)) {
            applyFilterRules(rootRules, rootRulesLength,
                       nodeType, expression, results, passed);
            }
          // An element that did not go into results gives up the reference flatList held for it.
          if (!selected) childEl.release();
          }
        exitScope();
        }
      }
    GenerationContext.releaseSpareBuffer(passed);
    return results;
    }

  /**
   * Recursive step of filterElements: applies the given rules from the current element, adds
   * qualifying elements to results and recurses from every element collected. The shared passed
   * map keeps any element from being collected twice, so each level only sees new elements and the
   * recursion ends when a level yields none.
   */
  private void applyFilterRules(LocationRule[] rules, int rulesLength,
                                ElementType nodeType, FlexQuery expression,
                                SortableVector results, HashMap passed)
                                throws GeneratorException, DSMException {
    // A new list per level, because the caller is still reading its own list.
    SortableVector flatList = new SortableVector();
    ElementNode element = getCurrentElement();
    for (int ridx = 0; ridx < rulesLength; ridx++) {
      LocationRule rule = rules[ridx];
      try {
        if (!element.matchesAnyType(rule.getNodes())
                                         || !test(rule.getQuery()))
          continue;
        }
      catch (FlexQueryException exc) {
        throw new GeneratorException(exc, "at Location Rule Matching Condition");
        }

      flatList.clear();
      collectSteps(rule.getResultPath().getSteps(), 0, flatList, passed);
      int size = flatList.size();
      if (size > 0) {
        pushScope();
        Object[] elements = flatList.getElementData();
        for (int idx = 0; idx < size; idx++) {
          ElementNode childEl = (ElementNode) elements[idx];
          setCurrentElement(childEl);
          boolean selected = false;
          if (nodeType == null || childEl.narrowType(nodeType)) {
            try {
              if (expression == null || queryEvaluator.test(expression)) {
                results.add(childEl); selected = true;
                }
              }
            catch (FlexQueryException exc) {
              throw new GeneratorException(exc, "at Filter Expression");
              }
            }
          applyFilterRules(rules, rulesLength,
            nodeType, expression, results, passed);
          if (!selected) childEl.release();
          }
        exitScope();
        }
      }
    }

  /**
   * Element-collecting counterpart of evaluateSequence: results is a SortableVector, so the
   * element overload of collectSteps runs. Each element appears once, in the order reached, and
   * the list owns a reference to each.
   */
  public SortableVector collectAll(ElementNode context, LocationPath[] predicates)
                     throws GeneratorException, DSMException {
    SortableVector results = new SortableVector();
    ValueComparingMap passed = GenerationContext.takeSpareBuffer();

    for (int idx = 0; idx < predicates.length; idx++) {
      LocationPath predicate = predicates[idx];
      if (predicate.isAbsolute()) {
        ElementNode rootEl = elementSet.createRoot();
        // The root is kept in the list only the first time; if already present it falls through
        // and is released like any other root.
        if (predicate.isEmpty()) {
          if (!passed.containsKey(rootEl)) {
            passed.put(rootEl, null);
            results.addElement(rootEl);
            // the root element is kept by the result list
            continue;
            }
          }
        else if (switchElement(rootEl)) {
          collectSteps(predicate.getSteps(), 0, results, passed);
          exitScope();
          }
        else
          collectSteps(predicate.getSteps(), 0, results, passed);
        rootEl.release();
        }
      else if (switchElement(context)) {
        collectSteps(predicate.getSteps(), 0, results, passed);
        exitScope();
        }
      else
        collectSteps(predicate.getSteps(), 0, results, passed);
      }
    GenerationContext.releaseSpareBuffer(passed);
    return results;
    }

  /**
   * Tries the paths in order and returns the first element found, or null; an empty absolute path
   * returns the new root at once.
   */
  public ElementNode findFirstMatch(ElementNode context, LocationPath[] predicates)
                      throws GeneratorException, DSMException {
    for (int idx = 0; idx < predicates.length; idx++) {
      LocationPath predicate = predicates[idx];
      ElementNode result;
      if (predicate.isAbsolute()) {
        ElementNode rootEl = elementSet.createRoot();
        if (predicate.isEmpty())
          return rootEl;
        else if (switchElement(rootEl)) {
          result = findElement(predicate.getSteps(), 0);
          exitScope();
          }
        else
          result = findElement(predicate.getSteps(), 0);
        rootEl.release();
        }
      else if (switchElement(context)) {
        result = findElement(predicate.getSteps(), 0);
        exitScope();
        }
      else
        result = findElement(predicate.getSteps(), 0);
      if (result != null) return result;
      }
    return null;
    }

  // Collects the elements selected by the steps starting at stepIndex
  private void collectSteps(Step[] steps, int stepIndex,
                            SortableVector results, HashMap passed)
                      throws GeneratorException, DSMException {
    // Non-axis steps, such as attribute steps, select no elements and end the path here.
    if (stepIndex >= steps.length) return;
    // Advancing the index first makes stepIndex >= steps.length mean this step is the last.
    Step step = steps[stepIndex++];
    if (!(step instanceof AxisStep)) return;

    ElementNode element = getCurrentElement();
    ElementType[] nodeTypes = ((AxisStep) step).getElementTypes();
    FlexQuery expression = step.getCompiledFilter();

    try {
      switch (step.getKind()) {
        case 1:
        case 3:
        case 4:
          // the step may match the current element itself
          if (element.matchesAnyType(nodeTypes)
              && (expression == null || queryEvaluator.test(expression))) {
            if (stepIndex >= steps.length) {
              if (!passed.containsKey(element)) {
                passed.put(element, null);
                results.addElement(element);
                // The current element is shared with the caller, so the list takes a count of its
                // own.
                element.refCount++;
                }
              break;
              }
            collectSteps(steps, stepIndex, results, passed);
            }
          break;
        default:
          break;
        }

      pushScope();

      switch (step.getKind()) {
        case 0:
        case 1: {
          ResultIterator selector = element.getChildrenOfTypes(nodeTypes);
          if (stepIndex >= steps.length) {
            if (expression != null) {
              // Already collected children skip the filter test; a new child that passes keeps the
              // reference from the iterator, now owned by the list, because continue skips the
              // release.
              while (selector.hasMore()) {
                ElementNode childEl = selector.next();
                if (!passed.containsKey(childEl)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(expression)) {
                    passed.put(childEl, null);
                    results.addElement(childEl);
                    continue;
                    }
                  }
                childEl.release();
                }
              }
            else {
              while (selector.hasMore()) {
                ElementNode childEl = selector.next();
                if (!passed.containsKey(childEl)) {
                  passed.put(childEl, null);
                  results.addElement(childEl);
                  continue;
                  }
                childEl.release();
                }
              }
            }
          else if (expression != null) {
            while (selector.hasMore()) {
              ElementNode childEl = selector.next();
              setCurrentElement(childEl);
              if (queryEvaluator.test(expression))
                collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            }
          else {
            while (selector.hasMore()) {
              ElementNode childEl = selector.next();
              setCurrentElement(childEl);
              collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            }
          selector.reset();
          break;
          }

        case 2:
        case 3: {
          ResultIterator selector = element.selectNodes(nodeTypes);
          if (stepIndex >= steps.length) {
            if (expression != null) {
              while (selector.hasMore()) {
                ElementNode childEl = selector.next();
                if (!passed.containsKey(childEl)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(expression)) {
                    passed.put(childEl, null);
                    results.addElement(childEl);
                    continue;
                    }
                  }
                childEl.release();
                }
              }
            else {
              while (selector.hasMore()) {
                ElementNode childEl = selector.next();
                if (!passed.containsKey(childEl)) {
                  passed.put(childEl, null);
                  results.addElement(childEl);
                  continue;
                  }
                childEl.release();
                }
              }
            }
          else if (expression != null) {
            while (selector.hasMore()) {
              ElementNode childEl = selector.next();
              setCurrentElement(childEl);
              if (queryEvaluator.test(expression))
                collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            }
          else {
            while (selector.hasMore()) {
              ElementNode childEl = selector.next();
              setCurrentElement(childEl);
              collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            }
          selector.reset();
          break;
          }

        case 5: {
          Object[] elements = ((AxisStep) step).getAttributeMatcher()
                                   .evaluateFor(element, this);
          int elLength = elements.length;
          if (stepIndex >= steps.length) {
            if (expression != null) {
              for (int idx = 0; idx < elLength; idx++) {
                Object value;
                if ((value = elements[idx]) == null) continue;
                // The current element is passed to findElement as context here.
                ElementNode childEl = elementSet.findElement(value, nodeTypes, element);
                if (childEl == null) continue;
                if (!passed.containsKey(childEl)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(expression)) {
                    passed.put(childEl, null);
                    results.addElement(childEl);
                    continue;
                    }
                  }
                childEl.release();
                }
              break;
              }
            for (int idx = 0; idx < elLength; idx++) {
              Object value;
              if ((value = elements[idx]) == null) continue;
              ElementNode childEl = elementSet.findElement(value, nodeTypes, element);
              if (childEl == null) continue;
              if (!passed.containsKey(childEl)) {
                passed.put(childEl, null);
                results.addElement(childEl);
                }
              else childEl.release();
              }
            break;
            }
          if (expression != null) {
            for (int idx = 0; idx < elLength; idx++) {
              Object value;
              if ((value = elements[idx]) == null) continue;
              ElementNode childEl = elementSet.findElement(value, nodeTypes, element);
              if (childEl == null) continue;
              setCurrentElement(childEl);
              if (queryEvaluator.test(expression))
                collectSteps(steps, stepIndex, results, passed);
              childEl.release();
              }
            break;
            }
          for (int idx = 0; idx < elLength; idx++) {
            Object value;
            if ((value = elements[idx]) == null) continue;
            ElementNode childEl = elementSet.findElement(value, nodeTypes, element);
            if (childEl == null) continue;
            setCurrentElement(childEl);
            collectSteps(steps, stepIndex, results, passed);
            childEl.release();
            }
          break;
          }

        case 6: {
          Enumeration segment;
          try { segment = (Enumeration) evaluate(((AxisStep) step).getCompiledFormula()); }
          catch (FlexQueryException exc) {
            throw new GeneratorException(exc, "at Formula-Axis Expression");
            }
          if (segment == null) break;
          if (stepIndex >= steps.length) {
            if (expression != null) {
              while (segment.hasMoreElements()) {
                Object result = segment.nextElement();
                if (result instanceof ElementNode) {
                  ElementNode childEl = (ElementNode) result;
                  // A formula's ElementNode is stored as a clone made under the current element,
                  // while passed records the original, so a later hit on the same original is
                  // skipped.
                  if (!passed.containsKey(childEl) && childEl.matchesAnyType(nodeTypes)) {
                    setCurrentElement(childEl);
                    if (queryEvaluator.test(expression)) {
                      passed.put(childEl, null);
                      results.addElement(childEl.cloneNode(element));
                      }
                    }
                  continue;
                  }
                if (result instanceof DSMElement) {
                  ElementNode childEl = ElementNode.obtainChild(
                         elementSet, (DSMElement) result, element);
                  if (!passed.containsKey(childEl) && childEl.matchesAnyType(nodeTypes)) {
                    setCurrentElement(childEl);
                    if (queryEvaluator.test(expression)) {
                      passed.put(childEl, null);
                      results.addElement(childEl);
                      continue;
                      }
                    }
                  childEl.release();
                  }
                }
              break;
              }
            while (segment.hasMoreElements()) {
              Object result = segment.nextElement();
              if (result instanceof ElementNode) {
                ElementNode childEl = (ElementNode) result;
                if (!passed.containsKey(childEl) && childEl.matchesAnyType(nodeTypes)) {
                  passed.put(childEl, null);
                  results.addElement(childEl.cloneNode(element));
                  }
                continue;
                }
              if (result instanceof DSMElement) {
                ElementNode childEl = ElementNode.obtainChild(elementSet,
                    (DSMElement) result, element);
                if (!passed.containsKey(childEl) && childEl.matchesAnyType(nodeTypes)) {
                  passed.put(childEl, null);
                  results.addElement(childEl);
                  continue;
                  }
                childEl.release();
                }
              }
            break;
            }
          if (expression != null) {
            while (segment.hasMoreElements()) {
              Object result = segment.nextElement();
              if (result instanceof ElementNode) {
                ElementNode childEl = (ElementNode) result;
                if (childEl.matchesAnyType(nodeTypes)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(expression)) {
                    // A clone made under the current element becomes current for the remaining
                    // steps and is released once they are done.
                    ElementNode copy = childEl.cloneNode(element);
                    setCurrentElement(copy);
                    collectSteps(steps, stepIndex, results, passed);
                    copy.release();
                    }
                  }
                continue;
                }
              if (result instanceof DSMElement) {
                ElementNode childEl = ElementNode.obtainChild(elementSet,
                    (DSMElement) result, element);
                if (childEl.matchesAnyType(nodeTypes)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(expression))
                    collectSteps(steps, stepIndex, results, passed);
                  }
                childEl.release();
                }
              }
            break;
            }
          while (segment.hasMoreElements()) {
            Object result = segment.nextElement();
            if (result instanceof ElementNode) {
              ElementNode childEl = (ElementNode) result;
              if (childEl.matchesAnyType(nodeTypes)) {
                ElementNode copy = childEl.cloneNode(element);
                setCurrentElement(copy);
                collectSteps(steps, stepIndex, results, passed);
                copy.release();
                }
              continue;
              }
            if (result instanceof DSMElement) {
              ElementNode childEl = ElementNode.obtainChild(elementSet,
                  (DSMElement) result, element);
              if (childEl.matchesAnyType(nodeTypes)) {
                setCurrentElement(childEl);
                collectSteps(steps, stepIndex, results, passed);
                }
              childEl.release();
              }
            }
          break;
          }

        default:
          break;
        }

      exitScope();
      return;
      }
    catch (FlexQueryException exc) {
      throw new GeneratorException(exc, "at Location Step Filter");
      }
    }

  // Returns the first element selected by the steps starting at stepIndex
  private ElementNode findElement(Step[] steps, int stepIndex)
                               throws GeneratorException, DSMException {
    // Non-axis steps and used-up paths give null. A found element keeps the reference it was
    // obtained with, except a self-match, which returns the current element as it is.
    if (stepIndex >= steps.length) return null;
    Step step = steps[stepIndex++];
    if (!(step instanceof AxisStep)) return null;

    ElementNode result = null;
    ElementNode element = getCurrentElement();
    ElementType[] nodeTypes = ((AxisStep) step).getElementTypes();
    FlexQuery expression = step.getCompiledFilter();

    try {
      switch (step.getKind()) {
        case 1:
        case 3:
        case 4:
          // the step may match the current element itself
          if (element.matchesAnyType(nodeTypes)
              && (expression == null || queryEvaluator.test(expression))) {
            // These returns happen before pushScope, so no scope is left open.
            if (stepIndex >= steps.length) return element;
            if ((result = findElement(steps, stepIndex)) != null) return result;
            }
          break;
        default:
          break;
        }

      pushScope();

      switch (step.getKind()) {
        case 0:
        case 1: {
          ResultIterator selector = element.getChildrenOfTypes(nodeTypes);
          if (stepIndex >= steps.length) {
            if (expression != null) {
              while (selector.hasMore()) {
                ElementNode childEl = selector.next();
                setCurrentElement(childEl);
                if (queryEvaluator.test(expression)) {
                  // The matching child is kept without release and becomes the result; exitScope
                  // afterwards releases only the context's own count on it.
                  result = childEl;
                  break;
                  }
                childEl.release();
                }
              }
            else if (selector.hasMore()) {
              // Without a filter the first child of the types is the answer.
              result = selector.next();
              }
            }
          else if (expression != null) {
            while (selector.hasMore()) {
              ElementNode childEl = selector.next();
              setCurrentElement(childEl);
              if (queryEvaluator.test(expression)
                  && (result = findElement(steps, stepIndex)) != null) {
                // A deeper match was found, so this level's child is no longer needed.
                childEl.release();
                break;
                }
              childEl.release();
              }
            }
          else {
            while (selector.hasMore()) {
              ElementNode childEl = selector.next();
              setCurrentElement(childEl);
              if ((result = findElement(steps, stepIndex)) != null) {
                childEl.release();
                break;
                }
              childEl.release();
              }
            }
          selector.reset();
          break;
          }

        case 2:
        case 3: {
          ResultIterator selector = element.selectNodes(nodeTypes);
          // Same logic as the children case, with the two branches in the opposite order.
          if (stepIndex < steps.length) {
            if (expression != null) {
              while (selector.hasMore()) {
                ElementNode childEl = selector.next();
                setCurrentElement(childEl);
                if (queryEvaluator.test(expression)
                    && (result = findElement(steps, stepIndex)) != null) {
                  childEl.release();
                  break;
                  }
                childEl.release();
                }
              }
            else {
              while (selector.hasMore()) {
                ElementNode childEl = selector.next();
                setCurrentElement(childEl);
                if ((result = findElement(steps, stepIndex)) != null) {
                  childEl.release();
                  break;
                  }
                childEl.release();
                }
              }
            }
          else if (expression != null) {
            while (selector.hasMore()) {
              ElementNode childEl = selector.next();
              setCurrentElement(childEl);
              if (queryEvaluator.test(expression)) {
                result = childEl;
                break;
                }
              childEl.release();
              }
            }
          else if (selector.hasMore()) {
            result = selector.next();
            }
          selector.reset();
          break;
          }

        case 5: {
          Object[] elements = ((AxisStep) step).getAttributeMatcher()
                                   .evaluateFor(element, this);
          int elLength = elements.length;
          if (stepIndex >= steps.length) {
            if (expression != null) {
              for (int idx = 0; idx < elLength; idx++) {
                Object value;
                if ((value = elements[idx]) == null) continue;
                ElementNode childEl = elementSet.findElement(value, nodeTypes, element);
                if (childEl == null) continue;
                setCurrentElement(childEl);
                if (queryEvaluator.test(expression)) {
                  result = childEl;
                  break;
                  }
                childEl.release();
                }
              break;
              }
            for (int idx = 0; idx < elLength; idx++) {
              Object value;
              if ((value = elements[idx]) == null) continue;
              ElementNode childEl = elementSet.findElement(value, nodeTypes, element);
              if (childEl != null) {
                result = childEl;
                break;
                }
              }
            break;
            }
          if (expression != null) {
            for (int idx = 0; idx < elLength; idx++) {
              Object value;
              if ((value = elements[idx]) == null) continue;
              ElementNode childEl = elementSet.findElement(value, nodeTypes, element);
              if (childEl == null) continue;
              setCurrentElement(childEl);
              if (queryEvaluator.test(expression)
                  && (result = findElement(steps, stepIndex)) != null) {
                childEl.release();
                break;
                }
              childEl.release();
              }
            break;
            }
          for (int idx = 0; idx < elLength; idx++) {
            Object value;
            if ((value = elements[idx]) == null) continue;
            ElementNode childEl = elementSet.findElement(value, nodeTypes, element);
            if (childEl == null) continue;
            setCurrentElement(childEl);
            if ((result = findElement(steps, stepIndex)) != null) {
              childEl.release();
              break;
              }
            childEl.release();
            }
          break;
          }

        case 6: {
          Enumeration segment;
          try { segment = (Enumeration) evaluate(((AxisStep) step).getCompiledFormula()); }
          catch (FlexQueryException exc) {
            throw new GeneratorException(exc, "at Formula-Axis Expression");
            }
          if (segment == null) break;
          if (stepIndex >= steps.length) {
            if (expression != null) {
              while (segment.hasMoreElements()) {
                Object childNode = segment.nextElement();
                if (childNode instanceof ElementNode) {
                  ElementNode childEl = (ElementNode) childNode;
                  if (childEl.matchesAnyType(nodeTypes)) {
                    setCurrentElement(childEl);
                    if (queryEvaluator.test(expression)) {
                      // Formula results are returned as a clone made under the current element.
                      result = childEl.cloneNode(element);
                      break;
                      }
                    }
                  }
                else if (childNode instanceof DSMElement) {
                  ElementNode childEl = ElementNode.obtainChild(elementSet,
                      (DSMElement) childNode, element);
                  if (childEl.matchesAnyType(nodeTypes)) {
                    setCurrentElement(childEl);
                    if (queryEvaluator.test(expression)) {
                      result = childEl;
                      break;
                      }
                    }
                  childEl.release();
                  }
                }
              }
            else {
              while (segment.hasMoreElements()) {
                Object childNode = segment.nextElement();
                if (childNode instanceof ElementNode) {
                  ElementNode childEl = (ElementNode) childNode;
                  if (childEl.matchesAnyType(nodeTypes)) {
                    result = childEl.cloneNode(element);
                    break;
                    }
                  }
                else if (childNode instanceof DSMElement) {
                  ElementNode childEl = ElementNode.obtainChild(elementSet,
                      (DSMElement) childNode, element);
                  if (childEl.matchesAnyType(nodeTypes)) {
                    result = childEl;
                    break;
                    }
                  childEl.release();
                  }
                }
              }
            break;
            }
          if (expression != null) {
            while (segment.hasMoreElements()) {
              Object childNode = segment.nextElement();
              if (childNode instanceof ElementNode) {
                ElementNode childEl = (ElementNode) childNode;
                if (childEl.matchesAnyType(nodeTypes)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(expression)) {
                    ElementNode copy = childEl.cloneNode(element);
                    setCurrentElement(copy);
                    result = findElement(steps, stepIndex);
                    copy.release();
                    if (result != null) break;
                    }
                  }
                }
              else if (childNode instanceof DSMElement) {
                ElementNode childEl = ElementNode.obtainChild(elementSet,
                                        (DSMElement) childNode, element);
                if (childEl.matchesAnyType(nodeTypes)) {
                  setCurrentElement(childEl);
                  if (queryEvaluator.test(expression)
                      && (result = findElement(steps, stepIndex)) != null) {
                    childEl.release();
                    break;
                    }
                  }
                childEl.release();
                }
              }
            break;
            }
          while (segment.hasMoreElements()) {
            Object childNode = segment.nextElement();
            if (childNode instanceof ElementNode) {
              ElementNode childEl = (ElementNode) childNode;
              if (childEl.matchesAnyType(nodeTypes)) {
                ElementNode copy = childEl.cloneNode(element);
                setCurrentElement(copy);
                result = findElement(steps, stepIndex);
                copy.release();
                if (result != null) break;
                }
              }
            else if (childNode instanceof DSMElement) {
              ElementNode childEl = ElementNode.obtainChild(elementSet,
                  (DSMElement) childNode, element);
              setCurrentElement(childEl);
              if (childEl.matchesAnyType(nodeTypes)
                  && (result = findElement(steps, stepIndex)) != null) {
                childEl.release();
                break;
                }
              childEl.release();
              }
            }
          break;
          }

        default:
          break;
        }

      exitScope();
      return result;
      }
    catch (FlexQueryException exc) {
      throw new GeneratorException(exc, "at Location Step Filter");
      }
    }

  /**
   * Resolves the location paths registered for the type and property, then passes them through
   * LocationPath.evaluateAll with the current evaluator before returning them.
   */
  public LocationPath[] getSubRules(ElementType type, String propertyName)
                                        throws LocationPathException {
    LocationPath[] subRules = elementSet.documentContext.resolveChildren(type, propertyName);
    LocationPath.evaluateAll(subRules, queryEvaluator);
    return subRules;
    }

  public int countElements(ElementNode context, LocationPath[] predicates)
                          throws GeneratorException, DSMException {
    // Counts the distinct elements the paths reach, then hands the list to
    // ErrorFactory.releaseAndCount.
    return ErrorFactory.releaseAndCount(collectAll(context, predicates));
    }

  public int countFiltered(ElementNode context, LocationPath[] predicates,
                           FlexQuery conditionExpr, FlexQuery distinctExpr)
               throws GeneratorException, DSMException, FlexQueryException {
    // Counts collected elements that pass conditionExpr and, with distinctExpr, only one per
    // distinct key. Example: five elements, three of which pass with keys A, B, A; count starts at
    // 5, loses 2 for the failures and 1 for the repeated A, giving 2.
    SortableVector elements = collectAll(context, predicates);
    int count = elements.size();
    if (count > 0 && (conditionExpr != null || distinctExpr != null)) {
      pushScope();
      Object[] nodes = elements.getElementData();
      if (distinctExpr != null) {
        ValueComparingMap keys = GenerationContext.takeSpareBuffer();
        if (conditionExpr != null) {
          // Walking backwards only changes which duplicate is counted, not the total.
          for (int idx = count; --idx >= 0; ) {
            setCurrentElement((ElementNode) nodes[idx]);
            if (queryEvaluator.test(conditionExpr)) {
              Object key = queryEvaluator.evaluateQuery(distinctExpr);
              if (!keys.containsKey(key)) keys.put(key, null);
              else count--;
              }
            else count--;
            }
          }
        else {
          for (int idx = count; --idx >= 0; ) {
            setCurrentElement((ElementNode) nodes[idx]);
            Object key = queryEvaluator.evaluateQuery(distinctExpr);
            if (!keys.containsKey(key)) keys.put(key, null);
            else count--;
            }
          }
        GenerationContext.releaseSpareBuffer(keys);
        }
      else {
        // conditionExpr is non-null here, since the outer test required one of the two
        // expressions.
        for (int idx = count; --idx >= 0; ) {
          setCurrentElement((ElementNode) nodes[idx]);
          if (!queryEvaluator.test(conditionExpr)) count--;
          }
        }
      exitScope();
      }
    // The returned count is ignored, because count already holds the filtered total.
    ErrorFactory.releaseAndCount(elements);
    return count;
    }

  public Enumeration enumerateFiltered(ElementNode context,
                       LocationPath[] predicates,
                       FlexQuery conditionExpr,
                       FlexQuery distinctExpr)
               throws GeneratorException, DSMException, FlexQueryException {
    // A null context yields an empty enumeration, even for absolute paths.
    if (context == null) return ArrayUtil.EMPTY_ENUMERATION;
    // Like countFiltered, but returns the kept elements and walks forward, so the first element
    // with each key wins. Each dropped element loses the reference the list held, and each kept
    // one passes that reference to the caller.
    SortableVector elements = collectAll(context, predicates);
    int count = elements.size();
    Vector contexts;
    if (count > 0 && (conditionExpr != null || distinctExpr != null)) {
      contexts = new Vector(count);

      pushScope();
      Object[] nodes = elements.getElementData();
      if (distinctExpr != null) {
        ValueComparingMap keys = GenerationContext.takeSpareBuffer();
        if (conditionExpr != null) {
          for (int idx = 0; idx < count; idx++) {
            ElementNode element = (ElementNode) nodes[idx];
            setCurrentElement(element);
            if (queryEvaluator.test(conditionExpr)) {
              Object key = queryEvaluator.evaluateQuery(distinctExpr);
              if (!keys.containsKey(key)) {
                keys.put(key, null); contexts.add(element); continue;
                }
              }
            if (--element.refCount <= 0) element.recycle();
            }
          }
        else {
          for (int idx = 0; idx < count; idx++) {
            ElementNode element = (ElementNode) nodes[idx];
            setCurrentElement(element);
            Object key = queryEvaluator.evaluateQuery(distinctExpr);
            if (keys.containsKey(key)) {
              if (--element.refCount <= 0) element.recycle();
              }
            else {
              keys.put(key, null); contexts.add(element);
              }
            }
          }
        GenerationContext.releaseSpareBuffer(keys);
        }
      else {
        for (int idx = 0; idx < count; idx++) {
          ElementNode element = (ElementNode) nodes[idx];
          setCurrentElement(element);
          if (queryEvaluator.test(conditionExpr))
            contexts.add(element);
          else if (--element.refCount <= 0) element.recycle();
          }
        }
      exitScope();
      }
    else contexts = elements;

    // Without a condition or distinct key the collected list itself is enumerated.
    return contexts.elements();
    }

  public Enumeration enumerateFilteredArray(ElementNode context,
        Object[] conditionRules,
        ElementType nodeType, FlexQuery conditionExpr)
        throws LocationPathException, FlexQueryException,
               GeneratorException, DSMException {
    // Runs filterElements from context, inside a scope only when context is not already current.
    if (context == null) return ArrayUtil.EMPTY_ENUMERATION;
    Vector contexts;
    if (switchElement(context)) {
      contexts = filterElements(conditionRules, nodeType, conditionExpr);
      exitScope();
      }
    else
      contexts = filterElements(conditionRules, nodeType, conditionExpr);
    return contexts.elements();
    }

  public ElementNode findLastFiltered(ElementNode context,
      Object[] conditionRules,
      ElementType nodeType, FlexQuery conditionExpr)
      throws LocationPathException, FlexQueryException,
             GeneratorException, DSMException {
    // Filters as enumerateFilteredArray does and returns the element at index 0 of the result, or
    // null when nothing qualifies or context is null; the returned element keeps the reference the
    // list held.
    ElementNode result = null;
    if (context != null) {
      SortableVector contexts;
      if (switchElement(context)) {
        contexts = filterElements(conditionRules, nodeType, conditionExpr);
        exitScope();
        }
      else
        contexts = filterElements(conditionRules, nodeType, conditionExpr);
      int size = contexts.size();
      if (size > 0) {
        Object[] nodes = contexts.getElementData();
        // releases all collected elements except the one at index 0
        for (int i = size; --i >= 0;) {
          result = (ElementNode) nodes[i];
          if (i == 0) return result;
          if (--result.refCount <= 0) result.recycle();
          }
        }
      }
    return result;
    }

  public int countDistinct(ElementNode context,
        Object[] conditionRules,
        ElementType nodeType, FlexQuery conditionExpr,
        FlexQuery distinctExpr)
        throws LocationPathException, FlexQueryException,
               GeneratorException, DSMException {
    // Counts the elements filterElements yields from context, reduced to one per distinct key when
    // distinctExpr is set; a null context gives 0.
    if (context == null) return 0;
    SortableVector contexts;
    if (switchElement(context)) {
      contexts = filterElements(conditionRules, nodeType, conditionExpr);
      exitScope();
      }
    else
      contexts = filterElements(conditionRules, nodeType, conditionExpr);
    int count = contexts.size();
    if (count > 0 && distinctExpr != null) {
      ValueComparingMap keys = GenerationContext.takeSpareBuffer();
      Object[] items = contexts.getElementData();
      pushScope();
      // Example: keys A, A, B over three elements reduce count from 3 to 2.
      for (int idx = count; --idx >= 0; ) {
        ElementNode element = (ElementNode) items[idx];
        setCurrentElement(element);
        Object key = queryEvaluator.evaluateQuery(distinctExpr);
        if (!keys.containsKey(key)) keys.put(key, null);
        else count--;
        }
      exitScope();
      GenerationContext.releaseSpareBuffer(keys);
      }
    // Hands the list to releaseAndCount once the count is known.
    ErrorFactory.releaseAndCount(contexts);
    return count;
    }

  /**
   * Without a condition the values are resolved lazily by ElementEnumeration. With one, null values
   * and values with no element of the given types are skipped, and elements failing the condition
   * are released.
   */
  public Enumeration enumerateObjects(Object[] values, ElementType[] nodeTypes,
                                       FlexQuery conditionExpr)
                      throws FlexQueryException, DSMException {
    // No scope is opened on this path, since nothing becomes current.
    if (conditionExpr == null)
      return new ElementEnumeration(elementSet, values, nodeTypes);
    Vector vector = new Vector();
    // Each element becomes current for the condition; exitScope restores the previous one.
    pushScope();
    try {
      for (int idx = 0; idx < values.length; idx++) {
        Object value;
        if ((value = values[idx]) == null) continue;
        ElementNode element = elementSet.findElement(value, nodeTypes);
        if (element == null) continue;
        setCurrentElement(element);
        if (queryEvaluator.test(conditionExpr))
          vector.add(element);
        else
          element.release();
        }
      }
    catch (FlexQueryException exc) {
      // The exception is given the filter label and rethrown as it is, keeping its type.
      exc.label = "at Filter Expression";
      throw exc;
      }
    exitScope();
    return vector.elements();
    }

  // Returns the elements of sources which match any of targetETs
  // and the expression
  public Enumeration filterEnumeration(Enumeration sources,
                                       ElementType[] targetETs, FlexQuery expression)
                      throws FlexQueryException, DSMException {
    // With an expression the sources are read at once and the matches buffered; each source object
    // must be an ElementNode.
    if (expression != null) {
      Vector buffer = new Vector();
      pushScope();
      try {
        if (targetETs != null && targetETs.length > 0) {
          while (sources.hasMoreElements()) {
            ElementNode element = (ElementNode) sources.nextElement();
            setCurrentElement(element);
            if (element.matchesAnyType(targetETs)
                                && queryEvaluator.test(expression))
              buffer.add(element);
            }
          }
        else {
          while (sources.hasMoreElements()) {
            ElementNode element = (ElementNode) sources.nextElement();
            setCurrentElement(element);
            if (queryEvaluator.test(expression))
              buffer.add(element);
            }
          }
        }
      catch (FlexQueryException exc) {
        exc.label = "at Filter Expression";
        throw exc;
        }
      exitScope();
      return buffer.elements();
      }
    // Without an expression but with types, filtering is lazy: accept is asked for each object,
    // non-element objects are dropped, and a type-check failure is recorded on the generator as an
    // error and the object dropped.
    if (targetETs != null && targetETs.length != 0) {
      return new FilteredEnumeration(sources) {
        public boolean accept(Object obj) {
          if (obj instanceof ElementNode) {
            try {
              return ((ElementNode) obj).matchesAnyType(targetETs);
              }
            catch (DSMException exc) {
              outputInfo.setError(new GeneratorException(exc));
              return false;
              }
            }
          return false;
          }
        };
      }
    // With neither an expression nor types the sources pass through unchanged.
    return sources;
    }

  // Keeps one element per value of expression; when distinctExpr is given,
  // a later element matching it replaces the one kept for its value
  public Enumeration distinctEnumeration(Enumeration sources,
                       FlexQuery expression, FlexQuery distinctExpr)
                        throws FlexQueryException {
    // With a null expression or no sources, the enumeration is returned as it is, without reading
    // anything.
    if (expression == null || !sources.hasMoreElements()) return sources;
    ValueComparingMap keys = GenerationContext.takeSpareBuffer();
    Vector buffer = new Vector();
    pushScope();
    // Map values hold the buffer index of the kept element, so a replacement lands in the same
    // position. Example: e1 with key K, then e2 with key K that passes distinctExpr, then e3 with
    // key L gives keys K to 0 and L to 1 and the buffer [e2, e3].
    if (distinctExpr != null) {
      do {
        ElementNode element = (ElementNode) sources.nextElement();
        setCurrentElement(element);
        Object key = queryEvaluator.evaluateQuery(expression);
        if (keys.containsKey(key)) {
          if (queryEvaluator.test(distinctExpr))
            buffer.set(((Integer) keys.get(key)).intValue(), element);
          }
        else {
          keys.put(key, ArrayUtil.boxInt(buffer.size()));
          buffer.add(element);
          }
        } while (sources.hasMoreElements());
      }
    else {
      // Without distinctExpr the first element of each key is kept and the map values stay null.
      do {
        ElementNode element = (ElementNode) sources.nextElement();
        setCurrentElement(element);
        Object key = queryEvaluator.evaluateQuery(expression);
        if (!keys.containsKey(key)) {
          keys.put(key, null);
          buffer.add(element);
          }
        } while (sources.hasMoreElements());
      }
    exitScope();
    GenerationContext.releaseSpareBuffer(keys);
    return buffer.elements();
    }

  public ElementNode findFirstInVector(Vector vector,
                         ElementType[] nodeTypes, FlexQuery condition)
                         throws FlexQueryException, DSMException {
    // Returns the first entry that is an ElementNode, or a DSMElement wrapped by createElement,
    // matching nodeTypes (any type when null or empty) and condition; other entries are skipped.
    // With neither a condition nor types no entry is examined and null is returned.
    int idx = vector.size();
    if (idx == 0) return null;
    ElementNode result = null;
    if (condition != null) {
      pushScope();
      try {
        if (nodeTypes != null && nodeTypes.length > 0) {
          for (int i = 0; i < idx; i++) {
            ElementNode element;
            Object value = vector.get(i);
            if (value instanceof ElementNode)
              element = (ElementNode) value;
            else if (value instanceof DSMElement)
              element = (ElementNode) createElement((DSMElement) value);
            else continue;
            setCurrentElement(element);
            // Types are checked before the condition, so the condition only runs for elements of a
            // wanted type.
            if (element.matchesAnyType(nodeTypes)
                               && queryEvaluator.test(condition)) {
              result = element; break;
              }
            }
          }
        else {
          for (int i = 0; i < idx; i++) {
            ElementNode element;
            Object value = vector.get(i);
            if (value instanceof ElementNode)
              element = (ElementNode) value;
            else if (value instanceof DSMElement)
              element = (ElementNode) createElement((DSMElement) value);
            else continue;
            setCurrentElement(element);
            if (queryEvaluator.test(condition)) {
              result = element; break;
              }
            }
          }
        }
      catch (FlexQueryException exc) {
        exc.label = "at Filter Expression";
        throw exc;
        }
      exitScope();
      }
    else if (nodeTypes != null && nodeTypes.length > 0) {
      for (int i = 0; i < idx; i++) {
        Object value = vector.get(i);
        ElementNode element;
        if (value instanceof ElementNode)
          element = (ElementNode) value;
        else if (value instanceof DSMElement)
          element = (ElementNode) createElement((DSMElement) value);
        else continue;
        // Without a condition no scope is needed, since nothing becomes current.
        if (element.matchesAnyType(nodeTypes)) return element;
        }
      }
    return result;
    }

  public ElementNode findFirstInArray(Object[] values, ElementType[] nodeTypes,
                                       FlexQuery condition)
                         throws FlexQueryException, DSMException {
    // Same search as findFirstInVector, over an array.
    int idx = values.length;
    if (idx == 0) return null;
    ElementNode result = null;
    if (condition != null) {
      pushScope();
      try {
        if (nodeTypes != null && nodeTypes.length > 0) {
          for (int i = 0; i < idx; i++) {
            ElementNode element;
            Object value = values[i];
            if (value instanceof ElementNode)
              element = (ElementNode) value;
            else if (value instanceof DSMElement)
              element = (ElementNode) createElement((DSMElement) value);
            else continue;
            setCurrentElement(element);
            if (element.matchesAnyType(nodeTypes)
                               && queryEvaluator.test(condition)) {
              result = element; break;
              }
            }
          }
        else {
          for (int i = 0; i < idx; i++) {
            ElementNode element;
            Object value = values[i];
            if (value instanceof ElementNode)
              element = (ElementNode) value;
            else if (value instanceof DSMElement)
              element = (ElementNode) createElement((DSMElement) value);
            else continue;
            setCurrentElement(element);
            if (queryEvaluator.test(condition)) {
              result = element; break;
              }
            }
          }
        }
      catch (FlexQueryException exc) {
        exc.label = "at Filter Expression";
        throw exc;
        }
      exitScope();
      }
    else if (nodeTypes != null && nodeTypes.length > 0) {
      for (int i = 0; i < idx; i++) {
        Object value = values[i];
        ElementNode element;
        if (value instanceof ElementNode)
          element = (ElementNode) value;
        else if (value instanceof DSMElement)
          element = (ElementNode) createElement((DSMElement) value);
        else continue;
        if (element.matchesAnyType(nodeTypes)) return element;
        }
      }
    return result;
    }

  public ElementMap findElementEntry(Object id) {
    // Returns null when no map is registered under id.
    return (ElementMap) elementSet.elementCache.get(id);
    }

  public ElementMap getElementEntry(Object id)
                           throws GeneratorException {
    // A null id and an unknown id throw with different messages.
    ElementMap element = (ElementMap) elementSet.elementCache
                                .get(id);
    if (element == null)
      throw new GeneratorException(id == null
         ? "Null element map id"
         : StringUtils.format("No element map found with id '%1%'", id.toString()));
    return element;
    }

  public ElementMap addElementEntry(Object id)
                         throws GeneratorException {
    if (id == null)
      throw new GeneratorException("Null element map id");
    // Creates a new map under id, replacing any map already registered with it.
    ElementMap element = new ElementMap(id);
    elementSet.elementCache.put(id, element);
    return element;
    }

  public int registerElementIds(Object[] listOfIds)
                       throws GeneratorException {
    // Registers a new map for each distinct id and returns how many distinct ids there were; an
    // existing map with the same id is replaced, and a null list gives 0. Example: ids a, b, a
    // register two maps and return 2.
    int count = 0;
    if (listOfIds != null) {
      ValueComparingMap uniqueIds = GenerationContext.takeSpareBuffer();
      for (int i = 0; i < listOfIds.length; i++) {
        Object id = listOfIds[i];
        // A null id ends the loop with an error; ids before it stay registered.
        if (id == null)
          throw new GeneratorException("Null element map id");
        if (!uniqueIds.containsKey(id)) {
          elementSet.elementCache.put(id, new ElementMap(id));
          uniqueIds.put(id, ArrayUtil.PRESENT);
          }
        }
      count = uniqueIds.size();
      GenerationContext.releaseSpareBuffer(uniqueIds);
      }
    return count;
    }

  public boolean removeElementEntry(Object id) {
    // Detaches the map from its owner before dropping it, and returns whether one was registered.
    ElementMap entry = (ElementMap) elementSet.elementCache
                               .get(id);
    if (entry != null) {
      entry.clearOwner();
      elementSet.elementCache.remove(id);
      return true;
      }
    return false;
    }

  NullRule createNodeState(StepNode parentNode) {
    // Reuses a node from the output format's styles pool, or makes a new one when the pool is
    // empty, then binds it to this context and its parent.
    NullRule outputNode = (NullRule) outputFormat.styles.acquire();
    if (outputNode == null) outputNode = new NullRule();
    outputNode.bind(this, parentNode);
    return outputNode;
    }

  AbstractFlowContainer createPoolState(StepNode parentNode) {
    // Same pattern with the fonts pool; the output format builds a new node when the pool is
    // empty.
    AbstractFlowContainer outputNode =
                     (AbstractFlowContainer) outputFormat.fonts.acquire();
    if (outputNode == null) outputNode = outputFormat.createContent();
    outputNode.bind(this, parentNode);
    return outputNode;
    }

  ImageNode createVoidState(AbstractFlowContainer parentNode) {
    // Same pattern with the colors pool, and the format's renderer factory as fallback.
    ImageNode outputNode = (ImageNode) outputFormat.colors.acquire();
    if (outputNode == null) outputNode = outputFormat.createRenderer();
    outputNode.bind(this, parentNode);
    return outputNode;
    }

  ExprState createExprState(AbstractFlowContainer parentNode) {
    // Same pattern with the borders pool, and the format's document factory as fallback.
    ExprState outputNode =
                    (ExprState) outputFormat.borders.acquire();
    if (outputNode == null) outputNode = outputFormat.createDocument();
    outputNode.bind(this, parentNode);
    return outputNode;
    }

  AbstractSelectionNode createDeclState(AbstractFlowContainer parentNode) {
    // Same pattern with the images pool, and the format's formatter factory as fallback.
    AbstractSelectionNode outputNode =
                     (AbstractSelectionNode) outputFormat.images.acquire();
    if (outputNode == null) outputNode = outputFormat.createFormatter();
    outputNode.bind(this, parentNode);
    return outputNode;
    }

  BlockElement createBlockState(AbstractFlowContainer parentNode) {
    // Same pattern with the links pool; a new BlockElement is built on the output format when the
    // pool is empty.
    BlockElement outputNode =
                       (BlockElement) outputFormat.links.acquire();
    if (outputNode == null) outputNode = new BlockElement(outputFormat);
    outputNode.bind(this, parentNode);
    return outputNode;
    }

  StepNode createStateOfKind(int kind, StepNode parentNode) {
    // Maps a state kind to its factory: kinds 2 and 3 share the pool state, and any kind without a
    // case gives null. Every kind other than 2 and 3 casts the parent to AbstractFlowContainer.
    StepNode step = null;
    switch (kind) {
      case 2:
      case 3: step = createPoolState(parentNode); break;
      case 4: step = createExprState((AbstractFlowContainer) parentNode); break;
      case 5: step = createDeclState((AbstractFlowContainer) parentNode); break;
      case 6: step = createBlockState((AbstractFlowContainer) parentNode); break;
      case 8: step = createVoidState((AbstractFlowContainer) parentNode); break;
      default: break;
      }
    return step;
    }

  /**
   * Handlers are cached in the session by element set prefix plus class name. Each pair is loaded,
   * checked and initialised once, with the context that first asked for it. A missing class or one
   * not implementing FlexCallHandler yields a SyreNixException with only the message; a failure
   * while creating or initialising keeps the cause.
   */
  public FlexCallHandler getCallHandler(String className) throws SyreNixException {
    // Keying by element set prefix gives each element set its own instance of the same handler
    // class.
    String key = elementSet.getPrefix() + className;
    FlexCallHandler callHandler = (FlexCallHandler) globals.callHandlers.get(key);
    if (callHandler == null) {
      ClassLoader loader = outputInfo.context.getClassLoader();
      Class handlerClass;
      try {
        try { handlerClass = loader.loadClass(className); }
        catch (ClassNotFoundException exc) {
          String message = StringUtils.format("Class '%1%' not found !", className);
          throw new Exception(message);
          }
        // The interface class is loaded into the static field on first use and reused afterwards.
        if (!(flexCallHandlerClass == null ?
                (flexCallHandlerClass =
                 loadClassLiteral("com.syrenix.api.generator.FlexCallHandler"))
                                   : flexCallHandlerClass).isAssignableFrom(handlerClass)) {
          String message = StringUtils.format(
            "Class '%1%' does not implement interface\n'%2%' !", className,
                (flexCallHandlerClass == null ?
                   (flexCallHandlerClass = loadClassLiteral(
                     "com.syrenix.api.generator.FlexCallHandler")) :
                                                    flexCallHandlerClass).getName());
          throw new Exception(message);
          }
        }
      catch (Exception exc) {
        throw new SyreNixException(StringUtils.format(
            "Cannot create an instance of Call Handler Class.\n%1%", exc.getMessage()));
        }

      try {
        callHandler = (FlexCallHandler) handlerClass.newInstance();
        // Initialisation receives this context; if it fails nothing is cached, so a later call
        // tries again.
        callHandler.initCallHandler(this);
        }
      catch (Throwable exc) {
        throw new SyreNixException(StringUtils.format(
           "Cannot create an instance of class '%1%'.", className), exc);
        }

      // Cached only after a successful initialisation.
      globals.callHandlers.put(key, callHandler);
      }
    return callHandler;
    }

  /**
   * Loaded classes are cached in the session by name alone, and a missing class throws
   * SyreNixException. A null reference gives false.
   */
  public boolean isInstanceOf(Object reference, String className)
                              throws SyreNixException {
    // Uses the session's cachedValues map, keyed by the bare class name.
    Class refType = (Class) globals.cachedValues.get(className);
    if (refType == null) {
      ClassLoader loader = outputInfo.context.getClassLoader();
      try { refType = loader.loadClass(className); }
      catch (ClassNotFoundException exc) {
        String message = StringUtils.format("Class '%1%' not found !", className);
        throw new SyreNixException(message);
        }
      globals.cachedValues.put(className, refType);
      }
    return refType.isInstance(reference);
    }

  public StockSection getStockSection(String sectionName)
                        throws SyreNixException {
    // Looks up the section in the generator's symbol map and wraps it in a new call object.
    Section section = (Section) outputInfo.symbolMap.get(sectionName);
    if (section == null)
      throw new SyreNixException(
        StringUtils.format("Unknown stock-section '%1%'", sectionName));
    return StockSection.create(section);
    }

  void setOutputWriter(TextWriter outputWriter) {
    // The previous writer is saved only when one exists, so the very first writer is set without a
    // scope entry.
    if (this.outputWriter != null) pushState(STATE_OUTPUT);
    this.outputWriter = outputWriter;
    }

  void setWriter(PrintWriter writer) {
    // Wraps a PrintWriter; the previous writer is saved in the active scope and exitScope brings
    // it back.
    setOutputWriter(new TextWriter(writer));
    }

  public TextWriter getOutputWriter() {
    return outputWriter;
    }

  public void setBuffer(StringBuffer buffer) {
    // Sends following output into buffer until exitScope restores the previous writer.
    setOutputWriter(new TextWriter(buffer));
    }

  public long getOutputLength() {
    // Counts the characters written through the current writer only.
    return outputWriter.charCount;
    }

  public void writeText(String content) {
    // Empty strings are skipped; a null string throws NullPointerException from length().
    if (content.length() > 0) outputWriter.print(content);
    }

  public void writeFormatted(String format, String text) {
    // The arguments are substituted into format first, and nothing is printed when the result is
    // empty.
    format = StringUtils.format(format, text);
    if (format.length() > 0) outputWriter.print(format);
    }

  public void writeFormatted(String format, String arg1, String arg2) {
    format = StringUtils.format(format, arg1, arg2);
    if (format.length() > 0) outputWriter.print(format);
    }

  public void writeFormatted(String format, String arg1, String arg2, String arg3) {
    format = StringUtils.format(format, arg1, arg2, arg3);
    if (format.length() > 0) outputWriter.print(format);
    }

  public void writeFormattedArray(String format, String[] arguments) {
    format = StringUtils.format(format, arguments);
    if (format.length() > 0) outputWriter.print(format);
    }

  public void writeNewline() {
    outputWriter.newLine();
    }

  public void setPrettyPrint(boolean isPrettyPrint) {
    outputWriter.newLine(isPrettyPrint);
    }

  public void writeRaw(String content) {
    // Unlike writeText, content goes through println and is printed even when empty.
    outputWriter.println(content);
    }

  public void writeRawFormatted(String format, String arg) {
    outputWriter.println(StringUtils.format(format, arg));
    }

  public void writeRawFormatted(String format, String arg1, String arg2) {
    outputWriter.println(StringUtils.format(format, arg1, arg2));
    }

  public void writeRawFormatted(String format, String arg1, String arg2, String arg3) {
    outputWriter.println(StringUtils.format(format, arg1, arg2, arg3));
    }

  public void writeRawFormattedArray(String format, String[] arguments) {
    outputWriter.println(StringUtils.format(format, arguments));
    }

  public TemplateParamInfo getParam(String paramName) {
    return outputInfo.params.find(paramName);
    }

  public boolean isEmpty() {
    return true;
    }

  public Object getValue(String paramName) throws SyreNixException {
    ParamElement param = (ParamElement) outputInfo.params.find(paramName);
    if (param == null)
      throw new SyreNixException(
        StringUtils.format("Unknown template parameter '%1%'", paramName));
    // Resolves the parameter value with the current evaluator; an unknown name raises an error.
    return param.getResolvedValue(queryEvaluator);
    }

  public GOMElement getContextElement() {
    // Same fallback as getCurrentElement, typed for the GOM interface.
    return currentElement != null ? currentElement : iterator.getContext();
    }

  public GOMElement getImageMapElement() {
    return imageMapElement;
    }

  public GOMElement getRootElement() {
    return outputInfo.getRootElement();
    }

  public GOMContext getRootContext() {
    return outputInfo.output.element.runner;
    }

  public GOMContext getMainContext() {
    return globals.context.runner;
    }

  public GOMIterator getIterator() {
    // Null while no iterator was installed by setIterator; the base iterator from begin is not
    // exposed here.
    return iteratorDepth > 0 ? iterator : null;
    }

  public GOMIterator[] getIterators() {
    // Example: with iteratorDepth 2 the array is the current iterator followed by its parent; the
    // cache stays valid until the depth changes.
    if (iteratorCache == null) {
      iteratorCache = new ItemIterator[iteratorDepth];
      ItemIterator current = iterator;
      for (int idx = 0; idx < iteratorDepth; idx++) {
        iteratorCache[idx] = current;
        current = current.parent;
        }
      }
    return iteratorCache;
    }

  public GOMSectionBlock getSectionBlock() {
    return sectionBlock;
    }

  public GOMSectionBlock[] getSectionBlocks() {
    // Innermost first, following parentBlock for sectionBlockDepth links.
    if (sectionBlockCache == null) {
      sectionBlockCache = new PooledSectionBlock[sectionBlockDepth];
      PooledSectionBlock currentBlock = sectionBlock;
      for (int idx = 0; idx < sectionBlockDepth; idx++) {
        sectionBlockCache[idx] = currentBlock;
        currentBlock = currentBlock.parentBlock;
        }
      }
    return sectionBlockCache;
    }

  public GOMStockSection getStockSectionCall() {
    return stockSectionCall;
    }

  public GOMStockSection[] getStockSectionCalls() {
    // Innermost first, following next for stockSectionCallDepth links.
    if (stockSectionCallCache == null) {
      stockSectionCallCache = new StockSection[stockSectionCallDepth];
      StockSection currentStock = stockSectionCall;
      for (int idx = 0; idx < stockSectionCallDepth; idx++) {
        stockSectionCallCache[idx] = currentStock;
        currentStock = currentStock.next;
        }
      }
    return stockSectionCallCache;
    }

  public GOMOutputInfo getOutputInfo() {
    return outputInfo;
    }

  public ProgressIndicator getProgressIndicator() {
    return globals.getProgressListener();
    }

  public Template getTemplate() {
    return outputInfo.getTemplate();
    }

  public DSM getDSM() { return elementSet.dsm; }

  public DSM getDsm() { return elementSet.dsm; }

  public com.syrenix.api.dsm.DSMType getDsmType() { return elementSet.documentContext.getDsmType(); }

  public GOMElement createElement(DSMElement baseElement) {
    // Wraps baseElement as an element node of the generator's dsmBinding.
    return ElementNode.obtain(outputInfo.dsmBinding, baseElement);
    }

  /**
   * Loads a class by name; a missing class becomes a NoClassDefFoundError carrying the lookup
   * failure as its cause.
   */
  static Class loadClassLiteral(String literal) {
    try { return Class.forName(literal); }
    catch (ClassNotFoundException cnf) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnf);
      }
    }

  // A state value saved on entering a scope and restored when it is left
  private static final class SavedState {
    /**
     * Scope level this entry belongs to, one below scopeDepth at save time.
     */
    int depth;
    /**
     * One of the STATE_ constants.
     */
    int kind;
    /**
     * Selection name, used only for the identity of STATE_FORMULA entries.
     */
    Object argument;
    /**
     * The value saved; an element saved here carries an extra count taken at save time.
     */
    Object savedValue;

    public SavedState() { }

    /**
     * Identity used by Stack.search: same depth and kind, and for STATE_FORMULA also the same
     * name.
     */
    public boolean equals(Object object) {
      SavedState savedState = (SavedState) object;
      return depth == savedState.depth && kind == savedState.kind
                    && (kind != STATE_FORMULA
                        || argument.equals(savedState.argument));
      }

    // Returns false if the same state is already saved within the scope
    boolean save(GeneratorContext state_, int kind, String argument) {
      // The fields are set before the search, since equals compares them.
      this.kind = kind;
      this.argument = argument;
      depth = state_.scopeDepth - 1;
      // search gives -1 when absent; any other result means this kind is already saved at this
      // depth.
      if (state_.savedStates.search(this) >= 0) return false;
      switch (kind) {
        case STATE_ELEMENT:
          ElementNode element = state_.currentElement;
          savedValue = element;
          // The extra count keeps the element alive after the context switches away from it.
          if (element != null) element.refCount++;
          break;
        case STATE_CONTEXT: savedValue = state_.currentState; break;
        case STATE_OUTPUT: savedValue = state_.outputWriter; break;
        case STATE_ITERATOR: savedValue = state_.iterator; break;
        case STATE_SECTION: savedValue = state_.sectionBlock; break;
        case STATE_STOCK: savedValue = state_.stockSectionCall; break;
        default: break;
        }
      state_.savedStates.push(this);
      return true;
      }

    void restore(GeneratorContext state_) {
      // Puts the saved value back. For elements, the element current at exit is released when it
      // differs from the saved one; when it is the saved one, the extra count from save is dropped
      // instead, leaving just the context's own count.
      switch (kind) {
        case STATE_ELEMENT:
          ElementNode oldElement = (ElementNode) savedValue;
          ElementNode currentElement = state_.currentElement;
          if (currentElement != oldElement) {
            if (currentElement != null) currentElement.release();
            }
          else if (oldElement != null) oldElement.refCount--;
          state_.currentElement = oldElement;
          break;
        case STATE_CONTEXT: state_.currentState = (StepNode) savedValue; break;
        case STATE_OUTPUT:
          state_.outputWriter = (TextWriter) savedValue;
          break;
        case STATE_ITERATOR:
          // The iterator set within the scope is released, and the depth and cache are undone with
          // it.
          state_.iterator.release();
          state_.iterator = (ItemIterator) savedValue;
          state_.iteratorDepth--;
          state_.iteratorCache = null;
          break;
        case STATE_SECTION:
          // The block opened within the scope is released, and the depth and cache are undone with
          // it.
          state_.sectionBlock.release();
          state_.sectionBlock = (PooledSectionBlock) savedValue;
          state_.sectionBlockDepth--;
          state_.sectionBlockCache = null;
          break;
        case STATE_STOCK:
          // Stock-section call objects are not released, only unlinked by restoring the saved
          // head.
          state_.stockSectionCall = (StockSection) savedValue;
          state_.stockSectionCallDepth--;
          state_.stockSectionCallCache = null;
          break;
        default: break;
        }
      }
    }
  }
