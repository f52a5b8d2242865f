/*
 * Forms a tree of function groups keyed by dotted full names. Titles and docs come from resource
 * maps. buildTree walks the sub-package names in a shared PackageNameMap, reuses or creates each
 * child group, chains full titles, recurses, and sorts functions and children. That map is then
 * kept as the registry that findGroup searches.
 */
package com.syrenix.compiler;

import com.syrenix.engine.PackageNameMap;
import com.syrenix.ui.StringUtils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Function category class that represents a function group.
 */
public final class FunctionGroup extends DocumentedItem 
							implements Comparable {
	
	private String fullName;
	private String title;
	private String fullTitle = null;
	
	private Vector functions = new Vector();
	private Vector subGroups = new Vector();
	
	private PackageNameMap registry;
	
    /**
     * Root group: empty names, no title and a null full title, so top-level children keep their
     * own title as full title.
     */
    FunctionGroup() {
        super(StringUtils.EMPTY);
        fullName = StringUtils.EMPTY; 
    }
    
	FunctionGroup(String fullName, String title) {
		// The short name is the part after the last dot, e.g. "math.trig" gives "trig"; a name
		// without a dot stays whole.
		super(fullName.substring(fullName.lastIndexOf('.') + 1));
		this.fullName = fullName;
		this.title = title;
		this.fullTitle = this.title;
	}
	
	FunctionGroup(String fullName, Vector fileHashMaps) {
		super(fullName.substring(fullName.lastIndexOf('.') + 1));
		this.fullName = fullName;
		
		String keyPrefix = QueryConstants.FUNCTION_CATEGORY_KEY_PREFIX + this.fullName;
		String titleKey = keyPrefix + QueryConstants.TITLE_KEY_SUFIFX;
		// Maps are scanned from last to first and the first one holding the title key wins, so
		// later maps override earlier ones; docs come only from that map.
		for (int ndx=fileHashMaps.size(); --ndx >= 0;) {
			HashMap resources = (HashMap)fileHashMaps.get(ndx);
			if (resources.containsKey(titleKey)) {
				title = (String)resources.get(titleKey);
				loadDocs(resources, keyPrefix);
				break;
			}
		}
		if (title == null) {
			title = this.name;
		}
		this.fullTitle = this.title;
	}
	
	public int compareTo(Object obj) {
		return title.compareToIgnoreCase(((FunctionGroup)obj).title);
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getFullTitle() {
		return fullTitle;
	}

	void addFunction(FunctionSignature func) {
		functions.add(func);
	}
		
	public Enumeration getFunctions() {
		return functions.elements();
	}

	void buildTree(PackageNameMap packages, Vector fileHashMaps) {
		registry = packages;
		
		StringBuffer buf = new StringBuffer();
		if (this.fullName.length() > 0) {
			buf.append(this.fullName).append('.');
		}
		// Each child is named prefix + sub-package name, where the prefix is this group's full
		// name plus a dot, or empty at the root; the buffer is cut back to the prefix for each
		// child.
		int initLen = buf.length();
		for (Iterator i=packages.getSubPackages(this.fullName); i.hasNext(); ) {
			buf.setLength(initLen);
			String childName = buf.append((String)i.next()).toString();
			FunctionGroup group = (FunctionGroup)packages.get(childName);
			if (group == null) {
				group = new FunctionGroup(childName, fileHashMaps);
			}
			if (this.fullTitle != null) {
				// E.g. parent full title "Math" and child title "Trig" give "Math | Trig".
				group.fullTitle = fullTitle + " | " + group.title;
			}
			group.buildTree(packages, fileHashMaps);
			subGroups.add(group);
		}
		Collections.sort(functions);
		Collections.sort(subGroups);
	}

	public int getSubGroupCount() {
		return subGroups.size();
	}
	
	public Enumeration getSubGroups() {
		return subGroups.elements();
	}

	/**
	 * Uses the registry set by buildTree, so it works only after that call.
	 */
	public FunctionGroup findGroup(String groupName) {
		return (FunctionGroup)registry.get(groupName);
	}
	
	
}
