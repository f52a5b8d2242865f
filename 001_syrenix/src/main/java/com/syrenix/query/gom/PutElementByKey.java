/*
 * Implements putElementByKey, which stores a GOM element under one key in an existing element map
 * of the generator context and reports whether it was added.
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
import com.syrenix.api.flexquery.BooleanExpression;

public final class PutElementByKey extends BooleanExpression {

    public static void register(FlexQueryRunner i) {
        i.bind(new PutElementByKey(), "putElementByKey", TemplateConstants.gomContextClasses, 
            new Class[] {
            OBJECT_CLASS, 
            OBJECT_CLASS, 
            GOMElement.CLASS
            }, 
            new String[] {
                "elementMapId", 
                "key", 
                "element" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();
        // The map must already exist, such as one built by findElementByKey; getElementMapOrFail
        // deals with an id that has no map.
        ElementMap set = ctx.getElementMapOrFail(args[0].evaluate(compiler));

        Object key = args[1].evaluate(compiler);
        GOMElementImpl element = (GOMElementImpl)args[2].evaluate(compiler);

        // The element is marked not in use only after addElement returns true. A null element or a
        // refused add returns FALSE and leaves the element's state unchanged.
        if ((element != null) && set.addElement(key, element)) {
            element.setInUse(false);
            return Boolean.TRUE;
        } /* if */

        return Boolean.FALSE;
    }

}
