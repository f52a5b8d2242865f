package com.syrenix.element;

import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.Option;

/**
 * Abstract base class for controls that are placed in a container element.
 */
public abstract class ChildControl extends TemplateComponent
{
	/**
	 * The container, set by attachTo. It is null until attached, and removeFromParent,
	 * getIndexInParent and moveToIndex require it set.
	 */
	protected AreaElement parentArea = null;

	/**
	 * Constructor
	 */
	public ChildControl()
	{
		// Only this constructor creates the attributes; the copy constructor leaves this to
		// super(other).
		attributes = createAttributes();
	}

	/**
	 * Copy constructor
	 * @param other The other ChildControl instance to copy from
	 */
	protected ChildControl(ChildControl other)
	{
		super(other);
	}

	/**
	 * Deletes this child control instance from its container
	 */
	public void removeFromParent()
	{
		parentArea.getElements().remove(this);
	}

	/**
	 * Returns this control's index in its container's elements collection
	 * @return The index of this control in its container's elements
	 *         collection
	 */
	public int getIndexInParent()
	{
		return parentArea.getElements().indexOf(this);
	}

	/**
	 * Sets this control's index in its container
	 * @param index The index to set this control to in the parent container
	 */
	public void moveToIndex(int index)
	{
		// The control is reinserted only if it was in the list. The index therefore counts
		// positions with this control already removed; e.g. moving B to 2 in [A,B,C,D] works on
		// [A,C,D].
		if(parentArea.getElements().remove(this))
			parentArea.insertItem(index, this);
	}

	/**
	 * Gets the paragraph margins for this control
	 * @return A Margins instance representing the margins for this control
	 */
	public Margins getMargins()
	{
		return Margins.fromAttributes(attributes,
			DocProperties.paragraphMarginIds);
	}

	/**
	 * Checks the given margins against this control's paragraph margins
	 * @param margins A Margins instance
	 * @return The result of the check
	 */
	public boolean hasParagraphMargins(Margins margins)
	{
		return margins.storeTo(attributes, DocProperties.paragraphMarginIds);
	}

	/**
	 * Checks the given margins against this control's attributes using the
	 * given property ids
	 * @param margins A Margins instance
	 * @param marginDescrs The property ids to use
	 * @return The result of the check
	 */
	public boolean storeMargins(Margins margins, int[] marginDescrs)
	{
		return margins.storeTo(attributes, marginDescrs);
	}

	/**
	 * Gets the paragraph padding for this control
	 * @return A Margins instance representing the paddings for this control
	 */
	public Margins getPadding()
	{
		return Margins.fromAttributes(attributes,
			DocProperties.paragraphPaddingIds);
	}

	/**
	 * Checks the given margins against this control's paragraph padding
	 * @param margins A Margins instance
	 * @return The result of the check
	 */
	public boolean hasPadding(Margins margins)
	{
		return margins.storeTo(attributes, DocProperties.paragraphPaddingIds);
	}

	public int getIndexValue()
	{
		return attributes.getIntAt(67108867);
	}

	/**
	 * Abstract method whose implementation should return the control's kind.
	 * @return The control kind
	 */
	public abstract int getKind();

	/**
	 * Copies this ChildControl instance
	 * @return The copied ChildControl instance
	 */
	public abstract TemplateComponent copy();

	/**
	 * Attaches this control to a new container
	 * @param parent The new parent container of this control
	 */
	public void attachTo(ContainerElement parent)
	{
		// The cast fails for containers that are not AreaElement before any link is set.
		// onAttached runs last so it sees both links.
		parentArea = (AreaElement) parent;
		setParent(parent);
		onAttached();
	}

	/**
	 * Returns the control's containing element.
	 * @return The parent container
	 */
	public ContainerElement getParentContainer()
	{
		return parentArea;
	}

	/**
	 * Returns the count reported by the parent container, or 2 while the
	 * control is not attached.
	 * @return The children count
	 */
	public int getChildCount()
	{
		return (parentArea != null) ? parentArea.getDepth() : 2;
	}

	/**
	 * Returns the element types for this control's child count.
	 * @return An array containing a set of one or more element types
	 */
	int[] getChildTypes()
	{
		return getTypes(getChildCount());
	}

	public int getRowCount()
	{
		return attributes.getIntAt(1946157056);
	}

	public int getDepth()
	{
		return 0;
	}

	/**
	 * Called when this child control is attached to its parent
	 */
	public void onAttached()
	{
	}

	/**
	 * Creates the ChildControl properties (called by the constructors)
	 * @return The ChildControl properties Registry
	 */
	protected ValueResolver createAttributes()
	{
		return new ChildControlProperties(this);
	}

	public Object getValueAt(int descrId)
	{
		// The mask keeps bits 24 to 30 as the property group. For example, 67108867 (0x04000003)
		// masks to 67108864 and takes the first branch.
		switch(descrId & 0x7f000000)
		{
			case 50331648:
			case 67108864:

				// Row counts 17 and 18 use the ParseNode implementation
				switch(getRowCount())
				{
					case com.syrenix.element.ElementType.LIST_ITEMS_DELIMITED:
					case com.syrenix.element.ElementType.LIST_ITEM_DELIMITED:
						return super.getValueAt(descrId);
				}

				return attributes.getValueAt(descrId);
		}

		return attributes.getValueAt(descrId);
	}

	public boolean hasValue(int descrId)
	{
		switch(descrId & 0x7f000000)
		{
			case 50331648:
			case 67108864:

				switch(getRowCount())
				{
					case com.syrenix.element.ElementType.LIST_ITEMS_DELIMITED:
					case com.syrenix.element.ElementType.LIST_ITEM_DELIMITED:
						return super.hasValue(descrId);
				}

				return attributes.hasValue(descrId);
		}

		return attributes.hasValue(descrId);
	}

	public boolean isDefined(int descriptorId)
	{
		switch(descriptorId & 0x7f000000)
		{
			case 50331648:
			case 67108864:

				switch(getRowCount())
				{
					case com.syrenix.element.ElementType.LIST_ITEMS_DELIMITED:
					case com.syrenix.element.ElementType.LIST_ITEM_DELIMITED:
						return super.isDefined(descriptorId);
				}

				return attributes.isDefined(descriptorId);
		}

		return attributes.isDefined(descriptorId);
	}

	public boolean isBound(int descriptorId)
	{
		switch(descriptorId & 0x7f000000)
		{
			case 50331648:
			case 67108864:

				switch(getRowCount())
				{
					case com.syrenix.element.ElementType.LIST_ITEMS_DELIMITED:
					case com.syrenix.element.ElementType.LIST_ITEM_DELIMITED:
						return super.isBound(descriptorId);
				}

				return attributes.isBound(descriptorId);
		}

		return attributes.isBound(descriptorId);
	}

	public boolean acceptsMatch(ElementType elementType)
	{
		return true;
	}

	public HyperTarget getHyperTarget()
	{
		return null;
	}

	public void setHyperTarget(HyperTarget hyperTarget)
	{
	}

	protected static class ChildControlProperties extends ValueResolver
	{
		protected ChildControl control;

		public ChildControlProperties(ChildControl control)
		{
			super(DocProperties.rowProperties, DocProperties.rowGroups);
			this.control = control;
		}

		protected ChildControlProperties(ChildControl control,
			ChildControlProperties other)
		{
			super(other);
			this.control = control;
		}

		public Object copyFor(TemplateParseContext templateParseContext)
		{
			return new ChildControlProperties((ChildControl)
				templateParseContext, this);
		}

		public boolean isSourceBound(int descrId)
		{
			switch(descrId & 0x7f000000)
			{
				case 67108864:

					// Falls back to the same property without the 0xf00 bits
					if((descrId & 0x7ff00000) == 69206016 &&
						(descrId & 0xf00) != 0 &&
						hasValue(descrId & ~0xf00))
					{
						return true;
					}

					break;

				// This group is always source-bound; getSourceValue derives its value from the
				// child types.
				case 1946157056:
					return true;
			}

			return super.isSourceBound(descrId);
		}

		public Object getSourceValue(int descrId)
		{
			switch(descrId & 0x7f000000)
			{
				case 67108864:

					if((descrId & 0x7ff00000) == 69206016 &&
						(descrId & 0xf00) != 0)
					{
						// Falls back to the same property without the
						// 0xf00 bits
						int baseId = descrId & ~0xf00;

						if(hasValue(baseId))
							return getValueAt(baseId);
					}

					break;

				case 1946157056:
					// Requires getTypes to return at least one element for the current child
					// count.
					return ArrayUtil.boxInt(control.getTypes(
						control.getChildCount())[0]);
			}

			return super.getSourceValue(descrId);
		}

		protected Object resolveValue(int descrId)
		{
			// Only these four ids are computed from the control; every other id yields null.
			switch(descrId)
			{
				case 1879048192:
					return ArrayUtil.boxInt(control.getRowCount());

				case 1895825408:
					return ArrayUtil.boxInt(control.getChildCount());

				case 1912602624:
					return ArrayUtil.boxInt(control.getDepth());

				case 1946157056:
					return ArrayUtil.boxInt(control.getTypes(control.
						getChildCount())[0]);
			}

			return null;
		}

		/**
		 * Returns the matching indices for the given option.
		 * @param option The dropdown list option for which matching indices
		 *        are to be returned
		 * @return The matching indices for the passed Option instance
		 */
		public int[] getItemLinks(Option option)
		{
			// For this key every type for the child count is a match, not just the first one that
			// getSourceValue reports.
			if(option.getKey() == 1946157056)
				return control.getTypes(control.getChildCount());
			else
				return super.getItemLinks(option);
		}
	}
}
