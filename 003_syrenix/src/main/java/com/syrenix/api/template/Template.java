/*
 * Read-only view of a template: its names, paths, version, locale and other text fields, its
 * DataModel, TemplateVariables, SyrenixContext and parent Template, plus three mode constants
 * numbered 0 to 2.
 */
package com.syrenix.api.template;

import com.syrenix.api.SyrenixContext;
import com.syrenix.api.dsm.DataModel;

public interface Template {
    int MODE_DEFAULT  = 0;
    int MODE_ALT      = 1;
    int MODE_EXTENDED = 2;

    public String getName();
    public String getFilePath();
    public String getOutputPath();
    public int getVersion();
    public String getLocale();
    public String getCategory();
    public String getAuthor();

    public String getEncoding();
    public String getTitle();

    public DataModel getDataModel();

    public TemplateVariables getVariables();
    public SyrenixContext getContext();
    public Template getParent();

    /**
     * This is set once, when the interface is initialized. If TemplateLookup has no Class cached
     * yet, Class.forName loads this interface by name and the result is stored back into that
     * cache.
     */
    public static final Class CLASS = TemplateLookup.templateClass == null
            ? (TemplateLookup.templateClass = TemplateLookup.findClass("com.syrenix.api.template.Template"))
            : TemplateLookup.templateClass;
}
