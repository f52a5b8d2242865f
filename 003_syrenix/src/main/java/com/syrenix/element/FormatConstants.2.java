package com.syrenix.element;

/**
 * Each *_VALUES array lists the codes in order, and the matching *_NAMES or *_LABELS entry sits at
 * the same index, so a code is also its array index: HALIGN_LABELS[HALIGN_RIGHT] is "Right". Keep
 * constants and arrays in step when adding entries.
 */
public interface FormatConstants {
    int DEFAULT_SPACING = 10;

    int HALIGN_LEFT = 0;
    int HALIGN_CENTER = 1;
    int HALIGN_RIGHT = 2;
    int[] HALIGN_VALUES = { 0, 1, 2 };
    String[] HALIGN_LABELS = { "Left", "Center", "Right" };

    int VALIGN_TOP = 0;
    int VALIGN_CENTER = 1;
    int VALIGN_BOTTOM = 2;

    int[] VALIGN_VALUES = { 0, 1, 2 };
    String[] VALIGN_LABELS = { "Top", "Center", "Bottom" };

    int ALIGN_DEFAULT = 0;
    int ALIGN_BOTTOM = 1;
    int ALIGN_MIDDLE = 2;
    int ALIGN_TOP = 3;
    int ALIGN_LEFT = 4;
    int ALIGN_RIGHT = 5;

    /**
     * This order differs from VALIGN: here 1 is bottom and 3 is top, while VALIGN_TOP is 0.
     */
    int[] ALIGN_VALUES = { 0, 1, 2, 3, 4, 5 };
    String[] ALIGN_NAMES = { "default", "bottom", "middle", "top", "left", "right" };
    String[] ALIGN_LABELS = { "Default", "Bottom (baseline)", "Middle (baseline)",
                              "Top (text line)", "Left (margin)", "Right (margin)" };

    int SCRIPT_NONE = 0;
    int SCRIPT_SUB = 1;
    int SCRIPT_SUPER = 2;

    int[] SCRIPT_VALUES = { 0, 1, 2 };
    String[] SCRIPT_NAMES = { "none", "sub", "super" };
    String[] SCRIPT_LABELS = { "None", "Subscript", "Superscript" };

    int STYLE_MODE_DEFAULT = 0;
    int STYLE_MODE_NONE = 1;
    int STYLE_MODE_STYLE = 2;

    int[] STYLE_MODE_VALUES = { 0, 1, 2 };
    String[] STYLE_MODE_NAMES = { "default", "none", "style" };
    String[] STYLE_MODE_LABELS = { "Default", "None", "With special style" };

    int PAPER_LETTER = 0;
    int PAPER_LEGAL = 1;
    int PAPER_A3 = 2;
    int PAPER_A4 = 3;
    int PAPER_CUSTOM = 4;

    /**
     * Paper arrays are indexed by PAPER_* code, and Custom holds 0 in every unit.
     */
    int[] PAPER_VALUES = { 0, 1, 2, 3, 4 };
    String[] PAPER_LABELS = { "Letter", "Legal", "A3", "A4", "Custom" };
    // paper sizes in millimetres
    float[] PAPER_WIDTH_MM = { 215.9f, 215.9f, 297f, 210f, 0f };
    /**
     * Each height pairs with the width at the same index, so Letter is 215.9 × 279.4 mm.
     */
    float[] PAPER_HEIGHT_MM = { 279.4f, 355.6f, 420f, 297f, 0f };

    // paper sizes in inches
    float[] PAPER_WIDTH_INCH = { 8.5f, 8.5f, 11.69f, 8.27f, 0f };
    /**
     * Inches are millimetres divided by 25.4, e.g. 215.9 / 25.4 = 8.5.
     */
    float[] PAPER_HEIGHT_INCH = { 11f, 14f, 16.54f, 11.69f, 0f };

    // paper sizes in points
    float[] PAPER_WIDTH_PT = { 612.0f, 612.0f, 841.7f, 595.4f, 0f };
    /**
     * Points are inches times 72, e.g. 8.5 × 72 = 612 and 14 × 72 = 1008.
     */
    float[] PAPER_HEIGHT_PT = { 792.0f, 1008.0f, 1190.9f, 841.7f, 0f };

    // paper sizes in twips
    float[] PAPER_WIDTH_TWIPS = { 12240f, 12240f, 16833.6f, 11908.801f, 0f };
    /**
     * Twips are points times 20, e.g. 612 × 20 = 12240; the A3 and A4 entries carry float
     * rounding.
     */
    float[] PAPER_HEIGHT_TWIPS = { 15840f, 20160f, 23817.602f, 16833.6f, 0f };

    int ORIENTATION_PORTRAIT = 0;
    int ORIENTATION_LANDSCAPE = 1;

    int[] ORIENTATION_VALUES = { 0, 1 };
    String[] ORIENTATION_LABELS = { "Portrait", "Landscape" };

    int BORDER_NONE = 0;
    int BORDER_SOLID = 1;
    int BORDER_DOUBLE = 2;
    int BORDER_DASHED = 3;
    int BORDER_DOTTED = 4;

    int[] BORDER_STYLE_VALUES = { 0, 1, 2, 3, 4 };
    String[] BORDER_STYLE_NAMES = { "none", "solid", "double", "dashed", "dotted" };

    int BORDER_THIN = 0;
    int BORDER_MEDIUM = 1;
    int BORDER_THICK = 2;

    int[] BORDER_WIDTH_VALUES = { 0, 1, 2 };
    String[] BORDER_WIDTH_NAMES = { "thin", "medium", "thick" };

    int BORDER_OPTION_0 = 0;
    int BORDER_OPTION_1 = 1;
    int BORDER_OPTION_2 = 2;
    int BORDER_OPTION_3 = 3;
    int BORDER_OPTION_4 = 4;
    int BORDER_OPTION_5 = 5;

    /**
     * Unlike the other groups, these options have no names or labels.
     */
    int[] BORDER_OPTION_VALUES = { 0, 1, 2, 3, 4, 5 };

    int SEPARATOR_NONE = 0;
    int SEPARATOR_SPACE = 1;
    int SEPARATOR_TEXT = 2;
    int SEPARATOR_NBSP = 3;
    int SEPARATOR_NBTXT = 4;
    int SEPARATOR_NEW_LINE = 5;

    int[] SEPARATOR_VALUES = { 0, 1, 2, 3, 4, 5 };
    String[] SEPARATOR_NAMES = { "none", "space", "text", "nbsp", "nbtxt", "nl" };
    String[] SEPARATOR_LABELS = { "None", "Space", "Text", "Nonbreaking Space",
                                  "Nonbreaking Text", "New Line" };
    int FLAG_OFF = 0;
    int FLAG_ON = 1;

    int SIZING_AUTO = 0;
    int SIZING_RELATIVE = 1;
    int SIZING_FIXED = 2;

    int[] SIZING_VALUES = { 0, 1, 2 };
    String[] SIZING_LABELS = { "Auto", "Relative", "Fixed" };

    int LIST_UNORDERED = 0;
    int LIST_ORDERED = 1;
    int LIST_DELIMITED = 2;

    int[] LIST_TYPE_VALUES = { 0, 1, 2 };
    String[] LIST_TYPE_NAMES = { "unordered", "ordered", "delimited" };
    String[] LIST_TYPE_LABELS = { "Bulleted List", "Numbered List", "Delimited List" };

    int BULLET_DISC = 0;
    int BULLET_CIRCLE = 1;
    int BULLET_SQUARE = 2;
    int BULLET_NONE = 3;
    int NUMBERING_DECIMAL = 4;
    int NUMBERING_UPPER_ROMAN = 5;
    int NUMBERING_LOWER_ROMAN = 6;
    int NUMBERING_UPPER_ALPHA = 7;
    int NUMBERING_LOWER_ALPHA = 8;

    /**
     * Styles 0–3 are bullets and 4–8 are numbering schemes; BULLET_STYLE_VALUES and
     * NUMBERING_STYLE_VALUES split them that way and must change along with this array.
     */
    int[] LIST_STYLE_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    String[] LIST_STYLE_NAMES = { "disc", "circle", "square", "none", "decimal",
                                  "upper-roman", "lower-roman", "upper-alpha", "lower-alpha" };
    String[] LIST_STYLE_LABELS = { "disc", "circle", "square", "none", "1, 2, 3, ...",
                                   "I, II, III, ...", "i, ii, iii, ...", "A, B, C, ...", "a, b, c, ..." };

    int[] BULLET_STYLE_VALUES = { 0, 1, 2, 3 };
    int[] NUMBERING_STYLE_VALUES = { 4, 5, 6, 7, 8 };
}
