/*
 * Implements putElementByKeys, which stores one GOM element in an existing element map under each
 * of several keys and returns, as an Integer, how many entries addElements reports as added.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.IntegerExpression;

public final class PutElementByKeys extends IntegerExpression {

    public static void register(FlexQueryRunner i) {
        i.bind(new PutElementByKeys(), "putElementByKeys", TemplateConstants.gomContextClasses, 
            new Class[] {
            OBJECT_CLASS, 
            ARRAY_CLASS, 
            GOMElement.CLASS
            }, 
            new String[] {
                "elementMapId", 
                "keys", 
                "element" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();
        // The map id must name an existing map; getElementMapOrFail deals with a missing one.
        ElementMap keyedSet = ctx.getElementMapOrFail(args[0].evaluate(compiler));

        // The keys argument must evaluate to an Object array or the cast fails.
        Object[] keys = (Object[])args[1].evaluate(compiler);
        GOMElementImpl element = (GOMElementImpl)args[2].evaluate(compiler);

        // The element is marked not in use only when at least one entry was added. A null element
        // or zero additions leave it untouched and return ArrayUtil.ZERO.
        if (element != null) {
            // If addElements reports 2 for keys { a, b, c }, then 2 is returned and the element is
            // marked not in use.
            int added = keyedSet.addElements(keys, element);
            if (added > 0) {
                element.setInUse(false);
                return new Integer(added);
            } /* if */
        } /* if */

        return ArrayUtil.ZERO;
    }

}
