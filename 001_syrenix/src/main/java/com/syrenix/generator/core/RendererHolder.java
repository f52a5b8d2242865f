/*
 * Gives access to an element's QueryElement renderer and its attribute set.
 */
package com.syrenix.generator.core;

import com.syrenix.template.AttributeSet;

public interface RendererHolder {

    QueryElement getRenderer();

    AttributeSet getAttributes();
}
