package com.syrenix.inspector;

import javax.swing.event.ChangeEvent;

/**
 * The event signalling that a Property of the inspector has changed.
 */
public class PropertyEvent extends ChangeEvent {

    private Property property;

    public PropertyEvent(Property property) {
        // EventObject rejects a null source, so a null property throws IllegalArgumentException
        // here before the field is set.
        super(property);
        this.property = property;
    }

    public Property getProperty() {
        return property;
    }

    /**
     * Returns the node id of the changed property, or 0 if there is no property.
     */
    public int getType() {
        // The same object is also the event source; this typed field spares callers a cast of
        // getSource().
        return property != null ? property.getNodeId() : 0;
    }

    /**
     * Returns the field name of the changed property, or null if there is no property.
     */
    public String getLabel() {
        return property != null ? property.getFieldName() : null;
    }

}
