/*
 * Provides the "getBooleanParam" query function, which reads a named template parameter and
 * returns it only when it is a Boolean. register binds the single string-argument form against the
 * template parameter provider context classes. evaluate treats the execution context's object as a
 * parameter provider, looks up the value, and raises an exception for anything else.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.BooleanExpression;

public final class BooleanParamFunction extends BooleanExpression
{
  public static void register(FlexQueryRunner aRunner)
  {
    aRunner.bind(new BooleanParamFunction(),
        "getBooleanParam", TemplateConstants.templateParamProviderClasses,
        new Class[] { STRING_TYPE },
        new String[] { "paramName" });
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    String paramName = (String)args[0].evaluate(aCompiler);

    TemplateParamProvider paramProvider = (TemplateParamProvider)aCompiler.getContext();
    Object value = paramProvider.getParamValue(paramName);

    // A null value also fails this test, so a missing parameter raises the same error as a
    // non-Boolean one; a Boolean value is returned unchanged.
    if (!(value instanceof Boolean))
        throw new SyreNixException(StringUtils.format(
                    "Value of parameter '%1%' is not instance of '%2%' class",
                    paramName, "Boolean"));

    return value;
  }
}
