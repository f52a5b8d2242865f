/*
 * Implements itemAt. register binds one signature taking an iterator and an integer position, and
 * evaluate passes the position straight to GOMIterator.getItemAt.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.ExpressionNode;

/** Returns the item at the specified position of the given iterator,
  * or null if the iterator is null.
*/

public final class ItemAt extends ExpressionNode {

    public static void register(FlexQueryRunner i) {
        i.bind(new ItemAt(), "itemAt", TemplateConstants.gomContextClasses, 
            new Class[] {
            GOMIterator.CLASS, 
            INTEGER_CLASS
            }, 
            new String[] {
                "iterator", 
                "pos" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        GOMIterator iterator = (GOMIterator)args[0].evaluate(compiler);
        // The position is evaluated only when the iterator is non-null; any range handling for it
        // happens inside getItemAt.
        return (iterator != null) ? iterator.getItemAt(evaluateInt(compiler, 1)) : null;
    }

}
