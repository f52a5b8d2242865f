/*
 * Shows an integer option's allowed values as combo entries, labelled by the option's display
 * names, and maps between combo index and integer. setProperty must run first: it fills choices,
 * and combo item i stands for choices[i], which setValue and getValue rely on. acceptsValue and
 * extractValue test another option against the row the same way: same type, length and codes, and
 * an effective value among the row's allowed values.
 */
package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.Option;

public class IntChoiceEditor extends ComboEditor {

  static final Class ownClass = new IntChoiceEditor().getClass();
  
  private int[] choices;

  public void setProperty(ParamRow pr) {
    super.setProperty(pr);
    choices = pr.getAllowedValues();
    Option q = pr.getSource();
    combo.removeAllItems();
    for (int i = 0; i < choices.length; i++) {
      combo.addItem(q.getDisplayName(choices[i]));
    }
  }
  
  public void setValue(Object o) {
    int value = ((Number)o).intValue();
    int index = -1;
    // Scans from the end; a value not in choices leaves index at -1, which clears the combo
    // selection.
    for (int i = choices.length; --i >= 0;) {
      if (choices[i] == value) {
        index = i;
        break;
      }
    }
    combo.setSelectedIndex(index);
  }
  
  public Object getValue() {
    int index = combo.getSelectedIndex();
    // No selection yields null.
    return index >= 0 ? ArrayUtil.toInteger(choices[index]) : null;
  }

  protected boolean acceptsValue(ParamRow pr, Option q) {
    Option source = pr.getSource();
    if (source.getType() != q.getType() ||
        source.getLength() != q.getLength() ||
        source.getCodes() != q.getCodes()) {
      return false; // Options are not of the same kind
    }
    // Throws ClassCastException if the effective value is not a Number.
    int candidate = ((Number)q.getEffectiveValue()).intValue(); // Current value
    int[] array = pr.getAllowedValues();
    for (int i = array.length; --i >= 0;) {
      if (array[i] == candidate) {
        return true;
      }
    }
    return false; // None matched
  }

  /**
   * Same test as acceptsValue, but returns the matching value instead of a flag.
   */
  protected Object extractValue(ParamRow pr, Option q) {
    Option source = pr.getSource();
    if (source.getType() != q.getType() ||
        source.getLength() != q.getLength() ||
        source.getCodes() != q.getCodes()) {
      return null; // Options are not of the same kind
    }
    int candidate = ((Number)q.getEffectiveValue()).intValue(); // Current value
    int[] array = pr.getAllowedValues(); 
    for (int i = array.length; --i >= 0;) {
      if (array[i] == candidate) {
        return ArrayUtil.toInteger(candidate);
      }
    }
    return null; // None matched
  }

}
