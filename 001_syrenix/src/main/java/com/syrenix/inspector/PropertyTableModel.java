package com.syrenix.inspector;

import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.DocumentSource;
import com.syrenix.settings.NamedItem;
import com.syrenix.settings.Setting;
import com.syrenix.settings.ValueSource;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Model for the inspector properties table. The rows are built from the settings of a document source, with a
 * group row before the settings whose key starts with the group's prefix.
 */
final class PropertyTableModel extends AbstractTableModel {
    private PropertyTable context;    	                        //!< Owning table.
    private DocumentSource descriptor;                  //!< Property descriptor.
    private ValueSource overrides = null;               //!< Instance settings, default=null.
    private InspectorRow[] rows;                        //!< Data for all rows.
    private Vector visibleRows = new Vector();          //!< Data for the visible rows.
    private String[] columnNames = new String[3];       //!< Column names.
    private Class[] columnClasses =                     //!< Column classes.
    {
        Setting.settingClass, QueryOptions.VALUE_CLASS,
        QueryOptions.BOOLEAN_CLASS
    };
    private boolean hasChildren;                        //!< Indicates whether the third column is shown.
    private boolean rebuilding = false;                 //!< True while the constructor builds the rows.

    /**
     * Composes the model dataset. Group rows are added before the settings whose key starts with the group prefix.
     *
     * @param context    Owning table.
     * @param descriptor The properties source descriptor.
     * @param overrides  Instance properties.
     * @param include    Codes passed to the descriptor's inclusion check.
     * @param exclude    Codes passed to the descriptor's inclusion check.
     */
    PropertyTableModel(PropertyTable context, DocumentSource descriptor, ValueSource overrides, int[] include, int[] exclude) {
        this.context = context;
        this.descriptor = descriptor;
        this.overrides = overrides;
        // Rows receive this model while it is being built. They can ask isRebuilding() to tell
        // construction from later updates.
        rebuilding = true;
        hasChildren = false;
        // put all settings in sorted order to compare with groups
        int i;
        // Sorts a copy. The groups at line 804 are sorted in place.
        Vector settings = new Vector(descriptor.getItems());
        Collections.sort(settings);
        // Room for each setting plus one group row.
        Vector rowList = new Vector(settings.size() * 2);
        // sorted groups
        Vector groups = descriptor.getChoices();
        Collections.sort(groups);
        Vector groupKeys = new Vector(groups.size());
        int groupLevel;
        for (i = 0; i < settings.size(); i++) {
            Setting setting = (Setting) settings.get(i);
            String settingName = setting.getName();
            int code = setting.getCode();
            // skip settings not included or flagged 64
            if (!this.descriptor.matchesFlags(code, include, exclude) ||
                setting.hasFlag(64)) continue;
            // decide whether the third column is needed
            if (!context.isEditable() && !setting.hasFlag(16) &&
                ((hasOverrides() && !setting.hasFlag(32)) ||
                 setting.hasFlag(256))) hasChildren = true;
            // determine level and the rows to add
            groupLevel = 0;
            // groupKeys acts as a stack of open group prefixes. With groups "page" and
            // "page.header", setting "page.header.height" adds both group rows (levels 0 and 1)
            // and itself at level 2. "page.width" then finds "page." at index 0 and lands at level
            // 1.
            for (int j = 0; j < groups.size(); j++) {
                NamedItem group = (NamedItem) groups.get(j);
                String groupName = group.getPrefix();
                // The trailing dot keeps prefix "page" from matching "pages.x".
                if (!groupName.endsWith(".")) groupName += ".";
                if (settingName.startsWith(groupName)) {
                    // add the group row once, later settings are placed below it
                    int previousIndex = groupKeys.indexOf(groupName);
                    if (previousIndex < 0) {
                        rowList.add(new InspectorRow(this, group, groupLevel));
                        // Closes deeper groups from the previous branch before the new group is
                        // pushed.
                        groupKeys.setSize(groupLevel);
                        groupKeys.add(groupName);
                        groupLevel++;
                    }
                    else groupLevel = previousIndex + 1;
                }
            }
            // Trims the stack to this setting's depth, so a later sibling group gets its own
            // header row.
            groupKeys.setSize(groupLevel);
            rowList.add(new InspectorRow(this, setting, groupLevel));
        }
        rows = (InspectorRow[]) rowList.toArray(new InspectorRow[rowList.size()]);
        // The visible rows must exist before any table query uses row indexes.
        refreshVisibleRows();
        rebuilding = false;
    }

    // true while the constructor builds the rows
    boolean isRebuilding() {
        return rebuilding;
    }

    PropertyTable getContext() {
        return context;
    }

    DocumentSource getDescriptor() {
        return descriptor;
    }

    boolean hasOverrides() {
        // A stored descriptor counts as having overrides even when no value source was given.
        return (overrides != null || descriptor.isStored());
    }

    Object valueFor(Setting setting) {
        // settings flagged 256 take their value from the descriptor, others from the overrides or stored defaults
        Object result = null;
        // Flag 256 reads from the descriptor. Otherwise overrides win, and stored defaults fill in
        // a null.
        if (setting.hasFlag(256))
            result = descriptor.getValue(setting.getCode());
        else {
            if (overrides != null) result = overrides.getValueAt(setting.getCode());
            if (result == null && descriptor.isStored())
                result = descriptor.getDefaultFor(setting.getCode());
        }
        return result;
    }

    public boolean hasValueForCode(int code) {
        if (overrides != null && overrides.getValueAt(code) != null) return true;
        else return descriptor.isAvailable(code);
    }

    Object descriptorValue(Setting setting) {
        return descriptor.getValue(setting.getCode());
    }

    /**
     * An override of null falls back to the descriptor.
     */
    Object valueForCode(int code) {
        if (overrides != null) {
            Object result = overrides.getValueAt(code);
            if (result != null) return result;
        }
        return descriptor.getValue(code);
    }

    void setAutoRefreshFor(int code, boolean enabled) {
        for (int i = 0; i < rows.length; i++) {
            InspectorRow row = rows[i];
            // This only flips the row flags. refreshVisibleRows must run afterwards for the table
            // to change.
            if (descriptor.dependsOn(row.getValueType(), code)) row.setAutoRefresh(enabled);
        }
    }

    void refreshVisibleRows() {
        visibleRows.clear();
        for (int i = 0; i < rows.length; i++) {
            InspectorRow currentRow = rows[i];
            // A row is visible exactly when its auto-refresh flag is set.
            if (currentRow.isAutoRefresh()) visibleRows.add(currentRow);
        }
    }

    InspectorRow findRowByKey(String key) {
        int i = rows.length;
        // Searches from the end, so the last of several matching rows is returned. Key and code
        // lookups skip group rows; name lookup finds only group rows.
        while (--i >= 0) {
            InspectorRow row = rows[i];
            if (!row.hasDescriptor() && row.getPropertyValue().getName().equals(key))
                return row;
        }
        return null;
    }

    InspectorRow findRowByCode(int code) {
        int i = rows.length;
        while (--i >= 0) {
            InspectorRow row = rows[i];
            if (!row.hasDescriptor() && row.getPropertyValue().getCode() == code)
                return row;
        }
        return null;
    }

    InspectorRow findRowByName(String name) {
        int i = rows.length;
        while (--i >= 0) {
            InspectorRow row = rows[i];
            if (row.hasDescriptor() && row.getName().equals(name))
                return row;
        }
        return null;
    }

    InspectorRow rowAt(int row) {
        // Table indexes count visible rows, not all rows.
        return (InspectorRow) visibleRows.get(row);
    }

    int indexOfRow(InspectorRow row) {
        return visibleRows.indexOf(row);
    }

    boolean hasChildRows() {
        return hasChildren;
    }

    void setColumnTitle(int column, String newName) {
        context.getColumnModel().getColumn(column).setHeaderValue(newName);
        // getColumnName reads this array, so a title is null until it has been set here.
        columnNames[column] = newName;
    }

    /**
     * Returns 3 if the third column is shown, otherwise 2.
     */
    public int getColumnCount() {
        return hasChildRows() ? 3 : 2;
    }

    /**
     * Returns the appropriate column name.
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Returns the column class.
     */
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }

    /**
     * Returns the visible rows count.
     */
    public int getRowCount() {
        return visibleRows.size();
    }

    /**
     * Only enabled, non-raw rows are editable, and only while the context is not flagged editable. The value column
     * is editable unless the third column is shown and the row is null; the third column follows the row's own flag.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        InspectorRow row = (InspectorRow) visibleRows.get(rowIndex);
        if (row.isEnabled() && !row.isRaw()) {
            // While the context reports editable, every cell is read-only.
            if (context.isEditable()) return false;
            else {
                boolean result = false;
                switch (columnIndex) {
                    case 1:
                        // Once the third column is shown, a null row must be un-nulled there
                        // before its value can be edited.
                        result = !hasChildRows() || !row.isNull();
                        break;
                    case 2:
                        result = row.isEditable();
                }
                return result;
            }
        }
        else return false;
    }

    /**
     * Returns the object at the specified cell:
     * <ul>
     *   <li>0: the InspectorRow</li>
     *   <li>1: the row's value</li>
     *   <li>2: whether the row is null</li>
     * </ul>
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        InspectorRow row = (InspectorRow) visibleRows.get(rowIndex);
        // Columns other than 0 to 2 give the empty-string constant.
        Object result = StringUtils.EMPTY;
        switch (columnIndex) {
            case 0:
                result = row;
                break;
            case 1:
                result = row.getValue();
                break;
            case 2:
                result = row.isNull() ? Boolean.TRUE : Boolean.FALSE;
        }
        return result;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        InspectorRow row = (InspectorRow) visibleRows.get(rowIndex);
        Object oldValue = row.getValue();
        Object newValue = oldValue;
        switch (columnIndex) {
            case 1:
                row.setValue(value);
                newValue = value;
                break;
            case 2:
                row.setNull(((Boolean) value).booleanValue());
                newValue = row.getValue();
                // Toggling the null column always marks the row.
                row.selected = true;
        }
        // mark the row when its value changed
        if (newValue != null) {
            if (!newValue.equals(oldValue)) row.selected = true;
        }
        else {
            if (oldValue != null) row.selected = true;
        }
    }

    /**
     * Commits all rows. Returns true if any row reported a commit.
     */
    boolean commitRows() {
        boolean result = false;
        int i = rows.length;
        while (--i >= 0) if (rows[i].commit()) result = true;
        return result;
    }

    /**
     * Reloads all rows.
     */
    void reloadRows() {
        int i = rows.length;
        while (--i >= 0) rows[i].reload();
    }

    /**
     * Puts a copy of each non-group row's setting into the target source and applies the row to the copy.
     *
     * @param target Target source for the properties.
     */
    void applyToDocument(DocumentSource target) {
        int i = rows.length;
        while (--i >= 0) {
            InspectorRow row = rows[i];
            if (!row.hasDescriptor()) {
                // The clone goes into the target and then receives the row's value. The target
                // holds that same object, so the update reaches it.
                Setting setting = (Setting) row.getPropertyValue().clone();
                target.addItem(setting);
                row.applyTo(setting);
            }
        }
    }

    /**
     * Loads the non-group, non-raw rows from the settings of the given source that have the rows' names.
     *
     * @param source The source of the properties.
     */
    void loadFromDocument(DocumentSource source) {
        int i = rows.length;
        while (--i >= 0) {
            InspectorRow row = rows[i];
            if (!row.hasDescriptor() && !row.isRaw()) {
                Setting setting = source.getItemByName(row.getName());
                if (setting != null) row.loadFrom(setting);
            }
        }
    }

    /**
     * Returns true if the given source has a setting for any non-group, non-raw row.
     *
     * @param source The source of the properties.
     */
    boolean hasSettingsIn(DocumentSource source) {
        int i = rows.length;
        while (--i >= 0) {
            InspectorRow row = rows[i];
            if (!row.hasDescriptor() && !row.isRaw() &&
                source.getItemByName(row.getName()) != null) return true;
        }
        return false;
    }

    /**
     * Clears the values of all non-group, non-raw rows.
     */
    void clearValues() {
        int i = rows.length;
        while (--i >= 0) {
            InspectorRow row = rows[i];
            // Group and raw rows keep their values.
            if (!row.hasDescriptor() && !row.isRaw()) row.setValue((Object)null);
        }
    }
}
