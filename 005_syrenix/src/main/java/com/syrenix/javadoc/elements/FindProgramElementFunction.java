/*
 * findProgramElement resolves a name specification relative to a context element and wraps the
 * resolved object as a GOM element. evaluate takes the element from the context when there is one
 * argument, or from the first argument otherwise. When that argument evaluates to null it falls
 * back to the context element. It then passes the element's id and the name to
 * JavadocDsm.resolveLink and hands the result to GOMContext.createElement.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;

/**
 * Finds a program element by a name specification, resolved relative to a
 * context element (the current one when none is given).
 */
public final class FindProgramElementFunction extends GOMElementBase{
    
    public static void registerFindProgramElement(QueryFactory registry) {
        // One spec instance is shared by both rows, so the one-argument and two-argument forms
        // declare the same nameSpec argument.
        ArgSpec nameSpecKey=new ArgSpec("nameSpec",STRING_CLASS);
        registry.defineRows(
                "findProgramElement",
                new ArgSpec[][]{
                    {nameSpecKey},
                    {new ArgSpec("context",GOMElement.CLASS),nameSpecKey}
        },
                JavadocConstants.contextClasses,
                new FindProgramElementFunction());
}
    
    public Object evaluate(ExecutionContext queryContext) throws SyreNixException {
        GOMContext context=(GOMContext)queryContext.getContext();
        JavadocDsm dsm=(JavadocDsm)context.getDsm();
        GOMElement contextElement;
        String nameSpec;
        if(argCount==1) {
            contextElement=context.getContextElement();
            nameSpec=(String)args[0].evaluate(queryContext);
        }
        else {
            contextElement=(GOMElement)args[0].evaluate(queryContext);
            // An explicit null element behaves like the one-argument form instead of being passed
            // on to resolveLink.
            if(contextElement==null)
                contextElement=context.getContextElement();
            nameSpec=(String)args[1].evaluate(queryContext);
        }
    	return context.createElement(dsm.resolveLink(contextElement.getId(),nameSpec));
    }
}
