package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * Section with a body and optional header, footer and else blocks. It is the base of the element
 * and attribute iterators: the generator renders the header, then the body for each item, then the
 * footer, and the else block when there is no item.
 *
 *   <BODY> ... </BODY>
 *   <HEADER> ... </HEADER>
 *   <FOOTER> ... </FOOTER>
 *   <ELSE> ... </ELSE>
 */
public class Section extends StockSection
{
	public static final Class SECTION_CLASS = Section.class;

	private String stepExpr = StringUtils.EMPTY; // written only if not blank
	private boolean untilFirstOutput = false;
	private boolean alwaysProcHdrFtr = false;

	/**
	 * The body always exists. Header, footer and else are null until read or requested through
	 * getHeader, getFooter or getElse.
	 */
	protected CollapsibleGroup body;
	private CollapsibleGroup header = null;
	private CollapsibleGroup footer = null;
	private CollapsibleGroup elseBlock = null;

	public Section()
	{
		// createBody may be overridden; it runs here, before the subclass's field initialisers.
		body = createBody();
	}

	/**
	 * The body is always copied; header, footer and else only when present.
	 */
	protected Section(Section source)
	{
		super(source);

		stepExpr = source.stepExpr;
		untilFirstOutput = source.untilFirstOutput;
		alwaysProcHdrFtr = source.alwaysProcHdrFtr;

		body = (CollapsibleGroup) source.body.cloneFor(this);
		if (source.header != null)
			header = (CollapsibleGroup) source.header.cloneFor(this);
		if (source.footer != null)
			footer = (CollapsibleGroup) source.footer.cloneFor(this);
		if (source.elseBlock != null)
			elseBlock = (CollapsibleGroup) source.elseBlock.cloneFor(this);
	}

	// Settings

	public String getStepExpr()
	{
		return stepExpr;
	}

	public void setStepExpr(String expr)
	{
		stepExpr = expr;
	}

	public boolean getUntilFirstOutput()
	{
		return untilFirstOutput;
	}

	public void setUntilFirstOutput(boolean on)
	{
		untilFirstOutput = on;
	}

	/**
	 * Whether the header and footer are processed even when there is no item.
	 */
	public boolean getAlwaysProcHeaderFooter()
	{
		return alwaysProcHdrFtr;
	}

	public void setAlwaysProcHeaderFooter(boolean on)
	{
		alwaysProcHdrFtr = on;
	}

	/**
	 * The element type the body's children see. A plain section has no target of its own, so its
	 * body sees the section's context type; setting a target sets the matching target.
	 */
	public ElementType getTarget()
	{
		return getParams2();
	}

	public void setTarget(ElementType target)
	{
		setMatchingTarget(target);
	}

	// Blocks

	protected CollapsibleGroup createBody()
	{
		return new BodyBlock(this);
	}

	public CollapsibleGroup getBody()
	{
		return body;
	}

	/**
	 * Returns the header, creating an empty one when there is none. Use peekHeader or hasHeader
	 * to test without creating one; the footer and else accessors work the same way.
	 */
	public CollapsibleGroup getHeader()
	{
		if (header == null)
			header = new CollapsibleGroup(this, Child.HEADER, "<HEADER>", "</HEADER>", 747912318);
		return header;
	}

	public boolean hasHeader()
	{
		return header != null;
	}

	public CollapsibleGroup peekHeader()
	{
		return header;
	}

	public CollapsibleGroup getFooter()
	{
		if (footer == null)
			footer = new CollapsibleGroup(this, Child.FOOTER, "<FOOTER>", "</FOOTER>", -727397584);
		return footer;
	}

	public boolean hasFooter()
	{
		return footer != null;
	}

	public CollapsibleGroup peekFooter()
	{
		return footer;
	}

	public CollapsibleGroup getElse()
	{
		if (elseBlock == null)
			elseBlock = new CollapsibleGroup(this, Child.ELSE_BLOCK, "<ELSE>", "</ELSE>", -1172714862);
		return elseBlock;
	}

	public boolean hasElse()
	{
		return elseBlock != null;
	}

	public CollapsibleGroup peekElse()
	{
		return elseBlock;
	}

	// Component

	public int getKind()
	{
		return Child.KIND_8;
	}

	public int getComponentType()
	{
		return FOLDER_SECTION;
	}

	public Component2 copy()
	{
		return new Section(this);
	}

	// Layouts a section may take, one entry per category of its parent (as for Spacer)
	private static final int[][] CHILD_TYPES = {
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_CONTAINERS,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_TEXT,
		ElementTypes.TYPES_TABLE_ROWS_OR_PARS,
		ElementTypes.TYPES_TABLE_ROWS_OR_PARS,
		ElementTypes.TYPES_TABLE_ROWS,
		ElementTypes.TYPES_TABLE_ROWS,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_LIST_ITEMS_OR_ITEM,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_LIST_ITEMS_DELIM_OR_ITEM_DELIM,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_NONE,
		ElementTypes.TYPES_NONE
	};

	public int[] getChildTypes(int category)
	{
		return CHILD_TYPES[category];
	}

	// Events and initialization: the section first, then the body, header, footer and else

	public void handleEvent(int id, Object[] args)
	{
		super.handleEvent(id, args);

		body.handleEvent(id, args);
		if (header != null)
			header.handleEvent(id, args);
		if (footer != null)
			footer.handleEvent(id, args);
		if (elseBlock != null)
			elseBlock.handleEvent(id, args);
	}

	public void initialize() throws SyreNixException
	{
		super.initialize();

		body.initialize();
		if (header != null)
			header.initialize();
		if (footer != null)
			footer.initialize();
		if (elseBlock != null)
			elseBlock.initialize();
	}

	// Reading and writing

	public boolean readAttribute(int code, TemplateTokenizer reader) throws TemplateException, IOException
	{
		switch (code)
		{
		case 1781123104: // <BODY>
			body.parseChildren(reader);
			return true;
		// Reading a header, footer or else block creates it.
		case -1292271723: // <HEADER>
			getHeader().parseChildren(reader);
			return true;
		case 1527385671: // <FOOTER>
			getFooter().parseChildren(reader);
			return true;
		case 1783818089: // <ELSE>
			getElse().parseChildren(reader);
			return true;

		case -134231160: // STEP_EXPR
			stepExpr = reader.readStringValue();
			return true;
		case 814630129: // UNTIL_FIRST_OUTPUT
			untilFirstOutput = reader.readOptionalBoolean();
			return true;
		// Either code sets the same flag.
		case -494936697: // ALWAYS_PROC_HDRFTR
		case 1080019996:
			alwaysProcHdrFtr = reader.readOptionalBoolean();
			return true;

		default:
			return super.readAttribute(code, reader);
		}
	}

	/**
	 * The blocks come after all attributes, so that on reading the target and context type are
	 * known before the children are read. An empty body is not written.
	 */
	public void writeAttributes(AttributeWriter writer)
	{
		if (StringUtils.isNotBlank(stepExpr))
			writer.writeString(stepExpr, "STEP_EXPR");
		if (untilFirstOutput)
			writer.writeFlag(untilFirstOutput, "UNTIL_FIRST_OUTPUT");
		if (alwaysProcHdrFtr)
			writer.writeFlag(alwaysProcHdrFtr, "ALWAYS_PROC_HDRFTR");

		super.writeAttributes(writer);

		if (body.childCount() > 0)
			body.writeTo(writer);
		if (header != null)
			header.writeTo(writer);
		if (footer != null)
			footer.writeTo(writer);
		if (elseBlock != null)
			elseBlock.writeTo(writer);
	}

	/**
	 * Body block of a section. Subclasses override getParams2 when the body sees another element
	 * type than the section, as the iterators do.
	 */
	public static class BodyBlock extends CollapsibleGroup
	{
		public BodyBlock(Section owner)
		{
			super(owner, "<BODY>", "</BODY>", -1175409847);
		}

		protected BodyBlock(Section owner, BodyBlock source)
		{
			super(owner, source);
		}

		/**
		 * The new parent must be a Section, or the cast fails.
		 */
		public GroupElement cloneFor(TemplateContext parent)
		{
			return new BodyBlock((Section) parent, this);
		}
	}
}
