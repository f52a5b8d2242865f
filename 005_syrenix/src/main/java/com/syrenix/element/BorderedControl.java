package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.a.settings.Option;
import com.syrenix.dsm.Element;

/**
 * Base class for controls held in a FrameSet. The control's type, default row and depth all come
 * from the owner's depth.
 */
public abstract class BorderedControl extends TemplateElement {
	private FrameSet owner = null;
	
	public BorderedControl() {
		// format must exist before the loop below adds entries. newState() is overridable and runs
		// here, before any subclass field initializers.
		format = newState();
		
		// Three entries are made per style id, at key|1, key|2 and key|3. The keys must have their
		// two low bits clear, or these ids would collide.
		for (int i = DocProperties.tableCellInsideBorderIds.length; --i >= 0; ) {
			int key = DocProperties.tableCellInsideBorderIds[i];
			String name = DocProperties.tableCellInsideBorderNames[i];
			
			format.addItem(new ValueElement(
				(key | 1),
				name + ".style",
				ElementConstants.BORDER_STYLES,
				ElementConstants.BORDER_STYLE_KEYS,
				102,
				Option.FLAGS_EXTERNAL_TRIM
			));
			
			format.addItem(new ValueElement(
				(key | 2),
				name + ".thickness",
				ElementConstants.BORDER_WIDTHS,
				ElementConstants.BORDER_WIDTH_KEYS,
				Option.FLAGS_EXTERNAL_TRIM
			));
			
			format.addItem(new ValueElement(
				(key | 3),
				name + ".color",
				8,
				Option.FLAGS_EXTERNAL_TRIM
			));
		}
	}
	
	protected BorderedControl(BorderedControl other) {
		super(other);
	}

	/**
	 * These methods need setOwner to have run first; with a null owner they throw
	 * NullPointerException.
	 */
	public void removeFromOwner() { owner.getChildren().remove(this); }

	public int getIndex() {
		return owner.getChildren().indexOf(this);
	}
	
	public void moveTo(int position) {
		// The control is only inserted if it was removed, so one that is not in the list is never
		// added. position counts from the list after removal.
		if (owner.getChildren().remove(this))
			owner.insertChild(position, this);
	}
	
	public float getSpaceBefore() { 
		return format.getFloatAt(303038465);
	}
	public void setSpaceBefore(float value) {
		format.setFloatValue(303038465, value);
	}
	
	public float getSpaceAfter() {
		return format.getFloatAt(303038466);
	}
	public void setSpaceAfter(float value) {
		format.setFloatValue(303038466, value);
	}
	
	public void applySpacing(Size spacing) {
		format.setFloatValue(303038465, spacing.width);
		format.setFloatValue(303038466, spacing.height);		
	}
	
	public void clearSpacing() {
		format.refreshItem(303038465);
		format.refreshItem(303038466);
	}
	
	/**
	 * Clears the space before (unless the type is 14) and the space after
	 * where they are set; returns whether anything was cleared.
	 */
	public boolean resetSpacingIfSet() {
		boolean done = false;
		
		int type = getType();
		
		if (type != 14) {
			ValueElement prop = (ValueElement) format.getItem(303038465);
			
			if (prop.hasValue()) {
				prop.clearValue();
				done = true;
			}
		}

		ValueElement prop = (ValueElement) format.getItem(303038466);
		if (prop.hasValue()) {
			prop.clearValue();
			done = true;
		}
		
		return done;
	}
	
	@Override
	public abstract int getElementType();
	
	@Override
	public abstract TemplateElement copy();
	
	@Override
	public void setOwner(ContainerElement element) { 
		// owner is the parent of the container that is passed in; getOwner goes back to that
		// container through owner.
		owner = (FrameSet) element.getParent();
		setParent(owner);
	}
	
	@Override
	public ContainerElement getOwner() { return owner.getContainer(); }
	
	@Override
	public int getOwnerLevel() {
		// A control that is not yet attached counts as level 8.
		return (owner != null ? owner.getDepth() : 8);
	}
	
	private static final int[][] typeTable = {
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.TEXT_TYPES, ElementType.ROOT_TYPES, 
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.TEXT_TYPES, ElementType.ROOT_TYPES, 
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.TABLE_CELL_TYPES, ElementType.ROOT_TYPES, 
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, 
		ElementType.ROOT_TYPES 
	};

	@Override
	public int[] getTypeRow(int level) { return typeTable[level]; }

	@Override
	public int getType() { return getTypeRow(getOwnerLevel())[0]; }

	public int[] getDefaultRow() {
		return (getType() == 14 ? ElementType.TEXT_PAR_TYPE : ElementType.TEXT_TYPES);
	}
	
	@Override
	public void removeInvalidValue() {
		Option pair = format.getItem(1912602624);
		if (pair.hasValue()) {
			int type = ((Integer) pair.getStoredValue()).intValue();
			// binarySearch needs the default row sorted in ascending order. A stored value not
			// found in it is cleared.
			if (ArrayUtil.indexOf(getDefaultRow(), type) < 0)
				pair.clearValue();
		}
	}
	
	@Override
	public int getDepth() {
		// Only type 14 takes its depth from the stored 1912602624 value; every other type is fixed
		// at 8.
		return (getType() == 14 ? 
				format.getIntAt(1912602624) : 8);
	}
	
	protected ValueResolver newState() { return new BorderedControlState(this); }
	
	@Override
	public Object getAttr(int id) { return format.getValue2(id); }
	@Override
	public boolean hasProperty(int id) { return format.hasValue(id); }   
	@Override
	public boolean isDefined(int id) { return format.isDefined(id); }
	@Override
	public boolean isInherited(int id) { return format.isBound(id); }
	
	@Override
	public boolean canAttach(Element element) { return true; }

	@Override
	public void onEvent(int type, Object[] args) {
		super.onEvent(type, args);
		
		// Runs for event 9, and only when 304087041 has a value.
		if (type == 9) {
			ValueElement prop = (ValueElement) format.getItem(304087041);
			if (prop.hasValue()) {
				boolean breakPage = (Boolean) prop.getStoredValue();
				// 13 is the element type of ImageControl
				if (getElementType() == 13) {
					if (!breakPage)
						format.setValue(187695107, Boolean.TRUE);
				} else {
					if (breakPage)
						format.setIntValue(38797313, 1);
				}
			}
		}
	}

	protected static class BorderedControlState extends ValueResolver {
		protected BorderedControl element;
		
		public BorderedControlState(BorderedControl element) {
			super(DocProperties.controlProperties, DocProperties.controlGroups);
			this.element = element;
		}

		protected BorderedControlState(BorderedControl element, BorderedControlState state) {
			super(state);
			this.element = element;
		}

		@Override
		public Object copyFor(TemplateParseContext target) {
			return new BorderedControlState((BorderedControl) target, this);
		}

		/*
		 * An id with bits 0xf00 set is answered by the id without them
		 * when that one has a value.
		 */
		@Override
		public boolean isSourceBound(int id) {
			switch (id & 0x7f000000) {				
			case 50331648:	
				if (element.getType() != 14)
					return false;
				break;
				
			case 67108864:
				// For group 69206016 this fallback comes before the type 14 check, so it applies
				// to every type.
				if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0 &&
					this.hasValue(id & ~0xf00))
					return true;
				if (element.getType() != 14)
					return false;
				// For type 14, 67108867 always counts as set, and getValue answers it from
				// 135270401.
				if (id == 67108867)
					return true;
				break;
					
			case 134217728:
				switch (id & 0x7ff00000) {
				case 135266304:
				case 136314880:
					// These ids are answered by the owner. The mask keeps the sign bit and the low
					// 20 bits and moves the id into the owner's group. For example, 135266305
					// becomes 1 | 0x7200000 = 119537665.
					return element.owner.isInherited(id & 0x800fffff | 0x7200000);
					
				case 137363456:
					return element.owner.isInherited(id & 0x800fffff | 0x7300000);
					
				case 138412032:
					if ((id & 0x7ffff000) == 138412032 && (id & 0xf00) != 0 &&
						this.hasValue(id & ~0xf00))
						return true;
					return element.owner.isInherited(id & 0x800fffff | 0x7400000);
					
				default:
					return super.isSourceBound(id);
				}
				
			default:
				break;
			}
			return super.isSourceBound(id);
		}

		@Override
		public Object getSourceValue(int id) {
			// Follows the same id mapping as isSourceBound, so the two must be changed together.
			switch (id & 0x7f000000) {
			case 50331648:
				if (element.getType() != 14)
					return null;
				break;
				
			case 67108864:	
				if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0) {
					int baseId = id & ~0xf00;
					if (this.hasValue(baseId))
						return getValue2(baseId);
				}
				if (element.getType() != 14)
					return null;
				if (id == 67108867)
					return getValue2(135270401);
				break;
				
			case 134217728:
				switch (id & 0x7ff00000) {
				case 135266304:
				case 136314880:
					return element.owner.getAttr(id & 0x800fffff | 0x7200000);
					
				case 137363456:
					return element.owner.getAttr(id & 0x800fffff | 0x7300000);
					
				case 138412032:
					if ((id & 0x7ffff000) == 138412032 && (id & 0xf00) != 0) {
						int baseId = id & ~0xf00;
						if (this.hasValue(baseId))
							return getValue2(baseId);
					}
					return element.owner.getAttr(id & 0x800fffff | 0x7400000);
					
				default:
					return super.getSourceValue(id);
				}
				
			default:
				break;
			}
			return super.getSourceValue(id);
		}

		@Override
		public boolean isDefined(int id) {
			// For these four ids, a value at 138413569 or 138413313 makes the id undefined.
			// Otherwise a specific id, the shared 138412033, or for the last two the owner
			// decides.
			if ((id & 0x7f000000) == 134217728) {
				switch (id & 0x7fffff00) {
				case 138416384:	
					if (this.hasValue(138413569))
						return false;
					else
						return this.hasValue(138412289) ||
							   this.hasValue(138412033);

				case 138416640:
					if (this.hasValue(138413569))
						return false;
					else
						return this.hasValue(138412545) ||
							   this.hasValue(138412033);
					
				case 138416896:
					if (this.hasValue(138413313))
						return false;
					else
						return this.hasValue(138412801) ||
							   this.hasValue(138412033) ||
							   element.owner.isDefined(121639680);
					
				case 138417152:
					if (this.hasValue(138413313))
						return false;
					else
						return this.hasValue(138413057) ||
							   this.hasValue(138412033) ||
							   element.owner.isDefined(121639936);
					
				default:
					break;
				}
			}
			return super.isDefined(id);
		}
		
		@Override
		protected Object resolveValue(int id) {				
			switch (id & 0x7f000000) {
			case 134217728:
				// Picks the stored group that supplies the value and keeps the low byte of the id.
				// The order is the overriding id, then the specific id, then the shared 138412032
				// group, then a fixed fallback. For example, 138416385 with only 138412033 set
				// resolves to 138412032 | 1 = 138412033.
				switch (id & 0x7fffff00) {
				case 138416384:
					int key = (this.hasValue(138413569) ?
					138413568 : (this.hasValue(138412289) ?
					138412288 : (this.hasValue(138412033) ?
					138412032 : 138413568)));
					id = key | (id & 0xff);
					break;
					
				case 138416640:
					key = (this.hasValue(138413569) ?
					138413568 : (this.hasValue(138412545) ?
					138412544 : (this.hasValue(138412033) ?
					138412032 : 138413568)));
					id = key | (id & 0xff);
					break;
					
				case 138416896:
					key = (this.hasValue(138413313) ?
					138413312 : (this.hasValue(138412801) ?
					138412800 : (this.hasValue(138412033) ?
					138412032 : (element.owner.isDefined(121639680) ?
					138412800 : 138413312))));
					id = key | (id & 0xff);
					break;
					
				case 138417152:
					key = (this.hasValue(138413313) ?
					138413312 : (this.hasValue(138413057) ?
					138413056 : (this.hasValue(138412033) ?
					138412032 : (element.owner.isDefined(121639936) ?
					138413056 : 138413312))));
					id = key | (id & 0xff);
					break;
				}
				// Other ids in this group are not remapped and are read as they are.
				return getValue2(id);
				
			case 1879048192:
			case 1962934272:
				// Type, level and default row are computed from where the control sits, never
				// stored.
				return ArrayUtil.boxInt(element.getType());
				
			case 1895825408:
				return ArrayUtil.boxInt(element.getOwnerLevel());
				
			case 1912602624:		
				return ArrayUtil.boxInt(element.getDefaultRow()[0]);
				
			default:
				return null;
			}
		}	    

		@Override
		public Object getDefaultValue(Option pair) {
			// Id 50331648 is looked up through the engine's environment, not the state's own
			// tables.
			return (pair.getKey() == 50331648 ?
					element.getContext().getEnvironment().getDefaultValue() : super.getDefaultValue(pair));
		}

		@Override
		public int[] getItemLinks(Option pair) {
			// Uses getDefaultRow() so that ImageControl's override applies here as well.
			return (pair.getKey() == 1912602624 ?
					element.getDefaultRow() : super.getItemLinks(pair));
		}
	}

	// Names the part-003 callers use for the same two values as getSpaceBefore/getSpaceAfter.
	public float getBorderWidth() {
		return format.getFloatAt(303038465);
	}

	public float getBorderHeight() {
		return format.getFloatAt(303038466);
	}

	public void setBorderHeight(float value) {
		format.setFloatValue(303038466, value);
	}

	/**
	 * The part-003 name of onEvent, which its subclasses override and call.
	 */
	public void handleEvent(int type, Object[] args) {
		onEvent(type, args);
	}

	/**
	 * Attribute set of the part-003 subclasses: routes each code by its top byte before falling
	 * back to SectionProperties. The owner's container answers the 0x081..0x084 groups, as in
	 * BorderedControlState.
	 */
	protected static class BorderedAttributes extends SectionProperties {
		protected BorderedControl owner;

		public BorderedAttributes(BorderedControl owner) {
			super(FormatConstants.controlSpecs, FormatConstants.controlGroupsAll);
			this.owner = owner;
		}

		protected BorderedAttributes(BorderedControl owner, BorderedAttributes source) {
			super(source);
			this.owner = owner;
		}

		public Object copy(Copyable that) {
			return new BorderedAttributes((BorderedControl) that, this);
		}

		public boolean hasProperty(int code) {
			switch (code & 0x7F000000) {
			// Group 0x03 exists only for type 14.
			case 0x03000000:
				if (this.owner.getType() != 14)
					return false;
				break;
			case 0x04000000:
				// A stored override (non-zero 0xF00 nibble, checked with the nibble cleared) counts
				// for 0x042 codes whatever the type.
				if (((code & 0x7FF00000) == 0x04200000) &&
					((code & 0xF00) != 0) && hasValue(code & ~0xF00))
					return true;
				if (this.owner.getType() != 14)
					return false;
				if (code == 0x04000003)
					return true;
				break;
			case 0x08000000:
				// The sign bit and low 20 bits are kept: 0x081->0x072, 0x082->0x073, 0x083->0x074;
				// codes 0x084001xx keep only their low 12 bits (0x08400123 -> 0x07500123).
				switch (code & 0x7FF00000) {
				case 0x08100000:
					return this.owner.owner.isInherited((code & 0x800FFFFF) | 0x07200000);
				case 0x08200000:
					return this.owner.owner.isInherited((code & 0x800FFFFF) | 0x07300000);
				case 0x08300000:
					// A locally stored override is checked before asking the container.
					if (((code & 0x7FFFF000) == 0x08300000) && ((code & 0xF00) != 0)) {
						if (hasValue(code & ~0xF00)) return true;
					}
					return this.owner.owner.isInherited((code & 0x800FFFFF) | 0x07400000);
				case 0x08400000:
					if ((code & 0x7FFFFF00) == 0x08400100)
						return this.owner.owner.isInherited((code & 0x80000FFF) | 0x07500100);
					break;
				}
				break;
			}
			return super.hasProperty(code);
		}

		public Object getProperty(int code) {
			switch (code & 0x7F000000) {
			case 0x03000000:
				if (this.owner.getType() != 14)
					return null;
				break;
			case 0x04000000:
				if (((code & 0x7FF00000) == 0x04200000) && ((code & 0xF00) != 0)) {
					int id = code & ~0xF00;
					if (hasValue(id)) return getValue(id);
				}
				if (this.owner.getType() != 14)
					return null;
				// This code reads the value stored under 0x08100001, so the two must stay in step.
				if (code == 0x04000003)
					return getValue(0x08100001);
				break;
			case 0x08000000:
				switch (code & 0x7FF00000) {
				case 0x08100000:
					return this.owner.owner.getAttr((code & 0x800FFFFF) | 0x07200000);
				case 0x08200000:
					return this.owner.owner.getAttr((code & 0x800FFFFF) | 0x07300000);
				case 0x08300000:
					if (((code & 0x7FFFF000) == 0x08300000) && ((code & 0xF00) != 0)) {
						int id = code & ~0xF00;
						if (hasValue(id)) return getValue(id);
					}
					return this.owner.owner.getAttr((code & 0x800FFFFF) | 0x07400000);
				case 0x08400000:
					if ((code & 0x7FFFFF00) == 0x08400100)
						return this.owner.owner.getAttr((code & 0x80000FFF) | 0x07500100);
					break;
				}
				break;
			}
			return super.getProperty(code);
		}

		public boolean isDefined(int code) {
			// Four derived codes. An explicit value at 0x08300601 (for 11xx and 12xx) or 0x08300501
			// (for 13xx and 14xx) makes them undefined. Otherwise they are defined when the specific
			// or the shared 0x08300001 value is set; 13xx and 14xx also when the container defines
			// them.
			if ((code & 0x7F000000) == 0x08000000) {
				switch (code & 0x7FFFFF00) {
				case 0x08301100:
					if (hasValue(0x08300601))
						return false;
					return hasValue(0x08300101) || hasValue(0x08300001);
				case 0x08301200:
					if (hasValue(0x08300601))
						return false;
					return hasValue(0x08300201) || hasValue(0x08300001);
				case 0x08301300:
					if (hasValue(0x08300501))
						return false;
					return hasValue(0x08300301) || hasValue(0x08300001) ||
						this.owner.owner.isDefined(0x07401300);
				case 0x08301400:
					if (hasValue(0x08300501))
						return false;
					return hasValue(0x08300401) || hasValue(0x08300001) ||
						this.owner.owner.isDefined(0x07401400);
				}
			}
			return super.isDefined(code);
		}

		protected Object resolveDefault(int code) {
			// Picks which stored code supplies a derived value, in the same precedence as isDefined,
			// and keeps the low byte. Other 0x08 codes are read as they are.
			switch (code & 0x7F000000) {
			case 0x08000000: {
				int id;
				switch (code & 0x7FFFFF00) {
				case 0x08301100:
					id = hasValue(0x08300601) ? 0x08300600 : hasValue(0x08300101) ? 0x08300100
						: hasValue(0x08300001) ? 0x08300000 : 0x08300600;
					code = id | (code & 0xFF);
					break;
				case 0x08301200:
					id = hasValue(0x08300601) ? 0x08300600 : hasValue(0x08300201) ? 0x08300200
						: hasValue(0x08300001) ? 0x08300000 : 0x08300600;
					code = id | (code & 0xFF);
					break;
				case 0x08301300:
					id = hasValue(0x08300501) ? 0x08300500 : hasValue(0x08300301) ? 0x08300300
						: hasValue(0x08300001) ? 0x08300000
						: owner.owner.isDefined(0x07401300) ? 0x08300300 : 0x08300500;
					code = id | (code & 0xFF);
					break;
				case 0x08301400:
					id = hasValue(0x08300501) ? 0x08300500 : hasValue(0x08300401) ? 0x08300400
						: hasValue(0x08300001) ? 0x08300000
						: owner.owner.isDefined(0x07401400) ? 0x08300400 : 0x08300500;
					code = id | (code & 0xFF);
					break;
				}
				return getValue(code);
			}
			// Read-only values computed from the owner, never stored.
			case 0x70000000:
			case 0x75000000:
				return ArrayUtil.boxInt(owner.getType());
			case 0x71000000:
				return ArrayUtil.boxInt(owner.getOwnerLevel());
			case 0x72000000:
				return ArrayUtil.boxInt(owner.getDefaultRow()[0]);
			}
			return null;
		}

		public Object getAttribute(com.syrenix.option.Option option) {
			// Code 0x03000000 reads from the template context, not the stored attributes.
			if (option.getCode() == 0x03000000)
				return owner.getTemplate().getContext2().getSource();
			return super.getAttribute(option);
		}

		public int[] getDefaultIds(com.syrenix.option.Option option) {
			if (option.getCode() == 0x72000000)
				return owner.getDefaultRow();
			return super.getDefaultIds(option);
		}
	}
}
