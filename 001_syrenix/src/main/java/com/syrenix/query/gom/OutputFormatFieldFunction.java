/*
 * Exposes four read-only fields of an OutputFormat to queries. Register attaches one handler to
 * OutputFormat.CLASS with an ArgumentDescriptor for each field, giving an id, a field name and a
 * value type. Apply is then called with the target object and the descriptor of the field being
 * read. It switches on the descriptor's index to call the matching OutputFormat getter.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.generator.core.TemplateConstants;

public final class OutputFormatFieldFunction extends ValueAssigner {
    /**
     * These ids must agree with the ArgumentDescriptor ids below and with the cases in apply.
     */
    private static final int FIELD_NAME = 0;
    private static final int FIELD_ENCODING = 1;
    private static final int FIELD_SUPPORTS_PAGINATION = 2;
    private static final int FIELD_RENDER_EMBEDDED_HTML = 3;

    public static void register(FlexQueryRunner runner) {
        runner.bindHandler(new OutputFormatFieldFunction(),
            OutputFormat.CLASS, new ArgumentDescriptor[] {
                new ArgumentDescriptor(FIELD_NAME, "name", STRING_TYPE),
                new ArgumentDescriptor(FIELD_ENCODING, "encoding", STRING_TYPE),
                new ArgumentDescriptor(FIELD_SUPPORTS_PAGINATION, "supportsPagination", BOOLEAN_TYPE),
                new ArgumentDescriptor(FIELD_RENDER_EMBEDDED_HTML, "renderEmbeddedHTML", BOOLEAN_TYPE)
            }, TemplateConstants.gomContextClasses
        );
    }

    public Object apply(
            ExecutionContext compiler, Object target, ArgumentDescriptor field)
            throws com.syrenix.api.SyreNixException {
        // The cast relies on the handler being bound only for OutputFormat.CLASS in register.
        OutputFormat oformat = (OutputFormat)target;
        // Here field.index holds the id given to the ArgumentDescriptor in register. For example,
        // "encoding" was registered with id 1, so it reaches the FIELD_ENCODING case and returns
        // getEncoding().
        switch (field.index) {
            case FIELD_NAME :
                return oformat.getName();
            case FIELD_ENCODING :
                return oformat.getEncoding();
            case FIELD_SUPPORTS_PAGINATION :
                // Booleans are returned as the shared Boolean constants.
                return oformat.supportsPagination() ? Boolean.TRUE : Boolean.FALSE;
            case FIELD_RENDER_EMBEDDED_HTML :
                return oformat.rendersEmbeddedHTML() ? Boolean.TRUE : Boolean.FALSE;
        }
        // An id with no case here yields null.
        return null;
    }
}
