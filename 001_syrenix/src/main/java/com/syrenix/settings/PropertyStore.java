package com.syrenix.settings;

import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Data source for keeping its values in a properties file. A PropertyStore
 * instance is tied to one particular property file.
 */
public class PropertyStore extends DocumentSource {
	/** separator used when processing list values */
	private static final char SEPARATOR = ';';

	/** file path for the properties file */
	private String filePath;

	/** contained properties instance */
	protected MultiValueProperties properties = new MultiValueProperties();

	/**
	 * if enabled, only set values are saved and they are read from
	 * Setting.getStoredValue() instead of getValueByName()
	 */
	protected boolean useStoredValues = false;

	public PropertyStore() {
	}

	public PropertyStore(Setting[] settings) {
		super(settings);
	}

	public PropertyStore(Setting[] settings, String path) {
		super(settings);
		setFile(path);
	}

	/** sets the property source file */
	public void setFile(String path) {
		this.filePath = path;
		// The base path is the properties file's parent directory; settings with flag 0x800
		// resolve and relativize file paths against it.
		setBasePath((new File(path)).getParent());
	}

	public String getFile() {
		return filePath;
	}

	/**
	 * returns the contained property repository
	 */
	public MultiValueProperties getProperties() {
		return this.properties;
	}

	/**
	 * Loads data from the source file. All properties are first unset in the
	 * source repository.
	 * 
	 */
	public void load() {
		// Cleared first so keys that are no longer in the file do not survive a reload.
		properties.clear();

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(filePath);

			// A missing or unreadable file is ignored. Properties stay empty and no setting is
			// changed, so settings keep whatever values they held before.
			properties.load(fis);
		} catch (IOException ex) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}
		}

		String name;
		Setting p;
		for (Enumeration enm = properties.propertyNames(); enm
			.hasMoreElements();) {
			name = (String)enm.nextElement();
			// Keys with no matching setting are skipped here but stay in properties, so save()
			// writes them back unchanged.
			p = getItemByName(name);

			if (p != null) {
				// Loading goes through parseValue and then setValue, so trimming and choice
				// validation also apply to values read from the file. An unparsable entry becomes
				// null, which means unset.
				p.setValue(p.parseValue(properties.getProperty(name)));
			}
		}
	}

	/**
	 * Saves data to the source file.
	 */
	public void save() {
		Object value;

		for (Setting item : (Collection<Setting>) getItems()) {
			if (useStoredValues) {
				// Unset settings are skipped, but any entry they already have in properties from
				// an earlier load or save is still written.
				if (!item.hasValue())
					continue;

				value = item.getStoredValue();
			} else {
				// getValueByName may fall back to the default, so without useStoredValues every
				// setting is written, including defaults.
				value = getValueByName(item.getName());
			}

			properties.put(item.getName(), item.formatValue(value));
		}

		try {
			// Write failures are silently ignored.
			properties.storeToPath(filePath);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the source property value as a string vector, splitting the
	 * source by separator
	 * 
	 * @param name setting name
	 * @param includeEmpty include empty values
	 */
	public Vector splitValues(String name, boolean includeEmpty) {
		// splitOnChar takes a flag for dropping empty items, which is the inverse of includeEmpty.
		return StringUtils.splitOnChar(getStringByName(name), SEPARATOR, !includeEmpty);
	}

	/**
	 * Calls splitValues with empty values omitted
	 * 
	 */
	public Vector getValues(String name) {
		return splitValues(name, false);
	}

	/**
	 * Sets the set of values as a list of values
	 * 
	 * @param name
	 * @param values
	 */
	public void setValues(String name, Vector values) {
		Setting item = getItemByName(name);

		if (item != null) {
			item.setValue(StringUtils.joinWithChar(values, SEPARATOR));
		}
	}

	/**
	 * Returns the first value in the values
	 * 
	 * @param name setting name
	 * @param includeEmpty include empty values
	 */
	public String getFirstValue(String name, boolean includeEmpty) {
		Vector v = StringUtils.splitOnChar(getStringByName(name), SEPARATOR, !includeEmpty);

		return (v.isEmpty() ? StringUtils.EMPTY : (String)v.get(0));
	}

	/**
	 * Calls getFirstValue() with includeEmpty set to false
	 */
	public String getValue(String name) {
		return getFirstValue(name, false);
	}

	/**
	 * Adds a value to the front of the values - equal items will be removed
	 * from the list
	 * 
	 * @param name
	 * @param value
	 * @param maxSize maximum amount of items stored
	 */
	public void addValue(String name, String value, int maxSize) {
		Setting item = getItemByName(name);

		if (item != null) {
			if (value == null) {
				value = StringUtils.EMPTY;
			}

			// Empty items are dropped before duplicates are removed.
			Vector v = StringUtils.splitOnChar(getStringByName(name), SEPARATOR, true);
			int origSize = v.size();
			Object checkReplace;

			int j;
			switch (item.getType()) {
			case Setting.TYPE_FILE_LIST:
			case Setting.TYPE_FILE:
				value = value.trim();

				// A blank file value leaves the list unchanged.
				if (value.length() == 0) {
					return;
				}

				// unquoted paths are compared as files; quoted values fall
				// through to plain string comparison
				if (value.indexOf('"') < 0) {
					// URLs and resources are compared as strings. File paths are resolved against
					// basePath and compared as File objects, so path equality follows the
					// platform's rules.
					checkReplace = value;

					if (!FileUtil.isUrlOrResource(value)) {
						value = FileUtil.resolvePath(basePath, value);

						checkReplace = new File(value);
					}

					for (j = v.size(); --j >= 0;) {
						final String item2 = (String)v.get(j);

						if (checkReplace.equals(FileUtil
							.isUrlOrResource(item2) ? (Object)item2
							: (Object)new File(item2))) {
							v.remove(j);
						}
					}
					// This break is reached only for unquoted values. A quoted value falls through
					// to the plain string comparison below.
					break;
				}
			default:
				// check whether the value is already in the vector, and remove
				// it if so
				for (j = v.size(); --j >= 0;) {
					if (value.equals((String)v.get(j))) {
						v.remove(j);
					}
				}
				break;
			}

			// value is now unique, so add it to the front
			v.add(0, value);

			// if the list has become larger than allowed, remove the last
			// item, if it was added
			if (v.size() > maxSize && origSize < v.size()) {
				v.remove(origSize);
			}

			// set values as a semicolon-separated list of values
			item.setValue(StringUtils.joinWithChar(v, SEPARATOR));
		}
	}
}
