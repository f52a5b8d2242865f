/*
 * Extends Properties so that one key can hold either a String or a Vector of Strings. Loading
 * groups numbered keys such as a.1 and a.2 into one Vector under a, and store undoes this through
 * flattenInto. Lookups like getProperty reduce a Vector to its first element. The childKeys,
 * subKeys and subProperties methods treat dots as levels of a key hierarchy, and compare orders
 * keys segment by segment.
 */
package com.syrenix.api.util;

import com.syrenix.app.FileUtil;
import com.syrenix.app.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/*
 * Properties that may hold multiple values per key (stored as Vector objects);
 * keys form a hierarchy separated by "." chars. 
 */
  
public class MultiValueProperties extends Properties implements Comparator {

/**
 * Positions for addValue and getPropertyAt; getPropertyAt treats any value other than FIRST as the
 * end.
 */
public static final int FIRST = 0;
public static final int LAST  = 1;

public MultiValueProperties()
 { }

/**
 * Entries are copied as they are, so Vector values are the same objects as in p.
 */
public MultiValueProperties(MultiValueProperties p) { 
  if (p != null) {
    super.putAll(p); // Note: p may contain multiple value entries as Vector objects  
  }
}

/**
 * Goes through addProperties so numbered keys in plain Properties are grouped into Vectors.
 */
public MultiValueProperties(Properties p) { 
  if (p != null) addProperties(p);
}

public void mergeFrom(MultiValueProperties p) {
  if (p != null) super.putAll(p); // p may contain multiple value entries as Vector objects
}

/** Adds entries of Properties. Values of keys ending with ".<number>" are collected
    into a Vector stored under the key without that suffix.
*/

public void addProperties(Properties p)
{
  // Keys are handled in compare order, so a.2 is added before a.10 and Vector positions follow the
  // numeric suffixes.
  Vector propNames = sortedVector(p.keySet());
  int    propNum   = propNames.size();
      
  for (int propIndex = 0; propIndex < propNum; propIndex++) {
    String fullKey  = (String)propNames.get(propIndex);
    String value    = p.getProperty(fullKey);
    String itemKey  = fullKey;
    int    lastDot  = fullKey.lastIndexOf('.');
    boolean hasSuffix = false;
    // lastDot > 0 leaves a key such as .5 as a plain key.
    if (lastDot > 0) {
      try { 
        String lastPart = fullKey.substring(lastDot+1);
        Integer.parseInt(lastPart);  // only to check that it is a number
        itemKey = fullKey.substring(0, lastDot);
        hasSuffix = true;
      } catch (NumberFormatException x) { }
    }
    if (hasSuffix) {
      Vector vector;
      Object oldObj = get(itemKey);
      if (oldObj != null) {
        // A plain value stored earlier under the base key becomes the Vector's first element
        // unless it is empty: a=x, a.1=y gives [x, y], because a sorts before a.1.
        if (oldObj instanceof String) {
          vector = new Vector();
          put(itemKey, vector);
          if (StringUtil.isNotEmpty((String)oldObj)) vector.add(oldObj);
        } else vector = (Vector)oldObj; // value is already stored as Vector 
      } else {
        vector = new Vector();
        put(itemKey, vector); 
      }
      vector.add(value);
    } else {
      put(itemKey, value); 
    }
  }
}
  
@Override
public void load(InputStream strm) throws IOException {
  // Reads into a plain Properties first, so numbered keys are grouped rather than stored one by
  // one.
  Properties p = new Properties();
  p.load(strm);
  addProperties(p);
}

public void loadFile(String fileName) throws IOException
{ loadFile(new File(fileName)); }
  
public void loadFile(File file) throws IOException {
  // As with load, the file is read into plain Properties and then grouped.
  Properties p = FileUtil.readProperties((Properties)null, file);
  addProperties(p);
}

public void loadUrl(URL url) throws IOException
{
  Properties p = FileUtil.readUrlProperties((Properties)null, url);
  addProperties(p);
}

/** Store multiple-value keys into Java Properties object using key with tail ".<number>" suffix for multiple values.
    Also map key with no values to empty string. */

public void flattenInto(Properties p) {
  Iterator itr = entrySet().iterator();
  while (itr.hasNext()) {
    Map.Entry element = (Map.Entry)itr.next();
    String key   = (String)element.getKey();
    Object value = element.getValue();
    if (value instanceof String) p.setProperty(key, (String)value);
    else {
      Vector list = (Vector)value;
      int    size = list.size();
      switch (size) {
        // An empty Vector writes the empty string under the bare key, and a single value also
        // keeps the bare key, so reading it back gives a String.
        case 0:
        p.setProperty(key, StringUtil.EMPTY_STRING);
        break;
            
        case 1:
        p.setProperty(key, (String)list.firstElement());
        break;
            
        // Two or more values get suffixes counting from 1: k with [x, y, z] becomes k.1=x, k.2=y,
        // k.3=z.
        default:
        StringBuffer buf = new StringBuffer();
        buf.append(key); buf.append('.');
        int startSuffixPos = buf.length(),
        lastValIndex   = size-1;
        for (int valIndex = 0; valIndex <= lastValIndex; valIndex++) {
          // Cuts the buffer back to "key." so each suffix replaces the previous one.
          buf.setLength(startSuffixPos);
          buf.append(String.valueOf(valIndex+1));
          p.setProperty(buf.toString(), (String)list.get(valIndex));
        }
      }
    }
  }
}

public void saveFile(String fileName) throws IOException
 { saveToFile(new File(fileName)); }

public void saveToFile(File file) 
 throws IOException 
{
  // The stream is closed in finally, even when store throws.
  FileOutputStream strm = null;
  try {
    if (! file.exists()) FileUtil.createFile(file);
    strm = new FileOutputStream(file);
    store(strm, null);
  } finally {
    if (strm != null) { strm.close(); }
  }
}
 
@Override
public void store(OutputStream strm, String header) 
 throws IOException 
{
  // Overrides keys() to return the flattened keys in compare order.
  Properties p = new Properties() {
    @Override
    public Enumeration keys() { 
      return sortedVector(keySet()).elements();
    }
  };
  flattenInto(p);
  p.store(strm, header);
}

/**
 * Compares keys one "."-separated segment at a time. A key that runs out of dots first sorts
 * first.
 */
public int compare(Object a, Object b) {
  String aKey = (String)a,
         bKey = (String)b;
  int    aPos = 0,
         bPos = 0;
  do {
    int aDotPos = aKey.indexOf('.', aPos),
        bDotPos = bKey.indexOf('.', bPos);
      
    String aSubkey = (aDotPos >= 0) ? aKey.substring(aPos, aDotPos) : aKey.substring(aPos),
           bSubkey = (bDotPos >= 0) ? bKey.substring(bPos, bDotPos) : bKey.substring(bPos);
        
    // At the first segment that differs, two numeric segments compare by value, so 9 sorts before
    // 10; if either segment is not a number, the string order stands.
    int cmp = aSubkey.compareTo(bSubkey);
    if (cmp != 0) { 
      try { 
        cmp = Integer.parseInt(aSubkey) - Integer.parseInt(bSubkey);
      } catch (NumberFormatException x) {}
      return cmp;
    }
    // All segments so far are equal; if both keys end here, as with a.b against a.b, the result is
    // 0.
    if (aDotPos < 0 || bDotPos < 0) {
      return aDotPos == bDotPos ? 0 : (aDotPos < 0 ? -1 : 1);
    }
    aPos = aDotPos+1;
    bPos = bDotPos+1;
  } while (aPos+bPos != 0);
  return 0;
}

/**
 * Sorts a copy, so the collection passed in keeps its order.
 */
private Vector sortedVector(Collection coll) {
  Vector list = new Vector(coll);
  Collections.sort(list, this);
  return list;
}

public Enumeration topLevelKeys() {
  // With the empty parent every key matches, so keys a.b.c and a.d give the single top-level key
  // a.
  HashMap map = collectChildKeys(StringUtil.EMPTY_STRING, new HashMap());
  return sortedVector(map.keySet()).elements();
}

public Enumeration childKeys(String parentKey) 
 throws IllegalArgumentException
 {
   HashMap map = collectChildKeys(parentKey, new HashMap());
   return sortedVector(map.keySet()).elements();
 }

/**
 * A non-empty parent gets a trailing dot, so parent a matches a.b but not ab or a itself. With
 * parent a, keys a.b.c and a.d give children b and d; the map removes duplicates.
 */
private HashMap collectChildKeys(String parentKey, HashMap map) {
  int parentKeyLen = parentKey.length();
  if (parentKeyLen > 0) {
    parentKey += '.';
    parentKeyLen++;
  }
   
  Iterator iterator = keySet().iterator();
      
  while (iterator.hasNext()) {
    String key = (String)iterator.next();
    if (key.startsWith(parentKey)) {
      int dotPos = key.indexOf('.', parentKeyLen);
      if (dotPos < 0) dotPos = key.length();
      String child = key.substring(parentKeyLen, dotPos);
      map.put(child, child);
    }
  }
  return map;
}

public Enumeration subKeys(String parentKey) {
  HashMap map = collectSubKeys(parentKey, new HashMap());
  return sortedVector(map.keySet()).elements();
}

/**
 * Unlike collectChildKeys, this keeps the whole remainder after the parent, so a.b.c under a gives
 * b.c.
 */
private HashMap collectSubKeys(String parentKey, HashMap map) {
  int parentKeyLen = parentKey.length();
  if (parentKeyLen > 0) {
    parentKey += '.';
    parentKeyLen++;
  }
      
  Iterator iterator = keySet().iterator();
      
  while (iterator.hasNext()) {
    String key = (String)iterator.next();
    if (key.startsWith(parentKey)) {
      String subKey = key.substring(parentKeyLen);
      map.put(subKey, subKey);
    }
  }
  return map;
}

/**
 * Values are read through getProperty, so a Vector entry becomes its first element, or the empty
 * string when empty.
 */
public MultiValueProperties subProperties(String parentKey) {
  MultiValueProperties mulProps = new MultiValueProperties();

  int parentKeyLen = parentKey.length();
  if (parentKeyLen > 0) {
    parentKey += '.';
    parentKeyLen++;
  }
      
  Iterator iterator = keySet().iterator();
  while (iterator.hasNext()) {
    String key = (String)iterator.next();
    if (key.startsWith(parentKey)) {
      String subKey = key.substring(parentKeyLen);
      mulProps.setProperty(subKey, getProperty(key));
    }
  }
  return mulProps;
}

/**
 * Each String and each Vector element is replaced in place by StringUtil.resolveValue against
 * context. The loop-check stack is cleared after every value, so state from one value does not
 * carry into the next. A null context leaves everything unchanged.
 */
public void resolveAll(Properties context, boolean caseSens) { 
  if (context != null) { 
    // Resolve this Properties relative to specified Context Properties.

    Stack loopCheckStack = new Stack(); 

    Iterator itr = entrySet().iterator();
    while (itr.hasNext()) {
      Map.Entry entry = (Map.Entry)itr.next();
          
      Object value = entry.getValue();
      if (value instanceof String) {
        String newValue = StringUtil.resolveValue((String)value, context, loopCheckStack, caseSens);
        entry.setValue(newValue);
        loopCheckStack.clear();
      } else {
        Vector list = (Vector)value;
        int    size = list.size();
        for (int valIndex = 0; valIndex < size; valIndex++) {
          String itemVal = (String)list.get(valIndex);
          String newVal  = StringUtil.resolveValue(itemVal, context, loopCheckStack, caseSens);
          list.set(valIndex, newVal);
          loopCheckStack.clear();
        }
      }
    }
  }
}

@Override
public String getProperty(String key) { 
  // A missing key gives null, a Vector gives its first element, and an empty Vector gives the
  // empty string.
  Object obj = get(key);
  if (obj == null) return null;
  if (obj instanceof String) return (String)obj; // scalar value
  Vector valVec = (Vector)obj;
  int   size = valVec.size();
  if (size == 0) return StringUtil.EMPTY_STRING;
  return (String)valVec.firstElement();
}

@Override
public String getProperty(String key, String defaultValue) {
  Object obj = get(key);
  // The default applies only when the key is absent; an empty Vector still gives the empty string.
  if (obj == null) return defaultValue;
  if (obj instanceof String) return (String)obj; // scalar value
  Vector valVec = (Vector)obj;
  int   size = valVec.size();
  return (size == 0) ? StringUtil.EMPTY_STRING : (String)valVec.firstElement();
}

public String getResolvedProperty(String key, Properties context) {
  // StringUtil.resolve is skipped when no value is found.
  String value = getProperty(key);
  if (value != null) value = StringUtil.resolve(value, context);
  return value;
}

public String getResolvedProperty(String key, Properties context, String defaultValue) {
  String value = getProperty(key, defaultValue);
  if (value != null) value = StringUtil.resolve(value, context);
  return value;
}

/**
 * Stores a plain String, replacing any Vector under key.
 */
@Override
public Object setProperty(String key, String value) 
  { return put(key, value); }

/* Arrays in Properties */

public Vector getVector(String key) {
  Object obj = get(key);
  if (obj == null) return null;
  // A String comes back wrapped in a new Vector, which is empty if the String is empty. A stored
  // Vector is returned itself, so changing it changes this object.
  if (obj instanceof String) { // scalar value
    Vector vec = new Vector();
    if (StringUtil.isNotEmpty((String)obj)) vec.add(obj);
    return vec;
  } else {
    return (Vector)obj; // Note: property value may be directly Vector object, not a String!
  }
}

/**
 * Stores a new Vector holding each element's toString, with null elements as empty strings, so
 * later changes to vec do not reach this object.
 */
public Object setVector(String key, Vector vec) {
  int size = vec.size();
  // Presizes only above 10 elements, since a default Vector already has a capacity of 10.
  Vector strVec = (size > 10) ? new Vector(size) : new Vector();
  for (int i = 0; i < size; i++) {
    Object el = vec.get(i);
    strVec.add((el != null) ? el.toString() : StringUtil.EMPTY_STRING); // Note: vector may contain null element!
  }
  return put(key, strVec);
}

public Object setArray(String key, Object[] arr) {
  int size = arr.length;
  Vector strVec = (size > 10) ? new Vector(size) : new Vector();
  for (int i = 0; i < size; i++) {
    Object el = arr[i];
    strVec.add((el != null) ? el.toString(): StringUtil.EMPTY_STRING);
  }
  return put(key, strVec);
}

/**
 * An existing String becomes the first element of a new Vector before value is inserted, so a=x
 * followed by addValue(a, y, FIRST) gives [y, x]. A missing key stores value as a plain String,
 * whatever pos is.
 */
public void addValue(String key, String value, int pos) {
  Object obj = get(key);
  if (obj != null) {
    Vector valVec;
    if (obj instanceof String) {
      valVec = new Vector();
      put(key, valVec);
      valVec.add(obj);
    } else { // obj instanceof Vector
      valVec = (Vector)obj;
    }
    if (pos == FIRST) { // Insert before first
      valVec.add(0, value);
    } else {        // Insert after last
      valVec.add(value);
    }
  } else {
    put(key, value);
  }
}

public String getPropertyAt(String key, int pos) { // pos: FIRST - first, any other value - last
  Object obj = get(key);
  if (obj == null) return null;
  if (obj instanceof String) return (String)obj; // scalar value
  Vector valVec = (Vector)obj;
  int size = valVec.size();
  // An empty Vector gives the empty string for either position.
  if (size == 0) return StringUtil.EMPTY_STRING;
  return (pos == FIRST) ? (String)valVec.firstElement() : (String)valVec.lastElement();
}

public Object getObject(String key)
  { return get(key); }

/**
 * Vectors and arrays are converted to Vectors of strings; other objects are stored through
 * toString. Null stores nothing and returns null.
 */
public Object setObject(String key, Object obj) {
  if      (obj instanceof Vector)   return setVector(key, (Vector)obj);
  else if (obj instanceof Object[]) return setArray(key, (Object[])obj);
  else if (obj != null)             return setProperty(key, obj.toString());
  else                              return null;
}

public void renameKey(String oldKey, String newKey) {
  // Does nothing when oldKey is absent or newKey is already present, so no existing entry is
  // overwritten.
  if (containsKey(oldKey) && ! containsKey(newKey)) {
    Object val = remove(oldKey);
    put(newKey, val);
  }
}
  
}
