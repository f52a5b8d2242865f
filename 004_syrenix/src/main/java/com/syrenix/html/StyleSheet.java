package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Margins;
import com.syrenix.element.ValueResolver;
import com.syrenix.render.QueryContext;
import com.syrenix.ui.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * The CSS class rules of one HTML document: the scratch style builders and one class registry per
 * kind of rule. A root renderer owns it; with a separate CSS file every sub-renderer shares the
 * root's sheet, so all documents add to one set of rules.
 */
final class StyleSheet {

    /** The renderer that created this sheet; only it clears the sheet. */
    HtmlRenderer owner;

    /** Options of the HTML output format. */
    HtmlGenerator settings;

    /**
     * Scratch text style. Registering it makes TextStyle.applyTo hand the sheet a new builder, so
     * a registered style is never reloaded.
     */
    TextStyle colorBuilder;

    /** Scratch paragraph style, replaced in the same way by ParagraphStyle.applyTo. */
    ParagraphStyle keyBuilder;

    /** Text style classes (s1, s2, ...). */
    CssClassRegistry rootRules;

    /** Paragraph (DIV) classes, from ParagraphStyle keys or plain declarations (p1, p2, ...). */
    CssClassRegistry paragraphRules;

    /** Character SPAN classes. */
    private CssClassRegistry charRules;

    /** Table classes. */
    private CssClassRegistry tableRules;

    /** Table cell classes. */
    private CssClassRegistry tableCellRules;

    /** Image classes. */
    private CssClassRegistry imageRules;

    /** Horizontal rule classes. */
    private CssClassRegistry hrRules;

    /** List (UL, OL) classes. */
    private CssClassRegistry listRules;

    /** List item (LI) classes. */
    private CssClassRegistry listItemRules;

    StyleSheet(HtmlRenderer owner) {
        this.owner = owner;
        this.settings = owner.options;
        colorBuilder = new TextStyle(settings);
        keyBuilder = new ParagraphStyle(settings);
        rootRules = new CssClassRegistry(this, "s");
        paragraphRules = new CssClassRegistry(this, "p");
        charRules = new CssClassRegistry(this, "c");
        tableRules = new CssClassRegistry(this, "t");
        tableCellRules = new CssClassRegistry(this, "tc");
        imageRules = new CssClassRegistry(this, "i");
        hrRules = new CssClassRegistry(this, "h");
        listRules = new CssClassRegistry(this, "l");
        listItemRules = new CssClassRegistry(this, "li");
    }

    /**
     * Drops every registered class, so the next document numbers its classes from 1 again.
     */
    void clear() {
        rootRules.clear();
        paragraphRules.clear();
        charRules.clear();
        tableRules.clear();
        tableCellRules.clear();
        imageRules.clear();
        hrRules.clear();
        listRules.clear();
        listItemRules.clear();
    }

    /** Name of the separate CSS file, written in the root document's directory. */
    static final String CSS_FILE_NAME = "stylesheet.css";

    /**
     * Writes the style part of a document head. With a separate CSS file it is a LINK to that file
     * in the root document's directory; otherwise a STYLE element holding every rule of this sheet.
     */
    void write(QueryContext context, HtmlRenderer renderer, ValueResolver templateInfo) {
        if (settings.generateCSSFile) {
            String dirPath = renderer.getDocRootPath();
            if (File.separatorChar != '/')
                dirPath = dirPath.replace(File.separatorChar, '/');
            context.writeLineFormatted("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"%1%\">",
                dirPath + '/' + CSS_FILE_NAME);
        } else {
            context.writeLine("<STYLE TYPE=\"text/css\">");
            writeRules(context);
            context.writeNewLine();
            context.writeText("</STYLE>");
        }
    }

    /**
     * Starts the shared sheet of a root document that writes a separate CSS file: the rules of an
     * earlier run are dropped, so the file holds only the classes of this run's documents.
     */
    void load(ValueResolver templateInfo) {
        clear();
    }

    /**
     * Writes the separate CSS file: the part of the CSS pattern before its styles marker, the
     * generator comment, the rules of this sheet, and the rest of the pattern. The context writes
     * to the file from here on.
     */
    void generate(QueryContext context) throws GeneratorException {
        File file = new File(owner.getBaseDirectory(), CSS_FILE_NAME);
        PrintWriter out = null;
        try {
            FileUtils.mkdirParents(file);
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), settings.getCharset()));
            context.setWriter(out);

            PatternFile pattern = settings.cssPattern;
            String head = pattern.getPart(PatternFile.PART_HEAD);
            String tail = pattern.getPart(PatternFile.PART_FOOTER);
            if (head != null)
                context.writeText(head);
            context.writeLine(owner.secondaryFontName());
            writeRules(context);
            if (tail != null)
                context.writeText(tail);
            else
                context.writeNewLine();
            out.close();
            out = null;
        } catch (IOException e) {
            throw new GeneratorException(e.toString(), e);
        } finally {
            if (out != null)
                out.close();
        }
    }

    /**
     * The rules of every class registry, kind by kind.
     */
    private void writeRules(QueryContext context) {
        rootRules.writeRules(context);
        paragraphRules.writeRules(context);
        charRules.writeRules(context);
        tableRules.writeRules(context);
        tableCellRules.writeRules(context);
        imageRules.writeRules(context);
        hrRules.writeRules(context);
        listRules.writeRules(context);
        listItemRules.writeRules(context);
    }

    /**
     * Returns the class of a DIV that has only the given margins. Equal margins give the same
     * String object.
     */
    String paragraphRule(Margins margins) {
        StringBuffer css = new StringBuffer();
        HtmlGenerator.appendMargin(css, margins);
        return paragraphRules.classNameForKey(trimSeparator(css));
    }

    /**
     * The rule methods take CSS declarations without the trailing separator and return the class
     * name registered for them; equal declarations give the same String object.
     */
    String charRule(String css) {
        return charRules.classNameForKey(css);
    }

    String tableRule(String css) {
        return tableRules.classNameForKey(css);
    }

    String tableCellRule(String css) {
        return tableCellRules.classNameForKey(css);
    }

    String imageRule(String css) {
        return imageRules.classNameForKey(css);
    }

    String hrRule(String css) {
        return hrRules.classNameForKey(css);
    }

    String listRule(String css) {
        return listRules.classNameForKey(css);
    }

    String listItemRule(String css) {
        return listItemRules.classNameForKey(css);
    }

    /**
     * Removes the separator that follows the last declaration, as the callers of the rule
     * methods do.
     */
    private static String trimSeparator(StringBuffer css) {
        String s = css.toString().trim();
        return s.endsWith(";") ? s.substring(0, s.length() - 1) : s;
    }
}
