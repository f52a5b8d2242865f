/*
 * Implements "putElementsByKey", which stores an enumeration of elements in a generator-held
 * element map under one key and reports how many were added. The map id selects the map through
 * getElementMap, the same lookup that findElementsByKeys uses to read it back.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.ui.ArrayUtil;
import java.util.Enumeration;
import com.syrenix.api.flexquery.IntegerExpression;

public final class PutElementsByKeyFunction extends IntegerExpression
{
  public static void register(FlexQueryRunner aRunner)
  {
    aRunner.bind(new PutElementsByKeyFunction(),
        "putElementsByKey", TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE, OBJECT_TYPE, ENUMERATION_TYPE },
        new String[] { "elementMapId", "key", "elements"});
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    // The map id is evaluated before the key and the elements.
    Object elementMapId = args[0].evaluate(aCompiler);

    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();

    // The count comes from addEnumeration and reflects what the map accepted from the enumeration.
    int count = generator.getElementMap(elementMapId).addEnumeration(
        args[1].evaluate(aCompiler), (Enumeration)args[2].evaluate(aCompiler));
    // A count of zero is reported as ArrayUtil.ZERO rather than 0. For example, putting
    // 2 elements returns 2, and putting none returns EMPTY_VALUE.
    return count > 0 ? new Integer(count) : ArrayUtil.ZERO;
  }
}
