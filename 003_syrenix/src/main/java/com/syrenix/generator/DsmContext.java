package com.syrenix.generator;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.ui.ObjectPool;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;

/**
 * Per-DSM generation state: element and key caches, pooled query contexts and a lazily created
 * evaluator. After release() the fields are null, so no other method may be used.
 */
final public class DsmContext {

    DSM dsm;
    private String prefix;
    ElementTypeRegistry documentContext;
    boolean enabled;
    DSMImageProvider imageProvider;
    HashMap elementCache;
    HashMap keyCache;
    private ObjectPool pool = new ObjectPool();
    TemplateGenerator context;
    private ExecutionContext queryContext = null;
    private GeneratorContext evaluator = null;

    public DsmContext(DSM dsm, TemplateGenerator context) {

        this.dsm = dsm;
        this.context = context;

        this.documentContext = context.dsmType;
        this.enabled = this.documentContext.isStrictMode();

        // A null DSM name counts as empty. The prefix is the registry's source name followed by
        // the trimmed DSM name.
        String source = dsm.getName();
        if(source != null) source = source.trim();
        else source = StringUtils.EMPTY;

        this.prefix = this.documentContext.getSourceName() + source;
        this.imageProvider = this.dsm.getImageProvider();

        this.elementCache = new HashMap();
        this.keyCache = new HashMap();
    }

    /**
     * The finally block clears the caches, the pool and the references even when close throws. The
     * keyBuffer shared through ElementIndex2 is cleared as well.
     */
    void release() throws GeneratorException {
        try {
            this.dsm.close();
        } 
        catch (DSMException ex) {
            throw new GeneratorException(ex);
        } 
        finally {
            this.dsm = null;
            this.documentContext = null;
            this.context = null;
            this.imageProvider = null;
            this.elementCache.clear();
            this.elementCache = null;
            this.keyCache.clear();
            this.keyCache = null;
            ElementIndex2.keyBuffer.clear();
            this.pool.clear();
            this.pool = null;
        }
    }

    public ElementTypeRegistry getDocument() {
        return this.documentContext;
    }

    public DSM getDsm() {
        return this.dsm;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public FlexQueryContext[] getContexts() {
        return this.dsm.getQueryContexts();
    }

    public ElementNode createRoot() throws GeneratorException {

        ElementNode root = ElementNode.obtain(this, this.dsm.getRootElement());

        if(root != null)
            root.setType(this.documentContext.getDefaultRootType());

        return root;
    }

    public ElementNode wrapElement(Object ref) {
        return ElementNode.obtain(this, this.dsm.getElement(ref, null));
    }

    /**
     * Returns a node only if it already has a type or matches one of elementTypes. Otherwise the
     * node is recycled and null is returned.
     */
    public ElementNode findElement(Object ref, DocElementType[] elementTypes) throws DSMException {

        DSMElement element = this.dsm.getElement(ref, elementTypes);
        ElementNode node;

        if(element != null) {

            node = ElementNode.obtain(this, element);
            if(node.currentType != null || node.matchesAnyType(elementTypes)) return node;
            else {
                node.recycle();
                return null;
            }

        } 
        else return null;
    }

    ElementNode findChildElement(Object ref, DocElementType[] elementTypes, ElementNode parent) throws DSMException {

        DSMElement element = this.dsm.getElement(ref, elementTypes);
        ElementNode node;

        if(element != null) {

            node = ElementNode.obtainChild(this, element, parent);

            if(node.currentType != null || node.matchesAnyType(elementTypes)) 
                return node;
            else {
                node.recycle();
                return null;
            }
        }

        else return null;
    }

    public ElementNode wrapAll() throws DSMException {
        return ElementNode.obtain(this, this.dsm.getDocumentElement());
    }

    /**
     * Reuses a pooled context when one is available. A new context gets the DSM's query contexts.
     * Give it back through returnQueryContext, which resets it and ignores null.
     */
    ExecutionContext takeQueryContext() {

        ExecutionContext g = (ExecutionContext)this.pool.pop();

        if(g == null) {
            g = this.documentContext.createQuery();
            g.pushContexts(this.getContexts());
        }

        return g;
    }

    void returnQueryContext(ExecutionContext n) {
        if(n != null) {
            n.reset();
            this.pool.push(n);
        }
    }

    /**
     * One evaluator is shared and created on the first call. Each call re-points it, so the
     * returned context serves only the element passed last.
     */
    public ExecutionContext getQueryContext(ElementNode current) {

        if(this.queryContext == null) {
            this.evaluator = new GeneratorContext(this.context);
            this.queryContext = this.evaluator.queryEvaluator;
        }

        this.evaluator.setCurrentElement(current);

        return this.queryContext;
    }

    /**
     * Updates an evaluator that already exists. If none exists yet, the next getQueryContext
     * builds one with this context.
     */
    void setContext(TemplateGenerator context) {
        this.context = context;
        if (this.evaluator != null) {
            this.evaluator.setOutputInfo(context);
            this.queryContext = this.evaluator.queryEvaluator;
        }

    }

}
