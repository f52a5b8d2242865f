package com.syrenix.generator.core;

/**
 * Layout dimensions and counters.
 * */
public final class Dimensions {

  /**
   * The fields are public.
   */
  public float start;
  public float size;
  public float width;
  public int alignment;
  public float end;
  public float percent;
  public int pixelWidth;
} // Dimensions
