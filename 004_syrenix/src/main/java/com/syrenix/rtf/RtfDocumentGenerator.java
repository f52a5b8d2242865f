/*
 * Writes the document-level RTF around the body: an opening group with the font table, color
 * table, stylesheet and list tables, then an info block and page setup, and a closing brace at the
 * end. Header and footer text is generated into strings before the body, using a fresh paragraph
 * context on the shared RtfWriter with its header/footer flag set. The writer's previous context
 * is put back before the body runs. The resulting SectionBreak is handed to the writer. Nested
 * generators either inherit it from their parent or, at the top paragraph level, replace its
 * header and footer for their own span and restore the parent's set afterwards.
 */
package com.syrenix.rtf;

import com.syrenix.ui.StringUtils;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FieldBinding;
import com.syrenix.element.ValueResolver;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.GenerationSession;
import com.syrenix.render.PrioritizedItem;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Top-level RTF emitter that owns the RtfWriter and manages the
 * document structure (stylesheet, info block, page setup).
 */
public final class RtfDocumentGenerator extends AbstractGenerator {

    /**
     * setOutputTarget casts the output target to RtfWriter, so a target of any other type fails
     * there.
     */
    RtfWriter rtfWriter;
    /**
     * Header/footer set in effect for this generator; child generators read it through
     * parentGenerator in generateWithNodes.
     */
    private SectionBreak currentHeaderFooter;

    RtfDocumentGenerator(GenerationSession parentGen, RtfGenerator gen, int baseIndex) {
        super(parentGen, gen, baseIndex);
    }

    protected void setOutputTarget(ElementImageGenerator target) {
        super.setOutputTarget(target);
        rtfWriter = (RtfWriter) target;
    }

    protected void onBodyStart() throws GeneratorException {
        writeStylesheet();
        writeInfo();
        writePageSetup();
    }

    protected void generateBody() throws GeneratorException {
        rtfWriter.fontTable.initialize(templateInfo);
        currentHeaderFooter = new SectionBreak(rtfWriter);

        // buildHeader and buildFooter replace the writer's paragraph context, so the body context
        // is saved here and put back before the body is generated.
        ParagraphContext resumeState = rtfWriter.state;

        currentHeaderFooter.header = showHeader ? buildHeader()
                : StringUtils.EMPTY;

        currentHeaderFooter.footer = showFooter ? buildFooter()
                : StringUtils.EMPTY;

        rtfWriter.state = resumeState;
        rtfWriter.headerFooter = currentHeaderFooter;
        super.generateBody();
    }

    protected void onBodyEnd() throws GeneratorException {
        // Closes the root group that writeStylesheet opened with \rtf1.
        execContext.writeText("}");
    }

    protected int generateWithNodes(GeneratorTarget[] nodes)
            throws GeneratorException, IOException {

        // The parent must be an RtfDocumentGenerator, or this cast throws.
        SectionBreak saveHeaderFooter = ((RtfDocumentGenerator) parentGenerator).currentHeaderFooter;
        ParagraphContext savedState = rtfWriter.state;

        int count;
        // A new header/footer set is started only at the root paragraph level and never while a
        // header or footer is itself being generated, so a section is split only between top-level
        // paragraphs.
        if ((showHeader || showFooter) && savedState.isRoot() && !rtfWriter.inHeaderFooter) {
            // Built from the parent's set; only the parts this generator shows are rebuilt.
            currentHeaderFooter = new SectionBreak(saveHeaderFooter);
            if (showHeader)
                currentHeaderFooter.header = buildHeader();
            if (showFooter)
                currentHeaderFooter.footer = buildFooter();

            rtfWriter.state = savedState;
            rtfWriter.headerFooter = currentHeaderFooter;
            count = super.generateWithNodes(nodes);
            // Once this generator's nodes are done, the writer goes back to the parent's set for
            // the siblings that follow.
            rtfWriter.headerFooter = saveHeaderFooter;
        } else {
            currentHeaderFooter = saveHeaderFooter;
            count = super.generateWithNodes(nodes);
        }
        return count;
    }

    private void writeStylesheet() throws GeneratorException {
        execContext.writeText("{\\rtf1\\ansi\\deflang1033\\deff0");

        Vector styles = new Vector();
        // Style definitions are collected first and written only after the font and color tables,
        // because in RTF the stylesheet group follows those tables. Collecting first also runs
        // every font and color lookup of the definitions before either table is emitted.
        for (Enumeration en = rtfWriter.getSortedParts(); en.hasMoreElements();) {
            PrioritizedItem p = (PrioritizedItem) en.nextElement();

            switch (p.getKind()) {
                case 1:
                    // character style
                    if (rtfWriter.options.includeCharStyles)
                        styles.add(rtfWriter.styleDefinition(p));
                    break;
                case 0:
                    // paragraph style
                    if (rtfWriter.options.includeParStyles || p.isLocked())
                        styles.add(rtfWriter.styleDefinition(p));
                    break;
            }
        }

        rtfWriter.fontTable.writeFontTable(execContext);
        rtfWriter.colorTable.writeTable(execContext);
        execContext.writeText("{\\stylesheet");

        for (Enumeration en = styles.elements(); en.hasMoreElements();)
            execContext.writeText((String) en.nextElement());
        execContext.writeText("}");

        rtfWriter.writeLists(execContext);
    }

    private void writeInfo() throws GeneratorException {
        StringBuffer output = new StringBuffer();
        output.append("{\\info");
        String title = getTitle();

        // The title is left out when it is empty; the comment is always written.
        if (title.length() > 0)
            StringUtils.substitutePlaceholder(output, "{\\title %1%}",
                    RtfGenerator.escapeRtf(title));
        StringUtils.substitutePlaceholder(output, "{\\comment %1%}",
                RtfGenerator.escapeRtf(rtfWriter.buildComment()));

        // Creation time comes from the current local clock. Calendar.MONTH counts from zero, so
        // March (2) becomes \mo3.
        Calendar cal = new GregorianCalendar();
        StringUtils.substitutePlaceholders(output,
                "{\\creatim\\yr%1%\\mo%2%\\dy%3%\\hr%4%\\min%5%\\sec%6%}",
                new String[]{
                        String.valueOf(cal.get(Calendar.YEAR)),
                        String.valueOf(cal.get(Calendar.MONTH) + 1),
                        String.valueOf(cal.get(Calendar.DATE)),
                        String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
                        String.valueOf(cal.get(Calendar.MINUTE)),
                        String.valueOf(cal.get(Calendar.SECOND))
                });
        output.append('}');
        execContext.writeText(output.toString());
    }

    private void writePageSetup() {
        ValueResolver data = templateInfo;
        StringBuffer output = new StringBuffer();

        // The stored paper setting indexes RtfConstants.PAPER_SIZES, so it must lie in 0..4.
        output.append("\\psz").append(RtfConstants.PAPER_SIZES[data.getIntAt(221249537)]);
        output.append("\\paperw").append(String.valueOf(data.getIntAt(221249538)));
        output.append("\\paperh").append(String.valueOf(data.getIntAt(221249539)));

        if (data.getIntAt(221249540) == 1)
            output.append("\\landscape");

        output.append("\\margl").append(String.valueOf(data.getIntAt(222363649)));
        output.append("\\margr").append(String.valueOf(data.getIntAt(222363650)));
        output.append("\\margt").append(String.valueOf(data.getIntAt(222363651)));
        output.append("\\margb").append(String.valueOf(data.getIntAt(222363652)));

        if (data.getBooleanAt(222363656))
            output.append("\\margmirror");

        // Backslashes in the template path are doubled so they survive as literal text in RTF:
        // dir\a.dot is written as dir\\a.dot.
        if (((RtfGenerator) outputFormat).attachedTemplate != null) {
            StringUtils.substitutePlaceholder(output,
                    "{\\*\\template %1%}\\linkstyles",
                    StringUtils.replaceChar(((RtfGenerator) outputFormat).attachedTemplate,
                            '\\', "\\\\"));
        }
        execContext.writeText(output.toString());
    }

    private String buildHeader() throws GeneratorException {
        StringBuffer sb = new StringBuffer();
        // The header distance is written before the {\header group opens; the brace appended at
        // the end closes that group.
        StringUtils.substitutePlaceholder(sb, "\\headery%1%{\\header",
                String.valueOf(templateInfo.getIntAt(222363654)));

        // A fresh context keeps header paragraphs apart from body state. The flag makes the writer
        // skip bookmarks, hyperlink fields and keep and page-break tracking. The caller must
        // restore rtfWriter.state afterwards.
        rtfWriter.state = new ParagraphContext(rtfWriter);
        rtfWriter.inHeaderFooter = true;
        generateIntoBuffer(sb, template.peekPageHeader());
        rtfWriter.inHeaderFooter = false;
        sb.append('}');
        return sb.toString();
    }

    private String buildFooter() throws GeneratorException {
        StringBuffer sb = new StringBuffer();
        StringUtils.substitutePlaceholder(sb, "\\footery%1%{\\footer",
                String.valueOf(templateInfo.getIntAt(222363655)));

        // Follows the same sequence as buildHeader, for the page footer.
        rtfWriter.state = new ParagraphContext(rtfWriter);
        rtfWriter.inHeaderFooter = true;
        generateIntoBuffer(sb, template.peekPageFooter());
        rtfWriter.inHeaderFooter = false;
        sb.append('}');
        return sb.toString();
    }

    protected ElementImageGenerator createOutput() {
        return new RtfWriter(this);
    }

    public FieldBinding getKeepRules() {
        return new RtfFieldElement(this);
    }
}
