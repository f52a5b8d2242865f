/*
 * Builds a grid of columns from rows of cells whose positions and widths differ, then fits that
 * grid to a page width. The package constructor gathers RowLayout rows from a repeat section, an
 * area block or a section. computeColumns then sorts every cell's start and end edge, gives each
 * cell a first column and a span, and derives column widths, alignments and percentages. layout
 * runs later with the parent node and turns those percentages into point and pixel sizes for the
 * columns and the cells. The public constructor takes ready columns and rows, only sums the widths
 * and points the rows at this table.
 */
package com.syrenix.render;

import com.syrenix.element.AreaBlock;
import com.syrenix.element.BaseControl;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.ChildControl;
import com.syrenix.element.DocProperties;
import com.syrenix.element.ElementType;
import com.syrenix.element.Group;
import com.syrenix.element.Margins;
import com.syrenix.element.RepeatSection;
import com.syrenix.element.Section;
import com.syrenix.generator.core.Dimensions;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.ObjectList;
import com.syrenix.option.settings.DataBinding;
import com.syrenix.option.settings.ValueSource;

import java.util.Vector;

public class TableLayout extends DataBinding {

  /**
   * Rank of each alignment code when cells compete for a column; the higher rank wins, so code 2
   * beats 3, which beats 1, which beats 0.
   */
  private static final int[] alignOrder = {
    0, 1, 3, 2 };

  /** the columns in this Table Section */
  private Dimensions[] columns;

  /** the (RowLayout) rows in this Table Section */
  private ObjectList rowList = new ObjectList();

  /**
   * Sum of all column widths, used as the denominator for column percents and for scaling columns
   * in layout.
   */
  private float totalColumnWidth;

  private float maxWidth;

  private float usableWidth;

  /**
   * usableWidth as a rounded percentage of maxWidth.
   */
  private int widthPercent;

  private int pixelWidth;

  private Margins margins = new Margins();

  /**
   * Rows must be collected before computeColumns, which reads rowList; a source of any other type
   * leaves rowList empty and yields zero columns.
   */
  TableLayout(TemplateComponent source, AbstractGenerator generator) {
    super(source);

    if (source instanceof RepeatSection) {
      collectFromElement((RepeatSection) source);
    } else if (source instanceof AreaBlock) {
      createRows((SectionContext)
          ((AreaBlock) source).getArea());
    } else if (source instanceof Section) {
      createRows((SectionContext)
          ((Section) source).getContent());
    }
    computeColumns(generator.outputFormat, generator.queryContext);
  }

  public TableLayout(ValueSource source, Dimensions[] columns, ObjectList rowList) {
    super(source);
    this.columns = columns;
    totalColumnWidth = 0f;
    for (int index = columns.length; --index >= 0;) {
      totalColumnWidth += columns[index].width;
    }
    this.rowList = rowList;
    Object[] items = rowList.getElements();
    // Rows built elsewhere are pointed at this table so that they refer to their new owner.
    for (int index = rowList.size(); --index >= 0;) {
      ((RowLayout) items[index]).table = this;
    }
  }

  /**
   * Needs the columns from a constructor; the steps build on each other: usable width first, then
   * column sizes, then cell sizes.
   */
  final void layout(ConditionalNode parent) {
    LengthUnit lengthUnit = parent.layoutSettings;

    maxWidth = parent.getWidth();

    /* -------- first compute the usableWidth -------- */

    margins.loadFrom(this, DocProperties.tableMarginIds);
    margins.add(parent.getPendingList());

    this.usableWidth = maxWidth - margins.left - margins.top;
    // Margins wider than the parent clamp the usable width to zero rather than going negative.
    if (usableWidth < 0f) {
      usableWidth = 0f;
    }
    // E.g. a usable width of 450 out of 600 gives 75.
    widthPercent = ArrayUtil.roundToInt(usableWidth / maxWidth * 100f);

    // recompute usable width from given table-width, if any
    if (isBound(100663298)) {
      int myWidth = getIntAt(100663298);
      float myUsableWidth = this.maxWidth * myWidth / 100f;
      // A bound percent width applies only if it yields a positive width no wider than the
      // margin-limited one; e.g. 50 percent of 600 gives 300, which is accepted when usableWidth
      // is 450.
      if (myUsableWidth > 0f && myUsableWidth <= this.usableWidth) {
        this.usableWidth = myUsableWidth;
        this.widthPercent = myWidth;
      }
    }

    /* -------- then compute the pixel widths of columns -------- */

    float restWidth = this.usableWidth;
    pixelWidth = lengthUnit.toPixels(restWidth);
    int restPixels = pixelWidth;
    // Columns are sized from last to first, and column 0 takes whatever remains, so rounding error
    // lands in column 0 and the pixel widths add up exactly to pixelWidth; e.g. usable 300 with
    // three equal widths gives 100, 100 and then the 100 left over.
    for (int i = columns.length; --i >= 0;) {
      Dimensions column = columns[i];
      if (i > 0) {
        column.size = lengthUnit.roundedValue(
            usableWidth * column.width / totalColumnWidth);
        column.pixelWidth = lengthUnit.toPixels(column.size);
        restWidth -= column.size;
        restPixels -= column.pixelWidth;
      } else {
        column.size = restWidth;
        column.pixelWidth = restPixels;
      }
    }

    /* -------- then compute the sizes and positions of cells -------- */

    Object[] cellArray = rowList.getElements();

    for (int index = 0, size = rowList.size(); index < size; index++) {
      RowLayout row = (RowLayout) cellArray[index];
      LayoutCell[] cells = row.getCells();

      // weight ends up, for each cell, as the usable width minus the widths of that cell and all
      // cells after it; e.g. usable 300 with cells of widths 100 and 200 gives the last cell 100
      // and the first cell 0.
      float weight = usableWidth;

      int i = cells.length;
      while (--i >= 0) {
        LayoutCell cell = cells[i];
        cell.firstIndex = -1;
        cell.isFlagged = false;
        // spanCount holds the cell's first column and pageCount the number of columns it spans,
        // both set by computeColumns; the summed width goes into the height field and the summed
        // pixels into rowCount.
        float width = columns[cell.spanCount].size;
        int pixelWidth = columns[cell.spanCount].pixelWidth;
        if (cell.pageCount > 1) {
          int j = cell.pageCount;
          while (--j > 0) {
            width += columns[cell.spanCount + j].size;
            pixelWidth += columns[cell.spanCount + j].pixelWidth;
          }
        }
        weight -= width;
        cell.weight = weight;
        cell.height = width;
        cell.rowCount = pixelWidth;
      }
      // Row pixel height comes from the largest space-after value collected when the row was
      // built.
      row.pixelHeight = lengthUnit.toPixels(row.maxHeight);
    }
  }

  /**
   * Only children for which isVisible returns false and getRowCount equals TABLE_ROWS contribute;
   * area blocks yield rows directly, and repeat sections recurse through collectFromElement.
   */
  private void collectElements(Group elementGroup) {
    Object[] items = elementGroup.getChildList().getElements();
    for (int index = 0, size = elementGroup.childCount(); index < size; index++) {
      BaseControl element = (BaseControl) items[index];
      if (element.isVisible() || element.getRowCount() != ElementType.TABLE_ROWS) {
        continue;
      }
      if (element instanceof AreaBlock) {
        createRows((SectionContext)
            ((AreaBlock) element).getArea());
      } else if (element instanceof RepeatSection) {
        collectFromElement((RepeatSection) element);
      }
    }
  }

  /**
   * Collects header, body and footer in that order, so rowList keeps the visual order of the rows;
   * the else part is added only when this section's row count is TABLE_ROWS.
   */
  private void collectFromElement(RepeatSection element) {
    if (element.hasHeader()) {
      collectElements(element.peekHeader());
    }
    collectElements(element.getBody());
    if (element.hasFooter()) {
      collectElements(element.peekFooter());
    }
    if (element.hasElse() && element.getRowCount() == ElementType.TABLE_ROWS) {
      collectElements(element.peekElse());
    }
  }

  /**
   * Each qualifying element becomes a row in the table-wide rowList, while content.blocks gets
   * just this content's rows, in the same order.
   */
  private void createRows(SectionContext content) {
    Vector list = new Vector();

    Object[] elements = content.getElements().getElements();
    for (int index = 0, size = content.getElementCount(); index < size; index++) {
      ChildControl element = (ChildControl) elements[index];
      if (element.isVisible() || element.getRowCount() != ElementType.TABLE_ROW) {
        continue;
      }
      RowLayout row = new RowLayout(this, (SectionElement) element);
      rowList.add(row);
      list.add(row);
    }
    content.blocks =
        (RowLayout[]) list.toArray(new RowLayout[list.size()]);
  }

  /**
   * Counts distinct cell starts strictly between start and end after both bounds are moved inward
   * by 8 points, and it needs the list sorted by position. A start within 8 points of the
   * previously counted one merges into it. E.g. in point units with starts 0, 100, 104 and 200
   * over (0, MAX), 0 falls inside the margin, 100 counts, 104 merges, and 200 counts, giving 2.
   */
  private int countGaps(
      LengthUnit lengthUnit, 
      Object[] list,
      int size,
      float start, 
      float end) {
    int countGaps = 0;
    float space = lengthUnit.fromPoints(8f);
    start += space;
    end -= space;

    CellEdge lastEdge = null;
    for (int index = 0; index < size; index++) {
      CellEdge edge = (CellEdge) list[index];
      if (edge.kind == CellEdge.START 
          && edge.position > start 
          && edge.position < end) {
        // count only starts that lie far enough from the last counted one
        if (lastEdge == null || edge.position - lastEdge.position > space) {
          countGaps++;
          lastEdge = edge;
        }
      }
    }
    return countGaps;
  }

  /**
   * Derives the columns, alignments and percents from the cell positions of all rows, and writes
   * the first column, span, alignment and percent back into each cell.
   */
  private void computeColumns(BaseOutputFormat format, LengthUnit lengthUnit) {
    Object[] cellArray = rowList.getElements();
    int rowCnt = rowList.size();

    // find the widest row (widths truncated to integers)

    int maxStart = 0;
    // nextStart is an int, so the compound assignment truncates the running float sum at every
    // step; the widest total later serves as the size of cells that have no positive size.
    for (int index = rowCnt; --index >= 0;) {
      LayoutCell[] cells = ((RowLayout) cellArray[index]).getCells();
      int nextStart = 0;
      for (int cellCnt = cells.length; --cellCnt >= 0;) {
        nextStart += cells[cellCnt].size;
      }
      if (maxStart < nextStart) {
        maxStart = nextStart;
      }
    }

    // sort cell-starts and cell-ends by their position
    ObjectList list = new ObjectList();
    for (int rowIndex = 0; rowIndex < rowCnt; rowIndex++) {
      LayoutCell[] cells = ((RowLayout) cellArray[rowIndex]).getCells();
      for (int index = 0; index < cells.length; index++) {
        LayoutCell cell = cells[index];
        list.add(new CellEdge(cell, CellEdge.START, cell.baseSize));
        list.add(new CellEdge(cell, CellEdge.END, cell.baseSize + cell.size));
      }
    }
    // Sorted through CellEdge.compareTo, by exact position.
    list.sortNatural();
    Object[] edgeList = list.getElements();
    int size = list.size();

    // compute the start column and the span of each cell

    int load = 0; // highest column end so far
    for (int index = 0; index < size; index++) {
      CellEdge edge = (CellEdge) edgeList[index];
      LayoutCell cell = edge.cell;
      // A cell without a positive size takes the widest row's width.
      if (cell.size <= 0) {
        cell.size = maxStart;
      }
      switch (edge.kind) {
        case CellEdge.START:
          float start = cell.baseSize;
          float end = cell.baseSize + cell.size;
          // gaps before this cell
          cell.rowStart = countGaps(lengthUnit, edgeList, size, 0, start);
          // span of this cell
          cell.pageCount = countGaps(lengthUnit, edgeList, size, start, end) + 1;
          // gaps after this cell
          cell.colStart = countGaps(lengthUnit, edgeList, size, end, Float.MAX_VALUE);
          // load is the highest column end seen so far, and a cell that would start before it is
          // moved to start at load, so it never shares columns with a cell still open.
          if (load < cell.rowStart) {
            load = cell.rowStart;
          } else {
            cell.rowStart = load;
          }
          break;
        case CellEdge.END:
          // When a cell ends, load rises to its last column plus one.
          int nextEnd = cell.rowStart + cell.pageCount;
          if (load < nextEnd) {
            load = nextEnd;
          }
          break;
        default:
          break;
      } // switch
    } // for

    // count the columns, going backwards through the edges
    int columnCnt = 0;
    // Walking the edges from the right, a start's colStart plus span gives the columns needed from
    // that cell to the right edge, and an end raises a cell's colStart to the running count; the
    // maximum is the column count.
    for (int index = size; --index >= 0;) {
      CellEdge edge = (CellEdge) edgeList[index];
      LayoutCell cell = edge.cell;
      switch (edge.kind) {
        case CellEdge.START:
          int cols = cell.colStart + cell.pageCount;
          if (columnCnt < cols) {
            columnCnt = cols;
          }
          break;
        case CellEdge.END:
          if (columnCnt < cell.colStart) {
            columnCnt = cell.colStart;
          } else {
            cell.colStart = columnCnt;
          }
          break;
        default:
          break;
      }
    }

    // build up columns
    columns = new Dimensions[columnCnt];
    totalColumnWidth = 0f;
    float start = 0f;

    // Each column starts where the previous one ended.
    for (int colIndex = 0; colIndex < columns.length; colIndex++) {
      Dimensions column = new Dimensions();
      columns[colIndex] = column;
      column.start = start;
      column.end = 0f;
      column.alignment = 0;

      // search cells by current columns
      for (int rowIndex = 0; rowIndex < rowCnt; rowIndex++) {
        LayoutCell[] cells = ((RowLayout) cellArray[rowIndex]).getCells();

        for (int cellIndex = 0, count = cells.length; cellIndex < count; cellIndex++) {
          LayoutCell cell = cells[cellIndex];
          int rowEnd = cell.rowStart + cell.pageCount;
          if (cell.rowStart > colIndex || colIndex >= rowEnd) {
            continue;
          }
          // The column's end is the furthest reach of any cell ending in it, measured from the
          // start of the cell's first column; e.g. a cell starting in a column at 100 with size 80
          // pushes the end to 180.
          if (colIndex == rowEnd - 1) {
            float nextEnd = columns[cell.rowStart].start + cell.size;
            if (column.end < nextEnd) {
              column.end = nextEnd;
            }
          }
          // The higher rank in alignOrder wins.
          if (alignOrder[column.alignment] < alignOrder[cell.priority]) {
            if (count > 1) {
              // a cell alone in its row does not set the alignment
              column.alignment = cell.priority;
            }
          }
        }
      }
      column.width = column.end - column.start;
      totalColumnWidth += column.width;
      start = column.end;
    }

    // compute the percent widths of columns
    int rightCnt = 0;
    int centerCnt = 0;
    float rightTaken = 0f;
    float centerTaken = 0f;

    for (int i = columns.length; --i >= 0;) {
      Dimensions column = columns[i];
      // E.g. widths 100 and 300 give 25 and 75 percent; alignment 1 is tallied as center and
      // alignment 3 as right.
      column.percent = column.width / totalColumnWidth * 100f;
      switch (column.alignment) {
        case 1:
          centerCnt++;
          centerTaken += column.percent;
          break;
        case 3:
          rightCnt++;
          rightTaken += column.percent;
          break;
        default:
          break;
      }
    }

    // restore aligned columns
    if (rightCnt > 0) {
      // With format.closed, each right column shrinks to 1 percent and becomes alignment 1, and
      // the freed share goes to the center columns in proportion. The center column visited last,
      // the lowest index, takes the remainder. E.g. center 30 and one right column of 20 give
      // totalTaken 49, so the center column gets 49, the right one 1, and the sum stays 50.
      if (format.closed) {
        float totalTaken = centerTaken + rightTaken;
        totalTaken -= rightCnt; // reserve 1% for the right-columns
        if (totalTaken > 0f) {
          float takenRest = totalTaken;
          for (int i = columns.length; --i >= 0;) {
            Dimensions column = columns[i];
            switch (column.alignment) {
              case 1:
                if (--centerCnt > 0) {
                  column.percent = totalTaken * column.percent / centerTaken;
                  takenRest -= column.percent;
                } else {
                  column.percent = takenRest;
                }
                break;
              case 3:
                column.alignment = 1;
                column.percent = 1f;
                break;
              default:
                break;
            } // switch
          } // for
        }
      } else {
        // NO right-align when this is not proportional
        for (int i = columns.length; --i >= 0;) {
          Dimensions column = columns[i];
          switch (column.alignment) {
            case 0:
            case 3:
              column.alignment = 1;
              break;
            default:
              break;
          } // switch
        } // for
      }
    }

    // update span-infos of cells
    for (int rowIndex = 0; rowIndex < rowCnt; rowIndex++) {
      LayoutCell[] cells = ((RowLayout) cellArray[rowIndex]).getCells();
      for (int count = cells.length; --count >= 0;) {
        LayoutCell cell = cells[count];
        int col = cell.spanCount = cell.rowStart;
        Dimensions column = columns[col];
        int priority = column.alignment;
        float percent = column.percent;
        if (cell.pageCount > 1) {
          int toGo = cell.pageCount;
          while (--toGo > 0) {
            column = columns[++col];
            if (LayoutCell.PRIORITY_ORDER[priority]
                < LayoutCell.PRIORITY_ORDER[column.alignment]) {
              priority = column.alignment;
            }
            percent += column.percent;
          }
        }
        cell.priority = priority;
        cell.lineCount = ArrayUtil.roundTo(percent, 1);
      }
    }
  }

  public ObjectList getRowList() {
    return rowList;
  }

  /**
   * Returns the number of (RowLayout) rows in this Table Section.
   * @return number of rows
   */
  public int getRowCount() {
    return rowList.size();
  }

  public Dimensions[] getColumns() {
    return columns;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public Margins getMargins() {
    return margins;
  }

  public float getMaxWidth() {
    return maxWidth;
  }

  public float getUsableWidth() {
    return usableWidth;
  }

  public int getWidthPercent() {
    return widthPercent;
  }

  public int getPixelWidth() {
    return pixelWidth;
  }

  /**
   * Marks where a cell starts or ends; comparison looks only at position, so a start and an end at
   * the same place compare equal.
   */
  private static final class CellEdge implements Comparable {

    static final int START = 0;

    static final int END = 1;

    LayoutCell cell;

    int kind;

    float position;

    CellEdge(LayoutCell cell, int kind, float position) {
      this.cell = cell;
      this.kind = kind;
      this.position = position;
    }

    public int compareTo(Object obj) {
      CellEdge elem = (CellEdge) obj;
      return Float.compare(this.position, elem.position);
    }
  }
}
