/*
 * Turns a template hyperlink into a link target: the link's text, URL, title and target frame come
 * from query expressions that bind() compiles against the generator's template. bind() must run
 * before anything else, since it stores the owning range and the compiled queries that
 * createLink(), checkCondition(), getTemplateName() and getTemplate() read. A target frame given
 * by a constant expression is evaluated once at bind time and cached, so each later link reuses
 * it. createLink() evaluates the URL per call and turns absolute local paths into runtime paths.
 * It then adds the title and frame when they are not blank.
 */
package com.syrenix.generator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.RangeSource;
import com.syrenix.element.UrlHyperlink;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.template.TemplateRef;

import java.io.File;

final public class HyperlinkElement extends UrlHyperlink implements ElementKind, TemplateRef {

    /**
     * Set only by bind(); getTemplateName() and getTemplate() delegate to it, so calling them
     * before bind() has no owner to use.
     */
    private RangeSource owner;
    private FlexQuery enablingCondition = null;
    private FlexQuery titleExpression = null;
    private FlexQuery targetFrameExpression = null;
    /**
     * Cache for a constant frame-name expression: null means evaluate per link, and an empty
     * string means the constant was blank, so no frame is set.
     */
    private String targetFrame = null;
    private FlexQuery urlExpression;

    HyperlinkElement() {}

    public void bind(TemplateGenerator context, RangeSource owner) throws GeneratorException {

        this.owner = owner;
        SyrenixTemplate template = context.template;
        this.enablingCondition = template.createEnablingQuery(this);

        if (StringUtils.isNotBlank(getTitle())) {
            this.titleExpression = template.createQuery(getTitle(), TypeCodes.STRING_TYPE, this, "at Hyperlink Title Expression");
        }

        if(StringUtils.isNotBlank(this.getTargetFrameName())) {
            this.targetFrameExpression = template.createQuery(this.getTargetFrameName(), TypeCodes.STRING_TYPE, this, "at Hyperlink Targeted Frame Name Expression");

            // Only constant expressions are evaluated here, against the template's static context,
            // because their result cannot change between links.
            if(this.targetFrameExpression != null && this.targetFrameExpression.isConstant()) {
                try {
                    Object result = template.getStaticContext().evaluate(this.targetFrameExpression);
                    String value = result != null ? result.toString() : null;
                    // For example, a constant " _blank " is stored as "_blank", and a blank or
                    // null result is stored as empty.
                    this.targetFrame = StringUtils.isBlank(value) ? StringUtils.EMPTY : value.trim();
                } 
                catch (FlexQueryException ex) {
                    throw ErrorFactory.wrap(ex, this, "at Hyperlink Targeted Frame Name Expression");
                }
            }
        }

        // The URL query is compiled whatever getUrl() holds, unlike the title and frame, which are
        // skipped when blank.
        this.urlExpression = template.createQuery(getUrl(), TypeCodes.STRING_TYPE, this, "at Hyperlink URL Expression");
    }

    public String getTemplateName() {
        return StringUtils.format("at URL HyperLink\n%1%", this.owner.getTemplateName());
    }

    public Template getTemplate() {
        return this.owner.getTemplate();
    }

    public String getTargetFrame() {
        return this.targetFrame;
    }

    public boolean checkCondition(GeneratorContext ctx, boolean inplace) throws GeneratorException {
        // Parsed as (inplace && suppressed) ? false : (...), so a suppressed element fails only
        // in-place checks; with no enabling condition every other check passes.
        return inplace && this.suppressed ? false : this.enablingCondition == null || ctx.selectElement(this.enablingCondition, this);
    }

    public Target createLink(GeneratorContext ctx) throws GeneratorException {

        String value;
        try {
            value = ctx.evaluateToString(this.urlExpression).trim();
        } 
        catch (FlexQueryException ex) {
            throw new GeneratorException(ex, this, "at Hyperlink URL Expression");
        }

        // Only values that FileUtils.isUrl() rejects are treated as paths; for example,
        // "/tmp/a.html" on a Unix system is absolute and goes through resolvePath(), while
        // "docs/a.html" is kept as written.
        if(value.length() > 0 && !FileUtils.isUrl(value)) {

            String path = value.replace('/', File.separatorChar);

            if(new File(path).isAbsolute()) 
                value = ctx.getRuntimeContext()
                       .resolvePath(path)
                       .replace(File.separatorChar, '/');
        }

        // An empty URL, whether from the start or after resolution, yields no link at all rather
        // than an empty target.
        if (value.length() == 0) return null;

        TextTarget target = new TextTarget(value);

        if (this.titleExpression != null) {
            try {
                value = ctx.evaluateToString(this.titleExpression).trim();
                if (value.length() > 0) target.label = value;
            } 
            catch (FlexQueryException ex) {
                throw ErrorFactory.wrap(ex, this, "at Hyperlink Title Expression");
            }
        }

        if (this.targetFrameExpression != null) {
            try {
                // A cached constant wins over the expression, so a blank constant ("") reaches the
                // length check and leaves the frame unset.
                value = this.targetFrame != null ? this.targetFrame : ctx.evaluateToString(this.targetFrameExpression).trim();
                if (value.length() > 0) {
                    target.frameName = value;
                    // The external flag is copied only together with a non-empty frame name.
                    target.external = super.external;
                }
            } 
            catch (FlexQueryException ex) {
                throw ErrorFactory.wrap(ex, this, "at Hyperlink Targeted Frame Name Expression");
            }
        }

        return target;
    }

}
