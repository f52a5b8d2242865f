package com.syrenix.render;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Stack;

/**
 * The generation state of one data source (DSM): the element-map and property caches, the
 * pooled execution contexts and the factory of the element nodes that wrap the DSM's elements.
 * A generator binds one; a called template may share its caller's by attach(). After release()
 * the fields are null, and no other method may be used.
 */
public final class DocumentContext
{
    DSM dsm;
    /**
     * The element types of the DSM, as the generator's template declares them.
     */
    TypeRegistry outputSettings;
    /**
     * With a validating type registry, children of a type are looked up by the DSM element
     * itself; otherwise the element iterator matches them.
     */
    boolean caseSensitive;
    /**
     * The DSM's image provider, or null when the DSM provides no images.
     */
    DSMImageProvider rootNode;
    /**
     * Element maps (ElementIndex) by their id.
     */
    HashMap elementCache;
    /**
     * Node properties, keyed by PairHashKey.
     */
    HashMap nameCache;
    AbstractGenerator generator;
    private String cacheKeyPrefix;
    private Stack contextPool = new Stack();
    private QueryContext queryContext = null;

    public DocumentContext(DSM dsm, AbstractGenerator generator)
    {
        this.dsm = dsm;
        this.generator = generator;
        this.outputSettings = generator.dsmModel;
        this.caseSensitive = outputSettings.isValidated();
        // A null DSM name counts as empty. The prefix is the registry's source name followed by
        // the trimmed DSM name.
        String name = dsm.getDSMName();
        name = (name != null ? name.trim() : StringUtils.EMPTY);
        this.cacheKeyPrefix = outputSettings.getSourceName() + name;
        this.rootNode = dsm.getType().getImageProvider();
        this.elementCache = new HashMap();
        this.nameCache = new HashMap();
    }


    /**
     * Drops the caches, the pooled contexts and the references, so the DSM can be collected.
     */
    void release() throws GeneratorException
    {
        dsm = null;
        outputSettings = null;
        generator = null;
        rootNode = null;
        elementCache.clear();
        elementCache = null;
        nameCache.clear();
        nameCache = null;
        contextPool.clear();
        contextPool = null;
        queryContext = null;
    }


    public DSM getDsm()
    {
        return dsm;
    }


    public TypeRegistry getOutputSettings()
    {
        return outputSettings;
    }


    public String getCacheKeyPrefix()
    {
        return cacheKeyPrefix;
    }


    /**
     * Binds this data source to another generator (one that shares it, or the owner again).
     * A query context already made follows the new generator.
     */
    void attach(AbstractGenerator generator)
    {
        this.generator = generator;
        if (queryContext != null) {
            queryContext.setGenerator(generator);
            queryContext.setDocumentContext(this);
        }
    }


    void setGenerator(AbstractGenerator generator)
    {
        attach(generator);
    }


    /**
     * The node of the DSM's root element, typed with the registry's default root type; null when
     * the DSM has no root element.
     */
    public ElementNode getRootElement() throws GeneratorException
    {
        ElementNode root = ElementNode.create(this, dsm.getRootElement());
        if (root != null)
            root.updateType(outputSettings.getDefaultRootType());
        return root;
    }


    /**
     * The node of the element with the given id, whatever its type; null when there is none.
     */
    public ElementNode findElement(Object id)
    {
        return ElementNode.create(this, dsm.findElement(id, null));
    }


    public ElementNode findById(Object id)
    {
        return findElement(id);
    }


    public ElementNode findById(Object id, ElementType[] types) throws DSMException
    {
        return findNode(id, types);
    }


    /**
     * The node of the element that ref names, when it matches one of the types (an empty list
     * matches any); otherwise the node is released and null returned.
     */
    public ElementNode findNode(Object ref, ElementType[] types) throws DSMException
    {
        ElementNode node = ElementNode.create(this, dsm.findElement(ref, types));
        if (node != null && !node.matchesAnyOf(types)) {
            node.release();
            return null;
        }
        return node;
    }


    /**
     * Same as findNode(Object, ElementType[]), with predecessor as the new node's predecessor.
     */
    public ElementNode findNode(Object ref, ElementType[] types, ElementNode predecessor)
        throws DSMException
    {
        ElementNode node = ElementNode.createChild(this, dsm.findElement(ref, types),
                                                   predecessor);
        if (node != null && !node.matchesAnyOf(types)) {
            node.release();
            return null;
        }
        return node;
    }


    /**
     * The node of a referenced element, with the types the reference may have.
     */
    public ElementNode createNode(Object ref, ElementType[] types) throws DSMException
    {
        return findNode(ref, types);
    }


    /**
     * A node over a new custom (#CUSTOM) element of the DSM, not part of the document; its value
     * is set by the caller.
     */
    public ElementNode createDetachedNode() throws DSMException
    {
        DSMElement custom = dsm.getCustomImplementation();
        return ElementNode.create(this, custom);
    }


    /**
     * Reuses a pooled execution context when one is there. A new one is made for GOM contexts and
     * gets the DSM's query contexts. Give it back through releaseContext().
     */
    ExecutionContext createExecutionContext()
    {
        if (!contextPool.isEmpty())
            return (ExecutionContext)contextPool.pop();
        ExecutionContext context = outputSettings.createQueryEngine(GOMContext.CLASS);
        context.pushContexts(dsm.getContexts());
        return context;
    }


    /**
     * Resets the context and keeps it for the next createExecutionContext(). Null is ignored.
     */
    void releaseContext(ExecutionContext context)
    {
        if (context != null && contextPool != null) {
            context.reset();
            contextPool.push(context);
        }
    }


    /**
     * One query context is shared and made on the first call. Each call points it at the given
     * element, so the execution context returned serves only the element passed last.
     */
    ExecutionContext createQueryContext(ElementNode current)
    {
        if (queryContext == null) {
            queryContext = new QueryContext(generator);
            queryContext.setDocumentContext(this);
        }
        queryContext.setContextElement(current);
        return queryContext.getExecutionContext();
    }
}
