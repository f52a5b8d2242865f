package com.syrenix.inspector;

import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Option;

final class StringFieldEditor extends NumericEditorBase {

  static final Class ownClass = new StringFieldEditor().getClass();
  
  /**
   * value must not be null.
   */
  public void setValue(Object value) {
    setText(value.toString());
  }
  
  public Object getValue() {
    return getText();
  }

  /**
   * Any option with a String effective value matches regardless of type; extractValue collapses its
   * whitespace.
   */
  protected boolean acceptsValue(ParamRow pr, Option q) {
    return q.getEffectiveValue() instanceof String;
  }

  protected Object extractValue(ParamRow pr, Option q) {
    Object value = q.getEffectiveValue();
    return value instanceof String ? StringUtils.collapseWhitespace((String)value) : null;
  }

}
