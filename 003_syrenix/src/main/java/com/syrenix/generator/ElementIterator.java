package com.syrenix.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ValueKey;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Iterates the child elements of an {@link ElementNode}, one target type
 * after another, using the value keys declared for each target type.
 *
 * <p>Instances are pooled: they are obtained via {@link #obtain} and
 * returned via {@link #reset()}.  {@link #hasMore()} looks one element
 * ahead, which {@link #next()} then returns.</p>
 */
final class ElementIterator extends ResultIterator {
    /**
     * The owning node.
     */
	private ElementNode source;
	/**
	 * The element type of the source node.
	 */
	private DocElementType type;
    /**
     * The context of the source node.
     */
	private DsmContext context;
	/**
	 * The target element types.
	 */
	private DocElementType[] targets;
	/**
	 * Index of the current target type.
	 */
	private int index = -1;
	/**
	 * The current target type being iterated.
	 */
	private DocElementType currentTarget;
	/**
	 * Enumeration of value keys for the current target.
	 */
	private Enumeration attributes;
	/**
	 * Enumeration of DSM elements for the current value key.
	 */
	private Enumeration elements;
    /**
     * Look-ahead element to be returned on next {@link #next()} call,
     * or {@code null}.
     */
	private ElementNode pending = null;
	
	/**
	 * Constructs a new ElementIterator.
	 */
	private ElementIterator() {
		
	}
	
	/**
	 * Returns this iterator to the pool.
	 * Any call on this iterator after this method is undefined.
	 */
	public void reset() {
		// Each obtain must be matched by exactly one reset, which releases the node counted in
		// obtain and returns this iterator to the pool.
		this.source.release();
        this.source = null;
		this.type = null;
		this.context = null;
		this.targets = null;
		this.index = -1;
		this.currentTarget = null;
		this.attributes = null;
		this.elements = null;
        if (this.pending != null)
            this.pending.release();
        this.pending = null;
		GenerationContext.setPool.push(this);
	}
	
	/**
	 * Obtains an ElementIterator from the pool.
	 * 
	 * @param node the source node
	 * @param targets the target element types to iterate; when empty,
	 *        the member types of the node's type are used
	 * @return the result iterator
	 */
	static ElementIterator obtain(ElementNode node,
			DocElementType[] targets) {
		ElementIterator iterator = (ElementIterator) GenerationContext.setPool.pop();
		if(iterator == null)
			iterator = new ElementIterator();
		// increase ref count
		node.refCount++;
		iterator.source = node;
		iterator.type = node.getType();
		iterator.context = node.getContext();
		// An empty array falls back to the member types. The array itself must be non-null.
		iterator.targets = targets.length > 0 ? targets : iterator.type
				.getMemberArray();
		iterator.attributes = ArrayUtil.EMPTY_ENUMERATION;
		iterator.elements = ArrayUtil.EMPTY_ENUMERATION;
		return iterator;
	}
	
	/**
	 * Moves to the next target type that yields elements.
	 * @return {@code false} when no target type is left
	 * @throws DSMException if a DSM error occurs
	 */
	private boolean advance() throws DSMException {
		int ix, len;
		DocElementType type;
		while ((ix = (this.index + 1)) < (len = this.targets.length)) {
			type = this.targets[ix];
			// The index moves before the check, so a target with no keys on a non-strict type is
			// skipped for good. Once past the last target, every call returns false.
			++this.index;
			this.currentTarget = type;
			this.attributes = this.type.getDeclarations(type);
			if (this.attributes.hasMoreElements()) {
				// Only the first key's elements are fetched here; findNext fetches the remaining
				// keys once these run out.
				ValueKey key = (ValueKey) attributes.nextElement();
				this.elements = this.source.getDSMElement().findElements(key.values, type);
				return true;
			}
			else if (this.type.isStrict()) {
                // no value keys: enumerate all elements of the target type
				this.elements = this.source.getDSMElement().findElements(null, type);
				// Empty attributes make findNext move to the next target when these elements run
				// out.
				this.attributes = ArrayUtil.EMPTY_ENUMERATION;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds the next element node that narrows to the current target type.
	 * 
	 * @return the element node, or {@code null} when none is left
	 * @throws DSMException if a DSM error occurs
	 */
	private ElementNode findNext() throws DSMException {
		ElementNode next = null;
		while (true) {
			if (this.elements.hasMoreElements()) {
				Object object = elements.nextElement();
				DSMElement elem = (DSMElement)object;
				next = ElementNode.obtainChild(this.context, elem,
						 this.source);
				if (next.narrowType(this.currentTarget))
					return next;
				//release unused element
				next.release();
				continue;
			}
			if (this.attributes.hasMoreElements()) {
				ValueKey nextKey = (ValueKey) attributes.nextElement();
				this.elements = this.source.getDSMElement().findElements(
						nextKey.values, currentTarget);
				continue;
			}
			if (!advance())
				return null;
		}
	}
	
	/**
	 * Returns whether another element is available.
	 *
	 * @return true, if successful
	 * @throws DSMException the DSM exception
	 */
	public boolean hasMore() throws DSMException {
		// Repeated calls do not skip elements; the look-ahead is kept until next takes it.
		if(this.pending == null)
			this.pending = findNext();
        return this.pending != null;
	}

	/**
	 * Returns the next element.
	 *
	 * @return the element node
	 * @throws DSMException the DSM exception
	 */
	public ElementNode next() throws DSMException {
        // next also works without hasMore. An exhausted iterator stays exhausted and throws on
        // every further call.
        ElementNode next = this.pending != null ? this.pending : findNext();
        this.pending = null;
        if (next == null)
            throw new NoSuchElementException();
		return next;
	}
}
