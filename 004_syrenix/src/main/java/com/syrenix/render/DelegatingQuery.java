package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.Span;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.ArrayUtil;

/**
 * Reads a named attribute of an element. The evaluator of the attribute is looked up in the
 * element's current type and kept with that type, so runs of elements of one type skip the
 * lookup. A type that does not declare the attribute, or an element without a type, reads the
 * attribute of the DSM element directly.
 * <p>
 * As a FlexQuery it yields the attribute of the current element of the query context;
 * subclasses take the element from their own arguments.
 */
public class DelegatingQuery implements ExpressionEvaluator, FlexQuery
{
    private String name;
    private ElementType cache;
    private ExpressionEvaluator delegate;

    /**
     * Nothing is resolved until the first call.
     */
    public DelegatingQuery(String name)
    {
        this.name = name;
        this.cache = null;
        this.delegate = null;
    }

    /**
     * Starts with the attribute's declaring type cached, so elements of that type use its
     * evaluator without lookup.
     */
    public DelegatingQuery(DsmAttribute attr)
    {
        this.name = attr.getAttributeName();
        this.cache = attr.getDeclaringType();
        this.delegate = attr.getValue();
    }

    public final String getAttributeName()
    {
        return name;
    }

    /**
     * The type is compared by identity. A null delegate means the attribute is read from the DSM
     * element. A null type also clears the cache, so the next type is looked up again.
     */
    private ExpressionEvaluator resolveDelegate(ElementType type)
    {
        if (type != null)
        {
            if (cache != type)
            {
                cache = type;
                DsmAttribute attr = type.getChild(name);
                delegate = (attr != null) ? attr.getValue() : null;
            }
        }
        else
        {
            cache = null;
            delegate = null;
        }
        return delegate;
    }

    //------------------------------------------------------------ ExpressionEvaluator

    /**
     * False when the element lacks the attribute. A null value matches a null attribute value.
     */
    public final boolean containsValue(ElementNode node, QueryContext context, Object value)
        throws GeneratorException, DSMException
    {
        ExpressionEvaluator q = resolveDelegate(node.type);
        if (q != null)
            return q.containsValue(node, context, value);

        DSMElement element = node.element;
        if (!element.hasAttr(name, null))
            return false;
        Object v = element.getAttrValue(name, null);
        return (v != null) ? v.equals(value) : (value == null);
    }

    public final Object getValue(ElementNode node, QueryContext context)
        throws GeneratorException, DSMException
    {
        ExpressionEvaluator q = resolveDelegate(node.type);
        if (q != null)
            return q.getValue(node, context);
        return node.element.getAttrValue(name, null);
    }

    /**
     * Never returns null; a missing attribute gives the shared empty array.
     */
    public final Object[] getValues(ElementNode node, QueryContext context)
        throws GeneratorException, DSMException
    {
        ExpressionEvaluator q = resolveDelegate(node.type);
        if (q != null)
            return q.getValues(node, context);
        Object[] values = node.element.getAttrValues(name, null);
        return (values != null) ? values : ArrayUtil.EMPTY_ARRAY;
    }

    public final Object getRawValue(ElementNode node, QueryContext context)
        throws GeneratorException, DSMException
    {
        ExpressionEvaluator q = resolveDelegate(node.type);
        if (q != null)
            return q.getRawValue(node, context);
        return node.element.getAttrObject(name, null);
    }

    public final Object setValue(ElementNode node, Object value)
        throws GeneratorException, DSMException
    {
        ExpressionEvaluator q = resolveDelegate(node.type);
        if (q != null)
            return q.setValue(node, value);
        return node.element.setAttrValue(name, null, value);
    }

    /**
     * Returns the value of the attribute of the given element.
     */
    protected final Object evaluateAttr(ElementNode node, QueryContext context)
        throws GeneratorException, DSMException
    {
        return getValue(node, context);
    }

    //------------------------------------------------------------ FlexQuery

    public Class getResultType()
    {
        return QueryConstants.OBJECT_CLASS;
    }

    public Span getDescriptor()
    {
        return null;
    }

    /**
     * The value depends on the element, so it is never known before generation.
     */
    public boolean isApplicable(ExecutionContext context) throws FlexQueryException
    {
        return false;
    }

    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        return this;
    }

    /**
     * Returns the attribute of the current element, or null when there is none.
     */
    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        QueryContext qContext = (QueryContext) context.getContext();
        ElementNode element = qContext.getCurrentElement();
        return (element != null) ? evaluateAttr(element, qContext) : null;
    }
}
