/*
 * Declares a single callback that renders an AWT shape with a DSMElement border style.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;

import java.awt.Shape;

public interface GenerationContext
{
	public void renderShape(Shape shape, DSMElement borderStyle)
		throws Exception;
}
