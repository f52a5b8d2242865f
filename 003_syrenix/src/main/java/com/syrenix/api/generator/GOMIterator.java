/*
 * Declares an iteration in progress for a context element: item count, position, first and last
 * checks, neighbouring items and items by index, a parent iterator for nesting, and the current
 * element, attribute or value.
 */
package com.syrenix.api.generator;

/**
 * Specifies the GOMIterator interface
 */

public interface GOMIterator
{
	public static final Class	CLASS	= GOMIterator.class;
	public static final Class	ARRAY	= GOMIterator[].class;

	public GOMElement getContextElement();
	public GOMIterator getParentIterator();
	public int getNumItems();
	public Object getCurrentItem();
	public int getItemNo();
	public boolean isFirstItem();
	public boolean isLastItem();
	public Object getPreviousItem();
	public Object getNextItem();
	public Object getItemAt(int index);

	public GOMElement getElement();
	public GOMAttribute getAttr();
	public Object getValue() throws GeneratorException;
}
