/*
 * Makes a property set in which one key group can take its values from named styles held in bound
 * header and footer slots, and in which two width keys are converted between absolute and percent
 * forms. isSet and getValue follow the same order: the width keys first, then the header style
 * (or, when that style is builtin, the style stored under the footer slot's code), then the footer
 * style, then the superclass. The currentContext field supplies the engine for size and style
 * lookups; getRaw with an engine sets it for one lookup only. dispatchEvent rebinds style-valued
 * properties with code 100 against a style sheet, or adds missing default properties.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.app.StyleContext;
import com.syrenix.app.props.CellStyle;
import com.syrenix.app.props.CellValue;
import com.syrenix.app.props.PropertySet;

import java.util.Collection;

/**
	A property set whose slot values may come from named styles;
	while a value is requested for an {@link Engine}, that engine
	is kept in {@link #currentContext}.
*/
public class ItemSet extends PropertySet
{
	/**
	 * When null, the width conversions use a base size of 10.0 and style lookups receive a null
	 * engine.
	 */
	protected Engine currentContext = null;

	private IndexedProperty headerRef;
	private IndexedProperty footerRef;
	private Property widthRef;

	public ItemSet() { }

	public ItemSet(Property[] props) {
		super(props);
	}
	public ItemSet(Property[] props, CellStyle[] colStyl) {
		super(props, colStyl);
	}

	public ItemSet(Property[][] props) {
		super(props);
	}
	public ItemSet(Property[][] props, CellStyle[][] suppStyl) {
		super(props, suppStyl);
	}

	// For cloning.
	protected ItemSet(ItemSet src) {
		super(src);
	}
	@Override
	protected void bindSlots() {
		// Slot references stay null until this runs, which is why isSet and getValue test them for
		// null. A slot that holds another type throws ClassCastException.
		headerRef = (IndexedProperty) getSlot(
			16777216);
		footerRef = (IndexedProperty) getSlot(
			50331648);
		widthRef = (Property) getSlot(
			34668546);
	}
	@Override
	public Object clone() { return new ItemSet(this); }

	public Object copy(CloneTarget target) {
		return new ItemSet(this);
	}

	@Override
	public boolean matches(int code, int mask) {
		// Uses the first entry in Defaults.masks that contains every bit of mask, then checks that
		// code's bits under that entry equal mask. For example, with mask 0x2 and first covering
		// entry 0x6, code 0x3 gives 0x3&0x6 = 0x2, so the result is true. A zero mask, or no
		// covering entry, gives false.
		if(mask != 0) for(int i=0; i < Defaults.masks.length; ++i) {
			int comp = Defaults.masks[i];
			if((mask & comp) == mask)
				return (code & comp) == mask;
		}
		return false;
	}

	/**
		Returns the named style stored for the specified code;
		or, null if there is none.<br>
		Acts on the raw property value, see {@link #getRaw(int)}.
	*/
	public final NamedStyle getBlockAt(int code) {
		Object val = getRaw(code);
		return val instanceof NamedStyle ? (NamedStyle)val : null;
	}

	@Override
	public boolean isSet(int keyRef) {
		// The key group is chosen by bits 24 to 30; the sign bit is ignored.
		switch(keyRef&0x7F000000) {

		case 0x02000000:
			switch(keyRef) {
			case 34668545:
				// This key counts as set only while the width slot holds a value; otherwise it
				// falls through to the style lookup.
				if(widthRef != null && widthRef.isPresent())
					return true;
				break;
			case 34668546:
				// Always reported as set, because getValue derives it from the absolute width.
				return true;
			}

			// Inspect the referenced styles.
			if(headerRef != null && headerRef.isPresent()) {
				NamedStyle nstyl =
					(NamedStyle) headerRef.getValue();
				// For a builtin header style, a style stored under the footer slot's code answers
				// on its own, and neither the header nor the footer style is asked.
				if(nstyl.isBuiltin()) {
					NamedStyle down =
						getBlockAt(50331648);
					if(down != null)
						return down.isAttrSetIn(
							keyRef,
							currentContext);
				}
				if(nstyl.isAttrSetIn(keyRef, currentContext))
					return true;
			}
			// The footer style is consulted only when the type bits under 1879048192 are not 8.
			if(footerRef != null && footerRef.isPresent() &&
			   getTypeBits(1879048192) !=
						8) {
				NamedStyle nstyl =
					(NamedStyle) footerRef.getValue();
				if(nstyl.isAttrSetIn(keyRef, currentContext))
					return true;
			}
			break;

		case 0x04000000:
			if(footerRef != null && footerRef.isPresent()) {
				NamedStyle nstyl =
					(NamedStyle) footerRef.getValue();
				// In this group only attributes set directly on the footer style count, not
				// inherited ones.
				if(nstyl.isAttrSetLocally(keyRef))
					return true;
			}
			break;
		}

		return super.isSet(keyRef);
	}
	@Override
	public Object getValue(int keyRef) {
		switch(keyRef&0x7F000000) {
		case 0x02000000:
			switch(keyRef) {
			case 34668545:
				// If set as a percent,
				//    return the calculated value.
				if(widthRef != null && widthRef.isPresent()) {
					// Converts the stored percent to an absolute value. For example, 150 percent
					// with the 10.0 default gives round(15.0) = 15.
					float pctVal = ((Number)widthRef.
							getValue()).
							floatValue();
					float fs = currentContext != null ?
						currentContext.getBaseSize() :
						10.0F;
					return new Float(ArrayUtil.
						round(fs*pctVal/100.0F));
				}
				break;

			case 34668546:
				// Expresses the absolute width as a percent of the base size. For example, a width
				// of 12 with base 10 gives round(120.0) = 120.
				float val = getFloatValue(
					34668545);
				float fs = currentContext != null ?
					currentContext.getBaseSize() :
					10.0F;
				return new Float(ArrayUtil.
					round(val/fs*100.0F));
			}

			// Take the value from the referenced styles.
			if(headerRef != null && headerRef.isPresent()) {
				NamedStyle nstyl =
					(NamedStyle) headerRef.getValue();
				if(nstyl.isBuiltin()) {
					NamedStyle down =
						getBlockAt(50331648);
					if(down != null)
						return down.getPropValue(
							keyRef, currentContext);
				}
				if(nstyl.isAttrSetIn(keyRef, currentContext))
					return nstyl.getPropValue(keyRef,
							currentContext);
			}
			if(footerRef != null && footerRef.isPresent() &&
			   getTypeBits(1879048192) !=
						8) {
				NamedStyle nstyl =
					(NamedStyle) footerRef.getValue();
				if(nstyl.isAttrSetIn(keyRef, currentContext))
					return nstyl.getPropValue(keyRef,
							currentContext);
			}
			break;

		case 0x04000000:
			if(footerRef != null && footerRef.isPresent()) {
				NamedStyle nstyl =
					(NamedStyle) footerRef.getValue();
				if(nstyl.isAttrSetLocally(keyRef))
					// Return the local value.
					return nstyl.getAttr(keyRef);
			}
		}

		return super.getValue(keyRef);
	}

	final Object getRaw(int keyRef, Engine ctx) {
		// The engine is visible to every isSet and getValue call made during this lookup, then
		// cleared so later calls without an engine fall back to the defaults.
		currentContext = ctx;
		Object val = getRaw(keyRef);
		currentContext = null;
		return val;
	}
	@Override
	public Object resolveValue(CellValue vaCell) {
		// One key code is answered with the raw value stored under a different key.
		if(vaCell.getKeyCode() == 34603009)
			return getRaw(219152385);
		else
			return super.resolveValue(vaCell);
	}

	public void dispatchEvent(int eventCode, Object[] args) {
	    switch(eventCode) {
	    case 0:
		assignFrom((StyleContext)args[0], (StyleContext)args[1]);
		break;

	    case 1:
		// For each code-100 property holding a style, the style is looked up again in the given
		// sheet by name and kind, then by its alternative name. If neither matches, the value is
		// cleared but the name is kept. An unset property holding a name string is matched by that
		// name and the property's sign.
		StyleSheet nms = (StyleSheet) args[0];
		for(Property pro:(Collection<Property>) getProperties()) {
			if(pro.getCode() != 100)
				continue;

			if(pro.isPresent()) {
				NamedStyle nts = (NamedStyle) pro.getValue();
				String name = nts.getName();
				int kind = nts.getKind();
				NamedStyle found = nms.findByNameAndType(name, kind);
				// If not found, try the alternative name.
				if(found == null)
					found = nms.findByNameAndType(
						nts.getAltName(), kind);
				if(found != null)
					pro.setStyle(found);
				else {
					pro.clearValue();
					pro.setName(name);
				}
			} else {
				Object val = pro.getRawValue();
				if(val instanceof String) {
					NamedStyle nts = nms.findByNameAndType(
						(String)val,
						((IndexedProperty)pro).getSign());
					if(nts != null)
						pro.setStyle(nts);
				}
			}
		}
		break;

	    case 2:
		// The engine stays in currentContext after this event. Each present code-100 property is
		// matched against the sheet of the engine's document: style values by name and kind,
		// string values by key and sign. Unmatched properties are cleared without keeping a name.
		currentContext = (Engine)args[0];
		StyleSheet nss = currentContext.
				getDocument().getStyleSheet();
		for(Property pro:(Collection<Property>) getProperties()) {
			if(pro.getCode() != 100 ||
			   !pro.isPresent())
				continue;

		    Object val = pro.getValue();
		    NamedStyle nts;
		    if(val instanceof NamedStyle) {
		    	nts = (NamedStyle) val;
		    	nts = nss.findByNameAndType(
				nts.getName(), nts.getKind());
		    }
		    else
		    	nts = nss.getByKeyAndType(
		    		(String) val,
		    		((IndexedProperty)pro).getSign());

		    if(nts != null)
			pro.setStyle(nts);
		    else
			pro.clearValue();
		}
		break;

	    case 4:
		// Like event 2, but only style values are rematched, and an unmatched one keeps its name
		// after being cleared.
		currentContext = (Engine)args[0];
		StyleSheet sheet = currentContext.
				getDocument().getStyleSheet();
		for(Property pro:(Collection<Property>) getProperties()) {
			if(pro.getCode() != 100 ||
			   !pro.isPresent())
				continue;

		    Object val = pro.getValue();
		    if(val instanceof NamedStyle) {
			NamedStyle nts = (NamedStyle) val;
			String name = nts.getName();
			NamedStyle found = sheet.findByNameAndType(
				name, nts.getKind());
			if(found != null)
				pro.setStyle(found);
			else {
				pro.clearValue();
				pro.setName(name);
			}
		    }
		}
		break;

	    case 9:
		// With argument 256, each of three keys is given the value 1 only when it is missing;
		// existing values are left unchanged.
		if(((Integer)args[0]).intValue() == 256) {
			// Create missing properties.
			if(!hasProperty(100663297))
				setProperty(100663297, 1);
			if(!hasProperty(134217729))
				setProperty(134217729, 1);
			if(!hasProperty(268435460))
				setProperty(268435460, 1);
		}
		break;
	    }

	}

}
