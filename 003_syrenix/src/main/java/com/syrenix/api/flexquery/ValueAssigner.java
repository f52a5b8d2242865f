/*
 * Base for operators registered through FunctionRegistry.defineOperator: subclasses implement
 * apply for one declared argument, while applyWithValue does nothing unless overridden.
 * Implementing TypeCodes gives subclasses its constants unqualified.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;

/**
 * A base class for operators registered with
 * {@link FunctionRegistry#defineOperator}.
 */
public abstract class ValueAssigner implements TypeCodes
{
        public ValueAssigner()
        {
        }

        public abstract Object apply( ExecutionContext ctx, Object value, ArgumentDescriptor argument )
                throws SyreNixException;

        public void applyWithValue( ExecutionContext ctx, Object value, ArgumentDescriptor argument, Object argumentValue )
                throws SyreNixException
        {
        }
}
