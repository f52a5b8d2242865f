/*
 * Holds a template's parameters in two linked structures: an ordered list that fixes display and
 * dump order, and a map from upper-cased name to parameter for case-insensitive lookup. Add,
 * insert, remove and rename update both, and each parameter carries a 1-based index that
 * updateIndexes recomputes from list position. Names form a dotted hierarchy in which a parent is
 * the nearest active parameter whose name is a dotted prefix; findParent, findParents and compare
 * build sibling lookups and a parent-before-child sort on it. Values move to and from property
 * sets under NAME.value and NAME.group keys, while write and load carry the list through the
 * template dump.
 */
package com.syrenix.element;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateParamInfo;
import com.syrenix.api.template.TemplateValues;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class TemplateParams implements TemplateValues, Comparator {
	private DocTemplate owner = null;

	/**
	 * Every put upper-cases the name, so every lookup must upper-case too; adding a second
	 * parameter with an existing name replaces the map entry while both stay in items.
	 */
	private HashMap indexByName;
	/**
	 * Ordered list whose positions define the 1-based index each parameter carries.
	 */
	private ObjectList items;

	public TemplateParams(DocTemplate owner) {
		this.owner = owner;
		this.indexByName = new HashMap();
		this.items = new ObjectList();
	}

	/**
	 * Deep copy: each parameter is cloned and re-pointed at the same owner, and the name map is
	 * rebuilt from the clones; state is not copied and starts at 0.
	 */
	private TemplateParams(TemplateParams src) {
		this.owner = src.owner;
		Object[] inItems = src.items.getElements();
		int n = src.items.size();
		this.indexByName = new HashMap(n);
		this.items = new ObjectList(n);
		for (int i = 0; i < n; i++) {
			TemplateParameter param = (TemplateParameter)((TemplateParameter)inItems[i]).clone();
			param.template = this.owner;
			this.indexByName.put(param.getName().toUpperCase(), param);
			this.items.add(param);
		}
	}

	public Object clone() {
		return new TemplateParams(this);
	}

	public void clear() {
		this.indexByName.clear();
		this.items.clear();
	}

	public void setOwner(DocTemplate owner) {
		this.owner = owner;
	}

	public DocTemplate getOwner() {
		return this.owner;
	}

	/**
	 * The template's licence state, as DocTemplate computes it after loading.
	 */
	private int state = 0;

	void setState(int state) {
		this.state = state;
	}

	public void add(TemplateParameter param) {
		this.indexByName.put(param.getName().toUpperCase(), param);
		this.items.add(param);
		// Read after the append, so the index is the 1-based position: the first parameter gets 1.
		param.index = this.items.size();
		param.template = this.owner;
	}

	public void insertAfter(TemplateParameter container, TemplateParameter param) {
		this.indexByName.put(param.getName().toUpperCase(), param);
		int index = this.items.indexOf(container);
		if (index >= 0) {
			this.items.add(index + 1, param);
			// Takes the container's index instead of its own position, so this entry and later
			// ones stay off by one until updateIndexes renumbers them.
			param.index = container.index;
		}
		else {
			this.items.add(param);
			param.index = this.items.size();
		}
		param.template = this.owner;
	}

	/**
	 * Inserts before the item at index, or appends when index is outside the list, so both -1 and
	 * size() mean append.
	 */
	private void insertAt(int index, TemplateParameter param) {
		this.indexByName.put(param.getName().toUpperCase(), param);
		if (index >= 0 && index < this.items.size()) {
			TemplateParameter container = (TemplateParameter)this.items.get(index);
			this.items.add(index, param);
			param.index = container.index;
		}
		else {
			this.items.add(param);
			param.index = this.items.size();
		}
		param.template = this.owner;
	}

	public void removeParam(TemplateParameter param) {
		this.indexByName.remove(param.getName().toUpperCase());
		this.items.remove(param);
	}

	/**
	 * The map makes the name match case-insensitive; an unknown name changes nothing.
	 */
	public void removeByName(String name) {
		TemplateParameter param = (TemplateParameter)this.indexByName.remove(name.toUpperCase());
		if (param != null) {
			this.items.remove(param);
		}
	}

	public void removeAt(int index) {
		TemplateParameter param = (TemplateParameter)this.items.get(index);
		this.indexByName.remove(param.getName().toUpperCase());
		this.items.remove(index);
	}

	/**
	 * With replaceSame, a parameter whose name already exists takes over the old one's list slot
	 * and index, and only new names are inserted at index, which advances so the batch keeps its
	 * order. Without it, every parameter is first given a unique name and then inserted in
	 * sequence. Indexes are renumbered once at the end.
	 */
	public void addAll(int index, TemplateParameter[] params, boolean replaceSame) {
		int n = params.length;
		for (int i = 0; i < n; i++) {
			TemplateParameter param = params[i];
			if (replaceSame) {
				TemplateParameter samePar = (TemplateParameter)this.indexByName.put(param.getName().toUpperCase(), param);
				if (samePar != null) {
					// Replace old instance with new
					this.items.set(this.items.indexOf(samePar), param);
					param.index = samePar.index;
				}
				else {
					// Add new instance
					if (index >= 0 && index < this.items.size()) {
						TemplateParameter container = (TemplateParameter)this.items.get(index);
						this.items.add(index, param);
						param.index = container.index;
					}
					else {
						this.items.add(param);
						param.index = this.items.size();
					}
					index++;
				}
				param.template = this.owner;
			}
			else {
				// Ensure that parameter name is unique
				String origName = param.getName();
				String newName = makeUniqueName(origName);
				// Reference comparison: makeUniqueName returns a different string when it trims or
				// adds a suffix.
				if (origName != newName) {
					param.setName(newName);
					// Adjust names of any children
					if (param.isActive()) {
						// Later entries of the same batch named under the old prefix are moved to
						// the new one, e.g. with Size renamed to Size2, Size.unit becomes
						// Size2.unit, so children follow their renamed parent before they are
						// inserted.
						String orPrefixStr = new StringBuffer().append(origName).append('.').toString();
						String newPrefixStr = new StringBuffer().append(newName).append('.').toString();
						for (int j = i + 1; j < n; j++) {
							TemplateParameter child = params[j];
							String childName = child.getName();
							if (childName.startsWith(orPrefixStr)) {
								child.setName(new StringBuffer().append(newPrefixStr).append(childName.substring(orPrefixStr.length())).toString());
							}
						}
					}
				}
				insertAt(index++, param);
			}
		}
		updateIndexes();
	}

	/**
	 * The parameter must already carry its new name; oldName is the key the map entry is moved
	 * from. Returns how many parameters were renamed, this one included: renaming A to B with A.x
	 * and A.y present gives 3, and an unchanged name gives 1.
	 */
	public int rename(TemplateParameter param, String oldName, boolean adjustChildPrefix) {
		int n = 1;
		String newName = param.getName();
		if (!oldName.equals(newName)) {
			this.indexByName.remove(oldName.toUpperCase());
			this.indexByName.put(newName.toUpperCase(), param);
			if (adjustChildPrefix && param.isActive()) {
				String orPrefixStr = new StringBuffer().append(oldName).append('.').toString();
				String newPrefixStr = new StringBuffer().append(newName).append('.').toString();
				Object[] items = this.items.getElements();
				int n2 = this.items.size();
				for (int i = 0; i < n2; i++) {
					TemplateParameter otherParam = (TemplateParameter)items[i];
					if (otherParam != param) {
						String otherName = otherParam.getName();
						// This prefix test is case-sensitive, unlike the map lookups, so a name
						// spelled a.x under parent A keeps its name.
						if (otherName.startsWith(orPrefixStr)) {
							String otherNew = new StringBuffer().append(newPrefixStr).append(otherName.substring(orPrefixStr.length())).toString();
							otherParam.setName(otherNew);
							this.indexByName.remove(otherName.toUpperCase());
							this.indexByName.put(otherNew.toUpperCase(), otherParam);
							n++;
						}
					}
				}
			}
		}
		return n;
	}

	public ObjectList getItems() {
		return this.items;
	}

	/**
	 * Blank names become Param. If the name is taken, its trailing digits are parsed as a counter
	 * and incremented until getParam finds nothing, case-insensitively: Field12 tries Field13
	 * first. Param, having no digits, tries Param1, because the empty suffix fails to parse and
	 * leaves the counter at 0.
	 */
	public String makeUniqueName(String base) {
		String name = base.trim();
		if (name.length() == 0) {
			name = "Param";
		}
		if (getParam(name) != null) {
			// Increment numeric suffix to ensure that name is unique
			int n = name.length();
			while (--n >= 0 && Character.isDigit(name.charAt(n))) {
				;
			}
			n++; // n is first position of numeric suffix
			String nameRo = name.substring(0, n);
			int num = 0;
			try {
				num = Integer.parseInt(name.substring(n));
			}
			catch (NumberFormatException e) {
				;
			}
			do {
				name = new StringBuffer().append(nameRo).append(String.valueOf(++num)).toString();
			}
			while (getParam(name) != null);
		}
		return name;
	}

	public Enumeration elements() {
		return this.items.elements();
	}

	/**
	 * Returns all params that are active.
	 */
	public Vector getVisibleParams() {
		Vector params = new Vector();
		Object[] items = this.items.getElements();
		int n = this.items.size();
		for (int i = 0; i < n; i++) {
			TemplateParameter param = (TemplateParameter)items[i];
			if (param.isActive()) {
				params.add(param);
			}
		}
		return params;
	}

	/**
	 * Tries dotted prefixes from longest to shortest and returns the first that names an active
	 * parameter; for A.B.C it tries A.B, then A. Missing or inactive prefixes are skipped, and
	 * null means top level.
	 */
	public TemplateParameter findParent(TemplateParameter param) {
		String name = param.getName().toUpperCase();
		int lastDot = name.length();
		int dot;
		while ((dot = name.lastIndexOf('.', lastDot)) >= 0) {
			TemplateParameter parent = (TemplateParameter)this.indexByName.get(name.substring(0, dot));
			if (parent != null && parent.isActive()) {
				return parent;
			}
			lastDot = dot - 1;
		}
		return null;
	}

	/**
	 * Same prefix lookup as findParent but from the shortest prefix outward, collecting every
	 * active ancestor root first; compare relies on that order.
	 */
	public Vector findParents(TemplateParameter param) {
		Vector parents = new Vector();
		String name = param.getName().toUpperCase();
		int firstDot = 0;
		int dot;
		while ((dot = name.indexOf('.', firstDot)) >= 0) {
			TemplateParameter parent = (TemplateParameter)this.indexByName.get(name.substring(0, dot));
			if (parent != null && parent.isActive()) {
				parents.add(parent);
			}
			firstDot = dot + 1;
		}
		return parents;
	}

	public Vector findChildren(String prefix) {
		Vector children = new Vector();
		int prefixLen = prefix.length();
		Object[] items = this.items.getElements();
		int n = this.items.size();
		for (int i = 0; i < n; i ++) {
			TemplateParameter scan = (TemplateParameter)items[i];
			String scanName = scan.getName();
			int scanNameLen = scanName.length();
			// Matches the parameter named exactly prefix only when it is active, plus every name
			// continuing with a dot after prefix: prefix A gives A and A.x but not AB. The test is
			// case-sensitive.
			if (scanName.startsWith(prefix) && ((scanNameLen == prefixLen && scan.isActive()) || (scanNameLen > prefixLen && scanName.charAt(prefixLen) == '.'))) {
				children.add(scan);
			}
		}
		return children;
	}

	/**
	 * Sets every parameter to its 1-based list position and reports whether any index changed.
	 */
	public boolean updateIndexes() {
		boolean changed = false;
		int index = this.items.size();
		while (--index >= 0) {
			TemplateParameter param = (TemplateParameter)this.items.get(index);
			if (param.index != index + 1) {
				param.index = index + 1;
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Orders by ancestor path, each path ending with the parameter itself. At the first level
	 * where the paths differ, the lower position wins, and list order breaks a tie. If one path is
	 * a prefix of the other, the shorter one, the ancestor, sorts first.
	 */
	public int compare(Object oa, Object ob) {
		Vector pathA = findParents((TemplateParameter)oa);
		Vector pathB = findParents((TemplateParameter)ob);
		pathA.add(oa);
		pathB.add(ob);
		int n = Math.min(pathA.size(), pathB.size());
		for (int i = 0; i < n; i++) {
			TemplateParameter pa = (TemplateParameter)pathA.get(i);
			TemplateParameter pb = (TemplateParameter)pathB.get(i);
			if (pa != pb) {
				int diff = pa.getPosition() - pb.getPosition();
				return diff != 0 ? diff : this.items.indexOf(pa) - this.items.indexOf(pb);
			}
		}
		return pathA.size() - pathB.size();
	}

	/**
	 * Sorting with this comparator keeps each parent ahead of its descendants and orders siblings
	 * by position; the result tells whether any index changed.
	 */
	public boolean sort() {
		this.items.sort(this);
		return updateIndexes();
	}

	//---- TemplateValues ----//

	public TemplateParameter getAt(int index) {
		return (TemplateParameter)this.items.get(index);
	}

	public int indexOf(TemplateParamInfo param) {
		return this.items.indexOf(param);
	}

	public int indexOfName(String name) {
		TemplateParameter param = (TemplateParameter)indexByName.get(name.toUpperCase());
		// Uses the stored 1-based index minus one when it is positive and falls back to a list
		// scan otherwise; unknown names give -1. The result is only as current as the last index
		// update.
		return param == null ? -1 : (param.index > 0) ? (param.index - 1) : this.items.indexOf(param);
	}

	public TemplateParameter getByName(String name) {
		return (TemplateParameter)this.indexByName.get(name.toUpperCase());
	}

	/**
	 * Siblings share the same nearest active parent, or both have none; the scan runs backward
	 * from the parameter's list position, so nested items in between are passed over.
	 */
	public TemplateParameter getPreviousSibling(TemplateParameter param) {
		TemplateParameter parent = findParent(param);
		int index = this.items.indexOf(param);
		while (--index >= 0) {
			TemplateParameter scan = (TemplateParameter)this.items.get(index);
			if (findParent(scan) == parent) {
				return scan;
			}
		}
		return null;
	}

	public TemplateParameter getNextSibling(TemplateParameter param) {
		TemplateParameter parent = findParent(param);
		int index = this.items.indexOf(param);
		while (++index < this.items.size()) {
			TemplateParameter scan = (TemplateParameter)this.items.get(index);
			if (findParent(scan) == parent) {
				return scan;
			}
		}
		return null;
	}

	void applyValues(int accArea, Object[] accArg) {
		Object[] items = this.items.getElements();
		int n = this.items.size();
		for (int i = 0; i < n; i++) {
			((TemplateParameter)items[i]).onNotify(accArea, accArg);
		}
	}

	/**
	 * Clears the set, then for each keyword before the closing one takes a parameter from the
	 * parent template, lets it read its own body and appends it, so indexes follow the order in
	 * the dump.
	 */
	void load(TemplateTokenizer reader) throws TemplateException, IOException {
		clear();
		int token;
		// Read parameters up to the closing keyword
		while ((token = reader.readKeyword()) != 1399967270) {
			TemplateParameter param = this.owner.getParentTemplate().getLists();
			param.handleLoad(token, reader);
			add(param);
		}
	}

	void write(TemplateDumpWriter writer) {
		writer.writeLine("<TEMPLATE_PARAMS>");
		writer.increaseIndent();
		Object[] items = this.items.getElements();
		int n = this.items.size();
		for (int i = 0; i < n; i++) {
			((TemplateParameter)items[i]).writeBody(writer);
		}
		writer.decreaseIndent();
		writer.writeLine("</TEMPLATE_PARAMS>");
	}

	/**
	 * Applies bindMode to every parameter; nothing is removed from the list.
	 */
	public void removeAllOf(int bindMode) {
		Object[] items = this.items.getElements();
		int n = this.items.size();
		while (--n >= 0) {
			((TemplateParameter)items[n]).setBindMode(bindMode);
		}
	}

	public Enumeration keys() {
		Object[] items = this.items.getElements();
		int n = this.items.size();
		Vector keys = new Vector(n);
		for (int i = 0; i < n; i++) {
			TemplateParameter param = (TemplateParameter)items[i];
			// Only typed parameters are returned, so size() can exceed the number of keys.
			if (param.isTyped()) {
				keys.add(param);
			}
		}
		return keys.elements();
	}

	public int size() {
		return this.items.size();
	}

	/**
	 * Both of these lookups trim and upper-case the name and treat null as absent; getByName and
	 * indexOfName do not trim.
	 */
	public boolean containsKey(String name) {
		return name != null && this.indexByName.containsKey(name.trim().toUpperCase());
	}

	public TemplateParamInfo getParam(String name) {
		return name != null ? (TemplateParamInfo)this.indexByName.get(name.trim().toUpperCase()) : null;
	}

	/**
	 * Sets a single value for a parameter. If the parameter does not exist, no action is taken.
	 * @param pName the name of the parameter to set
	 * @param value the value to set
	 */
	public void setValue(String pName, Object value) throws TemplateException {
		TemplateParameter param = (TemplateParameter)getParam(pName);
		if (param != null) {
			param.setValue(value);
		}
	}

	public void setValue(String pName, int value) throws TemplateException {
		setValue(pName, ArrayUtil.boxInt(value));
	}

	public void setValue(String pName, boolean value) throws TemplateException {
		setValue(pName, value ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Resets all parameter values.
	 */
	public void reset() {
		Object[] items = this.items.getElements();
		int n = this.items.size();
		while (--n >= 0) {
			((TemplateParameter)items[n]).reset();
		}
	}

	public void refresh() {
		Object[] items = this.items.getElements();
		int n = this.items.size();
		while (--n >= 0) {
			TemplateParameter param = (TemplateParameter)items[n];
			// Only active parameters reset their position; values are untouched.
			if (param.isActive()) {
				param.resetPosition();
			}
		}
	}

	/**
	 * Transfers parameter values and settings from a set of properties to this parameter set.
	 * Each parameter is read from two properties as follows:
	 * <pre>
	 *  NAME.value=VALUE
	 *  NAME.group=STATUS
	 * </pre>
	 * Parameter values that cannot be set are cleared.
	 * @param params Source properties
	 * @param pattern Prefix placed in front of property names
	 */
	public void exportProperties(MultiValueProperties params, String pattern) {
		StringBuffer ltPN = new StringBuffer();
		int patternLen = (pattern != null) ? pattern.length() : 0;
		if (patternLen > 0) {
			ltPN.append(pattern);
		}
		Vector vals = null;
		// Loop through master list
		Object[] items = this.items.getElements();
		int n = this.items.size();
		for (int i = 0; i < n; i++) {
			// Read parameter definition
			TemplateParameter param = (TemplateParameter)items[i];
			// The position comes from NAME.group, looked up in the default state name and code
			// tables, with readStoredPosition supplied as the fallback.
			if (param.isActive()) {
				ltPN.setLength(patternLen);
				ltPN.append(param.getName());
				ltPN.append(".group");
				String grName = params.getProperty(ltPN.toString());
				// Set group position
				param.setPosition(StringUtils.lookupValue(grName, TemplateConstants.DEFAULT_STATE_NAMES, TemplateConstants.DEFAULT_STATE_CODES, 
					param.readStoredPosition()));
			}
			Object val;
			// Parameters of length 0, 7 or 8, and fixed ones, skip the value step but keep the
			// group update above.
			switch (param.getLength()) {
			case 0:
			case 7:
			case 8:
				continue;
			}
			if (param.isFixed()) {
				// Value is fixed and ignored
				continue;
			}
			ltPN.setLength(patternLen);
			ltPN.append(param.getName());
			ltPN.append(".value");
			// Required parameters read every NAME.value entry, split each into parts and receive
			// all parts as one array. The shared vector is created once and cleared after each
			// use. A missing key gives null.
			if (param.isRequired()) {
				Vector valEntry = params.getValues(ltPN.toString());
				if (valEntry != null) {
					if (vals == null) {
						vals = new Vector();
					}
					int k = valEntry.size();
					for (int j = 0; j < k; j++) {
						param.splitValues((String)valEntry.get(j), vals);
					}
					val = vals.toArray();
					vals.clear();
				}
				else {
					val = null;
				}
			}
			else {
				// Otherwise one entry is read at position 1 and parsed by the parameter itself.
				val = param.parseValue(params.getValueAt(ltPN.toString(), 1));
			}
			// A value the parameter rejects clears it instead of keeping its previous value.
			try {
				param.setValue(val);
			}
			catch (TemplateException e) {
				param.clearValue();
			}
		}
	}

	/**
	 * Reads the file into properties and applies them to the parameters through exportProperties;
	 * the file is not written. A missing file makes FileInputStream throw.
	 */
	public void saveToFile(File dest, String pattern) throws IOException {
		MultiValueProperties params = new MultiValueProperties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(dest);
			params.load(fis);
		}
		finally {
			if (fis != null) {
				fis.close();
			}
		}
		exportProperties(params, pattern);
	}

	/**
	 * Writes each active parameter's group only when it differs from the stored position and
	 * removes the key otherwise. It then writes NAME.value for parameters that have a value and
	 * removes it for the rest. The properties thus hold only changed positions and current values.
	 */
	public void importProperties(MultiValueProperties dest, String pattern) {
		StringBuffer ltPN = new StringBuffer();
		int patternLen = (pattern != null) ? pattern.length() : 0;
		if (patternLen > 0) {
			ltPN.append(pattern);
		}
		Object[] items = this.items.getElements();
		int n = this.items.size();
		for (int i = 0; i < n; i++) {
			TemplateParameter param = (TemplateParameter)items[i];
			if (param.isActive()) {
				ltPN.setLength(patternLen);
				ltPN.append(param.getName());
				ltPN.append(".group");
				int newPos = param.getPosition();
				if (newPos != param.readStoredPosition()) {
					dest.setProperty(ltPN.toString(), StringUtils.lookupName(newPos, TemplateConstants.DEFAULT_STATE_NAMES, TemplateConstants.DEFAULT_STATE_CODES));
				}
				else {
					dest.remove(ltPN.toString());
				}
			}
			switch (param.getLength()) {
			case 0:
			case 7:
			case 8:
				continue;
			}
			ltPN.setLength(patternLen);
			ltPN.append(param.getName());
			ltPN.append(".value");

			if (param.hasValue()) {
				Object val = param.getValue();
				// Required parameters hold an array, written as one text per element; a null array
				// writes an empty list.
				if (param.isRequired()) {
					Object[] array = (Object[])val;
					int k = (array != null) ? array.length : 0;
					String[] valueTexts = new String[k];
					for (int j = 0; j < k; j++) {
						valueTexts[j] = param.valueToText(array[j]);
					}
					dest.setValues(ltPN.toString(), valueTexts);
				}
				else {
					dest.setProperty(ltPN.toString(), param.valueToText(val));
				}
			}
			else {
				dest.remove(ltPN.toString());
			}
		}
	}

	/**
	 * A missing file leaves props empty, so the rewritten file holds only this set's entries. A read
	 * error is thrown and the file is not rewritten.
	 */
	public void loadFromFile(File param, String pattern) throws IOException {
		MultiValueProperties props = new MultiValueProperties();
		if (param.exists()) {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(param);
				props.load(stream);
			}
			catch (IOException e) {
				throw e;
			}
			finally {
				if (stream != null) {
					try {
						stream.close();
					}
					catch (IOException e) {
						;
					}
				}
			}
		}
		importProperties(props, pattern);
		// The merged properties are stored back to the same file whether or not it existed before.
		props.storeToFile(param);
	}

	/**
	 * Only this overload sets the wait cursor on the owner before building the dialog; each
	 * overload returns the dialog's modified flag as read after show() returns.
	 */
	public boolean showDialog(Dialog owner, String title) {
		UiUtils.setWaitCursor((Component)owner);
		ParameterDialog dialog = new ParameterDialog(owner, title, this);
		dialog.show();
		return dialog.modified;
	}

	public boolean showDialog(Frame owner, String title) {
		ParameterDialog dialog = new ParameterDialog(owner, title, this);
		dialog.show();
		return dialog.modified;
	}

	public boolean showDialog(Frame owner, String title, DSM dsm) {
		ParameterDialog dialog = new ParameterDialog(owner, title, this, dsm);
		dialog.show();
		return dialog.modified;
	}
}
