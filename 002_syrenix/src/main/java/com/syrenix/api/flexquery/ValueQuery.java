package com.syrenix.api.flexquery;

public final class ValueQuery extends QueryBase
{
    private Object value;

    private Class valueType;

    /**
     * Constructor deriving the value type from the value;
     * a <code>null</code> value gets the Object type.
     *
     * @param value the boxed object
     */
    public ValueQuery(Object value)
    {
        this.value = value;
        // The type is the runtime class, e.g. an Integer value gives Integer rather than Number.
        this.valueType = (value != null) ? value.getClass() : FlexTypes.OBJECT;
    }

    /**
     * Constructor.
     *
     * @param value the boxed object
     * @param valueType the value type
     */
    public ValueQuery(Object value, Class valueType)
    {
        this.value = value;
        // The given type is stored as is and never checked against the value.
        this.valueType = valueType;
    }

    public Class getValueType()
    {
        return this.valueType;
    }

    /**
     * A constant applies in every context and evaluates to the same value.
     */
    public boolean accepts(QueryContext context)
    {
        return true;
    }

    public Object evaluate(QueryContext context)
    {
        return this.value;
    }
}
