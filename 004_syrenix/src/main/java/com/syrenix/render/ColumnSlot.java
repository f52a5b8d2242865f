package com.syrenix.render;

/**
 * One column of a table layout. The start, end and width are in layout units; percent is the
 * share of the total width the column takes, size its width rounded in the length unit, and
 * pixelWidth that size in pixels. alignment is the priority of the strongest cell alignment in
 * the column (see LayoutNode2.PRIORITY_ORDER).
 */
public final class ColumnSlot {
  public float start;
  public float end;
  public float width;
  public float percent;
  public float size;
  public int pixelWidth;
  public int alignment;

  public ColumnSlot() {
  }
}
