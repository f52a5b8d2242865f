/*
 * Connects the XML data model to a template manager. Constructing a plug-in registers the XML
 * query functions and any extra definitions from a bundled resource. It fills the shared built-in
 * type table and binds the plug-in as the provider for the "xmltype" configuration kind.
 * processTypes then feeds each configuration file of the manager to its DSM registry through one
 * plug-in. The static helpers answer whether a name is a built-in XML Schema type. They read the
 * table that the constructor fills.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMRegistry;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.TemplateManager;
import com.syrenix.xml.functions.AdaptQNameFunction;
import com.syrenix.xml.functions.AttributePropertyAccessor;
import com.syrenix.xml.functions.BelongsToNSFunction;
import com.syrenix.xml.functions.DSMElementProperties;
import com.syrenix.xml.functions.DSMImageProviderAccessor;
import com.syrenix.xml.functions.ElementInfoFunction;
import com.syrenix.xml.functions.FindNSByPrefixFunction;
import com.syrenix.xml.functions.FindPrefixByNS;
import com.syrenix.xml.functions.FindXMLDocumentFunction;
import com.syrenix.xml.functions.FindXMLElementByIdFunction;
import com.syrenix.xml.functions.GetAttrQNameValue;
import com.syrenix.xml.functions.GetAttrQNameValues;
import com.syrenix.xml.functions.GetNamespaceURIFunction;
import com.syrenix.xml.functions.GetQNameVarFunction;
import com.syrenix.xml.functions.GetXMLAttribute;
import com.syrenix.xml.functions.GetXMLDocumentFunction;
import com.syrenix.xml.functions.HasXMLAttributeFunction;
import com.syrenix.xml.functions.IsXSPredefinedTypeFunction;
import com.syrenix.xml.functions.LoadXMLDocument;
import com.syrenix.xml.functions.MarkXMLDocumentFunction;
import com.syrenix.xml.functions.QNameFunction;
import com.syrenix.xml.functions.ParseQNameFunction;
import com.syrenix.xml.functions.QNameProperties;
import com.syrenix.xml.functions.RemoveXMLAttribute;
import com.syrenix.xml.functions.ResolveURIFunction;
import com.syrenix.xml.functions.SetXMLAttributeFunction;
import com.syrenix.xml.functions.StubXMLElementFunction;
import com.syrenix.xml.functions.TestDefaultNS;
import com.syrenix.xml.functions.ToQNameFunction;
import com.syrenix.xml.functions.ToXMLName;
import com.syrenix.xml.functions.ToXMLQName;
import com.syrenix.xml.functions.XMLNameFormFunction;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

/**
   Registers the XML functions and the XML data model factory with a template
   manager and provides the table of built-in XML Schema types.
*/
public class XmlPlugin implements DSMTypeProvider
{
  TemplateManager   context;

  String schemaNames[]  = null;

/**
   Create a plug-in linked with a specific template manager.
   @param context the <code>TemplateManager</code> whose function registry
     and DSM registry receive the plug-in.
*/
  XmlPlugin(TemplateManager context)
  {
    this.context   = context;

    // The manager's image provider serves as the FunctionRegistry that receives all registrations.
    registerFunctions(context.getImageProvider());

    // The static lookups below read this table. It stays null until a plug-in has been
    // constructed.
    initTypeMap();

    // The file-dialog description travels with the "xmltype" kind.
    context.getDSMRegistry().bindElement("xmltype",
      "XML Type Configuration Files (*.xmltype)", this);
  }

/**
   Register all functions that will be used by the XMLQuery source compiling
   process.
   @param qq <code>FunctionRegistry</code> where all functions are registered
     to.
*/
  private void registerFunctions(FunctionRegistry qq)
  {
    DSMElementProperties.register(qq);
    AttributePropertyAccessor.registerAttributeProperties(qq);

    QNameProperties.register(qq);

    DSMImageProviderAccessor.registerDSMImageProvider(qq);

    ElementInfoFunction.register(qq);

    GetXMLDocumentFunction.registerGetXMLDocument(qq);

    LoadXMLDocument.register(qq);

    FindXMLDocumentFunction.registerFindXMLDocument(qq);

    MarkXMLDocumentFunction.register(qq);

    FindXMLElementByIdFunction.registerFindXMLElementById(qq);

    StubXMLElementFunction.registerStubXMLElement(qq);

    HasXMLAttributeFunction.registerHasXMLAttribute(qq);

    GetXMLAttribute.register(qq);

    SetXMLAttributeFunction.registerSetXMLAttribute(qq);

    RemoveXMLAttribute.register(qq);

    QNameFunction.register(qq);
    ParseQNameFunction.register(qq);
    AdaptQNameFunction.register(qq);
    ToQNameFunction.registerToQName(qq);

    GetQNameVarFunction.registerGetQNameVar(qq);

    GetAttrQNameValue.register(qq);

    GetAttrQNameValues.register(qq);

    ToXMLQName.register(qq);
    ToXMLName.register(qq);

    XMLNameFormFunction.registerXMLNameForm(qq);

    FindNSByPrefixFunction.registerFindNSByPrefix(qq);

    FindPrefixByNS.register(qq);

    BelongsToNSFunction.registerBelongsToNS(qq);

    TestDefaultNS.register(qq);

    GetNamespaceURIFunction.registerGetNamespaceURI(qq);

    IsXSPredefinedTypeFunction.registerIsXSPredefinedType(qq);

    ResolveURIFunction.registerResolveURI(qq);

    // The properties resource is resolved against XmlDSM.implClass. When it is absent nothing more
    // is loaded. A read error is dropped, leaving the functions registered above in place.
    URL fn  = XmlDSM.implClass.getResource("/com/syrenix/xml/resources/flexquery.properties");
    if (fn != null) {

      try { qq.loadFrom(fn, XmlDSM.implClass); }
      catch (IOException ex) { }
    }
  }
/**
   Create a brand new data model instance.
   @return a <code>DataModel</code> instance created.
   @see DataModel
*/

  public DSMType getType()
  {
    // Each call builds a new XmlDsmType linked back to this plug-in.
    return new XmlDsmType(this);
  }

/**
   Loads all configuration files of the template manager into its DSM
   registry; errors are reported to the output handler.
   @param context the <code>TemplateManager</code> supplying the
     configuration files.
*/
  static void processTypes(TemplateManager context)
  {
    // One plug-in serves every configuration file. Constructing it also registers the functions
    // and the xmltype binding with this same manager.
    DSMRegistry        dsm  = context.getDSMRegistry();
    //
    XmlPlugin   proc     =
      new XmlPlugin(context);
    //
    for (Enumeration e = context.getConfigFiles();
        e.hasMoreElements(); )
    {
      // An IOException for one file is logged through the output handler, and the loop goes on to
      // the next file.
      try {
        String fn = (String)e.nextElement();
        dsm.collectElements(fn, proc);
      }
      catch (IOException ex) {
        context.getOutputHandler().logMessage(ex.getMessage());
      }
    }
    // After all files, the plug-in is bound once more, with no extension and no description.
    dsm.bindElement(null, null, proc);
  }

  ///////////////// BUILT-IN TYPES SUPPORT /////////////////////////////////

  private static HashMap schemaTypes    = null;

  /**
   * Maps each built-in type name to its boxed index in BUILT_IN_TYPE_NAMES. The loop runs
   * downward: with three names it stores indexes 2, 1, 0 in that order. A name listed twice
   * therefore keeps its lower index.
   */
  private static void initTypeMap()
  {
    if (schemaTypes == null) {
      schemaTypes  = new HashMap(XmlConstants.BUILT_IN_TYPE_NAMES.length);

      for (int i  = XmlConstants.BUILT_IN_TYPE_NAMES.length; --i >= 0; ) {
        String name = XmlConstants.BUILT_IN_TYPE_NAMES[i];
        schemaTypes.put(name, ArrayUtil.boxInt(i));
      }
    }
  }

  /**
   * Returns the position of name in BUILT_IN_TYPE_NAMES, or -1 for another namespace or an unknown
   * name. A null ns gives -1 because the literal is the receiver of equals.
   */
  static int typeCodeOf(String ns, String name)
  {
    if ("http://www.w3.org/2001/XMLSchema".equals(ns)) {
      Integer res = (Integer)schemaTypes.get(name);
      if (res != null)
        return res.intValue();
    }
    return -1;
  }

  static boolean isSchemaType(String ns, String name)
  {
    return "http://www.w3.org/2001/XMLSchema".equals(ns) && schemaTypes.containsKey(name);
  }

  /**
   * A null qName yields FALSE before the table is read.
   */
  public static Boolean isSchemaQName(QName qName)
  {
    return (qName != null && "http://www.w3.org/2001/XMLSchema".equals(qName.namespaceURI) &&
        schemaTypes.containsKey(qName.localPart)) ?  Boolean.TRUE : Boolean.FALSE;
  }

  /**
   * Returns TRUE only when localName equals the qName's local part and is a built-in name. Once
   * the qName is in the XML Schema namespace, a null localName makes equals throw.
   */
  public static Boolean isSchemaLocalName(QName qName, String localName)
  {
    return (qName != null && "http://www.w3.org/2001/XMLSchema".equals(qName.namespaceURI) &&
        localName.equals(qName.localPart) && schemaTypes.containsKey(localName)) ?  Boolean.TRUE : Boolean.FALSE;
  }

}
