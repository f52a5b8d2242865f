/*
 * Chains several sources into one Enumeration. Each Enumeration is drained in turn, each Iterator
 * is wrapped in an IteratorEnumeration, and any other non-null object is yielded once as a single
 * element, while null and empty sources are skipped. advance moves sourceIndex to the next
 * non-empty source and sets current, and hasMoreElements and nextElement call it once current runs
 * dry. For example, sources {an enumeration of a1 and a2, null, "x"} yield a1, a2, "x".
 */
package com.syrenix.ui;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CompositeEnumeration implements Enumeration {
	private Object[] sources;
	
	private int sourceCount;
	/**
	 * Only increases, so each source is visited at most once.
	 */
	private int sourceIndex = 0;
	
	/**
	 * One instance is reused for every plain object, because advance only runs after current has
	 * been used up.
	 */
	private SingleElementEnumeration singleSource = null;
	private Enumeration current = null;
	
	/**
	 * A null array gives an empty enumeration. The array is kept, not copied.
	 */
	public CompositeEnumeration(Object[] values) {
		if (values != null) {
			sourceCount = (sources = values).length;
		}
		else
			sourceCount = 0;
	}
	
	/** Enumerates the elements of <code>first</code>, then those of <code>second</code>. */
	public CompositeEnumeration(Enumeration first, Enumeration second) {
		this(new Object[] { first, second });
	}
	
	private boolean advance() {
		for (; sourceIndex < sourceCount; ) {
			Object src = sources[sourceIndex++];
			
			if (src instanceof Enumeration) {
				Enumeration e = (Enumeration) src;
				if (e.hasMoreElements()) {
					current = e;
					return true;
				}
			}
			else if (src instanceof Iterator) {
				Iterator it = (Iterator) src;
				if (it.hasNext()) {
					current = new IteratorEnumeration(it);
					return true;
				}
			}
			else if (src != null) {
				if (singleSource == null)
					singleSource = new SingleElementEnumeration(src);
				else
					singleSource.reset(src);
				
				current = singleSource;
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasMoreElements() {
		if (current != null) {
			if (current.hasMoreElements()) { return true; }
			current = null;
		}
		
		return advance();
	}
	
	/**
	 * Catches NoSuchElementException so that callers who skip hasMoreElements still move on to the
	 * next source.
	 */
	public Object nextElement() {
		if (current != null) {
			try {
				return current.nextElement();
			}
			catch(NoSuchElementException ex) {
				current = null;
			}
		}
		
		if (advance())
			return current.nextElement();
		else
			throw new NoSuchElementException();
	}
}
