/*
 * Extends FlexQueryContext with lookups of a TemplateParam and its value by name, and a
 * completeness check. Reading a value can throw SyreNixException.
 */
package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryContext;

public interface TemplateParamProvider extends FlexQueryContext {
public TemplateParam getParam(String name);
public boolean isComplete();
public Object getParamValue(String name) throws SyreNixException;
/**
 * This is filled on first initialization of the interface, using the static cache in
 * TemplateParamProviderLookup, which is set here if it is still null.
 */
public static final Class CLASS = TemplateParamProviderLookup.templateParamProviderClass == null
        ? (TemplateParamProviderLookup.templateParamProviderClass = TemplateParamProviderLookup.findClass("com.syrenix.api.template.TemplateParamProvider"))
        : TemplateParamProviderLookup.templateParamProviderClass;
}
