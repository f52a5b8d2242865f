/*
 * Implements findElementByKey, which looks up an element by key in an element map that the
 * generator context keeps under a map id. The map is created and filled from the element
 * enumeration and the key expression only when the context has no map for that id. Later calls
 * reuse the map and never evaluate those two arguments.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.AbstractElementGenerator;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Enumeration;

public final class FindElementByKey extends AbstractElementGenerator {

    private static final String FUNCTION_NAME = "findElementByKey";

    public static void register(FlexQueryRunner i) {
        i.bind(new FindElementByKey(), "findElementByKey", TemplateConstants.gomContextClasses, 
            new Class[] {
            OBJECT_CLASS, 
            ENUMERATION_CLASS, 
            STRING_CLASS, 
            OBJECT_CLASS
            }, 
            new String[] {
                "elementMapId", 
                "elementEnum", 
                "keysExpr", 
                "key" }, 1);
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();

        Object mapId = args[0].evaluate(compiler);
        Enumeration en = null;
        // The key is evaluated on every call, while the enumeration and key expression are
        // evaluated only when the map is built.
        Object key = args[3].evaluate(compiler);

        /* The element map is built on the first call */
        ElementMap set = ctx.getElementMap(mapId);
        if (set == null) { 
            en = (Enumeration)args[1].evaluate(compiler);
            String keysExpr = (String)args[2].evaluate(compiler);
            set = ctx.createElementMap(mapId);
            set.addKeyed(ctx, en, keysExpr);
        } /* if */

        // getFirst selects the first element stored under the key in the reused or newly built
        // map.
        return set.getFirst(key);
    }

}
