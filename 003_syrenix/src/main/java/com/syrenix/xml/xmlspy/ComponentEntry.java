package com.syrenix.xml.xmlspy;

import com.syrenix.api.dsm.DSMElement;

import java.util.HashMap;
import java.util.Vector;

/**
 * A component ("case") described in the XMLSpy output file, together with the GOM component
 * matched to it. The static methods maintain an index of such entries by their description,
 * where entries with the same description are kept in a {@link Vector}.
 */
class ComponentEntry {
	
	/**
	 * Position of the case in the output file. When two cases match one component, the lower order
	 * wins.
	 */
	int order;
	/**
	 * Key under which hotspots refer to this case; linkComponents() maps it to the matched
	 * component id.
	 */
	String key;
	
	String componentType;
	String componentName;
	boolean redefinition;
	String outputFile;
	String typeId;
	
	DSMElement element;
	
	ComponentEntry(int order, String key) {
		this.order = order;
		this.componentType = null;
		this.componentName = null;
		this.redefinition = false;
		this.outputFile = null;
		this.typeId = null;
		this.element = null;
		this.key = key;
	}
	
	String describe() {
		StringBuffer desc = new StringBuffer();
		if (redefinition) desc.append("redefinition of ");
		desc.append(componentType);
		desc.append(' ');
		desc.append(componentName);
		return desc.toString();
	}
	
	static void add(HashMap caseIndex, ComponentEntry newCe) {
		String key = newCe.describe();
		
		// The first duplicate turns the single entry into a Vector. From then on the key always
		// maps to that Vector.
		if (caseIndex.containsKey(key)) {

			Object o = caseIndex.get(key);
			
			Vector ce_list;
			if (o instanceof ComponentEntry) {
				ce_list = new Vector();
				ce_list.add(o);
				caseIndex.put(key, ce_list);
			}
			else {
				ce_list = (Vector)o;
			}
				
			ce_list.add(newCe);
		}
		else {
			caseIndex.put(key, newCe);
		}
	}
	
	static ComponentEntry find(HashMap caseIndex, String key) {
		Object o = caseIndex.get(key);
		return (o instanceof ComponentEntry)?
			(ComponentEntry)o :
			(o instanceof Vector)?	(ComponentEntry)((Vector)o).firstElement() :
				null;
	}
	
	/**
	 * Always removes the first entry of a Vector, so ce must be the entry find() returned for the
	 * same description.
	 */
	static void remove(HashMap caseIndex, ComponentEntry ce) {
		String key = ce.describe();
		Object o = caseIndex.get(key);
		if (o instanceof ComponentEntry) {
			caseIndex.remove(key);
		}
		else if (o instanceof Vector) {
			Vector ce_list = (Vector)o;
			ce_list.remove(0);
			// An emptied Vector is removed, so find() returns null for that description.
			if (ce_list.size() == 0) {
				caseIndex.remove(key);
			}
		}
	}
}
