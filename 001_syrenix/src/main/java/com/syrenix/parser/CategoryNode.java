/*
 * Node in a dot-keyed category tree used for documentation. load walks the TreeIndex recursively
 * from this node's key and, for each child name, reuses or creates a CategoryNode. Each child's
 * title comes from the documentation maps, and its breadcrumb is chained onto the parent's.
 * Functions are added with addFunction before load, because load sorts them along with the
 * children.
 */
package com.syrenix.parser;

import com.syrenix.ui.StringUtils;
import com.syrenix.common.TreeIndex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

//--------------------------------------------------------------------------------
public final class CategoryNode extends DocumentedElement implements Comparable
{
	private String key;
	private String title;
	private String breadcrumb = null;
	private Vector functions = new Vector();
	private Vector children = new Vector();
	private TreeIndex treeIndex;

//--------------------------------------------------------------------------------
	CategoryNode()
	{
		// Root constructor: empty key and name, and both title and breadcrumb left null.
		super(StringUtils .EMPTY);
		key = StringUtils .EMPTY;
	}

	CategoryNode(String key, String defaultTitle)
	{
		// The name is the last dotted segment, for example "math.trig" gives "trig". A key with no
		// dot gives the whole key, because lastIndexOf returns -1.
		super(key .substring(key.lastIndexOf('.')+1));
		this .key = key;
		this .title = defaultTitle;
		breadcrumb = defaultTitle;
	}

	CategoryNode(String key, Vector docMaps)
	{
		super(key .substring(key.lastIndexOf('.')+1));
		this .key = key;
		String keyPrefix = "category." + key;
		String titleKey = keyPrefix + ".title";
		// Scans the maps from last to first, so a later map's title wins; only that one map
		// supplies the documentation.
		for (int i=docMaps .size(); --i >= 0; ) {
			HashMap documentation = (HashMap) docMaps .get(i);
			if (documentation .containsKey(titleKey)) {
				title = (String) documentation .get(titleKey);
				loadDocumentation(documentation, keyPrefix);
				break;
			}
		}
		// Without a documented title, the short name is shown instead.
		if (title == null)
			title = name;
		breadcrumb = title;
	}

	public int compareTo(Object o)
	{
		return title .compareToIgnoreCase(((CategoryNode)o) .title);
	}

	public String getKey()
	{
		return key;
	}

	public String getTitle()
	{
		return title;
	}

	public String getBreadcrumb()
	{
		return breadcrumb;
	}

	void addFunction(FunctionEntry function)
	{
		functions .add(function);
	}

	public Enumeration getFunctions()
	{
		return functions .elements();
	}

	void load(TreeIndex treeIndex, Vector docMaps)
	{
		this .treeIndex = treeIndex;

		StringBuffer k = new StringBuffer();
		// At the root, the empty key yields bare child keys such as "math"; below the root, keys
		// are prefixed, as in "math.trig".
		if (key .length() > 0)
			k .append(key) .append('.');
		int prefixLength = k .length();

		for (Iterator it=treeIndex .childNames(key); it .hasNext(); ) {
			// Truncates the buffer back to the prefix so each child key is built fresh.
			k .setLength(prefixLength);
			k .append((String) it .next());
			String ck = k .toString();
			// A node already present in the index is reused, not rebuilt.
			CategoryNode child = (CategoryNode) treeIndex .get(ck);
			if (child == null) {
				child = new CategoryNode(ck, docMaps);
				treeIndex .put(ck, child);
			}
			// A root breadcrumb is null, so children of the root keep their own title. Deeper
			// nodes get paths such as "Math | Trig".
			if (breadcrumb != null) 
				child .breadcrumb = breadcrumb + " | " + child .title;
			child .load(treeIndex, docMaps);
			children .add(child);
		}
		// The functions are ordered by FunctionEntry.compareTo and the children by title, ignoring
		// case.
		Collections .sort(functions);
		Collections .sort(children);
	}

//--------------------------------------------------------------------------------
	public int getChildCount()
	{
		return children .size();
	}

	public Enumeration getChildren()
	{
		return children .elements();
	}

//--------------------------------------------------------------------------------
	public CategoryNode getChild(String key)
	{
		// Looks up any full key in the shared index, so the result is not limited to direct
		// children.
		return (CategoryNode) treeIndex .get(key);
	}
}
