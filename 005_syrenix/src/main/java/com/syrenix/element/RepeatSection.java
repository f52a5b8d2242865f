/*
 * Makes a section element with a body block and optional header, footer and else blocks, plus a
 * step expression and three flags read from and written to the template. The optional blocks are
 * created lazily by their getters. Stashing one moves it to a saved field, so the next getter call
 * returns that same block with its content. Parameters, context resolution and writing are
 * forwarded to the body and to every present optional block, never to saved ones. Each block type
 * is a nested Section2 that remaps the depth its superclass reports.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;

/**
	The Section element: a body block with optional
	Header, Footer and Else blocks.
*/
public class RepeatSection extends Section
{
	/**
	 * A blank step expression is not written out, so it reads back as empty.
	 */
	private String stepExpr = StringUtils.EMPTY;
	protected boolean firstItemOnly = false;
	private boolean untilFirstOutput = false;
	private boolean alwaysProcHeaderFooter = false;

	/**
		The blocks of the section. A removed Header, Footer or
		Else block is kept in the matching saved field so that
		it can be restored later.
	*/
	protected Section2 body = null;
	protected Section2 header = null;
	/**
	 * For each optional block kind, at most one of the live and saved fields is non-null; the
	 * getter, stash, setter and copy constructor all keep this.
	 */
	private Section2 savedHeader = null;
	protected Section2 footer = null;
	private Section2 savedFooter = null;
	protected Section2 elseBlock = null;
	private Section2 savedElseBlock = null;

	public RepeatSection() {
		// createBody is overridable and runs inside this constructor, so an override runs before
		// the subclass's own field initialisers.
		body = createBody();
	}

	protected RepeatSection(RepeatSection src) {
		super(src);
		stepExpr = src.stepExpr;
		firstItemOnly = src.firstItemOnly;
		untilFirstOutput = src.untilFirstOutput;
		alwaysProcHeaderFooter = src.alwaysProcHeaderFooter;
		// Each block is cloned for the new owner. For each optional kind only the live block, or
		// failing that the saved one, is cloned, which keeps the live-or-saved rule.
		body = (Section2)( src.body.cloneFor(this) );
		if(src.header != null)
			header = (Section2)( src.header.cloneFor(this) );
		else if(src.savedHeader != null)
			savedHeader = (Section2)( src.savedHeader.cloneFor(this) );
		if(src.footer != null)
			footer = (Section2)( src.footer.cloneFor(this) );
		else if(src.savedFooter != null)
			savedFooter = (Section2)( src.savedFooter.cloneFor(this) );
		if(src.elseBlock != null)
			elseBlock = (Section2)( src.elseBlock.cloneFor(this) );
		else if(src.savedElseBlock != null)
			savedElseBlock = (Section2)(
						src.savedElseBlock.cloneFor(this) );
	}

	/**
		The FIRST_ITEM_ONLY flag.
	*/
	public final boolean getFirstItemOnly() { return firstItemOnly; }
	public final void setFirstItemOnly(boolean apply) {
		firstItemOnly = apply;
	}

	/**
		The UNTIL_FIRST_OUTPUT flag.
	*/
	public final boolean getUntilFirstOutput() { return untilFirstOutput; }
	public final void setUntilFirstOutput(boolean apply) {
		untilFirstOutput = apply;
	}

	/**
		The ALWAYS_PROC_HDRFTR flag.
	*/
	public final boolean getAlwaysProcHeaderFooter() {
		return alwaysProcHeaderFooter;
	}
	public final void setAlwaysProcHeaderFooter(boolean apply) {
		alwaysProcHeaderFooter = apply;
	}

	/**
		The step expression of the section (STEP_EXPR).
	*/
	public final String getStepExpr() { return stepExpr; }
	public final void setStepExpr(String value) { stepExpr = value; }

	/**
		Creates the section body. Subclasses may override
		to return another block type.
	*/
	protected Section2 createBody() {
		return new BodyBlock(this);
	}

	/**
		Returns the section body block.
	*/
	public final Section2 getBody() { return body; }

	/**
		Returns the Header-Block, creating one if necessary.
	*/
	public final Section2 getHeader() {
		if(header == null) {
			// Reuse a saved block if there is one.
			header = savedHeader != null ?
					savedHeader : (Section2) (new HeaderBlock(this));
			savedHeader = null;
		}
		return header;
	}
	public final void stashHeader() {
		if(header != null) {
			// Does nothing when no header is live, so a block already saved is not overwritten.
			savedHeader = header;
			header = null;
		}
	}
	public final boolean hasHeader() { return header != null; }
	public final Section2 peekHeader() { return header; }
	public final void setHeader(Section2 s) {
		// The new block is reparented, and any saved header is dropped. A live header it replaces
		// is discarded, not saved.
		s.setParent(this);
		header = s;

		// A saved block is no longer needed.
		savedHeader = null;

		// After attaching, the block is told it entered a context and is sent event 8 with this
		// section's context value.
		s.notifyContextEntered();
		s.notifyEvent(
		  8,
		  ArrayUtil.boxInt(getContext().getValue()));
	}

	/**
		Returns the Footer-Block, creating one if necessary.
	*/
	public final Section2 getFooter() {
		if(footer == null) {
			// Reuse a saved block if there is one.
			footer = savedFooter != null ?
					savedFooter : (Section2) (new FooterBlock
									(this));
			savedFooter = null;
		}
		return footer;
	}
	public final void stashFooter() {
		if(footer != null) {
			savedFooter = footer;
			footer = null;
		}
	}
	public final boolean hasFooter() { return footer != null; }
	public final Section2 peekFooter() { return footer; }
	public final void setFooter(Section2 s) {
		s.setParent(this);
		footer = s;

		// A saved block is no longer needed.
		savedFooter = null;

		s.notifyContextEntered();
		s.notifyEvent(
		  8,
		  ArrayUtil.boxInt(getContext().getValue()));
	}

	/**
		Returns the Else-Block, creating one if necessary.
	*/
	public final Section2 getElseBlock() {
		if(elseBlock == null) {
			// Reuse a saved block if there is one.
			elseBlock = savedElseBlock != null ?
					savedElseBlock :
					(Section2) (new ElseBlock(this));
			savedElseBlock = null;
		}
		return elseBlock;
	}
	public final void stashElseBlock() {
		if(elseBlock != null) {
			savedElseBlock = elseBlock;
			elseBlock = null;
		}
	}
	public final boolean hasElseBlock() { return elseBlock != null; }
	public final Section2 peekElseBlock() { return elseBlock; }
	public final void setElseBlock(Section2 s) {
		s.setParent(this);
		elseBlock = s;

		// A saved block is no longer needed.
		savedElseBlock = null;

		s.notifyContextEntered();
		s.notifyEvent(
		  8,
		  ArrayUtil.boxInt(getContext().getValue()));
	}

	/**
		Returns true if the body or any present block
		reports anyChecked().
	*/
	@Override
	boolean isHidden() {
		// Saved blocks are ignored; only the body and the live optional blocks are asked.
		return body.anyChecked() ||
			   (header != null && header.anyChecked()) ||
			   (footer != null && footer.anyChecked()) ||
			   (elseBlock != null && elseBlock.anyChecked());
	}

	@Override
	public int getKindCode() { return 8; }
	@Override
	public Enumeration getEmptyEnumeration() {
		// The order is header, then the body's children flattened into the list, then footer, then
		// else; the body block itself is not listed.
		ObjectList v = new ObjectList();
		if(header != null) v.add(header);
		v.addAll(body.getChildList());
		if(footer != null) v.add(footer);
		if(elseBlock != null) v.add(elseBlock);
		return v.elements();
	}

	/**
		Removes the specified child: a Header, Footer or Else block
		is stashed; anything else is passed to the body.
	*/
	@Override
	public boolean accepts(SectionType clien) {
		// Blocks are matched by identity. A matching optional block is stashed rather than lost,
		// so its getter can bring it back.
		if(clien == null) return false;

		if(header == clien) {
			stashHeader();
			return true;
		} else if(footer == clien) {
			stashFooter();
			return true;
		} else if(elseBlock == clien) {
			stashElseBlock();
			return true;
		} else
			// The body handles the client by itself.
			return body.accepts(clien);
	}

	@Override
	public int getCategory() { return 1; }

	@Override
	public TemplateElement copy() { return new RepeatSection(this); }

	// Servicing
	// ---------
	@Override
	public int[] getParamTypes(int serviceCode) {
		// The table has 21 entries, so valid service codes are 0 to 20.
		return argTypeTable[serviceCode];
	}
	private static final int[][] argTypeTable = {
		ElementType.ROOT_TYPES, ElementType.PROC_TYPES,
		ElementType.LIST_ITEM_DELIM_TYPES,

		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.TEXT_TYPES,
		ElementType.TEXT_PAR_TYPES, ElementType.TEXT_PAR_TYPES,

		ElementType.TABLE_ROWS_TYPES, ElementType.TABLE_ROWS_TYPES,
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
		ElementType.LIST_ITEM_OR_ITEMS,
		ElementType.ROOT_TYPES, ElementType.LIST_ITEM_DELIM_OR_ITEMS,

		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES
	};
	@Override
	public void applyParams(int mode, Object[] args) {

		// Mode 8 with argument 2 on style type 1 stashes all three optional blocks before any
		// block sees the call, so the stashed blocks miss these parameters. args[0] is read only
		// in mode 8.
		if(mode == 8 &&
		   ((Integer)args[0]).intValue() == 2 &&
		   getStyleType() == 1) {

			// Discard the Header, Footer and Else blocks.
			stashHeader();
			stashFooter();
			stashElseBlock();
		}

		super.applyParams(mode, args);

		// The body always receives the parameters; optional blocks receive them only while live.
		body.applyParams(mode, args);
		if(header != null)
			header.applyParams(mode, args);
		if(footer != null)
			footer.applyParams(mode, args);
		if(elseBlock != null)
			elseBlock.applyParams(mode, args);
	}
	@Override
	public void resolveContext() throws SyreNixException {
		super.resolveContext();
		body.resolveContext();
		if(header != null) header.resolveContext();
		if(footer != null) footer.resolveContext();
		if(elseBlock != null) elseBlock.resolveContext();
	}
	// ---------

	@Override
	public boolean readAttribute(int key, TemplateTokenizer inp)
				throws TemplateException, IOException {
		switch(key) {
		case -134231160:
			stepExpr = inp.readString();
			return true;
		case -1991036311:
			// Two keys both set alwaysProcHeaderFooter.
			firstItemOnly = inp.readOptionalBoolean();
			return true;
		case 814630129:
			untilFirstOutput = inp.readOptionalBoolean();
			return true;
		case -494936697:
		case 1080019996:
			alwaysProcHeaderFooter = inp.readOptionalBoolean();
			return true;

			// Sections.
		case 1781123104:
			body.readFrom(inp);
			return true;
		case -1292271723:
			// Reading a header, footer or else key goes through the getter, which restores a
			// stashed block (or creates one) before reading into it.
			getHeader().readFrom(inp);
			return true;
		case 1527385671:
			getFooter().readFrom(inp);
			return true;
		case 1783818089:
			getElseBlock().readFrom(inp);
			return true;
		}
		return super.readAttribute(key, inp);
	}

	@Override
	protected void writeAttributes(IndentWriter out) {
		super.writeAttributes(out);

		// Flags are written only when true, so false values read back as their defaults.
		if(StringUtils.isNotBlank(stepExpr))
			out.printKeyRef(stepExpr,
				"STEP_EXPR");
		if(firstItemOnly)
			out.printFlag(firstItemOnly,
				"FIRST_ITEM_ONLY");
		if(untilFirstOutput)
			out.printFlag(untilFirstOutput,
				"UNTIL_FIRST_OUTPUT");
		if(alwaysProcHeaderFooter)
			out.printFlag(alwaysProcHeaderFooter,
				"ALWAYS_PROC_HDRFTR");
	}

	@Override
	protected void writeChildren(IndentWriter out) {
		// Sections.
		if(body.getChildCount() > 0)
			body.writeTo(out);
		if(header != null) header.writeTo(out);
		if(footer != null) footer.writeTo(out);
		if(elseBlock != null) elseBlock.writeTo(out);
	}

	/**
		The ELSE block of a section.
	*/
	private static final class ElseBlock extends Section2
	{
		public ElseBlock(RepeatSection section) {
			// The block number passed here is 6; the header uses 4 and the footer 5.
			super(section, 6,
				"<ELSE>", "</ELSE>", -1172714862);
		}
		private ElseBlock(RepeatSection section, ElseBlock source) {
			super(section, source);
		}
		@Override
		public ContainerElement cloneFor(TemplateParseContext target) {
			return new ElseBlock((RepeatSection)target, this);
		}

		@Override
		public int getDepth() {
			int depth = super.getDepth();
			// Superclass depths 4, 5 and 6 map to 2; any other depth is unchanged, so 3 stays 3.
			switch(depth) {
			case 4:
			case 5:
			case 6:
				depth = 2;
			}
			return depth;
		}
	}

	/**
		The HEADER block of a section.
	*/
	private static final class HeaderBlock extends Section2
	{
		public HeaderBlock(RepeatSection section) {
			super(section, 4,
				"<HEADER>", "</HEADER>", 747912318);
		}
		private HeaderBlock(RepeatSection section, HeaderBlock source) {
			super(section, source);
		}
		@Override
		public ContainerElement cloneFor(TemplateParseContext target) {
			return new HeaderBlock((RepeatSection)target, this);
		}

		@Override
		public int getDepth() {
			int depth = super.getDepth();
			// Depth 4 maps to 9, depths 5 and 6 map to 2, and other depths are unchanged.
			switch(depth) {
			case 4:
				depth = 9;
				break;
			case 5:
			case 6:
				depth = 2;
			}
			return depth;
		}
	}

	/**
		The FOOTER block of a section.
	*/
	private static final class FooterBlock extends Section2
	{
		public FooterBlock(RepeatSection section) {
			super(section, 5,
				"<FOOTER>", "</FOOTER>",
				-727397584);
		}
		private FooterBlock(RepeatSection section, FooterBlock source) {
			super(section, source);
		}
		@Override
		public ContainerElement cloneFor(TemplateParseContext target) {
			return new FooterBlock((RepeatSection)target, this);
		}

		@Override
		public int getDepth() {
			int depth = super.getDepth();
			// Depth 4 maps to 10, depths 5 and 6 map to 2, and other depths are unchanged.
			switch(depth) {
			case 4:
				depth = 10;
				break;
			case 5:
			case 6:
				depth = 2;
			}
			return depth;
		}
	}

	/**
		The BODY block of a section.
	*/
	protected static class BodyBlock extends Section2
	{
		public BodyBlock(RepeatSection section) {
			super(section, "<BODY>", "</BODY>",
				-1175409847);
		}
		public BodyBlock(RepeatSection section, BodyBlock src) {
			super(section, src);
		}
		@Override
		public ContainerElement cloneFor(TemplateParseContext target) {
			return new BodyBlock((RepeatSection)target, this);
		}

		@Override
		public int getDepth() {
			int depth = super.getDepth();
			// Depth 4 maps to 11, 5 maps to 15 and 6 maps to 17; other depths are unchanged.
			switch(depth) {
			case 4: depth = 11;
				break;
			case 5: depth = 15;
				break;
			case 6: depth = 17;
			}
			return depth;
		}
	}
}
