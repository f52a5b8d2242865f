package com.syrenix.api.flexquery;

import com.syrenix.api.SyrenixException;

/**
 * A base class for operators registered with
 * {@link FunctionRegistry#defineOperator}.
 */
public abstract class ValueAssigner implements TypeCodes
{
        public ValueAssigner()
        {
        }

        public abstract Object apply( EvaluationContext ctx, Object value, ArgumentDescriptor argument )
                throws SyrenixException;

        /**
         * Does nothing by default, so subclasses override it only when they need the extra
         * argument value.
         */
        public void applyWithValue( EvaluationContext ctx, Object value, ArgumentDescriptor argument, Object argumentValue )
                throws SyrenixException
        {
        }
}
