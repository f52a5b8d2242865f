/*
 * Stores named generation variables in the HashMap it extends, keeping a marker for null values so
 * that a variable set to null still exists and reads back as null. Looking up an unknown name
 * throws, and removal and listing can be limited to names with a given prefix.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.ValueValidator;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class VariableMap extends HashMap
{
  VariableMap()
  {
  }

  // null values are stored as a marker so that the variable still exists
  public final void putVariable(String name, Object value)
  {
    if (value != null)
    {
      // A non-null value must pass ValueValidator.validate before it is stored.
      ValueValidator.validate(value);
      put(name, value);
    }
    else
    {
      put(name, ArrayUtil.NULL_VALUE);
    }
  }

  public final Object getVariable(String name)
       throws GeneratorException
  {
    // A missing name makes get return null, and this method then throws; an empty name is shown as
    // '???' in the message.
    Object value = get(name);
    if (value == null)
    {
      throw new GeneratorException(StringUtils.format("No such variable: '%1%'", name.length() > 0 ? name : "???"));
    }

    return value != ArrayUtil.NULL_VALUE ? value : null;
  }

  public final boolean hasVariable(String name)
  {
    return containsKey(name);
  }

  public final boolean removeVariable(String name)
  {
    // True when the name existed, including a name holding the null marker.
    return remove(name) != null;
  }

  public final int removeVariables(String prefix)
  {
    int count;
    // A null or empty prefix removes every variable and reports the previous size.
    if ((prefix != null) && (prefix.length() > 0))
    {
      count = 0;

      Iterator iterator = keySet().iterator();
      while (iterator.hasNext())
      {
        String key = (String)iterator.next();
        if (key.startsWith(prefix))
        {
          // Removal goes through the iterator, so the key set can be changed while it is
          // traversed.
          iterator.remove();
          count++;
        }
      }
    }
    else
    {
      count = size();

      clear();
    }
    return count;
  }

  final void clearVariables()
  {
    clear();
  }

  public final String describeVariables(String prefix)
  {
    // Keys are cast to String, so every key must be a String.
    Vector names = new Vector(size());

    if ((prefix != null) && (prefix.length() > 0))
    {
      Iterator iterator = super.keySet().iterator();
      while (iterator.hasNext())
      {
        String key = (String)iterator.next();
        if (key.startsWith(prefix))
          names.add(key);
      }
    }
    else
    {
      for (Object key : keySet())
      {
        names.add((String)key);
      }
    }
    // Names are sorted, then written one per line with no trailing line break: 'name={null}' for
    // the marker, otherwise 'name={Type: value}' with the short type name of the value's class.
    Collections.sort(names);

    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);

    int size = names.size();
    for (int i = 0; i < size; i++)
    {
      String name = (String)names.get(i);
      Object value = get(name);
      if (i > 0)
        printWriter.println();
      if (value == ArrayUtil.NULL_VALUE)
      {
        printWriter.print(StringUtils.format("%1%={null}", name));
      }
      else
      {
        printWriter.print(StringUtils.format("%1%={%2%: %3%}", name, TypeUtils.getShortTypeName(value.getClass()), value.toString()));
      }

    }

    return stringWriter.toString();
  }
}
