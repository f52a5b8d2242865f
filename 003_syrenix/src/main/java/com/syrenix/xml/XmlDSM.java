/*
 * Models a set of parsed XML documents as a data source. openDocument and openDocumentWithKey
 * parse a file once through the settings' parser, cache the resulting DomDocumentNode by URL
 * string and by (URL, key) pair, and getRootElement exposes the loaded documents as a tree. The
 * namespace methods resolve prefixes and format qualified names against the DOM nodes behind
 * generator elements. The element, document, custom-element and attribute pools are static and
 * shared by all instances, and an instance counter decides when dispose clears them. After dispose
 * the document vector and URL map are null, so the instance cannot open or find documents again.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.ObjectPool;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class XmlDSM implements DSM, FlexQueryContext
{
	/**
	 * Built through the private constructor, which leaves every field null and does not touch
	 * instanceCount.
	 */
	public final static Class implClass =
		new XmlDSM().getClass();
	
	/**
	 * Incremented only by the public constructor and decremented by dispose.
	 */
	private static int instanceCount = 0;
	
	XmlDsmType settings;
	private ProgressIndicator progressListener;
	
	// shared by all instances; cleared when the last instance is disposed
	final static ObjectPool elementPool = new ObjectPool();
	final static ObjectPool documentPool = new ObjectPool();
	final static ObjectPool customElementPool = new ObjectPool();
	final static ObjectPool attributePool = new ObjectPool();
	
	Vector documents;
	private HashMap documentsByUrl;
	/**
	 * Keyed by cloned CompoundHashKey pairs of (URL string, caller key), so the same URL can
	 * appear here under several keys.
	 */
	private HashMap documentsByKey;
	/**
	 * Reused as the probe for each lookup by setting its subkeys. Only clones are stored as map
	 * keys, because the probe changes on the next call and a stored probe would then no longer
	 * match the hash it was filed under.
	 */
	private CompoundHashKey lookupKey = new CompoundHashKey(2);
	
	private AllDocumentsElement allElements = null;
	
	private XmlDSM() {}
	
	public XmlDSM(XmlDsmType settings, ProgressIndicator progressListener)
	{
		this.settings = settings;
		++instanceCount;
		this.progressListener = progressListener;
		documents = new Vector();
		documentsByUrl = new HashMap();
		documentsByKey = new HashMap();
	}
	
	public void dispose()
	{
		settings = null;
		progressListener = null;
		
		documents.clear();
		documentsByUrl.clear();
		documentsByKey.clear();
		documents = null;
		documentsByUrl = null;
		allElements = null;

		// Other live instances share the pools, so they are cleared only when this instance was
		// the last one counted.
		if (--instanceCount == 0)
		{
			elementPool.clear();
			documentPool.clear();
			customElementPool.clear();
			attributePool.clear();
		}
	}
	
	public XmlDsmType getSettings()
	{
		return settings;
	}
	
	/**
	 * Returns the cached document when this URL string was already loaded, so a second call for
	 * the same file gives the same object without parsing again. Nothing is cached when parsing
	 * fails. Both IOException and SAXException become DSMException, with a catalog-specific
	 * message when the parser's hadError flag is set.
	 */
	public DomDocumentNode openDocument(String filename) throws DSMException
	{
		URL url = FileUtils.toUrl(filename);
		if (url == null)
		{
			String message = StringUtils.format("Error when reading XML file:\n%1%\n%2%",
			filename, "Invalid file URI.");
			throw new DSMException(message);
		}
		String uri = url.toString();
		DomDocumentNode doc = (DomDocumentNode) documentsByUrl.get(uri);
		if (doc == null)
		{
			ConfiguredParser parser = settings.getParser();
			try
			{
				if (progressListener != null)
				{
					progressListener.setMessage(StringUtils.format(
					"Loading %1% ...", uri));
				}
				parser.parse(url.toString());
				doc = new DomDocumentNode(this, parser.getDocument(),
				parser.getXmlDeclaration(), url);
				
				documents.add(doc);
				documentsByUrl.put(uri, doc);
			}
			catch (IOException e)
			{
				String oldMessage = e.toString();
				String newMessage = parser.hadError ?
				StringUtils.format("Error when accessing XML Catalog:\n%1%", oldMessage) :
				oldMessage;
				String message = StringUtils.format("Error when reading XML file:\n%1%\n%2%",
				filename, newMessage);
				throw new DSMException(message);
			}
			catch (SAXException e)
			{
				String oldMessage = e.toString();
				String newMessage = parser.hadError ?
				StringUtils.format("Error when accessing XML Catalog:\n%1%", oldMessage) :
				oldMessage;
				String message = StringUtils.format("Error when reading XML file:\n%1%\n%2%",
				filename, newMessage);
				// The SAX exception's wrapped exception, which may be null, is passed on as the
				// cause.
				throw new DSMException(message, e.getException());
			}
		}
		return doc;
	}
	
	/**
	 * Caches by (URL, key) only. The same file opened with two different keys is therefore parsed
	 * twice into two documents, and a file first loaded through openDocument is parsed again here.
	 * Both results go into documents, while the URL map keeps whichever document was loaded first
	 * for that URL.
	 */
	public DomDocumentNode openDocumentWithKey(String filename, Object key) throws DSMException
	{
		URL url = FileUtils.toUrl(filename);
		if (url == null)
		{
			String message = StringUtils.format("Error when reading XML file:\n%1%\n%2%",
			filename, "Invalid file URI.");
			throw new DSMException(message);
		}
		String uri = url.toString();
		lookupKey.setSubkeys(uri, key);
		
		DomDocumentNode doc = (DomDocumentNode) documentsByKey.get(lookupKey);
		if (doc == null)
		{
			ConfiguredParser parser = settings.getParser();
			try
			{
				if (progressListener != null)
				{
					progressListener.setMessage(StringUtils.format(
					"Loading %1% ...", uri));
				}
				parser.parse(url.toString());
				doc = new DomDocumentNode(this, parser.getDocument(),
				parser.getXmlDeclaration(), url);
				
				documents.add(doc);
				documentsByKey.put(lookupKey.clone(), doc);
				if (!documentsByUrl.containsKey(uri))
				{
					documentsByUrl.put(uri, doc);
				}
			}
			catch (IOException e)
			{
				String oldMessage = e.toString();
				String newMessage = parser.hadError ?
				StringUtils.format("Error when accessing XML Catalog:\n%1%", oldMessage) :
				oldMessage;
				String message = StringUtils.format("Error when reading XML file:\n%1%\n%2%",
				filename, newMessage);
				throw new DSMException(message);
			}
			catch (SAXException e)
			{
				String oldMessage = e.toString();
				String newMessage = parser.hadError ?
				StringUtils.format("Error when accessing XML Catalog:\n%1%", oldMessage) :
				oldMessage;
				String message = StringUtils.format("Error when reading XML file:\n%1%\n%2%",
				filename, newMessage);
				throw new DSMException(message, e.getException());
			}
		}
		return doc;
	}
	
	/**
	 * Lookup only, never parses; gives null when the name yields no URL or nothing is cached under
	 * that URL.
	 */
	public DomDocumentNode findDocument(String filename)
	{
		URL url = FileUtils.toUrl(filename);
		if (url == null)
			return null;
		String uri = url.toString();
		return (DomDocumentNode) documentsByUrl.get(uri);
	}
	
	public DomDocumentNode findDocumentWithKey(String filename, Object key)
	{
		URL url = FileUtils.toUrl(filename);
		if (url == null)
			return null;
		String uri = url.toString();
		lookupKey.setSubkeys(uri, key);
		return (DomDocumentNode) documentsByKey.get(lookupKey);
	}
	
	/**
	 * Files an already loaded document under another key, using its baseUri as the URL part.
	 * Returns -1 for a null document, 0 when the pair is already taken (the existing entry is
	 * kept) and 1 when added. The document is not appended to documents or to the URL map.
	 */
	public int registerDocument(DomDocumentNode doc, Object key)
	{
		if (doc == null)
			return -1;
		lookupKey.setSubkeys(doc.baseUri, key);
		if (documentsByKey.containsKey(lookupKey))
			return 0;
		
		documentsByKey.put(lookupKey.clone(), doc);
		return 1;
	}
	
	/**
	 * Named after the xmlURI attribute of the single loaded document; with no documents or with
	 * several, the name is empty.
	 */
	public String getDSMName()
	{
		return documents.size() == 1 ?
		(String) ((DomDocumentNode) documents.firstElement()).getAttrValue(
		"xmlURI", (DSMElementAttribute) null) : StringUtils.EMPTY;
	}
	
	/**
	 * settings.defaultRootType picks one of three roots. Null gives a newly obtained element node
	 * bound to the first document's DOM root, the document type gives the first document itself,
	 * and any other type gives one lazily created AllDocumentsElement spanning all documents. The
	 * first two cases need at least one loaded document, since Vector.firstElement throws
	 * NoSuchElementException on an empty vector.
	 */
	public DSMElement getRootElement()
	{
		if (settings.defaultRootType == null)
		{
			DomDocumentNode doc = (DomDocumentNode) documents.firstElement();
			Element domRoot = doc.getDocument().getDocumentElement();
			if (domRoot == null)
				return null;
			XmlElementNode root = XmlElementNode.obtain();
			root.bind(doc, domRoot);
			return root;
		}
		else if (settings.defaultRootType == settings.documentType)
		{
			return (DomDocumentNode) documents.firstElement();
		}
		// otherwise the root spans all loaded documents
		if (allElements == null)
		{
			allElements = new AllDocumentsElement(this);
		}
		return allElements;
	}
	
	/**
	 * Accepts a NodeRef, which is turned into a node, or an XmlSchemaNode; anything else gives
	 * null. With no types given, the node is returned without filtering.
	 */
	public DSMElement findElement(Object obj, GOMElementType[] types)
	{
		XmlSchemaNode node;
		if (obj instanceof NodeRef)
			node = ((NodeRef) obj).createNode();
		else if (obj instanceof XmlSchemaNode)
			node = (XmlSchemaNode) obj;
		else return null;
		
		if (types != null && types.length > 0)
		{
			XmlElementType type = node.getNameInfo();
			if (type != null)
			{
				// Checks the types from last to first. An inline type accepts a node type that is
				// a descendant of it; any other type accepts only the identical type object. A
				// node without type info, or with no match, gives null.
				int i = types.length;
				while (--i >= 0)
				{
					XmlElementType preferredType =
					(XmlElementType) types[i].getDSMElementType();
					if (preferredType.inline)
					{
						if (type.isDescendantOf(preferredType))
							return node;
					}
					else if (type == preferredType)
						return node;
				}
			}
			// didn't find a match
			node = null;
		}
		return node;
	}
	
	public FlexQueryContext[] getContexts()
	{
		return new FlexQueryContext[]{this};
	}
	
	public CustomDSMElement getCustomImplementation()
	{
		// Obtains a pooled custom element on each call and binds it to this model.
		XmlCustomElement result = XmlCustomElement.obtain();
		result.bind(this);
		return result;
	}
	
	public DSMImageProvider getImageProvider()
	{
		return settings.imageProvider;
	}
	
	// namespace support methods
	
	public String lookupNamespace(String prefix, GOMElement context)
	{
		XmlSchemaNode node = (XmlSchemaNode) context.getDSMElement();
		if (node != null)
		{
			DomDocumentNode doc = node.getNodeTypes();
			if (doc != null)
			{
				return doc.lookupPrefix(node.getDomNode(), prefix);
			}
		}
		return null;
	}
	
	public String lookupNamespaceInElements(String prefix, Enumeration contextElements)
	{
		if (contextElements != null)
		{
			// Consumes the enumeration, skips items that are not GOMElements, and returns the
			// first non-null answer.
			while (contextElements.hasMoreElements())
			{
				Object obj = contextElements.nextElement();
				if (obj instanceof GOMElement)
				{
					GOMElement ge = (GOMElement) obj;
					XmlSchemaNode node = (XmlSchemaNode) ge.getDSMElement();
					DomDocumentNode doc = node != null ? node.getNodeTypes() : null;
					if (doc != null)
					{
						String ns = doc.lookupPrefix(node.getDomNode(), prefix);
						if (ns != null)
							return ns;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Goes through lookupNamespaceUri instead and never returns null: an unresolved prefix gives
	 * the empty string, which the parse methods test by its length.
	 */
	public String lookupNamespaceOrEmpty(String prefix, GOMElement context)
	{
		XmlSchemaNode node = (XmlSchemaNode) context.getDSMElement();
		if (node != null)
		{
			DomDocumentNode doc = node.getNodeTypes();
			if (doc != null)
			{
				String ns = doc.lookupNamespaceUri(node.getDomNode(), prefix);
				if (ns != null)
					return ns;
			}
		}
		return StringUtils.EMPTY;
	}
	
	public String lookupNamespaceOrEmptyInElements(String prefix, Enumeration contextElements)
	{
		if (contextElements != null)
		{
			while (contextElements.hasMoreElements())
			{
				Object obj = contextElements.nextElement();
				if (obj instanceof GOMElement)
				{
					GOMElement ge = (GOMElement) obj;
					XmlSchemaNode node = (XmlSchemaNode) ge.getDSMElement();
					DomDocumentNode doc = node.getNodeTypes();
					if (doc != null)
					{
						String ns = doc.lookupNamespaceUri(node.getDomNode(), prefix);
						if (ns != null)
							return ns;
					}
				}
			}
		}
		return StringUtils.EMPTY;
	}
	
	/**
	 * An empty local name gives null, and no prefix gives an unqualified QName without any lookup.
	 * Otherwise the namespace comes from lookupNamespace and may be null.
	 */
	public QName createQName(String separatedPrefix, String localName,
	GOMElement context)
	{
		if (localName.length() == 0)
			return null;
		if (separatedPrefix == null || separatedPrefix.length() == 0)
		{
			return new QName(localName);
		}
		else
		{
			String ns = lookupNamespace(separatedPrefix, context);
			return new QName(separatedPrefix, localName, ns);
		}
	}
	
	public QName createQNameInElements(String separatedPrefix, String localName,
	Enumeration contextElements)
	{
		if (localName.length() == 0)
			return null;
		if (separatedPrefix == null || separatedPrefix.length() == 0)
		{
			return new QName(localName);
		}
		else
		{
			String ns = lookupNamespaceInElements(separatedPrefix, contextElements);
			return new QName(separatedPrefix, localName, ns);
		}
	}
	
	/**
	 * A name without ':' has index -1, so the prefix is null and substring(index + 1) is the whole
	 * name. For "xs:string", a non-empty namespace bound to xs gives a QName with local part
	 * "string"; an unresolved or empty namespace gives a QName of the whole text, prefix included.
	 * The node must be non-null.
	 */
	public QName parseQNameWithNode(String qualifiedName, XmlSchemaNode node)
	{
		if (qualifiedName.length() == 0)
			return null;
		
		int index = qualifiedName.indexOf(':');
		String prefix = index >= 0 ? qualifiedName.substring(0, index) : null;
		DomDocumentNode doc = node.getNodeTypes();
		if (doc != null)
		{
			String ns = doc.lookupNamespaceUri(node.getDomNode(), prefix);
			if (ns != null && ns.length() > 0)
			{
				String localPart = qualifiedName.substring(index + 1);
				return new QName(ns, localPart, prefix);
			}
		}
		return new QName(qualifiedName);
	}
	
	public QName parseQNameWithElement(String qualifiedName, GOMElement context)
	{
		if (qualifiedName.length() == 0)
			return null;
		
		int index = qualifiedName.indexOf(':');
		String prefix = index >= 0 ? qualifiedName.substring(0, index) : null;
		// Same split as parseQNameWithNode, but the namespace is looked up from a generator
		// element and is never null, so only its length is tested.
		String ns = lookupNamespaceOrEmpty(prefix, context);
		if (ns.length() > 0)
		{
			String localPart = qualifiedName.substring(index + 1);
			return new QName(ns, localPart, prefix);
		}
		else
			return new QName(qualifiedName);
	}
	
	public QName parseQNameInElements(String qualifiedName, Enumeration contextElements)
	{
		if (qualifiedName.length() == 0)
			return null;
		
		int index = qualifiedName.indexOf(':');
		String prefix = index >= 0 ? qualifiedName.substring(0, index) : null;
		String ns = lookupNamespaceOrEmptyInElements(prefix, contextElements);
		if (ns.length() > 0)
		{
			String localPart = qualifiedName.substring(index + 1);
			return new QName(ns, localPart, prefix);
		}
		else
			return new QName(qualifiedName);
	}
	
	/**
	 * Finds the prefix the context now binds to the name's namespace and returns a new QName only
	 * when it differs from the stored prefix. Otherwise, and for a null name or namespace, the
	 * argument itself is returned.
	 */
	public QName resolveQName(QName name, GOMElement context)
	{
		if (name != null && name.namespaceURI != null)
		{
			String prefix = lookupNamespace(name.namespaceURI, context);
			if (prefix != null && !prefix.equals(name.prefix))
				return new QName(name.namespaceURI, name.localPart, prefix);
		}
		return name;
	}
	
	public QName resolveQNameInElements(QName name, Enumeration contextElements)
	{
		if (name != null && name.namespaceURI != null)
		{
			String prefix = lookupNamespaceInElements(name.namespaceURI, contextElements);
			if (prefix != null && !prefix.equals(name.prefix))
				return new QName(name.namespaceURI, name.localPart, prefix);
		}
		return name;
	}
	
	/**
	 * Format 0 writes prefix:local, taking the prefix from the context, falling back to the name's
	 * own prefix, and omitting it when empty. Format 2 writes the namespace in braces followed by
	 * a colon, so namespace "ns" and local "a" give "{ns}:a". Any other format writes the local
	 * part alone, and a null name gives the empty string.
	 */
	public String formatQName(QName name, GOMElement context, int format)
	{
		StringBuffer s = new StringBuffer();
		if (name != null)
		{
			switch (format)
			{
				case 0:
					if (name.namespaceURI != null)
					{
						String prefix = lookupNamespace(name.namespaceURI, context);
						if (prefix == null)
							prefix = name.prefix;
						if (prefix != null && prefix.length() > 0)
							s.append(prefix).append(':');
					}
					break;
				case 2:
					if (name.namespaceURI != null)
						s.append('{').append(name.namespaceURI).append('}').append(':');
					break;
			}
			s.append(name.localPart);
		}
		return s.toString();
	}
	
	public String formatQNameInElements(QName name, Enumeration contextElements, int format)
	{
		StringBuffer s = new StringBuffer();
		if (name != null)
		{
			switch (format)
			{
				case 0:
					if (name.namespaceURI != null)
					{
						String prefix = lookupNamespaceInElements(name.namespaceURI, contextElements);
						if (prefix == null)
							prefix = name.prefix;
						if (prefix != null && prefix.length() > 0)
							s.append(prefix).append(':');
					}
					break;
				case 2:
					if (name.namespaceURI != null)
						s.append('{').append(name.namespaceURI).append('}').append(':');
					break;
			}
			s.append(name.localPart);
		}
		return s.toString();
	}
	
	/**
	 * Like formatQName but on plain strings and with no fallback prefix. An empty local name gives
	 * the empty string, and the namespace must not be null because its length is read.
	 */
	public String formatName(String namespace, String localName, GOMElement context,
	int format)
	{
		StringBuffer s = new StringBuffer();
		if (localName.length() > 0)
		{
			switch (format)
			{
				case 0:
					if (namespace.length() > 0)
					{
						String prefix = lookupNamespace(namespace, context);
						if (prefix != null && prefix.length() > 0)
							s.append(prefix).append(':');
					}
					break;
				case 2:
					if (namespace.length() > 0)
						s.append('{').append(namespace).append('}').append(':');
					break;
			}
			s.append(localName);
		}
		return s.toString();
	}
	
	public String formatNameInElements(String namespace, String localName,
	Enumeration contextElements, int format)
	{
		StringBuffer s = new StringBuffer();
		if (localName.length() > 0)
		{
			switch (format)
			{
				case 0:
					if (namespace.length() > 0)
					{
						String prefix = lookupNamespaceInElements(namespace, contextElements);
						if (prefix != null && prefix.length() > 0)
							s.append(prefix).append(':');
					}
					break;
				case 2:
					if (namespace.length() > 0)
						s.append('{').append(namespace).append('}').append(':');
					break;
			}
			s.append(localName);
		}
		return s.toString();
	}

	/**
	 * The type of this model: the XML DSM type whose settings it was created with.
	 */
	public DSMType getType()
	{
		return settings;
	}

	/**
	 * Nothing to prepare: documents are opened when asked for.
	 */
	public void initialize()
	{
	}

	/**
	 * The URI of the i-th loaded document, or null when there is none at that index.
	 */
	public String getNameAt(int ith)
	{
		return (documents != null && ith >= 0 && ith < documents.size()) ?
			(String) ((DomDocumentNode) documents.elementAt(ith)).getAttrValue("xmlURI", (DSMElementAttribute) null) : null;
	}
}
