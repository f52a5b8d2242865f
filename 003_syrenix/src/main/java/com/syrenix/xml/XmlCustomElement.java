/*
 * Pooled custom element of an XML model. obtain pops an instance from XmlDSM.customElementPool or
 * builds a new one. bind then attaches it to an XmlDSM and copies that model's type settings and
 * their "#CUSTOM" element type. reset clears those fields and pushes the instance back onto the
 * pool. The resolve methods read, put and remove entries in the inherited attributes map keyed by
 * URI, and the map is created only when a value is first stored.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;

import java.util.HashMap;

import org.w3c.dom.Node;

public final  class XmlCustomElement extends CustomDSMElement
        implements XmlSchemaNode {
    
    private XmlDSM dsm;
    private XmlDsmType dsmType;
    private XmlElementType elementType;
    
    private XmlCustomElement() {
    }
    
    /**
     * Must run after obtain and before getQName, which dereferences elementType and fails while it
     * is null.
     */
    void bind(XmlDSM dsm) {
        this.dsm = dsm;
        dsmType = dsm.settings;
        elementType = dsmType.customType;
    }
    
    static XmlCustomElement obtain() {
        XmlCustomElement cv = (XmlCustomElement)XmlDSM.customElementPool.pop();
        return cv != null ? cv : new XmlCustomElement();
    }
    
    /**
     * After this call the instance sits in the pool, so a caller that still holds it would share
     * it with the next obtain.
     */
    public  void reset() {
        super.reset();
        dsm = null;
        dsmType = null;
        elementType = null;
        XmlDSM.customElementPool.push(this);
    }
    
    public Node getDomNode() {
        return null;
    }
    
    public QName getQName() {
        return elementType.qName;
    }
    
    public String getLocalName() {
        return null; 
    }
    
    public String getNamespaceUri() {
        return null; 
    }
    
    public DSM getDSM() {
        return dsm;
    }
    
    public XmlDsmType getXmlType() {
        return dsmType;
    }
    
    public DomDocumentNode getNodeTypes() {
        return null;
    }
    
    public  DSMElementType getElementType() {
        return elementType;
    }
    
    public XmlElementType getNameInfo() {
        return elementType;
    }
    
    public  Boolean getNillable() {
        return Boolean.TRUE; 
    }
    
    public  String getStringValue() {
        return value != null ? value.toString() : null;
    }
    
    /**
     * True whenever the key is present, even if it maps to null.
     */
    public  boolean isSpecialValue(String uri) {
        return attributes != null && attributes.containsKey(uri);
    }
    
    public  String resolveUri(String uri) {
        Object value = attributes != null ? attributes.get(uri) : null;
        return value != null ? value.toString() : null;
    }
    
    public  String resolveValue(String uri, String value) {
        if (attributes == null) {
            attributes = new HashMap();
        }
        Object old = attributes.put(uri, value);
        return old != null ? old.toString() : null;
    }
    
    public  String resolveInterface(String uri) {
        if (attributes == null) {
            return null;
        }
        String value = (String)attributes.get(uri);
        attributes.remove(uri);
        return value;
    }
    
}
