/*
 * Lays out matched blocks of item groups as a LayoutNode of type 4, driving abstract section,
 * group and item hooks that subclasses implement. The same FilterNode goes through two passes.
 * applyMatch, closeEvent and flushPending evaluate content with frame phase 1. beginMatch,
 * beginEvent and finish render it with phase 2 and call the hooks. The pending and started flags
 * carry state between these calls: the first match opens the section and emits the filter's before
 * nodes once, and the section is closed and its after nodes emitted when a type 5 event at
 * boundary 10 arrives, or at finish.
 */
package com.syrenix.generator;

import com.syrenix.render.LayoutNode;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ObjectList;
import com.syrenix.element.Margins;
import com.syrenix.element.SectionEvent;

public abstract class AbstractBlockHandler extends LayoutNode {
    /**
     * Section this handler is registered with; set by setSection and dereferenced again by
     * setScale.
     */
    protected SectionHolder section;
    /**
     * Group being rendered, set only while renderGroup runs from onGroupStart through finishGroup,
     * null otherwise.
     */
    protected ItemGroup currentElement;
    public static final int KIND_NONE = 0;
    public static final int KIND_FIRST = 1;
    public static final int KIND_SECOND = 2;
    /**
     * One of the KIND constants, recomputed by kindOf from each event given to beginEvent, before
     * super.beginEvent runs.
     */
    protected int elementKind;
    /**
     * True from the first match, which emits the filter's before nodes (and in the render pass
     * calls beginSection), until the after nodes are emitted; it keeps either from happening
     * twice.
     */
    private boolean pending;
    /**
     * True between startGroup and endGroup, so consecutive matches share one started group until
     * the next beginEvent or finish ends it.
     */
    private boolean started;
    /**
     * After node list of the last filter that matched, emitted through the parent when the pending
     * section closes; when null, nothing is emitted.
     */
    private ObjectList exitTarget;
    protected Margins buffer;

    public AbstractBlockHandler(final ContextOwner owner) {
        super(owner);
        this.section = null;
        this.currentElement = null;
        this.elementKind = 0;
        this.pending = false;
        this.started = false;
        this.exitTarget = null;
        this.buffer = new Margins();
    }

    @Override
    protected void reset() {
        this.section = null;
        this.currentElement = null;
        this.elementKind = 0;
        this.pending = false;
        this.started = false;
        this.exitTarget = null;
        ContextPools.blockHandlers.release(this);
    }

    public void setSection(final SectionHolder section) {
        (this.section = section).register(this);
        this.setElement(section.getElement());
    }

    @Override
    public void setScale(final float scale) {
        super.setScale(scale);
        // Registers again after the scale changes, so section must already be set here.
        this.section.register(this);
    }

    @Override
    public final int getType() {
        return 4;
    }

    @Override
    final boolean matches(final BaseEvaluator evaluator) {
        return evaluator.getContextType() == 12;
    }

    @Override
    final boolean acceptStart(final SectionEvent event) throws GeneratorException {
        // Section types 4 and 5, at boundaries 9 and 10 respectively, are offered to the parent
        // evaluator first; only if it declines does the base LayoutNode handling decide.
        switch (event.getSectionType()) {
            case 4: {
                return (event.getBoundary() == 9 && ((AbstractEvaluator)this.parent).acceptStart(event)) || super.acceptStart(event);
            }
            case 5: {
                return (event.getBoundary() == 10 && ((AbstractEvaluator)this.parent).acceptStart(event)) || super.acceptStart(event);
            }
            default: {
                return super.acceptStart(event);
            }
        }
    }

    @Override
    final boolean closeEvent(final SectionEvent event, final boolean flag) throws GeneratorException {
        // Evaluation-pass counterpart of beginEvent; the result is true if any step reported a
        // change. A type 4 event at boundary 9 reaches the parent before super; for type 5 at
        // boundary 10 the pending after nodes are evaluated first and the parent sees the event
        // last.
        boolean changed = false;
        if (event.getSectionType() == 4 && event.getBoundary() == 9 && ((AbstractEvaluator)this.parent).closeEvent(event, flag)) {
            changed = true;
        }
        if (super.closeEvent(event, flag)) {
            changed = true;
        }
        if (event.getSectionType() == 5 && event.getBoundary() == 10) {
            // Evaluates the open section's after nodes before the parent closes, then clears
            // pending so flushPending won't evaluate them again.
            if (this.pending) {
                if (this.exitTarget != null && ((AbstractEvaluator)this.parent).evaluateNodes(this.exitTarget, flag)) {
                    changed = true;
                }
                this.pending = false;
            }
            if (((AbstractEvaluator)this.parent).closeEvent(event, flag)) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    final int beginEvent(final SectionEvent event) throws GeneratorException {
        // Bits from the parent and the base class are OR-ed together, with the parent placed as in
        // closeEvent.
        int result = 0;
        if (event.getSectionType() == 4 && event.getBoundary() == 9) {
            result |= ((AbstractEvaluator)this.parent).beginEvent(event);
        }
        this.elementKind = this.kindOf(event);
        result |= super.beginEvent(event);
        // A group left open by beginMatch is ended on the next event, after the base class has
        // handled it.
        if (this.started) {
            this.endGroup();
            this.started = false;
        }
        if (event.getSectionType() == 5 && event.getBoundary() == 10) {
            // Closes in the order endSection, after nodes, then the parent's own handling of the
            // event.
            if (this.pending) {
                this.endSection();
                if (this.exitTarget != null) {
                    ((AbstractEvaluator)this.parent).renderNodes(this.exitTarget);
                }
                this.pending = false;
            }
            result |= ((AbstractEvaluator)this.parent).beginEvent(event);
        }
        return result;
    }

    @Override
    final boolean matchAny(final FilterNode filterNode) throws GeneratorException {
        // Matches as soon as one sort key resolves to an element in the current frame and one of
        // its runs has content; keys that do not resolve are skipped.
        for (final ItemGroup itemGroup : filterNode.sortKeys) {
            final ElementNode element;
            if ((element = itemGroup.resolveElement(this.frame)) != null && this.isMatch(itemGroup, element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    final boolean applyMatch(final FilterNode filterNode, final boolean flag) throws GeneratorException {
        boolean changed = false;
        for (final ItemGroup itemGroup : filterNode.sortKeys) {
            final ElementNode element;
            if ((element = itemGroup.resolveElement(this.frame)) == null) {
                continue;
            }
            // Phase 0 is set while isMatch tests the runs, then 1 for this evaluation pass whether
            // or not the key matched.
            this.frame.phase = 0;
            if (!this.isMatch(itemGroup, element)) {
                this.frame.phase = 1;
            }
            else {
                this.frame.phase = 1;
                // Only the first matching key evaluates the filter's before nodes; later keys find
                // pending already set.
                if (!this.pending) {
                    if (filterNode.before != null) {
                        ((AbstractEvaluator)this.parent).evaluateNodes(filterNode.before, flag);
                    }
                    this.pending = true;
                }
                final BodyRef body = itemGroup.holder.getBody();
                // A disabled body still counts as a match and sets exitTarget, but none of its
                // runs are evaluated.
                if (body.enabled) {
                    // enterElement reports whether it pushed a scope, so exitScope runs only to
                    // undo that push.
                    final boolean entered = this.frame.enterElement(element);
                    if (body.isTracked()) {
                        body.track(this.frame, false);
                    }
                    final ElementRun[] runs = itemGroup.getRuns();
                    for (int i = 0; i < runs.length; ++i) {
                        this.renderItem(runs[i]);
                    }
                    if (entered) {
                        this.frame.exitScope();
                    }
                }
                this.exitTarget = filterNode.after;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    final int beginMatch(final FilterNode filterNode) throws GeneratorException {
        // Rendering counterpart of applyMatch with phase 2: the first match renders the before
        // nodes and calls beginSection, startGroup runs once per open group, and each matching key
        // renders as one group through renderGroup. Returns 3 if any key matched, else 0.
        int result = 0;
        for (final ItemGroup itemGroup : filterNode.sortKeys) {
            final ElementNode element;
            if ((element = itemGroup.resolveElement(this.frame)) == null) {
                continue;
            }
            this.frame.phase = 0;
            if (!this.isMatch(itemGroup, element)) {
                this.frame.phase = 2;
            }
            else {
                this.frame.phase = 2;
                if (!this.pending) {
                    if (filterNode.before != null) {
                        ((AbstractEvaluator)this.parent).renderNodes(filterNode.before);
                    }
                    this.beginSection();
                    this.pending = true;
                }
                if (!this.started) {
                    this.startGroup();
                    this.started = true;
                }
                this.renderGroup(itemGroup, element);
                result = 3;
            }
        }
        // exitTarget is replaced only when something matched, so a filter with no match leaves the
        // earlier after nodes pending.
        if (result != 0) {
            this.exitTarget = filterNode.after;
        }
        return result;
    }

    /**
     * Maps section type 4 to KIND_FIRST, 5 to KIND_SECOND and anything else to KIND_NONE.
     */
    private int kindOf(final SectionEvent event) {
        int kind;
        switch (event.getSectionType()) {
            case 4: {
                kind = 1;
                break;
            }
            case 5: {
                kind = 2;
                break;
            }
            default: {
                kind = 0;
                break;
            }
        }
        return kind;
    }

    /**
     * Tests the runs inside the element's scope and stops at the first whose evaluateItem finds
     * content; the scope is restored before returning.
     */
    private boolean isMatch(final ItemGroup itemGroup, final ElementNode element) throws GeneratorException {
        boolean found = false;
        final boolean entered = this.frame.enterElement(element);
        final ElementRun[] runs = itemGroup.getRuns();
        for (int i = 0; i < runs.length; ++i) {
            if (this.evaluateItem(runs[i])) {
                found = true;
                break;
            }
        }
        if (entered) {
            this.frame.exitScope();
        }
        return found;
    }

    /**
     * The first part resolves each run's query and marks which runs render. Once the last run is
     * reached, onGroupStart gets the count of resolved runs and they render in order with item
     * indexes 0, 1, 2 and so on. runs must hold at least one entry, since runs[0] is read before
     * any check.
     */
    private void renderGroup(final ItemGroup currentElement, final ElementNode element) throws GeneratorException {
        final boolean entered = this.frame.enterElement(element);
        final ElementRun[] runs = currentElement.getRuns();
        final int length = runs.length;
        int count = 0;
        int gapStart = -1;
        int index = 0;
        ElementRun run = runs[index];
        ElementNode runElement;
        // Leading runs that resolve to nothing are skipped with gapStart 0, so their range ends up
        // on the first run that does resolve, covering it as well: for X, A, B where only X is
        // empty, A gets firstIndex 0 and lastIndex 1.
        if ((runElement = run.resolveQuery(this.frame)) == null) {
            run.isRun = false;
            gapStart = index;
            while (++index < length) {
                run = runs[index];
                if ((runElement = run.resolveQuery(this.frame)) != null) {
                    break;
                }
                run.isRun = false;
            }
        }
        // runs that resolve to nothing are recorded as an index range on the run before them
        while (true) {
            ElementRun nextRun = null;
            ElementNode nextElement = null;
            while (++index < length) {
                nextRun = runs[index];
                if ((nextElement = nextRun.resolveQuery(this.frame)) != null) {
                    break;
                }
                nextRun.isRun = false;
                // gapStart takes the index of the resolved run itself, so the range spans that run
                // through the last empty one: for A, B, C where only B is empty, A gets firstIndex
                // 0 and lastIndex 1, C gets firstIndex -1, and count ends at 2.
                if (gapStart < 0) {
                    gapStart = index - 1;
                }
                nextRun = null;
            }
            if (gapStart >= 0) {
                final int gapEnd = index - 1;
                // isFlagged, which renderItemValue sets, is cleared only when the stored range
                // changes.
                if (run.firstIndex != gapStart || run.lastIndex != gapEnd) {
                    run.firstIndex = gapStart;
                    run.lastIndex = gapEnd;
                    run.isFlagged = false;
                }
                gapStart = -1;
            }
            else {
                run.firstIndex = -1;
            }
            ++count;
            run.isRun = true;
            run.query = runElement;
            // Advances to the next resolved run; when none is left the whole group is known and
            // rendering starts.
            if (nextRun != null) {
                runElement = nextElement;
                run = nextRun;
            }
            else {
                this.currentElement = currentElement;
                this.onGroupStart(currentElement, count);
                // Group properties are pushed and applied before the items and popped after them.
                final Property[] properties = currentElement.holder.getProperties(this.frame);
                if (properties != null) {
                    PropertyStack.push(this, properties);
                    Property.applyAll(properties);
                }
                int itemIndex = 0;
                // Only runs marked isRun render, each with the query resolved above, which is
                // cleared after use.
                for (int i = 0; i < length; ++i) {
                    final ElementRun item;
                    if ((item = runs[i]).isRun) {
                        this.renderItemValue(item, itemIndex++, item.query);
                        item.query = null;
                    }
                }
                if (properties != null) {
                    PropertyStack.pop(this, properties);
                }
                this.finishGroup();
                this.currentElement = null;
                if (entered) {
                    this.frame.exitScope();
                }
                return;
            }
        }
    }

    /**
     * Asks a helper whether the body has content at its target: type 2 asks the new evaluator,
     * types 3 and 20 a pooled text generator, types 4 to 6 a handler the body creates. Returns
     * false when the target does not resolve or the type is none of these; each helper is reset
     * after use.
     */
    private boolean evaluateItem(final ElementRun elementRun) throws GeneratorException {
        boolean found = false;
        final BodyRef body = ((BodyHolder)elementRun.getParent()).getBody();
        final ElementNode target = body.resolveTarget(this.frame);
        if (target != null) {
            final AbstractEvaluator evaluator = this.frame.createAction(this);
            final int type = body.getElementType();
            switch (type) {
                case 2: {
                    found = evaluator.hasContent(body, target);
                    break;
                }
                case 3:
                case 20: {
                    final AbstractElementGenerator textElement = this.frame.acquireGenerator(evaluator);
                    found = textElement.hasContent(body, target);
                    textElement.reset();
                    break;
                }
                case 4:
                case 5:
                case 6: {
                    final LayoutNode context = body.createHandler(this.frame, type, evaluator);
                    found = context.hasContent(body, target);
                    context.reset();
                    break;
                }
            }
            evaluator.reset();
        }
        return found;
    }

    /**
     * Evaluation-pass handling of one run: helpers start evaluation rather than rendering and
     * flush pending work with force false. Disabled bodies and unresolved targets are skipped.
     */
    private void renderItem(final ElementRun elementRun) throws GeneratorException {
        final BodyRef body = ((BodyHolder)elementRun.getParent()).getBody();
        if (!body.enabled) {
            return;
        }
        final ElementNode target = body.resolveTarget(this.frame);
        if (target != null) {
            this.setElement(elementRun.getParent());
            final AbstractEvaluator evaluator = this.frame.createAction(this);
            evaluator.startEvaluation();
            final int type = body.getElementType();
            switch (type) {
                case 2: {
                    evaluator.evaluateBody(body, target, false);
                    break;
                }
                case 3:
                case 20: {
                    // The text generator gets its own scope with the evaluator as current node;
                    // phase 0 covers the content test and phase 1 the evaluation, set on both
                    // branches.
                    this.frame.enterScope();
                    this.frame.setCurrentNode(evaluator);
                    final AbstractElementGenerator textElement = this.frame.acquireGenerator(evaluator);
                    this.frame.phase = 0;
                    if (textElement.hasContent(body, target)) {
                        this.frame.phase = 1;
                        evaluator.setElement(body.element);
                        textElement.startEvaluation();
                        textElement.evaluateBody(body, target, false);
                        textElement.flushPending(false);
                    }
                    else {
                        this.frame.phase = 1;
                    }
                    textElement.reset();
                    this.frame.exitScope();
                    break;
                }
                case 4:
                case 5:
                case 6: {
                    final LayoutNode context = body.createHandler(this.frame, type, evaluator);
                    context.startEvaluation();
                    context.evaluateBody(body, target, false);
                    context.flushPending(false);
                    context.reset();
                    break;
                }
            }
            evaluator.flushPending(false);
            evaluator.reset();
        }
    }

    /**
     * Render-pass handling of one run: value is the item's position among rendered runs, and
     * element is the query renderGroup resolved, used instead of resolving the body's target
     * again.
     */
    private void renderItemValue(final ElementRun run, final int value, final ElementNode element) throws GeneratorException {
        int result = 0;
        this.setElement(run.getParent());
        this.onItemStart(run, value);
        final BodyRef body = ((BodyHolder)run.getParent()).getBody();
        final AbstractEvaluator evaluator = this.frame.createAction(this);
        evaluator.setScale(this.getScale());
        evaluator.startRendering();
        final int type = body.getElementType();
        switch (type) {
            case 2: {
                result = evaluator.renderBody(body, element);
                break;
            }
            case 3:
            case 20: {
                this.frame.enterScope();
                this.frame.setCurrentNode(evaluator);
                final AbstractElementGenerator textElement = this.frame.acquireGenerator(evaluator);
                this.frame.phase = 0;
                if (textElement.hasContent(body, element)) {
                    this.frame.phase = 2;
                    evaluator.setElement(body.element);
                    evaluator.beginBlock();
                    textElement.startRendering();
                    result = textElement.renderBody(body, element);
                    textElement.finish();
                    evaluator.endBlock();
                }
                else {
                    this.frame.phase = 2;
                }
                textElement.reset();
                this.frame.exitScope();
                break;
            }
            case 4:
            case 5:
            case 6: {
                final LayoutNode context = body.createHandler(this.frame, type, evaluator);
                context.startRendering();
                result = context.renderBody(body, element);
                context.finish();
                context.reset();
                break;
            }
        }
        evaluator.finish();
        evaluator.reset();
        // onRender runs unless both low bits are set: a result of 3 skips it, while 0, 1 or 2,
        // including the 0 from an unknown element type, call it.
        if ((result & 0x3) != 0x3) {
            this.onRender();
        }
        this.finishItem();
        // Marks the run as rendered; renderGroup clears this flag when the run's range changes.
        run.isFlagged = true;
    }

    @Override
    final boolean flushPending(final boolean flag) throws GeneratorException {
        boolean changed = false;
        if (this.pending) {
            if (this.exitTarget != null) {
                changed = ((AbstractEvaluator)this.parent).evaluateNodes(this.exitTarget, flag);
            }
            this.pending = false;
        }
        return changed;
    }

    @Override
    public final void finish() throws GeneratorException {
        if (this.started) {
            this.endGroup();
            this.started = false;
        }
        if (this.pending) {
            this.endSection();
            if (this.exitTarget != null) {
                ((AbstractEvaluator)this.parent).renderNodes(this.exitTarget);
            }
            this.pending = false;
        }
    }

    /**
     * Subclass hooks nest as follows: beginSection and endSection around a section, startGroup and
     * endGroup around consecutive groups, onGroupStart and finishGroup around each group's items,
     * onItemStart and finishItem around each item.
     */
    public abstract void beginSection();

    public abstract void endSection();

    public abstract void startGroup();

    public abstract void endGroup();

    public abstract void onGroupStart(final ItemGroup p0, final int p1);

    public abstract void finishGroup();

    public abstract void onItemStart(final ElementRun p0, final int p1);

    public abstract void finishItem();

    /**
     * Scale handed to each item's evaluator before it renders.
     */
    public abstract float getScale();

    /**
     * Called after an item whose render result lacks one of the two low bits; does nothing by
     * default.
     */
    public void onRender() {
    }
}
