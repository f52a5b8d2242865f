/*
 * Declares integer codes shared by the classes that implement this interface: a four-step status
 * progression, two directions, two clipboard modes, two segment identifiers and a block of editor
 * command codes. Being interface constants, they can be read unqualified by implementers.
 */
package com.syrenix.element;

public interface EditorConstants
{
    /**
     * Status codes ascend from NONE (0) through STARTED and RUNNING to DONE (3), so a numeric
     * comparison orders them, and 0 matches the default of an uninitialised int field.
     */
    int STATUS_NONE = 0;

    int STATUS_STARTED = 1;

    int STATUS_RUNNING = 2;

    int STATUS_DONE = 3;

    int DIRECTION_FORWARD = 0;

    int DIRECTION_BACKWARD = 1;

    int CLIP_REMOVE = 0;

    int CLIP_COPY = 1;

    /**
     * These two identifiers differ from each other and from every other constant in this
     * interface, so neither can be confused with a status or command code.
     */
    int TAGGED_SEGMENT_ID = 2089925895;

    int UNTAGGED_SEGMENT_ID = 858523452;

    /**
     * Command codes run consecutively from 0 (SEARCH_IN_FILE) to 59 (INSERT_ANCHOR) with no gaps
     * or duplicates, so they can serve as array indices. They overlap the STATUS, DIRECTION and
     * CLIP values, so the meaning of a number depends on which group the caller expects.
     */
    int SEARCH_IN_FILE = 0;

    int LOAD_INTO_CLIPBOARD = 1;

    int PRINT_DOCUMENT = 2;

    int INSERT_PARAGRAPH = 3;

    int SHOW_MISSED_ELEMENTS = 4;

    int NEXT_MISSED_ELEMENT = 5;

    int INSERT_LINE_BREAK = 6;

    int MANAGE_PATHNAME_SETS = 7;

    int INSERT_TABLE = 8;

    int VIEW_CONTEXT_HTML = 9;

    int VIEW_CONTEXT_TEXT = 10;

    int COPY_DOCUMENT = 11;

    int MANAGE_HYPERLINKS = 12;

    int REPLACE_MODIFIED_SECTIONS = 13;

    int INSERT_REPEAT_SECTION = 14;

    int SAVE_CLIPBOARD_AS = 15;

    int EDIT_MODEL_NODE = 16;

    int NEXT_MISSING_ELEMENT = 17;

    int EDIT_ANNOTATIONS = 18;

    int INSERT_CONTAINER = 19;

    int MANAGE_BACKUPS = 20;

    int SESSION_LOG = 21;

    int EDIT_LIST_STYLES = 22;

    int SHOW_ANNOTATIONS_ONLY = 23;

    int TAG_SELECTED_REGION = 24;

    int CELL_BACKGROUND = 25;

    int SEARCH_AND_REPLACE = 26;

    int INSERT_FOOTNOTE = 27;

    int WIDEN_SELECTION_TO_TOP = 28;

    int EDIT_VIEW_OPTIONS = 29;

    int SAVE_SECTION_AS_XML = 30;

    int EDIT_HYPERLINK = 31;

    int EXPORT_PLAIN_TEXT = 32;

    int SESSION_UNDO = 33;

    int COPY_HYPERLINK = 34;

    int MODIFY_DRAWING_TOOL = 35;

    int EDIT_DOCUMENT_PROPERTIES = 36;

    int EDIT_STYLESHEET = 37;

    int COPY_SECTION = 38;

    int UNDO_TYPING = 39;

    int DELETE_TABLE_COLUMN = 40;

    int MAXIMIZE_COLUMN_WIDTH = 41;

    int RESIZE_TABLE_COLUMN = 42;

    int RESTORE_BACKUP = 43;

    int EDIT_ENCLOSURE_ALTERNATIVES = 44;

    int EDIT_CHARACTER_FORMATTING = 45;

    int EDIT_PARAGRAPH_FORMATTING = 46;

    int ENABLE_DEBUGGING = 47;

    int EDIT_STYLE_CATALOG = 48;

    int SELECT_PRINTER = 49;

    int PRINT_PREVIEW = 50;

    int RECENT_TREES = 51;

    int RENAME_DOCUMENT = 52;

    int EDIT_VARIABLE = 53;

    int WIDEN_SELECTION = 54;

    int DROP_TABLES = 55;

    int TEMPLATE_TEXT = 56;

    int ALIGN_WITH_TEMPLATE = 57;

    int MERGE_CELLS = 58;

    int INSERT_ANCHOR = 59;
}
