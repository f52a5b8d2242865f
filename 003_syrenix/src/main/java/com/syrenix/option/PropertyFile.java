package com.syrenix.option;

import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Loads and saves settings in a properties file.
 */
public class PropertyFile extends OptionHost {
    /** Separator of list values stored in a single entry. */
    private static final char LIST_SEPARATOR = ';';

    /** File name. */
    private String path;

    /** Properties instance. */
    protected MultiValueProperties properties = new MultiValueProperties();

    /** If true, only stored values are saved, without defaults. */
    protected boolean useRawValues = false;

    /** Creates an empty instance. */
    public PropertyFile() {
    }

    /** Creates a new instance. */
    public PropertyFile(Option[] i_grInspectors) {
        super(i_grInspectors);
    }

    /**
     * Creates a new instance bound to the file i_strPath.
     */
    public PropertyFile(Option[] i_grInspectors, String i_strPath) {
        super(i_grInspectors);
        open(i_strPath);
    }

    /** Assigns the file path and uses its directory as base directory. */
    public void open(String i_strPath) {
        path = i_strPath;
        // File.getParent gives the directory part, e.g. "conf/app.properties" gives "conf". A bare
        // file name gives null.
        setPrefix(new File(i_strPath).getParent());
    }

    /** Gets file name. */
    public String getPath() {
        return path;
    }

    /** Gets the inner properties instance. */
    public MultiValueProperties getProperties() {
        return properties;
    }

    /** Loads data from file into definitions. */
    public void load() {
        // Cleared first, so a read that fails leaves no entries from an earlier load.
        properties.clear();

        // Load from file
        FileInputStream tFileStream = null;
        // A missing or unreadable file is ignored and leaves the definitions' values unchanged.
        try {
            tFileStream = new FileInputStream(path);
            properties.load(tFileStream);
        } catch (IOException tEx) {
        } finally {
            if (tFileStream != null) {
                try {
                    tFileStream.close();
                } catch (IOException tEx) {
                }
            }
        }

        Enumeration grItem = properties.propertyNames();
        while (grItem.hasMoreElements()) {

            // Store items
            String strItem = (String) grItem.nextElement();
            // getField searches names, prefixes and aliases. Keys with no matching definition are
            // ignored.
            Option tItem = getField(strItem);
            if (tItem != null) {
                if (tItem.isMultiple()) {
                    Vector vValues = properties.getValues(strItem);

                    // A single entry of these kinds may hold a separated list.
                    if (vValues.size() == 1) {
                         // For kinds 9, 10 and 11, a single entry is split at ';', e.g. "a;b"
                         // gives two values.
                         switch (tItem.getKind()) {
                             case 9:
                             case 10:
                             case 11:
                                 vValues = StringUtils.splitOnChar((String) vValues.firstElement(),
                                         LIST_SEPARATOR, false);
                                 break;
                         }
                    }
                    int iItem = vValues.size();
                    Object[] grSet = tItem.newArray(iItem);
                    Object oItem;
                    int c = 0;
                    for (int i = 0; i < iItem; i++) {
                        // Null entries and values that fail to parse are dropped; c counts the
                        // kept ones.
                        if ((oItem = vValues.get(i)) == null) continue;
                        try {
                            grSet[c] = tItem.parseValue(oItem.toString());
                            c++;
                        } catch (Exception tEx) {
                        }
                    }
                    if (iItem > c) {
                        // Shrinks the array to the kept values, e.g. 3 entries with one failure
                        // give length 2.
                        grSet = ArrayUtil.truncate(grSet, c);
                    }
                    tItem.storeValue(grSet);
                } else {
                    String strValue = properties.getProperty(strItem);
                    try {
                        // A parse failure leaves this field's value unchanged.
                        tItem.storeValue(tItem.parseValue(strValue));
                    } catch (Exception tEx) {
                    }
                }
            }
        }
    }

    /** Stores values into the properties and saves them to the file. */
    public void save() {
        Object oValue;
        String[] grValue;
        for (Iterator tIter = getFields().iterator(); tIter.hasNext(); ) {

            // Try storing items
            Option tItem = (Option) tIter.next();
            // Raw mode writes only fields with stored values. Keys of other fields stay as last
            // loaded.
            if (useRawValues) {
                if (!tItem.hasValue()) {
                    continue;
                }
                oValue = tItem.getStoredValue();
            } else {
                // Stored or default value.
                oValue = getValue(tItem.getName());
            }
            if (tItem.isMultiple()) {
                // A multiple field with no value is written as an empty list.
                Object[] grSet = (oValue != null) ? (Object[]) oValue : ArrayUtil.EMPTY_ARRAY;
                // Get array of strings
                grValue = new String[grSet.length];
                for (int i = grValue.length; --i >= 0; ) {
                    grValue[i] = tItem.formatValue(grSet[i]);
                }
                properties.setValues(tItem.getName(), grValue);
            } else {
                properties.setProperty(tItem.getName(), tItem.formatValue(oValue));
            }
        }
        try {
            // Write failures are ignored.
            properties.storeToPath(path);
        } catch (Exception tEx) {
        }
    }

    /** Puts values returned by getArray(String) to a vector; blank values only if i_bBlanks. */
    public Vector getValueList(String i_strName, boolean i_bBlanks) {
        Vector vResult = new Vector();
        Object[] oList = getArray(i_strName);
        if (oList != null) {
            for (int i = 0; i < oList.length; i++) {
                // Blank means null or an empty string form.
                if (!i_bBlanks && (oList[i] == null || oList[i].toString().length() <= 0))
                    continue;
                vResult.add(oList[i]);
            }
        }
        return vResult;
    }

    /** Puts values returned by getArray(String) to a vector; ignores blank. */
    public Vector getValueList(String i_strName) {
        return getValueList(i_strName, false);
    }

    /** Stores a vector as the value of the field. */
    public void setValueList(String i_strName, Vector i_vValues) {
        Option tItem = getField(i_strName);
        if (tItem != null) {
            tItem.storeValue(i_vValues);
        }
    }

    /** Gets first item from an array-based property; blank items only if i_bBlanks. */
    public String getFirstValue(String i_strName, boolean i_bBlanks) {
        Object[] oList = getArray(i_strName);
        if (oList != null) {
            String strItem;
            for (int i = 0; i < oList.length; i++) {
                // Without i_bBlanks, nulls and empty strings are skipped. With it, a null entry
                // returns the empty string.
                if (oList[i] != null) {
                    strItem = oList[i].toString();
                    if (!i_bBlanks && strItem.length() <= 0)
                        continue;
                    return strItem;
                } else if (i_bBlanks) {
                    return StringUtils.EMPTY;
                }
            }
        }
        // Finding no entry also gives the empty string, never null.
        return StringUtils.EMPTY;
    }

    /** Gets first string from an array-based property. */
    public String getFirstValue(String i_strName) {
        return getFirstValue(i_strName, false);
    }

    /**
     * Puts a string first into a multiple-value field, followed by the previous
     * values that differ from it, keeping at most i_iMax values.
     */
    public void setValueText(String i_strName, String i_strNew, int i_iMax) {
        Option tItem = getField(i_strName);
        if (tItem != null && tItem.isMultiple()) {
            Object[] grOld = getArray(i_strName);
            int iOld = grOld != null ? grOld.length : 0;
            if (i_strNew == null) {
                i_strNew = StringUtils.EMPTY;
            }
            Vector vValues;
            // Kinds 9 and 11 get path handling. Other kinds, and text containing a quote, are
            // compared as plain text.
            switch (tItem.getKind()) {
                case 9:
                case 11:
                    // Path procedure
                    i_strNew = i_strNew.trim();
                    // A blank path leaves the list unchanged.
                    if (i_strNew.length() == 0) {
                        return;
                    }
                    if (i_strNew.indexOf('"') < 0) {
                        Object tFile;
                        // URLs and resources stay strings. Other paths are resolved against the
                        // base directory and compared as File objects by pathname.
                        if (FileUtils.isUrlOrResource(i_strNew)) {
                            tFile = i_strNew;
                        } else {
                            i_strNew = FileUtils.resolvePath(prefix, i_strNew);
                            tFile = new File(i_strNew);
                        }
                        vValues = new Vector(iOld + 1);
                        vValues.add(i_strNew);
                        // i_iMax counts the new value: with 3, old [b, a, c, d] and new a give [a,
                        // b, c]. A value of 1 or less keeps only the new value.
                        if (i_iMax > 1) {
                            for (int i = 0; i < iOld; i++) {
                                String strOld = (String) grOld[i];
                                if (!tFile.equals(!FileUtils.isUrlOrResource(strOld)
                                        ? new File(strOld) : strOld)) {
                                    vValues.add(strOld);
                                    if (vValues.size() >= i_iMax) break;
                                }
                            }
                        }
                        break;
                    }
                    // Quoted text is compared as plain text.

                default:
                    // The new text, empty for null, goes first, and old strings equal to it are
                    // dropped.
                    vValues = new Vector(iOld + 1);
                    vValues.add(i_strNew);
                    if (i_iMax > 1) {
                        for (int i = 0; i < iOld; i++) {
                            String strOld = (String) grOld[i];
                            if (!i_strNew.equals(strOld)) {
                                vValues.add(strOld);
                                if (vValues.size() >= i_iMax) break;
                            }
                        }
                    }
                    break;
            }
            // Stored as an array of the definition's own element type.
            tItem.storeValue(vValues.toArray(tItem.newArray(vValues.size())));
        }
    }
}
