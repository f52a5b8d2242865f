package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.SwingUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * <code>TemplateParams</code> is used to store the set of parameter descriptors
 * for a given template.
 * The parameters can be edited in a dialog displayed via <code>showDialog()</code>.
 */
public final class TemplateParams implements com.syrenix.api.template.TemplateFormParams, Comparator {
	private SyreNixTemplate template = null;
	/**
	 * byName holds the same Parameters as list, keyed by upper-cased name. It must be updated
	 * together with list, and through rename() whenever a name changes.
	 */
	private HashMap byName; // name -> Parameter
	private SortableVector list; // contains Parameters
	
	static final String unknownParam = "Unknown template parameter '%1%'";
	
	static final String invalidParamValue = "Invalid value for parameter '%1%'. Value has wrong type.\n"
		+ "Received instance of: %2%\nMust be instance of: %3%";
	
	/**
	 * Constructor used to create a TemplateParams object for a given template.
	 */
	public TemplateParams (SyreNixTemplate templ) {
		template = templ;
		byName = new HashMap(); 
		list = new SortableVector();
	}

	private TemplateParams (TemplateParams copy) {
		template = copy.template;
		Object[] data = copy.list.getElementData();
		int n = copy.list.size();
		byName = new HashMap(n);
		list = new SortableVector(n); 
		for (int i = 0; i < n; i++) {
			// Each Parameter is cloned, so editing the copy leaves the source untouched. The name
			// map is rebuilt from the clones.
			Parameter t = (Parameter) ((Parameter) data[i]).clone();
			byName.put(t.getName().toUpperCase(), t);
			list.add(t);
		}
	}
	
	public Object clone() {
		TemplateParams t = new TemplateParams(this);
		return t;
	}

	public void clear() {
		byName.clear();
		list.clear();
	}

	public void setTemplate (SyreNixTemplate t) {
		template = t;
	}
	
	/**
	 * Returns the template these parameters belong to.
	 */	
	public SyreNixTemplate getTemplate () {
		return template;
	}

	/**
	 * Adds a parameter descriptor <code>pa</code> to the end 
	 * of the parameter list. 
	 */
	public void add (Parameter pa) {
		// No duplicate check is made: a second parameter with the same name replaces the map
		// entry, but both stay in the list. Indexes are 1-based.
		byName.put(pa.getName().toUpperCase(), pa);
		list.add(pa);
		pa.setIndex(list.size());
	}

	public void addAfter (Parameter pa, Parameter newElement) {
		byName.put(newElement.getName().toUpperCase(), newElement);
		int pos = list.indexOf(pa);
		if (pos >= 0) {
			list.add(pos + 1, newElement);
			// The new element shares pa's index until reindex() renumbers the list.
			newElement.setIndex(pa.getIndex());
		} else {
			list.add(newElement);
			newElement.setIndex(list.size());
		}
	}
	
	/**
	 * Inserts a parameter descriptor <code>newElement</code> at the 
	 * specified position <code>pos</code>, or appends it if the position
	 * is out of range.
	 */
	public void insert (int pos, Parameter newElement) {
		byName.put(newElement.getName().toUpperCase(), newElement);
		// pos == size() also appends. Otherwise the new element takes the index of the element it
		// displaces.
		if (pos < 0 || pos >= list.size()) {
			list.add(newElement);
			newElement.setIndex(list.size());
		} else {
			Parameter pa = (Parameter) list.get(pos);
			list.add(pos, newElement);
			newElement.setIndex(pa.getIndex());
		}
	}
	
	public void remove (Parameter pa) {
		byName.remove(pa.getName().toUpperCase());
		list.remove(pa);
	}

	public void removeByName (String name) {
		// Lookup here ignores case but does not trim the name, unlike find().
		Parameter pa = (Parameter) byName.remove(name.toUpperCase());
		if (pa != null) {
			list.remove(pa);
		}
	}

	/**
	 * Updates the name lookup after the name of the parameter changed. 
	 */
	public void rename (Parameter pa, String oldName) {
		byName.remove(oldName.toUpperCase());
		byName.put(pa.getName().toUpperCase(), pa);
	}
	
	public SortableVector getList () {
		return list;
	}

	/**
	 * Returns new name similar to <code>name</code> param which is unique within
	 * the current TemplateParams instance.
	 */
	public String uniqueName (String name) {
		// Uniqueness follows find(), so it ignores case and surrounding spaces.
		name = name.trim();
		if (name.length() == 0)
			name = "Param"; // default base to prevent "1"
		if (find(name) != null) {
			// Examples: "Item7" becomes "Item8", or "Item9" if that is taken. "Name" becomes
			// "Name1". "42" becomes "43". A digit tail too long for int fails to parse and starts
			// again at 1.
			int len = name.length();
			while (--len >= 0 && Character.isDigit(name.charAt(len)))
				;
			String base = name.substring(0, ++len);
			int n = 0;
			try {
				n = Integer.parseInt(name.substring(len));
			} catch (NumberFormatException ex) { 
				// n = 0 is a default value
			}
			do
				name = base + String.valueOf(++n);
			while (find(name) != null);
		}
		return name;
	}
	
	/**
	 * Returns enumeration of Parameter objects. 
	 */
	public Enumeration elements () {
		return list.elements();
	}

	/**
	 * Returns vector of grouping Parameter objects.
	 * @return Vector of Parameter objects.
	 */
	public Vector getVisible () {
		Vector res = new Vector();
		Object[] data = list.getElementData();
		for (int i = 0, n = list.size(); i < n; i++) {
			Parameter t = (Parameter) data[i];
			if (t.isGrouping())
				res.add(t);
		}
		return res;
	}

	/**
	 * Finds the closest grouping ancestor of a parameter
	 * or returns null if none found.
	 */
	public Parameter getOwner (Parameter t) {
		// Checks dotted prefixes from the longest: for "A.B.C", "A.B" is tried before "A".
		// Prefixes that are not grouping parameters are skipped.
		String n = t.getName().toUpperCase();
		int s = n.length();
		int p;
		while ((p = n.lastIndexOf('.', s)) >= 0) {
			Parameter pa = (Parameter) byName.get(n.substring(0, p));
			if (pa != null && pa.isGrouping())
				return pa;
			s = p - 1;
		}
		return null;
	}

	public Vector getAncestors (Parameter t) {
		Vector res = new Vector();
		String n = t.getName().toUpperCase();
		int s = 0;
		int p;
		// Yields grouping prefixes from root to leaf: "A.B.C" gives [A, A.B]. A parameter is never
		// its own ancestor.
		while ((p = n.indexOf('.', s)) >= 0) {
			Parameter ancestor = (Parameter) byName.get(n.substring(0, p));
			if (ancestor != null && ancestor.isGrouping())
				res.add(ancestor);
			s = p + 1;
		}
		return res;
	}
	
	/**
	 * Used for reindexing of the collection. 
	 */
	public int compare (Object o1, Object o2) {
		
		// Compares the root-to-leaf paths. The first differing element decides by its current
		// index, and an ancestor sorts before its descendants. For example, [A] and [A, A.X] give
		// -1.
		Vector v1 = getAncestors((Parameter) o1); // acquire paths
		Vector v2 = getAncestors((Parameter) o2); // acquire paths
		
		v1.add(o1);
		v2.add(o2);
		
		int n1 = v1.size();
		int n2 = v2.size();
		
		int n = Math.min(n1, n2);
		for (int i = 0; i < n; i++) {
			Parameter p1 = (Parameter) v1.get(i);
			Parameter p2 = (Parameter) v2.get(i);
			if (p1 != p2)
				return p1.getIndex() - p2.getIndex();
		}
		
		return n1 - n2;
	}
	
	public void reindex () {
		// Sorting uses the old indexes, then renumbers 1..n.
		list.sort(this); // sort by hierarchy
		for (int i = list.size(); --i >= 0;)
			((Parameter) list.get(i)).setIndex(i + 1);
	}

	public Parameter get (int index) {
		return (Parameter) list.get(index);
	}

	public int indexOf (Parameter targ) {
		return list.indexOf(targ);
	}
	
	/**
	 * Returns the preceding parameter in the outline or null if none.
	 */
	public Parameter previousSibling (Parameter targ) {
		// Siblings share the same owner, compared by identity. For top-level parameters the owner
		// is null.
		Parameter grouping = getOwner(targ);

		for (int k = list.indexOf(targ); --k >= 0;) {
			Parameter t = (Parameter) list.get(k); 
			if (getOwner(t) == grouping)
				return t;
		}
		return null;
	}

	public Parameter nextSibling (Parameter targ) {
		Parameter grouping = getOwner(targ);
		
		for (int k = list.indexOf(targ); ++k < list.size();) {
			Parameter t = (Parameter) list.get(k); 
			if (getOwner(t) == grouping)
				return t;
		}
		return null;
	}

	/**
	 * For internal use ONLY.
	 * Reads parameters until '</TEMPLATE_PARAMS>'.
	 */
	void readFrom(TemplateTokenizer p) throws TemplateException, IOException {
		// Any existing parameters are discarded. readParam starts after the opening token of each
		// parameter has been consumed.
		clear();
		while (p.readToken().equals("</TEMPLATE_PARAMS>") == false) {
			Parameter t = new Parameter();
			t.readParam(p);
			add(t);
			t.setIndex(list.size());
		}
	}
	
	/**
	 * For internal use ONLY.
	 */
	void writeTo(AttributeWriter p) {
		p.println("<TEMPLATE_PARAMS>");
		p.indent();
		Object[] data = list.getElementData();
		for (int i = 0, n = list.size(); i < n; i++)
			((Parameter) data[i]).writeParams(p);
		p.outdent();
		p.println("</TEMPLATE_PARAMS>");
	}
	
	/**
	 * Returns enumeration of non-grouping params. 
	 */
	public Enumeration getHidden () {
		Object[] data = list.getElementData();
		int n = list.size();
		Vector res = new Vector(n);
		for (int i = 0; i < n; i++) {
			Parameter t = (Parameter) data[i];
			if (!t.isGrouping())
				res.add(t);
		}
		return res.elements();
	}

	/**
	 * Returns the total number of params.
	 */
	public int size() {
		return list.size();
	}
	
	// TemplateFormParams implementation

	public boolean containsName(String name) {
		return name != null && byName.containsKey(name.trim().toUpperCase());
	}

	public com.syrenix.api.template.TemplateParam find(String name) {
		if (name == null)
			return null;
		return (com.syrenix.api.template.TemplateParam) byName.get(name.trim().toUpperCase());
	}

	public Object getValue(String name) {
		com.syrenix.api.template.TemplateParam p = find(name);
		return p != null ? p.getValue() : null;
	}

	/**
	 * Sets a new value for a param.
	 * Use this method to set new value 
	 * for a parameter from a Java client, e.g.
	 * <pre>
	 * 		Boolean b = new Boolean(true);
	 *		params.setValue("profile.accounting", b);
	 * </pre>
	 * This method raises an IllegalArgumentException if a value of
	 * an invalid type is sent. Acceptable class for setting a value
	 * depends on the class returned from <code>getValue()</code>.
	 * 
	 * @exception IllegalArgumentException
	 */
	public void setValue(String name, Object value) throws IllegalArgumentException {
		// Unknown names are ignored silently.
		com.syrenix.api.template.TemplateParam pa = find(name);
		if (pa != null)
			pa.setValue(value);
	}
	
	/**
	 * Sets a new value for a param.
	 * Use this method to set new value 
	 * for a parameter from a Java client, e.g.
	 * <pre>
	 *		params.setIntValue("profile.points", 8);
	 * </pre>
	 * This method raises an IllegalArgumentException if a value of
	 * an invalid type is sent. Acceptable class for setting a value
	 * depends on the class returned from getValue. See above.
	 * 
	 * @exception IllegalArgumentException
	 */
	public void setIntValue(String name, int value) throws IllegalArgumentException {
		setValue(name, new Integer(value));
	}
	
	/**
	 * Sets a new value for a param.
	 * Use this method to set new value 
	 * for a parameter from a Java client, e.g.
	 * <pre>
	 *		params.setBooleanValue("profile.checked", true);
	 * </pre>
	 * This method raises an IllegalArgumentException if a value of
	 * an invalid type is sent. Acceptable class for setting a value
	 * depends on the class returned from getValue. See above.
	 * 
	 * @exception IllegalArgumentException
	 */
	public void setBooleanValue(String name, boolean value) throws IllegalArgumentException {
		setValue(name, value ? Boolean.TRUE : Boolean.FALSE);
	}
	
	public void reset() {
		Object[] data = list.getElementData();
		int i = list.size();
		while (--i >= 0) {
			Parameter t = (Parameter) data[i];
			t.clearOverride();
		}
	}

	public void loadFrom (Properties p, String groupPrefix) {
		// read user values for these params
		StringBuffer buf = new StringBuffer();
		// Property keys are the trimmed prefix plus the stored name. For example, "doc." and
		// "profile.points" give "doc.profile.points".
		if (groupPrefix != null)
			buf.append(groupPrefix.trim()); // append transformed arg
		int baseLen = buf.length(); // start size

		Object[] data = list.getElementData();
		for (int i = 0, n = list.size(); i < n; i++) {
			Parameter pa = (Parameter) data[i];
			if (pa.isGrouping())
				continue;

			buf.setLength(baseLen); // trim buffer
			buf.append(pa.getName());
			Object val = null;
			// A missing property or a value that fails to parse passes null as the override.
			try {
				val = pa.parseValue(p.getProperty(buf.toString()));
			} catch (Exception ex) {
				val = null;
			}
			pa.setOverrideValue(val);
		}
	}
	
	public void loadFromFile (File f, String groupPrefix) throws IOException {
		Properties prp = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			prp.load(fis);
		} finally {
			if (fis != null)
				fis.close();
		}
		loadFrom(prp, groupPrefix);
	}

	public void saveTo (Properties p, String groupPrefix) {
		// write user values for params with overridden values only
		StringBuffer buf = new StringBuffer();
		if (groupPrefix != null)
			buf.append(groupPrefix.trim()); // append transformed arg
	
		int baseLen = buf.length(); // start size
		Object[] data = list.getElementData();
		
		for (int i = 0, n = list.size(); i < n; i++) {
			Parameter pa = (Parameter) data[i];
			switch (pa.getType()) {
			// Parameters of type code 6 or 7 are neither written nor removed.
			case 6: 
			case 7: 
				continue; // skip
			}

			buf.setLength(baseLen); // trim buffer
			buf.append(pa.getName());
			
			if (pa.hasOverride()) {
				p.setProperty(buf.toString(), pa.getDisplayValue());
			} else {
				p.remove(buf.toString());
			}
		}
	}

	public void saveToFile (File f, String groupPrefix) throws IOException {
		// a helper method to store the parameters in a Properties file

		Properties prp = new Properties();
		// Keys written for other prefixes are kept. A read error is thrown and the file is not
		// overwritten.
		if (f.exists()) { // merge with existing file if found
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				prp.load(fis);
			} catch (IOException ex) {
				throw ex;
			} finally {
				if (fis != null) try {
					fis.close();
				} catch (IOException ex) {
					// ignored
				}
			}
		}

		saveTo(prp, groupPrefix);

		PrintStream ps;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			ps = new PrintStream(fos);
			prp.store(ps, null);
		} finally {
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * @param owner dialog
	 */
	public boolean showDialog(Dialog owner, String title) {
		SwingUtils.showWaitCursor((Component) owner);
		ParamDialog md = new ParamDialog(owner, title, this);
		md.show();
		// changed is read after show() returns.
		return md.changed;
	}

	public boolean showDialogWithTitle(Dialog owner, String title, String descr) {
		SwingUtils.showWaitCursor((Component) owner);
		ParamDialog md = new ParamDialog(owner, title, this);
		md.setTemplateDescription(descr);
		md.show();
		return md.changed;
	}

	public boolean showFrameDialog(Frame owner, String title) {
		ParamDialog md = new ParamDialog(owner, title, this);
		md.show();
		return md.changed;
	}
}
