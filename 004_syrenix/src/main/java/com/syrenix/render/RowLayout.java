/*
 * Holds one table row as an array of LayoutCell objects, each pointing back to this row. The
 * constructor that takes a section element turns each item into a cell placed at the running sum
 * of the earlier cell sizes. It also keeps the largest space-after value as maxHeight, which
 * TableLayout.layout converts to pixelHeight. buildResult passes the context to the source
 * section's checkElement.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseElement;
import com.syrenix.option.settings.DataBinding;
import com.syrenix.option.settings.ValueSource;

import java.util.Vector;

public final class RowLayout extends DataBinding {

  SectionElement rowSource;

  protected TableLayout table;

  LayoutCell[] cells;

  public float maxHeight;

  public int pixelHeight;

  RowLayout(TableLayout table, SectionElement rowSource) {
    super(rowSource);
    this.rowSource = rowSource;

    Object[] items = rowSource.getItems().getElements();
    int size = rowSource.getCount();

    this.table = table;
    cells = new LayoutCell[size];
    maxHeight = 0f;

    int index = 0;
    float base = 0f;
    for (int i = 0; i < size; i++) {
      BaseElement cell = (BaseElement) items[i];
      LayoutCell item = new LayoutCell(cell, base);
      cells[index++] = item;
      item.owner = this;
      // Each cell starts where the previous one ended: sizes 40 and 60 give bases 0 and 40.
      base += item.size;
      if (maxHeight < cell.getSpaceAfter()) {
        maxHeight = cell.getSpaceAfter();
      }
    }
  }

  public RowLayout(ValueSource source, Vector cellList) {
    super(source);
    cells = (LayoutCell[]) cellList.toArray(
        new LayoutCell[cellList.size()]);
    int index = cells.length;
    while (--index >= 0) {
      cells[index].owner = this;
    }
  }

  public LayoutCell[] getCells() {
    return cells;
  }

  public LayoutCell getFirstCell() {
    // Assumes at least one cell; an empty row throws ArrayIndexOutOfBoundsException here and in
    // getLastCell.
    return cells[0];
  }

  public LayoutCell getLastCell() {
    return cells[cells.length - 1];
  }

  ElementNode buildResult(QueryContext context) throws GeneratorException {
    return rowSource.getSection().checkElement(context);
  }
}
