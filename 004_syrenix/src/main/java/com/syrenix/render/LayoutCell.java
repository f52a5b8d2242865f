/*
 * Holds layout measurements for one element cell, or acts as a view over a range of cells in its
 * owner RowLayout. When firstIndex is at least 0, the getters read owner.cells from firstIndex to
 * lastIndex inclusive. Page, height, line and row counts are summed, weight comes from the first
 * cell, and priority is the one ranked highest by PRIORITY_ORDER.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.DataBinding;
import com.syrenix.option.settings.ValueSource;

/**
 * Layout data of a single cell or of a range of the owner's cells
 */

public final class LayoutCell extends DataBinding {
  /**
   * Rank of each priority value: priority 1 ranks 3, 0 ranks 2, 2 ranks 1 and 3 ranks 0, so
   * priorities must lie in 0..3.
   */
  static final int[] PRIORITY_ORDER = { 2, 3, 1, 0 };

  float baseSize;
  float size;
  RowLayout owner;
  ElementNode style;

  int rowStart = 0;
  int colStart = 0;
  int columns = 1;
  int pageCount = 0;
  boolean isFlagged = false;

  // range of the owner's cells, when firstIndex >= 0
  int firstIndex = -1, lastIndex;
  int spanCount;
  boolean isGrouped = false;
  
  float weight;
  int priority;

  float height;
  float lineCount;
  int rowCount;

  LayoutCell() {
  }

  LayoutCell(BaseElement element, float baseSize) {
    super(element);
    this.baseSize = baseSize;
    size = element.getSpaceBefore();
    priority = element.getIntAt(134217729);
  }

  /**
   * Grouped cells are built from a query and fixed span, page and column counts.
   */
  public LayoutCell(ValueSource query, int spanCount, int pageCount, int columns) {
    super(query);
    this.spanCount = spanCount;
    this.pageCount = pageCount;
    this.columns = columns;
    isGrouped = true;
  }

  public void setQuery(ValueSource query) {
    setSource(query);
  }

  public ValueSource getQuery() {
    return getSource();
  }

  /**
   * The query must implement Sectioned, otherwise the cast throws ClassCastException.
   */
  ElementNode resolveSection(QueryContext gom) throws GeneratorException {
    return ((Sectioned) getQuery()).getSection().checkElement(gom);
  }

  /**
   *  Public getters
   */

  public int getPageCount() {
    if (firstIndex < 0)
      return pageCount;
    int count = 0;
    LayoutCell[] nodes = owner.cells;
    for (int i = firstIndex; i <= lastIndex; i++)
      count += nodes[i].pageCount;
    return count;
  }

  public int getColumns() {
    return columns;
  }

  public float getWeight() {
    // For a range, only the first cell's weight counts.
    return firstIndex >= 0 ? owner.cells[firstIndex].weight : weight;
  }

  /**
   * For a range, returns the priority ranked highest by PRIORITY_ORDER
   */
  public int getPriority() {
    if (firstIndex < 0)
      return priority;
    LayoutCell[] nodes = owner.cells;
    int maxPriority = nodes[firstIndex].priority;
    // E.g. cells with priorities 2, 0 and 1 give ranks 1, 2 and 3, so the range reports priority
    // 1.
    int maxWeight = PRIORITY_ORDER[maxPriority];
    for (int i = firstIndex + 1; i <= lastIndex; i++) {
      int p = nodes[i].priority;
      int pw = PRIORITY_ORDER[p];
      if (maxWeight < pw) {
        maxPriority = p;
        maxWeight = pw;
      }
    }
    return maxPriority;
  }

  public float getHeight() {
    if (firstIndex < 0)
      return height;
    float h = 0.0f;
    LayoutCell[] nodes = owner.cells;
    for (int i = firstIndex; i <= lastIndex; i++)
      h += nodes[i].height;
    return h;
  }

  public float getLineCount() {
    if (firstIndex < 0)
      return lineCount;
    float count = 0.0f;
    LayoutCell[] nodes = owner.cells;
    for (int i = firstIndex; i <= lastIndex; i++)
      count += nodes[i].lineCount;
    // Unlike the other range sums, the line count goes through ArrayUtil.roundTo before it is
    // returned.
    return ArrayUtil.roundTo(count, 1);
  }

  public int getRowCount() {
    if (firstIndex < 0)
      return rowCount;
    int count = 0;
    LayoutCell[] nodes = owner.cells;
    for (int i = firstIndex; i <= lastIndex; i++)
      count += nodes[i].rowCount;
    return count;
  }

  public boolean isGrouped() {
    return isGrouped;
  }

  public boolean isFlagged() {
    return isFlagged;
  }

}
