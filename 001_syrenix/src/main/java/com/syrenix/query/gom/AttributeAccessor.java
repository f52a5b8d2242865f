/*
 * Exposes eight properties of a GOMAttribute to the query language as named members. register
 * binds one handler with a descriptor for each property for the GOM context classes, and apply is
 * then called with the attribute and the chosen descriptor and switches on that descriptor's
 * index. Most properties come straight from the attribute's getters. The value type is turned into
 * a name, the multi-valued flag is read from the value mode, and value and values are computed
 * against the current execution context.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMConstants;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.generator.core.TemplateConstants;

public final class AttributeAccessor extends ValueAssigner {

    /**
     * Each index identifies one descriptor in register and the matching case in apply. The
     * indexes must stay unique and consistent between the two.
     */
    private static final int NAME_INDEX = 0;
    private static final int DISPLAY_NAME_INDEX = 1;
    private static final int VALUE_TYPE_INDEX = 2;
    private static final int PHYSICAL_TYPE_INDEX = 3;
    private static final int MULTI_VALUED_INDEX = 4;
    private static final int VALUE_INDEX = 5;
    private static final int VALUES_INDEX = 6;
    private static final int DSM_ATTR_INDEX = 7;

    /**
     * Binds one AttributeAccessor to GOMAttribute.CLASS. Each descriptor pairs an index with a
     * property name and a result type, so adding a property takes a new index constant, a new
     * descriptor here and a new case in apply.
     */
    public static void register(FlexQueryRunner i) {
        i.bindHandler(new AttributeAccessor(), GOMAttribute.CLASS, 
            new ArgumentDescriptor[] {
            new ArgumentDescriptor(NAME_INDEX, "name", STRING_TYPE), 
            new ArgumentDescriptor(DISPLAY_NAME_INDEX, "displayName", STRING_TYPE), 
            new ArgumentDescriptor(VALUE_TYPE_INDEX, "valueType", STRING_TYPE), 
            new ArgumentDescriptor(PHYSICAL_TYPE_INDEX, "physicalType", STRING_TYPE), 
            new ArgumentDescriptor(MULTI_VALUED_INDEX, "multiValued", BOOLEAN_TYPE), 
            new ArgumentDescriptor(VALUE_INDEX, "value", OBJECT_TYPE), 
            new ArgumentDescriptor(VALUES_INDEX, "values", OBJECT_ARRAY_TYPE), 
            new ArgumentDescriptor(DSM_ATTR_INDEX, "dsmAttr", DSMAttr.attrClass)
            }, 
            TemplateConstants.gomContextClasses);
    }

    public Object apply(ExecutionContext compiler, Object object, ArgumentDescriptor descriptor) throws SyreNixException {
        GOMAttribute attr = (GOMAttribute)object;

        switch (descriptor.index) {
            case NAME_INDEX:
                return attr.getName();
            case DISPLAY_NAME_INDEX:
                return attr.getDisplayName();
            case VALUE_TYPE_INDEX:
                // The numeric value type indexes TYPE_NAMES directly, so a value outside the
                // array's bounds raises ArrayIndexOutOfBoundsException.
                return DSMConstants.TYPE_NAMES[attr.getValueType()];
            case PHYSICAL_TYPE_INDEX:
                return attr.getPhysicalType();
            case MULTI_VALUED_INDEX:
                // Only the lowest bit of the value mode is tested: a mode of 3 gives TRUE and a
                // mode of 2 gives FALSE.
                return ((attr.getValueMode() & 1) != 0) ? Boolean.TRUE : Boolean.FALSE;
            case VALUE_INDEX:
                // The execution context must be a GOMContext or the cast fails; the values case
                // below relies on the same cast.
                return attr.getValue((GOMContext)compiler.getContext());
            case VALUES_INDEX:
                return attr.getValues((GOMContext)compiler.getContext());
            case DSM_ATTR_INDEX:
                return attr.getDSMAttr();
        } /* switch */

        // Reached only for an index that has no case, which yields null.
        return null;
    }

}
