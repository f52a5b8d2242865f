/*
 * Builds and holds the type information shared by every document of one configured XML type.
 * loadFrom drives setup in a fixed order: it binds a plugin context if none was passed in, reads
 * namespace mappings and creates the enabled pseudo-element types. It then loads element types
 * from XSD files, else from a DTD, else from the pseudo-element types alone, and finally an
 * optional image provider. setElementTypes indexes the loaded types by QName for findElementType,
 * create opens sources into an XmlDSM, and getParser hands out one cached DOM parser that is
 * reconfigured on each call. The QName helpers translate between prefixes and URIs through the two
 * maps filled by setNamespaces.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.AbstractDSMType;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.generator.ValueFormatter;
import com.syrenix.api.template.Template;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.TemplateManager;

import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.util.XMLCatalogResolver;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Stores DSM Type information common for all instances of an XML type.
 * Built from the DTD or XML schemas and the configuration of the XML Type.<p>
 */
public final class XmlDsmType extends AbstractDSMType
	implements ValueFormatter
{
	/**
	 * Plugin context, supplied by the package constructor or created and bound in loadFrom;
	 * setCatalogs shares the catalog list with it through its schemaNames.
	 */
	private XmlPlugin context;
	
	private String typeName;
	
	private String dtdUri = null;
	private String dtdPublicId = null;
	private String dtdSystemId = null;
	
	private XmlElementType[] elementTypes;
	/**
	 * Maps each QName to its element type; where names clash, setElementTypes marks both types
	 * non-simple and keeps only one of them here.
	 */
	HashMap elementsByName = new HashMap();
	DSMElementType defaultRootType;
	
	QName anyName;
	DSMElementType rootDsmType;
	private XmlElement anyElement;
	
	XmlElementType textType = null;
	private XmlElementType cdataType = null;
	private XmlElementType commentType = null;
	private XmlElementType piType = null;
	private XmlElementType doctypeType = null;
	/**
	 * Pseudo-element types indexed by their code; registerType grows the array when a code does
	 * not fit the initial 16 slots.
	 */
	XmlElementType[] typeByCode = new XmlElementType[16];
	XmlElementType namespaceType = null;
	XmlElementType documentType;
	XmlElementType documentsType = null;
	XmlElementType customType;
	
	private String[] catalogs = null;
	private XMLCatalogResolver catalogResolver = null;
    
	GeneratorHook imageProvider;
    private int imageIndex;
    private int imageFlags;

	
	private ConfiguredParser parser = null;
	/**
	 * Set from the "ns" property, but setNamespaces also turns it on for any namespace entry that
	 * has a URI.
	 */
	private boolean namespaceAware = false;
	/**
	 * Filled by setNamespaces; uriToPrefix maps a default namespace to the empty string so that
	 * names in it are written without a prefix.
	 */
	private HashMap prefixToUri;
	private HashMap uriToPrefix;
	
    public XmlDsmType() {
    }
    
	XmlDsmType(XmlPlugin context) {
		this.context = context;
	}
	
	void setElementTypes(XmlElementType[] types) {
		elementTypes = types;
		HashMap childMap = new HashMap();
		for (int i = types.length; --i >= 0; ) {
			XmlElementType type = types[i];
			QName name = type.getQName();
			// The loop runs from the end, so on a clash dup is the type with the higher index.
			// Both are marked non-simple, and dup is put back unless it is renamed. For types A
			// and B both named x, B keeps the slot unless B is renamed, in which case A takes it.
			XmlElementType dup = (XmlElementType)elementsByName.put(name, type);
			if (dup != null) {
			    type.simpleName = false;
			    dup.simpleName = false;
			    if (!dup.renamed) {
			        elementsByName.put(name, dup);
			    }
			}
			// Keyed by the qualified-name string; on a clash the lower index wins because it is
			// put last.
			childMap.put(name.qualifiedName, type);
		}
		// Types are resolved only after every type is in childMap, so a type can refer to children
		// listed after it.
		for (int i = types.length; --i >= 0; ) {
			types[i].resolve(this, childMap);
		}
	}
	
	private void initPseudoElements(DSMSource settings) {
		MultiValueProperties props = settings.getSourceOptions();
		
		anyName = new QName("<ANY>");
		rootDsmType = settings.getRootType();
		anyElement = new XmlElement(rootDsmType);
		
		// "pseudo-elements.all" only sets the default; each per-type property can still switch its
		// type on or off.
		boolean addAll = ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.all"), false);
		
		if (ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.TEXT"), addAll)) {
			// createNode returns null for empty text, so empty text nodes produce no model node.
			textType = new XmlElementType("#TEXT", Node.TEXT_NODE,
					2) {
				XmlDocument createNode(DomDocumentNode docInfo, Node domNode)
						 throws DSMException {
					XmlDocument node = null;
					try {
						String text = ((Text)domNode).getData();
						if (text != null && text.length() > 0) {
							node = XmlDocument.acquire();
							node.initFromNode(docInfo, this, domNode);
							node.setCurrentName(text);
						}
					} catch (DOMException ex) {
						throw new DSMException(ex.toString());
					}
					return node;
				}
			};
			registerType(textType);
		}
		if (ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.CDATA"), addAll)) {
			cdataType = new XmlElementType("#CDATA", Node.CDATA_SECTION_NODE,
					2) {
				XmlDocument createNode(DomDocumentNode docInfo, Node domNode)
						 throws DSMException {
					try {
						XmlDocument node = XmlDocument.acquire();
						node.initFromNode(docInfo, this, domNode);
						String data = ((CDATASection)domNode).getData();
						node.setCurrentName(data);
						return node;
					} catch (DOMException ex) {
						throw new DSMException(ex.toString());
					}
				}
			};
			registerType(cdataType);
		}
		if (ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.COMMENT"), addAll)) {
			commentType = new XmlElementType("#COMMENT", Node.COMMENT_NODE,
					2) {
				XmlDocument createNode(DomDocumentNode docInfo, Node domNode)
						 throws DSMException {
					try {
						XmlDocument node = XmlDocument.acquire();
						node.initFromNode(docInfo, this, domNode);
						String data = ((Comment)domNode).getData();
						node.setCurrentName(data);
						return node;
					} catch (DOMException ex) {
						throw new DSMException(ex.toString());
					}
				}
			};
			registerType(commentType);
		}
		if (ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.PI"), addAll)) {
			piType = new XmlElementType("#PI",
					Node.PROCESSING_INSTRUCTION_NODE, 2) {
				XmlDocument createNode(DomDocumentNode docInfo, Node domNode)
						 throws DSMException {
					try {
						XmlDocument node = XmlDocument.acquire();
						node.initFromNode(docInfo, this, domNode);
						ProcessingInstruction pi = (ProcessingInstruction)domNode;
						node.setCurrentName(pi.getData());
						node.putAttribute("target", pi.getTarget());
						return node;
					} catch (DOMException ex) {
						throw new DSMException(ex.toString());
					}
				}
			};
			piType.addAttribute(new SchemaLeafType("target", 2));
			registerType(piType);
		}
		if (ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.DOCTYPE"), addAll)) {
			doctypeType = new XmlElementType("#DOCTYPE",
					Node.DOCUMENT_TYPE_NODE, 1) {
				XmlDocument createNode(DomDocumentNode docInfo, Node domNode)
						 throws DSMException {
					XmlDocument node = XmlDocument.acquire();
					node.initFromNode(docInfo, this, domNode);
					DocumentType doctype = (DocumentType)domNode;
					node.putAttribute("name", doctype.getName());
					node.putAttribute("publicId", doctype.getPublicId());
					node.putAttribute("systemId", doctype.getSystemId());
					String subset = doctype.getInternalSubset();
					if (subset != null) {
						// Tidies the internal subset: trims it, collapses the double space after
						// "<!--" and before "-->", and starts each declaration that follows a
						// comment on a new line. For example, "<!--  a  --><!ELEMENT b>" becomes
						// "<!-- a -->\n<!ELEMENT b>".
						subset = StringUtils.replace(subset.trim(), "<!--  ", "<!-- ");
						subset = StringUtils.replace(subset, "  -->", " -->");
						subset = StringUtils.replace(subset, "--><!", "-->\n<!");
						node.putAttribute("internalSubset", subset); 
					}
					return node;
				}
			};
			doctypeType.addAttribute(new SchemaLeafType("name", 2));
			doctypeType.addAttribute(new SchemaLeafType("publicId", 2));
			doctypeType.addAttribute(new SchemaLeafType("systemId", 2));
			doctypeType.addAttribute(new SchemaLeafType("internalSubset", 2));
			registerType(doctypeType);
		}
		// namespaceAware is read here, so setNamespaces must run first. The namespace type is not
		// registered by code and reaches documents only through the "namespaces" attribute below.
		if (namespaceAware || ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.NAMESPACE"), addAll)) {
			namespaceType = new XmlElementType("#NAMESPACE");
			namespaceType.addAttribute(new SchemaLeafType("prefix", 2));
			namespaceType.addAttribute(new SchemaLeafType("namespaceURI", 2));
			namespaceType.addAttribute(new SchemaLeafType("elementId", 11));
		}
		documentType = new XmlElementType("#DOCUMENT");
		documentType.addAttribute(new SchemaLeafType("xmlName", 2));
		documentType.addAttribute(new SchemaLeafType("xmlURI", 2));
		documentType.addAttribute(new SchemaLeafType("xmlDecl", 2));
		if (namespaceType != null) {
			SchemaLeafType en = new SchemaLeafType("namespaces", 11);
			en.addFlags(1);
			en.setOwner(namespaceType);
			documentType.addAttribute(en);
		}
		// A document may hold the <ANY> element plus whichever of the comment, PI and doctype
		// types are enabled; text and CDATA are not added at this level.
		HashMap childMap = documentType.getChildElements();
		childMap.put(anyName, anyElement);
		if (commentType != null)
			childMap.put(commentType.getQName(), commentType.getContent());
		if (piType != null)
			childMap.put(piType.getQName(), piType.getContent());
		if (doctypeType != null)
			childMap.put(doctypeType.getQName(), doctypeType.getContent());
		documentType.setChildElements(childMap);
		// Also created when defaultRootElement is "Documents", so loadFrom can use it as the root
		// type.
		if (ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.DOCUMENTS"), addAll)
				|| "Documents".equalsIgnoreCase(props.getProperty("defaultRootElement"))) {
			documentsType = new XmlElementType("#DOCUMENTS");
			childMap = documentsType.getChildElements();
			childMap.put(documentType.getQName(), documentType.getContent());
			documentsType.setChildElements(childMap);
		}
		// Always created, because XmlCustomElement.bind takes this type for every custom element.
		customType = new XmlElementType("#CUSTOM");
		customType.code = 13;

		// Points the settings at the bundled dsm.properties when that resource exists; an
		// IOException from setLocation is ignored.
		URL customUrl = getClass().getResource("/com/syrenix/xml/resources/dsm.properties");
		if (customUrl != null) {
		    try {
                settings.setLocation(customUrl);
            } catch (IOException ex) {
            }
		}
   	}
	
	/**
	 * A later type with the same code replaces the earlier one.
	 */
	private void registerType(XmlElementType type) {
	    // For example, a code of 20 with 16 slots grows the array to 21 entries before the type is
	    // stored.
	    int i = type.code;
	    if (typeByCode.length <= i) {
	        typeByCode = ArrayUtil.resize(typeByCode, i + 1);
	    }
	    typeByCode[i] = type;
	}
	
	/**
	 * Keyed by display names, unlike the put* helpers below, which key by QName and store each
	 * type's getContent value; #CUSTOM is always added.
	 */
	void putPseudoElements(HashMap map) {
		if (textType != null)
			map.put("#TEXT", textType);
		if (cdataType != null)
			map.put("#CDATA", cdataType);
		if (commentType != null)
			map.put("#COMMENT", commentType);
		if (piType != null)
			map.put("#PI", piType);
		if (doctypeType != null)
			map.put("#DOCTYPE", doctypeType);
		if (namespaceType != null)
			map.put("#NAMESPACE", namespaceType);
		if (documentType != null)
			map.put("#DOCUMENT", documentType);
		if (documentsType != null)
			map.put("#DOCUMENTS", documentsType);
		map.put("#CUSTOM", customType);
	}
	
	void putAnyElement(HashMap map) {
		map.put(anyName, anyElement);
	}
	
	void putTextAndCdata(HashMap map) {
		if (textType != null) {
			map.put(textType.getQName(), textType.getContent());
		}
		if (cdataType != null) {
			map.put(cdataType.getQName(), cdataType.getContent());
		}
	}
	
	void putCommentType(HashMap map) {
		if (commentType != null) {
			map.put(commentType.getQName(), commentType.getContent());
		}
	}

	void putPiType(HashMap map) {
		if (piType != null) {
			map.put(piType.getQName(), piType.getContent());
		}
	}
	
	void putNamespaceType(HashMap map) {
		if (namespaceType != null) {
			map.put(namespaceType.getQName(), namespaceType.getContent());
		}
	}
	
	/**
	 * A null or empty list clears both the resolver and context.schemaNames. Otherwise an existing
	 * resolver is reused with its list replaced. Mirroring the list into context lets create
	 * detect a change by reference.
	 */
	void setCatalogs(String[] catalogs) throws DSMException {
		if (catalogs == null || catalogs.length == 0) {
			this.catalogs = null;
			context.schemaNames = null;
			catalogResolver = null;
			return;
		}
		this.catalogs = catalogs;
		context.schemaNames = catalogs;
		if (catalogResolver != null) {
			catalogResolver.setCatalogList(catalogs);
		} else {
			catalogResolver = new XMLCatalogResolver(catalogs);
		}
	}
	
	/**
	 * The catalog is looked up first, by system entry and then by URI entry, and catalog I/O
	 * errors become a DSMException. Without a match, a relative id is resolved against baseURL, so
	 * "a.dtd" with base "file:/x/doc.xml" gives "file:/x/a.dtd", and percent escapes are then
	 * decoded. A blank baseURL leaves a relative id relative.
	 */
	public String resolveSystemId(String systemId, String baseURL)
			throws DSMException {
		if (catalogResolver != null) {
			try {
				String uri = catalogResolver.resolveSystem(systemId);
				if (uri == null) {
					uri = catalogResolver.resolveURI(systemId);
				}
				if (uri != null)
					return uri;
			} catch (IOException ex) {
				throw new DSMException(StringUtils.format(
						"Error when accessing XML Catalog:\n%1%",
						ex.toString()));
			}
		}
		URI uri = FileUtils.toUri(systemId);
		if (!uri.isAbsolute() && StringUtils.isNotBlank(baseURL)) {
			uri = FileUtils.toUri(baseURL).resolve(uri);
		}
		return FileUtils.decodePercentEscapes(uri.toString());
	}
	
	
	// INITIALIZATION ----------------------------------------------------------
	
	
	public void loadFrom(DSMSource settings)
			throws DSMException {
		TemplateManager manager = (TemplateManager)settings.getEngine();
		// Only the public constructor leaves context null; in that case a plugin is created here
		// and registered for this class with the DSM registry.
		if (context == null) {
			context = new XmlPlugin(manager);
			manager.getDSMRegistry().bindType(context, getClass());
		}
		
		manager.setFormatter(getClass(), this);

		typeName = settings.getSourceName();
		
		MultiValueProperties props = settings.getSourceOptions();
		
		// Must precede initPseudoElements, whose namespace type depends on namespaceAware.
		setNamespaces(props);
		
		initPseudoElements(settings);
		
		// The value is compared case-insensitively, and any other value leaves no default root.
		// "Documents" relies on initPseudoElements having already created documentsType.
		String name = props.getProperty("defaultRootElement");
		if ("Documents".equalsIgnoreCase(name)) {
			defaultRootType = documentsType;
		} else if ("Document".equalsIgnoreCase(name)) {
			defaultRootType = documentType;
		} else {
			defaultRootType = null;
		}
		
		// A blank dtd.file becomes null before the lookup; dtdUri stays null when no URL is found.
		String fileName = StringUtils.trimToNull(props.getProperty("dtd.file"));
		URL url;
		try {
			url = FileUtils.findResourceUrl(fileName, getClass(), true);
		    dtdUri = (url != null ? url.toString() : null);
		} catch (IOException ex) {
			throw new DSMException(ex.getMessage());
		}

		// Order of precedence is XSD files, then the DTD, then pseudo-element types alone. loadDtd
		// either returns true or throws, so the last branch runs only when there is no DTD.
		boolean loaded = loadXsdSchemas(props);
		if (!loaded) {
		    if (dtdUri != null) {
		        loaded = loadDtd(props);
		    }
		    if (!loaded) {
		        // Only the map values are used; the string keys just come from putPseudoElements.
		        HashMap types = new HashMap();
		        putPseudoElements(types);
		        XmlElementType[] typeArray = new XmlElementType[types.size()];
		        typeArray = (XmlElementType[])types.values().toArray(typeArray);
		        setElementTypes(typeArray);
		    }
		}
		
		String providerClassName = StringUtils.trimToNull(props.getProperty("imageProvider.class"));		
		if (providerClassName != null) {
			createImageProvider(manager, providerClassName,
					props.subProperties("imageProvider"));
		}
	}
	
	/**
	 * Returns false only when no xsd.files entry resolves to a URL; setting either include
	 * property enables abstract types.
	 */
	private boolean loadXsdSchemas(MultiValueProperties props)
			throws DSMException {
		Vector schemaList = splitUrls(
				StringUtils.trimToNull(props.getProperty("xsd.files")));
		if (schemaList == null)
			return false;
		Vector catalogList = splitUrls(
				StringUtils.trimToNull(props.getProperty("xsd.catalogs")));
		boolean includeAbstractTypes = ArrayUtil.parseBoolean(props.getProperty(
				"xsd.includeAbstractTypes"), false)
				|| ArrayUtil.parseBoolean(props.getProperty(
						"xsd.includeGlobalTypes"), false);
		XsdSchemaLoader parser = new XsdSchemaLoader(this);
		parser.loadSchemas(schemaList, catalogList,
				includeAbstractTypes);
		return true;
	}
	
    /**
     * Despite the parameter name, entries are split on ';' and trimmed. Entries for which
     * findResourceUrl returns null are dropped, so "a.xsd;none.xsd" yields one URL when only a.xsd
     * is found, and a list where nothing is found yields null.
     */
    private Vector splitUrls(String eolSeparatedList) throws DSMException {
        if (eolSeparatedList == null)
            return null;
        Vector urls = StringUtils.splitOnCharTrimmed(eolSeparatedList, ';');
        if (urls.isEmpty())
            return null;
        Vector resolvedUrls = new Vector(urls.size());
        try {
            for (int i = 0; i < urls.size(); i++) {
                URL url = FileUtils.findResourceUrl((String)urls.get(i), getClass(), true);
                if (url != null) {
                    resolvedUrls.add(url.toString());
                }
            }
        } catch (IOException ex) {
            throw new DSMException(ex.getMessage());
        }
        return resolvedUrls.isEmpty() ? null : resolvedUrls;
    }
    
	/**
	 * Stores the public and system ids that getParser later passes to the parser, then parses
	 * dtdUri with CatalogParser. It returns true or throws, and SAX errors keep their nested
	 * exception.
	 */
	private boolean loadDtd(MultiValueProperties props)
			throws DSMException {
		dtdPublicId = StringUtils.trimToNull(props.getProperty("dtd.publicID"));
		dtdSystemId = StringUtils.trimToNull(props.getProperty("dtd.systemID"));
		try {
			CatalogParser parser = new CatalogParser(this);
			parser.parse(dtdUri);
			return true;
		} catch (IOException ex) {
			String msg = StringUtils.format("Cannot load DTD file '%1%'\n%2%",
										dtdUri, ex.toString());
			throw new DSMException(msg);
		} catch (SAXException ex) {
			String msg = StringUtils.format("Cannot load DTD file '%1%'\n%2%",
										dtdUri, ex.toString());
			throw new DSMException(msg, ex.getException());
		}
	}

	
	// PROPERTIES --------------------------------------------------------------
	
	
	public String getRootTypeName() {
		// Null when defaultRootElement named neither Document nor Documents.
		return defaultRootType != null ? defaultRootType.getDisplayName() : null;
	}

	public DSMElementType[] getElementTypes() {
		return elementTypes;
	}

	public boolean isComplex() {
		return true;
	}

	public Class[] getDSMClasses() {
		return new Class[] { XmlDSM.implClass };
	}

	/**
	 * The context class followed by the DSM classes, so the XML functions
	 * (registered for XmlDSM and GOMContext) are found by the query compiler.
	 */
	public Class[] getCompatibleClasses(Class cls) {
		return new Class[] { cls, XmlDSM.implClass };
	}

	public DSM create(Object[] sources, ProgressIndicator handler)
			throws DSMException {
		// An empty source array yields no model.
		if (sources.length == 0)
			return null;
		// Reference comparison: setCatalogs keeps the same array in both fields, so a mismatch
		// means context.schemaNames was replaced since the last call.
		if (catalogs != context.schemaNames) {
			setCatalogs(context.schemaNames);
		}
		XmlDSM xml = new XmlDSM(this, handler);
		// Only the first source is opened unless the default root is the #DOCUMENTS type; with
		// three sources and root #DOCUMENT, only sources[0] is read.
		for (int i = 0; i < sources.length; i++) {
			xml.openDocument((String)sources[i]);
			if (documentsType == null || defaultRootType != documentsType)
				break;
		}
		return xml;
	}
	
    /**
     * Loads the class through the manager's class loader, creates it with its no-argument
     * constructor and casts it to GeneratorHook, turning each failure into a DSMException. It then
     * prepares the provider and reads its index and flags.
     */
    private void createImageProvider(TemplateManager manager, String className,
            MultiValueProperties props)
            throws DSMException {
        Class cls;
        try {
            cls = manager.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException ex) {
            throw new DSMException(StringUtils.format(
                    "Cannot load Image Provider class!\nClass not found: %1%",
                    className));
        }

        Object obj;
        try {
            obj = cls.newInstance();
        } catch (Throwable ex) {
            throw new DSMException(StringUtils.format(
                    "Cannot create an instance of Image Provider class:\n%1%",
                    className),
                    ex);
        }

        try {
            imageProvider = (GeneratorHook)obj;
        } catch (ClassCastException ex) {
            throw new DSMException(StringUtils.format(
                    "Invalid Image Provider class: %1%", className));
        }
        imageProvider.prepare(props, manager, XmlConstants.REQUIRED_CLASSES);
        updateImageIndex();
    }
    
    /**
     * A negative flag value drops the provider, so getDefaultLength and getOptions fall back to
     * their defaults.
     */
    void updateImageIndex() {
        if (imageProvider != null) {
            // The registered index becomes the result of getOptions, and the attribute read for it
            // becomes the result of getDefaultLength.
            imageIndex = context.context.registerEngineSupport(imageProvider);
            imageFlags = context.context.getAttribute(imageIndex);
            if (imageFlags < 0) {
                imageProvider = null;
            }
        }
    }

	public int getDefaultLength() {
	    return imageProvider != null ? imageFlags : 4;
	}
	
	public int getOptions() {
	    return imageProvider != null ? imageIndex : 0;
	}

	/**
	 * The image provider (generator hook) configured by "imageProvider.class", or null.
	 */
	public DSMImageProvider getImageProvider() {
	    return imageProvider;
	}

	
	// SERVICES ----------------------------------------------------------------
	
	
	ConfiguredParser getParser() throws DSMException {
		// The parser is built only once. Coalescing is on only when no #CDATA type exists, so
		// CDATA is merged into text unless cdataType needs the sections as separate nodes.
		// External entities and XInclude are off, and validation is disabled.
		if (parser == null) {
			try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(namespaceAware);
                dbf.setCoalescing(cdataType == null);
                dbf.setValidating(false);
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setXIncludeAware(false);
                parser = new ConfiguredParser(dbf);
			} catch (SAXException ex) {
				String msg = "Cannot initialize XML parser:\n" + ex.toString();
				throw new DSMException(msg, ex.getException());
			} catch (Throwable ex) {
				String msg = "Cannot initialize XML parser:";
				throw new DSMException(msg, ex);
			}
		}
		// Runs on every call, so DTD settings and a catalog resolver replaced by setCatalogs reach
		// the cached parser.
		parser.configure(dtdUri, dtdPublicId, dtdSystemId, catalogResolver);
		return parser;
	}

	
	// USER INTERFACE ----------------------------------------------------------
	
	
	public void showTemplate(Window owner, Template template) {
		(new GeneratorDialog(owner, template)).showWindow();
	}
	
	
	// NAMESPACE SUPPORT ----------------------------------------------------------
	
	
	boolean isNamespaceAware() {
		return namespaceAware;
	}


    private void addNamespace(String prefix, String uri) {
    	prefixToUri.put(prefix, uri);
    	uriToPrefix.put(uri, prefix);
    }
    
	/**
	 * "xml" is always mapped to its standard URI. Each ns.<id> entry with a URI maps its
	 * ';'-separated prefixes, walked from the end so that uriToPrefix keeps the first one listed:
	 * prefixes "p;q" for URI U leave U→p. The first entry marked default=true instead maps its URI
	 * to the empty prefix.
	 */
	private void setNamespaces(MultiValueProperties props) {
		namespaceAware = ArrayUtil.parseBoolean(props.getProperty("ns"), false);
    	uriToPrefix = new HashMap();
    	prefixToUri = new HashMap();
    	addNamespace("xml", XMLConstants.XML_NS_URI);
    	boolean foundDefaultNS = false;
    	Enumeration e = props.subKeys("ns");
    	while (e.hasMoreElements()) {
    		String ns = (String)e.nextElement();
    		String key = "ns" + '.' + ns + '.';
    		String uri = props.getProperty(key + "uri");
    		if (uri != null && uri.length() > 0) {
        		Vector prefixes = StringUtils.splitOnCharTrimmed(
        				props.getProperty(key + "prefix"), ';');
        		for (int i = prefixes.size(); --i >= 0; ) {
        			addNamespace((String)prefixes.get(i), uri);
        		}
                if (!foundDefaultNS && ArrayUtil.parseBoolean(
                		props.getProperty(key + "default"), false)) {
                	uriToPrefix.put(uri, StringUtils.EMPTY);
                    foundDefaultNS = true;
                }
    			namespaceAware = true;
    		}
        }
    }
	
	/**
	 * Unlike getNamespacePrefix, an undeclared prefix throws here rather than returning null.
	 */
	public String getNamespaceUri(String prefix) throws DSMException {
		String uri = (String)prefixToUri.get(prefix);
		if (uri == null) {
			String msg = StringUtils.format(
					"No namespace prefix '%1%' declared in configuration of '%2%' XML Type !",
					prefix, typeName);
			throw new DSMException(msg);
		}
		return uri;
	}

	public String getNamespacePrefix(String uri) {
		return (String)uriToPrefix.get(uri);
	}

	/**
	 * A null uri or the default namespace writes the bare name, and URI U mapped to p gives
	 * "p:item"; an undeclared uri throws.
	 */
	StringBuffer appendQualified(StringBuffer sb, String uri, String name)
			throws DSMException {
		String prefix = null;
		if (uri != null) {
			prefix = (String)uriToPrefix.get(uri);
			if (prefix == null) {
				String msg = StringUtils.format(
						"No namespace URI '%1%' declared in the configuration of '%2%' XML Type !",
						uri, typeName);
				throw new DSMException(msg);
			}
		}
		if (prefix != null && prefix.length() > 0)
			sb.append(prefix).append(':');
		sb.append(name);
		return sb;
	}
	
	QName newQName(String uri, String localName) throws DSMException {
		return initQName(new QName(), uri, localName);
	}
	
	QName qNameOf(String name) {
	    return initQNameFromText(new QName(), name);
	}
	
	/**
	 * Uses the same lookup as appendQualified: an undeclared uri throws, while a null uri gives an
	 * unqualified name.
	 */
	QName initQName(QName qName, String uri, String localName) throws DSMException {
		String prefix = null;
		if (uri != null) {
			prefix = (String)uriToPrefix.get(uri);
			if (prefix == null) {
				String msg = StringUtils.format(
						"No namespace URI '%1%' declared in the configuration of '%2%' XML Type !",
						uri, typeName);
				throw new DSMException(msg);
			}
		}
		qName.init(uri, localName, prefix);
		return qName;
	}
	
    /**
     * A known URI forces its configured prefix over the given one. With no URI, the prefix is
     * looked up instead, which leaves the URI null when the prefix is undeclared. Unlike
     * initQName, nothing throws.
     */
    QName initQNameWithUri(QName qName, String namespaceUri, String localName,
            String prefix) {
        if (namespaceUri != null) {
            String prefix0 = (String)uriToPrefix.get(namespaceUri);
            if (prefix0 != null) {
                prefix = prefix0;
            }
        } else if (prefix != null) {
            namespaceUri = (String)prefixToUri.get(prefix);
        }
        qName.init(namespaceUri, localName, prefix);
        return qName;
    }

	/**
	 * Splits only when the type is namespace aware and a ':' comes after the first character. The
	 * prefix is normalized to its URI's configured prefix, so "q:item" gets prefix p when q and p
	 * share a URI mapped back to p. An undeclared "z:item" keeps prefix z with a null URI.
	 */
	QName initQNameFromText(QName qName, String name) {
	    int i;
	    if (namespaceAware && (i = name.indexOf(':')) > 0) {
	        String prefix0 = name.substring(0, i);
	        String localName = name.substring(i + 1);
	        String namespaceUri = (String)prefixToUri.get(prefix0);
	        String prefix = namespaceUri != null ? (String)uriToPrefix.get(namespaceUri) : prefix0;
            qName.init(namespaceUri, localName, prefix);
	    } else {
	        qName.init(null, name, null);
	    }
	    return qName;
	}
	
    /**
     * Allocates a QName when given null. With namespace awareness the local name is used, falling
     * back to the node name when the DOM node has no local name.
     */
    QName initQNameFromNode(QName qName, Node node) {
        if (qName == null) {
            qName = new QName();
        }
        if (namespaceAware) {
            String localName = node.getLocalName();
            if (localName != null) {
                String uri = node.getNamespaceURI();
                String prefix = node.getPrefix();
                qName.init(uri, localName, prefix);
            } else {
                qName.init(null, node.getNodeName(), null);
            }
        } else {
            qName.init(null, node.getNodeName(), null);
        }
        return qName;
    }
    
    // Ambiguous element names are resolved through the element type of the parent
    XmlElementType findElementType(Element node) {
        // QName.emptyName serves as a shared scratch key; the recursive call for the parent
        // reinitializes it only after this lookup is done.
        XmlElementType type = (XmlElementType)elementsByName.get(
                initQNameFromNode(QName.emptyName, node));
        // Only names marked ambiguous by setElementTypes consult the parent's type for the child
        // declared under this name. When no parent match exists and the stored type is renamed,
        // null is returned.
        if (type != null && !type.simpleName) {
            Node parentNode = node.getParentNode();
            if (parentNode.getNodeType() == Node.ELEMENT_NODE) {
                XmlElementType parentType = findElementType((Element)parentNode);
                if (parentType != null) {
                    XmlElement child = parentType.getChildElement(type.getQName());
                    if (child != null) {
                        return child.getXmlType();
                    }
                }
            }
            if (type.renamed) {
                type = null; 
            }
        }
        return type;
    }
	
    /**
     * Code 12 maps to QName's class in both directions; other codes use the superclass mapping.
     */
    public Class getClassForCode(int code) {
        return code == 12 ? QName.classRef : super.getClassForCode(code);
    }

    public int getCodeForClass(Class code) {
        return code == QName.classRef ? 12 : super.getCodeForClass(code);
    }
}
