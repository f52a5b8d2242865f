/*
 * Implements documentByHyperTarget, which finds a frame for one or more hyper-target keys and
 * returns the path of its source file with '/' separators, or an empty string when none is found.
 * register binds four signatures: a single key, a key array, a key array with a strict flag, and a
 * key array with a key-matching mode name. evaluate puts the keys into an array, turns the
 * optional second argument into an integer matching mode and asks the global variable map's
 * findFrame for the frame.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.render.SourceFile;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.ImageUtils;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.StringUtils;

import java.io.File;
import com.syrenix.api.flexquery.StringExpression;

public final class DocumentByHyperTarget extends StringExpression {

    private static final String FUNCTION_NAME = "documentByHyperTarget";

    public static void register(FlexQueryRunner i) {
        DocumentByHyperTarget obj = new DocumentByHyperTarget();
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            OBJECT_CLASS
            }, 
            new String[] {
                "targetKey" });
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            ARRAY_CLASS
            }, 
            new String[] {
                "targetKeys" });
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            ARRAY_CLASS, 
            BOOLEAN_CLASS
            }, 
            new String[] {
                "targetKeys", 
                "strict" });
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            ARRAY_CLASS, 
            STRING_CLASS
            }, 
            new String[] {
                "targetKeys", 
                "keyMatching" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        Object keys = args[0].evaluate(compiler);
        Object[] rawTargetKeys;

        // Mode 0 is used for a single key and for a key array given without a second argument.
        int keyMatching = 0;
        
        if (keys instanceof Object[]) {
            rawTargetKeys = (Object[])keys;
            // The second argument is read only when the first is an array, since only the array
            // signatures take two arguments.
            if (argCount > 1) {
                Object m = args[1].evaluate(compiler);
                // A string mode is looked up by name in relationKeys and its position is
                // used. The boolean form maps true to 1 and false to 0, and it must not be null.
                if (m instanceof String) {
                    keyMatching = ImageUtils.indexOfValue("keyMatching", (String)m, com.syrenix.template.TemplateConstants.relationKeys);
                }
                else
                if (((Boolean)m).booleanValue()) {
                    keyMatching = 1;
                } /* if */
            } /* if */
        }
        else {
            // A single key, null included, is wrapped so that findFrame always receives an array.
            rawTargetKeys = new Object[] { keys };
        } /* if */

        GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();
        SourceFile topFrame = ctx.getGlobals().findFrame(ctx, rawTargetKeys, keyMatching);
        // When no frame is found, path stays null and the result is an empty string.
        String path = topFrame != null ? topFrame.file.getPath() : null;
        // On a platform whose separator is '\', "out\a.html" becomes "out/a.html"; elsewhere the
        // path is unchanged.
        return (path != null) ? path.replace(File.separatorChar, '/') : StringUtils.EMPTY;
    }

}
