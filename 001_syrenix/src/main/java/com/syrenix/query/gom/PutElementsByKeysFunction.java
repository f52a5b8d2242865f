/*
 * Implements putElementsByKeys, which adds elements from a source enumeration to an existing
 * element map, keyed by a keys query. In the four-argument form an elements query also takes part.
 * It returns, as an Integer, the count the map's add method gives back.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Enumeration;
import com.syrenix.api.flexquery.ExpressionNode;

//-- putElementsByKeys(elementMapId, sourceElements, keysQuery [, elementsQuery])
//      > Integer --
public final class PutElementsByKeysFunction extends ExpressionNode {
    private static final String functionName = "putElementsByKeys";

    public static void register(FlexQueryRunner runner) {
        PutElementsByKeysFunction func = new PutElementsByKeysFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            OBJECT, ENUMERATION, QUERY
            }, new String[] {"elementMapId", "sourceElements", "keysQuery"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            OBJECT, ENUMERATION, QUERY, QUERY
            }, new String[] {"elementMapId", "sourceElements", "keysQuery", "elementsQuery"});
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();
        // getElementMapOrFail is used here, so unlike checkElementMap this function has no branch
        // of its own for a missing map.
        ElementMap elementMap = context.getElementMapOrFail(args[0].evaluate(compiler));

        Enumeration sourceElements = (Enumeration)args[1].evaluate(compiler);
        // The keys and elements arguments evaluate to FlexQuery objects rather than plain values,
        // and both are passed through to the element map.
        FlexQuery keysQuery = (FlexQuery)args[2].evaluate(compiler);

        FlexQuery elementsQuery = null;
        if (argCount > 3) {
            elementsQuery = (FlexQuery)args[3].evaluate(compiler);
        }

        // With an elements query the map uses addFilteredBy; without one it uses addFiltered,
        // which receives only the keys query.
        int count = elementsQuery != null ? elementMap.addFilteredBy(
            context, sourceElements, keysQuery, elementsQuery) :
                elementMap.addFiltered(context, sourceElements, keysQuery);

        return new Integer(count);
    }
}
