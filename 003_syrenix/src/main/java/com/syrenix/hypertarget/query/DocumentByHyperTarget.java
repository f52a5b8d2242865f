/*
 * Implements the query function documentByHyperTarget. It looks up a hypertarget by one key or by
 * an array of keys and returns the name of the namespace that holds the found link, or an empty
 * string when nothing is found. register defines four signatures on one shared instance. When the
 * second argument is a constant, bind turns it into an integer matching mode and stores it in
 * keyMatchingMode. evaluate reuses that stored mode, or computes the mode from the live argument,
 * then delegates the search to findFunction on the generator globals.
 */
package com.syrenix.hypertarget.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.element.Constants;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ChainLink;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.io.File;

/**
 * The function <b>documentByHyperTarget</b>.
 * 
 * <pre>
 * String documentByHyperTarget (String targetKey) //non-strict
 * String documentByHyperTarget (String []targetKeys) //non-strict
 * String documentByHyperTarget (String []targetKeys, boolean strict)
 * String documentByHyperTarget (String []targetKeys, String keyMatching)
 * </pre>
 */
public final class DocumentByHyperTarget extends KeyedFunctionBase
{
    private static final String NAME = "documentByHyperTarget";

    /**
     * Holds the matching mode computed by bind from a constant second argument; -1 means nothing
     * was precomputed, so evaluate must work the mode out on every call.
     */
    private int keyMatchingMode = -1;

    /**
     * The four definitions share one name and one instance and differ only in argument types: a
     * single object, an object array, an array plus a boolean strict flag, and an array plus a
     * keyMatching name string.
     */
    public static void register(FunctionRegistry fr)
    {
        DocumentByHyperTarget func = new DocumentByHyperTarget();

        fr.defineMethodWithDefault(func,
                "documentByHyperTarget",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { OBJECT_TYPE },
                new String[] { "targetKey" });

        fr.defineMethodWithDefault(func,
                "documentByHyperTarget",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { OBJECT_ARRAY_TYPE },
                new String[] { "targetKeys" });

        fr.defineMethodWithDefault(func,
                "documentByHyperTarget",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { OBJECT_ARRAY_TYPE, BOOLEAN_TYPE },
                new String[] { "targetKeys", "strict" });

        fr.defineMethodWithDefault(func,
                "documentByHyperTarget",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { OBJECT_ARRAY_TYPE, STRING_TYPE },
                new String[] { "targetKeys", "keyMatching" });
    }

    /**
     * If the second argument is not constant, or there is only one argument, keyMatchingMode stays
     * at -1 and this instance is returned unchanged.
     */
    @Override
    public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException
    {
        // a constant second argument lets the matching mode be computed once
        if (this.argumentCount > 1)
        {
            FlexQuery keyMatchingArg = this.arguments[1];

            if (keyMatchingArg.isConstant())
            {
                try
                {
                    Object keyMatchingObj = keyMatchingArg.evaluate(ctx);
                    if (keyMatchingObj instanceof String)
                    {
                        // The name is mapped to a mode through Constants.REL_CODES. A
                        // SyreNixException from this is rethrown below with the argument's
                        // location.
                        this.keyMatchingMode = TypeUtils.indexOfChoice("keyMatching",
                                (String) keyMatchingObj, Constants.REL_CODES);
                    }
                    else
                    {
                        // the "strict" flag selects mode 1, otherwise mode 0
                        boolean keyMatching = ((Boolean) keyMatchingObj).booleanValue();
                        this.keyMatchingMode = keyMatching ? 1 : 0;
                    }
                }
                catch (SyreNixException e)
                {
                    throw new FlexQueryException(e, keyMatchingArg.getDescriptor());
                }
            }
        }

        return this;
    }

    /**
     * Builds the key array and matching mode, then runs the lookup. For example, a single key "K"
     * becomes {"K"} with mode 0, while an array with strict set to true is searched in mode 1.
     */
    @Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
        Object arg1 = this.arguments[0].evaluate(ctx);
        Object[] targetKeys;
        int matchingMode;

        // Only an array first argument takes part in the second argument's mode; any other value
        // is wrapped into a one-element array and searched in mode 0.
        if (arg1 instanceof Object[])
        {
            targetKeys = (Object[]) arg1;

            if (this.argumentCount > 1)
            {
                // A non-negative value means bind already resolved a constant argument, so the
                // second argument is not evaluated again.
                if (this.keyMatchingMode >= 0)
                {
                    matchingMode = this.keyMatchingMode;
                }
                else
                {
                    Object keyMatchingObj = this.arguments[1].evaluate(ctx);
                    if (keyMatchingObj instanceof String)
                    {
                        // Uses the same REL_CODES mapping as bind, but here a SyreNixException
                        // propagates as is, without the argument's descriptor.
                        matchingMode = TypeUtils.indexOfChoice("keyMatching",
                                (String) keyMatchingObj, Constants.REL_CODES);
                    }
                    else
                    {
                        boolean keyMatching = ((Boolean) keyMatchingObj).booleanValue();
                        matchingMode = keyMatching ? 1 : 0;
                    }
                }
            }
            else
            {
                // With an array and no second argument, the search uses mode 0, which is the same
                // mode a false strict flag selects.
                matchingMode = 0;
            }
        }
        else
        {
            targetKeys = new Object[] { arg1 };
            matchingMode = 0;
        }

        // The function is registered only for GOM_CONTEXT_TYPES, so the context is cast straight
        // to GeneratorContext.
        GeneratorContext gomCtx = (GeneratorContext) ctx.getContext();

        ChainLink chainLink = gomCtx.getGlobals().findFunction(gomCtx,
                targetKeys, matchingMode);

        // The result is the name of the namespace that owns the found chain link, not the key
        // itself.
        String docFilePath = (chainLink != null) ? chainLink.namespace.name : null;

        // Platform separators become '/', so "docs\a.html" on Windows is returned as
        // "docs/a.html". A failed lookup yields an empty string rather than null.
        return (docFilePath != null) ? docFilePath.replace(
                File.separatorChar, '/') : StringUtils.EMPTY;
    }
}
