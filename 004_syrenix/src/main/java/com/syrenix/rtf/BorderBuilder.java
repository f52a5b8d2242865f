package com.syrenix.rtf;

import com.syrenix.option.settings.Attributes;
import com.syrenix.element.DocProperties;

import java.awt.Color;

/**
 * Accumulates one border specification. The shared instance is reused for every border it appends.
 */
final class BorderBuilder {

    static BorderBuilder instance = new BorderBuilder();
    /** The border specification to set */
    private StringBuffer borderText = new StringBuffer();

    private int style;

    /** The process-friendly width */
    private int width;

    /** The RTF-friendly border width */
    int lastWidth;

    /**
     * Appends the border configuration from the specified group.
     *
     * @param writer the context that controls assets and dimensions
     * @param groupId the identifier of the border group
     * @param attrs the attributes to pull the border style, weight and color from
     */
    void appendBorder(RtfWriter writer, int groupId, Attributes attrs) {
        reset();
        // Within a group id, bit 1 selects the style, bit 2 the weight index and bit 3 the color.
        style = attrs.getIntAt(groupId | 1);
        appendBorderDetails(writer, groupId, attrs);
    }

    /**
     * Creates a border element of the given side having the specified color
     * and adds it to the receiver.
     *
     * @param writer the parent renderer
     * @param id the index of the paragraph border group
     * @param group the group to pull border properties from
     * @param width the space between the border and the content
     * @param cl the color of the border to draw if the group has no border
     */
    void appendBorderWithColor(RtfWriter writer, int id, Attributes group,
        int width, Color cl) {
    	reset();

    	int groupId = DocProperties.paragraphBorderGroupIds[id];
        style = group.getIntAt(groupId | 1);

        // With no style but padding requested, a single border of the smallest weight is made in
        // the given color, and its width comes out of the padding. Without a color, the padding is
        // dropped.
        if ((style == 0) && (width > 0)) {
            if (cl != null) {
                style = 1;
                borderText.append(RtfConstants.BORDER_STYLES[style]);
                lastWidth = RtfConstants.INDENT_STEPS[0];
                borderText.append("\\brdrw").append(String.valueOf(lastWidth));
                this.width += lastWidth;
                width -= lastWidth;
                borderText.append("\\brdrcf").append(writer.colorIndex(cl));
            }
            else {
                width = 0;
            }
        }
        else {
            appendBorderDetails(writer, groupId, group);
        }

        if (width > 0) {
            // Padding above 620 is written as 620.
            if (width > 620)
                width = 620;

            // Specify the border padding.
            borderText.append("\\brsp").append(String.valueOf(width));
            this.width += width;
        }
    }

    private void appendBorderDetails(RtfWriter writer, int groupId, Attributes attrs) {
        borderText.append(RtfConstants.BORDER_STYLES[style]);

        if (style != 0) {
            lastWidth = RtfConstants.INDENT_STEPS[attrs.getIntAt(groupId | 2)];
            borderText.append("\\brdrw").append(String.valueOf(lastWidth));
            // Style 2 counts three times its weight. measureBorderWidth applies the same rule, so
            // measured and built widths agree.
            this.width += (style == 2) ? lastWidth * 3 : lastWidth;
            // Specify the border color.
            Color color = attrs.getColorAt(groupId | 3);
            borderText.append("\\brdrcf").append(writer.colorIndex(color));
        }
    }

    /**
     * style is not cleared, so isNone reports the last style read until the next append.
     */
    void reset() {
        borderText.setLength(0);
        width = 0;
        lastWidth = 0;
    }

    /**
     * Gets the string representing this border specification.
     *
     * @return the RTF specification of this border
     */
    public String toString() {
        return borderText.toString();
    }

    public boolean equals(Object obj) {
        // Two builders are equal when their RTF text matches. obj must not be null.
        return borderText.toString().equals(obj.toString());
    }

    boolean matchesAll(BorderBuilder[] borders) {
        for (int i = borders.length; --i >= 0;) {
            if (!equals(borders[i]))
                return false;
        }

        return true;
    }

    boolean isNone() {
        return (style == 0);
    }

    int getWidth() {
        return width;
    }

    String wrapBorder(String code) {
        return new StringBuffer().append(code).append(borderText.toString()).toString();
    }

    static int measureBorderWidth(int compoundId, Attributes attrs) {
        int style = attrs.getIntAt(compoundId | 1);

        if (style != 0) {
            int bw = RtfConstants.INDENT_STEPS[attrs.getIntAt(compoundId | 2)];
            return (style == 2) ? bw * 3 : bw;
        }
        return 0;
    }

    /**
     * Resets the given border builders.
     */
    static void resetAll(BorderBuilder[] list) {
        if (list != null) {
            for (int i = list.length; --i >= 0;) {
                list[i].reset();
            }
        }
    }
}
