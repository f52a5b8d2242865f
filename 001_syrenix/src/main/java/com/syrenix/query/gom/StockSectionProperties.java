/*
 * Registers a property handler on stock section objects so that queries can read five named
 * properties. register pairs each name with an index and a result type, and apply switches on the
 * binding's index to fetch the value from the section. No assignment method is defined in this
 * class.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.core.TemplateConstants;

/**
 * Exposes a stock section's name, parameters, context element and recursion depth to queries. Each
 * index constant ties a binding to its case in apply, so the two must stay in step.
 */
public final class StockSectionProperties extends ValueAssigner
{
  private static final int NAME_INDEX = 0;
  private static final int PARAM_INDEX = 1;
  private static final int PARAMS_INDEX = 2;
  private static final int CONTEXT_ELEMENT_INDEX = 3;
  private static final int RECURSION_DEPTH_INDEX = 4;

  public static void register(FlexQueryRunner aRunner)
  {
    // The result types here determine how each property's value is typed in queries; apply must
    // return a matching kind of value for each index.
    aRunner.bindHandler(new StockSectionProperties(), GOMStockSection.CLASS,
        new ArgumentDescriptor[] {
            new ArgumentDescriptor(NAME_INDEX, "name", STRING_TYPE),
            new ArgumentDescriptor(PARAM_INDEX, "param", OBJECT_TYPE),
            new ArgumentDescriptor(PARAMS_INDEX, "params", OBJECT_ARRAY_TYPE),
            new ArgumentDescriptor(CONTEXT_ELEMENT_INDEX, "contextElement", GOMElement.CLASS),
            new ArgumentDescriptor(RECURSION_DEPTH_INDEX, "recursionDepth", INTEGER_TYPE)
        }, TemplateConstants.gomContextClasses);
  }

  public Object apply(ExecutionContext aCompiler, Object aTarget, ArgumentDescriptor aBinding)
    throws SyreNixException
  {

    GOMStockSection section = (GOMStockSection)aTarget;
    Object rVal = null;

    switch(aBinding.index)
    {
      case NAME_INDEX:
        rVal = section.getName();
        break;

      case PARAM_INDEX:
        {
          // param is a shortcut for the first element of params: parameters [x, y] give x, and an
          // empty array gives null.
          Object[] params = section.getParams();
          // Pick the first one (if it exists)
          rVal = params.length > 0 ? params[0] : null;
          break;
        }

      case PARAMS_INDEX:
        // The params array returned is the same one getParams returned.
        rVal = section.getParams();
        break;

      case CONTEXT_ELEMENT_INDEX:
        rVal = section.getContextElement();
        break;

      case RECURSION_DEPTH_INDEX:
        // The depth is boxed as an Integer to match the INTEGER_TYPE declared in register.
        rVal = new Integer(section.getRecursionDepth());
        break;

      // Any other index leaves the result null.
      default:
        break;
    }
    return rVal;
  }
}
