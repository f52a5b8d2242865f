/*
 * Base for queries whose getValueType is final and always returns FlexTypes.BOOLEAN.
 */
package com.syrenix.api.flexquery;

public abstract class BooleanQuery extends QueryBase
{
    /**
     * Constructor.
     */
    public BooleanQuery()
    {
    }

    public final Class getValueType()
    {
        return FlexTypes.BOOLEAN;
    }
}
