package com.syrenix.inspector;

import javax.swing.event.ChangeEvent;

/**
 * Change event whose source is an inspector row.
 */
public class EditorEvent extends ChangeEvent {
    private InspectorRow property;

    /**
     * Constructs the event with the given row as source.
     *
     * @param source   Property row.
     */
    public EditorEvent(InspectorRow source) {
        super(source);
        // Keeps the row typed, so callers need not cast getSource().
        property = source;
    }

    /**
     * Returns the source row.
     */
    public InspectorRow getProperty() {
        return property;
    }

    /**
     * Returns the value type of the source row.
     */
    public int getIndex() {
        return property.getValueType();
    }

    /**
     * Returns the name of the source row.
     */
    public String getLabel() {
        return property.getName();
    }
}
