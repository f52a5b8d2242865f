package com.syrenix.api.template;

/**
 * Pairs a template's simple relative name with the Template it refers to.
 */
public interface TemplateRef
{
    /** Returns simple template relative name. */
    public String getTemplateName();

    /** Returns the Template instance. */
    public Template getTemplate();
}
