/*
 * Implements removeVars, which clears variables by name prefix from a variable map and returns the
 * number removed. registerRemoval is public and static, so the same six signatures can be bound
 * under another function name and query object. The signatures run from no arguments up to a scope
 * plus a prefix. evaluate tells them apart by argument count and by whether the first argument's
 * result type is String.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.api.flexquery.IntegerExpression;
import com.syrenix.api.flexquery.ExpressionNode;

/** 
 * Removes the variables of the given scope (the globals, if omitted)
 * whose names start with the given prefix. 
 * Returns the number of removed variables.
 *
 ****/
public final class RemoveVars extends IntegerExpression {

    public static void register(FlexQueryRunner i) {
        registerRemoval(i, "removeVars", new RemoveVars());
    }

    /**
     * A scope may be declared as a GOMContext or a GOMStockSection. evaluate casts it to
     * VariableMap, so the object passed must also be a VariableMap.
     */
    public static void registerRemoval(FlexQueryRunner i, String funcName, ExpressionNode query) {
        // Null type and name arrays register the form without arguments, which evaluate serves
        // with the globals and a null prefix.
        i.bind(query, funcName, TemplateConstants.gomContextClasses, null, null);

        i.bind(query, funcName, TemplateConstants.gomContextClasses, 
            new Class[] {
            GOMContext.CLASS
            }, 
            new String[] {
                "scope" });
        i.bind(query, funcName, TemplateConstants.gomContextClasses, 
            new Class[] {
            GOMStockSection.CLASS
            }, 
            new String[] {
                "scope" });
        i.bind(query, funcName, TemplateConstants.gomContextClasses, 
            new Class[] {
            STRING_CLASS
            }, 
            new String[] {
                "namePrefix" });

        i.bind(query, funcName, TemplateConstants.gomContextClasses, 
            new Class[] {
            GOMContext.CLASS, 
            STRING_CLASS
            }, 
            new String[] {
                "scope", 
                "namePrefix" });
        i.bind(query, funcName, TemplateConstants.gomContextClasses, 
            new Class[] {
            GOMStockSection.CLASS, 
            STRING_CLASS
            }, 
            new String[] {
                "scope", 
                "namePrefix" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        String namePrefix = null;
        VariableMap map = null;

        if (argCount > 0) {
            // The first argument is a prefix only when its declared result type is exactly
            // STRING_CLASS. Otherwise it is the scope, and a second argument, if present, is the
            // prefix.
            if (args[0].getResultType() == STRING_CLASS) {
                namePrefix = (String)args[0].evaluate(compiler);
            }
            else {
                map = (VariableMap)args[0].evaluate(compiler);
                if (argCount > 1)
                    namePrefix = (String)args[1].evaluate(compiler);
            } /* if */
        } /* if */

        // A null scope, or no scope at all, falls back to the global variables.
        if (map == null) { 
            GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();
            map = ctx.getGlobals();
        } /* if */

        // With no prefix, null is passed to clearByPrefix, which decides what a null prefix
        // removes; the count it returns is boxed as the result.
        return new Integer(map.clearByPrefix(namePrefix));
    }

}
