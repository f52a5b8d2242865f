package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Stack;

/**
 * The document space of one opened data source (DSM): the element-map cache, the pooled query
 * evaluators and the factory of the element wrappers over the DSM's elements. A generator binds
 * one; a called template may share its caller's through setGenerator(). After
 * releaseResources() the fields are null, and no other method may be used.
 */
public final class QueryContext
{
    /**
     * The opened data source.
     */
    DSM dsm;
    /**
     * The DSM model (element types) the data source is read through.
     */
    DSMModel context;
    /**
     * With a case-sensitive model, children of a type are looked up by the DSM element itself;
     * otherwise an element iterator matches them.
     */
    boolean caseSensitive;
    /**
     * Element maps and other objects cached for this data source, by their id.
     */
    HashMap cache = new HashMap();
    /**
     * The generator the data source is bound to now.
     */
    KitGenerator generator;

    private QueryHandler handler;
    private String cacheKey;
    private Stack queryPool = new Stack();
    private GeneratorContextImpl queryContext = null;

    QueryContext(DSM dsm, QueryHandler handler, KitGenerator generator)
    {
        this.dsm = dsm;
        this.handler = handler;
        this.context = handler.getSource();
        this.generator = generator;
        this.caseSensitive = context.isCaseSensitive();
        // A null DSM name counts as empty; the key is the model's definition name followed by the
        // trimmed DSM name.
        String name = dsm.getDSMName();
        name = (name != null ? name.trim() : StringUtils.EMPTY);
        this.cacheKey = context.getDefinitionName() + name;
    }

    public DSM getDsm()
    {
        return dsm;
    }

    public DSMModel getSchema()
    {
        return context;
    }

    /**
     * The prefix of the keys under which objects made for this data source are cached globally.
     */
    public String getCacheKey()
    {
        return cacheKey;
    }

    /**
     * Binds this data source to another generator (one that shares it, or the owner again).
     * A query context already made follows the new generator.
     */
    void setGenerator(KitGenerator generator)
    {
        this.generator = generator;
        if (queryContext != null) {
            queryContext.setGenerator(generator);
            queryContext.setDocSpace(this);
        }
    }

    /**
     * The wrapper of the DSM's root element, typed with the model's default root type; null when
     * the DSM has no root element.
     */
    public GOMElementImpl getRootBlock()
    {
        GOMElementImpl root = GOMElementImpl.create(this, dsm.getRootElement());
        ElementType rootType = context.getDefaultRoot();
        if (root != null && rootType != null)
            root.refineType(rootType);
        return root;
    }

    /**
     * The wrapper of the element with the given id, whatever its type; null when there is none.
     */
    public GOMElementImpl findElement(Object id)
    {
        return GOMElementImpl.create(this, dsm.findElement(id, null));
    }

    public GOMElementImpl findElementById(Object id)
    {
        return findElement(id);
    }

    public GOMElementImpl findElementByIdAmongTypes(Object id, ElementType[] types)
        throws DSMException
    {
        return findElementWith(id, types);
    }

    /**
     * The wrapper of the element that id names, when it matches one of the types (an empty list
     * matches any); otherwise the wrapper is released and null returned.
     */
    public GOMElementImpl findElementWith(Object id, ElementType[] types)
        throws DSMException
    {
        GOMElementImpl node = GOMElementImpl.create(this, dsm.findElement(id, types));
        if (node != null && !node.matchesAny(types)) {
            node.unref();
            return null;
        }
        return node;
    }

    /**
     * Same as findElementWith(Object, ElementType[]), with predecessor as the new wrapper's
     * predecessor.
     */
    public GOMElementImpl findElementIn(Object id, ElementType[] types,
                                        GOMElementImpl predecessor)
        throws DSMException
    {
        GOMElementImpl node = GOMElementImpl.createWithPredecessor(this,
                                        dsm.findElement(id, types), predecessor);
        if (node != null && !node.matchesAny(types)) {
            node.unref();
            return null;
        }
        return node;
    }

    /**
     * Reuses a pooled evaluator when one is there. A new one is compiled for GOM contexts and gets
     * the DSM's query contexts. Give it back through releaseQuery().
     */
    QueryCompiler obtainQuery()
    {
        if (!queryPool.isEmpty())
            return (QueryCompiler)queryPool.pop();
        QueryCompiler query = context.getApiContext().getImageProvider().createCompiler(
            handler.getContextClasses(), GOMContext.CLASS);
        query.addContexts(dsm.getContexts());
        return query;
    }

    /**
     * Resets the evaluator and keeps it for the next obtainQuery(). Null is ignored.
     */
    void releaseQuery(QueryCompiler query)
    {
        if (query != null && queryPool != null) {
            query.reset();
            queryPool.push(query);
        }
    }

    /**
     * One generator context is shared and made on the first call. Each call points it at the
     * given element, so the evaluator returned serves only the element passed last.
     */
    QueryCompiler getQueryFor(GOMElementImpl current)
    {
        if (queryContext == null) {
            queryContext = new GeneratorContextImpl(generator);
            queryContext.setDocSpace(this);
        }
        queryContext.setCurrentNode(current);
        return queryContext.getQueryEvaluator();
    }

    /**
     * Drops the cache, the pooled evaluators and the references, so the DSM can be collected.
     */
    void releaseResources()
    {
        dsm = null;
        context = null;
        generator = null;
        handler = null;
        cache.clear();
        cache = null;
        queryPool.clear();
        queryPool = null;
        queryContext = null;
    }
}
