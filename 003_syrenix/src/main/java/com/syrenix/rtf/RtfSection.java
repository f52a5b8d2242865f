/*
 * Lays out table rows for RTF output, keeping an RtfTableState for row and cell work and an
 * RtfWriter for the document. bind must run first, because it sets the writer that getBuffer and
 * the block callbacks read. setBlock must run before any row, step or offset callback, because it
 * creates the layout those use. Each step opens a cell on the current row and onStepEnd closes it.
 */
package com.syrenix.rtf;

import com.syrenix.element.BlockFormat;
import com.syrenix.generator.ExprState;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.LayoutContext;
import com.syrenix.generator.RowLayout;
import com.syrenix.generator.StepNode;
import com.syrenix.generator.core.TableCell;

public final class RtfSection extends ExprState {
	
	private RtfWriter document;
	private RtfTableState layout;
	
	public RtfSection( RtfGenerator source ) {
		super( source );
	}
	
	protected void bind ( GeneratorContext context, StepNode item ) {
		super.bind( context, item );
		document = ( RtfWriter )this.runtime;
	}
	
	public void setBlock ( LayoutContext layoutContext ) {
		layout = new RtfTableState( 
			layoutContext, (( RtfGenerator )source )
		);
		super.setBlock( layoutContext );
	}
	
	protected BlockFormat getBuffer () {
		evalContext.copyFrom( document.output != null ? 
			document.output.baseFormat : super.getBuffer()
		);
		// The base format is copied into evalContext first, so padding is added once per call and
		// does not build up; a base leftIndent of 10 with paddingLeft 4 gives 14.
		evalContext.leftIndent += ( float )layout.paddingLeft;
		evalContext.rightIndent += ( float )layout.paddingRight;
		return evalContext;
	}
	
	//----------------------------- onX implementation -------------------
	
	public void onBlockStart() {
		// labelMode is raised here and lowered in onBlockEnd, so the pair must stay balanced.
		// Pending labels are written only after the count is lowered again.
		document.output.begin( context, layout );
		document.labelMode++;
	}
	
	public void onBlockEnd() {
		document.labelMode--;
		document.writePendingLabel( context );
	}
	
	public void onRuleStart() { /* nothing */
	}
	
	public void onRuleEnd() { /* nothing */
	}
	
	public void onRuleMatched ( RowLayout row ) {
		// The last argument is true only when lastKind equals 1.
		layout.writeRow( context, row, lastKind == 1 );
	}
	
	public void onRuleFinish() { /* nothing */
	}
	
	public void onStep ( TableCell cell, boolean odd, boolean first ) {
		layout.getRow().beginCell( cell );
	}
	
	public void onStepEnd() {
		layout.getRow().endCell();
	}
	
	public float getOffset() {
		// Reads the cell opened by the latest onStep, so it is only valid between onStep and
		// onStepEnd.
		return layout.getRow().getCell().offset;
	}
}
