package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FormatConstants;
import com.syrenix.element.ListMarker;
import com.syrenix.element.TemplateElement;

/**
 * The ImageNode delegate does the per-section work. This node brackets that output in the parent
 * container with beginGroup and endGroup.
 */
public final class BlockElement extends AbstractSelectionNode {

    private ImageNode delegate = null;
    private ListMarker savedState = null;
    private boolean pushed;

    public BlockElement(OutputFormatBase format) {
        super(format);
    }

    /**
     * An existing delegate is rebound rather than replaced. Clearing pending here lets the next
     * match open a new group.
     */
    protected void bind(GeneratorContext context, StepNode parent) {

        super.bind(context, parent);

        if(this.delegate != null) 
        	this.delegate.bind(context, parent);
        else
        	this.delegate = context.createVoidState((AbstractFlowContainer)parent);

        this.pending = false;
        this.pendingList = null;
    }

    protected void finish() {
    	this.source.children.add(this);
    }

    public int getType() {
        return 6;
    }

    /**
     * Only notifier kinds 17 and 18 are handled by this node.
     */
    boolean isEnabled(OutputNotifier notifier) {

        switch(notifier.getKind()) {
        case 17:
        case 18:
            return true;

        default:
            return false;
        }
    }

    boolean matchRule(OutputNotifier notifier, ElementNode node) throws GeneratorException {

        // Kind 17 is evaluated in a scope where this node is the current state. The scope is
        // closed before returning. Other kinds go to the delegate.
        if(notifier.getKind() == 17) {

            this.context.enterScope();

            this.context.setState(this);
            boolean result = notifier.evaluate(this.context, node);

            this.context.exitScope();
            return result;
        }

        else return this.delegate.matchRule(notifier, node);
    }

    boolean matchRuleWith(OutputNotifier notifier, ElementNode node, boolean inPlace) throws GeneratorException {

        boolean result = false;

        if(notifier.getKind() == 17) {

            this.context.enterScope();

            this.context.setState(this);
            result = notifier.evaluateWith(this.context, node, inPlace);

            this.context.exitScope();
        }

        else {

            // Mode is 0 while testing a match. It is then left at 1 in this pass, and at 2 in
            // applyRule, whether or not the match succeeded.
            this.context.mode = 0;

            if(this.delegate.matchRule(notifier, node)) {

                this.context.mode = 1;

                // Only marks the group as open. This pass never calls beginGroup.
                this.pending = true;
                this.delegate.matchRuleWith(notifier, node, false);
                this.pendingList = null;

                result = true;
            }

            else {
                this.context.mode = 1;
            }
        }

        return result;
    }

    int applyRule(OutputNotifier notifier, ElementNode node) throws GeneratorException {

        int result = 0;

        if(notifier.getKind() == 17) {

            this.context.enterScope();

            this.context.setState(this);
            this.enterNode(notifier.value);
            result = notifier.countRules(this.context, node);

            this.context.exitScope();
        }

        else {

            this.context.mode = 0;

            if(this.delegate.matchRule(notifier, node)) {

                this.context.mode = 2;

                // beginGroup runs once per series of matches. pending then stays true until the
                // next bind.
                if(!this.pending) {
                    this.beginGroup();
                    this.pending = true;
                }

                this.beginBlock();
                result = this.delegate.applyRule(notifier, node);
                this.endBlock();
                this.pendingList = null;
            }

            else {
                this.context.mode = 2;
            }
        }

        return result;
    }

    /**
     * Returns true at the first type-18 child whose section resolves and matches in the delegate.
     * Later children are not examined.
     */
    boolean evaluate(EpartitionPlaceholder op) throws GeneratorException {

        Object[] children = op.getChildren().toArray();
        int count = op.getCount();

        for (int i = 0; i < count; ++i) {

            TemplateElement element = (TemplateElement)children[i];

            if(element.getElementType() == 18) {

                this.enterNode(element);

                ElementNode node;

                if((node = ((SectionProvider)element).getSection().resolveContext(this.context)) != null) {

                    this.delegate.attachTo(element);

                    if(this.delegate.matchSection((PageSection)element, node))
                        return true;
                }

            }
        }

        return false;
    }

    /**
     * Visits every type-18 child. op.before is applied once, before the first match. pendingList
     * ends up holding op.after of the last match.
     */
    boolean evaluateWith(EpartitionPlaceholder op, boolean inPlace) throws GeneratorException {

        Object[] children = op.getChildren().toArray();
        int count = op.getCount();
        boolean result = false;

        for (int i = 0; i < count; ++i) {

            TemplateElement element = (TemplateElement)children[i];

            if(element.getElementType() == 18) {

                this.enterNode(element);

                ElementNode node;

                if((node = ((SectionProvider)element).getSection().resolveContext(this.context)) != null) {

                    this.delegate.attachTo(element);
                    this.context.mode = 0;

                    if(this.delegate.matchSection((PageSection)element, node)) {

                        this.context.mode = 1;

                        if(!this.pending) {
                            if(op.before != null)
                                ((AbstractFlowContainer)this.parent).applyList(op.before, false);
                            this.pending = true;
                        }

                        this.delegate.prepare();
                        this.delegate.applySection((PageSection) element, node, false);
                        this.delegate.checkFinal(false);

                        this.pendingList = op.after;
                        result = true;
                    }
                }

                else {
                    this.context.mode = 1;
                }
            }
        }

        return result;
    }

    int countRuleMatches(EpartitionPlaceholder op) throws GeneratorException {

        Object[] children = op.getChildren().toArray();
        int count = op.getCount();
        int result = 0;

        for (int i = 0; i < count; ++i) {

            TemplateElement element = (TemplateElement)children[i];

            if(element.getElementType() == 18) {

                this.enterNode(element);

                ElementNode node;

                if((node = ((SectionProvider)element).getSection().resolveContext(this.context)) != null) {

                    this.delegate.attachTo(element);
                    this.context.mode = 0;

                    if(this.delegate.matchSection((PageSection) element, node)) {

                        this.context.mode = 2;

                        if(!this.pending) {
                            if(op.before != null)
                                ((AbstractFlowContainer)this.parent).applyList(op.before);

                            this.beginGroup();
                            this.pending = true;
                        }

                        this.beginBlock();
                        // Results are combined with bitwise OR, not summed. Counts 1 and 2 give 3,
                        // but 2 and 2 give 2.
                        result |= this.delegate.applySection((PageSection)element, node);
                        this.endBlock();
                        this.pendingList = op.after;
                    }
                }

                else {
                    this.context.mode = 2;
                }
            }
        }

        return result;
    }

    /**
     * savedState is created once, with kind 6, and reused. The container state is pushed only when
     * isActive(153092101) holds. pushed records this so endGroup pops exactly when a push
     * happened.
     */
    public void beginGroup() {

        if(this.savedState == null)
            this.savedState = new ListMarker(6);
        this.savedState.attachTo(this);

        AbstractFlowContainer container = (AbstractFlowContainer)this.parent;
        container.attachBlock(this);

        this.pushed = this.isActive(153092101);
        if(this.pushed)
        	container.pushState();

        // The offsets and sizes applied here are undone by endGroup: the size is negated and
        // afterOffset is applied.
        this.scratch.fillFrom(this, FormatConstants.ELEMENT_SPEC);
        container.moveBy(this.scratch.beforeOffset);
        container.setSize(this.scratch.widthValue, this.scratch.heightValue);
        container.beginLevel();

        this.delegate.attachTo(this);
        this.delegate.begin();
    }

    /**
     * Reverses beginGroup step by step in opposite order, so the container's level, size and state
     * balance.
     */
    public void endGroup() {

    	this.delegate.end();

        AbstractFlowContainer container = (AbstractFlowContainer)this.parent;
        container.endLevel();
        container.setSize(-this.scratch.widthValue, -this.scratch.heightValue);
        container.moveBy(this.scratch.afterOffset);

        if(this.pushed)
        	container.popState();
    }

    public void beginBlock() {}

    /**
     * Finishes the delegate's marker with savedState, which exists only after beginGroup has run.
     */
    public void endBlock() {
    	this.delegate.finishMarker(this.savedState);
    }

}
