package com.syrenix.engine;

/**
 * A party that registers with the template manager (registerEngineSupport) to get a settings
 * entry of its own. It names its default template, the directory of that template and its product.
 * The template manager is one itself; plug-ins such as the generator hooks are others.
 */
public interface EngineSupport {

	/**
	 * Returns the name under which the settings entry is looked up.
	 */
	public String getDefaultTemplateName();

	/**
	 * Returns the default template directory.
	 */
	public String getDefaultTemplateDirectory();

	/**
	 * Returns the product identifier.
	 */
	public String getProductId();
}
