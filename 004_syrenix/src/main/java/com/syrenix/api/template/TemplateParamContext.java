/*
 * Extends the flex-query context with access to a template's parameters: the template, its DSM
 * type and DSM, parameter info and values by name, and an emptiness check.
 */
package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQueryContext;

/**
 * Template parameter context.
 *
 * @see Template
 */
public interface TemplateParamContext extends FlexQueryContext
{
    /**
     * Resolves through TemplateParamContext$1, filling its static cache on first use; if the cache
     * is already set, no lookup is made.
     */
    Class CLASS = TemplateParamContext$1.templateParamContextClass == null ? (TemplateParamContext$1.templateParamContextClass = TemplateParamContext$1.loadClass("com.syrenix.api.template.TemplateParamContext")) : TemplateParamContext$1.templateParamContextClass;

    public Template getTemplate();
    public DSMType getDsmType();
    public DSM getDsm();
    public TemplateParamInfo getParam(String name);
    public boolean isEmpty();
    /**
     * This is the only member here declared to throw SyreNixException.
     */
    public Object getValue(String name) throws SyreNixException;
}
