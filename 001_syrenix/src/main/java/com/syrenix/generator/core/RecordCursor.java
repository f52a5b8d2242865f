/*
 * Forward-only source of generated element records, with filtered helpers for enumerating,
 * counting, finding the first record and testing existence. The base class is always empty;
 * subclasses supply hasMore and nextRecord. Each filtered helper enters a context scope, makes
 * each record the current node while the filter expression runs, and ends the scope in finally.
 * Records are reference counted: every record not handed back to the caller is unref'd, so each
 * returned record carries a reference the caller must release.
 */
package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.Vector;

public class RecordCursor {

    /**
     * Shared empty cursor; it keeps no state, so one instance can serve every caller.
     */
    static final RecordCursor EMPTY = new RecordCursor();

    public boolean hasMore() throws DSMException {
        return false;
    }

    public GOMElementImpl nextRecord() throws DSMException {
        return null;
    }

    public void reset() {
    }

    public final Enumeration enumerate(GeneratorContextImpl context, FlexQuery expression) throws FlexQueryException, DSMException {
        // The early check lets both loops below be do-while, since at least one record is known to
        // exist.
        if (!hasMore())
            return ArrayUtil.EMPTY_ENUMERATION;

        Vector records = new Vector();
        if (expression != null) {
            context.enterScope();

            GOMElementImpl outputRecord = null;
            boolean completed = false;
            try {
                QueryCompiler evaluator = context.queryEvaluator;
                do {
                    // Kept records stay referenced in the vector and rejected ones are unref'd at
                    // once. Clearing outputRecord afterwards stops the finally block from
                    // releasing it a second time.
                    outputRecord = nextRecord();
                    context.setCurrentNode(outputRecord);
                    if (evaluator.evaluateBoolean(expression))
                        records.add(outputRecord);
                    else
                        outputRecord.unref();
                    outputRecord = null;
                } while (hasMore());
                completed = true;
            } catch (FlexQueryException ex) {
                // The exception is labeled so the error points at the filter expression, then
                // rethrown.
                ex.label = "at Filter Expression";
                throw ex;
            } finally {
                context.endScope();
                // If evaluation failed, the in-flight record and every record collected so far are
                // unref'd, since the caller will never receive them.
                if (!completed) {
                    if (outputRecord != null)
                        outputRecord.unref();
                    for (int i = 0; i < records.size(); i++)
                        ((GOMElementImpl) records.get(i)).unref();
                }
            }
        }
        else
            do {
                // Without a filter, every remaining record is collected and the cursor is used up.
                records.add(nextRecord());
            } while (hasMore());

        return records.elements();
    }

    public final int count(GeneratorContextImpl context, FlexQuery expression) throws FlexQueryException, DSMException {
        int count = 0;
        if (expression != null) {
            context.enterScope();

            GOMElementImpl outputRecord = null;
            try {
                QueryCompiler evaluator = context.queryEvaluator;
                while (hasMore()) {
                    outputRecord = nextRecord();
                    context.setCurrentNode(outputRecord);
                    if (evaluator.evaluateBoolean(expression))
                        count++;
                    // Counting keeps no records, so each one is released whether or not it
                    // matched.
                    outputRecord.unref();
                    outputRecord = null;
                }
            } catch (FlexQueryException ex) {
                ex.label = "at Filter Expression";
                throw ex;
            } finally {
                context.endScope();
                if (outputRecord != null)
                    outputRecord.unref();
            }
        }
        else
            while (hasMore()) {
                // Unfiltered counting still reads and releases each record; with three records
                // remaining it returns 3 and leaves the cursor exhausted.
                nextRecord().unref();
                count++;
            }

        return count;
    }

    public GOMElementImpl findFirst(GeneratorContextImpl context, FlexQuery expression) throws FlexQueryException, DSMException {
        GOMElementImpl result = null;
        if (expression != null) {
            context.enterScope();

            GOMElementImpl outputRecord = null;
            try {
                QueryCompiler evaluator = context.queryEvaluator;
                while (hasMore()) {
                    outputRecord = nextRecord();
                    context.setCurrentNode(outputRecord);
                    if (evaluator.evaluateBoolean(expression)) {
                        // The match goes to the caller with its reference. Clearing outputRecord
                        // keeps finally from releasing it, and the loop stops so later records
                        // stay unread.
                        result = outputRecord;
                        outputRecord = null;
                        break;
                    }
                    outputRecord.unref();
                    outputRecord = null;
                }
            } catch (FlexQueryException ex) {
                ex.label = "at Filter Expression";
                throw ex;
            } finally {
                context.endScope();
                if (outputRecord != null)
                    outputRecord.unref();
            }
        }
        else if (hasMore())
            result = nextRecord();

        return result;
    }

    public boolean exists(GeneratorContextImpl context, FlexQuery expression) throws FlexQueryException, DSMException {
        boolean exists = false;

        if (expression != null) {
            context.enterScope();

            GOMElementImpl outputRecord = null;
            try {
                QueryCompiler evaluator = context.queryEvaluator;
                while (hasMore()) {
                    outputRecord = nextRecord();
                    context.setCurrentNode(outputRecord);
                    if (evaluator.evaluateBoolean(expression)) {
                        // Only the answer is needed, so even the matching record is released.
                        outputRecord.unref();
                        outputRecord = null;
                        exists = true;
                        break;
                    }
                    outputRecord.unref();
                    outputRecord = null;
                }
            } catch (FlexQueryException ex) {
                ex.label = "at Filter Expression";
                throw ex;
            } finally {
                context.endScope();
                if (outputRecord != null)
                    outputRecord.unref();
            }
        }
        else
            exists = hasMore();

        return exists;
    }
}
