/*
 * A mutable style record used both as a builder read from template attributes and as a registry
 * key. load, setFontSize and computeHash keep a hash that equals compares first, and all three mix
 * fields in the same order, so equal styles built in different ways get the same hash. Code that
 * changes fields directly must call computeHash before a registry lookup. appendCss and toString
 * render the style as CSS declarations, which the registry writes into class rules.
 */
package com.syrenix.html;

import com.syrenix.option.settings.Attributes;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.awt.Color;

/**
 * Represents a complete text style definition for HTML CSS rendering.
 */
final class TextStyle extends StyleKey {

    private static final String monospaceFamily = "monospace";

    private static final String sansSerifFamily = "sans-serif";

    private static final String serifFamily = "serif";

    private static final String[] monospaceFamilies = {
        "courier", monospaceFamily,
    };

    private static final String[] sansSerifFamilies = {
        "arial", "helvetica", "verdana", sansSerifFamily, "sansserif",
    };

    private static final String[] serifFamilies = {
        "times", serifFamily,
    };

    /**
     * Copied from fixedFontSizes: true writes sizes in pt, false writes percentages of the
     * enclosing base size.
     */
    private boolean pointUnits; // Map font sizes to points.
    String fontName; // Font face/family.
    /**
     * 0 means no size rule; in percentage mode a 100% size is also stored as 0.
     */
    int fontSize; // Font size. Point or percentage.
    float fontSizeFactor; // Actual font size.
    private Boolean italic, bold, underline, lineThrough;
    private Color color, backgroundColor;

    private boolean important; // Rules declared important.


    TextStyle(HtmlGenerator options) {
        pointUnits = options.fixedFontSizes;
    }

    void applyTo(StyleSheet state) {
        // Once a registry holds this object, the shared builder is replaced so later loads cannot
        // change a registered key.
        if (state.colorBuilder == this)
            state.colorBuilder = new TextStyle(state.settings);
    }

    void load(HtmlRenderer problems, Attributes tags, boolean inherit) {
        int hash = 0;

        // Read style tags.
        if (tags.isBound(34603009)) {
            // Every property is either read and mixed into the hash or reset, so nothing from the
            // previous load of this reused builder survives.
            fontName = tags.getStringAt(34603009);
            hash = 1072693279 + fontName.hashCode();
        } else
            fontName = null;
        if (tags.isBound(34668545)) {
            fontSizeFactor = tags.getFloatAt(34668545);
            if (pointUnits)
                fontSize = ArrayUtil.roundToInt
                    (fontSizeFactor * problems.sizeScale);
            else { // Percentage units.
                // Example: base size 10 and factor 12 give 120%; factor 10 gives exactly 100 and
                // is stored as 0, so no size rule is emitted.
                fontSize = ArrayUtil.roundToInt
                    (fontSizeFactor * 100 / problems.currentBaseSize);
                if (fontSize == 100)
                    fontSize = 0;
            }
            if (fontSize != 0)
                hash = 31 * (31 * hash + 34668544) + fontSize;
        } else
            fontSizeFactor = fontSize = 0;
        if (tags.isBound(34734082)) {
            italic = (Boolean) tags.getValueAt(34734082);
            hash = 31 * (31 * hash + 34734082) + italic.hashCode();
        } else
            italic = null;
        if (tags.isBound(34734081)) {
            bold = (Boolean) tags.getValueAt(34734081);
            hash = 31 * (31 * hash + 34734081) + bold.hashCode();
        } else
            bold = null;
        if (tags.isBound(35651585)) {
            underline = (Boolean) tags.getValueAt(35651585);
            hash = 31 * (31 * hash + 35651585) + underline.hashCode();
        } else
            underline = null;
        if (tags.isBound(35651586)) {
            lineThrough = (Boolean) tags.getValueAt(35651586);
            hash = 31 * (31 * hash + 35651586) + lineThrough.hashCode();
        } else
            lineThrough = null;
        if (tags.isBound(36700161)) {
            color = tags.getColorAt(36700161);
            hash = 31 * (31 * hash + 36700161) + color.hashCode();
        } else
            color = null;
        // The background colour is taken only when the flag attribute is true and the colour
        // attribute is bound.
        if (tags.getBooleanAt(36700162) &&
            tags.isBound(36700163)) {
            backgroundColor = tags.getColorAt(36700163);
            hash = 31 * (31 * hash + 36700163) +
                backgroundColor.hashCode();
        } else
            backgroundColor = null;

        this.important = inherit;
        // important is mixed in only when some property is set, so a style with no properties
        // keeps hash 0, which isEmpty depends on.
        if (hash != 0)
            hash = 31 * hash + (important ? Boolean.TRUE : Boolean.FALSE).hashCode();
        this.hash = hash;
    }

    void setFontSize(int size) {
        clearFields();
        fontSize = size;
        // 1074724864 is 31 × 34668544, so this hash equals the one computeHash gives for a style
        // holding only this size.
        if (size != 0)
            hash = 1074724864 + size;
        if (hash != 0)
            hash = 31 * hash + (important ? Boolean.TRUE : Boolean.FALSE).hashCode();
    }

    /**
     * Must mix fields in the same order and with the same constants as load, or equal styles would
     * get different hashes and the registry would not match them.
     */
    public void computeHash() {
        int hash = 0;

        if (fontName != null)
            hash = 1072693279 + fontName.hashCode();
        if (fontSize != 0)
            hash = 31 * (31 * hash + 34668544) + fontSize;
        if (italic != null)
            hash = 31 * (31 * hash + 34734082) + italic.hashCode();
        if (bold != null)
            hash = 31 * (31 * hash + 34734081) + bold.hashCode();
        if (underline != null)
            hash = 31 * (31 * hash + 35651585) + underline.hashCode();
        if (lineThrough != null)
            hash = 31 * (31 * hash + 35651586) + lineThrough.hashCode();
        if (color != null)
            hash = 31 * (31 * hash + 36700161) + color.hashCode();
        if (backgroundColor != null)
            hash = 31 * (31 * hash + 36700163) +
                backgroundColor.hashCode();
        if (hash != 0)
            hash = 31 * hash + (important ? Boolean.TRUE : Boolean.FALSE).hashCode();
        this.hash = hash;
    }

    void clearFields() {
        fontName = null;
        italic = bold = underline = lineThrough = null;
        color = backgroundColor = null;
        important = false;
        hash = 0;
        fontSizeFactor = fontSize = 0;
    }

    public boolean equals(Object object) {
        if (!(object instanceof TextStyle))
            return false;
        TextStyle other = (TextStyle) object;

        // The stored hash is a quick way to reject unequal styles; all fields are still compared.
        return hash == other.hash &&
            fontName == other.fontName &&
            fontSize == other.fontSize &&
            italic == other.italic &&
            bold == other.bold &&
            underline == other.underline &&
            lineThrough == other.lineThrough &&
            ArrayUtil.objectsEqual(color, other.color) &&
            ArrayUtil.objectsEqual(backgroundColor, other.backgroundColor) &&
            important == other.important;
    }

    /**
     * important is not checked, so a style whose only setting is important still counts as empty.
     */
    boolean isEmpty() {
        return hash == 0 && fontName == null && fontSize == 0 &&
            italic == null && bold == null && underline == null &&
            lineThrough == null && color == null && backgroundColor == null;
    }

    // Checks if style matches fallback style.
    boolean matchesFallback(TextStyle style) {
        // Properties unset here match anything, so true means the other style already supplies
        // every property this one sets. Colour is included here but is ignored by sameFontAs.
        return (fontName == null || fontName == style.fontName) &&
            (fontSize == 0 || fontSize == style.fontSize) &&
            (italic == null || italic == style.italic) &&
            (bold == null || bold == style.bold) &&
            (underline == null || underline == style.underline) &&
            (lineThrough == null || lineThrough == style.lineThrough) &&
            (color == null || ArrayUtil.objectsEqual(color, style.color)) &&
            (backgroundColor == null ||
                ArrayUtil.objectsEqual(backgroundColor, style.backgroundColor));
    }

    // Checks if font is same as a style.
    boolean sameFontAs(TextStyle style) {
        // Unset properties must also be unset on the other style. The text colour is left out of
        // the comparison.
        return (fontName == style.fontName) &&
            (fontSize == style.fontSize) &&
            (italic == style.italic) && (bold == style.bold) &&
            (underline == style.underline) &&
            (lineThrough == style.lineThrough) &&
            ArrayUtil.objectsEqual(backgroundColor, style.backgroundColor);
    }

    void appendCss(StringBuffer out) {
        // Every declaration ends in "; ", with or without !important, and toString relies on that
        // ending.
        final String suffix = important ? " !important; " : "; ";

        if (fontName != null) {
            out.append("font-family: \"").append(fontName).append('"');

            // Fallback fonts.
            String fontNameLowerCase = fontName.toLowerCase();
            // A generic family is appended after the quoted name as a fallback. The lists are
            // tried in the order monospace, sans-serif, serif, and only the first match is added.
            if (StringUtils.containsAny(fontNameLowerCase, monospaceFamilies))
                out.append(", ").append(monospaceFamily);
            else if (StringUtils.containsAny(fontNameLowerCase,
                sansSerifFamilies))
                out.append(", ").append(sansSerifFamily);
            else if (StringUtils.containsAny(fontNameLowerCase, serifFamilies))
                out.append(", ").append(serifFamily);
            out.append(suffix);
        }
        // Zero is skipped, which covers both "no size" and the 100% case that load folds to 0.
        if (fontSize > 0) {
            out.append("font-size: ");
            out.append(String.valueOf(fontSize));
            out.append(pointUnits ? "pt" : "%").append(suffix);
        }
        if (italic != null) {
            out.append("font-style: ");
            out.append(italic == Boolean.TRUE ? "italic" : "normal");
            out.append(suffix);
        }
        if (bold != null) {
            out.append("font-weight: ");
            out.append(bold == Boolean.TRUE ? "bold" : "normal");
            out.append(suffix);
        }
        // Underline and line-through share one text-decoration declaration, because a second
        // declaration would override the first. When both are false, "none" is written.
        if (underline != null || lineThrough != null) {
            out.append("text-decoration:");
            boolean on1 = underline == Boolean.TRUE;
            boolean on2 = lineThrough == Boolean.TRUE;
            if (!on1 && !on2)
                out.append(' ').append("none");
            else {
                if (on1)
                    out.append(' ').append("underline");
                if (on2)
                    out.append(' ').append("line-through");
            }
            out.append(suffix);
        }
        if (color != null) {
            out.append("color: ").append(HtmlGenerator.colorToCss(color));
            out.append(suffix);
        }
        if (backgroundColor != null) {
            out.append("background-color: ").append
                (HtmlGenerator.colorToCss(backgroundColor)).append(suffix);
        }
    }

    public String toString() {
        StringBuffer out = new StringBuffer();

        appendCss(out);
        int last = out.length();
        // Cuts the final "; ", so a style with only bold set gives "font-weight: bold". An empty
        // style gives "".
        return last > 0 ? out.substring(0, last - 2) : "";
    }
}
