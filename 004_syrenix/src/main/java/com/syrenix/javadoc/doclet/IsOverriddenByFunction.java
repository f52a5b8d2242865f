/*
 * Decides whether one javadoc method is overridden by another, both passed as generator elements
 * whose ids must be MethodDocs. The checks run cheapest first: equal name and signature, neither
 * private, same package when either is package-private. The final step asks DocletDSM.isSubtypeOf
 * whether the overriding method's class is a subtype of the declaring class.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;

// Called as (overridingMethod) against the context element, or as (method, overridingMethod)
public final class IsOverriddenByFunction extends BoolQuery {

    public static void register(QueryFactory factory) {
        ArgSpec overridingMethod = new ArgSpec("overridingMethod", GOMElement.CLASS);
        // One overridingMethod spec is shared by both rows; with a single argument the context
        // element plays the overridden method.
        factory.defineRows("isOverriddenBy", new ArgSpec[][] {
            { overridingMethod },
            { new ArgSpec("method", GOMElement.CLASS), overridingMethod }
        },DocletConstants.DOCLET_CLASSES,new IsOverriddenByFunction());
    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
        GOMElement method, overridingMethod;
        if(argCount == 1) {
            method = ((GOMContext)ctx.getContext()).getContextElement();
            overridingMethod = (GOMElement)args[0].evaluate(ctx);
        }
        else {
            method = (GOMElement)args[0].evaluate(ctx);
            overridingMethod = (GOMElement)args[1].evaluate(ctx);
        }
        // Missing elements, or ids that are not MethodDocs, give false rather than an error.
        if(method == null || overridingMethod == null) {
            return Boolean.FALSE;
        }
        Object javadocMethod = method.getId();
        Object javadocOverridingMethod = overridingMethod.getId();
        if (!(javadocMethod instanceof MethodDoc) || !(javadocOverridingMethod instanceof MethodDoc)) {
            return Boolean.FALSE;
        }
        MethodDoc mdoc = (MethodDoc)javadocMethod, moverdoc = (MethodDoc)javadocOverridingMethod;
        // Example: toString() in Object against toString() in a subclass matches on name
        // "toString" and signature "()"; a toString(int) would differ in signature and fail here.
        if (!mdoc.name().equals(moverdoc.name()) || !mdoc.signature().equals(moverdoc.signature())) {
            return Boolean.FALSE;
        }
        // can't override
        if (mdoc.isPrivate() || moverdoc.isPrivate()) {
            return Boolean.FALSE;
        }
        // check both are in a same package
        if ((mdoc.isPackagePrivate() || moverdoc.isPackagePrivate()) && (mdoc.containingPackage() != moverdoc.containingPackage())) {
            // Packages are compared by reference with != rather than by equals.
            return Boolean.FALSE;
        }
        // is overriding methods class a subclass of method
        ClassDoc overridingClazz = moverdoc.containingClass(), clazz = mdoc.containingClass();
        if (DocletDSM.isSubtypeOf(overridingClazz, clazz)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

}
