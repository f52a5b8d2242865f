package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.NamedFlags;

/**
 * One key of a document hyperlink: the label holds the key expression, FLAG_FIRST marks a
 * primary key and FLAG_SECOND a key whose value is an array of keys. HyperlinkRule compiles the
 * keys once and evaluates them for each link.
 */
public final class QueryValueHolder extends NamedFlags
{
    /**
     * Set by compile() from FLAG_SECOND: the key value is an array of keys.
     */
    boolean isArray = false;
    private FlexQuery query = null;
    private TemplateRef rule = null;
    private String context = null;

    public QueryValueHolder()
    {
    }

    public boolean isPrimary()
    {
        return (flags & FLAG_FIRST) != 0;
    }

    /**
     * True when the key has no expression to evaluate, so its value (null) is known already.
     */
    public boolean isReady()
    {
        return query == null;
    }

    /**
     * Compiles the key expression for later evaluation; array keys are compiled with the array
     * result type. Errors are reported against the hyperlink and the given context text.
     */
    void compile(DocTemplate template, TemplateRef rule, String context)
        throws GeneratorException
    {
        this.rule = rule;
        this.context = context;
        isArray = (flags & FLAG_SECOND) != 0;
        Class resultType = (isArray ? QueryConstants.OBJECT_ARRAY_CLASS
                                    : QueryConstants.OBJECT_CLASS);
        query = template.query(label, resultType, rule, context);
    }

    /**
     * The key value in the current context; null when there is no expression.
     */
    Object getValue(QueryContext queryContext)
        throws GeneratorException
    {
        if (query == null)
            return null;
        try {
            return queryContext.evaluate(query);
        }
        catch (FlexQueryException e) {
            throw FunctionRegistry.wrapException(e, rule, context);
        }
    }
}
