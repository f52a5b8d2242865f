package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.CollapsibleGroup;
import com.syrenix.template.Section;

/**
 * Renders the body, header, footer and else groups of a section.
 */

class RuleMatcher extends TransformRenderer
{
    /* init procedure */
    protected void initialize()
        throws GeneratorException
    {
    super.initialize();

        // Initialize the appropriate rules
        primaryRule = section.getBody();
        secondaryRule = section.peekHeader();
        tertiaryRule = section.peekFooter();
        fallbackRule = section.peekElse();

        useExtendedRules = section.getAlwaysProcHeaderFooter();

        // ruleMask bits: 0x1 body, 0x2 header, 0x4 footer, 0x8 else. A bit is set only when that
        // group has enabled children.
        ruleMask = 0;

        if (hasEnabledChildren(primaryRule))
            ruleMask |= 0x1;

        if (hasEnabledChildren(secondaryRule))
            ruleMask |= 0x2;

        if (hasEnabledChildren(tertiaryRule))
             ruleMask |= 0x4;

        if (hasEnabledChildren(fallbackRule))
             ruleMask |= 0x8;

        // Any group with enabled children marks the renderer as having formulas.
        if (ruleMask != 0)
            hasFormulas = true;
    }


    /* Public methods */
    /****************/

    // Match rules for current node
    public boolean matches(GeneratorContextImpl ictx, GOMElementImpl current)
        throws GeneratorException
    {
    // enterNode reports whether it opened a scope. Every return path must close that scope when it
    // did.
    boolean created = ictx.enterNode(current);

        // Check if condition allows evaluation
        if (checkerExpr != null)
            {
            int checker = getCheckerValue(ictx);

            // A nonzero checker decides without processing: positive means true and negative means
            // false. Zero continues.
            if (checker != 0)
                {
                // Close scope created for entering node
                if (created)
                    ictx.endScope();

                return (checker > 0);
            }
        }

    // Run initialization, if exists
    boolean result = false;

        if (initExpr != null)
            runInit(ictx);

    LayoutBox context, childrenLO;

    // Create new main element for target, if required
    context = ictx.currentFrame;

    int targetType = getElementType();

        // A child frame is created only when the target kind differs from the current frame's kind
        // and the frame accepts it. That frame is scoped, and it is reset before the method
        // leaves.
        if (targetType != context.getKind() && context.accepts(targetType))
            {
            childrenLO = createElementFor(ictx, context);
            ictx.beginScope();
            ictx.setFrame(childrenLO);
        }
        else
          childrenLO = context;

        // If extended rules enabled, process them
        if (useExtendedRules)
            {
            // The footer is tried only when the header produced nothing.
            result = childrenLO.tryLayoutItems(secondaryRule)
                 || childrenLO.tryLayoutItems(tertiaryRule);
        }

        // Process basic rule, if none of extended rules succeeded on current node
        if (!result)
            result = childrenLO.tryLayoutItems(primaryRule);

        // The child frame is closed before the else group, so the else group is laid out in the
        // outer frame.
        if (context != childrenLO)
            {
            childrenLO.reset();
            ictx.endScope();
        }

        // If no initial selection succeeded, use fallback
        if (!result)
            result = context.tryLayoutItems(fallbackRule);

        if (finishExpr != null) // Run finalization
            runFinish(ictx);

        // End the scope created for entering node
        if (created)
            ictx.endScope();

        return result;
    } // matches


    // Apply element-flag to the different child layouts
    public boolean evaluateRepeat(GeneratorContextImpl ictx, GOMElementImpl current, boolean flag)
        throws GeneratorException
    {
        // A first-only section always passes the flag as true.
        if (hasNodes())
            flag = true;

    boolean anyProcessed = false;
    LayoutBox context, childrenLO;

        // Begin the scope created for entering node
    boolean created = ictx.enterNode(current);

        // Run initialization, if exists
        if (initExpr != null)
            runInit(ictx);

    // Create new main element for target, if required
    context = ictx.currentFrame;

    int targetType = getElementType();

        if (targetType != context.getKind() && context.accepts(targetType))
            {
            childrenLO = createElementFor(ictx, context);
            ictx.beginScope();
            ictx.setFrame(childrenLO);

            childrenLO.startBlock();
        }
        else
          childrenLO = context;

        // The body receives true when the header, footer or else group has enabled children, even
        // if flag is false.
        boolean childrenFlag = flag
            || ((ruleMask & ~0x1) != 0);

        if ((ruleMask & 0x1) != 0)
        {
        if (childrenLO.layoutItems(primaryRule,
            childrenFlag))
            {
            anyProcessed = true;
            flag = false;
        }
        }
        else if (childrenFlag)
            {
            // A group without enabled children is only tried, in mode 0, and mode is then restored
            // to 1.
            ictx.mode = 0;

            if (childrenLO.tryLayoutItems(primaryRule))
                {
                anyProcessed = true;
                flag = false;
            }

            ictx.mode = 1;
        }

        // The flag is cleared after the first group that produces output, so later groups receive
        // false.
        if ((ruleMask & 0x2) != 0)
        {
        // If extended rules enabled, process them
        if (anyProcessed || useExtendedRules)
        if (childrenLO.layoutItems(secondaryRule,
            flag))
            {
            anyProcessed = true;
            flag = false;
            }
        }
        else if (flag && secondaryRule != null && useExtendedRules)
            {
            ictx.mode = 0;

            if (childrenLO.tryLayoutItems(secondaryRule))
                {
                anyProcessed = true;
                flag = false;
            }

            ictx.mode = 1;
        }

        if ((ruleMask & 0x4) != 0)
        {
        if (anyProcessed || useExtendedRules)
        if (childrenLO.layoutItems(tertiaryRule,
            flag))
            {
            anyProcessed = true;
            flag = false;
            }
        }
        else if (flag && tertiaryRule != null && useExtendedRules)
            {
        ictx.mode = 0;

        if (childrenLO.tryLayoutItems(tertiaryRule))
            {
            anyProcessed = true;
            flag = false;
        }

        ictx.mode = 1;
        }

        // Flushing the new child frame also counts as processed output.
        if (childrenLO != context && childrenLO.flush(flag))
            {
            anyProcessed = true;
            flag = false;
        }

        if (context != childrenLO)
            {
            childrenLO.reset();

            // Removes the scope created for current element
            ictx.endScope();
        }

    // If no initial selection succeeded, use fallback
        if (!anyProcessed && fallbackRule != null)
            {
            // The else group runs only when nothing else produced output, and it uses the outer
            // frame.
            if ((ruleMask & 0x8) != 0)
                anyProcessed = context.layoutItems(fallbackRule, flag);
            else if (flag)
                {
                ictx.mode = 0;
                anyProcessed = context.tryLayoutItems(fallbackRule);
                ictx.mode = 1;
        }
        }

        // by4ThisInstance is called only after a first-only section actually produced output.
        if (anyProcessed && hasNodes())
            fillMissingKeys(ictx, false);

        // Run finalization
        if (finishExpr != null)
            runFinish(ictx);

        // End the scope created for entering node
        if (created)
            ictx.endScope();

        return anyProcessed;
    } // matchesWithFlag()


    /**
     * Returns the OR of the flags that applyItems reports for the groups used.
     */
    public int resolveFlags(GeneratorContextImpl ictx)
        throws GeneratorException
    {
    int result = 0;

        // Run initialization, if exists
        if (initExpr != null)
            runInit(ictx);

    LayoutBox context, childrenLO;

    // Create new main element for target, if required
    context = ictx.currentFrame;

    int targetType = getElementType();

        if (targetType != context.getKind() && context.accepts(targetType))
            {
            childrenLO = createElementFor(ictx, context);
            ictx.beginScope();
            ictx.setFrame(childrenLO);

            childrenLO.beforeChildren();
        }
        else
          childrenLO = context;

        // Without extended rules, the header's flags count only when a mode-0 trial of the body
        // succeeds. Mode is left at 2 either way.
        if (secondaryRule != null)
            if (useExtendedRules)
                result |= childrenLO.applyItems(secondaryRule);
            else {
                ictx.mode = 0;

                if (childrenLO.tryLayoutItems(primaryRule))
                    {
                    ictx.mode = 2;
                    result |= childrenLO.applyItems(secondaryRule);
                }
                else
                    ictx.mode = 2;
        }

        result |= childrenLO.applyItems(primaryRule);

        // The footer is applied when some flag is already set or extended rules are on.
        if (tertiaryRule != null && !(result == 0 && !useExtendedRules))
            result |= childrenLO.applyItems(tertiaryRule);

        // Finish the children block
        if (context != childrenLO)
            {
            childrenLO.finish();
            childrenLO.reset();

            // Removes the scope created for current element
            ictx.endScope();
        }

        // The else group applies only when no flags were set, and it uses the outer frame.
        if (result == 0)
            result |= context.applyItems(fallbackRule);

        // Run finalization
        if (finishExpr != null)
            runFinish(ictx);

        return result;
    } // resolveFlags


    /* Private methods */
    /*******************/
    protected int ruleMask = 0;

    protected Section section; // owner
    protected CollapsibleGroup primaryRule; // body
    protected CollapsibleGroup tertiaryRule; // footer
    protected CollapsibleGroup secondaryRule; // header
    protected CollapsibleGroup fallbackRule; // else

    protected boolean useExtendedRules;

    /* constructor */
    RuleMatcher(KitGenerator owner, Section userModel)
    {
        super(owner, userModel);
        this.section = userModel;
    }
} // RuleMatcher
