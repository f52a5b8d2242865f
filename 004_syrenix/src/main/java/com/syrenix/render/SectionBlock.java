/*
 * Records, for one block of sections, how many sections were executed and how many produced
 * output, plus a break request flag. It also keeps a link to the enclosing block and a counted
 * reference to the context element. create takes an instance from the shared pool or allocates one
 * and adds a reference to the element. release drops that reference, zeroes the state and returns
 * the instance, so callers must not keep using it afterwards. Queries read the counters through
 * registerFlexQueryFields.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMSectionBlock;
import com.syrenix.ui.ArrayUtil;

/**
 * Pooled object: instances come from GenerationSession.sectionBlockPool and are reset in release before going back.
 */
public final class SectionBlock implements GOMSectionBlock {
	private ElementNode element = null;
	SectionBlock parentBlock = null;
	
	int executedSectionCount = 0;
	int outputSectionCount = 0;
	boolean breakRequested = false;
	
	private SectionBlock() {
	}
	
	/**
	 * elementNode must be non-null, because its refCount is incremented here; that reference is
	 * dropped again in release.
	 */
	static SectionBlock create(SectionBlock parent, ElementNode elementNode) {
		SectionBlock block = (SectionBlock) GenerationSession.sectionBlockPool.pop();
		if (block == null) {
			block = new SectionBlock();
		}
		elementNode.refCount++;
		block.element = elementNode;
		block.parentBlock = parent;
		return block;
	}
	
	void release() {
		// element is nulled after the release, so a second call to release throws
		// NullPointerException.
		element.release();
		element = null;
		parentBlock = null;
		executedSectionCount = 0;
		outputSectionCount = 0;
		breakRequested = false;
		GenerationSession.sectionBlockPool.push(this);
	}

	public GOMElement getContextElement() {
		return element;
	}

	public GOMSectionBlock getParentBlock() {
		return parentBlock;
	}

	public int getExecutedSectionCount() {
		return executedSectionCount;
	}

	public int getOutputSectionCount() {
		return outputSectionCount;
	}

	public boolean getBreakRequest() {
		return breakRequested;
	}

	public void setBreakRequest(boolean breakReq) {
		breakRequested = breakReq;
	}

	/**
	 * The counters and links are exposed by name; execSecNone and outputSecNone are true exactly
	 * when the matching count is zero.
	 */
	static void registerFlexQueryFields(QueryFactory factory) {
		factory.declare(TemplateConstants.gomContextClasses, GOMSectionBlock.CLASS, new FunctionDef[] {
			new FunctionDef("contextElement", GOMElement.CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((SectionBlock) target).element;
				}
			}),
			new FunctionDef("parentBlock", GOMSectionBlock.CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((SectionBlock) target).parentBlock;
				}
			}),
			new FunctionDef("execSecCount", QueryConstants.INTEGER_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ArrayUtil.boxInt(((SectionBlock) target).executedSectionCount);
				}
			}),
			new FunctionDef("execSecNone", QueryConstants.BOOLEAN_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((SectionBlock) target).executedSectionCount == 0? Boolean.TRUE: Boolean.FALSE;
				}
			}),
			new FunctionDef("outputSecCount", QueryConstants.INTEGER_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ArrayUtil.boxInt(((SectionBlock) target).outputSectionCount);
				}
			}),
			new FunctionDef("outputSecNone", QueryConstants.BOOLEAN_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((SectionBlock) target).outputSectionCount == 0? Boolean.TRUE: Boolean.FALSE;
				}
			}),
		});
	}
}
