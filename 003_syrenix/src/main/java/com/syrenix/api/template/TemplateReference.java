package com.syrenix.api.template;

/**
 * Gives both a template's name and its Template object.
 */
public interface TemplateReference {

	public abstract String getTemplateName();

	public abstract Template getTemplate();
}
