package com.syrenix.template;

/**
 * Implemented by objects that can hand back the TemplateComponent they stand for.
 */
interface ComponentSource
{
	public TemplateComponent getComponent();
}
