/*
 * Registers a "findPackage" query that takes a name. Evaluating it looks the package up in the
 * current DocletDSM and wraps the result as a generator element through the GOM context.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElementBase;
import com.sun.javadoc.PackageDoc;

public final class FindPackageFunction extends GOMElementBase {

    public static void register(QueryFactory factory) {
        factory.defineDefault("findPackage",new ArgSpec[] { DocQueryNames.NAME_KEY },DocletConstants.DOCLET_CLASSES,new FindPackageFunction());
    }

    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
        // The context must be a GOMContext whose DSM is a DocletDSM; otherwise these casts throw
        // ClassCastException.
        GOMContext gomContext = (GOMContext)ctx.getContext();
        DocletDSM doclet = (DocletDSM)gomContext.getDsm();
        String packageName = (String)args[0].evaluate(ctx);

        DocTemplate pkg = doclet.getPackage(packageName);

        return gomContext.createElement(pkg);
    }

}
