/*
 * Walks an element's descendants depth first, yielding each parent before its subtree, filtered by
 * the element types in groups or unfiltered when groups is empty. init picks the iterator over the
 * root's children. advance takes one child at a time and hands that child's own child iterator to
 * a nested pending ResultIterator, which drains it recursively before the outer loop moves on.
 * hasNext and next share a one-element lookahead filled by advance. Instances, nested pending ones
 * included, cycle through GenerationSession.resultIteratorPool: obtain pops or creates one, and
 * reset clears all state, resets nested iterators and pushes the instance back.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.IntHashMap;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Iterates an element's descendants depth first, parent before children. It yields those matching
 * any of groups, or every descendant when groups is empty. Instances come from and go back to
 * GenerationSession.resultIteratorPool.
 */
final class ResultIterator extends QueryIterator {

    /**
     * Types to match; an empty array means every descendant is yielded. Nested pending iterators
     * are given this same array.
     */
    private ElementType groups[];

    /**
     * Scratch buffers filled by ElementType.collectAllMatching; the count it returns tells how
     * many matching types to use from results.
     */
    private Vector results = new Vector(); // reused across next()
    private IntHashMap scratch = new IntHashMap();

    /**
     * Iterator over this level's children. It is null once exhausted, or when init found no
     * matching type, and then advance returns null at once.
     */
    private QueryIterator current = null;

    /**
     * Nested iterator over the subtree of the last child taken from current; it is drained before
     * current advances again.
     */
    private ResultIterator pending = null;
    /**
     * Element fetched by hasNext and not yet handed out by next.
     */
    private ElementNode lookahead = null;

    private ResultIterator() {
    }

    static ResultIterator obtain(ElementNode current, ElementType groups[]) throws DSMException {
        ResultIterator ri = (ResultIterator) GenerationSession.resultIteratorPool.pop();
        if (ri == null) {
            ri = new ResultIterator();
        }
        ri.init(current, groups);
        return ri;
    }

    public void reset() {
        results.clear();
        scratch.clear();

        if (current != null) {
            current.reset();
            current = null;
        }

        if (pending != null) {
            pending.reset();
            pending = null;
        }

        lookahead = null;

        GenerationSession.resultIteratorPool.push(this);
    }

    private void init(ElementNode n, ElementType groups[]) throws DSMException {
        this.groups = groups;

        if (groups.length == 0) {
            current = n.getAllChildren();

        } else {
            ElementType ptype = n.getEffectiveType();

            if (ptype.acceptsAny()) {
                current = n.getAllChildren();

            } else {
                final int count =
                        ptype.collectAllMatching(groups, results, scratch);

                // Count 0 leaves current null, so the iterator is empty; 1 uses the single-type
                // child lookup; more builds an array of the matching types.
                switch (count) {
                    case 0: {
                    }
                    break;

                    case 1: {
                        current = n.getChildrenOfType((ElementType)
                                results.firstElement());
                    }
                    break;

                    default: {
                        ElementType possible[] = new ElementType[count];
                        possible = (ElementType[]) results.toArray(possible);

                        current = n.getChildren(possible);
                    }
                }
            }
        }
    }

    private void chainTo(QueryIterator it) {
        // Called only while pending is null or has just reported no more elements, so its earlier
        // iterator was already reset and nulled and replacing current drops nothing.
        if (pending == null) {
            pending = (ResultIterator) GenerationSession.resultIteratorPool.pop();
            if (pending == null) {
                pending = new ResultIterator();
            }
            pending.groups = groups;
        }
        pending.current = it;
    }

    private ElementNode advance() throws DSMException {
        if (current == null) {
            return null;
        }

        // A subtree in progress is finished before the next sibling is taken, which gives the
        // depth-first order.
        if (pending != null && pending.hasNext()) {
            return pending.next();
        }

        while (current.hasNext()) {
            final ElementNode temp = current.next();

            if (groups.length == 0) {
                // all inclusive

                final QueryIterator it = temp.getAllChildren();
                // An empty child iterator is reset at once instead of being chained.
                if (it.hasNext()) {
                    chainTo(it);
                } else {
                    it.reset();
                }

                return temp;
            }

            ElementType otype = temp.getEffectiveType();

            QueryIterator it;

            if (otype.acceptsAny()) {
                it = temp.getAllChildren();
            } else {
                results.clear();
                final int count = otype.collectAllMatching(groups,
                        results, scratch);

                switch (count) {
                    // No child type matched, so no child iterator is made and the subtree is
                    // skipped; the element itself can still match.
                    case 0: {
                        //match not found among children
                        //but should have matched self
                        if (temp.matchesAnyOf(groups)) {
                            return temp;
                        }

                        // Elements not handed to the caller are released before moving on.
                        temp.release();
                        continue;
                    }

                    case 1: {
                        it = temp.getChildrenOfType((ElementType) results.firstElement());
                    }
                    break;

                    default: {
                        ElementType possible[] = new ElementType[count];
                        possible = (ElementType[]) results.toArray(possible);

                        it = temp.getChildren(possible);
                    }
                }
            }


            if (it.hasNext()) {
                chainTo(it);

                // A matching parent is returned before its children, which pending yields on later
                // calls.
                if (temp.matchesAnyOf(groups)) {
                    return temp;
                }

                // A non-matching parent gives way to its first matching descendant; if the subtree
                // has none, the parent is released and the loop moves to the next sibling.
                if (pending.hasNext()) {
                    return pending.next();
                }

                temp.release();
                continue;

            } else {
                it.reset();
                if (temp.matchesAnyOf(groups)) {
                    return temp;
                }

                temp.release();
            }

        } // while

        // Exhausted: current is reset and nulled so later calls stop at the first check.
        current.reset();
        current = null;

        return null;
    }

    public boolean hasNext() throws DSMException {
        if (lookahead != null) {
            return true;
        }
        lookahead = advance();
        return (lookahead != null);
    }

    public ElementNode next() throws DSMException {
        ElementNode temp;
        if (lookahead != null) {
            temp = lookahead;
            lookahead = null;

        } else {
            temp = advance();
            if (temp == null) {
                // With no lookahead and nothing left, next throws rather than returning null.
                throw new NoSuchElementException();
            }
        }

        return temp;
    }

}
