package com.syrenix.api.generator;

import com.syrenix.api.flexquery.ExpressionNode;

/**
 *  Base class for attribute generator handlers.
 */
public abstract class AbstractAttributeGenerator extends ExpressionNode
{
	/**
	 *  Constructs a new attribute generator object. 
	 */
	public AbstractAttributeGenerator() 
	{
		// Fixes the node's class to GOMAttribute.CLASS for every subclass.
		super(GOMAttribute.CLASS);
	}
}
