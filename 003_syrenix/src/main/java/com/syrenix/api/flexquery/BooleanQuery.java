package com.syrenix.api.flexquery;

/**
 *  A base class which can be extended to define a FlexQuery function
 * which evaluates to a BOOLEAN result.
 */
public abstract class BooleanQuery extends QueryBase
{
        /**
         * @see com.syrenix.api.flexquery.FlexQuery#getJavaType
          */
        public final Class getJavaType()
        {
                // getJavaType is final here, so every subclass reports Boolean and cannot change
                // it.
                return TypeCodes.BOOLEAN_TYPE;
        }
}
