/*
 * Constant query that wraps one fixed value: it resolves to itself and evaluates to that value
 * whatever compiler it is given. Its result type is the value's runtime class, or Object when the
 * value is null.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.util.Pair;

public final class ValueQuery implements FlexQuery {

    private Object value;

    public ValueQuery(Object value) {
        this.value = value;
    }

    public Pair getSource() {
        return null;
    }

    public boolean isConstant() {
        return true;
    }

    public Class getResultType() {
        return value != null ? value.getClass() : objectType;
    }

    public FlexQuery resolve(QueryCompiler qc) {
        return this;
    }

    public Object evaluate(QueryCompiler qc) {
        return value;
    }

}
