/*
 * Runs the rule blocks of an element partition against the current element: each rule is matched
 * by testing its cells as conditions, and a matching rule is then run. evaluate only tests rules.
 * evaluateWith runs the nested sections of matching rules in run mode and fires no callbacks.
 * countRuleMatches executes matching rules cell by cell and fires the abstract on* callbacks that
 * subclasses implement. The fields blockOpen, cleanupPending and pendingExit carry over between
 * calls: the first match runs the partition's before list and opens a block, and its after list
 * waits in pendingExit until an element with kind 5 and ref level 10, checkFinal or end closes the
 * block. finish resets all of this and registers the instance with the source's state registry.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.EvalContext;
import com.syrenix.element.FieldElement;
import com.syrenix.ui.SortableVector;

/**
 *  Generator state that applies the rule blocks of element partitions
 *  and handles the elements opening and closing such a block.
 */
public abstract class ExprState extends StepNode
{
    /**
     * Set by setBlock; setWidth re-attaches to it, so setBlock must have been called before
     * setWidth or currentBlock is still null.
     */
    protected LayoutContext currentBlock = null;
    /**
     * The rule being executed.
     */
    protected RowLayout currentRule = null;

    /**
     * Values that kindOf assigns to lastKind: kind id 4 gives STATE_PENDING, kind id 5 gives
     * STATE_ACTIVE, and any other id gives STATE_NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_ACTIVE = 2;

    /**
     * The kind of the last processed element.
     */
    protected int lastKind = 0;
    
    /**
     * True from the first matched rule of a partition, after its before list has run, until a
     * closing element, checkFinal or end handles pendingExit; while it is true, the before list is
     * not run again for further matches.
     */
    private boolean blockOpen = false;
    /**
     * Set when countRuleMatches calls onRuleStart and cleared when countApplied calls onRuleEnd,
     * so onRuleStart fires only once until countApplied ends the rule.
     */
    private boolean cleanupPending = false;
    /**
     * An element list to be evaluated at the moment when the
     * open block is closed.
     */
    private SortableVector pendingExit = null;

    /**
     * Static, so all ExprState objects use this one cell; executeRule copies merged cells into it
     * and clears its node once the rule's steps are done.
     */
    private static final TableCell scratchRule = new TableCell();   // temporary cell merging cells without own context

    protected EvalContext evalContext = new EvalContext();
    
    public ExprState (OutputFormatBase source)
    {
        super (source);
    }

    /**
     * Puts every field back to its initial value before registering the instance; an open block is
     * dropped without onBlockEnd and without running its after list.
     */
    protected void finish()
    {
        currentBlock = null;
        currentRule = null;

        lastKind = 0;

        blockOpen = false;
        cleanupPending = false;
        pendingExit = null;

        source.stateRegistry.register (this);
    }

    /**
     * Attaches this state to the block and takes over the block's target as its own.
     */
    public void setBlock (LayoutContext block)
    {
        currentBlock = block;

        block.attach (this);

        setTarget (block.getTarget());
    }

    /**
     * Re-attaches to currentBlock after the width changes; currentBlock must already be set.
     */
    public void setWidth (float value)
    {
        super.setWidth (value);

        currentBlock.attach (this);
    }

    /* === general state testing === */

    public final int getType()
    {
        return 4;
    }

    final boolean isKindTwelve (TemplateComponent element)
    {
        return element.getElementType() == 12;
    }

    /**
     * A null or disabled element never matches. For kind 4 with ref level 9, or kind 5 with ref
     * level 10, the element matches if the parent container accepts it or, failing that, if the
     * inherited test does; every other element goes only to the inherited test.
     */
    final boolean applyMatches (FieldElement element) throws GeneratorException
    {
        if (element == null || element.isDisabled())
            return false;

        switch (element.getKindId())
        {
        case 4:
            return element.getRefLevel() == 9 && ((AbstractFlowContainer) parent).applyMatches (element) ||
                   super.applyMatches (element);

        case 5:
            return element.getRefLevel() == 10 && ((AbstractFlowContainer) parent).applyMatches (element) ||
                   super.applyMatches (element);

        default:
            return super.applyMatches (element);
        }
    }

    /**
     * Run-mode handling of one element. For kind 4/ref 9 the parent runs first, then the inherited
     * handling. For kind 5/ref 10 an open block is closed by running the pending after list
     * through the parent's evaluateWith, and then the parent handles the element too. The result
     * is true if any of these calls returned true.
     */
    final boolean applyAll (FieldElement element, boolean controlled) throws GeneratorException
    {
        boolean result = false;

        if (element == null || element.isDisabled())
            return false;

        if (element.getKindId() == 4 &&
            element.getRefLevel() == 9)
        {
            if (((AbstractFlowContainer) parent).applyAll (element, controlled))
                result = true;
        }

        if (super.applyAll (element, controlled))
            result = true;

        if (element.getKindId() == 5 && 
            element.getRefLevel() == 10)
        {
            if (blockOpen)
            {
                if (pendingExit != null)
                {
                    if (((AbstractFlowContainer) parent).evaluateWith (pendingExit, controlled))
                        result = true;
                }

                blockOpen = false;
            }

            if (((AbstractFlowContainer) parent).applyAll (element, controlled))
                result = true;
        }
        
        return result;
    }

    /**
     * Output-mode handling of one element; flags from the parent and inherited calls are OR-ed
     * into the result. lastKind is set before the inherited call, so it reflects this element
     * during that call.
     */
    final int countApplied (FieldElement element) throws GeneratorException
    {
        int result = 0;

        if (element == null || element.isDisabled())
            return 0;

        if (element.getKindId() == 4 &&
            element.getRefLevel() == 9)
            result |= ((AbstractFlowContainer) parent).countApplied (element);

        lastKind = kindOf (element);

        result |= super.countApplied (element);

        // Ends any rule that countRuleMatches started during the inherited call, once per started
        // rule.
        if (cleanupPending)
        {
            onRuleEnd();
            cleanupPending = false;
        }

        // For a closing element, onBlockEnd fires and the after list is evaluated before the
        // parent processes the element itself.
        if (element.getKindId() == 5 && 
            element.getRefLevel() == 10)
        {
            if (blockOpen)
            {
                onBlockEnd();

                if (pendingExit != null)
                    ((AbstractFlowContainer) parent).evaluate (pendingExit);

                blockOpen = false;
            }

            result |= ((AbstractFlowContainer) parent).countApplied (element);
        }

        return result;
    }

    /**
     * Returns true at the first rule whose target resolves and any of whose cells satisfies its
     * condition. Nothing is executed and no block is opened.
     */
    final boolean evaluate (ElementPartition partition) throws GeneratorException
    {
        for (RowLayout rule : partition.blocks)
        {
            // Rules whose target cannot be looked up in the current context are skipped.
            ElementNode target = rule.lookupTarget (context);
            if (target != null &&
                matchesRule (rule, target))
                return true;
        }

        return false;             // not found
    }

    /**
     * Goes through every rule of the partition and does not stop at the first match. Returns true
     * if at least one rule matched.
     */
    final boolean evaluateWith (ElementPartition partition, boolean controlled)
        throws GeneratorException
    {
        boolean matched = false;

        for (RowLayout rule : partition.blocks)
        {
            ElementNode target = rule.lookupTarget (context);
            if (target != null)
            {
                // Mode 0 while the rule is being matched; afterwards mode is 1 whether the rule
                // matched or not.
                context.mode = 0;

                if (matchesRule (rule, target))
                {
                    context.mode = 1;

                    if (!blockOpen)
                    {
                        if (partition.before != null)
                            ((AbstractFlowContainer) parent).evaluateWith (partition.before, controlled);

                        blockOpen = true;
                    }

                    AttributeItem body = rule.layout.getSection();
                    if (body.hasSubelements)
                    {
                        // switchElement reports whether it entered a new scope; exitScope is
                        // called only in that case, so scopes are entered and left in balanced
                        // pairs.
                        boolean subelem = context.switchElement (target);

                        if (body.hasInit())
                            body.runInit (context, false);

                        TableCell cells[] = rule.getCells();
                        for (int i = 0; i < cells.length; i++)
                        {
                            runElse (cells[i]);
                        }

                        if (subelem)
                            context.exitScope();
                    }

                    // Each match overwrites pendingExit with this partition's after list, which
                    // runs once when the block closes.
                    pendingExit = partition.after;

                    matched = true;
                }
                else
                    context.mode = 1;
            }
        }

        return matched;
    }

    /**
     * Output-mode counterpart of evaluateWith, using mode 2. onBlockStart fires after the before
     * list, onRuleStart fires once until countApplied ends the rule, and executeRule runs each
     * matching rule.
     */
    final int countRuleMatches (ElementPartition partition) throws GeneratorException
    {
        int result = 0;

        for (RowLayout rule : partition.blocks)
        {
            ElementNode target = rule.lookupTarget (context);
            if (target != null)
            {
                context.mode = 0;

                if (matchesRule (rule, target))
                {
                    context.mode = 2;

                    if (!blockOpen)
                    {
                        if (partition.before != null)
                            ((AbstractFlowContainer) parent).evaluate (partition.before);

                        onBlockStart();

                        blockOpen = true;
                    }

                    if (!cleanupPending)
                    {
                        onRuleStart();
                        cleanupPending = true;
                    }
                    executeRule (rule, target);
                    result = 3;
                }
                else
                    context.mode = 2;
            }
        }

        // Returns 3 when any rule ran, otherwise 0. pendingExit changes only in the first case, so
        // a partition with no match leaves an earlier after list in place.
        if (result != 0)
            pendingExit = partition.after;

        return result;
    }

    private int kindOf (FieldElement element)
    {
        switch (element.getKindId())
        {
        case 4:
            return STATE_PENDING;

        case 5:
            return STATE_ACTIVE;

        default:
            return STATE_NONE;
        }
    }

    /**
     * A rule matches when any of its cells' conditions holds, and the test stops at the first one
     * that does; a rule with no cells never matches. The conditions are tested inside the target's
     * scope.
     */
    private boolean matchesRule (RowLayout rule, ElementNode target)
        throws GeneratorException
    {
        boolean result = false;

        boolean subelem = context.switchElement (target);

        TableCell[] cells = rule.getCells();
        for (int i = 0; i < cells.length; i++)
        {
            if (evaluateCondition (cells[i]))
            {
                result = true;
                break;
            }
        }

        if (subelem)
            context.exitScope();

        return result;
    }

    /**
     * Runs a matched rule inside the target's scope. It sets currentRule, calls onRuleMatched,
     * enters any resolved chain links with the runtime, then runs the cells as a sequence of
     * steps, each getting one cell that has a context. At least one cell is required, because
     * cells[0] is read without a check.
     */
    private void executeRule (RowLayout rule, ElementNode target) throws GeneratorException
    {
        boolean subelem = context.switchElement (target);

        currentRule = rule;

        onRuleMatched (rule);

        ChainLink[] links = rule.layout.resolveChains (context);
        if (links != null)
        {
            runtime.enter (this, links);

            ChainLink.markFinal (links);
        }

        TableCell cells[] = rule.getCells();
        int size = cells.length;
        int index = 0;

        TableCell cell = cells[index++];
        ElementNode cellContext;

        // leading cells without own context are merged until a cell with context is found
        merge:
        {
            // Example with cells A(no context), B(no context), C(context), D(no context): A is
            // copied into scratchRule, then B and C are merged in. The loop stops at C, and the
            // merged cell takes C's node, with C's context as cellContext. If no cell has a
            // context, break merge leaves cellContext null.
            if ((cellContext = cell.getContext (context)) == null)
            {
                scratchRule.copyFrom (cell);
                cell = scratchRule;

                TableCell next;
                do
                {
                    if (index >= size)
                        break merge;

                    next = cells[index++];
                    cell.mergeFrom (next);
                }
                while ((cellContext = next.getContext (context)) == null);

                cell.setNode (next.getNode());
            }
        }

        boolean first = true;
        boolean last;
        do
        {
            // Continuing the example, D has no context and is merged into the scratch cell already
            // in use. next ends as null, so the single step is both first and last. A later cell
            // with its own context would end the merge and become the next step.
            TableCell next = null;
            ElementNode nextContext = null;

            // following cells without own context are merged into the current one
            while (index < size)
            {
                next = cells[index++];
                if ((nextContext = next.getContext (context)) != null)
                    break;

                // A cell with its own context is copied into scratchRule before trailing cells are
                // merged, so the merging happens in scratchRule and not in the rule's cell.
                if (cell != scratchRule)
                {
                    scratchRule.copyFrom (cell);
                    cell = scratchRule;
                }
                cell.mergeFrom (next);
                next = null;
            }

            // last is true when the cells ran out without finding another cell that has its own
            // context.
            last = (next == null);

            executeStep (cell, first, last, cellContext);

            cell = next;
            cellContext = nextContext;
            first = false;
        }
        while (!last);

        scratchRule.setNode (null);

        // Links are exited only if they were entered, after all steps and before onRuleFinish.
        if (links != null)
            runtime.exit (this, links);

        onRuleFinish();

        currentRule = null;

        if (subelem)
            context.exitScope();
    }

    /**
     * Returns false when the section resolves no context, and also for any depth not listed below.
     * Depth 2 is matched by the pool container itself, depths 3 and 20 through a void state, and
     * depths 4 to 6 through a node the section creates; every node created here is finished.
     */
    private boolean evaluateCondition (TableCell cell) throws GeneratorException
    {
        boolean matched = false;

        SectionNode node = (SectionNode) cell.getNode();

        AttributeItem body = node.getSection();

        // This local context shadows the field; this.context is the generator context used for
        // scopes and for creating states.
        ElementNode context = body.resolveContext (this.context);

        if (context != null)
        {
            AbstractFlowContainer compositeNode = this.context.createPoolState (this);

            int typeCode = body.getDepth();

            switch (typeCode)
            {
            case 2:
                {
                    matched = compositeNode.matchItem (body, context);
                    break;
                }

            case 3:
            case 20:
                {
                    ImageNode render = this.context.createVoidState (compositeNode);
                    matched = render.matchItem (body, context);
                    render.finish();
                    break;
                }

            case 4:
            case 5:
            case 6:
                {
                    StepNode render = body.createNode (this.context, typeCode, compositeNode);
                    matched = render.matchItem (body, context);
                    render.finish();
                    break;
                }
            }
            
            compositeNode.finish();
        }

        return matched;
    }

    /**
     * Run-mode (mode 1) execution of one cell's nested section, called from evaluateWith. It does
     * nothing unless the section has subelements and resolves a context. The pool container is
     * prepared, used, given checkFinal and finished each time.
     */
    private void runElse (TableCell cell) throws GeneratorException
    {
        SectionNode node = (SectionNode) cell.getNode();

        AttributeItem body = node.getSection();

        if (!body.hasSubelements)
            return;

        ElementNode context = body.resolveContext (this.context);

        if (context != null)
        {
            setTarget (cell.getNode());

            AbstractFlowContainer compositeNode = this.context.createPoolState (this);

            compositeNode.prepare();

            int typeCode = body.getDepth();
            switch (typeCode)
            {
            case 2:
                {
                    compositeNode.matchItemWith (body, context, false);
                    break;
                }

            case 3:
            case 20:
                {
                    // SAVE objects to be overridden                

                    this.context.enterScope();
                    // Inside the new scope the container is the context's current state; after
                    // exitScope the previous state is current again. The void state runs only if
                    // it matched in mode 0, and it is finished either way.
                    this.context.setState (compositeNode);

                    ImageNode render = this.context.createVoidState (compositeNode);

                    this.context.mode = 0;   // match

                    if (render.matchItem (body, context))
                    {
                        this.context.mode = 1;   // run
                    
                        compositeNode.setTarget (body.element);

                        render.prepare();
                        render.matchItemWith (body, context, false);
                        render.checkFinal (false);
                    }
                    else
                        this.context.mode = 1;

                    render.finish();

                    // RESTORE the saved objects

                    this.context.exitScope();
                    
                    break;
                }

            case 4:
            case 5:
            case 6:
                {
                    StepNode render = body.createNode (this.context, typeCode, compositeNode);
                    render.prepare();
                    render.matchItemWith (body, context, false);
                    render.checkFinal (false);
                    render.finish();
                    break;
                }
            }

            compositeNode.checkFinal (false);

            compositeNode.finish();
        }
    }

    /**
     * Output-mode (mode 2) execution of one merged cell. The target and onStep are set first; then
     * a pool container runs the section between begin and end, choosing by depth as runElse does.
     * Finally the cell is marked dirty.
     */
    private void executeStep (TableCell cell, boolean first, boolean last, ElementNode context)
        throws GeneratorException
    {
        int result = 0; 

        setTarget (cell.getNode());

        onStep (cell, first, last);

        SectionNode node = (SectionNode) cell.getNode();

        AttributeItem body = node.getSection();

        AbstractFlowContainer compositeNode = this.context.createPoolState (this);

        // Each step's container takes its width from the subclass's getOffset.
        compositeNode.setWidth (getOffset());
        compositeNode.begin();

        int typeCode = body.getDepth();

        switch (typeCode)
        {
        case 2:
            {
                result = compositeNode.applyItem (body, context);
                break;
            }

        case 3:
        case 20:
            {
                // SAVE objects to be overridden
                    
                this.context.enterScope();
                this.context.setState (compositeNode);

                ImageNode render = this.context.createVoidState (compositeNode);

                this.context.mode = 0;   // match

                if (render.matchItem (body, context))
                {
                    this.context.mode = 2;

                    compositeNode.setTarget (body.element);

                    compositeNode.beginGroup();
                    render.begin();
                    result = render.applyItem (body, context);
                    render.end();
                    compositeNode.endGroup();
                }
                else
                    this.context.mode = 2;

                render.finish();

                // RESTORE the saved objects

                this.context.exitScope();
                
                break;
            }

        case 4:
        case 5:
        case 6:
            {
                StepNode render = body.createNode (this.context, typeCode, compositeNode);
                render.begin();
                result = render.applyItem (body, context);
                render.end();
                render.finish();
                break;
            }
        }

        compositeNode.end();

        compositeNode.finish();

        // Both low bits must be set. For example, a depth-3 section whose void state does not
        // match leaves result 0, and so does any unlisted depth; onStepSkipped fires before
        // onStepEnd in those cases.
        if ((result & 3) != 3) 
            onStepSkipped();
        
        onStepEnd();

        cell.dirty = true;
    }

    /**
     * Closes an open block in run mode by running the pending after list through the parent's
     * evaluateWith. Unlike end, it does not fire onBlockEnd. Returns false when no block is open
     * or no after list is pending.
     */
    final boolean checkFinal (boolean controlled) throws GeneratorException
    {
        boolean result = false;
        
        if (blockOpen)
        {
            if (pendingExit != null)
                result = ((AbstractFlowContainer) parent).evaluateWith (pendingExit, controlled);

            blockOpen = false;
        }

        return result;
    }

    /**
     * Output-mode counterpart of checkFinal. A block still open here, because no closing element
     * arrived, gets onBlockEnd and its after list.
     */
    public final void end() throws GeneratorException
    {
        if (blockOpen)
        {
            onBlockEnd();

            if (pendingExit != null)
                ((AbstractFlowContainer) parent).evaluate (pendingExit);

            blockOpen = false;
        }
    }

    /* === output interface === */

    public abstract void onBlockStart();
    /**
     * These callbacks are fired from countRuleMatches, countApplied, executeRule, executeStep and
     * end; the run-mode path (applyAll, evaluateWith, runElse, checkFinal) fires none of them.
     */
    public abstract void onBlockEnd();

    public abstract void onRuleStart();
    public abstract void onRuleEnd();

    public abstract void onRuleMatched (RowLayout rule);

    public abstract void onRuleFinish();

    public abstract void onStep (TableCell cell, boolean first, boolean last);
    public abstract void onStepEnd();

    /**
     * Width that executeStep gives to each step's pool container.
     */
    public abstract float getOffset();

    /**
     * Does nothing by default; executeStep calls it when a step's result lacks either low bit.
     */
    public void onStepSkipped() {}
}
