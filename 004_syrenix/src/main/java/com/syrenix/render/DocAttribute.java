/*
 * Wraps one element node with an optional DSM type definition and an optional stored DSM
 * attribute, and answers GOM attribute queries from them. Where a definition is present it wins:
 * its display name, types and flags replace the defaults. A definition with a formula computes
 * values from the node instead of reading the stored attribute. registerQueryFields exposes the
 * getters as named query fields on GOMAttribute objects.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMConstants;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/**
 * Pooled GOM attribute joining an element node, an optional DSM type definition and an optional
 * DSM attribute. Instances come from obtain() and return to GenerationSession.docAttributePool through release();
 * afterwards every field is null and the instance must not be used.
 */
public final class DocAttribute implements GOMAttribute {

    /**
     * Element against which a definition's formula is evaluated; it is not read when there is no
     * formula.
     */
    private ElementNode node;
    DsmAttribute definition;
    DSMAttr dsmAttr;

    private DocAttribute() {
    }

    /**
     * Reuses a pooled instance when pop() yields one, otherwise allocates; all three fields are
     * overwritten, so nothing from an earlier use survives.
     */
    static DocAttribute obtain(ElementNode node, DsmAttribute def, DSMAttr attr) {
        DocAttribute q = (DocAttribute) GenerationSession.docAttributePool.pop();
        if (q == null) {
            q = new DocAttribute();
        }
        q.node = node;
        q.definition = def;
        q.dsmAttr = attr;
        return q;
    }

    /**
     * Resets the wrapped DSM attribute before dropping it, then nulls every field so an idle
     * pooled instance holds no references.
     */
    void release() {
        if (dsmAttr != null) {
            dsmAttr.reset();
        }
        node = null;
        definition = null;
        dsmAttr = null;
        GenerationSession.docAttributePool.push(this);
    }

    public DSMAttr getDSMAttr() {
        return dsmAttr;
    }

    public boolean hasNoDsmAttr() {
        return (dsmAttr == null);
    }
    
    public boolean hasNoDefinition() {
        return (definition == null);
    }

    public String getName() {
        return (dsmAttr != null) ? dsmAttr.getName() : StringUtils.EMPTY;
    }

    public String getDisplayName() {
        return (definition != null) ? definition.getDisplayName() : getName();
    }

    public int getValueType() {
        return (definition != null) ? definition.getValueType() : 2;
    }

    public String getPhysicalType() {
        return (definition != null) ? definition.getPhysicalType() : null;
    }

    /**
     * Returns the definition's raw flag bits, or 0 without a definition; the multiValued query
     * field reads only the lowest bit.
     */
    public int getValueMode() {
        return (definition != null) ? definition.getFlags() : 0;
    }

    public boolean isFlagged() {
        return (definition != null) && definition.isMultiValued();
    }

    /**
     * A formula on the definition takes precedence over the stored value, and in that branch the
     * context is cast to QueryContext, so callers must pass one when the definition has a formula.
     * With neither a formula nor a stored attribute the result is null.
     */
    public Object getValue(GOMContext c) throws GeneratorException, DSMException {
        Object value;
        if (definition != null && definition.hasFormula()) {
            value = definition.getValue().getValue(node, (QueryContext) c);
        }
        else {
            value = (dsmAttr != null) ? dsmAttr.getValue() : null;
        }
        return value;
    }

    /**
     * Unlike getValue, the stored-value branch never returns null: a missing attribute or missing
     * values yield ArrayUtil.EMPTY_ARRAY.
     */
    public Object[] getValues(GOMContext c)
            throws GeneratorException, DSMException {
        Object[] values;
        if (definition != null && definition.hasFormula()) {
            values = definition.getValue().getValues(node, (QueryContext) c);
        }
        else {
            values = (dsmAttr != null) ? dsmAttr.getValues() : null;
            if (values == null) {
                values = ArrayUtil.EMPTY_ARRAY;
            }
        }
        return values;
    }

    /**
     * Same precedence as getValue, but returns the formula's raw value, or the stored attribute's
     * single value or array as held.
     */
    public Object getFullValue(GOMContext c) throws GeneratorException, DSMException {
        Object value;
        if (definition != null && definition.hasFormula()) {
            value = definition.getValue().getRawValue(node, (QueryContext) c);
        }
        else {
            value = (dsmAttr != null) ? dsmAttr.getValueOrValues() : null;
        }
        return value;
    }

    /**
     * Scans from the last value backwards and stops at the first non-null value whose string form
     * is not blank; for example {null, "  ", "a"} returns true on index 2 at once, while {null, "
     * "} returns false.
     */
    public boolean hasNonBlankValue(GOMContext c)
            throws GeneratorException, DSMException {
        final Object[] values = getValues(c);
        int i = values.length;
        while (--i >= 0) {
            Object value = values[i];
            if (value != null && StringUtils.isNotBlank(value.toString())) {
                return true;
            }
        }
        return false;
    }

    public boolean isReadOnly() {
        return (definition != null) && definition.isRequired();
    }

    /**
     * Equality uses only getName(), so any two instances without a stored attribute compare equal.
     */
    public boolean equals(Object o) {
        return o instanceof DocAttribute
                && this.getName().equals(((DocAttribute) o).getName());
    }

    public String toString() {
        return this.getName();
    }

    //registers the query fields of GOMAttribute
    static void registerQueryFields(QueryFactory qfactory) {
        // Each operation casts its target to DocAttribute, so these fields work only on instances
        // of this class. valueType indexes DSMConstants.TYPE_NAMES with the raw type code, so a
        // code outside that array throws ArrayIndexOutOfBoundsException. value, values and
        // fullValue take the GOM context from the execution context, and the formula branch
        // receives it as a QueryContext.
        final FunctionDef[] attrFns = new FunctionDef[] {

            new FunctionDef("name", QueryConstants.STRING_CLASS, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    return ((DocAttribute) x).getName();
                }
            }),

            new FunctionDef("displayName", QueryConstants.STRING_CLASS, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    return ((DocAttribute) x).getDisplayName();
                }
            }),

            new FunctionDef("valueType", QueryConstants.STRING_CLASS, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    return DSMConstants.TYPE_NAMES[((DocAttribute) x).getValueType()];
                }
            }),

            new FunctionDef("physicalType", QueryConstants.STRING_CLASS, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    return ((DocAttribute) x).getPhysicalType();
                }
            }),

            new FunctionDef("multiValued", QueryConstants.BOOLEAN_CLASS, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    // Tests only the lowest flag bit; without a definition the mode is 0, which
                    // gives FALSE.
                    return (((DocAttribute) x).getValueMode() & 1) != 0
                            ? Boolean.TRUE : Boolean.FALSE;
                }
            }),

            new FunctionDef("value", QueryConstants.OBJECT_CLASS, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    return ((DocAttribute) x).getValue((GOMContext) xc.getContext());
                }
            }),

            new FunctionDef("values", QueryConstants.OBJECT_ARRAY_CLASS, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    return ((DocAttribute) x).getValues((GOMContext) xc.getContext());
                }
            }),

            new FunctionDef("fullValue", QueryConstants.OBJECT_CLASS, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    return ((DocAttribute) x).getFullValue((GOMContext) xc.getContext());
                }
            }),

            new FunctionDef("dsmAttr", DSMAttr.attrClass, new Operation() {
                public Object apply(ExecutionContext xc, Object x)
                        throws SyreNixException {
                    return ((DocAttribute) x).getDSMAttr();
                }
            })
        };
        // Registers the field table against GOMAttribute.CLASS for the context classes in
        // TemplateConstants.gomContextClasses.
        qfactory.declare(TemplateConstants.gomContextClasses,
                GOMAttribute.CLASS, attrFns);
    }

}
