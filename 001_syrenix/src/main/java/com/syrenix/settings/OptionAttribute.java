/*
 * Describes one option as a kind code plus either a single value or an array of values, boxing
 * primitive arguments into wrapper objects.
 */
package com.syrenix.settings;

/** An option with a kind and a value or a list of values. */
public class OptionAttribute {
  /**
   * Type codes 1 to 6 fit in the low three bits, below the first flag bit, so a type code never
   * overlaps a flag when they are OR-ed together.
   */
  public static final int TYPE_STRING = 1;
  public static final int TYPE_FLOAT = 2;
  public static final int TYPE_INT = 3;
  public static final int TYPE_BOOLEAN = 4;
  public static final int TYPE_COLOR = 5;
  public static final int TYPE_DATE = 6;

  /**
   * Each flag is a distinct power of two, so flags combine with bitwise OR;
   * DocumentSource.getValue passes FLAG_LOCKED | FLAG_ROUNDED to hasFlag to decide whether to skip
   * the parent lookup.
   */
  public static final int FLAG_HIDDEN = 16;
  public static final int FLAG_LOCKED = 32;
  public static final int FLAG_REQUIRED = 64;
  public static final int FLAG_COMPUTED = 128;
  public static final int FLAG_ROUNDED = 256;
  public static final int FLAG_EXPORTED = 512;
  public static final int FLAG_SECRET = 1024;
  public static final int FLAG_DEPRECATED = 2048;
  public static final int FLAG_OPTIONAL = 4096;
  public static final int FLAG_NUMERIC = 8192;
  public static final int FLAG_ENABLED = 16384;
  public static final int FLAG_MULTILINE = 32768;
  public static final int FLAG_SORTED = 65536;

  public int kind;
  public Object value = null;
  public Object[] values = null;

  public OptionAttribute(int flag) {
    this.kind = flag;
  }

  public OptionAttribute(int flag, Object o) {
    this.kind = flag;
    this.value = o;
  }

  public OptionAttribute(int flag, int i) {
    this.kind = flag;
    this.value = new Integer(i);
  }

  public OptionAttribute(int flag, float f) {
    this.kind = flag;
    this.value = new Float(f);
  }

  public OptionAttribute(int flag, boolean b) {
    this.kind = flag;
    this.value = b ? Boolean.TRUE : Boolean.FALSE;
  }

  public OptionAttribute(int flag, Object[] o) {
    this.kind = flag;
    this.values = o;
  }

  /**
   * Each int is boxed into an Integer in values, while value stays null; an empty array gives an
   * empty values array.
   */
  public OptionAttribute(int flag, int[] items) {
    this.kind = flag;
    values = new Object[items.length];
    for (int i = items.length; --i >= 0;) {
      values[i] = new Integer(items[i]);
    }
  }
}
