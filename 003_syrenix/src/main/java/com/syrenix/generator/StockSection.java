/*
 * Runs a reusable section as a call: binds a context element and an argument array, pushes itself
 * onto the renderer's stock-section call stack, and evaluates the section's rule in a new scope.
 * Each expand variant increments the section's notifyMode as its recursion depth, resolves the
 * context node, then in finally restores notifyMode, the element's parent group and the scope.
 * While enter's parent group is installed, the Copyable methods forward to a delegate with the
 * original parent put back around each call. Instances come from and return to
 * GenerationContext.valuePool.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.dsm.DocElementType;
import com.syrenix.element.Copyable;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.Section;
import com.syrenix.element.StockSectionList;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.ActionHandler;

import java.net.URL;

public final class StockSection extends VariableMap implements GOMStockSection, ActionHandler, Copyable {

   /**
    * The check uses >, so depths 0 through 64 run, which is 65 nested calls of one section, and
    * the next call throws.
    */
   static final int    MAX_RECURSION_DEPTH = 64;
   StockSection        next                = null;
   private Section     element;
   private OutputNotifier        section;
   private Object[]    params;
   /**
    * Reference-counted like the iterator context: setContext and reset release the held count and
    * recycle the node at zero or below.
    */
   private ElementNode         context             = null;
   /**
    * Value of the section's notifyMode before this call incremented it, which is the number of
    * calls to the same section already active.
    */
   private int         depth;
   /**
    * Target of the forwarded Copyable calls: the copyable passed to enter, or the element's
    * previous parent group when none is given.
    */
   private Copyable    delegate;
   /**
    * Parent group the element had before enter; it is put back around each forwarded call so the
    * delegate sees the element's usual parent.
    */
   private Copyable    originalDelegate;
   private SyrenixTemplate      template;
   String              sectionName;
   URL                 location;

   private StockSection() {
   }

   /**
    * Reuses a pooled instance when pop returns one; the section must be a SectionProvider whose
    * getSection is an OutputNotifier, or the casts fail.
    */
   public static StockSection create(Section section) {
      StockSection stocksection = (StockSection)GenerationContext.valuePool.pop();
      if (stocksection == null) {
         stocksection = new StockSection();
      }
      stocksection.element = section;
      stocksection.section = (OutputNotifier)((SectionProvider)section).getSection();
      return stocksection;
   }

   /**
    * Clears the per-call state and releases the context reference, but leaves element and section
    * bound; recycle clears those too before pooling.
    */
   void reset() {
      next = null;
      params = null;
      if (context != null) {
         if (--context.refCount <= 0) {
            context.recycle();
         }
         context = null;
      }
      delegate = null;
      originalDelegate = null;
      template = null;
      clearVariables();
   }

   public void recycle() {
      element = null;
      section = null;
      reset();
      GenerationContext.valuePool.push(this);
   }

   void rebind(Section section) {
      element = section;
      this.section = (OutputNotifier)((SectionProvider)section).getSection();
   }

   public String getName() {
      return element != null ? element.getName() : null;
   }

   public Object[] getParams() {
      return params;
   }

   private void setContext(ElementNode node) {
      if (context != node) {
         if (context != null && --context.refCount <= 0) {
            context.recycle();
         }
         if (node != null) {
            node.refCount++;
         }
         context = node;
      }
   }

   public GOMElement getContextElement() {
      return context;
   }

   public int getRecursionDepth() {
      return depth;
   }

   /**
    * Records the current parent group before installing this object as the element's parent, so
    * the forwarding methods can restore it.
    */
   private void enter(Copyable copyable) {
      originalDelegate = element.getParentGroup();
      delegate = copyable != null ? copyable : originalDelegate;
      template = element.getTemplateMeta();
      element.setParentGroup(this);
   }

   /**
    * Returns whether the current state's matchRule succeeds on the resolved context node. When the
    * parent group is a StockSectionList, the copyable is installed directly and enter is skipped,
    * so delegate and template keep their earlier values.
    */
   boolean expandWith(GeneratorContext renderer, Copyable copyable, ElementNode node, Object[] args) throws GeneratorException {
      setContext(node);
      // A null args array becomes the shared empty array, so getParams does not return null while
      // a call runs.
      params = args != null ? args : ArrayUtil.EMPTY_ARRAY;
      renderer.enterScope();
      renderer.changeElement(node, true);
      renderer.pushStockSectionCall(this);

      Copyable originalParent = element.getParentGroup();
      if (originalParent instanceof StockSectionList) {
         element.setParentGroup(copyable);
      }
      else {
         enter(copyable);
      }

      // Post-increment: the first active call of a section gets depth 0, a nested call 1, and so
      // on.
      depth = section.notifyMode++;
      try {
      if (this.depth > MAX_RECURSION_DEPTH) {
         throw new GeneratorException("Stock-section recursion depth overflow", element);
      }
      ElementNode contextNode = section.resolveContext(renderer);
      // With no context node the rule is not evaluated and the result is false.
      boolean result = contextNode != null && renderer.currentState.matchRule(section, contextNode);
      return result;
      } finally {
      // Runs even when the depth check throws, so notifyMode, the parent group and the scope are
      // restored on every exit.
      section.notifyMode--;

      element.setParentGroup(originalParent);
      renderer.exitScope();
      }
   }

   /**
    * Matches the rule in a separate void state, marked matched and unfinished, with mode 0 just
    * for that call, and returns the result. A null node keeps the renderer's current element as
    * context. The ExecutionContext from createQueryEvaluator is handed back to setQueryEvaluator
    * in finally.
    */
   public boolean expand(GeneratorContext renderer, ElementNode node, Object[] args) throws GeneratorException {
      boolean result = false;
      ExecutionContext context = renderer.createQueryEvaluator();
      renderer.enterScope();
      renderer.pushStockSectionCall(this);

      if (node != null) {
         setContext(node);
         renderer.changeElement(node, true);
      }
      else {
         setContext(renderer.getCurrentElement());
      }
      params = args != null ? args : ArrayUtil.EMPTY_ARRAY;

      // The parent group saved here, not originalDelegate, is what finally puts back.
      Copyable copyable = element.getParentGroup();
      enter(null);

      depth = section.notifyMode++;
      try {
      if (this.depth > MAX_RECURSION_DEPTH) {
         throw new GeneratorException("Stock-section recursion depth overflow", element);
      }
      ElementNode contextNode = section.resolveContext(renderer);

      if (contextNode != null) {
         ImageNode exprstate = renderer.createVoidState(null);
         exprstate.matched = true;
         exprstate.finished = false;
         int mode = renderer.mode;
         renderer.mode = 0;
         result = exprstate.matchRule(section, contextNode);
         renderer.mode = mode;
         exprstate.finish();
      }
      } finally {
      section.notifyMode--;

      element.setParentGroup(copyable);
      renderer.exitScope();
      renderer.setQueryEvaluator(context);
      }
      return result;
   }

   /**
    * Same sequence as expandWith, but passes the caller's flag to matchRuleWith.
    */
   boolean expandWithFlag(GeneratorContext renderer, Copyable copyable, ElementNode node, Object[] args, boolean flag) throws GeneratorException {
      setContext(node);
      params = args != null ? args : ArrayUtil.EMPTY_ARRAY;
      renderer.enterScope();
      renderer.changeElement(node, true);
      renderer.pushStockSectionCall(this);

      Copyable originalParent = element.getParentGroup();
      if (originalParent instanceof StockSectionList) {
         element.setParentGroup(copyable);
      }
      else {
         enter(copyable);
      }

      depth = section.notifyMode++;
      try {
      if (this.depth > MAX_RECURSION_DEPTH) {
         throw new GeneratorException("Stock-section recursion depth overflow", element);
      }
      ElementNode contextNode = section.resolveContext(renderer);
      boolean result = contextNode != null && renderer.currentState.matchRuleWith(section, contextNode, flag);
      return result;
      } finally {
      section.notifyMode--;

      element.setParentGroup(originalParent);
      renderer.exitScope();
      }
   }

   /**
    * Returns applyRule's result on the current state and then resets that state; it returns 0 when
    * no context node resolves.
    */
   int count(GeneratorContext renderer, Copyable copyable, ElementNode node, Object[] args) throws GeneratorException {
      int result = 0;
      setContext(node);
      params = args != null ? args : ArrayUtil.EMPTY_ARRAY;
      renderer.enterScope();
      renderer.changeElement(node, true);
      renderer.pushStockSectionCall(this);

      Copyable originalParent = element.getParentGroup();
      if (originalParent instanceof StockSectionList) {
         element.setParentGroup(copyable);
      }
      else {
         enter(copyable);
      }

      depth = section.notifyMode++;
      try {
      if (this.depth > MAX_RECURSION_DEPTH) {
         throw new GeneratorException("Stock-section recursion depth overflow", element);
      }
      ElementNode contextNode = section.resolveContext(renderer);

      if (contextNode != null) {
         result = renderer.currentState.applyRule(section, contextNode);
         renderer.currentState.reset();
      }
      } finally {
      section.notifyMode--;

      element.setParentGroup(originalParent);
      renderer.exitScope();
      }
      return result;
   }

   /**
    * Directs output into the given buffer through setBuffer and runs applyRule in mode 2 with
    * progress reporting off. The earlier mode and progress flag are restored even if applyRule
    * throws, and the same buffer is returned.
    */
   public StringBuffer expandTo(GeneratorContext renderer, ElementNode node, Object[] args, StringBuffer stringbuffer) throws GeneratorException {
      ExecutionContext context = renderer.createQueryEvaluator();
      renderer.enterScope();
      renderer.pushStockSectionCall(this);
      renderer.setBuffer(stringbuffer);

      if (node != null) {
         setContext(node);
         renderer.changeElement(node, true);
      }
      else {
         setContext(renderer.getCurrentElement());
      }
      params = args != null ? args : ArrayUtil.EMPTY_ARRAY;

      Copyable copyable = element.getParentGroup();
      enter(null);

      depth = section.notifyMode++;
      try {
      if (this.depth > MAX_RECURSION_DEPTH) {
         throw new GeneratorException("Stock-section recursion depth overflow", element);
      }
      ElementNode contextNode = section.resolveContext(renderer);
      if (contextNode != null) {
         ImageNode exprstate = renderer.createVoidState(null);
         exprstate.matched = true;
         exprstate.finished = false;
         GenerationContext generationcontext = renderer.getGlobals();
         boolean flag = generationcontext.setProgressActive(false);
         int mode = renderer.mode;
         renderer.mode = 2;
         try {
         exprstate.applyRule(section, contextNode);
         } finally {
         renderer.mode = mode;
         generationcontext.setProgressActive(flag);
         }
         exprstate.finish();
      }
      } finally {
      section.notifyMode--;

      element.setParentGroup(copyable);
      renderer.exitScope();
      renderer.setQueryEvaluator(context);
      }
      return stringbuffer;
   }

   /**
    * Each forwarding method puts originalDelegate back as the element's parent for the delegated
    * call and reinstalls this object afterwards.
    */
   public Object getItem(int index) {
      element.setParentGroup(originalDelegate);
      Object obj = delegate.getItem(index);
      element.setParentGroup(this);
      return obj;
   }

   public boolean hasItem(int index) {
      element.setParentGroup(originalDelegate);
      boolean result = delegate.hasItem(index);
      element.setParentGroup(this);
      return result;
   }

   public boolean isItemSet(int index) {
      element.setParentGroup(originalDelegate);
      boolean result = delegate.isItemSet(index);
      element.setParentGroup(this);
      return result;
   }

   public boolean getItemCount(int index) {
      element.setParentGroup(originalDelegate);
      boolean count = delegate.getItemCount(index);
      element.setParentGroup(this);
      return count;
   }

   public ActionHandler getSource() {
      element.setParentGroup(originalDelegate);
      ActionHandler source = delegate.getSource();
      element.setParentGroup(this);
      return source;
   }

   public void setSource(ActionHandler source) {
      element.setParentGroup(originalDelegate);
      delegate.setSource(source);
      element.setParentGroup(this);
   }

   /**
    * Returns null instead of forwarding, so this object reports no parent group of its own.
    */
   public Copyable getParentGroup() {
      return null;
   }

   /**
    * Not forwarded: returns the template captured from element.getTemplateMeta when enter ran, the
    * same object getTemplate returns.
    */
   public SyrenixTemplate getTemplateMeta() {
      return template;
   }

   public DocElementType getContextOwner() {
      element.setParentGroup(originalDelegate);
      DocElementType owner = delegate.getContextOwner();
      element.setParentGroup(this);
      return owner;
   }

   /**
    * Once recycle has cleared element, this returns the empty string instead of forwarding.
    */
   public String getTemplateName() {
      if (element == null) {
         return StringUtils.EMPTY;
      } 
      
      element.setParentGroup(originalDelegate);
      String name = delegate.getTemplateName();
      element.setParentGroup(this);
      return name;
   }

   public Template getTemplate() {
      return template;
   }

   public int getLevel() {
      element.setParentGroup(originalDelegate);
      int level = delegate.getLevel();
      element.setParentGroup(this);
      return level;
   }
}
