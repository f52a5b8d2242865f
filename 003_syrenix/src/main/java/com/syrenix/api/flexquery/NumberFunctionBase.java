package com.syrenix.api.flexquery;

/**
 *  A template class which can be extended to define a FlexQuery function
 * returning a <i>Number</i> result. It is the FunctionBase form of NumberQuery,
 * whose built copy extends ParamQuery.
 */
public abstract class NumberFunctionBase extends FunctionBase
{
        public NumberFunctionBase()
        {
                // Reports Number, so both integer and floating results fit the declared type.
                super( TypeCodes.NUMBER_TYPE );
        }
}
