package com.syrenix.api.flexquery;

/**
 *  A template class which can be extended to define a FlexQuery function
 * returning a <i>Number</i> result.
 */
public abstract class NumberQuery extends FunctionBase
{
        public NumberQuery()
        {
                // Reports Number, so both integer and floating results fit the declared type.
                super( TypeCodes.NUMBER_TYPE );
        }
}
