package com.syrenix.api;

import com.syrenix.api.template.TemplateRef;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 * SyreNix exception. Keeps a chain of messages and nested SyreNix exceptions
 * together with the original cause.
 */
public class SyreNixException extends Exception {

    /** Contains original messages and wrapped exceptions. */
    protected Vector messages = null;

    /** Contains original exception. */
    protected Throwable cause = null;

    /**
     * Protected constructor.
     */
    protected SyreNixException() {
        // Leaves messages null. A subclass using this constructor must assign it before any
        // message method runs, since they all iterate it.
        super();
    }

    /**
     * Constructor.
     *
     * @param msg  the exception message.
     */
    public SyreNixException(String msg) {
        super(msg);
        messages = new Vector();
        messages.add(msg);
    }

    /**
     * Constructor.
     *
     * @param cause  the original exception.
     */
    public SyreNixException(Throwable cause) {
        // A null cause throws here, because the message is built from cause.toString().
        super(cause.toString());
        messages = new Vector();
        messages.add(getMessage());
        this.cause = cause;
    }

    /**
     * Constructor.
     *
     * @param cause  the original SyreNix related exception.
     */
    public SyreNixException(SyreNixException cause) {
        // Stores the nested exception itself rather than its text, so appendMessages and
        // getOriginalException recurse into it. The wrapped cause is taken over from it, so
        // getWrapped returns the nested exception's own cause, not the nested exception.
        super(cause.getMessage());
        messages = new Vector();
        messages.add(cause);
        this.cause = cause.cause;
    }

    /**
     * Constructor.
     *
     * @param message the aux. message.
     * @param cause  the cause, may be null.
     */
    public SyreNixException(String message, Throwable cause) {
        // A null cause gives just the message. Otherwise the message is message + '\n' +
        // cause.toString().
        super(cause !=null
                ? new StringBuffer().append(message).append('\n').append(cause.toString()).toString()
                : message );
        messages = new Vector();
        messages.add(getMessage());
        this.cause = cause;
    }

    /**
     * Constructor.
     *
     * @param message the aux. message.
     * @param cause  the cause exception.
     */
    public SyreNixException(String message, SyreNixException cause) {
        super(new StringBuffer().append(message).append('\n').append(cause.getMessage()).toString());
        messages = new Vector();
        // The nested exception goes in before this message, so its text comes first. For example,
        // new SyreNixException("outer", new SyreNixException("inner")).getFullMessage() is
        // "inner\nouter".
        messages.add(cause);
        messages.add(message);
        this.cause = cause.cause;
    }

    /**
     * Returns standard message header.
     *
     * @return the message header.
     */
    public String getHeader() {
        return "SyreNix Exception:";
    }

    /**
     * Returns the template related to this exception; none by default.
     *
     * @return the template, or null.
     */
    public TemplateRef getTemplate() {
        return null;
    }

    /**
     * Gets original exception.
     *
     * @return the nested SyreNix exception that has a template, or this exception.
     */
    public SyreNixException getOriginalException() {
        // Searches depth-first in stored order, and the first nested exception that has a template
        // wins. It returns this when none has one, even if this has no template either.
        for (int i = 0; i < messages.size(); i++) {
            Object o = messages.get(i);
            if (o instanceof SyreNixException) {
                SyreNixException original = ((SyreNixException) o).getOriginalException();
                if (original.getTemplate() != null) {
                    return original;
                }
            }
        }
        return this;
    }

    /**
     * Gets the detail message that is added to the final message and can be overriden by subclass.
     *
     * @return the detail message.
     */
    public String getDetailText() {
        return null;
    }

    /**
     * Appends to buffer all messages of the exception.
     *
     * @param buffer  the buffer.
     */
    public void appendMessages(StringBuffer buffer) {
        for (int i = 0; i < messages.size(); i++) {
            Object o = messages.get(i);
            if (o instanceof SyreNixException) {
                SyreNixException nested = (SyreNixException) o;
                nested.appendMessages(buffer);

                // Detail text follows the nested messages and is put on its own line even when it
                // is the first text in the buffer.
                String s = nested.getDetailText();
                if (s != null) {
                    buffer.append('\n').append(s);
                }
            } else {
                // No leading newline when this is the first text in the buffer.
                if (buffer.length() > 0) {
                    buffer.append('\n');
                }
                buffer.append(o.toString());
            }
        }
    }

    /**
     * Gets the full message of the exception.
     *
     * @return  the full message.
     */
    public String getFullMessage() {
        StringBuffer buffer = new StringBuffer();
        appendMessages(buffer);

        return buffer.toString();
    }

    /**
     * Appends to buffer all messages of the exception, separating the messages
     * of nested exceptions by a line of dashes.
     *
     * @param buffer  the buffer
     * @param step    the width of the separator line
     */
    public void appendIndented(StringBuffer buffer, int step) {
        SyreNixException nested = null;
        for (int i = 0; i < messages.size(); i++) {
            Object o = messages.get(i);
            // Unlike appendMessages, detail text is never included here.
            if (buffer.length() > 0) {
                buffer.append('\n');
            }
            if (o instanceof SyreNixException) {
                nested = (SyreNixException) o;
                nested.appendIndented(buffer, step);
            } else {
                // The dash line is written only before the first plain message after a nested
                // exception. With step 80, the "outer"/"inner" example gives "inner\n" + 80 dashes
                // + "\nouter".
                if (nested != null) {
                    StringUtils.appendRepeated(buffer, '-', step);
                    buffer.append('\n');
                    nested = null;
                }
                buffer.append(o.toString());
            }
        }
    }

    /**
     * Gets the messages separated by lines of the given width.
     *
     * @param step the separator width.
     * @return  the message.
     */
    public String getIndentedMessage(int step) {
        StringBuffer buffer = new StringBuffer();
        appendIndented(buffer, step);

        return buffer.toString();
    }

    /**
     * Gets the original wrapped Exception.
     *
     * @return  the wrapped exception.
     */
    public Throwable getWrapped() {
        return cause;
    }

    /**
     * Converts this exception to String.
     *
     * @return this exception as String.
     */
    public String toString() {
        return new StringBuffer()
                .append(getHeader())
                .append('\n')
                .append(getIndentedMessage(80))
                .toString();
    }
}
