/*
 * Option subtype set up only through its constructors. Sized options go to the inherited
 * initialize, and options given as parallel ordinal and name arrays go to initEnum. Arguments a
 * constructor omits become defaults: auxiliary and mask 0, allowed flags null, readOnly false. One
 * to three single flags are wrapped into an array. writeTo emits the option as a key=value line
 * and also writes key and value to the writer's template, quoted or raw by size and kind; readFrom
 * reads the value text back and parses it.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.option.Option;
import com.syrenix.option.OptionFlag;

import java.io.IOException;

public class ParamOption extends Option {

    /**
     * SIZE_DEFAULT_ALIAS has the same value, 100, so a switch on size cannot list both as case
     * labels; Java rejects duplicate labels.
     */
    public static final int SIZE_DEFAULT = 100;
    public static final int SIZE_DEFAULT_ALIAS = 100;
    public static final int SIZE_101 = 101;
    public static final int SIZE_102 = 102;
    public static final int SIZE_103 = 103;
    public static final int SIZE_104 = 104;
    public static final int SIZE_105 = 105;
    public static final int SIZE_106 = 106;

    /**
     * No flags given, so allowed is passed as null rather than an empty array.
     */
    public ParamOption(int kind, String prefix, int size, int auxiliary) {
        initialize(kind, prefix, size, auxiliary, false, null);
    }

    public ParamOption(int kind, String prefix, int size, int auxiliary,
                        OptionFlag[] allowed) {
        initialize(kind, prefix, size, auxiliary, false, allowed);
    }

    /**
     * A single flag is wrapped into a one-element array, so initialize always receives an array or
     * null.
     */
    public ParamOption(int kind, String prefix, int size, int auxiliary,
                        OptionFlag allowed) {
        initialize(kind, prefix, size, auxiliary, false, new OptionFlag[] { allowed });
    }

    public ParamOption(int kind, String prefix, int size, int auxiliary,
                        OptionFlag a1, OptionFlag a2) {
        initialize(kind, prefix, size, auxiliary, false, new OptionFlag[] { a1, a2 });
    }

    public ParamOption(int kind, String prefix, int size, int auxiliary,
                        OptionFlag a1, OptionFlag a2, OptionFlag a3) {
        initialize(kind, prefix, size, auxiliary, false, new OptionFlag[] { a1, a2, a3 });
    }


    /**
     * Constructors without an auxiliary argument pass 0 for it.
     */
    public ParamOption(int kind, String prefix, int size) {
        initialize(kind, prefix, size, 0, false, null);
    }

    public ParamOption(int kind, String prefix, int size, OptionFlag[] allowed) {
        initialize(kind, prefix, size, 0, false, allowed);
    }

    public ParamOption(int kind, String prefix, int size, OptionFlag allowed) {
        initialize(kind, prefix, size, 0, false,
            new OptionFlag[] { allowed });
    }

    public ParamOption(int kind, String prefix, int size, OptionFlag a1, OptionFlag a2) {
        initialize(kind, prefix, size, 0, false,
            new OptionFlag[] { a1, a2 });
    }

    public ParamOption(int kind, String prefix, int size, OptionFlag a1, OptionFlag a2,
                        OptionFlag a3) {
        initialize(kind, prefix, size, 0, false,
            new OptionFlag[] { a1, a2, a3 });
    }

    /**
     * This is the only constructor that passes readOnly through; every other constructor in this
     * class passes false.
     */
    public ParamOption(int kind, String prefix, int size, boolean readOnly,
                        OptionFlag[] allowed) {
        initialize(kind, prefix, size, 0, readOnly, allowed);
    }

    // ---- enum descriptor constructors

    public ParamOption(int kind, String prefix, int[] ordinals, String[] names) {
        // Enum constructors without a mask pass 0, and none of them can set readOnly.
        initEnum(kind, prefix, ordinals, names, 0, false, null);
    }

    public ParamOption(int kind, String prefix, int[] ordinals, String[] names,
                        int mask) {
        initEnum(kind, prefix, ordinals, names, mask, false, null);
    }

    public ParamOption(int kind, String prefix, int[] ordinals, String[] names,
                        OptionFlag[] allowed) {
        initEnum(kind, prefix, ordinals, names, 0, false, allowed);
    }

    public ParamOption(int kind, String prefix, int[] ordinals, String[] names,
                        OptionFlag allowed) {
        initEnum(kind, prefix, ordinals, names, 0, false, new OptionFlag[] { allowed });
    }

    public ParamOption(int kind, String prefix, int[] ordinals, String[] names,
                        int mask, OptionFlag allowed) {
        initEnum(kind, prefix, ordinals, names, mask, false, new OptionFlag[] { allowed });
    }

    public ParamOption(int kind, String prefix, int[] ordinals, String[] names,
                        int mask, OptionFlag[] allowed) {
        initEnum(kind, prefix, ordinals, names, mask, false, allowed);
    }

    public ParamOption(int kind, String prefix, int[] ordinals, String[] names,
                        OptionFlag a1, OptionFlag a2) {
        initEnum(kind, prefix, ordinals, names, 0, false, new OptionFlag[] { a1, a2 });
    }

    public ParamOption(int kind, String prefix, int[] ordinals, String[] names,
                        OptionFlag a1, OptionFlag a2, OptionFlag a3) {
        initEnum(kind, prefix, ordinals, names, 0, false,
            new OptionFlag[] { a1, a2, a3 });
    }

    // ---- object constructors

    protected ParamOption(ParamOption instance) {
        super(instance);
    }

    /**
     * Copies through the protected copy constructor, so a subclass that does not override clone
     * gets a plain ParamOption back.
     */
    public Object clone() {
        return new ParamOption(this);
    }

    // ---- parameter reader-writer implementation

    void writeTo(ConfigWriter w) {
        // The prefix wins over the name when both exist; for example, prefix null and name "w"
        // give key "w".
        String key = getPrefix() != null ? getPrefix() : getName();
        String pairs = super.toString();
        StringBuffer result = new StringBuffer();
        // The value is always quoted in this line, whatever the size or kind; only the template
        // output below varies.
        result.append(key).append('=').append(ConfigWriter.quote(pairs)).append(';');
        w.println(result.toString());
        SyrenixTemplate div = w.context;
        div.writeRaw(key);
        // Size SIZE_106 forces quoting before kind is even checked.
        if (size == SIZE_106)
            div.writeQuoted(pairs);
        else
            switch (kind) {
            // For kind 1 only sizes 4 and SIZE_104 are quoted; kind 1 with size 100 is written
            // raw.
            case 1:
                switch (size) {
                case 4:
                case SIZE_104:
                    div.writeQuoted(pairs);
                    break;
                default:
                    div.writeRaw(pairs);
                }
                break;
            // Kinds 2, 9, 10 and 11 are always quoted unless size is SIZE_106, which also quotes.
            case 2:
            case 9:
            case 10:
            case 11:
                div.writeQuoted(pairs);
                break;
            default:
                div.writeRaw(pairs);
            }
    }

    void readFrom(ElementReader r)
        throws TemplateException, IOException {

        String s;
        SyrenixTemplate div = r.template;
        // Whatever branch is taken, s comes from r.readText(), so quoted and raw values come back
        // through the same call.
        if (size == SIZE_106) s = r.readText();
        else
        switch (kind) {
        case 1:
            switch (size) {
            case 4:
            case SIZE_104:
                s = r.readText();
                break;
            default:
                s = r.readText();
            }
            break;
        case 2:
        case 9:
        case 10:
        case 11:
            s = r.readText();
            break;
        default:
            s = r.readText();
        }
        try {
            // On a parse failure, storedValue keeps its earlier value and the raw text is kept in
            // pending.
            storedValue = parseAny(s);
        } catch (Exception e) {
            pending = s;
        }
    }

}
