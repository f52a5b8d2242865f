/*
 * Template element whose source is an optional string expression, evaluated on each use into
 * resolvedPath. validate compiles that expression and the enabling condition unless the element is
 * flagged isVisible. closeSection then either marks the element inapplicable, or evaluates the
 * path and makes absolute file paths relative to the output target.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.element.FrameElement;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;

public abstract class SourceExpressionNode extends FrameElement implements Paginated {
    private static final String SOURCE_LABEL = "at Source Expression";

    protected AbstractGenerator owner;
    private FlexQuery sourceQuery = null;
    // up to date result of availability test
    private boolean applicable = true;
    // query for resolved path
    private FlexQuery pathQuery = null;

    public String resolvedPath;

    public SourceExpressionNode(AbstractGenerator owner) {
        this.owner = owner;
    }

    protected void validate() throws SyreNixException {
        if (!isVisible()) {
            if (StringUtils.isNotBlank(sourceExpr)) {
                pathQuery = owner.template.query(sourceExpr, QueryConstants.STRING_CLASS, this, SOURCE_LABEL);
            }
            sourceQuery = owner.template.evaluateEnablingCondition(this);
        }
    }

    /**
     * Reflects the last closeSection call, and is true before any call.
     */
    public boolean isOpen() {
        return applicable;
    }

    public void closeSection(QueryContext qs) throws GeneratorException {
        if (isVisible() || ((sourceQuery != null) && !qs.matches(sourceQuery, this))) {
            applicable = false;
            return;
        }
        applicable = true;
        try {
            // Without a path expression the path is the empty string; an evaluated path is
            // trimmed.
            resolvedPath = (pathQuery != null) ? qs.evaluateString(pathQuery).trim() : StringUtils.EMPTY;
        } catch (FlexQueryException e) {
            throw FunctionRegistry.wrapException(e, this, SOURCE_LABEL);
        }
        // URLs and relative paths are kept as written. An absolute file path such as
        // /data/img/a.png on a Unix system is replaced by its path relative to the output target,
        // with separators turned into '/'.
        if ((resolvedPath.length() > 0) && !FileUtils.isUrl(resolvedPath)) {
            // compute relative path
            File f = new File(resolvedPath.replace('/', File.separatorChar));
            if (f.isAbsolute()) {
                resolvedPath = owner.outputTarget.fileToRelativePath(f).replace(File.separatorChar, '/');
            }
        }
    }

    public String getTemplateName() {
        return StringUtils.format("at %1%", toString());
    }

    public Template getTemplate() {
        return owner.template;
    }
}
