package com.syrenix.query.functions2;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunction;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.FunctionGroups;
import com.syrenix.generator.core.GeneratorContextImpl;

public final class InstanceOfClassFunction extends BooleanFunction
{
  public static void register(FlexQueryRunner aRunner)
  {
    aRunner.registerFunction(new InstanceOfClassFunction(),
        "instanceOfClass", FunctionGroups.GENERATOR,
        new Class[] { OBJECT_TYPE, STRING_TYPE },
        new String[] { "obj", "className" });
  }

  public Object evaluate(FlexQueryContext aCompiler)
    throws SyreNixException
  {

    Object obj = args[0].evaluate(aCompiler);
    String className = (String)args[1].evaluate(aCompiler);

    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getEnvironment();
    // The type test is delegated to the generator and keyed by class name. The result is always
    // one of the two shared Boolean constants.
    return generator.isInstanceOf(obj,className) ? Boolean.TRUE : Boolean.FALSE;
  }
}
