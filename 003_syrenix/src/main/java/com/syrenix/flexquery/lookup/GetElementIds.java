package com.syrenix.flexquery.lookup;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.TemplateConstants;

import java.util.Enumeration;
import java.util.Vector;

/**
 * CONTEXT FUNCTION: getElementIds(elementEnum) -> Object[]: This function
 * extracts IDs from an enumeration of elements (objects of type GOMElement) and
 * returns the ID values as an object array. Other objects are skipped.
 */
public final class GetElementIds extends FunctionBase
{
    public GetElementIds()
    {
        super(OBJECT_ARRAY_TYPE);
    }

    /**
     * Returns an array, never null. A null enumeration gives an empty array, and items that are
     * not GOMElement are skipped, so the result can be shorter than the input while keeping its
     * order.
     */
    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        Enumeration en = (Enumeration) arguments[0].evaluate(context);
        // A Vector is used because the number of GOMElement items is known only after the scan.
        Vector result = new Vector();
        if (en != null) {
            while (en.hasMoreElements()) {
                Object obj = en.nextElement();
                if (obj instanceof GOMElement)
                    result.add(((GOMElement) obj).getId());
            }
        }
        return result.toArray();
    }

    public static void register(FunctionRegistry reg)
    {
        reg.defineMethodWithDefault(new GetElementIds(), "getElementIds", TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { ENUMERATION_TYPE }, new String[] { "elementEnum" });
    }
}
