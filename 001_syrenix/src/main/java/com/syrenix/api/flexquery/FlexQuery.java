/*
 * Contract for a query node: it reports its source location, whether it is constant and its result
 * type, resolves against a compiler, then evaluates to a value.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Pair;

public interface FlexQuery extends QueryOptions {

    public Pair getSource();

    public boolean isConstant();

    public Class getResultType();

    public FlexQuery resolve(QueryCompiler qc) throws FlexQueryException;

    public Object evaluate(QueryCompiler qc) throws SyreNixException;

}
