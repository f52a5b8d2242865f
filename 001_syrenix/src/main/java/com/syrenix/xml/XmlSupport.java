/*
 * Registers the XML property accessors and query functions with a FlexQueryRunner, plus any
 * bundled definition file, guarded by a static flag so that later calls return at once. It also
 * maps XML Schema built-in type names to their position in XmlConstants.BUILT_IN_TYPE_NAMES
 * through a cache built on first use, which isSchemaType uses to test a qualified name.
 * generateXml hands the engine's document name and XmlDsmType's owner class to the engine's
 * connector.
 */
package com.syrenix.xml;

import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.Engine;
import com.syrenix.xml.function.AdaptQNameFunction;
import com.syrenix.xml.function.AttributePropertyAccessor;
import com.syrenix.xml.function.BelongsToNSFunction;
import com.syrenix.xml.function.ElementPropertyAccessor;
import com.syrenix.xml.function.FindXMLDocumentFunction;
import com.syrenix.xml.function.FindXmlElementById;
import com.syrenix.xml.function.GetAttrQNameValueFunction;
import com.syrenix.xml.function.GetAttrQNameValuesFunction;
import com.syrenix.xml.function.GetNSByPrefixFunction;
import com.syrenix.xml.function.GetPrefixByNs;
import com.syrenix.xml.function.GetXmlAttribute;
import com.syrenix.xml.function.GetXmlDocument;
import com.syrenix.xml.function.HasXMLAttributeFunction;
import com.syrenix.xml.function.IsXSPredefinedTypeFunction;
import com.syrenix.xml.function.LoadXmlDocument;
import com.syrenix.xml.function.MarkXMLDocumentFunction;
import com.syrenix.xml.function.QNameFunction;
import com.syrenix.xml.function.ParseQNameFunction;
import com.syrenix.xml.function.QNamePropertyAccessor;
import com.syrenix.xml.function.RemoveXMLAttributeFunction;
import com.syrenix.xml.function.SetXmlAttribute;
import com.syrenix.xml.function.StubXMLElementFunction;
import com.syrenix.xml.function.ToQNameFunction;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

public class XmlSupport {

  /**
   * Set only after every registration and the definition load, so an exception thrown by a
   * register call leaves it false and the next call repeats all registrations.
   */
  private static boolean initialized = false;

  /**
   * Null until the first lookup in the schema namespace builds it.
   */
  private static HashMap schemaTypeIndex = null;

  static void registerDsmTypes(FlexQueryRunner queryRunner) {
    if (initialized) {
      return;
    }
    ElementPropertyAccessor.registerProperties(queryRunner);
    AttributePropertyAccessor.registerProperties(queryRunner);
    QNamePropertyAccessor.registerProperties(queryRunner);
    GetXmlDocument.registerFunction(queryRunner);
    LoadXmlDocument.registerFunctions(queryRunner);
    FindXMLDocumentFunction.register(queryRunner);
    MarkXMLDocumentFunction.register(queryRunner);
    FindXmlElementById.registerFunction(queryRunner);
    StubXMLElementFunction.register(queryRunner);
    HasXMLAttributeFunction.register(queryRunner);
    GetXmlAttribute.registerFunction(queryRunner);
    SetXmlAttribute.registerFunction(queryRunner);
    RemoveXMLAttributeFunction.register(queryRunner);
    QNameFunction.registerFunction(queryRunner);
    ParseQNameFunction.register(queryRunner);
    AdaptQNameFunction.register(queryRunner);
    ToQNameFunction.registerFunction(queryRunner);
    GetAttrQNameValueFunction.register(queryRunner);
    GetAttrQNameValuesFunction.register(queryRunner);
    GetNSByPrefixFunction.register(queryRunner);
    GetPrefixByNs.registerFunction(queryRunner);
    BelongsToNSFunction.register(queryRunner);
    IsXSPredefinedTypeFunction.register(queryRunner);

    // additional FlexQuery definitions bundled with the classes, if present
    URL url = XmlDsm.thisClass.getResource("/com/syrenix/xml/resources/flexquery.properties");
    if (url != null) {
      try {
        // A failed load is swallowed and initialization is still marked done, so it is not
        // retried.
        queryRunner.loadDefinitions(url, XmlDsm.thisClass);
      } catch (IOException ex) {
        // ignored
      }
    }
    initialized = true;
  }

  static int getSchemaTypeIndex(String ns, String local) {
    // Names outside the XML Schema namespace, including a null namespace, give -1 without touching
    // the cache.
    if (!"http://www.w3.org/2001/XMLSchema".equals(ns)) {
      return -1;
    }
    if (schemaTypeIndex == null) {
      schemaTypeIndex = new HashMap(XmlConstants.BUILT_IN_TYPE_NAMES.length);
      // Filled from the end, so if a name appeared twice its lowest index would be the one kept,
      // being put last.
      int i = XmlConstants.BUILT_IN_TYPE_NAMES.length;
      while (--i >= 0) {
        String name = XmlConstants.BUILT_IN_TYPE_NAMES[i];
        schemaTypeIndex.put(name, new Integer(i));
      }
    }
    Integer in = (Integer) schemaTypeIndex.get(local);
    // A local name not in the table also gives -1, which isSchemaType reads as false.
    return (in != null) ? in.intValue() : -1;
  }

  public static boolean isSchemaType(QualifiedName qn) {
    // A null name is rejected here rather than dereferenced.
    return (qn != null && getSchemaTypeIndex(qn.namespaceUri, qn.localName) >= 0);
  }

  static void generateXml(Engine engine) throws IOException {
    engine.getConnector().loadWithClass(engine.getDocumentName(), null, XmlDsmType.ownerClass);
  }

}
