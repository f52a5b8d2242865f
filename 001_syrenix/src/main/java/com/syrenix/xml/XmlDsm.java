/*
 * Holds an in-memory model over a set of parsed XML documents and also serves as the query context
 * for namespace prefix lookups. Each document is parsed through the config's parser on a cache
 * miss. It is then kept in a load-ordered vector, in a map by URL string, and, for keyed loads, in
 * a map by URL plus caller key, so one file can be loaded separately under different keys. A
 * static counter tracks live models, and closing the last one clears the three shared object
 * pools. getRootElement returns one of three roots depending on the configured default root type:
 * the first document's DOM root, the first document itself, or a pseudo-element over all
 * documents.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMDriver;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GenerationParams;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.ObjectPool;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class XmlDsm implements DSM, FlexQueryContext
{
  /**
   * Built through the private constructor, which doesn't touch instanceCount.
   */
  public static final Class thisClass = new XmlDsm().getClass();

  /**
   * Counts models created with the public constructor minus those closed. close clears the shared
   * pools when this count reaches zero, so each model should be closed exactly once.
   */
  private static int instanceCount = 0;

  XmlDsmType config;
  private GenerationParams listener;

  static final ObjectPool elementCache = new ObjectPool();
  static final ObjectPool attributeCache = new ObjectPool();
  static final ObjectPool typeCache = new ObjectPool();
  
  Vector documents;
  private HashMap documentsByUri;
  private HashMap documentsByKey;
  /**
   * A single reusable lookup key: its subkeys are overwritten on every keyed lookup and it is
   * cloned before being stored. Because of that, stored keys are unaffected by later lookups,
   * while overlapping lookups would overwrite each other's subkeys.
   */
  private CompoundHashKey compoundKey = new CompoundHashKey(2);

  /**
   * Created on the first getRootElement call that needs it, then reused.
   */
  private DocumentElements pseudoElement = null;
  
  private XmlDsm() {}

  public XmlDsm(XmlDsmType config, GenerationParams listener)
  {
    this.config = config;
    instanceCount++;
    this.listener = listener;

    documents = new Vector();
    documentsByUri = new HashMap();
    documentsByKey = new HashMap();
  }

  public void close()
  {
    config = null;
    listener = null;

    documents.clear();
    documentsByUri.clear();
    documentsByKey.clear();
    
    documents = null;
    documentsByUri = null;
    pseudoElement = null;

    // The count is decremented before the zero check, so closing the last live model empties the
    // pools shared by all models.
    instanceCount--;
    
    if(instanceCount == 0)
    {
      elementCache.clear();
      attributeCache.clear();
      typeCache.clear();
    }
  }
  
  public XmlDsmType getConfig()
  {
    return config;
  }
  
  public XmlDocument loadDocument(String uri) throws DSMException
  {
    // Documents are cached under the string form of the URL returned by FileUtil.toUrl, not under
    // the raw uri argument.
    URL url = FileUtil.toUrl(uri);
    if(url == null)
    {
      String message = StringUtils.format("Error reading XML file: %1%\n%2%", 
        uri, "Invalid file URI.");

      throw new DSMException(message);
    }
    String urlString = url.toString();
    XmlDocument document = (XmlDocument)documentsByUri.get(urlString);

    // Only a cache miss parses. A hit also returns a document that was first loaded through
    // loadDocumentWithKey, since keyed loads register the URL too.
    if(document == null)
    {
      XmlDomParser parser = config.getXmlParser();
      try
      {
        if(listener != null)
          listener.showStatus(StringUtils.format("Loading %1% ...", urlString));

        parser.parse(url.toString());
        document = new XmlDocument(this, parser.getDocument(), parser.getXmlDecl(), url);

        // The document is stored only after a successful parse, so a failed load leaves no entry
        // in any collection.
        documents.add(document);
        documentsByUri.put(urlString, document);
      }
      catch(IOException e)
      {
        String message = StringUtils.format("Error reading XML file: %1%\n%2%", 
          uri, e.toString());

        throw new DSMException(message);
      }
      catch(SAXException e)
      {
        String message = StringUtils.format("Error reading XML file: %1%\n%2%", 
          uri, e.toString());

        // A SAX failure passes its wrapped exception on as the cause.
        throw new DSMException(message, e.getException());
      }
    }

    return document;
  }
  
  public XmlDocument loadDocumentWithKey(String uri, Object key) throws DSMException
  {
    URL url = FileUtil.toUrl(uri);
    if(url == null)
    {
      String message = StringUtils.format("Error reading XML file: %1%\n%2%", 
        uri, "Invalid file URI.");

      throw new DSMException(message);
    }
    String urlString = url.toString();
    // A hit here is specific to this URL and key pair; the same URL under another key is parsed
    // again.
    compoundKey.setSubkeys(urlString, key);
    XmlDocument document = (XmlDocument)documentsByKey.get(compoundKey);

    if(document == null)
    {
      XmlDomParser parser = config.getXmlParser();
      try
      {
        if(listener != null)
          listener.showStatus(StringUtils.format("Loading %1% ...", urlString));

        parser.parse(url.toString());
        document = new XmlDocument(this, parser.getDocument(), parser.getXmlDecl(), url);

        documents.add(document);
        // Cloned because compoundKey is overwritten by later lookups.
        documentsByKey.put(compoundKey.clone(), document);

        // The URL map keeps the first document loaded for the URL, so loadDocument and
        // findDocument return it rather than later keyed copies.
        if(!documentsByUri.containsKey(urlString))
          documentsByUri.put(urlString, document);
      }
      catch(IOException e)
      {
        String message = StringUtils.format("Error reading XML file: %1%\n%2%", 
          uri, e.toString());

        throw new DSMException(message);
      }
      catch(SAXException e)
      {
        String message = StringUtils.format("Error reading XML file: %1%\n%2%", 
          uri, e.toString());

        throw new DSMException(message, e.getException());
      }
    }

    return document;
  }
  
  public XmlDocument findDocument(String uri)
  {
    URL url = FileUtil.toUrl(uri);
    // Returns null both for a uri that yields no URL and for a URL that was never loaded.
    return url == null ? null : ((XmlDocument)documentsByUri.get(url.toString()));
  }

  public XmlDocument findDocumentWithKey(String uri, Object key)
  {
    URL url = FileUtil.toUrl(uri);
    if(url == null)
      return null;

    compoundKey.setSubkeys(url.toString(), key);
    return (XmlDocument)documentsByKey.get(compoundKey);
  }

  /**
   * Registers an existing document under another key, keyed by its documentUri. It returns -1 for
   * null, 0 if the pair is already taken (the existing entry is kept), and 1 when added. Neither
   * documents nor the URL map changes.
   */
  public int registerDocument(XmlDocument document, Object key)
  {
    if(document == null)
      return -1;
    
    compoundKey.setSubkeys(document.documentUri, key);
    
    if(documentsByKey.containsKey(compoundKey))
      return 0;
    
    documentsByKey.put(compoundKey.clone(), document);
    
    return 1;
  }

  public String getDriverName()
  {
    // With exactly one document, returns its xmlURI attribute value; with none or several, returns
    // the empty string.
    return documents.size() == 1 ? 
      (String)((XmlDocument)documents.firstElement()).getAttributeValue(
        "xmlURI", (DSMDriver)null) :
      StringUtils.EMPTY;
  }

  public DSMElement getRootElement()
  {
    // With no default root type, the root is the first document's DOM root element wrapped in a
    // pooled ElementNode, or null if there is none. This needs at least one loaded document,
    // because firstElement throws on an empty Vector.
    if(config.defaultRootType == null)
    {
      XmlDocument document = (XmlDocument)documents.firstElement();
      document.getDomDocument();

      Element rootElement = document.getDomDocument().getDocumentElement();
      if(rootElement == null)
        return null;

      ElementNode element = ElementNode.obtain();
      element.bind(document, null, rootElement);

      return element;
    }

    // A root type equal to the document type returns the first document itself. Any other
    // configured type returns the pseudo-element listing all documents.
    if(config.defaultRootType == config.documentType)
      return (XmlDocument)documents.firstElement();

    if(pseudoElement == null)
      pseudoElement = new DocumentElements(this);

    return pseudoElement;
  }

  /**
   * Accepts a NodeKey, converted to its node, or a node itself; any other input yields null. With
   * no types, the node is returned unfiltered. Otherwise types are tried from last to first. An
   * exact type match returns the node unchanged, and the first type whose matches accepts it is
   * assigned to the node that was passed in.
   */
  public DSMElement selectElements(Object input, GOMElementType[] types)
  {
    AbstractXmlNode element = null;

    if(input instanceof NodeKey)
      element = ((NodeKey)input).toDsmNode();
    else if(input instanceof AbstractXmlNode)
      element = (AbstractXmlNode)input;

    if(element == null || types.length <= 0)
      return element;

    int i = types.length;
    SchemaElementType type;

    while(--i >= 0)
    {
      type = (SchemaElementType)types[i].getDSMElementType();

      if(element.elementType == type)
        return element;

      if(type.matches(element))
      {
        element.setDSMType(type);
        return element;
      }
    }

    return null;
  }
  
  public FlexQueryContext[] getQueryContexts()
  {
    return new FlexQueryContext[] {this};
  }
  
  /**
   * Resolves the prefix in name against the element's document. For an enumeration, the first
   * GOMElement item whose document resolves it wins, and other items are skipped. A single node
   * must be a GOMElement whose DSM element is an AbstractXmlNode.
   */
  public String lookupAttribute(Object node, String name)
  {
    if(node instanceof Enumeration)
    {
      Enumeration items = (Enumeration)node;

      while(items.hasMoreElements())
      {
        Object item = items.nextElement();
        if(item instanceof GOMElement)
        {
          AbstractXmlNode element = (AbstractXmlNode)
            ((GOMElement)item).getDSMElement();

          XmlDocument doc = element.getParent();
          if(doc != null)
          {
            String uri = doc.resolvePrefix(element.getNode(), name);
            if(uri != null)
              return uri;
          }
        }
      }
    }
    else if(node != null)
    {
      AbstractXmlNode element = (AbstractXmlNode)
        ((GOMElement)node).getDSMElement();

      XmlDocument doc = element.getParent();
      if(doc != null)
        return doc.resolvePrefix(element.getNode(), name);
    }
    
    return null;
  }

  /**
   * Walks the nodes the same way as lookupAttribute but goes through resolveNamespace. It returns
   * the empty string instead of null when nothing resolves, so callers can test the length.
   */
  public String lookupAttributeOrEmpty(Object node, String name)
  {
    if(node instanceof Enumeration)
    {
      Enumeration items = (Enumeration)node;

      while(items.hasMoreElements())
      {
        Object item = items.nextElement();
        if(item instanceof GOMElement)
        {
          AbstractXmlNode element = (AbstractXmlNode)
            ((GOMElement)item).getDSMElement();

          XmlDocument doc = element.getParent();
          if(doc != null)
          {
            String uri = doc.resolveNamespace(element.getNode(), name);
            if(uri != null)
              return uri;
          }
        }
      }
    }
    else if(node != null)
    {
      AbstractXmlNode element = (AbstractXmlNode)
        ((GOMElement)node).getDSMElement();

      XmlDocument doc = element.getParent();
      if(doc != null)
      {
        String uri = doc.resolveNamespace(element.getNode(), name);
        if(uri != null)
          return uri;
      }
    }
    
    return StringUtils.EMPTY;
  }

  /**
   * An empty local name yields null, and a missing prefix yields an unqualified name. Otherwise
   * the prefix is resolved with lookupAttribute, and the URI stays null when it doesn't resolve.
   */
  public QualifiedName createReference(
    Object node, String namespacePrefix, String localName)
  {
    if(localName.length() == 0)
      return null;
    
    if(namespacePrefix == null || namespacePrefix.length() == 0)
      return new QualifiedName(localName);
    
    String namespaceUri = lookupAttribute(node, namespacePrefix);
    return new QualifiedName(namespacePrefix, localName, namespaceUri);
  }
  
  /**
   * Splits at the first colon, so 'xs:string' gives prefix 'xs' and local name 'string'. The
   * prefix is null when there is no colon and is still looked up. If no namespace comes back, the
   * whole input, colon included, becomes an unqualified name.
   */
  public QualifiedName parseQualifiedReference(Object node, String input)
  {
    if(input.length() == 0)
      return null;
    
    int colon = input.indexOf(':');
    String prefix = colon >= 0 ? input.substring(0, colon) : null;
    
    String namespaceUri = lookupAttributeOrEmpty(node, prefix);
    if(namespaceUri.length() <= 0)
      return new QualifiedName(input);
    
    String localName = input.substring(colon + 1);
    return new QualifiedName(namespaceUri, localName, prefix);
  }
  
  /**
   * Returns null for null input. A name whose namespaceUri field is null, or whose field value
   * doesn't resolve as a prefix, comes back unchanged. Otherwise a new name carries the resolved
   * URI as its third argument.
   */
  public QualifiedName resolveReference(Object node, QualifiedName name)
  {
    if(name == null)
      return null;
    
    if(name.namespaceUri == null)
      return name;
    
    String namespaceUri = lookupAttribute(node, name.namespaceUri);
    if(namespaceUri == null)
      return name;
    
    return new QualifiedName(name.namespaceUri, name.localName, namespaceUri);
  }
  
  /**
   * Requires a stub type in the config. The attribute-map element is built over the given
   * element's document when one is found, and over this model otherwise.
   */
  public DSMElement getPseudoElement(GOMElement element) throws DSMException
  {
    if(config.stubType == null)
      throw new DSMException("#STUB pseudo-element should be enabled !");

    XmlDocument doc = element == null ? 
      null :
      ((AbstractXmlNode)element.getDSMElement()).getParent();
      
    return doc != null ? 
      new AttributeMapElement(doc) :
      new AttributeMapElement(this);
  }
}
