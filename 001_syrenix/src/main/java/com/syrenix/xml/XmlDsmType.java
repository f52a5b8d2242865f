/*
 * Builds and serves the element-type model for XML data sources and parses their documents. bind()
 * must run first: it reads the namespace options, creates the optional pseudo-element types (text,
 * CDATA, comment, PI, doctype, namespace, document, documents, stub), then loads element types
 * from XSD files, else from a DTD, else uses only the pseudo-element types. createDSM() then loads
 * source documents through the parser built lazily by getXmlParser(), and that parser calls back
 * into resolveEntity() to map DOCTYPE references onto the configured DTD. The namespace maps
 * filled at bind time are later read by the name-building helpers the loaders call.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMInvoker;
import com.syrenix.api.dsm.DSMSource;
import com.syrenix.api.generator.GenerationParams;
import com.syrenix.api.generator.ValueFormatter;
import com.syrenix.api.template.Template;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.util.MultiValueProperties;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlDsmType extends ParagraphBuffer implements DSMInvoker, ValueFormatter,
    EntityResolver {

  static final Class ownerClass = (new XmlDsmType()).getClass();

  /**
   * URL of the DTD file given by the "dtd.file" property, or null.
   */
  private String dtdUrlString = null;
  private String dtdPublicId = null;
  private String dtdSystemId = null;

  /**
   * Set only through setElementTypes; getElementTypes returns this same array, not a copy.
   */
  private SchemaElementType[] elementTypes;
  /**
   * Keyed by each type's qualified name; on a duplicate name only the first type registered for it
   * stays here, and both types are hidden.
   */
  HashMap elementsByName = new HashMap();
  DSMElementType defaultRootType;
  /**
   * The source's root type, which the ANY entry wraps in anyType; set in initPseudoElements.
   */
  DSMElementType contentContext;
  private ElementTypeAdapter anyType;
  private QualifiedName anyKey;

  SchemaElementType textType = null;
  private SchemaElementType cdataType = null;
  private SchemaElementType commentType = null;
  private SchemaElementType piType = null;
  private SchemaElementType doctypeType = null;
  /**
   * Each pseudo-type is stored at the index given by its kind; registerPseudoType grows the array
   * past 16 when a kind needs it, and slots stay null for disabled types.
   */
  SchemaElementType[] elementTypesByCode = new SchemaElementType[16]; // indexed by kind
  SchemaElementType namespaceType = null;
  SchemaElementType documentType;
  SchemaElementType documentsType = null;
  SchemaElementType stubType = null;


  private XmlDomParser xmlParser = null;
  private boolean namespaceAware = false;
  private HashMap uriToPrefix;
  private HashMap prefixToUri;



  /**
   * Walks the array from the last entry to the first, so for two types with the same qualified
   * name the later one in the array is the one kept in elementsByName. Example: with three types
   * sharing a name, all three end up with visible false and the map holds the last one. finish()
   * runs on every type before its name is looked up.
   */
  void setElementTypes(SchemaElementType[] set) {
    this.elementTypes = set;
    int i = set.length;
    while (--i >= 0) {
      SchemaElementType type = set[i];
      type.finish();
      SchemaElementType existing = (SchemaElementType) elementsByName.get(type.getQname());
      if (existing == null) {
        elementsByName.put(type.getQname(), type);
      } else {
        // the same qName already exists
        type.visible = false;
        existing.visible = false;
      }
    }
  }// setElementTypes


  /**
   * Each pseudo-element is enabled by its own "pseudo-elements.X" option, which falls back to
   * "pseudo-elements.all" (default false). The document type is created in every case, so bind can
   * always pick it as the default root.
   */
  private void initPseudoElements(DSMSource dsmSource) {
    Properties props = dsmSource.getSourceOptions();
    contentContext = dsmSource.getRootType();
    anyType = new ElementTypeAdapter(contentContext);
    anyKey = new QualifiedName("<ANY>");
    boolean allAreOn = ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.all"), false);
    boolean isOn = ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.TEXT"), allAreOn);
    if (isOn) {
      // The codes 3, 4, 8, 7 and 10 used for the types below are the DOM node type constants for
      // text, CDATA section, comment, processing instruction and document type nodes.
      textType = new SchemaElementType("#TEXT", 3, 2) {
        PooledXmlElement createValue(XmlRootDocument document, org.w3c.dom.Node text) throws DSMException {
          PooledXmlElement ret = null;
          String data;
          try {
            data = ((org.w3c.dom.Text) text).getData();
            // A text node with empty data produces no element: createValue returns null, so
            // callers must handle a null result.
            if (data != null && data.length() > 0) {
              ret = PooledXmlElement.obtain();
              ret.populateWithNode(document, this, text);
              ret.setSourceId(data);
            }
          } catch (org.w3c.dom.DOMException ex) {
            throw new DSMException(ex.toString());
          }
          return ret;
        }
      };
      registerPseudoType(textType);
    }
    isOn = ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.CDATA"), allAreOn);
    if (isOn) {
      cdataType = new SchemaElementType("#CDATA", 4, 2) {
        PooledXmlElement createValue(XmlRootDocument document, org.w3c.dom.Node cdata) throws DSMException {
          PooledXmlElement ret = null;
          try {
            ret = PooledXmlElement.obtain();
            ret.populateWithNode(document, this, cdata);
            // Unlike text, CDATA sections are kept even when empty; the section's data becomes the
            // element's value.
            ret.setSourceId(((org.w3c.dom.CDATASection) cdata).getData());
          } catch (org.w3c.dom.DOMException ex) {
            throw new DSMException(ex.toString());
          }
          return ret;
        }
      };
      registerPseudoType(cdataType);
    }
    isOn = ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.COMMENT"), allAreOn);
    if (isOn) {
      commentType = new SchemaElementType("#COMMENT", 8, 2) {

        PooledXmlElement createValue(XmlRootDocument document, org.w3c.dom.Node data) throws DSMException {
          PooledXmlElement ret = null;
          try {
            ret = PooledXmlElement.obtain();
            ret.populateWithNode(document, this, data);
            ret.setSourceId(((org.w3c.dom.Comment) data).getData());
          } catch (org.w3c.dom.DOMException ex) {
            throw new DSMException(ex.toString());
          }
          return ret;
        }
      };
      registerPseudoType(commentType);
    }
    isOn = ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.PI"), allAreOn);
    if (isOn) {
      piType = new SchemaElementType("#PI", 7, 2) {
        PooledXmlElement createValue(XmlRootDocument document, org.w3c.dom.Node data) throws DSMException {
          PooledXmlElement ret = null;
          try {
            ret = PooledXmlElement.obtain();
            ret.populateWithNode(document, this, data);
            org.w3c.dom.ProcessingInstruction pi = ( org.w3c.dom.ProcessingInstruction)data;
            ret.setSourceId(pi.getData());
            // The PI target becomes a meta-attribute, and the "target" schema attribute declared
            // below lets the DSM list it.
            ret.putAttribute("target", (Object) pi.getTarget());
          } catch (org.w3c.dom.DOMException ex) {
            throw new DSMException(ex.toString());
          }
          return ret;
        }
      };
      piType.addAttribute(new SchemaAttribute("target", 2));
      registerPseudoType(piType);
    }

    isOn = ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.DOCTYPE"), allAreOn);
    if (isOn) {
      doctypeType = new SchemaElementType("#DOCTYPE", 10, 1) {
        PooledXmlElement createValue(XmlRootDocument document, org.w3c.dom.Node data) throws DSMException {
          PooledXmlElement ret = null;
          ret = PooledXmlElement.obtain();
          ret.populateWithNode(document, this, data);
          org.w3c.dom.DocumentType dt = (org.w3c.dom.DocumentType) data;
          // publicId and systemId may be null when the DOCTYPE leaves them out; they are stored as
          // given.
          ret.putAttribute("name", (Object) dt.getName());
          ret.putAttribute("publicId", (Object) dt.getPublicId());
          ret.putAttribute("systemId", (Object) dt.getSystemId());
          String subset = dt.getInternalSubset();
          if (subset != null) {
            // Normalizes the internal subset: it is trimmed, a double space after "<!--" and
            // before "-->" is reduced to one, and each "--><!" is split so the next declaration
            // starts on a new line.
            subset = StringUtils.replace(subset.trim(), "<!--  ", "<!-- "); //$NON-NLS-1$ //$NON-NLS-2$
            subset = StringUtils.replace(subset, "  -->", " -->"); //$NON-NLS-1$ //$NON-NLS-2$
            subset = StringUtils.replace(subset, "--><!", "-->\n<!"); //$NON-NLS-1$ //$NON-NLS-2$
            ret.putAttribute("internalSubset", (Object) subset);
          }
          return ret;
        }
      };
      doctypeType.addAttribute(new SchemaAttribute("name", 2));
      doctypeType.addAttribute(new SchemaAttribute("publicId", 2));
      doctypeType.addAttribute(new SchemaAttribute("systemId", 2));
      doctypeType.addAttribute(new SchemaAttribute("internalSubset", 2));
      registerPseudoType(doctypeType);
    }

    // The namespace type is created whenever namespaces are turned on, even without its own
    // option, so documents can expose their namespace declarations; it is not added to
    // elementTypesByCode.
    if (namespaceAware || ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.NAMESPACE"), allAreOn)) {
      namespaceType = new SchemaElementType("#NAMESPACE");
      namespaceType.addAttribute(new SchemaAttribute("prefix", 2));
      namespaceType.addAttribute(new SchemaAttribute("namespaceURI", 2));
      namespaceType.addAttribute(new SchemaAttribute("elementId", 11));
    }
    // The xmlName and xmlURI attributes match the meta-attribute names that
    // PooledXmlElement.setUrl fills.
    documentType = new SchemaElementType("#DOCUMENT");
    documentType.addAttribute(new SchemaAttribute("xmlName", 2));
    documentType.addAttribute(new SchemaAttribute("xmlURI", 2));
    documentType.addAttribute(new SchemaAttribute("xmlDecl", 2));
    if (namespaceType != null) {
      // DOCUMENT holds the namespaces as a pseudo-collection
      SchemaAttribute att = new SchemaAttribute("namespaces", 11);
      att.addFlags(1);
      att.setOwner(namespaceType);
      documentType.addAttribute(att);
    }
    // At document level the content model allows ANY plus comment, PI and DOCTYPE children, but no
    // text or CDATA entries.
    HashMap map = documentType.getContentMap();
    map.put(anyKey, anyType);
    if (commentType != null) {
      map.put(commentType.getQname(), commentType.contentModel);
    }
    if (piType != null) {
      map.put(piType.getQname(), piType.contentModel);
    }
    if (doctypeType != null) {
      map.put(doctypeType.getQname(), doctypeType.contentModel);
    }
    documentType.setContentMap(map);
    // Asking for "Documents" as the default root also creates this type, so bind can assign it
    // without getting null.
    if (ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.DOCUMENTS"), allAreOn) ||
        "Documents".equalsIgnoreCase(props.getProperty("defaultRootElement"))) {
      documentsType = new SchemaElementType("#DOCUMENTS");
      HashMap pmap = documentsType.getContentMap();
      pmap.put(documentType.getQname(), documentType.contentModel);
      documentsType.setContentMap(pmap);
    }
    if (ArrayUtil.parseBoolean(props.getProperty("pseudo-elements.STUB"), allAreOn)) {
      stubType = new SchemaElementType("#STUB");
    }
    // Points the source at the bundled dsm.properties resource when it exists; a failure to set it
    // is ignored and the location stays as it was.
    URL url = getClass().getResource("/com/syrenix/xml/resources/dsm.properties");
    if (url != null) {
      try {
        dsmSource.setLocation(url);
      } catch (IOException ex) {
        // ignored
      }
    }
  }// initPseudoElements()

  private void registerPseudoType(SchemaElementType pt) {
    // Example: a kind of 20 with the array still at length 16 resizes it to 21 before storing.
    int kind = pt.minCount; // the type kind is stored at minCount
    if (elementTypesByCode.length <= kind) {
      elementTypesByCode = ArrayUtil.resize(elementTypesByCode, kind + 1);
    }
    elementTypesByCode[kind] = pt;
  }

  /**
   * Keys are the plain pseudo-element names such as "#TEXT"; only enabled types are added, and the
   * document type is always present after initPseudoElements.
   */
  void addPseudoElements(HashMap list) {
    if (textType != null) {
      list.put("#TEXT", textType);
    }
    if (cdataType != null) {
      list.put("#CDATA", cdataType);
    }
    if (commentType != null) {
      list.put("#COMMENT", commentType);
    }
    if (piType != null) {
      list.put("#PI", piType);
    }
    if (doctypeType != null) {
      list.put("#DOCTYPE", doctypeType);
    }
    if (namespaceType != null) {
      list.put("#NAMESPACE", namespaceType);
    }
    if (documentType != null) {
      list.put("#DOCUMENT", documentType);
    }
    if (documentsType != null) {
      list.put("#DOCUMENTS", documentsType);
    }
    if (stubType != null) {
      list.put("#STUB", stubType);
    }
  }

  /**
   * Content-model helpers below key each entry by the type's qualified name and store its content
   * model; each one adds nothing when its pseudo-type is disabled.
   */
  void addAnyEntry(HashMap map) {
    map.put(anyKey, anyType);
  }

  void addTextEntries(HashMap map) {
    if (textType != null) {
      map.put(textType.getQname(), textType.contentModel);
    }
    if (cdataType != null) {
      map.put(cdataType.getQname(), cdataType.contentModel);
    }
  }

  void addCommentEntry(HashMap patt) {
    if (commentType != null) {
      patt.put(commentType.getQname(), commentType.contentModel);
    }
  }

  void addPiEntry(HashMap patt) {
    if (piType != null) {
      patt.put(piType.getQname(), piType.contentModel);
    }
  }

  /**
   * If the content model contains the ANY entry, reduces it to the ANY entry plus the text,
   * comment and PI pseudo-elements it already contained. Adds the namespace pseudo-element when
   * enabled.
   */
  HashMap filterContent(HashMap map) {
    // The map is changed in place and also returned. Example: {ANY, #TEXT, a, b} becomes {ANY,
    // #TEXT, #CDATA} when CDATA is enabled, so named children under ANY are dropped and CDATA
    // follows text.
    if (map.containsKey(anyKey)) {
      boolean hasText = textType != null && map.containsKey(textType.getQname());
      boolean hasComment = commentType != null && map.containsKey(commentType.getQname());
      boolean hasPi = piType != null && map.containsKey(piType.getQname());
      map.clear();
      map.put(anyKey, anyType);
      if (hasText) {
        map.put(textType.getQname(), textType.contentModel);
        if (cdataType != null) {
          map.put(cdataType.getQname(), cdataType.contentModel);
        }
      }
      if (hasComment) {
        map.put(commentType.getQname(), commentType.contentModel);
      }
      if (hasPi) {
        map.put(piType.getQname(), piType.contentModel);
      }
    }
    // Added whether or not the model had ANY, so every filtered model can hold namespace
    // declarations.
    if (namespaceType != null) {
      map.put(namespaceType.getQname(), namespaceType.contentModel);
    }
    return map;
  }

  /**
   * Order matters: namespace options are read before the pseudo-elements because namespaceAware
   * decides whether the namespace type exists, and the pseudo-types must exist before the default
   * root is chosen from them.
   */
  public void bind(DSMSource dsmSource) throws DSMException {
    XmlSupport.registerDsmTypes(dsmSource.getEngine().getQueryRunner());
    dsmSource.getEngine().setFormatter(getClass(), this);
    MultiValueProperties props = dsmSource.getSourceOptions();

    readNamespaceConfig(props);

    initPseudoElements(dsmSource);
    String drstr = props.getProperty("defaultRootElement");
    if ("Documents".equalsIgnoreCase(drstr)) {
      defaultRootType = documentsType;
    } else if ("Document".equalsIgnoreCase(drstr)) {
      defaultRootType = documentType;
    } else {
      defaultRootType = null;
    }
    // The DTD URL is resolved before the XSD check, so dtdUrlString stays set for resolveEntity
    // even when XSD files supply the types; a missing file raises a DSMException.
    String contentDtdStr = StringUtils.trimToNull(props.getProperty("dtd.file"));
    URL dtdUrl;
    try {
      dtdUrl = FileUtil.getResourceUrl(contentDtdStr, getClass(), true);
      dtdUrlString = (dtdUrl != null) ? dtdUrl.toString() : null;
    } catch (IOException ex) {
      throw new DSMException(ex.getMessage());
    }
    // When at least one XSD file resolves, bind returns here, skipping both the DTD loader and the
    // pseudo-element-only fallback.
    if (loadXsdFiles(props)) {
      // the DTD is overriden by XSD
      return;
    }
    if (dtdUrlString != null) {
      loadDtdFile(props);
    } else {
      // With no schema at all, the model consists solely of the enabled pseudo-element types.
      HashMap elements = new HashMap();
      addPseudoElements(elements);
      setElementTypes((SchemaElementType[]) elements.values().toArray(
          new SchemaElementType[elements.size()]));
    }
  }// bind


  /**
   * Returns false when no configured ";"-separated path resolves to a URL; otherwise loads them
   * all. Either include option set to true turns on the single flag passed to the loader.
   */
  private boolean loadXsdFiles(Properties props) throws DSMException {
    String xsdFiles = StringUtils.trimToNull(props.getProperty("xsd.files"));
    Vector vec = StringUtils.splitOnChar(xsdFiles, ';', true/* trim */);
    Vector urls = new Vector(vec.size());
    try {
      for (int i = 0; i < vec.size(); i++) {
        URL url = FileUtil.getResourceUrl((String) vec.get(i), getClass(), /* mustExist= */true);
        if (url != null) {
          urls.add(url.toString());
        }
      }
    } catch (IOException ex) {
      throw new DSMException(ex.getMessage());
    }
    if (urls.isEmpty()) {
      return false;
    }
    boolean allAreOn = ArrayUtil.parseBoolean(props.getProperty("xsd.includeAbstractTypes"),
        false);
    allAreOn = allAreOn || ArrayUtil.parseBoolean(//
        props.getProperty("xsd.includeGlobalTypes"), false);

    SchemaLoader sl = new SchemaLoader(this);
    sl.load(urls, allAreOn);
    return true;
  }

  /**
   * Also reads the public and system ids that resolveEntity compares against. Always returns true;
   * load failures become a DSMException naming the DTD URL.
   */
  private boolean loadDtdFile(Properties props) throws DSMException {
    dtdPublicId = StringUtils.trimToNull(props.getProperty("dtd.publicID"));
    dtdSystemId = StringUtils.trimToNull(props.getProperty("dtd.systemID"));
    try {
      DtdLoader loader = new DtdLoader(this);
      loader.loadDtd(dtdUrlString);
    } catch (IOException ex) {
      String mess = StringUtils.format("Cannot load DTD file '%1%'\n%2%", dtdUrlString, ex.toString());
      throw new DSMException(mess);
    } catch (SAXException ex) {
      String mess = StringUtils.format("Cannot load DTD file '%1%'\n%2%", dtdUrlString, ex.toString());
      throw new DSMException(mess, ex.getException());
    }
    return true;
  }


  public DSMElementType[] getElementTypes() {
    return this.elementTypes;
  }

  /**
   * The display name of the default root type, or null when neither "Document" nor "Documents" was
   * configured.
   */
  public String getSignature() {
    return (defaultRootType != null) ? defaultRootType.getDisplayName() : null;
  }

  public boolean isStatic() {
    return true;
  }

  public Class[] getParameterTypes() {
    return new Class[] {XmlDsm.thisClass};
  }

  /**
   * Returns null for no sources. Otherwise it loads the first source, and further ones only when
   * the default root is the documents type. Example: three sources with defaultRootElement
   * "Document" load only the first. Each source must be a String.
   */
  public DSM createDSM(Object[] sources, GenerationParams params) throws DSMException {
    if (sources.length == 0) {
      return null;
    }
    XmlDsm dsm = new XmlDsm(this, params);
    for (int i = 0; i < sources.length; i++) {
      dsm.loadDocument((String) sources[i]);
      if (documentsType == null || defaultRootType != documentsType)
        break;
    }
    return dsm;
  }


  /**
   * Built once and cached, so it must be called after bind, which sets namespaceAware and
   * cdataType. Coalescing is turned on only when the CDATA pseudo-element is off, so CDATA
   * sections then merge into text nodes; otherwise they stay separate for cdataType to represent.
   */
  XmlDomParser getXmlParser() throws DSMException {
    if (xmlParser == null) {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setCoalescing(cdataType == null);
        xmlParser = new XmlDomParser(factory);
        xmlParser.setEntityResolver(this);
      } catch (SAXException ex) {
        String mess = "Cannot initialize XML parser:\n" + ex.toString();
        throw new DSMException(mess, ex.getException());
      } catch (Throwable th) {
        // Any other failure during factory or parser setup, including errors, is wrapped the same
        // way.
        throw new DSMException("Cannot initialize XML parser:", th);
      }
    }
    return xmlParser;
  }


  // EntityResolver Implementation

  public InputSource resolveEntity(String pubId, String sysId) throws SAXException, IOException {
    // A null return lets the parser resolve the entity in its default way; the local DTD is
    // substituted only when one was configured.
    if (dtdUrlString != null) {
      // Matching tries the public id, then the system id as a string, then both system ids as
      // URLs, so equivalent spellings of one location also match.
      if (dtdPublicId != null && dtdPublicId.equals(pubId)) {
        return new InputSource(dtdUrlString);
      }
      if (dtdSystemId != null) {
        if (dtdSystemId.equals(sysId)) {
          return new InputSource(dtdUrlString);
        }
        // compare as URLs as well
        URL url = FileUtil.toUrl(dtdSystemId);
        // When the configured system id does not convert to a URL, resolution stops here with
        // null.
        if (url == null) {
          return null;
        }
        if (url.equals(FileUtil.toUrl(sysId))) {
          return new InputSource(dtdUrlString);
        }
      }
    }
    return null;
  }


  /**
   * Chooses the dialog constructor matching the owner window's type; any other window, or null,
   * gives an ownerless dialog.
   */
  public void showTemplate(Window parentWindow, Template tpl) {
    GeneratorDialog dlg;
    if (parentWindow instanceof Frame) {
      dlg = new GeneratorDialog(tpl, (Frame) parentWindow);
    } else if (parentWindow instanceof Dialog) {
      dlg = new GeneratorDialog(tpl, (Dialog) parentWindow);
    } else {
      dlg = new GeneratorDialog(tpl);
    }
    dlg.show();
  }

  // Namespace support

  boolean isNamespaceEnabled() {
    return namespaceAware;
  }

  /**
   * The key and value order is as written: uriToPrefix gets prefix to URI and prefixToUri gets URI
   * to prefix, and every lookup below follows that orientation.
   */
  private void registerNamespace(String prefix, String ns) {
    uriToPrefix.put(prefix, ns);
    prefixToUri.put(ns, prefix);
  }

  /**
   * Any "ns.<name>" entry with a non-empty uri turns namespace support on even when "ns" is false.
   * The "xml" prefix is always registered first.
   */
  private void readNamespaceConfig(MultiValueProperties props) {
    namespaceAware = ArrayUtil.parseBoolean(props.getProperty("ns"), false);
    prefixToUri = new HashMap();
    uriToPrefix = new HashMap();
    registerNamespace("xml", "http://www.w3.org/XML/1998/namespace");
    boolean haveDefault = false;
    Enumeration en = props.subKeys("ns");
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();
      String key = "ns." + name + '.';
      String v = props.getProperty(key + "uri");
      if (v == null || v.length() == 0) {
        continue; // the namespace uri must be there !
      }
      String ns = v;
      v = props.getProperty(key + "prefix");
      // Prefixes are registered from last to first, so for "ns.a.prefix=x;y" both x and y map to
      // the URI, while the reverse entry ends on the first listed prefix x.
      Vector pref = StringUtils.splitOnChar(v, ';', /* trim= */true);
      int i = pref.size();
      while (--i >= 0) {
        registerNamespace((String) pref.get(i), ns);
      }
      // Only the first namespace with default set to true, in the order the enumeration yields
      // them, gets the empty prefix; its URI then maps to the empty string.
      if (!haveDefault) {
        haveDefault = ArrayUtil.parseBoolean(props.getProperty(key + "default"), false);
        if (haveDefault) {
          prefixToUri.put(ns, StringUtils.EMPTY);
        }
      }
      namespaceAware = true;
    }
  }

  /**
   * Null when the URI was never registered; the empty string for the default namespace.
   */
  public String getPrefixForUri(String uri) {
    return (String) prefixToUri.get(uri);
  }

  /**
   * Qualified-name builders follow: those taking a prefix fail on an undeclared one, while those
   * taking one string never throw.
   */
  SchemaElementType createElement(String prefix, String local, String abstr, String llNamingId,
      boolean visible) throws DSMException {
    QualifiedName qn = new QualifiedName();
    resolveQName(qn, prefix, local);
    return new SchemaElementType(qn, abstr, llNamingId, visible);
  }

  SchemaElementType createElementType(String qname) {
    QualifiedName qn = new QualifiedName();
    resolveName(qn, qname);
    return new SchemaElementType(qn);
  }

  SchemaAttribute createAttributeNs(String prefix, String local) throws DSMException {
    QualifiedName qn = new QualifiedName();
    resolveQName(qn, prefix, local);
    return new SchemaAttribute(qn);
  }

  SchemaAttribute createAttribute(String qname) {
    QualifiedName qn = new QualifiedName();
    resolveName(qn, qname);
    return new SchemaAttribute(qn);
  }

  /**
   * Writes "namespace:local" when the prefix resolves to a non-empty value, and only the local
   * name for a null prefix or an empty resolved value; an unresolved prefix throws.
   */
  StringBuffer appendQualified(StringBuffer sb, String prefix, String local) throws DSMException {
    String ns = null;
    if (prefix != null) {
      ns = (String) prefixToUri.get(prefix);
      if (ns == null) {
        String mess = StringUtils.format("No declaration for namespace '%1%' in XML Types config !", prefix);
        throw new DSMException(mess);
      }
    }
    if (ns != null && ns.length() > 0) {
      sb.append(ns).append(':');
    }
    sb.append(local);
    return sb;
  }

  QualifiedName resolveQName(QualifiedName qn, String prefix, String local) throws DSMException {
    String ns = null;
    if (prefix != null) {
      ns = (String) prefixToUri.get(prefix);
      if (ns == null) {
        String mess = StringUtils.format("No declaration for namespace '%1%' in XML Types config !", prefix);
        throw new DSMException(mess);
      }
    }
    qn.set(prefix, local, ns);
    return qn;
  }

  /**
   * Never throws: a known prefix replaces the given URI, an unknown one keeps it, and with no
   * prefix the URI is looked up to find one, which may stay null.
   */
  QualifiedName resolveQNameWithUri(QualifiedName qn, String prefix, String local, String uri) {
    if (prefix != null) {
      String u = (String) prefixToUri.get(prefix);
      if (u != null)
        uri = u;
    } else {
      if (uri != null)
        prefix = (String) uriToPrefix.get(uri);
    }
    qn.set(prefix, local, uri);
    return qn;
  }

  /**
   * Splits only when namespaces are on and a colon appears after the first character. Example:
   * "xs:element" with namespaces off, or ":x" in either mode, keeps the whole string as the local
   * name.
   */
  QualifiedName resolveName(QualifiedName qn, String qname) {
    String prefix, local, uri;
    int i;
    if (namespaceAware && ((i = qname.indexOf(':')) > 0)) {
      prefix = qname.substring(0, i);
      local = qname.substring(i + 1);
      // An undeclared prefix leaves uri null and the prefix as typed.
      uri = (String) uriToPrefix.get(prefix);
      if (uri != null) {
        prefix = (String) prefixToUri.get(uri);
      }
      qn.set(uri, local, prefix);
    } else {
      qn.set(null, qname, null);
    }
    return qn;
  }
}
