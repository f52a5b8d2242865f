package com.syrenix.ui;

import java.util.Collection;
import java.util.HashMap;

// Unsynchronized map with int keys. Also serves as a set of ints (add/contains).
public final class IntHashMap
{
  // Members.
  private final HashMap<Integer, Object> map = new HashMap<Integer, Object>();

  // Creates an empty map.
  public IntHashMap() {
  }

  // Stores the value under the key; returns the value previously stored there, or null.
  public Object put(int key, Object value) {
    return map.put(Integer.valueOf(key), value);
  }

  // Stores an int value under the key.
  public void putInt(int key, int value) {
    map.put(Integer.valueOf(key), Integer.valueOf(value));
  }

  // Stores a boolean value under the key.
  public void putBoolean(int key, boolean value) {
    map.put(Integer.valueOf(key), Boolean.valueOf(value));
  }

  // Returns the value stored under the key, or null.
  public Object getValue(int key) {
    return map.get(Integer.valueOf(key));
  }

  // Returns the int value stored under the key; 0 if there is none.
  public int getInt(int key) {
    Object value = map.get(Integer.valueOf(key));
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  // Returns the boolean value stored under the key; false if there is none.
  public boolean getBoolean(int key) {
    Object value = map.get(Integer.valueOf(key));
    return value instanceof Boolean && ((Boolean) value).booleanValue();
  }

  // Returns the value stored under the key as a String; null if there is none.
  public String getString(int key) {
    Object value = map.get(Integer.valueOf(key));
    return value != null ? value.toString() : null;
  }

  // Tells whether a value is stored under the key.
  public boolean containsKey(int key) {
    return map.containsKey(Integer.valueOf(key));
  }

  // Adds the key to the map used as a set of ints.
  public void add(int key) {
    map.put(Integer.valueOf(key), Boolean.TRUE);
  }

  // Tells whether the key was added to the map used as a set of ints.
  public boolean contains(int key) {
    return map.containsKey(Integer.valueOf(key));
  }

  // Removes the key; returns the value stored under it, or null.
  public Object remove(int key) {
    return map.remove(Integer.valueOf(key));
  }

  // Removes the key.
  public void removeKey(int key) {
    map.remove(Integer.valueOf(key));
  }

  // Returns the stored values; the collection is backed by the map.
  public Collection values() {
    return map.values();
  }

  // Returns the number of entries.
  public int size() {
    return map.size();
  }

  // Tells whether the map is empty.
  public boolean isEmpty() {
    return map.isEmpty();
  }

  // Removes all entries.
  public void clear() {
    map.clear();
  }
}
