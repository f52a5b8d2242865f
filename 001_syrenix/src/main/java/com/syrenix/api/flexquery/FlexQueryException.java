/*
 * Query error that carries, beside the message, the expression text, a source location and an
 * optional context label. getMessage puts the context label in front of the message when it is
 * set. formatMessages adds a ruled block below the base formatting when the expression is not
 * blank. That block names the context, or a default heading, and shows the trimmed expression.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Pair;
import com.syrenix.ui.StringUtils;

public class FlexQueryException extends SyreNixException {

    public String expression = null;
    /**
     * Public, and no constructor sets it, so callers assign it after construction; both getMessage
     * and formatMessages read it.
     */
    public String context = null;
    public Pair location = null;

    public FlexQueryException(String msg) {
        super(msg);
    }

    public FlexQueryException(String msg, String expression, Pair location) {
        super(msg);
        this.expression = expression;
        this.location = location;
    }

    public FlexQueryException(String msg, String expression, Pair location, Throwable cause) {
        super(msg, cause);
        this.expression = expression;
        this.location = location;
    }

    public FlexQueryException(String msg, String expression, Pair location, SyreNixException cause) {
        super(msg, cause);
        this.expression = expression;
        this.location = location;
    }

    public FlexQueryException(SyreNixException cause, String expression) {
        super(cause);
        this.expression = expression;
    }

    public FlexQueryException(SyreNixException cause, Pair location) {
        super(cause);
        this.location = location;
    }

    public String getErrorTitle() {
        return "FlexQuery Exception:";
    }

    public String getMessage() {
        if (context != null) return context + ":\n" + super.getMessage();
        return super.getMessage();
    }

    public String formatMessages(int maxWidth) {
        StringBuffer sb = new StringBuffer();
        sb.append(super.formatMessages(maxWidth));
        // isNotBlank skips the block for a null, empty or all-whitespace expression. With maxWidth
        // 40, a 40-dash rule goes above and below the heading line, and the expression follows.
        if (StringUtils.isNotBlank(expression)) {
            String line = StringUtils.repeat('-', maxWidth);
            sb.append('\n').append(line);
            sb.append('\n').append(context != null ? context : "When processing expression").append(':');
            sb.append('\n').append(line);
            sb.append('\n').append(expression.trim());
        }
        return sb.toString();
    }

}
