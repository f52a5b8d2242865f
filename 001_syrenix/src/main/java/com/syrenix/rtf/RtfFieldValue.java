package com.syrenix.rtf;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.core.FormattedValue;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.WrapperNode;
import com.syrenix.ui.StringUtils;

/**
 * Field value rendered into RTF output.
 */
public final class RtfFieldValue extends FormattedValue {

    /**
     * Creates a new instance of RtfFieldValue
     * @param doc The parent doc from which this field value is a part.
     */
    public RtfFieldValue(RtfDocument doc)
    {
        super(doc);
    }

    public boolean hasContent()
    {
        return (getMode() != 4);
    }

    /**
     * Returns the RTF output.
     * @param wc The write state being used for this generation.
     * @return The RTF content.
     * @throws GeneratorException An error occurred in generating this RTF
     */
    public String getText(GeneratorContextImpl wc) throws GeneratorException
    {
        if((getMode() != 4) || wc.isFrameFlagged()) return super.getText(wc);

        String name = null;
        switch(getFieldType()) {
            case 0: name = ""; break;
            case 1: name = ""; break;
            case 2: {
                RtfStyleWriter s = (RtfStyleWriter) wc.getOutputTarget();
                WrapperNode f = s.getNode(getIndex(wc));
                if(f != null) name = StringUtils.format("", s.toSafeName(f.value.tag));
            } break;
            case 3: name = StringUtils.format("", ""); break;
            default: break;
        }
        return name;
    }
}
