package com.syrenix.expr;

import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

/**
 * Represents an abstract declared function/method.
 */

abstract class FunctionDescriptor
{
	protected FunctionRegistry owner;
	protected String name;

	// parameter types of this function:
	private Class[] paramTypes;

	// the argument types last passed to setArgTypes(); the properties
	// are reloaded only when they change
	private Class[] cachedArgTypes = null;

	private URL[] docUrls = null;
	private String docText = null;

	// Constructor:
	FunctionDescriptor(FunctionRegistry owner, String name, Class[] paramTypes)
	{
		this.owner = owner;
		this.name = name;
		// Null or empty parameter lists fall back to the registry's shared contextTypes array;
		// this class only reassigns paramTypes and never writes into it.
		this.paramTypes = paramTypes == null || paramTypes.length <= 0 ? FunctionRegistry.contextTypes : paramTypes;
	}

	public String getName()
	{
		return name;
	}

	public Class[] getParamTypes()
	{
		return paramTypes;
	}

	// Object interface methods:

	public boolean equals(Object o)
	{
		// Expects a FunctionDescriptor; FunctionOverload.equals checks the type before delegating
		// here.
		FunctionDescriptor other = (FunctionDescriptor)o;
		if (!name.equals(other.name))
			return false;
		if (paramTypes.length != other.paramTypes.length)
			return false;
		for (int i = paramTypes.length; --i >= 0;)
		{
			if (paramTypes[i] != other.paramTypes[i])
				return false;
		}
		return true;
	}

	// Methods:

	boolean acceptsArgs(Class[] argTypes)
	{
		// Counts the parameters matched by at least one argument in any position; one argument may
		// satisfy several parameters. For example, params {Number, Object} with args {Integer}
		// give count 2, so the result is true.
		int count = 0;
		for (int i = paramTypes.length; --i >= 0;)
		{
			Class paramType = paramTypes[i];
			for (int j = argTypes.length; --j >= 0;)
			{
				if (paramType.isAssignableFrom(argTypes[j]))
				{
					count++;
					break;
				}
			}
		}
		return paramTypes.length == count;
	}

	// merges the given parameter types with this function's ones;
	// the types of the shorter sequence not assignable to any type
	// of the longer sequence are appended to the longer one

	void mergeParamTypes(Class[] params)
	{
		Class[] shorterSeq, longerSeq;
		// On equal lengths the given params count as the shorter sequence.
		if (params.length <= paramTypes.length)
		{
			shorterSeq = params;
			longerSeq = paramTypes;
		}
		else
		{
			shorterSeq = paramTypes;
			longerSeq = params;
		}

		Vector added = null;
		next_param: for (int i = shorterSeq.length; --i >= 0;)
		{
			Class p = shorterSeq[i];
			for (int j = longerSeq.length; --j >= 0;)
			{
				if (longerSeq[j].isAssignableFrom(p))
					continue next_param;
			}
			if (added == null)
				added = new Vector();
			added.add(p);
		}
		// The result is the longer sequence in its order, followed by the added types. For
		// example, {Object} merged with {String, Integer} gives {String, Integer, Object}.
		if (added != null) // some parameter types are added
		{
			paramTypes = new Class[longerSeq.length + added.size()];
			int n = paramTypes.length;
			for (int i = added.size(); --i >= 0;)
			{
				paramTypes[--n] = (Class)added.get(i);
			}
			for (int i = longerSeq.length; --i >= 0;)
			{
				paramTypes[--n] = longerSeq[i];
			}
		}
		else
			paramTypes = longerSeq;
	}

	/**
	 * Sets the actual arguments' types.
	 */
	final void setArgTypes(Class[] argArgs)
	{
		// Compares by reference, so an equal but distinct array still triggers a reload.
		if (cachedArgTypes != argArgs)
		{
			loadProperties(owner.matchingCategories(argArgs));
			cachedArgTypes = argArgs;
		}
	}

	/**
	 * Loads the function's properties in all matching categories.
	 */
	protected abstract void loadProperties(Vector categories);

	protected void loadDocEntries(HashMap properties, String prefix)
	{
		// Only entries that are present overwrite; missing ones keep the values from an earlier
		// category or an earlier load.
		URL[] urls = (URL[])properties.get(prefix + ".doc.url");
		if (urls != null)
			docUrls = urls;

		String doc = (String)properties.get(prefix + ".doc");
		if (doc != null)
		{
			docText = doc;
		}
	}

	/**
	 * Gets the array of the full references to be documented.
	 */
	public URL[] getDocUrls(Class[] argArgs)
	{
		setArgTypes(argArgs);
		return docUrls;
	}

	/**
	 * Gets the inline (direct) documentation text.
	 */
	public String getDocText(Class[] argArgs)
	{
		setArgTypes(argArgs);
		String docText2;
		// URL contents are appended after the inline text; with neither, the result is an empty
		// string.
		if (docUrls != null)
		{
			StringBuffer text = new StringBuffer();
			if (docText != null)
				text.append(docText);
			docText2 = FileUtils.appendUrlContentsParagraphs(text, docUrls).toString();
		}
		else
			docText2 = docText != null ? docText : StringUtils.EMPTY;
		return docText2;
	}
}
