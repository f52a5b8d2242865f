/*
 * Groups the items this node matches so that each run of matches is written as one group, with
 * each match inside its own block. The first match in a run calls beginGroup and sets pending, and
 * every match is wrapped in beginBlock/endBlock. end, checkFinal or a kind-5 attribute later
 * closes the run and applies the deferred trailing list (pendingList) through the parent, which
 * must be an AbstractFlowContainer. For event type 15 the rule methods defer to StepNode; for
 * other event types each one runs the match in a pooled container from context.createPoolState and
 * finishes it afterwards. The partition methods resolve each section child and match it through an
 * ImageNode.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FieldElement;
import com.syrenix.element.ScratchState;
import com.syrenix.element.TemplateElement;
import com.syrenix.ui.SortableVector;

/**
 * Base class for nodes whose matched items are written between
 * group and block boundaries.
 */
public abstract class AbstractSelectionNode extends StepNode {

    /**
     * True from the first match of a run until end, checkFinal or a kind-5 attribute closes it, so
     * beginGroup is called only once per run.
     */
    boolean pending=false;
    /**
     * Children to apply after the last match of a run; a section match sets it to partition.after,
     * while rule matches and finish set it to null.
     */
    SortableVector pendingList=null;

    protected ScratchState scratch=new ScratchState();

    public AbstractSelectionNode(OutputFormatBase context) {
        super(context);
    }

    /**
     * Clears the run state so the node starts with no open group on its next use, then passes
     * itself to source.images.release.
     */
    protected void finish() {
        pending=false;
        pendingList=null;
        source.images.release(this);
    }

    public int getType() {
        return 5;
    }

    abstract public void beginGroup();
    abstract public void endGroup();
    abstract public void beginBlock();
    abstract public void endBlock();

    //-----
    //Logic
    //-----

    boolean isEnabled(OutputNotifier t) {
        // Only event types 15 and 16 enable this node; every other type returns false.
        switch (t.getEventType()) {
        case 15:
        case 16:
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns false for a null or disabled attribute. An attribute of structure type 2 is matched
     * by the parent container, and every other structure type is matched by StepNode.
     */
    final boolean applyMatches(FieldElement attr) throws GeneratorException {
        boolean matches=false;

        if ((attr!=null) && (!attr.isDisabled())) {
            if (attr.getStructureType()==2) {
                if ( ( (AbstractFlowContainer)parent).applyMatches(attr)) {
                    matches=true;
                }
            } else {
                matches=super.applyMatches(attr);
            }
        }

        return matches;
    }

    /**
     * Kind 4 is forwarded to the parent. Kind 5 first applies the deferred trailing list of an
     * open run and then forwards the attribute, so the trailing children come out before it. Other
     * kinds of structure type 2 return false.
     */
    boolean applyAll(FieldElement attr, boolean is_explicit) throws GeneratorException {
        boolean matches=false;

        if ((attr!=null) && (!attr.isDisabled())) {
            if (attr.getStructureType()==2) {
                switch (attr.getKindId()) {
                case 4:
                    if ( ( (AbstractFlowContainer)parent).applyAll(attr, is_explicit)) {
                        matches=true;
                    }
                    break;
                case 5:
                    if (pending) {
                        if ((pendingList!=null) &&
                            ( (AbstractFlowContainer)parent).applyList(pendingList, is_explicit)) {
                            matches=true;
                        }
                        // pending is cleared even when pendingList is null, so the next match
                        // opens a new run.
                        pending=false;
                    }
                    if ( ( (AbstractFlowContainer)parent).applyAll(attr, is_explicit)) {
                        matches=true;
                    }
                    break;
                default: ;
                }
            } else {
                if (super.applyAll(attr, is_explicit)) {
                    matches=true;
                }
            }
        }

        return matches;
    }

    /**
     * Counting counterpart of applyAll, with the results OR-combined. For kind 5 it also calls
     * endGroup before counting the trailing list, in the same order that end() uses.
     */
    final int countApplied(FieldElement attr) throws GeneratorException {
        int result=0;

        if ((attr!=null) && (!attr.isDisabled())) {
            if (attr.getStructureType()==2) {
                switch (attr.getKindId()) {
                case 4:
                    result|=( (AbstractFlowContainer)parent).countApplied(attr);
                    break;
                case 5:
                    if (pending) {
                        endGroup();
                        if (pendingList!=null) {
                            ( (AbstractFlowContainer)parent).countList(pendingList);
                        }
                        pending=false;
                    }
                    result|=( (AbstractFlowContainer)parent).countApplied(attr);
                    break;
                default: ;
                }
            } else {
                result|=super.countApplied(attr);
            }
        }

        return result;
    }

    /**
     * Only tests whether the rule matches; nothing is marked pending here.
     */
    boolean matchRule(OutputNotifier t, ElementNode node) throws GeneratorException {
        boolean result;

        if (t.getEventType()==15) {
            result=super.matchRule(t, node);
            return result;
        }

        AbstractFlowContainer switcher=context.createPoolState(this);
        result=switcher.matchRule(t, node);
        switcher.finish();

        return result;
    }

    boolean matchRuleWith(OutputNotifier t, ElementNode node, boolean is_explicit_apply)
        throws GeneratorException {
        boolean result=false;

        if (t.getEventType()==15) {
            result=super.matchRuleWith(t, node, is_explicit_apply);
            return result;
        }

        AbstractFlowContainer switcher=context.createPoolState(this);

        // The trial match runs with mode 0, and mode is set to 1 whether or not it matches, so the
        // rest of the pass runs in mode 1.
        context.mode=0;
        if ( switcher.matchRule(t, node)) {
            context.mode=1;

            // Opens a run so that checkFinal or a later kind-5 attribute closes it. pendingList is
            // cleared because a rule match leaves no trailing children to apply.
            pending=true;
            switcher.matchRuleWith(t, node, false);

            pendingList=null;
            result=true;
        } else {
            context.mode=1;
        }

        switcher.finish();

        return result;
    }

    /**
     * Output pass for a rule. The trial match runs in mode 0, then mode 2 is set. For three
     * matching rules in a row this emits beginGroup once, then three beginBlock/endBlock pairs;
     * end() later emits a single endGroup.
     */
    int applyRule(OutputNotifier t, ElementNode node) throws GeneratorException {
        int result=0;

        if (t.getEventType()==15) {
            result=super.applyRule(t, node);
            return result;
        }

        AbstractFlowContainer switcher=context.createPoolState(this);

        context.mode=0;
        if ( switcher.matchRule(t, node)) {
            context.mode=2;

            if (!pending) {
                beginGroup();
                pending=true;
            }

            beginBlock();

            // begin and end bracket the switcher's own applyRule, inside this node's block.
            switcher.begin();
            result=switcher.applyRule(t, node);
            switcher.end();

            endBlock();

            pendingList=null;
        } else {
            context.mode=2;
        }

        switcher.finish();

        return result;
    }

    /**
     * Returns true at the first section that matches and writes nothing. Sections whose context
     * element is null are skipped. The ImageNode is finished before the container it was created
     * from.
     */
    boolean evaluate(ElementPartition partition) throws GeneratorException {
        boolean result=false;

        Object[] list=partition.getChildren().getArray();
        int total=partition.getChildCount();

        for (int i=0; i<total; i++) {
            TemplateElement dir=(TemplateElement)list[i];

            switch (dir.getElementType()) {
            case 16:
                notifyDirective(dir);

                //If the section resolves to an element
                ElementNode node=( (SectionBlock)dir).getSection().getContextElement(context);
                if (node==null) {
                    break;
                }

                AbstractFlowContainer nrc=context.createPoolState(this);
                nrc.notifyDirective(dir);

                ImageNode imgn=context.createNodeState(nrc);
                boolean matches=
                    imgn.matchSection( (PageSection)dir, node);
                imgn.finish();

                nrc.finish();

                if (matches) {
                    result=true;
                    return result;
                }
                break;
            default: ;
            }
        }

        return result;
    }

    /**
     * Unlike evaluate, this keeps going past the first match and applies every matching section.
     * Each match sets pendingList to partition.after, so the trailing children are applied once,
     * by checkFinal, end or a kind-5 attribute.
     */
    boolean evaluateWith(ElementPartition partition, boolean is_explicit)
        throws GeneratorException {
        boolean result=false;

        Object[] list=partition.getChildren().getArray();
        int total=partition.getChildCount();

        for (int i=0; i<total; i++) {
            TemplateElement dir=(TemplateElement)list[i];

            switch (dir.getElementType()) {
            case 16:
                notifyDirective(dir);

                //If the section resolves to an element
                ElementNode node=( (SectionBlock)dir).getSection().getContextElement(context);
                if (node==null) {
                    // mode is reset to 1 even for sections that don't resolve, so the pass always
                    // continues in mode 1.
                    context.mode=1;
                    break;
                }

                AbstractFlowContainer nrc=context.createPoolState(this);
                nrc.notifyDirective(dir);

                ImageNode imgn=context.createNodeState(nrc);
                context.mode=0;
                boolean matches=
                    imgn.matchSection( (PageSection)dir, node);

                if (matches) {
                    context.mode=1;

                    // On the first match of a run the leading children (partition.before) are
                    // applied through the parent, so they come out only when at least one section
                    // matches.
                    if (!pending) {
                        //Apply the elements preceding the first match
                        if (partition.before!=null) {
                            ( (AbstractFlowContainer)parent).applyList(partition.before, false);
                        }

                        pending=true;
                    }

                    // Entering a scope and making nrc the current state lets the nested match see
                    // this section's container; exitScope restores the outer state.
                    context.enterScope();
                    context.setState(nrc);

                    // prepare, matchSectionWith and checkFinal run in this order so the ImageNode
                    // can also apply its own trailing list.
                    imgn.prepare();
                    imgn.matchSectionWith( (PageSection)dir, node, false);
                    imgn.checkFinal(false);

                    context.exitScope();

                    pendingList=partition.after;

                    result=true;
                } else {
                    context.mode=1;
                }

                imgn.finish();

                nrc.finish();
                break;
            default: ;
            }
        }

        return result;
    }

    /**
     * Output counterpart of evaluateWith. The int results of applySection are OR-combined. Each
     * match nests nrc.begin/beginGroup and imgn.begin inside this node's block and closes them in
     * reverse order.
     */
    int countRuleMatches(ElementPartition partition)
        throws GeneratorException {
        int result=0;

        Object[] list=partition.getChildren().getArray();
        int total=partition.getChildCount();

        for (int i=0; i<total; i++) {
            final TemplateElement dir=(TemplateElement)list[i];

            switch (dir.getElementType()) {
            case 16:
                notifyDirective(dir);

                //If the section resolves to an element
                ElementNode node=( (SectionBlock)dir).getSection().getContextElement(context);
                if (node==null) {
                    break;
                }

                AbstractFlowContainer nrc=context.createPoolState(this);
                nrc.notifyDirective(dir);

                ImageNode imgn=context.createNodeState(nrc);

                context.mode=0;
                boolean matches=
                    imgn.matchSection( (PageSection)dir, node);

                if (matches) {
                    context.mode=2;

                    // The leading children are counted before beginGroup, so they are written
                    // outside the group.
                    if (!pending) {
                        //Apply the elements preceding the first match
                        if (partition.before!=null) {
                            ( (AbstractFlowContainer)parent).countList(partition.before);
                        }

                        beginGroup();
                        pending=true;
                    }

                    beginBlock();

                    context.enterScope();
                    context.setState(nrc);

                    nrc.begin();
                    nrc.beginGroup();

                    imgn.begin();
                    result|=
                        imgn.applySection( (PageSection)dir, node);
                    imgn.end();

                    nrc.endGroup();
                    nrc.end();

                    context.exitScope();

                    endBlock();

                    pendingList=partition.after;
                } else {
                    context.mode=2;
                }

                imgn.finish();

                nrc.finish();
                break;
            default: ;
            }
        }

        return result;
    }

    /**
     * Applies the deferred trailing list at most once per run and closes the run. Returns false
     * when no run is open or the list is null.
     */
    final boolean checkFinal(boolean is_explicit) throws GeneratorException {
        boolean result=false;

        if (pending) {
            //Apply any list found after the match
            if ( (pendingList!=null) &&
                ( (AbstractFlowContainer)parent).applyList(pendingList, is_explicit)) {
                result=true;
            }
            pending=false;
        }

        return result;
    }

    /**
     * Closes an open run: endGroup comes first and the trailing children are counted after it, so
     * they fall outside the group. A second call does nothing because pending has been cleared.
     */
    public final void end() throws GeneratorException {
        if (pending) {
            endGroup();
            if (pendingList!=null) {
                ( (AbstractFlowContainer)parent).countList(pendingList);
            }
            pending=false;
        }
    }
}
