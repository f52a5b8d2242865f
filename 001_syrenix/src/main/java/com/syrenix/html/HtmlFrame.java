/*
 * Writes one indented, unclosed <FRAME> tag for a source node. SRC comes from the node's source,
 * or from the generator's input files path when the source is empty. NAME is added only when the
 * name is non-empty.
 */
package com.syrenix.html;

import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.SourceNode;
import com.syrenix.ui.StringUtils;

final public class HtmlFrame extends SourceNode {
    public HtmlFrame(HtmlDocumentWriter context) {
        super(context);
    }

    public void layout(GeneratorContextImpl context, int indent) {
        StringBuffer attrs = new StringBuffer();
        attrs.append(StringUtils.repeat("\t", indent));
        attrs.append("<FRAME");

        attrs.append(StringUtils.format(" SRC=\"%1%\"", source.length() > 0 ? source : context.getGenerator().getInputFilesPath()));
        if (name.length() > 0)
            attrs.append(StringUtils.format(" NAME=\"%1%\"", name));
        attrs.append('>');

        context.writeRaw(attrs.toString());
    }
}
