/*
 * Produces the text of a value item in one of several modes: a compiled formula (0), an attribute
 * of the current node (1), values reached through paths (2), the current node's own value (3) or a
 * user field (4). setup() must run first. It reads the trim, reflow and skip-blank flags, compiles
 * the formula, and for modes 1 to 3 builds a java.text Format from the pattern and a value type.
 * getText() yields one string and getTextLines() an array, and both apply the formatter and then
 * the same reflow, trim and blank rules.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.elements.Attribute;
import com.syrenix.elements.ElementType;
import com.syrenix.locator.LocationPath;
import com.syrenix.template.ListMarker;
import com.syrenix.template.ReferenceElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.PatternFormat;
import com.syrenix.ui.QuotedTokenizer;
import com.syrenix.ui.StringUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Vector;

public class FormattedValue extends ReferenceElement
    implements ContentProvider
{
    /**
     * The value helper compiles this item's conditional expressions and is what getRenderer()
     * returns.
     */
    public FormattedValue(KitGenerator owner)
    { valueHelper = new ValueTest(owner, this); }


/* QueryGOMElement
/*****************/

    public QueryElement getRenderer()
        { return valueHelper; }

    public void setup()
        throws SyreNixException
    {
    // Nothing is set up when isEnabledFlag() is true.
    if (isEnabledFlag())
        return;


        super.setup();

        // Determine general flags
        trimResult = format.getBoolean(304152577);
        // Together with trimResult, these flags are boolean options of format that control
        // trimming, paragraph reflow and dropping blank text in getText() and getTextLines().
        encodeOutput = format.getBoolean(304152578);
        skipBlank = format.getBoolean(304152579);

        // Compile conditional expressions
        valueHelper.initialize();

        // Compile the formula or prepare the value format
        switch (getMode())
        {
        // Mode 0 needs only the compiled formula, so no formatter is built for it.
        case 0:
            formulaQuery = valueHelper.compileExpression(
                getFormula(), "at Formula Expression");

            break;

        case 1: {
            String pattern = getPattern();

            // Mode 1 takes the format style from the attribute's value type, or 0 when no
            // attribute is set, which leaves formatter null.
            if (pattern != StringUtils.EMPTY)
            {
            Attribute attr = getAttribute();
            setFormat(pattern, (attr != null) ? attr.getValueType(): 0);
        }
        }
        break;

        case 2:
        try {
            String pattern = getPattern();

            // Mode 2 uses the value type common to the context type and all paths. A
            // FlexQueryException from that lookup is reported as a GeneratorException.
            if (pattern != StringUtils.EMPTY)
            setFormat(pattern, LocationPath.commonType(getContextType(), getPaths()));
        }
        catch (FlexQueryException e)
          { throw new GeneratorException(e, this);
        }
        break;

        case 3: {
            String pattern = getPattern();

            if (pattern != StringUtils.EMPTY)
            {
            // Mode 3 uses the context type's value type, again 0 when there is no context type.
            ElementType classTest = getContextType();
            setFormat( pattern, (classTest != null) ? classTest.getValueType(): 0 );
        }
        }
        break;
        }
    } // setup


/* Getters
/**********/

    private void setFormat(String pattern, int style)
        throws SyreNixException
    {
        // Do not create any objects, if default format is to be applied
        if (style == 0 || style == 1)
            return;


        // Styles 0 and 1 return before this point, so formatter stays null and values are later
        // turned into text with toString().
        try {
        // The unescaped pattern is what both the formatter and any error message receive.
        pattern = StringUtils.unescapeJava(pattern, false);

        switch (style)
        {
        // For styles 3 and 4, a '{' outside quotes selects MessageFormat. For example,
        // "{0,number,#.##}" becomes a MessageFormat, while "#,##0.00" becomes a DecimalFormat.
        case 3:
        case 4:
            // Use {} based message format, if the pattern seems to request it
            if (QuotedTokenizer.containsOutsideQuotes(pattern, '{'))
                    {
                    formatter = new MessageFormat(pattern);
                }
                else
                    formatter = new DecimalFormat(pattern);
                break;

        case 5:
                formatter = new PatternFormat(pattern);
                break;

        case 6:
        case 7:
        case 8:
        formatter = ArrayUtil.createFormat(style, pattern);
            break;

        // Any other style falls back to MessageFormat.
        default:
            formatter = new MessageFormat(pattern);
        }
    }
    catch (IllegalArgumentException ex) {
        // The java.text constructors throw IllegalArgumentException for malformed patterns. Here
        // it becomes a GeneratorException whose text shows the pattern and the library message.
        pattern = StringUtils.format("Invalid pattern/style \"%1%\"\n%2%",
            pattern, ex.getMessage());
        throw new GeneratorException(pattern, this);
        }
    } // setFormat


    public boolean hasContent()
        { return true; }


    /**
     * Returns true exactly when blank results are kept rather than skipped.
     */
    public final boolean isEmpty()
        { return !skipBlank; }


    public final ListMarker getSeparator() {
        // The separator marker is created on first request and then reused.
        if (helperCache == null)
            helperCache = new ListMarker(this);

        return helperCache;
    }


/* Public methods
/*****************/

    // Evaluate Link Target and get Target Coordinates
    protected LinkTarget[] getLinkTargets(GeneratorContextImpl ictx)
      throws GeneratorException
    {
    // Returns null when the value helper has no items; otherwise returns the targets it evaluates.
    return
        (valueHelper.items != null) ?
            valueHelper.evaluateItems(ictx): null;

    } // getLinkTargets


    private Object[] formatValues(Object[] vals)
    {
    // Null or empty input comes back as is. Otherwise the array is overwritten in place: each
    // non-null entry is replaced by its formatted string, and null entries stay null.
    if (vals == null || vals.length <= 0)
        return vals;

    Object val;

        // MessageFormat formats an argument array, so each value is wrapped in a reused
        // one-element array. Other formats take the value directly.
        if (formatter instanceof MessageFormat)
        {
        Object[] temp = new Object[1];

        for (int pos = 0; pos < vals.length; pos++)
            {
        if ((val = vals[pos]) != null)
            {
            temp[0] = val;
            vals[pos] = formatter.format(temp);
        }
        }
        }
        else
        {
        for (int pos = 0; pos < vals.length; pos++)
            {
        if ((val = vals[pos]) != null)
            vals[pos] = formatter.format(val);
        }
        }

    return vals;
    }



/* ContentProvider
/******************/

    public boolean usesNodeCopy(GeneratorContextImpl ictx)
    {
        // Modes 0 and 4 never need a node copy. Mode 1 needs one for a multi-valued attribute or
        // when no attribute is set. Mode 2 and unknown modes always need one, and mode 3 needs one
        // whenever the current node is itself a copy.
        switch (getMode())
        {
        case 0:
        case 4:
            return false;

        // Obtain values of the attribute
        case 1: {
            Attribute attr = getAttribute();
            return (attr != null) ? attr.isMultiValued(): true;
        }

        // Obtain values from path
        case 2:
            return true;

        // Use text (string, number) of the node
        case 3:
            return ictx.getCurrentNode().isCopied();

        default:
            return true;
        }
    }


    public String getText(GeneratorContextImpl ictx)
        throws GeneratorException
    {
    Object result = null;

        // Mode 2 has no case here, so result stays null and getText returns null for it.
        switch (getMode())
        {
        case 0:
            try
              { result = ictx.evaluateToString(formulaQuery); }

            catch (FlexQueryException ex)
            { throw ImageUtils.wrapGeneratorException(ex, this,
                "at Formula Expression"); }

            break;

        // Obtain values of the attribute
        case 1:
        try {
            GOMElementImpl node = ictx.getCurrentNode();
            result = node.evaluateAttrValue(ictx, getAttribute());

            // A formatter is applied only to a non-null value, wrapped in an array when the
            // formatter is a MessageFormat.
            if (formatter != null && result != null)
            {
            if (formatter instanceof MessageFormat)
                result = formatter.format( new Object[] { result } );
            else
                result = formatter.format(result);
        }
        }
        catch (SyreNixException ex)
          { throw ImageUtils.wrapGeneratorException(ex, this, null); }

        break;

        // Use text (string, number) of the node
        case 3:
        try {
            GOMElementImpl node = ictx.getCurrentNode();
            result = node.getValue(ictx);

            if (formatter != null && result != null)
            {
            if (formatter instanceof MessageFormat)
                result = formatter.format( new Object[] { result } );
            else
                result = formatter.format(result);
        }
        }
        catch (SyreNixException ex)
          { throw ImageUtils.wrapGeneratorException(ex, this, null); }

        break;

        // Obtain user fields
        case 4:
            // Field types 0, 1 and 2 render as "*"; other field types leave result null.
            switch (getFieldType ())
            {
            case 0:
            case 1:
            case 2:
                result = "*";
                break;

            default:
                break;
            }
        }

    if (result == null)
            return null;


    String text = result.toString();

        // Reflow runs before trimming, so the blank check sees the reflowed text.
        if (encodeOutput)
            text = StringUtils.reflowParagraphs(text);

        // Trim before making blank check
    String trimmed = text.trim();

        // Example: with skipBlank set, "   " trims to empty and yields null. With trimResult set,
        // " a " yields "a"; without it, " a " is returned unchanged.
        if (trimmed.length() == 0 && skipBlank)
        return null;


    return (trimResult ? trimmed: text);
    } // getText


    public String[] getTextLines(GeneratorContextImpl ictx)
      throws GeneratorException
    {
    Object[] results = null;

    try {
        // Modes other than 1, 2 and 3 leave results null, which yields an empty array below.
        switch (getMode())
        {
        // Obtain values from the list of attributes
        case 1:
        results = ictx.getCurrentNode().evaluateAttrValues(
            ictx, getAttribute());

            if (formatter != null)
            results = formatValues(results);

        break; // from switch

        // Obtain values from the path
        case 2: {
        // Only mode 2 tests for null before formatting; in modes 1 and 3, formatValues() itself
        // returns a null array unchanged.
        results = ictx.evaluateAll(getPaths());

            if (formatter != null && results != null)
            results = formatValues(results);

        break; // from switch
        }

        // Use text (array of values) of the node
        case 3:
        results = ictx.getCurrentNode().getValues(ictx);

            if (formatter != null)
            results = formatValues(results);

        } // switch ( getMode () )
    }
    catch (SyreNixException ex)
      { throw ImageUtils.wrapGeneratorException(ex, this, null); }

    // Nothing selected
    if (results == null || results.length == 0)
        return StringUtils.EMPTY_ARRAY;

    Object obj;
    Vector textArray = new Vector(results.length);

        for (int pos=0; pos < results.length; pos++)
        {
        String text, trimmed;

        if ((obj = results[pos]) != null)
            {
        text = obj.toString();

            if (encodeOutput)
                text = StringUtils.reflowParagraphs(text);

            // Trim before making blank check
            trimmed = text.trim();
        }
        else { // empty values
                // A null value counts as an empty string, so it is dropped when skipBlank is set
                // and kept as "" otherwise.
                text = trimmed = StringUtils.EMPTY;
        }

        if (trimmed.length () > 0
                || !skipBlank)
            textArray.add (trimResult ? trimmed: text);
        }

    // The array is sized to the vector, so toArray fills and returns this same array.
    String[] textLines = new String[ textArray.size () ];

        return (String[]) textArray.toArray (textLines);
    } // getTextLines()


/* Private methods/members
/**************************/

    private Format formatter = null;
    private boolean trimResult;
    private boolean encodeOutput;
    private boolean skipBlank;

    private ValueTest valueHelper;
    private FlexQuery formulaQuery;

    private ListMarker helperCache = null;
}
