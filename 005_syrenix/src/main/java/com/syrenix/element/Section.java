/*
 * Base for template sections held in a SectionList; it stores a name, break level, output
 * expression and collapsed flag, plus a SectionProps item set. Property queries split on the group
 * bits, prop & 0x7f000000, and on the current style type to choose between this section's own set
 * and the inherited element lookup. The style type is the stored style value if the parent depth
 * allows it, else the first allowed style. Sections inside a StockSectionList are registered there
 * by name, keep break level 0, and write SS_NAME instead of a break level and output expression.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.app.StringUtil;
import com.syrenix.app.UnitConverter;
import com.syrenix.app.props.CellValue;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

public abstract class Section extends TemplateElement implements OutlineNode {
	/**
	 * Set only by setContainer; until then the list-based methods such as detach and moveTo have
	 * no list to work on.
	 */
	protected SectionList sectionList = null;
	
	/**
	 * Section name. Stock sections are registered by this name.
	 */
	private String name = StringUtil.EMPTY;
	
	/**
	 * Parent block break level; 0 means no break. Always 0 for stock sections.
	 */
	private int breakLevel = 0;
	
	private String outputExpr = StringUtil.EMPTY;
	
	private boolean collapsed = false;
	
	/**
	 * Constructs a new instance of this class.
	 */
	public Section() {
		this.format = new SectionProps(this);
	}
	
	/**
	 * Creates a copy of the specified source.
	 *
	 * @param src the source object to be cloned.
	 */
	protected Section(Section src) {
		super(src);
		
		this.name = src.name;
		this.breakLevel = src.breakLevel;
		this.outputExpr = src.outputExpr;
		this.collapsed = src.collapsed;
	}
	
	public void detach() {
		// removeChild leaves sectionList in place, so isStockSection still holds after removal and
		// the stock registry gets updated.
		sectionList.removeChild(this);
		
		if (isStockSection()) {
			getContext().updateStockSections();
		}
	}
	
	public int indexInParent() {
		return sectionList.indexOfChild((TemplateElement) this);
	}
	
	/**
	 * Moves this section to the position specified.
	 *
	 * @param index the new index of this section in its parent.
	 */
	public void moveTo(int index) {
		// The index applies to the list after removal: a section at 0 of 3 moved to 2 is removed,
		// leaving 2, then inserted at 2, the end.
		if (sectionList.removeChild(this)) {
			sectionList.insertChild(index, this);
		}
	}
	
	public void insertAfter(Section sibling) {
		// The sibling goes to the position just after this section in this section's own list.
		this.sectionList.insertChild(this.sectionList.indexOfChild((TemplateElement) this) + 1, sibling);
	}
	
	public boolean isStockSection() {
		return sectionList instanceof StockSectionList;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		// Equal names do nothing; for stock sections the old key is removed and the new one put
		// before the update, and a name already in use now maps to this section.
		if (!this.name.equals(name)) {
			if (sectionList instanceof StockSectionList) {
				HashMap sectionsByName = ((StockSectionList) sectionList).sectionsByName;
				sectionsByName.remove(this.name);
				sectionsByName.put(name, this);
				this.name = name;
				getContext().updateStockSections();
			} else {
				this.name = name;
			}
		}
	}
	
	/**
	 * Tells whether this section breaks its parent block.
	 *
	 * @return <code>true</code> if the break level is set; <code>false</code> otherwise.
	 */
	public final boolean hasBreak() {
		return breakLevel != 0;
	}
	
	/**
	 * Gets parent block break level.
	 */
	public final int getBreakLevel() {
		return breakLevel;
	}
	
	public final void setBreakLevel(int breakLevel) {
		// Ignored inside a stock list; setContainer also zeroes the level on entry, so stock
		// sections keep 0.
		if (!(sectionList instanceof StockSectionList)) {
			this.breakLevel = breakLevel;
		}
	}
	
	/**
	 * Gets onOutput expression.
	 */
	public final String getOutputExpr() {
		return outputExpr;
	}
	
	/**
	 * Sets the onOutput expression; it is stored trimmed.
	 */
	public final void setOutputExpr(String script) {
		// Null becomes empty, and "  x() " is stored as "x()".
		this.outputExpr = script != null ? script.trim() : StringUtil.EMPTY;
	}
	
	/**
	 * Tells whether this section is hidden; subclasses may override it.
	 */
	boolean isHidden() {
		return false;
	}
	
	public abstract int getKindCode();
	
	public boolean isCollapsed() {
		return collapsed;
	}
	
	public void setCollapsed(boolean flag) {
		collapsed = flag;
	}
	
	/**
	 * Gets parent container.
	 */
	public OutlineNode getParentNode() {
		return sectionList;
	}
	
	/**
	 * Returns an empty enumeration of elements.
	 */
	public Enumeration getEmptyEnumeration() {
		return com.syrenix.ui.ArrayUtil.EMPTY_ENUMERATION;
	}
	
	/**
	 * Tells whether this container accepts the specified node as its child.
	 * A section accepts none.
	 *
	 * @param obj the node to be tested.
	 */
	public boolean accepts(OutlineNode obj) {
		return false;
	}
	
	/**
	 * Creates a copy of this section.
	 */
	@Override
	public Object clone() {
		return duplicate();
	}
	
	@Override
	public Object getProperty(int prop) {
		// Groups 50331648 and 67108864 use the inherited lookup only for style types 17 and 18,
		// group 100663296 uses this section's set only for style 4, group 150994944 uses it only
		// for styles 5 and 6, and every other group uses it; hasProperty, isPropertyImplied and
		// isPropertyEffective repeat this table and must change with it.
		switch (prop & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch (getStyleType()) {
			case 17:
			case 18:
				return super.getProperty(prop);
			default:
				return format.get(prop);
			}
		case 100663296:
			if (getStyleType() != 4) {
				return super.getProperty(prop);
			}
			break;
		case 150994944:
			switch (getStyleType()) {
			case 5:
			case 6:
				return format.get(prop);
			default:
				return super.getProperty(prop);
			}
		default:
			break;
		}
		
		return format.get(prop);
	}
	
	@Override
	public boolean hasProperty(int prop) {
		switch (prop & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch (getStyleType()) {
			case 17:
			case 18:
				return super.hasProperty(prop);
			default:
				return format.isDefined(prop);
			}
		case 100663296:
			if (getStyleType() != 4) {
				return super.hasProperty(prop);
			}
			break;
		case 150994944:
			switch (getStyleType()) {
			case 5:
			case 6:
				return format.isDefined(prop);
			default:
				return super.hasProperty(prop);
			}
		default:
			break;
		}
		
		return format.isDefined(prop);
	}
	
	@Override
	public boolean isPropertyImplied(int prop) {
		switch (prop & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch (getStyleType()) {
			case 17:
			case 18:
				return super.isPropertyImplied(prop);
			default:
				return format.isImplied(prop);
			}
		case 100663296:
			if (getStyleType() != 4) {
				return super.isPropertyImplied(prop);
			}
			break;
		case 150994944:
			switch (getStyleType()) {
			case 5:
			case 6:
				return format.isImplied(prop);
			default:
				return super.isPropertyImplied(prop);
			}
		default:
			break;
		}
		
		return format.isImplied(prop);
	}
	
	@Override
	public boolean isPropertyEffective(int prop) {
		switch (prop & 0x7f000000) {
		case 50331648:
		case 67108864:
			switch (getStyleType()) {
			case 17:
			case 18:
				return super.isPropertyEffective(prop);
			default:
				return format.isEffective(prop);
			}
		case 100663296:
			if (getStyleType() != 4) {
				return super.isPropertyEffective(prop);
			}
			break;
		case 150994944:
			switch (getStyleType()) {
			case 5:
			case 6:
				return format.isEffective(prop);
			default:
				return super.isPropertyEffective(prop);
			}
		default:
			break;
		}
		
		return format.isEffective(prop);
	}
	
	@Override
	public int getDepth() {
		// Styles 3 and 18 map to depth 8 and 16 maps to 2; others stay as they are, so style 5
		// gives depth 5.
		int styleType = getStyleType();
		
		switch (styleType) {
		case 3:
		case 18:
			styleType = 8;
			break;
		case 16:
			styleType = 2;
			break;
		}
		
		return styleType;
	}
	
	@Override
	public String getLabel() {
		return isStockSection()
			 ? StringUtil.format("at Stock Section '%1%'\n%2%", name, parent.getLabel())
			 : super.getLabel();
	}
	
	@Override
	public abstract int getElementType();
	
	@Override
	abstract public TemplateElement duplicate();
	
	/**
	 * Gets parent container.
	 */
	@Override
	public ElementContainer getParentContainer() {
		return sectionList;
	}
	
	@Override
	public void setContainer(ElementContainer parent) {
		// The cast makes any other container type throw ClassCastException; the parent is set
		// before clampStyleType because the allowed styles depend on the parent's depth.
		sectionList = (SectionList) parent;
		setParent(parent);
		
		clampStyleType();
		
		if (parent instanceof StockSectionList) {
			breakLevel = 0;
		}
	}
	
	@Override
	public int getParentDepth() {
		// Without a parent, depth 2 is used.
		return parent != null ? parent.getDepth() : 2;
	}
	
	@Override
	public abstract int[] getAllowedStyles(int dep);
	
	private int[] getStyleTypes() {
		return getAllowedStyles(getParentDepth());
	}
	
	@Override
	public int getStyleType() {
		// The allowed list must hold at least one entry, since both fallbacks read valid[0].
		int[] valid = getStyleTypes();
		
		int styleType;
		CellValue styleValue = ((SectionProps) format).styleValue;
		
		if (styleValue.hasValue()) {
			styleType = ((Integer) styleValue.value()).intValue();
			
			if (com.syrenix.ui.ArrayUtil.indexOf(valid, styleType) >= 0) {
				// Style 5 is reported as 6 when the int at 150994945 is 2; with allowed {2,5}, a
				// stored 5 gives 6 in that case, while a stored 9 gives 2.
				if (styleType == 5 && format.getInt(150994945) == 2) {
					styleType = 6;
				}
			} else {
				// a stored style that is not allowed here falls back to the first allowed one
				styleType = valid[0];
			}
		} else {
			styleType = valid[0];
		}
		
		return styleType;
	}
	
	@Override
	public void clampStyleType() {
		// Unlike getStyleType, which only ignores a disallowed stored style, this clears it; a
		// stored 5 is kept, since 6 is only derived.
		CellValue styleValue = ((SectionProps) format).styleValue;
		
		if (styleValue.hasValue()) {
			int styleType = ((Integer) styleValue.value()).intValue();
			
			if (com.syrenix.ui.ArrayUtil.indexOf(getStyleTypes(), styleType) < 0) {
				styleValue.reset();
			}
		}
	}
	
	public void setValues(HashMap values) {
		// The map is passed on as the only element of the array, under property id 5.
		applyValues(5, new Object[] { values });
	}
	
	/**
	 * Reads the specified attribute for this element.
	 *
	 * @param attrId attribute id
	 * @param parser attribute value reader
	 * @return <code>true</code> if the attribute was handled.
	 */
	@Override
	public boolean readProperty(int attrId, AttributeReader parser) throws TemplateException, IOException {
		// The name is assigned directly rather than through setName, so reading does not touch the
		// stock registry; the break level does go through setBreakLevel, so stock sections ignore
		// it.
		switch (attrId) {
		case -1959401453:
			outputExpr = parser.readString();
		return true;
		
		case -1180263158:
			name = parser.readString();
		return true;
		
		case -482594824:
			setBreakLevel(parser.readEnum(Constants.BREAK_LEVELS));
		return true;
		
		case 371810871:
			collapsed = parser.readBoolean();
		return true;
		}
		
		return super.readProperty(attrId, parser);
	}
	
	/**
	 * Writes the properties of the section itself.
	 */
	@Override
	protected void writeProperties(IndentWriter out) {
		// Stock sections write SS_NAME before the inherited properties and skip break level and
		// output expression; other sections write those after the inherited properties, and only
		// when not empty or 0. COLLAPSED is written only when true.
		if (isStockSection()) {
			out.printKeyRef(name, "SS_NAME");
			super.writeProperties(out);
		} else {
			super.writeProperties(out);
			
			if (breakLevel != 0) {
				out.writeEnum(breakLevel, Constants.BREAK_LEVELS, "BREAK_PARENT_BLOCK");
			}
			
			if (outputExpr.length() > 0) {
				out.printKeyRef(outputExpr, "ON_OUTPUT_EXPR");
			}
		}
		
		if (collapsed) {
			out.printFlag(collapsed, "COLLAPSED");
		}
	}
	
	/**
	 * Item set that reads the owning section's style type to decide how properties resolve;
	 * copyFor binds the copy to the new owner.
	 */
	private final static class SectionProps extends ItemSet {
		private Section section;
		CellValue styleValue;
		
		public SectionProps(Section section) {
			super(Defaults.SECTION_PROPS, Defaults.SECTION_STYLE_PROPS);
			this.section = section;
		}
		
		protected SectionProps(Section section, SectionProps src) {
			super(src);
			this.section = section;
		}
		
		@Override
		protected void bindSlots() {
			super.bindSlots();
			// styleValue stays null until bindSlots runs, and getStyleType and clampStyleType read
			// it.
			styleValue = getSlot(1929379840);
		}
		
		@Override
		public Object copyFor(CloneTarget owner) {
			return new SectionProps((Section) owner, this);
		}
		
		@Override
		public boolean isSet(int prop) {
			switch (prop & 0x7f000000) {
			case 50331648:
				if (section.getStyleType() == 4) {
					return true;
				}
				break;
			
			case 67108864:
				// A 69206016-subgroup property with a nonzero 0xf00 nibble counts as set when its
				// base is defined: 0x4200101 checks 0x4200001.
				if ((prop & 0x7ff00000) == 69206016 && (prop & 0xf00) != 0 && isDefined(prop & ~0xf00)) {
					return true;
				}
				
				if (section.getStyleType() == 4) {
					return getBlock(50331648).isEffective(prop);
				}
				break;
			
			case 100663296:
				if (section.getStyleType() == 4) {
					switch (prop & 0x7ff00000) {
					case 101711872:
						switch (prop) {
						case 101720066:
						case 101720067:
							return isDefined(101720065);
						case 101724161:
							return true;
						case 101724162:
						case 101724163:
							return isDefined(101724161);
						default:
							return false;
						}
					case 103809024:
						return (prop & 0xf00) != 0;
					default:
						break;
					}
					return false;
				}
				break;
			
			case 117440512:
				if (section.getStyleType() == 4) {
					switch (prop & 0x7ff00000) {
					case 119537664:
						// Keeps bit 31 and the low 20 bits and swaps the group bits, so 0x7200005
						// is answered by 0x6100005.
						return isEffective(prop & 0x800fffff | 0x6100000);
					case 120586240:
						return isEffective(prop & 0x800fffff | 0x6200000);
					case 121634816:
						return isEffective(prop & 0x800fffff | 0x6300000);
					case 122683392:
						return isEffective(prop & 0x800fffff | 0x6500000);
					default:
						return false;
					}
				}
				
				if ((prop & 0x7ff00000) == 121634816 && (prop & 0xf00) != 0 && isDefined(prop & ~0xf00)) {
					return true;
				}
				break;
			
			case 167772160:
				if ((prop & 0x7ff00000) == 168820736 && section.getStyleType() == 5) {
					return isEffective(prop & 0x800fffff | 0x9310000);
				}
				break;
			
			case 1929379840:
				// The style slot always reports as set.
				return true;
			}
			
			return super.isSet(prop);
		}
		
		/**
		 * Return value for the specified property.
		 */
		@Override
		public Object getValue(int prop) {
			// Each case mirrors isSet, so any rule changed in one must also change in the other.
			switch (prop & 0x7f000000) {
			case 50331648:
				if (section.getStyleType() == 4) {
					return section.getContext().getStyleSheet().getDefaultFont();
				}
				break;
			
			case 67108864:
				if ((prop & 0x7ff00000) == 69206016 && (prop & 0xf00) != 0) {
					int baseProp = prop & ~0xf00;
					
					if (isDefined(baseProp)) {
						return get(baseProp);
					}
				}
				
				if (section.getStyleType() == 4) {
					return getBlock(50331648).get(prop);
				}
				break;
			
			case 100663296:
				if (section.getStyleType() == 4) {
					switch (prop & 0x7ff00000) {
					case 101711872:
						switch (prop) {
						case 101720066:
						case 101720067:
							return get(101720065);
						case 101724161: {
							UnitConverter units = section.getContext().getUnits();
							// 2.0F is passed through the context's unit conversion and then
							// rounded, and the result is boxed as a Float.
							return new Float(units.round(units.convert(2.0F)));
						}
						case 101724162:
						case 101724163:
							return get(101724161);
						default:
							return null;
						}
					case 103809024:
						if ((prop & 0xf00) != 0) {
							return get(prop & ~0xf00);
						}
						break;
					default:
						break;
					}
					return null;
				}
				break;
			
			case 117440512:
				if (section.getStyleType() == 4) {
					switch (prop & 0x7ff00000) {
					case 119537664:
						return get(prop & 0x800fffff | 0x6100000);
					case 120586240:
						return get(prop & 0x800fffff | 0x6200000);
					case 121634816:
						return get(prop & 0x800fffff | 0x6300000);
					case 122683392:
						return get(prop & 0x800fffff | 0x6500000);
					default:
						return null;
					}
				}
				
				if ((prop & 0x7ff00000) == 121634816 && (prop & 0xf00) != 0) {
					int baseProp = prop & ~0xf00;
					
					if (isDefined(baseProp)) {
						return get(baseProp);
					}
				}
				break;
			
			case 167772160:
				if ((prop & 0x7ff00000) == 168820736 && section.getStyleType() == 5) {
					return get(prop & 0x800fffff | 0x9310000);
				}
				break;
			
			case 1929379840:
				// Reports the first style allowed at the parent depth, not the stored one;
				// getStyleType reads styleValue directly.
				return com.syrenix.ui.ArrayUtil.boxInt(section.getStyleTypes()[0]);
			}
			
			return super.getValue(prop);
		}
		
		@Override
		public boolean isImplied(int prop) {
			// Under style 4 nothing in this group is implied. In the 121634816 subgroup four
			// properties become implied when 121634817 or their own companion is defined, and the
			// last two check 121636097 first, which makes them never implied.
			if ((prop & 0x7f000000) == 117440512) {
				if (section.getStyleType() == 4) {
					return false;
				}
				
				if ((prop & 0x7ff00000) == 121634816) {
					boolean set = isDefined(121634817);
					
					switch (prop) {
					case 121635072:
						if (set || isDefined(121635073)) {
							return true;
						}
						break;
					
					case 121635328:
						if (set || isDefined(121635329)) {
							return true;
						}
						break;
					
					case 121639680:
						if (isDefined(121636097)) {
							return false;
						}
						if (set || isDefined(121635585)) {
							return true;
						}
						break;
					
					case 121639936:
						if (isDefined(121636097)) {
							return false;
						}
						if (set || isDefined(121635841)) {
							return true;
						}
						break;
					}
				}
			}
			
			return super.isImplied(prop);
		}
		
		@Override
		protected Object getDerivedValue(int slot) {
			// These three slots are computed from the section at each call, and any other slot
			// yields null.
			switch (slot) {
			case 1879048192:
				return com.syrenix.ui.ArrayUtil.boxInt(section.getStyleType());
				
			case 1895825408:
				return com.syrenix.ui.ArrayUtil.boxInt(section.getParentDepth());
				
			case 1912602624:
				return com.syrenix.ui.ArrayUtil.boxInt(section.getDepth());
			}
			
			return null;
		}
		
		@Override
		public int[] getChoices(CellValue slot) {
			switch (slot.getId()) {
			// The choices depend on the int at 150994945: 1 gives the simple styles and any other
			// value the full styles.
			case 152043521:
				return getInt(150994945) == 1
					 ? ValueSets.SIMPLE_STYLES
					 : ValueSets.FULL_STYLES;
			
			case 1929379840:
				return section.getAllowedStyles(section.getParentDepth());
			}
			
			return super.getChoices(slot);
		}
	}
}
