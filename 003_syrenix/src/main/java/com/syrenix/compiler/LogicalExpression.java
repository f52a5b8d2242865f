/*
 * Boolean '&' and '|' nodes with any number of operands. The parser calls addOperand once for each
 * operand in source order, and each operand is type-checked there. createAnd and createOr supply
 * the evaluate method, which stops at the first operand that decides the result.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;

abstract class LogicalExpression extends TypedExpression
{
  /**
   * Starts with room for four operands and grows by four whenever it is full.
   */
  protected Expression[] operands = new Expression[4]; 
  protected int operandCount = 0;
  
  
  
  final void addOperand(ParseContext operator, Expression operand)
  throws FlexQueryException
  {
    // An operand already marked failed is skipped without adding it or widening the location.
    if (operand.failed)
      return;
    
    if (!operand.isBoolean())
      throw operator.typeMismatch(operand, TypeCodes.BOOLEAN_TYPE);
    
    // The node's range runs from the start of the first operand added to the end of the most
    // recent one.
    if (location.start == null)
      location.start = operand.location.start;
   
    location.end = operand.location.end;
    
    if (operandCount == operands.length)
    {
      Expression[] temp = new Expression[operandCount + 4];
      System.arraycopy(operands, 0, temp, 0, operandCount);
      operands = temp;
    }
    
    operands[operandCount++] = operand;
  }
  
  
  
  
  static LogicalExpression createAnd()
  {
    return new LogicalExpression() {
      public final Object evaluate(ExecutionContext context) throws FlexQueryException
      {
        // With no operands the result is TRUE; otherwise the first false operand returns FALSE and
        // later operands are not evaluated.
        for (int i = 0; i < operandCount; i++)
          if (!((Boolean)operands[i].evaluate(context)).booleanValue())
            return Boolean.FALSE;
        
        return Boolean.TRUE;
      }
    };
  }
  
  
  
  static LogicalExpression createOr()
  {
    return new LogicalExpression() {
      public final Object evaluate(ExecutionContext context) throws FlexQueryException
      {
        // With no operands the result is FALSE; otherwise the first true operand returns TRUE and
        // the rest are skipped.
        for (int i = 0; i < operandCount; i++)
          if (((Boolean)operands[i].evaluate(context)).booleanValue())
            return Boolean.TRUE;
        
        return Boolean.FALSE;
      }
    };
  }
  
}
