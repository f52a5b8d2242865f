/*
 * Declares a variable at run time: parsing marks the variable's slot as holding objects, and
 * evaluation asks the query evaluator to create the variable by its name and slot index.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;

/**
 * Variable declaration.
 */
final class VariableDeclaration extends Expression
 {
  /**
   * Constructor.
   */
  VariableDeclaration(ParseContext ctx, VariableSlot info)
   {
    super(ctx.location);
    variableName = info.name;
    variableIndex = info.index;
    info.type = TypeCodes.OBJECT_TYPE;
   }

  /**
   * Returns data type.
   */
  public Class getResultType()
   {
    return OBJECT_TYPE;
   }

  /**
   * Creates and set new variable.
   */
  public Object evaluate(ExecutionContext ctx) throws FlexQueryException
   {
    // Requires the context to be a QueryEvaluator; the returned value comes from declareVariable.
    return ((QueryEvaluator)ctx).declareVariable(variableName, variableIndex);
   }

  /**
   * Internal data.
   */
  private String variableName;
  private int variableIndex;

 }
