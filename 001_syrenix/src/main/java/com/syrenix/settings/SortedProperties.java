package com.syrenix.settings;

import com.syrenix.ui.StringUtils;
import com.syrenix.ui.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/** A Properties collection with enumerations returned in sorted order. */
public class SortedProperties extends Properties implements Comparator {

  public SortedProperties() {
  }

  /** Construct a new collection and load properties from the given collection */
  public SortedProperties(Properties props) {
    if (props != null) {
      putAll(props);
    }
  }

  /** Load property values from the file at the given path. */
  public void loadFromPath(String path) throws IOException {
    loadFile(new File(path));
  }

  /** Load property values from a text file. */
  public void loadFile(File file) throws IOException {
    FileUtil.loadPropertiesFromFile(this, file);
  }

  /** Load property values from a URL. */
  public void loadUrl(URL url) throws IOException {
    FileUtil.loadPropertiesFromUrl(this, url);
  }

  /** Save property values to a text file. */
  public void saveToPath(String path) throws IOException {
    FileOutputStream out = null;

    try {
      File file = new File(path);

      if (!file.exists()) {
        FileUtil.createParentDirs(file);
      }
      out = new FileOutputStream(file);
      // A null comment writes no comment text, though Properties.store still writes its timestamp
      // line.
      super.store(out, null);
    }
    finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /** Compare two dot-delimited keys part by part. Differing parts are
      compared as numbers when both are numeric, otherwise as strings. */
  public int compare(Object o1, Object o2) {
    String key1 = (String)o1;
    String key2 = (String)o2;
    int start1 = 0;
    int start2 = 0;

    // indexOf gives -1 on a key's last part; once either key ends, equal keys give 0 and otherwise
    // the shorter key sorts first.
    while (true) {
      int end1 = key1.indexOf('.', start1);
      int end2 = key2.indexOf('.', start2);
      String s1 = end1 >= 0 ? key1.substring(start1, end1) : key1.substring(start1);
      String s2 = end2 >= 0 ? key2.substring(start2, end2) : key2.substring(start2);
      int result = s1.compareTo(s2);

      if (result != 0) {
        try {
          // Differing parts use numeric order when both parse as ints: "1.10" sorts after "1.9",
          // where string order would put it first.
          int n1 = Integer.parseInt(s1), n2 = Integer.parseInt(s2);
          if (n1 != n2) {
            return n1 < n2 ? -1 : 1;
          }
        }
        catch (NumberFormatException noNumbers) {
        }

        return result;
      }
      if (end1 < 0 || end2 < 0) {
        return end1 == end2 ? 0 : (end1 < 0 ? -1 : 1);
      }
      start1 = end1 + 1;
      start2 = end2 + 1;
    }
  }

  /** Override to return an enumeration in sorted order. */
  public Enumeration keys() {
    // The key set is copied so sorting never touches the table; every key must be a String or
    // compare throws ClassCastException.
    Vector keys = new Vector(keySet());

    Collections.sort(keys, this);
    return keys.elements();
  }

  /** Returns a sorted enumeration of all top level properties. */
  public Enumeration rootChildKeys() {
    HashMap children = new HashMap();

    collectChildKeys(propertyNames(), StringUtils.EMPTY, children);

    Vector sortedKeys = new Vector();

    sortedKeys.addAll(children.keySet());
    Collections.sort(sortedKeys, this);
    return sortedKeys.elements();
  }

  /** Returns a new sorted enumeration of the immediate child key parts below
      the given parent key. */
  public Enumeration childKeys(String parentKey) throws IllegalArgumentException {
    HashMap children = new HashMap();

    collectChildKeys(propertyNames(), parentKey, children);

    Vector sortedKeys = new Vector();

    sortedKeys.addAll(children.keySet());
    Collections.sort(sortedKeys, this);
    return sortedKeys.elements();
  }

  private void collectChildKeys(Enumeration keys, String parentKey, HashMap children) {
    // For a parent "a.b" the key "a.b.c.d" gives "c" and "a.b.e" gives "e". The trailing dot keeps
    // "a.bc" and "a.b" itself out.
    int startPos = parentKey.length();

    if (startPos > 0) {
      parentKey = parentKey + '.';
      startPos++;
    }

    while (keys.hasMoreElements()) {
      String child = (String)keys.nextElement();

      if (child.startsWith(parentKey)) {
        int dotPos = child.indexOf('.', startPos);

        if (dotPos < 0) {
          dotPos = child.length();
        }

        String s = child.substring(startPos, dotPos);

        // The map acts as a set, so many keys under one child part yield that part once.
        children.put(s, s);
      }
    }
  }

  /** Returns a sorted enumeration of the full remainders of all keys below
      the given key. */
  public Enumeration directChildKeys(String childKey) {
    HashMap children = new HashMap();

    collectDirectKeys(propertyNames(), childKey, children);

    Vector sortedKeys = new Vector();

    sortedKeys.addAll(children.keySet());
    Collections.sort(sortedKeys, this);
    return sortedKeys.elements();
  }

  /** Collects the remainders of all keys that start with the given key. */
  private void collectDirectKeys(Enumeration keys, String childKey, HashMap children) {
    int startPos = childKey.length();

    if (startPos > 0) {
      childKey = childKey + '.';
      startPos++;
    }

    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();

      if (key.startsWith(childKey)) {
        // Unlike collectChildKeys, the whole remainder is kept: under "a", the key "a.b.c" gives
        // "b.c".
        String relativeKey = key.substring(startPos);
        children.put(relativeKey, relativeKey);
      }
    }
  }

  /** Get the value of a key after expanding it with the given properties. */
  public String getExpanded(String key, Properties macros) {
    String value = getProperty(key);

    if (value != null) {
      value = StringUtils.substituteProperties(value, macros);
    }
    return value;
  }

  /** Get the value of a key after expanding it with the given properties. */
  public String getExpanded(String key, Properties macros, String defaultValue) {
    String value = getProperty(key, defaultValue);

    // Null only when the key is missing and defaultValue is null; a returned default is expanded
    // too.
    if (value != null) {
      value = StringUtils.substituteProperties(value, macros);
    }
    return value;
  }

  /** Expands the values of this collection using the given properties. */
  public void expandVariables(Properties defaults) {
    StringUtils.expandAll(this, defaults);
  }
}
