/*
 * Shared RTF control words, code tables and numeric settings that the writer classes look up by
 * small integer codes, so the order of each array is part of its meaning. RtfFontEntry matches
 * lowercase font names against the family lists. RtfDocumentGenerator picks the paper size from
 * PAPER_SIZES, and RtfWriter picks alignment, spacing and paragraph border codes by position.
 */
package com.syrenix.rtf;

interface RtfConstants {
    /**
     * Lowercase substrings: a font name containing any of them counts as that family, and the
     * lists are tried in the order sans, mono, serif, symbol.
     */
    String[] SANS_FAMILIES = {"arial", "helvetica", "sansserif"};
    String[] MONO_FAMILIES = {"courier", "monospace", "pica"};
    String[] SERIF_FAMILIES = {"roman", "palatino"};
    String[] SYMBOL_FAMILIES = {"symbol", "wingdings"};

    int OFF = 0;
    int ON = 1;

    int HEBREW = 0xB2;
    int EASTERN_EUROPE = 0xEE;
    int BALTIC = 0xBA;
    int ARABIC = 0xB1;
    int RUSSIAN = 0xCC;
    int THAI = 0xDE;
    int VIETNAMESE = 0xA3;
    int TURKISH = 0xA2;
    int GREEK = 0xA1;
    int CHINESE_BIG5 = 0x88;

    int[][] COLOR_TABLE = {
        {0, 0, 0}, {255, 255, 255}, {128, 128, 128}, {192, 192, 192},
        {255, 0, 0}, {255, 255, 0}, {0, 255, 0}, {0, 255, 255},
        {0, 0, 255}, {255, 0, 255}, {128, 0, 0}, {128, 128, 0},
        {0, 128, 0}, {0, 128, 128}, {0, 0, 128}, {128, 0, 128}};

    int[][] HIGHLIGHT_COLORS = {
        {255, 0, 0}, {255, 255, 0}, {0, 255, 0}, {0, 255, 255},
        {0, 0, 255}, {255, 0, 255}};

    int[][] HEADING_COLORS = {
        {128, 0, 0}, {128, 128, 0}, {0, 128, 0},
        {0, 128, 128}, {0, 0, 128}, {128, 0, 128}};

    int[][] BORDER_COLORS = {
        {0, 0, 0}, {0, 0, 0}, {128, 128, 128}, {192, 192, 192}, {255, 255, 255}};

    String[] BORDER_STYLES = {
        "\\brdrnone", "\\brdrs", "\\brdrdb",
        "\\brdrdash", "\\brdrdot"};

    int[] INDENT_STEPS = {10, 30, 50};

    /**
     * Indexed by the stored paragraph alignment code, so only 0, 1 and 2 are valid: 0 gives \ql
     * and 2 gives \qr.
     */
    String[] ALIGNMENTS = {"\\ql", "\\qc", "\\qr"};

    /**
     * Must follow the order of the array from Margins.toArray, because appendSpacing writes value
     * i with code i.
     */
    String[] SPACING_CODES = {"\\li", "\\ri", "\\sb", "\\sa"};
    String[] PARA_BORDER_CODES = {"\\brdrl", "\\brdrr", "\\brdrt", "\\brdrb"};
    String KEEP_CODE = "\\keep";
    String KEEP_NEXT_CODE = "\\keepn";
    String PAGE_BREAK_BEFORE_CODE = "\\pagebb";

    /**
     * The stored paper setting is an index into this array, not the \psz value itself, so index 1
     * writes \psz5.
     */
    int[] PAPER_SIZES = {1, 5, 8, 9, 42};

    int TWIPS_PER_INCH = 720;
    int TWIPS_PER_HALF_INCH = 180;

    String[] NUMBERING_SYMBOLS = {"\\u-3913?", "o", "\\u-3929?"};
    String[] SYMBOL_FONT_NAMES = {"Symbol", "Courier New", "Wingdings"};

    String[] TABLE_ALIGNMENTS = {"", "\\trqc", "\\trqr"};
    String[] TABLE_BORDER_CODES = {"\\trbrdrl", "\\trbrdrr", "\\trbrdrt",
                                   "\\trbrdrb", "\\trbrdrh", "\\trbrdrv"};
    String[] CELL_BORDER_CODES = {"\\clbrdrl", "\\clbrdrr", "\\clbrdrt", "\\clbrdrb"};
    String[] CELL_VALIGN_CODES = {"\\clvertalt", "\\clvertalc", "\\clvertalb"};

    String TABLE_KEEP_CODE = "\\trkeep";
    String TABLE_KEEP_FOLLOW_CODE = "\\trkeepfollow";

    float DEFAULT_LINE_SPACING = 50f;

    char ESCAPE_CHAR = '\u001b';
    String PAGE_CODE = "\\page";
    String RESET_PARA_CODE = "\\sl14\\slmult1\\fs1";

    String[] BORDER_SIDES = {"\\brdrl", "\\brdrr", "\\brdrt", "\\brdrb"};

    int DEFAULT_COLOR_INDEX = 0;
    int AUTO_COLOR_INDEX = 1;
}
