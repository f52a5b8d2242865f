/*
 * Wraps a parsed DOM Document as the root node of the model and tracks the namespace declarations
 * found in it. The constructor binds the node to the document and records the XML declaration,
 * file name and source location as attributes. When the type table has a namespace type, it also
 * walks the element tree once to collect specified xmlns attributes. Each binding is kept in three
 * collections: an ordered list published as the namespaces attribute, a per-element list and a
 * per-prefix index. declarePrefix and undeclarePrefix keep all three in step, and the lookups read
 * the per-prefix index first to choose a fast path.
 */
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

public final class DomDocumentNode extends XmlDocument {

    /**
     * Requires a non-null URL, whose string form becomes baseUri. For a file URL with path
     * /tmp/a%20b.xml, xmlName is a%20b.xml, taken undecoded from getFile. xmlURI is then the
     * absolute local path with %20 decoded to a space. An http URL keeps the whole URL string as
     * xmlURI.
     */
    DomDocumentNode(XmlDSM dsm, Document doc, String xmlDecl, URL url) {
        this.dsm = dsm;
        this.baseUri = url.toString();
        bind(this, doc);
        bindType(typeTable.documentType);
        enabled = true;
        pooled = true;

        putAttribute("xmlDecl", xmlDecl);

        String filename = url.getFile();
        filename = new File(filename.replace('/', File.separatorChar)).getName();
        putAttribute("xmlName", filename);
        String host = url.getHost();
        if (host != null && host.length() > 0) {
            putAttribute("xmlURI", this.baseUri);
        } else {
            filename = url.getPath();
            try {
                // URI.getPath decodes percent escapes before the path becomes a local file name.
                String decoded = new URI(filename).getPath();
                if (decoded != null) filename = decoded;
            } catch (URISyntaxException e) {
                // unescaped characters: the path is kept as is
            }
            filename = filename.replace('/', File.separatorChar);
            putAttribute("xmlURI", new File(filename).getAbsolutePath());
        }
        // Without a namespace type the three binding collections stay empty and no namespaces
        // attribute is set.
        if (typeTable.namespaceType != null) {
            collectNamespaces(doc.getDocumentElement());
            putVectorAttribute("namespaces", bindings);
        }
    }

    Document getDocument() {
        return (Document) node;
    }

    /**
     * Relies on the DOM's own ID resolution, so only attributes the parser knows to be of ID type
     * match. Returns null when nothing matches, else a pooled element node bound to this document.
     */
    public XmlElementNode findElementById(String elementId) {
        Document xerceDoc = (Document) node;
        Element element = xerceDoc.getElementById(elementId);
        if (element == null) return null;
        XmlElementNode ret = XmlElementNode.obtain();
        ret.bind(this, element);
        return ret;
    }

    //support of namespace.
    String baseUri;
    /**
     * Holds each binding in the order it was added: document order from the constructor walk, then
     * those appended by declarePrefix.
     */
    private Vector bindings = new Vector();
    /**
     * Maps each declaring Element to the Vector of bindings declared on it; an element with no
     * bindings has no entry.
     */
    HashMap elementBindings = new HashMap();
    /**
     * Maps a prefix, with the empty string for the default namespace, to one DomElementNode while
     * only one binding exists for it. Once two or more exist, it maps to a Vector of them.
     */
    private HashMap prefixBindings = new HashMap();

    /**
     * Works depth-first, recursing once per nesting level. Attributes not specified in the source,
     * such as DTD defaults, are skipped. xmlns gives the empty prefix and xmlns:p gives p, while
     * names like xmlnsfoo are passed over.
     */
    private void collectNamespaces(Element elm) {
        if (elm == null) return;
        NamedNodeMap attrs = elm.getAttributes();
        if (attrs != null) {
            Vector vec = null;
            for (int i = 0, len = attrs.getLength(); i < len; i++) {
                Attr attr = (Attr) attrs.item(i);
                if (attr.getSpecified()) {
                    String name = attr.getName();
                    if (name.startsWith("xmlns")) {
                        DomElementNode nb;
                        if (name.length() == 5) {
                            nb = new DomElementNode(this, elm, StringUtils.EMPTY, attr.getValue());
                        } else if (name.charAt(5) == ':') {
                            nb = new DomElementNode(this, elm, name.substring(6), attr.getValue());
                        } else {
                            continue;
                        }
                        if (vec == null) {
                            vec = new Vector();
                        }
                        vec.add(nb);
                        bindings.add(nb);
                        registerBinding(nb);
                    }
                }
            }
            if (vec != null) {
                elementBindings.put(elm, vec);
            }
        }
        for (Node child = elm.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                collectNamespaces((Element) child);
            }
        }
    }

    /**
     * The first binding for prefix a is stored directly. A second one replaces it with a Vector
     * holding both, and later ones are appended.
     */
    private void registerBinding(DomElementNode nb) {
        Object obj = prefixBindings.get(nb.prefix);
        if (obj != null) {
            Vector vec;
            if (obj instanceof Vector) {
                vec = (Vector) obj;
            } else {
                prefixBindings.put(nb.prefix, vec = new Vector());
                vec.add(obj);
            }
            vec.add(nb);
        } else {
            prefixBindings.put(nb.prefix, nb);
        }
    }

    /**
     * Reverses registerBinding: when a Vector drops to one entry, the lone binding is stored
     * directly again, so the single-versus-Vector test in the lookups stays meaningful.
     */
    private void unregisterBinding(DomElementNode nb) {
        Object obj = prefixBindings.get(nb.prefix);
        if (obj != null) {
            if (obj instanceof Vector) {
                Vector v = (Vector) obj;
                if (v.remove(nb)) {
                    if (v.size() == 1) { //no longer a set. get it back to simple model
                        prefixBindings.put(nb.prefix, v.get(0));
                    }
                }
            } else if (obj == nb) {
                prefixBindings.remove(nb.prefix);
            }
        }
    }


    /**
     * If the element already declares the prefix, only that binding's URI changes in place and no
     * new binding is created.
     */
    void declarePrefix(Element elm, String prefix, String uri) {
        if (typeTable.namespaceType == null) return;

        Vector vec = (Vector) elementBindings.get(elm);
        if (vec != null) {
            for (int i = vec.size(); --i >= 0;) {
                DomElementNode nb = (DomElementNode) vec.get(i);
                if (nb.prefix.equals(prefix)) {
                    nb.namespaceURI = uri;
                    return;
                }
            }
        } else {
            elementBindings.put(elm, vec = new Vector());
        }
        DomElementNode nb = new DomElementNode(this, elm, prefix, uri);
        vec.add(nb);
        bindings.add(nb);
        registerBinding(nb);
    }

    /**
     * Searches the element's bindings from the end for one matching both prefix and URI, and
     * returns silently if none does. The match leaves all three collections, and an element left
     * with no bindings loses its map entry.
     */
    void undeclarePrefix(Element elm, String prefix, String uri) {
        Vector vec = (Vector) elementBindings.get(elm);
        if (vec != null) {
            DomElementNode nb;
            int i = vec.size();
            do {
                if (--i < 0) return;
                nb = (DomElementNode) vec.get(i);
            } while (!nb.prefix.equals(prefix) || !nb.namespaceURI.equals(uri));
            vec.remove(i);
            if (vec.size() == 0) {
                elementBindings.remove(elm);
            }
            bindings.remove(nb);
            unregisterBinding(nb);
        }
    }

    /**
     * A null prefix means the default namespace. With a single binding, the prefix is in scope
     * only if its element is n or an ancestor of n. With several, ancestors are walked from n
     * upward and the nearest declaring element wins. The xml prefix falls back to its fixed
     * namespace only when no binding for it is in scope.
     */
    String lookupNamespaceUri(Node n, String prefix) {
        prefix = prefix != null ? prefix.trim() : StringUtils.EMPTY;
        Object obj = prefixBindings.get(prefix);
        if (obj instanceof DomElementNode) {
            DomElementNode nb = (DomElementNode) obj;
            Element elm = nb.element;
            while (n != null) {
                if (n == elm) return nb.namespaceURI;
                n = n.getParentNode();
            }
        } else if (obj != null) {
            while (n != null) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Vector vec = (Vector) elementBindings.get(n);
                    if (vec != null) {
                        for (int i = vec.size(); --i >= 0;) {
                            DomElementNode nb = (DomElementNode) vec.get(i);
                            if (nb.prefix.equals(prefix)) {
                                return nb.namespaceURI;
                            }
                        }
                    }
                }
                n = n.getParentNode();
            }
        }
        if (prefix.equals("xml")) return "http://www.w3.org/XML/1998/namespace";
        return null;
    }

    /**
     * Stops at the first element, from n upward, that binds the URI. There a non-empty prefix is
     * preferred, so an element declaring both xmlns=u and xmlns:p=u yields p. The empty string
     * comes back only when the default namespace is the sole match there.
     */
    String lookupPrefix(Node n, String namespaceURI) {
        if (!elementBindings.isEmpty()) {
            while (n != null) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Vector vec = (Vector) elementBindings.get(n);
                    if (vec != null) {
                        boolean empty = false;
                        for (int i = vec.size(); --i >= 0;) {
                            DomElementNode nb = (DomElementNode) vec.get(i);
                            if (nb.namespaceURI.equals(namespaceURI)) {
                                String prefix = nb.prefix;
                                if (prefix.length() > 0) return prefix;
                                empty = true;
                            }
                        }
                        if (empty) return StringUtils.EMPTY;
                    }
                }
                n = n.getParentNode();
            }
        }
        if ("http://www.w3.org/XML/1998/namespace".equals(namespaceURI)) return "xml";
        return null;
    }

    /**
     * Follows the same scope rules as lookupNamespaceUri with the empty prefix, but without
     * trimming and without a fallback; returns null when no default namespace is in scope.
     */
    String lookupDefaultNamespace(Node n) {
        Object obj = prefixBindings.get(StringUtils.EMPTY);
        if (obj instanceof DomElementNode) {
            DomElementNode nb = (DomElementNode) obj;
            Element elm = nb.element;
            while (n != null) {
                if (n == elm) return nb.namespaceURI;
                n = n.getParentNode();
            }
        } else if (obj != null) {
            while (n != null) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Vector vec = (Vector) elementBindings.get(n);
                    if (vec != null) {
                        for (int i = vec.size(); --i >= 0;) {
                            DomElementNode nb = (DomElementNode) vec.get(i);
                            if (nb.prefix.length() == 0) {
                                return nb.namespaceURI;
                            }
                        }
                    }
                }
                n = n.getParentNode();
            }
        }
        return null;
    }
}
