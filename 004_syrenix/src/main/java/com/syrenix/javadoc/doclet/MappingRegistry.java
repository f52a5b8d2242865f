/*
 * Supplies the doclet data model types to a DSMRegistry and registers the doclet query functions
 * with a QueryFactory. load registers one element per doclet name, and getType creates the model
 * type. registerQueries adds the functions, then any definitions from a bundled
 * flexquery.properties resource. The useLocalResources flag set at construction decides whether
 * load attaches reference-doc URLs and which model class getType returns.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.net.URL;

public class MappingRegistry implements DSMTypeProvider {

    private boolean useLocalResources;
    private boolean registered = false;

    public MappingRegistry(boolean useLocalResources) {
        this.useLocalResources = useLocalResources;
    }

    void registerQueries(QueryFactory fac) {

        // Every later call is a no-op, including one with a different factory, so the functions
        // are defined only through the first factory passed in.
        if (registered) {
            return;
        }

        TagFunction.register(fac);
        TagsFunction.register(fac);
        ContextHasTagFunction.register(fac);
        HasTagFunction.register(fac);
        FindTagFunction.register(fac);
        GetExternalDocUrlFunction.register(fac);
        IsOverriddenByFunction.register(fac);
        VisibilityFunction.register(fac);
        IsIncludedFunction.register(fac);
        FindProgramElementFunction.register(fac);
        FindPackageFunction.register(fac);
        GetAnnotationFunction.register(fac);
        HasAnnotationFunction.register(fac);
        FindAnnotationFunction.register(fac);
        HasOptionFunction.register(fac);
        GetOptionFunction.register(fac);
        GetOptionsFunction.register(fac);
        QualifiedNameFunction.register(fac);

        // A missing resource is skipped and an IOException while loading is ignored. In both cases
        // registration is still marked done.
        URL res = getClass().getResource("/com/syrenix/javadoc/resources/flexquery.properties");
        if (res != null) {
            try {
                fac.load(res, DocletDSM.DOCLET_CLASS);
            }
            catch(IOException e) {/*ignore*/}
        }
        registered = true;
    }

    public void load(DSMRegistry registry) throws DSMException {

        // DOCLET_NAMES, DOCLET_TITLES and DSM_REFERENCE_DOCS are read as parallel arrays by index
        // k, so the latter two need at least as many entries as DOCLET_NAMES.
        for (int k = 0, count = DocletConstants.DOCLET_NAMES.length; k < count; k++) {

            MultiValueProperties props = null;
            // A doc.url property holding the reference resource's URL string is attached only when
            // local resources are off. Otherwise, or when the resource is absent, props stays
            // null.
            if (!useLocalResources) {
                URL res = getClass().getResource(DocletConstants.DSM_REFERENCE_DOCS[k]);
                if (res != null) {
                    props = new MultiValueProperties();
                    props.setProperty("doc.url",res.toString());
                }
            }

            registry.registerElement(DocletConstants.DOCLET_NAMES[k],
                DocletConstants.DOCLET_TITLES[k], props, this);

        }
    }

    public DSMType getType() {
        // Local resources give a full DocletDSM, otherwise a RootDocElement, and each call builds
        // a new instance.
        return (useLocalResources ? new DocletDSM(this) : new RootDocElement(this));
    }
}
