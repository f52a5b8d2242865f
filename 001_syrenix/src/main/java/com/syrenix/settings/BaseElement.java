package com.syrenix.settings;

import java.awt.Color;
import java.util.Date;

/** This provides base functions for all elements that can easily access
    the source collection of values. */
public class BaseElement implements TypedSettings {
  /**
   * Null until set, and every query dereferences it, so calls made before a source is set throw
   * NullPointerException.
   */
  protected PropertyChooser source = null;

  /** Constructs a new, empty element. */
  public BaseElement() {
  }

  /** Constructs a new element with a source of property values. */
  public BaseElement(PropertyChooser owner) {
    this.source = owner;
  }

  /** Set the property source for this element. */
  public void setSource(PropertyChooser owner) {
    this.source = owner;
  }

  /** Get the property source for this element. */
  public PropertyChooser getSource() {
    return source;
  }

  /** Returns the value for a setting code: the value that getValue gives. */
  public Object getValueAt(int code) {
    return getValue(code);
  }

  /** Get a value from the source collection. */
  public Object getValue(int code) {
    // DocumentSource overrides this and the enabled, visible, available and parent methods, so
    // there the typed getters read its own settings, not this source.
    return source.getValueAt(code);
  }

  /** Returns true if the item is enabled. */
  public boolean isEnabled(int code) {
    return source.isEnabled(code);
  }

  /** Returns true if the item is visible. */
  public boolean isVisible(int code) {
    return source.isVisible(code);
  }

  /** Returns true if the item is available. */
  public boolean isAvailable(int code) {
    return source.isAvailable(code);
  }

  /** Return the parent for this element. By default this gets the parent used by
      the source collection. */
  public PropertyChooser getParent() {
    // The parent belongs to the source, so elements sharing a source share one parent.
    return source.getParent();
  }

  /** Sets the parent for this element. By default this sets the source's
      parent. */
  public void setParent(PropertyChooser newParent) {
    source.setParent(newParent);
  }

  /** Return the string value for an item. */
  public final String getString(int code) {
    // A cast, not a conversion: a non-String value throws ClassCastException.
    return (String)getValue(code);
  }

  /** Return the integer value for an item. */
  public final int getInt(int code) {
    Object value = getValue(code);
    return value instanceof Number ? ((Number)value).intValue() : 0;
  }

  /** Return the float value for an item. */
  public final float getFloat(int code) {
    Object value = getValue(code);
    return value instanceof Number ? ((Number)value).floatValue() : (float)0.0;
  }

  /** Return the non negative float value for an item. */
  public final float getNonNegativeFloat(int code) {
    Object value = getValue(code);
    float f = value instanceof Number ? ((Number)value).floatValue() : (float)0.0;
    // NaN fails the comparison and gives 0; -0.0 is returned as is.
    return f >= 0.0 ? f : (float)0.0;
  }

  /** Return the boolean value for an item. */
  public final boolean getBoolean(int code) {
    Object value = getValue(code);
    return value instanceof Boolean ? ((Boolean)value).booleanValue() : false;
  }

  /** Return the Color value for an item. */
  public final Color getColor(int code) {
    Object value = getValue(code);
    return value instanceof Color ? (Color)value : null;
  }

  /** Return the Date value for an item. */
  public final Date getDate(int code) {
    Object value = getValue(code);
    return value instanceof Date ? (Date)value : null;
  }
}
