package com.syrenix.generator.core;

/**
 * Layout dimensions and counters.
 * */
public final class Dimensions {

  /**
   * Only weight is public; the other fields are package-private.
   */
  float minWidth;
  float maxWidth;
  public float weight;
  int count;
  float minHeight;
  float maxHeight;
  int order;
} // Dimensions
