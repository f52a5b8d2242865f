/*
 * Binds the query function createElementMap, whose single argument of any type serves as an id,
 * and on each call has the generator context create an element map under that id.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.api.flexquery.ExpressionNode;

public final class CreateElementMapFunction extends ExpressionNode
{
  public static void register(FlexQueryRunner aRunner)
  {
    aRunner.bind(new CreateElementMapFunction(),
        "createElementMap", TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE },
        new String[] { "elementMapId" });
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    // The cast throws ClassCastException if the execution context holds any other kind of context.
    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();

    Object elementMapId = args[0].evaluate(aCompiler);
    // The id is evaluated once, and that same object is used both to create the map and as the
    // result.
    generator.createElementMap(elementMapId);
    // The id itself is returned, so this call can be passed directly as the elementMapId of
    // putElementsByKey or findElementsByKeys.
    return elementMapId;
  }
}
