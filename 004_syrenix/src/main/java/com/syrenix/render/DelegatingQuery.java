/*
 * Forwards value reads and writes for a named attribute to the evaluator that the current node's
 * element type supplies, re-resolving from each node's type on every call. The last type seen is
 * cached together with its evaluator. When the type lacks the attribute or the node has no type,
 * one AttributeQuery for the name is used instead; it is created on first need and then reused. As
 * a FlexQuery it reports an object result, is never applicable, binds to itself and evaluates to
 * null.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.Span;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.DsmAttribute;

public class DelegatingQuery implements ExpressionEvaluator, FlexQuery {
    private String name;
    /**
     * The element type whose lookup produced delegate; a repeat of the same type skips the lookup.
     */
    private ElementType cache;
    private ExpressionEvaluator delegate;
    /**
     * Created at most once and shared by every type that lacks the attribute.
     */
    private AttributeQuery defaultQuery;

    public DelegatingQuery(String name) {
        this.cache = null;
        this.delegate = null;
        this.defaultQuery = null;
        this.name = name;
    }

    public DelegatingQuery(DsmAttribute attr) {
        this.cache = null;
        this.delegate = null;
        this.defaultQuery = null;
        this.name = attr.getAttributeName();
        // Presetting the declaring type and its value means nodes of that type use that value
        // without a lookup.
        this.cache = attr.getDeclaringType();
        this.delegate = attr.getValue();
    }

    /**
     * E.g. with types A, A, B in turn, the first call looks up name on A, the second reuses that
     * result and the third looks it up on B. A null type always clears the cache, so the next
     * typed call looks up again.
     */
    private ExpressionEvaluator resolveDelegate(ElementType c) {
        if (c != null) {
            if (cache != c) {
                cache = c;
                DsmAttribute attr = c.getChild(name);
                if (attr != null) {
                    delegate = attr.getValue();
                } else {
                    if (defaultQuery == null)
                        defaultQuery = new AttributeQuery(name);
                    delegate = defaultQuery;
                }
            }
        } else {
            cache = null;
            if (defaultQuery == null) {
                defaultQuery = new AttributeQuery(name);
            }
            delegate = defaultQuery;
        }
        return delegate;
    }

    public final boolean containsValue(ElementNode that, QueryContext env,
            Object value) throws GeneratorException, DSMException {
        // Every ExpressionEvaluator method resolves first, because that.type can change between
        // calls.
        ExpressionEvaluator q = resolveDelegate(that.type);
        return q.containsValue(that, env, value);
    }

    public final Object getValue(ElementNode that, QueryContext env)
            throws GeneratorException, DSMException {
        ExpressionEvaluator q = resolveDelegate(that.type);
        return q.getValue(that, env);
    }

    public final Object[] getValues(ElementNode that, QueryContext env)
            throws GeneratorException, DSMException {
        ExpressionEvaluator q = resolveDelegate(that.type);
        return q.getValues(that, env);
    }

    public final Object getRawValue(ElementNode that, QueryContext env)
            throws GeneratorException, DSMException {
        ExpressionEvaluator q = resolveDelegate(that.type);
        return q.getRawValue(that, env);
    }

    public final Object setValue(ElementNode that, Object value)
            throws GeneratorException, DSMException {
        ExpressionEvaluator q = resolveDelegate(that.type);
        return q.setValue(that, value);
    }

    public Class getResultType() {
        return TypeCodes.OBJECT_TYPE;
    }

    public Span getDescriptor() {
        return null;
    }

    public boolean isApplicable(ExecutionContext ctx) {
        return false;
    }

    public FlexQuery bind(ExecutionContext ctx) {
        return this;
    }

    /**
     * Always returns null. Values come only through the ExpressionEvaluator methods.
     */
    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
        return null;
    }
}
