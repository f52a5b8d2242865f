package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.template.TemplateReference;
import com.syrenix.app.StringUtil;

/**
 * Exception thrown by the Generator.
 */

public class GeneratorException extends SyreNixException {

    private TemplateReference template = null;
    /**
     * Printed by appendIndented and returned by getDetailText. Stays null when the cause is a
     * FlexQueryException, which takes the text as its context instead.
     */
    private String detail = null; // some additional detail message

    /** creates an exception with a given message */
    public GeneratorException(String message) {
        super(message);
    }

    /** creates an exception with a given message and template reference */
    public GeneratorException(String message, TemplateReference template) {
        super(message);
        this.template = template;
    }

    /**
     * creates an exception with a given message, template reference and detail text
     */

    public GeneratorException(String message, TemplateReference template, String detail) {
        super(message);
        this.template = template;
        this.detail = detail;
    }

    /**
     * creates a nested exception for a given cause
     */

    public GeneratorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * creates a nested exception for a given cause and template reference
     */

    public GeneratorException(String message, Throwable cause, TemplateReference template) {
        super(message, cause);
        this.template = template;
    }

    /**
     * creates a nested exception for a given GeneratorException cause,
     * copying the cause's wrapped throwable
     */

    public GeneratorException(String message, GeneratorException cause, TemplateReference template) {
        // Joins both messages, e.g. "Cannot open" and "file missing" give "Cannot open\nfile
        // missing".
        super(message + '\n' + cause.getMessage());
        // The details are replaced by the cause followed by this message.
        details.clear();
        details.add(cause);
        details.add(message);
        // The cause's own cause field is carried over, not the cause itself.
        this.cause = cause.cause;

        this.template = template;
    }

    /**
     * creates a nested exception for a given SyreNixException cause
     */

    public GeneratorException(String message, SyreNixException cause, TemplateReference template) {
        // The header names the kind of cause, e.g. "FlexQuery Exception:" for a
        // FlexQueryException.
        super(message + '\n' + cause.getHeader() + '\n' + cause.getMessage());

        // Details become the header, the cause and this message, in that order.
        details.clear();
        details.add(cause.getHeader());
        details.add(cause);
        details.add(message);

        // Keeps the cause's wrapped throwable rather than the cause.
        this.cause = cause.getWrappedThrowable();

        this.template = template;
    }

    /**
     * creates an exception from the given GeneratorException with a template
     * reference and detail text
     */

    public GeneratorException(GeneratorException cause, TemplateReference template, String detail) {
        super(cause.getMessage());
        // The same details list is shared, not copied, so later additions show up in both
        // exceptions.
        this.details = cause.details;
        this.cause = cause.cause;
        this.template = template;
        this.detail = detail;
    }

    /**
     * creates an exception for the given cause with a template reference and
     * detail text; for a FlexQueryException the detail becomes its context
     */

    public GeneratorException(SyreNixException cause, TemplateReference template, String detail) {
        super(cause);
        this.template = template;
        // A FlexQueryException cause gets the detail as its context, which changes that exception.
        // A null detail leaves its context as it was, and this detail stays null in either case.
        if (cause instanceof FlexQueryException) {
            if (detail != null) ((FlexQueryException)cause).context = detail;
        } else
            this.detail = detail;
    }

    /**
     * creates a nested exception for a given cause with a template reference
     */

    public GeneratorException(SyreNixException cause, TemplateReference template) {
        super(cause);
        this.template = template;
    }

    /**
     * creates a nested exception for a given cause with detail text; for a
     * FlexQueryException the detail becomes its context
     */

    public GeneratorException(SyreNixException cause, String detail) {
        super(cause);
        if (cause instanceof FlexQueryException) {
            // Same handling of the detail as in the constructor with a template reference.
            if (detail != null) ((FlexQueryException)cause).context = detail;
        } else
            this.detail = detail;
    }

    /**
     * creates a nested exception for a given cause
     */

    public GeneratorException(SyreNixException cause) {
        super(cause);
    }

    /** creates a nested exception for a given Java cause */

    public GeneratorException(Throwable cause, TemplateReference template, String detail) {
        super(cause);
        this.template = template;
        this.detail = detail;
    }

    //----------------- Override some specialized methods ------------------

    /**
     * returns the template reference or null if not available
     */

    @Override
    public TemplateReference getTemplate() {
        return template;
    }

    /**
     * Null when no detail was given or when it went into a FlexQueryException's context.
     */
    @Override
    public String getDetailText() {
        return detail;
    }

    /** returns the header of the exception description */

    @Override
    public String getHeader() {
        return "Generator Exception:";
    }

    /** appends the message with the given amount of indentation */

    @Override
    public void appendIndented(StringBuffer sb, int indent) {
        super.appendIndented(sb, indent);
        // With a template, a dashed "Template Location Trace:" block holds the detail and the
        // template label. Without one, only the detail is added. For indent 2 the rule is "--".
        if (template != null) {
            String prf = StringUtil.repeat('-', indent);
            sb.append('\n').append(prf);
            sb.append('\n').append("Template Location Trace:");
            sb.append('\n').append(prf);
            if (detail != null) sb.append('\n').append(detail);
            sb.append('\n').append(template.getLabel());
        } else if (detail != null) sb.append('\n').append(detail);
    }
}
