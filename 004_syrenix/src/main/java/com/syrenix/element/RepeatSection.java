/*
 * Models a loop element whose content lives in a body group that always exists, plus optional
 * header, footer and else groups that each getter creates lazily. Removing an optional group
 * through contains or a stash method moves it into a spare field instead of discarding it. The
 * next getter call reactivates that group with its content intact, while a setter replaces both
 * the active and the spare group. Only active groups take part in the tree: getChildren,
 * isSpecial, handleEvent, resolve and writeContent visit the body and each non-null active
 * section. readField fills the groups, flags and step expression from tokens, and writeBody writes
 * them back only when they differ from their defaults.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;

//
// Section (Group) for a loop.
// It can have the following sub-sections:
//   <header>
//   <body>
//   <footer>
//   <else>
//
public class RepeatSection extends BaseControl
{
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Local Data members

    private String /*Expr*/ stepExpr = StringUtils.EMPTY; // Written out only if non-blank
    /**
     * Each flag defaults to false, is read back from a token in readField and is written by
     * writeBody only when true, so an absent token and a false value round-trip the same way.
     */
    protected boolean firstItemOnly = false;
    private boolean untilFirstOutput = false;
    private boolean alwaysProcHdrFtr = false;
    //
    // The child sections; a stashed section is kept in its spare field
    //
    protected Group body = null;
    protected Group header = null;
    /**
     * For each optional section, the methods of this class keep at most one of the active field
     * and its spare non-null: stashing nulls the active field, and the getter and setter null the
     * spare.
     */
    private Group headerSpare = null;
    protected Group footer = null;
    private Group footerSpare = null;
    protected Group elseSection = null;
    private Group elseSpare = null;


    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Public - Construction

    public RepeatSection() {
        // The body is built through the overridable createBody, so a subclass can supply its own
        // body group; the rest of the class dereferences body without a null check, so it must
        // stay non-null.
        body = createBody();
    }

    /**
     * Makes a deep copy: every group is duplicated with copyFor(this), so the copies belong to the
     * new loop rather than to the source.
     */
    protected RepeatSection(RepeatSection src)
    //-----------------------------------------------
    {
        super(src);
        stepExpr = src.stepExpr;
        firstItemOnly = src.firstItemOnly;
        untilFirstOutput = src.untilFirstOutput;
        alwaysProcHdrFtr = src.alwaysProcHdrFtr;

        body = (Group) src.body.copyFor(this);
        // One branch per section is enough because an active section and its spare are not both
        // set; a stashed section is copied into the spare field, so it stays stashed in the copy.
        if (src.header != null) header = (Group) src.header.copyFor(this);
        else if (src.headerSpare != null) headerSpare = (Group) src.headerSpare.copyFor(this);
        if (src.footer != null) footer = (Group) src.footer.copyFor(this);
        else if (src.footerSpare != null) footerSpare = (Group) src.footerSpare.copyFor(this);
        if (src.elseSection != null) elseSection = (Group) src.elseSection.copyFor(this);
        else if (src.elseSpare != null) elseSpare = (Group) src.elseSpare.copyFor(this);
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Accessor Member functions

    public final boolean getFirstItemOnly() {
        return firstItemOnly;
    }

    public final void setFirstItemOnly(boolean firstItemOnly) {
        this.firstItemOnly = firstItemOnly;
    }

    public final boolean isUntilFirstOutput() {
        return untilFirstOutput;
    }

    public final void setUntilFirstOutput(boolean on) {
        this.untilFirstOutput = on;
    }

    public final boolean isAlwaysProcHdrFtr() {
        return alwaysProcHdrFtr;
    }

    public final void setAlwaysProcHdrFtr(boolean on) {
        this.alwaysProcHdrFtr = on;
    }

    public final String getStepExpr() {
        return stepExpr;
    }

    public final void setStepExpr(String expr) {
        this.stepExpr = expr;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------

    protected Group createBody() {
        // Body group framed by <BODY> and </BODY>; BodySection remaps the depth it reports.
        return new BodySection(this); //<BODY>...</BODY>
    }

    public final Group getBody() {
        return body;
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    //header: getHeader/stashHeader/peekHeader; a stashed header is reused by getHeader

    public final Group getHeader()
    //-------------------------------------------
    {
        // Lazily activates the header: a previously stashed header is reused with its content,
        // otherwise an empty HeaderSection is created, and in both cases the spare is cleared.
        // Example: stashHeader followed by getHeader returns the same group object.
        if (header == null) {
            header = (headerSpare != null ? headerSpare : new HeaderSection(this)); //<HEADER>..</HEADER>
            headerSpare = null;
        }
        return header;
    }

    /**
     * Does nothing when there is no active header. The stashed header keeps its content but is
     * left out of getChildren, isSpecial, handleEvent, resolve and writeContent.
     */
    public final void stashHeader() {
        // Calling it twice is harmless: the second call finds header null and leaves the existing
        // spare untouched, so the stashed content is not lost.
        if (header != null) {
            headerSpare = header;
            header = null;
        }
    }

    public final boolean hasHeader() {
        return (header != null);
    }

    /**
     * Unlike getHeader, it returns null instead of creating or reviving a header, so it inspects
     * without side effects.
     */
    public final Group peekHeader() {
        return header;
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // setHeader: Replaces the active header and drops the stashed one

    public final void setHeader(Group newHdr)
    //---------------------------------------------
    {
        // The parent is set before notifyResolved and the event, so the new section is already
        // attached to this loop when they run. getTemplate() must be available because the event
        // carries the template version boxed as its argument. Any stashed header is dropped for
        // good.
        newHdr.setParent(this);
        this.header = newHdr;
        this.headerSpare = null;
        newHdr.notifyResolved();
        newHdr.dispatchEvent(8, ArrayUtil.boxInt(getTemplate().getVersion()));
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    //footer: getFooter/stashFooter/peekFooter

    public final Group getFooter()
    //-------------------------------------------
    {
        // Same lazy activation as getHeader: a stashed footer is revived, otherwise a new
        // FooterSection is made, and the spare is cleared.
        if (footer == null) {
            footer = (footerSpare != null ? footerSpare : new FooterSection(this)); //<FOOTER>..</FOOTER>
            footerSpare = null;
        }
        return footer;
    }

    public final void stashFooter() {
        // Same as stashHeader for the footer; a second call keeps the existing spare.
        if (footer != null) {
            footerSpare = footer;
            footer = null;
        }
    }

    public final boolean hasFooter() {
        return (footer != null);
    }

    public final Group peekFooter() {
        return footer;
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // setFooter: Replaces the active footer and drops the stashed one

    public final void setFooter(Group newFtr)
    //---------------------------------------------
    {
        // Same steps as setHeader: attach to this loop, drop any stashed footer, then notify with
        // the template version.
        newFtr.setParent(this);
        this.footer = newFtr;
        this.footerSpare = null;
        newFtr.notifyResolved();
        newFtr.dispatchEvent(8, ArrayUtil.boxInt(getTemplate().getVersion()));
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------
    //elseSection: getElse/stashElse/peekElse

    public final Group getElse()
    //-------------------------------------------
    {
        if (elseSection == null) {
            // Same lazy activation for the else section: a stashed one is revived, otherwise a new
            // ElseSection is made.
            elseSection = (elseSpare != null ? elseSpare : new ElseSection(this));
            elseSpare = null;
        }
        return elseSection;
    }

    public final void stashElse() {
        // Same as stashHeader for the else section.
        if (elseSection != null) {
            elseSpare = elseSection;
            elseSection = null;
        }
    }

    public final boolean hasElse() {
        return (elseSection != null);
    }

    public final Group peekElse() {
        return elseSection;
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // setElse: Replaces the active else section and drops the stashed one

    public final void setElse(Group newElse)
    //---------------------------------------------
    {
        // Same steps as setHeader, applied to the else section.
        newElse.setParent(this);
        this.elseSection = newElse;
        this.elseSpare = null;
        newElse.notifyResolved();
        newElse.dispatchEvent(8, ArrayUtil.boxInt(getTemplate().getVersion()));
    }

//----------------------------------------------------------------------------------------------------------------------------------------------
// isSpecial : Tells if the body or any present header/footer/else section has a field child.
// Returns       : boolean

    boolean isSpecial() {
        // Stashed sections are ignored, so stashing the only section that has a field child turns
        // the result false.
        return (body.hasFieldChild() ||
                (header != null && header.hasFieldChild()) ||
                (footer != null && footer.hasFieldChild()) ||
                (elseSection != null && elseSection.hasFieldChild())
        );
    }

    public int getTypeId() {
        return 8;
    }

    //----------------------------------------------------------------------------------------------------------------------
    public Enumeration getChildren() {
        // Order matters to callers walking the tree: the header group comes first, then the body's
        // own children spliced in one by one (the body group itself is not listed), then the
        // footer and the else section. Stashed sections are omitted.
        ObjectList list = new ObjectList();
        if (header != null) list.add(header);
        list.addAllFrom(body.getChildList());
        if (footer != null) list.add(footer);
        if (elseSection != null) list.add(elseSection);
        return list.elements();
    }



    //----------------------------------------------------------------------------------------------------------------------------------------------
    // contains  : Stashes the section if it is the header/footer/else, otherwise delegates to the body.
    // Returns true if the section was found.

    public boolean contains(SectionType section) // Group
    //---------------------------------------------
    {
        // A match on an optional section stashes that section as a side effect. The == comparison
        // means only that exact group object matches. Any other section is searched for inside the
        // body, and the body's answer is returned.
        if (section == null) return (false);

        if (header == section) { // header
            stashHeader();
            return (true);
        }
        if (footer == section) { // footer
            stashFooter();
            return (true);
        }
        if (elseSection == section) { // else
            stashElse();
            return (true);
        }
        return body.contains(section);
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Interface Element API

    public int getKind() {
        return KIND_FOLDER_SECTION;
    }

    public TemplateComponent copy() {
        return new RepeatSection(this);
    }


    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Public -  Querying API

    public int[] getTypes(int index) {
        // Indexes the static childMasks table, whose valid indexes are 0 to 20; any other index
        // throws ArrayIndexOutOfBoundsException. Example: getTypes(2) returns
        // ElementType.LIST_ITEM_DELIM_TYPES.
        return childMasks[index];
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------
    // Child type sets returned by getTypes(), one per index

    private static final int[][] childMasks =
            {
                    ElementType.ROOT_TYPES,
                    ElementType.PROC_TYPES,
                    ElementType.LIST_ITEM_DELIM_TYPES,
                    ElementType.ROOT_TYPES,
                    ElementType.ROOT_TYPES,

                    ElementType.ROOT_TYPES,
                    ElementType.ROOT_TYPES,
                    ElementType.ROOT_TYPES,
                    ElementType.TEXT_TYPES,
                    ElementType.TEXT_PAR_TYPES,
                    ElementType.TEXT_PAR_TYPES,
                    ElementType.TABLE_ROWS_TYPES,
                    ElementType.TABLE_ROWS_TYPES,

                    ElementType.ROOT_TYPES,
                    ElementType.ROOT_TYPES,
                    ElementType.LIST_ITEM_OR_ITEMS,
                    ElementType.ROOT_TYPES,

                    ElementType.LIST_ITEM_DELIM_OR_ITEMS,
                    ElementType.ROOT_TYPES,
                    ElementType.ROOT_TYPES,
                    ElementType.ROOT_TYPES,
                }; // EOF childMasks

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Notifications

    public void handleEvent(int kind, Object[] args)
    //---------------------------------------------------------
    {
        // An event of kind 8 whose first argument is 2 stashes all three optional sections when
        // getRowCount() equals ElementType.PROC. This happens before propagation, so the stashed
        // sections receive neither this event nor later ones. The cast assumes args[0] is an
        // Integer whenever kind is 8.
        if (kind == 8 && ((Integer) args[0]).intValue() == 2) {
            if (getRowCount() == ElementType.PROC) {
                stashHeader();
                stashFooter();
                stashElse();
            }
        }

        // The base class, the body and each remaining active section then get the same event, in
        // that order.
        super.handleEvent(kind, args);

        body.handleEvent(kind, args);

        if (header != null)
            header.handleEvent(kind, args);
        if (footer != null)
            footer.handleEvent(kind, args);
        if (elseSection != null)
            elseSection.handleEvent(kind, args);

    } // handleEvent


    //----------------------------------------------------------------------------------------------------------------------------------------------
    // resolve

    public void resolve() throws SyreNixException {
        // Resolves the base element first, then the body and any active sections; stashed sections
        // stay unresolved until they are reactivated and resolved again.
        super.resolve();

        body.resolve();
        if (header != null)
            header.resolve();
        if (footer != null)
            footer.resolve();
        if (elseSection != null)
            elseSection.resolve();
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // Input/Output

//----------------------------------------------------------------------------------------------------------------------------------------------
// readField - Reads the body/header/footer/else sections and the loop's own fields

    public boolean readField(int tokenType, TemplateTokenizer tokenizer) throws TemplateException, IOException
    //------------------------------------------------------------------------------------------------------------
    {
        // A recognised token is consumed here and answered with true. Section tokens go through
        // the lazy getters, so a header, footer or else token revives a stashed section or creates
        // a new one. Any other token is passed to the base class, whose answer is returned.
        switch (tokenType) {
            case 1781123104:
                body.readChildren(tokenizer);
                break;
            case -1292271723:
                getHeader().readChildren(tokenizer);
                break;
            case 1527385671:
                getFooter().readChildren(tokenizer);
                break;
            case 1783818089:
                getElse().readChildren(tokenizer);
                break;

            case -134231160:
                stepExpr = tokenizer.readExpression();
                break;
            case 814630129:
                untilFirstOutput = tokenizer.readOptionalBoolean();
                break;
            case -1991036311:
                firstItemOnly = tokenizer.readOptionalBoolean();
                break;
            // Two distinct token values both set alwaysProcHdrFtr, while writeBody always writes
            // it under ALWAYS_PROC_HDRFTR.
            case -494936697:
            case 1080019996:
                alwaysProcHdrFtr = tokenizer.readOptionalBoolean();
                break;

            default:
                return (super.readField(tokenType, tokenizer));
        }
        return (true);
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------
    // writeBody

    protected void writeBody(TemplateDumpWriter out) {
        super.writeBody(out);

        // A blank step expression is left out entirely, so on reading the dump back stepExpr keeps
        // its empty default.
        if (StringUtils.isNotBlank(stepExpr))
            out.writeQuoted(stepExpr, "STEP_EXPR");
        if (firstItemOnly)
            out.writeBoolean(firstItemOnly, "FIRST_ITEM_ONLY");
        if (untilFirstOutput)
            out.writeBoolean(untilFirstOutput, "UNTIL_FIRST_OUTPUT");
        if (alwaysProcHdrFtr)
            out.writeBoolean(alwaysProcHdrFtr, "ALWAYS_PROC_HDRFTR");
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    // writeContent: Writes the body (if not empty), then the present header/footer/else sections

    protected void writeContent(TemplateDumpWriter out)
    //-------------------------------------------------------
    {
        // An empty body is skipped. The body is written before the header, although getChildren
        // lists the header first. Stashed sections are not written, so they do not appear in the
        // dump.
        if (body.childCount() > 0)
            body.writeHtml(out);
        if (header != null)
            header.writeHtml(out);
        if (footer != null)
            footer.writeHtml(out);
        if (elseSection != null)
            elseSection.writeHtml(out);

    } // writeContent

//----------------------------------------------------------------------------------------------------------------------------------------------
// ==>> Section sub-classes of the loop element
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// <BODY>  ... </BODY>
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected static class BodySection extends Group {
        public BodySection(RepeatSection parent) {
            super(parent, "<BODY>", "</BODY>", -1175409847);
        }

        public BodySection(RepeatSection parent, BodySection src) {
            super(parent, src);
        }

        /**
         * Casts the new parent to RepeatSection, so this can only copy onto a loop; any other
         * parent type throws ClassCastException. The three other sections follow the same rule.
         */
        public ContainerElement copyFor(TemplateParseContext parent) {
            return new BodySection((RepeatSection) parent, this);
        }

        /**
         * Remaps the depth reported by Group. Example: a base depth of 5 is reported as 15, while
         * a depth of 3 passes through unchanged as 3.
         */
        public int getDepth() {
            int level = super.getDepth();

            switch (level) {
                case 4:
                    level = 11;
                    break;
                case 5:
                    level = 15;
                    break;
                case 6:
                    level = 17;
                    break;
            }
            return level;
        }

    } // EOF BodySection class
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final class HeaderSection extends Group {
        public HeaderSection(RepeatSection parent) {
            // Passes 4 to the Group constructor, where the footer passes 5 and the else section 6;
            // the body uses a constructor without this value.
            super(parent, 4, "<HEADER>", "</HEADER>", 747912318);
        }

        private HeaderSection(RepeatSection parent, HeaderSection src) {
            super(parent, src);
        }

        public ContainerElement copyFor(TemplateParseContext parent) {
            return new HeaderSection((RepeatSection) parent, this);
        }

        public int getDepth() {
            // Maps depth 4 to 9 and both 5 and 6 to 2; any other depth is returned from a second
            // call to super.getDepth().
            switch (super.getDepth()) {
                case 4:
                    return (9);
                case 5:
                case 6:
                    return (2);
            }
            return (super.getDepth());
        }

    } // EOF HeaderSection class
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final class FooterSection extends Group {
        public FooterSection(RepeatSection parent) {
            super(parent, 5, "<FOOTER>", "</FOOTER>", -727397584);
        }

        private FooterSection(RepeatSection parent, FooterSection src) {
            super(parent, src);
        }

        public ContainerElement copyFor(TemplateParseContext parent) {
            return new FooterSection((RepeatSection) parent, this);
        }

        public int getDepth() {
            // Same pattern as the header, except that depth 4 becomes 10.
            switch (super.getDepth()) {
                case 4:
                    return (10);
                case 5:
                case 6:
                    return (2);
            }
            return (super.getDepth());
        }

    } // EOF Footer Section class
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final class ElseSection extends Group {
        public ElseSection(RepeatSection parent) {
            super(parent, 6, "<ELSE>", "</ELSE>", -1172714862);
        }

        private ElseSection(RepeatSection parent, ElseSection src) {
            super(parent, src);
        }

        public ContainerElement copyFor(TemplateParseContext parent) {
            return new ElseSection((RepeatSection) parent, this);
        }

        public int getDepth() {
            // Depths 4, 5 and 6 all map to 2; any other value is returned as the base class gives
            // it.
            switch (super.getDepth()) {
                case 4:
                    return (2);
                case 5:
                case 6:
                    return (2);
            }
            return (super.getDepth());
        }

    } // EOF Else section class     ******************************
} // EOF RepeatSection


// EOF RepeatSection.java
