package com.syrenix.api.flexquery;

/**
 *  A template class which can be extended to define a FlexQuery function
 * returning a <i>java.util.Date</i> result.
 *
 * @see com.syrenix.api.flexquery.FunctionBase
 */
public abstract class DateQuery extends FunctionBase
{
        public DateQuery()
        {
                // Reports java.util.Date as the java type.
                super( TypeCodes.DATE_TYPE );
        }
}
