/*
 * Registers a property handler on section block objects so that queries can read seven named
 * properties and assign one. register maps each property name to an index constant and a result
 * type. apply reads values by switching on that index, and applyWithValue accepts a write only for
 * the break request.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.generator.core.TemplateConstants;

/**
 * Gives read access to a section block's context element, parent block and section counters. The
 * break-request flag is handled in both apply and applyWithValue.
 */
public final class SectionBlockProperties extends ValueAssigner
{
  /**
   * Each constant is both the descriptor's index in register and the case label in apply and
   * applyWithValue, so all three must use the same values and no two properties may share one.
   */
  private static final int CONTEXT_ELEMENT_INDEX = 0;
  private static final int PARENT_BLOCK_INDEX = 1;
  private static final int EXEC_SEC_COUNT_INDEX = 2;
  private static final int EXEC_SEC_NONE_INDEX = 3;
  private static final int OUTPUT_SEC_COUNT_INDEX = 4;
  private static final int OUTPUT_SEC_NONE_INDEX = 5;
  private static final int BREAK_REQUEST_INDEX = 6;

  public static void register(FlexQueryRunner aRunner)
  {
    // Only the breakRequest descriptor has an extra trailing argument, and it is the only index
    // applyWithValue acts on.
    aRunner.bindHandler(new SectionBlockProperties(), GOMSectionBlock.CLASS,
        new ArgumentDescriptor[] {
            new ArgumentDescriptor(CONTEXT_ELEMENT_INDEX, "contextElement", GOMElement.CLASS),
            new ArgumentDescriptor(PARENT_BLOCK_INDEX, "parentBlock", GOMSectionBlock.CLASS),
            new ArgumentDescriptor(EXEC_SEC_COUNT_INDEX, "execSecCount", INTEGER_TYPE),
            new ArgumentDescriptor(EXEC_SEC_NONE_INDEX, "execSecNone", BOOLEAN_TYPE),
            new ArgumentDescriptor(OUTPUT_SEC_COUNT_INDEX, "outputSecCount", INTEGER_TYPE),
            new ArgumentDescriptor(OUTPUT_SEC_NONE_INDEX, "outputSecNone", BOOLEAN_TYPE),
            new ArgumentDescriptor(BREAK_REQUEST_INDEX, "breakRequest", BOOLEAN_TYPE, 2)
        }, TemplateConstants.gomContextClasses);
  }

  /**
   * The target is cast to a section block. The binding's index selects which getter runs, and the
   * result is boxed so that it can be returned as an Object.
   */
  public Object apply(ExecutionContext aCompiler, Object aTarget, ArgumentDescriptor aBinding)
    throws SyreNixException
  {

    GOMSectionBlock block = (GOMSectionBlock)aTarget;
    Object rVal = null;

    switch(aBinding.index)
    {
      case CONTEXT_ELEMENT_INDEX:
        rVal = block.getContextElement();
        break;

      case PARENT_BLOCK_INDEX:
        rVal = block.getParentBlock();
        break;

      case EXEC_SEC_COUNT_INDEX:
        rVal = new Integer(block.getExecutedSectionCount());
        break;

      case EXEC_SEC_NONE_INDEX:
        // The "none" flags are derived from the counts: an executed count of 0 gives TRUE, and a
        // count of 3 gives FALSE.
        rVal = block.getExecutedSectionCount() == 0 ? Boolean.TRUE : Boolean.FALSE;
        break;

      case OUTPUT_SEC_COUNT_INDEX:
        rVal = new Integer(block.getOutputSectionCount());
        break;

      case OUTPUT_SEC_NONE_INDEX:
        rVal = block.getOutputSectionCount() == 0 ? Boolean.TRUE : Boolean.FALSE;
        break;

      case BREAK_REQUEST_INDEX:
        rVal = block.getBreakRequest() ? Boolean.TRUE : Boolean.FALSE;
        break;

      // An index that matches no case yields null.
      default:
        break;
    }
    return rVal;
  }

  /**
   * Writes go only to the break request; a write to any other index is ignored.
   */
  public void applyWithValue(ExecutionContext aCompiler, Object aTarget, ArgumentDescriptor aBinding, Object aValue)
    throws SyreNixException
  {

    GOMSectionBlock block = (GOMSectionBlock)aTarget;

    switch(aBinding.index)
    {
      case BREAK_REQUEST_INDEX:
        // The value is unboxed, so a null value throws NullPointerException.
        block.setBreakRequest(((Boolean)aValue).booleanValue());
        break;

      default:
        break;
    }
  }
}
