/*
 * Keeps a control's child elements in one tag-delimited container and exposes them as a list. An
 * attribute state turns one size attribute into an aggregate over those children. List calls,
 * events, resolving, dumping and reading of the children section are all handed to the container,
 * after the inherited step where there is one. Reading the size through AttrState returns the
 * largest child spacing from getMaxSize. Writing it goes through setAllSizes to every child, so
 * the value lives only in the children.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.option.settings.Option;

import java.io.IOException;

/**
 * A control that displays a table of parameters.
 *
 */
public class ParamsTable extends ChildControl {
	/**
	 * The copy constructor gives each copy src's container passed through copyFor(this) instead of
	 * sharing the reference.
	 */
	private ContainerElement paramsList;

	/**
	 * Allowed element types per position, returned by getTypes; there are 21 rows, so positions 0
	 * to 20 are valid and any other position throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[][] rowTypes = {
		ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES,
		ElementType.TEXT_PAR_TYPE,
		ElementType.TEXT_TYPES,
		ElementType.TABLE_CELL_TYPES,
		ElementType.LIST_ITEM_OR_TEXT_PAR,
		ElementType.LIST_ITEM_DELIM_OR_TEXT_PAR,
		ElementType.ROOT_TYPES,
		ElementType.TEXT_TYPES,
		ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES,
		ElementType.TABLE_CELL_TYPES,
		ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES,
		ElementType.LIST_ITEM_OR_TEXT_PAR,
		ElementType.ROOT_TYPES,
		ElementType.LIST_ITEM_DELIM_OR_TEXT_PAR,
		ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES
	};

	public ParamsTable() {
		this.paramsList = new ContainerElement(this, "<CTRLS>", "</CTRLS>", -2044314839);

		// Presets the mode attribute: sets its 0x210 flag bits to false and stores TEXT_PAR, a
		// value onAttached clears again if getChildTypes does not include it.
		ValueElement mode = (ValueElement)this.attributes.getItem(1946157056);
		mode.setFlag(0x210, false);
		mode.setValue(ArrayUtil.boxInt(ElementType.TEXT_PAR));
	}

	private ParamsTable(ParamsTable src) {
		super(src);
		this.paramsList = src.paramsList.copyFor(this);
	}

	public ContainerElement getParamsList() {
		return this.paramsList;
	}

	//--- List methods ---//

	public ObjectList getItems() {
		return this.paramsList.getChildList();
	}

	public int getCount() {
		return this.paramsList.childCount();
	}

	public boolean containsItem(BaseElement item) {
		return this.paramsList.getChildList().contains(item);
	}

	public void insertItem(int index, BaseElement item) {
		this.paramsList.insertChild(index, item);
	}

	public boolean addItem(BaseElement item) {
		this.paramsList.addChild(item); return true;
	}

	public int indexOfItem(BaseElement item) {
		return this.paramsList.indexOfChild(item);
	}

	//--- Size methods ---//
	public float getMaxSize() {
		// Starting at 0 means an empty table, or one whose spacings are all negative, reports 0;
		// for spacings 2, 5 and 3 the loop keeps 5.
		float max = 0f;
		Object[] items = this.paramsList.getChildList().getElements();
		int n = this.paramsList.childCount();
		for (int i = 0; i < n; i++) {
			BaseElement elem = (BaseElement)items[i];
			if (max < elem.getSpaceAfter()) {
				max = elem.getSpaceAfter();
			}
		}
		return max;
	}

	public void setAllSizes(float size) {
		Object[] items = this.paramsList.getChildList().getElements();
		int n = this.paramsList.childCount();
		for (int i = 0; i < n; i++) {
			BaseElement elem = (BaseElement)items[i];
			elem.setSpaceAfter(size);
		}
	}

	//--- Static methods ---//

	public int[] getTypes(int pos) {
		return rowTypes[pos];
	}

	/**
	 * Folds item types onto row types: TEXT_PAR and LIST_ITEM give TEXT_PAR, TEXT and
	 * LIST_ITEM_DELIMITED give TEXT, TABLE_ROW maps to itself and every other value gives NONE.
	 */
	public static int mapType(int type) {
		int tableType;
		switch (type) {
		case ElementType.TEXT_PAR:
		case ElementType.LIST_ITEM:
			tableType = ElementType.TEXT_PAR;
			break;
		case ElementType.TEXT:
		case ElementType.LIST_ITEM_DELIMITED:
			tableType = ElementType.TEXT;
			break;
		case ElementType.TABLE_ROW:
			tableType = type;
			break;
		default:
			tableType = ElementType.NONE;
			break;
		}
		return tableType;
	}

	public int getDepth() {
		return mapType(getRowCount());
	}

	//--- BaseElement methods ---//

	public int getKind() {
		return KIND_CONTROL_GROUP;
	}

	public TemplateComponent copy() {
		return new ParamsTable(this);
	}

	/**
	 * Resets the format option if its value is not among the allowed types.
	 */
	public void onAttached() {
		Option typeOpt = this.attributes.getItem(1946157056);
		if (typeOpt.hasValue()) {
			int type = ((Integer)typeOpt.getStoredValue()).intValue();
			// A stored type that is not among getChildTypes is cleared rather than replaced, so
			// the option ends up with no value.
			if (ArrayUtil.indexOf(getChildTypes(), type) < 0) {
				typeOpt.clearValue();
			}
		}
	}

	/**
	 * Creates the attribute state that also provides the item size property.
	 */
	protected ValueResolver createAttributes() {
		return new AttrState(this);
	}

	public void handleEvent(int eventCode, Object[] eventData) {
		super.handleEvent(eventCode, eventData);
		this.paramsList.handleEvent(eventCode, eventData);

		// For event 9 with an area below 272 on a TABLE_ROW table, a first pass only records
		// whether any child has kind 0 and any has kind 1. The rewrite runs in a second pass so
		// that it cannot disturb that detection.
		if (eventCode == 9) {
			int accArea = ((Integer)eventData[0]).intValue();
			if (accArea < 272) {
				int rowType = getRowCount();
				if (rowType == ElementType.TABLE_ROW) {
					Object[] items = this.paramsList.getChildList().getElements();
					int n = this.paramsList.childCount();
					boolean hasInclude = false;
					boolean hasText = false;
					for (int i = n; --i >= 0;) {
						BaseElement child = (BaseElement)items[i];
						switch (child.getIntAt(134217729)) {
						case 0:
							hasInclude = true;
							break;
						case 1:
							hasText = true;
							break;
						}
					}
					if (hasInclude && hasText) {
						// Both kinds present: switch the items of kind 0 to kind 3
						for (int i = n; --i >= 0;) {
							BaseElement child = (BaseElement)items[i];
							if (child.getIntAt(134217729) == 0) {
								child.getAttributes().setIntValue(134217729, 3);
							}
						}
					}
				}
			}
		}
	}

	public void resolve() throws SyreNixException {
		super.resolve();
		this.paramsList.resolve();
	}

	protected void writeContent(TemplateDumpWriter writer) {
		this.paramsList.writeHtml(writer);
	}

	//--- ValueSource state ---//

	public boolean readField(int accArea, TemplateTokenizer reader) throws TemplateException, IOException {
		// Only this key is consumed here: it fills the container from the reader and reports the
		// field as handled, while any other key goes to the parent.
		if (accArea == -586106574) {
			this.paramsList.readChildren(reader);
			return true;
		}
		return super.readField(accArea, reader);
	}

	//--- Resolve context ---//
	private final static class AttrState extends ChildControlProperties {
		private ParamsTable owner;

		public AttrState(ParamsTable owner) {
			super(owner);
			this.owner = owner;
		}

		protected AttrState(ParamsTable owner, AttrState src) {
			super(owner, src);
			this.owner = owner;
		}

		/**
		 * The target must be a ParamsTable; binding owner to it makes size reads and writes on the
		 * copy reach the copy's children.
		 */
		public Object copyFor(TemplateParseContext target) {
			return new AttrState((ParamsTable)target, this);
		}

		public boolean isSourceBound(int attr) {
			// For keys in this group that have any 0xf00 bit set, clearing those bits gives the
			// base key, e.g. 121635072 reduces to 121634816; if that base key holds a value, the
			// attribute counts as source-bound.
			if ((attr & 0x7ff00000) == 121634816) {
				if ((attr & 0xf00) != 0) {
					int accArea = attr & ~0xf00;
					if (hasValue(accArea)) {
						return true;
					}
				}
			}
			return super.isSourceBound(attr);
		}

		public Object getSourceValue(int attr) {
			if ((attr & 0x7ff00000) == 121634816) {
				if ((attr & 0xf00) != 0) {
					int accArea = attr & ~0xf00;
					if (hasValue(accArea)) {
						return getValueAt(accArea);
					}
				}
			}
			return super.getSourceValue(attr);
		}

		public boolean isDefined(int attr) {
			if ((attr & 0x7ff00000) == 121634816) {
				// These four keys count as defined when the shared key 121634817 or their own key
				// has a value. The last two are reported undefined whenever 121636097 has a value,
				// which is checked first. Anything not settled here falls through to the parent.
				boolean baseDefined = hasValue(121634817);
				switch (attr) {
				case 121635072:
					if (baseDefined || hasValue(121635073)) {
						return true;
					}
					break;
				case 121635328:
					if (baseDefined || hasValue(121635329)) {
						return true;
					}
					break;
				case 121639680:
					if (hasValue(121636097)) {
						return false;
					}
					if (baseDefined || hasValue(121635585)) {
						return true;
					}
					break;
				case 121639936:
					if (hasValue(121636097)) {
						return false;
					}
					if (baseDefined || hasValue(121635841)) {
						return true;
					}
					break;
				}
			}
			return super.isDefined(attr);
		}

		protected Object resolveValue(int attr) {
			if (attr == 118489089) {
				// Return maximum child size
				return new Float(this.owner.getMaxSize());
			}
			return super.resolveValue(attr);
		}

		protected void setCachedValue(int attr, Object value) {
			// Writing the size sets it on every child instead. The size is not cached, so the
			// next read recomputes the maximum.
			if (attr == 118489089) {
				this.owner.setAllSizes(((Number)value).floatValue());
			} else {
				super.setCachedValue(attr, value);
			}
		}
	}
}
