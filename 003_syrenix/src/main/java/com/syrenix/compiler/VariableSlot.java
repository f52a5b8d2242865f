/*
 * Binds a variable name to a slot index and a static type. Parameters take the runtime class of
 * their value; implicit variables and parameters with null values get OBJECT_TYPE.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.TypeCodes;

final class VariableSlot
{
  String name;
  int    index;
  Class  type;
  
  VariableSlot(String name, int index) {
    this.name = name;
    this.index = index;
    this.type = TypeCodes.OBJECT_TYPE;
  }
    
  VariableSlot(NamedValue p, int index) {
    name = p.name;
    this.index = index;
    Object value = p.value;
    // The type comes from the value passed at declaration time, not from a declared type.
    type = (value != null ? value.getClass() : TypeCodes.OBJECT_TYPE);
  }
}
