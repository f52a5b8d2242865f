package com.syrenix.inspector;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Item;
import com.syrenix.option.settings.Option;
import com.syrenix.settings.ValueSource;

/**
 * Table model over a Form's items. rows holds every created row in tree order, and visibleRows the
 * subset shown; Swing row indices refer to visibleRows.
 */
final class ParamTableModel extends AbstractTableModel {

  private PropertyTable table;
  private Form query;
  private ValueSource overrides = null;
  private ParamRow[] rows;
  int visibleCount; // Total count of ALL visible, including hidden ones
  private Vector visibleRows = new Vector(); // Visible ones

  private String[] columnNames = new String[3];
  private Class[] columnClasses =
      { Option.OPTION_CLASS, QueryConstants.STRING_CLASS, QueryConstants.BOOLEAN_CLASS };
  private boolean editable;
  private boolean rebuilding = false;

  ParamTableModel(PropertyTable owner, Form f, ValueSource vs,
      int[] filter, int[] secondary)
  {
    table = owner;
    query = f;
    overrides = vs;
    // Set before any row is created; ParamRow.notifyRowChanged checks it, so no table events fire
    // until the constructor ends.
    rebuilding = true;
    editable = false;

    Vector t = new Vector(f.getItems()); // Create preliminary list of rows
    Collections.sort(t);
    Vector tempRows = new Vector(t.size() * 2); // Rows in the table, could be
                                                // greater than items

    Vector groups = new Vector(f.getEntries()); // Group rows sorted by name
    Form.sortByName(groups);
    // parents[d] is the group row open at depth d, and slot 0 stays null so top-level rows get no
    // parent. The size allows every group to be open at once.
    ParamRow[] parents = new ParamRow[groups.size() + 1]; // Track parent
                                                          // references
    parents[0] = null;
    int currentDepth = 0;

    for (int index = 0; index < t.size(); index++) {
      Option q = (Option)t.get(index);
      String name = q.getName();
      int optionId = q.getKey();
      if (!f.matchesFilter(optionId, filter, secondary)) {
        continue;
      }
      if (q.hasFlag(256)) {
        continue; // Do not even create, exclude these
      }

      // editable only ever switches from false to true here; once set, getColumnCount adds the
      // third column.
      if (! owner.isCustomSize() && ! q.hasFlag(48) &&
              (hasValueSource() || q.hasFlag(1024)) ) {
        editable = true;
      }
      int nameLen = name.length();

      int nextDepth = 0;
      for (int i2 = 0; i2 < groups.size(); i2++) { // For each group of items
        Item g = (Item)groups.get(i2); // Its definition

        String groupName = g.getName();
        int groupNameLen = groupName.length();
        // A group matches only on a whole dotted segment: group "a" takes "a" and "a.x" but not
        // "ab".
        if (!name.startsWith(groupName)) {
          continue;
        }
        if (nameLen != groupNameLen && name.charAt(groupNameLen) != '.') {
          continue;
        }
        int matchDepth = 0;

        // Reuse the group row if it is already open at some depth; otherwise a new row opens one
        // level below the last matched group.
        for (int level = 1; level <= currentDepth; level++) {
          if (parents[level].key == g) {
            matchDepth = level;
            break;
          }
        }

        // The new group becomes the deepest open level, and deeper entries left from earlier items
        // stop counting.
        if (matchDepth == 0) {
          ParamRow nr = new ParamRow(this, g, parents[nextDepth]);
          tempRows.add(nr);
          nextDepth++;
          currentDepth = nextDepth;
          parents[nextDepth] = nr;
        } else {
          nextDepth = matchDepth;
        }
      }

      // Groups this item is not under are closed here; the next item searches only depths
      // 1..currentDepth.
      currentDepth = nextDepth; // Depth reached by this item's groups

      // An item row is added under the deepest matched group, and only when isEnabled() is false.
      if (!q.isEnabled()) {
        ParamRow nr = new ParamRow(this, q, parents[nextDepth]);
        tempRows.add(nr);
      }
    }
    // rows is fixed from here on; later changes only alter visibility, which rebuildRows applies.
    rows = (ParamRow[])tempRows.toArray(new ParamRow[tempRows.size()]);

    rebuildRows();
    rebuilding = false;
  }

  boolean isRebuilding() {
    return rebuilding;
  }

  PropertyTable getTable() {
    return table;
  }

  Form getQuery() {
    return query;
  }

  ParamRow[] getRows() {
    return rows;
  }

  // -- Data access for querying values --

  boolean hasValueSource() {
    return overrides != null || query.hasSource();
  }

  /**
   * Options with flag 1024 take the form default. Otherwise an override wins over the form's
   * source, and null means neither holds a value.
   */
  Object findValue(Option q) {
    Object value = null;
    if (q.hasFlag(1024)) {
      value = query.getDefaultValue(q);
    } else {
      if (overrides != null) {
        value = overrides.getValueAt(q.getKey());
      }
      if (value == null && query.hasSource()) {
        value = query.getSourceValue(q.getKey());
      }
    }
    return value;
  }

  public boolean hasOverride(int itemId) {
    if (overrides != null && overrides.getValueAt(itemId) != null) {
      return true;
    }
    return query.isSourceBound(itemId);
  }

  Object getSourceValue(Option q) {
    return query.getDefaultValue(q);
  }

  /**
   * An override wins; otherwise the form's getValueAt answers.
   */
  Object lookupValue(int key) {
    Object value;
    if (overrides != null) {
      value = overrides.getValueAt(key);
      if (value != null) {
        return value;
      }
    }
    value = query.getValueAt(key);
    return value;
  }

  /**
   * Only marks rows; call rebuildRows afterwards for the table to change.
   */
  void setRowVisible(int id, boolean visible) {
    for (int index = 0; index < rows.length; index++) {
      ParamRow t = rows[index];
      if (query.isMatch(t.getId(), id)) {
        t.setVisible(visible);
      }
    }
  }

  // -- Rows manipulation --

  void rebuildRows() {
    visibleCount = 0;
    visibleRows.clear();

    // Filter rows based on visibility
    int hiddenMask = 0;
    int hiddenLevel = 0;
    int hiddenIndex = 0;
    int depth = 0;

    for (int index = 0; index < rows.length; index++) {
      ParamRow r = rows[index];
      // Close levels down to this row's depth, popping one mask bit per level; levels beyond 32
      // carry no bit.
      while (depth > r.depth) { // If closing parent tags
        if (hiddenLevel > 0 && hiddenLevel <= 32) {
          hiddenIndex -= (hiddenMask & 1);
          hiddenMask >>= 1;
        }
        hiddenLevel--;
        depth--;
      }

      // Rows not shown keep -1, which notifyRowChanged ignores. A parent comes earlier in rows, so
      // its counter is cleared before its children add to it.
      r.row = -1;
      r.visibleChildren = 0;
      if (r.isVisible()) {
        visibleCount++;
        if (r.parent != null) { // Keep count of visible children by parents
          r.parent.visibleChildren++;
        }
        if (hiddenIndex == 0) { // Not part of a "hidden" secondary tag?
            r.row = visibleRows.size();
            visibleRows.add(r);
        } else {
          r.row = -1;
        }
      }

      if (r.isRequired()) {
        if (hiddenLevel >= 0 && hiddenLevel < 32) {
          hiddenMask <<= 1;
          if (r.key.isSecondary()) {
            hiddenMask |= 1;
            hiddenIndex++;
          }
        }
        hiddenLevel++;
        depth++;
      }
    }
  }

  /**
   * Rows that are visible but suppressed by a secondary level.
   */
  int countHidden() {
    return visibleCount - visibleRows.size();
  }

  ParamRow findRowByName(String name) {
    // Searches from the end, so with duplicate names the last row wins; findRowById does the same.
    for (int index = rows.length; --index >= 0;) {
      ParamRow t = rows[index];
      if (t.getName().equals(name)) {
        return t;
      }
    }
    return null;
  }

  ParamRow findRowById(int id) {
    for (int index = rows.length; --index >= 0;) {
      ParamRow r = rows[index];
      if (r.getId() == id) {
        return r;
      }
    }
    return null;
  }

  ParamRow getVisibleRow(int row) {
    return (ParamRow)visibleRows.get(row);
  }

  boolean isEditable() {
    return editable;
  }

  void setColumnName(int col, String value) {
    table.getColumnModel().getColumn(col).setHeaderValue(value);
    columnNames[col] = value;
  }

  // ---- TableModel Implementation ----

  public int getColumnCount() {
    // The third column, the use-default checkbox, appears only when the table is editable.
    return isEditable() ? 3 : 2;
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Class getColumnClass(int col) {
    return columnClasses[col];
  }

  public int getRowCount() {
    return visibleRows.size();
  }

  /**
   * Nothing is editable in a custom-size table. In an editable table, column 1 is editable only
   * while the row is not using its default.
   */
  public boolean isCellEditable(int row, int col) {
    boolean value = false;
    if (!table.isCustomSize()) {
      ParamRow pr = (ParamRow)visibleRows.get(row);
      if (pr.isConfigurable() && pr.isEnabled() && !pr.isDisabled()) {
        switch (col) {
        case 1:
          value = !isEditable() || !pr.isUseDefault();
          break;
        case 2:
          value = !pr.isDisabled() && pr.isEditableRow();
          break;
        }
      }
    }
    return value;
  }

  public Object getValueAt(int row, int col) {
    ParamRow pr = (ParamRow)visibleRows.get(row);
    Object result = StringUtils.EMPTY;
    switch (col) {
    case 0:
      result = pr;
      break;
    case 1:
      result = pr.getValue();
      break;
    case 2:
      result = pr.isUseDefault() ? Boolean.TRUE : Boolean.FALSE;
      break;
    }
    return result;
  }

  /**
   * changed is only raised here, never cleared. Toggling column 2 always marks the row even if the
   * shown value is unchanged.
   */
  public void setValueAt(Object aValue, int row, int col) {
    ParamRow pr = (ParamRow)visibleRows.get(row);
    Object oldValue = pr.getValue();
    Object newValue = oldValue;
    switch (col) {
    case 1:
      pr.setValueInternal(aValue);
      newValue = pr.getValue();
      break;
    case 2:
      pr.setUseDefault(((Boolean)aValue).booleanValue());
      newValue = pr.getValue();
      pr.changed = true;
      break;
    }
    if (newValue != null) {
      if (!newValue.equals(oldValue)) {
        pr.changed = true;
      }
    } else {
      if (oldValue != null) {
        pr.changed = true;
      }
    }
  }

  // --- Table-wide value store ---

  /**
   * Checks any rows that may have changed and writes them
   *
   * @return Whether any row has changed
   */
  boolean hasChangedRows() {
    boolean any = false;
    for (int index = rows.length; --index >= 0;) {
      ParamRow pr = rows[index];
      // No early exit: saveChanges must run on every row.
      if (pr.saveChanges()) {
        any = true;
      }
    }
    return any;
  }

  /**
   * Changes current display values to stored values for all options
   */
  void resetRows() {
    for (int index = rows.length; --index >= 0;) {
      ParamRow t = rows[index];
      t.reload();
    }
  }

  /**
   * Adds a copy of each configurable row's option to the passed-in
   * <CODE>Form</CODE> and writes the row's current value into that copy.
   *
   * @param query
   *          The form into which options are to be written
   */
  void writeRows(Form query) {
    for (int index = rows.length; --index >= 0;) {
      ParamRow row = rows[index];
      if (row.isConfigurable()) {
        Option option = (Option)row.getSource().clone();
        // The clone is added first and then filled; rows are visited last to first.
        query.addItem(option);
        row.writeTo(option);
      }
    }
  }

  /**
   * Loads the values of all rows that have an option of the same name in the
   * passed-in form. Options in the passed-in form that do not have a matching
   * table parameter are ignored.
   *
   * @param query
   *          Options with data
   */
  void loadRows(Form query) {
    for (int index = 0; index < rows.length; index++) {
      ParamRow row = rows[index];
      if (row.isConfigurable() && !row.isDisabled()) {
        Option q = query.getItemByName(row.getName());
        if (q != null) {
          // fire=false, so loading raises no edit events.
          row.applyFrom(q, false);
        }
      }
    }
  }

  /**
   * Checks whether any row has an option of the same name in the passed-in
   * form. Only a single item is required to match to return <i>true</i>.
   *
   * @param query
   *          Options with data
   * @return Whether rows matched in fields
   */
  boolean hasMatchingRows(Form query) {
    for (int index = 0; index < rows.length; index++) {
      ParamRow row = rows[index];
      if (row.isConfigurable() && !row.isDisabled()) {
        if (query.getItemByName(row.getName()) != null) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Sets all rows to their default values
   */
  void resetOverrides() {
    for (int index = rows.length; --index >= 0;) {
      ParamRow t = rows[index];
      t.resetTo(false);
    }
  }

  /**
   * Uses the same whole-segment match as grouping; resetTo(false) raises no edit events.
   */
  void resetPrefix(String prefix) {
    int plen = prefix.length();
    for (int index = rows.length; --index >= 0;) {
      ParamRow t = rows[index];
      String name = t.getName();
      if (!name.startsWith(prefix)) {
        continue;
      }
      if (name.length() != plen && name.charAt(plen) != '.') {
        continue;
      }

      t.resetTo(false);
    }
  }

  /**
   * True at the first overridden row at or under the prefix.
   */
  boolean hasChangedUnder(String prefix) {
    int plen = prefix.length();
    for (int index = rows.length; --index >= 0;) {
      ParamRow t = rows[index];
      String name = t.getName();
      if (!name.startsWith(prefix)) {
        continue;
      }
      if (name.length() != plen && name.charAt(plen) != '.') {
        continue;
      }
      if (t.isOverridden()) {
        return true;
      }
    }
    return false;
  }

}
