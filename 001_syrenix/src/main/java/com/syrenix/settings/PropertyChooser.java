package com.syrenix.settings;

/**
 * Adds enabled, visible and available queries and a parent link to ValueSource; DocumentSource
 * follows parents for visible and available.
 */
public interface PropertyChooser extends ValueSource {

  /** Returns true if a value is enabled. */
  boolean isEnabled(int code);
  /** Returns true if a value is visible. */
  boolean isVisible(int code);
  /** Returns true if a value is available. */
  boolean isAvailable(int code);
  /** Returns a parent container. */
  PropertyChooser getParent();
  /** Assigns a parent container to inherit property values from. */
  void setParent(PropertyChooser parent);
}
