/*
 * Implements hyperTargetExists over a list of keys, where list elements may be arrays; it returns
 * TRUE exactly when a target is found. When the first argument is a call to an argument-list
 * function, bind keeps that call's argument queries in hyperTargets. evaluate then evaluates each
 * of those queries directly and detects arrays from each query's declared result type. Otherwise
 * evaluate reads the ArgumentList value and detects arrays from its argument types. Either path
 * yields a scalar key array and, if arrays occur, a parallel variants array. These are passed to
 * findFunctionWithVariants, or to findFunction when no array occurs.
 */
package com.syrenix.hypertarget.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentList;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.compiler.FunctionCall;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.functions.math.ArgumentListFunction;
import com.syrenix.element.Constants;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

/**
 * The function "hyperTargetExists".
 * <br/>
 * 
 * <pre>
 * boolean hyperTargetExists (String []targetKeys)
 * boolean hyperTargetExists (String []targetKeys, String keyMatching)
 * </pre>
 */
public final class HyperTargetsExist extends BooleanFunctionBase
{
    private static final String NAME = "hyperTargetExists";

    /**
     * Non-null only when bind recognised an argument-list function call as the first argument;
     * evaluate then takes the per-query path instead of evaluating the ArgumentList.
     */
    private FlexQuery[] hyperTargets = null;
    /**
     * -1 until bind maps a constant keyMatching string; evaluate reuses any non-negative value.
     */
    private int keyMatchingMode = -1;

    /**
     * Both signatures take an argument list, and the optional second argument is a keyMatching
     * name, never a boolean.
     */
    public static void register(FunctionRegistry fr)
    {
        HyperTargetsExist func = new HyperTargetsExist();

        fr.defineMethodWithDefault(func,
                "hyperTargetExists",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ARGUMENT_LIST_TYPE },
                new String[] { "targetKeys" });

        fr.defineMethodWithDefault(func,
                "hyperTargetExists",
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ARGUMENT_LIST_TYPE, STRING_TYPE },
                new String[] { "targetKeys", "keyMatching" });
    }

    @Override
    public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException
    {
        // when the keys are given as an argument list call, keep its argument queries
        FlexQuery hyperTargetsArg = this.arguments[0];
        // Any other form of the first argument leaves hyperTargets null, so evaluate falls back to
        // the evaluated ArgumentList.
        if (hyperTargetsArg instanceof FunctionCall)
        {
            FlexQuery varArgs = ((FunctionCall) hyperTargetsArg).getQuery();
            if (varArgs instanceof ArgumentListFunction)
            {
                this.hyperTargets = ((ArgumentListFunction) varArgs).getArguments();
            }
        }

        if (this.argumentCount > 1)
        {
            FlexQuery keyMatchingArg = this.arguments[1];

            if (keyMatchingArg.isConstant())
            {
                try
                {
                    // The constant keyMatching value is cast to String and mapped through
                    // REL_CODES. A failure is rethrown as a FlexQueryException carrying the
                    // argument's descriptor.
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
        Object[][] multiTargetKeys = null;
        Object[] targetKeys;

        // On this path targetKeys is a fresh array filled here, so unlike the ArgumentList path no
        // clone is needed before writing into it.
        if (this.hyperTargets != null)
        {
            int size = this.hyperTargets.length;
            targetKeys = new Object[size];

            for (int i = 0; i < size; i++)
            {
                FlexQuery targetVar = this.hyperTargets[i];
                Object titleObj = targetVar.evaluate(ctx);

                // Array detection uses the query's declared result type rather than the runtime
                // value. For example, a query typed as an array that yields {"b","c"} lands in
                // multiTargetKeys[i], leaving targetKeys[i] null.
                if (targetVar.getResultType().isArray())
                {
                    if (multiTargetKeys == null)
                    {
                        // This is allocated only on the first array key, so a list with no arrays
                        // still goes to findFunction.
                        multiTargetKeys = new Object[size][];
                    }

                    targetKeys[i] = null;
                    multiTargetKeys[i] = (Object[]) titleObj;
                }
                else
                {
                    targetKeys[i] = titleObj;
                }
            }
        }
        else
        {
            // Fallback path: the whole argument list is evaluated, and its types decide which
            // positions hold arrays.
            ArgumentList argList = (ArgumentList) this.arguments[0].evaluate(ctx);
            int size = argList.size();
            targetKeys = argList.getAllValues();

            // Walks the list backwards, keeping positions, in the same split as the path above.
            for (int i = size; --i >= 0;)
            {
                Object titleObj = targetKeys[i];
                if (argList.getArgumentType(i).isArray())
                {
                    // copy before modifying so the argument list stays intact
                    if (multiTargetKeys == null)
                    {
                        targetKeys = targetKeys.clone();
                        multiTargetKeys = new Object[size][];
                    }

                    targetKeys[i] = null;
                    multiTargetKeys[i] = (Object[]) titleObj;
                }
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
                // A non-constant keyMatching argument is evaluated and mapped on every call, and
                // errors propagate unwrapped.
                matchingMode = TypeUtils.indexOfChoice("keyMatching",
                        (String) this.arguments[1].evaluate(ctx), Constants.REL_CODES);
            }
        }
        else
        {
            // Without a keyMatching argument the lookup uses mode 0.
            matchingMode = 0;
        }

        // The cast relies on the GOM_CONTEXT_TYPES registration.
        GeneratorContext gomCtx = (GeneratorContext) ctx.getContext();

        // findFunctionWithVariants is used only when at least one key was an array. The result is
        // TRUE exactly when a target is found.
        return ((multiTargetKeys != null) ? gomCtx.getGlobals()
                .findFunctionWithVariants(gomCtx, targetKeys, multiTargetKeys, matchingMode)
                : gomCtx.getGlobals().findFunction(gomCtx,
                        targetKeys, matchingMode)) != null ? Boolean.TRUE : Boolean.FALSE;
    }
}
