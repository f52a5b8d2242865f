/*
 * Base for function nodes whose declared result type is java.util.Date.
 */
package com.syrenix.api.flexquery;

public abstract class DateExpression extends ExpressionNode {

    public DateExpression() {
        super(dateType);
    }

}
