package com.syrenix.option;

/**
 * Option value access with a parent container.
 */
public interface ActionHandler extends PropertySchema {
    /**
     * Checks whether field has a value set.
     */
    boolean isSet(int i_iId);

    /**
     * Checks whether field or ancestors have set values.
     */
    boolean isSetOrSourced(int i_iId);

    /**
     * Checks whether current or ancestor has this field.
     */
    boolean isAvailable(int i_iId);

    /**
     * @return The container.
     */
    ActionHandler getParent();

    /**
     * Updates the container.
     */
    void setParent(ActionHandler i_tParent);
}
