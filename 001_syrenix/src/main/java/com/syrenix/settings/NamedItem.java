package com.syrenix.settings;

import com.syrenix.ui.StringUtils;

/** A class to support collections of named items. */
public class NamedItem implements Comparable {
  /**
   * Shared probe for map lookups by code: callers overwrite its code before each get or remove.
   * With a nonzero code it equals any item with that code.
   */
  static NamedItem lookupKey = new NamedItem();

  protected int code;
  protected String name;
  private String alias = null;

  /** Create a new named item */
  public NamedItem(int code, String name) {
    this.code = code;
    this.name = name;
  }

  /** Create a new named item with an alias (display name). */
  public NamedItem(int code, String name, String alias) {
    this.code = code;
    this.name = name;
    this.alias = alias;
  }

  protected NamedItem() {
    name = StringUtils.EMPTY;
  }

  protected NamedItem(NamedItem item) {
    this.code = item.code;
    this.name = item.name;
    this.alias = item.alias;
  }

  /**
   * Goes through the copy constructor, so subclasses must override this to keep their own type.
   */
  public Object clone() {
    return new NamedItem(this);
  }

  /** Hash code based on the name code or string if no code is used. */
  public int hashCode() {
    // Matches equals: with a nonzero code the name is ignored, so the name can change without
    // changing the hash.
    return code != 0 ? code : name.hashCode();
  }

  /** When codes are used items are compared based only on the code. Only when no
      code is used are string names compared. */
  public boolean equals(Object obj) {
    // Codes must match first; a nonzero code decides alone, and the name is compared only when
    // both codes are 0.
    if (!(obj instanceof NamedItem))
      return false;
    else if (code != ((NamedItem)obj).code)
      return false;
    else
      return code != 0 || name.equals(((NamedItem)obj).name);
  }

  /** Returns a value based on the comparison of the name parts of the objects. */
  public int compareTo(Object obj) {
    // Orders by name only, so two items with different codes but equal names compare as 0. A
    // non-NamedItem argument throws ClassCastException.
    return name.compareTo(((NamedItem)obj).name);
  }

  /** Return the code part of a named item */
  public final int getCode() {
    return code;
  }

  /** Return the name part of a named item */
  public final String getName() {
    return name;
  }

  /**
   * Set the name part of a named item. An item held in a DocumentSource is renamed through
   * renameItem instead, so that it stays retrievable by its name.
   */
  public final void setName(String newName) {
    name = newName;
  }

  /** Set an alias (or display name) for a named item. */
  public final void setAlias(String newAlias) {
    alias = newAlias;
  }

  /** Return the alias for an item if one exists, otherwise return the
      regular name. */
  public final String getDisplayName() {
    return alias != null ? alias : name;
  }
}
