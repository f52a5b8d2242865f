package com.syrenix.generator.core;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMSectionBlock;

/**
 * The block of sections that one group of template items forms while it is processed: the
 * element it is processed for, the enclosing block, and how many of its sections ran and how
 * many produced output. Pooled: instances come from GenerationState.mapPool through obtain() and
 * go back in release().
 */
public final class SectionFrame implements GOMSectionBlock {

	private GOMElementImpl element = null;
	SectionFrame parentBlock = null;

	int executedCount = 0;
	int outputCount = 0;
	boolean breakRequested = false;

	private SectionFrame() {
	}

	/**
	 * May return a reused pooled instance. The element gets a reference here, which release()
	 * gives up.
	 */
	static SectionFrame obtain(SectionFrame parent, GOMElementImpl element) {
		SectionFrame block = (SectionFrame) GenerationState.mapPool.pop();
		if (block == null) {
			block = new SectionFrame();
		}
		if (element != null) {
			element.refCount++;
		}
		block.element = element;
		block.parentBlock = parent;
		return block;
	}

	/**
	 * Call once per obtain. The block may be handed out again afterwards, so it must not be used;
	 * the counts are zeroed so a reused block starts clean.
	 */
	void release() {
		if (element != null) {
			element.unref();
			element = null;
		}
		parentBlock = null;
		executedCount = 0;
		outputCount = 0;
		breakRequested = false;
		GenerationState.mapPool.push(this);
	}

	public GOMElement getContextElement() {
		return element;
	}

	public GOMSectionBlock getParentBlock() {
		return parentBlock;
	}

	public int getExecutedSectionCount() {
		return executedCount;
	}

	public int getOutputSectionCount() {
		return outputCount;
	}

	public boolean getBreakRequest() {
		return breakRequested;
	}

	public void setBreakRequest(boolean breakReq) {
		breakRequested = breakReq;
	}
}
