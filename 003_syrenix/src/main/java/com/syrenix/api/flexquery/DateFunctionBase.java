package com.syrenix.api.flexquery;

/**
 *  A template class which can be extended to define a FlexQuery function
 * returning a <i>java.util.Date</i> result. It is the FunctionBase form of DateQuery,
 * whose built copy extends ParamQuery.
 */
public abstract class DateFunctionBase extends FunctionBase
{
        public DateFunctionBase()
        {
                // Reports java.util.Date as the java type.
                super( TypeCodes.DATE_TYPE );
        }
}
