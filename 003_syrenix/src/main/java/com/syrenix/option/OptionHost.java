package com.syrenix.option;

import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Manages a set of {@link Option} definitions, values, and selectable items.
 */
public class OptionHost extends DelegatingSource {

    /** Map associating a name, prefix or alias with a definition. */
    private HashMap nameIndex = new HashMap();

    /** Definitions by id. */
    private IntHashMap idIndex = new IntHashMap();

    // Reserved negative ids for definitions added without an id.
    private int nextId = Integer.MIN_VALUE; // next id for alloc

    /** Next sequence number assigned to added definitions. */
    private int nextOrder = 0; // next sequence

    /** Parent holding values for fields not found in this host. */
    private ActionHandler source = null;

    /** Items keyed by themselves (if they have an id) or by name. */
    private HashMap values = new HashMap();

    /** Base directory used to resolve relative paths. */
    protected String prefix = StringUtils.EMPTY;

    /** Cached date formatter; built lazily by getDateFormat(). */
    private DateFormat dateFormat = null;

    /** Creates a new instance. */
    public OptionHost() {
    }

    /** Instantiates with definitions; calls onInit(). */
    public OptionHost(Option[] i_fldSet) {
        // Definitions are cloned on the way in. onInit runs last, so an override sees every
        // definition and item.
        addFields(i_fldSet);
        onInit();
    }

    /** Instantiates with definitions and items; calls onInit(). */
    public OptionHost(Option[] i_fldSet, OptionBase[] i_grItem) {
        addFields(i_fldSet);
        addItems(i_grItem);
        onInit();
    }

    /** Instantiates with definitions and names; calls onInit(). */
    public OptionHost(Option[] i_fldSet, String[] i_grItem) {
        addFields(i_fldSet);
        addNames(i_grItem);
        onInit();
    }

    /** Instantiates with two-dimensional definition arrays. */
    public OptionHost(Option[][] i_grSet) {
        addFields(i_grSet);
        onInit();
    }

    /** Instantiates with two-dimensional definitions and items. */
    public OptionHost(Option[][] i_grSet, OptionBase[][] i_grItem) {
        addFields(i_grSet);
        addItems(i_grItem);
        onInit();
    }

    /** Copy constructor: clones definitions, values and items. */
    protected OptionHost(OptionHost i_tSource) {
        // Clone field definitions and values
        Option tNew;
        // Each clone keeps its id, is bound to this host and is indexed by name, prefix and
        // aliases as in addField, but gets no new sequence or id.
        for (Iterator tIter = i_tSource.idIndex.values().iterator(); tIter.hasNext(); ) {
            tNew = (Option) ((Option) tIter.next()).clone();

            tNew.setStore(this);
            idIndex.put(tNew.id, tNew);
            nameIndex.put(tNew.getName(), tNew);
            if (tNew.getPrefix() != null) {
                nameIndex.put(tNew.getPrefix(), tNew);
            }
            if (tNew.getAliases() != null) {
                String[] grAlias = tNew.getAliases();
                for (int i = grAlias.length; --i >= 0; ) {
                    nameIndex.put(grAlias[i], tNew);
                }
            }
            if (tNew.isEnabled()) {
                addItem(tNew);
            }
        }

        // Copy non-definition items
        OptionBase tItem;
        // Items that are not definitions are added as the same instances, so both hosts share
        // them. Enabled definitions were already added above as their clones.
        for (Iterator tIter = i_tSource.values.values().iterator(); tIter.hasNext(); ) {
            tItem = (OptionBase) tIter.next();
            if (!(tItem instanceof Option)) {
                addItem(tItem);
            }
        }
        // Keeps definitions added later sequenced after the copied ones.
        nextOrder = i_tSource.nextOrder;
        nextId = i_tSource.nextId;
        // The DateFormat instance is shared with the source host.
        dateFormat = i_tSource.dateFormat;
        onInit();
    }

    /**
     * Called at the end of a full constructor; override in descendants.
     */
    protected void onInit() {
    }

    /* Clones. */
    public Object clone() {
        return new OptionHost(this);
    }

    /* Resets values. */
    public void resetAll() {
        for (Iterator tIter = idIndex.values().iterator(); tIter.hasNext(); ) {
            ((Option) tIter.next()).clearValue();
        }
    }

    // Basic operations

    /**
     * Gets cached locale DateFormat for date formatting and parsing.
     */
    public java.text.DateFormat getDateFormat() {
        if (dateFormat == null) {
            // Short date style for the default locale, built on first use.
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        return dateFormat;
    }

    /** Assigns the DateFormat for date formatting and parsing. */
    public void setDateFormat(java.text.DateFormat i_tFormat) {
        dateFormat = i_tFormat;
    }

    /* Gets the container. */
    public ActionHandler getParent() {
        return source;
    }

    /* Assigns the container. */
    public void setParent(ActionHandler i_tParent) {
        source = i_tParent;
    }

    /**
     * Adds an existing item.
     */
    public void addItem(OptionBase i_tItem) {
        // Items with a positive id are keyed by themselves, so getItem and removeItem can find
        // them through the id-only lookup key. All others, including definitions with generated
        // negative ids, are keyed by name and replace any item of that name.
        if (i_tItem.getId() > 0) {
            values.put(i_tItem, i_tItem);
        } else {
            values.put(i_tItem.getName(), i_tItem);
        }
    }

    /**
     * Adds a new name without label.
     */
    public void addName(String i_strName) {
        // Replaces any item already stored under that name.
        values.put(i_strName, new OptionBase(i_strName));
    }

    /**
     * Adds existing items to the pool.
     */
    public void addItems(OptionBase[] i_grItem) {
        // Walks backwards, so when two items share a key the one earlier in the array is stored
        // last and wins.
        int i = i_grItem.length;
        while (--i >= 0) {
            addItem(i_grItem[i]);
        }
    }

    /**
     * Adds a table of sets.
     */
    public void addItems(OptionBase[][] i_grSet) {
        int i = i_grSet.length;
        while (--i >= 0) {
            addItems(i_grSet[i]);
        }
    }

    /**
     * Adds a list of names.
     */
    public void addNames(String[] i_grName) {
        OptionBase tNew;
        int i = i_grName.length;
        while (--i >= 0) {
            tNew = new OptionBase(i_grName[i]);
            // As in addItems, the earliest of duplicate names wins.
            values.put(i_grName[i], tNew);
        }
    }

    /**
     * Gets an item.
     */
    public OptionBase getItem(int i_iId) {
        // The static key is shared by all hosts. The lock keeps another thread from changing its
        // id between assignment and lookup. Only items with a positive id can match, since all
        // others are keyed by name strings.
        synchronized (OptionBase.LOOKUP_KEY) {
            OptionBase.LOOKUP_KEY.id = i_iId;
            return ((OptionBase) values.get(OptionBase.LOOKUP_KEY));
        }
    }

    /**
     * Removes an item.
     */
    public void removeItem(int i_iId) {
        synchronized (OptionBase.LOOKUP_KEY) {
            OptionBase.LOOKUP_KEY.id = i_iId;
            values.remove(OptionBase.LOOKUP_KEY);
        }
    }

    // Options set

    /**
     * Gets the items.
     */
    public Collection getValues() {
        return values.values();
    }

    /** Adds a definition, assigning its sequence and, if missing, an id. */
    public void addField(Option i_tField) {
        // Use sequence in underlying record.
        i_tField.sequence = nextOrder++;
        // The definition is bound to this host before it is indexed or added to the items.
        i_tField.setStore(this);

        // Id 0 means none. Generated ids count up from Integer.MIN_VALUE (the first is
        // -2147483648, the next -2147483647), apart from positive ids.
        if (i_tField.id == 0) {
            i_tField.id = nextId++;
        }
        idIndex.put(i_tField.id, i_tField);
        // Name, prefix and aliases share one map. A later definition using the same key takes that
        // key over, while idIndex keeps both definitions.
        nameIndex.put(i_tField.getName(), i_tField);
        if (i_tField.getPrefix() != null) {
            nameIndex.put(i_tField.getPrefix(), i_tField);
        }
        if (i_tField.getAliases() != null) {
            String[] grAlias = i_tField.getAliases();
            for (int i = grAlias.length; --i >= 0; ) {
                nameIndex.put(grAlias[i], i_tField);
            }
        }
        // Add to item set if enabled.
        if (i_tField.isEnabled()) {
            addItem(i_tField);
        }
    }

    /**
     * Adds clones of the definitions.
     */
    public void addFields(Option[] i_grField) {
        for (int i = 0; i < i_grField.length; i++) {
            // Clones, so the caller's definitions keep their own sequence, id and store.
            addField((Option) i_grField[i].clone());
        }
    }

    /**
     * Adds a matrix of fields.
     */
    public void addFields(Option[][] i_grField) {
        for (int i = 0; i < i_grField.length; i++) {
            addFields(i_grField[i]);
        }
    }

    /** Removes a definition from the indexes. */
    public void removeField(Option i_tField) {
        if (i_tField != null) {
            // Only the lookup indexes change; the item pool keeps any entry added for this
            // definition.
            idIndex.remove(i_tField.id);
            removeName(i_tField.getName(), i_tField);
            if (i_tField.getPrefix() != null) {
                removeName(i_tField.getPrefix(), i_tField);
            }
            if (i_tField.getAliases() != null) {
                String[] grAlias = i_tField.getAliases();
                for (int i = grAlias.length; --i >= 0; ) {
                    removeName(grAlias[i], i_tField);
                }
            }
        }
    }

    /** Removes a key only while it still maps to the given definition. */
    private void removeName(String i_strKey, Option i_tField) {
        if (nameIndex.get(i_strKey) == i_tField) {
            nameIndex.remove(i_strKey);
        }
    }

    /**
     * Removes the definition with that id.
     */
    public void removeFieldById(int i_iId) {
        removeField((Option) idIndex.getValue(i_iId));
    }

    /**
     * Alters a definition name.
     */
    public void renameField(int i_iId, String i_strKey) {
        Option tField = (Option) idIndex.getValue(i_iId);
        if (tField != null) {
            // Only the name entry moves; prefix and alias entries still map to this definition.
            nameIndex.remove(tField.getName());
            tField.name = i_strKey;
            nameIndex.put(i_strKey, tField);
        }
    }

    /**
     * Gets the definitions.
     */
    public Collection getFields() {
        return idIndex.values();
    }

    /**
     * Gets the fields count.
     */
    public int getFieldCount() {
        return idIndex.size();
    }

    /**
     * Returns true, if a definition with the name exists.
     */
    public boolean hasField(String i_strKey) {
        return nameIndex.containsKey(i_strKey);
    }

    /**
     * Returns true, if a definition exists with the id.
     */
    public boolean hasId(int i_iId) {
        return idIndex.containsKey(i_iId);
    }

    /**
     * Gets a field by its name.
     */
    public Option getField(String i_strKey) {
        return (Option) nameIndex.get(i_strKey);
    }

    /**
     * Gets a field by its id.
     */
    public Option getField(int i_iId) {
        return (Option) idIndex.getValue(i_iId);
    }

    /**
     * Applies a property to all definitions.
     */
    public void applyFlags(OptionFlag i_tParam) {
        for (Iterator tIter = idIndex.values().iterator(); tIter.hasNext(); ) {
            ((Option) tIter.next()).applyProperty(i_tParam);
        }
    }

    /**
     * Returns true, if the field has a stored value.
     */
    public boolean isSet(int i_iId) {
        Option tField = (Option) idIndex.getValue(i_iId);
        return (tField != null && tField.hasValue());
    }

    /**
     * Returns true, if field was set here or in the source.
     */
    public boolean isSetOrSourced(int i_iId) {
        // Recurses through the source chain, each level checking its own stored value.
        return (isSet(i_iId) || (source != null && source.isSetOrSourced(i_iId)));
    }

    /**
     * Returns true, if value was set or is available from the source.
     */
    public boolean isAvailable(int i_iId) {
        return (isSet(i_iId) || sourceHas(i_iId));
    }

    /**
     * Gets a value by its name.
     */
    public Object getValue(String i_strKey) {
        // Unlike getValue(int), a name lookup never consults the source: it returns the stored
        // value, else the default, else null for an unknown name.
        Object oValue = null;
        Option tField = (Option) nameIndex.get(i_strKey);
        if (tField != null) {
            oValue = tField.getStoredValue();
            if (oValue == null) {
                oValue = readField(tField);
            }
        }
        return oValue;
    }

    /**
     * Gets a value by its id; falls back to the source, then to the default.
     */
    public Object getValue(int i_iId) {
        Object oValue;
        Option tField = (Option) idIndex.getValue(i_iId);
        if (tField != null) {
            // Lookup order is stored value, then source, then default.
            if ((oValue = tField.getStoredValue()) != null) return oValue;

            // When hasFlag(544) holds, the source is skipped and the default is returned directly.
            if (tField.hasFlag(544)) {
                return readField(tField);
            }
            oValue = sourceValue(i_iId);
            return (oValue != null) ? oValue : readField(tField);
        }
        // Ids without a definition here are answered by the source alone, or give null when there
        // is no source.
        return sourceValue(i_iId);
    }

    /**
     * Returns the default value of the provided option.
     */
    public Object readField(Option tField) {
        return tField.getDefaultValue();
    }

    /**
     * Returns true, if the source exists and has the field available.
     */
    public boolean sourceHas(int i_iId) {
        return (source != null && source.isAvailable(i_iId));
    }

    /**
     * Gets a value from the source, if there is one.
     */
    public Object sourceValue(int i_iId) {
        Object oValue = null;
        if (source != null) {
            oValue = source.getValue(i_iId);
        }
        return oValue;
    }

    /**
     * Returns true if a parent is available.
     */
    public boolean hasSource() {
        return (source != null);
    }

    /**
     * Gets the codes of a definition.
     */
    public int[] getAncestorIds(Option i_tField) {
        return i_tField.getCodes();
    }

    // Tracing values

    /**
     * Clears the stored value of a field.
     */
    public void refreshField(int i_iId) {
        Option tField = (Option) idIndex.getValue(i_iId);
        if (tField != null) {
            // Forget stored value
            tField.clearValue();
        }
    }

    // Updating values

    /**
     * Updates a field by its name.
     */
    public void setValue(String i_strKey, Object i_oValue) {
        Option tField = (Option) nameIndex.get(i_strKey);
        if (tField != null) {
            tField.storeValue(i_oValue);
        }
    }

    /**
     * Updates a field by its id.
     */
    public void setValue(int i_iId, Object i_oValue) {
        Option tField = (Option) idIndex.getValue(i_iId);
        if (tField != null) {
            tField.storeValue(i_oValue);
        }
    }

    /**
     * Updates a field by its name (supports native int).
     */
    public void setValue(String i_strKey, int i_iValue) {
        setValue(i_strKey, ArrayUtil.boxInt(i_iValue));
    }

    /**
     * Updates a field by its id (supports native int).
     */
    public void setValue(int i_iId, int i_iValue) {
        setValue(i_iId, ArrayUtil.boxInt(i_iValue));
    }

    /**
     * Updates a field by its name (supports native float).
     */
    public void setValue(String i_strKey, float i_fValue) {
        setValue(i_strKey, new Float(i_fValue));
    }

    /**
     * Updates a field by its id (supports native float).
     */
    public void setValue(int i_iId, float i_fValue) {
        setValue(i_iId, new Float(i_fValue));
    }

    /**
     * Updates a field by its name (supports native boolean).
     */
    public void setValue(String i_strKey, boolean i_bValue) {
        setValue(i_strKey, i_bValue ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Updates a field by its id (supports native boolean).
     */
    public void setValue(int i_iId, boolean i_bValue) {
        setValue(i_iId, i_bValue ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Gets string value by name.
     */
    public final String getString(String i_strKey) {
        // A non-String value makes the cast throw ClassCastException.
        return ((String) getValue(i_strKey));
    }

    /**
     * Gets integer value by name.
     */
    public final int getInt(String i_strKey) {
        Object oValue = getValue(i_strKey);
        // Null and non-numeric values read as 0.
        return ((oValue instanceof Number) ? ((Number) oValue).intValue() : 0);
    }

    /**
     * Gets float value by name.
     */
    public final float getFloat(String i_strKey) {
        Object oValue = getValue(i_strKey);
        return ((oValue instanceof Number) ? ((Number) oValue).floatValue() : 0f);
    }

    /**
     * Gets non-negative float value by name.
     */
    public float getPositiveFloat(String i_strKey) {
        Object oValue = getValue(i_strKey);
        float fValue = ((oValue instanceof Number) ? ((Number) oValue).floatValue() : 0f);
        // Negative values and NaN read as 0, e.g. -1.5 gives 0.
        return ((fValue >= 0f) ? fValue : 0f);
    }

    /**
     * Gets boolean value by name.
     */
    public final boolean getBoolean(String i_strKey) {
        Object oValue = getValue(i_strKey);
        return ((oValue instanceof Boolean) ? ((Boolean) oValue).booleanValue() : false);
    }

    /**
     * Gets color value by name.
     */
    public final java.awt.Color getColor(String i_strKey) {
        Object oValue = getValue(i_strKey);
        return ((oValue instanceof java.awt.Color) ? (java.awt.Color) oValue : null);
    }

    /**
     * Gets date value by name.
     */
    public final java.util.Date getDate(String i_strKey) {
        Object oValue = getValue(i_strKey);
        return ((oValue instanceof java.util.Date) ? (java.util.Date) oValue : null);
    }

    /**
     * Gets array value by name.
     */
    public final Object[] getArray(String i_strKey) {
        Object oValue = getValue(i_strKey);
        return ((oValue instanceof Object[]) ? (Object[]) oValue : null);
    }

    // Miscellaneous

    /**
     * Returns true if the field is related to any id of i_grAny (when given)
     * and to none of i_grNone (when given).
     */
    public boolean matchesAny(int i_iId, int[] i_grAny, int[] i_grNone) {
        // A null list disables that test. An empty i_grAny matches nothing, so the result is then
        // false.
        boolean bResult = true;
        if (i_grAny != null) {
            bResult = false;
            for (int i = i_grAny.length; --i >= 0; ) {
                if (isRelated(i_iId, i_grAny[i])) {
                    bResult = true;
                    break;
                }
            }
        }
        if (bResult && i_grNone != null) {
            for (int i = i_grNone.length; --i >= 0; ) {
                if (isRelated(i_iId, i_grNone[i])) {
                    bResult = false;
                    break;
                }
            }
        }
        return bResult;
    }

    /**
     * Returns true if a field is related to another.
     */
    public boolean isRelated(int i_iId, int i_iOther) {
        // Nothing is related here, so matchesAny with a non-null i_grAny returns false unless a
        // descendant overrides this.
        return false; // NOP
    }

    /**
     * Sets the priority of all fields related to the field identified with i_iId.
     */
    public void setPriority(int i_iId, int i_iPriority) {
        Option tField;
        for (Iterator tIter = idIndex.values().iterator(); tIter.hasNext(); ) {
            tField = ((Option) tIter.next());
            // A field's own id is included only if isRelated says so.
            if (isRelated(tField.id, i_iId)) {
                tField.priority = i_iPriority;
            }
        }
    }

    /**
     * Converts values of size 2 from one inspector context to another.
     */
    protected void convertValues(MeasureUnit i_tSource, MeasureUnit i_tDest) {
        Option tField;
        for (Iterator tIter = idIndex.values().iterator(); tIter.hasNext(); ) {
            // Only definitions of size 2 are converted. Each value is mapped to an index in the
            // source context, then to the value at that index in the destination.
            if ((tField = (Option) tIter.next()).getSize() == 2) {
                // Stored values are converted unless hasFlag(256) holds; the default is converted
                // in every case.
                if (!tField.hasFlag(256) && tField.hasValue()) {
                    float fValue = ((Number) tField.getStoredValue()).floatValue();
                    fValue = i_tDest.roundToUnit(i_tDest.toInches(i_tSource.toPoints(fValue)));
                    tField.storeValue(new Float(fValue));
                }
                // Process default value.
                float fValue = ((Number) tField.getDefaultValue()).floatValue();
                // The default must be a Number, or the cast throws.
                fValue = i_tDest.roundToUnit(i_tDest.toInches(i_tSource.toPoints(fValue)));
                tField.setValue(new Float(fValue));
            }
        }
    }

    /**
     * Updates field values from another host.
     */
    public boolean mergeFrom(OptionHost i_tOther) {
        boolean bUpdated = false;
        for (Iterator tIter = idIndex.values().iterator(); tIter.hasNext(); ) {
            Option tField = (Option) tIter.next();
            // Each definition is matched by id in i_tOther. The result is true if any copyFrom
            // reported a change.
            if (tField.copyFrom(i_tOther.getField(tField.getId()))) {
                bUpdated = true;
            }
        }
        return bUpdated;
    }

    // Overridden values

    /**
     * Returns true, if the field has an overridden value.
     */
    protected boolean hasOverride(int i_iId) {
        Option tItem = (Option) idIndex.getValue(i_iId);
        // Reads storedValue directly rather than through hasValue.
        return (tItem != null && tItem.storedValue != null);
    }

    /**
     * Gets the overridden value, or the default value if there is none.
     */
    protected Object getOverride(int i_iId) {
        Object oItem = null;
        Option tItem = (Option) idIndex.getValue(i_iId);
        if (tItem != null) {
            if ((oItem = tItem.storedValue) == null) {
                oItem = tItem.getDefaultValue();
            }
        }
        return oItem;
    }

    /**
     * Sets the overridden value.
     */
    protected void setOverride(int i_iId, Object i_oSource) {
        Option tItem = (Option) idIndex.getValue(i_iId);
        if (tItem != null) {
            // Assigns storedValue directly, bypassing storeValue.
            tItem.storedValue = i_oSource;
        }
    }

    /**
     * Assigns the base directory.
     */
    public void setPrefix(String i_strValue) {
        prefix = i_strValue;
    }

    /**
     * Gets the base directory.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Loads settings from a MultiValueProperties instance.
     */
    public void loadProperties(MultiValueProperties i_tProps, String i_strPrefix) {
        // Try loading items
        StringBuffer sbTemp = new StringBuffer();
        String strSet;
        if (i_strPrefix != null) {
            // The prefix is trimmed and prepended to each name, e.g. " app." and "width" give the
            // key "app.width".
            sbTemp.append(i_strPrefix.trim());
        }
        int iLength = sbTemp.length();

        Option tField;
        // nameIndex holds one entry per name, prefix and alias, so a definition may be visited
        // more than once. Each visit uses the same key.
        for (Iterator tIter = nameIndex.values().iterator(); tIter.hasNext(); ) {
            // Definitions with hasFlag(16) are not loaded.
            if ((tField = (Option) tIter.next()).hasFlag(16)) {
                continue;
            }
            // Cuts the buffer back to the prefix before appending the next name.
            sbTemp.setLength(iLength);
            sbTemp.append(tField.getName());

            if ((strSet = i_tProps.getProperty(sbTemp.toString())) != null) {
                try {
                    // A parse failure leaves storedValue as it was and keeps the raw text in
                    // pending.
                    tField.storedValue = tField.parseAny(strSet);
                } catch (Exception tEx) {
                    // Keep the unparsed text.
                    tField.pending = strSet;
                }
            }
        }
    }

    /**
     * Copies the values set in the given source.
     */
    public void applyValues(ActionHandler i_tSource) {
        // Copies only values set in i_tSource itself. Unlike applyOptional, this ignores its
        // ancestors.
        for (Iterator tIter = idIndex.values().iterator(); tIter.hasNext(); ) {
            Option tField = (Option) tIter.next();
            int iId = tField.getId();

            // Valid source data exists only if source has set value
            if (i_tSource.isSet(iId)) {
                // Get data and update destination data record
                tField.storeValue(i_tSource.getValue(iId));
            }
        }
    }

    /**
     * Copies the values set in the given source or its ancestors.
     */
    public void applyOptional(ActionHandler i_tSource) {
        // Also copies values that an ancestor of i_tSource provides.
        for (Iterator tIter = idIndex.values().iterator(); tIter.hasNext(); ) {
            Option tField = (Option) tIter.next();
            int iId = tField.getId();

            // Valid source data exists only if source has set value or if source's ancestor
            //  has a value for that item.
            if (i_tSource.isSetOrSourced(iId)) {
                // Get data and update destination data record
                Object oValue = i_tSource.getValue(iId);
                tField.storeValue(oValue);
            }
        }
    }

    /**
     * Saves values to MultiValueProperties instance.
     */
    public void saveProperties(MultiValueProperties i_tProps, String i_strPrefix) {
        // Save items
        StringBuffer sbTemp = new StringBuffer();
        if (i_strPrefix != null) {
            sbTemp.append(i_strPrefix.trim());
        }
        int iLength = sbTemp.length();

        // Unlike loadProperties, no definition is skipped here.
        for (Iterator tIter = nameIndex.values().iterator(); tIter.hasNext(); ) {
            Option tField = (Option) tIter.next();
            sbTemp.setLength(iLength);
            sbTemp.append(tField.getName());
            // Unset fields have their key removed, so a later load does not bring back an old
            // value.
            if (tField.hasValue()) {
                i_tProps.setProperty(sbTemp.toString(), tField.toString());
            } else {
                i_tProps.remove(sbTemp.toString());
            }
        }
    }

    /**
     * Sorts a vector of items by name.
     */
    public static void sortItems(Vector i_vItems) {
        Collections.sort(i_vItems, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Sorts with String.compareTo, so case matters and a null name throws.
                return ((OptionBase) o1).name.compareTo(((OptionBase) o2).name);
            }
        });
    }
}
