/*
 * Shows settings as rows of a name column, a value column and, when the model has child rows, a
 * third checkbox column, all backed by a PropertyTableModel. setDataSourceWithWidths builds that
 * model from a DocumentSource and optional ValueSource and sets up the columns; the no-arg
 * constructor leaves the model null until it is called. Value cells are drawn and edited by
 * per-class instances from two caches: the instance is picked by the setting's type code and
 * rebound to the current row before each use. Selections, edits and resets go out as EditorEvents
 * to registered PropertyListeners. The TypedSettings getters and setters find a row by name or
 * index and fall back to null, 0 or false when it is missing.
 */
package com.syrenix.inspector;

import com.syrenix.settings.DocumentSource;
import com.syrenix.settings.NamedItem;
import com.syrenix.settings.PropertyChooser;
import com.syrenix.settings.Setting;
import com.syrenix.settings.TypedSettings;
import com.syrenix.settings.ValueSource;
import com.syrenix.ui.ButtonFactory;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PropertyTable extends JTable implements ListSelectionListener, TypedSettings {
   private PropertyTableModel model;  

   /**
    * Package-visible so the cell editors can read them; focusColor draws the focused border of
    * checkbox cells and of TextPropertyEditor.
    */
   Color controlColor = MetalLookAndFeel.getControl();
   Color focusColor = MetalLookAndFeel.getFocusColor();
   /**
    * Null means getTextColor falls back to the table foreground.
    */
   Color textColor = null;
   boolean tooltipsEnabled = false;
   private boolean selectionEnabled = true;
   private boolean editable = false;
   /**
    * Zero in either field leaves the size computed by JTable unchanged; see
    * getPreferredScrollableViewportSize.
    */
   private int fixedWidth = 0;
   private int fixedRows = 0;
   /**
    * Optional name-to-label map that getItemLabel consults before the dictionary.
    */
   private Properties labels = null;
   private ButtonFactory dictionary = null;
   /**
    * Read once from getPrefixes when the data source is set, so a subclass override takes effect
    * only for later setups.
    */
   private String[] prefixes;
   /**
    * Raw Vector; the fire methods skip any entry that is not a PropertyListener.
    */
   private Vector listeners = new Vector();
   /**
    * One shared editor instance per editor class, kept apart from the renderer instances so
    * editing a cell does not disturb the renderers.
    */
   private HashMap editorCache = new HashMap();
   private HashMap rendererCache = new HashMap();
   /**
    * Null until set or first asked for; getDateFormat then takes it from the property set.
    */
   private DateFormat dateFormat = null;

// INITIALIZATIONS -------------

  
   public PropertyTable() {
   }


   /**
    * Sets editable before setup because getRendererFor reads it to decide whether non-default rows
    * look enabled.
    */
   public PropertyTable(DocumentSource dataSource, ValueSource valueSource) {
      editable = true;
      setDataSourceWithWidths(dataSource, valueSource, null, null);
   }

   
   protected void setDataOnly(DocumentSource dataSource) {
      setDataSourceWithWidths(dataSource, null, null, null);
   }

   
   protected void setDataSource(DocumentSource dataSource, ValueSource descriptor) {
      setDataSourceWithWidths(dataSource, descriptor, null, null);
   }
   
   
   /**
    * Must run before any method that uses model. The two width arrays go only to the model
    * constructor; setColumnWidths applies widths to the columns directly.
    */
   protected void setDataSourceWithWidths(DocumentSource dataSource, ValueSource descriptor, int[] defaultWidths, int[] titleWidths) {
      // Read before the column titles below are localized, so those lookups already use the
      // prefixes.
      prefixes = getPrefixes();
      
      model = new PropertyTableModel(this, dataSource, descriptor, defaultWidths, titleWidths);
      setModel(model);
      setForeground(Color.black);
      setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);
      setShowGrid(true);
      setCellSelectionEnabled(true);
      // 23 pixels, the same height as the "..." button in TextPropertyEditor.
      setRowHeight(23);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      JTableHeader header = getTableHeader();
      header.setResizingAllowed(true);
      header.setReorderingAllowed(false);
      
      TableColumnModel colModel = getColumnModel();
      
      // The name column's cells are InspectorRow objects, which NameCellRenderer casts and reads.
      TableColumn nameCol = colModel.getColumn(0);
      nameCol.setPreferredWidth(200);
      nameCol.setCellRenderer(new NameCellRenderer());
      setNameColumnTitle(localize("inspector.nameColumn.title", "Property"));

      TableColumn valueCol = colModel.getColumn(1);
      valueCol.setPreferredWidth(400);
      valueCol.setCellRenderer(new ValueCellRenderer());
      // The value column's editor class is chosen per row at edit time, inside CustomCellEditor.
      valueCol.setCellEditor(new CustomCellEditor());
      setValueColumnTitle(localize("inspector.valueColumn.title", "Value"));

      // The third column exists only when the model reports child rows; one BooleanCellEditor
      // built with true renders it and a second built with false edits it.
      if(model.hasChildRows()) {
         TableColumn defaultCol = colModel.getColumn(2);
         defaultCol.setPreferredWidth(60);
         defaultCol.setCellRenderer(new BooleanCellEditor(true));
         defaultCol.setCellEditor(new BooleanCellEditor(false));
         setDefaultColumnTitle(localize("inspector.defaultColumn.title", "Default"));
      }
      
      SwingUtils.setSmallFont(this);
      
      // Viewport height in rows: the row count plus 3, capped at 15. For example 4 rows give 7 and
      // 20 rows give 15.
      int n = model.getRowCount() + 3;
      if(n > 15) n = 15;
      setFixedRows(n);
   }

   
   public void setNameColumnTitle(String title) {
      model.setColumnTitle(0, title);
   }
   
   
   public void setValueColumnTitle(String title) {
      model.setColumnTitle(1, title);
   }
   
   
   public void setDefaultColumnTitle(String title) {
      model.setColumnTitle(2, title);
   }

   
   public boolean hasDefaultColumn() {
      return model.hasChildRows();
   }   
  

   public MeasureUnit getUnits() {
      return null;
   }


   public void setHeaderVisible(boolean visible) {
      // An empty Dimension collapses the header to zero height; null hands sizing back to the
      // header's UI.
      getTableHeader().setPreferredSize(visible? null: new Dimension());
      revalidate();
   }


   public void setTooltipsEnabled(boolean enabled) {
      // The shared ToolTipManager is called only when the flag actually changes, so the table is
      // never registered twice.
      if(tooltipsEnabled != enabled) {
         if(enabled) ToolTipManager.sharedInstance().registerComponent(this);
         else ToolTipManager.sharedInstance().unregisterComponent(this);
         tooltipsEnabled = enabled;
      }      
   }

   
   public boolean isEditable() {
      return editable;
   }


   public void setFixedWidth(int fixedWidth) {
      this.fixedWidth = fixedWidth;
   }
   
   
   public Dimension getPreferredSize() {
      Dimension preferredSize = super.getPreferredSize();
      if(fixedWidth > 0) preferredSize.width = fixedWidth;
      return preferredSize;   
   }

   
   public Dimension getPreferredScrollableViewportSize() {
      Dimension preferredScrollableViewportSize = super.getPreferredScrollableViewportSize();
      if(fixedWidth > 0) preferredScrollableViewportSize.width = fixedWidth;
      // For example fixedRows 7 with a row height of 23 gives a viewport 161 pixels high.
      if(fixedRows > 0) preferredScrollableViewportSize.height = getRowHeight() * fixedRows;
      return preferredScrollableViewportSize;
   }
   
   
   /**
    * The array needs at least two entries; a third is used only when the checkbox column exists.
    */
   public void setColumnWidths(int[] columnWidths) {
      TableColumnModel colModel = getColumnModel();
      colModel.getColumn(0).setPreferredWidth(columnWidths[0]);
      colModel.getColumn(1).setPreferredWidth(columnWidths[1]);

      if(model.hasChildRows() && (columnWidths.length > 2))
         colModel.getColumn(2).setPreferredWidth(columnWidths[2]);               
   }


   public void setFixedRows(int fixedRows) {
      this.fixedRows = fixedRows;
   }
   
   
   public void setLabels(Properties labels) {
      this.labels = labels;
   }   
   
   
   /**
    * Order of lookup: the labels map by item name, then the localized text for the name, then the
    * name itself.
    */
   protected String getItemLabel(NamedItem item) {
      String key = item.getName();
      if(labels != null) {
         String label = labels.getProperty(key);
         if(label != null) return label;
      }
      return localize(key, key);
   }


   public void setTextColor(Color color) {
      textColor = color;
   }
   
   
   public Color getTextColor() {
      return textColor != null? textColor: getForeground();  
   }
   
   
   /**
    * A repeated request for the cell already being edited returns false, so the running editor is
    * left in place instead of being stopped and rebuilt.
    */
   public boolean editCellAt(int rowIndex, int columnIndex, EventObject e) {
      if(isEditing()) {
         if(getEditingRow() == rowIndex && getEditingColumn() == columnIndex)
         return false;
      }
      return super.editCellAt(rowIndex, columnIndex, e);
   }


   public void stopEditing() {
      if (isEditing()) getCellEditor().stopCellEditing();
   }
   

   /**
    * Stops the cell edit first so its value reaches the model before commitRows runs; the result
    * is commitRows' result.
    */
   public boolean commitEditing() {
      if(isEditing()){
         getCellEditor().stopCellEditing();
      }
      return model.commitRows();
   }


   public void setSelectionEnabled(boolean enabled) {
      selectionEnabled = enabled;
   }


   /**
    * A click in the name column selects the value cell of that row; with selection disabled,
    * clicks change nothing.
    */
   public void changeSelection(int row, int col, boolean toggle, boolean extend) {
      if(selectionEnabled) {
         if(col == 0) col = 1;
         super.changeSelection(row, col, toggle, extend);
      }
   }


   /**
    * Every selection change that leaves a row selected notifies the listeners, including repeated
    * selections of the same row.
    */
   public void valueChanged(ListSelectionEvent e) {
      super.valueChanged(e);
      int row = getSelectedRow();
      if(row >= 0) {
         InspectorRow value = model.rowAt(row);
         fireSelected(value);
      }
   }
   

   public InspectorRow findByName(String name) {
      return model.findRowByName(name);
   }
   

   public InspectorRow getPropertyAt(int index) {
      return model.rowAt(index);
   } 
    
   
   public InspectorRow findProperty(String path) {
      return model.findRowByKey(path);
   }

   
   /**
    * Does nothing for a row the model does not hold; otherwise selects the row and, if asked,
    * scrolls its first cell into view.
    */
   public void scrollToProperty(InspectorRow property, boolean scroll) {
      int index = model.indexOfRow(property);
      if(index >= 0) {
         setRowSelectionInterval(index, index);
         if(scroll) scrollRectToVisible(getCellRect(index, 0, true));
      }
   }
   

   public InspectorRow getSelectedProperty() {
      int row = getSelectedRow();
      return row >= 0? model.rowAt(row): null;
   }


   public void setRowExpanded(int row, boolean expanded) {
      model.setExpanded(row, expanded);
   } 

   
   /**
    * Rebuilds the visible rows, redraws, then scrolls back to the selected row if one is still
    * selected.
    */
   public void refresh() {
      model.refreshVisibleRows();               
      model.fireTableDataChanged();
      
      InspectorRow property = getSelectedProperty();
      if(property != null) scrollToProperty(property, true);
   }


   public void reload() {
      model.reloadRows();               
      model.fireTableDataChanged();
   }


   /**
    * Writes the current row values into a new, empty DocumentSource.
    */
   public DocumentSource copyPropertySet() {
      DocumentSource dest = new DocumentSource();
      model.applyToDocument(dest);
      return dest;
   }
   

   public void setData(DocumentSource source) {
      model.loadFromDocument(source);
   }


   public boolean canApply(DocumentSource dest) {
      return model.hasSettingsIn(dest);
   }


   public void clearProperties() {
      model.clearValues();
   }


   public ButtonFactory getDictionary() {
      // Created on first use, so localize works even if no dictionary was set.
      if(dictionary == null) dictionary = new ButtonFactory(); 
      return dictionary;
   }


   public void setDictionary(ButtonFactory dictionary) {
      this.dictionary = dictionary;
      // Refreshes so rows are redrawn with the new dictionary; the column titles set during setup
      // are not looked up again.
      refresh();
   }
   

   public String[] getPrefixes() {
      return null;
   }
   
   
   /**
    * Tries each prefix in order and stops at the first hit; for example prefixes "a." and "b."
    * with name "x" try "a.x" and then "b.x". Returns null when nothing matches.
    */
   String findLocalized(String name) {
      String value = null;
      if(prefixes != null) {
         for(int i = 0; i < prefixes.length && value == null; i++)
         value = getDictionary().getText(prefixes[i] + name);
      } else value = getDictionary().getText(name);
      return value;
   } 
  

   /**
    * Same lookup as findLocalized, but returns defaultValue instead of null when no key matches.
    */
   String localize(String name, String defaultValue) {
      String value = null;
      if(prefixes != null) {
         for(int i = 0; i < prefixes.length && value == null; i++)
         value = getDictionary().getText(prefixes[i] + name);
         if(value == null) value = defaultValue;
      } else value = getDictionary().getTextOrDefault(name, defaultValue);
      return value;
   } 

   
   public void addPropertyListener(PropertyListener listener) {
      // Duplicates are rejected by equality, so adding the same listener twice notifies it once.
      if(listeners.indexOf(listener) < 0) listeners.add(listener);
   }
   
   
   public void removePropertyListener(PropertyListener listener) {
      listeners.remove(listener);
   }

   
   protected void fireEdited(InspectorRow property) {
      EditorEvent event = new EditorEvent(property);

      // Walks from the last listener to the first, so a listener that removes itself during its
      // callback does not make the loop skip another.
      for(int i = listeners.size(); --i >=0; ) {
         Object object = listeners.get(i);
         if(object instanceof PropertyListener) {
            ((PropertyListener)object).propertyEdited(event);         
         }
      }
   }

   
   protected void fireReset(InspectorRow property) {
      EditorEvent event = new EditorEvent(property);
      for(int i = listeners.size(); --i >=0; ) {
         Object object = listeners.get(i);
         if(object instanceof PropertyListener) {
            ((PropertyListener)object).propertyReset(event);         
         }
      }
   }


   protected void fireSelected(InspectorRow property) {
      EditorEvent event = new EditorEvent(property);
      for(int i = listeners.size(); --i >=0; ) {
         Object object = listeners.get(i);
         if(object instanceof PropertyListener) {
            ((PropertyListener)object).propertySelected(event);         
         }
      }
   }

   
   public void editingStopped(ChangeEvent e) {
      super.editingStopped(e);
      
      // super.editingStopped has already written the value into the model; the row is then taken
      // from whichever of the two editor types sent the event.
      Object source = e.getSource();
      InspectorRow property = null;
      if(source instanceof CustomCellEditor) 
         property = ((CustomCellEditor)source).getProperty();
      else if(source instanceof BooleanCellEditor)
         property = ((BooleanCellEditor)source).getProperty();
         
      // Only rows whose selected flag is set produce an edit event, and the flag is cleared so one
      // stop yields one event.
      if(property != null && property.selected) {
         fireEdited(property);
         property.selected = false;
      }
   }

   
   public Object getValueAt(int valueIndex) {
      InspectorRow p = getPropertyAt(valueIndex);      
      return p != null? p.getValue(): null;
   }
   
   
   public boolean isRowEditable(int row) {
      InspectorRow p = getPropertyAt(row);
      // A row counts as editable when it exists and is not null; otherwise the model decides for
      // column 1.
      return p != null && !p.isNull();
   }


   public boolean isCellEditable(int row) {
      if(isRowEditable(row)) return true;
      return model.isCellEditable(row, 1);
   }


   public boolean isValueEditable(int valueIndex) {
      if(isRowEditable(valueIndex)) return true;
      return model.isCellEditable(valueIndex, 1);
   }
   
   
   public PropertyChooser getChooser() {
      return null;
   }


   public void setChooser(PropertyChooser chooser) {
   }

   
   public String getStringValue(String path) {
      // The getters taking a string look the row up with findByName, not findProperty; a missing
      // row gives null, 0 or false.
      InspectorRow p = findByName(path);      
      return p != null? p.getString(): null;
   }


   public String getString(int valueIndex) {
      InspectorRow p = getPropertyAt(valueIndex);      
      return p != null? p.getString(): null;
   }


   public int getIntValue(String path) {
      InspectorRow p = findByName(path);      
      return p != null? p.getInt(): 0;
   }


   public int getInt(int valueIndex) {
      InspectorRow p = getPropertyAt(valueIndex);      
      return p != null? p.getInt(): 0;
   }


   public float getFloatValue(String path) {
      InspectorRow p = findByName(path);      
      return p != null? p.getFloat(): 0;
   }


   public float getFloat(int valueIndex) {
      InspectorRow p = getPropertyAt(valueIndex);      
      return p != null? p.getFloat(): 0;
   }


   public boolean getBooleanValue(String path) {
      InspectorRow p = findByName(path);      
      return p != null && p.getBoolean();
   }


   public boolean getBoolean(int valueIndex) {
      InspectorRow p = getPropertyAt(valueIndex);      
      return p != null && p.getBoolean();
   }


   public Color getColorValue(String path) {
      InspectorRow p = findByName(path);      
      return p != null? p.getColor(): null;
   }


   public Color getColor(int valueIndex) {
      InspectorRow p = getPropertyAt(valueIndex);      
      return p != null? p.getColor(): null;
   }


   public Date getDateValue(String path) {
      InspectorRow p = findByName(path);      
      return p != null? p.getDate(): null;
   }


   public Date getDate(int valueIndex) {
      InspectorRow p = getPropertyAt(valueIndex);      
      return p != null? p.getDate(): null;
   }
   

   public void setValue(String path, Object value) {
      InspectorRow p = findByName(path);      
      // Unknown names and indexes are ignored without error.
      if(p != null) p.setValue(value);
   }


   public void setValueAt(int valueIndex, Object value) {
      InspectorRow p = getPropertyAt(valueIndex);      
      if(p != null) p.setValue(value);
   }

   
   public DocumentSource getPropertySet() {
      return model.getDescriptor();
   }


   public DateFormat getDateFormat() {
      // Taken from the property set on first use; setDateFormat replaces it.
      if(dateFormat == null) 
         dateFormat = getPropertySet().getDateFormat();
      return dateFormat;
   }


   public void setDateFormat(DateFormat format) {
      dateFormat = format;
   }
      

   private BaseEditor getEditorFor(InspectorRow property) {
      // The cache key is the editor class for the row's setting, so all rows whose settings map to
      // the same class share one instance.
      Class type = getEditorClass(property.getPropertyValue());
      BaseEditor cellEditor = (BaseEditor)editorCache.get(type);
      
      // On first use the class is instantiated through its no-arg constructor, given this table as
      // context, set editable and cached.
      if(cellEditor == null) {
         try {
            cellEditor = (BaseEditor)type.newInstance();
         } catch(Exception e) {
         }
 
         cellEditor.setContext(this);
         cellEditor.setEditable(true);
         editorCache.put(type, cellEditor);
      }
      
      // Binds the shared instance to this row on every call, so an instance serves one row at a
      // time.
      cellEditor.onPropertyBound(property);
      return cellEditor;
   }
   
   
   private RowEditor getRendererFor(InspectorRow property) {
      // Rows that have a descriptor always render as a ValueLabel, whatever their setting type.
      Class type = property.hasDescriptor()? ValueLabel.LABEL_CLASS:
         getRendererClass(property.getPropertyValue());
      RowEditor cellEditor = (RowEditor)rendererCache.get(type);
      
      if(cellEditor == null) {
         try {
            cellEditor = (RowEditor)type.newInstance();
         } catch(Exception e) {
         }
 
         cellEditor.setContext(this);
         rendererCache.put(type, cellEditor);
      }
      
      cellEditor.onPropertyBound(property);
      // Non-descriptor rows look enabled only when the row is enabled and either is a default row
      // or the table is editable; for example a non-default row in a non-editable table renders
      // disabled.
      if(!property.hasDescriptor())
         cellEditor.setEnabled(property.isEnabled() && (property.isDefault() || editable));
      return cellEditor;
   }
   
   
   protected Class getEditorClass(Setting value) {
      Class type = null;
      // The type code picks the class, and for code 0 the size code decides as well; any code not
      // listed, such as 9, falls back to StringEditor.
      switch(value.getType()) {
      case 0:
         switch(value.getSize()) {
         case 4:
            type = FontFamilyEditor.TYPE;
            break;
         default:
            // Type 0 with size 4 gets FontFamilyEditor; any other size gets ChoiceEditor when the
            // setting has choices and StringEditor otherwise.
            type = value.hasChoices()? ChoiceEditor.CHOICE_CLASS: StringEditor.editorClass;
         }
         break;
      case 1:
         type = TextPropertyEditor.stringEditorClass;
         break;
      case 2:
         // Type 2 uses DoubleEditor when the setting has choices and FloatEditor otherwise.
         type = value.hasChoices()? DoubleEditor.DOUBLE_CLASS: FloatEditor.TYPE;
         break;
      case 3:
         type = IntegerEditor.INTEGER_CLASS; 
         break; 
      case 4:
         type = BooleanEditor.TYPE; 
         break; 
      case 5:
         type = ColorEditor.COLOR_CLASS; 
         break; 
      case 6:
         type = IndexedChoiceEditor.TYPE;
         break;
      case 7:
         type = StringChoiceEditor.editorClass;
         break;
      case 8:
      case 10:
         type = FileEditor.editorClass;
         break;
      case 11:
         type = DateEditor.EDITOR_CLASS;
         break;
      default:
         type = StringEditor.editorClass;
      }
      
      return type;
   } 

   
   protected Class getRendererClass(Setting value) {
      // Starts from ValueLabel, so codes 2, 3, 11 and any unlisted code render as a plain label
      // even though they have their own editors.
      Class type = ValueLabel.LABEL_CLASS;
      switch(value.getType()) {
      case 0:
         switch(value.getSize()) {
         case 4:
            type = FontFamilyEditor.TYPE;
            break;
         }
         break;
      case 1:
         type = TextPropertyEditor.stringEditorClass;
         break;
      case 4:
         type = BooleanEditor.TYPE; 
         break; 
      case 5:
         type = ColorEditor.COLOR_CLASS; 
         break; 
      case 6:
         type = IndexedChoiceEditor.TYPE;
         break;
      case 7:
         type = StringChoiceEditor.editorClass;
         break;
      case 8:
      case 10:
         type = FileEditor.editorClass;
         break;
      }
      
      return type;
   } 


   protected Object getDescriptorValue(Setting property) {
      // Reads the model value at the setting's own index, not at a table row.
      return model.valueAt(property.getIndex());
   }
   

   public void refreshRenderer(InspectorRow property) {
      if(property != null) {
         // Dropping both cached instances makes the next draw or edit of any row using those
         // classes build fresh ones.
         editorCache.remove(getEditorClass(property.getPropertyValue()));
         rendererCache.remove(getRendererClass(property.getPropertyValue()));
      }      
   }


   public void clearCaches() {
      editorCache.clear();
      rendererCache.clear();
   }


// COLUMN CLASSES ---------------------
  
   final class NameCellRenderer extends JPanel implements TableCellRenderer {
      /**
       * Draws the name column: the label on the left, indented by level, and a unit suffix on the
       * right.
       */
      private JLabel nameLabel;
      private JLabel unitLabel;
      private Font nameFont;
      private Font unitFont;
      
      NameCellRenderer() {
         super();
         setLayout(new BorderLayout(2, 0));
         nameLabel = new JLabel();
         
         // unitFont is used for the names of descriptor rows; the unit label itself uses the plain
         // nameFont.
         nameFont = nameLabel.getFont().deriveFont(Font.PLAIN);
         unitFont = nameLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC);
         
         unitLabel = new JLabel(); 
         unitLabel.setFont(nameFont);
         unitLabel.setForeground(new Color(0x666699));
         add(nameLabel, BorderLayout.CENTER);
         add(unitLabel, BorderLayout.EAST);
      }
 
      /**
       * Lays out the children on every call, whether or not the panel is marked invalid.
       */
      public void validate() {
         synchronized(getTreeLock()) {
            validateTree();
         }
      }
      
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
         InspectorRow property = (InspectorRow)value;
         nameLabel.setText(property.getLabel());
         nameLabel.setForeground(((PropertyTable)table).getTextColor());
         // Left inset is 4 pixels plus 9 per level from getRow; for example level 2 gives 22
         // pixels.
         int indentCount = property.getRow();
         setBorder(new EmptyBorder(0, 4 + indentCount * 9, 0, 4)); 
         
         // Descriptor rows are always drawn enabled and in the bold italic font, with no unit.
         if(property.hasDescriptor()) {
            nameLabel.setFont(unitFont); 
            nameLabel.setEnabled(true);
            unitLabel.setText(null);
         } else {
            nameLabel.setFont(nameFont);
            nameLabel.setEnabled(property.isEnabled());
            // The size code picks the suffix: 2 shows the table's units in parentheses, 3 shows
            // "%", 5 shows "(pt)", and others show none.
            switch(property.getPropertyValue().getSize()) {
            case 2:
               unitLabel.setText(StringUtils.format("(%1%)", getUnits().toString()));
               break;
            case 3:   
               unitLabel.setText("%");
               break;
            case 5:   
               unitLabel.setText("(pt)");
               break;
            default:
               unitLabel.setText(null); 
            }
         }
         return this;
      }
   }
  

   final class ValueCellRenderer implements TableCellRenderer{
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
         // Binds the shared renderer for this row's class, hands it the cell value and returns its
         // component.
         InspectorRow property = model.rowAt(row);
         RowEditor cellEditor = getRendererFor(property);
         cellEditor.setValue(value);         
         return cellEditor.getRendererComponent(hasFocus);
      }
   }
  

   final class BooleanCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer, ActionListener {
      private JCheckBox checkBox;
      private JPanel panel = null;
      private InspectorRow property;
      
      /**
       * Built with true it also gets an empty panel for rows that show no checkbox; built with
       * false it only edits, and panel stays null.
       */
      BooleanCellEditor(boolean renderer) {
         super();
         // Lays out on every call, like NameCellRenderer; the panel below overrides validate to do
         // nothing.
         checkBox = new JCheckBox() {
            public void validate() {
               synchronized(getTreeLock()) {
                  validateTree();
               }
            }
          };
         checkBox.setBorderPainted(true);
         checkBox.setHorizontalAlignment(SwingConstants.CENTER);
         checkBox.addActionListener(this);
         
         if(renderer) {
            panel = new JPanel() {
               public void validate() {
               }
               
            };
         }
      }
 
      /**
       * The cell value must be a Boolean.
       */
      private void setCheckValue(Object value) {
         checkBox.setSelected(((Boolean)value).booleanValue());
      }


      public Object getCellEditorValue(){
         return checkBox.isSelected()? Boolean.TRUE: Boolean.FALSE;
      }


      private void applyBorder(JComponent component, boolean hasFocus) {
         if(hasFocus) component.setBorder(BorderFactory.createLineBorder(focusColor));
         else component.setBorder(BorderFactory.createEmptyBorder());
      }

      
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
         InspectorRow property = model.rowAt(row);
         JComponent component;
         // Only rows that are not raw and are editable show a checkbox; the others get the blank
         // panel with the same border.
         if(!property.isRaw() && property.isEditable()) {
            setCheckValue(value);
            checkBox.setEnabled(property.isEnabled());
            component = checkBox;
         } else component = panel;
         applyBorder(component, hasFocus); 
       
         return component;
      }

      
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
         // Remembers the row so PropertyTable.editingStopped can find which property was edited.
         property = model.rowAt(row);
         setCheckValue(value);
         applyBorder(checkBox, true);
         return checkBox;
      }


      public void actionPerformed(ActionEvent e){
         // Each click ends the edit at once, so a toggle is written to the model immediately.
         fireEditingStopped();
      }
      

      public InspectorRow getProperty() {
         return property;
      }
   }
  

   final class CustomCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener {
      /**
       * The editor chosen for the row being edited; null until the first edit starts.
       */
      private BaseEditor editor = null;
      private InspectorRow property;


      public InspectorRow getProperty() {
         return property;
      }
      
      
      /**
       * Each edit picks the cached editor for the row, loads the value and registers this object
       * as its listener; every stop and cancel path removes that registration again.
       */
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
         property = model.rowAt(row);
         editor = getEditorFor(property); 
         editor.setValue(value);
         editor.addEditorListener(this);
         return editor.prepareComponent(isSelected);
      } 
 

      public Object getCellEditorValue() {
         return editor.getValue();
      }

      
      /**
       * The editor ended its own edit, for example from its dialog, and the table is told through
       * the matching AbstractCellEditor event.
       */
      public void editingCanceled(ChangeEvent b) {
         ((BaseEditor)b.getSource()).removeEditorListener(this);
         fireEditingCanceled();
      }


      public void editingStopped(ChangeEvent b) {
         ((BaseEditor)b.getSource()).removeEditorListener(this);
         fireEditingStopped();
      }
      
      
      public void cancelCellEditing() {
         editor.removeEditorListener(this);
         super.cancelCellEditing();
      }
      
      /**
       * An editor whose isAutoFocus is false refuses to stop, so stopEditing and commitEditing
       * leave it open and the JTable keeps editing.
       */
      public boolean stopCellEditing() {
         if(!editor.isAutoFocus()) return false;
         editor.removeEditorListener(this);
         return super.stopCellEditing();
      } 
   } /* CustomCellEditor */
   

}
