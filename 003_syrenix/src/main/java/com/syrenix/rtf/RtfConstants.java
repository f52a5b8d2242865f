package com.syrenix.rtf;

// RTF markup constants
interface RtfConstants {

    //--------------------------------------------------------------------------
    // FONT NAME LISTS
    //--------------------------------------------------------------------------

    // sans serif font names
    String[] SANS_FONT_NAMES      =
        {"arial", "helvetica", "sansserif"};

    // monospace font names
    String[] MONOSPACE_FONT_NAMES =
        {"courier", "monospace", "pica"};

    // serif font names
    String[] SERIF_FONT_NAMES     =
        {"roman", "palatino"};

    // symbol font names
    String[] SYMBOL_FONT_NAMES    =
        {"symbol", "wingdings"};

    //--------------------------------------------------------------------------
    // STYLE TYPES
    //--------------------------------------------------------------------------

    // paragraph style
    int TYPE_PARAGRAPH      = 0;

    // character style
    int TYPE_CHARACTER      = 1;


    // font charset codes
    int CODE_178 = 178;
    int CODE_238 = 238;
    int CODE_186 = 186;
    int CODE_177 = 177;
    int CODE_204 = 204;
    int CODE_222 = 222;
    int CODE_163 = 163;
    int CODE_162 = 162;
    int CODE_161 = 161;
    int CODE_136 = 136;

    //--------------------------------------------------------------------------
    // DEFAULT COLOR TABLE COMPONENTS
    //--------------------------------------------------------------------------


    // 16-color palette
    int[][] PALETTE_16 =
    {{   0,   0,   0}, { 255, 255, 255}, { 128, 128, 128},
     { 192, 192, 192}, { 255,   0,   0}, { 255, 255,   0},
     {   0, 255,   0}, {   0, 255, 255}, {   0,   0, 255},
     { 255,   0, 255}, { 128,   0,   0}, { 128, 128,   0},
     {   0, 128,   0}, {   0, 128, 128}, {   0,   0, 128},
     { 128,   0, 128}};

    // bright colors
    int[][] PALETTE_BRIGHT =
    {{ 255,   0,   0}, { 255, 255,   0}, {   0, 255,   0},
     {   0, 255, 255}, {   0,   0, 255}, { 255,   0, 255}};

    // dark colors
    int[][] PALETTE_DARK =
    {{ 128,   0,   0}, { 128, 128,   0}, {   0, 128,   0},
     {   0, 128, 128}, {   0,   0, 128}, { 128,   0, 128}};

    // gray scale colors
    int[][] PALETTE_GRAY =
    {{   0,   0,   0}, {   0,   0,   0}, { 128, 128, 128},
     { 192, 192, 192}, { 255, 255, 255}};

    //--------------------------------------------------------------------------
    // RUNTIME TABLES
    //--------------------------------------------------------------------------

    // border style tags
    String[] BORDER_STYLE_TAGS =
        {"\\brdrnone", "\\brdrs", "\\brdrdb", "\\brdrdash", "\\brdrdot"};

    // indentation steps
    int[]    INDENT_STEPS    = {10, 30, 50};

    // paragraph alignment tags
    String[] ALIGNMENTS      = {"\\ql", "\\qc", "\\qr"};

    //--------------------------------------------------------------------------
    // MISCELLANEOUS
    //--------------------------------------------------------------------------

    // left/right indent and space before/after tags
    String[] SPACING_TAGS      = {"\\li", "\\ri", "\\sb", "\\sa"};

    // paragraph border side tags
    String[] BORDER_SIDE_TAGS  = {"\\brdrl", "\\brdrr", "\\brdrt", "\\brdrb"};

    /**
     * Keeps the paragraph on one page when its property is set.
     */
    String   KEEP_TAG          = "\\keep";

    /**
     * Keeps the paragraph on the same page as the next one.
     */
    String   KEEP_NEXT_TAG     = "\\keepn";

    // page break before tag
    String   PAGE_BREAK_BEFORE_TAG = "\\pagebb";

    int[]    LIST_KINDS        = {1, 5, 8, 9, 42};

    // default margin (in twips)
    int      DEFAULT_MARGIN      = 720;

    // small gap (in twips)
    int      SMALL_GAP         = 180;

    // symbols for bullet lists
    String[] BULLET_SYMBOLS    = {"\\u-3913?", "o", "\\u-3929?"};

    // fonts of the bullet symbols
    String[] SYMBOL_FONT_FACES = {"Symbol", "Courier New", "Wingdings"};

    // left/center/right table row alignment codes
    String[] ROW_ALIGNMENTS    = {"", "\\trqc", "\\trqr"};


    // table row border tags
    String[] TABLE_BORDER_TAGS =
        {"\\trbrdrl", "\\trbrdrr", "\\trbrdrt", "\\trbrdrb",
         "\\trbrdrh", "\\trbrdrv"};

    // border sides of a cell
    String[] CELL_BORDER_TAGS    = {"\\clbrdrl", "\\clbrdrr", "\\clbrdrt", "\\clbrdrb"};

    // v-alignment of a cell
    String[] CELL_VALIGN_TAGS = {"\\clvertalt", "\\clvertalc", "\\clvertalb"};

    // keep row together
    String   ROW_KEEP_TAG      = "\\trkeep";

    // keep row with the next one
    String   ROW_KEEP_FOLLOW_TAG = "\\trkeepfollow";

    float  HALF_SCALE = 0.5f;

    /**
     * Same side order as BORDER_SIDE_TAGS: left, right, top, bottom.
     */
    String[] PARAGRAPH_BORDER_TAGS = {"\\brdrl", "\\brdrr", "\\brdrt", "\\brdrb"};

    // page break tag
    String   PAGE_BREAK_TAG = "\\page";

    //--------------------------------------------------------------------------
    // LABEL TABLE INDEXES
    //--------------------------------------------------------------------------

    // indexes into the decoded label string table
    int  HEADER_TEMPLATE       = 0;

    /**
     * Every label index must stay below the number of '$'-separated entries in the decoded table.
     */
    int  PAGE_TEMPLATE     = 1;

    /**
     * Replaces the kind 1 template when more than one part is listed, and is filled with the
     * joined items.
     */
    int  PAIR_TEMPLATE          = 2;

    /**
     * Per-item format for kind 1, taking two values encoded from the part index.
     */
    int  ITEM_TEMPLATE     = 3;

    int LABEL_TEMPLATE   = 4;

    int  LINE_TEMPLATE = 5;

    int   TABLE_TEMPLATE          = 6;

    int   CELL_TEMPLATE          = 7;

    int  ROW_TEMPLATE     = 8;

    int  SECTION_TEMPLATE    = 9;

    int  ENTRY_TEMPLATE    = 10;

    /**
     * Closes labels of kinds 9 and 10 that cover a single part.
     */
    int  FOOTER_TEMPLATE    = 11;

    /**
     * Used instead of FOOTER_TEMPLATE when a label covers more than one part.
     */
    int  MULTI_FOOTER_TEMPLATE = 12;

    // parsed as the label color
    int  COLOR_TEMPLATE      = 13;

    // used as the label font name
    int   LABEL_FONT        = 14;

    /**
     * The frame for every label while labelMode is positive.
     */
    int  NUMBER_TEMPLATE = 15;

    /**
     * Indexes 16 to 18 are also listed in LABEL_INDEXES as the random frames.
     */
    int  PREFIX_TEMPLATE           = 16;

    int  SUFFIX_TEMPLATE            = 17;

    int SEPARATOR_TEMPLATE           = 18;

    // label kinds, used in turn
    int[]  LABEL_KINDS            =
        {1, 4, 5, 6, 9, 7, 8, 10};

    // label frames, one chosen at random
    int[]   LABEL_INDEXES   = {16, 17, 18};

}
