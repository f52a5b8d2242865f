/*
 * Holds the settings of a section bound to a target element type: a scope choosing one element
 * source (location rules, first/next expressions, or an enumeration expression), key and
 * expression filters, and a sort mode with a key. Its body is a nested Copy whose context type is
 * the iterator's target, so content inside the body works against the target. readAttribute parses
 * the iterator's own codes and hands any other code to TemplateComponent. writeAttributes emits
 * only the fields that the current scope and sort mode use, then the common attributes.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;
import com.syrenix.elements.UnionType;
import com.syrenix.generator.core.SortElement;
import com.syrenix.locator.LocationRule;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ElementIterator extends Section
{
	private ElementType target = null;

	/**
	 * Index into TemplateConstants.attrSelectionNames. writeAttributes treats 5 and 6 as rule
	 * scopes, 7 as first/next expressions and 8 as the enumeration expression.
	 */
	private int scope = 5;
	/**
	 * Holds LocationRule objects; the copy constructor casts each entry to that type.
	 */
	private Vector elements = new Vector();

	private String firstElementExpr = StringUtils.EMPTY;
	private String nextElementExpr = StringUtils.EMPTY;
	private String elementEnumExpr = StringUtils.EMPTY;

	private String filterByKey = StringUtils.EMPTY;

	private String filterByKeyCond = StringUtils.EMPTY;
	private String filter = StringUtils.EMPTY;

	/**
	 * Index into TemplateConstants.sortModeKeys; 0 means no sorting, and then nothing sort-related
	 * is written.
	 */
	private int sorting = 0;
	private SortElement sortingKey = null;

	public ElementIterator()
	{
	}

	/**
	 * Rules and the sort key are cloned so the copy can be edited on its own, while target is
	 * shared with the source.
	 */
	private ElementIterator(ElementIterator source)
	{
		super(source);

		target = source.target;
		scope = source.scope;

		filterByKey = source.filterByKey;
		filterByKeyCond = source.filterByKeyCond;
		filter = source.filter;

		firstElementExpr = source.firstElementExpr;
		nextElementExpr = source.nextElementExpr;
		elementEnumExpr = source.elementEnumExpr;

		for (Enumeration e = source.elements.elements(); e.hasMoreElements();)
		{
			LocationRule rule = (LocationRule) e.nextElement();
			elements.add(rule.clone());
		}

		sorting = source.sorting;

		if (source.sortingKey != null)
			sortingKey = (SortElement) source.sortingKey.clone();
	}

	/**
	 * The Copy returned here reports this iterator's target as its context type.
	 */
	@Override
    protected CollapsibleGroup createBody()
	{
		return new Copy(this);
	}

	@Override
    public void setTarget(ElementType target)
	{
		this.target = target;
	}
	
	@Override
    public ElementType getTarget()
	{
		return target;
	}

	/**
	 * Delegates to the body, so a type is valid only when body.matchesAll accepts it.
	 */
	public boolean isValidTarget(ElementType type)
	{
		if (!body.matchesAll(type))
			return false;

		return true;
	}

	public int getScope()
	{
		return scope;
	}

	public void setScope(int scope)
	{
		this.scope = scope;
	}

	public Vector getElements()
	{
		return elements;
	}

	public void setElements(Vector rules)
	{
		this.elements = rules;
	}

	public String getFirstElementExpr()
	{
		return firstElementExpr;
	}

	public void setFirstElementExpr(String firstElementExpr)
	{
		this.firstElementExpr = firstElementExpr;
	}

	public String getNextElementExpr()
	{
		return nextElementExpr;
	}

	public void setNextElementExpr(String nextElementExpr)
	{
		this.nextElementExpr = nextElementExpr;
	}

	public String getElementEnumExpr()
	{
		return elementEnumExpr;
	}

	public void setElementEnumExpr(String elementEnumExpr)
	{
		this.elementEnumExpr = elementEnumExpr;
	}

	public String getFilterByKey()
	{
		return filterByKey;
	}

	public void setFilterByKey(String keyElementPath)
	{
		this.filterByKey = keyElementPath;
	}

	public String getFilterByKeyCond()
	{
		return filterByKeyCond;
	}

	public void setFilterByKeyCond(String filterByKeyCond)
	{
		this.filterByKeyCond = filterByKeyCond;
	}

	public String getFilter()
	{
		return filter;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	public boolean accepts(StockSection section)
	{
		return section.isMatching(target);
	}

	public int getSorting()
	{
		return sorting;
	}

	public void setSorting(int sorting)
	{
		this.sorting = sorting;
	}

	public SortElement getSortingKey()
	{
		return sortingKey;
	}

	public void setSortingKey(SortElement sortingKey)
	{
		this.sortingKey = sortingKey;
	}

	@Override
    public int getKind()
	{
		return 9;
	}

	/**
	 * The placeholders are filled in order, so a target displayed as Order gives the base name
	 * followed by by 'Order'; with no target the name ends in by ???.
	 */
	@Override
    protected String typeName()
	{
		String key;

		if (target != null)
			key = StringUtils.format("%1% by '%2%'", super.typeName(), target.displayNameOf(false));
		else
			key = StringUtils.format("%1% by ???", super.typeName());

		return key;
	}
	
	@Override
	public int getComponentType()
	{
		return ELEMENT_ITERATOR;
	}

	@Override
    public TemplateComponent copy()
	{
		return new ElementIterator(this);
	}

	/**
	 * Needs both an inherited context type and a target, one condition more than the base check.
	 */
	@Override
    public boolean isResolved()
	{
		return getContextType() != null && target != null;
	}

	/**
	 * Order in the input matters. ELEMENTS uses the context type current at read time, and a
	 * sorting key read before the target receives a null target.
	 */
	public boolean readAttribute(int code, TemplateTokenizer reader) throws TemplateException, IOException
	{
		switch (code)
		{
		case Codes.TARGET_ALT:
			target = reader.readTypeByName();
			return true;
		case Codes.TARGET:
			target = reader.readTypeList();
			return true;

		case Codes.SCOPE:
			scope = reader.readEnum(TemplateConstants.attrSelectionNames);
			return true;

		case Codes.ELEMENTS:
			elements = reader.readRules(getContextType());
			return true;

		case Codes.FIRST_ELEMENT_EXPR:
			firstElementExpr = reader.readStringValue();
			return true;
		case Codes.NEXT_ELEMENT_EXPR:
			nextElementExpr = reader.readStringValue();
			return true;
		case Codes.ELEMENT_ENUM_EXPR:
			elementEnumExpr = reader.readStringValue();
			return true;

		case Codes.FILTER_BY_KEY_COND:
			filterByKeyCond = reader.readStringValue();
			return true;

		case Codes.FILTER_BY_KEY:
			filterByKey = reader.readStringValue();
			return true;
		case Codes.SORTING_KEY_REF:
		case Codes.SORTING_KEY_REF_ALT:
			sortingKey = reader.readMatchGroup(target);
			return true;
		case Codes.SORTING:
			sorting = reader.readEnum(TemplateConstants.sortModeKeys);
			return true;
		case Codes.FILTER:
			filter = reader.readStringValue();
			return true;
		default:
			return super.readAttribute(code, reader);
		}
	}

	@Override
    public void writeAttributes(AttributeWriter writer)
	{
		if (target != null)
		{
			if (target.isUnion())
				writer.writeQuotedValues(((UnionType) target).getMemberGlobalNames(), "TARGET_ETS");
			else
				writer.writeString(target.getGlobalName(), "TARGET_ET");
		}

		writer.writeEnum(scope, TemplateConstants.attrSelectionNames, "SCOPE");

		// Fields of the other scopes stay in memory but are not written, so they do not survive a
		// write and re-read; a scope outside 5 to 8 writes none of them.
		switch (scope)
		{
		case 5:
		case 6:
			writer.writeRules(elements.elements());
			break;

		case 7:
			if (StringUtils.isNotBlank(firstElementExpr))
				writer.writeString(firstElementExpr, "FIRST_ELEMENT_EXPR");
			if (StringUtils.isNotBlank(nextElementExpr))
				writer.writeString(nextElementExpr, "NEXT_ELEMENT_EXPR");
			break;

		case 8:
			if (StringUtils.isNotBlank(elementEnumExpr))
				writer.writeString(elementEnumExpr, "ELEMENT_ENUM_EXPR");
			break;
		}

		if (StringUtils.isNotBlank(filterByKey))
			writer.writeString(filterByKey, "FILTER_BY_KEY");
		if (StringUtils.isNotBlank(filterByKeyCond))
			writer.writeString(filterByKeyCond, "FILTER_BY_KEY_COND");

		if (StringUtils.isNotBlank(filter))
			writer.writeString(filter, "FILTER");

		// Mode 1, or any mode outside 2 to 7, writes the mode alone; a key is written only for
		// modes 2 to 7 and only when sortingKey is not null.
		if (sorting != 0)
		{
			writer.writeEnum(sorting, TemplateConstants.sortModeKeys, "SORTING");

			switch (sorting)
			{
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if (sortingKey != null)
					writer.writeSortElement(target, sortingKey, "SORTING_KEY");
				break;
			}
		}

		// Common attributes follow the iterator's own ones.
		super.writeAttributes(writer);
	}

	/**
	 * Body block tied to its iterator so that getContextType can return the iterator's target.
	 */
	private static final class Copy extends BodyBlock
	{
		ElementIterator owner;

		public Copy(ElementIterator owner)
		{
			super(owner);
			this.owner = owner;
		}

		private Copy(ElementIterator owner, Copy source)
		{
			super(owner, source);
			this.owner = owner;
		}

		/**
		 * Binds the cloned block to the new owner, which must be an ElementIterator or the cast
		 * throws ClassCastException.
		 */
		public GroupElement cloneFor(TemplateContext owner)
		{
			return new Copy((ElementIterator) owner, this);
		}

		/**
		 * owner is assigned only after super(...) returns, so a call made during base construction
		 * sees null and returns null.
		 */
		@Override
        public ElementType getContextType()
		{
			return owner != null ? owner.getTarget() : null;
		}
	}
}
