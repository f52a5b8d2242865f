/*
 * Turns a template URL hyperlink into a link object for output. setup compiles the enabling
 * condition and the title, target-frame and URL expressions against the generator's query
 * compiler. check decides whether the link applies in the current context, and computeArray
 * evaluates the compiled expressions into a TextLink. setup must run before check or computeArray,
 * because both read the compiled fields.
 */
package com.syrenix.generator.core;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.template.Attributed;
import com.syrenix.template.UrlHyperlink;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;

public final class HyperlinkUrlNode extends UrlHyperlink implements Evaluable, TemplateInfo {

    /**
     * Kept only to build the location text that getLocation reports.
     */
    private Attributed parentElement;
    private FlexQuery enablingCondition = null;
    private FlexQuery titleExpression = null;
    private FlexQuery targetFrameExpression = null;
    private FlexQuery urlExpression;

    HyperlinkUrlNode() {
    }

    public void setup(KitGenerator generator, Attributed parent) throws GeneratorException {
        this.parentElement = parent;

        QueryHandler compiler = generator.queryCompiler;
        enablingCondition = compiler.compileEnablingCondition(this);
        // Title and target frame are compiled only when non-blank; otherwise their fields stay
        // null and computeArray skips them. The URL expression is always compiled.
        if (StringUtils.isNotBlank(getTitle())) {
            titleExpression = compiler.compileInContext(
                getTitle(), QueryOptions.RESULT_TYPE, this, "at Hyperlink Title Expression");
        }
        if (StringUtils.isNotBlank(getTargetFrame())) {
            targetFrameExpression = compiler.compileInContext(
                getTargetFrame(), QueryOptions.RESULT_TYPE, this, "at Hyperlink Targeted Frame Name Expression");
        }
        urlExpression = compiler.compileInContext(getUrl(), QueryOptions.RESULT_TYPE, this, "at Hyperlink URL Expression");
    }

    public String getLocation() {
        return StringUtils.format("at URL HyperLink\n%1%", parentElement.getLocation());
    }

    public boolean check(GeneratorContextImpl context, boolean altHyperlink) throws GeneratorException {
        // An alternative hyperlink is refused when altLink is set, before the enabling condition
        // is evaluated.
        if (altHyperlink && altLink)
            return false;
        // With no enabling condition compiled, the link is always enabled.
        return enablingCondition == null || context.checkEnablingCondition(enablingCondition, this);
    }

    public LinkTarget computeArray(GeneratorContextImpl context) throws GeneratorException {
        String url;
        try {
            // Surrounding whitespace is trimmed, so a URL that evaluates to spaces only counts as
            // empty.
            url = context.evaluateToString(urlExpression).trim();
        } catch (FlexQueryException e) {
            throw new GeneratorException(e, this, "at Hyperlink URL Expression");
        }
        // A string that is not a URL and is an absolute file path is rewritten by the output
        // target. Its separators are changed to the platform's for the check and back to '/' in
        // the result. URLs and relative paths pass through unchanged.
        if (url.length() > 0 && !FileUtil.isUrl(url)) {
            String currUrl = url.replace('/', File.separatorChar);
            if (new File(currUrl).isAbsolute()) {
                url = context.getOutputTarget().getAbsolutePathOf(currUrl).replace(File.separatorChar, '/');
            }
        }
        // An empty URL produces no link at all, so the caller gets null instead of a TextLink.
        if (url.length() == 0)
            return null;
        TextLink link = new TextLink(url);
        if (titleExpression != null) {
            try {
                String title = context.evaluateToString(titleExpression).trim();
                // A blank title leaves link.name as the TextLink constructor set it.
                if (title.length() > 0)
                    link.name = title;
            } catch (FlexQueryException e) {
                throw ImageUtils.wrapGeneratorException(
                    e, this, "at Hyperlink Title Expression");
            }
        }

        if (targetFrameExpression != null) {
            try {
                String target = context.evaluateToString(targetFrameExpression).trim();
                // A blank target leaves both target and popup untouched. popup copies targetAlways
                // only when a frame name is given.
                if (target.length() > 0) {
                    link.target = target;
                    link.popup = targetAlways;
                }
            } catch (FlexQueryException e) {
                throw ImageUtils.wrapGeneratorException(
                    e, this, "at Hyperlink Targeted Frame Name Expression");
            }
        }
        return link;
    }

}
