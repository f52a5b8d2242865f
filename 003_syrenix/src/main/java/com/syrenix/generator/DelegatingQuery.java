package com.syrenix.generator;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.Range;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.DsmAttribute;

/**
 * Resolves the accessor from the element's current type and caches the last type, so runs of one
 * type skip the lookup.
 */
public class DelegatingQuery implements CalcValue, FlexQuery {
    private String name;
    private DocElementType cache;
    private CalcValue delegate;
    private DsmAttributeQuery defaultQuery;

    /**
     * Nothing is resolved until the first call.
     */
    public DelegatingQuery(String name) {
        this.cache = null;
        this.delegate = null;
        this.defaultQuery = null;
        this.name = name;
    }

    /**
     * Starts with the attribute's owner type cached, so elements of that type use its accessor
     * without lookup.
     */
    public DelegatingQuery(DsmAttribute attr) {
        this.cache = null;
        this.delegate = null;
        this.defaultQuery = null;
        this.name = attr.getName();
        this.cache = attr.getOwnerType();
        this.delegate = attr.getAccessor();
    }

    /**
     * The type is compared by identity. A type without the attribute, or a null type, falls back
     * to one DsmAttributeQuery made once by name. A null type also clears the cache, so the next
     * type is looked up again.
     */
    private CalcValue resolveDelegate(DocElementType c) {
        if (c != null) {
            if (cache != c) {
                cache = c;
                DsmAttribute attr = c.getAttribute(name);
                if (attr != null) {
                    delegate = attr.getAccessor();
                } else {
                    if (defaultQuery == null)
                        defaultQuery = new DsmAttributeQuery(name);
                    delegate = defaultQuery;
                }
            }
        } else {
            cache = null;
            if (defaultQuery == null) {
                defaultQuery = new DsmAttributeQuery(name);
            }
            delegate = defaultQuery;
        }
        return delegate;
    }

    public final boolean matches(ElementNode that, GeneratorContext env,
            Object value) throws GeneratorException, DSMException {
        // Every CalcValue method resolves first, because that.currentType can change between
        // calls.
        CalcValue q = resolveDelegate(that.currentType);
        return q.matches(that, env, value);
    }

    public final Object getValue(ElementNode that, GeneratorContext env)
            throws GeneratorException, DSMException {
        CalcValue q = resolveDelegate(that.currentType);
        return q.getValue(that, env);
    }

    public final Object[] getValues(ElementNode that, GeneratorContext env)
            throws GeneratorException, DSMException {
        CalcValue q = resolveDelegate(that.currentType);
        return q.getValues(that, env);
    }

    public final Object getObject(ElementNode that, GeneratorContext env)
            throws GeneratorException, DSMException {
        CalcValue q = resolveDelegate(that.currentType);
        return q.getObject(that, env);
    }

    public final Object setValue(ElementNode that, Object value)
            throws GeneratorException, DSMException {
        CalcValue q = resolveDelegate(that.currentType);
        return q.setValue(that, value);
    }

    public Class getQueryClass() {
        return TypeCodes.OBJECT;
    }

    public Range getDescription() {
        return null;
    }

    public boolean isConstant() {
        return false;
    }

    public FlexQuery withContext(EvaluationContext ctx) {
        return this;
    }

    /**
     * Always returns null. Values come only through the CalcValue methods.
     */
    public Object evaluate(EvaluationContext ctx) throws SyrenixException {
        return null;
    }
}
