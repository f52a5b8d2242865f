package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.app.StringUtil;
import com.syrenix.element.FieldElement;
import com.syrenix.element.ItemSet;
import com.syrenix.output.generator.AbstractGenerator;
import com.syrenix.output.generator.DocumentContext;
import com.syrenix.output.generator.GeneratorState;
import com.syrenix.output.generator.OutputItem;
import com.syrenix.output.generator.StyleDefinition;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * RTF document generator.
 */
public final class RtfGenerator extends AbstractGenerator {
    /////////////////////////////// instance variables ////////////////////////

    // current state
    RtfState state;

    // section break with header/footer info
    private SectionBreak headerFooter;

    /////////////////////////////// constructors //////////////////////////////

    /**
     * Construct generator.
     * @param document_ document context.
     * @param settings_ generation settings.
     * @param thread_ generation thread index.
     */
    RtfGenerator(final DocumentContext document_,
        final RtfSettings settings_, final int thread_) {
        super(document_, settings_, thread_);
    } // constructor

    ////////////////////////////// protected methods //////////////////////////

    @Override
    protected void setState(final GeneratorState state_) {
        // The base class gets the state first, and the typed field then refers to the same object.
        // Any state that is not an RtfState fails this cast.
        super.setState(state_);

        // record state
        this.state = (RtfState)state_;
    } // setState

    /**
     * The order matters: writeRtfHeader opens the "{\rtf1" group that writeEpilog closes, so the
     * info and page setup lines land inside that group, after the header tables.
     */
    @Override
    protected void writeProlog() throws GeneratorException {
        // emit RTF header
        writeRtfHeader();

        // emit document info
        writeInfo();

        // emit page setup info
        writePageSetup();
    } // writeProlog

    @Override
    protected void writeBody() throws GeneratorException {
        // pass page item set to font table
        this.state.fontTable.addFonts(this.itemSet);

        // create section break for top level items
        this.headerFooter = new SectionBreak(this.state);

        // emit header/footer, ignoring current nesting context
        final NestingContext nesting = this.state.nesting;
        // createHeader and createFooter each replace state.nesting with a fresh context. The saved
        // reference is put back below so top-level items keep the original nesting. A missing
        // header or footer is stored as an empty string, never null.
        this.headerFooter.header = this.hasHeader? this.createHeader(): StringUtil.EMPTY;
        this.headerFooter.footer = this.hasFooter? this.createFooter(): StringUtil.EMPTY;
        this.state.nesting = nesting;

        // emit top level items
        this.state.section = this.headerFooter;
        // The section must be set before the base writes items, so that those items pick up this
        // header and footer.
        super.writeBody();
    } // writeBody

    @Override
    protected void writeEpilog() throws GeneratorException {
        // emit final brace (to match the "{\rtf1" one)
        this.out.print("}");
    } // writeEpilog

    /**
     * The parent must be an RtfGenerator. Its headerFooter is the section that these items either
     * inherit or copy.
     */
    @Override
    protected int writeItems(final OutputItem[] items_)
        throws GeneratorException,IOException {
        int source_caret;

        // inherit section info from parent, or push new section if
        // header or footer is defined
        final SectionBreak savedSection =
            ((RtfGenerator)this.parent).headerFooter;
        final NestingContext nesting = this.state.nesting;
        // Since && binds tighter than ||, the section is inherited when there is no header and no
        // footer, when the nesting disallows sections, or while a header or footer is being
        // written. This means header content never opens a section of its own.
        if (!this.hasHeader && !this.hasFooter || !nesting.allowsSections() || this.state.inHeaderFooter) {
            // inherit current section
            this.headerFooter = savedSection;

            source_caret = super.writeItems(items_);
        } else {
            // nested elements get their own header/footer
            this.headerFooter = new SectionBreak(savedSection);

            // emit header/footer, ignoring current nesting context
            if (this.hasHeader) {
                // Unlike writeBody, an absent header or footer leaves the field as the
                // SectionBreak constructor set it from the parent section.
                this.headerFooter.header = this.createHeader();
            } // if
            if (this.hasFooter) {
                this.headerFooter.footer = this.createFooter();
            } // if
            // Restores the nesting that createHeader or createFooter replaced.
            this.state.nesting = nesting;

            // emit nested items
            this.state.section = this.headerFooter;
            source_caret = super.writeItems(items_);
            // Later sibling items go back to the parent's section.
            this.state.section = savedSection;
        } // if

        // return result of base output
        return source_caret;
    } // writeItems

    @Override
    protected GeneratorState createState() {
        return new RtfState(this);
    } // createState

    ////////////////////////////// public methods /////////////////////////////

    @Override
    public FieldElement createFieldElement() {
        return new RtfField(this);
    } // createFieldElement

    ////////////////////////////// private methods ////////////////////////////

    /**
     * Emit RTF header with all necessary resources.
     * @throws GeneratorException if fatal error occurs.
     */
    private void writeRtfHeader() throws GeneratorException {
        // output RTF1 header
        this.out.println("{\\rtf1\\ansi\\deflang1033\\deff0");

        // collect all styles in RTF format
        final Vector styles = new Vector();
        // Styles are formatted into a list first and printed only after the font and color tables,
        // which come before the stylesheet in the RTF header.
        for (final Enumeration all_styles = this.state.getStyles();
            all_styles.hasMoreElements(); ) {
            final StyleDefinition style = (StyleDefinition)all_styles.nextElement();

            // process styles by kind
            switch (style.getKind()) {
            // Kind 0 styles are written only when used or when includeUnusedStyles is set, and
            // kind 1 only when includeListStyles is set. Every other kind is never written. A
            // continue inside this switch moves to the next style without adding the current one.
            case 0:
                // skip unused styles unless all styles are included
                if (!this.state.options.includeUnusedStyles &&
                    !style.isUsed()) {
                    continue;
                } // if

                // output style definition
                styles.add(this.state.formatStyle(style));
                break;

            case 1:
                // output list style only if enabled
                if (!this.state.options.includeListStyles) {
                    continue;
                } // if

                // output list style
                styles.add(this.state.formatStyle(style));
                break;

            default:
                continue;
            } // switch
        } // for

        // output global tables
        this.state.fontTable.write(this.out);
        this.state.colorTable.writeTo(this.out);

        // output stylesheet
        this.out.println("{\\stylesheet");
        for (final Enumeration all_styles = styles.elements();
            all_styles.hasMoreElements(); ) {
            // output RTF for style definition
            this.out.println((String)all_styles.nextElement());
        } // for
        // Closes the stylesheet group; the output of writeTables follows it.
        this.out.println("}");

        // output remaining document tables
        this.state.writeTables(this.out);
    } // writeRtfHeader

    /**
     * Emit RTF document information.
     * @throws GeneratorException if fatal error occurs.
     */
    private void writeInfo() throws GeneratorException {
        // The title group is written only for a non-empty title, but the comment group is always
        // written, even when empty. getTitle must not return null.
        final StringBuffer info = new StringBuffer();

        info.append("{\\info");

        // output title
        final String title = this.getTitle();
        if (title.length() > 0) {
            // output title
            StringUtil.appendFormat(info,
                "{\\title %1%}", RtfSettings.escapeText(title));
        } // if

        // output user comment
        StringUtil.appendFormat(info,
            "{\\comment %1%}", RtfSettings.escapeText(this.state.getComment()));

        // output creation time
        final Calendar now = new GregorianCalendar();
        // Uses the local time at the moment the prolog is written. Numbers are not zero padded, so
        // 9:05:07 in March gives \mo3 and \hr9\min5\sec7.
        StringUtil.appendFormatArray(info,
            "{\\creatim\\yr%1%\\mo%2%\\dy%3%\\hr%4%\\min%5%\\sec%6%}",
            new String[] {
            String.valueOf(now.get(Calendar.YEAR)),
            String.valueOf(now.get(Calendar.MONTH) + 1), // month is 0-based
            String.valueOf(now.get(Calendar.DAY_OF_MONTH)),
            String.valueOf(now.get(Calendar.HOUR_OF_DAY)),
            String.valueOf(now.get(Calendar.MINUTE)),
            String.valueOf(now.get(Calendar.SECOND))
        } );

        // close RTF info block
        info.append('}');

        // output formatted info
        this.out.println(info.toString());
    } // writeInfo

    /**
     * Emit RTF page setup information.
     */
    private void writePageSetup() {
        // get global page setup item set
        final ItemSet pageSet = this.itemSet;
        // The paper size value is used directly as an index into PAPER_SIZE_CODES and must lie
        // within that array. Width, height and margins are written as the raw integers from the
        // item set.
        final StringBuffer setup = new StringBuffer();

        // get page size
        setup.append("\\psz").append(
            RtfTables.PAPER_SIZE_CODES[pageSet.getInt(221249537)]);
        setup.append("\\paperw").append(
            String.valueOf(pageSet.getInt(221249538)));
        setup.append("\\paperh").append(
            String.valueOf(pageSet.getInt(221249539)));

        // produce landscape info if necessary
        if (pageSet.getInt(221249540) == 1) {
            // Only the value 1 selects landscape.
            setup.append("\\landscape");
        } // if

        // get page margins
        setup.append("\\margl").append(String.valueOf(pageSet.getInt(
            222363649)));
        setup.append("\\margr").append(String.valueOf(pageSet.getInt(
            222363650)));
        setup.append("\\margt").append(String.valueOf(pageSet.getInt(
            222363651)));
        setup.append("\\margb").append(String.valueOf(pageSet.getInt(
            222363652)));

        // check for mirror margins
        if (pageSet.getFlag(222363656)) {
           setup.append("\\margmirror");
        } // if

        // add template with style sheet if necessary
        if (((RtfSettings)this.settings).templatePath != null) {
            // Backslashes in the path are doubled because a single backslash starts an RTF control
            // word; a\b becomes a\\b.
            StringUtil.appendFormat(setup,
                "{\\*\\template %1%}\\linkstyles",
                StringUtil.replaceChar(((RtfSettings)this.settings).templatePath, '\\', "\\\\"));
        } // if

        // output page setup info
        this.out.println(setup.toString());
    } // writePageSetup

    /**
     * Create stuff for header paragraphs.
     * @return RTF code for header.
     * @throws GeneratorException if fatal error occurs.
     */
    private String createHeader() throws GeneratorException {
        // Starts with the header distance from the top of the page. The fresh nesting context is
        // left in place on return, and callers restore their own.
        final StringBuffer header = new StringBuffer();

        // append RTF group start with distance from top of page
        StringUtil.appendFormat(header, "\\headery%1%{\\header",
            String.valueOf(this.itemSet.getInt(222363654)));

        // emit with clean context
        this.state.nesting = new NestingContext(this.state);
        // While this is set, writeItems inherits the current section instead of opening a nested
        // one for header items.
        this.state.inHeaderFooter = true;
        this.writeItemsTo(header, this.template.getHeaderItems());
        this.state.inHeaderFooter = false;

        // close RTF group
        header.append('}');
        return header.toString();
    } // createHeader

    /**
     * Create stuff for footer paragraphs.
     * @return RTF code for footer.
     * @throws GeneratorException if fatal error occurs.
     */
    private String createFooter() throws GeneratorException {
        // Mirrors createHeader for the footer, using the distance from the bottom of the page.
        final StringBuffer footer = new StringBuffer();

        // append RTF group start with distance from bottom of page
        StringUtil.appendFormat(footer, "\\footery%1%{\\footer",
            String.valueOf(this.itemSet.getInt(222363655)));

        // emit with clean context
        this.state.nesting = new NestingContext(this.state);
        this.state.inHeaderFooter = true;
        this.writeItemsTo(footer, this.template.getFooterItems());
        this.state.inHeaderFooter = false;

        // close RTF group
        footer.append('}');
        return footer.toString();
    } // createFooter

} // RtfGenerator

/*
 * end of file
 */
