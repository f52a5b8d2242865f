package com.syrenix.template;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateParameter;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

/**
 * Represents a template parameter.
 */
public final class Parameter implements TemplateParameter, Cloneable {
    /**
     * Creating this instance runs the default constructor during class initialization, so
     * BindingSet and TemplateConstants.paramSettings must already be usable when this class
     * loads.
     */
    public final static Class PARAM_CLASS = new Parameter().getClass();

    //type of a parameter that only delineates a group of parameters
    public final static int TYPE_GROUPING = 7;

    public static final int TYPE_STRING = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_INT = 2;

    /**
     * The settings hold the stored definition. The fields below are copies that only initialize()
     * refreshes, so any direct change to settings needs initialize() afterwards.
     */
    private BindingSet settings;
    private String name;
    private int type;
    private boolean trimmed;
    private boolean encoded;
    private boolean nullIfEmpty;

    private Object overrideValue = null;
    private int index = 0;

    public Parameter() {
        settings = new BindingSet(TemplateConstants.paramSettings);
        initialize();
    }

    /**
     * The copy clones the settings and rebuilds its fields from them. Its value is reloaded from
     * the settings rather than taken from other.value, and it starts with no override and no
     * query.
     */
    private Parameter(Parameter other) {
        settings = (BindingSet) other.settings.clone();
        index = other.index;
        initialize();
    }

    public Object clone() {
        return new Parameter(this);
    }

    public String toString() {
        return name;
    }

    /**
     * Spaces are removed before the name is stored back into setting 1. For example, "my param"
     * becomes "myparam", which is also the name that getAccessorCall() uses.
     */
    public void setName(String name) {
        this.name = StringUtils.removeChar(name, ' ');
        settings.setValue(1, (Object) this.name);
    }

    public BindingSet getSettings() {
        return settings;
    }

    /**
     * Rebuilds the cached fields from the settings and resets state to 0. An empty stored name is
     * replaced by "???".
     */
    public void initialize() {
        this.name = settings.getString(1);
        if (name.length() == 0) {
            name = "???";
        }
        type = settings.getInt(4);
        trimmed = settings.getBoolean(5);
        encoded = settings.getBoolean(6);
        nullIfEmpty = settings.getBoolean(7);
        // The type is used as an index into defaultKeys, so it must lie within that array's
        // bounds.
        value = settings.get(TemplateConstants.defaultKeys[type]);

        state = 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isGrouping() {
        return type == TYPE_GROUPING;
    }

    /**
     * The current token must be PARAM, otherwise a syntax error is raised. The enum attribute is
     * refreshed from the setting that was just read, before initialize() copies the fields.
     */
    void readParam(TemplateTokenizer tk) throws TemplateException, IOException {
        if (tk.tokenText().equals("PARAM")) {
            tk.readInto(settings);
            ((Operator) settings.getItem(259)).setValues(getEnumValues());
            initialize();
            // This runs after initialize(), so a "???" placeholder or a name with spaces removed
            // is written back into setting 1.
            setName(getName());
        } else {
            tk.syntaxError();
        }
    }

    void writeParams(AttributeWriter at) {
        Vector hide = new Vector();
        if (type != 4) {
            //write enum values only for enum parameters
            hide.add(settings.getItem(257));
        }
        // This assumes defaultKeys has an entry for every index of paramTypeIds. Value slots that
        // belong to other types are hidden.
        int i = TemplateConstants.paramTypeIds.length;
        while (--i >= 0) {
            if (TemplateConstants.paramTypeIds[i] != type) {
                int slot = TemplateConstants.defaultKeys[i];
                // A slot of 0 means the type has no value attribute, so there is nothing to hide.
                if (slot != 0) {
                    hide.add(settings.getItem(slot));
                }
            }
        }
        SortableVector v = new SortableVector(settings.getItemCount());
        for (Operator op : (Collection<Operator>) settings.getItems()) {
            if (hide.indexOf(op) >= 0) {
                continue;
            }
            //only enum attributes and values that differ from their defaults are written
            if (op.getType() != 4 && !(op.hasValue() && !op.getValue().equals(op.getDefaultValue()))) {
                continue;
            }
            v.add(op);
        }
        at.writeList(v, "PARAM");
    }

    public String toHtml() {
        StringBuffer buf = new StringBuffer();

        if (type == TYPE_GROUPING) {
            buf.append(StringUtils.format("<font size=\"-1\"><b>Grouping:</b></font>"
                    + "<code>&nbsp;%1%</code>", StringUtils.escapeHtml(name)));
        } else {
            buf.append("<table border=0 cellpadding=0 valign=top>");
            // Every row is rendered from this template, with %1% as the label and %2% as the
            // content.
            String rowFormat = "<tr><td width=90><font size=\"-1\"><b>%1%:</b></font></td>"
                    + "<td><code>%2%</code></td></tr>";
            // Formatting with "%1%" for %1% keeps the label placeholder and wraps only the
            // content. For example, blueRowFormat ends in "<code><font color=\"blue\">%2%</font></code>".
            String blueRowFormat = StringUtils.format(rowFormat, "%1%", "<font color=\"blue\">%2%</font>");
            String italicRowFormat = StringUtils.format(rowFormat, "%1%", "<i>%2%</i>");
            buf.append(StringUtils.format(rowFormat, "Name", StringUtils.escapeHtml(name)));
            if (StringUtils.isNotBlank(getDisplayName())) {
                buf.append(StringUtils.format(rowFormat, "Display Name", StringUtils.escapeHtml(getDisplayName())));
            }
            buf.append(StringUtils.format(blueRowFormat, "Type", TemplateConstants.paramTypeNames[type]));

            if (type == 4) {
                StringBuffer sb = new StringBuffer();
                String[] values = getEnumValues();
                for (int i = 0; i < values.length; i++) {
                    if (i > 0) {
                        sb.append(",<br>");
                    }
                    sb.append(StringUtils.replaceChar(StringUtils.quote(
                            StringUtils.escapeHtml(values[i])), ' ', "&nbsp;")); //nbsp preserves spaces
                }
                buf.append(StringUtils.format(italicRowFormat, "Enum Values", sb.toString()));
            }

            if (StringUtils.isNotBlank(getDefaultExpr())) {
                buf.append(StringUtils.format(rowFormat, "Default Expr",
                    StringUtils.replace(StringUtils.escapeHtml(
                    getDefaultExpr()), "\n", "<br>")));
            } else {
                // Type 6 parameters are always hidden (see isHidden), and no default value is
                // shown for them.
                if (type != 6) {
                    Object v = getValue();
                    String s;
                    switch (type) {
                        case 1:
                            // Number values go through doubleToString, while int values print as
                            // plain integers.
                            s = StringUtils.doubleToString(((Number) v).doubleValue());
                            break;

                        case 2:
                            s = String.valueOf(((Number) v).intValue());
                            break;

                        case 3:
                            s = v.toString();
                            break;

                        case 4:
                            //nbsp preserves spaces
                            s = StringUtils.replaceChar(StringUtils.quote(
                                    StringUtils.escapeHtml(v.toString())), ' ', "&nbsp;");
                            break;

                        default:
                            s = StringUtils.quote(StringUtils.escapeHtml(v.toString()));
                            break;
                    }
                    buf.append(StringUtils.format(rowFormat, "Default Value", s));
                }
            }
            if (isAutoPassed()) {
                buf.append(StringUtils.format(rowFormat, "Auto Passed", "yes"));
            } else {
                buf.append(StringUtils.format(rowFormat, "Auto Passed", "no"));
            }

            if (isHidden()) {
                buf.append(StringUtils.format(rowFormat, "Hidden", "yes"));
            } else {
                buf.append(StringUtils.format(rowFormat, "Hidden", "no"));
            }
            buf.append("</table>");
        }

        String desc = getDescription();
        if (desc.length() > 0) {
            buf.append("<p>").append(desc);
        }
        return buf.toString();
    }

    /**
     * Returns a String presentation of the parameter's effective value.
     */
    public String getDisplayValue() {
        // Every Number, int values included, is formatted through doubleToString.
        Object value = getEffectiveValue();
        if (value == null) {
            return "";
        }
        return value instanceof Number ? StringUtils.doubleToString(((Number) value).doubleValue()) : value.toString();
    }

    /*
     * Converts a string into a value of this parameter's type; returns null if it is not valid.
     */
    Object parseValue(String value) throws Exception {
        if (value == null) {
            return null;
        }
        switch (type) {
            case 0:
            case 5:
                return value;

            case 1:
                return Double.valueOf(value);

            case 2:
                return Integer.valueOf(value);

            case 3:
                return Boolean.valueOf(value);

            case 4: {
                String[] values = getEnumValues();
                int i = values.length;
                while (--i >= 0) {
                    if (values[i].equals(value)) {
                        return value;
                    }
                }
            }
                break;
        }
        return null; //invalid
    }

    /*
     * Coerces the value according to limitations applicable to this type of parameter.
     */
    private Object coerce(Object v) throws IllegalArgumentException {
        if (v == null) {
            return v;
        }
        if (!getValueClass().isInstance(v)) {
            throw new IllegalArgumentException(StringUtils.format(
                    "Invalid value for parameter '%1%'. Value has wrong "
                    + "type.\nReceived instance of: %2%\nMust be instance of: %3%",
                    name, v.getClass().getName(), getValueClass().getName()));
        }
        if (type == TYPE_STRING) {
            String s = v.toString();
            if (trimmed) {
                s = s.trim();
            } else {
                if (encoded) {
                    s = StringUtils.reflowParagraphs(s);
                }
            }
            if (nullIfEmpty && s.length() == 0) {
                return null;
            }
            v = s;
        }
        return v;
    }

    /**
     * The state returns to 1 only while a query is attached. Otherwise the state is left as it
     * was.
     */
    void clearOverride() {
        this.overrideValue = null;
        if (query != null) {
            state = 1;
        }
    }

    /**
     * Every type other than 1, 2 and 3 takes strings, including enum and grouping parameters.
     */
    public Class getValueClass() {
        Class klass;
        switch (type) {
            case 1:
                klass = QueryOptions.NUMBER_CLASS;
                break;

            case 2:
                klass = QueryOptions.INT_CLASS;
                break;

            case 3:
                klass = QueryOptions.BOOLEAN_CLASS;
                break;

            default:
                klass = QueryOptions.STRING_CLASS;
        }
        return klass;
    }

    public String getAccessorCall() {
        return accessorFor(name, type);
    }

    /**
     * For example, name "title" with type 0 gives getStringParam("title"). Types without their own
     * accessor get getParam.
     */
    public static String accessorFor(String name, int type) {
        StringBuffer sb = new StringBuffer();

        switch (type) {
            case 0:
            case 5:
                sb.append("getStringParam");
                break;

            case 1:
                sb.append("getNumberParam");
                break;

            case 2:
                sb.append("getIntParam");
                break;

            case 3:
                sb.append("getBooleanParam");
                break;

            default:
                sb.append("getParam");
        }

        sb.append("(\"").append(name).append("\")");
        return sb.toString();
    }

    /**
     * The state is 0 after initialize() or setValue(). It is 1 after a non-null query is attached,
     * or after clearOverride() while a query is attached.
     */
    private int state;

    private FlexQuery query = null;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setQuery(FlexQuery query) {
        this.query = query;
        // Passing null leaves the state unchanged.
        if (query != null) {
            state = 1;
        }
    }

    public FlexQuery getQuery() {
        return query;
    }

    private Object value = null;

    /**
     * Sets parameter's value. The value must be an instance of the class returned by
     * getValueClass(); otherwise, IllegalArgumentException will be thrown.
     *
     * For string parameters, the value is trimmed or normalized according to the parameter's
     * settings, and an empty result becomes null if the parameter is null-if-empty.
     */
    public void setValue(Object v) throws IllegalArgumentException {
        // Coercion runs first, so if it throws, both the value and the state keep their previous
        // contents.
        value = coerce(v);
        state = 0;
    }

    /**
     * Returns the name of this parameter
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the display name of this parameter
     */
    public String getDisplayName() {
        return settings.getString(2);
    }

    /**
     * Returns the description of this parameter
     */
    public String getDescription() {
        return settings.getString(3);
    }

    /**
     * Returns type of this parameter
     */
    public int getType() {
        return type;
    }

    /**
     * Returns whether string values of this parameter are trimmed
     */
    public boolean isTrimmed() {
        return trimmed;
    }

    /**
     * Returns whether string values of this parameter are normalized
     */
    public boolean isEncoded() {
        return encoded;
    }

    /**
     * Returns whether an empty string value of this parameter becomes null
     */
    public boolean isNullIfEmpty() {
        return nullIfEmpty;
    }

    /**
     * Returns the enumeration values of this parameter, one per line of the stored setting.
     */
    public String[] getEnumValues() {
        return StringUtils.splitToArray(settings.getString(257), '\n', true);
    }

    /**
     * Returns the enumeration choices of this parameter, or <b>null</b> if there are fewer
     * than two.
     */
    public String[] getEnumChoices() {
        String[] values = StringUtils.splitToArray(settings.getString(258), '\n', true);
        return values.length > 1 ? values : null;
    }

    /**
     * Returns <b>value</b> of this parameter
     */
    public Object getValue() {
        return value;
    }

    /**
     * Returns the expression that provides a default value for this parameter
     */
    public String getDefaultExpr() {
        return settings.getString(8);
    }

    /**
     * Returns whether this parameter is auto passed
     */
    public boolean isAutoPassed() {
        return settings.getBoolean(9);
    }

    /**
     * Returns whether this parameter is hidden
     */
    public boolean isHidden() {
        // Type 6 is hidden regardless of setting 10.
        return type == 6 || settings.getBoolean(10);
    }

    /**
     * Returns <b>true</b> if an override value is in effect for this parameter.
     */
    public boolean hasOverride() {
        return overrideValue != null;
    }

    /**
     * Returns an effective value of this parameter. This is an override value, if one was provided,
     * or a normal value, if there's no override.
     */
    public Object getEffectiveValue() {
        // A null override means there is none, so an override cannot force a null effective value.
        return overrideValue != null ? overrideValue : value;
    }

    /**
     * Sets an override value for this parameter. This override value will be returned by
     * getEffectiveValue()
     */
    public void setOverrideValue(Object v) throws IllegalArgumentException {
        // An empty string may coerce to null for a null-if-empty parameter, and that clears the
        // override instead of setting it.
        this.overrideValue = coerce(v);
    }

}
