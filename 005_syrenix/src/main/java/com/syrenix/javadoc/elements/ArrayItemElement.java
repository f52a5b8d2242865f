/*
 * Wraps one item of an array-valued child list as an element whose parent is held directly, rather
 * than rebuilt from a value and a parent type.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElement;

public final class ArrayItemElement extends ElementBase
{
	private ElementBase parent;

	public ArrayItemElement(JavadocDsm document, Object data, BaseDocElement elementType, ElementBase parent)
	{
		super(document, data, elementType);
		this.parent = parent;
	}

	@Override
	public void reset()
	{
		super.reset();
		parent = null;
	}

	@Override
	public int hashCode()
	{
		return 31 * data.hashCode() + parent.hashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if(!(other instanceof ArrayItemElement))
			return false;

		ArrayItemElement elem = (ArrayItemElement) other;

		// Two items are equal only when they hold the very same data object and their parents are
		// equal.
		return this.data == elem.data && this.parent.equals(elem.parent);
	}

	@Override
	public DSMElement getParent()
	{
		return parent;
	}
}
