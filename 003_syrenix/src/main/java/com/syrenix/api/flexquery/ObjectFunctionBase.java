package com.syrenix.api.flexquery;

/**
 *  A template class which can be extended to define a FlexQuery function
 * returning an <i>Integer</i> result.
 */
public abstract class ObjectFunctionBase extends FunctionBase
{
        /**
         * @see com.syrenix.api.flexquery.FunctionBase
          */
        public ObjectFunctionBase()
        {
                // Reports Integer as the java type of every subclass.
                super( TypeCodes.INTEGER_TYPE );
        }
}
