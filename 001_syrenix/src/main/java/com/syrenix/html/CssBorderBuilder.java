package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.settings.TypedSettings;

/**
 * This class is responsible for generating <CODE>CSS</CODE> rules for
 * <code>borders</code> of <code>paragraphs</code> and <code>text runs</code><BR>
 * You generally do not need to use this class in your application
 */
final class CssBorderBuilder {

    // Border styles:
    private int[] styles;  // borders styles
    private int[] widths;  // borders widths
    private String[] colors; // borders colors

    /**
     * The instance
     */
    static CssBorderBuilder instance = new CssBorderBuilder();

    /**
     * The default constructor
     */
    CssBorderBuilder() {
        // Every array holds one slot per side, in the order of HtmlConstants.BORDER_SIDES.
        styles = new int[4];
        widths = new int[4];
        colors = new String[4];
    }

    /**
     * Read parameters of all 4 borders from the settings
     */
    void setAllSides(int[] ids, TypedSettings ts) {
        // ids needs at least 4 entries, with ids[n] being the setting group for side n. Sides are
        // read from 3 down to 0.
        for (int n = 4; --n >= 0;) {
            readSide(n, ids[n], ts);
        }
    }

    /**
     * Reads parameters of the first border from the settings<br>
     * and uses them as parameters for other borders
     */
    void setSideAndCopy(int id, TypedSettings ts) {
        // Only side 0 is read. Its style, width and colour are then copied to the other three, so
        // allSidesEqual holds and a single "border" rule results.
        readSide(0, id, ts);
        // copying settings from the first border to others
        for (int n = 1; n < 4; n++) {
            styles[n] = styles[0];
            widths[n] = widths[0];
            colors[n] = colors[0];
        }
    }

    /**
     * Clears all borders
     */
    void clearAll() {
        for (int n = 4; --n >= 0;) {
            styles[n] = 0;
            widths[n] = 0;
            // Colours are set to an empty string rather than null, so allSidesEqual can call
            // equals on them.
            colors[n] = StringUtils.EMPTY;
        }
    }

    /**
     * Reads attributes for a single border side<br>
     * @param index - the border side index
     * @param id - the group ID of the border side
     */
    void readSide(int index, int id, TypedSettings ts) {
        // Within the group, id|1 is the style, id|2 indexes the width table and id|3 is the
        // colour.
        int style = ts.getInt(id|1);
        styles[index] = style;
        if (style != 0) { // the border is specified
            int width = HtmlConstants.SIDE_FLAGS[ts.getInt(id|2)];
            // the 'double' style requires the width to be 3x of the intermediate empty space
            if (style == 2) {
                // A width of 1 from the table becomes 3px for style 2.
                width *= 3;
            }
            widths[index] = width;
            colors[index] = HtmlGenerator.colorToCss(ts.getColor(id|3));
        }
        else {
            // A side that is off gets a zero width and an empty colour, so sides that are all off
            // compare equal.
            widths[index] = 0;
            colors[index] = StringUtils.EMPTY;
        }
    }

    /**
     * Appends parameters of the border with the specified side index
     * to the provided string builder
     */
    private void appendSide(StringBuffer sb, int index, String name) {
        int style = styles[index];
        // A side with style 0 adds nothing. When every side is off the CSS text is empty.
        if (style != 0) { // the border is specified
            // appending parameters using CSS:
            // 'border-XXX: 1px solid #fe8102'
            HtmlGenerator.appendSeparator(sb);
            sb.append(StringUtils.format(
                    "%1%: %2%px %3% %4%",
                    new String[] {name, String.valueOf(widths[index]),
                            HtmlConstants.BORDER_STYLES[style], colors[index]}));
        }
    }

    /**
     * Returns true iff all 4 sides of this object are set to the same style
     */
    private boolean allSidesEqual() {
        for (int n = 1; n < 4; n++) {
            if (styles[n] != styles[0]) {
                return false;
            }
            if (widths[n] != widths[0]) {
                return false;
            }
            if (!colors[n].equals(colors[0])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns <code>true</code> iff all sides of this object are turned off
     */
    boolean isEmpty() {
        for (int n = 4; --n >= 0;) {
            if (styles[n] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends borders to the provided string builder according their
     * loaded parameters
     */
    StringBuffer appendCss(StringBuffer sb) {
        // Equal sides are written as one "border" shorthand, and otherwise each side is written
        // under its own name.
        if (allSidesEqual()) {
            appendSide(sb, 0, "border");
        }
        else {
          for (int n = 0; n < 4; n++) {
              appendSide(sb, n, HtmlConstants.BORDER_SIDES[n]);
          }
        }
        return sb;
    }

    /**
     * Returns the CSS attributes corresponding to the loaded border attributes
     */
    public String toString() {
        return appendCss(new StringBuffer()).toString();
    }

} // class CssBorderBuilder
