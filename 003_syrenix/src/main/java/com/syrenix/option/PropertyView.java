package com.syrenix.option;

/**
 * Typed read access to option values by option id.
 */
public interface PropertyView {
    /**
     * Checks whether field has a value set.
     */
    boolean isSet(int i_iId);

    /** Gets string value. */
    String getString(int i_iId);

    /** Gets integer value; 0 if not set. */
    int getInt(int i_iId);

    /** Gets float value; 0 if not set. */
    float getFloat(int i_iId);

    /** Gets boolean value; false if not set. */
    boolean getBoolean(int i_iId);

    /** Gets color value; null if not set. */
    java.awt.Color getColor(int i_iId);
}
