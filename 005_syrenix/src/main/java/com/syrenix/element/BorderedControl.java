/*
 * Base for bordered elements whose properties live in a BorderedControlState that answers many ids
 * by redirecting them: to the id without its 0xf00 bits, to the owning FrameSet, or to defaults
 * computed from the element's type and owner level. The type comes from a per-level table indexed
 * by the owner's depth, so placement decides type, and type 14 unlocks several property groups.
 * setOwner stores the parent of the given container, and removeFromOwner, getIndex and moveTo all
 * act on that owner's child list, so setOwner must run before they are used.
 */
package com.syrenix.element;

import com.syrenix.app.ArrayConstants;
import com.syrenix.app.model.CellValue;
import com.syrenix.dsm.Element;

public abstract class BorderedControl extends TemplateElement {
	/**
	 * Stays null until setOwner runs; getOwnerLevel treats null as level 8.
	 */
	private FrameSet owner = null;
	
	public BorderedControl() {
		// format must exist before the loop adds entries; a subclass supplies its own state class
		// by overriding newState.
		format = newState();
		
		// Walks the style tables from last entry to first; for an entry with key k and name N it
		// registers N.style as k|1, N.thickness as k|2 and N.color as k|3, so each key needs its
		// two low bits clear or two of its ids collide.
		for (int i = Defaults.STYLE_IDS.length; --i >= 0; ) {
			int key = Defaults.STYLE_IDS[i];
			String name = Defaults.STYLE_NAMES[i];
			
			format.addEntry(new Property(
				(key | 1),
				name + ".style",
				Codes.STYLE_TYPE,
				Codes.STYLE_KIND,
				102,
				CellValue.DEFAULT_VALUE
			));
			
			format.addEntry(new Property(
				(key | 2),
				name + ".thickness",
				Codes.THICKNESS_TYPE,
				Codes.THICKNESS_KIND,
				CellValue.DEFAULT_VALUE
			));
			
			format.addEntry(new Property(
				(key | 3),
				name + ".color",
				8,
				CellValue.DEFAULT_VALUE
			));
		}
	}
	
	/**
	 * Leaves owner null, so the copy needs setOwner before removeFromOwner, getIndex or moveTo.
	 */
	protected BorderedControl(BorderedControl other) {
		super(other);
	}

	public void removeFromOwner() { owner.getChildren().remove(this); }

	public int getIndex() {
		return owner.getChildren().indexOf(this);
	}
	
	/**
	 * Inserts only if removal succeeded, so an element not in the list is not added, and position
	 * counts in the list without this element. Example: in [a, this, b], moveTo(2) gives [a, b,
	 * this].
	 */
	public void moveTo(int position) {
		if (owner.getChildren().remove(this))
			owner.insertChild(position, this);
	}
	
	public float getSpaceBefore() { 
		return format.getFloat(303038465);
	}
	public void setSpaceBefore(float value) {
		format.setFloat(303038465, value);
	}
	
	public float getSpaceAfter() {
		return format.getFloat(303038466);
	}
	public void setSpaceAfter(float value) {
		format.setFloat(303038466, value);
	}
	
	public void applySpacing(SpacingPair spacing) {
		format.setFloat(303038465, spacing.spaceBefore);
		format.setFloat(303038466, spacing.spaceAfter);		
	}
	
	public void clearSpacing() {
		format.clear(303038465);
		format.clear(303038466);
	}
	
	/**
	 * Clears the space before (unless the type is 14) and the space after
	 * where they are set; returns whether anything was cleared.
	 */
	public boolean resetSpacingIfSet() {
		boolean done = false;
		
		int type = getType();
		
		if (type != 14) {
			// The cast assumes the cell is a Property; for type 14 the space-before cell is kept
			// even when set.
			Property prop = (Property) format.getCell(303038465);
			
			if (prop.hasValue()) {
				prop.clear();
				done = true;
			}
		}

		Property prop = (Property) format.getCell(303038466);
		if (prop.hasValue()) {
			prop.clear();
			done = true;
		}
		
		return done;
	}
	
	@Override
	public abstract int getElementType();
	
	@Override
	public abstract TemplateElement copy();
	
	@Override
	public void setOwner(Container2 element) { 
		// The owner is the given container's parent, not the container, and becomes this element's
		// parent too; getOwner goes back through getContainer.
		owner = (FrameSet) element.getParent();
		setParent(owner);
	}
	
	@Override
	public Container2 getOwner() { return owner.getContainer(); }
	
	@Override
	public int getOwnerLevel() {
		// With no owner the level is 8, which in typeTable selects ROW_INLINE, so an unplaced
		// element takes that row's first entry as its type.
		return (owner != null ? owner.getDepth() : 8);
	}
	
	/**
	 * One row per owner depth, 21 rows, so levels 0 to 20 are accepted; levels 3 and 8 give
	 * ROW_INLINE, level 13 gives ROW_IMAGE, every other level ROW_STANDARD.
	 */
	private static final int[][] typeTable = {
		TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_INLINE, TypeRows.ROW_STANDARD, 
		TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_INLINE, TypeRows.ROW_STANDARD, 
		TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_IMAGE, TypeRows.ROW_STANDARD, 
		TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, TypeRows.ROW_STANDARD, 
		TypeRows.ROW_STANDARD 
	};

	@Override
	public int[] getTypeRow(int level) { return typeTable[level]; }

	/**
	 * The first value of the row for the owner's depth, so the type changes when the element moves
	 * to an owner at another depth.
	 */
	@Override
	public int getType() { return getTypeRow(getOwnerLevel())[0]; }

	public int[] getDefaultRow() {
		return (getType() == 14 ? TypeRows.ROW_CHAR : TypeRows.ROW_INLINE);
	}
	
	@Override
	public void removeInvalidValue() {
		// binarySearch needs the default row sorted ascending; a negative result means the stored
		// value is not in that row, and the cell is then cleared.
		CellValue pair = format.getCell(1912602624);
		if (pair.hasValue()) {
			int type = ((Integer) pair.getValue()).intValue();
			if (ArrayConstants.binarySearch(getDefaultRow(), type) < 0)
				pair.clear();
		}
	}
	
	@Override
	public int getDepth() {
		// Type 14 takes its depth from cell 1912602624, whose default resolveDefault gives as the
		// default row's first value; every other type reports 8.
		return (getType() == 14 ? 
				format.getInt(1912602624) : 8);
	}
	
	protected ItemSet newState() { return new BorderedControlState(this); }
	
	@Override
	public Object getAttr(int id) { return format.getAttr(id); }
	@Override
	public boolean hasProperty(int id) { return format.hasValue(id); }   
	@Override
	public boolean isDefined(int id) { return format.isDefined(id); }
	@Override
	public boolean isInherited(int id) { return format.isInherited(id); }
	
	@Override
	public boolean canAttach(Element element) { return true; }

	@Override
	public void onEvent(int type, Object[] args) {
		super.onEvent(type, args);
		
		// After the superclass handles event 9, a set value in cell 304087041 is mirrored: an
		// image control sets 187695107 to true when the value is false, any other control sets
		// 38797313 to 1 when it is true; an unset value changes nothing.
		if (type == 9) {
			Property prop = (Property) format.getCell(304087041);
			if (prop.hasValue()) {
				boolean breakPage = (Boolean) prop.getValue();
				// 13 is the element type of ImageControl
				if (getElementType() == 13) {
					if (!breakPage)
						format.setValue(187695107, Boolean.TRUE);
				} else {
					if (breakPage)
						format.setInt(38797313, 1);
				}
			}
		}
	}

	/**
	 * Bound to its element so answers can depend on the element's current type and its owner's
	 * properties; copy rebinds the cloned state to the target element.
	 */
	protected static class BorderedControlState extends ItemSet {
		protected BorderedControl element;
		
		public BorderedControlState(BorderedControl element) {
			super(Defaults.ROOT_TABLE, Defaults.ROOT_ROW);
			this.element = element;
		}

		protected BorderedControlState(BorderedControl element, BorderedControlState state) {
			super(state);
			this.element = element;
		}

		@Override
		public Object copy(CloneTarget target) {
			return new BorderedControlState((BorderedControl) target, this);
		}

		/*
		 * An id with bits 0xf00 set is answered by the id without them
		 * when that one has a value.
		 */
		@Override
		public boolean isSet(int id) {
			// Groups ids by bits 24 to 30. Group 50331648 is unset unless the element is type 14;
			// group 67108864 does the same after the 0xf00 fallback, and id 67108867 is always set
			// for type 14. Three families in group 134217728 ask the owner's isInherited after
			// clearing bits 20 to 30 and ORing in 0x7200000, 0x7300000 or 0x7400000; example:
			// 135266305 masks to 1, giving 119537665.
			switch (id & 0x7f000000) {				
			case 50331648:	
				if (element.getType() != 14)
					return false;
				break;
				
			case 67108864:
				if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0 &&
					this.hasValue(id & ~0xf00))
					return true;
				if (element.getType() != 14)
					return false;
				if (id == 67108867)
					return true;
				break;
					
			case 134217728:
				switch (id & 0x7ff00000) {
				case 135266304:
				case 136314880:
					return element.owner.isInherited(id & 0x800fffff | 0x7200000);
					
				case 137363456:
					return element.owner.isInherited(id & 0x800fffff | 0x7300000);
					
				case 138412032:
					if ((id & 0x7ffff000) == 138412032 && (id & 0xf00) != 0 &&
						this.hasValue(id & ~0xf00))
						return true;
					return element.owner.isInherited(id & 0x800fffff | 0x7400000);
					
				default:
					return super.isSet(id);
				}
				
			default:
				break;
			}
			return super.isSet(id);
		}

		@Override
		public Object getValue(int id) {
			// Follows the same routing as isSet, so change both together; for type 14, id 67108867
			// reads the value of 135270401.
			switch (id & 0x7f000000) {
			case 50331648:
				if (element.getType() != 14)
					return null;
				break;
				
			case 67108864:	
				if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0) {
					int baseId = id & ~0xf00;
					if (this.hasValue(baseId))
						return getAttr(baseId);
				}
				if (element.getType() != 14)
					return null;
				if (id == 67108867)
					return getAttr(135270401);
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
							return getAttr(baseId);
					}
					return element.owner.getAttr(id & 0x800fffff | 0x7400000);
					
				default:
					return super.getValue(id);
				}
				
			default:
				break;
			}
			return super.getValue(id);
		}

		@Override
		public boolean isDefined(int id) {
			// Each of the four ids, matched with its low byte ignored, is defined only when its
			// first-priority cell is unset and one of the listed cells, or for the last two an
			// owner cell, has a value; resolveDefault tests the same cells in the same order.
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
		protected Object resolveDefault(int id) {				
			switch (id & 0x7f000000) {
			case 134217728:
				switch (id & 0x7fffff00) {
				case 138416384:
					// Takes the key of the first set cell and keeps the requested id's low byte.
					// Example: id 138416389, with 138413569 unset and 138412289 set, gets key
					// 138412288 and reads 138412293.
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
				// Ids in this group that match no case are read through getAttr unchanged.
				return getAttr(id);
				
			// These groups default to values computed from the element: its type, its owner level,
			// or its default row's first entry; any other group has no default.
			case 1879048192:
			case 1962934272:
				return ArrayConstants.boxed(element.getType());
				
			case 1895825408:
				return ArrayConstants.boxed(element.getOwnerLevel());
				
			case 1912602624:		
				return ArrayConstants.boxed(element.getDefaultRow()[0]);
				
			default:
				return null;
			}
		}	    

		@Override
		public Object lookup(CellValue pair) {
			// Cell 50331648 takes the engine environment's default value instead of the inherited
			// lookup.
			return (pair.getId() == 50331648 ?
					element.getContext().getEnvironment().getDefaultValue() : super.lookup(pair));
		}

		@Override
		public int[] getRowFor(CellValue pair) {
			// Cell 1912602624 draws its allowed values from the element's default row, the same
			// row removeInvalidValue checks against.
			return (pair.getId() == 1912602624 ?
					element.getDefaultRow() : super.getRowFor(pair));
		}
	}
}
