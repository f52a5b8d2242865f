/*
 * Implements documentByTemplate. It splits a ';'-separated string of template names, trimming each
 * name, and asks the generator globals for a namespace with each name in turn. It returns the
 * first found namespace's name with '/' separators, or an empty string when no name matches.
 */
package com.syrenix.hypertarget.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.Namespace;
import com.syrenix.generator.TemplateConstants;

import java.io.File;
import java.util.Enumeration;

/**
 * The function "documentByTemplate".
 * <code>String documentByTemplate (String templateNames)</code>
 */
public final class DocumentByTemplate extends KeyedFunctionBase
{
    /**
     * Registers a single signature that takes one string of template names.
     */
    public static void register(FunctionRegistry fr)
    {
        fr.defineMethodWithDefault(new DocumentByTemplate(),
                "documentByTemplate",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { STRING_TYPE },
                new String[] { "templateNames" });
    }

    /**
     * For "a; b", the names "a" and "b" are tried in that order. If no namespace is found for "a"
     * but one is found for "b", the result is that namespace's name.
     */
    @Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
        GeneratorContext gomCtx = (GeneratorContext) ctx.getContext();

        String templateNames = (String) this.arguments[0].evaluate(ctx);

        String docFilePath = null;

        // template names are separated by ';', the first one found wins
        Enumeration elems = StringUtils.splitOnCharTrimmed(
                templateNames, ';').elements();

        while (elems.hasMoreElements())
        {
            String templateName = (String) elems.nextElement();
            Namespace ns = gomCtx.getGlobals()
                    .findNamespace(templateName);

            if (ns != null)
            {
                docFilePath = ns.name;
                // Stopping at the first match gives earlier names in the list precedence over
                // later ones.
                break;
            }
        }

        // Converts platform separators to '/' and falls back to an empty string when every lookup
        // failed or the list was empty.
        return (docFilePath != null) ? docFilePath.replace(
                File.separatorChar, '/') : StringUtils.EMPTY;
    }
}
