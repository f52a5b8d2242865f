/*
 * Base for function nodes whose declared result type is String.
 */
package com.syrenix.api.flexquery;

public abstract class StringExpression extends ExpressionNode {

    public StringExpression() {
        super(stringType);
    }

}
