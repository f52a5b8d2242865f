/*
 * Wraps a fixed value as a query that ignores the evaluation context and reports itself constant.
 * The two-argument constructor lets a caller declare a wider type than the value's own, such as
 * Number for an Integer.
 */
package com.syrenix.api.flexquery;

/**
 * A function which always returns one specific value.
 */
public final class ConstantQuery extends QueryBase
{
        private Object value;
        private Class  valueType;

        public ConstantQuery( Object value )
        {
                this.value = value;
                // For example an Integer 5 reports Integer, while a null value falls back to
                // Object.
                this.valueType = (value != null)? value.getClass() : TypeCodes.OBJECT_TYPE;
        }

        public ConstantQuery( Object value, Class valueType )
        {
                this.value = value;
                this.valueType = valueType;
        }

        /**
         * @see com.syrenix.api.flexquery.FlexQuery#isConstant
         */
        public boolean isConstant()
        {
                return true;
        }

        /**
         * @see com.syrenix.api.flexquery.FlexQuery#getJavaType
        */
    public Class getJavaType()
    {
        return valueType;
    }

    public Object evaluate( ExecutionContext context )
        {
                return value;
        }
}
