package com.syrenix.inspector;

import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.UiUtils;
import com.syrenix.option.settings.Attributes;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Item;
import com.syrenix.option.settings.Option;
import com.syrenix.option.settings.ValueSource;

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

/**
 * Property table with grouped, expandable properties. Each row shows a property name, its
 * value and, if the model is editable, a "default" column. Values are edited with editors
 * chosen by the property type.
 */

public class PropertyTable extends JTable implements MouseListener, ListSelectionListener,
		Attributes
{
	ParamTableModel model;
	Border border;

	private Color textColor;
	private Color altTextColor;
	private Color backgroundColor;
	boolean autoRefresh = false;
	private boolean syncSelection = true;

	boolean popupVisible = false;
	private boolean customSize = false;
	private int preferredWidth = 0;
	private int preferredRows = 0;

	private Properties properties = null;

	private PropertyRenderer nameRenderer;
	private CellRenderer valueRenderer;
	private boolean dragging = false;
	private int lastSelectedRow = -1;
	private ButtonFactory provider = null;
	private String[] prefixes;

	private Vector listeners = new Vector();
	private HashMap editors = new HashMap();
	private HashMap renderers = new HashMap();

	private DateFormat dateFormat = null;

	private String title = "Property Inspector";

	public PropertyTable()
	{
	}

	public PropertyTable(Form model, com.syrenix.settings.ValueSource values)
	{
		// Only this constructor sets the custom size flag. The no-argument constructor leaves the
		// table without a model until loadData or initialize is called.
		customSize = true;
		initialize(model, values, null, null);
	}

	/**
	 * Load user data into this editor.
	 * 
	 * @param model
	 *            a Form instance for storing data
	 */

	public void loadData(Form model)
	{
		initialize(model, null, null, null);
	}

	/**
	 * Initialize this property editor with the given data source.
	 * 
	 * @param model
	 *            a Form instance for storing data
	 */

	protected void initialize(Form model, com.syrenix.settings.ValueSource values)
	{
		initialize(model, values, null, null);
	}

	/**
	 * Must call this to initialize a new property table.
	 */

	protected void initialize(Form model, com.syrenix.settings.ValueSource values,
			int[] widths, int[] indents)
	{
		border = BorderFactory.createLineBorder(UiUtils.getTabFocusColor());
		// Prefixes must be set before the column titles below are looked up with
		// lookupWithDefault.
		prefixes = getPrefixes();
		this.model = new ParamTableModel(this, model, values, widths, indents);
		setModel(this.model);
		this.textColor = UiUtils.getBlackColor();
		this.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		this.setShowGrid(true);
		this.setCellSelectionEnabled(true);
		this.setRowHeight(23);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JTableHeader header = this.getTableHeader();
		header.setResizingAllowed(true);
		header.setReorderingAllowed(false);

		// Initialize table column models

		TableColumnModel columns = this.getColumnModel();

		// Initialize name column renderer
		this.nameRenderer = new PropertyRenderer(this);
		TableColumn nameColumn = columns.getColumn(0);
		nameColumn.setPreferredWidth(200);
		nameColumn.setCellRenderer(nameRenderer);
		setNameColumnTitle(lookupWithDefault("inspector.nameColumn.title", "Property"));

		// Initialize value column renderer and editor
		this.valueRenderer = new CellRenderer(this);
		TableColumn valueColumn = columns.getColumn(1);
		valueColumn.setPreferredWidth(400);
		valueColumn.setCellRenderer(valueRenderer);
		valueColumn.setCellEditor(new ItemEditor(this));
		setValueColumnTitle(lookupWithDefault("inspector.valueColumn.title", "Value"));

		// Initialize default column renderer and editor if values are editable
		if (this.model.isEditable())
		{
			// The third column exists only when the model is editable.
			TableColumn defColumn = columns.getColumn(2);
			defColumn.setPreferredWidth(60);
			defColumn.setCellRenderer(new CheckBoxEditor(this, true));
			defColumn.setCellEditor(new CheckBoxEditor(this, false));
			setDefaultColumnTitle(lookupWithDefault("inspector.defaultColumn.title",
					"Default"));
		}

		// Initialize mouse listener
		this.addMouseListener(this);
		UiUtils.installTableEscKey(this);

		// Initialize default size: row count plus three, at most 15 rows
		int count = this.model.getRowCount() + 3;
		if (count > 15) count = 15;
		setPreferredRows(count);

		// Initialize tool tips
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Save some property column headers.
	 */

	public void setNameColumnTitle(String title)
	{
		this.model.setColumnName(0, title);
	}

	public void setValueColumnTitle(String title)
	{
		this.model.setColumnName(1, title);
	}

	public void setDefaultColumnTitle(String title)
	{
		this.model.setColumnName(2, title);
	}

	public boolean hasDefaultColumn()
	{
		return this.model.isEditable();
	}

	public LengthUnit getSource()
	{
		return null;
	}

	/**
	 * Hides or shows the table header.
	 */

	public void setHeaderVisible(boolean visible)
	{
		JTableHeader header = this.getTableHeader();
		// An empty Dimension collapses the header to zero height. null lets the header compute its
		// own size again.
		header.setPreferredSize(visible ? null : new Dimension());
		this.revalidate();
	}

	/**
	 * Sets the custom size mode flag.
	 * 
	 * @param custom
	 *            true to specify custom size
	 */

	public void setCustomSize(boolean custom)
	{
		this.customSize = custom;
	}

	public boolean isCustomSize()
	{
		return this.customSize;
	}

	public void setPreferredWidth(int width)
	{
		this.preferredWidth = width;
	}

	/**
	 * Returns the preferred size of this table view, using a preferred width explicity set
	 * using the setPreferredWidth() method.
	 */

	public Dimension getPreferredSize()
	{
		Dimension pref = super.getPreferredSize();

		// A width of 0 or less keeps the size computed by the superclass.
		if (preferredWidth > 0)
		{
			pref.width = preferredWidth;
		}

		return pref;
	}

	/**
	 * Returns the preferred scrollable size of this table view, using a preferred width
	 * explicity set using the setPreferredWidth() method.
	 */

	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension pref = super.getPreferredScrollableViewportSize();

		if (preferredWidth > 0)
		{
			pref.width = preferredWidth;
		}

		if (preferredRows > 0)
		{
			// For example, with the row height of 23 and 8 preferred rows, the viewport height is
			// 184 pixels.
			pref.height = this.getRowHeight() * preferredRows;
		}

		return pref;
	}

	/**
	 * Sets user-preferred column widths for the name and value columns.
	 * 
	 * @param widths
	 *            a two item or three item array containing preferred widths for the Name
	 *            column, Value column and optionally the Default column.
	 */

	public void setColumnWidths(int[] widths)
	{
		TableColumnModel columns = this.getColumnModel();
		columns.getColumn(0).setPreferredWidth(widths[0]);
		columns.getColumn(1).setPreferredWidth(widths[1]);

		if (this.model.isEditable())
		{
			// A third width is used only when the default column exists and the array has one; a
			// two-item array is enough otherwise.
			if (widths.length > 2)
			{
				columns.getColumn(2).setPreferredWidth(widths[2]);
			}
		}
	}

	/**
	 * Fixes the width of the name column.
	 */

	public void setNameColumnWidth(int width)
	{
		TableColumn tc = this.getColumnModel().getColumn(0);
		// Equal minimum and maximum stop the user from resizing this column.
		tc.setMinWidth(width);
		tc.setMaxWidth(width);
	}

	/**
	 * Returns width of the largest property name displayed in this table. This is typical-
	 * ly used to set the preferred width of the name column for uniform alignment of
	 * multiple components.
	 */

	public int getMaxNameWidth()
	{
		int width = 0;
		ParamRow[] rows = this.model.getRows();

		for (int i = 0, n = rows.length; i < n; i++)
		{
			int rowWidth = this.nameRenderer.getRowHeight(rows[i]);
			if (width < rowWidth) width = rowWidth;
		}

		// Intercell spacing is added twice, once for each side of the cell.
		return width + this.getIntercellSpacing().width * 2;
	}

	/**
	 * Returns width of the largest property value displayed in this table. This is typi-
	 * cally used to set the preferred width of the value column for uniform alignment of
	 * multiple components.
	 */

	public int getMaxValueWidth()
	{
		int width = 0;
		ParamRow[] rows = this.model.getRows();

		for (int i = 0, n = rows.length; i < n; i++)
		{
			int rowWidth = this.valueRenderer.getPreferredWidth(rows[i]);
			if (width < rowWidth) width = rowWidth;
		}

		return width + this.getIntercellSpacing().width * 2;
	}

	public void setPreferredRows(int rows)
	{
		this.preferredRows = rows;
	}

	/**
	 * Registers this table with the tool tip manager, or removes it. The table is registered
	 * when it is initialized.
	 */

	public void setTooltipsEnabled(boolean enabled)
	{
		if (enabled) ToolTipManager.sharedInstance().registerComponent(this);
		else ToolTipManager.sharedInstance().unregisterComponent(this);
	}

	/**
	 * Specifies properties for overriding property labels. They contain a key-value pair
	 * for each property or group whose label needs to be customized.
	 */

	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}

	/**
	 * Internal. Resolves the display name for the given property. The label is taken from
	 * the properties set with setProperties(), then from the property provider, then from
	 * the item alias; otherwise the original display name is used.
	 */

	protected String resolveLabel(Item item)
	{
		String name = item.getDisplayName();
		String label;

		if (this.properties != null)
		{
			if ((label = this.properties.getProperty(name)) != null)
				return label;
		}

		if ((label = lookupWithPrefixes(name)) != null) return label;
		if ((label = item.getAlias()) != null) return label;

		return name;
	}

	/**
	 * Specifies a color for rendering property names and values.
	 */

	public void setTextColor(Color color)
	{
		this.textColor = color;
	}

	public Color getTextColor()
	{
		return this.textColor != null ? this.textColor : this.getForeground();
	}

	/**
	 * Specifies an alternate color for rendering property names and values.
	 */

	public void setAltTextColor(Color color)
	{
		this.altTextColor = color;
	}

	public Color getAltTextColor()
	{
		return this.altTextColor != null ? this.altTextColor : this.getTextColor();
	}

	/**
	 * Specifies a background color.
	 */

	public void setBackgroundColor(Color color)
	{
		this.backgroundColor = color;
	}

	public Color getBackgroundColor()
	{
		return this.backgroundColor;
	}

	/**
	 * Sets the auto refresh flag.
	 * 
	 * @param refresh
	 *            true to auto-refresh
	 */

	public void setAutoRefresh(boolean refresh)
	{
		this.autoRefresh = refresh;
	}

	/**
	 * Edits a cell at the given location. If that cell is already being edited, does
	 * nothing and returns false.
	 */

	public boolean editCellAt(int row, int column, EventObject event)
	{
		// Prevents restarting the editor on the cell already being edited, which would replace the
		// value being typed.
		if (isEditing() && getEditingRow() == row && getEditingColumn() == column)
			return false;

		return super.editCellAt(row, column, event);
	}

	/**
	 * Stops editing an ongoing cell edit session.
	 */

	public void stopEditing()
	{
		if (isEditing()) this.getCellEditor().stopCellEditing();
	}

	/**
	 * Stops an ongoing cell edit session and tells whether the model has changed rows.
	 */

	public boolean commitEdits()
	{
		if (isEditing()) this.getCellEditor().stopCellEditing();
		return this.model.hasChangedRows();
	}

	/**
	 * Specifies whether the selection may be changed. If not set, selection changes are
	 * ignored.
	 */

	public void setSyncSelection(boolean sync)
	{
		this.syncSelection = sync;
	}

	/**
	 * Sets a flag to show that a popup window is currently visible.
	 */

	public void setPopupVisible(boolean visible)
	{
		this.popupVisible = visible;
	}

	/**
	 * Changes the selection only if selection changes are enabled. A selection in the
	 * name column is moved to the value column.
	 */

	public void changeSelection(int row, int column, boolean toggle, boolean extend)
	{
		if (this.syncSelection)
		{
			// The name column is never selected; a click there selects the value cell of the same
			// row. When selection sync is off, every selection change is ignored.
			if (column == 0) column = 1;
			super.changeSelection(row, column, toggle, extend);
		}
	}

	/**
	 * Override this listener method to keep track of focused property.
	 */

	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);

		int row = this.getSelectedRow();
		if (row >= 0)
		{
			if (row != this.lastSelectedRow)
			{
				ParamRow p = this.model.getVisibleRow(row);
				fireFocused(p);
			}

			// The last row is remembered only while the selection is still adjusting. This makes a
			// drag fire focused once per new row, and a settled selection resets to -1 so the next
			// event fires again, even for the same row.
			this.lastSelectedRow = e.getValueIsAdjusting() ? row : -1;
		}
	}

	/**
	 * Returns the property identified by the given name.
	 */

	public ParamRow getPropertyByName(String name)
	{
		return this.model.findRowByName(name);
	}

	/**
	 * Returns the property identified by the given optional property identifier.
	 */

	public ParamRow getPropertyAt(int identifier)
	{
		return this.model.findRowById(identifier);
	}

	// Inspector support

	public ParamRow getRowProperty(int row)
	{
		return this.model.getVisibleRow(row);
	}

	public void selectProperty(ParamRow p, boolean scrollIntoView)
	{
		if (p.isVisible())
		{
			// A negative row index means the property has no visible row yet. Each ancestor's
			// identifier is reset to 0 and the rows are rebuilt, then p.row is read again so the
			// selection uses the rebuilt index.
			int idx = p.row;

			if (idx < 0)
			{
				for (ParamRow r = p.parent; r != null; r = r.parent)
				{
					r.setIdentifier(0);
				}

				this.model.rebuildRows();
				this.model.fireTableDataChanged();
				idx = p.row;
			}

			this.setRowSelectionInterval(idx, idx);

			// Covers both no selected column (-1) and the name column (0), matching the rule in
			// changeSelection.
			if (this.getSelectedColumn() < 1)
			{
				this.setColumnSelectionInterval(1, 1);
			}

			if (scrollIntoView)
			{
				Rectangle rect = this.getCellRect(idx, 0, true);
				this.scrollRectToVisible(rect);
			}
		}
	}

	public ParamRow getSelectedProperty()
	{
		int row = this.getSelectedRow();
		return row >= 0 ? this.model.getVisibleRow(row) : null;
	}

	public int getVisibleCount()
	{
		return this.model.visibleCount;
	}

	public void setPropertyExpanded(int row, boolean expanded)
	{
		this.model.setRowVisible(row, expanded);
	}

	public void expandProperty(ParamRow p)
	{
		if (p.isRequired() && p.hasVisibleChildren())
		{
			Item item = p.key;
			item.toggleState();

			this.model.rebuildRows();
			this.model.fireTableDataChanged();

			// Read only after the rebuild, because toggling the item shifts the visible row
			// indexes of everything below it.
			int startRow = p.row;

			if (this.syncSelection)
			{
				this.setRowSelectionInterval(startRow, startRow);
				this.setColumnSelectionInterval(1, 1);
			}

			Rectangle rect = this.getCellRect(startRow, 0, true);

			// After the toggle, a primary item's rectangle is grown over the rows that follow it
			// and are deeper than it, so the whole subtree scrolls into view. For example, with p
			// at row 5 and depth 1, rows 6 and 7 at depth 2 and row 8 at depth 1, the rectangle
			// covers rows 5 to 7.
			if (item.isPrimary())
			{
				int rows = this.model.getRowCount();
				int parentIndent = p.depth;
				startRow++;

				while (startRow < rows)
				{
					ParamRow p2 = this.model.getVisibleRow(startRow);
					if (p2.depth <= parentIndent) break;
					rect.add(this.getCellRect(startRow++, 0, true));
				}
			}

			this.scrollRectToVisible(rect);
		}
	}

	public int getPropertyCount()
	{
		return this.model.countHidden();
	}

	public int countExpanded()
	{
		int count = 0;
		ParamRow[] rows = this.model.getRows();

		for (int i = rows.length; --i >= 0;)
		{
			ParamRow p = rows[i];

			// A negative row means the property is not shown, so hidden expanded groups are not
			// counted.
			if (p.row >= 0 && p.isRequired() && p.hasVisibleChildren()
					&& p.key.isPrimary())
			{
				count++;
			}
		}

		return count;
	}

	public void expandAll()
	{
		boolean changed = false;
		ParamRow[] rows = this.model.getRows();

		for (int i = rows.length; --i >= 0;)
		{
			ParamRow p = rows[i];

			if (p.isRequired() && p.hasVisibleChildren())
			{
				Item item = p.key;

				// Only secondary items are toggled, so items already primary are left as they are.
				// collapseAll mirrors this by toggling only primary items.
				if (item.isSecondary())
				{
					item.toggleState();
					changed = true;
				}
			}
		}

		// The rows are rebuilt once after all toggles, and only if something toggled, which avoids
		// a full table refresh when nothing changed.
		if (changed)
		{
			this.model.rebuildRows();
			this.model.fireTableDataChanged();
		}
	}

	public void collapseAll()
	{
		boolean changed = false;
		ParamRow[] rows = this.model.getRows();

		for (int i = rows.length; --i >= 0;)
		{
			ParamRow p = rows[i];

			if (p.isRequired() && p.hasVisibleChildren())
			{
				Item item = p.key;

				if (item.isPrimary())
				{
					item.toggleState();
					changed = true;
				}
			}
		}

		if (changed)
		{
			this.model.rebuildRows();
			this.model.fireTableDataChanged();
		}
	}

	/**
	 * Ignores mouse motion events while a toggle started by a mouse press is in progress.
	 */

	protected void processMouseMotionEvent(MouseEvent e)
	{
		// Motion is dropped only between a toggle press and the next release, because
		// mouseReleased always clears the flag.
		if (!this.dragging) super.processMouseMotionEvent(e);
	}

	/**
	 * Checks for a toggle hit when the mouse button is pressed. On such a hit, it
	 * expands/collapses the row and ignores mouse motion until the button is released.
	 */

	public void mousePressed(MouseEvent e)
	{
		if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
		{
			int row = this.rowAtPoint(e.getPoint());
			ParamRow p = row >= 0 ? this.model.getVisibleRow(row) : null;

			if (this.hasPopupMenu(p))
			{
				// If the current editor refuses to stop, for example because it holds an invalid
				// value, the press is abandoned: nothing is selected and no menu is shown.
				if (this.isEditing()
						&& !this.getCellEditor(this.getEditingRow(),
								this.getEditingColumn()).stopCellEditing()) return;

				// The row under the pointer is selected first so the popup menu applies to that
				// row.
				if (p != null) this.selectProperty(p, true);
				this.requestFocus();
			}
		}

		// Popup triggers are checked on both press and release because Swing reports the trigger
		// on different events depending on the platform.
		if (e.isPopupTrigger())
		{
			showPopupMenu(e);
		}
		else if (SwingUtilities.isLeftMouseButton(e))
		{
			Point p = e.getPoint();
			int row = this.rowAtPoint(p);
			int col = this.columnAtPoint(p);

			if (row >= 0 && col == 0)
			{
				ParamRow param = this.model.getVisibleRow(row);

				if (param.isRequired() && this.nameRenderer.isToggleHit(p, row, col, param))
				{
					this.expandProperty(param);
					// Set after a toggle hit so that mouse motion until release is ignored. The
					// rows below have just shifted, and a drag would otherwise extend the
					// selection over them.
					this.dragging = true;
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		this.dragging = false;
		if (e.isPopupTrigger()) showPopupMenu(e);
	}

	private void showPopupMenu(MouseEvent e)
	{
		// No popup menu is shown while a cell is being edited.
		if (this.isEditing()) return;

		int row = this.rowAtPoint(e.getPoint());
		ParamRow p = row >= 0 ? this.model.getVisibleRow(row) : null;

		if (this.hasPopupMenu(p))
		{
			JPopupMenu menu = this.createPopupMenu(p);

			if (menu != null)
			{
				menu.addPopupMenuListener(new PopupMenuListener()
				{
					boolean previousPopupVisible;

					public void popupMenuWillBecomeVisible(PopupMenuEvent e)
					{
						// The previous flag is saved and restored rather than set to false, so a
						// popup opened while another popup is visible leaves the outer state
						// intact.
						this.previousPopupVisible = popupVisible;
						popupVisible = true;
					}

					public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
					{
						popupVisible = this.previousPopupVisible;
					}

					public void popupMenuCanceled(PopupMenuEvent e)
					{
					}
				});

				UiUtils.showPopupInScreen(menu, this, e.getX(), e.getY());
			}
		}
	}

	/**
	 * Event is ignored if row is not a folderish row.
	 */

	public void mouseClicked(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
		{
			Point p = e.getPoint();
			int row = this.rowAtPoint(p);
			int col = this.columnAtPoint(p);

			// Column 2, the default column, is excluded, so double clicks there never toggle.
			if (row >= 0 && col <= 1)
			{
				ParamRow param = this.model.getVisibleRow(row);

				if (param.isRequired())
				{
					if (col == 0)
					{
						// The press that started this double click already toggled the row through
						// mousePressed, so toggling here again would undo it.
						if (nameRenderer.isToggleHit(p, row, col, param)) return;
					}
					else if (param.isConfigurable())
					{
						return;
					}

					this.expandProperty(param);
				}
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	protected boolean hasPopupMenu(ParamRow p)
	{
		return false;
	}

	/**
	 * Called by showPopupMenu() right before showing the menu. This implementation
	 * returns null, so no menu is shown. Subclasses could override to return a customized
	 * menu.
	 */

	protected JPopupMenu createPopupMenu(ParamRow p)
	{
		return null;
	}

	/**
	 * Rebuilds the rows from the current data and restores the selected property.
	 */

	public void refreshModel()
	{
		ParamRow p = this.getSelectedProperty();
		this.model.rebuildRows();
		this.model.fireTableDataChanged();

		// The selection is captured before the rebuild and reselected afterwards. selectProperty
		// does nothing if the property is no longer visible.
		if (p != null) this.selectProperty(p, true);
	}

	public void reloadAll()
	{
		this.model.resetRows();
		this.model.fireTableDataChanged();
	}

	public Form getData()
	{
		Form data = new Form();
		this.model.writeRows(data);
		return data;
	}

	public void setData(Form data)
	{
		this.model.loadRows(data);
	}

	public boolean canApply(Form val)
	{
		return this.model.hasMatchingRows(val);
	}

	public void clearProperties()
	{
		this.model.resetOverrides();
	}

	public void setFilterText(String filter)
	{
		this.model.resetPrefix(filter);
	}

	public boolean matchesFilter(String parent)
	{
		return this.model.hasChangedUnder(parent);
	}

	public ButtonFactory getPropertyProvider()
	{
		// A default provider is created on first use when none was set.
		if (this.provider == null) this.provider = new ButtonFactory();
		return this.provider;
	}

	public void setPropertyProvider(ButtonFactory provider)
	{
		this.provider = provider;
		// Rebuilds the rows and restores the selection so the table reflects the new provider.
		this.refreshModel();
	}

	public String[] getPrefixes()
	{
		return null;
	}

	/**
	 * Looks up a text for the given key. If a prefixes array is set, the key is looked up
	 * with each prefix in turn until a text is found. For example, for a key like 'abc',
	 * if the array contains a prefix of 'xyz.' this key is looked up as 'xyz.abc'.
	 * Otherwise the key itself is looked up.
	 */

	/**
	 * Same as lookupWithPrefixes, for callers outside this package.
	 */
	public String getString(String key)
	{
		return lookupWithPrefixes(key);
	}

	String lookupWithPrefixes(String key)
	{
		String rendered = null;

		if (this.prefixes != null)
		{
			// Prefixes are tried in array order, and the first one that yields a text wins.
			for (int i = 0; i < this.prefixes.length && rendered == null; i++)
			{
				rendered = getPropertyProvider().getText(this.prefixes[i] + key);
			}
		}
		else
		{
			rendered = getPropertyProvider().getText(key);
		}

		return rendered;
	}

	String lookupWithDefault(String key, String defaultValue)
	{
		String rendered = null;

		if (this.prefixes != null)
		{
			for (int i = 0; i < this.prefixes.length && rendered == null; i++)
			{
				rendered = getPropertyProvider().getText(this.prefixes[i] + key);
			}

			// The default is used only after every prefix has failed.
			if (rendered == null) rendered = defaultValue;
		}
		else
		{
			rendered = getPropertyProvider().getTextOrDefault(key, defaultValue);
		}

		return rendered;
	}

	// Listener events

	/**
	 * Adds a listener to this table. Duplicates are not added.
	 * 
	 * @param listener
	 *            the callbacks instance to add
	 */

	public void addListener(EditorCallbacks listener)
	{
		// Duplicates are skipped so each listener gets an event only once.
		if (listeners.contains(listener) == false)
		{
			listeners.add(listener);
		}
	}

	/**
	 * Removes a listener from the list of listeners.
	 * 
	 * @param listener
	 *            the Listener instance to remove
	 */

	public void removeListener(EditorCallbacks listener)
	{
		listeners.remove(listener);
	}

	protected void fireEdited(ParamRow p)
	{
		PropertyEvent evt = new PropertyEvent(p);

		// Listeners are called in reverse order of registration. The instanceof check guards the
		// raw Vector.
		for (int i = listeners.size(); --i >= 0;)
		{
			Object obj = listeners.get(i);
			if (obj instanceof EditorCallbacks) ((EditorCallbacks) obj).edited(evt);
		}
	}

	protected void fireSelected(ParamRow p)
	{
		PropertyEvent evt = new PropertyEvent(p);

		for (int i = listeners.size(); --i >= 0;)
		{
			Object obj = listeners.get(i);
			if (obj instanceof EditorCallbacks) ((EditorCallbacks) obj).selected(evt);
		}
	}

	protected void fireFocused(ParamRow p)
	{
		PropertyEvent evt = new PropertyEvent(p);

		for (int i = listeners.size(); --i >= 0;)
		{
			Object l = listeners.get(i);
			if (l instanceof EditorCallbacks) ((EditorCallbacks) l).focused(evt);
		}
	}

	/**
	 * When an ItemEditor or CheckBoxEditor stops editing a changed property, fires an
	 * edited event for it and clears its changed flag.
	 */

	public void editingStopped(ChangeEvent e)
	{
		// The superclass runs first so the editor is removed and its value stored before listeners
		// see the edited event.
		super.editingStopped(e);

		Object editor = e.getSource();
		ParamRow row = null;

		if (editor instanceof ItemEditor)
		{
			row = ((ItemEditor) editor).getItem();
		}
		else if (editor instanceof CheckBoxEditor)
		{
			row = ((CheckBoxEditor) editor).getItem();
		}

		// The changed flag is cleared after firing, so a later stop with no new change does not
		// fire again.
		if (row != null && row.changed)
		{
			this.fireEdited(row);
			row.changed = false;
		}
	}

	// Direct property navigation

	/**
	 * Returns value of the speified property.
	 */

	public Object getValueAt(int id)
	{
		ParamRow p = this.getPropertyAt(id);
		// A missing property yields null here. The typed getters below return 0, 0f, false or null
		// instead.
		return p != null ? p.getValue() : null;
	}

	public boolean hasValue(int id)
	{
		ParamRow p = this.getPropertyAt(id);
		return p != null && (p.isUseDefault() == false);
	}

	public boolean isDefined(int row)
	{
		if (hasValue(row)) return true;
		return this.model.hasOverride(row);
	}

	public boolean isBound(int row)
	{
		if (hasValue(row)) return true;
		return this.model.hasOverride(row);
	}

	/**
	 * Returns the value formatter; none in this implementation.
	 */

	public ValueSource getRootSource()
	{
		return null;
	}

	public void setRootSource(ValueSource format)
	{
	}

	/**
	 * Returns String parameter value.
	 * 
	 * @param name
	 *            parameter name
	 */

	public String getStringValue(String name)
	{
		ParamRow p = this.getPropertyByName(name);
		return p != null ? p.getString() : null;
	}

	/**
	 * Returns String parameter at given row.
	 * 
	 * @param id
	 *            parameter row identifier
	 */

	public String getStringAt(int id)
	{
		ParamRow p = this.getPropertyAt(id);
		return p != null ? p.getString() : null;
	}

	/**
	 * Returns integer parameter value.
	 * 
	 * @param name
	 *            parameter name
	 */

	public int getIntValue(String name)
	{
		ParamRow p = this.getPropertyByName(name);
		return p != null ? p.getInt() : 0;
	}

	/**
	 * Returns integer parameter at given row.
	 * 
	 * @param id
	 *            parameter row identifier
	 */

	public int getIntAt(int id)
	{
		ParamRow p = this.getPropertyAt(id);
		return p != null ? p.getInt() : 0;
	}

	/**
	 * Returns float parameter value.
	 * 
	 * @param name
	 *            parameter name
	 */

	public float getFloatValue(String name)
	{
		ParamRow p = this.getPropertyByName(name);
		return p != null ? p.getFloat() : 0f;
	}

	/**
	 * Returns float parameter at given row.
	 * 
	 * @param id
	 *            parameter row identifier
	 */

	public float getFloatAt(int id)
	{
		ParamRow p = this.getPropertyAt(id);
		return p != null ? p.getFloat() : 0f;
	}

	/**
	 * Returns Boolean parameter value.
	 * 
	 * @param name
	 *            parameter name
	 */

	public boolean getBooleanValue(String name)
	{
		ParamRow p = this.getPropertyByName(name);
		return p != null ? p.getBoolean() : false;
	}

	/**
	 * Returns Boolean parameter at given row.
	 * 
	 * @param id
	 *            parameter row identifier
	 */

	public boolean getBooleanAt(int id)
	{
		ParamRow p = this.getPropertyAt(id);
		return p != null ? p.getBoolean() : false;
	}

	/**
	 * Returns Color parameter value.
	 * 
	 * @param name
	 *            parameter name
	 */

	public Color getColorValue(String name)
	{
		ParamRow p = this.getPropertyByName(name);
		return p != null ? p.getColor() : null;
	}

	/**
	 * Returns Color parameter at given row.
	 * 
	 * @param id
	 *            parameter row identifier
	 */

	public Color getColorAt(int id)
	{
		ParamRow p = this.getPropertyAt(id);
		return p != null ? p.getColor() : null;
	}

	/**
	 * Returns Date parameter value.
	 * 
	 * @param name
	 *            parameter name
	 */

	public Date getDateValue(String name)
	{
		ParamRow p = this.getPropertyByName(name);
		return p != null ? p.getDate() : null;
	}

	/**
	 * Returns Date parameter at given row.
	 * 
	 * @param id
	 *            parameter row identifier
	 */

	public Date getDateAt(int id)
	{
		ParamRow p = this.getPropertyAt(id);
		return p != null ? p.getDate() : null;
	}

	/**
	 * Sets the value of the named property, if it exists.
	 */

	public void setPropertyValue(String name, Object value)
	{
		ParamRow p = this.getPropertyByName(name);
		// Names that match no property are silently ignored.
		if (p != null) p.setValueInternal(value);
	}

	public void setPropertyValueAt(int identifier, Object value)
	{
		ParamRow p = this.getPropertyAt(identifier);
		if (p != null) p.setValueInternal(value);
	}

	/**
	 * Returns current form (property data).
	 */

	public Form getCurrentData()
	{
		return this.model.getQuery();
	}

	// Formatters

	public DateFormat getDateFormat()
	{
		// Taken from the current data on first use. A format set through setDateFormat replaces
		// it; setting null brings back the lookup.
		if (this.dateFormat == null) this.dateFormat = getCurrentData().getDateFormat();
		return this.dateFormat;
	}

	public void setDateFormat(DateFormat format)
	{
		this.dateFormat = format;
	}

	// Editors

	AbstractEditor getValueEditor(ParamRow p)
	{
		// Editors are cached per editor class, so all rows that map to the same class share one
		// instance. It is initialized with this table only when first created.
		Class editorClass = getEditorClass(p.getSource());
		AbstractEditor editor = (AbstractEditor) editors.get(editorClass);

		if (editor == null)
		{
			try
			{
				editor = (AbstractEditor) editorClass.newInstance();
			}
			catch (Exception e)
			{
			}

			editor.initEditor(this);
			editor.setFocusOnValidate(true);
			editors.put(editorClass, editor);
		}

		return editor;
	}

	/**
	 * Returns the component used for rendering the value of the given row. The component
	 * is cached and reused.
	 */

	CellComponent getValueRenderer(ParamRow p)
	{
		Class rendererClass;

		// Rows that are not configurable always use the plain renderer panel, whatever their type.
		if (p.isConfigurable())
		{
			rendererClass = getRendererClass(p.getSource());
		}
		else
		{
			rendererClass = CellRendererPanel.rendererClass;
		}

		CellComponent renderer = (CellComponent) renderers.get(rendererClass);

		if (renderer == null)
		{
			try
			{
				renderer = (CellComponent) rendererClass.newInstance();
			}
			catch (Exception e)
			{
			}

			renderer.initEditor(this);
			renderers.put(rendererClass, renderer);
		}

		return renderer;
	}

	/**
	 * Returns the editor class for the given property type.
	 */

	protected Class getEditorClass(Option source)
	{
		Class editorClass;

		// An array option takes precedence over its type.
		if (source.isArray())
		{
			editorClass = ValueEditor.type;
		}
		else
		{
			switch (source.getType())
			{
				case 1:
				{
					switch (source.getLength())
					{
						// For type 1, length 4 selects the font editor even when options are
						// present.
						case 4:
							editorClass = FontFamilyEditor.TYPE;
							break;
						default:
						{
							if (source.hasOptions())
							{
								editorClass = ChoiceEditor.CHOICE_CLASS;
							}
							else
							{
								editorClass = StringFieldEditor.ownClass;
							}
							break;
						}
					}

					break;
				}
				case 2:
				{
					editorClass = IntegerEditor.INTEGER_CLASS;
					break;
				}
				case 3:
				{
					if (source.hasOptions())
					{
						editorClass = NumberEditor.NUMBER_CLASS;
					}
					else
					{
						editorClass = DoubleEditor.DOUBLE_CLASS;
					}

					break;
				}
				case 4:
				{
					editorClass = BooleanEditor.BOOLEAN_CLASS;
					break;
				}
				case 5:
				{
					editorClass = TextEditor.editorClass;
					break;
				}
				case 6:
				{
					editorClass = StringChoiceEditor.editorClass;
					break;
				}
				case 7:
				{
					editorClass = IntChoiceEditor.ownClass;
					break;
				}
				case 8:
				{
					editorClass = ColorEditor.COLOR_CLASS;
					break;
				}
				// Types 9 and 11 share the file editor. Unlisted types fall back to the string
				// editor.
				case 9:
				case 11:
				{
					editorClass = FileEditor.editorClass;
					break;
				}
				case 12:
				{
					editorClass = DateEditor.editorClass;
					break;
				}
				default:
				{
					editorClass = StringFieldEditor.ownClass;
					break;
				}
			}
		}

		return editorClass;
	}

	/**
	 * Returns the renderer class for the given property type.
	 */

	protected Class getRendererClass(Option option)
	{
		Class rendererClass;

		if (option.isArray())
		{
			rendererClass = ValueEditor.type;
		}
		else
		{
			switch (option.getType())
			{
				case 1:
				{
					switch (option.getLength())
					{
						case 4:
							rendererClass = FontFamilyEditor.TYPE;
							break;
						default:
						{
							if (option.hasOptions())
							{
								rendererClass = ChoiceEditor.CHOICE_CLASS;
							}
							else
							{
								rendererClass = CellRendererPanel.rendererClass;
							}

							break;
						}
					}

					break;
				}
				case 2:
				{
					rendererClass = IntegerEditor.INTEGER_CLASS;
					break;
				}
				case 5:
				{
					rendererClass = TextEditor.editorClass;
					break;
				}
				case 6:
				{
					rendererClass = StringChoiceEditor.editorClass;
					break;
				}
				case 7:
				{
					rendererClass = IntChoiceEditor.ownClass;
					break;
				}
				case 8:
				{
					rendererClass = ColorEditor.COLOR_CLASS;
					break;
				}
				case 9:
				case 11:
				{
					rendererClass = FileEditor.editorClass;
					break;
				}
				// Types without a dedicated renderer, including 3, 4 and 12, use the plain
				// renderer panel.
				default:
				{
					rendererClass = CellRendererPanel.rendererClass;
					break;
				}
			}
		}

		return rendererClass;
	}

	protected Object resolveValue(Option source)
	{
		return this.model.lookupValue(source.getKey());
	}

	/**
	 * Clears editor and editor caches related to editing of the given property. Required
	 * for removed items and type-changed items.
	 */

	public void clearCachedEditors(ParamRow row)
	{
		if (row != null)
		{
			// The classes are computed from the row's current source. Because caches are keyed by
			// class, every row sharing that class gets a fresh instance on next use.
			Class editorClass = getEditorClass(row.getSource());
			this.editors.remove(editorClass);

			Class rendererClass = getRendererClass(row.getSource());
			this.renderers.remove(rendererClass);
		}
	}

	/**
	 * Clears all cached editors and renderers. Required if properties have changed.
	 */

	public void clearCaches()
	{
		this.editors.clear();
		this.renderers.clear();
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Shows an error message dialog with the given text body.
	 */

	public void showMessage(String text)
	{
		Container dialog = UiUtils.getParentDialog(this);
		// Falls back to the table itself as the dialog parent when it is not inside a dialog.
		if (dialog == null) dialog = this;
		JOptionPane.showMessageDialog(dialog, text, this.title, JOptionPane.ERROR_MESSAGE);
	}
}
