package com.syrenix.api.flexquery;

/**
 *  A template class which can be extended to define a FlexQuery function
 * returning a <i>String</i> result.
 */
public abstract class KeyedFunctionBase extends FunctionBase
{
        /**
         * @see com.syrenix.api.flexquery.FunctionBase
         */
        public KeyedFunctionBase()
        {
                // Reports String as the java type; this is the only constructor offered.
                super( TypeCodes.STRING_TYPE );
        }
}
