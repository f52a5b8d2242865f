package com.syrenix.xml;

import com.syrenix.ui.StringUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class represents an XML document.
 */
public final class XmlRootDocument extends PooledXmlElement
{
  String documentUri;

  // Each DOM element node that declares namespaces has NamespaceNode's associated
  // to resolve attributes and elements with respect to their namespaces and prefixes.
  // This is a map from DOM element nodes to NamespaceNode arrays.
  HashMap namespaceDecls = new HashMap();

  /**
   * Creates a DSM envelope for a DOM document.
   * @param dsm parent data schema which is the context for this document
   * @param document the DOM document to wrap
   * @param xmlDecl XML declaration of the document
   * @param documentUrl URL of the document imported into DSM
   */
  XmlRootDocument(XmlDsm dsm, Document document, String xmlDecl, URL documentUrl)
  {
    this.document = dsm;
    // documentUrl must be non-null.
    this.documentUri = documentUrl.toString();
    setParentNode(this, document);

    // Runs after setParentNode, since it reads this.context.
    setElementType(this.context.documentType);

    this.queryEnabled = true;
    this.frozen = true;
    this.putAttribute("xmlDecl", xmlDecl);
    // "xmlName" is the last path segment, so "/data/a.xml" gives "a.xml".
    this.putAttribute("xmlName", new File(documentUrl.getFile().replace('/', File.separatorChar)).getName());
    String host = documentUrl.getHost();
    // A URL with a host is kept as is. A local URL is turned into an absolute file path.
    if (host != null && host.length() > 0)
      this.putAttribute("xmlURI", this.documentUri);
    else
    {
      String path = documentUrl.getPath();
      try
      {
        String decoded = new URI(path).getPath();
        if (decoded != null)
          path = decoded;
      }
      catch (URISyntaxException e)
      {
        // The path holds characters that are not escaped; it is kept as is.
      }
      path = path.replace('/', File.separatorChar);
      this.putAttribute("xmlURI", new File(path).getAbsolutePath());
    }
    // Without namespace support, namespaceDecls stays empty and the resolve methods skip the
    // ancestor walk.
    if (this.context.namespaceType != null)
    {
      Vector decls = new Vector();
      // collect namespaces
      collectNamespaces(document.getDocumentElement(), decls);

      // add the special attribute
      this.putAttributeArray("namespaces", decls.toArray(new NamespaceNode[decls.size()]));
    }
  }

  Document getDomDocument()
  {
    return (Document) this.node;
  }

  public ElementNode findElementById(String id)
  {
    Element node = ((Document) this.node).getElementById(id);
    if (node == null)
      return null;
    ElementNode element = ElementNode.obtain();
    element.bind(this, null, node);
    return element;
  }

  private void collectNamespaces(Element element, Vector decls)
  {
    if (element == null)
      return;

    // collect this element namespaces
    NamedNodeMap attributes = element.getAttributes();
    if (attributes != null)
    {
      Vector vector = null;
      int length = attributes.getLength();
      for (int i = 0; i < length; i++)
      {
        Attr attr = (Attr) attributes.item(i);
        // Defaulted attributes are skipped, so only declarations written in the document count.
        if (!attr.getSpecified())
          continue;
        String attrName = attr.getName();
        if (!attrName.startsWith("xmlns"))
          continue;

        NamespaceNode decl;
        // "xmlns" alone declares the default namespace with an empty prefix, and "xmlns:p"
        // declares the prefix "p". Other names starting with "xmlns" are skipped.
        if (attrName.length() == 5)
          decl = new NamespaceNode(this, element, StringUtils.EMPTY,
              attr.getValue());
        else if (attrName.charAt(5) == ':')
          decl = new NamespaceNode(this, element,
              attrName.substring(6), attr.getValue());
        else
          continue;

        // add the namespace to the list
        if (vector == null)
          vector = new Vector();
        vector.add(decl);
        // decls may be null, in which case only the per-element map is filled.
        if (decls != null)
          decls.add(decl);
      }
      // Elements without declarations get no map entry.
      if (vector != null)
        this.namespaceDecls.put(
            element, vector.toArray(new NamespaceNode[vector.size()]));
    }

    // recurse into kids
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
      if (child.getNodeType() == Node.ELEMENT_NODE)
        collectNamespaces((Element) child, decls);
  }

  String resolveNamespace(Node node, String prefix)
  {
    // A null prefix means the default namespace.
    if (prefix == null)
      prefix = StringUtils.EMPTY;
    else
      prefix = prefix.trim();
    if (!this.namespaceDecls.isEmpty())
    {
      while (node != null)
      {
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
          NamespaceNode[] nodes = (NamespaceNode[]) this.namespaceDecls.get(node);
          if (nodes != null)
            for (int i = nodes.length; --i >= 0; )
            {
              NamespaceNode decl = nodes[i];
              if (decl.prefix.equals(prefix))
                return decl.namespaceURI;
            }
        }
        node = node.getParentNode();
      }
    }
    // The "xml" prefix is bound to its fixed namespace even without a declaration.
    if (prefix.equals("xml"))
      return "http://www.w3.org/XML/1998/namespace";
    return null;
  }

  String resolvePrefix(Node node, String namespaceURI)
  {
    if (!this.namespaceDecls.isEmpty())
    {
      while (node != null)
      {
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
          NamespaceNode[] nodes = (NamespaceNode[]) this.namespaceDecls.get(node);
          if (nodes != null)
          {
            boolean found = false;
            for (int i = nodes.length; --i >= 0; )
            {
              NamespaceNode decl = nodes[i];
              if (decl.namespaceURI.equals(namespaceURI))
              {
                // On one element, a non-empty prefix is preferred over a default-namespace match.
                if (decl.prefix.length() > 0)
                  return decl.prefix;
                found = true;
              }
            }
            // Only a default-namespace match on this element gives an empty prefix.
            if (found)
              return StringUtils.EMPTY;
          }
        }
        node = node.getParentNode();
      }
    }
    if ("http://www.w3.org/XML/1998/namespace".equals(namespaceURI))
      return "xml";
    // Null means no prefix is bound to the URI.
    return null;
  }
}
