/*
 * Models a section element that owns an AreaElement content built by a StyleSource. Event
 * handling, resolution, child parsing and output run on the section first and then on its content.
 * The constructor adds table and list groups to the attributes. getValueAt, hasValue, isDefined
 * and isBound treat two id groups, chosen by id & 0x7f000000, differently when getDepth is 4 or 5:
 * one group reads the template's header settings and the other mostly yields nothing.
 * SectionAccessor, returned by createCursor, answers isSourceBound and getSourceValue for several
 * id groups, deriving some ids from others and a default length from the template's unit model.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.option.settings.Item;
import com.syrenix.option.settings.Option;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.LengthUnit;

import java.io.IOException;

public class Section extends BaseElement
{
	/**
	 * Set only in the constructors; every delegating method below dereferences it without a null
	 * check.
	 */
	private AreaElement	content;

	public Section (StyleSource base)
	{
		// createStyle runs before the groups are added, so the content sees the section without
		// its table and list attributes.
		this.content = base.createStyle (this);

		this.attributes.addItemGroups (new ValueElement[][] {DocProperties.tableProperties, DocProperties.listProperties});
		this.attributes.addEntryGroups (new Item[][] {DocProperties.tableGroups, DocProperties.listGroups});
	
		// The code relies on this item existing once the groups above are added and on it being a
		// ValueElement; the cast and the setFlag calls depend on both.
		ValueElement collapse = (ValueElement) this.attributes.getItem (1912602624);
		collapse.setFlag (528, false);
		collapse.setFlag (32, true);
		collapse.setValue (ArrayUtil.boxInt (2));
	}

	/**
	 * The content is copied for the new section through copyFor rather than shared with src.
	 */
	private Section (Section src)
	{
		super (src);

		this.content = (AreaElement) src.content.copyFor (this);
	}

	public AreaElement getContent ()
	{
		return content;
	}

	public void clearSpacing ()
	{	
	}

	/**
	 * Returns true only when a value was present and has been cleared, so a second call in a row
	 * returns false.
	 */
	public boolean removeSpacing ()
	{
		ValueElement item = (ValueElement) this.attributes.getItem (303038466);
		
		if (item.hasValue ())
		{	
			item.clearValue ();
			return true;
		}

		return false;
	}

	public final int getKind ()
	{
		return 14;
	}

	public TemplateComponent copy ()
	{
		return new Section (this);
	}

	/**
	 * Match acceptance and hasMatchingEt are both answered by the content element.
	 */
	public boolean acceptsMatch (ElementType et)
	{
		return this.content.matchesAll (et);
	}

	public boolean hasMatchingEt ()
	{
		return this.content.hasContent ();
	}

	/**
	 * A row count of TABLE_CELL selects container child types; any other row count, including
	 * TABLE, selects text types.
	 */
	public int[] getChildTypes ()
	{
		return (getRowCount () == com.syrenix.element.ElementType.TABLE_CELL)
			? com.syrenix.element.ElementType.CONTAINER_TYPES
			: com.syrenix.element.ElementType.TEXT_TYPES;
	}

	public int getDepth ()
	{
		int depth = super.getDepth ();

		// Promotes depth 5 to 6 when the int at 150994945 is 2. Such a section then falls outside
		// the depth 4 and 5 rules below and reads its own attributes.
		if (depth == 5 && this.attributes.getIntAt (150994945) == 2)
			depth = 6;

		return depth;
	}

	protected ValueResolver createCursor ()
	{
		return new SectionAccessor (this);
	}

	//	at depths 4 and 5 these groups come from the template, not from the properties
	public Object getValueAt (int id)
	{
		// The mask keeps the group bits, for example 67108867 (0x04000003) & 0x7f000000 gives
		// 67108864 and lands in the second case.
		switch (id & 0x7f000000)
		{
		case 50331648:
			switch (getDepth ())
			{
			case 4:
			case 5:
				// Every id in this group gets the same header settings object at these depths.
				return getOwnerTemplate ().getTemplateState ().getHeaderSettings ();

			default:
				return attributes.getValueAt (id);
			}

		case 67108864:
			switch (getDepth ())
			{
			case 4:
			case 5:
				// At depth 4 or 5, only 67108867 on a TABLE_CELL section is answered, read from
				// 135270401; every other id in the group yields null.
				if (id == 67108867 && getRowCount () == com.syrenix.element.ElementType.TABLE_CELL)
					return attributes.getValueAt (135270401);

				return null;

			default:
				return attributes.getValueAt (id);
			}

		default:
			break;
		}

		// Ids outside both groups, and both groups at other depths, read the section's own
		// attributes.
		return attributes.getValueAt (id);
	}

	/**
	 * Both groups report false at depths 4 and 5 even where getValueAt returns a value, so only
	 * isBound reveals them.
	 */
	public boolean hasValue (int id)
	{
		switch (id & 0x7f000000)
		{
		case 50331648:
		case 67108864:
			switch (getDepth ())
			{
			case 4:
			case 5:
				return false;

			default:
				return attributes.hasValue (id);
			}

		default:
			break;
		}

		return attributes.hasValue (id);
	}

	/**
	 * Follows hasValue: at depths 4 and 5 both groups report undefined.
	 */
	public boolean isDefined (int id)
	{
		switch (id & 0x7f000000)
		{
		case 50331648:
		case 67108864:
			switch (getDepth ())
			{
			case 4:
			case 5:
				return false;

			default:
				return attributes.isDefined (id);
			}

		default:
			break;
		}

		return attributes.isDefined (id);
	}

	/**
	 * Mirrors getValueAt case by case: true where getValueAt returns the document styles, plus the
	 * same 67108867 redirect.
	 */
	public boolean isBound (int id)
	{
		switch (id & 0x7f000000)
		{
		case 50331648:
			switch (getDepth ())
			{
			case 4:
			case 5:
				return true;

			default:
				return attributes.isBound (id);
			}

		case 67108864:
			switch (getDepth ())
			{
			case 4:
			case 5:
				if (id == 67108867 && getRowCount () == com.syrenix.element.ElementType.TABLE_CELL)
					return attributes.isBound (135270401);

				return false;

			default:
				return attributes.isBound (id);
			}

		default:
			break;
		}

		return attributes.isBound (id);
	}

	/**
	 * Cursor over a section's values; isSourceBound and getSourceValue are kept in step case by
	 * case, so each id one reports bound gets a value from the other.
	 */
	private static final class SectionAccessor extends BaseElement.BaseElementCursor
	{
		public SectionAccessor (BaseElement elem)
		{
			super (elem);
		}

		protected SectionAccessor (BaseElement elem, SectionAccessor src)
		{
			super (elem, src);
		}

		/**
		 * The context must be a BaseElement for this cast to succeed.
		 */
		public Object copyFor (TemplateParseContext ctxt)
		{
			return new SectionAccessor ((BaseElement) ctxt, this);
		}

		public boolean isSourceBound (int id)
		{
			switch (id & 0x7f000000)
			{
			case 50331648:
				// With row count 4, this group is always source-bound, and 67108864 defers to the
				// node at 50331648.
				if (element.getRowCount () == com.syrenix.element.ElementType.TABLE)
					return true;

				break;

			case 67108864:
				if (element.getRowCount () == com.syrenix.element.ElementType.TABLE)
					return this.getNodeAt (50331648).isBound (id);

				break;

			case 100663296:
				switch (id & 0x7ff00000)
				{
				case 101711872:
					// 101720066 and 101720067 follow 101720065, 101724162 and 101724163 follow
					// 101724161, 101724161 is always bound, and other ids in this band are not.
					switch (id)
					{
					case 101720066:
					case 101720067:
						return this.hasValue (101720065);

					case 101724161:
						return true;

					case 101724162:
					case 101724163:
						return this.hasValue (101724161);

					default:
						return false;
					}

				// Any id in this band whose 0x0f00 bits are nonzero is bound; getSourceValue reads
				// it from the same id with those bits cleared, for example 0x06300100 reads
				// 0x06300000.
				case 103809024:
					return (id & 0x0f00) != 0;

				default:
					// 100663299 is bound only for a TABLE_CELL section, and then takes its value
					// from 135270401.
					if (id == 100663299)
						return element.getRowCount () == com.syrenix.element.ElementType.TABLE_CELL;

					break;
				}

				// Ids not answered above return false here instead of falling through to the
				// superclass.
				return false;

			//	redirected to the corresponding 0x06x00000 property
			case 117440512:
				switch (id & 0x7ff00000)
				{
				// The mask keeps the sign bit and the low 20 bits, for example 0x07200005 becomes
				// 0x06100005; the other three bands map 0x073 to 0x062, 0x074 to 0x063 and 0x075
				// to 0x065.
				case 119537664:
					return isBound (id & 0x800fffff | 0x6100000);

				case 120586240:
					return isBound (id & 0x800fffff | 0x6200000);

				case 121634816:
					return isBound (id & 0x800fffff | 0x6300000);

				case 122683392:
					return isBound (id & 0x800fffff | 0x6500000);

				default:
					return false;
				}

			// This group is never source-bound on this cursor, and getSourceValue returns null for
			// it.
			case 150994944:
				return false;

			default:
				break;
			}

			return super.isSourceBound (id);
		}

		public Object getSourceValue (int id)
		{
			switch (id & 0x7f000000)
			{
			case 50331648:
				if (element.getRowCount () == com.syrenix.element.ElementType.TABLE)
					return element.getOwnerTemplate ().getTemplateState ().getHeaderSettings ();

				break;

			case 67108864:
				if (element.getRowCount () == com.syrenix.element.ElementType.TABLE)
					return this.getNodeAt (50331648).getValueAt (id);

				break;

			case 100663296:
				switch (id & 0x7ff00000)
				{
				case 101711872:
					switch (id)
					{
					case 101720066:
					case 101720067:
						return getValueAt (101720065);

					// The default is 2 points converted into the template's length unit and
					// rounded by its model, so the number depends on that unit.
					case 101724161:
					{
						LengthUnit model = this.element.getOwnerTemplate ().getModel ();
						return new Float (model.roundedValue (model.fromPoints (2.0F)));
					}

					case 101724162:
					case 101724163:
						return getValueAt (101724161);

					default:
						return null;
					}

				case 103809024:
					if ((id & 0x0f00) != 0)
						return getValueAt (id & ~0x0f00);

					break;

				default:
					if (id == 100663299 && element.getRowCount () == com.syrenix.element.ElementType.TABLE_CELL)
						return getValueAt (135270401);

					break;
				}

				// Unbound ids in this group give null, matching the false that isSourceBound
				// returns for them.
				return null;

			//	redirected to the corresponding 0x06x00000 property
			case 117440512:
				switch (id & 0x7ff00000)
				{
				case 119537664:
					return getValueAt (id & 0x800fffff | 0x6100000);

				case 120586240:
					return getValueAt (id & 0x800fffff | 0x6200000);

				case 121634816:
					return getValueAt (id & 0x800fffff | 0x6300000);

				case 122683392:
					return getValueAt (id & 0x800fffff | 0x6500000);

				default:
					return null;
				}

			case 150994944:
				return null;

			default:
				break;
			}

			return super.getSourceValue (id);
		}

		/**
		 * Ids in the 117440512 group are always undefined here, even when isSourceBound reports
		 * them bound through the redirect.
		 */
		public boolean isDefined (int id)
		{
			switch (id & 0x7f000000)
			{
			case 117440512:
				return false;
			}

			return super.isDefined (id);
		}

		public int[] getItemLinks (Option item)
		{
			int[] links;
			switch (item.getKey ())
			{
			case 152043521:
				// An int of 1 at 150994945 selects NUMBER_STYLES; any other value selects
				// BULLET_STYLES.
				links = (this.getIntAt (150994945) == 1)
					? ElementConstants.NUMBER_STYLES
					: ElementConstants.BULLET_STYLES;
				break;

			default:
			links = super.getItemLinks (item);
			}

			return links;
		}
	}//	EOC SectionAccessor

	public void handleEvent (int evt, Object[] cxt)
	{
		super.handleEvent (evt, cxt);	//	first
		content.handleEvent (evt, cxt);
	}

	/**
	 * Same order as handleEvent: the section resolves before its content.
	 */
	public void resolve () throws SyreNixException
	{
		super.resolve ();
		content.resolve ();
	}

	/**
	 * Keyword 1780289173 hands the tokenizer to the content to read its children; every other
	 * keyword goes to the superclass.
	 */
	public boolean readField (int kwd, TemplateTokenizer tok) throws TemplateException, IOException
	{
		switch (kwd)
		{
		case 1780289173:
			content.readChildren (tok);
			return true;

		default:
		return super.readField (kwd, tok);
		}
	}

	/**
	 * The section's content is written as HTML by the content element itself.
	 */
	protected void writeContent (TemplateDumpWriter out)
	{
		content.writeHtml (out);
	}
}
