package com.syrenix.render;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.ObjectPool;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;

/**
 * Per-DSM generation state: element and key caches, pooled query contexts and a lazily created
 * evaluator. After release() the fields are null, so no other method may be used.
 */
final public class DocumentContext {

    DSM dsm;
    private String prefix;
    TypeRegistry documentContext;
    boolean caseSensitive;
    DSMImageProvider rootNode;
    HashMap elementCache;
    HashMap nameCache;
    private ObjectPool pool = new ObjectPool();
    AbstractGenerator context;
    private ExecutionContext queryContext = null;
    private QueryContext evaluator = null;

    public DocumentContext(DSM dsm, AbstractGenerator context) {

        this.dsm = dsm;
        this.context = context;

        this.documentContext = context.dsmModel;
        this.caseSensitive = this.documentContext.isValidated();

        // A null DSM name counts as empty. The prefix is the registry's source name followed by
        // the trimmed DSM name.
        String source = dsm.getDSMName();
        if(source != null) source = source.trim();
        else source = StringUtils.EMPTY;

        this.prefix = this.documentContext.getSourceName() + source;
        this.rootNode = this.dsm.getType().getImageProvider();

        this.elementCache = new HashMap();
        this.nameCache = new HashMap();
    }

    /**
     * The finally block clears the caches, the pool and the references even when close throws. The
     * scratchKey shared through ElementIndex is cleared as well.
     */
    void release() throws GeneratorException {
        try {
            this.dsm.dispose();
        } 
        catch (DSMException ex) {
            throw new GeneratorException(ex);
        } 
        finally {
            this.dsm = null;
            this.documentContext = null;
            this.context = null;
            this.rootNode = null;
            this.elementCache.clear();
            this.elementCache = null;
            this.nameCache.clear();
            this.nameCache = null;
            ElementIndex.scratchKey.release();
            this.pool.clear();
            this.pool = null;
        }
    }

    public TypeRegistry getOutputSettings() {
        return this.documentContext;
    }

    public DSM getDsm() {
        return this.dsm;
    }

    public String getCacheKeyPrefix() {
        return this.prefix;
    }

    public FlexQueryContext[] getContexts() {
        return this.dsm.getContexts();
    }

    public ElementNode getRootElement() throws GeneratorException {

        ElementNode root = ElementNode.create(this, this.dsm.getRootElement());

        if(root != null)
            root.updateType(this.documentContext.getDefaultRootType());

        return root;
    }

    public ElementNode findElement(Object ref) {
        return ElementNode.create(this, this.dsm.findElement(ref, null));
    }

    /**
     * Returns a node only if it already has a type or matches one of elementTypes. Otherwise the
     * node is recycled and null is returned.
     */
    public ElementNode findNode(Object ref, ElementType[] elementTypes) throws DSMException {

        DSMElement element = this.dsm.findElement(ref, elementTypes);
        ElementNode node;

        if(element != null) {

            node = ElementNode.create(this, element);
            if(node.type != null || node.matchesAnyOf(elementTypes)) return node;
            else {
                node.recycle();
                return null;
            }

        } 
        else return null;
    }

    ElementNode findNode(Object ref, ElementType[] elementTypes, ElementNode parent) throws DSMException {

        DSMElement element = this.dsm.findElement(ref, elementTypes);
        ElementNode node;

        if(element != null) {

            node = ElementNode.createChild(this, element, parent);

            if(node.type != null || node.matchesAnyOf(elementTypes)) 
                return node;
            else {
                node.recycle();
                return null;
            }
        }

        else return null;
    }

    public ElementNode createDetachedNode() throws DSMException {
        return ElementNode.create(this, this.dsm.getCustomImplementation());
    }

    /**
     * Reuses a pooled context when one is available. A new context gets the DSM's query contexts.
     * Give it back through releaseContext, which resets it and ignores null.
     */
    ExecutionContext createExecutionContext() {

        ExecutionContext g = (ExecutionContext)this.pool.pop();

        if(g == null) {
            g = this.documentContext.createQueryEngine(GOMContext.CLASS);
            g.pushContexts(this.getContexts());
        }

        return g;
    }

    void releaseContext(ExecutionContext n) {
        if(n != null) {
            n.reset();
            this.pool.push(n);
        }
    }

    /**
     * One evaluator is shared and created on the first call. Each call re-points it, so the
     * returned context serves only the element passed last.
     */
    public ExecutionContext createQueryContext(ElementNode current) {

        if(this.queryContext == null) {
            this.evaluator = new QueryContext(this.context);
            this.queryContext = this.evaluator.executionContext;
        }

        this.evaluator.setContextElement(current);

        return this.queryContext;
    }

    /**
     * Updates an evaluator that already exists. If none exists yet, the next createQueryContext
     * builds one with this context.
     */
    void attach(AbstractGenerator context) {
        this.context = context;
        if (this.evaluator != null) {
            this.evaluator.setGenerator(context);
            this.queryContext = this.evaluator.executionContext;
        }

    }

}
