/*
 * Writes a complete HTML 4 page around the output of the inherited generator. writeHeader emits
 * either a configured header part or the default doctype and opening HTML and HEAD tags, then the
 * generator tag, the title, one JavaScript loader per frame target and the style sheet, and
 * finally opens BODY and a wrapping DIV before calling the inherited header. writeFooter reverses
 * this after the inherited footer, and writeBody sets up the document's style table before the
 * inherited body runs. runBlock writes a minimal separate page for a single filtered element. The
 * factory methods supply the HTML output target, frameset and frame helpers.
 */
package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.core.ElementWriter;
import com.syrenix.generator.core.FilteredElement;
import com.syrenix.generator.core.GenerationState;
import com.syrenix.generator.core.KitGenerator;
import com.syrenix.template.FrameSet;
import com.syrenix.template.FrameElement;

import java.util.Collection;

public final class HtmlDocumentWriter extends KitGenerator {

    HtmlGenerator options;
    HtmlDocument pageContext;

    HtmlDocumentWriter(GenerationState parentState, HtmlGenerator outputFormat, int typeId) {
            super(parentState, outputFormat, typeId);
            options = (HtmlGenerator) format;
            pageContext = (HtmlDocument) outputTarget;
    }

    /**
     * super.initFrom can replace outputTarget, so pageContext is cast again here to keep it
     * pointing at the current HTML document.
     */
    protected void initFrom(KitGenerator container) {
            super.initFrom(container);
            pageContext = (HtmlDocument) outputTarget;
    }

    protected void writeHeader() throws GeneratorException {
            // A configured header part replaces only the doctype, the optional comment and the
            // opening HTML and HEAD tags; the generator tag, title, scripts and styles are still
            // written after it.
            if (options.headerPart != null) {
                evaluator.writeText(options.headerPart);
            } else {
                evaluator.writeRaw("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
                if (options.addMarkOfTheWeb) {
                    evaluator.writeRaw("<!-- saved from url=(0014)about:internet -->");
                }
                evaluator.writeRaw("<HTML>");
                evaluator.writeRaw("<HEAD>");
            }
            evaluator.writeRaw(pageContext.buildGeneratorTag());

            String title = getTitle();
            // An empty title writes no TITLE element at all.
            if (title.length() > 0) {
                evaluator.writeFormattedSplit("<TITLE>%1%</TITLE>", title);
            }
            if (!pageContext.frameTargets.isEmpty()) {
                evaluator.writeRaw("<SCRIPT LANGUAGE=\"JavaScript\">");
                // Each target value becomes one function, so target "main" gives loadFrame_main,
                // which loads docHRef into parent.main when that frame exists and otherwise into
                // the parent; an empty target always loads into the parent.
                for (String target : (Collection<String>) pageContext.frameTargets.values()) {
                    evaluator.writeFormattedSplit("function loadFrame_%1%(docHRef) {", target);
                    if (target.length() > 0) {
                        evaluator.writeFormattedSplit("\tif (parent.%1% != null)", target);
                        evaluator.writeFormattedSplit("\t\tparent.%1%.location.href = docHRef;", target);
                        evaluator.writeRaw("\telse");
                        evaluator.writeRaw("\t\tparent.location.href = docHRef;");
                    } else {
                        evaluator.writeRaw("\tparent.location.href = docHRef;");
                    }
                    evaluator.writeRaw("}");
                }
                evaluator.writeRaw("</SCRIPT>");
            }
            evaluator.writeRaw("<STYLE TYPE=\"text/css\">");
            pageContext.writeStyles(evaluator, templateInfo.styleSet);
            evaluator.writeText("</STYLE>");
            // A configured body part replaces the closing HEAD and opening BODY tags, and the
            // writer is flushed only on the default path.
            if (options.bodyPart != null) {
                evaluator.writeText(options.bodyPart);
            } else {
                evaluator.flushWriter();
                evaluator.writeRaw("</HEAD>");
                evaluator.writeRaw("<BODY>");
            }
            // writeFooter closes this DIV after the inherited footer, so the page markup nests
            // around everything the inherited generator writes.
            evaluator.writeFormatted("<DIV CLASS=\"%1%\">", "f1");
            super.writeHeader();
    }

    protected void writeFooter() throws GeneratorException {
            super.writeFooter();
            evaluator.writeText("</DIV>");
            if (options.footerPart != null) {
                evaluator.writeText(options.footerPart);
            } else {
                evaluator.flushWriter();
                evaluator.writeRaw("</BODY>");
                evaluator.writeText("</HTML>");
            }
    }

    protected void writeBody() throws GeneratorException {

            // The style table is initialised from the relative-font-size option and the template
            // before any body content is generated.
            pageContext.styles.init(options.useRelativeFontSizes, template);

            super.writeBody();
    }

    /**
     * The fixed doctype is always written here, and the configured header, body and footer parts,
     * the frame scripts, the styles and the BODY tag are all left out; the block renders at level
     * 0 straight after HEAD.
     */
    protected void runBlock(FilteredElement block) throws GeneratorException {
            evaluator.writeRaw("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
            evaluator.writeRaw("<HTML>");
            evaluator.writeRaw("<HEAD>");
            evaluator.writeRaw(pageContext.buildGeneratorTag());

            String title = getTitle();
            if (title.length() > 0) {
                evaluator.writeFormattedSplit("<TITLE>%1%</TITLE>", title);
            }

            evaluator.writeRaw("</HEAD>");
            block.render(evaluator, 0);

            evaluator.writeText("</HTML>");
    }

    protected ElementWriter createOutputTarget() {
            return new HtmlDocument(this);
    }

    public FrameSet createDefaultHelper() {
            return new HtmlFramesetElement(this);
    }

    public FrameElement createSimpleHelper() {
            return new HtmlFrame(this);
    }

}
