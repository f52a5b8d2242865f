/*
 * Describes one named template value option. The constructors differ only in which arguments they
 * default before calling init (length 0, sec false, no attributes) or initIntEnum for integer
 * enumerations (default value 0, sec false). readValue and writeOutput share one routing on length
 * and type: each case read as an expression is hashed as secondary text, and the others are read
 * as plain strings and hashed as main text. Output lines take the form name=quoted;. isEditable
 * combines flags, whether a value is present and whether it is the default.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.option.settings.Attribute;

import java.io.IOException;

public class ValueElement extends com.syrenix.option.settings.Option
{
    /**
     * KIND_DEFAULT and KIND_STATIC share the value 100, so a length of 100 matches both names.
     */
    public static final int KIND_DEFAULT = 100;
    public static final int KIND_STATIC = 100;
    public static final int KIND_NAME = 101;
    public static final int KIND_PATH = 102;
    public static final int KIND_LIST = 103;
    public static final int KIND_TEXT = 104;
    public static final int KIND_FORMAT = 105;
    public static final int KIND_CODE = 106;

    /**
     * length_ is compared against the KIND constants in readValue and writeOutput, so it carries a
     * kind as well as a plain length such as 4.
     */
    public ValueElement(int type_, String name_, int et_, int length_)
    {
        init(type_, name_, et_, length_, false, null);
    }

    public ValueElement(int type_, String name_, int et_, int length_,
        Attribute[] attributes)
    {
        init(type_, name_, et_, length_, false, attributes);
    }

    public ValueElement(int type_, String name_, int et_, int length_,
        Attribute a1)
    {
        init(type_, name_, et_, length_, false, new Attribute[]{ a1 });
    }

    public ValueElement(int type_, String name_, int et_, int length_,
        Attribute a1, Attribute a2)
    {
        init(type_, name_, et_, length_, false, new Attribute[]{ a1, a2 });
    }

    public ValueElement(int type_, String name_, int et_, int length_,
        Attribute a1, Attribute a2, Attribute a3)
    {
        init(type_, name_, et_, length_, false, new Attribute[]{ a1, a2, a3 });
    }

    /**
     * Without a length argument the length is 0, which leaves the type-based routing in readValue
     * and writeOutput to decide.
     */
    public ValueElement(int type_, String name_, int et_)
    {
        init(type_, name_, et_, 0, false, null);
    }

    public ValueElement(int type_, String name_, int et_,
        Attribute[] attributes)
    {
        init(type_, name_, et_, 0, false, attributes);
    }

    public ValueElement(int type_, String name_, int et_,
        Attribute a1)
    {
        init(type_, name_, et_, 0, false, new Attribute[]{ a1 });
    }

    public ValueElement(int type_, String name_, int et_,
        Attribute a1, Attribute a2)
    {
        init(type_, name_, et_, 0, false, new Attribute[]{ a1, a2 });
    }

    public ValueElement(int type_, String name_, int et_,
        Attribute a1, Attribute a2, Attribute a3)
    {
        init(type_, name_, et_, 0, false, new Attribute[]{ a1, a2, a3 });
    }

    public ValueElement(int type_, String name_, int et_, boolean sec_,
        Attribute[] attributes)
    {
        init(type_, name_, et_, 0, sec_, attributes);
    }

    public ValueElement(int type_, String name_, int et_, int length_,
        boolean sec_, Attribute[] attributes)
    {
        init(type_, name_, et_, length_, sec_, attributes);
    }

// constructors for integer enumerations:

    public ValueElement(int type_, String name_,
        int[] values, String[] labels)
    {
        // Enumerations built without a default use 0 as the default value.
        initIntEnum(type_, name_, values, labels, 0, false, null);
    }

    public ValueElement(int type_, String name_,
        int[] values, String[] labels, int defaultValue)
    {
        initIntEnum(type_, name_, values, labels, defaultValue, false, null);
    }

    public ValueElement(int type_, String name_,
        int[] values, String[] labels, Attribute[] attributes)
    {
        initIntEnum(type_, name_, values, labels, 0, false, attributes);
    }

    public ValueElement(int type_, String name_,
        int[] values, String[] labels, Attribute a1)
    {
        initIntEnum(type_, name_, values, labels, 0, false,
            new Attribute[]{ a1 });
    }

    public ValueElement(int type_, String name_, int[] values,
        String[] labels, int defaultValue, Attribute a1)
    {
        initIntEnum(type_, name_, values, labels, defaultValue, false,
            new Attribute[]{ a1 });
    }

    public ValueElement(int type_, String name_, int[] values,
        String[] labels, int defaultValue, Attribute[] attributes)
    {
        initIntEnum(type_, name_, values, labels, defaultValue, false,
            attributes);
    }

    public ValueElement(int type_, String name_,
        int[] values, String[] labels, Attribute a1, Attribute a2)
    {
        initIntEnum(type_, name_, values, labels, 0, false,
            new Attribute[]{ a1, a2 });
    }

    public ValueElement(int type_, String name_,
        int[] values, String[] labels, Attribute a1, Attribute a2, Attribute a3)
    {
        initIntEnum(type_, name_, values, labels, 0, false,
            new Attribute[]{ a1, a2, a3 });
    }

    protected ValueElement(ValueElement copiedFrom)
    {
        super(copiedFrom);
    }

    public Object clone()
    {
        return new ValueElement(this);
    }

    /**
     * flags 512 and 16384 decide the result directly; otherwise a value
     * is required, and with flags 1056 a default value is not editable.
     */
    boolean isEditable()
    {
        // The order matters: flag 512 forbids editing even when flag 16384 is set, and flag 16384
        // allows editing even without a value.
        if (hasFlag(512))
            return false;

        if (hasFlag(16384))
            return true;

        if (!hasValue())
            return false;

        if (hasFlag(1056))
        {
            // Example: when hasFlag(1056) is true and the value equals its default, the result is
            // false; the same value without that flag gives true.
            if (isDefault())
                return false;
        }

        return true;
    }

    void writeOutput(TemplateDumpWriter context_)
    {
        // A non-null extra replaces the name in both the written line and the hash.
        String name = (getExtra() == null)
            ? getName()
            : getExtra();
        String value = super.toString();

        StringBuffer sb = new StringBuffer();

        sb.append(name).append('=').append(context_.quote(value)).append(';');

        context_.println(sb.toString());

        DocTemplate dt = context_.owner;

        dt.hashText(name);

        // Values of kind KIND_CODE are hashed as secondary text whatever their type, matching
        // readValue reading them as expressions.
        if (length == KIND_CODE)
            dt.hashSecondaryText(value);
        else
            switch (type)
            {
                case 1:
                    // Example: type 1 with length 4 or KIND_TEXT is hashed as secondary text,
                    // while type 1 with length 0 is hashed as main text.
                    if (length == 4 || length == KIND_TEXT)
                        dt.hashSecondaryText(value);
                    else
                        dt.hashText(value);
                    break;

                case 2:
                case 9:
                case 10:
                case 11:
                    dt.hashSecondaryText(value);
                    break;

                default:
                    dt.hashText(value);
            }
    }

    void readValue(TemplateTokenizer tk_)
        throws TemplateException, IOException
    {
        String expr;

        // Each case read as an expression here is hashed as secondary text in writeOutput, so
        // changing one side alone breaks that pairing.
        if (length == KIND_CODE)
            expr = tk_.readExpression();
        else
            switch (type)
            {
                case 1:
                    // Type 1 with length 4 or KIND_TEXT reads an expression; type 1 with any other
                    // length reads a plain string.
                    if (length == 4 || length == KIND_TEXT)
                        expr = tk_.readExpression();
                    else
                        expr = tk_.readString();
                    break;

                case 2:
                case 9:
                case 10:
                case 11:
                    expr = tk_.readExpression();
                    break;

                default:
                    expr = tk_.readString();
            }

        try
        {
            // If parse throws anything, the raw text is kept in pendingValue and the previous
            // value is left unchanged.
            value = parse(expr);
        }
        catch (Exception ex_)
        {
            // Every exception type is caught, so a malformed value does not stop the template from
            // being read. The failure shows only through pendingValue.
            pendingValue = expr;
        }
    }
}
