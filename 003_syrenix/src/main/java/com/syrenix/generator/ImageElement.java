package com.syrenix.generator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.Binary;
import com.syrenix.element.ImageControl;
import com.syrenix.element.Constants;
import com.syrenix.element.Size;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.net.URL;

/**
 * getKind() chooses the source. 0 is a fixed file and 1 a URL expression. 2 is a resource
 * expression and 3 a binary expression. 4 is the current element's image. 5 and 6 save element
 * icons under "icon_s" and "icon_b".
 */
final public class ImageElement extends ImageControl implements SectionProvider, QueryCondition, PageElement2 {

    private ConditionalGuard guard;
    private FlexQuery imageUrl = null;
    private FlexQuery imageResource = null;
    private FlexQuery imageBinary = null;

    public ImageElement(TemplateGenerator context) {
        this.guard = new ConditionalGuard(context, this);
    }

    public AttributeItem getSection() {
        return this.guard;
    }

    public void initialize() throws com.syrenix.api.SyreNixException {

        // Returns at once, compiling nothing, when isEnabled() reports true.
        if(isEnabled()) return;

        super.initialize();
        this.guard.initialize();

        // Only the expression for the current kind is compiled. The others stay null.
        switch(this.getKind()) {
        case 1:
            this.imageUrl = this.guard.compileFlexQuery(this.getUrlExpr(), "Invalid Image URL Expression");
            break;
        case 2:
            this.imageResource = this.guard.compileFlexQuery(this.getResExpr(), "Invalid Image Resource Expression");
            break;
        case 3:
            this.imageBinary = this.guard.compileAnyQuery(this.getObjExpr(), "Invalid Image Binary Object Expression");
            break;
        default:
            break;
        }

    }

    private URL resolveUrl(GeneratorContext ctx) throws GeneratorException {
        try {
            return FileUtils.toUrl(ctx.evaluateToString(this.imageUrl));
        } 
        catch (FlexQueryException ex) {
            throw ErrorFactory.wrap(ex, this, "at Image URL Expression");
        }
    }

    private String resolveResource(GeneratorContext ctx) throws GeneratorException {
        try {
            return ctx.evaluateToString(this.imageResource);
        } 
        catch (FlexQueryException ex) {
            throw ErrorFactory.wrap(ex, this, "at Image Resource Expression");
        }
    }

    private Binary resolveBinary(GeneratorContext ctx) throws GeneratorException {
        try {
            return (Binary)ctx.evaluate(this.imageBinary);
        } 
        catch (FlexQueryException ex) {
            throw ErrorFactory.wrap(ex, this, "at Image Binary Object Expression");
        }
    }

    /**
     * Takes the last path part of the file path, the URL path or the resource name. Other kinds
     * use Constants.IMAGE_TYPE_NAMES indexed by kind. A blank result becomes "???". For example,
     * "img/logo.png" gives "logo.png" and "a\b.gif" gives "b.gif".
     */
    public String getFileName(GeneratorContext ctx) throws GeneratorException {

        String name = null;
        int type = this.getKind();

        switch(type) {
        case 0:
            name = new File(this.getFilePath()).getName();
            break;

        case 1: 
            URL url = this.resolveUrl(ctx);
            // A null URL leaves the name null, which ends as "???".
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
            name = Constants.IMAGE_TYPE_NAMES[type];
        }

        if (name != null) name = name.trim();
        return name != null && name.length() > 0 ? name : "???";
    }

    /**
     * Never returns null. When nothing is produced, an empty FileTarget is returned.
     * SyreNixException is rethrown through ErrorFactory.
     */
    public FileTarget createTarget(GeneratorContext ctx, Size parentSize) throws GeneratorException {

        FileTarget file = null;
        ElementImageWriter writer = ctx.getRuntimeContext();

        try {

            switch(this.getKind()) {

            case 0:
                file = writer.copyImageFile(this.getFileUrl(), false);
                break;

            case 1:
                // The second argument is true for an expression-derived URL and false for the
                // fixed file.
                file = writer.copyImageFile(this.resolveUrl(ctx), true);
                break;

            case 2:
                file = writer.loadImageFile(this.resolveResource(ctx), this);
                break;

            case 3:
                file = writer.storeBinaryImage(this.resolveBinary(ctx), this);
                break;

            case 4:
                file = writer.obtainElementImage(ctx.getCurrentElement(), parentSize, this);
                break;

            case 5:
                file = writer.saveElementIcon(ctx, "icon_s", this);
                break;

            case 6:
                file = writer.saveElementIcon(ctx, "icon_b", this);
            }
        } 
        catch (com.syrenix.api.SyreNixException ex) {
            throw ErrorFactory.wrap(ex, this, null);
        }

        return file != null ? file : new FileTarget();
    }

    /**
     * Never returns null; an empty StreamSource stands in. Kinds 2 and 3 produce nothing when
     * their expression was not compiled.
     */
    public StreamSource createStreamSource(GeneratorContext ctx, Size s) throws GeneratorException {

        StreamSource src = null;
        ElementImageWriter imageWriter = ctx.getRuntimeContext();

        try {

            switch(this.getKind()) {

            case 0:
                src = imageWriter.loadImageUrl(this.getFileUrl(), false);
                break;

            case 1:
                src = imageWriter.loadImageUrl(this.resolveUrl(ctx), true);
                break;

            case 2:
                if(this.imageResource != null)
                    src = imageWriter.loadNamedImage(this.resolveResource(ctx), this);
                break;

            case 3:
                if(this.imageBinary != null)
                    src = imageWriter.convertBinaryImage(this.resolveBinary(ctx));
                break;

            case 4:
                src = imageWriter.generateElementFile(ctx.getCurrentElement(), s, this);
                break;

            case 5:
                src = imageWriter.generateElementIconFile(ctx, "icon_s", this);
                break;

            case 6:
                src = imageWriter.generateElementIconFile(ctx, "icon_b", this);
            }

        } 
        catch (com.syrenix.api.SyreNixException ex) {
            throw ErrorFactory.wrap(ex, this, null);
        }

        return src != null ? src : new StreamSource();
    }

    public String getLabel(GeneratorContext ctx) {
        return null;
    }

    public boolean isEmpty() {
        return this.guard.resolveSteps != null;
    }

    public Target[] getChildren(GeneratorContext ctx) throws GeneratorException {
        return this.guard.resolveSteps != null ? this.guard.resolveTargets(ctx) : null;
    }

    public boolean matches(GeneratorContext ctx) throws GeneratorException {

        // Kind 2 needs a non-blank resource name, kind 3 a non-empty binary, and kind 4 an element
        // with an image. Every other kind matches. The expressions are re-evaluated on each call.
        switch(this.getKind()) {

        case 2:
            return StringUtils.isNotBlank(this.resolveResource(ctx));

        case 3:
            Binary binary = this.resolveBinary(ctx);
            return binary != null && binary.size() > 0;

        case 4:
            return ctx.getCurrentElement().hasImage();

        default: return true;
        }
    }

    /**
     * The check runs only on the first run, under mode 0, and then leaves mode at 1. Later runs
     * return false without evaluating anything.
     */
    public boolean matchesWith(GeneratorContext ctx, boolean firstRun) throws GeneratorException {

        boolean set = firstRun;

        if(firstRun) {
            ctx.mode = 0;
            set = this.matches(ctx);
            ctx.mode = 1;
        }

        return set;
    }

    /**
     * Requires ctx.currentState to be an ImageNode, or the cast fails.
     */
    public int countMatches(GeneratorContext ctx) throws GeneratorException {
        try {
            return ((ImageNode)ctx.currentState).countImages(this);
        } 
        catch (com.syrenix.api.SyreNixException ex) {
            throw ErrorFactory.wrap(ex, this, null);
        }
    }

}
