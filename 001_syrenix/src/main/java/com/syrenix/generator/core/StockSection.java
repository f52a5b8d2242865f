/*
 * Runtime instance of a stock-section call: a pooled object tied to one stock-section definition
 * and its renderer, holding the call's parameters, a reference-counted context element and a
 * variable map. `evaluate`, `render`, `evaluateFlagged`, `countRecords` and `appendTo` share one
 * pattern. Each opens a scope, pushes this call onto the context, re-parents the definition,
 * raises the renderer's nesting counter and runs the renderer; it then undoes the counter, parent
 * and scope in `finally`. While a call is active the definition's parent is this object. The
 * property and template-context methods therefore delegate to `activeSource`, briefly putting the
 * original parent back around each delegated call. `obtain` takes an instance from the shared pool
 * and `release` returns it there.
 */
package com.syrenix.generator.core;

import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.elements.ElementType;
import com.syrenix.template.SyreNixTemplate;
import com.syrenix.template.StockSections;
import com.syrenix.template.TemplateContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.PropertyChooser;

import java.net.URL;

public final class StockSection extends VariableMap 
    implements GOMStockSection, PropertyChooser, TemplateContext {
    /**
     * Limit on nesting of the same definition: a call whose depth, read before the counter is
     * raised, is greater than 64 fails with an exception.
     */
    static final int MAX_RECURSION_DEPTH = 64;

    /**
     * Cleared by `reset`.
     */
    StockSection parentSection = null;
//------------------------------------------------------------------------------
    private com.syrenix.template.StockSection definition;

    /**
     * Renderer taken from the definition; its `voidValue` field is a counter shared by every
     * active call of that definition, used as the recursion depth.
     */
    private TransformRenderer template;
    private Object[] params;

    /**
     * Holds one reference count while set. Replacing or clearing it decrements the old element's
     * count and releases the element once the count reaches zero.
     */
    private GOMElementImpl contextElement = null;
    private int recursionDepth;

    /**
     * `originalSource` is the definition's outer context captured before this section becomes its
     * parent; `activeSource` is where delegated queries go (the caller's source, or
     * `originalSource` when none is given).
     */
    private TemplateContext activeSource, originalSource;
    private SyreNixTemplate parentInfo;

    String sectionName;
    URL sourceUrl;
//------------------------------------------------------------------------------  
    private StockSection() {}
//------------------------------------------------------------------------------
    static StockSection obtain(com.syrenix.template.StockSection def) {
        // Reuses a pooled instance when one is available. `def` must implement `RendererHolder`
        // with a `TransformRenderer`, otherwise the casts throw `ClassCastException`.
        StockSection result = (StockSection)GenerationState.listPool.pop();   
        if (result == null) result = new StockSection();
        result.definition = def;
        result.template = (TransformRenderer)((RendererHolder)def).getRenderer();
        return result;
    }
//------------------------------------------------------------------------------
    void reset() {
        // Clears per-call state and variables but keeps the definition, so the instance can be
        // reused for the same section; `release` also drops the definition.
        parentSection = null;
        params = null;
        if (contextElement != null) {
            if (--contextElement.refCount <= 0) contextElement.release();
            contextElement = null;
        }
        activeSource = originalSource = null;
        parentInfo = null;
        clearAll();
    }
//------------------------------------------------------------------------------
    public void release() {
        // After this the instance belongs to the pool again and must not be used by the caller.
        definition = null;
        template = null;
        reset();
        GenerationState.listPool.push(this);
    }
//------------------------------------------------------------------------------
    void setDefinition(com.syrenix.template.StockSection def) {
        definition = def;
        template = (TransformRenderer)((RendererHolder)def).getRenderer();        
    }
//------------------------------------------------------------------------------
    //---GOMStockSection interface--------------------------------------------
    public String getName() {
        return (definition != null ? definition.getName() : null);
    }
//------------------------------------------------------------------------------
    public Object[] getParams() {
        return params;
    }
//------------------------------------------------------------------------------
    private void setContext(GOMElementImpl elem) {
        // Assigning the element already held leaves counts unchanged. Switching from A (count 1)
        // to B releases A, because its count drops to 0, and raises B's count by one.
        if (contextElement != elem) {
            if (contextElement != null) {
                if (--contextElement.refCount <= 0) contextElement.release();
            }
            if (elem != null) elem.refCount++;
            contextElement = elem;
        }
    }
//------------------------------------------------------------------------------
    public GOMElement getContextElement() {
        return contextElement;
    }
//------------------------------------------------------------------------------
    public int getRecursionDepth() {
        return recursionDepth;
    }
//------------------------------------------------------------------------------
    // makes this section the parent of its definition, delegating to the given source
    private void pushSource(TemplateContext source) {
        // The outer context is read before `setParent(this)`, so the delegating methods can
        // restore it around each call.
        originalSource = definition.getOuter();
        activeSource = source != null ? source : originalSource;
        parentInfo = definition.getTemplate();
        definition.setParent(this);
    }
//------------------------------------------------------------------------------
    boolean evaluate(
        GeneratorContextImpl info, TemplateContext source, 
        GOMElementImpl context, Object[] params) throws GeneratorException {

        // Shared stock-call setup: the context element becomes the current node. When the
        // definition sits directly in a `StockSections` container it is re-parented to `source`
        // without this section taking over; otherwise this section becomes its parent.
        setContext(context);
        // Null parameters become an empty array, so `getParams` never returns null during a call.
        this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
        info.beginScope();
        info.updateCurrentNode(context, true);
        info.pushStockCall(this);
        TemplateContext originalSource = definition.getOuter();
        if (originalSource instanceof StockSections) {
            definition.setParent(source);
        } else {
            pushSource(source);
        }

        // The counter is raised before the depth check, so the decrement in `finally` stays
        // balanced even when the overflow exception is thrown.
        recursionDepth = template.voidValue++;
        try {
        if (recursionDepth > MAX_RECURSION_DEPTH) {
            throw new GeneratorException(
                "Stock-section recursion depth overflow", definition);
        }

        GOMElementImpl ph = template.getContext(info);
        // Returns false without rendering when the renderer finds no context element.
        boolean result = ph != null ?
            info.currentFrame.applyItemNested(template, ph) : false;

        return result;
        } finally {
        template.voidValue--;
        // The local `originalSource` hides the field; the definition gets back the parent it had
        // when the call began, which matters for nested and recursive calls.
        definition.setParent(originalSource);
        info.endScope();
        }
    }
//------------------------------------------------------------------------------
    public boolean render(
        GeneratorContextImpl info, GOMElementImpl context, Object[] params) 
        throws GeneratorException {

        int savedMode;
        boolean result = false;

        // Unlike `evaluate`, this swaps in a rebuilt query evaluator and restores the previous one
        // in `finally`. A null context falls back to the current node. `pushSource(null)` makes
        // `activeSource` equal to the original outer context.
        QueryCompiler prevFolder = info.rebuildQueryEvaluator();
        info.beginScope();
        info.pushStockCall(this);
        if (context != null) {
            setContext(context);
            info.updateCurrentNode(context, true);
        } else {
            setContext(info.getCurrentNode());
        }
        this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
        TemplateContext originalSource = definition.getOuter();
        pushSource(null);

        recursionDepth = template.voidValue++;
        try {
        if (recursionDepth > MAX_RECURSION_DEPTH) {
            throw new GeneratorException(
                "Stock-section recursion depth overflow", definition);
        }

        GOMElementImpl ph = template.getContext(info);
        if (ph != null) {
            // Rendering runs in a fresh attribute frame that is detached and does not propagate,
            // with `mode` 0 for the duration; the frame is reset afterwards.
            ElementRenderer save = info.obtainAttributeFrame(null);
            save.detached = true; save.propagate = false;
            savedMode = info.mode; 
            info.mode = 0;
            result = save.applyItemNested(template, ph);
            info.mode = savedMode;
            save.reset();          
        }    

        } finally {
        template.voidValue--;
        definition.setParent(originalSource);
        info.endScope();
        info.setQueryEvaluator(prevFolder);
        }

        return result;
    }
//------------------------------------------------------------------------------
    boolean evaluateFlagged(
        GeneratorContextImpl info, TemplateContext originalSource, 
        GOMElementImpl context, Object[] params, boolean multi) 
        throws GeneratorException {

        // Same flow as `evaluate`, except the renderer's flagged variant receives `multi`. Here
        // the parameter named `originalSource` is the caller's source, and `outer` keeps the
        // parent to restore.
        setContext(context);
        this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
        info.beginScope();
        info.updateCurrentNode(context, true);
        info.pushStockCall(this);
        TemplateContext outer = definition.getOuter();
        if (outer instanceof StockSections) {
            definition.setParent(originalSource);
        } else {
            pushSource(originalSource);
        }

        recursionDepth = template.voidValue++;
        try {
        if (recursionDepth > MAX_RECURSION_DEPTH) {
            throw new GeneratorException(
                "Stock-section recursion depth overflow", definition);
        }

        GOMElementImpl ph = template.getContext(info);
        boolean result = 
            ph != null ?
                info.currentFrame.applyItemNestedFlag(template, ph, multi) : false;

        return result;
        } finally {
        template.voidValue--;
        definition.setParent(outer);
        info.endScope();
        }
    }
//------------------------------------------------------------------------------
    int countRecords(
        GeneratorContextImpl info, TemplateContext source, 
        GOMElementImpl context, Object[] params) throws GeneratorException {

        // Returns the count reported by `applyItemBitsNested`, or 0 when there is no context
        // element; the current frame is prepared again after counting.
        int result = 0;

        setContext(context);
        this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
        info.beginScope();
        info.updateCurrentNode(context, true);
        info.pushStockCall(this);
        TemplateContext originalSource = definition.getOuter();
        if (originalSource instanceof StockSections) {
            definition.setParent(source);
        } else {
            pushSource(source);
        }

        recursionDepth = template.voidValue++;
        try {
        if (recursionDepth > MAX_RECURSION_DEPTH) {
            throw new GeneratorException(
                "Stock-section recursion depth overflow", definition);
        }

        GOMElementImpl ph = template.getContext(info);
        if (ph != null) {
            result = info.currentFrame.applyItemBitsNested(template, ph);
            info.currentFrame.prepare();
        }

        } finally {
        template.voidValue--;
        definition.setParent(originalSource);
        info.endScope();
        }
        return result;
    }
//------------------------------------------------------------------------------
    public StringBuffer appendTo(
        GeneratorContextImpl info, GOMElementImpl context, 
        Object[] params, StringBuffer sb) throws GeneratorException {

        int savedMode;
        boolean prevPscMode3;

        // Renders into `sb` through the buffer writer and returns that same buffer. It uses a
        // detached frame with `mode` 2 and progress reporting switched off, and the inner
        // `finally` restores both even if rendering fails.
        QueryCompiler prevFolder = info.rebuildQueryEvaluator();
        info.beginScope();
        info.pushStockCall(this);
        info.setBufferWriter(sb);
        if (context != null) {
            setContext(context);
            info.updateCurrentNode(context, true);
        } else {
            setContext(info.getCurrentNode());
        }
        this.params = params != null ? params : ArrayUtil.EMPTY_ARRAY;
        TemplateContext originalSource = definition.getOuter();
        pushSource(null);

        recursionDepth = template.voidValue++;
        try {
        if (recursionDepth > MAX_RECURSION_DEPTH) {
            throw new GeneratorException(
                "Stock-section recursion depth overflow", definition);
        }

        GOMElementImpl ph = template.getContext(info);
        if (ph != null) {
            ElementRenderer save = info.obtainAttributeFrame(null);
            save.detached = true; save.propagate = false;
            GenerationState gs = info.getGlobals();
            prevPscMode3 = gs.setProgressEnabled(false);
            savedMode = info.mode; 
            info.mode = 2;
            try {
            save.applyItemBitsNested(template, ph);
            } finally {
            info.mode = savedMode;
            gs.setProgressEnabled(prevPscMode3);
            }
            save.reset();
        }

        } finally {
        template.voidValue--;
        definition.setParent(originalSource);
        info.endScope();
        info.setQueryEvaluator(prevFolder);
        }

        return sb;
    }
//------------------------------------------------------------------------------
    public Object getValueAt(int key) {
        // The definition's parent is switched back to the original outer context only for the
        // delegated lookup, so the source sees the definition in its normal place; afterwards this
        // section is its parent again. The methods below repeat the same swap.
        definition.setParent(originalSource);//original!
        Object result = activeSource.getValueAt(key);
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
    public boolean isEnabled(int flag) {
        definition.setParent(originalSource);//original!
        boolean result = activeSource.isEnabled(flag);
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
    public boolean isVisible(int flag) {
        definition.setParent(originalSource);//original!
        boolean result = activeSource.isVisible(flag);
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
    public boolean isAvailable(int flag) {
        definition.setParent(originalSource);//original!
        boolean result = activeSource.isAvailable(flag);
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
    public PropertyChooser getParent() {
        definition.setParent(originalSource);//original!
        PropertyChooser result = activeSource.getParent();
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
    public void setParent(PropertyChooser ref) {
        definition.setParent(originalSource);//original!
        activeSource.setParent(ref);
        definition.setParent(this);
    }
//------------------------------------------------------------------------------
    //------------------------------------------------------------
    public TemplateContext getOuter() {
        // Returns null on purpose: a stock-section call exposes no outer context of its own.
        return null;
    }
//------------------------------------------------------------------------------
    public SyreNixTemplate getTemplate() {
        // Template captured from the definition by `pushSource`; it is null after `reset`.
        return parentInfo;
    }
//------------------------------------------------------------------------------
    public ElementType getContextType() {
        definition.setParent(originalSource);//original!
        ElementType result = activeSource.getContextType();
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
    public String getLocation() {
        // Returns an empty string for a released instance, whose definition is null.
        if (definition == null) return StringUtils.EMPTY;
        definition.setParent(originalSource);//original!
        String result = activeSource.getLocation();
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
    public int getVersion() {
        definition.setParent(originalSource);//original!
        int result = activeSource.getVersion();
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
    public int getContainerKind() {
        definition.setParent(originalSource);//original!
        int result = activeSource.getContainerKind();
        definition.setParent(this);
        return result;
    }
//------------------------------------------------------------------------------
} //class StockSection
