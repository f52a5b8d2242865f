package com.syrenix.element;

/**
 * Element types, their keys, titles, descriptions and levels, and the sets of element types
 * used in the element type matrices.
 */
public interface ElementType {

	/**
	 * <b>(0) </b> No type.
	 */
	int NONE = 0;
	/**
	 * <b>(1) </b> Proc element type.
	 */
	int PROC = 1;
	/**
	 * <b>(2) </b> Paragraphs element type.
	 */
	int PARS = 2;
	/**
	 * <b>(3) </b> Text paragraph element type.
	 */
	int TEXT_PAR = 3;
	/**
	 * <b>(4) </b> Table element type.
	 */
	int TABLE = 4;
	/**
	 * <b>(5) </b> List element type.
	 */
	int LIST = 5;
	/**
	 * <b>(6) </b> Delimited list element type.
	 */
	int LIST_DELIMITED = 6;
	/**
	 * <b>(7) </b> Paragraph element type.
	 */
	int PAR = 7;
	/**
	 * <b>(8) </b> Text element type.
	 */
	int TEXT = 8;
	/**
	 * <b>(9) </b> Table header type.
	 */
	int TABLE_HEADER = 9;
	/**
	 * <b>(10)</b> Table footer type.
	 */
	int TABLE_FOOTER = 10;
	/**
	 * <b>(11)</b> Table body type.
	 */
	int TABLE_BODY = 11;
	/**
	 * <b>(12)</b> Table rows element type.
	 */
	int TABLE_ROWS = 12;
	/**
	 * <b>(13)</b> Table row element type.
	 */
	int TABLE_ROW = 13;
	/**
	 * <b>(14)</b> Table cell element type.
	 */
	int TABLE_CELL = 14;
	/**
	 * <b>(15)</b> List items element type.
	 */
	int LIST_ITEMS = 15;
	/**
	 * <b>(16)</b> List item element type.
	 */
	int LIST_ITEM = 16;
	/**
	 * <b>(17)</b> Delimited list items element type.
	 */
	int LIST_ITEMS_DELIMITED = 17;
	/**
	 * <b>(18)</b> Delimited list item element type.
	 */
	int LIST_ITEM_DELIMITED = 18;
	/**
	 * <b>(19)</b> Vertical spacing element type.
	 */
	int V_SPACING = 19;
	/**
	 * <b>(20)</b> Image element type.
	 */
	int IMAGE = 20;
	/**
	 * All element types in order.
	 */
	int[] TYPE_INDEXES = { NONE, PROC, PARS, TEXT_PAR, TABLE, LIST, LIST_DELIMITED, PAR, TEXT, 
		TABLE_HEADER, TABLE_FOOTER, TABLE_BODY, TABLE_ROWS, TABLE_ROW, TABLE_CELL, 
		LIST_ITEMS, LIST_ITEM, LIST_ITEMS_DELIMITED, LIST_ITEM_DELIMITED, 
		V_SPACING, IMAGE };
	/**
	 * Keys of the element types.
	 */
	String[] TYPE_KEYS = { "none", "proc", "pars", "text-par", "table", "list", "list-delimited", "par", "text", 
		"table-header", "table-footer", "table-body", "table-rows", "table-row", "table-cell", 
		"list-items", "list-item", "list-items-delimited", "list-item-delimited", "v-spacing", "image" };
	/**
	 * Titles of the element types.
	 */
	String[] TYPE_TITLES = { "None", "Proc", "Paragraphs", "Paragraph", "Table", "List", "List", "Paragraph", 
		"Text", "Table Header", "Table Footer", "Table Body", "Table Rows", "Table Row", "Table Cell", 
		"List Items", "List Item", "List Items", "List Item", "Vertical Spacing", "Image" };
	/**
	 * The element types descriptions.
	 */
	String[] TYPE_DESCRIPTIONS = { "none", "proc", "paragraphs", "paragraph / text", "TABLE", "LIST", "LIST", 
		"paragraph", "text", "table header", "table footer", "table body", "table rows", 
		"table row", "table cell", "list items", "list item", "list items, delimited", 
		"list item / text", "vertical spacing", "image" };
	/**
	 * Level of each element type.
	 */
	int[] TYPE_LEVELS = { 0, 1, 2, 3, 4, 5, 6, 2, 3, 
		4, 4, 4, 4, 4, 4, 
		5, 5, 6, 6, 0, 0 };

	// sets of element types:

	int[] ROOT_TYPES = { NONE };
	/**
	 * These sets serve as matrix rows and child type lists. Where one entry is read, it is entry
	 * 0: getRowCount() takes entry 0 of a matrix row, and the child type resolves to entry 0 of
	 * getChildTypes(). Order within a set therefore matters.
	 */
	int[] PROC_TYPES = { PROC };
	int[] PAR_TYPES = { PAR };
	int[] TEXT_PAR_TYPES = { PARS, TEXT_PAR };
	int[] CONTAINER_TYPES = { PARS, TEXT_PAR, TABLE, LIST };
	/**
	 * Holds only TEXT_PAR, unlike TEXT_PAR_TYPES; BaseElement gives it to table cells as their
	 * child types.
	 */
	int[] TEXT_PAR_TYPE = { TEXT_PAR };
	int[] TEXT_TYPES = { TEXT };
	int[] TABLE_ROWS_TYPES = { TABLE_ROWS };
	int[] ROWS_OR_PARS = { TABLE_ROWS, PARS, TEXT_PAR };
	int[] TABLE_ROW_OR_TEXT_PAR = { TABLE_ROW, TEXT_PAR };
	/**
	 * A matrix row of this set makes getRowCount() return TABLE_CELL (14), as the table-row entry
	 * does in both matrices.
	 */
	int[] TABLE_CELL_TYPES = { TABLE_CELL };
	int[] LIST_ITEM_TYPES = { LIST_ITEM };
	int[] LIST_ITEM_OR_ITEMS = { LIST_ITEM, LIST_ITEMS };
	int[] LIST_ITEM_OR_TEXT_PAR = { LIST_ITEM, TEXT_PAR };
	/**
	 * Same types as LIST_ITEM_OR_ITEMS in the other order, so entry 0 differs.
	 */
	int[] ITEMS_AND_ITEM = { LIST_ITEMS, LIST_ITEM };
	int[] LIST_ITEM_DELIM_TYPES = { LIST_ITEM_DELIMITED };
	int[] LIST_ITEM_DELIM_OR_ITEMS = { LIST_ITEM_DELIMITED, LIST_ITEMS_DELIMITED };
	int[] LIST_ITEM_DELIM_OR_TEXT_PAR = { LIST_ITEM_DELIMITED, TEXT_PAR };
	int[] ITEMS_DELIM_AND_ITEM_DELIM = { LIST_ITEMS_DELIMITED, LIST_ITEM_DELIMITED };
	/**
	 * Child types of ImageControl, and its matrix row for text-par and text.
	 */
	int[] IMAGE_TYPES = { IMAGE };
	int[] V_SPACING_OR_PAR = { V_SPACING, PAR };

}
