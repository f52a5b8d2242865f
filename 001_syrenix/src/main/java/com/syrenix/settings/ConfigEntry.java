/*
 * Pairs a string key with an arbitrary value; the two constants are shared key names.
 */
package com.syrenix.settings;

public class ConfigEntry {
  public static final String EXTENSIONS_KEY = "file_filter_exts";
  public static final String DESCRIPTION_KEY = "file_filter_description";

  public String key;
  public Object value;

  public ConfigEntry(String k, Object v) {
    key = k;
    value = v;
  }
}
