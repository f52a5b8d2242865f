/*
 * Pairs a Javadoc data object with its element type. getParent asks the document for a fresh
 * element from value and parentType on every call. Array-valued children come from
 * enumerateWrapped, which wraps each item lazily in an ArrayItemElement that points back to this
 * element. reset drops every reference.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElement;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Element whose parent is not stored but rebuilt on demand from value and parentType.
 */
public class ElementBase extends JavadocElement
{
	private Object value;
	private BaseDocElement parentType;

	public ElementBase(JavadocDsm document, Object data, BaseDocElement elementType, Object value, BaseDocElement parentType)
	{
		this.document = document;
		this.data = data;
		this.elementType = elementType;
		this.value = value;
		this.parentType = parentType;
	}

	protected ElementBase(JavadocDsm document, Object data, BaseDocElement elementType)
	{
		this.document = document;
		this.data = data;
		this.elementType = elementType;
	}

	@Override
	public void reset()
	{
		document = null;
		elementType = null;
		data = null;
		value = null;
		parentType = null;
	}

	@Override
	public int hashCode()
	{
		return 31 * data.hashCode() + value.hashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if(!(other instanceof ElementBase))
			return false;

		ElementBase elem = (ElementBase) other;

		// Equality compares data and value by identity, not equals, so wrappers of equal but
		// distinct objects differ.
		return this.data == elem.data && this.value == elem.value;
	}

	@Override
	public final Object getRawValue()
	{
		// Both the raw and the native value are the element itself, not the wrapped data.
		return this;
	}

	@Override
	public final Object getNativeValue()
	{
		return this;
	}

	@Override
	public DSMElement getParent()
	{
		return document.createElement(value, parentType);
	}

	@Override
	protected final Enumeration enumerateWrapped(final Object[] items, final BaseDocElement elementType)
	{
		return new Enumeration()
		{
			private int index = 0;
			// The count is fixed when the enumeration is made; with three items, nextElement wraps
			// indexes 0, 1 and 2, and a fourth call throws NoSuchElementException.
			private int count = items.length;

			public boolean hasMoreElements()
			{
				return index < count;
			}

			public Object nextElement()
			{
				if(index >= count)
					throw new NoSuchElementException();

				return new ArrayItemElement(document, items[index++], elementType, ElementBase.this);
			}
		};
	}
}
