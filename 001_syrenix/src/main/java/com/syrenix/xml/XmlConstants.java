/*
 * Shared constants for the XML package: property keys, pseudo-element and node names, DTD
 * attribute and XSD built-in type names with numeric codes, Xerces class and feature names, and
 * message templates with %1% and %2% placeholders. As fields of an interface, all are implicitly
 * public, static and final, whichever modifiers each declaration repeats.
 */
package com.syrenix.xml;

import com.syrenix.api.generator.GOMContext;

/**
 * Constants for the XML package
 */
public interface XmlConstants {
  /**
   * xmlPrefix and xmlPrefixName hold the same text.
   */
  public static final String xmlPrefix = "xml";
  /**
   * The fixed namespace URI of the reserved xml prefix.
   */
  public final static String xmlNamespaceUri = "http://www.w3.org/XML/1998/namespace";
  public static final String xmlPrefixName = "xml";
  public static final String xmlnsPrefix = "xmlns";

  /**
   * Property keys, not values: the DTD file and identifiers, the XSD file list and two XSD
   * inclusion switches.
   */
  public static final String dtdFileProperty = "dtd.file";
  public static final String dtdPublicIdProperty =
      "dtd.publicID";
  public static final String dtdSystemIdProperty =
      "dtd.systemID";
  public static final String xsdFilesProperty = "xsd.files";
  public static final String xsdIncludeAbstractTypesProperty =
      "xsd.includeAbstractTypes";
  public static final String xsdIncludeGlobalTypesProperty =
      "xsd.includeGlobalTypes";

  public static final String nsProperty = "ns";
  public static final String prefixProperty = "prefix";
  public static final String uriProperty = "uri";
  public static final String defaultProperty = "default";

  /**
   * Keys of the pseudo-element switches; each suffix after "pseudo-elements." matches a
   * '#'-prefixed node name below, and pseudoElementsAll is the one extra key.
   */
  public static final String pseudoElementsAll = "pseudo-elements.all";
  public final static String pseudoElementsText = "pseudo-elements.TEXT";
  public static final String pseudoElementsCdata =
      "pseudo-elements.CDATA";
  public static final String pseudoElementsComment =
      "pseudo-elements.COMMENT";
  public static final String pseudoElementsPi = "pseudo-elements.PI";
  public static final String pseudoElementsDoctype =
      "pseudo-elements.DOCTYPE";
  public static final String pseudoElementsNamespace =
      "pseudo-elements.NAMESPACE";
  public static final String pseudoElementsDocument =
      "pseudo-elements.DOCUMENT";
  public static final String pseudoElementsDocuments =
      "pseudo-elements.DOCUMENTS";
  public static final String pseudoElementsStub =
      "pseudo-elements.STUB";

  public final static String defaultRootElementProperty =
      "defaultRootElement";
  public final static String documentName = "Document";
  public final static String documentsName = "Documents";

  /**
   * Absolute class-path resource names with a leading '/', the form Class.getResource and
   * getResourceAsStream take.
   */
  public static final String flexQueryResourcePath =
      "/com/syrenix/xml/resources/flexquery.properties";
  public static final String dsmResourcePath =
      "/com/syrenix/xml/resources/dsm.properties";

  /**
   * Constructor parameter types in order: the XmlDsm class, then the GOMContext class.
   */
  public static final Class[] constructorArgTypes = {
      XmlDsm.thisClass, GOMContext.CLASS};

  /**
   * The Xerces SAX parser class and the standard SAX property name for a DeclHandler, which
   * reports DTD declarations.
   */
  public static final String saxParserClassName =
      "org.apache.xerces.parsers.SAXParser";
  public static final String declarationHandlerProperty =
      "http://xml.org/sax/properties/declaration-handler";

  // DTD Attribute types.
  public final static String cdataType = "CDATA";
  public final static String idType = "ID";
  public final static String idrefType = "IDREF";
  public final static String idrefsType = "IDREFS";
  public final static String nmtokenType = "NMTOKEN";
  public final static String nmtokensType = "NMTOKENS";
  public final static String entityType = "ENTITY";
  public final static String entitiesType = "ENTITIES";
  public final static String fixedKeyword = "#FIXED";

  /**
   * attributeTypeNames and attributeTypeCodes both have eight entries and pair by index, so ID
   * goes with 10 and IDREF with 11.
   */
  public static final String[] attributeTypeNames =
  {cdataType, idType, idrefType, idrefsType,
      nmtokenType, nmtokensType, entityType, entitiesType};
  public static final int[] attributeTypeCodes =
  {2, 10,
      11, 11, 2, 2, 2,
      2};
  // List-valued attribute types.
  public static final String[] listTypeNames =
  {idrefsType, nmtokensType, entitiesType};

  public final static String emptyContentKeyword = "EMPTY";

  public final static String anyContentKeyword = "ANY";

  public final static String pcdataName = "#PCDATA";

  /**
   * Built from pcdataName, giving "(#PCDATA)".
   */
  public final static String pcdataModel = '(' + pcdataName + ')';
  /**
   * A leading '#' cannot start an XML name, so these pseudo node names never clash with element
   * names.
   */
  public final static String textNodeName = "#TEXT";
  public final static String cdataNodeName = "#CDATA";
  public final static String commentNodeName = "#COMMENT";
  public final static String piNodeName = "#PI";
  public final static String doctypeNodeName = "#DOCTYPE";
  public final static String namespaceNodeName = "#NAMESPACE";
  public final static String documentNodeName = "#DOCUMENT";
  public final static String documentsNodeName = "#DOCUMENTS";
  public final static String stubNodeName = "#STUB";

  public final static String xmlNameProperty = "xmlName";
  public final static String xmlUriProperty = "xmlURI";
  public final static String xmlDeclProperty = "xmlDecl";
  public final static String namespacesProperty = "namespaces";
  public final static String targetProperty = "target";
  public final static String nameProperty = "name";
  public final static String publicIdProperty = "publicId";
  public final static String systemIdProperty = "systemId";
  public final static String internalSubsetProperty =
      "internalSubset";
  public static final String prefixName = "prefix";

  public final static String namespaceUriProperty = "namespaceURI";

  public static final String elementIdProperty = "elementId";

  public static final String stubRootElementName =
      "__stub_root_element__";
  /**
   * Template for a minimal document with an internal DTD subset: %1% is the root name, used as the
   * doctype name, the EMPTY element declaration and the empty root tag, and %2% is the system
   * identifier.
   */
  public final static String stubDocumentTemplate =
      "<?xml version=\"1.0\"?> " +
      "<!DOCTYPE %1% SYSTEM \"%2%\" " +
      "[<!ELEMENT %1% EMPTY>]> <%1%/>";

  /**
   * The Xerces implementation source and the feature name asked of the DOM registry to obtain an
   * XS loader.
   */
  public static final String xercesImplClassName =
      "org.apache.xerces.dom.DOMXSImplementationSourceImpl";
  public static final String xsLoaderFeature = "XS-Loader";

  public static final String xmlSchemaNamespace =
      "http://www.w3.org/2001/XMLSchema";

  public static final String anySimpleTypeName =
      "anySimpleType";
  public static final String base64BinaryName = "base64Binary";
  public static final String hexBinaryName = "hexBinary";
  /**
   * The 46 built-in XSD type names in case-insensitive alphabetical order; builtInTypeCodes has
   * the same count and pairs with it by index, so boolean at index 4 goes with 5 and ID at index
   * 20 with 10.
   */
  public static final String[] builtInTypeNames =
  {"anySimpleType", "anyType", "anyURI",
      "base64Binary",
      "boolean", "byte", "date", "dateTime", "decimal", "double", "duration",
      "ENTITIES", "ENTITY",
      "float", "gDay", "gMonth", "gMonthDay", "gYear", "gYearMonth",
      "hexBinary",
      "ID", "IDREF", "IDREFS",
      "int", "integer", "language", "long",
      "Name", "NCName", "negativeInteger",
      "NMTOKEN", "NMTOKENS", "nonNegativeInteger", "nonPositiveInteger",
      "normalizedString", "NOTATION",
      "positiveInteger",
      "QName",
      "short", "string",
      "time", "token",
      "unsignedByte", "unsignedInt", "unsignedLong", "unsignedShort",
  };
  public static final int[] builtInTypeCodes =
  {2, 2, 2,
      9,

      5, 4, 6, 8,
      3, 3, 2,
      2, 2,

      3, 2, 2, 2,
      2, 2,

      9,

      10, 11, 11,

      4, 4, 2, 4,
      2, 2, 4,

      2, 2, 4, 4,

      2, 2,
      4,

      2,

      4, 2,

      7, 2,

      4, 4, 4, 4,
  };

  /**
   * %1% and %2% mark positional arguments; templates containing \n put the second argument on its
   * own line.
   */
  public final static String xsdLoadErrorMessage =
      "Cannot load XSD file(s) '%1%'\n%2%";
  public static final String dtdLoadErrorMessage =
      "Cannot load DTD file '%1%'\n%2%";
  public static final String missingNamespaceMessage =
      "No declaration for namespace '%1%' in XML Types config !";
  public static final String xmlParserInitErrorMessage =
      "Cannot initialize XML parser:";
  public static final String invalidFileUriMessage =
      "Invalid file URI.";
  public static final String xmlReadErrorMessage =
      "Error reading XML file: %1%\n%2%";

  public static final String loadingMessage = "Loading %1% ...";
  /**
   * Added as is through appendText; unlike annotation text, its markup is not stripped.
   */
  public static final String annotationTypeMessage =
      "<u>Annotation for <code>'%1%'</code> XSD-type</u>:";

}
