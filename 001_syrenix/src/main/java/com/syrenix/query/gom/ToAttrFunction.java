/*
 * Binds the query function toAttr, which takes one argument of any type and returns it unchanged
 * only when it is an attribute.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.generator.AbstractAttributeGenerator;

public final class ToAttrFunction extends AbstractAttributeGenerator
{
  public static void register(FlexQueryRunner aRunner)
  {
    aRunner.bind(new ToAttrFunction(),
        "toAttr", TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE },
        new String[] { "obj" });
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {

    // The argument is evaluated once per call, and that single result is both tested and returned,
    // so it is never evaluated twice.
    Object arg = args[0].evaluate(aCompiler);
    // Anything that is not an attribute, null included, becomes null rather than an error.
    return arg instanceof GOMAttribute ? arg : null;
  }
}
