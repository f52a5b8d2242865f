/*
 * Plain holder of extents, padding, a count and a depth.
 */
package com.syrenix.generator;

public final class Bounds {
  float minX;
  float maxX;
  public float padding;
  int count;
  float minY;
  float maxY;
  int depth;
}
