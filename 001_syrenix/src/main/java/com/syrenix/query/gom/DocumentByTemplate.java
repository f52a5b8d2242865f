/*
 * Implements documentByTemplate, which returns the path of the first frame found for any of the
 * given template names, with '/' separators. It returns an empty string when no name matches.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.render.SourceFile;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import com.syrenix.api.flexquery.StringExpression;

public final class DocumentByTemplate extends StringExpression {

    public static void register(FlexQueryRunner i) {
        i.bind(new DocumentByTemplate(), "documentByTemplate", TemplateConstants.gomContextClasses, 
            new Class[] {
            STRING_CLASS
            }, 
            new String[] {
                "templateNames" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();

        String templateNames = (String)args[0].evaluate(compiler);
        SourceFile frame = null;

        /* Several template names may be given, separated by ';' */
        Vector vec = StringUtils.splitOnChar(templateNames, ';', true);

        // Names are tried in the order given and the loop stops at the first name that has a
        // frame, so "a;b" returns a's frame if there is one and otherwise b's.
        for (Enumeration en = vec.elements(); en.hasMoreElements();) {
            String name = (String)en.nextElement();
            frame = ctx.getGlobals().findFirstFrame(name);
            if (frame != null)
                break;
        } /* for */

        String path = (frame != null) ? frame.file.getPath() : null;
        // An empty name list or no match leaves frame null, which gives an empty string.
        return (path != null) ? path.replace(File.separatorChar, '/') : StringUtils.EMPTY;
    }
}
