package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

/**
 * A value element whose value is read and written as a plain string.
 */
public final class ExprElement extends ValueElement
{
    public ExprElement(int type_, String name_, int kind_)
    {
        // KIND_STATIC goes in as the element type and kind_ as the length, which is what getRank
        // tests.
        super(type_, name_, KIND_STATIC, kind_);
    }

    private ExprElement(ExprElement copiedFrom)
    {
        super(copiedFrom);
    }

    public Object clone()
    {
        return new ExprElement(this);
    }

    public int getRank()
    {
        // Rank is 0 only when the kind given was KIND_STATIC (100).
        return length == KIND_STATIC ? 0 : 1;
    }

    protected Object createDefaultValue()
    {
        return null;
    }

    public Object getStoredValue()
    {
        Object result = super.getStoredValue();
        // A stored Style is replaced by its resolved base.
        return (result instanceof Style)
            ? ((Style)result).resolveBase()
            : result;
    }

    void writeOutput(TemplateDumpWriter context_)
    {
        String name = getName();
        Object value = getEffectiveValue();

        if (value instanceof Style)
            value = ((Style)value).getName();

        // An effective value must exist here, since null would throw.
        String valueStr = value.toString();

        StringBuffer sb = new StringBuffer();

        sb.append(name).append('=').append(context_.quote(valueStr)).append(';');

        context_.println(sb.toString());

        DocTemplate dt = context_.owner;

        dt.hashText(name);
        // Unlike ValueElement, the value is always hashed as primary text.
        dt.hashText(valueStr);
    }

    void readValue(TemplateTokenizer tk_)
        throws TemplateException, IOException
    {
        // The string is stored without parse, so pendingValue is never set here.
        value = tk_.readString(); // directly store the string
    }
}
