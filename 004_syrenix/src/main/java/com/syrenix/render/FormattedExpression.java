/*
 * Computes the text, or list of texts, a template field shows, in a mode read from getMode. The
 * modes are a compiled formula (0), a referenced attribute (1), location paths (2), the current
 * context node's own value (3), or a literal "*" for some document fields (4). resolve must run
 * first: it reads the trim, space-normalising and two exclusion flags, prepares the
 * ValueExistsTest returned as the section, and builds any query and java.text Format the mode
 * needs. evaluateText and evaluateList then fetch values, apply the format, convert them to
 * display strings, trim or reflow them, and drop those the exclusion flags reject.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FieldBinding;
import com.syrenix.element.ListMarker;
import com.syrenix.location.LocationPath;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.expr.QueryTypes;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.PatternFormat;
import com.syrenix.ui.QuotedTokenizer;
import com.syrenix.ui.StringUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Vector;

public class FormattedExpression extends FieldBinding implements ValueQuery {
    /**
     * Passed with the formula when it is compiled and when its evaluation errors are wrapped.
     */
    private static final String FORMULA_LABEL = "at Formula Expression";
    /**
     * Section check for this field; it also compiles the formula query and holds the rules that
     * buildSubs collects.
     */
    private ValueExistsTest valueSource;

    private ExpressionEvaluator functionValue = null;
    private FlexQuery formulaQuery;
    /**
     * Built by setFormatPattern; it stays null without a pattern or when the value type is 0 or 1,
     * and values are then shown unformatted.
     */
    private Format format = null;
    private boolean trimValues;
    private boolean normalizeSpace;
    private boolean excludeLong;
    private boolean excludeEmpty;

    private ListMarker outputRef = null;

    public FormattedExpression(AbstractGenerator owner) {
        valueSource = new ValueExistsTest(owner, this);
    }

    public ElementQueryBase getSection() {
        return valueSource;
    }

    @Override
    public void resolve() throws SyreNixException {
        // When isVisible() is true nothing is resolved, so the flags, queries and format keep
        // their current values.
        if (isVisible()) {
            return;
        }
        super.resolve();
        trimValues = attributes.getBooleanAt(304152578);
        normalizeSpace = attributes.getBooleanAt(304152577);
        excludeLong = attributes.getBooleanAt(304152579);
        excludeEmpty = attributes.getBooleanAt(304152580);
        valueSource.prepare();
        // Mode 1 formats by the referenced attribute's value type, mode 2 by the type inferred
        // from the union of the evaluated paths, and mode 3 by the element type's value type. A
        // missing attribute or type gives 0, which setFormatPattern treats as no format.
        switch (getMode()) {
            case 0: {
                formulaQuery = valueSource.compileQuery(getFormula(), FORMULA_LABEL);
                break;
            }
            case 1: {
                DsmAttribute attr = getFieldRef();
                if (attr != null) {
                    functionValue = new DelegatingQuery(attr);
                }
                String pattern;
                if ((pattern = getPattern()) != StringUtils.EMPTY) {
                    // use attribute's format type for format
                    setFormatPattern(pattern, (attr != null) ? attr.getValueType() : 0);
                }
                break;
            }
            case 2: {
                try {
                    LocationPath[] paths = getPaths();
                    // The paths are evaluated against the owner template's query engine before
                    // their union type is inferred; failures are rethrown as a GeneratorException
                    // tied to this field.
                    LocationPath.evaluateAll(paths, getOwnerTemplate().getQueryEngine());
                    String pattern;
                    if ((pattern = getPattern()) != StringUtils.EMPTY) {
                        //infer formatType
                        setFormatPattern(pattern, LocationPath.evaluateUnion(getType(), paths));
                    }
                } catch (SyreNixException e) {
                    throw new GeneratorException(e, this);
                }
                break;
            }
            case 3: {
                String pattern;
                if ((pattern = getPattern()) != StringUtils.EMPTY) {
                    ElementType type = getType();
                    setFormatPattern(pattern, (type != null) ? type.getValueType() : 0);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Picks the Format for a value type after unescaping Java-style escapes in the pattern. Types
     * 6–8 use ArrayUtil.createFormat and type 5 a PatternFormat. Types 3 and 4 use a MessageFormat
     * when a '{' appears outside quotes and a DecimalFormat otherwise. Any other type above 1 uses
     * a MessageFormat. For type 3, "#,##0.00" becomes a DecimalFormat and "{0} items" a
     * MessageFormat.
     */
    private void setFormatPattern(String s, int formatType) throws SyreNixException {
        if ((formatType == 0) || (formatType == 1)) {
            return;
        }
        try {
            s = StringUtils.unescapeJava(s, false);
            switch (formatType) {
                case 6:
                case 7:
                case 8: {
                    format = ArrayUtil.createFormat(formatType, s);
                    break;
                }
                case 5: {
                    format = new PatternFormat(s);
                    break;
                }
                case 3:
                case 4: {
                    if (QuotedTokenizer.containsOutsideQuotes(s, '{')) {
                        format = new MessageFormat(s);
                    } else {
                        format = new DecimalFormat(s);
                    }
                    break;
                }
                default: {
                    format = new MessageFormat(s);
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown while building the format becomes a
            // GeneratorException quoting the unescaped pattern and the underlying message.
            String msg = StringUtils.format("Invalid pattern/style \"%1%\"\n%2%", s, e.getMessage());
            throw new GeneratorException(msg, this);
        }
    }

    public boolean isEmpty() {
        return true;
    }

    public final boolean isLeaf() {
        // True only when neither exclusion flag is set, that is, when evaluation never drops a
        // value for being blank or empty.
        return !excludeLong && !excludeEmpty;
    }

    public final ListMarker getSeparator() {
        // Created on the first call and returned again on later calls.
        if (outputRef == null) {
            outputRef = new ListMarker(this);
        }
        return outputRef;
    }

    protected Target[] buildSubs(QueryContext qs) throws GeneratorException {
        // Null when the value source has no rules.
        return (valueSource.rules != null) ? valueSource.collectRules(qs) : null;
    }

    /**
     * Formats each non-null entry in place and returns the same array; null entries stay null, and
     * a null or empty array is returned as given. MessageFormat takes its arguments as an array,
     * so each value is placed in a one-element array that is reused across iterations.
     */
    private Object[] formatValues(Object[] list) {
        if ((list != null) && (list.length > 0)) {
            if (format instanceof MessageFormat) {
                // reuse one argument array for all values
                Object[] tmp = new Object[1];
                for (int i = 0; i < list.length; i++) {
                    Object value = list[i];
                    if (value == null) {
                        continue;
                    }
                    tmp[0] = value;
                    list[i] = format.format(tmp);
                }
            } else {
                for (int i = 0; i < list.length; i++) {
                    Object value = list[i];
                    if (value != null) {
                        list[i] = format.format(value);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public boolean test(QueryContext qs) {
        switch (getMode()) {
            case 0:
            case 4: {
                return false;
            }
            case 1: {
                DsmAttribute attr = getFieldRef();
                return (attr != null) ? attr.isMultiValued() : true;
            }
            case 2: {
                return true;
            }
            case 3: {
                return qs.currentContextNode().isList();
            }
            default: {
                return true;
            }
        }
    }

    public String evaluateText(QueryContext qs) throws GeneratorException {
        Object value = null;
        // Mode 2 has no case here, so like unknown modes it leaves value null and the method
        // returns null.
        switch (getMode()) {
            case 0: {
                try {
                    value = qs.evaluate(formulaQuery);
                } catch (FlexQueryException e) {
                    throw FunctionRegistry.wrapException(e, this, FORMULA_LABEL);
                }
                break;
            }
            case 1: {
                if (functionValue != null) {
                    try {
                        value = functionValue.getValue(qs.currentContextNode(), qs);
                    } catch (SyreNixException e) {
                        throw FunctionRegistry.wrapException(e, this, null);
                    }
                }
                if ((format != null) && (value != null)) {
                    value = (format instanceof MessageFormat) ? format.format(new Object[]{value}) : format.format(value);
                }
                break;
            }
            case 3: {
                try {
                    value = qs.currentContextNode().getValue(qs);
                } catch (SyreNixException e) {
                    throw FunctionRegistry.wrapException(e, this, null);
                }
                if ((format != null) && (value != null)) {
                    value = (format instanceof MessageFormat) ? format.format(new Object[]{value}) : format.format(value);
                }
                break;
            }
            case 4: {
                // Only document fields 0, 1 and 2 produce "*"; others give null.
                switch (getDocField()) {
                    case 0:
                    case 1:
                    case 2: {
                        value = "*";
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        if (value == null) {
            return null;
        }
        String text = QueryTypes.toDisplayString(value);
        // Reflowing takes precedence over plain trimming and trims too when trimValues is set.
        // Afterwards excludeLong drops blank text and excludeEmpty drops only text of length 0.
        // With trimming, "  " becomes "" and either flag drops it; without trimming or reflowing,
        // only excludeLong drops it.
        if (normalizeSpace) {
            text = StringUtils.reflowParagraphs(text, trimValues, trimValues);
        } else if (trimValues) {
            text = text.trim();
        }
        if ((excludeLong && StringUtils.isBlank(text))
                || (excludeEmpty && (text.length() == 0))) {
            return null;
        }
        return text;
    }

    /**
     * Multi-value counterpart of evaluateText for modes 1–3; other modes return an empty array.
     * Each value passes through the same format, trimming and exclusion steps, and excluded
     * entries are left out. So three values, one of them blank, with excludeLong set, give a
     * two-element array.
     */
    public String[] evaluateList(QueryContext qs) throws GeneratorException {
        Object[] list = null;
        try {
            switch (getMode()) {
                case 1: {
                    if (functionValue != null) {
                        list = functionValue.getValues(qs.currentContextNode(), qs);
                    }
                    if (format != null) {
                        list = formatValues(list);
                    }
                    break;
                }

                case 2: {
                    list = qs.evaluateSteps(getPaths());
                    if (format != null) {
                        list = formatValues(list);
                    }
                    break;
                }

                case 3: {
                    list = qs.currentContextNode().getValues(qs);
                    if (format != null) {
                        list = formatValues(list);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (SyreNixException e) {
            throw FunctionRegistry.wrapException(e, this, null);
        }
        // A null or empty value list gives StringUtils.EMPTY_ARRAY rather than null.
        if ((list == null) || (list.length == 0)) {
            return StringUtils.EMPTY_ARRAY;
        }
        Vector encoded = new Vector(list.length);
        for (int i = 0; i < list.length; i++) {
            String text = QueryTypes.toDisplayString(list[i]);
            if (normalizeSpace) {
                text = StringUtils.reflowParagraphs(text, trimValues, trimValues);
            } else if (trimValues) {
                text = text.trim();
            }
            if ((excludeLong && StringUtils.isBlank(text))
                    || (excludeEmpty && (text.length() == 0))) {
                continue;
            }
            encoded.add(text);
        }
        return (String[]) encoded.toArray(new String[encoded.size()]);
    }
}
