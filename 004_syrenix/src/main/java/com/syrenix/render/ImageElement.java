/*
 * Renders an image element whose source kind comes from getImageType(). resolve() compiles only
 * the query that the current kind needs, through a ConditionFilter that also serves as the section
 * and holds any child rules. Per call, the private resolve helpers evaluate those queries and wrap
 * query errors with a location text. resolveElement() and resolveReference() then ask the
 * context's image writer for an attachment or file source. matches() checks whether the current
 * kind has any image data. applyFlag() runs that check only on the first run, switching ctx.mode
 * around it, and countMatches() hands the element to the layout generator.
 */
package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.Binary;
import com.syrenix.element.ImageControl;
import com.syrenix.element.TemplateConstants;
import com.syrenix.element.Size;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.net.URL;

/**
 * getImageType() chooses the source. 0 is a fixed file and 1 a URL expression. 2 is a resource
 * expression and 3 a binary expression. 4 is the current element's image. 5 and 6 save element
 * icons under "icon_s" and "icon_b".
 */
final public class ImageElement extends ImageControl implements Sectioned, Selector, LayoutContext {

    private ConditionFilter guard;
    /**
     * Only the query for the current kind is compiled, so the other two stay null;
     * resolveReference() relies on this for kinds 2 and 3.
     */
    private FlexQuery imageUrl = null;
    private FlexQuery imageResource = null;
    private FlexQuery imageBinary = null;

    public ImageElement(AbstractGenerator context) {
        this.guard = new ConditionFilter(context, this);
    }

    public ElementQueryBase getSection() {
        return this.guard;
    }

    public void resolve() throws com.syrenix.api.SyreNixException {

        // Returns at once, compiling nothing, when isVisible() reports true.
        if(isVisible()) return;

        super.resolve();
        // The filter is prepared before compiling, because the compile calls below go through it.
        this.guard.prepare();

        switch(this.getImageType()) {
        case 1:
            this.imageUrl = this.guard.compileGotoQuery(this.getUrlExpr(), "Invalid Image URL Expression");
            break;
        case 2:
            this.imageResource = this.guard.compileGotoQuery(this.getResExpr(), "Invalid Image Resource Expression");
            break;
        case 3:
            // Kind 3 is compiled with compileIfQuery(), while kinds 1 and 2 use
            // compileGotoQuery().
            this.imageBinary = this.guard.compileIfQuery(this.getObjExpr(), "Invalid Image Binary Object Expression");
            break;
        default:
            break;
        }

    }

    private URL resolveUrl(QueryContext ctx) throws GeneratorException {
        try {
            // Lenient parsing may give no URL; getLabel() then falls back to "???".
            return FileUtils.parseUrlLenient(ctx.evaluateString(this.imageUrl));
        } 
        catch (FlexQueryException ex) {
            throw FunctionRegistry.wrapException(ex, this, "at Image URL Expression");
        }
    }

    private String resolveResource(QueryContext ctx) throws GeneratorException {
        try {
            return ctx.evaluateString(this.imageResource);
        } 
        catch (FlexQueryException ex) {
            throw FunctionRegistry.wrapException(ex, this, "at Image Resource Expression");
        }
    }

    private Binary resolveBinary(QueryContext ctx) throws GeneratorException {
        try {
            // The expression's result is cast, so it must be a Binary or null.
            return (Binary)ctx.evaluate(this.imageBinary);
        } 
        catch (FlexQueryException ex) {
            throw FunctionRegistry.wrapException(ex, this, "at Image Binary Object Expression");
        }
    }

    /**
     * Takes the last path part of the file path, the URL path or the resource name. Other kinds
     * use TemplateConstants.IMAGE_KIND_LABELS indexed by kind. A blank result becomes "???". For example,
     * "img/logo.png" gives "logo.png" and "a\b.gif" gives "b.gif".
     */
    public String getLabel(QueryContext ctx) throws GeneratorException {

        String name = null;
        int type = this.getImageType();

        switch(type) {
        case 0:
            name = new File(this.getFilePath()).getName();
            break;

        case 1: 
            URL url = this.resolveUrl(ctx);
            if(url != null) name = new File(url.getFile()).getName();
            break;

        case 2:
            String ins = this.resolveResource(ctx);
            int n = StringUtils.lastIndexOfAnyChar(ins, "/\\");
            name = n >= 0 ? ins.substring(n + 1) : ins;
            break;

        case 3:
        case 4:
        case 5:
        case 6:
        default:
            // Kinds 3 to 6 take a fixed label from the array at their own kind number; any other
            // kind number is also used directly as the index.
            name = TemplateConstants.IMAGE_KIND_LABELS[type];
        }

        if (name != null) name = name.trim();
        return name != null && name.length() > 0 ? name : "???";
    }

    /**
     * Never returns null. When nothing is produced, an empty FileAttachment is returned.
     * SyreNixException is rethrown through FunctionRegistry.
     */
    public FileAttachment resolveElement(QueryContext ctx, Size parentSize) throws GeneratorException {

        FileAttachment file = null;
        ElementImageGenerator writer = ctx.getOutputTarget();

        try {

            switch(this.getImageType()) {

            case 0:
                // Kinds 0 and 1 both use generateUrlImage(); they differ in where the URL comes
                // from and in the boolean passed.
                file = writer.generateUrlImage(this.getUrl(), false, null, null);
                break;

            case 1:
                file = writer.generateUrlImage(this.resolveUrl(ctx), true, null, null);
                break;

            case 2:
                file = writer.generateImageFile(this.resolveResource(ctx), this, null, null);
                break;

            case 3:
                file = writer.generateBinaryImage(this.resolveBinary(ctx), this, null, null);
                break;

            case 4:
                // Kind 4 draws the current context node's image at the parent's size.
                file = writer.generateElementImage(ctx.currentContextNode(), parentSize, this, null, null);
                break;

            case 5:
                file = writer.generateElementIcon(ctx, "icon_s", this, null, null);
                break;

            case 6:
                // There is no default branch: a kind outside 0 to 6 leaves file null, which
                // becomes an empty attachment below.
                file = writer.generateElementIcon(ctx, "icon_b", this, null, null);
            }
        } 
        catch (com.syrenix.api.SyreNixException ex) {
            throw FunctionRegistry.wrapException(ex, this, null);
        }

        return file != null ? file : new FileAttachment();
    }

    /**
     * Never returns null; an empty FileSource stands in. Kinds 2 and 3 produce nothing when
     * their expression was not compiled.
     */
    public FileSource resolveReference(QueryContext ctx, Size s) throws GeneratorException {

        FileSource src = null;
        ElementImageGenerator imageWriter = ctx.getOutputTarget();

        try {

            switch(this.getImageType()) {

            case 0:
                src = imageWriter.getUrlImageFile(this.getUrl(), false);
                break;

            case 1:
                src = imageWriter.getUrlImageFile(this.resolveUrl(ctx), true);
                break;

            case 2:
                // A null check is needed here because resolve() may return early and leave these
                // queries uncompiled.
                if(this.imageResource != null)
                    src = imageWriter.getImageByName(this.resolveResource(ctx), this);
                break;

            case 3:
                if(this.imageBinary != null)
                    src = imageWriter.getBinaryImageFile(this.resolveBinary(ctx));
                break;

            case 4:
                // Kinds 4 to 6 build the file from the current node or its icon, as in
                // resolveElement(), but without the two trailing arguments.
                src = imageWriter.generateElementFile(ctx.currentContextNode(), s, this);
                break;

            case 5:
                src = imageWriter.generateIconFile(ctx, "icon_s", this);
                break;

            case 6:
                src = imageWriter.generateIconFile(ctx, "icon_b", this);
            }

        } 
        catch (com.syrenix.api.SyreNixException ex) {
            throw FunctionRegistry.wrapException(ex, this, null);
        }

        return src != null ? src : new FileSource();
    }

    public String getPath(QueryContext ctx) {
        return null;
    }

    /**
     * The image has no title of its own; the writers then leave TITLE out.
     */
    public String getName(QueryContext ctx) {
        return null;
    }

    public boolean isRoot() {
        // The element counts as a root only when the filter holds rules; getChildren() then
        // collects them, and otherwise returns null.
        return this.guard.rules != null;
    }

    public Target[] getChildren(QueryContext ctx) throws GeneratorException {
        return this.guard.rules != null ? this.guard.collectRules(ctx) : null;
    }

    public boolean matches(QueryContext ctx) throws GeneratorException {

        switch(this.getImageType()) {

        case 2:
            // Kind 2 matches only when the resource name is not blank.
            return StringUtils.isNotBlank(this.resolveResource(ctx));

        case 3:
            Binary binary = this.resolveBinary(ctx);
            // For example, a null or zero-length Binary gives no match, and a 10-byte one matches.
            return binary != null && binary.size() > 0;

        case 4:
            // Kind 4 matches only when the current context node has an image.
            return ctx.currentContextNode().hasImage();

        // Kinds 0, 1, 5 and 6 always match, without checking that their image exists.
        default: return true;
        }
    }

    public boolean applyFlag(QueryContext ctx, boolean firstRun) throws GeneratorException {

        // Calls after the first run return false and do not evaluate anything.
        boolean set = firstRun;

        if(firstRun) {
            // matches() runs with ctx.mode set to 0, and mode 1 is left set for the steps that
            // follow.
            ctx.mode = 0;
            set = this.matches(ctx);
            ctx.mode = 1;
        }

        return set;
    }

    /**
     * Requires ctx.layoutNode to be an AbstractElementGenerator, or the cast fails.
     */
    public int countMatches(QueryContext ctx) throws GeneratorException {
        try {
            // The count is whatever the layout generator's generate() returns for this element.
            return ((AbstractElementGenerator)ctx.layoutNode).generate(this);
        } 
        catch (com.syrenix.api.SyreNixException ex) {
            throw FunctionRegistry.wrapException(ex, this, null);
        }
    }

}
