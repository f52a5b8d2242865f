/*
 * Gives style entries and string keys class names made of the prefix and a 1-based counter, and
 * writes one rule per entry in the order first seen.
 */
package com.syrenix.html;

import com.syrenix.render.QueryContext;

import java.util.HashMap;
import java.util.Vector;

final class StyleRegistry extends HashMap
{
	private SharedStyles owner;
	private String prefix;
	private Vector entries = new Vector();

	StyleRegistry(SharedStyles owner, String prefix)
	{
		this.owner = owner;
		this.prefix = prefix;
	}

	public void clear()
	{
		super.clear();
		entries.clear();
	}

	/**
	 * An equal entry, by the map's equality, gets the first entry's name; a new entry is stored as
	 * itself, named prefix plus size()+1, and attached to the owner.
	 */
	StyleEntry register(StyleEntry item)
	{
		StyleEntry found = (StyleEntry) get(item);
		if (found == null)
		{
			item.className = new StringBuffer().append(prefix).append(
					String.valueOf(size() + 1)).toString();
			put(item, item);
			entries.add(item);
			item.attach(owner);
			found = item;
		}
		return found;
	}

	String nameOf(StyleEntry item)
	{
		return register(item).className;
	}

	String keyName(String key)
	{
		String name = (String) get(key);
		if (name == null)
		{
			name = new StringBuffer().append(prefix).append(
					String.valueOf(size() + 1)).toString();
			put(key, name);
			entries.add(key);
		}
		return name;
	}

	/**
	 * Rule N takes entries[N-1], whose toString gives the body, so the map and the list must stay
	 * the same length.
	 */
	void writeRules(QueryContext context)
	{
		int size = size();
		for (int index = 0; index < size; index++)
		{
			context.writeFormatted(".%1%%2% { %3% }", prefix, String.valueOf(index + 1),
					entries.get(index).toString());
		}
	}
}
