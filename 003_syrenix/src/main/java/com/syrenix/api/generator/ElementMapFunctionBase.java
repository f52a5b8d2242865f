package com.syrenix.api.generator;

import com.syrenix.api.flexquery.FunctionBase;

/**
 * Base class bound to the GOMElement type.
 */

public abstract class ElementMapFunctionBase extends FunctionBase
{
	/**
	 * Binds FunctionBase to GOMElement.CLASS, so subclasses need no constructor arguments.
	 */
	public ElementMapFunctionBase()
	{
		super(GOMElement.CLASS);
	}
}
