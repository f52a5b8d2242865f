package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.element.FrameSet;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;

/**
 * The generator's frame set: the FRAMESET element of a frameset template (template version 1),
 * made by the generator's factory (getHyphenation). Before the frameset document is written,
 * closeSection settles which of its frames are open and evaluates its onload expression; the
 * output format writes it through setLevel.
 */
public abstract class TemplateElement extends FrameSet implements Paginated {
    private static final String ONLOAD_LABEL = "at Onload Expression";

    protected AbstractGenerator owner;
    private FlexQuery enablingQuery = null;
    private FlexQuery onloadQuery = null;
    private boolean open = true;

    /**
     * The evaluated onload expression, trimmed; empty when there is none.
     */
    public String onloadValue = StringUtils.EMPTY;

    public TemplateElement(AbstractGenerator owner) {
        this.owner = owner;
    }

    /**
     * The frames are validated first (FrameSet.validate), then the own queries are compiled, as
     * SourceExpressionNode does for a frame.
     */
    protected void validate() throws SyreNixException {
        super.validate();
        if (!isVisible()) {
            if (StringUtils.isNotBlank(onloadExpr)) {
                onloadQuery = owner.template.query(onloadExpr, QueryConstants.STRING_CLASS, this, ONLOAD_LABEL);
            }
            enablingQuery = owner.template.evaluateEnablingCondition(this);
        }
    }

    /**
     * Open when the frame set is enabled and at least one of its frames is open.
     */
    public boolean isOpen() {
        return open;
    }

    public void closeSection(QueryContext qs) throws GeneratorException {
        if (isVisible() || ((enablingQuery != null) && !qs.matches(enablingQuery, this))) {
            open = false;
            return;
        }

        boolean anyOpen = false;
        for (Enumeration e = getFrames(); e.hasMoreElements();) {
            Paginated frame = (Paginated) e.nextElement();
            frame.closeSection(qs);
            if (frame.isOpen()) {
                anyOpen = true;
            }
        }
        open = anyOpen;

        try {
            onloadValue = (onloadQuery != null) ? qs.evaluateString(onloadQuery).trim() : StringUtils.EMPTY;
        } catch (FlexQueryException e) {
            throw FunctionRegistry.wrapException(e, this, ONLOAD_LABEL);
        }
    }

    public String getTemplateName() {
        return StringUtils.format("at %1%", toString());
    }

    public Template getTemplate() {
        return owner.template;
    }
}
