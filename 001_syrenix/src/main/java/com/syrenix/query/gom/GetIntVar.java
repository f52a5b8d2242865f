package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.IntegerExpression;

/**
 * Returns the value of the given variable as an integer; fails if the value is not a number.
**/
public final class GetIntVar extends IntegerExpression {

    public static void register(FlexQueryRunner i) {
        // Uses the overloads registered by GetVarQuery.registerNamed. evaluate handles a name
        // alone or a scope followed by a name.
        GetVarQuery.registerNamed(i, "getIntVar", new GetIntVar());
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        VariableMap map;
        String varName; 

        if (argCount > 1) {
            map = (VariableMap)args[0].evaluate(compiler);
            // A null scope falls back to the globals, the same as the one-argument form.
            if (map == null) {
                GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();
                map = ctx.getGlobals();
            } /* if */
            varName = (String)args[1].evaluate(compiler);
        }
        else {
            GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();
            map = ctx.getGlobals();
            varName = (String)args[0].evaluate(compiler);
        } /* if */

        Object val = map.getVariable(varName);
        // A missing variable is null and fails too. Any Number passes, a Double for example, and
        // is converted by ArrayUtil.toInteger.
        if (!(val instanceof Number))
            throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not instance of '%2%' class", varName, "Number"));

        return ArrayUtil.toInteger(val);
    }

}
