/*
 * Implements documentByHyperTarget over an argument list of keys, where some list elements may
 * themselves be arrays. evaluate splits the list into a scalar key array and a parallel array that
 * holds the array-typed elements at the same positions. It calls findFunctionWithVariants when at
 * least one array element exists and findFunction otherwise. The found link's namespace name is
 * returned with '/' separators, or an empty string when no link is found. When the keyMatching
 * string is constant, bind precomputes the matching mode into keyMatchingMode so that evaluate can
 * skip that step.
 */
package com.syrenix.hypertarget.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentList;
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
 * <br/>
 * <code>String documentByHyperTarget (String []targetKeys)</code>
 * <code>String documentByHyperTarget (String []targetKeys, String keyMatching)</code>
 */
public final class DocumentByHyperTargets extends KeyedFunctionBase
{
    private static final String NAME = "documentByHyperTarget";

    /**
     * Set to -1 until bind resolves a constant keyMatching argument; evaluate treats any
     * non-negative value as already computed.
     */
    private int keyMatchingMode = -1;

    /**
     * Unlike the single-key form, neither signature has a boolean strict flag, so the second
     * argument is always cast to String.
     */
    public static void register(FunctionRegistry fr)
    {
        DocumentByHyperTargets func = new DocumentByHyperTargets();

        fr.defineMethodWithDefault(func,
                "documentByHyperTarget",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ARGUMENT_LIST_TYPE },
                new String[] { "targetKeys" });

        fr.defineMethodWithDefault(func,
                "documentByHyperTarget",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ARGUMENT_LIST_TYPE, STRING_TYPE },
                new String[] { "targetKeys", "keyMatching" });
    }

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
                    // The constant argument is cast to String and mapped through
                    // Constants.REL_CODES. A SyreNixException from the mapping is rethrown with
                    // the argument's location.
                    this.keyMatchingMode = TypeUtils.indexOfChoice("keyMatching",
                            (String) keyMatchingArg.evaluate(ctx), Constants.REL_CODES);
                }
                catch (SyreNixException e)
                {
                    throw new FlexQueryException(e, keyMatchingArg.getDescriptor());
                }
            }
        }

        return this;
    }

    @Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException
    {
        // The argument list's values array is read first, and it is cloned only if an array
        // element forces a change.
        ArgumentList argList = (ArgumentList) this.arguments[0].evaluate(ctx);
        int size = argList.size();
        Object[] targetKeys = argList.getAllValues();

        Object[][] multiTargetKeys = null;

        // Walks the list backwards, and positions are preserved. For example, ("a", ["b","c"])
        // gives targetKeys {"a", null} and multiTargetKeys {null, {"b","c"}}.
        for (int i = size; --i >= 0;)
        {
            Object titleObj = targetKeys[i];
            if (argList.getArgumentType(i).isArray())
            {
                // copy before modifying so the argument list stays intact
                if (multiTargetKeys == null)
                {
                    targetKeys = targetKeys.clone();
                    // This is allocated only on the first array key, so a list with no arrays
                    // still goes to findFunction.
                    multiTargetKeys = new Object[size][];
                }

                // A null in targetKeys marks a position whose keys come from multiTargetKeys
                // instead.
                targetKeys[i] = null;
                multiTargetKeys[i] = (Object[]) titleObj;
            }
        }

        int matchingMode;

        if (this.argumentCount > 1)
        {
            if (this.keyMatchingMode >= 0)
            {
                matchingMode = this.keyMatchingMode;
            }
            else
            {
                // A non-constant keyMatching argument is evaluated and mapped on every call;
                // errors here are not wrapped with the descriptor.
                matchingMode = TypeUtils.indexOfChoice("keyMatching",
                        (String) this.arguments[1].evaluate(ctx), Constants.REL_CODES);
            }
        }
        else
        {
            // Without a keyMatching argument the search uses mode 0.
            matchingMode = 0;
        }

        GeneratorContext gomCtx = (GeneratorContext) ctx.getContext();

        // findFunctionWithVariants is used only when at least one key was an array.
        ChainLink chainLink = (multiTargetKeys != null) ? gomCtx.getGlobals()
                .findFunctionWithVariants(gomCtx, targetKeys, multiTargetKeys, matchingMode)
                : gomCtx.getGlobals().findFunction(gomCtx,
                        targetKeys, matchingMode);

        // Returns the namespace name of the found link, converted as below.
        String docFilePath = (chainLink != null) ? chainLink.namespace.name : null;
        // Replaces the platform separator with '/' and returns an empty string instead of null
        // when no link was found.
        return (docFilePath != null) ? docFilePath.replace(
                File.separatorChar, '/') : StringUtils.EMPTY;
    }
}
