package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.DocProperties;
import com.syrenix.element.ListMarker;
import com.syrenix.element.ChildControl;
import com.syrenix.element.ElementType;

/**
 * The AbstractElementGenerator delegate does the per-section work. This node brackets that output in the parent
 * container with beginGroup and endGroup.
 */
public final class LoopBlock extends GroupLayoutNode {

    private AbstractElementGenerator delegate = null;
    private ListMarker savedState = null;
    private boolean pushed;

    public LoopBlock(BaseOutputFormat format) {
        super(format);
    }

    /**
     * An existing delegate is rebound rather than replaced. Clearing pendingFlag here lets the next
     * match open a new group.
     */
    protected void attach(QueryContext context, LayoutNode parent) {

        super.attach(context, parent);

        if(this.delegate != null) 
        	this.delegate.attach(context, parent);
        else
        	this.delegate = context.newElementGenerator((ExpressionAction)parent);

        this.pendingFlag = false;
        this.pendingElement = null;
    }

    protected void reset() {
    	this.docContext.anchors.push(this);
    }

    public int getType() {
        return 6;
    }

    /**
     * Only notifier kinds 17 and 18 are handled by this node.
     */
    boolean isAccepted(OutputNotifyNode notifier) {

        switch(notifier.getOrderKind()) {
        case 17:
        case 18:
            return true;

        default:
            return false;
        }
    }

    boolean applyRule(OutputNotifyNode notifier, ElementNode node) throws GeneratorException {

        // Kind 17 is evaluated in a scope where this node is the current state. The scope is
        // closed before returning. Other kinds go to the delegate.
        if(notifier.getOrderKind() == 17) {

            this.frame.beginScope();

            this.frame.setLayoutNode(this);
            boolean result = notifier.matches(this.frame, node);

            this.frame.endScope();
            return result;
        }

        else return this.delegate.applyRule(notifier, node);
    }

    boolean applyRuleFlag(OutputNotifyNode notifier, ElementNode node, boolean inPlace) throws GeneratorException {

        boolean result = false;

        if(notifier.getOrderKind() == 17) {

            this.frame.beginScope();

            this.frame.setLayoutNode(this);
            result = notifier.matches(this.frame, node, inPlace);

            this.frame.endScope();
        }

        else {

            // Mode is 0 while testing a match. It is then left at 1 in this pass, and at 2 in
            // applyRuleResult, whether or not the match succeeded.
            this.frame.mode = 0;

            if(this.delegate.applyRule(notifier, node)) {

                this.frame.mode = 1;

                // Only marks the group as open. This pass never calls beginGroup.
                this.pendingFlag = true;
                this.delegate.applyRuleFlag(notifier, node, false);
                this.pendingElement = null;

                result = true;
            }

            else {
                this.frame.mode = 1;
            }
        }

        return result;
    }

    int applyRuleResult(OutputNotifyNode notifier, ElementNode node) throws GeneratorException {

        int result = 0;

        if(notifier.getOrderKind() == 17) {

            this.frame.beginScope();

            this.frame.setLayoutNode(this);
            this.setSource(notifier.element);
            result = notifier.evaluateWith(this.frame, node);

            this.frame.endScope();
        }

        else {

            this.frame.mode = 0;

            if(this.delegate.applyRule(notifier, node)) {

                this.frame.mode = 2;

                // beginGroup runs once per series of matches. pendingFlag then stays true until the
                // next attach.
                if(!this.pendingFlag) {
                    this.beginGroup();
                    this.pendingFlag = true;
                }

                this.pauseGroup();
                result = this.delegate.applyRuleResult(notifier, node);
                this.resumeGroup();
                this.pendingElement = null;
            }

            else {
                this.frame.mode = 2;
            }
        }

        return result;
    }

    /**
     * Returns true at the first type-18 child whose section resolves and matches in the delegate.
     * Later children are not examined.
     */
    boolean processBlock(SectionContext op) throws GeneratorException {

        Object[] children = op.getElements().getElements();
        int count = op.getElementCount();

        for (int i = 0; i < count; ++i) {

            ChildControl element = (ChildControl)children[i];

            if(element.getRowCount() == ElementType.LIST_ITEM_DELIMITED) {

                this.setSource(element);

                ElementNode node;

                if((node = ((Sectioned)element).getSection().checkElement(this.frame)) != null) {

                    this.delegate.setSource(element);

                    if(this.delegate.matchItem((SectionElement)element, node))
                        return true;
                }

            }
        }

        return false;
    }

    /**
     * Visits every type-18 child. op.headElements is applied once, before the first match. pendingElement
     * ends up holding op.tailElements of the last match.
     */
    boolean processBlockFlag(SectionContext op, boolean inPlace) throws GeneratorException {

        Object[] children = op.getElements().getElements();
        int count = op.getElementCount();
        boolean result = false;

        for (int i = 0; i < count; ++i) {

            ChildControl element = (ChildControl)children[i];

            if(element.getRowCount() == ElementType.LIST_ITEM_DELIMITED) {

                this.setSource(element);

                ElementNode node;

                if((node = ((Sectioned)element).getSection().checkElement(this.frame)) != null) {

                    this.delegate.setSource(element);
                    this.frame.mode = 0;

                    if(this.delegate.matchItem((SectionElement)element, node)) {

                        this.frame.mode = 1;

                        if(!this.pendingFlag) {
                            if(op.headElements != null)
                                ((ExpressionAction)this.parent).evaluateList(op.headElements, false);
                            this.pendingFlag = true;
                        }

                        this.delegate.beginPass();
                        this.delegate.evalBranch((SectionElement) element, node, false);
                        this.delegate.flushPending(false);

                        this.pendingElement = op.tailElements;
                        result = true;
                    }
                }

                else {
                    this.frame.mode = 1;
                }
            }
        }

        return result;
    }

    int processBlockResult(SectionContext op) throws GeneratorException {

        Object[] children = op.getElements().getElements();
        int count = op.getElementCount();
        int result = 0;

        for (int i = 0; i < count; ++i) {

            ChildControl element = (ChildControl)children[i];

            if(element.getRowCount() == ElementType.LIST_ITEM_DELIMITED) {

                this.setSource(element);

                ElementNode node;

                if((node = ((Sectioned)element).getSection().checkElement(this.frame)) != null) {

                    this.delegate.setSource(element);
                    this.frame.mode = 0;

                    if(this.delegate.matchItem((SectionElement) element, node)) {

                        this.frame.mode = 2;

                        if(!this.pendingFlag) {
                            if(op.headElements != null)
                                ((ExpressionAction)this.parent).collectItemFlags(op.headElements);

                            this.beginGroup();
                            this.pendingFlag = true;
                        }

                        this.pauseGroup();
                        // Results are combined with bitwise OR, not summed. Counts 1 and 2 give 3,
                        // but 2 and 2 give 2.
                        result |= this.delegate.renderItem((SectionElement)element, node);
                        this.resumeGroup();
                        this.pendingElement = op.tailElements;
                    }
                }

                else {
                    this.frame.mode = 2;
                }
            }
        }

        return result;
    }

    /**
     * savedState is created once, with kind 6, and reused. The container state is pushed only when
     * getBooleanAt(153092101) holds. pushed records this so endGroup pops exactly when a push
     * happened.
     */
    public void beginGroup() {

        if(this.savedState == null)
            this.savedState = new ListMarker(6);
        this.savedState.reset(this);

        ExpressionAction container = (ExpressionAction)this.parent;
        container.setSource(this);

        this.pushed = this.getBooleanAt(153092101);
        if(this.pushed)
        	container.startGroup();

        // The offsets and sizes applied here are undone by endGroup: the size is negated and
        // bottom is applied.
        this.pendingOps.loadFrom(this, DocProperties.listMarginIds);
        container.setMaxWidth(this.pendingOps.right);
        container.setSize(this.pendingOps.left, this.pendingOps.top);
        container.startItem();

        this.delegate.setSource(this);
        this.delegate.onEnd();
    }

    /**
     * Reverses beginGroup step by step in opposite order, so the container's level, size and state
     * balance.
     */
    public void endGroup() {

    	this.delegate.finish();

        ExpressionAction container = (ExpressionAction)this.parent;
        container.endItem();
        container.setSize(-this.pendingOps.left, -this.pendingOps.top);
        container.setMinWidth(this.pendingOps.bottom);

        if(this.pushed)
        	container.endGroup();
    }

    public void pauseGroup() {}

    /**
     * Finishes the delegate's marker with savedState, which exists only after beginGroup has run.
     */
    public void resumeGroup() {
    	this.delegate.setPendingStyle(this.savedState);
    }

}
