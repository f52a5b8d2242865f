package com.syrenix.generator;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMSectionBlock;

/**
 * Instances are reused through GenerationContext.nodePool; each obtain must be paired with one
 * release.
 */
public final class PooledSectionBlock implements GOMSectionBlock {
	
	private ElementNode 			element = null;
	PooledSectionBlock	parentBlock = null;
	int						executedSections = 0;
	int						outputSections = 0;
	
	private PooledSectionBlock() {
	}

	/**
	 * Takes one reference on the element for the lifetime of this block.
	 */
	static PooledSectionBlock obtain(PooledSectionBlock block, ElementNode element) {
		PooledSectionBlock b = (PooledSectionBlock) GenerationContext.nodePool.pop();
		if(b == null) {
			b = new PooledSectionBlock();
		}
		element.refCount++;
		b.element = element;
		b.parentBlock = block;
		return b;
	}

	/**
	 * Drops that reference, recycling the element at zero, and clears all fields so a reused block
	 * starts with zero counts.
	 */
	void release() {
		if(--element.refCount <= 0) {
			element.recycle();
		}
		element = null;
		parentBlock = null;
		executedSections = 0;
		outputSections = 0;
		GenerationContext.nodePool.push(this);
	}
	
	@Override
	public GOMElement getContextElement() {
		return element;
	}

	/**
	 * Gets the parent section block within which this section blocks are nested.
	 */
	@Override
	public GOMSectionBlock getParentBlock() {
		return parentBlock;
	}

	/**
	 * Gets the number of sections of the section block which were executed.
	 */
	@Override
	public int getExecutedSectionCount() {
		return executedSections;
	}
	
	/**
	 * Gets the number of sections of the section block which produced output.
	 */
	@Override
	public int getOutputSectionCount() {
		return outputSections;
	}
	

}
