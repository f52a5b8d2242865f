/*
 * Inserts the text of a file, whose location comes from a URL expression, into generated output.
 * initialize() compiles that expression through a ConditionalGuard, which also serves as the
 * section. render() calls fetch(), which evaluates the URL and reads the file through openStream()
 * and readTextLines(). It then returns either the collected text or an error message. openStream()
 * maps the URL to a local file and opens it only when that file exists; downloadToFile() copies
 * the same stream to a file named by the generator's output.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.IncludeTextControl;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

final public class TextFileElement extends IncludeTextControl implements SectionProvider, QueryCondition {

    /**
     * Created in the constructor with this element; initialize() prepares it, and it compiles the
     * URL query and is returned as the section.
     */
    private ConditionalGuard resolver;
    private TemplateGenerator context;

    private FlexQuery urlExpression = null;
    private String url;
    private String fileName;

    /**
     * Checked by fetch() to skip re-evaluation; render() resets it to false after every call.
     */
    private boolean fetched = false;

    /**
     * Filled by readTextLines(); getText() hands it out once and drops it.
     */
    private StringBuffer text = null;
    private boolean notText = false;
    /**
     * Result of the last fetch(): true when the text was read, which tells render() whether to
     * return text or an error message.
     */
    public boolean downloaded = true;

    /**
     * Prefix put before every line after the first; empty by default, so lines are separated only
     * by the println line ending.
     */
    protected String lineSeparator = StringUtils.EMPTY;

    public TextFileElement(TemplateGenerator context) {
        this.context = context;
        this.resolver = new ConditionalGuard(context, this);
    }

    public AttributeItem getSection() {
        return resolver;
    }

    public void initialize() throws SyreNixException {

        // Returns at once, compiling nothing, when isEnabled() reports true.
        if(isEnabled()) return;

        super.initialize();

        this.resolver.initialize();
        this.urlExpression = this.resolver.compileFlexQuery(getUrlExpression(), "Invalid file URL expression");
    }

    protected InputStream openStream() {

        URL url = null;

        try {
            // A string with no protocol fails URL parsing and falls back to a file: URL built from
            // the path; if that also fails the method returns null.
            url = new URL(this.url);
        } 
        catch (MalformedURLException ex) {
            try {
                url = (new File(this.url)).toURL();
            } 
            catch (MalformedURLException ex1) {
                url = null;
            }
        }

        String path = null;
        if (url != null) path = url.getFile();
        // The URL's file part must name an existing regular local file; for example, "data/a.txt"
        // opens only if that file exists.
        if (StringUtils.isBlank(path)) return null;

        File file = new File(path.replace('/', File.separatorChar));
        if (!file.isFile()) return null;

        // The file name is saved here so downloadToFile() can build the output name from it.
        this.fileName = file.getName();

        InputStream in = null;

        try {
            in = url.openStream();
        } 
        catch (IOException ex) { in = null; }

        return in;
    }

    protected String downloadToFile() {

        String name = null;
        InputStream in = this.openStream();

        if (in != null) {
            // The output name is derived from the file name that openStream() just recorded.
            name = this.context.output.makeFileName(this.fileName, (String)null);

            if (FileUtils.copyStreamToFile(in, new File(name), true)) {}

            else {
                // A failed copy returns null instead of the name of a partial file.
                name = null;
            }

            try {
                in.close();
            } 
            catch (IOException ex1) { }
        }

        return name;
    }

    /**
     * Reads the target with the platform default charset. Once more than 50 characters have been
     * read and at least a fifth of them are identifier-ignorable, the content is rejected as not
     * text. For example, 51 characters with 10 ignorable fails, because 10 >= 51/5 = 10. A read
     * error closes the stream and returns false with no text.
     */
    protected boolean readTextLines() {

        this.notText = false;
        InputStream ins = this.openStream();
        if (ins == null) return false;

        BufferedReader in = new BufferedReader(new InputStreamReader(ins));
        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);

        int posCount = 0;
        int whiteCount = 0;
        String lineBreak;

        int lineIndex;
        String line;

        try {
            // readLine() strips line endings, so posCount and the ignorable check count only the
            // characters inside lines.
            for (lineIndex = 0; (line = in.readLine()) != null; ++lineIndex) {
                lineBreak = StringUtils.EMPTY;

                for(int ci = 0; ci < line.length(); ++ci) {
                    char c = line.charAt(ci);
                    ++posCount;

                    if(Character.isIdentifierIgnorable(c)) {
                        ++whiteCount;

                        // more than 50 characters read and at least a fifth of them ignorable: not a text file
                        if (posCount > 50 && whiteCount >= posCount / 5) {
                            this.text = null;
                            this.notText = true;
                            in.close();
                            return false;
                        }
                    }
                    else lineBreak = lineBreak + c;

                }

                // With lineSeparator "<br>" and lines "a" and "b", the buffer gets "a", a line
                // end, then "<br>b" and a line end.
                out.println((lineIndex > 0 ? this.lineSeparator : StringUtils.EMPTY) + lineBreak);
            }

            in.close();
        } 
        catch (IOException ex1) {
            try {
                in.close();
            }
            catch (IOException ex2) { }
            this.text = null;
            return false;
        }

        out.close();

        this.text = buf.getBuffer();
        return true;
    }

    protected String getUrl() {
        return this.url;
    }

    public void fetch(GeneratorContext ctx) throws GeneratorException
    {
        if (this.fetched)
        {
            return;
        }

        try {
            // The URL is evaluated afresh on each fetch, so the file may change between renders.
            this.url = ctx.evaluateToString(this.urlExpression);
        } 
        catch (FlexQueryException ex) {
            throw new GeneratorException(ex, this, "at File URL Expression");
        }

        // The condition is always true, so downloaded is simply the result of readTextLines().
        this.downloaded = true ? this.readTextLines() : false;
    }

    protected String getText(GeneratorContext ctx) throws GeneratorException
    {
        // Reading the text also clears the buffer, so each fetch yields the text once.
        String text = this.text.toString();
        this.text = null;
        return text;
    }

    protected String getErrorText(GeneratorContext ctx)
        throws GeneratorException
    {
        // For example, a rejected binary file gives "<url> - not a text file!", and a missing or
        // unreadable one gives the "Cannot download" message.
        return this.notText ? (this.getUrl() + " - not a text file!") : ("Cannot download any file from " + this.getUrl() + "!");
    }

    public String render(GeneratorContext ctx)
        throws GeneratorException
    {
        this.fetch(ctx);
        String result = this.downloaded ? this.getText(ctx) : this.getErrorText(ctx);
        // Resetting the flag makes the next render() evaluate and read the file again.
        this.fetched = false;
        return result;
    }

    public boolean matches(GeneratorContext ctx) throws GeneratorException
    {
        // No condition applies to the include itself, so these always match, and countMatches()
        // reports 0.
        return true;
    }

    public boolean matchesWith(GeneratorContext ctx, boolean firstRun) throws GeneratorException
    {
        return true;
    }

    public int countMatches(GeneratorContext ctx) throws GeneratorException
    {
        return 0;
    }
}
