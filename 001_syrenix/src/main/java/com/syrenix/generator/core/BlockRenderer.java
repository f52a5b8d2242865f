/*
 * An abstract layout box that renders groups of template sections as blocks of items. Subclasses
 * supply the visual primitives. Matching runs through matchesAll and processTemplate, which apply
 * each cell's renderer without producing output. applyBlockFlagged is the flag pass and renders
 * only cells that carry formulas; applyBlockBits is the output pass and renders through
 * renderSection and renderLine. Three fields carry state between calls: blockOpen, pendingBlock
 * (the container epilogue still to emit) and needsFlush (an item opened by startItem and not yet
 * closed). An open block is closed by finish, by flush, or when layoutItems or applyItems meets a
 * group of kind 5, subtype 9.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.CollapsibleGroup;
import com.syrenix.template.PropertyGroups;
import com.syrenix.ui.SortableVector;

import java.util.Iterator;

public abstract 
class BlockRenderer
extends LayoutBox
{
	public static final int KIND_NONE = 0;
	public static final int KIND_TEXTBLOCK = 1;
	public static final int KIND_BLOCK = 2;

	public BlockRenderer(BaseOutputFormat outputHandler)
	{
		super(outputHandler);
	}

	/**
	 * Clears every piece of block state carried between calls, including an open block and its
	 * pending epilogue, then pushes this renderer onto the format's text cache.
	 */
	protected void reset()
	{
		this.currentBlock = null;
		this.currentSection = null;
		this.lastKind = 0;
		this.blockOpen = false;
		this.needsFlush = false;
		this.pendingBlock = null;
		
		this.format.textCache.push(this);
	}

	/**********************************************************************************
	 * Block Handling
	 *********************************************************************************/
	
	/**
	 * Current Block
	 */
	protected TableLayout currentBlock = null;
	/**
	 * Current Section
	 */
	protected ColumnsLayout currentSection = null;

	/**
	 * setPosition dereferences currentBlock, so this has to run first. The block lays itself out
	 * against this renderer before its frame properties are applied.
	 */
	public void setBlock(TableLayout block)
	{
		this.currentBlock = block;
		block.layout(this); // init block
		applyProperties(block.getFrame());
	}

	public void setPosition(float offset)
	{
		// After the box moves, the current block is laid out again at the new position.
		super.setPosition(offset);
		currentBlock.layout(this); // re-init block
	}

	/**********************************************************************************
	 * Item Handling
	 *********************************************************************************/

	public final
	int getKind()
	{
		return 3;
	}

	final
	boolean isApplicable(QueryElement re)
	{
		// Only query elements of element type 11 are handled by this renderer.
		return (re.getElementType() == 11);
	}

	final
	boolean tryLayoutItems(CollapsibleGroup cc)
	throws GeneratorException
	{
		// A null group, or one whose enabled flag is set, is refused. Otherwise the call fails
		// only if every candidate refuses. Kind 4 with subtype 8 and kind 5 with subtype 9 ask the
		// parent ElementNode first, and a parent acceptance skips the superclass check. Any other
		// group, for example kind 4 with subtype 3, is checked by the superclass alone.
		if(cc != null && (! cc.isEnabledFlag()))
		{
			switch (cc.getKind())
			{
			case 4:
				if(! (cc.getSubType() == 8 && (((ElementNode)parent).tryLayoutItems(cc))) 
						&& ! super.tryLayoutItems(cc))
							return false;
				break;

			case 5:
				if(! (cc.getSubType() == 9 && (((ElementNode)parent).tryLayoutItems(cc))) 
						&& ! super.tryLayoutItems(cc))
							return false;
				break;

			default:
				if(! super.tryLayoutItems(cc))
					return false;
			}
			
			return true;
		}
		
		return false;
	}

	final
	boolean layoutItems(CollapsibleGroup cc, boolean pass1)
	throws GeneratorException
	{
		boolean produced = false;

		// The order is parent first for kind 4/8, the superclass always, then parent last for kind
		// 5/9. produced becomes true if any of these calls produced output.
		if(cc != null && (! cc.isEnabledFlag()))
		{
			if((cc.getKind() == 4) && (cc.getSubType() == 8))
				produced = ((ElementNode)parent).layoutItems(cc,pass1);
				
			if(super.layoutItems(cc,pass1))
				produced = true;

			if((cc.getKind() == 5) && ( cc.getSubType() == 9))
			{
				// A kind 5/9 group ends the open block, so the pending epilogue is laid out before
				// the parent handles the group.
				if(blockOpen)
				{
					if(pendingBlock != null)
					{
						if(((ElementNode)parent).processList(pendingBlock, pass1))
							produced = true;
					}
					
					blockOpen = false;
				}
					
				if(((ElementNode)parent).layoutItems(cc, pass1))
					produced = true;
			}
		}
		
		return produced;
	}

	/**
	 * The Kind Of Last Processed Group
	 */
	protected int lastKind = 0;
	
	final
	int applyItems(CollapsibleGroup cc)
	throws GeneratorException
	{
		int applied = 0;

		// The results of every call are OR-ed into applied.
		if(cc != null && (! cc.isEnabledFlag()))
		{
			if((cc.getKind() == 4) && (cc.getSubType() == 8))
				applied |= ((ElementNode)parent).applyItems(cc);
				
			// Maps kind 4 to KIND_TEXTBLOCK (1), kind 5 to KIND_BLOCK (2) and every other kind to
			// KIND_NONE (0).
			int newKind = kindOf(cc);

			lastKind = newKind;
			applied |= super.applyItems(cc);
			
			/* Clear from previous item */
			if(needsFlush)
			{
				// An item opened by startItem in applyBlockBits stays open until the next group
				// arrives here. It is closed after super.applyItems, so the superclass output for
				// this group comes before flushItem.
				flushItem();
				needsFlush = false;
			}
			
			if((cc.getKind() == 5) && (cc.getSubType() == 9))
			{
				if(this.blockOpen)
				{
					// endGroup runs before the epilogue is rendered, so the epilogue follows the
					// closed group. blockOpen is then cleared, so the block is not closed again by
					// finish.
					endGroup();
					
					if(pendingBlock != null)
						((ElementNode)parent).renderList(pendingBlock);
					
					blockOpen = false;
				}
				applied |= ((ElementNode)parent).applyItems(cc);
			}
		}
		
		return applied;
	}

	final
	boolean applyBlock(MatchSplitBlock block)
	throws GeneratorException
	{
		GOMElementImpl ctx;
		
		// Match-only check with no rendering. It stops at the first section whose expression
		// resolves to a node and whose cells match.
		for(ColumnsLayout section: block.sections)
		{
			if((ctx = section.resolveExpression(state)) != null && matchesAll(section,ctx))
				return true;
		}
		
		return false;
	}
	
	private boolean blockOpen = false;
	private SortableVector pendingBlock = null;
	private boolean needsFlush = false;
	
	final
	boolean applyBlockFlagged(MatchSplitBlock container, boolean pass1)
	throws GeneratorException
	{
		boolean side = false;
		GOMElementImpl ctx;
		
		// Unlike applyBlock, this visits every section. The first match opens the block through
		// the prologue, and each match overwrites pendingBlock with the container's epilogue.
		// Cells are rendered only when the section renderer has formulas.
		for(ColumnsLayout section: container.sections)
		{
			if((ctx = section.resolveExpression(state)) != null)
			{
				// temporarily switch state to "non flag sensitive"
				state.mode = 0;
				
				if(matchesAll(section, ctx))
				{
					state.mode = 1;
					
					if(! blockOpen)
					{
						if(container.prologue != null)
							((ElementNode)parent).processList(container.prologue, pass1);
						
						blockOpen = true;
					}
				
					QueryElement footer = section.columnSpec.getRenderer();
					
					if(footer.hasFormulas)
					{
						// The scope is ended below only when enterNode reports that it opened one.
						boolean cf = state.enterNode(ctx);
						if(footer.needsEvaluation())
							footer.evaluate(state,false);
						
						LayoutCell[] cells = section.getColumns();
						
						for(int i = 0; i < cells.length; i++) 
							renderTemplate(cells[i]);
						
						if(cf)
							state.endScope();
					}
					
					pendingBlock = container.epilogue;
					
					side = true; // result in this case
				}
				else
					state.mode = 1;
			}
		}
		
		return side;
	}

	final
	int applyBlockBits(MatchSplitBlock container)
	throws GeneratorException
	{
		// Output pass with mode 2. The first matching section renders the prologue and calls
		// beginGroup. One item is started and stays open until applyItems flushes it. Each
		// matching section is then rendered. The result is 3 if any section was rendered,
		// otherwise 0, and pendingBlock changes only in the first case.
		int applied = 0;
		GOMElementImpl ctx;
		ColumnsLayout section;
		
		for(Iterator<ColumnsLayout> it = container.sections.iterator();it.hasNext();)
		{
			section = it.next();
			
			if((ctx = section.resolveExpression(state)) != null)
			{
				// temporarily switch state to "non flag sensitive"
				state.mode = 0;
				
				if(matchesAll(section,ctx))
				{
					state.mode = 2;
					
					if(! blockOpen)
					{
						if(container.prologue != null)
							((ElementNode)parent).renderList(container.prologue);
						beginGroup();
						blockOpen = true;
					}
					
					if(! needsFlush)
					{
						startItem();
						needsFlush = true;
					}

					renderSection(section, ctx);

					applied = 3; // result in this case
				}
				else
					state.mode = 2;
			}
		}
		
		if(applied != 0)
			pendingBlock = container.epilogue;

		return applied;
	}

	private
	int kindOf(CollapsibleGroup cc)
	{
		int kind;
		
		switch (cc.getKind())
		{
		case 4:
			kind = 1;
			break;

		case 5:
			kind = 2;
			break;

		default:
			kind = 0;
			break;
		}
	
		return kind;
	}

    /**********************************************************************************
	 * Table Block Processing
	 *********************************************************************************/
	
	/**
	 * Sees if a block will be matched.
	 */
	private
	boolean matchesAll(ColumnsLayout section, GOMElementImpl elem)
	throws GeneratorException
	{
		boolean side = false;
		// Enters the element's scope, returns true at the first cell whose processTemplate
		// succeeds, and ends the scope only if enterNode opened one.
		boolean cf = state.enterNode(elem);

		LayoutCell[] cells = section.getColumns();
		
		for(int i = 0; i < cells.length; i++) 
		{
			if(processTemplate(cells[i]))
			{
				side = true; // result in this case
				break;
			}
		}
		
		if(cf)
			state.endScope();
		
		return side;
	}
	
	/**
	 * Scratch cell that collects runs of cells resolving to no element. Being static, it is shared
	 * by every BlockRenderer.
	 */
	private static 
	final LayoutCell sharedTemp = new LayoutCell();
	
    private
	void renderSection(ColumnsLayout section, GOMElementImpl elem)
	throws GeneratorException
	{
		// Cells that resolve to no element are merged into the neighbouring line. The section
		// needs at least one cell, because index 0 is read unconditionally. Example with cells
		// A(null), B(x), C(null), D(y): the leading step copies A into sharedTemp, merges B and
		// takes B's frame, with ctx x. The loop merges C, finds D and renders A+B+C as the first
		// line. It then renders D as the last line with ctx y.
		boolean cf = state.enterNode(elem);
		
		this.currentSection = section;
		openSection(section);
		
		SelectorRule[] styles = section.columnSpec.getStyleRules(state);
		if(styles != null)
			style.applyRules(this, styles);
		
		GOMElementImpl ctx;
		GOMElementImpl nextCtx;
		LayoutCell temp;
		LayoutCell tempToPut;
		boolean fi = true;
		
		LayoutCell[] cells = section.getColumns();
		int sz = cells.length;
		int index = 0;
		
		{
			temp = cells[index++];
			tempToPut = temp;
			
			ctx = temp.resolveElement(state);
	
			
			// for zero-lines propagate next non 0 frames and style rules
			leading:
			if(ctx == null)
			{
				// The cell is copied first so the section's own cell is not altered by the merge.
				// If no cell resolves, the break leaves every cell merged into sharedTemp with ctx
				// null.
				sharedTemp.copyFrom(temp);
				tempToPut = sharedTemp;
				
				do
				{
					if(index >= sz)
						break leading;
					
					temp = cells[index++];
						
					tempToPut.merge(temp);
				} 
				while((ctx = temp.resolveElement(state)) == null);
				
				tempToPut.applyFrame(temp.getFrame());
			}
		} 
		
		boolean last = false;
		
		do
		{
			temp = null;
			nextCtx = null;
			
			while(index < sz)
			{
				temp = cells[index++];
				
				nextCtx = temp.resolveElement(state);
				
				if(nextCtx != null)
					break;
				
				// Switches to the scratch copy before the first merge into a real cell.
				if(tempToPut != sharedTemp)
				{
					sharedTemp.copyFrom(tempToPut);
					tempToPut = sharedTemp;
				}
				tempToPut.merge(temp);
				temp = null;
			}
			
			// The line is last when the look-ahead found no further cell with an element.
			last = (temp == null);

			/* ========== render line ========== */
	
			renderLine(tempToPut, fi, last, ctx);
			
			
			ctx = nextCtx;
			tempToPut = temp;
			fi = false;
		} 
		while(! last);
		
		// Resets the scratch cell's frame once the section is done.
		sharedTemp.applyFrame(null);
		
		if(styles != null)
			style.removeRules(this, styles);
		
		closeSection();
		
		this.currentSection = null;
		
		if(cf)
			state.endScope();
	}

	private
	boolean processTemplate(LayoutCell cell)
	throws GeneratorException
	{
		// Dry run of a single cell. The renderer depth selects the frame: 1 uses the element frame
		// itself, 2 and 19 an attribute frame, and 3 to 5 a box from createElement. Any other
		// depth returns false. Each temporary frame is reset afterwards.
		boolean side = false;
		QueryElement re = ((RendererHolder)cell.getFrame()).getRenderer();
		GOMElementImpl parent = re.getContext(state);
		
		if(parent != null)
		{
			ElementNode ctx = state.obtainElementFrame(this);
			
			int kind = re.getDepth();
			
			switch (kind)
			{
			case 1:
				side = ctx.applyItem(re, parent);
				break;

			case 2:
			case 19:
				ElementRenderer attrSide = state.obtainAttributeFrame(ctx);
				side = attrSide.applyItem(re, parent);
				attrSide.reset();
				break;
				
			case 3:
			case 4:
			case 5:
				LayoutBox layout = re.createElement(state, kind, ctx);
				side = layout.applyItem(re, parent);
				layout.reset();
				break;
			}
		
			ctx.reset();
		}
		
		return side;
	}

	private
	void renderTemplate(LayoutCell cell)
	throws GeneratorException
	{
		QueryElement re = ((RendererHolder)cell.getFrame()).getRenderer();
		
		// Cells whose renderer has no formulas are skipped in the flag pass.
		if(! re.hasFormulas)
			return;
		
		GOMElementImpl elem = re.getContext(state);
		
		if(elem != null)
		{
			applyProperties(cell.getFrame());

            ElementNode ctx = state.obtainElementFrame(this);
            ctx.prepare();
            
			int kind = re.getDepth();

			switch (kind)
			{
			case 1:
				ctx.applyItemWithFlag(re, elem, false);
				break;

			case 2:
			case 19:
				state.beginScope();
				state.setFrame(ctx);
				
				ElementRenderer attrSide = state.obtainAttributeFrame(ctx);
				// The attribute frame is matched with mode 0 and rendered with mode 1. Mode 1 is
				// restored even when nothing matches.
				state.mode = 0;
				if(attrSide.applyItem(re, elem))
				{
					state.mode = 1;
					ctx.applyProperties(re.getElement());
					attrSide.prepare();
					attrSide.applyItemWithFlag(re, elem, false);
					attrSide.flush(false);
				}
				else
					state.mode = 1;
				
				attrSide.reset();
				state.endScope();
				break;
				
			case 3:
			case 4:
			case 5:
				LayoutBox layout = re.createElement(state, kind, ctx);
				layout.prepare();
				layout.applyItemWithFlag(re, elem, false);
				layout.flush(false);
				layout.reset();
				break;
			}
			
			ctx.flush(false);
			ctx.reset();
		}
	}

	private
	void renderLine(LayoutCell cell, boolean fi, boolean last, GOMElementImpl iParent)
	throws GeneratorException
	{
		// One output line. emitItem gets the first and last flags, and the element frame is placed
		// at measureWidth(). The renderer's result bits decide onFinish. For example, result 1
		// gives 1&3=1, so onFinish runs, while result 3 skips it. The cell is marked dirty at the
		// end.
		int result = 0;
		
		applyProperties(cell.getFrame());
		
		emitItem(cell, fi, last);
		
		QueryElement re = ((RendererHolder)cell.getFrame()).getRenderer();
		
		ElementNode ctx = state.obtainElementFrame(this);
		ctx.setPosition(measureWidth());
		ctx.beforeChildren();
		
		int kind = re.getDepth();

		switch (kind)
		{
		case 1:
			result = ctx.applyItemBits(re, iParent);
			break;

		case 2:
		case 19:
			state.beginScope();
			state.setFrame(ctx);
			ElementRenderer attrSide = state.obtainAttributeFrame(ctx);
			// The attribute frame is matched with mode 0 and rendered with mode 2, and mode 2 is
			// restored on both paths.
			state.mode = 0;
			if(attrSide.applyItem(re, iParent))
			{
				state.mode = 2;
				ctx.applyProperties(re.getElement());
				ctx.beginNested();
				attrSide.beforeChildren();
				result = attrSide.applyItemBits(re, iParent);
				attrSide.finish();
				ctx.endNested();
			}
			else
				state.mode = 2;
			
			attrSide.reset();
			state.endScope();
			break;
			
		case 3:
		case 4:
		case 5:
			LayoutBox layout = re.createElement(state, kind, ctx);
			layout.beforeChildren();
			result = layout.applyItemBits(re, iParent);
			layout.finish();
			layout.reset();
			break;
		}
	
		ctx.finish();
		ctx.reset();
		
		if((result & 3) != 3)
			onFinish();
		
		finishItem();

		cell.dirty = true;
	}

	final
	boolean flush(boolean pass1)
    throws GeneratorException
    {
		// Pass counterpart of finish. It hands the pending epilogue to the parent's processList
		// without calling endGroup.
		boolean applied = false;
		
		if(blockOpen)
		{
			if(pendingBlock != null)
				applied = ((ElementNode)parent).processList(pendingBlock, pass1);
			
			blockOpen = false;
		}
        
        return applied;
    }

    /** 
	 * Closes the block started, if any.
	 */
	public final
	void finish()
	throws GeneratorException
	{
		// dynamic block closing
		if(blockOpen)
		{
			// endGroup runs before the epilogue is rendered, so the epilogue is output after the
			// group closes.
			endGroup();
			
			if(pendingBlock != null)
				((ElementNode)parent).renderList(pendingBlock);
			
			blockOpen = false;
		}
	}

	/**
	 * Hook called by renderLine when the line's result lacks either of the two low bits. It does
	 * nothing by default.
	 */
	public void onFinish()
	{
	}
	
	/**
	 * Output primitives supplied by subclasses. beginGroup and endGroup bracket a block, startItem
	 * and flushItem an item, openSection and closeSection a section, and emitItem and finishItem a
	 * line.
	 */
	public abstract 
	void beginGroup();

	public abstract 
	void endGroup();
	
	public abstract 
	void startItem();
	
	public abstract
	void flushItem();

	public abstract 
	void openSection(ColumnsLayout section);

	public abstract 
	void closeSection();

	public abstract 
	void emitItem(LayoutCell cell, boolean fi, boolean last);

	public abstract 
	void finishItem();

	/**
	 * The returned width becomes the element frame's position before each line is rendered.
	 */
	public abstract
	float measureWidth();

	protected PropertyGroups buffer = new PropertyGroups();
	
}
