/*
 * Numbers the block types 0 to 20 and keeps parallel tables about them: for a type id i,
 * TYPE_NAMES[i], TYPE_TITLES[i], TYPE_DESCRIPTIONS[i] and TYPE_CATEGORIES[i] hold that type's
 * name, title, description and category, and TYPE_IDS[i] equals i. The PARENTS_OF arrays are fixed
 * lists of those same ids.
 */
package com.syrenix.element;

public interface BlockTypes {
    int TYPE_NONE = 0;
    int TYPE_PROC = 1;
    int TYPE_PARS = 2;
    int TYPE_TEXT_PAR = 3;
    int TYPE_TABLE = 4;
    int TYPE_LIST = 5;
    int TYPE_LIST_DELIMITED = 6;
    int TYPE_PAR = 7;
    int TYPE_TEXT = 8;
    int TYPE_TABLE_HEADER = 9;
    int TYPE_TABLE_FOOTER = 10;
    int TYPE_TABLE_BODY = 11;
    int TYPE_TABLE_ROWS = 12;
    int TYPE_TABLE_ROW = 13;
    int TYPE_TABLE_CELL = 14;
    int TYPE_LIST_ITEMS = 15;
    int TYPE_LIST_ITEM = 16;
    int TYPE_LIST_ITEMS_DELIMITED = 17;
    int TYPE_LIST_ITEM_DELIMITED = 18;
    int TYPE_V_SPACING = 19;
    int TYPE_IMAGE = 20;
    /**
     * Holds every id from TYPE_NONE to TYPE_IMAGE in order, so a position in the arrays below is
     * also the type id. Adding a type means extending all five arrays at the same index.
     */
    int[] TYPE_IDS = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    String[] TYPE_NAMES = new String[] {"none", "proc", "pars", "text-par", "table", "list", "list-delimited", "par", "text", "table-header", "table-footer", "table-body", "table-rows", "table-row", "table-cell", "list-items", "list-item", "list-items-delimited", "list-item-delimited", "v-spacing", "image"};
    String[] TYPE_TITLES = new String[] {"None", "Proc", "Paragraphs", "Paragraph", "Table", "List", "List", "Paragraph", "Text", "Table Header", "Table Footer", "Table Body", "Table Rows", "Table Row", "Table Cell", "List Items", "List Item", "List Items", "List Item", "Vertical Spacing", "Image"};
    String[] TYPE_DESCRIPTIONS = new String[] {"none", "proc", "paragraphs", "paragraph / text", "TABLE", "LIST", "LIST", "paragraph", "text", "table header", "table footer", "table body", "table rows", "table row", "table cell", "list items", "list item", "list items, delimited", "list item / text", "vertical spacing", "image"};
    /**
     * Maps each type to a category that is itself a type id, so parts fold into their container.
     * For example, TYPE_TABLE_CELL (14) gives 4 (TYPE_TABLE), TYPE_LIST_ITEM_DELIMITED (18) gives
     * 6 and TYPE_PAR (7) gives 2, while TYPE_V_SPACING and TYPE_IMAGE give 0.
     */
    int[] TYPE_CATEGORIES = new int[] {0, 1, 2, 3, 4, 5, 6, 2, 3, 4, 4, 4, 4, 4, 4, 5, 5, 6, 6, 0, 0};
    /**
     * Entries in the PARENTS_OF arrays are ids from the TYPE_ constants; for example, {16, 15}
     * reads as TYPE_LIST_ITEM, TYPE_LIST_ITEMS.
     */
    int[] PARENTS_OF_NONE = new int[] {0};
    int[] PARENTS_OF_PROC = new int[] {1};
    int[] PARENTS_OF_TEXT = new int[] {7};
    int[] PARENTS_OF_PARS = new int[] {2, 3};
    int[] PARENTS_OF_LIST_CONTEXT = new int[] {2, 3, 4, 5};
    int[] PARENTS_OF_PARAGRAPH = new int[] {3};
    int[] PARENTS_OF_TABLE_HEADER = new int[] {8};
    int[] PARENTS_OF_TABLE_ROW_CONTEXT = new int[] {12};
    int[] PARENTS_OF_TABLE_ROWS = new int[] {12, 2, 3};
    int[] PARENTS_OF_FRAME_SET = new int[] {13, 3};
    int[] PARENTS_OF_LIST = new int[] {14};
    int[] PARENTS_OF_LIST_ITEMS = new int[] {16};
    int[] PARENTS_OF_LIST_ITEM = new int[] {16, 15};
    int[] PARENTS_OF_IMAGE = new int[] {16, 3};
    int[] PARENTS_OF_V_SPACING = new int[] {15, 16};
    int[] PARENTS_OF_SECTION = new int[] {18};
    int[] PARENTS_OF_SECTION_ITEM = new int[] {18, 17};
    int[] PARENTS_OF_SECTION_TEXT = new int[] {18, 3};
    int[] PARENTS_OF_SECTION_BODY = new int[] {17, 18};
    int[] PARENTS_OF_FRAME = new int[] {20};
    int[] PARENTS_OF_FRAME_SET_ALT = new int[] {19, 7};
}
