package com.syrenix.api.generator;

import com.syrenix.api.flexquery.ExpressionNode;

/**
 *  Base class for element generator handlers.
 */
public abstract class AbstractElementGenerator extends ExpressionNode
{
	/**
	 *  Constructs a new element generator object. 
	 */
	public AbstractElementGenerator() 
	{
		// Fixes the node's class to GOMElement.CLASS for every subclass.
		super(GOMElement.CLASS);
	}
}
