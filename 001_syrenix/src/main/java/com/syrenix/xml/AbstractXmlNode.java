/*
 * Wraps a W3C DOM node as a DSM element inside an XmlDocument. It lists, counts and filters the
 * node's direct children by schema type, and leaves attribute and value access as defaults for
 * subclasses to override. Setup goes through setDocument, setParent or setParentNode, which fill
 * the document and config fields that every later query reads, and bindElementType, which sets the
 * name and schema type. Children are matched against SchemaElementType rules in three ways:
 * synthetic types match a DOM node type held in minCount or map to the parent's namespace
 * declarations, wildcard types match through their substitutes map, and all other types match by
 * qualified name.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMDriver;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GenerationContext;
import com.syrenix.ui.ByteArrayUtil;

import java.awt.Image;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class AbstractXmlNode implements DSMElement {
    protected XmlDsm document;
    protected XmlDsmConfig context;
    protected XmlDocument parent= null;
    /**
     * Built on first use by getLongValue and cleared by reset.
     */
    private Object cachedValue= null; 
    protected Node node= null;
    protected QualifiedName name;
    protected SchemaElementType elementType= null;
    /**
     * While true, reset returns at once and leaves every field as it is.
     */
    protected boolean frozen= false;
    
    /**
     * Must run before any query, because context is copied from the document's config here and
     * most methods read it.
     */
    final void setDocument(XmlDsm document) {
        this.document= document;
        context= document.config;
    }

    /**
     * Takes document and context from the parent, so the parent must already be bound to its
     * document.
     */
    final void setParent(XmlDocument parent) {
        setDocument(parent.document);
        this.parent= parent;
    }

    final void setParentNode(XmlDocument parent, Node node) {
        setParent(parent);
        this.node= node;
    }

    /**
     * The name is taken from the type, so name and elementType always describe the same type.
     */
    void bindElementType(SchemaElementType type) {
        name= type.getQname();
        elementType= type;
    }
    
    void setFrozen(boolean val) {
        frozen= val;
    }
    
    /**
     * Unlinks the instance so it can be bound again. The name and the frozen flag are kept, and a
     * frozen instance keeps every field.
     */
    public void reset() {
        if (frozen) return;
        document= null;
        context= null;
        parent= null;
        node= null;
        elementType= null;
        cachedValue= null;
    }
    
    public boolean isValid() {
        return true;
    }

    final Node getNode() {
        return node;
    }
    
    public final QualifiedName getQualifiedName() {
        return name;
    }
    
    /**
     * Resolves a node's qualified name, using the namespace
     * information of the node when namespaces are enabled.
     */
    final QualifiedName resolveName(QualifiedName result, Node el) {
        // Fills and returns the passed object, and allocates a new QualifiedName only when none is
        // given, so scanning loops can reuse one instance.
        if (result == null) result= new QualifiedName();
        
        if (context.isNamespaceEnabled()) {
            final String ln= el.getLocalName();
            // DOM gives a null local name for nodes made by Level 1 calls; such nodes fall back to
            // the plain node name with no namespace, the same as when namespaces are disabled.
            if (ln != null)
                result.set(el.getNamespaceURI(), ln, el.getPrefix());
            else 
                result.set(null, el.getNodeName(), null);
        }
        else {
            result.set(null, el.getNodeName(), null);
        }
        return result;
    }

    
    public final XmlDsm getDocument() {
        return this.document;
    }

    public final XmlDsmConfig getContext() {
        return this.context;
    }
    
    public final XmlDocument getParent() {
        return this.parent;
    }
    
    
    public boolean hasAttribute(String name) {
        return false;
    }
    
    public String getAttribute(String name) {
        return null;
    }
    

    public String setAttribute(String name, String value) throws DSMException {
        return null;
    }

    public String removeAttribute(String name) throws DSMException {
        return null;
	}
	
    public final DSM getDSM() {
        return this.document;
    }
    
    public final DSMElementType getType() {
        return elementType;
    }
   
    public Enumeration getElementsByNames(String[] query, GOMElementType afterType) {
        return null;
    }
    
    /**
     * Namespace declarations for this node come first, when a namespace type is configured. All
     * children follow in document order: every element child is wrapped in an ElementNode bound
     * under this node's type, and other children are included only when nodeTypeElements has an
     * entry for their node type and createValue returns non-null.
     */
    public Enumeration getChildElements() throws DSMException {
        Vector result= null;
        
        final XmlDsmConfig config= this.context;
        // namespaceDecls is held by the parent document and keyed by DOM node; an entry exists
        // only for nodes that declare namespaces.
        if (config.namespaceType != null && parent.namespaceDecls.containsKey(node)) {
            result= new Vector();
            ByteArrayUtil.addAll(result, (NamespaceNode[])parent.namespaceDecls.get(node));
        }
      
        // The array is indexed by DOM node type code, and codes at or beyond its length are
        // skipped. For example, with a length of 4, a COMMENT_NODE child (code 8) is never listed.
        final SchemaElementType[] anodes= config.nodeTypeElements;
        final int numNodes= anodes.length;

        for (Node n= node.getFirstChild(); n != null; n= n.getNextSibling()) {
            final short nodeType= n.getNodeType();
            if (nodeType == Node.ELEMENT_NODE) {
                ElementNode elm= ElementNode.obtain();
                elm.bind(this.parent, this.elementType, (Element)n);
                if (result == null) result= new Vector();
                result.addElement(elm);
            }
            else if ((nodeType >= 0) && (nodeType < numNodes)) {
                SchemaElementType nodeSchemaType= anodes[nodeType];
                if (nodeSchemaType != null) {
                    XmlDsmElement elm= nodeSchemaType.createValue(parent, n);
                    if (elm != null) {
                        if (result == null) result= new Vector();
                        result.addElement(elm);
                    }
                }
            }
        }
        // Returns the shared empty enumeration when nothing matched, never null.
        return (result != null) ? result.elements() : ByteArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Picks one of three matching modes from the type's flags and returns matches in document
     * order. The result is an empty enumeration when nothing matches, never null.
     */
    public Enumeration getElementsByType(GOMElementType afterType) throws DSMException {
        Vector v= new Vector();
        final SchemaElementType type= (SchemaElementType)afterType.getDSMElementType();

        // For synthetic types minCount holds a DOM node type code. A negative value marks a type
        // with no DOM counterpart, and of those only the configured namespace type yields results.
        if (type.synthetic) {
            final int nodeType= type.minCount;
            if (nodeType >= 0) {
                 for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
                     if (n.getNodeType() == nodeType) {
                         XmlDsmElement elm= type.createValue(parent, n);
                         if (elm != null) v.add(elm);
                     }
                 }
            }
            else if (type == context.namespaceType && this.parent.namespaceDecls.containsKey(node)) {
                ByteArrayUtil.addAll(v, (NamespaceNode[])this.parent.namespaceDecls.get(node));
            }
        }
        else if (type.wildcard) {
            // A wildcard type matches only element children whose resolved name is a key in
            // substitutes with a non-null value; a null map matches nothing.
            final HashMap mymap= type.substitutes;
            if (mymap != null) {
                // One ElementNode is reused as scratch space for name resolution until a child
                // matches. It is then handed to the result, and a new one is obtained for the next
                // child.
                ElementNode el= null;
                for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        if (el == null) el= ElementNode.obtain();
                        Object subst= mymap.get(resolveName(el.name, n));
                        if (subst != null) {
                            // The substitute value chooses the bound type. A SchemaElementType
                            // value is used directly; any other value makes this node's type look
                            // up a child type by name, and the wildcard type is kept when no child
                            // is found or this node has no type.
                            SchemaElementType subtype= type;
                            if (subst instanceof SchemaElementType) {
                                subtype= (SchemaElementType)subst;
                            }
                            else if (elementType != null) {
                                subtype= (SchemaElementType)elementType.findChild(el.name);
                                if (subtype == null) subtype= type;
                            }
                            el.bindWithType(parent, (Element)n, subtype);
                            v.add(el);
                            el= null;                         
                        }
                    }
                }
                // The last scratch node never matched anything, so it is reset before being
                // dropped.
                if (el != null) el.reset();
            }
        }       
        else {
            final QualifiedName qname= type.getQname();
            ElementNode el= null;
            for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    if (el == null) el= ElementNode.obtain();
                    if (qname.equals(resolveName(el.name, n))) {
                        el.bindWithType(parent, (Element)n, type);
                        v.add(el);
                        el= null;
                     }    
                }
            }
            if (el != null) el.reset();
        }

        return v.elements();
    }
    

    /**
     * Namespace declarations for a requested namespace type come first, then every child in
     * document order that matches any requested type. Each child is added at most once, for the
     * first type that matches.
     */
    public Enumeration getElementsByTypes(GOMElementType[] afterTypes) throws DSMException {
        Vector  result= new Vector();
        
        SchemaElementType[] nodes= null;
        SchemaElementType[] elements= null;
        int numNodes= 0; // Found node-type (namespace etc) nodes
        int numElms= 0; // Found element nodes 
        
        { // Seggregate element types and node types
            // The input is walked backwards, so the split arrays hold types in reverse order, and
            // the later scan from the end restores the original order. For example, input [A, B]
            // fills elements as [B, A], and the scan tries A first. Both arrays take the full
            // input length because either may receive every entry.
            int len= afterTypes.length;
            int i= len;
            while (--i >= 0) {
                SchemaElementType type= (SchemaElementType)afterTypes[i].getDSMElementType();

                if (type.synthetic) {
                    // Declarations are added here, before any child is scanned, so they lead the
                    // result; listing the namespace type twice adds them twice.
                    if (type == context.namespaceType) {
                        if (this.parent.namespaceDecls.containsKey(node)) {
                            ByteArrayUtil.addAll(result, (NamespaceNode[])this.parent.namespaceDecls.get(node));
                        }
                    }
                    else {
                        if (nodes == null) nodes= new SchemaElementType[len];
                        nodes[numNodes++]= type;
                    }
                }
                else {
                    if (elements == null) elements= new SchemaElementType[len];
                    elements[numElms++]= type;
                }
            }
        }

        // Collect every child matching any of the passed types,
        // in document order.
        
        ElementNode el= null;
        for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
            final short type= n.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                // The do/while needs at least one type, which the numElms check ensures.
                if (numElms != 0) {
                    if (el == null) el= ElementNode.obtain();
                    int j= numElms;
                    do {
                        SchemaElementType childType= elements[--j];
                        if (childType.wildcard) {
                            HashMap mymap= childType.substitutes;
                            if (mymap != null) {
                                Object subst= mymap.get(resolveName(el.name, n));
                                if (subst != null) {
                                    SchemaElementType subtype= childType;
                                    if (subst instanceof SchemaElementType) {
                                        subtype= (SchemaElementType)subst;
                                    }
                                    else if (elementType != null) {
                                        subtype= (SchemaElementType)elementType.findChild(el.name);
                                        if (subtype == null) subtype= childType;
                                    }
                                    el.bindWithType(parent, (Element)n, subtype);
                                    result.add(el);
                                    el= null;
                                    break;
                                }
                            }
                        }
                        else {
                            QualifiedName qname= childType.getQname();
                            if (qname.equals(resolveName(el.name, n))) {
                                el.bindWithType(parent, (Element)n, childType);
                                result.add(el);
                                el= null;
                                break;
                            }
                        }
                   } while (j > 0);
                }
            }
            else {
                // Non-element children, text included, match a synthetic type when their DOM node
                // type equals its minCount. If createValue returns null, the next type is tried.
                if (numNodes > 0) {
                    int j= numNodes;
                    do {                   
                        final SchemaElementType child= nodes[--j];
                        if (type == child.minCount) {
                            XmlDsmElement xe= child.createValue(parent, n);
                            if (xe != null) {
                                result.addElement(xe);
                                break;
                            }                                                       
                        }
                    } while (j > 0);
                }
            }
        }
        if (el != null) el.reset();
        return result.elements();
    }

    /**
     * Counts namespace declarations, every element child, text children with non-empty data when a
     * text type is configured, and other children whose node type has a nodeTypeElements entry. It
     * never calls createValue, so the count can differ from getChildElements where createValue
     * returns null.
     */
    public int getChildCount() throws DSMException {
        int result= 0;
        XmlDsmConfig config= this.context;

        if (config.namespaceType != null && parent.namespaceDecls.containsKey(node)) {
            result+= ((NamespaceNode[])parent.namespaceDecls.get(node)).length;
        }

        SchemaElementType textType= config.textType;
        SchemaElementType[] anodes= config.nodeTypeElements;
        int numNodes= anodes.length;

        for (Node n= node.getFirstChild(); n != null; n= n.getNextSibling()) {
            final short nodeType= n.getNodeType();
            switch(nodeType) {
                case Node.ELEMENT_NODE: 
                    ++result; 
                    break;
                    
                case Node.TEXT_NODE:
                    if (textType != null) {
                        try {
							String val= ((Text)n).getData();
							if (val != null && val.length() > 0) {
	                            ++result;
							}
                        }
                        catch (DOMException ex) {
                            // getData can throw the unchecked DOMException, which is rethrown so
                            // callers see only DSMException.
                            throw new DSMException(ex.toString());
                        }
                    }
                    break;
                    
                default:
                    if ((nodeType >= 0) && (nodeType < numNodes)) {
                        SchemaElementType nodeSchemaType= anodes[nodeType];
                        if (nodeSchemaType != null) ++result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Uses the same three matching modes as getElementsByType but builds no elements. For the text
     * node type only children with non-empty data are counted, while any other synthetic node type
     * counts every child of that type.
     */
    public int getChildCountByType(GOMElementType byType) throws DSMException {
        int result= 0;
        SchemaElementType type= (SchemaElementType)byType.getDSMElementType();

        if (type.synthetic) {
            final int nodeType= type.minCount;
            if (nodeType >= 0) {
                if (nodeType == Node.TEXT_NODE) {
                    for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
                        if (n.getNodeType() == Node.TEXT_NODE) {
                            try {
                               String val= ((Text)n).getData();
                               if (val != null && val.length() > 0) {
                                   ++result;
                               }
                           }
                           catch (DOMException ex) {
                               throw new DSMException(ex.toString());
                           }
                        }
                    }
                }
                else {
                    for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
                        if (n.getNodeType() == nodeType) {
                            ++result;
                        }
                    }
                }
            }
            else if (type == context.namespaceType) {
                // A node with no declarations has no map entry and counts zero.
                NamespaceNode[] nmodes= (NamespaceNode[])this.parent.namespaceDecls.get(node);
                if (nmodes != null) {
                    result+= nmodes.length;
                }
            }
        }
        else if (type.wildcard) {
            final HashMap mymap= type.substitutes;
            if (mymap != null) {
                for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
                    if ((n.getNodeType() == Node.ELEMENT_NODE) 
                            && mymap.containsKey(resolveName(null, n))) {
                        ++result;
                    }
                }
            }
        }
        else {
            final QualifiedName qname= type.getQname();
            for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    if (qname.equals(resolveName(null, n))) {
                        ++result;
                    }
                }
            }
        }
        return result;
    }

    public int getChildCountByTypes(GOMElementType[] afterTypes) throws DSMException {
        int result= 0;

        SchemaElementType[] nodes= null;
        SchemaElementType[] elements= null;
        int numNodes= 0; // Found node-type (namespace etc) nodes
        int numElms= 0; // Found element nodes 
        
        { // Seggregate element types and node types
            int len= afterTypes.length;
            int i= len;
            while (--i >= 0) {
                // Splits the types the same way as getElementsByTypes, and namespace declarations
                // are added to the count at once.
                SchemaElementType type= (SchemaElementType)afterTypes[i].getDSMElementType();

                if (type.synthetic) {
                    if (type == context.namespaceType) {
                        NamespaceNode[] nmodes= (NamespaceNode[])this.parent.namespaceDecls.get(node);
                        if (nmodes != null) {
                            result+= nmodes.length;
                        }
                    }
                    else {
                        if (nodes == null) nodes= new SchemaElementType[len];
                        nodes[numNodes++]= type;
                    }
                }
                else {
                    if (elements == null) elements= new SchemaElementType[len];
                    elements[numElms++]= type;
                }
            }
        }

        // Count every child matching any of the passed types.
        
        for (Node n= this.node.getFirstChild(); n != null; n= n.getNextSibling()) {
            final short type= n.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                if (numElms != 0) {
                    int j= numElms;
                    do {
                        SchemaElementType childType= elements[--j];
                        if (childType.wildcard) {
                            HashMap mymap= childType.substitutes;
                            if (mymap != null) {
                                if (mymap.containsKey(resolveName(null, n))) {
                                    ++result;
                                    break;
                                }
                            }
                        }
                        else {
                            QualifiedName qname= childType.getQname();
                            if (qname.equals(resolveName(null, n))) {
                                ++result;
                                break;
                            }
                        }
                   } while (j > 0);
                }
            }
            else {
                if (numNodes > 0) {
                    int j= numNodes;
                    do {                   
                        final SchemaElementType child= nodes[--j];
                        if (type == child.minCount) {
                            if (type == Node.TEXT_NODE) {
                                try {
                                   String val= ((Text)n).getData();
                                   if (val  == null || val.length() == 0) {
                                       // continue jumps to the loop test, so the remaining types
                                       // are tried. Any of them that also match TEXT_NODE reach
                                       // this same check, so an empty text child is never counted.
                                       continue;
                                   }
                                }
                                catch (DOMException ex) {
                                    throw new DSMException(ex.toString());
                                }
                            }

                            ++result;
                            break;
                        }
                    } while (j > 0);
                }
            }
        }
        return result;
    }


    public String getPhysicalType() {
        return  this.name.qualifiedName;
    }
    

    public final String getNamespace() {
        return this.name.namespaceUri;
    }

    /**
     * The key is a NodeKey of the parent and the DOM node when one is bound, otherwise the element
     * itself. It is built once and reused until reset clears it.
     */
    public Object getLongValue() {
        if (cachedValue == null) {
            if (node != null) {
                cachedValue= new NodeKey(parent, node);
            }
            else {
                cachedValue= this;
            }
        }
        return cachedValue;
    }

    public Object getIntValue() {
        // Computed on each call, unlike the cached key from getLongValue.
        return (node != null) ? node : this;
    }

    public String toString() {
        StringBuffer buffer= new StringBuffer();
        // A bound element prints its node name and the DOM node's hash in hex. An unbound one uses
        // the element type's name, so elementType must be set.
        if (node != null) {
            buffer.append(node.getNodeName()).append('@');
            buffer.append(Integer.toString(node.hashCode(), 16));
        }
        else {
            buffer.append(elementType.getName()).append('@');
            buffer.append(Integer.toString(hashCode(), 16));
        }
        return buffer.toString();
    }
    

    public String getDescription() {
        return null;
    }    

    /**
     * Ignores the argument; the type changes only through bindElementType.
     */
    public void setDSMType(DSMElementType type) {
    }    


	/**
	 * Get value of this DSM instance.
	 * @return the Object value.
	 */
	public Object getValue() throws DSMException {
        return null;
    }

	/**
	 * Gets multiple values for this DSM instance.
	 * @return An array of Object values.
	 */
	public Object[] getValues() throws DSMException {
        return null;
    }


	/**
	 * Get value of this DSM instance, represented as string.
	 * @return the string value. 
	 */
	public   String getStringValue() throws DSMException {
        return null;
    }


	/**
	 * Get DSMAttribute by specified name.
	 * @param name The DSMAttribute name.
	 * @param driver The DSMDriver context.
	 * @return The DSMAttribute, or null if no such DSMAttribute
	 * is available.
	 */
    public  DSMAttr getAttr(String name, DSMDriver driver) {
        return null;
    }

	/**
	 * Check if this DSM instance contains a DSMAttr named
	 * by the specified attribute name.
	 * @param name The attribute name.
	 * @param driver The DSMDriver context.
	 * @return True if the DSM instance contains an attribute by that name, otherwise false.
	 */
    public  boolean hasAttr(String name, DSMDriver driver) {
        return false;
    }


	/**
	 * Convienience method to get the value of a specified DSMAttr directly.
	 * @param name The DSMAttr name.
	 * @param driver The DSMDriver context.
	 * @return The value of specified attribute, or null if no such attribute
	 * is available.
	 */
    public Object getAttributeValue(String name, DSMDriver driver) {
        return null;
    }

	/**
	 * Convienience method to get all values of specified similarly
     * named attributes as an array.
	 * @param name The DSMAttr name.
	 * @param driver The DSMDriver context.
	 * @return The array of values, or null if no such 
     * attributes are available.
	 */
    public Object[] getAttrValues(String name, DSMDriver driver) {
        return null;
    }
    
	/**
	 * Returns all DSMAttrs associated with this 
	 * DSM instance.
	 * @return Enumeration of DSMAttrs; empty if there are
     * no DSMAttrs associated with this DSM instance.
	 */
	public Enumeration getChildren() {
        // Returns the shared empty enumeration rather than null.
        return ByteArrayUtil.EMPTY_ENUMERATION;
    }    
    

    
    /*
     * Normalizes the specified string. Returned unchanged here.
     */
    public String normalize(String value) {
        return value;
    }

    
    @Override
    public boolean isModified() {
        return false;
    }
    
    
    /**
     * Writes this DSM element to specified stream.
     * Does nothing here.
     */
    public void writeTo(OutputStream out, String encoding) {
    }

    /**
     * Ignored
     */
    public void setFormat(GenerationContext fmt) {
    }

    @Override
    public Image getIcon() {
        return null;
    }

    @Override
    public Image getBigIcon() {
        return null;
    }
}
