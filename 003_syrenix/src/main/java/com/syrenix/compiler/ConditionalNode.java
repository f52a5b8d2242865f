/*
 * Builds and runs a conditional node: the constructor rejects a non-boolean condition and fixes a
 * static result type from the two branch types, and evaluate later runs the condition and then
 * only the chosen branch.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;

/**
 * Conditional expression class.
 */
final class ConditionalNode extends Expression {
    
    private Expression condition;
    private Expression trueBranch;
    private Expression falseBranch;
    private Class resultType;
    
    ConditionalNode(ParseContext ctx, Expression cond, 
            Expression trueExpr, Expression falseExpr) 
            throws FlexQueryException {
        // The node's source span runs from the start of the condition to the end of the false
        // branch.
        super(cond.location.start, falseExpr.location.end);
        condition = cond;
        trueBranch = trueExpr;
        falseBranch = falseExpr;
        
        if (!cond.isBoolean()) {
            throw ctx.typeMismatch(
	    			cond, TypeCodes.BOOLEAN_TYPE
	    	);
        }
        
        Class trueType = trueExpr.getResultType();
        Class falseType = falseExpr.getResultType();
        // Object is the fallback. A null branch passes on the other branch's type only if that
        // type is not simple; otherwise the wider of two related types wins, e.g. Number and
        // Integer give Number.
        resultType = Object.class;
	    if (trueType == NullType.TYPE) {
	        if (!TypeUtils.isSimpleType(falseType)) {
	            resultType = falseType;
	        }
	    }
	    else if (falseType == NullType.TYPE) {
	        if (!TypeUtils.isSimpleType(trueType)) {
	            resultType = trueType;
	        }
	    }
        else if (trueType.isAssignableFrom(falseType)) {
            resultType = trueType;
        }
        else if (falseType.isAssignableFrom(trueType)) {
            resultType = falseType;
        }
    }
    
    public Class getResultType() {
        return resultType;
    }
    
    public Object evaluate(ExecutionContext eCtx) throws FlexQueryException {
        // The condition must yield a Boolean, and the branch not chosen is never evaluated.
        return ((Boolean)condition.evaluate(eCtx)).booleanValue()  
        		? trueBranch.evaluate(eCtx) : falseBranch.evaluate(eCtx);
    }
    
}
