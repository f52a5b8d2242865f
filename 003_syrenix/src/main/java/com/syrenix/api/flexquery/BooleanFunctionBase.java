package com.syrenix.api.flexquery;

/**
 *  A template class which can be extended to define a FlexQuery function
 * returning a <i>Boolean</i> result.
 */
public abstract class BooleanFunctionBase extends FunctionBase
{
        public BooleanFunctionBase()
        {
                // Reports Boolean, like BooleanQuery, but keeps the argument helpers of
                // FunctionBase.
                super(TypeCodes.BOOLEAN_TYPE);
        }
}
