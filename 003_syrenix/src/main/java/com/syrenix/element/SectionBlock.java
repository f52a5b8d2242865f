package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A section block with a body and an optional header, footer and else section.
 */
public class SectionBlock extends Section {

	public static final Class ownClass = new SectionBlock().getClass();

	private String stepExpression = StringUtils.EMPTY;
	protected boolean firstItemOnly = false;
	private boolean untilFirstOutput = false;
	private boolean alwaysProcHeaderFooter = false;

	/**
	 * The body of this section.
	 */
	protected FieldElement body = null;

	/**
	 * The header section.
	 */
	protected FieldElement header = null;
	private FieldElement headerCache = null;

	/**
	 * The footer section.
	 */
	protected FieldElement footer = null;
	private FieldElement footerCache = null;

	/**
	 * The else section.
	 */
	protected FieldElement elseSection = null;
	private FieldElement elseCache = null;

	/**
	 * Creates a new SectionBlock instance.
	 */
	public SectionBlock() {
		// createBody is overridable and runs from this constructor, so an override executes before
		// the subclass's own field initializers and must not depend on them. The body is never
		// null after this.
		body = createBody();
	}

	//-------------------------------------------------

	/**
	 * Protected copy constructor.
	 */
	protected SectionBlock(final SectionBlock older) {
		super(older);
		this.stepExpression = older.stepExpression;
		this.firstItemOnly = older.firstItemOnly;
		this.untilFirstOutput = older.untilFirstOutput;
		this.alwaysProcHeaderFooter = older.alwaysProcHeaderFooter;

		//---
		body = (FieldElement) older.body.copyWith(this);

		// At most one of header and headerCache is non-null, so only one is copied. A removed
		// header is carried over so that getHeader on the copy restores its content instead of
		// creating a blank one.
		if (older.header != null) {
			header = (FieldElement) older.header.copyWith(this);
		} else if (older.headerCache != null) {
			this.headerCache = (FieldElement) older.headerCache.copyWith(this);
		}

		if (older.footer != null) {
			footer = (FieldElement) older.footer.copyWith(this);
		} else if (older.footerCache != null) {
			this.footerCache = (FieldElement) older.footerCache.copyWith(this);
		}

		if (older.elseSection != null) {
			elseSection = (FieldElement) older.elseSection.copyWith(this);
		} else if (older.elseCache != null) {
			this.elseCache = (FieldElement) older.elseCache.copyWith(this);
		}
	}

	//-------------------------------------------------
	/**
	 * Returns whether only the first item is to be processed.
	 * @return  true if only the first item is to be processed
	 */
	public final boolean getFirstItemOnly() {
		return firstItemOnly;
	}

	/**
	 * Specifies whether only the first item is to be processed.
	 * @param firstItemOnly set true if only the first item is to be processed
	 */
	public final void setFirstItemOnly(boolean firstItemOnly) {
		this.firstItemOnly = firstItemOnly;
	}

	/**
	 * Returns whether iteration of this SectionBlock is to be stopped at first output.
	 * @return  true if iteration is to be stopped at first output
	 */
	public final boolean getUntilFirstOutput() {
		return untilFirstOutput;
	}

	/**
	 * Specifies whether iteration of this SectionBlock is to be stopped at first output.
	 * @param untilFirstOutput set true if iteration is to be stopped at first output
	 */
	public final void setUntilFirstOutput(boolean untilFirstOutput) {
		this.untilFirstOutput = untilFirstOutput;
	}

	/**
	 * Returns whether header and footer are to always processed.
	 * @return  true if header and footer are to always processed
	 */
	public final boolean getAlwaysProcHeaderFooter() {
		return alwaysProcHeaderFooter;
	}

	/**
	 * Specifies whether header and footer are to always processed.
	 * @param alwaysProcHeaderFooter set whether header and footer are to always processed
	 */
	public final void setAlwaysProcHeaderFooter(boolean alwaysProcHeaderFooter) {
		this.alwaysProcHeaderFooter = alwaysProcHeaderFooter;
	}

	/**
	 * Returns the iteration-step value expression.
	 *
	 * @return the step value expression
	 */
	public final String getStepExpression() {
		return stepExpression;
	}

	/**
	 * Specifies the iteration-step value expression.
	 *
	 * @param stepExpression the step value expression
	 */
	public final void setStepExpression(String stepExpression) {
		this.stepExpression = stepExpression;
	}

	//-------------------------------------------------

	/**
	 * Creates the body of this section block.
	 * @return the new body
	 */
	protected FieldElement createBody() {
		return new BodySection(this);
	}

	/**
	 * Returns the body of this section block.
	 * @return the body
	 */
	public final FieldElement getBody() {
		return body;
	}

	/**
	 * Returns the header of this section block. If not defined, it is created
	 * or taken from the cache.
	 * @return the header
	 */
	public final FieldElement getHeader() {
		if (header == null) {
			// A header removed earlier comes back with its content. The cache is cleared so the
			// same object is never both live and cached.
			header = (headerCache != null) ? headerCache : new HeaderSection(this);
			headerCache = null;
		}
		return header;
	}

	/**
	 * Removes the header of this section block. It is cached for reuse.
	 */
	public final void removeHeader() {
		// Only the most recently removed header is kept. With no header defined, the cache is left
		// unchanged.
		if (header != null) {
			headerCache = header;
			header = null;
		}
	}

	/**
	 * Returns whether this section block has a header definition.
	 * @return true if it has a header definition
	 */
	public final boolean hasHeader() {
		return (header != null);
	}

	/**
	 * Returns the header of this section block if defined.
	 * @return the header
	 * @see    #getHeader()
	 */
	public final FieldElement peekHeader() {
		return header;
	}

	/**
	 * Specifies the header of this section block.
	 * @param header the header
	 */
	public final void setHeader(final FieldElement header) {
		// A null header throws NullPointerException here. Any previously cached header is
		// discarded.
		header.setParent(this);
		this.header = header;
		headerCache = null;
		header.notifyTemplate();
		// Attribute 8 of the new header receives the version of this block's template.
		header.setAttribute(8, ArrayUtil.boxInt(getTemplate().getVersion()));
	}

	//-------------------------------------------------

	/**
	 * Returns the footer of this section block. If not defined, it is created
	 * or taken from the cache.
	 * @return the footer
	 */
	public final FieldElement getFooter() {
		if (footer == null) {
			footer = (footerCache != null) ? footerCache : new FooterSection(this);
			footerCache = null;
		}
		return footer;
	}

	/**
	 * Removes the footer of this section block. It is cached for reuse.
	 */
	public final void removeFooter() {
		if (footer != null) {
			footerCache = footer;
			footer = null;
		}
	}

	/**
	 * Returns whether this section block has a footer definition.
	 * @return true if it has a footer definition
	 */
	public final boolean hasFooter() {
		return (footer != null);
	}

	/**
	 * Returns the footer of this section block if defined.
	 * @return the footer
	 * @see    #getFooter()
	 */
	public final FieldElement peekFooter() {
		return footer;
	}

	/**
	 * Specifies the footer of this section block.
	 * @param footer the footer
	 */
	public final void setFooter(final FieldElement footer) {
		footer.setParent(this);
		this.footer = footer;
		footerCache = null;
		footer.notifyTemplate();
		footer.setAttribute(8, ArrayUtil.boxInt(getTemplate().getVersion()));
	}

	//-------------------------------------------------

	/**
	 * Returns the else-section of this section block. If not defined, it is created
	 * or taken from the cache.
	 * @return the elseSection
	 */
	public final FieldElement getElseSection() {
		if (elseSection == null) {
			elseSection = (elseCache != null) ? elseCache : new ElseSection(this);
			elseCache = null;
		}
		return elseSection;
	}

	/**
	 * Removes the else-section of this section block. It is cached for reuse.
	 */
	public final void removeElseSection() {
		if (elseSection != null) {
			elseCache = elseSection;
			elseSection = null;
		}
	}

	/**
	 * Returns whether this section block has an else-section definition.
	 * @return true if it has an else-section definition
	 */
	public final boolean hasElseSection() {
		return (elseSection != null);
	}

	/**
	 * Returns the else-section of this section block if defined.
	 * @return the elseSection
	 * @see    #getElseSection()
	 */
	public final FieldElement peekElseSection() {
		return elseSection;
	}

	/**
	 * Specifies the else-section of this section block.
	 * @param elseSection the else-section
	 */
	public final void setElseSection(final FieldElement elseSection) {
		elseSection.setParent(this);
		this.elseSection = elseSection;
		elseCache = null;
		elseSection.notifyTemplate();
		elseSection.setAttribute(8, ArrayUtil.boxInt(getTemplate().getVersion()));
	}

	//-------------------------------------------------


	/**
	 * Determines whether the body or any of the header, footer or else
	 * section of this SectionBlock is flagged.
	 * @return true if any of them is flagged
	 */
	boolean isTopLevel() {
		// The body is always present, while absent sections are skipped.
		return (body.containsFlagged() ||
				(header != null && header.containsFlagged()) ||
				(footer != null && footer.containsFlagged()) ||
				(elseSection != null && elseSection.containsFlagged()));
	}

	/**
	 * Returns the kind id of this block.
	 */
	public int getKindId() {
		return 8;
	}

	/**
	 * Returns the header, the body items, the footer and the else section.
	 */
	public Enumeration getChildren() {
		// The body itself is not listed, only its items, placed between header and footer. The
		// else section always comes last.
		SortableVector children = new SortableVector();
		if (header != null) {
			children.add(header);
		}
		children.appendAll(body.getItems());
		if (footer != null) {
			children.add(footer);
		}
		if (elseSection != null) {
			children.add(elseSection);
		}
		return children.elements();
	}

	//-------------------------------------------------

	/**
	 * Removes the header, footer or else section if it is the given child,
	 * otherwise passes the child on to the body.
	 */
	public boolean isCompatibleWith(final ElementKind child) {
		// A matching header, footer or else section is removed into its cache as a side effect.
		// Children are compared by identity, and any other child is handed on to the body.
		if (child == null) {
			return false;
		}
		if (header == child) {
			removeHeader();
			return true;
		}

		if (footer == child) {
			removeFooter();
			return true;
		}

		if (elseSection == child) {
			removeElseSection();
			return true;
		}

		return body.isCompatibleWith(child);
	}

	//-------------------------------------------------

	public int getDefaultType() {
		return 1;
	}

	//-------------------------------------------------

	public ElementNode copy() {
		return new SectionBlock(this);
	}

	//-------------------------------------------------

	/**
	 * Allowed child types, indexed by block type.
	 */
	private static final int[][] childTypeTable = {
		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_PROC,
		BlockTypes.PARENTS_OF_SECTION,
		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_NONE,

		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_TABLE_HEADER,
		BlockTypes.PARENTS_OF_PARS,
		BlockTypes.PARENTS_OF_PARS,
		BlockTypes.PARENTS_OF_TABLE_ROW_CONTEXT,
		BlockTypes.PARENTS_OF_TABLE_ROW_CONTEXT,
		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_LIST_ITEM,
		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_SECTION_ITEM,

		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_NONE,
		BlockTypes.PARENTS_OF_NONE
	};

	/**
	 * The index must be 0 to 20, since the table has 21 rows; any other value throws
	 * ArrayIndexOutOfBoundsException. The shared row is returned, not a copy, so callers must not
	 * modify it.
	 */
	public int[] getAllowedChildTypes(final int ofBlockType) {
		return childTypeTable[ofBlockType];
	}

	//-------------------------------------------------

	/**
	 * Handles an event and passes it on to the body, header, footer and else section.
	 *
	 * @param event the event kind
	 * @param attributeValues the event arguments
	 */
	public void dispatchEvent(int event, Object[] attributeValues) {
		// the header, footer and else section are dropped when the type changes to the default one
		if (event == 8 && ((Integer) attributeValues[0]).intValue() == 2
				&& getCurrentType() == 1) {
			// Removal happens before the event is forwarded, so the dropped sections no longer
			// receive this event.
			removeHeader();
			removeFooter();
			removeElseSection();
		}
		super.dispatchEvent(event, attributeValues);
		// Sections held only in a cache receive no events.
		body.notifyChildren(event, attributeValues);
		if (header != null) {
			header.notifyChildren(event, attributeValues);
		}
		if (footer != null) {
			footer.notifyChildren(event, attributeValues);
		}
		if (elseSection != null) {
			elseSection.notifyChildren(event, attributeValues);
		}
	}

	//-------------------------------------------------

	public void validate() throws SyreNixException {
		super.validate();
		// Sections held only in a cache are not validated.
		body.validate();
		if (header != null) {
			header.validate();
		}
		if (footer != null) {
			footer.validate();
		}
		if (elseSection != null) {
			elseSection.validate();
		}
	}

	//-------------------------------------------------

	//-----------------------------------
	/**
	 * Reads the specified property of this element.
	 * @param propertyId   the property id
	 * @param input  the source from which to read the value to be set
	 * @return true if identifier is recognized
	 */
	public boolean readProperty(final int propertyId, final ElementReader input)
			throws TemplateException, IOException {
		switch (propertyId) {

		case -134231160: stepExpression = input.readLiteral();
			return true;
		case -1991036311: firstItemOnly = input.readBoolean();
			return true;
		case 814630129: untilFirstOutput = input.readBoolean();
			return true;
		// Both ids set the same flag.
		case -494936697:
		case 1080019996: alwaysProcHeaderFooter = input.readBoolean();
			return true;

		case 1781123104: body.readFrom(input);
			return true;
		// Reading a header, footer or else section makes it defined, reusing a cached one if
		// present, so it is written out again on save.
		case -1292271723: getHeader().readFrom(input);
			return true;
		case 1527385671: getFooter().readFrom(input);
			return true;
		case 1783818089: getElseSection().readFrom(input);
			return true;

		default: return super.readProperty(propertyId, input);
		}
	}


	//----------------------------------------------------

	public void writeAttributes(final ConfigWriter output) {
		super.writeAttributes(output);
		// Flags at their default and an empty step expression are not written, and reading back
		// leaves the field defaults. Cached sections are not written, so a removed section does
		// not survive a save and load.
		if (StringUtils.isNotBlank(stepExpression)) {
			output.write(stepExpression, "STEP_EXPR");
		}
		if (firstItemOnly) {
			output.write(firstItemOnly, "FIRST_ITEM_ONLY");
		}
		if (untilFirstOutput) {
			output.write(untilFirstOutput, "UNTIL_FIRST_OUTPUT");
		}
		if (alwaysProcHeaderFooter) {
			output.write(alwaysProcHeaderFooter, "ALWAYS_PROC_HDRFTR");
		}

		//---
		body.writeTo(output);

		if (header != null) {
			header.writeTo(output);
		}
		if (footer != null) {
			footer.writeTo(output);
		}
		if (elseSection != null) {
			elseSection.writeTo(output);
		}
	}

	//==================================================

	/**
	 * The body of a SectionBlock.
	 */
	protected static class BodySection extends FieldElement {

		public BodySection(final SectionBlock parent) {
			super(parent, "<BODY>", "</BODY>", -1175409847);
		}

		public BodySection(final SectionBlock parent, final BodySection older) {
			super(parent, older);
		}

		public CompositeBlock copyWith(Copyable newParent) {
			// newParent must be a SectionBlock, or the cast throws ClassCastException.
			return new BodySection((SectionBlock) newParent, this);
		}

		public int getParentLevel() {
			// Inherited levels 4, 5 and 6 become 11, 15 and 17. Any other level is returned
			// unchanged.
			int level = super.getParentLevel();
			switch (level) {
			case 4: level = 11;
				break;
			case 5: level = 15;
				break;
			case 6: level = 17;
				break;
			default:
				break;
			}
			return level;
		}
	}

	/**
	 * The header of a SectionBlock.
	 */
	private static final class HeaderSection extends FieldElement {

		public HeaderSection(final SectionBlock parent) {
			super(parent, 4, "<HEADER>", "</HEADER>", 747912318);
		}

		private HeaderSection(final SectionBlock parent, final HeaderSection header) {
			super(parent, header);
		}

		public CompositeBlock copyWith(Copyable newParent) {
			return new HeaderSection((SectionBlock) newParent, this);
		}

		public int getParentLevel() {
			// Level 4 becomes 9, and levels 5 and 6 become 2; for example, an inherited 6 yields
			// 2.
			int level = super.getParentLevel();
			switch (level) {
			case 4: level = 9;
				break;
			case 5:
			case 6: level = 2;
				break;
			default:
				break;
			}
			return level;
		}
	}

	/**
	 * The footer of a SectionBlock.
	 */
	private static final class FooterSection extends FieldElement {

		public FooterSection(final SectionBlock parent) {
			super(parent, 5, "<FOOTER>", "</FOOTER>", -727397584);
		}

		private FooterSection(final SectionBlock parent, final FooterSection footer) {
			super(parent, footer);
		}

		public CompositeBlock copyWith(Copyable newParent) {
			return new FooterSection((SectionBlock) newParent, this);
		}

		public int getParentLevel() {
			// Level 4 becomes 10, and levels 5 and 6 become 2.
			int level = super.getParentLevel();
			switch (level) {
			case 4: level = 10;
				break;
			case 5:
			case 6: level = 2;
				break;
			default:
				break;
			}
			return level;
		}
	}

	/**
	 * The else section of a SectionBlock.
	 */
	private static final class ElseSection extends FieldElement {

		public ElseSection(final SectionBlock parent) {
			super(parent, 6, "<ELSE>", "</ELSE>", -1172714862);
		}

		private ElseSection(final SectionBlock parent, final ElseSection elseSection) {
			super(parent, elseSection);
		}

		public CompositeBlock copyWith(Copyable newParent) {
			return new ElseSection((SectionBlock) newParent, this);
		}

		public int getParentLevel() {
			// Levels 4, 5 and 6 all become 2, and other levels pass through.
			int level = super.getParentLevel();
			switch (level) {
			case 4:
			case 5:
			case 6: level = 2;
				break;
			default:
				break;
			}
			return level;
		}
	}
}
