package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Stores a variable either in the generator's variables or in a given scope. It returns whatever
 * putVariable returns.
 */
public final class SetVarFunction extends ExpressionNode
{
  private static final String SET_VAR_NAME = "setVar";

  public static void register(FlexQueryRunner aRunner)
  {
    SetVarFunction f = new SetVarFunction();

    // setVar(<name>, <value>)
    aRunner.bind(f, SET_VAR_NAME, TemplateConstants.gomContextClasses,
        new Class[] { STRING_TYPE, OBJECT_TYPE },
        new String[] { "name", "value" });

    // setVar(<scope>, <name>, <value>)
    aRunner.bind(f, SET_VAR_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMContext.CLASS, STRING_TYPE, OBJECT_TYPE },
        new String[] { "scope", "name", "value" });

    // setVar(<scope>, <name>, <value>)
    aRunner.bind(f, SET_VAR_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMStockSection.CLASS, STRING_TYPE, OBJECT_TYPE },
        new String[] { "scope", "name", "value" });
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    VariableMap variables = null;
    String name = null;
    Object value = null;

    // With three arguments the first is the scope, which must evaluate to a VariableMap. A null
    // scope falls back to the generator's variables.
    if (argCount > 2)
    {
        variables = (VariableMap)args[0].evaluate(aCompiler);
        if (variables == null)
            variables = ((GeneratorContextImpl)aCompiler.getContext());
        name = (String)args[1].evaluate(aCompiler);
        value = args[2].evaluate(aCompiler);
    }
    else
    {
        variables = ((GeneratorContextImpl)aCompiler.getContext());
        name = (String)args[0].evaluate(aCompiler);
        value = args[1].evaluate(aCompiler);
    }

    return variables.putVariable(name, value);
  }
}
