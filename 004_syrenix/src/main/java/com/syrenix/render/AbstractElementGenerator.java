/*
 * Walks a template item's child sections against the current document element and either tests
 * whether a child matches or renders the children, placing separator chains (ListMarker) between
 * the outputs. The match methods (matchItem, evalBranch, processBlock, processBlockFlag) return
 * whether a child matched. The render methods (collectFlags, processBlockResult, renderItem) OR
 * together the flag values their children return, both into their result and into
 * accumulatedFlags. pendingStyle holds a separator that waits for the next output; emitPending
 * writes it either as plain text or through measureWithFlags and measureAll, which pass text to
 * the metrics' deferred renderer or to the subclass's measureString. generate sets layoutContext
 * and the value source only for the duration of computeResult.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ShapeElementPainter;
import com.syrenix.element.AreaSection;
import com.syrenix.element.BaseElement;
import com.syrenix.element.ChildControl;
import com.syrenix.element.Group;
import com.syrenix.element.BaseControl;
import com.syrenix.element.ListMarker;
import com.syrenix.element.Size;
import com.syrenix.element.TemplateComponent;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.ValueSource;

import java.awt.Shape;

public abstract
class AbstractElementGenerator extends LayoutNode implements ShapeElementPainter {
    /**
     * OR of every non-zero flag value produced since the last onEnd; renderItem emits a pending
     * separator when this or its local flags are non-zero.
     */
    private int accumulatedFlags;
    /**
     * Together with lastHash, records the group and section index of the last non-zero output in
     * collectFlags, so a repeated output from the same place gets the group's layout separator
     * first.
     */
    private Group  lastSource = null;
    private int  lastHash;
    protected boolean useAltBuffer = false;
    /**
     * Separator chain waiting to be written before the next matching output; null means nothing is
     * pending.
     */
    private ListMarker pendingStyle = null;

    /**
     * When above zero, the next text, break or run output first calls resetAll, which turns this
     * depth into the parent's minimum width.
     */
    private int openDepth;
    /**
     * Copied from docContext.debugMode on attach; when set and option 39845890 is undefined, text
     * output gets flag bit 4.
     */
    private boolean caseFlag;
    protected LayoutContext layoutContext;

    public AbstractElementGenerator(BaseOutputFormat occ) {
        super(occ);
    }

    /**
     * Clears per-attachment state, so a separator or remembered group from an earlier attachment
     * is not carried into the new one.
     */
    protected void  attach(QueryContext qt, LayoutNode res) {
        super.attach(qt, res);
        finished = false;
        flagSet = true;
        
        lastSource = null;
        pendingStyle = null;
        openDepth = 0; caseFlag = docContext.debugMode;
    }

    /**
     * Pushes this generator onto the document context's links stack when useAltBuffer is set,
     * otherwise onto its images stack.
     */
    protected void  reset() {
        if (useAltBuffer)
             docContext.links.push(this);
        else docContext.images.push(this);
    }

    public final int  getType() {return 8;}

    final void clearTemp() {
        if (pendingStyle != null)
            pendingStyle.wrapSource();
    }

    // Returns the output flags of all items of the group, ORed together
    final int  collectFlags(Group group) throws GeneratorException {
        // Returns 0 both for a null group and for a group whose isVisible is true; only the
        // remaining groups have their children evaluated.
        if (group == null || group.isVisible())
            return 0;

        // This scope is closed by the endScope after the loop.
        frame.beginScopeWithState();
        frame.setLayoutNode(this);

        SectionBlock todo = frame.getSectionBlock();
        // The current section index, compared with lastHash to detect a repeated output from the
        // same place.
        final int apply = frame.getSectionIndex();

        int result = 0; // default result
        Object[] objs = group.getChildList().getElements();
        // The loop bound comes from childCount, not from the backing array's length.
        int objIndex = group.childCount();
        ListMarker temp = null;

        OutputNotifyNode notifyNode = null;
        for (int i=0; i < objIndex; i++) {
            cursor.checkErrors();

            notifyNode = (OutputNotifyNode) ((Sectioned) (BaseControl) objs[i]).getSection();
            ElementNode entry;
            
            // Children whose section finds no element in the frame are skipped and not counted as
            // executed.
            if ((entry = notifyNode.checkElement(frame)) == null)
                continue;

            // the group's layout is pending when its last output came from the same section index
            if (pendingStyle == null) {
                // Example: the previous output came from this group at section index 3 and the
                // index is still 3, so the group's layout becomes pending before this child
                // evaluates; temp caches getLayout so it is fetched at most once per call.
                if (lastSource == group && lastHash == apply) {
                    if (temp == null)
                         temp = group.getLayout();
                    pendingStyle = temp;
                }
            }

            // executedSectionCount counts every evaluated child, while outputSectionCount below
            // counts only those with a non-zero result.
            int event = notifyNode.evaluateWith(frame, entry);
            todo.executedSectionCount++;

            if (event != 0) {
                lastSource = group;
                lastHash = apply;

                // OR on the flags of child items 
                result |= event;
                accumulatedFlags |= event;
                todo.outputSectionCount++;

                if (notifyNode.query != null)
                    notifyNode.notifyOutput(frame);

                // A child with non-zero level stops the walk after its first output; level 1 also
                // stops it when that child produced nothing.
                if (notifyNode.level != 0)
                    break;
            } else if (notifyNode.level == 1) {
                break;
            }
        }

        // A group layout set here but not consumed by any child is dropped so it does not precede
        // unrelated later output; a separator set during evaluation stays pending.
        if (pendingStyle == temp)
            pendingStyle = null;

        frame.endScope();
        cursor.checkErrors();
        return result;
    }

    /**
     * Returns true at the first control-group child whose section finds an element and whose items
     * match; later children are not tested.
     */
    final boolean  processBlock(SectionContext context) throws GeneratorException {
        ElementNode  subNode;
        Object[] objs = context.getElements().getElements();
        int objIndex = context.getElementCount();
        
        for (int i=0; i < objIndex; i++) {
            ChildControl child = (ChildControl) objs[i];
            if (child.getKind() != TemplateComponent.KIND_CONTROL_GROUP ||
                (subNode = ((Sectioned) child).getSection().checkElement(frame)) == null)
                continue;
            
            if (matchItem((SectionElement) child, subNode))
                return true;
        }
        return false;
    }

    final boolean  processBlockFlag(SectionContext cpOptions, boolean flag) throws GeneratorException {
        ElementNode subNode;
        Object[] objs = cpOptions.getElements().getElements();
        int objIndex = cpOptions.getElementCount();
        ChildControl child = null;
        
        // index of the last conditional child
        int contextCount = objIndex;
        // Searches backwards for the last conditional control-group child; with none, contextCount
        // ends at -1 and the first loop does nothing.
        while (--contextCount >= 0) {
            child = (ChildControl) objs[contextCount];
            if (child.getKind() != TemplateComponent.KIND_CONTROL_GROUP)
                continue;
            
            if (((Sectioned) child).getSection().conditional)
                break;
        }
        
        boolean found = false;
        int i=0;
        ElementQueryBase egress;
        
        // Up to the last conditional child, conditional ones go through evalBranch with the
        // current flag, and plain ones are tested in mode 0 only while flag is still true.
        // Example: [A plain, B conditional, C plain] with flag true: A matches, so flag turns
        // false; B is evaluated with false; C is skipped.
        for (; i <= contextCount; i++) {
            child = (ChildControl) objs[i];
            
            if (child.getKind() != TemplateComponent.KIND_CONTROL_GROUP)
                continue;
            
            egress = ((Sectioned) child).getSection();
            if ((subNode = egress.checkElement(frame)) == null)
                continue;
            
            boolean matched;
            if (egress.conditional) {
                matched = this.evalBranch((SectionElement) child, subNode, flag);
            } else if (flag) {
                frame.mode = 0;
                matched = matchItem((SectionElement) child, subNode);
                frame.mode = 1;
            } else {
                matched = false;
            }

            if (matched) {
                found = true;
                flag = false;
            }
        }

        // After the loop i is one past the last conditional child; the tail is tried only while no
        // match turned flag off and children remain, which also guarantees the do-while below has
        // at least one element.
        if (!flag || i >= objIndex)
            return found;

        frame.mode = 0;
        // Stops at the first matching control-group child in the tail.
        do {
            child = (ChildControl) objs[i++];
            if ((child.getKind() == TemplateComponent.KIND_CONTROL_GROUP) &&
                (subNode = ((Sectioned) child).getSection().checkElement(frame)) != null) {
                if (matchItem((SectionElement) child, subNode)) {
                    found = true;
                    break;
                }
            }
        } while (i < objIndex);
        
        // Mode 0 is used only for the tail tests and mode 1 is set again afterwards.
        frame.mode = 1;
        return found;
    }

    // Renders the referenced sections one after another, inserting the separator between outputs
    final int  processBlockResult(SectionContext cpOptions) throws GeneratorException {
        ElementNode subNode;
        ListMarker temp = null;
        int flags = 0;

        Object[] objs = cpOptions.getElements().getElements();
        int objIndex = cpOptions.getElementCount();
        
        for (int i=0; i < objIndex; i++) {
            ChildControl subItem = (ChildControl) objs[i];
            if (subItem.getKind() != TemplateComponent.KIND_CONTROL_GROUP ||
                (subNode = ((Sectioned) subItem).getSection().checkElement(frame)) == null)
                continue;

            if (pendingStyle == null) {
                if (flags != 0) {
                    if (temp == null)
                         temp = cpOptions.getHelper();
                    pendingStyle = temp;
                }
            }

            flags |= renderItem((SectionElement) subItem, subNode);
            // Adds the running total, not only this child's result, to accumulatedFlags.
            accumulatedFlags |= flags;
        }

        // A helper set here but left unconsumed by the children is dropped; a separator set by the
        // children stays pending.
        if (pendingStyle == temp)
            pendingStyle = null;
        
        return flags;
    }

    /**
     * Enters the element in a new scope and returns true at the first item whose section matches;
     * returns false when none does or the item list is empty.
     */
    final boolean  matchItem(SectionElement egress, ElementNode entry) throws GeneratorException {
        boolean found = false;
        frame.beginScopeWithState();
        frame.switchElement(entry, true);
        frame.setLayoutNode(this);
        
        setSource(egress);
        
        Object[] objs = egress.getItems().getElements();
        int myLength = egress.getCount();
        
        for (int i=0; i < myLength; i++) {
            ElementQueryBase section = ((Sectioned) objs[i]).getSection();
            if ((entry = section.checkElement(frame)) == null)
                continue;
            
            // Each item gets its own scope, closed on both the match and the no-match path.
            frame.beginScopeWithState();
            setSource(section.element);
            
            if (section.matches(frame, entry)) {
                found = true;
                frame.endScope();
                break;
            }
            frame.endScope();
        }
        
        frame.endScope();
        return found;
    }

    /**
     * Same three-phase scheme as processBlockFlag, applied to the items of one control group. When
     * the group's own section has filters, any is forced to true and the filters are applied once
     * an item has matched.
     */
    final boolean  evalBranch(SectionElement egress, ElementNode entry, boolean any) throws GeneratorException {
        ElementQueryBase main = egress.getSection();
        if (main.hasFilters())
            any = true;

        Object[] objs = egress.getItems().getElements();
        int myLength = egress.getCount();

        // index of the last conditional child
        int last = myLength;
        // Empty-body loop that leaves last at the final conditional item, or at -1 when there is
        // none.
        while (--last >= 0 && !((Sectioned) objs[last]).getSection().conditional) {}

        boolean found = false;
        // switchElement reports whether it opened a scope; that scope is closed at the end only in
        // that case, after the inner scope opened next.
        boolean opened = frame.switchElement(entry);
        frame.beginScopeWithState();
        frame.setLayoutNode(this);
        setSource(egress);

        int i;
        for (i=0; i <= last; i++) {
            ElementQueryBase section = ((Sectioned) objs[i]).getSection();
            ElementNode subNode;
            if ((subNode = section.checkElement(frame)) == null)
                continue;

            frame.beginScopeWithState();
            setSource(section.element);
            boolean matched;
            if (section.conditional) {
                matched = section.matches(frame, subNode, any);
            } else if (any) {
                frame.mode = 0;
                matched = section.matches(frame, subNode);
                frame.mode = 1;
            } else {
                matched = false;
            }

            if (matched) {
                found = true;
                any = false;
            }
            frame.endScope();
        }

        // Remaining items after the last conditional one are tried in mode 0 only while no match
        // has turned any off, stopping at the first match.
        if (any && i < myLength) {
            frame.mode = 0;
            do {
                ElementQueryBase section = ((Sectioned) objs[i++]).getSection();
                ElementNode subNode;
                if ((subNode = section.checkElement(frame)) != null) {
                    frame.beginScopeWithState();
                    setSource(section.element);
                    if (section.matches(frame, subNode)) {
                        found = true;
                        frame.endScope();
                        break;
                    }
                    frame.endScope();
                }
            } while (i < myLength);
            frame.mode = 1;
        }
        frame.endScope();

        if (found && main.hasFilters())
            main.applyFilters(frame, false);

        if (opened)
            frame.endScope();
        return found;
    }

    /**
     * Renders the items of egress in order. Delimiter items build the pending separator, panel and
     * stock-section items are evaluated without a match test, and every other item is matched in
     * mode 0 and, if it matches, evaluated in mode 2 after the pending separator is written.
     */
    final int  renderItem(SectionElement egress, ElementNode currentNode) throws GeneratorException {
        int flags = 0;
        frame.beginScopeWithState();
        frame.switchElement(currentNode, true);
        frame.setLayoutNode(this);
        
        setSource(egress);
        // Targets collected from the element are dispatched before the items and handled again
        // after them.
        var targets = egress.collectChildren(frame);
        if (targets != null)
            metrics.dispatchElement(this, targets);
        
        boolean shape = false;
        // Deferred rendering is tried only before finished is set, and flushed at the end only
        // when this attempt succeeded.
        if (!finished && metrics.tryRenderDeferred(this, egress.getSection()))
            shape = true;
        
        ListMarker temp = null;
        boolean splitFlag = false;
        Object[] objs = egress.getItems().getElements();
        int myLength = egress.getCount();
        
        for (int i=0; i < myLength; i++) {
            BaseElement brick = (BaseElement) objs[i];
            ElementQueryBase section = ((Sectioned) brick).getSection();
            
            switch (brick.getKind()) {
                // The first delimiter of a run replaces the pending separator only when none is
                // pending or its layout is marked isFirst; later delimiters in the same run are
                // appended to whatever is pending. Example: D1, D2 in a row with nothing pending:
                // D1 becomes pending and D2 is chained to it.
                case TemplateComponent.KIND_DELIMITER_CONTROL:
                    if (section.checkElement(frame) != null) {
                        // consecutive separators are chained together
                        if (splitFlag)
                            (pendingStyle).append(
                                ((AreaSection)brick).getLayout());
                        else {
                            ListMarker helper = ((AreaSection)brick).getLayout();
                            
                            if (pendingStyle == null || helper.isFirst)
                                pendingStyle = helper;
                        }
                        splitFlag = true;
                    }
                    break;

                case TemplateComponent.KIND_PANEL_CONTROL:
                case TemplateComponent.KIND_CALL_STOCK_SECTION_CONTROL: {
                        splitFlag = false;
                        if ((currentNode = section.checkElement(frame)) == null)
                            break;

                        // Here the helper is only made pending, not written; the evaluated section
                        // or a later item consumes it.
                        if (pendingStyle == null && flags != 0) {
                            if (temp == null)
                                 temp = egress.getHelper();
                            pendingStyle = temp;
                        }

                        frame.beginScopeWithState();
                        setSource(section.element);
                        flags |= section.evaluateWith(frame, currentNode);
                        accumulatedFlags |= flags;
                        frame.endScope();
                    }
                    break;
                default: {
                        splitFlag = false;
                        if ((currentNode = section.checkElement(frame)) == null)
                            break;

                        frame.beginScopeWithState();
                        setSource(section.element);
                        // Matching runs in mode 0; the frame is in mode 2 afterwards whether or
                        // not the item matched.
                        frame.mode = 0;

                        // check if the child matches or not
                        if (section.matches(frame, currentNode)) {
                            frame.mode = 2;

                            if (pendingStyle != null) {
                                // the pending separator goes out only after some output or when it is always shown
                                if ((accumulatedFlags | flags) != 0 || pendingStyle.isLast)
                                    flags |= emitPending(pendingStyle);
                                pendingStyle = null;
                            } else if (flags != 0) {
                                if (temp == null)
                                     temp = egress.getHelper();
                                flags |= emitPending(temp);
                            }

                            setSource(section.element);
                            flags |= section.evaluateWith(frame, currentNode);
                            accumulatedFlags |= flags;
                        } else {
                            frame.mode = 2;
                        }
                        frame.endScope();
                    }
            }
        }

        // A helper left pending by a panel or stock-section item and not consumed is dropped at
        // the end.
        if (pendingStyle == temp)
            pendingStyle = null;

        if (shape)
            metrics.flushDeferred();
        if (targets != null)
            metrics.handleElement(this, targets);

        frame.endScope();
        return flags;
    }

    // Emits the chain of list markers
    final int  emitPending(ListMarker markers) {
        int result = 0;
        if (finished) {
        	do {
        		if (markers.type == 5) {
        			if (markers.separator.length() > 0)
        				frame.writeText(markers.separator);
        			frame.writeNewLine();
        		} else {
        			frame.writeText(markers.separator);
        		}
        	} while ((markers = markers.next) != null);
        	result = 1;
        	return result;
        }
        
        if (markers.type == 0)
            return result;

        ValueSource temp = source;
        do {
            source = markers.source;
            switch (markers.type) {
                case 1:
                    result |= measureWithFlags(markers.separator, 4);
                    break;

                case 2:
                    if (markers.separator.length() > 0)
                        result |= measureWithFlags(markers.separator, 4);
                    break;

                case 3:
                    result |= measureWithFlags(markers.separator, 6);
                    break;

                case 4:
                    result |= measureWithFlags(markers.separator, 6);
                    break;

                case 5:
                    if (markers.separator.length() > 0)
                         result |= measureWithFlags(markers.separator, 4);
                    result |= measureAll();
                    break;
            }
        } while ((markers = markers.next) != null);

        source = temp;
        return result;
    }

    final void  setPendingStyle(ListMarker style) {
        this.pendingStyle = style;
    }

    final boolean  hasPendingStyle() {
        return pendingStyle != null;
    }

    /**
     * Writes and clears the pending separator; returns 0 when nothing is pending.
     */
    final int  flushPending() {
        int result = 0;
        if (pendingStyle != null) {
            result = emitPending(pendingStyle);
            pendingStyle = null;
        }
        return result;
    }

    /**
     * layoutContext is set only while computeResult runs. paint reads it, so paint has to be called
     * within that span.
     */
    public int generate(LayoutContext gProvider) throws GeneratorException, DSMException {
        layoutContext = gProvider;

        ValueSource temp = getSource();
        // The previous source is restored after computeResult returns normally.
        setSource(gProvider);

        int result = computeResult();

        layoutContext = null;
        setSource(temp);
        return result;
    }

    /**
     * Works on a copy, so orig is left unchanged. The scale is the float at 185597953 divided by
     * 100, e.g. 150 gives 1.5. Width and height limits apply only when their options are bound,
     * and the percentage of style only when style is non-null.
     */
    protected Size  deriveStyle(Size orig, Size style) {
        Size newStyle;
        newStyle = new Size(orig);

        newStyle.scale(getFloatAt(185597953) / 100.0F);
        
        if (isBound(185663489))
            newStyle.limitWidth(getFloatAt(185663489));
        
        if (isBound(185663490))
            newStyle.limitHeight(getFloatAt(185663490));

        if (style != null)
            newStyle.setPercentOf(style,
                getFloatAt(185729025),
                getFloatAt(185729026));
        return newStyle;
    }

    protected void closeShapeMap() throws DSMException {
        ElementNode  node = frame.getElementNode();
        node.visit(this);
        
        // paint sets imageMapElement for each element, and it is cleared here after the visit.
        frame.imageMapElement = null;
    }

    public void paint(Shape clip, DSMElement element) throws Exception {
        // ElementNode wraps the painted element for the image map; closeShapeMap clears it after
        // the visit.
        frame.imageMapElement = ElementNode.create(frame.getDocumentContext(), element);

        Target[] source = layoutContext.getChildren(frame);

        // paintRuns does nothing in this class, and nothing is painted when the layout context
        // returns no targets.
        if (source != null)
            paintRuns(clip, source);
    }

    protected abstract int  computeResult() throws GeneratorException, DSMException;

    protected void  paintRuns(Shape shape, Target[] source) {}

    public final int  getOpenDepth() {return openDepth;}
    public final void  setOpenDepth(int number) {openDepth = number;}
    
    public void  onEnd() {
        accumulatedFlags = 0;
    }
    
    /**
     * Converts openDepth to points through layoutSettings, sets it as the parent's minimum width,
     * and resets the depth to 0; the parent must be an ExpressionAction.
     */
    public void  finish() {
        if (openDepth > 0) {
            //.closing current open context
            ((ExpressionAction) parent).setMinWidth(
                layoutSettings.toPoints(openDepth));
            openDepth = 0;
        }
    }

    /**
     * Closes the open context, ends and restarts the parent's item, then clears accumulatedFlags,
     * in that order.
     */
    private void  resetAll() {
        finish();
        ((ExpressionAction) parent).endItem();
        ((ExpressionAction) parent).startItem();
        onEnd();
    }

    // Runs of letters are passed through the metrics' text appender,
    // everything else is copied unchanged
    protected final String  wrapText(String text) {
        // Example: "12 ab-c" gives "12 " copied, "ab" through appendMasked, "-" copied, and "c"
        // through appendMasked up to the end. Text without letters is returned unchanged as the
        // same object.
        int left = 0;
        String  s2;
        int right = StringUtils.indexOfLetter(text, 0);

        if (right < 0)
            return text;
        
        StringBuffer b = new StringBuffer();
        do {
            // TEXT BEFORE LETTER
            s2 = text.substring(left, right);
            b.append(s2);

            left = StringUtils.indexOfNonLetter(text, right);
            // letters run to the end of the string
            if (left < 0) {
                metrics.appendMasked(b,
                     text.substring(right));

                return b.toString();
            }

            s2 = text.substring(right, left);
            metrics.appendMasked(b, s2);

        } while ((right = StringUtils.indexOfLetter(text, left)) >= 0);
        
        // rest of the string
        b.append(text.substring(left));
        return b.toString();
    }

    public final boolean  isPlain() {return flagSet;}

    /**
     * Returns 0 for empty text. Flag bits: 4 when option 39845890 is true, or when caseFlag is set
     * and the option is undefined; 1 when the metrics are not handled; 2 when option 39845889 is
     * true. With handled metrics the text is XML-escaped unless option 85983233 is true, and in
     * deferring mode it goes to the deferred renderer before the open-context reset and before bit
     * 2 is tested.
     */
    final int  measureText(String text) {
        if (text.length() == 0)
            return 0;

        int flags = 0;
        boolean observer = (caseFlag && !isDefined(39845890)) || getBooleanAt(39845890);
        if (observer)
            flags |= 4;

        if (metrics.handled) {
            if (!getBooleanAt(85983233)) {
                // escape the text
                text = StringUtils.appendEscapedXml(
                    new StringBuffer(), text, true
                ).toString();
            }
            
            if (metrics.deferring) {
                return metrics.deferredRenderer.writeText(text, flags);
            }
        } else {
            flags |= 1;
        }
        
        if (openDepth > 0) {
            resetAll();
        }
        
        boolean flip = getBooleanAt(39845889);
        if (flip) {
            flags |= 2;
        }
        
        return this.measureString(text, flags);
    }

    /**
     * Like measureText, but keeps the caller's flag bits and tests the options for bits 4 and 2
     * only when the caller has not already set them.
     */
    final int  measureWithFlags(String text, int flags) {
        if (text.length() == 0)
            return 0;
        
        if (((flags & 4) == 0) &&
            ((caseFlag && !isDefined(39845890)) || getBooleanAt(39845890))) {
            flags |= 4;
        }

        if (metrics.handled) {
            if (!getBooleanAt(85983233)) {
                text = StringUtils.appendEscapedXml(
                    new StringBuffer(), text, true
                ).toString();
            }
            
            if (metrics.deferring) {
                return metrics.deferredRenderer.writeText(text, flags);
            }
        } else {
            flags |= 1;
        }
        
        if (openDepth > 0) {
            resetAll();
        }
        
        if (((flags & 2) == 0)) {
            boolean shmor = getBooleanAt(39845889);
            if (shmor)
                 flags |= 2;
        }
        
        return this.measureString(text, flags);
    }

    /**
     * In deferring mode writes a break to the deferred renderer; otherwise closes any open context
     * and calls the subclass's measureAllAbstract.
     */
    final int  measureAll() {
        int result;
        if (metrics.deferring) {
            result = metrics.deferredRenderer.writeBreak();
        } else {
            if (openDepth > 0)
                resetAll();
            result = measureAllAbstract();
        }
        return result;
    }

    /**
     * Run output is opened here and drawRunsFlat sets flagSet again, which isPlain reports; attach
     * also sets flagSet to true.
     */
    final void  drawRuns(Target[] target, boolean flag) {
        if (metrics.deferring) {
            metrics.deferredRenderer.startBlock(target, flag);
        } else {
            if (openDepth > 0)
                resetAll();
            layoutRuns(target, flag);
        }
        
        flagSet = false;
    }

    final void  drawRunsFlat(Target[] target) {
        if (metrics.deferring) {
            metrics.deferredRenderer.endBlock(target);
        } else {
            if (openDepth > 0)
                resetAll();
            layoutRunsFlat(target);
        }
        
        flagSet = true;
    }

    public abstract int  measureString(String text, int flags);

    public abstract int  measureAllAbstract();

    public void  layoutRuns(Target[] target, boolean flag) {}

    public void  layoutRunsFlat(Target[] target) {}
}
