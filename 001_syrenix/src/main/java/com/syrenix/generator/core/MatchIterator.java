package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Iterates the descendants of a context element that match the given element types.
 */

final class MatchIterator extends RecordCursor {
    /**
     * Parent object context
     */
    private GOMElementImpl context;
    /**
     * Types of elements searched within this iterator
     */
    private ElementType[] filters;
    /**
     * Child types of the context element still to be matched with the filters
     */
    private Enumeration pending;
    /**
     * Whether the current branch type is any type, so that its children are checked one by one
     */
    private boolean exactMatch;
    /**
     * Matches filters denotes that any element from the branch must be returned
     */
    private boolean matchesFilters;
    /**
     * Whether the descendants of the branch children are searched too
     */
    private boolean descend;
    /**
     * Candidates captured from all compared elements
     */
    private HashMap captures = new HashMap();
    /**
     * Cursor over the children of the current branch
     */
    private RecordCursor inner;
    /**
     * Cursor over the matching descendants of the last returned child
     */
    private RecordCursor outer;
    /**
     * Implements the "peek-ahead" for {@link #hasMore()} method
     */
    private GOMElementImpl lookahead = null;

    private MatchIterator() {
    }

    /**
     * Obtains a recycled or a new iterator over the elements of the context matching the filters.
     *
     * @param context the evaluation context
     * @param filters filter DSM element types
     * @return the iterator
     * @throws DSMException if the elements cannot be accessed
     */
    static MatchIterator obtain(GOMElementImpl context, ElementType[] filters) throws DSMException {
        // Instances come from a shared pool. Each obtain increments the context's reference count,
        // which reset balances by unref before returning the iterator to the pool, so an iterator
        // must not be used after reset.
        MatchIterator rv = (MatchIterator) GenerationState.queryPool.pop();
        if (rv == null) {
            rv = new MatchIterator();
        }
        rv.context = context;
        context.refCount++;
        rv.filters = filters;
        // Flags left from an earlier use do no harm, because inner stays EMPTY until advanceBranch
        // sets them.
        if (filters.length > 0) {
            rv.pending = context.getType().getChildren().elements();
            rv.inner = RecordCursor.EMPTY;
        } else {
            // returns all children of the context element
            rv.pending = ArrayUtil.EMPTY_ENUMERATION;
            rv.inner = context.getAllChildren();
            rv.exactMatch = true;
            rv.matchesFilters = true;
            rv.descend = true;
        }

        rv.outer = RecordCursor.EMPTY;
        return rv;
    }

    public void reset() {
        context.unref();
        this.context = null;
        this.filters = null;
        this.pending = null;
        this.captures.clear();

        this.inner.reset();
        this.inner = null;
        this.outer.reset();
        this.outer = null;

        this.lookahead = null;

        GenerationState.queryPool.push(this);
    }

    /**
     * A child is returned before its descendants, and those descendants are drained from outer
     * before the next child is read.
     */
    private final GOMElementImpl nextMatch() throws DSMException {
        for (; ; ) {
            if (outer.hasMore()) return outer.nextRecord();

            // Search through all children to find the next item to return,
            //  if any
            if (inner.hasMore()) {
                GOMElementImpl child = inner.nextRecord();
                outer.reset();
                outer = descend ? child.getDescendants(filters) :
                    RecordCursor.EMPTY;

                if (matchesFilters) {
                    return child;
                } else if (exactMatch && child.matchesAny(this.filters)) {
                    return child;
                }

            } else {
                if (!advanceBranch()) {
                    return null;
                }
            }
        }
    }

    /**
     * Advances the branch by matching all its types with the searched filters.
     *
     * @return <code>true</code> if a new matching branch was found, <code>false</code> otherwise.
     * @throws DSMException if the elements cannot be accessed
     */
    private final boolean advanceBranch() throws DSMException {
        while (pending.hasMoreElements()) {
            ElementType type = (ElementType) pending.nextElement();
            this.exactMatch = type.isAny();
            this.matchesFilters = type.isSameOrSubtypeOf(this.filters);
            this.captures.clear();
            // The captures are cleared for each type before that type is checked against the
            // filters.
            descend = type.containsAllOf(this.filters, captures);
            if (matchesFilters || descend) {
                this.inner.reset();
                inner = this.exactMatch ? context.getAllChildren() :
                    context.getChildrenOfType(type);
                this.outer.reset();
                outer = RecordCursor.EMPTY;
                return true;
            }
        }
        return false;
    }

    public boolean hasMore() throws DSMException {
        // The found element is kept so that the following nextRecord returns it instead of
        // searching again.
        if (lookahead == null) lookahead = nextMatch();
        return lookahead != null;
    }

    public GOMElementImpl nextRecord() throws DSMException {
        GOMElementImpl r = (lookahead != null) ? lookahead : nextMatch();
        lookahead = null;
        // Calling nextRecord after the iteration is exhausted throws NoSuchElementException.
        if (r == null) throw new NoSuchElementException();
        return r;
    }
}
