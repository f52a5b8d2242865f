package com.syrenix.api.generator;

import com.syrenix.api.flexquery.FunctionBase;

/**
 * Base class bound to the GOMAttribute type.
 */

public abstract class GOMAttributeBase extends FunctionBase
{
	/**
	 * Binds FunctionBase to GOMAttribute.CLASS, so subclasses need no constructor arguments.
	 */
	public GOMAttributeBase()
	{
		super(GOMAttribute.CLASS);
	}
}
