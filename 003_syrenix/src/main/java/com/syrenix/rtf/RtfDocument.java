/*
 * Generates an RTF document. onBeforeGenerate opens the outer RTF group and writes the font, color
 * and style tables, list tables, document info and page setup. writeBody then builds the
 * document-wide header and footer before the body is rendered. onAfterGenerate closes the outer
 * group. For each nested section, renderWith can build that section's own header and footer state
 * on top of its parent's.
 */
package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.DataSourceElement;
import com.syrenix.element.SectionProperties;
import com.syrenix.engine.StringUtil;
import com.syrenix.generator.ChainLink;
import com.syrenix.generator.ElementImageWriter;
import com.syrenix.generator.GenerationContext;
import com.syrenix.generator.OrderedItem;
import com.syrenix.generator.TemplateGenerator;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

public final class RtfDocument extends TemplateGenerator
{
    RtfWriter
        doc;

    private RtfState
        headerFooter;

    RtfDocument(GenerationContext context, RtfGenerator formatter, int margin)
    {
        super(context, formatter, margin);
    }

    protected void setOutput(ElementImageWriter output)
    {
        super.setOutput(output);
        this.doc = (RtfWriter)output;
    }

    protected void onBeforeGenerate() throws GeneratorException
    {
        writeStylesheet();
        writeInfo();
        writePageSetup();
    }

    protected void writeBody() throws GeneratorException
    {
        doc.styles.collect(declaredRoot);
        headerFooter = new RtfState(doc);
        // A flag that is not set leaves an empty header or footer. buildHeader and buildFooter
        // replace doc.output, so a fresh output is assigned only after both have run.
        headerFooter.header = primaryFlag ? buildHeader() : StringUtil.EMPTY;
        headerFooter.footer = secondaryFlag ? buildFooter() : StringUtil.EMPTY;
        doc.handler = headerFooter;
        doc.output = new RtfOutput(doc);
        super.writeBody();
    }

    protected void onAfterGenerate() throws GeneratorException
    {
        runner.writeText("}");
    }

    protected int renderWith(ChainLink[] templates) throws GeneratorException, IOException
    {
        RtfState stateSave = ((RtfDocument)parent).headerFooter;
        RtfOutput output = doc.output;
        int lines;

        // Header and footer building sets doc.disabled, so anything rendered inside a header or
        // footer takes this branch and inherits the parent's state instead of building its own.
        if(!primaryFlag && !secondaryFlag || !output.isActive() || doc.disabled)
        {
            headerFooter = stateSave;
            lines = super.renderWith(templates);
        }
        else
        {
            // Pending output is flushed before and after write(runner, 0), so nothing buffered is
            // written out of order.
            output.flush(runner);
            output.write(runner, 0);
            output.flush(runner);

            // The copy starts from the parent's state, and only the flagged parts are rebuilt, so
            // the rest carries over unchanged.
            headerFooter = new RtfState(stateSave);
            if(primaryFlag)
                headerFooter.header = buildHeader();
            if(secondaryFlag)
                headerFooter.footer = buildFooter();

            // buildHeader and buildFooter replaced doc.output, so the saved output is put back
            // before rendering.
            doc.output = output;
            doc.handler = headerFooter;
            lines = super.renderWith(templates);
            output.flush(runner);
            // The parent's handler is restored so later siblings are not rendered with this
            // section's header and footer.
            doc.handler = stateSave;
        }

        return lines;
    }

// --------- private implementation

    private void writeStylesheet() throws GeneratorException
    {
        runner.writeRaw("{\\rtf1\\ansi\\deflang1033\\deff0");
        // Definitions are gathered first but written only after doc.styles and doc.colors have
        // been processed. Type 0 items are kept when includeParStyles is on or the item is linked.
        // Type 1 items are kept only when includeCharStyles is on. Any other type is dropped.
        Vector styles = new Vector();

        Enumeration e = doc.getItems();
        while(e.hasMoreElements())
        {
            OrderedItem item = (OrderedItem)e.nextElement();

            switch(item.getType())
            {
            case 0:
                if(doc.settings.includeParStyles || item.isLinked())
                    styles.add(doc.styleDefinition(item));
                break;

            case 1:
                if(doc.settings.includeCharStyles)
                    styles.add(doc.styleDefinition(item));
                break;
            }
        }

        doc.styles.process(runner);
        doc.colors.process(runner);

        runner.writeRaw("{\\stylesheet");
        Enumeration en = styles.elements();
        while(en.hasMoreElements())
            runner.writeRaw((String)en.nextElement());
        runner.writeRaw("}");

        doc.writeListTables(runner);
    }

    private void writeInfo() throws GeneratorException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{\\info");

        String title = evaluateTitle();
        if(title.length() > 0)
            StringUtil.appendFormatted(sb, "{\\title %1%}", RtfGenerator.stripControlEscapes(title));

        StringUtil.appendFormatted(sb, "{\\comment %1%}", RtfGenerator.stripControlEscapes(doc.buildHeader()));

        Calendar cal = new GregorianCalendar();
        // Calendar months count from zero, hence the +1: March gives 2 and is written as \mo3.
        StringUtil.appendFormattedAll(sb, "{\\creatim\\yr%1%\\mo%2%\\dy%3%\\hr%4%\\min%5%\\sec%6%}",
            new String[] {
            String.valueOf(cal.get(Calendar.YEAR)),
            String.valueOf(cal.get(Calendar.MONTH) + 1),
            String.valueOf(cal.get(Calendar.DAY_OF_MONTH)),
            String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
            String.valueOf(cal.get(Calendar.MINUTE)),
            String.valueOf(cal.get(Calendar.SECOND)) } );

        sb.append('}');
        runner.writeRaw(sb.toString());
    }

    private void writePageSetup()
    {
        SectionProperties sp = declaredRoot;

        StringBuffer sb = new StringBuffer();
        // The stored value indexes LIST_KINDS and must be within its bounds.
        sb.append("\\psz").append(RtfConstants.LIST_KINDS[sp.getIntValue(221249537)]);
        sb.append("\\paperw").append(String.valueOf(sp.getIntValue(221249538)));
        sb.append("\\paperh").append(String.valueOf(sp.getIntValue(221249539)));
        if(sp.getIntValue(221249540) == 1)
            sb.append("\\landscape");
        sb.append("\\margl").append(String.valueOf(sp.getIntValue(222363649)));
        sb.append("\\margr").append(String.valueOf(sp.getIntValue(222363650)));
        sb.append("\\margt").append(String.valueOf(sp.getIntValue(222363651)));
        sb.append("\\margb").append(String.valueOf(sp.getIntValue(222363652)));
        if(sp.isFlagSet(222363656))
            sb.append("\\margmirror");

        // Backslash starts an RTF control word, so each one in the template path is doubled;
        // C:\t.dot becomes C:\\t.dot.
        if(((RtfGenerator)outputFormat).attachedTemplate != null)
            StringUtil.appendFormatted(sb, "{\\*\\template %1%}\\linkstyles",
                StringUtil.replace(((RtfGenerator)outputFormat).attachedTemplate, '\\', "\\\\") );

        runner.writeRaw(sb.toString());
    }

    private String buildHeader() throws GeneratorException
    {
        StringBuffer sb = new StringBuffer();
        StringUtil.appendFormatted(sb, "\\headery%1%{\\header", String.valueOf(declaredRoot.getIntValue(222363654)));

        doc.output = new RtfOutput(doc);
        // While disabled is set, renderWith takes its plain path, so content inside the header
        // cannot start a header of its own.
        doc.disabled = true;
        renderToBuffer(sb, template.getHeaderContent());
        doc.disabled = false;

        sb.append('}');
        return sb.toString();
    }

    private String buildFooter() throws GeneratorException
    {
        StringBuffer sb = new StringBuffer();
        StringUtil.appendFormatted(sb, "\\footery%1%{\\footer", String.valueOf(declaredRoot.getIntValue(222363655)));

        doc.output = new RtfOutput(doc);
        doc.disabled = true;
        renderToBuffer(sb, template.getFooterContent());
        doc.disabled = false;

        sb.append('}');
        return sb.toString();
    }

    protected ElementImageWriter createOutput()
    {
        return new RtfWriter(this);
    }

    public DataSourceElement createLinkPart()
    {
        return new RtfValueRenderer(this);
    }
}
