package com.syrenix.settings;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;

import java.awt.Color;
import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Definition and value of a configuration setting.
 */
public class Setting extends NamedItem implements Cloneable {
	/** the class used for reflection */
	public static final Class settingClass = (new Setting()).getClass();

	/**
	 * the setting is a string; <code>Object</code> argument is set to
	 * <code>String</code> as the value
	 */
	public static final int TYPE_STRING = 0;

	/**
	 * the setting is a text; <code>Object</code> argument is set to
	 * <code>String</code> as the value
	 */
	public static final int TYPE_TEXT = 1;

	/**
	 * the setting is a floating point number; an <code>Object</code> argument
	 * is set to <code>Float</code> as the setting value
	 */
	public static final int TYPE_FLOAT = 2;

	/**
	 * the setting is an integer number; an <code>Object</code> argument is set
	 * to <code>Integer</code> as the setting value
	 */
	public static final int TYPE_INT = 3;

	/**
	 * the setting is a boolean (on/off) value; an <code>Object</code> argument
	 * is set to <code>Boolean</code> as the setting value
	 */
	public static final int TYPE_BOOLEAN = 4;

	/**
	 * the setting is a choice parameter with labelled numeric codes;
	 * <code>Object</code> argument is set to <code>Integer</code>, containing
	 * the code of the chosen parameter
	 */
	public static final int TYPE_CHOICE = 5;

	/**
	 * the setting is a choice parameter with the value being an element of the
	 * set of allowed values; <code>Object</code> argument is set to
	 * <code>String</code>, containing the chosen parameter
	 */
	public static final int TYPE_STRING_CHOICE = 6;

	/**
	 * the setting is a colour; <code>Object</code> arg is set to <code>Color
	 * value</code> as the setting value
	 */
	public static final int TYPE_COLOR = 7;

	/**
	 * the setting is a semicolon-separated list of file paths or URLs
	 */
	public static final int TYPE_FILE_LIST = 8;

	/**
	 * the setting is a semicolon-separated list of path argument groups
	 */
	public static final int TYPE_PATH_LIST = 9;

	/**
	 * the setting is a file path or URL, processed like
	 * {@link #TYPE_FILE_LIST}
	 */
	public static final int TYPE_FILE = 10;

	/** the value is a date */
	public static final int TYPE_DATE = 11;

	public static final int MODE_PLAIN = 0;

	public static final int MODE_TRIMMED = 1;

	public static final int MODE_LIST = 2;

	public static final int MODE_FILE = 3;

	public static final int MODE_DIRECTORY = 4;

	public static final int MODE_DATED = 5;

	/**
	 * Kind 16 has no case of its own in applyOption, so the default branch always sets flag 16,
	 * whatever the value.
	 */
	public static final OptionAttribute OPT_REQUIRED = new OptionAttribute(16);

	/**
	 * Kinds 32, 64, 128, 256 and 512 go through setFlag with their Boolean value, so a false value
	 * clears the flag.
	 */
	public static final OptionAttribute OPT_TRIM = new OptionAttribute(32, true);

	/**
	 * the setting employs a DocumentSource store as its storage of current
	 * value
	 */
	public static final OptionAttribute OPT_USE_STORE = new OptionAttribute(128, true);

	public static final OptionAttribute OPT_ABSOLUTE = new OptionAttribute(64, true);

	public static final OptionAttribute OPT_READ_ONLY = new OptionAttribute(256, true);

	public static final OptionAttribute OPT_HIDDEN = new OptionAttribute(512, true);

	/** choice values are formatted and parsed as numeric codes, not labels */
	public static final OptionAttribute OPT_SHOW_CODES = new OptionAttribute(1024);

	/**
	 * the file or directory paths are stored relative to the document source
	 * base path
	 */
	public static final OptionAttribute OPT_RELATIVE = new OptionAttribute(2048);

	/**
	 * Kinds 192 (128 + 64) and 144 (128 + 16) also reach the default branch of applyOption, which
	 * sets both bits in one call.
	 */
	public static final OptionAttribute OPT_CACHED = new OptionAttribute(4096);

	/** sets the default value to <code>true</code> */
	public static final OptionAttribute OPT_FLOAT_ONLY = new OptionAttribute(2, true);

	/** sets the default value to Color.black */
	public static final OptionAttribute OPT_DEFAULT_BLACK = new OptionAttribute(2, Color.black);

	/** sets the default value to ArrayUtil.ZERO */
	public static final OptionAttribute OPT_DEFAULT_STANDARD = new OptionAttribute(2, ArrayUtil.ZERO);

	/** sets the default value to ArrayUtil.ALTERNATE_PRESET */
	public static final OptionAttribute OPT_DEFAULT_ALTERNATE = new OptionAttribute(2, ArrayUtil.ALTERNATE_PRESET);

	/** combines the flags of OPT_USE_STORE and OPT_ABSOLUTE */
	public static final OptionAttribute OPT_STORED_ABSOLUTE = new OptionAttribute(192);

	/** combines the flags of OPT_USE_STORE and OPT_REQUIRED */
	public static final OptionAttribute OPT_STORED_REQUIRED = new OptionAttribute(144);

	/** generation ordinal, for keeping the setting ordering */
	int ordinal;

	/** primary sort order */
	int sortOrder = 0;

	/** document source associated with this parameter */
	private DocumentSource owner = null;

	/** setting type */
	private int type;

	/** setting size */
	private int size = 0;

	/** setting flags */
	private int flags = 0;

	/** user value (optional) */
	protected Object userValue = null;

	/** default value */
	private Object defaultValue;

	/** choice values */
	private Object[] choices = null;

	/** individual codes for the choice values */
	private int[] codes = null;

	/** value labels */
	private String[] labels = null;

	/** names for the choice values */
	private String[] names = null;

	/** defined values (optional) */
	private String[] allowedValues = null;

	/** setting attributes */
	private HashMap attributes = null;

	/** setting label */
	private String label = null;

	/**
	 * Leaves type 0 (TYPE_STRING) and a null default value.
	 */
	protected Setting() {
	}

	/**
	 * Creates a Setting with the argument specifications. Default value is
	 * initialized to an "empty" value.
	 *
	 * @param code numeric code identifying the setting
	 * @param name name identifying the setting
	 * @param type setting value type
	 */
	public Setting(int code, String name, int type) {
		init(code, name, type, 0, null);
	}

	/**
	 * Creates a Setting with the argument specifications. Default value is
	 * initialized to an "empty" value.
	 *
	 * @param name name identifying the setting
	 * @param type setting value type
	 */
	public Setting(String name, int type) {
		init(0, name, type, 0, null);
	}

	/**
	 * Creates a Setting with the argument specifications. Default value is
	 * initialized to an "empty" value.
	 *
	 * @param name name identifying the setting
	 * @param type setting value type
	 * @param opt the initial option
	 */
	public Setting(String name, int type, OptionAttribute opt) {
		init(0, name, type, 0, new OptionAttribute[] { opt });
	}

	public Setting(String name, int type, OptionAttribute opt1, OptionAttribute opt2) {
		// applyOptions walks the array from the end, so opt1 is applied last and wins when both
		// set the same property.
		init(0, name, type, 0, new OptionAttribute[] { opt1, opt2 });
	}

	/**
	 * Creates a Setting with the argument specifications. Default value is
	 * initialized to an "empty" value.
	 *
	 * @param name name identifying the setting
	 * @param type setting value type
	 * @param size the setting size (as appropriate)
	 * @param opt the initial option
	 */
	public Setting(String name, int type, int size, OptionAttribute opt) {
		// A kind 1 option can still override the size given here.
		init(0, name, type, size, new OptionAttribute[] { opt });
	}

	/**
	 * Constructor for a choice setting. A choice setting contains numeric codes
	 * for the values and matching labels.
	 *
	 * @param name
	 * @param codes
	 * @param labels
	 */
	public Setting(String name, int[] codes, String[] labels) {
		initChoices(0, name, codes, labels, 0, null);
	}

	/**
	 * Constructor for a string choice setting with an option.
	 *
	 * @param name
	 * @param values
	 * @param opt
	 */
	public Setting(String name, String[] values, OptionAttribute opt) {
		initStrings(0, name, values, new OptionAttribute[] { opt });
	}

	/**
	 * Constructor for a string choice setting
	 *
	 * @param name
	 * @param values
	 */
	public Setting(String name, String[] values) {
		initStrings(0, name, values, null);
	}

	/**
	 * Constructor for a string choice setting
	 *
	 * @param code
	 * @param name
	 * @param values
	 */
	public Setting(int code, String name, String[] values) {
		initStrings(code, name, values, null);
	}

	protected Setting(Setting o) {
		super(o);
		ordinal = o.ordinal;
		sortOrder = o.sortOrder;
		type = o.type;
		size = o.size;
		flags = o.flags;
		userValue = o.userValue;
		defaultValue = o.defaultValue;
		// Arrays and the attributes map are shared with the source, so an attribute put into an
		// existing map is seen by both copies.
		choices = o.choices;
		codes = o.codes;
		labels = o.labels;
		names = o.names;
		allowedValues = o.allowedValues;
		attributes = o.attributes;
		label = o.label;
	}

	protected void init(int code, String name, int type, int size, OptionAttribute[] opts) {
		this.code = code;
		this.name = name;
		this.type = type;
		this.size = size;

		// type must already be assigned, because the empty default depends on it. Options come
		// after it so a kind 2 option can replace that default.
		setDefaultValue(null);
		applyOptions(opts);
	}

	/**
	 * Inits a choice setting. The labels also serve as the choice names.
	 *
	 * @param code
	 * @param name
	 * @param codes
	 * @param labels matching labels
	 * @param size
	 * @param opts
	 */
	protected void initChoices(int code, String name, int[] codes, String[] labels, int size, OptionAttribute[] opts) {
		this.code = code;
		this.name = name;
		this.type = TYPE_CHOICE;
		this.size = size;

		// codes and labels are kept by reference and must be parallel, with index i of one
		// matching index i of the other.
		this.codes = codes;
		this.labels = labels;
		this.names = labels;

		// codes must not be empty, or this throws ArrayIndexOutOfBoundsException.
		this.defaultValue = new Integer(codes[0]); // default choice is first

		applyOptions(opts);
	}

	protected void initStrings(int code, String name, String[] values, OptionAttribute[] opts) {
		this.code = code;
		this.name = name;
		this.type = TYPE_STRING_CHOICE;
		this.allowedValues = values;

		// An empty value list gives an empty-string default instead of failing.
		this.defaultValue = (values.length > 0 ? values[0] : StringUtils.EMPTY);

		applyOptions(opts);
	}

	public Object clone() {
		return new Setting(this);
	}

	public String toString() {
		// Reads userValue directly, so with flag 0x80 the store is ignored and the default is
		// shown.
		return formatValue(userValue != null ? userValue : defaultValue);
	}

	public int compareTo(Object o) {
		// Orders by sortOrder, then by ordinal, so equal sortOrders keep generation order.
		// Example: ordinals 3 and 5 give -2.
		int res = sortOrder - ((Setting) o).sortOrder;
		return (res != 0 ? res : ordinal - ((Setting) o).ordinal);
	}

	/** sets the document source associated with this setting */
	void setOwner(DocumentSource o) {
		this.owner = o;
	}

	public void setDefaultValue(Object value) {
		if (value != null) {
			// simplify string values, at least for top level
			if (this.type == TYPE_STRING) {
				// Only flags already set at call time apply, and trimming (0x2000) takes
				// precedence over whitespace normalization (0x4000).
				if ((flags & 0x2000) != 0) {
					value = value.toString().trim();
				} else if ((flags & 0x4000) != 0) {
					value = StringUtils.reflowParagraphs(value.toString());
				}
			}
			this.defaultValue = value;
		} else {
			// A null value restores the type's empty default.
			this.defaultValue = defaultForType();
		}
	}

	protected Object defaultForType() {
		Object value = null;

		// TYPE_CHOICE and TYPE_DATE get null here; initChoices sets its own default.
		switch (type) {
		case TYPE_FILE_LIST:
		case TYPE_PATH_LIST:
		case TYPE_STRING:
		case TYPE_STRING_CHOICE:
		case TYPE_TEXT:
		case TYPE_FILE:
			value = StringUtils.EMPTY;
			break;
		case TYPE_FLOAT:
			value = ArrayUtil.ZERO_FLOAT;
			break;
		case TYPE_INT:
			value = ArrayUtil.ZERO;
			break;
		case TYPE_BOOLEAN:
			value = Boolean.FALSE;
			break;
		case TYPE_COLOR:
			value = Color.white;
			break;
		}

		return value;
	}

	/** adds setting properties using applyOption to each argument */
	public void applyOptions(OptionAttribute[] opts) {
		if (opts == null) {
			return;
		}

		int i = opts.length;
		while (--i >= 0) {
			applyOption(opts[i]);
		}
	}

	/**
	 * Applies setting options to the receiver. Numeric setting attributes
	 * require an Number argument, string attributes a String argument, and
	 * named boolean attributes a Boolean argument to `value'. Boolean flags
	 * require no argument.
	 */
	public void applyOption(OptionAttribute opt) {
		// Kinds 1 to 6 set properties. The listed Boolean kinds need a Boolean value, and any
		// other kind is used as flag bits and set.
		switch (opt.kind) {
		case 1: // size
			// opt.value must be a Number.
			size = ((Number) opt.value).intValue();
			break;
		case 2: // default value
			setDefaultValue(opt.value);
			break;
		case 3: // choice values
			choices = opt.values;
			break;
		case 4: // choice names
			names = (String[]) opt.values;
			break;
		case 5: // attributes
			// A single entry comes in value; otherwise the array in values is applied from last to
			// first, so for a repeated key the first entry wins.
			if (opt.value != null) {
				final ConfigEntry e = (ConfigEntry) opt.value;

				putAttribute(e.key, e.value);
			} else {
				final ConfigEntry[] e = (ConfigEntry[]) opt.values;
				int i = e.length;

				while (--i >= 0) {
					putAttribute(e[i].key, e[i].value);
				}
			}
			break;
		case 6: // label
			label = (String) opt.value;
			break;
		case 32:
		case 64:
		case 128:
		case 256:
		case 512:
			setFlag(opt.kind, ((Boolean) opt.value).booleanValue());
			break;
		default:
			setFlag(opt.kind, true);
			break;
		}
	}

	/** sets this setting's specific flag to `value' */
	public void setFlag(int flag, boolean value) {
		// flag may hold several bits, and all of them are set or cleared together.
		if (value) {
			flags |= flag;
		} else {
			flags &= ~flag;
		}
	}

	/** returns true if the setting has `flag' set */
	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	/** sets a setting attribute */
	private void putAttribute(String key, Object value) {
		// The map is created on the first put.
		if (attributes == null) {
			attributes = new HashMap();
		}

		attributes.put(key, value);
	}

	/** returns a setting attribute */
	public Object getAttribute(String key) {
		return (attributes != null ? attributes.get(key) : null);
	}



	/** returns the setting type */
	public int getType() {
		return this.type;
	}

	/** returns the setting size */
	public int getSize() {
		return this.size;
	}

	/** returns the setting label */
	public String getLabel() {
		return this.label;
	}

	/** returns true if choice values are set */
	public boolean hasChoices() {
		return this.choices != null;
	}

	/** returns available choice values */
	public Object[] getChoices() {
		return this.choices;
	}

	/** returns available choice codes */
	public int[] getCodes() {
		return this.codes;
	}

	/** returns literal names for available choices */
	public String[] getNames() {
		return this.names;
	}

	/** returns a choice's literal name */
	public String getNameForCode(int code) {
		int index = indexOfCode(code);

		// An unknown code gives an empty string. codes must be set, which only choice settings do.
		return (index >= 0 ? names[index] : StringUtils.EMPTY);
	}

	/** returns available allowed value list */
	public String[] getAllowedValues() {
		// Never returns null.
		return (allowedValues != null ? allowedValues : StringUtils.EMPTY_ARRAY);
	}

	/** sets the value allowed value list */
	public void setAllowedValues(String[] values) {
		allowedValues = values;

		// ensure that current value and default value are still allowed values;
		// if not, set to appropriate values
		if (indexOfAllowedValue(defaultValue) < 0) {
			// values must not be null here.
			defaultValue = (values.length > 0 ? values[0] : StringUtils.EMPTY);
		}

		// Only userValue is checked; with flag 0x80 the store value is left as is.
		if (indexOfAllowedValue(userValue) < 0) {
			userValue = null;
		}
	}

	/** returns the choice's index corresponding to code, or -1 */
	public int indexOfCode(int code) {
		int index = -1;
		int i = codes.length;

		// The scan runs from the end, so with duplicate codes the highest index is returned.
		while (--i >= 0) {
			if (codes[i] == code) {
				index = i;
				break;
			}
		}

		return index;
	}

	/** returns the choice's index corresponding to value, or -1 */
	public int indexOfValueCode(Object value) {
		// value must be a non-null Number, because it is cast and unboxed.
		return indexOfCode(((Number) value).intValue());
	}

	/**
	 * returns the allowed value index corresponding to value, or -1
	 * (case-sensitive)
	 */
	public int indexOfAllowedValue(Object value) {
		int index = -1;
		if (allowedValues == null) {
			return index;
		}

		int i = allowedValues.length;
		while (--i >= 0) {
			// Comparison uses equals, so it is case-sensitive and a null value never matches.
			if (allowedValues[i].equals(value)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * returns the assigned value without the default, from the document store
	 * if one is used
	 */
	public Object getStoredValue() {
		// Flag 0x80 reads from the owner by code, so setOwner must have been called.
		return ((flags & 0x80) != 0 ? owner.getNewValue(code) : userValue);
	}

	/** returns the default value */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/** returns the assigned item value, or the default if it's not set */
	public Object getValue() {
		Object value = ((flags & 0x80) != 0 ? owner.getNewValue(code) : userValue);

		// A null from either source falls back to the default value.
		return (value != null ? value : defaultValue);
	}

	/**
	 * Sets the value of the receiving parameter, normalizing it according to
	 * the setting type. Values not valid for choice settings are replaced by
	 * null.
	 */
	public void setValue(Object value) {
		switch (type) {
		case TYPE_STRING: {
			if (value != null) {
				String text = value.toString();

				// Applies only to non-null values. With flag 0x8000, a string that becomes empty
				// is stored as null, which unsets it.
				if ((flags & 0x2000) != 0) {
					text = text.trim();
				} else if ((flags & 0x4000) != 0) {
					text = StringUtils.reflowParagraphs(text);
				}

				if ((flags & 0x8000) != 0 && text.length() == 0) {
					text = null;
				}

				value = text;
			}

			break;
		}
		case TYPE_CHOICE:
			// Codes not in the list, like values outside allowedValues below, are stored as null.
			if (value != null && indexOfValueCode(value) < 0) {
				value = null;
			}
			break;
		case TYPE_STRING_CHOICE:
			if (indexOfAllowedValue(value) < 0) {
				value = null;
			}
			break;
		case TYPE_DATE:
			// With flag 0x10000, a null date is replaced by the current time.
			if (value == null && (flags & 0x10000) != 0) {
				value = new Date();
			}
			break;
		}

		// The normalized value goes either to the store or to userValue, never to both.
		if ((flags & 0x80) != 0) {
			owner.setNewValue(code, value);
		} else {
			userValue = value;
		}
	}

	/** clears the setting value */
	public void clearValue() {
		if ((flags & 0x80) != 0) {
			owner.setNewValue(code, null);
		} else {
			userValue = null;
		}
	}

	/** checks to see if a value is set on the receiver */
	public boolean hasValue() {
		if ((flags & 0x80) != 0) {
			return owner.hasNewValue(code);
		}

		return (userValue != null);
	}

	/*
	 * returns a setting value formatted as a string value
	 */
	public String formatValue(Object value) {
		String result;

		// A null value formats as an empty string for every type.
		if (value == null) {
			return StringUtils.EMPTY;
		}

		switch (type) {
		case TYPE_FLOAT:
			result = StringUtils.floatToString(((Number) value).floatValue());
			break;

		case TYPE_COLOR:
			result = SwingUtils.toHexWithHash((Color) value);
			break;

		case TYPE_CHOICE: {
			int code = ((Number) value).intValue();
			int index = indexOfValueCode(value);

			if (index >= 0) {
				// Flag 0x400 writes the numeric code instead of the label; an unknown code formats
				// as an empty string.
				result = ((flags & 0x400) != 0 ? String.valueOf(code) : labels[index]);
			} else {
				result = StringUtils.EMPTY;
			}

			break;
		}

		case TYPE_STRING_CHOICE:
			result = (indexOfAllowedValue(value) >= 0 ? (String) value : StringUtils.EMPTY);
			break;

		case TYPE_INT:
			result = String.valueOf(((Number) value).intValue());
			break;

		case TYPE_FILE_LIST:
		case TYPE_FILE: {
			StringBuffer sb = new StringBuffer();
			String item;
			// The false argument keeps empty items, as in PropertyStore.splitValues.
			Enumeration files = StringUtils.splitOnChar((String)value, ';', false).elements();
			while (files.hasMoreElements()) {
				item = (String)files.nextElement();
				// A quoted item keeps only its first parsed argument.
				if (item.indexOf('"') >= 0) {
					String[] args = FileUtil.parseArguments(item);
					item = (args.length > 0 ? args[0] : StringUtils.EMPTY);
				}

				// URLs, resources and blank items pass through unchanged. File paths are written
				// with '/' separators, so "docs\a.txt" becomes "docs/a.txt" where the separator is
				// '\'.
				if (StringUtils.isNotBlank(item) && !FileUtil.isUrlOrResource(item)) {
					if ((flags & 0x800) != 0) {
						item = FileUtil.relativePath(this.owner.getBasePath(), item);
					}

					item = item.replace(File.separatorChar, '/');
				}

				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(item);
			}

			result = sb.toString();
			break;
		}

		case TYPE_PATH_LIST: {
			StringBuffer sb = new StringBuffer();
			String[] parts;
			Enumeration items = StringUtils.splitOnChar((String)value, ';', false).elements();
			while (items.hasMoreElements()) {
				parts = FileUtil.parseArguments((String)items.nextElement());
				if (parts.length > 0) {
					// Every argument of a group is converted, and groups that parse to no
					// arguments are dropped.
					int i = parts.length;
					while (--i >= 0) {
						String item = parts[i];
						if (!FileUtil.isUrlOrResource(item)) {
							if ((flags & 0x800) != 0) {
								item = FileUtil.relativePath(owner.getBasePath(), item);
							}

							parts[i] = item.replace(File.separatorChar, '/');
						}
					}

					if (sb.length() > 0) {
						sb.append(';');
					}
					sb.append(FileUtil.joinArguments(parts));
				}
			}

			result = sb.toString();
			break;
		}

		case TYPE_DATE:
			// Needs an owner for its date format.
			result = (value != null ? owner.getDateFormat().format((Date) value) : StringUtils.EMPTY);
			break;
		default:
			// Covers TYPE_STRING, TYPE_TEXT and TYPE_BOOLEAN.
			result = value.toString();
			break;
		}

		return result;
	}

	/** parses argument string, and returns value suitable for this setting */
	public Object parseValue(String text) {
		Object value = null;

		switch (type) {
		case TYPE_BOOLEAN:
			// Only "true" in any case gives TRUE; any other text gives FALSE.
			value = Boolean.valueOf(text);
			break;

		case TYPE_COLOR:
			try {
				// Any parse failure yields null, as for the numeric types below.
				value = SwingUtils.parseColor(text);
			} catch (Exception ex) {
			}
			break;

		case TYPE_INT:
			try {
				value = Integer.valueOf(text);
			} catch (NumberFormatException ex) {
			}
			break;

		case TYPE_FLOAT:
			try {
				value = Float.valueOf(text);
			} catch (NumberFormatException ex) {
			}
			break;

		case TYPE_CHOICE: {
			int code = -1;
			int index = -1;

			// Labels match case-insensitively, and with duplicate labels the highest index wins.
			// With flag 0x400 the text must be a listed numeric code. Anything else yields null.
			if ((flags & 0x400) == 0) {
				for (int i = labels.length; --i >= 0;) {
					if (text.equalsIgnoreCase(labels[i])) {
						index = i;
						break;
					}
				}
			} else {
				try {
					code = Integer.valueOf(text).intValue();

					index = indexOfValueCode(new Integer(code));
				} catch (NumberFormatException ex) {
				}
			}

			if (index >= 0) {
				value = new Integer(codes[index]);
			}

			break;
		}

		case TYPE_FILE_LIST:
		case TYPE_FILE: {
			StringBuffer sb = new StringBuffer();
			String item;
			Enumeration files = StringUtils.splitOnChar(text, ';', false).elements();
			while (files.hasMoreElements()) {
				item = (String)files.nextElement();
				if (item.indexOf('"') >= 0) {
					String[] args = FileUtil.parseArguments(item);
					item = (args.length > 0 ? args[0] : StringUtils.EMPTY);
				}

				if (StringUtils.isNotBlank(item) && !FileUtil.isUrlOrResource(item)) {
					// This reverses formatValue: '/' becomes the platform separator, then the path
					// is resolved against the base path when flag 0x800 is set.
					item = item.replace('/', File.separatorChar);

					if ((flags & 0x800) != 0) {
						item = FileUtil.resolvePath(owner.getBasePath(), item);
					}
				}

				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(item);
			}

			value = sb.toString();
			break;
		}

		case TYPE_PATH_LIST: {
			StringBuffer sb = new StringBuffer();
			String[] parts;
			String item;
			Enumeration items = StringUtils.splitOnChar(text, ';', false).elements();
			while (items.hasMoreElements()) {
				parts = FileUtil.parseArguments((String)items.nextElement());
				if (parts.length > 0) {
					int i = parts.length;
					while (--i >= 0) {
						item = parts[i];
						if (!FileUtil.isUrlOrResource(item)) {
							item = item.replace('/', File.separatorChar);

							if ((flags & 0x800) != 0) {
								item = FileUtil.resolvePath(owner.getBasePath(), item);
							}

							parts[i] = item;
						}
					}

					if (sb.length() > 0) {
						sb.append(';');
					}
					sb.append(FileUtil.joinArguments(parts));
				}
			}

			value = sb.toString();
			break;
		}

		case TYPE_STRING:
		case TYPE_TEXT:
		case TYPE_STRING_CHOICE:
			// Passed through as is; trimming and choice checks happen in setValue.
			value = text;
			break;

		case TYPE_DATE:
			try {
				// Needs an owner; unparsable text yields null.
				value = this.owner.getDateFormat().parse(text);
			} catch (ParseException ex) {
			}
			break;

		default:
			value = null;
			break;
		}

		return value;
	}
}
