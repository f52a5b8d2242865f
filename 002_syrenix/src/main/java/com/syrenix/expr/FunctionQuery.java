/*
 * Expression node wrapping a FlexQuery function call, taking the call's name, location and source
 * name from the parser state so that failures are reported against the call site. resolve either
 * folds the call into a ConstantNode when the function reports it is applicable to the context, or
 * lets the function resolve itself and keeps this node. evaluate runs the function and wraps its
 * errors with the function name and location. It then checks the result against the declared
 * result type: a null for a primitive type is replaced by a default or rejected, and a non-null
 * result is class-checked only when the constructor decided a check is needed.
 */
package com.syrenix.expr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/**
 * Function query node
 * 
 */
public final class FunctionQuery extends BaseQuery {
    
	/**
	 * Construct a node
	 * 
	 * @param origin Originator
	 * @param state Parser state
	 * @param function Function to be executed
	 */
	FunctionQuery(Span origin, ParserState state, FlexQuery function) {
        super(origin);
        functionName = state.name;
        location = state.location;
        this.function = function;
        resultType = this.function.getResultType();
        sourceName = state.getSourceName();
        // For primitive result types both flags stay false, so nulls are not allowed and evaluate
        // does no instance check.
        if (!ExprUtils.isPrimitive(resultType)) {
            // A per-call instance check is needed only when genericType is not assignable from the
            // declared result type; otherwise evaluate skips it.
            needsTypeCheck = !genericType.isAssignableFrom(resultType);
            nullAllowed = true;
        }
    }

    /**
     * @return Flex query function
     */
    public FlexQuery getFunction() {
        return function;
    }
    
    /**
     * @return Function result type
     */
    public Class getResultType() {
    	return resultType;
    }

    /**
     * Resolve query: if possible, try to calculate data-independent value
     * before evaluation
     * 
     * @see com.syrenix.expr.BaseQuery#resolve(com.syrenix.api.flexquery.QueryContext)
     */
    public FlexQuery resolve(ExecutionContext context) throws FlexQueryException {
        if (function.isApplicable(context)) {
            FlexQuery constNode = null;
            try {
                // The value is computed once here, and the returned ConstantNode carries it with
                // the declared result type in place of this node.
                Object val = evaluate(context);
                constNode = new ConstantNode(origin, val, resultType);
            } catch (SyreNixException e) {
                throw new FlexQueryException(e, location);
            }
            return constNode;
        }
        try {
            function = function.resolve(context);
        } catch (FlexQueryException xq) {
            String s =  StringUtils.format("Wrong function call '%1%'", functionName);
            // Keeps the inner exception's own source position when it has one, and falls back to
            // this call's location otherwise.
            throw new FlexQueryException(s, sourceName, xq.source != null ? xq.source : location, xq);
        } catch (Throwable err) {
            String s =  StringUtils.format("Wrong function call '%1%'", functionName);
            throw new FlexQueryException(s, sourceName, location, err);
        }
        // The function may now be its resolved form, and this node goes on wrapping it.
        return this;
    }
    
    /**
     * @see com.syrenix.expr.BaseQuery#evaluate(com.syrenix.api.flexquery.QueryContext)
     */
    public Object evaluate(ExecutionContext context) throws FlexQueryException {
        Object result;
        try {
            result = function.evaluate(context);
        } catch (AbortException abort) {
            throw abort;
        } catch (SyreNixException docErr) {
            String s =  StringUtils.format("When executing function '%1%'", functionName);
            throw new FlexQueryException(s, null, location, docErr);
        } catch (Throwable err) {
            String s =  StringUtils.format("When executing function '%1%'", functionName);
            throw new FlexQueryException(s, null, location, err);
        }
        if (result == null) {
            // Only primitive result types reach this point: a null result is replaced by
            // ExprUtils.defaultValue, and an error is raised only when that also gives null.
            if (!nullAllowed) {
                result = ExprUtils.defaultValue(resultType);
                if (result == null) {
                    StringBuffer sbuf = new StringBuffer();
                    StringUtils.substitutePlaceholder(sbuf, "When executing function '%1%'", functionName);
                    sbuf.append(":\n");
                    StringUtils.substitutePlaceholder(sbuf, 
                            "Null result returned.\n" +
                            "Null is not allowed for '%1%' result type.", 
                            ExprUtils.displayName(resultType)
                    );
                    throw new FlexQueryException(sbuf.toString(), null, location);
                }
            }
        } else {
            // Uses the flag computed in the constructor to skip the isInstance test for result
            // types that genericType is already assignable from.
            if (needsTypeCheck && !resultType.isInstance(result)) {
                StringBuffer sbuf = new StringBuffer();
                StringUtils.substitutePlaceholder(sbuf, "When executing function '%1%'", functionName);
                sbuf.append(":\n");
                StringUtils.substitutePlaceholders(sbuf, 
                        "Wrong function result type.\n" +
                        "Expected result type: '%1%'\n" +
                        "Returned result type: '%2%'", 
                        ExprUtils.displayName(resultType),
                        ArrayUtil.className(result.getClass(), true)
                );
                throw new FlexQueryException(sbuf.toString(), null, location); 
            }
        }
        return result;
    }
    
    //
    // PRIVATE
    //

    private String functionName;
    private Span location;
    private FlexQuery function;
    private Class resultType;
    private boolean needsTypeCheck = false;
    private boolean nullAllowed = false;

}
