/*
 * Collects the predecessors of a GOM element up to the one with a given id by delegating to
 * getPredecessorsWithId. The two signatures differ by a leading element argument. evaluate picks
 * between them by argument count alone and shifts the argument indexes by one for the
 * three-argument form.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Returns a vector of the predecessors of the given element (the current node, if omitted)
 * up to the element with the given id; an empty vector, if there is no element.
 * <p>
 * getPredecessorsUntilId(elementId, included) -- current node. 
 * getPredecessorsUntilId(element, elementId, included) -- specified node. 
 * 
**/
public final class GetPredecessorsUntilId extends ExpressionNode {

    private static final String FUNCTION_NAME = "getPredecessorsUntilId";

    public GetPredecessorsUntilId() {
        // Declares Vector as the result type, which the empty-result branch in evaluate also
        // returns.
        super(VECTOR_CLASS);
    }

    public static void register(FlexQueryRunner i) {
        GetPredecessorsUntilId obj = new GetPredecessorsUntilId();
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            OBJECT_CLASS, 
            BOOLEAN_CLASS
            }, 
            new String[] {
                "elementId", 
                "included" });
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            GOMElement.CLASS, 
            OBJECT_CLASS, 
            BOOLEAN_CLASS
            }, 
            new String[] {
                "element", 
                "elementId", 
                "included" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        GOMElementImpl fromElement;
        Object elemId;
        boolean included;

        // With two arguments the current node is the start, elementId is argument 0 and included
        // is argument 1. With three arguments they move to positions 1 and 2.
        if (argCount == 1 + 1) {
            GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();
            fromElement = ctx.getCurrentNode();
            elemId = args[0].evaluate(compiler);
            included = evaluateBoolean(compiler, 1 + 0); 
        }
        else {
            fromElement = (GOMElementImpl)args[0].evaluate(compiler);
            elemId = args[1].evaluate(compiler);
            included = evaluateBoolean(compiler, 1 + 1); 
        } /* if */

        // A null start element gives a new empty Vector rather than null. The included flag is
        // passed through unchanged to decide whether the element with the id is part of the
        // result.
        return (fromElement != null) ? fromElement.getPredecessorsWithId(elemId, included) : new Vector();
    }

}
