package com.syrenix.flexquery.convert;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.DsmContext;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * CONTEXT FUNCTION: CustomElements(e) -> Enumeration&lt;GOMElement&gt;.
 * Creates enumeration of custom elements initialized with values of the input
 * enumeration.
 * 
 * @see CustomElement
 */
public final class CustomElements extends FunctionBase
{
    private static final String FUNCTION_NAME = "CustomElements";

    public CustomElements()
    {
        super(ENUMERATION_TYPE);
    }

    public static void register(FunctionRegistry reg)
    {
        CustomElements func = new CustomElements();
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { ENUMERATION_TYPE }, new String[] { "e" });
    }

    /**
     * A null input returns the shared empty enumeration. Otherwise, every value, null included,
     * becomes one element in input order, and each value goes to coerceValue unchecked.
     */
    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        Enumeration enumeration = (Enumeration) arguments[0].evaluate(context);
        if (enumeration == null)
            return ArrayUtil.EMPTY_ENUMERATION;
        DsmContext elementSet = ((GeneratorContext) context.getContext()).getElementSet();

        // Create a custom element for each value of the input enumeration,
        // collected in a vector whose enumeration is returned
        Vector results = new Vector();
        while (enumeration.hasMoreElements()) {
            Object value = enumeration.nextElement();
            ElementNode result = elementSet.wrapAll();
            result.coerceValue(value);
            results.add(result);
        }

        // The input is read to the end before the caller receives anything, so the returned
        // enumeration no longer depends on the source.
        return results.elements();
    }
}
