package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.settings.BaseElement;
import com.syrenix.settings.PropertyChooser;

import java.io.IOException;

/**
 * Style object.
 */
public class Style
    extends BaseElement
    implements Cloneable, Comparable {

    /**
     * Obtained from a throwaway instance, so initializing this class runs the full Style
     * constructor once.
     */
    public static final Class styleClass
        = (new Style()).getClass();

// The style type: 0 - paragraph style, 1 - character style
    private int styleType;
    private BindingSet properties;

// Next style name before the last change
    String previousName;

    private boolean locked = false;
    private boolean notInherited = false;

    public Style parentStyle = null;

/**
 * Creates a new style object.
 */
    public Style() {
        properties =
            new BindingSet(StyleConstants.styleFormatDescriptors,
                StyleConstants.styleGroupDescriptors);
        properties.setOption(16777216);

        styleType = 0;
        properties.setOption(50331648);

        properties.renameItem(34668545,
            "text.font.size");
        properties.setOption(34668546);
        properties.clearOption(34668544);
    }

    /**
     * Copy constructor. The properties are cloned, so the copy and the source never share
     * bindings. The name and next-style name live in those properties and are carried over, but
     * parentStyle and previousName are not.
     */
    private Style(Style style) {
        styleType = style.styleType;
        properties = (BindingSet)style.properties.clone();
        // Must run after properties is assigned, because it also writes the lock flag into them. A
        // copy therefore always starts unlocked.
        setLocked(false);

        notInherited = style.notInherited;
    }

    public Object clone() {
        return new Style(this);
    }

    public String toString() {
        String str = getName();
        // A style with an empty name is shown as "???".
        return str.length() > 0 ? str : "???";
    }

    /**
     * Orders styles by name, ignoring case. Two different styles whose names differ only in case
     * compare as 0. Any argument that is not a Style throws ClassCastException.
     */
    public int compareTo(Object obj) {
        return getName().compareToIgnoreCase(((Style)obj).getName());
    }

    /**
     * Returns the style name.
     * @return the style name
     */
    public final String getName() {
        return properties.getString(201326593);
    }

    /**
     * Changes the style name.
     * @param name the new style name
     */
    public final void setName(String name) {
        properties.setValue(201326593, name);
    }

    /**
     * Returns the style type.
     * @return the style type: 0 (paragraph style) or 1 (character style)
     */
    public final int getType() {
        return styleType;
    }

    /**
     * Changes the style type.
     * @param type the new style type: 0 (paragraph style) or 1 (character style)
     */
    public final void setType(int type) {
        styleType = type;
    }

    public final String getNextStyleName() {
        return properties.getString(201326594);
    }

    public final void setNextStyleName(String value) {
        // Records the value held before this call, even when the new value is the same.
        previousName = properties.getString(201326594);
        properties.setValue(201326594, value);
    }

    /**
     * Returns if the style is locked.
     * @return true if the style is locked, false otherwise
     */
    public final boolean isLocked() {
        return locked;
    }

    /**
     * Locks/unlocks the style.
     * @param value true to lock the style, false to unlock it
     */
    public final void setLocked(boolean value) {
        locked = value;
        // The lock is kept both in the field and as a flag in properties, so it is written out
        // with them; readStyle restores the field from that flag.
        properties.setBoolean(201326595, value);
    }

    public final boolean isNotInherited() {
        return notInherited;
    }

    public final void setNotInherited(boolean value) {
        notInherited = value;
        properties.setBoolean(201326596, value);
    }

    final Style getEffectiveStyle() {
        // The parent is used only when one is set and inheritance is not switched off.
        return parentStyle == null || notInherited ?
            this : parentStyle;
    }

// Style property operations

    public final BindingSet getProperties() {
        return properties;
    }

    public final Object getProperty(int propertyId) {
        // A sub-property is an id in group 0x4200000 with non-zero 0xf00 bits. For example,
        // 0x4200100 falls back to base 0x4200000 when that base is present.
        if ((propertyId & 0x7ff00000) == 69206016 &&
                (propertyId & 0xf00) != 0) {
            // a sub-property falls back to the value of its base property
            int settingId = propertyId & ~0xf00;
            if (hasProperty(settingId)) {
                // For a locked character style, hasProperty reports false, so the sub-property's
                // own stored value is returned instead.
                return getProperty(settingId);
            }
        }
        return properties.getValue(propertyId);
    }

    public final boolean hasProperty(int propertyId) {
        // A locked character style reports no properties at all, although getProperty still
        // returns stored values.
        if (locked && styleType == 1) {
            return false;
        }

        // a sub-property is present when its base property is present
        if ((propertyId & 0x7ff00000) == 69206016 &&
                (propertyId & 0xf00) != 0) {
            int settingId = propertyId & ~0xf00;
            if (properties.isAvailable(settingId)) {
                return true;
            }
        }

        return properties.isAvailable(propertyId);
    }

    public final boolean isPropertySet(int propertyId) {
        return hasLocalProperty(propertyId);
    }

    public final boolean hasLocalProperty(int propertyId) {
        if (locked && styleType == 1) {
            return false;
        }

        // a sub-property is present when its base property is present
        if ((propertyId & 0x7ff00000) == 69206016 &&
                (propertyId & 0xf00) != 0) {
            int settingId = propertyId & ~0xf00;
            if (properties.isAvailable(settingId)) {
                return true;
            }
        }

        return properties.isAvailable(propertyId);
    }

    public final PropertyChooser getFormat() {
        return properties.getParent();
    }

    public final void setFormat(PropertyChooser format) {
        properties.setParent(format);
    }

    public void setPropertyValues(int propertyId, Object [ ] values) {
        properties.onEvent(propertyId, values);
    }

// Reading from TemplateTokenizer
    void readStyle(TemplateTokenizer tz)
        throws TemplateException,IOException {
        // The current token must be PAR_STYLE or CHAR_STYLE. Any other token is passed to
        // syntaxError.
        String token = tz.tokenText();
        if (token.equals("PAR_STYLE")) {
            styleType = 0;
        } else if (token.equals("CHAR_STYLE")) {
            styleType = 1;
        } else {
            tz.syntaxError();
        }

        tz.readInto(properties);

        // The fields are resynced from the loaded flags, bypassing the setters, so they match what
        // was read.
        locked = properties.getBoolean(201326595);
        notInherited = properties.getBoolean(201326596);
    }

// Writing to AttributeWriter
    void writeStyle(AttributeWriter out) {
        // Any type other than 0 is written as CHAR_STYLE.
        String tag = (styleType == 0) ?
            "PAR_STYLE" :
            "CHAR_STYLE";
        out.writeAttributeSet(properties, tag);
    }
}
