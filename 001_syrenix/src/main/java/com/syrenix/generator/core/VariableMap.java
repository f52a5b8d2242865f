package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.ArgumentNormalizer;
import com.syrenix.parser.TypeNames;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Maps variable names to values. A null value is stored as ArrayUtil.NULL_VALUE, so a null
 * from get() always means the name is absent.
 */
public class VariableMap extends HashMap {
	VariableMap() {
		super();
	}

	/**
	 * Returns the previous value, or null if there was none or it was null. Null is stored as the
	 * sentinel so the name still counts as defined.
	 */
	public final Object putVariable(String name, Object value) {
		if (value != null) {
			ArgumentNormalizer.disposeObject(value);
			value = put(name, value);
		} else
			value = put(name, ArrayUtil.NULL_VALUE);

		// The sentinel is never returned to callers; it is turned back into null.
		return value == ArrayUtil.NULL_VALUE ? null : value;
	}

	public final Object getVariable(String name)
		throws GeneratorException {

		// Because nulls are stored as the sentinel, a null here can only mean the name is not
		// defined.
		Object obj = get(name);
		if (obj == null) {
			// An empty name is shown as "???" so the message never ends in empty quotes.
			throw new GeneratorException(
				StringUtils.format(
					"No such variable: '%1%'",
					name.length() > 0 ? name : "???"));
		}

		return obj == ArrayUtil.NULL_VALUE ? null : obj;
	}

	/*****************************************************************************
	  Checks whether a variable with specified name exists.
	  @param name Variable name
	  @return true if the variable exists
	 *****************************************************************************
	*/

	public final boolean hasVariable(String name) {
		// Also true for variables that were set to null, since they hold the sentinel.
		return containsKey(name);
	}

	/*****************************************************************************
	  Removes a variable by name.
	  @param name Name of the variable to remove
	 *****************************************************************************
	*/

	public final boolean removeVariable(String name) {
		// return value indicates if value was mapped to name
		return remove(name) != null;
	}

	/*****************************************************************************
	  Removes the variables whose names start with the specified prefix
	  (all variables, if the prefix is null or empty).
	  @param prefix Prefix of the names of the variables to remove
	  @return Number of removed variables
	 *****************************************************************************
	*/
	public final int clearByPrefix(String prefix) {
		if (prefix != null && prefix.length() > 0) {
			int count = 0;
			// Removal goes through the iterator so the key set can be changed while it is being
			// walked.
			var it = keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (key.startsWith(prefix)) {
					it.remove();
					++count;
				}
			}
			return count;
		}
		// Clear all variables
		int count = size();
		// The count is taken before clearing, so it reflects what was removed.
		clear();
		return count;
	}

	final void clearAll() {
		clear();
	}

	/**
	 * Creates a String describing all defined variables.
	 * @param prefix Optional prefix of variable names to include
	 * @return String describing the variables
	 *
	 */
	public final String describeVariables(String prefix) {
		// Builds one line per variable, sorted by name, as "name={null}" or "name={Type: value}".
		// No line break follows the last line.
		Vector names = new Vector(size());
		if (prefix != null && prefix.length() > 0) {
		    // Filter by 'prefix'
			Iterator it = keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (key.startsWith(prefix))
					names.add(key);
			}
		} else {
			Iterator it = keySet().iterator();
			while (it.hasNext())
				names.add(it.next());
		}

		Collections.sort(names);
		StringWriter sw = new StringWriter();
		@SuppressWarnings("resource")
		PrintWriter pw = new PrintWriter(sw);
		int count = names.size();
		for (int i = 0; i < count; ++i) {
			String key = (String) names.get(i);
			Object value = get(key);
			// Line breaks go only between entries, so an empty map yields "".
			if (i > 0)
				pw.println();
			if (value == ArrayUtil.NULL_VALUE)
				pw.print(StringUtils.format("%1%={null}", key));
			else {
				pw.print(
					StringUtils.format(
						"%1%={%2%: %3%}",
						key,
						TypeNames.simpleTypeName(value.getClass()),
						value.toString()));
			}
		}
		return sw.toString();
	}
}
