/*
 * Named paragraph or character style backed by an ItemSet that holds its properties together with
 * its name, next style, base name and builtin and locked flags. The builtin and locked fields
 * shadow two boolean cells: setters write both, and readAttrs reloads the fields from the cells
 * after reading. Attribute queries fall back from ids with 0xf00 bits to their base id, builtin
 * character styles report no attribute set, and sameAs compares only locally set values.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ObjectList;
import com.syrenix.app.model.Format;
import com.syrenix.app.model.StyleBase;

import java.io.IOException;
import java.util.Collection;

public class NamedStyle extends StyleBase implements Cloneable, Comparable {
	/**
	 * Built at class load by constructing an instance, so the no-argument constructor runs then.
	 */
	public static final Class styleClass = (new NamedStyle()).getClass(); 
	
	/* 0 = paragraph style, 1 = character style */
	private int kind;
	private ItemSet props;
	protected boolean builtin = false;
	private boolean locked = false;
	public NamedStyle basedOn = null;
	
	public NamedStyle() {
		kind = 0;
		props = new ItemSet(Defaults.BASE_TABLE, Defaults.BASE_ROW);
		// Two id groups are enabled on each new style; the copy constructor relies on the clone
		// carrying them.
		props.enable(16777216);
		props.enable(50331648);
	}
	
	public NamedStyle(NamedStyle other, boolean template) {
		kind = other.kind;
		// Props must be cloned before setBuiltin, which rewrites the builtin cell and clears
		// 34668546 when template is true; basedOn is not copied.
		props = (ItemSet) other.props.clone();
		setBuiltin(template);
		locked = other.locked;
	}
	
	@Override
	public Object clone() {
		return new NamedStyle(this, false);
	}
	
	@Override
	public String toString() {
		String s = getName();
		// An empty name shows as "???".
		return (s.length() > 0 ? s : "???");
	}
	
	public int compareTo(Object other) {
		String name1 = getName();
		String name2 = ((NamedStyle) other).getName();
		
		// Case-insensitive, so names differing only in case compare equal; an argument that is not
		// a NamedStyle throws ClassCastException.
		return name1.compareToIgnoreCase(name2);
	}

	public final String getName() { 
		return props.getString(201326593); 
	}
	
	public final void setName(String value) {
		props.setValue(201326593, value);
	}
	
	
	public final int getKind() { return kind; }
	public final void setKind(int value) {
		kind = value;
	}	
	
	public final Object getNextStyle() { 
		return props.getAttr(201326594);
	}
	final void setNextStyle(Object value) {		
		props.setValue(201326594, value);
	}
	
	public final boolean isBuiltin() { return builtin; }
	final void setBuiltin(boolean value) {
		builtin = value;
		props.setBoolean(201326595, value);
    	// A builtin style has cell 34668546 cleared; turning builtin off does not restore it.
    	applyBuiltin();
	}
	private void applyBuiltin() {
		if (builtin) {
			props.clear(34668546);
		}
	}
	
	public final boolean isLocked() { return locked; }
	public final void setLocked(boolean flag) {
		locked = flag;
		props.setBoolean(201326596, flag);
	}

	public final String getBase() { return props.getString(201326597); }
	public final void setBase(String name) {
		props.setValue(201326597, name);
	}
    /**
     * Locked styles and styles without a base resolve to themselves.
     */
    final NamedStyle resolveBase() { return (basedOn == null || locked ? this : basedOn); }

	final Engine getContext() { return props.engine; }
	

	public final ItemSet getProps() { return props; }

	/* == Unified property access. == */	
	@Override
	public final Object getAttr(int id) {
		// an id with bits 0xf00 set falls back to the id without them when that is set
		if ((id & 0x7ff00000) == 69206016 &&
            (id & 0xf00) != 0) {
            
			int baseId = id & ~0xf00;
			if (hasAttr(baseId))
				return getAttr(baseId);
        }
		
        // Unlike hasAttr, this path does not hide builtin character styles.
        return props.getAttr(id);
    }

	final Object getPropValue(int id, Engine engine) {
		return props.resolveValue(id, engine);
	}

	@Override
	public boolean hasAttr(int id) {
		// Builtin character styles report every attribute unset, though getAttr still returns
		// their values.
		if (builtin && kind == 1)
			return false;
		
		if ((id & 0x7ff00000) == 69206016 &&
            (id & 0xf00) != 0 && 
            props.hasValue(id & ~0xf00))
			return true;		
		
		return props.hasValue(id);
	}
	
	/*
	 * The public method 'isAttrSet(int id)' is equivalent to the method
	 * isAttrSetLocally(id).
	 */
	
	@Override
	public final boolean isAttrSet(int id) {
		return isAttrSetLocally(id);
	}

	@Override
	public boolean isAttrSetLocally(int id) {
		if (builtin && kind == 1)
			return false;
		else if (((id & 0x7ff00000) == 69206016 &&
			(id & 0xf00) != 0 &&
			props.hasValue(id & ~0xf00)))
			return true;
		else
			return props.hasValue(id);
	}
	
	/**
	 * After the builtin character style check, defers to props.isInherited for the id.
	 */
	public boolean isAttrSetIn(int id, Engine engine) {
		if (builtin && kind == 1)
			return false;
		else
			return props.isInherited(id);
	}

	@Override
	public final Format getFormat() { return props.getFormat(); }
	@Override
	public final void setFormat(Format format) { props.setFormat(format); }
	

	/* == Event dispatching. == */	
	public void dispatchEvent(int eventType, Object[] args) { 
		props.dispatchEvent(eventType, args);
	}

	/* == Serialization and print code. == */	
	void readAttrs(int token, AttributeReader reader) 
	throws TemplateException, IOException {
		
		switch (token) {
		case 1310955603:
			kind = 0;
			break;

		case -1690780824:
			kind = 1;
			break;

		default:
			reader.skipUnknown();
			break;
		}
		// The fields are read from the cells after readInto so they match what was read; an
		// unknown token is skipped and kind keeps its earlier value.
		reader.readInto(props);
		
		builtin = props.getBoolean(201326595);
		locked = props.getBoolean(201326596);
    	if (builtin)
			applyBuiltin();
	}

	void writeStyle(IndentWriter writer) {
		if (kind == 1) {			
			// Character styles print only printable properties outside group 67108864; paragraph
			// styles print all items.
			ObjectList propList = new ObjectList(props.getKeys());
			
			for (Property p : (Collection<Property>) props.getValues()) {
				if ((p.getId() & 0x7f000000) == 67108864 ||
					!p.isPrintable())
					continue;
				
				propList.add(p);
			}
			writer.printNodeList(propList, "CHAR_STYLE");
		}
		else
			writer.printItems(props, "PAR_STYLE");			
	}

	/* Checks whether this style is same as "other" in all concrete values. */ 
	public boolean sameAs(NamedStyle other) {
		if (!getName().equals(other.getName()))
			return false;
		
		if (kind != other.kind)
			return false;
		
		// Paragraph styles must match on both lists, character styles on the core list only; any
		// other kind is equal once name and kind agree.
		switch (kind) {
		case 0:
			if (!matchesAll(other, Defaults.CORE_PROPS) ||
			    !matchesAll(other, Defaults.EXTRA_PROPS))
				return false;
			break;
			
		case 1:
			if (!matchesAll(other, Defaults.CORE_PROPS))
				return false;
			break;
			
		default:	
			break;
		}
		return true;
	}
	
	/**
	 * The array parameter hides the props field here. A property matches when both styles leave it
	 * unset, or both set it with equal getAttr values, so ids with 0xf00 bits may compare their
	 * base values; set on one side only fails.
	 */
	private boolean matchesAll(NamedStyle other, Property[] props) {
		for (int i = props.length; --i >= 0; ) {
			int id = props[i].getId();
			
			if (isAttrSetLocally(id)) {
				if (!other.isAttrSetLocally(id) || !getAttr(id).equals(other.getAttr(id)))
					return false;
			}
			else if (other.isAttrSetLocally(id))
				return false;
		}
		return true;
	}
}
