package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.api.flexquery.BooleanExpression;

public final class InstanceOfClassFunction extends BooleanExpression
{
  public static void register(FlexQueryRunner aRunner)
  {
    aRunner.bind(new InstanceOfClassFunction(),
        "instanceOfClass", TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE, STRING_TYPE },
        new String[] { "obj", "className" });
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {

    Object obj = args[0].evaluate(aCompiler);
    String className = (String)args[1].evaluate(aCompiler);

    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();
    // The type test is delegated to the generator and keyed by class name. The result is always
    // one of the two shared Boolean constants.
    return generator.isInstanceOfClass(obj,className) ? Boolean.TRUE : Boolean.FALSE;
  }
}
