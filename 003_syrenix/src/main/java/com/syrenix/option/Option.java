/*
 * Holds one typed option value: constructors and the init methods set the kind, list mode and enum
 * codes or values, and OptionFlag arrays are applied through applyProperty either as named
 * properties or as flag bits. Text comes in through parseAny, parseValues and parseValue, is
 * coerced by normalizeValue and kept either in storedValue or, when bit 0x100 is set and an
 * OptionHost is attached with setStore, in that host under the option id. Output goes back through
 * toDisplayString, joinValues and formatValue. Changing the type with setShape, setEnumCodes or
 * setEnumValues runs resolvePending, which reparses or re-checks the old value and parks a
 * rejected one in pending. Date formats and the path prefix are read from the attached store.
 */
package com.syrenix.option;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.ConfigEntry;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * An option object.
 *
 * <p>
 * An option has a type, a default value, optional enumerated codes or values
 * and flags that control the normalization of values. Values are parsed from
 * and formatted to strings; list options keep arrays of values.
 * The current value is kept in this object or in an {@linkplain OptionHost} store.
 */
public class
Option extends OptionBase implements Cloneable, Comparable
{

/**
 * Built once at class load by constructing an empty instance, so it is the runtime class of Option
 * itself.
 */
public static final Class OPTION_CLASS = new Option().getClass();

/**
 * Kind numbers kept in kind; computeDefault, newArray, normalize, acceptsValue, formatValue and
 * parseValue switch on them, and a kind without a case gets a null default, an Object array, an
 * unchanged value, no acceptance, toString output and a null parse result respectively.
 */
public static final int
TYPE_NONE       = 0,
TYPE_TEXT       = 1,
TYPE_STRING     = 2,
TYPE_FLOAT      = 3,
TYPE_INT        = 4,
TYPE_BOOLEAN    = 5,
TYPE_ENUM_CODE  = 6,
TYPE_ENUM_NAME  = 7,
TYPE_COLOR      = 8,
TYPE_FILE       = 9,
TYPE_FILE_LIST  = 10,
TYPE_PATH       = 11,
TYPE_DATE       = 12;

public static final int
LEVEL_NONE  = 0,
LEVEL_INFO  = 1,
LEVEL_WARN  = 2,
LEVEL_ERROR = 3,
LEVEL_FATAL = 4,
LEVEL_DEBUG = 5;

public static final OptionFlag FLAG_REQUIRED = new OptionFlag(32, true);
public static final OptionFlag FLAG_HIDDEN   = new OptionFlag(64, true);
public static final OptionFlag FLAG_TRIM     = new OptionFlag(256, true);
public static final OptionFlag FLAG_ESCAPE   = new OptionFlag(128, true);
public static final OptionFlag FLAG_UPPERCASE   = new OptionFlag(512, true);
public static final OptionFlag FLAG_LOWERCASE   = new OptionFlag(1024, true);
public static final OptionFlag FLAG_NOT_EMPTY   = new OptionFlag(2048);
public static final OptionFlag FLAG_NULL_IF_EMPTY = new OptionFlag(4096);
public static final OptionFlag FLAG_CANONICAL_PATH= new OptionFlag(8192);

public static final OptionFlag DEFAULT_TRUE  = new OptionFlag(2, true);
public static final OptionFlag DEFAULT_COLOR = new OptionFlag(2, Color.black);
public static final OptionFlag DEFAULT_NEW   = new OptionFlag(2, ArrayUtil.ZERO);
public static final OptionFlag DEFAULT_BYTE  = new OptionFlag(2, ArrayUtil.ALTERNATE_PRESET);

// combined flags
public static final OptionFlag TRIM_ESCAPE  = new OptionFlag(384);
public static final OptionFlag TRIM_CASE_FOLD = new OptionFlag(272);

public static final OptionFlag SELECT_FIRST = new OptionFlag(9, 0);
public static final OptionFlag SELECT_SECOND= new OptionFlag(9, 1);

/** default separator for parsing list values */
public static final String SEPARATOR_DEFAULT = "\n;";

/**
 * Message templates handed to StringUtils.format together with the rejected text when parseValue
 * throws.
 */
private static final String ERR_UNKNOWN_ENUM    = "Unknown enum value: \"%1%\"";
private static final String ERR_PARSE_NUMBER    = "Inparseable number: \"%1%\"";
private static final String ERR_PARSE_INTEGER   = "Inparseable integer: \"%1%\"";


/** secondary ordering key */
int sequence;

/** primary ordering key */
int priority = 0;

/** external value store */
private OptionHost store = null;

/** option type */
protected int kind;
/** size hint */
protected int size  = 0;
/** allow multiple values in a list */
private boolean multiple;
/**
 * Any single character of this string ends an item in parseValues; setSeparator falls back to the
 * default on null or empty input.
 */
private String separator = SEPARATOR_DEFAULT;

/**
 * Bit set read by normalizeValue, formatValue, joinValues, parseValue and parseValues; setFlag and
 * setFlags also react to 0x100 (store backing) and 0x100000 (fill a missing value).
 */
private int flags = 0;

/** values are kept in the store */
private boolean storeBacked = false;
protected Object storedValue = null; // not used when store backed
protected Object pending = null;  // pending or invalid value

/**
 * Returned by getEffectiveValue when nothing is stored; for list options it is an array of the
 * item type, which isDefault casts to Object[].
 */
private Object   defaultValue;

/**
 * Set only by property kind 3 in applyProperty and handed out as is by getChoices.
 */
private Object[] choices = null;
/** enum codes and their labels */
private int[] codes = null;
/**
 * Parallel to codes: labels[i] names codes[i], and parseValue, formatValue and labelForCode
 * translate through that shared index.
 */
private String[] labels = null;

/** allowed values of a value enum */
private String[] values = null;
/** display names for enum codes or values */
private String[] displayNames = null;


/**
 * Created on the first putProperty, so getProperty treats a null map as having no properties.
 */
private HashMap properties = null;

/**
 * Set only through property kinds 6, 7 and 8 in applyProperty.
 */
private String prefix = null;
private String[] aliases = null;
private String suffix = null;

//--------------------------------------------------------------------------
// Initialize an option (similar to constructors)
//--------------------------------------------------------------------------

public
Option(int key, String name, int kind) {
    // Single-valued option with no flags; initialize computes the kind's default before any flag
    // is applied.
    initialize(key, name, kind, 0, false, null);
}

public
Option(int key, String name, int kind, boolean list) {
    initialize(key, name, kind, 0, list, null);
}

public
Option(String name, int kind) {
    initialize(0, name, kind, 0, false, null);
}

public
Option(String name, int kind, int size) {
    initialize(0, name, kind, size, false, null);
}

public
Option(String name, int kind, OptionFlag f) {
    // A lone flag is wrapped in an array so every constructor variant ends in the same
    // applyProperties loop.
    initialize(0, name, kind, 0, false, new OptionFlag[]{f});
}

public
Option(String name, int kind, OptionFlag f1, OptionFlag f2) {
    initialize(0, name, kind, 0, false, new OptionFlag[]{f1,f2});
}

public
Option(String name, int kind, boolean list) {
    initialize(0, name, kind, 0, list, null);
}

public
Option(String name, int kind, boolean list, OptionFlag f) {
    initialize(0, name, kind, 0, list, new OptionFlag[]{f});
}

public
Option(String name, int kind, int size, OptionFlag f) {
    initialize(0, name, kind, size, false, new OptionFlag[]{f});
}

public
Option(String name, int kind, int size, OptionFlag f1, OptionFlag f2) {
    initialize(0, name, kind, size, false, new OptionFlag[]{f1,f2});
}

public
Option(String name, int[] codes, String[] labels) {
    // Enum over integer codes; the first code becomes the default, so codes needs at least one
    // entry.
    initEnum(0, name, codes, labels, 0, false, null);
}

public
Option(String name, int[] codes, String[] labels, OptionFlag f) {
    initEnum(0, name, codes, labels, 0, false, new OptionFlag[]{f});
}

public
Option(String name, String[] values) {
    // Enum over string values; the first value becomes the default, or the empty string for an
    // empty array.
    initList(0, name, values, false, null);
}

public
Option(String name, String[] values, OptionFlag f) {
    initList(0, name, values, false, new OptionFlag[]{f});
}

public
Option(String name, String[] values, OptionFlag f1, OptionFlag f2) {
    initList(0, name, values, false, new OptionFlag[]{f1, f2});
}

public
Option(int key, String name, String[] values) {
    initList(key, name, values, false, null);
}

public
Option(int key, String name, String[] values, boolean list) {
    // With list true the option holds String arrays and parseAny splits input with parseValues.
    initList(key, name, values, list, null);
}

/** Create empty instance. Use initialize() methods to specify the params.
 */
protected Option()
{
}

/** copy constructor
 * The store and the pending value are not copied.
 */
protected
Option(Option o)
{
    super(o);
    
    this.sequence = o.sequence;
    this.priority = o.priority;
      
    this.kind = o.kind;
    this.size = o.size;
    this.multiple  = o.multiple;
    this.separator = o.separator;
    
    this.flags = o.flags;
    this.storeBacked = false; // setStore recomputes it once a store is attached
    
    // The local value is carried over while the store is not, so a clone of a store-backed option
    // starts from this field rather than from the store's value.
    this.storedValue = o.storedValue;
    this.defaultValue = o.defaultValue;
     
    // Arrays and the properties map are assigned by reference, so the copy and the original share
    // them and an element changed through one is seen by the other.
    this.choices = o.choices;
    this.codes   = o.codes;
    this.labels  = o.labels;

    this.values = o.values;
    this.displayNames = o.displayNames;
    this.properties = o.properties;

    this.prefix = o.prefix;
    this.aliases = o.aliases;
    this.suffix = o.suffix;
}

/**
 * Basic initialization of constant fields for one option.
 * This method can be used to re-initialize an existing Option.
 */
protected void
initialize(int key, String name, int kind, int size, boolean multiple,
           OptionFlag[] fl)
{
      this.id = key;
      this.name = name;
      this.kind = kind;
      this.size = size;
      this.multiple = multiple;

      // Runs before applyProperties so every option has a kind-specific default; a default-value
      // property applied afterwards replaces it through setValue.
      setValue(null); // calculate default value
      applyProperties(fl);
}

/**
 * Basic initialization for enum option.
 */
protected void
initEnum(int key, String name, int[] codes, String[] labels,
         int size, boolean multiple, OptionFlag[] flags)
{
    this.id = key;
    this.name = name;
    this.kind = TYPE_ENUM_CODE;
    this.size = size;
    this.multiple = multiple;

    this.codes = codes;
    this.labels = labels;
     
    // Display names from an earlier initialization are dropped so labelForCode falls back to the
    // new labels.
    this.displayNames = null;
     
    // Reading codes[0] throws ArrayIndexOutOfBoundsException for an empty codes array; the default
    // is not passed through normalizeValue.
    this.defaultValue = ArrayUtil.boxInt(codes[0]);
    applyProperties(flags);
}

/**
 * Basic initialization for list option.
 */
protected void
initList(int key, String name, String[] values, boolean multiple, 
         OptionFlag[] flags)
{
    this.id = key;
    this.name = name;
    // The kind is always TYPE_ENUM_NAME here; with multiple set, normalizeValue and parseAny work
    // on String arrays.
    this.kind = TYPE_ENUM_NAME;
    this.multiple = multiple;

    this.values = values;
    this.defaultValue = (values.length > 0) ? 
                         values[0] : StringUtils.EMPTY;
    applyProperties(flags);
}

public Object
clone()
{
    // Goes through the copy constructor rather than Object.clone, so the clone has no store and no
    // pending value.
    return new Option(this);
}

public String
toString(){
    // Reads the local field directly, so a store-backed option shows its local field or the
    // default here, not the store's value.
    Object val = (storedValue!=null) ? storedValue:defaultValue;
    return toDisplayString(val);
}

public int
compareTo(Object o){
    // Orders by priority, then by sequence; priorities 1 and 2 give -1, equal priorities with
    // sequences 5 and 3 give 2. Large values of opposite sign can overflow the subtraction.
    int diff = priority - ((Option)o).priority;
    return (diff!=0) ? diff : sequence-((Option)o).sequence;
}

/** Start using or stop using a value store.
 * !!! Internal method.
 */
void
setStore(OptionHost store)
{
    this.store = store;
    // Store backing needs both bit 0x100 and a non-null store; passing null switches back to the
    // local field without copying the store's value into it.
    this.storeBacked = ((flags&0x100)!=0) && (this.store!=null);
}


//--------------------------------------------------------------------------
// Default value and type coercion
//--------------------------------------------------------------------------

/** sets the default value */
public void
setValue(Object val)
{
    // normalizeValue can move an unknown enum value into pending and return null, in which case
    // the plain kind default is used: setCode(99) on codes {10, 20} leaves pending at 99 and
    // defaultValue at computeDefault(), which is null for a single-valued code enum.
    defaultValue = normalizeValue(val);
    if(defaultValue == null){
        // clean value, reset to normalized default
        defaultValue = computeDefault();
    }
}

public void
setCode(int val){
    setValue(ArrayUtil.boxInt(val));
}

public void
setFloat(float val){
    // The Float is boxed as given; normalizeValue does not convert it for TYPE_INT, so such a
    // default stays a Float.
    setValue(new Float(val));
}

public void
setBoolean(boolean val){
    setValue(val ? Boolean.TRUE : Boolean.FALSE);
}

protected Object
computeDefault()
{
    Object result = null;
    // List options always start with an empty array of the item type; TYPE_ENUM_CODE, TYPE_DATE
    // and TYPE_NONE have no case here and get null.
    if(multiple){
        result = newArray(0);
    } else switch(kind){
        case TYPE_TEXT:
        case TYPE_STRING:
        case TYPE_ENUM_NAME:
        case TYPE_FILE:
        case TYPE_FILE_LIST:
        case TYPE_PATH:
            result = StringUtils.EMPTY;
            break;

        case TYPE_FLOAT:
            result = ArrayUtil.ZERO_FLOAT;
            break;

        case TYPE_INT:
            result = ArrayUtil.ZERO_NUMBER;
            break;

        case TYPE_BOOLEAN:
            result = Boolean.FALSE;
            break;

        case TYPE_COLOR:
            result = Color.white;
            break;
    }
    return result;
}

/** Return new array of the item type corresponding to option type. 
 */
public Object[]
newArray(int size)
{
    // The runtime array type matters: normalize reuses incoming arrays only when their type
    // already matches, resolvePending stores items into these arrays and parseValues fills one
    // through Vector.toArray.
    Object[] a; 
    switch(kind){
        case TYPE_FLOAT:
        case TYPE_INT:
        case TYPE_ENUM_CODE:
            a = new Number[size];
            break;

        case TYPE_BOOLEAN:
            a = new Boolean[size];
            break;

        case TYPE_COLOR:
            a = new Color[size];
            break;

        case TYPE_DATE:
            a = new Date[size];
            break;

        case TYPE_TEXT:
        case TYPE_STRING:
        case TYPE_ENUM_NAME:
        case TYPE_FILE:
        case TYPE_FILE_LIST:
        case TYPE_PATH:
            a = new String[size];
            break;

        default:
            a = new Object[size];
    }
    return a;
}

/** Coerces a value to the item type of this option.
 *  Multi-value options get an array; invalid colors and dates are dropped. */
public Object
normalize(Object val)
{
    // Null passes through unchanged for every kind.
    if(val == null)
        return null;
   
    if(multiple){
        Object[] v;
        int nums;
        // A single value given to a list option is wrapped into a one-item Object array first.
        if(val instanceof Object[]){
            v = (Object[])val;
            nums = v.length;
        } else {
            v = new Object[1];
            v[0] = val;
            nums = 1;
        }
        switch(kind){
            case TYPE_FLOAT:
            case TYPE_INT:
            case TYPE_ENUM_CODE:
            {
                // An incoming Number[] is rewritten in place; any other array is copied into a new
                // Number[], and each non-number item becomes ArrayUtil.ZERO_NUMBER.
                Number[] list = (v instanceof Number[]) ? 
                                    (Number[])v : new Number[nums];
                for(int j=nums; --j>=0; ){
                    list[j] = (v[j] instanceof Number) ?
                        (Number)v[j] : ArrayUtil.ZERO_NUMBER;
                }
                val = list;
                break;
            }

            case TYPE_BOOLEAN:
            {
                // Same scheme as numbers: a Boolean[] is reused, other arrays are copied, and
                // non-Boolean items become FALSE.
                Boolean[] list = (v instanceof Boolean[]) ? 
                                    (Boolean[])v : new Boolean[nums];
                for(int j=nums; --j>=0; ){
                    list[j] = (v[j] instanceof Boolean) ?
                        (Boolean)v[j] : Boolean.FALSE;
                }
                val = list;
                break;
            }

            case TYPE_COLOR:
            {
                // Items that are not colors are dropped and the rest moved forward; {red, "x",
                // blue} becomes a two-item array {red, blue} after truncation.
                Object[] list = (v instanceof Color[]) ? 
                                v : new Color[nums];
                int count = 0;
                for(int j=0; j<nums; ++j){
                    if(v[j] instanceof Color){
                        list[count++] = v[j];
                    } 
                }
                if(count!=nums){
                    list = ArrayUtil.truncate(list, count);
                }
                val = list;
                break;
            }

            case TYPE_DATE:
            {
                // Dates follow the color scheme: non-dates are dropped and the array is truncated
                // to the kept count.
                Object[] list = (v instanceof Date[]) ? 
                                v : new Date[nums];
                int count = 0;
                for(int j=0; j<nums; ++j){
                    if(v[j] instanceof Date){
                        list[count++] = v[j];
                    } 
                }
                if(count!=nums){
                    list = ArrayUtil.truncate(list, count);
                }
                val = list;
                break;
            }

            case TYPE_TEXT:
            case TYPE_STRING:
            case TYPE_ENUM_NAME:
            case TYPE_FILE:
            case TYPE_FILE_LIST:
            case TYPE_PATH:
            {
                // Null items become the empty string and other objects their toString text; a
                // String[] input is rewritten in place.
                String[] list = (v instanceof String[]) ? 
                                    (String[])v : new String[nums];
                for(int j=nums; --j>=0; ){
                    Object vj = v[j];
                    list[j] = (vj != null) ? vj.toString() : StringUtils.EMPTY;
                }
                val = list;
                break;
            }

            default:
                // Kinds without a case, such as TYPE_NONE, keep the Object array as built above.
                val = v;
        }
    } else switch(kind){
        case TYPE_FLOAT:
        case TYPE_INT:
        case TYPE_ENUM_CODE:
            // Scalar numeric and boolean kinds replace a wrong type with a fallback; colors and
            // dates have no fallback and become null, meaning invalid.
            if(!(val instanceof Number)){
                val = ArrayUtil.ZERO_NUMBER;
            }
            break;

        case TYPE_BOOLEAN:
            if(!(val instanceof Boolean))
                val = Boolean.FALSE;
            break;

        case TYPE_COLOR:
            if(!(val instanceof Color))
                val = null; // invalid 
            break;

        case TYPE_DATE:
            if(!(val instanceof Date))
                val = null; // invalid 
            break;

        case TYPE_TEXT:
        case TYPE_STRING:
        case TYPE_ENUM_NAME:
        case TYPE_FILE:
        case TYPE_FILE_LIST:
        case TYPE_PATH:
            if(!(val instanceof String)){
                // unexpected type of value
                val = val.toString();
            }
            break;

        default:
            // do nothing
    }
    return val;
}


/** apply all properties */
public void
applyProperties(OptionFlag[] props)
{
    // Entries are applied from the last to the first, so when two entries set the same thing the
    // earlier one in the array is applied last and wins.
    if(props == null)
        return;
    for(int j=props.length; --j>=0; )
    {
        OptionFlag pr = props[j];
        applyProperty(pr);
    }
}

/** apply one property */
public void
applyProperty(OptionFlag pr)
{
    // Kinds 1 to 9 are properties read from pr.value or pr.values; any other kind is treated as
    // flag bits and needs a Boolean value, otherwise the cast throws ClassCastException.
    switch(pr.flags){
        case 1: // size
            size = ((Number)pr.value).intValue();
            break;

        case 2: // default value
            // Goes through setValue, so the value is normalized with only the flags applied so
            // far; flags applied after it do not re-normalize it.
            setValue(pr.value);
            break;

        case 3: // choices
            choices = pr.values;
            break;

        case 4: // display names
            displayNames = (String[])pr.values;
            break;

        case 5: // one or more named properties
            // A single ConfigEntry in value takes precedence; otherwise values must hold a
            // ConfigEntry array. That array is walked from the end and later puts overwrite equal
            // keys, so the first entry for a duplicate key wins.
            if(pr.value != null){
                ConfigEntry pair = (ConfigEntry)pr.value;
                putProperty(pair.key, pair.value);
            } else { 
                ConfigEntry[] pd = (ConfigEntry[])pr.values;
                for(int j=pd.length; --j>=0; ){
                    ConfigEntry pair = pd[j];
                    putProperty(pair.key, pair.value);
                }
            }
            break;

        case 6: // prefix
            prefix = (String)pr.value;
            break;

        case 7: // aliases
            // A single alias in value becomes a one-item array; otherwise the values array is used
            // as is, possibly null.
            if(pr.value != null)
                aliases = new String[]{(String)pr.value};
            else
                aliases = (String[])pr.values;
            break;

        case 8: // suffix
            suffix = (String)pr.value;
            break;

        case 9: // selected index
            // setEnabled and setState come from OptionBase; the index is read from value as a
            // Number.
            setEnabled(true);
            setState(((Number)pr.value).intValue());
            break;

        default: // the kind is a flag bit
            setFlag(pr.flags, ((Boolean)pr.value).booleanValue());
    }
}


public void
setFlag(int bit, boolean val)
{
    if(val){
        flags |= bit;
 
        // Bit 0x100000 asks for a filled value: with nothing stored, storeValue(null) lets
        // normalizeValue fill one, such as the current date for a single-valued TYPE_DATE option.
        if(((bit&0x100000)!=0) && !hasValue()) 
            storeValue(null); // apply normalization if requested
 
        // Bit 0x100 switches reads and writes to the store only once a store is attached; setStore
        // repeats the same check when the store arrives later.
        if(((bit&0x100)!=0) && (store!=null))
            storeBacked = true;
    } else {
        // Clearing a bit never clears a stored value; clearing 0x100 only switches back to the
        // local field, which may hold an older value.
        flags &= ~bit;
        if((bit&0x100)!=0)
            storeBacked = false;
    }
}

public void
setFlags(int mask, int val)
{
    // Only bits inside mask change: mask 0x4000|0x8000 with val 0x4000 sets trimming, clears
    // reflow and leaves all other bits as they were.
    flags &= ~mask;
    flags |= mask&val;
 
    if(((flags&0x100000)!=0) && !hasValue())
        storeValue(null); // apply normalization if requested
 
    // Recomputed on every call, unlike setFlag, which only touches store backing when 0x100 is in
    // the changed bits.
    storeBacked = 
        ((flags & 0x100)!=0) && (store!=null);
}

public boolean
hasFlag(int flag)
{
    // True if any bit of the mask is set, not all of them; hasFlag(0x4000|0x8000) is true with
    // only 0x4000 set.
    return (flags & flag) != 0;
}


//-------------------------------------------------
// Properties management
//-------------------------------------------------

private void
putProperty(String name, Object val)
{
    if(properties == null){
        properties = new HashMap();
    }
    properties.put(name, val);
}

public Object
getProperty(String name)
{
    // Returns null both for a missing key and for a key stored with a null value.
    return properties!=null ? properties.get(name) : null;
}


//-------------------------------------------------
// Access to properties
//-------------------------------------------------

/** Change option type in runtime.
 * Enum types can't be set here. Returns true if the shape changed;
 * with force, an unchanged option re-validates its value.
 */
public boolean
setShape(int type, int size, boolean multiple, boolean force)
{
    // enum types are set by setEnumCodes() and setEnumValues()
    if(type==TYPE_ENUM_CODE || type==TYPE_ENUM_NAME){
        // Enum kinds are rejected with false and nothing changes.
        return false;
    }

    // Any difference in kind, size or list mode counts as a change; the fields are updated before
    // resolvePending so the old value is checked against the new shape.
    if(kind!=type  ||  this.size!=size  ||  this.multiple!=multiple){
        kind = type;
        this.size = size;
        this.multiple = multiple;

        resolvePending();
        
        // resolvePending runs first; setValue(null) then rebuilds only the default for the new
        // shape, while the value itself has already been kept, converted or parked in pending.
        setValue(null); // recompute default value
        
        return true;

    } else if(force){
        // With force and no change, only the value is re-checked and the result is still false.
        resolvePending();
    }
    
    return false;
}


/** Change the option to an enum with the given codes and labels.
 * Returns true if anything changed; with force, an unchanged option
 * re-validates its value.
 */
public boolean
setEnumCodes(int[] codes, String[] labels, int size, boolean multiple, boolean force)
{
    // Arrays.equals compares contents, so equal but distinct arrays count as no change.
    if(kind==TYPE_ENUM_CODE && this.size==size && this.multiple==multiple
        && Arrays.equals(this.codes, codes) 
        && Arrays.equals(this.labels, labels)){
        if(force){
            resolvePending();
        }
        return false;
    } else {
        kind = TYPE_ENUM_CODE;
        this.size = size;
        this.multiple = multiple;
        this.codes = codes;
        this.labels = labels;
        // Display names belong to the old code list and are dropped.
        this.displayNames = null;
        
        // Runs with the new codes, so a stored code missing from them is cleared and kept in
        // pending.
        resolvePending();
        
        if(multiple){
            defaultValue = newArray(0); // zero items initially
        } else {
            // The default is assigned directly rather than through setValue, so no flag
            // normalization is applied to it; an empty codes array throws here.
            defaultValue = ArrayUtil.boxInt(codes[0]);
        }
        return true;
    }
}

/** Change the option to an enum with the given values and display names.
 * Returns true if anything changed; with force, an unchanged option
 * re-validates its value.
 */
public boolean
setEnumValues(String[] values, String[] names, int size, boolean multiple, boolean force)
{
    // Size is not part of this comparison; a call that differs only in size returns false without
    // updating size.
    if(kind==TYPE_ENUM_NAME && this.multiple==multiple
        && Arrays.equals(this.values, values) 
        && Arrays.equals(this.displayNames, names)){
        if(force){
            resolvePending();
        }
        return false;
    } else {
        kind = TYPE_ENUM_NAME;
        this.size = size;
        this.multiple = multiple;
        this.values = values;
        this.displayNames = names;
        
        resolvePending();

        if(multiple){
            defaultValue = newArray(0);
        } else {
            // An empty values array gives the empty string as default, the same rule as initList
            // and setValues.
            defaultValue = (values.length > 0) ? values[0] : StringUtils.EMPTY;
        }
        return true;
    }
}

/** Re-validates the stored or pending value against the current type.
 * A value that is not accepted is cleared and kept as pending.
 */
private void
resolvePending()
{
    // Reads the local storedValue field, not the store, and falls back to pending; with neither
    // set nothing happens.
    Object prev = (storedValue != null) ? storedValue : pending;
    if(prev != null){
        // A string is reparsed with the current kind and stored. For example,
        // "12" left from a text option becomes the Integer 12 after a change to TYPE_INT. A parse
        // failure keeps the string pending.
        if(prev instanceof String){
            try{
                // parseAny uses the new kind and list mode, so for a list option the string is
                // split first: "1;2" with separator ";" becomes {1, 2} under TYPE_INT.
                storeValue(parseAny((String)prev));
                // storeValue may itself put a value into pending through normalizeValue; it is
                // cleared here once parsing succeeded.
                pending = null;
            }
            catch(Exception ex){
                pending = prev;
            }
            return;
        } else if(prev instanceof Object[]){
            Object[] list = (Object[])prev;
            if(multiple){
                // A list going to a list option is kept whole only if every item is accepted; one
                // rejected item parks the whole list.
                boolean ok = true;
                if(list != null){
                    for(int k=list.length; --k>=0; ){
                        // stop on the first unaccepted item
                        if(!acceptsValue(list[k])){
                            ok = false;
                            break;
                        }
                    }
                    if(ok){
                        storeValue(list);
                        pending = null;
                        return;
                    }
                }
            } else {
                // A list going to a single-valued option keeps only its first item; an empty list
                // gives null, which acceptsValue rejects.
                Object v = list.length > 0 ? list[0] : null;
                if(acceptsValue(v)){
                    storeValue(v);
                    pending = null;
                    return;
                }
            }
        } else if(multiple){
            // A scalar going to a list option is wrapped in a one-item array of the item type;
            // acceptsValue has already checked its type.
            if(acceptsValue(prev)){
                Object[] list = newArray(1);
                list[0] = prev;
                storeValue(list);
                pending = null;
                return;
            }
        } else if(acceptsValue(prev)){
            storeValue(prev);
            pending = null;
            return;
        }
        // not accepted by the current type
        clearValue();
        pending = prev;
    }
}

/** TYPE_NONE value is never accepted */
private boolean
acceptsValue(Object val)
{
    // TYPE_NONE and any kind without a case return false.
    switch(kind){
        // Check a single value inside of an array value
        case TYPE_FLOAT: case TYPE_INT:
            return val instanceof Number;

        case TYPE_ENUM_CODE:
            // A code must also be one of the current codes, so codes must be set for this kind.
            return val instanceof Number 
                    && indexOfCode(((Number)val).intValue())>=0;

        case TYPE_BOOLEAN:
            return val instanceof Boolean;

        case TYPE_COLOR:
            return val instanceof Color;

        case TYPE_DATE:
            return val instanceof Date;

        case TYPE_TEXT:
        case TYPE_FILE:     case TYPE_FILE_LIST:
        // Example: "a\nb" is accepted for TYPE_STRING but rejected for TYPE_TEXT, TYPE_FILE,
        // TYPE_FILE_LIST and TYPE_PATH.
        case TYPE_PATH:
            // single line only
            return (val instanceof String)
                    && ((String)val).indexOf('\n')<0;

        case TYPE_STRING:
            return val instanceof String;

        case TYPE_ENUM_NAME:
            // Matching is exact and case-sensitive through indexOfValue.
            return (val instanceof String) && indexOfValue((String)val)>=0;
    }
    return false;
}

public int     getKind(){ return kind; }
public int     getSize(){ return size; }
/** for value lists */
public boolean isMultiple() { return multiple; }
public void    setSeparator(String str){
    // Null or empty input restores the default separator rather than leaving no separator at all.
    this.separator = (str!=null && str.length()>0) ? str : SEPARATOR_DEFAULT;
}
public String  getSeparator(){
    return this.separator;
}

public String
getPrefix(){
    return this.prefix;
}

public String[]
getAliases(){
    return aliases;
}

public boolean
hasChoices(){
    return choices!=null;
}

public Object[]
getChoices(){
    return this.choices;
}

public int[]
getCodes(){
    return this.codes;
}

/** index of a code, or -1 */
private int
indexOfCode(int value)
{
    // Linear search returning the first matching position; codes must be non-null, which holds for
    // options built as code enums.
    int len = codes.length;
    int index = -1;
    for(int j=0; j<len; ++j){
        if(codes[j] == value){
            index = j;
            break;
        }
    }
    return index;
}


public String[]
getValues(){
    // Never returns null; an option without values gets StringUtils.EMPTY_ARRAY.
    return (values!=null) ? values : StringUtils.EMPTY_ARRAY;
}

public void
setValues(String[] values){
    // Only a single-valued option takes the new first value as default; a list option keeps its
    // current default. values must be non-null because its length is read.
    this.values = values;
    if(!multiple){
         defaultValue = (values.length > 0) ? values[0] : StringUtils.EMPTY;
    }
}

/** index of an enum value, or -1 */
public int
indexOfValue(Object value)
{
    // Uses equals on each entry, so matching is case-sensitive; a null values array or no match
    // gives -1.
    int index = -1;
    if(values != null){
        int len = values.length;
        for(int k=0; k<len; ++k){
            if(values[k].equals(value)){
                index = k;
                break;
            }
        }
    }
    return index;
}

public void setDisplayNames(String[] names){
    displayNames = names;
}

/** return non-null label, empty for an unknown code */
public String
labelForCode(int code)
{
    // An unknown code gives the empty string rather than null.
    int index = indexOfCode(code);
    if(index<0)
        return StringUtils.EMPTY;
    
    // Display names override labels only where they reach far enough: with two display names,
    // index 3 falls back to labels[3].
    return (displayNames!=null && displayNames.length > index) ?
                displayNames[index] : 
                labels[index];
}

/** return non-null label, may return value as parameter */
public String
labelForValue(String value)
{
    int index = indexOfValue(value);
    // Without a usable display name the value itself is returned, including values that are not in
    // the list.
    return (index>=0 && displayNames!=null  && displayNames.length > index) ?
                displayNames[index] : 
                value;
}

//-------------------------------------------------
// Value access
//-------------------------------------------------

public Object
getDefaultValue()
{
    return defaultValue;
}

/** stored value, no error scanning is performed */
public Object
getStoredValue()
{
    // Store-backed reads go to the store under this option's id; otherwise the local field is
    // returned, possibly null.
    return storeBacked ? store.getValue(id) : storedValue;
}

/** value with default substitution */
public Object
getEffectiveValue()
{
    Object val = getStoredValue();
    // An empty stored array counts as a value and is returned instead of the default.
    return val!=null ? val : defaultValue;
}


/** Applies the flag-controlled normalization to a value.
 *  Unknown enum values are moved to pending. */
public Object 
normalizeValue(Object val)
{
    switch(kind){
        case TYPE_TEXT:
            if(val!=null){
                if(multiple){
                    String[] list = (String[])val;
                    // resize is true unless bit 0x20000 is set; when false, items left empty after
                    // folding or trimming are dropped.
                    boolean resize = ((flags & 0x20000) == 0);
                    boolean fold = ((flags & 0x10000) != 0);
                    boolean trim = ((flags & 0x4000) != 0);
                    boolean escaped = ((flags & 0x8000) != 0);
                    int len = list.length;
                    int index = 0;
                    for(int j=0; j<len; ++j){
                        String item = list[j];
                        // Only one of case change, paragraph reflow or plain trim is applied, in
                        // that priority; with bit 0x10000 set no trimming happens.
                        if(fold){
                            item = StringUtils.changeCase(item);
                        } else if(escaped){
                            item = StringUtils.reflowParagraphs(item, trim, trim);
                        } else if(trim){ // simple trim
                            item = item.trim();
                        }
                        if(item.length()>0 || resize){
                            // Kept items are compacted into the front of the passed array itself.
                            // With bits 0x4000 and 0x20000, {" a ", "  ", "b"} becomes {"a", "b"},
                            // truncated from three items to two.
                            list[index++] = item;
                        }
                    }
                    // An all-empty result becomes null when bit 0x40000 is set, which makes
                    // setValue fall back to computeDefault.
                    if(index == 0 && (flags & 0x40000)!=0){
                        val = null;
                    } else {
                        val = (index==len) ? list : ArrayUtil.truncate(list, index);
                    }
                } else { // single item only, no list normalization
                    String item = (String)val;
                    if((flags & 0x10000) != 0){
                        item = StringUtils.changeCase(item);
                    } else { 
                        boolean trim = ((flags & 0x4000) != 0);
                        if((flags & 0x8000) != 0){
                            item = StringUtils.reflowParagraphs(item, trim, trim);
                        } else if(trim){ // simple trim
                            item = item.trim();
                        }
                    }
                    // With bit 0x20000 an empty string becomes null, so setValue replaces it with
                    // the kind default and storeValue clears the value.
                    val = (item.length()>0 || (flags & 0x20000)==0) ?
                                item : null ;
                }
            }
            break;

        case TYPE_ENUM_CODE:
        {
            // unknown codes are kept as pending
            if(val!=null){
                if(multiple){
                    Number[] list = (Number[])val;
                    int len = list.length;
                    if(len > 0){
                        do {
                            // One unknown code rejects the whole list: {10, 99} with codes {10,
                            // 20} moves to pending and null is returned.
                            if(indexOfCode(list[--len].intValue())<0){
                                pending = val;
                                val = null;
                                break;
                            }
                        } while(len>0);
                    } else if((flags & 0x40000)!=0) {
                        val = null;
                    }
                } else if(indexOfCode(((Number)val).intValue())<0){
                    pending = val;
                    val = null;
                }
            }
            break;
        }

        case TYPE_ENUM_NAME:
        {
            // unknown values are kept as pending
            if(val!=null){
                if(multiple){
                    String[] list = (String[])val;
                    int len = list.length;
                    if(len > 0){
                        do {
                            // Names follow the same rule as codes: one value missing from values
                            // parks the whole list in pending.
                            if(indexOfValue(list[--len])<0){
                                pending = val;
                                val = null;
                                break;
                            }
                        } while(len>0);
                    } else if((flags & 0x40000)!=0) {
                        val = null;
                    }
                } else if(indexOfValue(val)<0){
                    pending = val;
                    val = null;
                }
            }
            break;
        }

        case TYPE_DATE:
            // Only a single-valued date gets the current time for null when 0x100000 is set; a
            // date list only has an empty array mapped to null under 0x40000.
            if(multiple){
                if(val!=null 
                    && (((Object[])val).length==0) 
                    && (flags & 0x40000)!=0){
                    val = null;
                }
            } else if(val==null && (flags & 0x100000)!=0){
                // missing date defaults to now
                val = new Date();
            }
            break;

        default:
            // Other kinds are passed through; a list only has an empty array mapped to null under
            // bit 0x40000.
            if(multiple){
                if(val!=null 
                   && (((Object[])val).length==0) 
                   && (flags & 0x40000)!=0){
                   val = null;
                }
            }
    }
    return val;
}

/** set value for currently effective storage handler  
 */
public void
storeValue(Object val)
{
    // Both paths normalize first, so a rejected enum value ends up in pending while the target
    // receives null and is thereby cleared.
    if(storeBacked) {
        store.setValue(id, normalizeValue(val)); 
    } else {
        storedValue = normalizeValue(val);
    }
}

/** clean the value for currently effective storage handler  
 */
public void
clearValue()
{
    if(storeBacked) {
        store.setValue(id, null); 
    } else {
        storedValue = null;
    }
}

/** true if a value is stored */
public boolean
hasValue()
{
    // The store decides through isSet; locally any non-null object counts, including an empty
    // array.
    return storeBacked ? store.isSet(id) : (storedValue!=null);
}

/** true if a stored value equals the default value */
public boolean
isDefault()
{
    Object val = getStoredValue();
    // Nothing stored counts as not default, even though getEffectiveValue would then return the
    // default.
    if(val == null)
        return false;
    if(multiple){
        Object[] v1 = (Object[])val;
        // The default of a list option is an array, so both casts hold for values built by this
        // class.
        Object[] v2 = (Object[])defaultValue;
    
        if(v1.length != v2.length)
            return false;

        // Items are compared pairwise with null-aware equals; {1, 2} against an empty default
        // already fails on the length check.
        for(int j=v1.length; --j>=0; ){
            if(v1[j] != null){
                if(!v1[j].equals(v2[j]))
                    return false;
            } else if(v2[j]!=null)
                return false;
        }
        return true;
    }
    return val.equals(defaultValue);
}

/** 
 * Set this option to the type and value of another option.
 * Returns true if anything changed.
 */
public boolean
copyFrom(Option co)
{
    boolean result;
    
    // The shape is copied first, which may reset the default and park the current value; the value
    // is handled afterwards.
    switch(co.kind){
        case TYPE_ENUM_CODE:
            result = setEnumCodes(co.codes, co.labels, co.size, co.multiple, false);
            break;

        case TYPE_ENUM_NAME:
            result = setEnumValues(co.values, co.displayNames, co.size, co.multiple, false);
            break;

        default:
            result = setShape(co.kind, co.size, co.multiple, false);
    }
    
    // Arrays compare by identity with equals, so an equal but distinct array is still stored and
    // reported as a change.
    if(co.hasValue()){
        Object val = co.getEffectiveValue();
        if(!hasValue() || !val.equals(getEffectiveValue())){
            storeValue(val);
            result = true;
        }
    } else if(hasValue()){
        // The other option holds nothing, so a value here is cleared to match.
        clearValue();
        result = true;
    }

    return result;
}

public void
setPending(Object val)
{
    // Sets pending with no check; resolvePending takes it up only while storedValue is null.
    pending = val;
}

public Object
getPending()
{
    return pending;
}

//--------------------------------------------------------------------------
// Value formatting and validation
//--------------------------------------------------------------------------

String
formatValue(Object obj)
{
    // Null gives the empty string; numeric, date, color, enum and file kinds also give the empty
    // string for a wrong type.
    String result = StringUtils.EMPTY;
    if(obj != null)
    switch(kind){
        case TYPE_FLOAT:
            if(obj instanceof Number)
                result = StringUtils.floatToString(((Number)obj).floatValue());
            break;

        case TYPE_INT:
            if(obj instanceof Number)
                result = String.valueOf(((Number)obj).intValue());
            break;

        case TYPE_DATE:
            if(obj instanceof Date){
                // The date format comes from the attached store.
                result = store.getDateFormat().format((Date)obj);
            }
            break;

        // Written before later cases but only catches kinds without their own case, such as
        // TYPE_TEXT, TYPE_STRING and TYPE_BOOLEAN.
        default:
            result = obj.toString();
            break;

        case TYPE_COLOR:
            if(obj instanceof Color){
                result = UiUtils.toHashHexString((Color)obj);
            }  
            break;

        case TYPE_FILE:
        case TYPE_PATH:
        {
            result = obj.toString();
            if(result.indexOf('\"') >= 0){
                // only the first quoted path is used
                String[] fl = FileUtils.splitQuoted(result);
                result = (fl.length > 0) ? fl[0] : StringUtils.EMPTY;
            }
            // URLs and resource references are left as written; other paths are made relative to
            // the store prefix when bit 0x1000 is set and always get forward slashes.
            if(StringUtils.isNotBlank(result) 
               && !FileUtils.isUrlOrResource(result)){
                if((flags & 0x1000) != 0){
                    result = FileUtils.relativePath(
                                        store.getPrefix(), result);
                }
                result = result.replace(File.separatorChar, '/');
            }
            break;
        }

        case TYPE_FILE_LIST:
        {
            // Each quoted entry is handled like a single path, skipping URLs and resources, and
            // the list is rejoined by FileUtils.joinQuoted.
            String[] dl = FileUtils.splitQuoted(obj.toString());
            if(dl.length > 0){
                for(int j=dl.length; --j>=0; ){
                    String path = dl[j];
                    if(FileUtils.isUrlOrResource(path)){
                        continue;
                    }
                    if((flags & 0x1000) != 0){
                        path = FileUtils.relativePath(
                                        store.getPrefix(), path);
                    }
                    path = path.replace(File.separatorChar, '/');
                    dl[j] = path;
                }
            }
            result = FileUtils.joinQuoted(dl);
            break;
        }

        case TYPE_ENUM_NAME:
        {
            String val = obj.toString();
            // A value missing from values formats as the empty string.
            if(indexOfValue(val) >= 0){
                result = val;
            }
            break;
        }

        case TYPE_ENUM_CODE:
        {
            if(obj instanceof Number){
                int  code = ((Number)obj).intValue();
                int index = indexOfCode(code);
                if(index >= 0){
                    // With codes {10, 20} and labels {"Low", "High"}, 20 gives "High", or "20"
                    // with bit 0x800; 30 gives the empty string.
                    result = ((flags & 0x800)!=0) ? 
                                String.valueOf(code) : 
                                labels[index];
                }
            }
        }
    } // end if switch(kind)
    return result;
}


/**
 * Format array of values as one string.
 * Items are joined by the line break if the separator contains one,
 * otherwise by the first separator character. With escaping enabled,
 * backslashes and non-whitespace separator characters in items are
 * escaped with a backslash.
 */
public String
joinValues(Object[] objs)
{
    StringBuffer sb = new StringBuffer();
    int nc = (objs!=null) ? objs.length : 0;
    if(nc > 0){
        int sp = StringUtils.indexOfCharNot(separator, '\n');
        // If that index is above zero the character there joins items; otherwise the first
        // separator character is used.
        char asep = (sp>0) ? separator.charAt(sp) : separator.charAt(0);
        // Bit 0x80000 escapes items so parseValues can split them back into the same items.
        if((flags & 0x80000) != 0){
            boolean esc = false; // last char was escape character
            for(int j=0; j<nc; ++j){
                if(j>0){
                    if(esc){ // a trailing '\\' must not escape the separator
                        if(!Character.isWhitespace(asep)){
                            sb.append('\\');
                        }
                        esc = false;
                    }
                    sb.append(asep);
                }
                String aname = formatValue(objs[j]);
                int aLen = aname.length();
                for(int p=0; p<aLen; ++p){
                    char ch = aname.charAt(p);
                    // Example with separator ";": items a;b, x\ and y give a\;b;x\\;y, because the
                    // trailing backslash of x\ is doubled before the separator; parseValues turns
                    // this back into the same three items.
                    if(ch == '\\'){
                        if(esc){
                            sb.append('\\');
                        }
                        esc = true;
                    } else {
                        // whitespace separators are not escaped
                        if(separator.indexOf(ch)>=0 && !Character.isWhitespace(ch)){
                            if(esc){
                                sb.append('\\');
                            }
                            sb.append('\\');
                        }
                        esc = false;
                    }
                    sb.append(ch);
                }
            } // end for j
        } else {
            // Without escaping an item containing the join character splits on reparse: "a;b"
            // joined with ";" comes back as two items.
            for(int j=0; j<nc; ++j){
                if(j>0){
                    sb.append(asep);
                }
                sb.append(formatValue(objs[j]));
            }
        }
    }
    return sb.toString();
}

public String
toDisplayString(Object value)
{
    // List options need an Object array here; a scalar makes the cast throw ClassCastException.
    return multiple ? joinValues((Object[])value) :
                                 formatValue(value);
}

/** 
 * Parse one value.
 */
Object
parseValue(String str)
    throws Exception
{
    // Null input gives null for every kind.
    if(str == null)
        return null;

    Object result;
    switch(kind){
        case TYPE_STRING:
            result = str;
            break;

        case TYPE_TEXT:
            // Same case, reflow and trim choice as the single-value branch of normalizeValue.
            if((flags & 0x10000) != 0){
                str = StringUtils.changeCase(str);
            } else {
                boolean trim = ((flags & 0x4000) != 0);
                if((flags & 0x8000) != 0){
                    str = StringUtils.reflowParagraphs(str, trim, trim);
                } else if(trim){ // simple trim
                    str = str.trim();
                }
            }
            result = (str.length()>0 || (flags & 0x20000)==0) ?
                        str : null ;
            break;

        case TYPE_FLOAT:
        {
            String ssub = str.trim();
            try{ 
                // Accepts Java float syntax after trimming: " 1.5 " gives 1.5f, while "1,5" throws
                // the formatted number message.
                result = Float.valueOf(ssub);
            }
            catch(NumberFormatException nfe){
                throw new Exception(StringUtils.format(ERR_PARSE_NUMBER, ssub));
            }
            break;
        }

        case TYPE_INT:
        {
            String ssub = str.trim();
            try{ 
                // Integer.valueOf rejects "1.0" and values beyond the int range with the integer
                // message.
                result = Integer.valueOf(ssub);
            }
            catch(NumberFormatException nfe){
                throw new Exception(StringUtils.format(ERR_PARSE_INTEGER, ssub));
            }
            break;
        }

        case TYPE_DATE:
        {
            String ssub = str.trim();
            // The date format comes from the store, and any exception from its parse propagates
            // unchanged.
            result = store.getDateFormat().parse(ssub);
            break;
        }

        case TYPE_BOOLEAN:
            // Boolean.valueOf gives true only for "true" in any letter case; every other text,
            // including "yes" and "1", gives false without an error.
            result = Boolean.valueOf(str.trim());
            break;

        case TYPE_ENUM_CODE:
        {
            str = str.trim();
            int index = -1;
            if((flags & 0x800)==0){
                // compare to labels
                for(int j=0, nc=labels.length; j<nc; ++j){
                    // Labels match ignoring case: " high " is trimmed to "high", matches "High" at
                    // index 1 and gives the code stored there.
                    if(str.equalsIgnoreCase(labels[j])){
                        index = j;
                        break;
                    }
                }
            } else { // parsed as a numeric code
                try {
                    // With bit 0x800 the text must be a number and also one of the codes: "30"
                    // with codes {10, 20} throws the unknown enum message.
                    int code = Integer.parseInt(str);
                    index = indexOfCode(code);
                }
                catch(NumberFormatException nfe){
                    throw 
                        new Exception(
                                    StringUtils.format(
                                        ERR_PARSE_INTEGER, str
                                    )
                            );
                }
            }
            if(index>=0){
                result = ArrayUtil.boxInt(codes[index]);
            } else { 
                throw new Exception(StringUtils.format(ERR_UNKNOWN_ENUM, str));
            }
            break;
        }

        case TYPE_ENUM_NAME:
            str = str.trim();
            // The trimmed text must equal one of values exactly; otherwise parsing throws.
            if(indexOfValue(str)<0){
                throw new Exception(StringUtils.format(ERR_UNKNOWN_ENUM, str));
            }
            result = str;
            break;

        case TYPE_COLOR:
        {
            str = str.trim();
            result = UiUtils.parseHexColor(str);
            break;
        }

        case TYPE_FILE:
        case TYPE_PATH:
        {
            String path = str.trim();
            if(path.indexOf('\"') >= 0){
                // only the first quoted path is used
                String[] fl = FileUtils.splitQuoted(path);
                path = (fl.length > 0) ? fl[0] : StringUtils.EMPTY;
            }
            if(StringUtils.isNotBlank(path) 
               && !FileUtils.isUrlOrResource(path)){
                // Forward slashes become the platform separator, the reverse of formatValue, and
                // with bit 0x1000 the path is resolved against the store prefix.
                path = path.replace('/', File.separatorChar);
                if((flags & 0x1000) != 0){
                    path = FileUtils.resolvePath(
                                    store.getPrefix(), path);
                }
            }
            result = path;
            break;
        }

        case TYPE_FILE_LIST:
        {
            // Each quoted entry is converted like a single path, skipping URLs and resources, then
            // rejoined into one quoted string.
            String[] dl = FileUtils.splitQuoted(str.trim());
            if(dl.length > 0){
                for(int j=dl.length; --j>=0; ){
                    String path = dl[j];
                    if(FileUtils.isUrlOrResource(path)){
                        continue;
                    }
                    path = path.replace('/', File.separatorChar);
                    if((flags & 0x1000) != 0){
                        path = FileUtils.resolvePath(
                                        store.getPrefix(), path);
                    }
                    dl[j] = path;
                }
            }

            result = FileUtils.joinQuoted(dl);
            break;
        }

        default:
            // TYPE_NONE and any kind without a case parse to null, which parseValues drops.
            result = null;
    }

    return result;
}


/** 
 * Convert value to an array of values of type specific for this kind
 * of options. Each item is parsed by parseValue.
 */
public Object[]
parseValues(String from)
    throws Exception
{
    if(from == null)
        return null;

    Vector list = new Vector();

    StringBuffer ssub = new StringBuffer();
    int nc = from.length();
    // Bit 0x80000 enables backslash escapes, the inverse of joinValues with the same bit.
    if((flags & 0x80000) != 0){ 
        boolean esc = false; // last char was escape character

        for(int p = 0; p<nc; ++p){

            char ch = from.charAt(p);

            // A backslash before a backslash yields one backslash; before 'n' it yields a newline
            // that is then handled like an unescaped one, so it ends an item when the separator
            // contains a newline.
            if(esc){
                esc = false;
                switch(ch){
                    case '\\':
                        ssub.append('\\');
                        continue; // esc is still false

                    case 'n':
                        ch ='\n';
                        break;
                        
                    // Before whitespace the backslash is kept and the whitespace is processed
                    // normally below; before a separator character only that character is kept, as
                    // a literal; before anything else both are kept, so a backslash followed by t
                    // stays two characters.
                    default: 
                        if(Character.isWhitespace(ch)){
                            // keep the backslash, the character is processed below
                            ssub.append('\\');
                            break;
                        }
                        if(separator.indexOf(ch)<0){
                            // keep the escaped character and escape sequence
                            ssub.append('\\');
                        }
                        ssub.append(ch);
                        continue; 
                }
            }

            if(ch == '\\'){
                esc = true;
                continue; 
            } // end if escape char

            else if(separator.indexOf(ch)>=0){ 
                // a space separator does not end an empty item
                if(ch!=' ' || ssub.length()>0){
                    // process current item
                    Object item = parseValue(ssub.toString());
                    // parseValue returns null for TYPE_TEXT with bit 0x20000 on empty text, and
                    // such items are skipped. With ";" as separator, "a;;b" gives {"a", "", "b"}
                    // under TYPE_STRING, while under TYPE_INT the empty item throws.
                    if(item != null)
                        list.add(item);
                    ssub.setLength(0);
                }
            } // end if separator char

            else { // normal character
                ssub.append(ch);
            } // end normal char

        } // end for p
        // keep a trailing lone backslash
        if(esc)
            ssub.append('\\');
    } else {
        for(int p = 0; p<nc; ++p){
            char ch = from.charAt(p);
            if(separator.indexOf(ch)>=0){
                // Same rule as the escaped branch: a space separator only ends a non-empty item,
                // so runs of spaces do not create empty items.
                if(ch!=' ' || ssub.length()>0){
                    // process current item
                    Object item = parseValue(ssub.toString());
                    if(item != null)
                        list.add(item);
                    ssub.setLength(0); // reuse the memory

                }
            } // end if separator char
            else { // normal character
                ssub.append(ch);
            } // end normal char
        } // end for p
    }

    // A trailing separator leaves ssub empty, so "a;" gives just {"a"}.
    if(ssub.length()>0){ // process last item
        Object item = parseValue(ssub.toString());
        if(item != null)
            list.add(item);
    }

    int nv = list.size();
    // No items give null when bit 0x40000 is set, else an array of the item type from newArray,
    // empty if nothing was parsed.
    Object result = 
        (nv > 0 || (flags & 0x40000)==0) ?
                list.toArray(newArray(nv)) : null;
    return (Object[])result;
}


/** parse to an appropriate object depending on the option type */
public Object
parseAny(String str)
    throws Exception
{
    // The list mode decides between splitting into an array and parsing one value; both throw on
    // text the current kind rejects.
    return multiple ? parseValues(str) :
                           parseValue(str);
}

}
