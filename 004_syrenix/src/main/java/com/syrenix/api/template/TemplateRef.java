package com.syrenix.api.template;

/**
 * Pairs a template's simple relative name with the Template it refers to.
 */
public interface TemplateRef extends TemplateInfo
{
    /** Returns simple template relative name. */
    public String getTemplateName();

    /** Returns the Template instance. */
    public Template getTemplate();

    /**
     * The location reported with an error is the template name, which for a template element
     * names the element and the templates that enclose it.
     */
    public default String getLocationTrace()
    {
        return getTemplateName();
    }

    /**
     * The same location, under the TemplateInfo name.
     */
    public default String getLocation()
    {
        return getTemplateName();
    }
}
