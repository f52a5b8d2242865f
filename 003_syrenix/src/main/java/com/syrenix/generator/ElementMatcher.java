/*
 * Decides whether a section's body, header, footer or else part matches for an element, and emits
 * those parts. evaluate, evaluateWith and emit each run the init expression, enter a new step node
 * when the section's kind differs from the current state's type and that state accepts it, apply
 * the parts, finish and exit that node, fall back to the else part on the base state, and run the
 * finish expression. initialize must run first, since it loads the four parts and the condition
 * flags.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FieldElement;
import com.syrenix.element.SectionBlock;

class ElementMatcher extends OutputNotifier {
    
    protected SectionBlock source;
    
    protected FieldElement primaryExpr;
    protected FieldElement secondaryExpr;
    protected FieldElement tertiaryExpr;
    protected FieldElement fallbackExpr;
    /**
     * When true, the header and footer are tried or emitted independently of the body.
     */
    protected boolean hasAlternates;
    
    /**
     * Bit flags for active parts: 1 body, 2 header, 4 footer, 8 else. They are recomputed on each
     * initialize call.
     */
    protected int conditionFlags = 0;

    ElementMatcher(TemplateGenerator context, SectionBlock section) {
        super(context, section);
        this.source = section;
    }
 
    protected void initialize()
            throws GeneratorException {
        
        super.initialize();
        
        primaryExpr = source.getBody();
        secondaryExpr = source.peekHeader();
        tertiaryExpr = source.peekFooter();
        fallbackExpr = source.peekElseSection();
        hasAlternates = source.getAlwaysProcHeaderFooter();

        conditionFlags = 0;        

        if (hasFlaggedChildren(primaryExpr)) 
            conditionFlags |= 1;
    
        if (hasFlaggedChildren(secondaryExpr)) 
            conditionFlags |= 2;
    
        if (hasFlaggedChildren(tertiaryExpr)) 
            conditionFlags |= 4;

        if (hasFlaggedChildren(fallbackExpr)) 
            conditionFlags |= 8;
    
        // Any part with flagged children marks this section as having subelements.
        if (conditionFlags != 0) {
            hasSubelements = true;
        }
    }

    /**
     * Reports whether any part matches for elem, using plain matching and ignoring the condition
     * flags.
     */
    public boolean evaluate(GeneratorContext generator, ElementNode elem) 
        throws GeneratorException {

        // The result says whether a scope was entered, which must be exited before every return.
        boolean switchedElement = generator.switchElement(elem);

        if (outputChecker != null) {
            int activeSection = checkOutput(generator);
            // A non-zero output check short-circuits: positive counts as matched and negative as
            // not matched.
            if (activeSection != 0) {
                if (switchedElement) {
                    generator.exitScope();
                }
                return (activeSection > 0);
            }
        }

        boolean matched = false;

        if (initExpr != null) {
            runInit(generator);
        }

        StepNode baseStep = generator.currentState; 
        StepNode workStep;

        int requiredType = getKind();
        if (requiredType != baseStep.getType()
        &&  baseStep.accepts(requiredType)) {
            workStep = createNode(generator, baseStep);
            generator.enterScope();
            generator.setState(workStep);
        }
        else {
            workStep = baseStep;
        }

        // With alternates, the header or footer alone counts as a match; the footer is tried only
        // if the header fails, and the body only if both fail.
        if (hasAlternates) {
            matched = workStep.applyMatches(secondaryExpr) 
                || workStep.applyMatches(tertiaryExpr);
        }
        
        if (!matched) {
            matched = workStep.applyMatches(primaryExpr);
        }
        
        if (workStep != baseStep) {
            workStep.finish();
            generator.exitScope();
        }

        // The else part is applied on the base step after the work step is exited, so it sees the
        // outer state.
        if (!matched) {
            matched = baseStep.applyMatches(fallbackExpr);
        }

        if (finishExpr != null) {
            runFinish(generator);
        }

        if (switchedElement) {
            generator.exitScope();
        }

        return matched;
    }

    /**
     * stateNode requests a deeper pass; it is forced on for tracked sections and cleared once any
     * part matches, so later parts no longer get that pass.
     */
    public boolean evaluateWith(
            GeneratorContext generator, 
            ElementNode elem,
            boolean stateNode) 
            throws GeneratorException {
    
        if (isTracked()) {
            stateNode = true;
        }

        boolean matched = false;
        
        boolean switchedElement = generator.switchElement(elem);

        if (initExpr != null) {
            runInit(generator);
        }

        StepNode baseStep = generator.currentState; 
        StepNode workStep;

        int requiredType = getKind();
        if (requiredType != baseStep.getType()
        &&  baseStep.accepts(requiredType)) {
            workStep = createNode(generator, baseStep);
            generator.enterScope();
            generator.setState(workStep);
            workStep.prepare();
        }
        else {
            workStep = baseStep;
        }
        
        // Any flagged part other than the body forces a deep search; e.g. conditionFlags 4 gives 4
        // & ~1 = 4, so deepSearch is true even when stateNode is false.
        boolean deepSearch = stateNode || (conditionFlags & ~1) != 0;  

        if (0 != (conditionFlags & 1)) {
            if (workStep.applyAll(primaryExpr, deepSearch)) {
                matched = true;
                stateNode = false;
            }
        }
        else if (deepSearch) {
            // Mode is 0 during the match and set to 1 afterwards, whatever it was before.
            generator.mode = 0;
            if (workStep.applyMatches(primaryExpr)) {
                matched = true;
                stateNode = false;
            }
            generator.mode = 1;
        }
        
        if (0 != (conditionFlags & 2)) {
            // A flagged header is applied only when the body matched or alternates are on.
            if (matched || hasAlternates) {
                if (workStep.applyAll(secondaryExpr, stateNode)) {
                    matched = true;
                    stateNode = false;
                }
            }
        }
        else if (stateNode) {
            // An unflagged header is checked only while no part has matched yet, and only with
            // alternates on.
            if (secondaryExpr != null && hasAlternates) {
                generator.mode = 0;
                if (workStep.applyMatches(secondaryExpr)) {
                    matched = true;
                    stateNode = false;
                }
                generator.mode = 1;
            }
        }
        
        if (0 != (conditionFlags & 4)) {
            if (matched || hasAlternates) {
                if (workStep.applyAll(tertiaryExpr, stateNode)) {
                    matched = true;
                    stateNode = false;
                }
            }
        }
        else if (stateNode) {
            if (tertiaryExpr != null && hasAlternates) {
                generator.mode = 0;
                if (workStep.applyMatches(tertiaryExpr)) {
                    matched = true;
                    stateNode = false;
                }
                generator.mode = 1;
            }
        }
            
        if (workStep != baseStep) {
            // The work step itself may report a final match before it is finished.
            if (workStep.checkFinal(stateNode)) {
                matched = true;
                stateNode = false;
            }
            workStep.finish();
            generator.exitScope();
        }

        // The else part is considered only when nothing else matched; unflagged, it is checked
        // only while stateNode is still set.
        if (!matched && fallbackExpr != null) {
            if (0 != (conditionFlags & 8)) {
                matched = baseStep.applyAll(fallbackExpr, stateNode);
            }
            else if (stateNode) {
                generator.mode = 0;
                matched = baseStep.applyMatches(fallbackExpr);
                generator.mode = 1;
            }
        }
    
        if (matched && isTracked()) {
            updateTracking(generator, false);
        }

        if (finishExpr != null) {
            runFinish(generator);
        }

        if (switchedElement) {
            generator.exitScope();
        }

        return matched;
    }

    /**
     * count is a bit-OR of countApplied results, so it is zero only if every call returned zero.
     */
    public int emit(GeneratorContext generator) 
        throws GeneratorException {

        int count = 0;
        
        if (initExpr != null) {
            runInit(generator);
        }

        StepNode baseStep = generator.currentState;
        StepNode workStep;

        int elemType = getKind();
        if (elemType != baseStep.getType()
        &&  baseStep.accepts(elemType)) {
            workStep = createNode(generator, baseStep);
            generator.enterScope();
            generator.setState(workStep);
            workStep.begin();
        }
        else {
            workStep = baseStep;
        }

        if (secondaryExpr != null) {
            if (hasAlternates) {
                count |= workStep.countApplied(secondaryExpr);
            }
            else {
                // Without alternates, the header is emitted only if the body matches under mode 0;
                // mode is left at 2 in both branches.
                generator.mode = 0;
                if (workStep.applyMatches(primaryExpr)) {
                    generator.mode = 2;
                    count |= workStep.countApplied(secondaryExpr);
                }
                else {
                    generator.mode = 2;
                }
            }
        }
        
        count |= workStep.countApplied(primaryExpr);

        // The footer needs earlier output or alternates; e.g. with no alternates, a header and
        // body both counting 0 skip it.
        if (tertiaryExpr != null && (count != 0 || hasAlternates)) {
            count |= workStep.countApplied(tertiaryExpr);
        }
        
        if (workStep != baseStep) {
            workStep.end();
            workStep.finish();
            generator.exitScope();
        }
        
        // The else part is emitted on the base step only when nothing else counted.
        if (count == 0) {
            count |= baseStep.countApplied(fallbackExpr);
        }

        if (finishExpr != null) {
            runFinish(generator);
        }

        return count;
    }    
         
}
