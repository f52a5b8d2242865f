package com.syrenix.xml;

import com.syrenix.api.generator.GOMContext;

/**
 * Constants used by the XML DSM in com.syrenix.xml package.
 */
public interface XmlConstants {
	/**
	 * Under Namespaces in XML, the "xml" prefix is bound to XML_NAMESPACE_URI without being
	 * declared.
	 */
	String XML_PREFIX = "xml";
	String XML_NAMESPACE_URI = "http://www.w3.org/XML/1998/namespace";
	String XML_PREFIX_LOWER = "xml";
	/**
	 * Attributes named xmlns or xmlns:* are namespace declarations, not ordinary attributes.
	 */
	String XMLNS_PREFIX = "xmlns";
	int ELEMENT_KIND_CODE = 5;
	
	// keys for XML type properties
	String DTD_FILE_PROPERTY = "dtd.file";
	String DTD_PUBLIC_ID_PROPERTY = "dtd.publicID";
	String DTD_SYSTEM_ID_PROPERTY = "dtd.systemID";

	String XSD_FILES_PROPERTY = "xsd.files";
	String XSD_CATALOGS_PROPERTY = "xsd.catalogs";
	String XSD_INCLUDE_ABSTRACT_TYPES_PROPERTY = "xsd.includeAbstractTypes";
	String XSD_INCLUDE_GLOBAL_TYPES_PROPERTY = "xsd.includeGlobalTypes";
	
	// keys for elements of XML type properties
	String NS_PROPERTY = "ns";
	String PREFIX_PROPERTY = "prefix";
	String URI_PROPERTY = "uri";
	String DEFAULT_PROPERTY = "default";

	// keys for pseudo-elements
	String PSEUDO_ELEMENTS_ALL = "pseudo-elements.all";
	String PSEUDO_ELEMENT_TEXT = "pseudo-elements.TEXT";
	String PSEUDO_ELEMENT_CDATA = "pseudo-elements.CDATA";
	String PSEUDO_ELEMENT_COMMENT = "pseudo-elements.COMMENT";
	String PSEUDO_ELEMENT_PI = "pseudo-elements.PI";
	String PSEUDO_ELEMENT_DOCTYPE = "pseudo-elements.DOCTYPE";
	String PSEUDO_ELEMENT_NAMESPACE = "pseudo-elements.NAMESPACE";
	String PSEUDO_ELEMENT_DOCUMENT = "pseudo-elements.DOCUMENT";
	String PSEUDO_ELEMENT_DOCUMENTS = "pseudo-elements.DOCUMENTS";

	String DEFAULT_ROOT_ELEMENT_NAME = "defaultRootElement";
	String DOCUMENT_NAME = "Document";
	String DOCUMENTS_NAME = "Documents";

	// Some other constants
	String IMAGE_PROVIDER_KEY = "imageProvider";
	
	// resource path of "flexquery.properties"
	String FLEXQUERY_PROPERTIES_PATH = "/com/syrenix/xml/resources/flexquery.properties";
	// resource path of "dsm.properties"
	String DSM_PROPERTIES_PATH = "/com/syrenix/xml/resources/dsm.properties";
	
	/**
	 * This array is not a compile-time constant, so reading it initializes this interface and
	 * resolves both class references. The String and int constants here are inlined by javac and
	 * do not trigger that.
	 */
	Class<?>[] REQUIRED_CLASSES = {
	        XmlDSM.implClass,
	        GOMContext.CLASS
    };
	
	// parser 
	String SAX_PARSER_CLASS_NAME = "org.apache.xerces.parsers.SAXParser";
	/**
	 * This is the standard SAX2 property ID for a DeclHandler, which receives DTD element and
	 * attribute declarations. A parser that lacks it rejects setProperty with
	 * SAXNotRecognizedException.
	 */
	String DECLARATION_HANDLER_PROPERTY = "http://xml.org/sax/properties/declaration-handler";

	// attribute types
	String CDATA_TYPE = "CDATA";

	/**
	 * ATTRIBUTE_TYPES lists these types in this order, and ATTRIBUTE_TYPE_CODES is indexed in step
	 * with it. For example, index 1 is ID with code 10, and IDREF and IDREFS both map to 11. A new
	 * type must go into both arrays at the same position.
	 */
	String ID_TYPE = "ID";
	String IDREF_TYPE = "IDREF";
	String IDREFS_TYPE = "IDREFS";
	String NMTOKEN_TYPE = "NMTOKEN";
	String NMTOKENS_TYPE = "NMTOKENS";
	String ENTITY_TYPE = "ENTITY";
	String ENTITIES_TYPE = "ENTITIES";
	
	// attribute default values
	String FIXED_DEFAULT = "#FIXED";

	// table for DTD attribute types
	String[] ATTRIBUTE_TYPES = {
			CDATA_TYPE,
			ID_TYPE,
			IDREF_TYPE,
			IDREFS_TYPE,
			NMTOKEN_TYPE,
			NMTOKENS_TYPE,
			ENTITY_TYPE,
			ENTITIES_TYPE
	};

	// table for attribute type codes
	int[] ATTRIBUTE_TYPE_CODES = {
			2,	// CDATA_TYPE = "CDATA"
			10,	// ID_TYPE = "ID"
			11,	// IDREF_TYPE = "IDREF"
			11,	// IDREFS_TYPE = "IDREFS"
			2,	// NMTOKEN_TYPE = "NMTOKEN"
			2,	// NMTOKENS_TYPE = "NMTOKENS"
			2,	// ENTITY_TYPE = "ENTITY"
			2	// ENTITIES_TYPE = "ENTITIES"
	};
	
	// table of list attributes
	String[] LIST_ATTRIBUTE_TYPES = {
			IDREFS_TYPE,
			NMTOKENS_TYPE,
			ENTITIES_TYPE
	};

	// Content types
	String EMPTY_CONTENT = "EMPTY";
	String ANY_CONTENT = "ANY";

	// Special element names
	// PCDATA - special name of text content
	String PCDATA_TOKEN = "#PCDATA";
	// content model for "#PCDATA"
	String PCDATA_MODEL = "(#PCDATA)";

	// node type names for different types of XML pseudo-elements
	String TEXT_NODE_NAME = "#TEXT";
	String CDATA_NODE_NAME = "#CDATA";
	String COMMENT_NODE_NAME = "#COMMENT";
	String PI_NODE_NAME = "#PI";
	String DOCTYPE_NODE_NAME = "#DOCTYPE";
	String NAMESPACE_NODE_NAME = "#NAMESPACE";
	String DOCUMENT_NODE_NAME = "#DOCUMENT";
	String DOCUMENTS_NODE_NAME = "#DOCUMENTS";
	
	// keys for get/setMetaData()
	String XML_NAME_KEY = "xmlName";
	String XML_URI_KEY = "xmlURI";
	String XML_DECL_KEY = "xmlDecl";
	String NAMESPACES_KEY = "namespaces"; 
	
	String TARGET_KEY = "target";
	String NAME_KEY = "name";
	String PUBLIC_ID_KEY = "publicId";
	String SYSTEM_ID_KEY = "systemId";
	
	String INTERNAL_SUBSET_KEY = "internalSubset";
	String PREFIX_KEY = "prefix";
	String NAMESPACE_URI_KEY = "namespaceURI";
	
	String ELEMENT_ID_KEY = "elementId";
	
	// The content of temporal document
	String STUB_ROOT_ELEMENT = "__stub_root_element__";
	/**
	 * %1% occurs three times and %2% once. With %1% set to STUB_ROOT_ELEMENT and %2% to "a.dtd",
	 * the result is a one-element document whose root is declared EMPTY and whose DTD is "a.dtd".
	 * The DOCTYPE name and the root tag must use the same placeholder, or the document is invalid
	 * against its own internal subset.
	 */
	String XML_DOCUMENT_TEMPLATE = "<?xml version=\"1.0\"?> "
		+ "<!DOCTYPE %1% SYSTEM \"%2%\" [<!ELEMENT %1% EMPTY>]> "
		+ "<%1%/>";

	// FULLY QUALIFIED NAMES  DEPENDENT on external files
	String XERCES_XS_IMPLEMENTATION = "org.apache.xerces.dom.DOMXSImplementationSourceImpl";
	/**
	 * These names are plain strings, so the compiler does not check them against the Xerces
	 * classes on the classpath. A mismatch shows only when the lookup runs.
	 */
	String XS_LOADER_FEATURE = "XS-Loader";

	// kind, category and type names in schema
	String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";   // e.g. xs:anySimpleType, base64Binary, etc.
	String ANY_SIMPLE_TYPE = "anySimpleType";  // the base type of other simple types
	String BASE64_BINARY_TYPE = "base64Binary"; // Base64 enoded binary data
	String HEX_BINARY_TYPE = "hexBinary";     // Binary data in HEX format (00FF - 2 bytes)

	// Stable names of XML Built-in types
	String[] BUILT_IN_TYPE_NAMES = { "anySimpleType", "anyType", "anyURI", "base64Binary", "boolean", "byte", "date",
			"dateTime", "decimal", "double", "duration", "ENTITIES", "ENTITY", "float", "gDay", "gMonth", "gMonthDay",
			"gYear", "gYearMonth", "hexBinary", "ID", "IDREF", "IDREFS", "int", "integer", "language", "long", "Name",
			"NCName", "negativeInteger", "NMTOKEN", "NMTOKENS", "nonNegativeInteger", "nonPositiveInteger",
			"normalizedString", "NOTATION", "positiveInteger", "QName", "short", "string", "time", "token",
			"unsignedByte", "unsignedInt", "unsignedLong", "unsignedShort" };

	// Type codes of the built-in types, in the order of BUILT_IN_TYPE_NAMES
	int[] BUILT_IN_TYPE_CODES = {
			2,	// anySimpleType
			2,	// anyType
			2,	// anyURI
			9,	// base64Binary
			5,	// boolean
			4,	// byte
			6,	// date
			8,	// dateTime
			3,	// decimal
			3,	// double
			2,	// duration
			2,	// ENTITIES
			2,	// ENTITY
			3,	// float
			2,	// gDay
			2,	// gMonth
			2,	// gMonthDay
			2,	// gYear
			2,	// gYearMonth
			9,	// hexBinary
			10,	// ID
			11,	// IDREF
			11,	// IDREFS
			4,	// int
			4,	// integer
			2,	// language
			4,	// long
			2,	// Name
			2,	// NCName
			4,	// negativeInteger
			2,	// NMTOKEN
			2,	// NMTOKENS
			4,	// nonNegativeInteger
			4,	// nonPositiveInteger
			2,	// normalizedString
			2,	// NOTATION
			4,	// positiveInteger
			12,	// QName
			4,	// short
			2,	// string
			7,	// time
			2,	// token
			4,	// unsignedByte
			4,	// unsignedInt
			4,	// unsignedLong
			4	// unsignedShort
	};


	// Form modes
	int QUALIFIED_MODE = 0;
	int UNQUALIFIED_MODE = 1;
	int FULL_MODE =2;
	/**
	 * FORM_MODE_NAMES is indexed by the mode values above, so FORM_MODE_NAMES[FULL_MODE] is
	 * "full". The trailing comma adds no element, so the array holds three names.
	 */
	String[] FORM_MODE_NAMES = {
			"qualified",
			"unqualified",
			"full",
	};

	// Messages
	String XSD_LOAD_ERROR_MESSAGE = "Cannot load XSD file(s) '%1%'\n%2%";
	/**
	 * Messages use %1% and %2% placeholders, and the \n puts the cause on its own line below the
	 * file name.
	 */
	String DTD_LOAD_ERROR_MESSAGE = "Cannot load DTD file '%1%'\n%2%";
	String MISSING_NAMESPACE_MESSAGE = "No namespace URI '%1%' declared in the configuration of '%2%' XML Type !";
	String MISSING_PREFIX_MESSAGE = "No namespace prefix '%1%' declared in configuration of '%2%' XML Type !";
	String PARSER_INIT_ERROR_MESSAGE = "Cannot initialize XML parser:";
	String INVALID_URI_MESSAGE = "Invalid file URI.";
	String READ_ERROR_MESSAGE = "Error when reading XML file:\n%1%\n%2%";
	String CATALOG_ERROR_MESSAGE = "Error when accessing XML Catalog:\n%1%";
	String LOADING_MESSAGE = "Loading %1% ...";
	String ANNOTATION_MESSAGE = "<u>Annotation for XSD-type<code> %1%</code></u>:";
}
