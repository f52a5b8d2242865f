/*
 * Base for function nodes whose declared result type is Boolean.
 */
package com.syrenix.api.flexquery;

public abstract class BooleanExpression extends ExpressionNode {

    public BooleanExpression() {
        super(booleanType);
    }

}
