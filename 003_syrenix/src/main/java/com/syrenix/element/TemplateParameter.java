/*
 * Models one template parameter. Its settings live in a ParamSchema property store, and reset and
 * updateFlags rebuild its working fields from that store: type, array flag, option bits,
 * separators, element class and declared class. A value arrives in one of three ways. setValue
 * coerces a value to the declared type. bindFrom copies another parameter's evaluated value after
 * type checks. Otherwise the default is used, either loaded from the store by loadValue or
 * computed from a FlexQuery expression by computeDefault. evaluate and resolveValue cache the
 * chosen value until clearValue or resetValue clears it, and the state field lets computeDefault
 * detect cyclic defaults. The class also splits delimited text into typed items, writes its
 * properties through collectParams, and renders HTML and accessor-call text.
 */
package com.syrenix.element;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.SortableVector;
import com.syrenix.engine.StringUtil;
import com.syrenix.engine.TemplateManager;
import com.syrenix.option.Option;
import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.QueryBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.template.TemplateParam;

import java.io.IOException;
import java.util.Vector;

public class TemplateParameter extends QueryBase implements TemplateParam, Cloneable
{
    /**
     * Maps each type code 0 to 7 to the index passed to setType for properties 1296 and 1297; for
     * example type 3 gives 3 and type 2 gives 1. It is indexed directly by type, so a code outside
     * 0..7 throws.
     */
    private static final int[] typeIndexMap =
    {
      0, 5, 1, 3, 4, 7, 2, 0
    };

    /**
     * Element class per type code, indexed like typeIndexMap; slot 0 is null because a group holds
     * no value. updateFlags replaces it with TypeCodes.ARRAY as the declared class when the
     * parameter is an array.
     */
    private static final Class[] typeClasses =
    {
    	null, TypeCodes.BOOLEAN, TypeCodes.STRING, TypeCodes.NUMBER,
        TypeCodes.INTEGER, TypeCodes.ENUM,
        TypeCodes.STRING, TypeCodes.STRING
    };
 
    /**
     * The message templates use the %1%, %2% and %3% slots, which StringUtil.format or substitute
     * fill in order with the parameter name and class names.
     */
    private static final String MSG_DEFAULT_EXPR_CONTEXT =
    	"at Expression for Default Value of Parameter '%1%'";

    private static final String MSG_NO_VALUE =
        "The template parameter '%1%' accepts no value!";

    private static final String MSG_CYCLIC_DEFAULT =
        "Cannot process the expression for default value of parameter '%1%' because\n" +
        "this involves cyclic dependency on such expressions of other parameters!";

    private static final String MSG_ASSIGN_DEFAULT =
        "When assigning computed default value of parameter '%1%'";

    private static final String MSG_ILLEGAL_VALUE =
        "Illegal value passed to template parameter '%1%'.\n" +
        "Received instance of %2%.\n" +
        "Must be instance of %3%.";
    
    private static final String MSG_ILLEGAL_LIST_ITEM =
    	"Illegal list value item passed to template parameter '%1%'.\n" +
    	"Received instance of %2%.\n" +
        "Must be instance of %3%.";

    /**
     * Never assigned in this class; reportTypeMismatch reads its output path, and the clone
     * constructor leaves it unset.
     */
    SyrenixTemplate      owner;
    /**
     * Source of truth for every setting; the fields below change only when reset or updateFlags
     * rereads the store, so direct edits to the store need one of those calls.
     */
    private ParamSchema paramStore;
    protected String    name;

    private boolean active;
    private int     mode;
    private int     type;
    private Class   elementClass;
    private boolean array;
    private String  separators;
    private Class   declaredClass;
    /**
     * Bits built by updateFlags: 1 trims strings, 2 collapses spaces, 4 drops empty strings, 8
     * treats an empty array as no value, and 0x10 enables backslash escapes in splitValues.
     */
    private int     options;
    
    /**
     * value holds the current value, whether set, bound or resolved, and defaultValue below is its
     * fallback. valueSet means a value was supplied explicitly; valueResolved means value is final
     * and is returned without recomputing.
     */
    private Object value;
    private boolean valueSet     = false;
    private boolean valueResolved = false;
    
    /**
     * Package-visible position of the parameter; this class only stores and returns it.
     */
    int index = 0;

    public static final int TYPE_GROUP   = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_STRING  = 2;

    /**
     * 0 means defaultValue is final, 1 means an expression waits to be evaluated, and 2 means
     * computeDefault is running. loadValue, setExpression, clearValue and computeDefault move it
     * between these values.
     */
    private int state;

    private FlexQuery expression = null;
    /**
     * When false, setExpression ignores new expressions; applyOverride clears it when no override
     * default is stored.
     */
    private boolean ready;
    
    private Object defaultValue = null;
    private boolean autoPassed = false;
    
    /**
     * Set to 1 while applyOverride uses the override default from property 1297; in that mode
     * setValue discards incoming values.
     */
    int overrideMode = 0;
    
    public TemplateParameter(TemplateManager context)
    {
        paramStore = new ParamSchema();
        reset();
    }
    
    /**
     * Copies only the store, the index and overrideMode; value, expression and owner start empty,
     * and reset rebuilds every derived field from the cloned store.
     */
    private TemplateParameter(TemplateParameter origin)
    {
        this.paramStore  = (ParamSchema)origin.paramStore.clone();
        index = origin.index;
        overrideMode = origin.overrideMode;
        reset();
    }
    
    public Object clone()
    {
    	return new TemplateParameter(this);
    }
    
    public String toString()
    {
    	return name;
    }
    
    public void setName(String value)
    {
    	// The normalized name is written to property 1 so that a later reset reads back the same
    	// text.
    	name = StringUtil.normalize(value, ' ');
 
        paramStore.setString(1, name);
    }

    public SectionProperties getStore()
    {
        return paramStore;
    }

    public void reset()
    {
        name = paramStore.getString(1);

        // An empty stored name becomes "???", so toString and error messages always have a name to
        // show.
        if (name.length() == 0)
            name = "???";

        // Must run before loadValue, because loadValue reads the array flag and the option bits
        // that updateFlags sets.
        updateFlags();

        active = paramStore.getBoolean(512);
        mode = paramStore.getInt(513);
        autoPassed = paramStore.getBoolean(4);
        
        // Loads the normal default and sets state to 0, so resolveValue uses it as-is until a new
        // expression is set; ready reopens setExpression.
        loadValue(1296);
        ready = true;
    }

    public void updateFlags()
    {
        // type and array come straight from the store; the switch then builds the option bits plus
        // the category and flag masks given to both value properties.
        type = paramStore.getInt(768);
        array = paramStore.getBoolean(1024);

        // This local shadows the options field until the comparison below, which detects whether
        // the bits changed.
        int options = 0;

        Property arrayProp = (Property)paramStore.findProperty(1296);
        Property defaultProp = (Property)paramStore.findProperty(1297);

        int categories = 0;
        int flags = 0;
        
        switch (type)
        {
            // A group can never be an array, whatever the store holds.
            case TYPE_GROUP:
                array = false;
                break;
        
        	// Booleans 769, 770 and 771 become option bits 1, 2 and 4 with matching mask flags.
        	// There is no break, so string types continue into the default branch and also get its
        	// categories and array settings.
        	case TYPE_STRING:
	            categories |= 0x2c000;
	
	            if (paramStore.getBoolean(769))
	            {
	                options |= 1;
	                flags |= 0x4000;
	            }
	
	            if (paramStore.getBoolean(770))
	            {
	                options |= 2;
	                flags |= 0x8000;
	            }
	
	            if (paramStore.getBoolean(771))
	            {
	                options |= 4;
	                flags |= 0x20000;
	            }

	        // All types except 0 and 7 reach this branch. For arrays, the separator text is parsed
	        // once and given to both value properties, and booleans 1026 and 1027 add bits 0x10
	        // and 8.
	        default:
	            categories |= 0xc0000;

                if (array)
                {
                    separators = parseSeparators(paramStore.getString(1025));

                    arrayProp.setSeparators(separators);
                    defaultProp.setSeparators(separators);

	                if (paramStore.getBoolean(1026))
	                {
	                    options |= 0x10;
	                    flags |= 0x80000;
	                }

	                if (paramStore.getBoolean(1027))
	                {
	                    options |= 8;
	                    flags |= 0x40000;
	                }
                }
            break;

        	// Type 7 gets no categories, flags or option bits.
        	case 7:
        	break;
        }

        // Passed to setType and setEnumType so they know whether the option bits differ from the
        // previous call.
        boolean changed = this.options != options;
        
        this.options = options;

        arrayProp.setMasks(categories, flags);
        defaultProp.setMasks(categories, flags);
        
        // Type 5 takes its allowed values from getOptions (property 772) instead of a plain type
        // index.
        if (type == 5)
        {
        	String[] values = getOptions();

        		arrayProp.setEnumType(values, null, 106, array, changed);
        		defaultProp.setEnumType(values, null, 106, array, changed);
        } else
        {
        	arrayProp.setType(typeIndexMap[type], 106, array, changed);
        	defaultProp.setType(typeIndexMap[type], 106, array, changed);
        }

        // getValueClass, isAssignableTo and the mismatch messages report declaredClass, so an
        // array parameter reports TypeCodes.ARRAY rather than its element class.
        elementClass  = typeClasses[type];
        declaredClass = array ? TypeCodes.ARRAY : elementClass;
    }

    /**
     * Builds a string of distinct separator characters from a spec; empty input gives an empty
     * string. For example, comma, semicolon, backslash, n, space, comma yields comma, semicolon,
     * newline and space.
     */
    public static String parseSeparators(String value)
    {
        StringBuffer strout = new StringBuffer();

        int length = value.length();

        if (length > 0)
        {
            IntHashMap entry = new IntHashMap();

            char c;
            boolean escaped = false;

            for (int i = 0; i < length; i++)
            {
                c = value.charAt(i);

                switch (c)
                {
                    // A backslash only toggles the escape flag and is never emitted, so two in a
                    // row cancel each other.
                    case '\\':

                        escaped = !escaped;

                        continue;

                    // Only an escaped n becomes a newline; a bare n stays a separator of its own.
                    case 'n':

                        if (escaped)
                            c = '\n';

                        break;

                    default:

                        // Any literal whitespace character, such as a tab or newline, is stored as
                        // a single space.
                        if (Character.isWhitespace(c))
                            c = 32;

                        break;
                }

                // The first occurrence of a character wins; later duplicates are dropped.
                if (!entry.contains(c))
                {
                    strout.append(c);

                    entry.add(c);
                }

                // An escape covers only the one character that follows it.
                escaped = false;
            }
        }

        return strout.toString();
    }

    public void setIndex(int value)
    {
        index = value;
    }

    public int getIndex()
    {
        return index;
    }

    public boolean isActive()
    {
    	return active;
    }
    
    public void setMode(int value)
    {
    	mode = value;
    }
    
    public int getMode()
    {
    	return mode;
    }
    
    /**
     * Reads the stored mode, whereas getMode returns the field, which setMode may have changed;
     * resetMode copies the stored mode back into the field.
     */
    public int readMode()
    {
    	return paramStore.getInt(513);
    }

    public void resetMode()
    {
    	mode = readMode();
    }

    void applyChange(int changeCode, ElementReader reader) throws TemplateException, IOException
    {
        // Only this change code loads properties; the reader skips any other element.
        if (changeCode == 75898989)
        {
        	// Both value properties are first put into a plain, non-array type so readProperties
        	// can fill them; reset then calls updateFlags, which sets their real type.
        	paramStore.findProperty(1296).setType(1, 106, false, false);
        	paramStore.findProperty(1297).setType(1, 106, false, false);

            reader.readProperties(paramStore);

            reset();

            if (type == TYPE_GROUP && !active)
            {
            	// a grouping parameter is always required
            	paramStore.setBoolean(512, true);
            	// Property 273 is the one getFlagBits reports as bit 1.
            	paramStore.setBoolean(273, true);

                active = true;
            }

            // Sends the name back through setName so that property 1 holds the normalized form.
            setName(getName());
        } else
        {
            reader.skipElement();
        }
    }

    void collectParams(ConfigWriter writer)
    {
        IntHashMap paramWriteSkip = new IntHashMap();
        // Properties 3 and 1297 are never written, whatever the type.
        paramWriteSkip.add(3);
        paramWriteSkip.add(1297);

        // The mode is written only for active parameters.
        if (!active)
        	paramWriteSkip.add(513);
        
        if (type != TYPE_STRING)
        {
        	paramWriteSkip.add(769);
        	paramWriteSkip.add(770);
        	paramWriteSkip.add(771);
        }

        if (type != 5)
        {
        	paramWriteSkip.add(772);
        	paramWriteSkip.add(773);
        }

        // Groups skip the array, value and group properties; type 7 skips the separator and value
        // properties and property 5, which isVisible reads.
        switch (type)
        {
            case TYPE_GROUP:

            	paramWriteSkip.add(1024);
            	paramWriteSkip.add(1296);
            	paramWriteSkip.add(1297);
            	paramWriteSkip.add(1312);
            	paramWriteSkip.add(4);

            break;

            case 7:

                paramWriteSkip.add(1025);
                paramWriteSkip.add(1026);
                paramWriteSkip.add(1027);
            	paramWriteSkip.add(1296);
            	paramWriteSkip.add(1297);
            	paramWriteSkip.add(5);

            break;
        }

        if (!array)
        {
            paramWriteSkip.add(1025);
            paramWriteSkip.add(1026);
            paramWriteSkip.add(1027);
        }

        SortableVector tags = new SortableVector(paramStore.getPropertyCount());

        Property prop;

        for (Object pm : paramStore.getProperties())
        {
        	prop = (Property)pm;
        	
            // A property is written only if it is not in the skip set, has a value, and is not a
            // flag-32 property still at its default.
            if (!paramWriteSkip.contains(prop.getId())
            	&& prop.hasValue() && !(prop.hasFlag(32) && prop.isDefault()))
            tags.add(prop);
        }

        writer.writeChildren(tags, "PARAM");
    }
    
    public String toHtmlDescription()
    {
        StringBuffer strout = new StringBuffer();

        // Groups render as one line; every other type renders as a table of label and value rows.
        if (type == TYPE_GROUP)
        {
            String fmt = "<font size=\"-1\"><b>Grouping:</b></font><code>&nbsp;%1%</code>";

            StringUtil.appendFormat(strout, fmt, StringUtil.escapeHtml(name));
        } else
        {
            strout.append("<table border=0 cellpadding=0 valign=top>");

            String fmt = "<tr><td width=90><font size=\"-1\"><b>%1%:</b></font></td><td valign=\"bottom\"><code>%2%</code></td></tr>";

            // fmt2 and fmti are variants of the row template with the label slot rewritten; they
            // format the type row and the enum-values row.
            String fmt2 = StringUtil.replaceText(fmt, "%1%", "<font color=\"blue\">%2%</font>");

            String fmti = StringUtil.replaceText(fmt, "%1%", "<i>%2%</i>");

           StringUtil.appendFormat(strout, fmt, "Name", StringUtil.escapeHtml(name));

            if (StringUtil.hasText(getTitle()))
            	StringUtil.appendFormat(strout, fmt, "Title", StringUtil.escapeHtml(getTitle()));

            StringUtil.appendFormat(strout, fmt2, "Type", getTypeName());

            if (type == 5)
            {
                StringBuffer list = new StringBuffer();

                String[] values = getOptions();

                for (int i = 0; i < values.length; i++)
                {
                    if (i > 0)
                        list.append(",<br>");

                    list.append(StringUtil.replaceChar(StringUtil.quote(StringUtil.escapeHtml(values[i])), ' ', "&nbsp;"));
                }

                StringUtil.appendFormat(strout, fmti, "Enum Values", list.toString());
            }

            // When property 1312 (returned by getGroup) has text, it is shown as the default
            // expression instead of a default value; type 7 shows neither.
            if (StringUtil.hasText(getGroup()))
            	StringUtil.appendFormat(strout, fmt, "Default Expr", StringUtil.toHtmlLines(StringUtil.escapeHtml(getGroup())));
            else if (type != 7)
            {
                String strval;

                if (array)
                {
                    StringBuffer vbuf = new StringBuffer();

                    // Array defaults render as a braced, comma-separated list with each item
                    // passed through formatValue, or as null when no default is loaded.
                    Object[] values = (Object[])getValueObject();

                    if (values != null)
                    {
                        vbuf.append('{');

                        for (int i = 0; i < values.length; i++)
                        {
                            if (i > 0)
                                vbuf.append(',');

                            vbuf.append(' ').append(formatValue(values[i]));
                        }

                        vbuf.append(' ').append('}');
                    } else
                        vbuf.append("null");

                    strval = vbuf.toString();
                } else
                {
                    strval = formatValue(getValueObject());
                }

                StringUtil.appendFormat(strout, fmt, "Default Value", strval);
            }

            // The Auto Passed row shows autoPassed, via isEnabled.
            StringUtil.appendFormat(strout, fmt, "Auto Passed", isEnabled() ? "yes" : "no");
            StringUtil.appendFormat(strout, fmt, "Hidden", isVisible() ? "yes" : "no");

            strout.append("</table>");
        }

        // The description is appended after a paragraph tag without HTML escaping.
        String desc = getDescription();

        if (desc.length() > 0)
            strout.append("<p>").append(desc);

        return strout.toString();
    }

    /**
     * obj must be non-null, and types 3 and 4 must hold a Number. Type 4 truncates through
     * intValue, so 3.7 prints as 3.
     */
    private String formatValue(Object obj)
    {
        String out;

        switch (type)
        {
            case 5:

                out = StringUtil.replaceChar(StringUtil.quote(StringUtil.escapeHtml(obj.toString())), ' ', "&nbsp;");

                break;

            case TYPE_BOOLEAN:

                out = obj.toString();

                break;

            case 3:

                out = StringUtil.formatNumber(((Number)obj).doubleValue());

                break;

            case 4:

                out = String.valueOf(((Number)obj).intValue());

                break;

            case TYPE_STRING:
            default:

                out = StringUtil.quote(StringUtil.escapeHtml(obj.toString()));

                break;
        }

        return out;
    }

    /**
     * Returns an empty string for null and passes every Number through formatNumber as a double,
     * so integers use the same formatting as other numbers.
     */
    String valueToString(Object obj)
    {
        if (obj == null)
            return StringUtil.EMPTY;
        else
        if (obj instanceof Number)
            return StringUtil.formatNumber(((Number)obj).doubleValue());
        else
            return obj.toString();
    }

    /**
     * Returns null for null text, for text that does not fit the type, and for types 0 and 7;
     * splitValues drops those nulls.
     */
    Object parseValue(String text)
    {
        Object result = null;

        if (text != null)
        {
            switch (type)
            {
                case TYPE_STRING:
	            case 6:

                	result = text;

                	break;

                case TYPE_BOOLEAN:

                    // Trimmed and case-insensitive, so " TRUE " gives Boolean.TRUE, while "yes"
                    // gives null.
                    String val = text.trim();

                    if (val.equalsIgnoreCase(Boolean.TRUE.toString()))
                        result = Boolean.TRUE;
                    else
                    if (val.equalsIgnoreCase(Boolean.FALSE.toString()))
                        result = Boolean.FALSE;

                    break;

            	case 4:

                    try
                    {
                        // Integer.valueOf does not trim, so " 5" fails and yields null.
                        result = Integer.valueOf(text);
                    } catch (NumberFormatException e) { /* ignored */ }

                    break;

                case 3:

                    try
                    {
                        result = Double.valueOf(text);
                    } catch (NumberFormatException e) { /* ignored */ }

                    break;

                // Enum text must match an option exactly, case included; the original string is
                // returned.
                case 5:

                    String[] values = getOptions();

                    for (int i = values.length-1; i >= 0; i--)
                        if (values[i].equals(text))
                        {
                            result = text;

                            break;
                        }

                    break;
            }
        }

        return result;
    }

    /**
     * Parses each item of value and appends the non-null results to list. It uses separators,
     * which updateFlags sets only for array parameters, and a null value adds nothing.
     */
    void splitValues(String value, Vector list)
    {
        if (value == null)
            return;

        StringBuffer tbuf = new StringBuffer();

        char c;
        int length = value.length();

        boolean escaped = false;

        if ((options & 0x10) != 0)
        {
            for (int i = 0; i < length; i++)
            {
                c = value.charAt(i);

                if (escaped)
                {
                    escaped = false;

                    switch (c)
                    {
                        // An escaped backslash yields one literal backslash.
                        case '\\':

                            tbuf.append('\\');

                            continue;

                        // An escaped n becomes a newline and still goes through the separator test
                        // below, so it splits the text when newline is a separator.
                        case 'n':

                            c = '\n';

                            break;

                        // Escaped whitespace keeps its backslash and is then tested as a
                        // separator. Any other escaped character is added literally and keeps its
                        // backslash only when it is not a separator. With separator "," the text
                        // a\,b,c gives "a,b" and "c".
                        default:

                            if (Character.isWhitespace(c))
                            {
                                tbuf.append('\\');

                                break;
                            }

                            if (separators.indexOf(c) < 0)
                                tbuf.append('\\');

                            tbuf.append(c);

                            continue;
                    }
                } else
                {
                    if (c == '\\')
                    {
                        escaped = true;

                        continue;
                    }
                }

                if (separators.indexOf(c) >= 0)
                {
                    // A space separator closes an item only when the buffer holds text, so a run
                    // of spaces acts as one. Other separators always close an item, which gives ""
                    // for string types and nothing for types whose parser rejects empty text.
                    if (c != ' ' || tbuf.length() > 0)
                    {
                        Object val = parseValue(tbuf.toString());

                        if (val != null)
                            list.add(val);

                        tbuf.setLength(0);
                    }
                } else
                {
                    tbuf.append(c);
                }
            }

            // A lone backslash at the end is kept literally.
            if (escaped)
                tbuf.append('\\');
        } else
        {
            for (int i = 0; i < length; i++)
            {
                c = value.charAt(i);

                if (separators.indexOf(c) >= 0)
                {
                    if (c != ' ' || tbuf.length() > 0)
                    {
                        Object val = parseValue(tbuf.toString());

                        if (val != null)
                            list.add(val);

                        tbuf.setLength(0);
                    }
                } else
                {
                    tbuf.append(c);
                }
            }
        }

        // Flushes the text after the last separator.
        if (tbuf.length() > 0)
        {
            Object val = parseValue(tbuf.toString());

            if (val != null)
                list.add(val);
        }
    }

    public boolean isEnabled()
    {
        return autoPassed;
    }

    /**
     * Returns false here, so the guards in evaluate and resolveValue depend only on valueResolved.
     */
    protected boolean isValueStale() throws SyrenixException
    {
        return false;
    }
 
    private void reportTypeMismatch(TemplateParameter source) throws SyrenixException
    {
        String fmt = "Cannot pass the value of parameter '%1%' in template:\n" +
                     "%2%\n" +
                     "to parameter '%3%' in template:\n" +
                     "%4%.\n" +
                     "The source parameter has '%5%' data type that does not\n" +
                     "match to '%6%' data type of the receiving parameter.";

        fmt = StringUtil.substituteAll(fmt, new String[] { source.name, source.owner.getOutputPath(), name, owner.getOutputPath(), source.getTypeName(), getTypeName() });

        throw new SyrenixException(fmt);
    }

    /**
     * Copies input's evaluated value into this parameter's current value, not its default. Returns
     * false when there is nothing to bind, and throws through reportTypeMismatch when the shapes
     * are incompatible.
     */
    public boolean bindFrom(TemplateParameter input) throws SyrenixException
    {
        Object src = input.evaluate();

        if (src == null)
            return false;

        if (array)
        {
            if (!input.array)
                reportTypeMismatch(input);

            switch (type)
            {
                case 7:

                    break;

                case TYPE_STRING:

                    // Items are reprocessed only when input is not a string type or lacks an
                    // option bit this parameter has. For example, options 3 and input options 1
                    // give 1 != 3, so items are trimmed and collapsed again.
                    if (input.type != TYPE_STRING || (options & input.options) != options)
                    {
	                    boolean trim = (options & 1) != 0;
	                    boolean justify = (options & 2) != 0;
	                    boolean keepEmpty = (options & 4) == 0;

	                    Object[] values = (Object[])src;

	                    int length = values.length;
	                    Vector list = new Vector(length);

	                	for (int i = 0; i < length; i++)
	                	{
	                		Object item = values[i];

	                		if (item != null)
	                		{
	                			String value = item.toString();

	                			if (justify)
	                				value = StringUtil.collapseSpaces(value, trim, trim);
	                			else
	                			if (trim)
	                				value = value.trim();

	                			if (keepEmpty || value.length() > 0)
	                				list.add(value);
	                		} else
	                		{
	                			if (keepEmpty)
	                				list.add(StringUtil.EMPTY);
	                		}
	                	}

		                // With bit 8, an empty result counts as nothing to bind.
		                if ((options & 8) != 0 && (list.size() == 0))
		                    return false;

	                	src = list.toArray(new String[list.size()]);
	                	break;
                	}

                    if ((options & 8) != 0 && ((Object[])src).length == 0)
                        return false;

                    break;

                default:

                    if (type != input.type && !declaredClass.isAssignableFrom(input.declaredClass))
                        reportTypeMismatch(input);

                    Object[] array = (Object[])src;

	                if ((options & 8) != 0)
	                {
	                    if (array.length == 0)
	                        return false;
	                }
            }
        } else
        {
            switch (type)
            {
                // Groups carry no value, so binding does nothing and reports false.
                case TYPE_GROUP:

                    return false;

                case TYPE_STRING:

                    if (input.array)
                        reportTypeMismatch(input);

                    if (input.type != TYPE_STRING || (options & input.options) != options)
                    {
                        String value = src.toString();

                    	boolean trim = (options & 1) != 0;
	                    boolean justify = (options & 2) != 0;

                		if (justify)
                			value = StringUtil.collapseSpaces(value, trim, trim);
                		else
                		if (trim)
                			value = value.trim();

	                    // With bit 4, an empty string after trimming counts as nothing to bind.
	                    if ((options & 4) != 0 && value.length() == 0)
	                        return false;

	                    src = value;
                	}

                    break;

                case 7:

                    break;

                default:

                    if (input.array || (type != input.type && !declaredClass.isAssignableFrom(input.declaredClass)))
                        reportTypeMismatch(input);
            }
        }
 
        // Setting both flags makes evaluate and resolveValue return this value without consulting
        // the default.
        value = src;
        
        valueSet = true;
        valueResolved = true;
        
        return true;
    }

    /**
     * Converts obj to the parameter's declared shape or throws TemplateException naming the
     * parameter and classes. A null input returns null, and some option bits also turn empty
     * results into null.
     */
    private Object coerceValue(Object obj) throws TemplateException
    {
        if (obj == null)
            return null;
        
        if (array)
        {
        	if (!(obj instanceof Object[]))
        	{
	            String fmt = StringUtil.format(MSG_ILLEGAL_VALUE,
	                                     name,
	                                     ArrayUtil.className(obj.getClass(), true),
	                                     ArrayUtil.className(declaredClass, true));

	            throw new TemplateException(fmt);
        	}
        	
            switch (type)
            {
                case TYPE_STRING:

                	Object[] values = (Object[])obj;

                	int size = values.length;

	                if (size > 0)
	                {
	                	Vector list = new Vector(size);

		                // With any of bits 1, 2 or 4, items are trimmed or collapsed, and null
		                // items become empty strings unless bit 4 drops them. Without those bits,
		                // each item is converted with toString and null becomes an empty string.
		                if (((options & 7) != 0))
		                {
		                	boolean trim = (options & 1) != 0;
		                    boolean justify = (options & 2) != 0;
		                    boolean keepEmpty = (options & 4) == 0;

		                	for (int i = 0; i < size; i++)
		                	{
		                		Object item = values[i];

		                		if (item != null)
		                		{
		                			String value = item.toString();

		                			if (justify)
		                				value = StringUtil.collapseSpaces(value, trim, trim);
		                			else
		                			if (trim)
		                				value = value.trim();

		                			if (keepEmpty || value.length() > 0)
		                				list.add(value);
		                		} else
		                		{
		                			if (keepEmpty)
		                				list.add(StringUtil.EMPTY);
		                		}
		                	}
		                } else
		                {
		                	for (int i = 0; i < size; i++)
		                	{
		                		Object item = values[i];

		                		list.add( item != null ? item.toString() : StringUtil.EMPTY );
		                	}
		                }

		                size = list.size();

		                // With options 13 (bits 1, 4 and 8), the input {" ", null} trims " " to
		                // "", both items are dropped, and the result is null.
		                if (size <= 0 && (options & 8) != 0)
		                    obj = null;
		                else
		                	obj = list.toArray(new String[size]);
	                } else
	                {
		                // An empty input array is returned unchanged unless bit 8 is set.
		                if ((options & 8) != 0)
		                    obj = null;
	                }

            		break;

                case 7:

                    break;

                default:

                	// Other array types only check that each non-null item is an instance of
                	// elementClass; the same array object is returned.
                	values = (Object[])obj;
                	size = values.length;

                	if (size > 0)
                	{
		                for (int i = 0; i < size; i++)
		                {
		                	Object item = values[i];

		                	if (item != null && !elementClass.isInstance(item))
		               		{
		                        String fmt = StringUtil.format(MSG_ILLEGAL_LIST_ITEM,
		                                name,
		                                ArrayUtil.className(item.getClass(), true),
		                                ArrayUtil.className(elementClass, true));

		                        throw new TemplateException(fmt);
		                	}
		                }
			        } else
	                {
		                if ((options & 8) != 0)
		                    obj = null;
	                }
            }
        } else
        switch (type)
        {
            // A non-array group rejects any non-null value.
            case TYPE_GROUP:

                throw new TemplateException(StringUtil.substitute(MSG_NO_VALUE, name));

            case 6:

            	obj = ((obj instanceof String) ? obj : obj.toString());
            	break;

            case TYPE_STRING:

                if ((options & 7) != 0)
                {
                    String value = obj.toString();

                	boolean trim = (options & 1) != 0;
                    boolean justify = (options & 2) != 0;

                	if (justify)
                		value = StringUtil.collapseSpaces(value, trim, trim);
                	else
                	if (trim)
                		value = value.trim();

	                // An empty result becomes null only when bit 4 is set.
	                if (!(value.length() <= 0 && (options & 4) != 0) )
	                    obj = value;
	                else
	                    obj = null;
                } else
                	obj = obj.toString();

            	break;
            
            case 7:

                break;

            default:

                // Remaining scalars must already be instances of elementClass; nothing is
                // converted, so the string "5" for a type-4 parameter throws.
                if (!elementClass.isInstance(obj))
                {
                    String fmt = StringUtil.format(MSG_ILLEGAL_VALUE,
                                             name,
                                             ArrayUtil.className(obj.getClass(), true),
                                             ArrayUtil.className(declaredClass, true));

                    throw new TemplateException(fmt);
                }
        }

         return obj;
    }
    
    /**
     * Unlike resetValue, this also rearms a stored expression, so the next resolveValue evaluates
     * it again.
     */
    void clearValue()
    {
       	value = null;
        valueSet = false;
        valueResolved = false;
        
        if (expression != null)
        	state = 1;
    }
    
 
    /**
     * For example, a scalar type-4 parameter named count gives getIntParam with the quoted name in
     * parentheses. Every array gives getArrayParam, whatever its element type.
     */
    public String toAccessorCall()
    {
        StringBuffer strout = new StringBuffer();
        
        if (array)
        	strout.append("getArrayParam");
        else
            switch (type)
            {
                case TYPE_BOOLEAN:

        			strout.append("getBooleanParam");
	        		break;

	    		case 5:
	    		case 6:
	    		case TYPE_STRING:

	    			strout.append("getStringParam");
	    			break;
	    			
	            case 4:

	        		strout.append("getIntParam");
	            	break;
	            	
	        	case 3:

	        		strout.append("getNumberParam");
	            	break;
	   
	    		default:
		
	    			strout.append("getParam");
	    			break;
            }
        
        strout.append('(').append(StringUtil.quote(name)).append(')');

        return strout.toString();
    }
 
    private void loadValue(int propID)
	{
        // The stored value must be an Object[] for array parameters. With bit 8, an empty array
        // becomes null, and state 0 makes the loaded value final.
        defaultValue = paramStore.getValue(propID);

		if (array && (options & 8) != 0 && ((Object[])defaultValue).length == 0)
			defaultValue = null;

        state = 0;
	}

    public void setState(int value)
    {
    	state = value;
    }
    
    public int getState()
    {
    	return state;
    }

    public void setExpression(FlexQuery query)
    {
    	// Ignored while ready is false; a null query clears expression but leaves state unchanged.
    	if (ready)
    	{
	    	expression = query;
	    	
            if (query != null)
                state = 1;
    	}
    }

    public FlexQuery getExpression()
    {
    	return expression;
    }
    
    public boolean hasExpression()
    {
		return (expression != null);
    }

    /**
     * State 2 means this default is already being computed. Meeting it again means the expressions
     * depend on each other in a cycle. The coerced value is cached in defaultValue and state
     * returns to 0, so later resolves reuse it. The coerced value is what gets returned.
     */
    public Object computeDefault(EvaluationContext context) throws SyrenixException
    {
        if (state == 2)
            throw new SyrenixException(StringUtil.substitute(MSG_CYCLIC_DEFAULT, name));

        try
        {
            state = 2;

            Object result = context.evaluate(expression);

            defaultValue = coerceValue(result);
            
            state = 0;
 
            return defaultValue;
        } catch (FlexQueryException e)
        {
        	// Query errors keep their type and gain a location naming this parameter; any other
        	// SyrenixException is wrapped in one that names the parameter.
        	e.location = StringUtil.substitute(MSG_DEFAULT_EXPR_CONTEXT, name);
        	
            throw e;
        } catch (SyrenixException e)
        {
            String fmt = StringUtil.substitute(MSG_ASSIGN_DEFAULT, name);

            throw new SyrenixException(fmt, e);
        }
    } 

    void applyOverride(int modeCode)
    {
    	// Override mode starts only for mode code 1 when property 3 equals 1; any other call
    	// restores the normal default from property 1296 and reopens setExpression.
    	if (modeCode == 1 && paramStore.getInt(3) == 1)
        {
        	overrideMode = 1;
        	loadValue(1297);

            // With no override default stored, expressions are dropped and blocked, so no
            // expression replaces the loaded value.
            if (paramStore.isUnset(1297))
            {
                ready = false;
                expression = null;
            }
        } else
        {
        	overrideMode = 0;
 
        	loadValue(1296);
 
            ready = true;
        }
    }

    public String getName()
    {
        return name;
    }

    public String getTitle()
    {
        return paramStore.getString(256);
    }
    
    public int getFlagBits()
    {
    	// Bit 1 comes from property 273 and bit 2 from property 274.
    	int bits = 0;
    	
        if (paramStore.getBoolean(273))
    		bits |= 1;

    	if (paramStore.getBoolean(274))
    		bits |= 2;
    	
    	return bits;
    }
    
    public String getDescription()
    {
        return paramStore.getString(2);
    }

    public int getType()
    {
        return type;
    }

    public boolean isRequired()
    {
        return array;
    }

    public String getTypeName()
    {
        StringBuffer strout = new StringBuffer();
 
        // An integer array, for instance, gets the type's name from Constants.TYPE_NAMES followed
        // by "[]".
        strout.append(Constants.TYPE_NAMES[type]);

        if (array)
            strout.append("[]");

        return strout.toString();
    }

    public Class getValueClass()
    {
        return declaredClass;
    }
 
    public boolean isAssignableTo(Class indexClass)
    {
        // True when indexClass is the declared class or one of its supertypes.
        return (indexClass == declaredClass || indexClass.isAssignableFrom(declaredClass));
    }

    public String[] getOptions()
    {
        return (String[])paramStore.getValue(772);
    }

    public String[] getValues()
    {
        // Returns property 773 only when it holds more than one entry; otherwise returns null.
        String[] values = (String[])paramStore.getValue(773);
        
        return ( values.length > 1 ) ? values : null;
    }

    public int getFlags()
    {
        return options;
    }

    public String getSeparators()
    {
        return separators;
    }

    /**
     * Returns the default, not the current value; getCachedValue returns the current one.
     */
    public Object getValueObject()
    {
        return defaultValue;
    }
    
    public String getGroup()
    {
        return paramStore.getString(1312);
    }

    public boolean isVisible()
    {
        // Type 7 always counts as visible; other types read property 5.
        return (type == 7) || paramStore.getBoolean(5);
    }

    public boolean hasType()
    {
    	return (type != TYPE_GROUP);
    }

    public boolean isMulti()
    {
    	return valueSet;
    }

    public boolean matchesDefault()
    {
    	// True only when an explicit value exists and equals the non-null default. Arrays are
    	// compared element by element, and a null element matches only a null element.
    	if (valueSet && defaultValue != null)
    	{
    		if (array)
    		{
    			Object[] values1 = (Object[])value;
    			Object[] values2 = (Object[])defaultValue;
    			
    			if (values1.length != values2.length)
    				return false;
    			
    			for (int i = values1.length-1; i >= 0; i--)
    			{
    				Object obj = values1[i];
    				
    				if (obj != null)
    				{
    					if (!obj.equals(values2[i]))
    						return false;
    				} else
    				if (values2[i] != null)
    					return false;
    			}
    			
    			return true;
    		}

    		return value.equals(defaultValue);
    	}
    	
    	return false;
    }

    public void resetValue()
    {
       	value = null;
       	valueSet = false;
        valueResolved = false;
    }
    
    public Object getCachedValue()
    {
    	return value;
    }
    
    public Object evaluate() throws SyrenixException
    {
        // Falls back to defaultValue without running a pending expression; resolveValue is the
        // variant that runs it.
        if (!valueResolved && !isValueStale())
        {
   			value = defaultValue;
            valueResolved = true;
        }

        return value;
    }
    
    public Object resolveValue(EvaluationContext context) throws SyrenixException
    {
        if (!valueResolved && !isValueStale())
        {
			// State 0 means defaultValue is final; otherwise the expression runs now, and a cyclic
			// dependency surfaces as an exception from computeDefault.
			value = (state == 0) ? defaultValue : computeDefault(context);
            valueResolved = true;
        }

        return value;
    }
      
    public void setValue(Object value) throws TemplateException
    {
        // Ignored in override mode. A value that coerces to null leaves the parameter unset, so
        // resolution falls back to the default.
        if (overrideMode == 0)
        {
            this.value = coerceValue(value);

            valueResolved = valueSet = (this.value != null);
        }
    }

    public Class getDeclaredClass()
    {
    	return declaredClass;
    }

    public Object getResolvedValue(EvaluationContext context) throws SyrenixException
    {
    	return resolveValue(context);
    }

    /**
     * Property store that adds properties 3 and 1297 to the set from Constants.PARAM_PROPERTIES.
     */
    public static class ParamSchema extends SectionProperties
    {
        private static int[] enumIndexes;
        private static String[] enumNames;

        public ParamSchema()
        {
            super(Constants.PARAM_PROPERTIES);

            String[] nm = SyrenixTemplate.strings;

            // The choice tables are static, shared by every instance, and built on first
            // construction from entries 55 and 56 of SyrenixTemplate.strings.
            if (enumIndexes == null)
            {
                enumIndexes = new int[] { 0,
                                          1 };

                enumNames   = new String[] { nm[55],
                                             nm[56] };
            }

            // Property 3 offers the two choices 0 and 1, and applyOverride reads it; property 1297
            // holds the default that applyOverride loads.
            addProperty( new Property(3,    SyrenixTemplate.strings[57], enumIndexes, enumNames, Option.FLAG_ESCAPE, Option.FLAG_REQUIRED));
            addProperty( new Property(1297, nm[58],                          0, Option.FLAG_ESCAPE));
        }

        protected ParamSchema(ParamSchema prototype)
        {
            super(prototype);
        }

        /**
         * clone goes through the copy constructor, so SectionProperties decides how the properties
         * are copied.
         */
        public Object clone()
        {
            return new ParamSchema(this);
        }

        /**
         * Reports only 1297 as present, and getProperty serves it from property 1296's value, so
         * lookups through these two methods see the normal default.
         */
        public boolean hasProperty(int code)
        {
        	return (code == 1297);
        }

        public Object getProperty(int code)
        {
        	return (code == 1297 ? getValue(1296) : null);
        }
    }
}
