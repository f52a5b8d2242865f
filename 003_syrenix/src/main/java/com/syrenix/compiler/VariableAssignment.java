package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;

import java.util.HashMap;

/**
 * Class that represents assignment of the FlexQuery expression
 * to the variable.
 */
final class VariableAssignment extends Expression {

	private String varName;
	private int varIndex;
	private Expression valueNode = null;
	
	/**
	 * The range starts at the current parse position; bindValue later extends it to the end of the
	 * value.
	 */
	VariableAssignment(ParseContext ctx, VariableSlot var) {
		super(ctx.location);
		this.failed = true;
		varName = var.name;
		varIndex = var.index;
	}

	/**
	 * varName must already be registered in varTable, or the lookup returns null. The slot's type
	 * is updated so that later references to the variable see the value's result type.
	 */
	void bindValue(Expression value, HashMap varTable) {
		location.end = value.location.end;
		valueNode = value;
		
		//	Update registered variable data type
		VariableSlot var = (VariableSlot)varTable.get(varName);
		var.type = valueNode.getResultType();		
	}
	
	/**
	 * Valid only after bindValue; until then valueNode is null.
	 */
	public Class getResultType() {
		return valueNode.getResultType();
	}

	/**
	 * The context must be a QueryEvaluator. The assigned value is also returned, so an assignment
	 * can be used inside a larger expression.
	 */
	public Object evaluate(ExecutionContext ctx) 
							throws FlexQueryException {
		//	Evaluate value expression
		Object value = valueNode.evaluate(ctx);
																			 
		//	Set variable value and return it
		((QueryEvaluator)ctx).setVariable(varName, varIndex, value);
		return value;
	}
		
}
