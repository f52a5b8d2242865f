package com.syrenix.api.util;

import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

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

/** Manager of propery lists with multi-valued keys.
 */
public class MultiValueProperties
        extends     Properties
        implements  Comparator
{
    /** Insertion positions for addValue */
    public static final int ADD_FIRST = 0;
    public static final int ADD_LAST = 1;

    /**
     * Every value is a String or a Vector of Strings, and the casts below fail with
     * ClassCastException on anything else. As a Hashtable, this object rejects null keys and null
     * values.
     */
    public MultiValueProperties(){}

    public MultiValueProperties(MultiValueProperties properties)
    {
        // putAll copies references, so Vector values are shared with the source. Adding to a list
        // in one object shows in the other.
        if (properties != null)
            super.putAll(properties);
    }

    public MultiValueProperties(Properties properties){

        // Numeric-suffixed keys in the source are folded into lists, as in loadExpanded.
        if (properties != null)
            loadExpanded(properties);
    }

    /** Merges the given multi-value properties object.
     * Items from the given object override items with the same key in this
     * object.
     * @param properties Source multivalue properties instance
     */
    public void mergeFrom(MultiValueProperties properties)
    {
        if (properties != null)
            super.putAll(properties);
    }

    /** Loads an expanded properties object.
     * Keys ending with a numeric suffix (eg: key.1, key.2) are collected
     * into a list of values under the key without the suffix.
     * @param props The object to load from
     */
    public void loadExpanded(Properties props)
    {
        String key, baseKey, value;
        Vector list;
        Object o;
        boolean fmulti;

        // Sorting with compare puts key.2 before key.10, so list elements are added in numeric
        // order.
        Vector v = sortedKeys(props.keySet());

        for (int i = 0, l = v.size(); i < l; i++){

            key = (String )v.get(i);
            value = props.getProperty(key);

            fmulti = false;
            baseKey = key;
            int d = key.lastIndexOf('.');

            // d > 0 leaves a key whose only dot is at index 0 unsplit. A suffix counts as an index
            // only if Integer.parseInt accepts it, so a.x stays a plain key.
            if (d > 0){
                try{
                    Integer.parseInt(key.substring(d + 1));
                    fmulti = true;
                    baseKey = key.substring(0, d);
                }
                catch (NumberFormatException ex){}
            }

            // For example, a.1=x and a.2=y become a = [x, y]. A plain key overwrites whatever is
            // already stored under it.
            if (!fmulti){
                put(baseKey, value);
                continue;
            }

            o = get(baseKey);

            if (o == null){
                list = new Vector();
                put(baseKey, list);
            }
            else if (o instanceof String){
                list = new Vector();
                list.add(o);
                put(baseKey, list);
            }
            else
                list = (Vector )o;

            list.add(value);
        }
    }

    /** Loads a Java properties InputStream.
     * @param s InputStream of a properties object to load
     * @throws IOException
     */
    public void load(InputStream s)
            throws IOException
    {
        // Entries are merged into the current contents; nothing is cleared first.
        Properties props = new Properties();
        props.load(s);
        loadExpanded(props);
    }

    /** Loads a Java Properties file specified by a path string.
     * @param path Path of the file to load
     * @throws IOException
     */
    public void loadFromPath(String path)
            throws IOException
    {
        loadFromFile(new File(path));
    }

    /** Loads a Java Properties file.
     * @param file File to load from
     * @throws IOException
     */
    public void loadFromFile(File file)
            throws IOException
    {
        Properties props = FileUtils.loadPropertiesFile(null, file);
        loadExpanded(props);
    }

    /** Loads the contents of a Java properties resource identified by an URL.
     * @param url URL of resource to load
     * @throws IOException
     */
    public void loadFromUrl(URL url)
            throws IOException
    {
        Properties props =  FileUtils.loadPropertiesUrl(null, url);
        loadExpanded(props);
    }

    /** Stores copies of all properties to a java Properties object.
     * Multiple-valued properties are expanded in the resulting collection with
     * sub-keys (eg: key.1, key.2... etc.)
     * @param props The java properties object to store items to
     */
    public void flattenInto(Properties props)
    {
        String key;
        Object value;
        Map.Entry entry;
        Iterator it;
        StringBuffer sb;
        int i;

        for (it = entrySet().iterator(); it.hasNext(); ){
            entry = (Map.Entry )it.next();
            key = (String )entry.getKey();
            value = entry.getValue();

            if (value instanceof String){
                props.setProperty(key, (String )value);
                continue;
            }
            //multi...
            Vector vec = (Vector )value;
            int count = vec.size();

            switch (count){
            case 0:
                // An empty list is written as the bare key with an empty value. A one-element list
                // is written as a plain key, so it reads back as a String.
                props.setProperty(key, StringUtils.EMPTY);
                continue;
            case 1:
                props.setProperty(key, (String )vec.firstElement());
                continue;
            default:
                // For example, a = [x, y, z] becomes a.1=x, a.2=y, a.3=z. Indexes start at 1.
                sb = new StringBuffer();
                sb.append(key).append('.');
                int prefixLength = sb.length();
                for (i = 0; i < count; i++){
                    sb.setLength(prefixLength);
                    sb.append(String.valueOf(i + 1));
                    props.setProperty(sb.toString(), (String )vec.get(i));
                }
            }
        }
    }

    /** Stores the contents to a new or to an emptied properties file
     * specified by a path string.
     * Multiple-valued properties are expanded in the resulting file with
     * sub-keys (eg: key.1, key.2... etc.).
     * @param path Path string specifying the file name
     * @throws IOException
     */
    public void storeToPath(String path)
            throws IOException
    {
        storeToFile(new File(path));
    }

    /** Stores the contents to a new or to an emptied properties file.
     * Multiple-valued properties are expanded in the resulting file with
     * sub-keys (eg: key.1, key.2... etc.).
     * @param file Object specifying the file to create or rewrite
     * @throws IOException
     */
    public void storeToFile(File file)
            throws IOException
    {
        FileOutputStream fos = null;

        try{
            // Parent directories are created only when the file does not exist yet.
            if (!file.exists())
                FileUtils.mkdirParents(file);

            fos = new FileOutputStream(file);
            store(fos, null);
        }
        finally{
            // The stream is closed even when store throws.
            if (fos != null)
                fos.close();
        }
    }

    // Overrides ancestor's method to store an expanded form
    /** Stores the contents to an output stream.
     * Multiple-valued properties are expanded in the resulting file with
     * sub-keys (eg: key.1, key.2... etc.)
     * @param s Output stream to write data to
     * @param comments Optional comments
     * @throws IOException
     */
    public void store(OutputStream s, String comments)
            throws IOException
    {
        // The flattened copy enumerates its keys in compare order.
        Properties props = new Properties(){
            // Overrides: `Properties.keys() method to sort keys
            public Enumeration keys()
            {
                return sortedKeys(keySet()).elements();
            }
        };

        flattenInto(props);
        // s is not closed here; the caller keeps ownership of it.
        props.store(s, comments);
    }

    //-------------------------------------------------------------------------
    // Helper for numeric sort of expanded keys.
    //-------------------------------------------------------------------------

    /** Comparator that compares the given key strings as dot-separated lists.
     * Resolves to the first level where a difference exists between any two
     * keys. Compares the two parts numerically when both are integers,
     * otherwise performs a lexicographic compare.
     * @param item1 First object to be compared
     * @param item2 Second Object to be compared
     * @return The ordering of items
     */
    public int compare(Object item1, Object item2)
    {
        //Compares item1 with item2 as dot-separated lists
        String key1 = (String )item1;
        String key2 = (String )item2;
        int d1, d2, i1 = 0, i2 = 0;//start -> next
        String sub1, sub2;
        int r = 0, rn;

        for ( ; ; ){

            // Splits both keys at their next dot and compares the segments found at the same
            // level.
            d1 = key1.indexOf('.', i1);

            if (d1 >= 0)
                sub1 = key1.substring(i1, d1);
            else
                sub1 = key1.substring(i1);

            d2 = key2.indexOf('.', i2);

            if (d2 >= 0)
                sub2 = key2.substring(i2, d2);
            else
                sub2 = key2.substring(i2);

            r = sub1.compareTo(sub2);

            if (r != 0){
                try{
                    // Differing segments compare as numbers when both parse. For example, "2" vs
                    // "10" gives 2 - 10 = -8, while a string compare would put "10" first.
                    rn = Integer.parseInt(sub1);
                    rn -= Integer.parseInt(sub2);
                    return rn;
                }
                catch (NumberFormatException ex){
                    return r;
                }
            }

            if (d1 < 0 || d2 < 0)
                return d1 == d2 ? 0 : (d1 < 0 ? -1 : 1);

            i1 = d1 + 1;
            i2 = d2 + 1;

            // Both indexes are 0 only when neither key had a dot left in this round.
            if ((i1 + i2) == 0)
                break;
        }

        return r;
    }

    //-------------------------------------------------------------------------
    // Helpers returning ordered enumeratons
    //-------------------------------------------------------------------------

    private Vector sortedKeys(Collection keys)
    {
        Vector v = new Vector(keys);
        Collections.sort(v, MultiValueProperties.this);
        return v;
    }

    /** Returns an enumeration of the root keys.
     * @return An enumeration of root keys
     */
    public Enumeration rootKeys()
    {
        // An empty key matches every key, so this yields the first segment of each key.
        HashMap roots = collectChildKeys(StringUtils.EMPTY, new HashMap());
        return sortedKeys(roots.keySet()).elements();
    }

    /** Returns an enumeration of the keys contained under a given key.
     * @param key Parent key
     * @return An enumeration of keys below the key given
     */
    public Enumeration subKeys(String key)
        throws IllegalArgumentException
    {
        HashMap set = collectChildKeys(key, new HashMap());
        return sortedKeys(set.keySet()).elements();
    }

    private HashMap collectChildKeys(String key, HashMap map)
    {
        int kl = key.length();
        // A non-empty key gets a trailing dot, so "a" matches a.b but not ab or a itself.
        if (kl > 0){//'outer level'

            StringBuffer sb = new StringBuffer();
            sb.append(key).append('.');
            key = sb.toString();
            kl++;
        }

        String itemKey, childName;
        int i2, ii;

        for (Iterator it = keySet().iterator(); it.hasNext(); ){
            //Iterate all keys to find hit
            itemKey = (String )it.next();
            ii = itemKey.indexOf(key);
            if (ii != 0)//must start with prefix
                continue;

            i2 = itemKey.indexOf('.', kl);
            if (i2 < 0)
                i2 = itemKey.length();

            // Only the next segment is kept: keys a.b.c and a.d under a give b and d. The map
            // drops duplicates.
            childName = itemKey.substring(kl, i2);
            map.put(childName, childName);
        }

        return map;
    }

    /** Returns an enumeration of the suffixes of all keys that contain the
     * given prefix.
     * @param prefix Prefix string for which to return suffixes
     * @return An enumeration
     */
    public Enumeration keysUnder(String prefix)
    {
        HashMap set = collectSuffixKeys(prefix, new HashMap());
        return sortedKeys(set.keySet()).elements();
    }

    private HashMap collectSuffixKeys(String prefix, HashMap map)
    {
        //populates given map object with the suffixes of all matching keys
        int kl = prefix.length();
        if (kl > 0){//'outer level'

            StringBuffer sb = new StringBuffer();
            sb.append(prefix).append('.');
            prefix = sb.toString();
            kl++;
        }

        String itemKey, childKey;
        int ii;

        for (Iterator it = keySet().iterator(); it.hasNext(); ){
            //Iterate all keys to find hit
            itemKey = (String )it.next();
            ii = itemKey.indexOf(prefix);
            if (ii != 0)//must start with prefix
                continue;

            // The whole remainder is kept, so a.b.c under a gives b.c.
            childKey = itemKey.substring(kl);
            map.put(childKey, childKey);
        }

        return map;
    }

    //-------------------------------------------------------------------------
    // Multi-valued methods
    //-------------------------------------------------------------------------

    /** Returns a new MultiValueProperties object whose items correspond to the
     * sub-keys list of the given masterkey.
     * @param parentKey Key name
     * @return Returns a new MultiValueProperties object containing matching
     * sub-keys
     */
    public MultiValueProperties subProperties(String parentKey)
    {
        MultiValueProperties props = new MultiValueProperties();

        int kl = parentKey.length();
        if (kl > 0){//'outer level'

            StringBuffer sb = new StringBuffer();
            sb.append(parentKey).append('.');
            parentKey = sb.toString();
            kl++;
        }

        String itemKey;
        int ii;

        for (Iterator it = keySet().iterator(); it.hasNext(); ){
            //Iterate all keys to find hit
            itemKey = (String )it.next();
            ii = itemKey.indexOf(parentKey);
            if (ii != 0)//must start with prefix
                continue;

            // setValue copies a list whole, so every element of a multi-valued key is kept.
            props.setValue(itemKey.substring(kl), get(itemKey));
        }

        return props;
    }

    /** Replaces all references to variables by their corresponding values in
     * an underlying property list.
     * @param referenced Referenced properties object
     * @param missingValueAlarm Flag passed on to the substitution
     */
    public void resolveReferences(
            Properties referenced,
            boolean    missingValueAlarm)
    {
        if (referenced == null)
            return;

        // One stack is reused for every value. Clearing it after each substitution keeps that
        // value's state out of the next one.
        Stack stk = new Stack();
        Map.Entry entry;
        Iterator it;
        Object value;

        for (it = entrySet().iterator(); it.hasNext(); ){
            entry = (Map.Entry )it.next();
            value = entry.getValue();
            if (value instanceof String){
                // Replacing an entry's value is not a structural change, so the iteration stays
                // valid.
                entry.setValue(
                        StringUtils.substituteNested(
                                    (String )value,
                                    referenced,
                                    stk,
                                    missingValueAlarm));
                stk.clear();
            }
            else{//multi...
                Vector vec = (Vector )value;
                for (int i = 0, c = vec.size(); i < c; i++){
                    // List elements are replaced in place, so lists shared with other objects
                    // change too.
                    vec.set(i,
                            StringUtils.substituteNested(
                                        (String )vec.get(i),
                                        referenced,
                                        stk,
                                        missingValueAlarm));
                    stk.clear();
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    // Overridden / overiding Properties methods
    //-------------------------------------------------------------------------

    /** Returns the property whose key is specified or null.
     * For a multi-valued key the first value is returned.
     * @param key Property key
     * @return A String property value
     */
    public String getProperty(String key)
    {
        Object o = get(key);

        if (o == null)
            return null;
        if (o instanceof String)
            return (String )o;
        //multi...
        Vector vec = (Vector )o;
        // An empty list reads as an empty string, not null.
        if (vec.isEmpty())
            return StringUtils.EMPTY;
        return (String )vec.firstElement();
    }

    /** Returns a property value or a default value, if key is not found.
     * @param key Key of entry
     * @param defaultValue Default value
     * @returns A String property value
     */
    public String getProperty(String key, String defaultValue)
    {
        Object o = get(key);

        // The default applies only to a missing key; an empty list still gives an empty string.
        if (o == null)
            return defaultValue;
        if (o instanceof String)
            return (String )o;
        Vector vec = (Vector )o;
        if (vec.isEmpty())
            return StringUtils.EMPTY;
        return (String )vec.firstElement();
    }

    /** Returns a resolved property value.
     * The return is null if the key does not exist.
     * @param key Key of entry
     * @param referenced Referenced properties object
     * @returns A String property value
     */
    public String getResolvedProperty(String key, Properties referenced)
    {
        String result = getProperty(key);

        // A missing key returns null without substitution.
        if (result != null)
            result = StringUtils.substituteProperties(result, referenced);

        return result;
    }


    /** Returns a resolved property value.
     * The same as 'getResolvedProperty(key, referenced)' except that the
     * given default value is used if the key does not exist.
     * @param key Key of entry
     * @param referenced Referenced properties object
     * @param missingValueMessage Value used if the key does not exist
     * @returns A String property value
     */
    public String getResolvedProperty(
                    String key,
                    Properties referenced,
                    String missingValueMessage)
    {
        // The default value goes through substitution just like a stored one.
        String result = getProperty(key, missingValueMessage);

        if (result != null)
            result = StringUtils.substituteProperties(result, referenced);

        return result;
    }

    /** Sets the property specified by the key.
     * The old property value is discarded and its value is replaced by the new
     * one.
     * @param key Key of entry
     * @param value Value to associate with the given key
     * @returns The previous value of the key
     */
    public Object setProperty(String key, String value)
    {
        // Replaces a stored list as well as a single value.
        return put(key, value);
    }

    //-------------------------------------------------------------------------
    // New methods on properties
    //-------------------------------------------------------------------------

    /** Returns an array of values associated with the key specified.
     * @param key Key value
     * @return An Object Vector of associated values or null
     */
    public Vector getValues(String key)
    {
        Object o = get(key);

        if (o == null)
            return null;
        // A single value comes back as a new one-element Vector, so changes to it are not stored.
        // A stored list is returned itself, so changes to it are live.
        if (o instanceof String){
            Vector v = new Vector();
            v.add(o);
            return v;
        }
        return (Vector )o;
    }

    /** Sets all values for the key given.
     * An existing list is replaced.
     * @param key Key value
     * @param vec vector of the items values to associate with the given key
     * @return The previous value of the key
     */
    public Object setValues(String key, Vector vec)
    {
        int n = vec.size();
        // The capacity is set only for lists longer than 10. Each element is stored by its
        // toString, and null becomes an empty string.
        Vector nv = n > 10 ? new Vector(n) : new Vector();
        Object val;

        for (int i = 0; i < n; i++){
            val = vec.get(i);
            nv.add(val != null ? val.toString() : StringUtils.EMPTY);
        }

        // A fresh list is stored, so later changes to vec do not show here.
        return put(key, nv);
    }

    /** Sets all values for the key given.
     * An existing list is replaced.
     * @param key Key value
     * @param array Object vector of the items values to associate with the
     * given key
     * @return The previous value of the key
     */
    public Object setValues(String key, Object array[])
    {
        int n = array.length;
        // Uses the same conversion as the Vector overload.
        Vector vec = n > 10 ? new Vector(n) : new Vector();
        Object val;

        for (int i = 0; i < n; i++){
            val = array[i];
            vec.add(val != null ? val.toString() : StringUtils.EMPTY);
        }

        return put(key, vec);
    }

    //-------------------------------------------------------------------------
    // Value set methods
    //-------------------------------------------------------------------------

    /** Adds the given value to the set under the given key.
     * If the key does not exist a single-value key is added to the properties
     * set, if the key exists the value is added to the values list.
     * If the 'add_first' option is selected the given value is stored as the
     * first element of the values list.
     * @param key String key value
     * @param value String value to add
     * @param grouping Item insertion order options
     */
    public void addValue(String key, String value, int grouping)
    {
        Object o = get(key);

        // A first value is stored as a plain String, not as a one-element list.
        if (o == null){
            put(key, value);
            return;
        }

        Vector vec;

        if (o instanceof String){
            vec = new Vector();
            // The new list replaces the String and takes it as its first element. The put comes
            // before the add, but the same Vector is stored either way.
            put(key, vec);//substitute
            vec.add((String )o);
        }
        else
            vec = (Vector )o;

        // Any grouping other than ADD_FIRST appends.
        if (grouping == ADD_FIRST)
            vec.add(0, value);
        else
            vec.add(value);
    }

    /** Returns the value associated with the given Properties object key at
     * a given position within the list of values as defined by the position
     * parameter.
     * @param key Key of entry
     * @param pos Position of value returned: 0 = first, otherwise last
     * @returns A String property value or null
     */
    public String getValueAt(String key, int pos)
    {
        Object o = get(key);

        if (o == null)
            return null;
        if (o instanceof String)
            return (String )o;

        Vector vec = (Vector )o;
        if (vec.isEmpty())
            return StringUtils.EMPTY;

        // Any pos other than 0 selects the last element.
        return pos == 0 ? (String )vec.firstElement()
                        : (String )vec.lastElement();
    }

    //-------------------------------------------------------------------------
    // Generic value handle methods
    //-------------------------------------------------------------------------

    /** Generic method for values of any key.
     * Returns the raw mapping, be it a String or an Vector.
     * @param key Key value
     * @return Associated value or null
     */
    public Object getRaw(String key){

        return get(key);
    }

    /** Generic method for any key/value pair.
     * Sets the value for a key to any value supported.
     * The value can be a <i>String</i>, a <i>Vector</i> or an
     * <i>object[]</i>.
     * A textual representation of the value is retained.
     * The previous value of the key is discarded.
     * @param key Key value
     * @param value Object value to associate with the given key
     * @return Old value for the key
     */
    public Object setValue(String key, Object value){

        if (value instanceof Vector)
            return setValues(key, (Vector )value);
        if (value instanceof Object[])
            return setValues(key, (Object[] )value);

        // Other objects are stored by their toString.
        if (value != null)
            return setProperty(key, value.toString());

        // A null value is not stored, since Hashtable rejects nulls. The existing value stays and
        // null is returned.
        return null;
    }

    /** Renames an existing key.
     * Checks that the old key exists but not the new and performs the renaming
     * operation.
     * @param oldKey old name
     * @param newKey new name
     */
    public void renameKey(String oldKey, String newKey)
    {
        // This is a no-op when oldKey is missing or newKey is taken, so nothing is ever
        // overwritten.
        if (!containsKey(oldKey) || containsKey(newKey))
            return;

        // The value moves as is, so a list stays a list.
        put(newKey, remove(oldKey));
    }
}
