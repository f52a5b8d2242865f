/*
 * Generates an RTF document. writeHeader emits the opening group with font, colour, style and list
 * tables, then the info group and page setup. writeBody sets up the main section sink with an
 * optional header and footer and generates the body, and writeFooter closes the outer group.
 * Header and footer text is built by evaluating template expressions while rtfContext.disabled is
 * set. A nested part with its own header or footer gets a new section linked to the parent's main
 * section, and the main sink is restored afterwards.
 */
package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.core.ElementWriter;
import com.syrenix.generator.core.GenerationState;
import com.syrenix.generator.core.KitGenerator;
import com.syrenix.generator.core.LevelItem;
import com.syrenix.generator.core.SelectorRule;
import com.syrenix.template.BindingSet;
import com.syrenix.template.ReferenceElement;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

final public class RtfDocument extends KitGenerator {
    /**
     * The output target as the RTF writer; it is read again in setParentGenerator.
     */
    RtfStyleWriter rtfContext;
    /**
     * The current section sink: the main section on the top-level document, or the section in use
     * by a nested part.
     */
    private SectionBreak fontTable;

    RtfDocument(GenerationState genState, RtfGenerator kit, int templateType) {
        super(genState, kit, templateType);
        rtfContext = (RtfStyleWriter)outputTarget;
    }

    protected void setParentGenerator(KitGenerator parent) {
        super.setParentGenerator(parent);
        rtfContext = (RtfStyleWriter)outputTarget;
    }

    protected void writeHeader() throws GeneratorException {
        writeDocumentHeader();
        writeInfo();
        writePageSetup();
    }

    /**
     * firstResult and secondResult decide whether the header and footer are built; otherwise the
     * section gets empty strings.
     */
    protected void writeBody() throws GeneratorException {
        rtfContext.strings.writeFonts(templateInfo.bindings);

        SectionBreak main = fontTable = new SectionBreak(rtfContext);
        main.header = firstResult ? buildHeader() : StringUtils.EMPTY;
        main.footer = secondResult ? buildFooter() : StringUtils.EMPTY;
        rtfContext.appendSink = main;

        // A fresh write state is installed after the header and footer are built, because
        // buildHeader and buildFooter each replace rtfContext.output with their own.
        rtfContext.output = new RtfWriteState(rtfContext);
        super.writeBody();
    }

    protected void writeFooter() throws GeneratorException {
        context.writeText("}");
    }

    /**
     * Reads the main section from the parent document. A nested section is opened only when this
     * part has a header or footer, the write state is the outer one, and output is not suppressed.
     * Otherwise the part shares the main section.
     */
    protected int generateParts(SelectorRule[] rules) throws GeneratorException, IOException {
        SectionBreak main = ((RtfDocument)getParent()).fontTable;
        RtfWriteState bodyWs = rtfContext.output;
        int lastFormat;

        // Pending output is flushed around the inserted gap so the new section starts after
        // everything already written.
        if ((firstResult || secondResult) && bodyWs.isOuter() && !rtfContext.disabled) {
            bodyWs.flushPending(context);
            bodyWs.insertGap(context, 0);
            bodyWs.flushPending(context);

            // nested sink carrying this section's own header/footer
            fontTable = new SectionBreak(main);
            if (firstResult)
                fontTable.header = buildHeader();
            if (secondResult)
                fontTable.footer = buildFooter();
            // Puts back the body write state that building the header or footer replaced.
            rtfContext.output = bodyWs;
            rtfContext.appendSink = fontTable;

            lastFormat = super.generateParts(rules);

            bodyWs.flushPending(context);
            rtfContext.appendSink = main;
        }
        else {
            fontTable = main;
            lastFormat = super.generateParts(rules);
        }

        return lastFormat;
    }

    /**
     * Paragraph styles are included when their option is on or the style is locked; character
     * styles only when their option is on; other types are skipped. The definitions are built
     * first and written after the font and colour tables.
     */
    private void writeDocumentHeader() throws GeneratorException {
        context.writeRaw("{\\rtf1\\ansi\\deflang1033\\deff0");

        Vector styles = new Vector();
        Enumeration styleIter = rtfContext.styleItems();
        while (styleIter.hasMoreElements()) {
            LevelItem style = (LevelItem)styleIter.nextElement();
            switch (style.getType()) {
                case 0: // paragraph style
                    if (rtfContext.rtfOptions.includeParStyles || style.isLocked())
                        styles.add(rtfContext.styleDefinition(style));
                    break;
                case 1: // character style
                    if (rtfContext.rtfOptions.includeCharStyles)
                        styles.add(rtfContext.styleDefinition(style));
                    break;
                default:
            }
        }

        rtfContext.strings.writeFonts(context);
        rtfContext.colors.writeTable(context);

        context.writeRaw("{\\stylesheet");
        {for (Enumeration iter = styles.elements(); iter.hasMoreElements(); ) {
            context.writeRaw((String)iter.nextElement());
        }}
        context.writeRaw("}");

        rtfContext.writeListTables(context);
    }

    /**
     * The title is included only when non-empty. The creation time is the current local time, with
     * 1 added to Calendar.MONTH because it counts from 0, so March gives \mo3.
     */
    private void writeInfo() throws GeneratorException {
        StringBuffer info = new StringBuffer();
        info.append("{\\info");
        String title = getTitle();
        if (title.length() > 0)
            info.append(StringUtils.format("{\\title %1%}", RtfGenerator.escapeRtf(title)));
        info.append(StringUtils.format("{\\comment %1%}", RtfGenerator.escapeRtf(rtfContext.generatorId())));

        Calendar date = new GregorianCalendar();
        info.append(StringUtils.format("{\\creatim\\yr%1%\\mo%2%\\dy%3%\\hr%4%\\min%5%\\sec%6%}", new String[] {
            String.valueOf(date.get(Calendar.YEAR)),
            String.valueOf(date.get(Calendar.MONTH)+1),
            String.valueOf(date.get(Calendar.DATE)),
            String.valueOf(date.get(Calendar.HOUR_OF_DAY)),
            String.valueOf(date.get(Calendar.MINUTE)),
            String.valueOf(date.get(Calendar.SECOND))
        }));

        info.append('}');
        context.writeRaw(info.toString());
    }

    /**
     * Page size, orientation and margins come from template bindings as raw integers. The first
     * binding indexes RtfConstants.LIST_KINDS, so its value must be a valid index there.
     */
    private void writePageSetup() {
        BindingSet bindings = templateInfo.bindings;
        StringBuffer settings = new StringBuffer();

        settings.append("").append(RtfConstants.LIST_KINDS[bindings.getInt(221249537)]);
        settings.append("\\paperw").append(String.valueOf(bindings.getInt(221249538)));
        settings.append("\\paperh").append(String.valueOf(bindings.getInt(221249539)));
        if (bindings.getInt(221249540) == 1)
            settings.append("\\landscape");

        settings.append("\\margl").append(String.valueOf(bindings.getInt(222363649)));
        settings.append("\\margr").append(String.valueOf(bindings.getInt(222363650)));
        settings.append("\\margt").append(String.valueOf(bindings.getInt(222363651)));
        settings.append("\\margb").append(String.valueOf(bindings.getInt(222363652)));
        if (bindings.getBoolean(222363656))
            settings.append("\\margmirror");

        // Backslashes in the attached template path are doubled so RTF reads them literally. For
        // example, C:\t\a.dot becomes C:\\t\\a.dot.
        if (((RtfGenerator)outputFormat).attachedTemplate != null)
            settings.append(StringUtils.format("{\\*\\template %1%}\\linkstyles", StringUtils.replaceChar(((RtfGenerator)outputFormat).attachedTemplate, '\\', "\\\\")));

        context.writeRaw(settings.toString());
    }

    /**
     * While appendExpression runs, a new write state is installed and disabled is set.
     * rtfContext.output is left on that state, so callers must reinstall the body state, as
     * writeBody and generateParts do. If appendExpression throws, disabled stays true.
     */
    private String buildHeader() throws GeneratorException {
        StringBuffer text = new StringBuffer();
        text.append(StringUtils.format("\\headery%1%{\\header", String.valueOf(templateInfo.bindings.getInt(222363654))));
        rtfContext.output = new RtfWriteState(rtfContext);
        rtfContext.disabled = true;
        appendExpression(text, template.getHeader());
        rtfContext.disabled = false;
        text.append('}');
        return text.toString();
    }

    /**
     * Follows the same steps as buildHeader, using the footer distance binding and the template
     * footer.
     */
    private String buildFooter() throws GeneratorException {
        StringBuffer text = new StringBuffer();
        text.append(StringUtils.format("\\footery%1%{\\footer", String.valueOf(templateInfo.bindings.getInt(222363655))));
        rtfContext.output = new RtfWriteState(rtfContext);
        rtfContext.disabled = true;
        appendExpression(text, template.getFooter());
        rtfContext.disabled = false;
        text.append('}');
        return text.toString();
    }

    protected ElementWriter createOutputTarget() {
        return new RtfStyleWriter(this);
    }

    public ReferenceElement createVisitHelper() {
        return new RtfFieldValue(this);
    }

}
