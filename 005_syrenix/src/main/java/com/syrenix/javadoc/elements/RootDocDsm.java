/*
 * Defines the javadoc DSM type whose root is "RootDoc" and which owns every javadoc element type.
 * loadFrom must run before the type is used: it derives mode from the template source name, binds
 * a provider to the workspace registry when none was passed in, builds the element types,
 * registers the query functions and attaches an optional properties file. Each element type keeps
 * a reference to this object, so attributes and facets read mode when they are queried.
 * getElementTypes returns the array built by createElements.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.AbstractDSMType;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.ui.TemplateEngine;

import java.io.IOException;
import java.net.URL;

/**
 * The RootDoc DSM type: holds all javadoc DSM element types.
 */
public class RootDocDsm extends AbstractDSMType
{

  DocElement docElement;
  RootDocType fieldElement;
  PackageDocElement packageElement;
  ProgramElementDocModel constructorElement;
  ClassDocType classElement;
  ExecutableMemberDocElement executableElement;
  ConstructorDocModel parameterElement;
  MethodDocModel tagElement;
  FieldDocType annotationDescElement;
  TypeElement typeElement;
  TagType functionElement;
  AnnotationDescType methodElement;
  CustomElementType sourcePositionElement;

  // 0 when the template id equals the first doclet name, 1 otherwise
  int mode;
  /**
   * Stays null with the no-argument constructor until loadFrom creates one. A provider given to
   * the other constructor is used as is and is not bound by loadFrom.
   */
  private JavadocDsmProvider resolver = null;

  //---------- constructors ----------------//

  public RootDocDsm() { }

  public RootDocDsm(JavadocDsmProvider resolver) 
  {
    this.resolver = resolver;
  }
  
  public void loadFrom(DSMSource dsmTemplate)
  {
    // An exact, case-sensitive comparison, so getSourceName() must be non-null. Any other name,
    // including one that differs only in case, yields 1.
    mode = dsmTemplate.getSourceName().equals(JavadocConstants.doletNames[0]) ? 0:1;
    
    // The template context must be a TemplateEngine, or this cast throws ClassCastException.
    TemplateEngine workspace = (TemplateEngine)dsmTemplate.getEngine();

    // set resolver and DSM properties file
    if(resolver == null) {
      resolver = new JavadocDsmProvider(false);
      workspace.getDSMRegistry().bindType(resolver,getClass());
    }
    // Runs on each loadFrom call, replacing the previous element types with fresh ones built
    // against this object.
    createElements();
    resolver.registerFunctions(workspace.getImageProvider());

    // The properties file is optional: when it is absent, or setLocation throws IOException, setup goes
    // on without it.
    URL dsmUrl = 
      getClass().getResource("/com/syrenix/javadoc/resources/dsm.properties");
    if(dsmUrl != null)
    {
      try {
        dsmTemplate.setLocation(dsmUrl);
      }
      catch(IOException e) {
        // ignore
      }
    }

  }
   
   
  private BaseDocElement[] elements;
  
  private void createElements() 
  {
    docElement = new DocElement(this);
    fieldElement= new RootDocType(this);
    packageElement = new PackageDocElement(this);
    constructorElement = new ProgramElementDocModel(this);
    classElement = new ClassDocType(this);
    executableElement = new ExecutableMemberDocElement(this);
    parameterElement = new ConstructorDocModel(this);
    tagElement = new MethodDocModel(this);
    annotationDescElement = new FieldDocType(this);
    typeElement = new TypeElement(this);
    functionElement = new TagType(this);
    methodElement = new AnnotationDescType(this);
    sourcePositionElement = new CustomElementType(this);    
    // The order here is the order getElementTypes exposes. Types built inline are reachable only
    // through this array, while the others are also held in the fields above.
    elements = new BaseDocElement[] {
      docElement,
      fieldElement,
      packageElement,
      constructorElement,
      classElement,
      new MemberDocType(this),
      annotationDescElement,
      executableElement,
      parameterElement,
      tagElement,
      new ParameterType(this),
      typeElement,
      new ParameterizedTypeDsmType(this),
      new TypeVariableModel(this),
      new WildcardTypeType(this),
      functionElement,
      new ParamTagType(this),
      new ThrowsTagType(this),
      new SeeTagModel(this),
      new SerialFieldTagType(this),
      new SourcePositionModel(this),
      methodElement,
      new AnnotationDescType.ElementValuePairType(this),
      new AnnotationTypeDocModel(this),
      new AnnotationTypeElementDocType(this),
      new AnnotationValueElement(this),
      sourcePositionElement,
    };    

  }


  //---------- DSM functions ----------------//
  
  public String getRootTypeName()
  { return "RootDoc";  }
  
  
  /**
   * Returns null if called before loadFrom, since elements is assigned only in createElements.
   */
  public DSMElementType[] getElementTypes()
  {  return elements;  }


  public Class[] getCompatibleClasses(Class instanceClass)
  {  
    // Both the requested class and JavadocDsm.instanceClass are reported compatible, in that
    // order.
    return new Class[] { instanceClass, JavadocDsm.instanceClass }; 
  }


  public DSM create(Object[] data,ProgressIndicator progressIndicator)
  {   return null;  }


} // end of class
