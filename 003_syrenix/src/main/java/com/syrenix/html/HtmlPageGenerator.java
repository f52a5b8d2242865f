/*
 * Produces a whole HTML page around the generic template output. onBeforeGenerate writes the head
 * and opens the body before the superclass writes any content: a doctype or configured head part,
 * the header string, the title, one frame-loading script per frame target, then styles.
 * onAfterGenerate closes the page after that content. settings and pageWriter are HTML-typed views
 * of the inherited output format and output writer, and every step reads them. onRoot is a
 * separate path that writes a minimal head and then renders a query tree directly.
 */
package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FrameElement;
import com.syrenix.element.FrameSet;
import com.syrenix.generator.ElementImageWriter;
import com.syrenix.generator.GenerationContext;
import com.syrenix.generator.QueryNode;
import com.syrenix.generator.TemplateGenerator;

import java.util.Collection;

/**
 * The HTML specialization of the generic {@link TemplateGenerator}.
 */
public final class HtmlPageGenerator extends TemplateGenerator {
    /**
     * Initialized after the superclass constructor returns, so outputFormat must already hold an
     * HtmlGenerator by then or this cast fails.
     */
    HtmlGenerator settings = (HtmlGenerator)outputFormat;
    HtmlPageWriter pageWriter;

    HtmlPageGenerator(GenerationContext context, HtmlGenerator owner, int sn) {
        super(context, owner, sn);
    }

    /**
     * The cast holds for writers from createOutput, which builds an HtmlPageWriter.
     */
    protected void setOutput(ElementImageWriter context) {
        super.setOutput(context);
        pageWriter =(HtmlPageWriter)context;
    }

    protected void onBeforeGenerate() throws GeneratorException {
        if (settings.headPart != null) {
            runner.writeText(settings.headPart);
        } else {
            runner.writeRaw("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">"); //$NON-NLS-1$
            if (settings.addMarkOfTheWeb) {
                runner.writeRaw("<!-- saved from url=(0014)about:internet -->"); //$NON-NLS-1$
            }
            runner.writeRaw("<HTML>"); //$NON-NLS-1$
            runner.writeRaw("<HEAD>");
        }
        runner.writeRaw(pageWriter.getHeaderString());
        String s = evaluateTitle();
        if (s.length() > 0) {
            runner.writeRawFormatted("<TITLE>%1%</TITLE>", s); //$NON-NLS-1$
        }
        // For a target key such as main this emits loadFrame_main, which loads docHRef into
        // parent.main when that frame exists and otherwise into the parent itself; an empty key
        // always loads into the parent.
        if (!pageWriter.frameTargets.isEmpty()) {
            runner.writeRaw("<SCRIPT LANGUAGE=\"JavaScript\">"); //$NON-NLS-1$

            for (String key : (Collection<String>) pageWriter.frameTargets.values()) {
                runner.writeRawFormatted(
                    "function loadFrame_%1%(docHRef) {", key); //$NON-NLS-1$
                if (key.length() > 0) {
                    runner.writeRawFormatted("\tif (parent.%1% != null)", key); //$NON-NLS-1$
                    runner.writeRawFormatted("\t\tparent.%1%.location.href = docHRef;", key); //$NON-NLS-1$
                    runner.writeRaw("\telse"); //$NON-NLS-1$
                    runner.writeRaw("\t\tparent.location.href = docHRef;"); //$NON-NLS-1$
                } else {
                    runner.writeRaw("\tparent.location.href = docHRef;"); //$NON-NLS-1$
                }
                runner.writeRaw("}"); //$NON-NLS-1$
            }
            runner.writeRaw("</SCRIPT>"); //$NON-NLS-1$
        }
        runner.writeRaw("<STYLE TYPE=\"text/css\">"); //$NON-NLS-1$
        pageWriter.writeStyles(runner, declaredRoot);
        runner.writeText("</STYLE>"); //$NON-NLS-1$

        if (settings.bodyPart != null) {
            runner.writeText(settings.bodyPart);
        } else {
            runner.writeNewline();
            runner.writeRaw("</HEAD>"); //$NON-NLS-1$
            runner.writeRaw("<BODY>"); //$NON-NLS-1$
        }
        // Called last so template content comes after the opening BODY tag or the configured body
        // part.
        super.onBeforeGenerate();
    }

    protected void onAfterGenerate() throws GeneratorException {
        // The superclass finishes first so the closing tags follow all content.
        super.onAfterGenerate();
        if (settings.tailPart != null) {
            runner.writeText(settings.tailPart);
        } else {
            runner.writeNewline();
            runner.writeRaw("</BODY>"); //$NON-NLS-1$
            runner.writeText("</HTML>"); //$NON-NLS-1$
        }
    }

    protected void writeBody() throws GeneratorException {
        // The CSS builder is filled from settings and template before any body content is written.
        pageWriter.cssBuilder.build(settings, template);
        super.writeBody();
    }

    /**
     * Ignores headPart, bodyPart and tailPart and writes no BODY tag itself; everything between
     * the closing HEAD tag and the closing HTML tag comes from queryRoot.
     */
    protected void onRoot(QueryNode queryRoot)
        throws GeneratorException {
        runner.writeRaw("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">"); //$NON-NLS-1$
        runner.writeRaw("<HTML>"); //$NON-NLS-1$
        runner.writeRaw("<HEAD>");
        runner.writeRaw(pageWriter.getHeaderString());
        String s = evaluateTitle();
        if (s.length() > 0) {
            runner.writeRawFormatted("<TITLE>%1%</TITLE>", s); //$NON-NLS-1$
        }
        runner.writeRaw("</HEAD>");
        queryRoot.renderTo(runner, 0);
        runner.writeText("</HTML>"); //$NON-NLS-1$
    }

    @Override
    protected ElementImageWriter createOutput() {
        return new HtmlPageWriter(this);
    }

    @Override
    public FrameSet createBufferPart() {
        return new FrameSetWriter(this);
    }

    @Override
    public FrameElement createSlotPart() {
        return new FrameWriter(this);
    }

}
