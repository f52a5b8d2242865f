/*
 * A Properties table in which a key can hold either a single String or a Vector of Strings.
 * Loading goes through addProperties, which gathers numbered keys like "k.1" and "k.2" into one
 * Vector under "k". Saving goes through flattenInto, which spreads them back out into numbered
 * keys. The compare method orders dot-separated keys with their numeric segments compared by
 * value. It is used for sorting on load, for the key listings, and for the sorted keys() of the
 * store copy. The other methods read, write or navigate the dot-separated key hierarchy.
 */
package com.syrenix.api.util;

import com.syrenix.engine.FileUtils;
import com.syrenix.engine.StringUtil;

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

/**
 * Every stored value must be a String or a Vector of Strings. flattenInto, getProperty and the
 * other readers cast to one of these two types, so any other type stored through Hashtable.put
 * causes a ClassCastException.
 */
public class MultiValueProperties extends Properties implements Comparator {
/**
 * Only addValue and getValueAt read these. They test only for 0, and any other number is treated
 * as the last position.
 */
public static final int POSITION_FIRST = 0;
public static final int POSITION_LAST = 1;
public MultiValueProperties() {}
/**
 * putAll copies entries as they are, so a Vector value ends up shared between this object and the
 * source.
 */
public MultiValueProperties(MultiValueProperties properties) {
    if(properties != null)
        super.putAll(properties);
    }
/**
 * A plain Properties object goes through addProperties, so its numbered keys are grouped into
 * Vectors.
 */
public MultiValueProperties(Properties inputProperties) {
    if(inputProperties != null) addProperties(inputProperties);
    }
/**
 * Same-named entries are overwritten without regrouping, and Vector values stay shared with the
 * argument.
 */
public void merge(MultiValueProperties properties) {
    if(properties != null) super.putAll(properties);
    }
public void addProperties(Properties inputProperties) {
    // Keys are sorted with compare first, so "k.2" comes before "k.10" and the values are appended
    // in index order. A bare "k" also sorts before "k.1", so it becomes the first element of the
    // list.
    Vector sortedKeys = sortedKeys(inputProperties.keySet());
    int size = sortedKeys.size();
    for (int keyIndex = 0; keyIndex < size; keyIndex++) {
        String key = (String) sortedKeys.get(keyIndex);
        String value = inputProperties.getProperty(key);
        String propertyName = key;
        int dotPos = key.lastIndexOf('.');
        // keys with a numeric suffix ("name.1", "name.2", ...) collect their values into a Vector under the base name
        if(dotPos > 0) {
            String basePropertyName;
            String indexStr;
            try {
                // Example: the inputs k=red, k.1=blue and k.2=green give k=[red, blue, green]. A
                // suffix that is not an integer, such as "a.b", throws NumberFormatException, and
                // the key is then stored unchanged. Because of dotPos > 0, a key such as ".5" that
                // begins with a dot is never split.
                Integer.parseInt(indexStr = key.substring(dotPos + 1));
                basePropertyName = key.substring(0,dotPos);
                Vector valuesList;
                // The lookup is on this table, so loading again appends to the Vectors already
                // stored.
                Object element = get(basePropertyName);
                if(element != null) {
                    if(element instanceof String) {
                        put(basePropertyName,valuesList = new Vector());
                        String prevValue = (String)element;
                        // An empty String already stored under the base name is dropped rather
                        // than kept as an element.
                        if(StringUtil.isNotEmpty(prevValue))
                        valuesList.add(element);
                    }
                    else {
                        valuesList = (Vector)element;
                    }
                }
                else {
                    put(basePropertyName,valuesList = new Vector());
                }
                valuesList.add(value);
                continue;
            }
            catch(NumberFormatException ex) {}
        }
        put(propertyName,value);
    }
}
/**
 * The standard Properties parser reads the stream first, and the result is then regrouped by
 * addProperties.
 */
public void load(InputStream inStream) throws IOException {
    Properties properties = new Properties();
    properties.load(inStream);
    addProperties(properties);
    }
public void loadPath(String filePath) throws IOException {
    loadFile(new File(filePath));
    }
/**
 * Whatever FileUtils.loadProperties returns is passed to addProperties, which regroups it.
 */
public void loadFile(File filePath) throws IOException {
    Properties properties = null;
    addProperties(FileUtils.loadProperties(properties,filePath));
    }
public void loadUrl(URL url) throws IOException {
    Properties properties = null;
    addProperties(FileUtils.loadProperties(properties,url));
    }
/**
 * This is the inverse of addProperties. A String is copied as it is, an empty Vector becomes "",
 * and a one-element Vector is written under the bare key.
 */
public void flattenInto(Properties outputProperties) {
    Iterator entries = entrySet().iterator();
    for (; entries.hasNext();) {
        Map.Entry propertyEntry = (Map.Entry)entries.next();
        String key = (String)propertyEntry.getKey();
        Object element = propertyEntry.getValue();
        Vector valuesList;
        if(element instanceof String) {
            outputProperties.setProperty(key,(String)element);
            continue;
        }
        valuesList = (Vector)element;
        int size = valuesList.size();
        switch(size) {
            case 0:
    outputProperties.setProperty(key,StringUtil.EMPTY);
            break;
            case 1:
    outputProperties.setProperty(key,(String)valuesList.firstElement());
            break;
            // Example: k=[red, blue, green] becomes k.1=red, k.2=blue and k.3=green, with
            // numbering starting at 1 and no bare "k" entry. The buffer is cut back to "k." before
            // each index is added.
            default:
                // multiple values are written as "key.1", "key.2", ...
                StringBuffer buffer = new StringBuffer();
                buffer.append(key).append('.');
                int suffixPos = buffer.length();
                for (int valueIdx = 0; valueIdx < size; valueIdx++) {
                    buffer.setLength(suffixPos);
                    buffer.append(String.valueOf(valueIdx + 1));
                    outputProperties.setProperty(buffer.toString(),(String)valuesList.get(valueIdx));
                }
            break;
        }
    }
}
public void savePath(String filePath) throws IOException {
	    saveFile(new File(filePath));
	    }
public void saveFile(File filePath) throws IOException {
    FileOutputStream fileOs = null;
    try {
        // FileUtils.mkParentDirs is called only when the target file does not exist yet. The
        // stream is closed in the finally block even if store fails.
        if(!filePath.exists()) {
            FileUtils.mkParentDirs(filePath);
        }
        fileOs = new FileOutputStream(filePath);
        store(fileOs,((String) (null)));
        }
    finally { if(fileOs != null) fileOs.close(); }
    }
/**
 * This writes a temporary flattened copy, so Vector values become numbered keys and this table is
 * left unchanged.
 */
public void store(OutputStream out, String header) throws IOException {
    // keys are handed out in sorted order
    Properties properties = new Properties() {
            // keys() is overridden to give the copy's keys in compare order.
            public Enumeration keys()
            { return(sortedKeys(keySet()).elements());
             		 }
    };
    flattenInto(properties);
    properties.store(out,header);
    }
/**
 * Keys are compared one dot-separated segment at a time. Example: for "a.10" against "a.9", the
 * "a" segments are equal, then "10" and "9" differ and both parse, so the result is 10 - 9 = 1 and
 * "a.9" sorts first. Segments that are not numeric fall back to String.compareTo.
 */
public int compare(Object obj1, Object obj2) {
    String name1 = (String)obj1;
    String name2 = (String)obj2;
    int ssPos1 = 0;
    int ssPos2 = 0;
    // compares dot-separated segments in turn; differing numeric segments compare by value
    do {
        int sPos1 = name1.indexOf('.',ssPos1);
        int sPos2 = name2.indexOf('.',ssPos2);
        String sub1 = sPos1 < 0 ? name1.substring(ssPos1) : name1.substring(ssPos1,sPos1);
        String sub2 = sPos2 < 0 ? name2.substring(ssPos2) : name2.substring(ssPos2,sPos2);
        int result = sub1.compareTo(sub2);
        if(result != 0) {
            try {
                return(Integer.parseInt(sub1) - Integer.parseInt(sub2));
            }
            catch(NumberFormatException ex) {
                return(result);
            }
        }
        // Once either key runs out of segments, the result is decided. Example: "a" against "a.b"
        // returns -1, so a key comes before its own children.
        if(sPos1 < 0 || sPos2 < 0) {
            return(sPos1 == sPos2 ? 0 : (sPos1 < 0 ? -1 : 1));
        }
        ssPos1 = sPos1 + 1;
        ssPos2 = sPos2 + 1;
    } while((ssPos2 + ssPos1) != 0);
    return 0;
}
/**
 * Sorts a new Vector copy, so the collection passed in is left unchanged.
 */
private Vector sortedKeys(Collection keys) {
    Vector keysCopy = new Vector(keys);
    Collections.sort(keysCopy,this);
    return(keysCopy);
    }
public Enumeration topLevelKeys() {
    // With an empty prefix, every key matches and contributes its first segment. Example: the keys
    // a.b.c, a.d and e give a and e.
    return(sortedKeys(collectChildKeys(StringUtil.EMPTY,new HashMap()).keySet()).elements());
    }
public Enumeration childKeys(String propertyName) throws IllegalArgumentException {
    // Returns the distinct next segment under propertyName. Example: under "a", the keys a.b.c and
    // a.d give b and d. The key "a" itself is not listed.
    return(sortedKeys(collectChildKeys(propertyName,new HashMap()).keySet()).elements());
    }
private HashMap collectChildKeys(String propertyName, HashMap outputKeys) {
    int namePos = propertyName.length();
    if(namePos > 0) {
        // The dot is appended so that "a" matches "a.x" but not "ab.x". The HashMap removes
        // duplicate child names.
        propertyName = (new StringBuffer()).append(propertyName).append('.').toString();
        namePos++;
    }
    for (Iterator i = keySet().iterator(); i.hasNext();) {
        String key = (String)i.next();
        if(key.startsWith(propertyName)) {
            int posNext = key.indexOf('.',namePos);
            posNext = posNext < 0 ? key.length() : posNext;
            String childName = key.substring(namePos,posNext);
            outputKeys.put(childName,childName);
        }
    }
    return(outputKeys);
    }
/**
 * Unlike childKeys, this returns the whole remainder after the prefix. Example: under "a", the
 * keys a.b.c and a.d give b.c and d.
 */
public Enumeration keysUnder(String propertyName) {
    return(sortedKeys(collectKeysUnder(propertyName,new HashMap()).keySet()).elements());
    }
private HashMap collectKeysUnder(String propertyName, HashMap outputKeys) {
    int namePos = propertyName.length();
    if(namePos > 0) {
        propertyName = (new StringBuffer()).append(propertyName).append('.').toString();
        namePos++;
    }
    Iterator i = keySet().iterator();
    for (; i.hasNext();) {
        String key = (String)i.next();
        if(key.startsWith(propertyName)) {
            String childKey = key.substring(namePos);
            outputKeys.put(childKey,childKey);
        }
    }
    return(outputKeys);
    }
/**
 * Builds a new table of the keys under the prefix, with the prefix removed. Each value comes from
 * getProperty, so a Vector is reduced to its first element, or "" if it is empty. Example:
 * a.x=[1,2] becomes x=1.
 */
public MultiValueProperties subProperties(String propertyName) {
    MultiValueProperties children = new MultiValueProperties();
    int namePos = propertyName.length();
    if(namePos > 0) {
        propertyName = (new StringBuffer()).append(propertyName).append('.').toString();
        namePos++;
    }
    Iterator i = keySet().iterator();
    for (; i.hasNext();) {
        String key = (String)i.next();
        if(key.startsWith(propertyName))
            children.setProperty(key.substring(namePos),getProperty(key));
    }
    return(children);
    }
/**
 * Every String value, and every element of each Vector, is replaced in place with the result of
 * StringUtil.resolveReferences against referenced. When referenced is null, nothing changes.
 */
public void resolveReferences(Properties referenced, boolean removeUnresolved) {
    if(referenced != null) {
        Stack uids = new Stack();
        Iterator entries = super.entrySet().iterator();
        for (; entries.hasNext();) {
            Map.Entry propertyEntry = (Map.Entry)entries.next();
            Object element = propertyEntry.getValue();
            Vector list;
            if(element instanceof String) {
                String value = (String)element;
                propertyEntry.setValue(StringUtil.resolveReferences(value,referenced,uids,removeUnresolved));
                // The shared uids stack is cleared after each value, so every value starts
                // resolving with an empty stack.
                uids.clear();
            }
            else {
                list = (Vector)element;
                for (int i = 0; i < list.size(); i++) {
                    String value = (String)list.get(i);
                    list.set(i,StringUtil.resolveReferences(value,referenced,uids,removeUnresolved));
                    uids.clear();
                }
            }
        }
    }
}
/**
 * Returns null when the key is absent. A Vector gives its first element, or "" when it is empty.
 */
public String getProperty(String propertyName) {
    Object element = get(propertyName);
    if(element == null) {
        return(null);
        }
    if(element instanceof String) {
        return((String)element);
        }
    Vector values = (Vector)element;
    return values.isEmpty() ? (StringUtil.EMPTY) : (String)values.firstElement();
    }
/**
 * The default is used only when the key is absent. An empty Vector still gives "".
 */
public String getProperty(String propertyName, String defaultValue) {
    Object element = get(propertyName);
    if(element == null) {
        return(defaultValue);
        }
    if(element instanceof String) {
        return((String)element);
        }
    Vector values = (Vector)element;
    return values.isEmpty() ? (StringUtil.EMPTY) : (String)values.firstElement();
    }
public String getResolved(String propertyName, Properties propertyContext) {
    String value = getProperty(propertyName);
    if(value != null) {
        value = StringUtil.resolve(value,propertyContext);
        }
    return(value);
    }
/**
 * The default also goes through StringUtil.resolve, because it takes the place of the value before
 * resolving. Only an absent key with a null default returns null.
 */
public String getResolvedOrDefault(String propertyName, Properties propertyContext, String defaultValue) {
    String value = getProperty(propertyName, defaultValue);
    if(value != null) {
        value = StringUtil.resolve(value,propertyContext);
        }
    return(value);
    }
/**
 * Replaces any Vector stored under the key with a single String.
 */
public Object setProperty(String propertyName, String propertyValue) {
    return put(propertyName,propertyValue);
    }
/**
 * A stored String is wrapped in a new Vector that is not saved back, and an empty String gives an
 * empty Vector. A stored Vector is returned as the same object, so changes to it change this
 * table.
 */
public Vector getVector(String propertyName) {
    Object propertyValue = get(propertyName);
    if(propertyValue == null) {
        return(null);
        }
    if(propertyValue instanceof String) {
        Vector values = new Vector();
        if(StringUtil.isNotEmpty((String)propertyValue))
        values.add(propertyValue);
        return(values);
    }
    else {
        return (Vector)propertyValue;
    }
}
/**
 * Stores a new Vector of toString() results, with null elements turned into "". The capacity hint
 * for more than 10 elements only presizes the Vector. A null argument throws NullPointerException.
 */
public Object setVector(String propertyName, Vector propertyValue) {
    int arraySize = propertyValue.size();
    Vector strings = arraySize > 10 ? new Vector(arraySize) : new Vector();
    for (int i = 0; i < arraySize; i++) {
        Object element = propertyValue.get(i);
        strings.add(element != null ? element.toString() : (StringUtil.EMPTY));
    }
    return put(propertyName,strings);
}
public Object setArray(String propertyName, Object propertyValue[]) {
    int arraySize = propertyValue.length;
    Vector strings = arraySize > 10 ? new Vector(arraySize) : new Vector();
    for (int i = 0; i < arraySize; i++) {
        Object element = propertyValue[i];
        strings.add(element != null ? element.toString() : (StringUtil.EMPTY));
    }
    return put(propertyName,strings);
}
/**
 * An absent key gets a plain String, not a Vector. Example: adding "a" with position 1 gives a,
 * then adding "b" with position 0 gives [b, a]. Unlike addProperties, an existing empty String is
 * kept as an element.
 */
public void addValue(String propertyName, String propertyValue, int position) {
    Vector valuesList;
    Object element = get(propertyName);
    if(element != null) {
        if(element instanceof String) {
            put(propertyName,valuesList = new Vector());
            valuesList.add(element);
        }
        else
            valuesList = (Vector)element;
        if(position == 0)
        valuesList.add(0,propertyValue);
        else
            valuesList.add(propertyValue);
    }
    else {
        put(propertyName,propertyValue);
    }
}
/**
 * position selects only between first (0) and last (any other value), not an index. A String is
 * returned whatever the position.
 */
public String getValueAt(String property, int position) {
    Object value = get(property);
    if(value == null)
        return null;
    if(value instanceof String)
        return (String)value;
    Vector values = (Vector)value;
    if(values.isEmpty()) {
        return (StringUtil.EMPTY);
    }
    else {
        if(position == 0)
        return (String)values.firstElement();
        else
            return (String)values.lastElement();
    }
}
public Object getRaw(String property) {
    return get(property);
    }
/**
 * A String[] counts as Object[], so it goes through setArray. A null value stores nothing, leaves
 * any existing entry in place, and returns null.
 */
public Object setValue(String property, Object value) {
    if(value instanceof Vector) {
        return setVector(property,(Vector)value);
    }
    if(value instanceof Object[]) {
        return setArray(property,(Object[])value);
    }
    else {
        if(value != null)
        return setProperty(property,value.toString());
        else
            return null;
    }
}
}
