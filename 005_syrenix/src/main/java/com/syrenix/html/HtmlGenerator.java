package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.app.StringUtil;
import com.syrenix.element.FrameNode;
import com.syrenix.element.FrameSet;
import com.syrenix.element.NamedStyle;
import com.syrenix.output.generator.AbstractFrameset;
import com.syrenix.output.generator.AbstractGenerator;
import com.syrenix.output.generator.DocumentContext;
import com.syrenix.output.generator.GeneratorState;

import java.util.Iterator;

/**
 * HTML document generator.
 */
public final class HtmlGenerator extends AbstractGenerator {
    /////////////////////////////// instance variables ////////////////////////

    // HTML output options
    private HtmlWriter options;

    // current rendering context information
    private LayoutContext htmlState;

    // document style sheet
    private StyleSheet styleLinker;

    /////////////////////////////// constructors //////////////////////////////

    /**
     * Construct generator.
     * @param document_ document context.
     * @param settings_ generation settings.
     * @param thread_ generation thread index.
     */
    HtmlGenerator(final DocumentContext document_,
        final HtmlWriter settings_, final int thread_) {
        super(document_, settings_, thread_);
        // Kept with its concrete type for access to the pattern files and HTML options.
        this.options = settings_;
    } // constructor

    ////////////////////////////// protected methods //////////////////////////

    @Override
    protected void setState(final GeneratorState state_) {
        // The base class gets the state first. The typed field and its style sheet come from the
        // same object, which must be a LayoutContext.
        super.setState(state_);

        // record state
        this.htmlState = (LayoutContext)state_;

        // record style sheet
        this.styleLinker = this.htmlState.styleSheet;
    } // setState

    /**
     * Output HTML head and body tags if corresponding pattern sections are not
     * defined.
     */
    @Override
    protected void writeProlog() throws GeneratorException {
        // extract/match pattern sections
        final HtmlPatternFile pattern = this.options.htmlPattern;
        // A section is null when no pattern is loaded. A non-null head section replaces the
        // DOCTYPE, HTML and HEAD opening lines, and a non-null body section replaces the closing
        // of HEAD and the BODY tag. The preamble, meta, title, script and style output is written
        // in both cases.
        final String head    = pattern.getSection(HtmlPatternFile.SECTION_HEAD);
        final String body    = pattern.getSection(HtmlPatternFile.SECTION_BODY);

        if (head != null) {
            // output external HTML head
            this.out.print(pattern.expandDocRoot(head, this.htmlState));
        } else {
            this.out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                    " \"http://www.w3.org/TR/REC-html4/loose.dtd\">");

            // output old MS marker if necessary
            if (this.options.markOfTheWeb) {
                // The number in parentheses is the length of the URL that follows
                // ("about:internet" has 14 characters), so it must change if the URL does.
                this.out.println("<!-- saved from url=(0014)about:internet -->");
            } // if

            // output HTML head with "our" tags
            this.out.println("<HTML>");
            this.out.println("<HEAD>");
        } // if

        // output preamble
        this.out.println(this.htmlState.getPreamble());

        // output Content-Type tag if necessary
        if (this.options.contentTypeMeta) {
            this.out.printlnFormat(
                "<META http-equiv=\"Content-Type\" content=\"text/html; charset=%1%\">",
                this.options.getCharset());
        } // if

        // output title if not empty
        final String title = this.getTitle();
        if (title.length() > 0) {
            this.out.printlnFormat("<TITLE>%1%</TITLE>",
                this.options.encode(title, true, false, false));
        } // if

        // add custom tags if necessary
        final String tags = this.getHeadTags();
        if (tags.length() > 0) {
            this.out.println(tags);
        } // if

        // output frame handling code if necessary
        if (!this.htmlState.frameFunctions.isEmpty()) {
            this.out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
            // Writes one loadFrame_ function per registered frame name. A named frame is loaded
            // when the parent has it; otherwise the whole parent window is navigated. An empty
            // name always navigates the parent.
            for (final Iterator frames =
                this.htmlState.frameFunctions.values().iterator();
                frames.hasNext(); ) {
                // output function to load frame
                final String frameName = (String)frames.next();
                this.out.printlnFormat(
                    "function loadFrame_%1%(docHRef) {", frameName);
                if (frameName.length() > 0) {
                    this.out.printlnFormat("\tif (parent.%1% != null)", frameName);
                    this.out.printlnFormat(
                       "\t\tparent.%1%.location.href = docHRef;", frameName);
                    this.out.println("\telse");
                    this.out.println("\t\tparent.location.href = docHRef;");
                } else {
                    this.out.println("\tparent.location.href = docHRef;");
                } // if
                this.out.println("}");
            } // for
            this.out.println("</SCRIPT>");
        } // if

        // output style if necessary
        this.styleLinker.write(
            this.out, this.htmlState, this.itemSet);

        // output external body tag if specified
        if (body != null) {
            this.out.print(pattern.expandDocRoot(body, this.htmlState));
        } else {
            // close header
            this.out.ensureNewLine();
            // The style sheet output may not end with a line break, so one is ensured before
            // </HEAD>.
            this.out.println("</HEAD>");

            // open body tag
            final StringBuffer bodyTag = new StringBuffer();
            bodyTag.append("<BODY");

            // add body attributes if specified
            if (this.htmlState.bodyStyle != null) {
                HtmlWriter.appendAttributes(bodyTag,
                    this.htmlState.bodyStyle.attributes);
            } // if

            // output onLoad handler if necessary
            final String onLoad = this.getOnLoad();
            if (onLoad.length() > 0) {
                StringUtil.appendFormat(bodyTag, " onload=\"%1%\"", onLoad);
            } // if

            // close body tag
            bodyTag.append('>');
            this.out.println(bodyTag.toString());
        } //if

        // The base prolog runs last so its output lands after the BODY tag or the body section.
        super.writeProlog();
    } // writeProlog

    /**
     * Output ending HTML body and HTML tags if body pattern section is not
     * defined.
     */
    @Override
    protected void writeEpilog() throws GeneratorException {
        // The base epilog runs first so its output comes before the closing tags or the foot
        // section. "</HTML>" is printed without a trailing line break.
        super.writeEpilog();

        // get section from pattern file
        final HtmlPatternFile pattern =
            this.options.htmlPattern;
        final String tail =
            pattern.getSection(HtmlPatternFile.SECTION_FOOT);

        // output tail if necessary
        if (tail != null) {
            // output HTML tail
            this.out.print(pattern.expandDocRoot(tail, this.htmlState));
        } else {
            // close HTML tags
            this.out.ensureNewLine();
            this.out.println("</BODY>");
            this.out.print("</HTML>");
        } // if
    } // writeEpilog

    /**
     * Output item set tree with HTML frameset as top element.
     * @param frameset_ frameset.
     */
    @Override
    protected void writeFrameset(final AbstractFrameset frameset_)
        throws GeneratorException {
        // output HTML header
        this.out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\"" +
            " \"http://www.w3.org/TR/REC-html4/frameset.dtd\">");

        // output old MS marker if necessary
        if (this.options.markOfTheWeb) {
            this.out.println("<!-- saved from url=(0014)about:internet -->");
        } // if

        // A frameset page uses the Frameset DTD, ignores the pattern sections and the style sheet,
        // and has no BODY.
        this.out.println("<HTML>");
        this.out.println("<HEAD>");

        // output preamble
        this.out.println(this.htmlState.getPreamble());

        // output Content-Type tag if necessary
        if (this.options.contentTypeMeta) {
            this.out.printlnFormat(
                "<META http-equiv=\"Content-Type\" content=\"text/html; charset=%1%\">",
                this.options.getCharset());
        } // if

        // output title if not empty
        final String title = this.getTitle();
        if (title.length() > 0) {
            this.out.printlnFormat("<TITLE>%1%</TITLE>",
                this.options.encode(title, true, false, false));
        } // if

        // add custom tags if necessary
        final String tags = this.getHeadTags();
        if (tags.length() > 0) {
            this.out.println(tags);
        } // if
        // The frameset is written at depth 0, so it always emits its own FRAMESET tag, even when
        // it holds a single frame.
        this.out.println("</HEAD>");

        // output main tag for our tree bottom
        frameset_.write(this.out, 0);

        // output final tag
        this.out.print("</HTML>");
    } // writeFrameset

    /**
     * Resolve styles in page item set if necessary.
     */
    @Override
    protected void prepare() throws GeneratorException {
        // resolve tag ID's if necessary
        if (this.options.externalStyleSheet && this.isRoot()) {
            // style sheet external - resolve tag ID's
            this.styleLinker.resolveIds(this.itemSet);
        } //if

        // External style IDs are resolved only by the root generator, and this happens before the
        // state prepares the template.
        this.htmlState.prepare(this.template);
    } // prepare

    /**
     * Put style sheet in place if necessary.
     */
    @Override
    protected void complete() throws GeneratorException {
        // flush style info in if necessary
        if (this.isRoot()) {
            // Only the root writes the external style sheet and clears both pattern files. After
            // clearing, their sections read as null, so the built-in tags are written again unless
            // a pattern is reloaded.
            if (this.options.externalStyleSheet) {
                this.styleLinker.writeExternal(this.out);
            } // if
            this.options.htmlPattern.clear();
            this.options.cssPattern.clear();
        } // if
    } // complete

    @Override
    protected GeneratorState createState() {
        return new LayoutContext(this);
    } // createState

    ////////////////////////////// public methods /////////////////////////////

    @Override
    public FrameSet createFrameSet() {
        return new FramesetElement(this);
    } // createFrameSet

    @Override
    public FrameNode createFrameNode() {
        return new FrameElement(this);
    } // createFrameNode

    @Override
    public NamedStyle createNamedStyle() {
        // A new filter starts unsuppressed and behaves like its base class until suppressed is
        // set.
        return new HtmlFilter();
    } // createNamedStyle

} // HtmlGenerator

/*
 * end of file
 */
