/*
 * One row of the property table, either a group heading (an Item that is not an Option) or an
 * option row that holds an edited value apart from the option's stored one. The constructor reads
 * the option's flag bits into editability and state fields. While useDefault is true, getValue
 * asks the model and ignores the local value. Edits through setValueInternal, setUseDefault,
 * applyFrom and resetTo change only row state; saveChanges writes it back to the option, reload
 * re-reads it, and writeTo copies it into another option. Repaints go through notifyRowChanged,
 * using the row index the model assigns.
 */
package com.syrenix.inspector;

import java.awt.Color;
import java.util.Date;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Item;
import com.syrenix.option.settings.Option;

public final class ParamRow {

  private PropertyTable owner;
  private ParamTableModel model;
  /**
   * Zero for top-level rows, otherwise the parent's depth plus one; the model's rebuild compares
   * it to close groups.
   */
  int depth;
  ParamRow parent;
  /**
   * Reset and recounted by the model on each rebuild from children whose visible flag is set.
   */
  int visibleChildren;

  Item key; // Group items only have the key
  private Option source = null; // Needed only for options
  private int[] allowedValues = null;
  private String[] allowedNames = null;
  private Object value;
  /**
   * Raw value copied from the option and written back by saveChanges; setValueInternal and
   * setUseDefault drop it.
   */
  private Object extra = null;
  private boolean editableValue;
  private boolean useDefault;
  private boolean neverWritable = false;
  private boolean notifyChanges = false;
  private boolean dynamic = false;
  private boolean disabled = false;
  private boolean enabled = true;
  private boolean visible = true;
  /**
   * Index among the model's visible rows, or -1 when the row is not shown; assigned during the
   * model's rebuild.
   */
  int row = -1;
  boolean changed = false;
  
  private Object userData;

  /** Creates a new instance. */
  ParamRow(ParamTableModel model, Item q, ParamRow parent) {
    this.model = model;
    this.owner = model.getTable();
    this.key = q;
    this.depth = parent != null ? parent.depth + 1 : 0;
    this.parent = parent;
    if (q instanceof Option) { // Really a row
      source = (Option)q;
      // Editable when the model has a value source or bit 1024 is set, unless the option has a bit
      // from 544.
      editableValue = (model.hasValueSource() || source
          .hasFlag(1024))
          && !source.hasFlag(544);
      neverWritable = source.hasFlag(32);
      notifyChanges = source.hasFlag(64);
      dynamic = source.hasFlag(128);
      disabled = source.hasFlag(16);
      // A disabled row keeps no local value; getValue then resolves it through the owner table or
      // the default lookup.
      if (disabled) {
        value = null;
        useDefault = editableValue;
      } else {
        value = source.getStoredValue();
        useDefault = false;
        // With no stored value, editable rows defer to the model's lookup, while other rows get a
        // concrete default from initDefault.
        if (value == null) {
          if (editableValue) {
            useDefault = true;
          } else {
            initDefault();
          }
        }
        extra = source.getRawValue();
      }
    } else { // Group item
      // Group rows are marked disabled, so isActive and saveChanges skip them.
      disabled = true;
    }
  }

  // -- Basic fields --

  public PropertyTable getOwner() {
    return owner;
  }

  public String getLabel() {
    return owner.resolveLabel(key);
  }

  public String getPath() {
    StringBuffer result = new StringBuffer();
    appendPath(result);
    return result.toString();
  }

  private void appendPath(StringBuffer result) {
    if (parent != null) {
      // Recurses to the root first, so a row C under B under A yields "A | B | C".
      parent.appendPath(result);
      result.append(" | ");
    }
    result.append(getLabel());
  }

  public boolean isRequired() {
    return key.isEnabled();
  }

  public boolean hasVisibleChildren() {
    return visibleChildren > 0;
  }

  public void setIdentifier(int id) {
    key.setState(id);
  }

  // -- Query for metadata --

  public Option getSource() {
    return source;
  }

  public int getId() {
    return key.getKey();
  }

  public String getName() {
    return key.getName();
  }

  public int getType() {
    return source != null ? source.getType() : 0;
  }

  public int[] getAllowedValues() {
    // Without an explicit array, the form's item links for the option are fetched on every call.
    return allowedValues != null ? allowedValues : model.getQuery()
        .getItemLinks(source);
  }

  public void setAllowedValues(int[] array) {
    allowedValues = array;
    // An Integer value missing from the new array is replaced by its first entry, or null when it
    // is empty; e.g. value 5 with {1, 2} becomes 1.
    if (value instanceof Integer) {
      int current = ((Integer)value).intValue();
      int index = -1;
      for (int i = array.length; --i >= 0;) {
        if (array[i] == current) {
          index = i;
          break;
        }
      }
      if (index < 0) {
        value = array.length > 0 ? ArrayUtil.toInteger(array[0]) : null;
      }
    }
  }

  public String[] getAllowedNames() {
    return allowedNames != null ? allowedNames : source.getNames();
  }

  public void setAllowedNames(String[] names) {
    allowedNames = names;
    // Names are kept locally for any type, but only string-enum options receive them and have
    // their current value checked.
    if (source.getType() != Option.TYPE_STRING_ENUM) {
      return;
    }
    source.setNames(names);
    if (value instanceof String) {
      String current = (String)value;
      int index = -1;
      for (int i = names.length; --i >= 0;) {
        if (names[i].equals(current)) {
          index = i;
          break;
        }
      }
      if (index < 0) {
        // With an empty names array, the value becomes StringUtils.EMPTY.
        value = names.length > 0 ? names[0] : StringUtils.EMPTY;
      }
    }
  }

  public boolean isConfigurable() {
    return source != null && source.getType() != Option.TYPE_NONE;
  }

  // -- Access and modify current settings --

  public Object getValue() {
    if (!isConfigurable()) {
      return null;
    }

    Object result;
    // Lookup order: the model when on default, the owner table when disabled or custom-sized, else
    // the local value; a null from any of these falls back to the form's default.
    if (useDefault) {
      result = model.findValue(source);
    } else if (disabled || owner.isCustomSize()) {
      result = owner.resolveValue(source);
    } else {
      result = value;
    }
    if (result == null) {
      result = model.getSourceValue(source);
    }
    return result;
  }

  public String getString() {
    return (String)getValue();
  }

  public int getInt() {
    // These casting getters throw on a value of another type, and the numeric and boolean ones
    // also throw on null; getColor and getDate return null instead.
    return ((Number)getValue()).intValue();
  }

  public float getFloat() {
    return ((Number)getValue()).floatValue();
  }

  public boolean getBoolean() {
    return ((Boolean)getValue()).booleanValue();
  }

  public Color getColor() {
    Object result = getValue();
    return result instanceof Color ? (Color)result : null;
  }

  public Date getDate() {
    Object result = getValue();
    return result instanceof Date ? (Date)result : null;
  }

  // -- Table interface api --

  /**
   * Writes the row's value to its option if it differs from the stored one
   * 
   * @return Whether the option had changed
   */
  boolean saveChanges() {
    if (!isConfigurable() || disabled) {
      return false;
    }

    // Going back to default clears the option only if it had a stored value, so untouched options
    // are not rewritten.
    if (useDefault || value == null) { // Was changed to use default
      if (source.getStoredValue() == null) {
        return false; // Value was never pre-set, ignore
      } else {
        source.clearValue(); // Pre-set value was reset, delete it
      }
    } else {
      // Editable rows compare with the stored value, other rows with the effective value.
      Object source = editableValue
          ? this.source.getStoredValue()
          : this.source.getEffectiveValue();
      if (value.equals(source)) {
        return false; // It has changed back to pre-set value, ignore
      } else {
        this.source.storeValue(value);
      }
    }
    // The raw value is written back whether the option was stored or cleared.
    source.setRawValue(extra);

    owner.fireSelected(this);
    return true;
  }

  public void reload() {
    if (source == null) {
      return;
    }
    // Repeats the constructor's setup without its disabled branch, and leaves extra as it is.
    value = source.getStoredValue();
    useDefault = false;
    if (value == null) {
      if (editableValue) {
        useDefault = true;
      } else {
        initDefault();
      }
    }
  }

  /**
   * Sets the row's value; a value the option rejects makes the row fall back
   * to its default.
   * 
   * @param value
   *          Value to be displayed
   * @see #getValue
   */
  public void setValueInternal(Object value) {
    // A null from sanitize makes the row fall back the same way as the constructor does.
    Object sane = source.sanitize(value);
    if (sane != null) {
      this.value = sane;
      useDefault = false;
    } else {
      this.value = null; // Value is null
      if (editableValue) {
        useDefault = true;
      } else {
        initDefault();
      }
    }
    // The previous raw value no longer belongs to the new value.
    extra = null;
    if (visible) {
      notifyRowChanged();
    }
  }

  public void setIntValue(int v) {
    setValueInternal(ArrayUtil.toInteger(v));
  }

  private void initDefault() {
    Object dv = null;
    // Bit 2048 forces the form default. Otherwise editable rows try the model's lookup first;
    // arrays then take the form default, and enum rows take the first explicitly set allowed
    // entry, e.g. allowedValues {3, 7} gives Integer 3. Anything still null takes the form
    // default.
    if (source.hasFlag(2048)) {
      dv = model.getSourceValue(source);
    } else {
      if (editableValue) {
        dv = model.findValue(source);
      }
      if (dv == null) {
        if (source.isArray()) {
          dv = model.getSourceValue(source);
        } else {
          switch (source.getType()) {
          case Option.TYPE_INT_ENUM:
            if (allowedValues != null && allowedValues.length > 0) {
              dv = ArrayUtil.toInteger(allowedValues[0]);
            }
            break;
          case Option.TYPE_STRING_ENUM:
            if (allowedNames != null && allowedNames.length > 0) {
              dv = allowedNames[0];
            }
            break;
          }
          if (dv == null) {
            dv = model.getSourceValue(source);
          }
        }
      }
    }
    value = dv;
    useDefault = false;
  }

  public void setExtra(Object e) {
    extra = e;
  }

  public Object getExtra() {
    return extra;
  }

  /**
   * Writes the option stored in the table row's current state to the passed-in
   * option.
   * 
   * @param q
   *          Option to which changes are to be applied
   */
  void writeTo(Option q) {
    if (useDefault || value == null) {
      q.clearValue();
    } else {
      q.storeValue(value);
    }
  }

  /**
   * Compares type, length and array-ness, but not codes, unlike the editor tests.
   */
  boolean sameKeyAs(Option q) {
    return source.getType() == q.getType()
        && source.getLength() == q.getLength()
        && source.isArray() == q.isArray();
  }

  Object getMatchingValue(Option q) {
    return sameKeyAs(q) ? q.getEffectiveValue() : null;
  }

  public boolean matchesSource(Option q) {
    return owner.getValueEditor(this).acceptsValue(this, q);
  }

  public void applyFrom(Option q, boolean fire) {
    // A row on default counts as null here, so moving to or from default is seen as a change.
    Object origin = useDefault ? null : value;
    // The row's editor decides what to extract, and only options that hold a value are consulted;
    // the result is normalized, then sanitized.
    Object current = q.hasValue() ? owner.getValueEditor(this).extractValue(
        this, q) : null;
    if (current != null) {
      current = source.sanitize(source.normalizeValue(current));
    }
    if (current != null) {
      value = current;
      useDefault = false;
    } else {
      value = null;
      if (editableValue) {
        useDefault = true;
      } else {
        initDefault();
      }
    }
    if (fire) {
      boolean changed;
      // e.g. origin 4 and new value 4 fire nothing; fireEdited is called even for hidden rows,
      // while only visible rows are repainted.
      if (value == null || useDefault) {
        changed = origin != null;
      } else {
        changed = !value.equals(origin);
      }
      if (changed) {
        if (visible) {
          notifyRowChanged();
        }
        owner.fireEdited(this);
      }
    }
  }

  public boolean isOverridden() {
    return isConfigurable() && !disabled && !useDefault;
  }

  public void resetTo(boolean fire) {
    if (isOverridden()) {
      Object old = value;
      // Goes through setValueInternal(null), so the row takes the same fallback; fireEdited runs
      // only when the resulting value differs from the old local value.
      setValueInternal(null);
      if (fire) {
        if (value == null) {
          if (old != null) {
            owner.fireEdited(this);
          }
        } else if (!value.equals(old)) {
          owner.fireEdited(this);
        }
      }
    }
  }

  boolean isEditableRow() {
    return editableValue && !neverWritable;
  }

  public boolean isUseDefault() {
    return useDefault;
  }

  public void setUseDefault(boolean newId) {
    // Rows that are not editable ignore this, as do calls that change nothing.
    if (!editableValue || useDefault == newId) {
      return;
    }
    // Leaving default with no local value computes one, so the cell has something to show.
    if (!newId && value == null) {
      initDefault();
    }
    extra = null;
    useDefault = newId;
    notifyRowChanged();
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(boolean value) {
    disabled = value;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean newId) {
    if (enabled == newId) {
      return;
    }
    enabled = newId;
    // Enabling a never-writable row locks it to a local default. Disabling a row with the notify
    // bit moves it to default mode, and otherwise a dynamic row is locked to a computed default.
    // Any other row only flips the flag.
    if (newId) {
      if (neverWritable) {
        editableValue = false;
        useDefault = false;
        if (value == null) {
          initDefault();
        }
      }
    } else {
      if (notifyChanges) {
        editableValue = true;
        useDefault = true;
      } else if (dynamic) {
        editableValue = false;
        useDefault = false;
        initDefault();
      }
    }
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean newId) {
    visible = newId;
  }

  public boolean isActive() {
    return isConfigurable() && enabled && !disabled;
  }

  public void notifyRowChanged() {
    // Nothing is fired while the model rebuilds or when the row has no visible index.
    if (!model.isRebuilding() && row >= 0) {
      model.fireTableRowsUpdated(row, row);
    }
  }

  public void focus() {
    // Hidden rows cannot be selected.
    if (!visible) {
      return;
    }
    owner.selectProperty(this, true);
    owner.requestFocus();
  }
  
  public void setUserData(Object data) {
    userData = data;
  }

  public Object getUserData() {
    return userData;
  }
  
}
