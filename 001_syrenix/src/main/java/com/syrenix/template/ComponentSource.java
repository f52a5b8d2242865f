package com.syrenix.template;

/**
 * Implemented by objects that can hand back the Component2 they stand for.
 */
interface ComponentSource
{
	public Component2 getComponent();
}
