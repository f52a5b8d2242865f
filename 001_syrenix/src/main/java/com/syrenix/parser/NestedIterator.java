/*
 * Enumerates every element of every Vector stored as a value in a HashMap, one after another. The
 * order follows the map's value iteration, and each value must be a Vector.
 */
package com.syrenix.parser;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

//--------------------------------------------------------------------------------
final class NestedIterator implements Enumeration
{
	private Iterator outerIterator;
	private Iterator innerIterator = null;

//--------------------------------------------------------------------------------
	NestedIterator(HashMap map)
	{
		this .outerIterator = map .values() .iterator();
	}

//--------------------------------------------------------------------------------
	public boolean hasMoreElements()
	{
		// Skips empty Vectors, and can be called repeatedly without advancing past an element.
		while (innerIterator == null || !innerIterator.hasNext()) {
			if (! outerIterator .hasNext())
				return false;
			innerIterator = ((Vector) outerIterator .next()) .iterator();
		}
		return true;
	}

//--------------------------------------------------------------------------------
	public Object nextElement()
	{
		// Throws NoSuchElementException once every Vector is used up.
		if (! hasMoreElements())
			throw new NoSuchElementException();
		return innerIterator.next();
	}

}
