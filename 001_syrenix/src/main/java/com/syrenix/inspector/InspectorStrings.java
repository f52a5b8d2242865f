package com.syrenix.inspector;

/**
 * Constant strings used by the inspector: resource keys and their default values.
 */
public interface InspectorStrings {
    /**
     * A number, unlike the other members. Each resource key below is followed by the default text
     * for that key.
     */
    int ROW_HEIGHT = 23;
    //! Path of the dialog icon.
    String ICON_PATH = "com/syrenix/icons/dialogs/blobs.gif"; //$NON-NLS-1$
    //! Key for the first column title.
    String NAME_COLUMN_TITLE = "inspector.nameColumn.title"; //$NON-NLS-1$
    //! Default value for NAME_COLUMN_TITLE.
    String PROPERTY = "Property"; //$NON-NLS-1$
    //! Key for the second column title.
    String VALUE_COLUMN_TITLE = "inspector.valueColumn.title"; //$NON-NLS-1$
    //! Default value for VALUE_COLUMN_TITLE.
    String VALUE = "Value"; //$NON-NLS-1$
    //! Key for the third column title.
    String DEFAULT_COLUMN_TITLE = "inspector.defaultColumn.title"; //$NON-NLS-1$
    //! Default value for DEFAULT_COLUMN_TITLE.
    String DEFAULT = "Default"; //$NON-NLS-1$

    //! Key for the file dialog title.
    String FILE_CHOOSER_TITLE = "inspector.fileChooser.title"; //$NON-NLS-1$
    //! Default value for FILE_CHOOSER_TITLE.
    String CHOOSE_FILE_FORMAT = "Choose %1%"; //$NON-NLS-1$
}
