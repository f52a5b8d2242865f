package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.Option;

/**
 * Base control element with paragraph spacing and border settings.
 */
public abstract class BaseElement extends TemplateComponent {
	//
	// public attributes
	//

	/**
	 * Parameter table holding this element.
	 */
	private ParamsTable holder = null;

	/** Constructor. */
	public BaseElement() {
		super();
		// createCursor() is overridable and runs before subclass field initializers, so overrides
		// must not depend on subclass fields.
		attributes = createCursor();
		// create borders attributes:
		for (int i = DocProperties.tableCellInsideBorderIds.length; --i >= 0;) {
			int k = DocProperties.tableCellInsideBorderIds[i];
			String bn = DocProperties.tableCellInsideBorderNames[i];
			attributes.addItem(new ValueElement((k | 1), bn + ".style", ElementConstants.BORDER_STYLES,
					ElementConstants.BORDER_STYLE_KEYS, 102, Option.FLAGS_EXTERNAL_TRIM));
			attributes.addItem(new ValueElement((k | 2), bn + ".thickness", ElementConstants.BORDER_WIDTHS,
					ElementConstants.BORDER_WIDTH_KEYS, Option.FLAGS_EXTERNAL_TRIM));
			attributes.addItem(new ValueElement((k | 3), bn + ".color", 8, Option.FLAGS_EXTERNAL_TRIM));
		}

	}

	/**
	 * Copy
	 * @param src source on which this element should be based
	 */
	protected BaseElement(BaseElement src) {
		// holder is not copied, so detach(), getIndex(), moveTo() and getDocument() throw
		// NullPointerException until attachTo().
		super(src);
	}

	//
	// API
	//

	/**
	 * Removes this element from the items of its parameter table.
	 */
	public void detach() {
		holder.getItems().remove(this);
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#getIndex()
	 */
	public int getIndex() {
		return holder.getItems().indexOf(this);
	}

	/**
	 * Moves this element to specified position.
	 * @param index new position
	 */
	public void moveTo(int index) {
		// just move physically
		if (holder.getItems().remove(this)) {
			// An element not in the list is not inserted. index counts positions with this element
			// removed: moving A in [A, B, C] to 2 inserts into [B, C] at 2.
			holder.insertItem(index, this);
		}
	}

	/**
	 * Gets vertical-space before.
	 * @return vertical space before
	 */
	public float getSpaceBefore() {
		// Ids 303038465 (before) and 303038466 (after) are shared with applyStyle(),
		// clearSpacing() and removeSpacing().
		return attributes.getFloatAt(303038465);
	}

	/**
	 * Sets vertical-space before.
	 * @param value space before
	 */
	public void setSpaceBefore(float value) {
		attributes.setFloatValue(303038465, value);
	}

	/**
	 * Gets vertical-space after.
	 * @return vertical space after
	 */
	public float getSpaceAfter() {
		return attributes.getFloatAt(303038466);
	}

	/**
	 * Sets vertical-space-after.
	 * @param value value to set as space-after
	 */
	public void setSpaceAfter(float value) {
		attributes.setFloatValue(303038466, value);
	}

	/**
	 * Sets paragraph spacing settings.
	 * @param style spacing: width is the space before, height the space after
	 */
	public void applyStyle(Size style) {
		// Size is reused as a pair: width goes to space-before, height to space-after.
		attributes.setFloatValue(303038465, style.width);
		attributes.setFloatValue(303038466, style.height);

	}

	/**
	 * Refreshes the space-before and space-after settings.
	 */
	public void clearSpacing() {
		attributes.refreshItem(303038465);
		attributes.refreshItem(303038466);
	}

	/**
	 * Removes paragraph spacing values. The space-before value is kept for table cells.
	 * @return true if at least one value was removed
	 */
	public boolean removeSpacing() {
		boolean bv = false;
		if (getRowCount() != ElementType.TABLE_CELL) {
			ValueElement ki = (ValueElement) attributes.getItem(303038465);
			if (ki.hasValue()) {
				ki.clearValue();
				bv = true;
			}
		}
		ValueElement ki = (ValueElement) attributes.getItem(303038466);
		if (ki.hasValue()) {
			ki.clearValue();
			bv = true;
		}
		return bv;
	}

	/** Gets element kind.
	 * @return element's kind
	 */
	public abstract int getKind();

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#copy()
	 */
	public abstract TemplateComponent copy();

	/**
	 * Attaches this element to the parameter table of specified container.
	 * @param parent container to attach this element to
	 */
	public void attachTo(ContainerElement parent) {
		// The container's parent must be a ParamsTable, or ClassCastException follows; setParent()
		// receives that table, not the container.
		holder = (ParamsTable) parent.getParent();
		setParent(holder);
	}

	/**
	 * Retrieves the container whose parameter table holds this element.
	 * @return container element
	 */
	public ContainerElement getParentContainer() {
		return holder.getParamsList();
	}

	//
	// document tree model and hierarchy:
	//

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#getChildCount()
	 */
	@Override
	public int getChildCount() {
		// A detached element counts as under TEXT (8), giving TEXT_TYPES as its matrix row.
		return holder != null ? holder.getDepth() : ElementType.TEXT;
	}

	/**
	 * One row per element type 0 to 20. Only text-par (3) and text (8) map to TEXT, and table-row
	 * (13) maps to TABLE_CELL; all others map to NONE.
	 */
	private final static int[][] TYPE_MAP =
		{ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.TEXT_TYPES,
		 ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
		 ElementType.TEXT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
		 ElementType.ROOT_TYPES, ElementType.TABLE_CELL_TYPES,
		 ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
		 ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, };

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#getTypeRow(int)
	 */
	@Override
	public int[] getTypes(int tdv) {
		return BaseElement.TYPE_MAP[tdv];
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// Example: a parent table of depth TABLE_ROW (13) gives TYPE_MAP[13][0], so TABLE_CELL
		// (14); depth TEXT gives TEXT.
		return getTypes(getChildCount())[0];
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#getChildTypes()
	 */
	public int[] getChildTypes() {
		return getRowCount() == ElementType.TABLE_CELL ? ElementType.TEXT_PAR_TYPE : ElementType.TEXT_TYPES;
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#onAttached()
	 */
	@Override
	public void onAttached() {
		// clear a stored child type that is not allowed any more
		Option bi = attributes.getItem(1912602624);
		if (bi.hasValue()) {
			// The stored value must be an Integer. It is dropped when outside getChildTypes(),
			// such as TEXT_PAR stored before the element left a table cell.
			int k = (Integer) bi.getStoredValue();
			if (ArrayUtil.indexOf(getChildTypes(), k) < 0) {
				bi.clearValue();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#getDepth()
	 */
	@Override
	public int getDepth() {
		return getRowCount() == ElementType.TABLE_CELL ? attributes.getIntAt(1912602624) : ElementType.TEXT;
	}

	//
	// view-type registry related methods:
	//

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#createCursor()
	 */
	protected ValueResolver createCursor() {
		return new BaseElementCursor(this);
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#getValue(int)
	 */
	@Override
	public Object getValueAt(int vid) {
		return attributes.getValueAt(vid);
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#hasValue(int)
	 */
	@Override
	public boolean hasValue(int vid) {
		return attributes.hasValue(vid);
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#isDefined(int)
	 */
	@Override
	public boolean isDefined(int vid) {
		return attributes.isDefined(vid);
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#isBound(int)
	 */
	@Override
	public boolean isBound(int vid) {
		return attributes.isBound(vid);
	}

	/**
	 * {@inheritDoc}
	 * @see com.syrenix.element.TemplateComponent#acceptsMatch(com.syrenix.dsmtype.ElementType)
	 */
	@Override
	public boolean acceptsMatch(com.syrenix.dsmtype.ElementType type) {
		// assume all
		return true;
	}

	@Override
	public void handleEvent(int event, Object[] data) {
		super.handleEvent(event, data);
		switch (event) {
			case 9:
				ValueElement oi = (ValueElement) attributes.getItem(304087041);
				if (oi.hasValue()) {
					// Acts only when item 304087041 has a value. An image control (kind 13) sets
					// 187695107 to true when the value is false; any other kind sets 38797313 to 1
					// when it is true.
					boolean tv = (Boolean) oi.getStoredValue();
					// 13 is the kind of ImageControl
					if (getKind() == KIND_IMAGE_CONTROL) {
						if (!tv) {
							attributes.setValue(187695107, Boolean.TRUE);
						}
					} else {
						if (tv) {
							attributes.setIntValue(38797313, 1);
						}
					}
				}
				break;
			default:
		}
	}

	/** Default elements (paragraph spacing settings, border styling settings ) Registry. */
	protected static class BaseElementCursor extends ValueResolver {
		/** The element that uses this cursor.*/
		protected BaseElement element;

		//
		// constructor/initialization:
		//

		/** Constructor. Creates registry bound with specified element.
		 * @param element owner element (which uses this registry)
		 */
		@SuppressWarnings("hiding")
		public BaseElementCursor(BaseElement element) {
			super(DocProperties.controlProperties, DocProperties.controlGroups);
			this.element = element;
		}

		/** Copy.
		 * @param element owner element
		 * @param other source
		 */
		@SuppressWarnings("hiding")
		protected BaseElementCursor(BaseElement element, BaseElementCursor other) {
			super(other);
			this.element = element;
		}

		//
		// override base methods:
		//

		@Override
		public Object copyFor(TemplateParseContext context) {
			return new BaseElementCursor((BaseElement) context, this);
		}

		/**
		 * {@inheritDoc}
		 * @see Registry#isSourceBound(int)
		 */
		@Override
		public boolean isSourceBound(int vid) {
			int pret = vid & 0x7F000000;
			switch (pret) {
				case 50331648:
					// Group 50331648 is unbound outside table cells; table cells fall through to
					// the base rule.
					if (element.getRowCount() != ElementType.TABLE_CELL) {
						return false;
					}
					break;

				case 67108864:
					// ids with a sub-key in bits 8-11 are bound when the id without it has a value
					int spid = vid & 0x7FF00000;
					// The sub-key rule is checked before the table-cell test, so it applies to
					// every element.
					if (spid == 69206016) {
						if ((vid & 0x00000f00) != 0) {
							int kid = vid & 0xFFFFF0FF;
							if (hasValue(kid)) {
								return true;
							}
						}
					}
					// normal processing..
					if (element.getRowCount() != ElementType.TABLE_CELL) {
						return false;
					}
					switch (vid) {
						case 67108867:
							return true;
						default:
					}
					break;

				// proxy to parent:
				case 134217728:
					switch (vid & 0x7FF00000) {
						case 135266304:
						case 136314880:
							// Forwarded to the parent table with bits 20 to 26 replaced:
							// 0x08100005 becomes 0x07200005. This needs attachment.
							return element.holder.isBound(vid & 0x800FFFFF | 0x07200000);
						case 137363456:
							return element.holder.isBound(vid & 0x800FFFFF | 0x07300000);
						case 138412032:
							// Only ids with bits 12 to 19 zero and a sub-key may use their own
							// base value; the rest go straight to the parent.
							if ((vid & 0x7FFFF000) == 138412032
								&& (vid & 0x00000f00) != 0) {
								int kid = vid & 0xFFFFF0FF;
								if (hasValue(kid)) {
									return true;
								}
							}
							return element.holder.isBound(vid & 0x800FFFFF | 0x07400000);
					}
			}
			return super.isSourceBound(vid);
		}

		/**
		 * {@inheritDoc}
		 * @see Registry#getSourceValue(int)
		 */
		@Override
		public Object getSourceValue(int vid) {
			int pret = vid & 0x7F000000;
			switch (pret) {
				case 50331648:
					if (element.getRowCount() != ElementType.TABLE_CELL) {
						return null;
					}
					break;

				case 67108864:
					// ids with a sub-key in bits 8-11 take the value of the id without it, if set
					int spid = vid & 0x7FF00000;
					if (spid == 69206016) {
						if ((vid & 0x00000f00) != 0) {
							int kid = vid & 0xFFFFF0FF;
							if (hasValue(kid)) {
								return getValueAt(kid);
							}
						}
					}
					// normal processing..
					if (element.getRowCount() != ElementType.TABLE_CELL) {
						return null;
					}
					switch (vid) {
						case 67108867:
							return getValueAt(135270401);
					}
					break;
				// proxy to parent:
				case 134217728:
					switch (vid & 0x7FF00000) {
						case 135266304:
						case 136314880:
							return element.holder.getValueAt(vid & 0x800FFFFF | 0x07200000);
						case 137363456:
							return element.holder.getValueAt(vid & 0x800FFFFF | 0x07300000);
						case 138412032:
							if ((vid & 0x7FFFF000) == 138412032
								&& (vid & 0x00000f00) != 0) {
								int kid = vid & 0xFFFFF0FF;
								if (hasValue(kid)) {
									return getValueAt(kid);
								}
							}
							return element.holder.getValueAt(vid & 0x800FFFFF | 0x07400000);
					}
			}
			return super.getSourceValue(vid);
		}

		/**
		 * {@inheritDoc}
		 * @see Registry#isDefined(int)
		 */
		@Override
		public boolean isDefined(int vid) {
			int pret = vid & 0x7F000000;
			switch (pret) {
				case 134217728:
					switch (vid & 0x7FFFFF00) {
						// Each derived id is undefined while its overriding item (138413569 or
						// 138413313) has a value. Otherwise it is defined when its own item or
						// shared 138412033 has one, or, for the last two, when the parent defines
						// the matching id.
						case 138416384:
							if (hasValue(138413569)) {
								return false;
							}
							return hasValue(138412289)
								|| hasValue(138412033);
						case 138416640:
							if (hasValue(138413569)) {
								return false;
							}
							return hasValue(138412545)
								|| hasValue(138412033);
						case 138416896:
							if (hasValue(138413313)) {
								return false;
							}
							return hasValue(138412801)
								|| hasValue(138412033)
								|| element.holder.isDefined(121639680);
						case 138417152:
							if (hasValue(138413313)) {
								return false;
							}
							return hasValue(138413057)
								|| hasValue(138412033)
								|| element.holder.isDefined(121639936);
					}
			}
			return super.isDefined(vid);
		}

		/**
		 * {@inheritDoc}
		 * @see Registry#resolveValue(int)
		 */
		@Override
		protected Object resolveValue(int vid) {
			int pret = vid;
			switch (pret & 0x7F000000) {
				case 134217728:
					switch (vid & 0x7FFFFF00) {
						case 138416384:
							// Example: with only 138412289 set, pret is 138412288, so vid
							// 138416386 reads getValue(138412290), keeping the low byte.
							pret =
								hasValue(138413569) ? 138413568 : hasValue(138412289)
									? 138412288
									: hasValue(138412033) 
									? 138412032 : 138413568;
							break;
						case 138416640:
							pret =
								hasValue(138413569) ? 138413568 : hasValue(138412545)
									? 138412544
									: hasValue(138412033) 
									? 138412032 : 138413568;
							break;
						case 138416896:
							pret =
								hasValue(138413313) ? 138413312 : hasValue(138412801)
									? 138412800
									: hasValue(138412033) ? 138412032
										: element.holder.isDefined(121639680)
										? 138412800
										: 138413312;
							break;
						case 138417152:
							pret =
								hasValue(138413313) ? 138413312 : hasValue(138413057)
									? 138413056
									: hasValue(138412033) ? 138412032
										: element.holder.isDefined(121639936)
										? 138413056
										: 138413312;
							break;
					}
					return getValueAt(pret | (vid & 0x000000FF));
				case 1879048192:
				case 1962934272:
					return ArrayUtil.boxInt(element.getRowCount());
				case 1895825408:
					return ArrayUtil.boxInt(element.getChildCount());
				case 1912602624:
					// Entry 0 of getChildTypes() is the resolved child type.
					return ArrayUtil.boxInt(element.getChildTypes()[0]);
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 * @see Registry#getDefaultValue(Option)
		 */
		@Override
		public Object getDefaultValue(Option bi) {
			// Item 50331648 takes its default from the template context.
			if (bi.getKey() == 50331648) {
				return element.getOwnerTemplate().getTemplateState().getHeaderSettings();
			}
			return super.getDefaultValue(bi);
		}

		/**
		 * {@inheritDoc}
		 * @see Registry#getItemLinks(Option)
		 */
		@Override
		public int[] getItemLinks(Option bi) {
			if (bi.getKey() == 1912602624) {
				// The choices for the child type item are exactly the allowed child types.
				return element.getChildTypes();
			}
			return super.getItemLinks(bi);
		}

	}

}
