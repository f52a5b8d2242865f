/*
 * Renders formula values for RTF: values of type 4 count as non-scalar and, outside recording, are
 * produced here by subtype, while other types use the generic FormulaValueGenerator.
 */
package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ByteSource;
import com.syrenix.generator.FormulaValueGenerator;
import com.syrenix.generator.GeneratorContext;

/***
 * Formula value generator for RTF output.
 */
public final class RtfValueRenderer extends FormulaValueGenerator {

    public RtfValueRenderer(RtfDocument document) {
        super(document);
    }

    public boolean isScalar() {
        return getType() != 4;
    }

    public String evaluateString(GeneratorContext context) throws GeneratorException {
        if (getType() != 4 || context.isRecording()) {
            return super.evaluateString(context);
        }

        String s = null;
        switch (getSubtype()) {
        case 0:
            s = "";
            break;
        case 1:
            s = "";
            break;
        case 2: {
            RtfWriter writer = (RtfWriter) context.getRuntimeContext();
            // Subtype 2 looks up a bookmark through the writer behind the runtime context; if none
            // is found s stays null, as for subtypes outside 0 to 3.
            ByteSource placeholder = writer.findBookmark(resolveChildren(context));

            if (placeholder != null) {
                String prefix = writer.getBookmarkName(placeholder.operand);
                s = StringUtils.format("", prefix);
            }
            break;
        }
        case 3:
            s = StringUtils.format("", "");
            break;
        }

        return s;
    }
}
