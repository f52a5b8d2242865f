/*
 * Holds a named query variable with its index in the parser's variable map and its value type,
 * taken from the class of a VarSlot's current value or else QueryConstants.OBJECT_CLASS.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.QueryConstants;

final class ParameterSlot {
    String name;

    int index;

    Class valueType;

    ParameterSlot(String name, int index) {
        this.name = name;
        this.index = index;
        this.valueType = QueryConstants.OBJECT_CLASS;
    }

    ParameterSlot(VarSlot slot, int index) {
        this.name = slot.name;
        this.index = index;
        Object sample = slot.value;
        this.valueType = sample != null ? sample.getClass()
            : QueryConstants.OBJECT_CLASS;
    }
}
