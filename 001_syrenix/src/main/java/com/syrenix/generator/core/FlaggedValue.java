package com.syrenix.generator.core;

/**
 * Associates a value with a set of flag bits.
 */
final class FlaggedValue {
  Object value;
  int flags;

  FlaggedValue(Object value, int flags) {
    this.value = value;
    this.flags = flags;
  }

  /**
   * Example: flags 3 sets both bits, while flags 2 sets only bit two.
   */
  boolean hasFlagBitOne() {
    return (flags & 1) != 0;
  }

  boolean hasFlagBitTwo() {
    return (flags & 2) != 0;
  }
}
