/*
 * Base for function nodes whose declared result type is Integer.
 */
package com.syrenix.api.flexquery;

public abstract class IntegerExpression extends ExpressionNode {

    public IntegerExpression() {
        super(integerType);
    }

}
