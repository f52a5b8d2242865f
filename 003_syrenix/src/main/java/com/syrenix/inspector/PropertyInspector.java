package com.syrenix.inspector;

import com.syrenix.ui.UiUtils;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.option.ActionHandler;
import com.syrenix.option.Option;
import com.syrenix.option.OptionBase;
import com.syrenix.option.OptionHost;
import com.syrenix.option.PropertySchema;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// ============================================================
// PropertyInspector
// ============================================================

public class PropertyInspector extends JTable implements MouseListener, ListSelectionListener {

    // ---------------- Components ----------------
    private Color nameBackground;

    private Color valueBackground;
    private Color lineColor;
    Border border;           // used by sub-component editors and renderers

    PropertyTableModel model;  // access by sub-component classes

    // ---------------- State ------------------
    boolean editable = false;
    private boolean rowSelectable = true;
    boolean popupActive = false;

    private boolean fixedLayout = false;
    private int preferredWidth = 0;
    private int visibleRowCount = 0;

    private Properties overrides = null;

    private NameCellRenderer nameRenderer;
    private ValueCellRenderer valueRenderer;
    private boolean dragging = false;
    private ButtonFactory resources = null;

    // resource key prefixes, if set
    private String[] bundlePrefixes;
    private Vector listeners = new Vector();

    // caches
    private HashMap editorCache = new HashMap();
    private HashMap rendererCache = new HashMap();

    private DateFormat dateFormat = null;
    private String title = "Property Inspector";

    // ---------------- Constructors --------------

    public PropertyInspector() {
        super();
    }

    /**
     * Instantiate with a given set of properties and option descriptors.
     */
    public PropertyInspector(OptionHost host, PropertySchema schema) {
        // This constructor marks the layout fixed; the no-arg constructor leaves model null until
        // load() or initialize() runs, and almost every method here dereferences model.
        fixedLayout = true;
        initializeWithSizes(host, schema, null, null);
    }

    /**
     * Initialize with a given set of properties, without a separate schema.
     */
    public void load(OptionHost host) {
        initializeWithSizes(host, null, null, null);
    }

    protected void initialize(OptionHost host, PropertySchema schema) {
        initializeWithSizes(host, schema, null, null);
    }

    protected void initializeWithSizes(OptionHost host, PropertySchema schema, int[] normalSizes, int[] compactSizes) {
        border = BorderFactory.createLineBorder(UiUtils.getTabFocusColor());
        // bundlePrefixes must be set before the lookupTitle calls below. getBundlePrefixes runs
        // during construction, so an override cannot rely on subclass fields set by initializers.
        bundlePrefixes = getBundlePrefixes();
        // configure the JTable
        model = new PropertyTableModel(this, host, schema, normalSizes, compactSizes);
        // The model must be installed before getColumnModel(), because JTable creates the columns
        // from the model's column count.
        setModel(model);
        nameBackground = UiUtils.getBlackColor();
        setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        setShowGrid(true);
        setCellSelectionEnabled(true);
        setRowHeight(23);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JTableHeader header = getTableHeader();
        header.setResizingAllowed(true);
        header.setReorderingAllowed(false);
        // create column renderers and editors
        TableColumnModel cols = getColumnModel();
        nameRenderer = new NameCellRenderer(this);
        TableColumn nameCol = cols.getColumn(0);
        nameCol.setPreferredWidth(200);
        nameCol.setCellRenderer(nameRenderer);
        setNameColumnTitle(lookupTitle("inspector.nameColumn.title", "Property"));
        valueRenderer = new ValueCellRenderer(this);
        TableColumn valueCol = cols.getColumn(1);
        valueCol.setPreferredWidth(400);
        valueCol.setCellRenderer(valueRenderer);
        valueCol.setCellEditor(new ValueCellEditor(this));
        setValueColumnTitle(lookupTitle("inspector.valueColumn.title", "Value"));
        // Column index 2 exists only when the model reports a default column; every access to it
        // is guarded the same way.
        if (model.hasExtraColumn()) {
            TableColumn defaultCol = cols.getColumn(2);
            defaultCol.setPreferredWidth(60);
            // The same handler class serves as renderer (true) and as editor (false) for the
            // default column.
            defaultCol.setCellRenderer(new ColumnCellHandler(this, true));
            defaultCol.setCellEditor(new ColumnCellHandler(this, false));
            setDefaultColumnTitle(lookupTitle("inspector.defaultColumn.title", "Default"));
        }
        addMouseListener(this);
        // apply uniform styles to the table
        UiUtils.installTableEscKey(this);
        // Three spare rows are added and the total is capped at 15. For example, 8 properties give
        // 11 visible rows and 20 properties give 15.
        int rowCount = model.getRowCount() + 3;
        if (rowCount > 15) {
            rowCount = 15; // cap at 15 rows
        }
        setVisibleRowCount(rowCount);
        // Registration with the shared ToolTipManager is what lets the table show cell tooltips.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    // ---------------- Headers --------------------

    public void setNameColumnTitle(String title) {
        model.setColumnName(0, title);
    }

    public void setValueColumnTitle(String title) {
        model.setColumnName(1, title);
    }

    public void setDefaultColumnTitle(String title) {
        model.setColumnName(2, title);
    }

    public boolean hasDefaultColumn() {
        return model.hasExtraColumn();
    }

    // ---------------- Layout Control ------------

    public MeasureUnit getContext() {
        return null;
    }

    public void setHeaderVisible(boolean visible) {
        // A null preferred size restores the header's computed size, while an empty Dimension
        // collapses it to 0x0.
        getTableHeader().setPreferredSize(visible ? null : new Dimension());
        revalidate();
    }

    public void setFixedLayout(boolean enabled) {
        fixedLayout = enabled;
    }

    public boolean isFixedLayout() {
        return fixedLayout;
    }

    /**
     * Sets the component's preferred width; zero or less keeps the default.
     */
    public void setPreferredWidth(int width) {
        preferredWidth = width;
    }

    /**
     * Only the width is replaced, and only when it is positive; the height stays as the table
     * computes it.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (preferredWidth > 0) {
            size.width = preferredWidth;
        }
        return size;
    }

    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        if (preferredWidth > 0) {
            size.width = preferredWidth;
        }
        if (visibleRowCount > 0) {
            // The viewport height is derived from the row count rather than the content. With 11
            // visible rows at the 23-pixel row height it is 253; at the cap of 15 it is 345.
            size.height = getRowHeight() * visibleRowCount;
        }
        return size;
    }

    public void setColumnWidths(int[] widths) {
        TableColumnModel model = getColumnModel();
        // widths needs at least two entries; a third entry is used only when the default column
        // exists.
        model.getColumn(0).setPreferredWidth(widths[0]);
        model.getColumn(1).setPreferredWidth(widths[1]);
        if (this.model.hasExtraColumn() && widths.length > 2) {
            model.getColumn(2).setPreferredWidth(widths[2]);
        }
    }

    public void setNameColumnWidth(int width) {
        TableColumn nameCol = getColumnModel().getColumn(0);
        // Setting min and max to the same value pins the width, so neither the user nor
        // auto-resize can change it.
        nameCol.setMinWidth(width);
        nameCol.setMaxWidth(width);
    }

    /**
     * Return the widest name cell of all properties, including
     * the cell spacing on both sides.
     */
    public int getMaxNameWidth() {
        int width = 0;
        Property[] props = model.getRows();
        for (int i = 0, n = props.length; i < n; i++) {
            int w = nameRenderer.measureWidth(props[i]);
            if (width < w) {
                width = w;
            }
        }
        // Spacing is added on both sides. A widest cell of 120 with 1-pixel spacing gives 122;
        // with no properties the result is just the spacing.
        return width + getIntercellSpacing().width * 2;
    }

    public int getMaxValueWidth() {
        int width = 0;
        Property[] props = model.getRows();
        for (int i = 0, n = props.length; i < n; i++) {
            int w = valueRenderer.measureWidth(props[i]);
            if (width < w) {
                width = w;
            }
        }
        return width + getIntercellSpacing().width * 2;
    }

    /**
     * Sets the number of rows visible in the viewport.
     */
    public void setVisibleRowCount(int count) {
        visibleRowCount = count;
    }

    // ---------------- Display Settings -----------

    public void setOverrides(Properties labels) {
        overrides = labels;
    }

    // label lookup:
    // 1. try overrides, if specified
    // 2. try resource set
    // 3. use option's label, the key as a last resort
    protected String lookupLabel(OptionBase option) {
        String key = option.getKey();
        // Overrides win over resources, and the key itself is the last fallback.
        if (overrides != null) {
            String label = overrides.getProperty(key);
            if (label != null) {
                return label;
            }
        }
        // try looking up the string in a resource
        String label;
        if ((label = lookupResource(key)) != null) {
            return label;
        }
        // otherwise, fallback to option's default label
        return (label = option.getLabel()) != null ? label : key;
    }

    // ---------------- Attributes -----------------

    public void setNameBackground(Color color) {
        nameBackground = color;
    }

    public Color getNameBackground() {
        return nameBackground != null ? nameBackground : getForeground();
    }

    public void setValueBackground(Color color) {
        valueBackground = color;
    }

    public Color getValueBackground() {
        // An unset value background falls back to the name background.
        return valueBackground != null ? valueBackground : getNameBackground();
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    // ---------------- Edit Control ---------------

    /**
     * Set/reset the inspector's editable state.
     */
    public void setEditable(boolean state) {
        editable = state;
    }

    /**
     * Overriden to avoid restarting edit for the active edit cell.
     */
    public boolean editCellAt(int row, int col, EventObject evt) {
        // Returning false leaves the active editor and its unsaved text untouched instead of
        // restarting it on the same cell.
        if (isEditing() && getEditingRow() == row && getEditingColumn() == col) {
            return false;
        }
        return super.editCellAt(row, col, evt);
    }

    /**
     * Force an commit on any edit in progress.
     */
    public void commitEdit() {
        // Unlike commitEdits, this only stops the cell editor and does not call model.hasModifiedRows().
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
    }

    /**
     * Commit in-progress edits and flush edited values to the
     * underlying property values.
     *
     * @return the result of the model's commit
     */
    public boolean commitEdits() {
        // The editor must be stopped first so its pending value reaches the model before the
        // commit.
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        return model.hasModifiedRows();
    }

    public void setRowSelectable(boolean state) {
        rowSelectable = state;
    }

    public void setPopupActive(boolean state) {
        popupActive = state;
    }

    // ---------------- Selection Control ----------

    /**
     * controls moving of the selection:
     * the selection move is propagated only if rowSelectable is true;
     * else, the selection cursor stays put
     */
    public void changeSelection(int row, int col, boolean toggle, boolean extend) {
        // When rows are not selectable every selection move is dropped, whether it comes from the
        // mouse or the keyboard.
        if (rowSelectable) {
            // override column, always use the value (right) column
            if (col == 0) {
                // The name column never holds the selection; column 2 is passed through unchanged.
                col = 1;
            }
            super.changeSelection(row, col, toggle, extend);
        }
    }

    /**
     * Notify update listeners on a property selection change
     */
    public void valueChanged(ListSelectionEvent evt) {
        // Clearing the selection (row -1) notifies no listener.
        super.valueChanged(evt);
        int row = getSelectedRow();
        if (row >= 0) {
            fireSelectionChanged(model.getVisibleRow(row));
        }
    }

    /**
     * Find a property with a given key.
     */
    public Property findProperty(String key) {
        return model.findRowByName(key);
    }

    /**
     * Returns the property at given index.
     */
    public Property propertyAt(int index) {
        return model.findPropertyAt(index);
    }

    public Property getPropertyAt(int index) {
        return model.getVisibleRow(index);
    }

    /**
     * Move the current selection to the specified property.
     */
    public void selectProperty(Property p, boolean scroll2Visible) {
        // Detached properties are ignored silently.
        if (p.isVisible()) {
            int rowIndex = p.rowIndex;
            // A negative row means the property is not in the current row list. The ancestors must
            // be changed and the model rebuilt before p.rowIndex is read again.
            if (rowIndex < 0) {
                for (Property parent = p.parent; parent != null; parent = parent.parent) {
                    parent.setFieldValueId(0); // expand selection path to make the row visible
                }
                model.rebuildRows();
                model.fireTableDataChanged();
                rowIndex = p.rowIndex;
            }
            setRowSelectionInterval(rowIndex, rowIndex);
            // With no column selected, or only the name column, selection moves to the value
            // column.
            if (getSelectedColumn() < 1) {
                setColumnSelectionInterval(1, 1);
            }
            if (scroll2Visible) {
                scrollRectToVisible(getCellRect(rowIndex, 0, true));
            }
        }
    }

    public Property getSelectedProperty() {
        int rowIdx = getSelectedRow();
        return rowIdx >= 0 ? model.getVisibleRow(rowIdx) : null;
    }

    public int getPropertyCount() {
        return model.rootCount;
    }

    // ---------------- Modify the Table Model --------

    public void setRowHidden(int index, boolean state) {
        model.setHidden(index, state);
    }

    /**
     * Update the indicated property.
     */
    public void resetAndShow(Property p) {
        // Only editable, expandable properties react. The option is invalidated before rebuild so
        // the rebuilt rows reflect it, and p.rowIndex is read only after the rebuild.
        if (p.isEditable() && p.hasChildren()) {
            OptionBase option = p.node;
            option.invalidate();
            model.rebuildRows();
            model.fireTableDataChanged();
            int row = p.rowIndex;
            if (rowSelectable) {
                setRowSelectionInterval(row, row);
                setColumnSelectionInterval(1, 1);
            }
            Rectangle rect = getCellRect(row, 0, true);
            // include the rows below the node in the scroll rect
            if (option.hasChildren()) {
                // This loop extends the rect over the following rows that sit deeper than p. For
                // example, p at row 4 with level 1, rows 5 and 6 at level 2 and row 7 at level 1
                // gives a rect over rows 4 to 6.
                for (int totalRows = model.getRowCount(), treeLevel = p.depth; ++row < totalRows && model.getVisibleRow(row).depth > treeLevel;) {
                    rect.add(getCellRect(row, 0, true));
                }
            }
            scrollRectToVisible(rect);
        }
    }

    // ---------------- Mouse motion --------------

    /**
     * Ignores mouse motion while a handle drag is in progress.
     */
    protected void processMouseMotionEvent(MouseEvent e) {
        // dragging is set by a handle press and cleared on release, so the table does not
        // drag-select across rows after a reset.
        if (!dragging) {
            super.processMouseMotionEvent(e);
        }
    }

    // ---------------- MouseListener interface --------------

    public void mousePressed(MouseEvent evt) {
        // isPopupTrigger is platform dependent and may be true on press or on release, so both
        // handlers check it.
        if (SwingUtilities.isRightMouseButton(evt) || evt.isPopupTrigger()) {
            Point point = evt.getPoint();
            int row = rowAtPoint(point);
            Property target = row >= 0 ? model.getVisibleRow(row) : null;
            if (isPopupAllowed(target)) {
                // A false result means the editor rejected its value. Returning keeps the editor
                // open and also skips the popup for this press.
                if (isEditing() && !getCellEditor(getEditingRow(), getEditingColumn()).stopCellEditing()) {
                    return; // error committing edit, bail out
                }
                if (target != null) {
                    selectProperty(target, true);
                }
                requestFocus();
            }
        }
        // The return keeps a popup press from also being handled as a handle press below.
        if (evt.isPopupTrigger()) {
            showContextMenu(evt);
            return;
        }
        if (SwingUtilities.isLeftMouseButton(evt)) {
            // press on a node handle: reset the node and suppress motion events
            Point point = evt.getPoint();
            int row = rowAtPoint(point);
            int col = columnAtPoint(point);
            if (row >= 0 && col == 0) {
                Property target = model.getVisibleRow(row);
                if (target.isEditable() && nameRenderer.hitsHandle(point, row, col, target)) {
                    resetAndShow(target);
                    dragging = true;
                }
            }
        }
    }

    public void mouseReleased(MouseEvent evt) {
        // This is cleared on every release, whatever the button.
        dragging = false;
        if (evt.isPopupTrigger()) {
            showContextMenu(evt);
        }
    }

    private void showContextMenu(MouseEvent evt) {
        // When mousePressed committed the edit first, isEditing() is already false here.
        if (isEditing()) {
            return; // no popup while a cell editor is active
        }
        int row = rowAtPoint(evt.getPoint());
        Property target = row >= 0 ? model.getVisibleRow(row) : null;
        if (!isPopupAllowed(target)) {
            return;
        }
        JPopupMenu menu = createPopupMenu(target);
        if (menu != null) {
            menu.addPopupMenuListener(new PopupMenuListener() {

                // This remembers popupActive before showing the menu and restores it when the menu
                // hides, so a state set by setPopupActive survives.
                boolean previousPopupState;

                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    previousPopupState = popupActive;
                    popupActive = true;
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    popupActive = previousPopupState;
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
            UiUtils.showPopupInScreen(menu, this, evt.getX(), evt.getY());
        }
    }

    public void mouseClicked(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
            // double-click: reset node
            Point point = evt.getPoint();
            int row = rowAtPoint(point);
            int col = columnAtPoint(point);
            // Double-clicks outside any row or in the default column are ignored.
            if (row < 0 || col > 1) {
                return;
            }

            // check whether the action is to be suppressed
            Property target = model.getVisibleRow(row);
            if (target.isEditable()) {
                if (col == 0) {
                    // a click on the handle was already handled on press
                    if (nameRenderer.hitsHandle(point, row, col, target)) {
                        return;
                    }
                } else {
                    // Value cells of toggle properties do not reset on double-click.
                    if (target.isToggle()) {
                        return;
                    }
                }
                resetAndShow(target);
            }
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Override this method to decide whether to show the context menu
     * for a given table property
     */
    protected boolean isPopupAllowed(Property target) {
        // The default is false, so no context menu appears unless a subclass overrides this and
        // also returns a menu from createPopupMenu.
        return false;
    }

    /**
     * Override this method to customize the popup menu shown for a
     * specific property. Return null to disable the menu.
     */
    protected JPopupMenu createPopupMenu(Property target) {
        return null;
    }

    // ---------------- Misc --------------

    public void refresh() {
        // The property is captured before rebuild because row indexes may shift, and it is
        // reselected by object afterwards.
        Property p = getSelectedProperty();
        model.rebuildRows();
        model.fireTableDataChanged();
        if (p != null) {
            selectProperty(p, true);
        }
    }

    public void reset() {
        model.clearFlags();
        model.fireTableDataChanged();
    }

    public OptionHost snapshot() {
        OptionHost id = new OptionHost();
        model.attachFields(id);
        return id;
    }

    public void restore(OptionHost propertySet) {
        model.loadValuesFrom(propertySet);
    }

    public boolean applySettings(OptionHost propertySet) {
        return model.applyFrom(propertySet);
    }

    public void flushEdits() {
        model.flush();
    }

    public void setFilter(String pattern) {
        model.setFilter(pattern);
    }

    // ---------------- Resources -------------

    public ButtonFactory getResources() {
        // The loader is created lazily, so this never returns null.
        if (resources == null) {
            resources = new ButtonFactory();
        }
        return resources;
    }

    public void setResources(ButtonFactory sourceSet) {
        resources = sourceSet;
        // refresh rebuilds the rows while keeping the current selection.
        refresh();
    }

    public String[] getBundlePrefixes() {
        return null;
    }

    // access by sub-component classes
    String lookupResource(String key) {
        String res = null;
        if (bundlePrefixes != null) {
            // Prefixes are tried in order and the first hit wins. Prefixes {"a.", "b."} with key
            // "x" try "a.x" and then "b.x".
            for (int i = 0; i < bundlePrefixes.length && res == null; i++) {
                res = getResources().getText(bundlePrefixes[i] + key);
            }
        } else {
            res = getResources().getText(key);
        }
        return res;
    }

    // access by sub-component classes
    String lookupTitle(String key, String defTitle) {
        String res = null;
        if (bundlePrefixes != null) {
            for (int i = 0; i < bundlePrefixes.length && res == null; i++) {
                res = getResources().getText(bundlePrefixes[i] + key);
            }
            // With prefixes, the default title is used only when every prefixed key misses;
            // without prefixes the loader applies it.
            if (res == null) {
                res = defTitle;
            }
        } else {
            res = getResources().getTextOrDefault(key, defTitle);
        }
        return res;
    }

    // ---------------- Notifications --------------

    public void addListener(PropertyListener l) {
        // A listener added twice is stored once.
        if (listeners.indexOf(l) < 0) {
            listeners.add(l);
        }
    }

    public void removeListener(PropertyListener l) {
        listeners.remove(l);
    }

    protected void fireBeforeChange(Property p) {
        PropertyEvent evt = new PropertyEvent(p);
        // Iteration runs from last to first, so the newest listener is notified first, and a
        // listener removing itself does not cause another to be skipped.
        for (int i = listeners.size(); --i >= 0;) {
            Object obj = listeners.get(i);
            if (obj instanceof PropertyListener) {
                ((PropertyListener)obj).beforeChange(evt);
            }
        }
    }

    protected void fireChanged(Property p) {
        PropertyEvent evt = new PropertyEvent(p);
        for (int i = listeners.size(); --i >= 0;) {
            Object obj = listeners.get(i);
            if (obj instanceof PropertyListener) {
                ((PropertyListener)obj).propertyChanged(evt);
            }
        }
    }

    protected void fireSelectionChanged(Property p) {
        PropertyEvent evt = new PropertyEvent(p);
        for (int i = listeners.size(); --i >= 0;) {
            Object obj = listeners.get(i);
            if (obj instanceof PropertyListener) {
                ((PropertyListener)obj).selectionChanged(evt);
            }
        }
    }

    public void editingStopped(ChangeEvent evt) {
        // JTable.editingStopped runs first; it stores the editor's value in the model and removes
        // the editor.
        super.editingStopped(evt);
        Object cellEditor = evt.getSource();
        // check which editor generated the event, get the affected property
        Property prop = null;
        if (cellEditor instanceof ValueCellEditor) {
            prop = ((ValueCellEditor)cellEditor).getProperty();
        } else if (cellEditor instanceof ColumnCellHandler) {
            prop = ((ColumnCellHandler)cellEditor).getProperty();
        }
        // beforeChange fires only for dirty properties. Clearing the flag stops a later stop
        // without changes from firing again.
        if (prop != null && prop.changed) {
            fireBeforeChange(prop);
            prop.changed = false;
        }
    }

    // ---------------- Row access --------------

    public Object getValueAt(int row) {
        // A missing row yields null here. The typed getters below return 0, 0.0f, false or null,
        // which cannot be told apart from a stored value of the same kind.
        Property p = propertyAt(row);
        return p != null ? p.getValue() : null;
    }

    public boolean isRowEditable(int row) {
        Property p = propertyAt(row);
        return p != null && !p.isHidden();
    }

    public boolean canEditRow(int row) {
        return isRowEditable(row) || model.isRowEditable(row);
    }

    public boolean canEditRowAt(int row) {
        return isRowEditable(row) || model.isRowEditable(row);
    }

    public ActionHandler getActionHandler() {
        return null;
    }

    public void setActionHandler(ActionHandler handler) {
    }

    /**
     * Find a property by its key, assume a String value for it.
     */
    public String getString(String key) {
        Property p = findProperty(key);
        return p != null ? p.getString() : null;
    }

    public String getStringAt(int rowIndex) {
        Property p = propertyAt(rowIndex);
        return p != null ? p.getString() : null;
    }

    /**
     * Find a property by its key, assume an int value for it.
     */
    public int getIntValue(String key) {
        Property p = findProperty(key);
        return p != null ? p.getInt() : 0;
    }

    public int getIntAt(int rowIndex) {
        Property p = propertyAt(rowIndex);
        return p != null ? p.getInt() : 0;
    }

    /**
     * Find a property by its key, assume a float value for it.
     */
    public float getFloatValue(String key) {
        Property p = findProperty(key);
        return p != null ? p.getFloat() : 0.0f;
    }

    public float getFloatAt(int rowIndex) {
        Property p = propertyAt(rowIndex);
        return p != null ? p.getFloat() : 0.0f;
    }

    /**
     * Find a property by its key, assume a boolean value for it.
     */
    public boolean getBooleanValue(String key) {
        Property p = findProperty(key);
        return p != null ? p.getBoolean() : false;
    }

    public boolean getBooleanAt(int rowIndex) {
        Property p = propertyAt(rowIndex);
        return p != null ? p.getBoolean() : false;
    }

    /**
     * Find a property by its key, assume a Color value for it.
     */
    public Color getColorValue(String key) {
        Property p = findProperty(key);
        return p != null ? p.getColor() : null;
    }

    public Color getColorAt(int rowIndex) {
        Property p = propertyAt(rowIndex);
        return p != null ? p.getColor() : null;
    }

    /**
     * Find a property by its key, assume a Date value for it.
     */
    public Date getDateValue(String key) {
        Property p = findProperty(key);
        return p != null ? p.getDate() : null;
    }

    public Date getDateAt(int rowIndex) {
        Property p = propertyAt(rowIndex);
        return p != null ? p.getDate() : null;
    }

    /**
     * update the value of a property indicated by key.
     */
    public void setValue(String key, Object value) {
        // An unknown key is ignored silently.
        Property p = findProperty(key);
        if (p != null) {
            p.setValue(value);
        }
    }

    /**
     * update the value of a property at an index.
     */
    public void setValueAt(int index, Object value) {
        Property p = propertyAt(index);
        if (p != null) {
            p.setValue(value);
        }
    }

    /**
     * Retrieve the option host currently loaded into the inspector.
     */
    public OptionHost getPropertySet() {
        return model.getDefinition();
    }

    public DateFormat getDateFormat() {
        if (dateFormat == null) {
            // The format is taken from the host on first use; after setDateFormat(null) it is
            // fetched again on the next call.
            dateFormat = getPropertySet().getDateFormat();
        }
        return dateFormat;
    }

    public void setDateFormat(DateFormat fmt) {
        dateFormat = fmt;
    }

    // ---------------- Editors & Renderers -------------

    PropertyEditor getEditor(Property p) {
        Class editorClass = getEditorClass(p.getQueryField());
        // Editors are cached per class, so one instance is shared by every property of that class.
        // initialize and setActive run only when the instance is created.
        PropertyEditor editor = (PropertyEditor)editorCache.get(editorClass);
        if (editor == null) {
            try {
                editor = (PropertyEditor)editorClass.newInstance();
            } catch (Exception e) {
                // "create editor" error
            }
            editor.initialize(this);
            editor.setActive(true);
            editorCache.put(editorClass, editor);
        }
        return editor;
    }

    PropertyRenderer getRenderer(Property p) {
        // Non-toggle properties always use GenericRenderer; only toggles are dispatched by option
        // kind.
        Class rendererClass = p.isToggle() ? getRendererClass(p.getQueryField()) : GenericRenderer.TYPE;
        PropertyRenderer renderer = (PropertyRenderer)rendererCache.get(rendererClass);
        if (renderer == null) {
            try {
                renderer = (PropertyRenderer)rendererClass.newInstance();
            } catch (Exception e) {
                // "create renderer" error
            }
            renderer.attachTable(this);
            rendererCache.put(rendererClass, renderer);
        }
        return renderer;
    }

    /**
     * return an appropate editor class for the option kind.
     * Unknown kinds get TextEditor.TYPE
     */
    protected Class getEditorClass(Option option) {
        // isMultiple takes precedence over the option kind.
        if (option.isMultiple()) {
            return BooleanEditor.TYPE;
        }
        switch (option.getKind()) {
            case 1: {
                // For kind 1, size 4 is checked before hasChoices.
                switch (option.getSize()) {
                    case 4: {
                        return EnumEditor.editorClass;
                    }
                }
                if (option.hasChoices()) {
                    return FileEditor.TYPE;
                }
                return TextEditor.TYPE;
            }
            case 2: {
                return TextBasedEditor.TYPE;
            }
            case 3: {
                if (option.hasChoices()) {
                    return TableEditor.editorClass;
                }
                return ListEditor.editorClass;
            }
            case 4: {
                return ComboEditor.TYPE;
            }
            case 5: {
                return IconEditor.editorClass;
            }
            case 6: {
                return ListBoxEditor.TYPE;
            }
            case 7: {
                return CharEditor.editorClass;
            }
            case 8: {
                return ColorChooserEditor.TYPE;
            }
            // Kinds 9 and 11 share one editor; kind 10 and any unlisted kind fall to TextEditor.
            case 9:
            case 11: {
                return ChoiceEditor.TYPE;
            }
            case 12: {
                return StringEditor.editorClass;
            }
            default: {
                return TextEditor.TYPE;
            }
        }
    }

    protected Class getRendererClass(Option option) {
        if (option.isMultiple()) {
            return BooleanEditor.TYPE;
        }
        // Kinds 3, 4 and 12, which have their own editors, render with GenericRenderer.
        switch (option.getKind()) {
            case 1: {
                switch (option.getSize()) {
                    case 4: {
                        return EnumEditor.editorClass;
                    }
                }
                return GenericRenderer.TYPE;
            }
            case 2: {
                return TextBasedEditor.TYPE;
            }
            case 5: {
                return IconEditor.editorClass;
            }
            case 6: {
                return ListBoxEditor.TYPE;
            }
            case 7: {
                return CharEditor.editorClass;
            }
            case 8: {
                return ColorChooserEditor.TYPE;
            }
            case 9:
            case 11: {
                return ChoiceEditor.TYPE;
            }
            default: {
                return GenericRenderer.TYPE;
            }
        }
    }

    protected Object getDefaultValue(Option option) {
        return model.getDefaultValue(option);
    }

    public void clearCachedEditors(Property p) {
        if (p != null) {
            // The next getEditor or getRenderer call for these classes creates a new instance and
            // attaches it.
            editorCache.remove(getEditorClass(p.getQueryField()));
            rendererCache.remove(getRendererClass(p.getQueryField()));
        }
    }

    public void clearCaches() {
        editorCache.clear();
        rendererCache.clear();
    }

    // ---------------- Inspector Features --------------

    public void setTitle(String t) {
        title = t;
    }

    public void showError(String message) {
        Container panel = UiUtils.getParentDialog(this);
        // When no enclosing window is found, the dialog is parented to the table itself.
        if (panel == null) {
            panel = this;
        }
        JOptionPane.showMessageDialog(panel, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
// end of class PropertyInspector
