/*
 * Base iterator over element nodes, empty by default, with four consumers that share one filtering
 * pattern. With a filter, each node becomes the context element inside a scope opened by
 * beginScopeWithState and closed in finally, and the filter is tested on it. Nodes not handed to
 * the caller are released; only nodes returned by elements() or first() pass to the caller, who
 * then owns their release. Filter errors are relabelled "at Filter Expression" and rethrown.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.Vector;

public class QueryIterator {

    static final QueryIterator EMPTY = new QueryIterator();

    public boolean hasNext() throws DSMException {
        return false;
    }

    public ElementNode next() throws DSMException {
        return null;
    }

    public void reset() {
    }

    /**
     * The initial hasNext() check lets both loops below use do-while, which fetches a node only
     * when one exists.
     */
    public final Enumeration elements(QueryContext qc, FlexQuery filter)
            throws FlexQueryException, DSMException {
        if (!hasNext()) {
            return ArrayUtil.EMPTY_ENUMERATION;
        }
        Vector v = new Vector();
        if (filter != null) {
            qc.beginScopeWithState();
            ElementNode eno = null;
            boolean completed = false;
            try {
                final ExecutionContext xc = qc.executionContext;
                do {
                    eno = next();
                    qc.setContextElement(eno);
                    if (xc.test(filter)) {
                        v.add(eno);
                    }
                    else {
                        eno.release();
                    }
                    // Clearing eno after each step keeps the finally block from releasing the same
                    // node twice.
                    eno = null;
                } while (hasNext());
                completed = true;
            }
            catch (FlexQueryException ex) {
                ex.label = "at Filter Expression";
                throw ex;
            }
            finally {
                qc.endScope();
                // On any failure, the node in hand and every node collected so far are released,
                // so a call that throws leaves the caller owning nothing.
                if (!completed) {
                    if (eno != null)
                        eno.release();
                    for (int i = 0; i < v.size(); i++)
                        ((ElementNode) v.get(i)).release();
                }
            }
        }
        else {
            // Without a filter every node is collected and none is released.
            do {
                v.add(next());
            } while (hasNext());
        }
        return v.elements();
    }

    /**
     * Consumes the iterator and releases every node, matching or not; for example three nodes with
     * one passing the filter give 1.
     */
    public final int count(QueryContext qc, FlexQuery filter)
            throws FlexQueryException, DSMException {
        int k = 0;
        if (filter != null) {
            qc.beginScopeWithState();
            ElementNode eno = null;
            try {
                final ExecutionContext xc = qc.executionContext;
                while (hasNext()) {
                    eno = next();
                    qc.setContextElement(eno);
                    if (xc.test(filter)) {
                        k += 1;
                    }
                    eno.release();
                    eno = null;
                }
            }
            catch (FlexQueryException ex) {
                ex.label = "at Filter Expression";
                throw ex;
            }
            finally {
                qc.endScope();
                if (eno != null)
                    eno.release();
            }
        }
        else {
            while (hasNext()) {
                next().release();
                k += 1;
            } 
        }
        return k;
    }

    /**
     * Returns the first passing node unreleased, or null when none passes or the iterator is
     * empty; rejected nodes are released.
     */
    public ElementNode first(QueryContext qc, FlexQuery filter)
            throws FlexQueryException, DSMException {
        ElementNode eno = null;
        if (filter != null) {
            qc.beginScopeWithState();
            ElementNode x = null;
            try {
                final ExecutionContext xc = qc.executionContext;
                while (hasNext()) {
                    x = next();
                    qc.setContextElement(x);
                    if (xc.test(filter)) {
                        eno = x;
                        x = null;
                        break;
                    }
                    x.release();
                    x = null;
                }
            }
            catch (FlexQueryException ex) {
                ex.label = "at Filter Expression";
                throw ex;
            }
            finally {
                qc.endScope();
                if (x != null)
                    x.release();
            }
        }
        else {
            if (hasNext()) {
                eno = next();
            }
        }
        return eno;
    }

    /**
     * Without a filter this only asks hasNext() and consumes nothing; with one, it stops at the
     * first passing node and releases it.
     */
    public boolean contains(QueryContext qc, FlexQuery filter)
            throws FlexQueryException, DSMException {
        if (filter != null) {
            qc.beginScopeWithState();
            ElementNode eno = null;
            try {
                final ExecutionContext xc = qc.executionContext;
                while (hasNext()) {
                    eno = next();
                    qc.setContextElement(eno);
                    if (xc.test(filter)) {
                        eno.release();
                        eno = null;
                        return true;
                    }
                    eno.release();
                    eno = null;
                }
            }
            catch (FlexQueryException ex) {
                ex.label = "at Filter Expression";
                throw ex;
            }
            finally {
                qc.endScope();
                if (eno != null)
                    eno.release();
            }
            return false;
        }
        else {
            return hasNext();
        }
    }

}
