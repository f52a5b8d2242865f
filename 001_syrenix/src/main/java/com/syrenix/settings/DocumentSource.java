package com.syrenix.settings;

import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/** A collection of settings that can inherit values from a parent and be
    stored to and restored from properties. */
public class DocumentSource extends BaseElement {
  /**
   * Holds each setting under its name and, if present, its label, so values() can list one setting
   * twice.
   */
  private HashMap itemsByName = new HashMap();
  /**
   * Each setting maps to itself. Code lookups pass NamedItem.lookupKey, which finds a setting only
   * if the two are equal and hash alike.
   */
  private HashMap items = new HashMap();
  /**
   * Next ordinal to assign; removals never lower it, and copies continue from the source's value.
   */
  private int nextIndex = 0;
  private PropertyChooser parent = null;
  /**
   * Created lazily on first use; copies share this same instance.
   */
  private DateFormat dateFormat = null;
  /**
   * Keyed by the item when its code is positive and by its name otherwise; lookups by code only
   * see the first kind.
   */
  private HashMap choices = new HashMap();
  protected String prefix = StringUtils.EMPTY;
  /**
   * Directory against which settings with relative file paths (flag 0x800) are resolved and
   * relativized; null when none is set.
   */
  protected String basePath = null;

  public DocumentSource() {
  }

  public DocumentSource(Setting[] items) {
    addItems(items);
    init();
  }

  public DocumentSource(Setting[] items, NamedItem[] members) {
    addItems(items);
    addChoices(members);
    init();
  }

  public DocumentSource(Setting[] items, String[] members) {
    addItems(items);
    addChoiceNames(members);
    init();
  }

  public DocumentSource(Setting[][] items) {
    addItemRows(items);
    init();
  }

  public DocumentSource(Setting[][] items, NamedItem[][] members) {
    addItemRows(items);
    addChoiceRows(members);
    init();
  }

  /**
   * Settings are cloned and re-owned, but the choice map is a shallow clone sharing its items, and
   * the date format is shared. Parent and prefix are not copied.
   */
  protected DocumentSource(DocumentSource source) {
    Setting copy;

    for (Iterator it = source.items.values().iterator(); it.hasNext();) {
      copy = (Setting)((Setting)it.next()).clone();
      copy.setOwner(this);
      items.put(copy, copy);
      itemsByName.put(copy.getName(), copy);
      if (copy.getLabel() != null) {
        itemsByName.put(copy.getLabel(), copy);
      }
    }

    nextIndex = source.nextIndex;
    dateFormat = source.dateFormat;

    choices = (HashMap)source.choices.clone();

    init();
  }

  /**
   * Every constructor calls this last, so a subclass override runs before that subclass's own
   * field initializers.
   */
  protected void init() {
  }

  public Object clone() {
    return new DocumentSource(this);
  }

  /** Unset values contained in this collection. */
  public void refresh() {
    for (Iterator it = items.values().iterator(); it.hasNext();) {
      ((Setting)it.next()).clearValue();
    }
  }

  public DateFormat getDateFormat() {
    // Default locale, short style.
    if (dateFormat == null) {
      dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    }
    return dateFormat;
  }

  public void setDateFormat(DateFormat newFormat) {
    dateFormat = newFormat;
  }

  /** Return the parent setting collection from which settings can be inherited. */
  public PropertyChooser getParent() {
    return parent;
  }

  /** Set the parent setting collection from which settings can be inherited. */
  public void setParent(PropertyChooser p) {
    parent = p;
  }

  /** Add a named item to the set of choices. */
  public void addChoice(NamedItem choice) {
    // Zero or negative codes are keyed by name, so getChoice and removeChoice can never reach
    // them.
    if (choice.getCode() > 0) {
      choices.put(choice, choice);
    }
    else {
      choices.put(choice.getName(), choice);
    }
  }

  /**
   * Code 0 keeps this choice out of code lookups; a later choice with the same name replaces it.
   */
  public void addChoiceName(String choice) {
    choices.put(choice, new NamedItem(0, choice));
  }

  /** Add an array of named items to the set of choices. */
  public void addChoices(NamedItem[] children) {
    // Walks backwards, so when two elements share a key the earlier one in the array is stored
    // last and wins.
    for (int i = children.length; --i >= 0;) {
      addChoice(children[i]);
    }
  }

  /** Add a two dimensional array of named items to the set of choices. */
  public void addChoiceRows(NamedItem[][] children) {
    for (int i = children.length; --i >= 0;) {
      addChoices(children[i]);
    }
  }

  /** Add an array of string names to the set of unnumbered choices. */
  public void addChoiceNames(String[] children) {
    for (int i = children.length; --i >= 0;) {
      choices.put(children[i], new NamedItem(0, children[i]));
    }
  }

  /** Return the choice with the given code. */
  public NamedItem getChoice(int code) {
    // Overwrites the shared lookup key's code instead of allocating a key.
    NamedItem.lookupKey.code = code;
    return (NamedItem)choices.get(NamedItem.lookupKey);
  }

  /** Remove the choice with the given code. */
  public void removeChoice(int code) {
    NamedItem.lookupKey.code = code;
    choices.remove(NamedItem.lookupKey);
  }

  /** Return all choices of this collection. */
  public Vector getChoices() {
    return new Vector(choices.values());
  }

  /** Add a single item to the collection. */
  public void addItem(Setting item) {
    // Stores the given instance itself, unlike addItems, and takes ownership of it. An existing
    // name or label entry is remapped to this item.
    item.ordinal = nextIndex++;
    item.setOwner(this);
    items.put(item, item);
    itemsByName.put(item.getName(), item);
    if (item.getLabel() != null) {
      itemsByName.put(item.getLabel(), item);
    }
  }

  /** Add copies of the items to the collection. */
  public void addItems(Setting[] newItems) {
    Setting item;

    for (int i = 0; i < newItems.length; i++) {
      // Each element is cloned, so the caller's settings are never owned or changed here.
      item = (Setting)newItems[i].clone();
      item.ordinal = nextIndex++;
      item.setOwner(this);
      items.put(item, item);
      itemsByName.put(item.getName(), item);
      if (item.getLabel() != null) {
        itemsByName.put(item.getLabel(), item);
      }
    }
  }

  /** Import a series of elements from a two dimensional array of setting arrays. */
  public void addItemRows(Setting[][] newItems) {
    for (int i = 0; i < newItems.length; i++) {
      addItems(newItems[i]);
    }
  }

  /** Remove an item from the collection of elements. */
  public void removeItem(Setting item) {
    if (item != null) {
      items.remove(item);
      itemsByName.remove(item.getName());
      if (item.getLabel() != null) {
        itemsByName.remove(item.getLabel());
      }
    }
  }

  /** Remove an item from the collection of elements. */
  public void removeItemByCode(int code) {
    NamedItem.lookupKey.code = code;

    Setting item = (Setting)items.get(NamedItem.lookupKey);

    if (item != null) {
      items.remove(item);
      itemsByName.remove(item.getName());
      if (item.getLabel() != null) {
        itemsByName.remove(item.getLabel());
      }
    }
  }

  /** Rename an item and make it retrievable by the new name. */
  public void renameItem(int code, String name) {
    // Only the name entry moves; a label entry keeps pointing at the item. The item stays in items
    // while its name changes, so its hash must not depend on the name.
    NamedItem.lookupKey.code = code;

    Setting item = (Setting)items.get(NamedItem.lookupKey);

    if (item != null) {
      itemsByName.remove(item.getName());
      item.name = name;
      itemsByName.put(name, item);
    }
  }

  /** Returns the directory that relative file paths refer to. */
  public String getBasePath() {
    return basePath;
  }

  /** Sets the directory that relative file paths refer to. */
  public void setBasePath(String path) {
    basePath = path;
  }

  /** Returns the items of this collection. */
  public Collection getItems() {
    // A live view of the map, not a copy, in hash order rather than ordinal order.
    return items.values();
  }

  /** Return the number of items that have been registered with this collection. */
  public int getItemCount() {
    return items.size();
  }

  /** Return an item for a given name. */
  public Setting getItemByName(String key) {
    return (Setting)itemsByName.get(key);
  }

  /** Return an item for a given code. */
  public Setting getItem(int code) {
    NamedItem.lookupKey.code = code;
    return (Setting)items.get(NamedItem.lookupKey);
  }

  /** Apply an option to all items of the collection. */
  public void applyFlags(OptionAttribute flags) {
    for (Iterator it = items.values().iterator(); it.hasNext();) {
      ((Setting)it.next()).applyOption(flags);
    }
  }

  /** Returns true if this collection holds a value for the item with the
      given code. */
  public boolean isEnabled(int code) {
    NamedItem.lookupKey.code = code;

    Setting item = (Setting)items.get(NamedItem.lookupKey);

    // Enabled means a value is held here; the parent is never asked.
    return item != null && item.hasValue() ? true : false;
  }

  /** Returns true if the setting is enabled here or visible in the parent. */
  public boolean isVisible(int code) {
    // && binds tighter than ||: enabled here, or a parent exists and reports the code visible.
    return isEnabled(code) || parent != null && parent.isVisible(code);
  }

  /** Returns true if the setting is available here or on any parent. */
  public boolean isAvailable(int code) {
    return isEnabled(code) || isParentAvailable(code);
  }

  /** Return the value of a setting by name, or its default value if none
      is stored. */
  public Object getValueByName(String name) {
    // Unlike getValue, this never consults the parent; an unknown name gives null.
    Object value = null;
    Setting item = (Setting)itemsByName.get(name);

    if (item != null) {
      value = item.getStoredValue();
      if (value == null) {
        value = getDefaultValue(item);
      }
    }
    return value;
  }

  /** Return the value of a setting by its code. First this looks for a value on
      the current document. If it is not located yet, then query the parent. */
  public Object getValue(int code) {
    // Order: stored value here, then the parent, then the item's default. When hasFlag reports the
    // combined locked/rounded mask, the parent is skipped.
    Object value = null;
    NamedItem.lookupKey.code = code;

    Setting item = (Setting)items.get(NamedItem.lookupKey);

    if (item != null) {
      value = item.getStoredValue();
      if (value == null) {
        if (item.hasFlag(OptionAttribute.FLAG_LOCKED | OptionAttribute.FLAG_ROUNDED)) {
          value = getDefaultValue(item);
        }
        else {
          value = getParentValue(code);
          if (value == null) {
            value = getDefaultValue(item);
          }
        }
      }
    }

    else {
      // No local item: the parent's value or null.
      value = getParentValue(code);
    }

    return value;
  }

  /** Return the default value of an item. */
  public Object getDefaultValue(Setting item) {
    // getValue and getValueByName fall back through here; getNewValue reads item defaults
    // directly.
    return item.getDefaultValue();
  }

  /** Returns true if the setting is available from the parent. */
  public boolean isParentAvailable(int code) {
    return parent != null && parent.isAvailable(code);
  }

  /** Return the value from the parent if one exists for the given value. */
  public Object getParentValue(int code) {
    Object value = null;

    if (parent != null) {
      value = parent.getValueAt(code);
    }
    return value;
  }

  /** Returns true if this collection has a parent. */
  public boolean hasParent() {
    return parent != null;
  }

  /** Gets the group codes for a given setting. */
  public int[] getItemCodes(Setting item) {
    return item.getCodes();
  }

  /** This sets the specified value within this collection only and NOT in any
      parent container. */
  public void setValueByName(String name, Object value) {
    // An unknown name or code is silently ignored.
    Setting item = (Setting)itemsByName.get(name);

    if (item != null) {
      item.setValue(value);
    }
  }

  /** This sets the specified value within this collection only and NOT in any
      parent container. */
  public void setValue(int code, Object value) {
    NamedItem.lookupKey.code = code;
    Setting item = (Setting)items.get(NamedItem.lookupKey);

    if (item != null) {
      item.setValue(value);
    }
  }

  /** Set an integer value for an item. This sets the specified value within this
      collection only and NOT in any parent container. */
  public void setIntByName(String name, int value) {
    setValueByName(name, new Integer(value));
  }

  /** Set an integer value for an item. This sets the specified value within this
      collection only and NOT in any parent container. */
  public void setInt(int code, int value) {
    setValue(code, new Integer(value));
  }

  /** Set a float value for an item. This sets the specified value within this
      collection only and NOT in any parent container. */
  public void setFloatByName(String name, float value) {
    setValueByName(name, new Float(value));
  }

  /** Set a float value for an item. This sets the specified value within this
      collection only and NOT in any parent container. */
  public void setFloat(int code, float value) {
    setValue(code, new Float(value));
  }

  /** Set a boolean value for an item. This sets the specified value within this
      collection only and NOT in any parent container. */
  public void setBooleanByName(String name, boolean value) {
    setValueByName(name, value ? Boolean.TRUE : Boolean.FALSE);
  }

  /** Set a boolean value for an item. This sets the specified value within this
      collection only and NOT in any parent container. */
  public void setBoolean(int code, boolean value) {
    setValue(code, value ? Boolean.TRUE : Boolean.FALSE);
  }

  /** Get the string value of a setting by its name. */
  public final String getStringByName(String name) {
    // A cast, not a conversion: a non-String value throws ClassCastException, and a missing one
    // gives null.
    return (String)getValueByName(name);
  }

  /** Get the integer value of a setting by its name. */
  public final int getIntByName(String name) {
    Object value = getValueByName(name);

    // Missing and non-numeric values both give 0.
    return value instanceof Number ? ((Number)value).intValue() : 0;
  }

  /** Get the float value of a setting by its name. */
  public final float getFloatByName(String name) {
    Object value = getValueByName(name);

    return value instanceof Number ? ((Number)value).floatValue() : (float)0.0;
  }

  /** Get a non-negative float value of a setting by its name. */
  public float getNonNegativeFloatByName(String name) {
    Object value = getValueByName(name);

    float f = value instanceof Number ? ((Number)value).floatValue() : (float)0.0;
    // NaN fails the comparison and gives 0; -0.0 passes through unchanged.
    return f >= 0.0 ? f : (float)0.0;
  }

  /** Get the boolean value of a setting by its name. */
  public final boolean getBooleanByName(String name) {
    Object value = getValueByName(name);

    return value instanceof Boolean ? ((Boolean)value).booleanValue() : false;
  }

  /** Get the Color value of a setting by its name. */
  public final Color getColorByName(String name) {
    Object value = getValueByName(name);

    return value instanceof Color ? (Color)value : null;
  }

  /** Get the Date value of a setting by its name. */
  public final Date getDateByName(String name) {
    Object value = getValueByName(name);

    return value instanceof Date ? (Date)value : null;
  }

  /** Check if a code matches any of the positive patterns (when given) and
      none of the negative patterns. */
  public boolean matchesFlags(int code, int[] positives, int[] negatives) {
    // Null positives let any code pass; an empty array lets none pass. Negatives are checked only
    // after a positive matches.
    boolean matches = true;

    if (positives != null) {
      matches = false;
      for (int i = positives.length; --i >= 0;) {
        if (matches(code, positives[i])) {
          matches = true;
          break;
        }
      }
    }

    if (matches && negatives != null) {
      for (int i = negatives.length; --i >= 0;) {
        if (matches(code, negatives[i])) {
          matches = false;
          break;
        }
      }
    }

    return matches;
  }

  /** Returns true if this setting matches the requested pattern. The
      default action is to return false. */
  public boolean matches(int code, int match) {
    // With this default, matchesFlags is true only for null positives, and setSortOrderMatching
    // changes nothing.
    return false;
  }

  // Assign the sort order to all items whose code matches the given pattern.
  public void setSortOrderMatching(int match, int sortOrder) {
    Setting item;

    for (Iterator it = items.values().iterator(); it.hasNext();) {
      item = (Setting)it.next();
      if (matches(item.getCode(), match)) {
        item.sortOrder = sortOrder;
      }
    }
  }

  /** Go through a series of floating point number attributes and convert them
      from one unit of measure to another.
      @param fromUnit Source measure unit.
      @param toUnit   Target measure unit.
  */
  protected void mapFloatValues(MeasureUnit fromUnit, MeasureUnit toUnit) {
    float value;
    Setting item;

    // Each value goes through fromUnit.toPoints, then toUnit.toInches, then rounding. A
    // non-numeric value throws ClassCastException, and a null default throws NullPointerException.
    for (Iterator it = items.values().iterator(); it.hasNext();) {
      item = (Setting)it.next();

      if (item.getSize() == OptionAttribute.TYPE_FLOAT) {
        // Stored values convert only when present and not computed; the default always converts,
        // so each call converts again.
        if (!item.hasFlag(OptionAttribute.FLAG_COMPUTED) && item.hasValue()) {
          value = toUnit.toInches(fromUnit.toPoints(((Number)item.getStoredValue()).floatValue()));
          value = toUnit.roundToUnit(value);
          item.setValue(new Float(value));
        }
        value = toUnit.toInches(fromUnit.toPoints(((Number)item.getDefaultValue()).floatValue()));
        value = toUnit.roundToUnit(value);
        item.setDefaultValue(new Float(value));
      }
    }
  }

  /** Returns true if there is a computed or user specified value. */
  protected boolean hasNewValue(int code) {
    NamedItem.lookupKey.code = code;

    Setting item = (Setting)items.get(NamedItem.lookupKey);

    // userValue is separate from the stored value that getValue reads; loadValues and setNewValue
    // write it.
    return item != null && item.userValue != null;
  }

  /** Gets a user supplied or computed value, or the default value of the
      item if none is set. */
  protected Object getNewValue(int code) {
    Object value = null;
    NamedItem.lookupKey.code = code;

    Setting item = (Setting)items.get(NamedItem.lookupKey);

    if (item != null) {
      value = item.userValue;
      if (value == null) {
        value = item.getDefaultValue();
      }
    }
    return value;
  }

  /** Sets a user supplied or computed value. */
  protected void setNewValue(int code, Object value) {
    NamedItem.lookupKey.code = code;

    Setting item = (Setting)items.get(NamedItem.lookupKey);

    if (item != null) {
      item.userValue = value;
    }
  }

  /** Set a default prefix for all of the settings managed by this collection. */
  public void setPrefix(String p) {
    prefix = p;
  }

  /** Get the current default prefix for settings. */
  public String getPrefix() {
    return prefix;
  }

  /** Import values for a property set into this collection. If the defaultPrefix
      is not null, then it is prepended to all keys when looking up values
      from inPrefs. */
  public void loadValues(Properties inPrefs, String defaultPrefix) {
    StringBuffer key = new StringBuffer();
    String value;
    Setting item;

    if (defaultPrefix != null) {
      // No separator is added: prefix "page." with name "width" gives key "page.width".
      key.append(defaultPrefix.trim());
    }

    int skipLength = key.length();

    // Walks itemsByName, so a setting with a label is parsed twice. Parsed values go to userValue
    // rather than through setValue.
    for (Iterator it = itemsByName.values().iterator(); it.hasNext();) {
      item = (Setting)it.next();
      key.setLength(skipLength);
      key.append(item.getName());
      value = inPrefs.getProperty(key.toString());
      if (value != null) {
        item.userValue = item.parseValue(value);
      }
    }
  }

  /** Import the current values of enabled fields from another settings
      collection. */
  public void importEnabledValues(PropertyChooser sourceChooser) {
    Setting item;
    int itemCode;

    for (Iterator it = items.values().iterator(); it.hasNext();) {
      item = (Setting)it.next();
      itemCode = item.getCode();
      // Items the source reports enabled take its getValueAt value; the rest keep their own.
      if (sourceChooser.isEnabled(itemCode)) {
        item.setValue(sourceChooser.getValueAt(itemCode));
      }
    }
  }

  /** Import all current values of all fields from another settings
      container for any items that are visible. */
  public void importVisibleValues(PropertyChooser sourceChooser) {
    Setting item;
    int itemCode;

    for (Iterator it = items.values().iterator(); it.hasNext();) {
      item = (Setting)it.next();
      itemCode = item.getCode();
      if (sourceChooser.isVisible(itemCode)) {
        item.setValue(sourceChooser.getValueAt(itemCode));
      }
    }
  }

  /** Exports the values from this collection into a properties collection. If
      the defaultPrefix is not null, then it is prepended to all keys. Keys of
      items without a value are removed. */
  public void saveValues(Properties outPrefs, String defaultPrefix) {
    StringBuffer key = new StringBuffer();
    Setting item;

    if (defaultPrefix != null) {
      key.append(defaultPrefix.trim());
    }

    int skipLength = key.length();

    // A labelled setting is visited twice but writes the same name key both times. Removing keys
    // of unset items keeps stale entries out of outPrefs.
    for (Iterator it = itemsByName.values().iterator(); it.hasNext();) {
      key.setLength(skipLength);
      item = (Setting)it.next();
      key.append(item.getName());
      if (item.hasValue()) {
        outPrefs.setProperty(key.toString(), item.toString());
      }
      else {
        outPrefs.remove(key.toString());
      }
    }
  }
}
