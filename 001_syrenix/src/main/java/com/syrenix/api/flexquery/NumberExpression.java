/*
 * Base for function nodes whose declared result type is Number.
 */
package com.syrenix.api.flexquery;

public abstract class NumberExpression extends ExpressionNode {

    public NumberExpression() {
        super(numberType);
    }

}
