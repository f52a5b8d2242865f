/*
 * Implements the template function checkElementMap, which reports whether an element map with the
 * given id exists in the generator context. It can also copy three of the map's counts into
 * variables the caller supplies. register binds two signatures on one instance, and evaluate tells
 * them apart by how many evaluated arguments it gets.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.BooleanExpression;

//-- checkElementMap(elementMapId
//                  [, keyCount, elementCount, associationCount])
//      > Boolean --

public final class CheckElementMapFunction extends BooleanExpression {
    private static final String functionName = "checkElementMap";

    public static void register(FlexQueryRunner runner) {
        CheckElementMapFunction func = new CheckElementMapFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
                OBJECT
            }, new String[] {"elementMapId"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
                OBJECT, VARIABLE, VARIABLE, VARIABLE
            }, new String[] {"elementMapId", "keyCount", "elementCount", "associationCount"});
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        // evaluateAll gives one value per argument; in the four-argument form, slots 1 to 3 are
        // expected to hold FlexVar objects, hence the casts below.
        Object[] args = evaluateAll(compiler);

        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();
        ElementMap elementMap = context.getElementMap(args[0]);

        if (elementMap == null) {
            //-- Null out result vars : if the elementMap is not found --
            for (int q = args.length; --q >= 1; ) {
                FlexVar resVar = (FlexVar)args[q];
                if (resVar != null)
                    resVar.setValue(ArrayUtil.NULL_VALUE);
            }
            return Boolean.FALSE;
        }

        // Only the four-argument form fills variables: keyCount gets size(), elementCount gets
        // countAll() and associationCount gets getCount().
        if (args.length == 4) {
            FlexVar keyCount = (FlexVar)args[1];
            if (keyCount != null)
                keyCount.setValue(new Integer(elementMap.size()));

            FlexVar elementCategories = (FlexVar)args[2];
            if (elementCategories != null)
                elementCategories.setValue(new Integer(elementMap.countAll()));

            FlexVar associationCount = (FlexVar)args[3];
            if (associationCount != null)
                associationCount.setValue(new Integer(elementMap.getCount()));
        }

        return Boolean.TRUE;
    }
}
