/*
 * Describes a template instance: its identifying metadata, the DSM type it works with, its
 * parameter values, the engine it belongs to, and its root template.
 */
package com.syrenix.api.template;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMType;

/**
 * An instance of a <i>template</i>.
 *
 * @see TemplateValues
 */
public interface Template
{
    Class CLASS = Template.class;

    /**
     * The mode constants are plain ints 0, 1 and 2; no method here takes or returns a mode.
     */
    int MODE_DEFAULT = 0;
    int MODE_SINGLE = 1;
    int MODE_MULTIPLE = 2;

    public String getId();
    public String getTitle();
    public String getDescription();
    public int getVersion();
    public String getAuthor();
    public String getPath();
    public String getFileName();
    public String getCategory();
    public String getSource();
    public DSMType getDsmType();

    public TemplateValues getValues();
    public SyreNixEngine getContext();

    public Template getRootTemplate();
}
