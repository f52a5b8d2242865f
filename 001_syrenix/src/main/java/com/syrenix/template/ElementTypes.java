/*
 * Defines the twenty element-type ordinals 0 to 19 and tables indexed by them. The tag names,
 * display names, descriptions and categories each hold one entry per ordinal at the matching
 * position, so adding a type means extending every one of them. The TYPES_ arrays are short type
 * lists that template elements return from getChildTypes and getAllowedTypes.
 */
package com.syrenix.template;

/**
 * Declares constants representing types of elements that may appear in a template
 */
public interface ElementTypes {

    int NONE                     =  0;
    int PARS                     =  1;
    int TEXT_PAR                 =  2;
    int TABLE                    =  3;
    int LIST                     =  4;
    int LIST_DELIMITED           =  5;
    int PARAGRAPH                =  6;
    int TEXT                     =  7;
    int TABLE_HEADER             =  8;
    int TABLE_FOOTER             =  9;
    int TABLE_BODY               = 10;
    int TABLE_ROWS               = 11;
    int TABLE_ROW                = 12;
    int TABLE_CELL               = 13;
    int LIST_ITEMS               = 14;
    int LIST_ITEM                = 15;
    int LIST_ITEMS_DELIMITED     = 16;
    int LIST_ITEM_DELIMITED      = 17;
    int VERTICAL_SPACING         = 18;
    int IMAGE                    = 19;

    /**
     * Lists each constant at its own index, so ORDINALS[i] equals i for every i.
     */
    int[] ORDINALS = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
       10,11,12,13,14,15,16,17,18,19
    };

    /** Tag name */
    String[] TAG_NAMES = {
    	"none", "pars", "text-par", "table", "list", "list-delimited", "par",
    	"text", "table-header", "table-footer", "table-body", "table-rows",
    	"table-row", "table-cell", "list-items", "list-item",
    	"list-items-delimited", "list-item-delimited", "v-spacing", "image"
    };

    /** Name */
    String[] DISPLAY_NAMES = {
    	"None", "Paragraphs", "Paragraph", "Table", "List", "List", "Paragraph",
    	"Text", "Table Header", "Table Footer", "Table Body", "Table Rows",
    	"Table Row", "Table Cell", "List Items", "List Item",
    	"List Items", "List Item", "Vertical Spacing", "Image"
    };

    /** Description */
    String[] DESCRIPTIONS = {
    	"none", "paragraphs", "paragraph / text", "TABLE", "LIST", "LIST", "paragraph", "text",
    	"table header", "table footer", "table body", "table rows",
    	"table row", "table cell", "list items", "list item",
    	"list items, delimited", "list item / text",
    	"vertical spacing", "image"
    };

    /**
     * Groups each type into a family by ordinal. Table parts 8 to 13 map to 3 (TABLE), list parts
     * 14 and 15 map to 4 (LIST), and delimited list parts 16 and 17 map to 5. PARAGRAPH maps to 1
     * and TEXT to 2, while VERTICAL_SPACING and IMAGE map to 0.
     */
    int[] CATEGORIES = {
        0, 1, 2, 3, 4, 5, 1, 2, 3, 3,
        3, 3, 3, 3, 4, 4, 5, 5, 0, 0
    };

    /**
     * Order within these arrays matters: BorderedElement.getLayout takes entry 0 of a
     * getChildTypes row, and the parent value of the type setting takes entry 0 of
     * getAllowedTypes. Swapping entries changes those results.
     */
    int[] TYPES_NONE                             = {NONE};
    int[] TYPES_PARAGRAPH                        = {PARAGRAPH};
    int[] TYPES_PARS_OR_TEXT_PAR                 = {PARS, TEXT_PAR};
    int[] TYPES_CONTAINERS                       = {PARS, TEXT_PAR, TABLE, LIST};
    int[] TYPES_TEXT_PAR                         = {TEXT_PAR};
    int[] TYPES_TEXT                             = {TEXT};

    int[] TYPES_TABLE_ROWS                       = {TABLE_ROWS};
    int[] TYPES_TABLE_ROWS_OR_PARS               = {TABLE_ROWS, PARS, TEXT_PAR};
    int[] TYPES_TABLE_ROW_OR_TEXT_PAR            = {TABLE_ROW, TEXT_PAR};
    int[] TYPES_TABLE_CELL                       = {TABLE_CELL};

    int[] TYPES_LIST_ITEM                        = {LIST_ITEM};
    int[] TYPES_LIST_ITEM_OR_ITEMS               = {LIST_ITEM, LIST_ITEMS};
    int[] TYPES_LIST_ITEM_OR_TEXT_PAR            = {LIST_ITEM, TEXT_PAR};
    int[] TYPES_LIST_ITEMS_OR_ITEM               = {LIST_ITEMS, LIST_ITEM};

    int[] TYPES_LIST_ITEM_DELIMITED              = {LIST_ITEM_DELIMITED};
    int[] TYPES_LIST_ITEM_DELIM_OR_ITEMS_DELIM   = {LIST_ITEM_DELIMITED, LIST_ITEMS_DELIMITED};
    int[] TYPES_LIST_ITEM_DELIM_OR_TEXT_PAR      = {LIST_ITEM_DELIMITED, TEXT_PAR};
    int[] TYPES_LIST_ITEMS_DELIM_OR_ITEM_DELIM   = {LIST_ITEMS_DELIMITED, LIST_ITEM_DELIMITED};

    int[] TYPES_IMAGE                            = {IMAGE};
    int[] TYPES_SPACING_OR_PARAGRAPH             = {VERTICAL_SPACING, PARAGRAPH};

}
