package com.syrenix.inspector;

/**
 * The constants used by the inspector.
 */
public interface InspectorConstants {

    /**
     * The standard height of a row in pixels.
     */
    static final int ROW_HEIGHT = 23;
    
    /**
     * Each *_TITLE constant is a resource key, and the constant after it is its default text.
     */
    static final String NAME_COLUMN_TITLE = "inspector.nameColumn.title";
    static final String PROPERTY_HEADER = "Property";

    static final String VALUE_COLUMN_TITLE = "inspector.valueColumn.title";
    static final String VALUE_HEADER = "Value";

    static final String DEFAULT_COLUMN_TITLE = "inspector.defaultColumn.title";
    static final String DEFAULT_HEADER = "Default";

    static final String FILE_CHOOSER_TITLE = "inspector.fileChooser.title";
    /**
     * %1% is a placeholder filled in when the prompt is formatted.
     */
    static final String FILE_CHOOSER_PROMPT = "Choose %1%";
    
}
