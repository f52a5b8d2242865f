/*
 * Defines the root DSM type "RootDoc" for javadoc models. loadFrom must run before use. It records
 * the kind of doclet source, makes sure a MappingRegistry bound to this class exists in the
 * engine's registry, and builds every element type with this object as their shared context. It
 * then registers queries and points the source at the bundled dsm.properties resource. The element
 * types later read kind and the typed fields held here, and getElementTypes hands out the array
 * that initElements fills.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.AbstractDSMType;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.ui.TemplateEngine;

import java.io.IOException;
import java.net.URL;

public class RootDocElement extends AbstractDSMType {

    /**
     * 0 when the source has the first known doclet name, otherwise 1.
     */
    int kind;

    DocElement docElement;
    RootDocAdapter parameterElement;

    PackageDocElement packageElement;
    ProgramElementDocMapping exceptionElement;
    ClassDocModel interfaceElement;
    ExecutableMemberDocElement executableElement;
    ConstructorDocMapping constructorElement;
    MethodDocMapping fieldElement;
    FieldDocModel classElement;
    TypeElement typeElement;
    TagMapping programElement;

    AnnotationDescAdapter classRefElement;
    CustomElementAdapter tagElement;

    /**
     * Leaves contextHolder null, so loadFrom creates and binds a fresh MappingRegistry.
     */
    public RootDocElement() {
    }

    private AbstractDocElement[] elements;

    private MappingRegistry contextHolder = null;

    /**
     * With a supplied registry, loadFrom skips the creation and binding step and registers queries
     * into that registry directly.
     */
    public RootDocElement(MappingRegistry contextHolder) {
        this.contextHolder = contextHolder;
    }

    public void loadFrom(DSMSource source) {
        // Only a source named exactly DocletConstants.DOCLET_NAMES[0] gives kind 0; any other name
        // gives 1. Element types read kind later when asked about optional attributes and facets.
        this.kind = source.getSourceName().equals(DocletConstants.DOCLET_NAMES[0]) ? 0 : 1;
        TemplateEngine engine = (TemplateEngine)source.getEngine();

        if(contextHolder == null) {
            contextHolder = new MappingRegistry(false);
            // Binding happens once per instance: a later load sees a non-null contextHolder and
            // reuses it.
            engine.getDSMRegistry().bindType(contextHolder,getClass());
        }
        initElements();
        contextHolder.registerQueries(engine.getImageProvider());
        URL url = getClass().getResource("/com/syrenix/javadoc/resources/dsm.properties");
        if(url != null) {
            try {
                // A missing resource leaves the location untouched, and an IOException from
                // setLocation is ignored, so loading still completes.
                source.setLocation(url);
            }
            catch(IOException ex) {
            }
        }
    }

    /**
     * Each element type receives this root as its context; ExecutableMemberDocElement reads kind
     * through it. The types kept in fields can also be reached by name through these
     * package-private fields, while the rest exist only in the elements array.
     */
    private void initElements() {
        this.docElement = new DocElement(this);
        this.parameterElement = new RootDocAdapter(this);

        this.packageElement = new PackageDocElement(this);
        this.exceptionElement = new ProgramElementDocMapping(this);
        this.interfaceElement = new ClassDocModel(this);
        this.executableElement = new ExecutableMemberDocElement(this);
        this.constructorElement = new ConstructorDocMapping(this);
        this.fieldElement = new MethodDocMapping(this);
        this.classElement = new FieldDocModel(this);
        this.typeElement = new TypeElement(this);
        this.programElement = new TagMapping(this);


        this.classRefElement = new AnnotationDescAdapter(this);
        this.tagElement = new CustomElementAdapter(this);

        this.elements = new AbstractDocElement[] {
            this.docElement, this.parameterElement, this.packageElement, this.exceptionElement,
            this.interfaceElement, new MemberDocMapping(this), this.classElement, this.executableElement,
            this.constructorElement, this.fieldElement, new ParameterAdapter(this),
            this.typeElement, new ParameterizedTypeAdapter(this), new TypeVariableMapping(this),
            new WildcardTypeModel(this), this.programElement, new ParamTagMapping(this),
            new ThrowsTagType(this), new SeeTagMapping(this),
            new SerialFieldTagElementType(this), new SourcePositionAdapter(this),
            this.classRefElement, new AnnotationDescAdapter.ElementValuePairAdapter(this),
            new AnnotationTypeDocMapping(this), new AnnotationTypeElementDocMapping(this),
            new AnnotationValueElement(this), this.tagElement
        };
    }

    public String getRootTypeName() {
        return "RootDoc";
    }


    public DSMElementType[] getElementTypes() {
        // Null until loadFrom has run initElements.
        return this.elements;
    }

    public Class[] getCompatibleClasses(Class cls) {
        // Reports the requested class together with DocletDSM.DOCLET_CLASS.
        return new Class[] {cls,DocletDSM.DOCLET_CLASS};
    }

    public DSM create(Object[] src, ProgressIndicator progress) {
        // Returns null for any input; no DSM is built here.
        return null;
    }

}
