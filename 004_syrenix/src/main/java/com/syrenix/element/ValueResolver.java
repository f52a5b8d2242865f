/*
 * Extends Form so that property lookups can fall back on styles referenced by two of its own
 * items, a primary and a secondary reference, and can derive a height and its percentage from each
 * other. isSourceBound and getSourceValue follow the same decision path, so a key reported as
 * bound is answered from the same source. Lookups that need a template read the context field.
 * evaluateWith sets that field for a single read, and events of kinds 2 and 4 set it from their
 * data. handleEvent also rebinds items of type 100 to the styles of a style sheet, converts float
 * values between length units and fills in defaults.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.LengthUnit;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Item;
import com.syrenix.option.settings.Option;

import java.util.Collection;

/**
 * Form that resolves property values through primary and secondary style references.
 */
public class ValueResolver extends Form
{
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Local Data Members
    //----------------------------------------------------------------------------------------------------------------------------------------------

    protected DocTemplate context = null; // Template used for lookups; set by evaluateWith() and context updates

    /**
     * These three references are looked up by key in init and stay null until init runs.
     */
    private ExprElement primaryRef; // primary style reference
    private ExprElement secondaryRef; // secondary style reference
    private ValueElement percentRef; // percentage value used to compute the effective height

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------------------------------------------------------------------------------

    public ValueResolver() {
        super();
    }


    public ValueResolver(ValueElement[] items) {
        super(items);
    }

    public ValueResolver(ValueElement[] items, Item[] otherItems) {
        super(items, otherItems);
    }

    public ValueResolver(ValueElement[][] items) {
        super(items);
    }

    public ValueResolver(ValueElement[][] items, Item[][] otherItems) {
        super(items, otherItems);
    }

    protected ValueResolver(ValueResolver src) {
        super(src);
    }


    //**************************************************C******************************************************************************
    //  ***>>> Overriding Form Methods <<<***
    //**************************************************E******************************************************************************

    //----------------------------------------------------------------------------------------------------------------------------------------------

    protected void init() {
        // The casts assume these keys hold an ExprElement, an ExprElement and a ValueElement
        // respectively.
        primaryRef = (ExprElement) getItem(16777216);
        secondaryRef = (ExprElement) getItem(50331648);
        percentRef = (ValueElement) getItem(34668546);
    }

    /**
     * Enables the item of this key (a style reference such as 16777216 or 50331648), so it is
     * listed among the entries as addItem lists an item enabled before it is added.
     */
    public void setFlags(int key) {
        Option item = getItem(key);
        item.setEnabled(true);
        addEntry(item);
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // clone/copyFor

    public Object clone() {
        // Both clone and copyFor build the copy through the copy constructor. copyFor ignores its
        // parent, and the context field is not carried over, so a copy starts with a null context.
        return new ValueResolver(this);
    }

    public Object copyFor(TemplateParseContext parent) {
        return new ValueResolver(this);
    }

//----------------------------------------------------------------------------------------------------------------------------------------------

    public boolean isMatch(int teShape, int shape) {
        // A shape of 0 never matches. The masks in DocProperties.maskLevels are tried in order,
        // and the first mask that covers every bit of shape decides: the result is whether
        // teShape, cut down to that mask, equals shape. If no mask covers shape, the result is
        // false. Example with mask 0x0F: shape 0x05 and teShape 0x35 give 0x35 & 0x0F = 0x05, a
        // match, while teShape 0x37 gives 0x07, no match.
        if (shape != 0) {
            int propMask;
            for (int maskIndex = 0; maskIndex < DocProperties.maskLevels.length; maskIndex++) {
                propMask = DocProperties.maskLevels[maskIndex];
                if ((shape & propMask) == shape) // mask match?
                    return ((teShape & propMask) == shape); // Match if property value matches
            }
        }
        return (false);
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
// getNodeAt(exprId) - Returns the value stored for exprId if it is a Style, otherwise null

    public final Style getNodeAt(int exprId) {
        // The instanceof test also filters out null or a raw non-Style value, so callers get
        // either a Style or null.
        Object node = getValueAt(exprId);
        return ((node instanceof Style) ? (Style) node : null);
    }


    //----------------------------------------------------------------------------------------------------------------------------------------------
    // isSourceBound(propKey) - Overridden to look up the referenced styles.

    public boolean isSourceBound(int propKey)
    //------------------------------------------------------
    {
        // Only the bits under 0x7f000000 choose the branch. Example: 34668545 & 0x7f000000 is
        // 33554432, so that key takes the first case.
        switch (propKey & 0x7f000000) {
            case 33554432:
                // The height key counts as bound only while the percentage item holds a value;
                // otherwise it falls through to the style lookups below. The percentage key is
                // always bound because getSourceValue can always compute it.
                if (propKey == 34668545) {
                    if (percentRef != null && percentRef.hasValue()) // Bound if the percent is set
                        return (true);
                }
                else if (propKey == 34668546) {
                    return (true);
                }

                if (primaryRef != null && primaryRef.hasValue())
                {
                    Style primaryStyle = (Style) primaryRef.getStoredValue();
                    // If the primary style is locked and a Style is stored under the secondary
                    // key, that style alone gives the answer, even when the answer is false. With
                    // no such style, the locked primary is still consulted.
                    if (primaryStyle.isLocked()) // A locked primary style defers to the secondary style, if any
                    {
                        Style secondaryStyle = getNodeAt(50331648);
                        if (secondaryStyle != null)
                            return (secondaryStyle.hasPropertyWith(propKey, context));
                    }
                    if (primaryStyle.hasPropertyWith(propKey, context))
                        return (true);
                }
                if (secondaryRef != null && secondaryRef.hasValue())
                {
                    // The secondary reference is consulted only when the int stored at 1879048192
                    // is not 8.
                    if (getIntAt(1879048192) != 8) {
                        Style secondaryStyle = (Style) secondaryRef.getStoredValue();
                        if (secondaryStyle.hasPropertyWith(propKey, context))
                            return (true);
                    }
                }
                break;
            case 67108864: // Only the secondary style is consulted here
                // Here isBound is asked without the template context.
                if (secondaryRef != null && secondaryRef.hasValue()) {
                    Style secondaryStyle = (Style) secondaryRef.getStoredValue();
                    if (secondaryStyle.isBound(propKey))
                        return (true);
                }
                break;
        }

        // Anything not settled above falls back to the Form's own binding.
        return (super.isSourceBound(propKey));
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
// getSourceValue(key) - Overridden to look up the referenced styles and compute the effective height values.

    public Object getSourceValue(int propKey)
    //-----------------------------------------------------
    {
        // Follows isSourceBound branch for branch, so a key reported as bound is read from the
        // source that made it bound.
        switch (propKey & 0x7f000000) {
            case 33554432:
                if (propKey == 34668545) // Compute 'height' out of the percentage
                {
                    // The height is a percentage of the template scale, or of 10 when no context
                    // is set. Example: a percentage of 50 with a scale of 600 gives 600 * 50 / 100
                    // = 300 before ArrayUtil.round, and 5 with no context. Without a percentage
                    // value, the height key falls through to the style lookups.
                    if (percentRef != null && percentRef.hasValue()) {
                        float height = ((Number) percentRef.getStoredValue()).floatValue(); // Percent
                        float pageWidth = (context != null ? context.getScale() : 10.0F);

                        // Percentage of the page width
                        return (new Float(ArrayUtil.round((pageWidth * height) / 100)));
                    }
                }
                else if (propKey == 34668546) // Compute the percentage out of 'height'
                {
                    // The reverse conversion: a height of 300 with a scale of 600 gives 300 / 600
                    // * 100 = 50. The division is done in float, so a scale of 0 does not throw.
                    float height = getFloatAt(34668545);
                    float pageWidth = (context != null ? context.getScale() : 10.0F);

                    // Height as a percentage of the page width
                    return (new Float(ArrayUtil.round((height / pageWidth) * 100)));
                }

                if (primaryRef != null && primaryRef.hasValue()) {
                    Style primaryStyle = (Style) primaryRef.getStoredValue();
                    // Same lock rule as isSourceBound: a locked primary defers entirely to a Style
                    // stored under the secondary key and returns that style's value whether or not
                    // it has the property.
                    if (primaryStyle.isLocked()) {
                        Style secondaryStyle = getNodeAt(50331648);
                        if (secondaryStyle != null)
                            return (secondaryStyle.getPropertyWith(propKey, context));
                    }
                    if (primaryStyle.hasPropertyWith(propKey, context))
                        return (primaryStyle.getPropertyWith(propKey, context));
                }
                if (secondaryRef != null && secondaryRef.hasValue())
                {
                    if (getIntAt(1879048192) != 8) {
                        Style secondaryStyle = (Style) secondaryRef.getStoredValue();
                        if (secondaryStyle.hasPropertyWith(propKey, context))
                            return (secondaryStyle.getPropertyWith(propKey, context));
                    }
                }
                break;
            case 67108864:
                if (secondaryRef != null && secondaryRef.hasValue()) {
                    Style secondaryStyle = (Style) secondaryRef.getStoredValue();
                    // Returns the secondary style's stored value without the template context,
                    // unlike the first group.
                    if (secondaryStyle.isBound(propKey))
                        return (secondaryStyle.getValueAt(propKey));
                }
                break;
        }

        // Keys not answered above get the Form's own value.
        return (super.getSourceValue(propKey));
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
// Evaluates a value with the given template set as context for the duration of the call.

    final Object evaluateWith(int styleRef, DocTemplate style) {
        // Overwrites context for the read and sets it to null afterwards, so a context left by an
        // earlier event of kind 2 or 4 is gone once this returns.
        this.context = style;

        Object value = getValueAt(styleRef);
        this.context = null;

        return (value);
    }


    //----------------------------------------------------------------------------------------------------------------------------------------------
// getDefaultValue: The option with key 34603009 takes its default from the value 219152385

    public Object getDefaultValue(Option optDef) {
        return (optDef.getKey() != 34603009) ? super.getDefaultValue(optDef) : getValueAt(219152385);
    }


    //**************************************************C******************************************************************************
    //  ***>>> Overriding Notifications <<<***
    //**************************************************E******************************************************************************

    //-----------------------------------------------------------------------------------------------------------------------------
    // handleEvent : Converts units, rebinds style references to a style sheet, and sets defaults on version events.

    public void handleEvent(int eventType, Object[] data)
    //---------------------------------------------------------
    {
        Style compStyle;
        Object compValue;

        // The layout of data depends on the kind: kind 0 carries two LengthUnits, kind 1 a
        // StyleSheet, kinds 2 and 4 a DocTemplate, and kind 9 an Integer. Other kinds are ignored.
        switch (eventType) {
            case 0:
                convertFloats((LengthUnit) data[0], (LengthUnit) data[1]);
                break;

            case 1:
                StyleSheet styleSheet = (StyleSheet) data[0];

                // Only items of type 100 are rebound. A bound style is matched first by name and
                // kind, then by its extra key. When neither match is found, the value is cleared
                // but the name is kept as the raw value.
                for (ValueElement compEl : (Collection<ValueElement>) getItems()) {
                    if (compEl.getType() == 100) {
                        if (compEl.hasValue()) {
                            compStyle = (Style) compEl.getStoredValue();
                            String styleName = compStyle.getName();
                            int valueType = compStyle.getKind();

                            Style sheetStyle = styleSheet.getByNameAndType(styleName, valueType);
                            if (sheetStyle == null)
                                sheetStyle = styleSheet.getByKeyAndType(compStyle.getExtra(), valueType);
                            if (sheetStyle != null) {
                                compEl.storeValue(sheetStyle);
                            }
                            else // Keep only the style name
                            {
                                compEl.clearValue();
                                compEl.setRawValue(styleName);
                            }
                        }
                        else // No style bound - look up the raw name
                        {
                            // An unbound item whose raw value is a String is looked up by that
                            // name and the item's rank, which lets a name kept by the branch above
                            // be bound again by a later sheet.
                            compValue = compEl.getRawValue();
                            if (compValue instanceof String) {
                                Style sheetStyle = styleSheet.getByNameAndType((String) compValue, ((ExprElement) compEl).getRank());
                                if (sheetStyle != null)
                                    compEl.storeValue(sheetStyle);
                            }
                        }
                    }

                } // for
                break;

            case 2:
                // Sets context for later lookups and takes the sheet from the template state. A
                // stored Style is found again by name and kind; any other stored value is cast to
                // String and used as a key with the item's rank. Unlike kinds 1 and 4, a miss
                // clears the value without keeping the name.
                context = (DocTemplate) data[0];
                styleSheet = context.getTemplateState().getDocSettingsValue();

                for (ValueElement compEl : (Collection<ValueElement>) getItems()) {
                    if (compEl.getType() == 100 && compEl.hasValue()) {
                        compValue = compEl.getStoredValue();
                        Style compRef;

                        if (compValue instanceof Style) {
                            compRef = (Style) compValue;
                            compStyle = styleSheet.getByNameAndType(compRef.getName(), compRef.getKind());
                        }
                        else
                            compStyle = styleSheet.getByKeyAndType((String) compValue, ((ExprElement) compEl).getRank());

                        if (compStyle != null)
                            compEl.storeValue(compStyle);
                        else
                            compEl.clearValue();

                    } // if
                } // for
                break;

            case 4:
                // Works like kind 1, but only for stored Style values and only by name and kind,
                // with no fallback to the extra key; unbound items and non-Style values are left
                // alone. context is replaced here as well.
                context = (DocTemplate) data[0];
                styleSheet = context.getTemplateState().getDocSettingsValue();

                for (ValueElement compEl : (Collection<ValueElement>) getItems()) {
                    if (compEl.getType() == 100 && compEl.hasValue()) {
                        compValue = compEl.getStoredValue();
                        if (compValue instanceof Style) {
                            compStyle = (Style) compValue;
                            String styleName = compStyle.getName();
                            Style sheetStyle = styleSheet.getByNameAndType(styleName, compStyle.getKind());
                            if (sheetStyle != null) {
                                compEl.storeValue(sheetStyle);
                            }
                            else // Keep only the style name
                            {
                                compEl.clearValue();
                                compEl.setRawValue(styleName);
                            }
                        }
                    } // if
                } // for
                break;

            case 9:
                // Set defaults for values not present
                if (((Integer) data[0]).intValue() == 256) {
                    if (!hasValue(100663297))
                        setIntValue(100663297, 1);

                    if (!hasValue(134217729))
                        setIntValue(134217729, 1);

                    if (!hasValue(268435460))
                        setIntValue(268435460, 1);
                }
                break;

        } // switch

    } // handleEvent

}
