/*
 * Turns an Enumeration of DSMElement into a QueryIterator of ElementNode children of one source
 * node. Instances are reused through a shared pool: of() takes a pooled instance or creates one,
 * and release clears the fields and pushes it back. An instance must not be used after release.
 * hasNext reads one element ahead and caches it, which next then hands out. At the end of the
 * enumeration, next throws NoSuchElementException.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class ElementEnumerationIterator
extends QueryIterator
{
	private ElementNode source;
	private DocumentContext context;
	private Enumeration elements;
	private ElementNode peeked = null;

	private ElementEnumerationIterator()
	{ }


	static ElementEnumerationIterator of(ElementNode a, Enumeration b)
	{
		ElementEnumerationIterator result =
			(ElementEnumerationIterator) GenerationSession.enumerationIteratorPool.pop();
		if (result == null) {
			result = new ElementEnumerationIterator();
		}

		result.source = a;
		// Children are created in the source node's owner context.
		result.context = a.getOwner();
		result.elements = b;

		return result;
	}


	public void release()
	{
		source = null;
		context = null;
		elements = null;
		peeked = null;

		GenerationSession.enumerationIteratorPool.push(this);
	}


	public boolean hasNext()
	throws DSMException
	{
		if (peeked == null) {
			peeked = fetchNext();
		}

		return (peeked != null);
	}


	public ElementNode next()
	throws DSMException
	{
		ElementNode result =
			(peeked != null) ? peeked : fetchNext();

		peeked = null;

		if (result == null) {
			throw new NoSuchElementException();
		}

		return result;
	}


	private ElementNode fetchNext()
	throws DSMException
	{
		if (! elements.hasMoreElements()) {
			return null;
		}

		DSMElement e = (DSMElement) elements.nextElement();

		// Each enumerated element becomes a new child node of source; nothing is cached beyond the
		// single peeked node.
		return ElementNode.createChild(context, e, source);
	}
}
