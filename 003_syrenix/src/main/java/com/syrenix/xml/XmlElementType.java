/*
 * Describes one schema element type: its names, its declared child elements and attributes, and
 * the parent type it inherits from. Types are built with their own declarations and linked through
 * setParent. resolve must run before getChildElement or getAttribute, since it builds their lookup
 * maps, settles the full and display names and registers derived types in ancestors' derivedByName
 * maps. A type's resolve resolves its parent first and takes effect at most once per type.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

public class XmlElementType extends SchemaType implements DSMElementType {

    QName qName;
    private String localName;
    //the name used to distinguish types with the same local name
    private String fullName;
    //the name used for displaying
    private String displayName = null;
    //whether a full name different from the local name was given
    boolean renamed = false;
    //whether the local name is used as full name when resolving
    boolean simpleName = true;
    //whether it's an inline type
    boolean inline = false;
    //derived types by name; created only if the type is an inline type
    HashMap derivedByName = null;
    //whether it's builtin
    boolean isBuiltin = false;
    /**
     * Stays -1 unless the builtin constructor that takes a code sets it.
     */
    int code = -1;
    boolean mixed = true;

    //the parent type from which children and attributes are inherited
    XmlElementType parent = null;
    //how children and attributes are inherited from the parent (see resolve)
    private int parentIndex;

    /**
     * Holds the type's own child declarations keyed by QName; resolve may remove entries that are
     * the very objects the parent holds.
     */
    private HashMap childElements = new HashMap();

    /**
     * Serves as the lookup map for getChildElement; it is null until resolve, then either
     * childElements itself or a merged copy.
     */
    private HashMap resolvedChildren = null;

    /**
     * Set by resolve to whether the resolved children contain the schema's any-name key.
     */
    boolean resolved = false;

    private HashMap attributes = new HashMap();
    private HashMap resolvedAttributes = null;
    /**
     * Holds the QName of the most recently added attribute of kind 10, or null.
     */
    private QName idName = null;

    private XmlElement contentType = null;
    /**
     * Created by resolve for types that are neither builtin nor inline; otherwise it stays null.
     */
    ValueConverter typeInfo = null;

    /**
     * A null full name, or one equal to the local name, gives a plain type whose display name is
     * the local name. A different full name marks the type renamed and leaves displayName null
     * until resolve computes it.
     */
    public XmlElementType(QName name, String fullName, boolean inline) {
        qName = name;

        localName = name.qualifiedName;
        if (fullName == null || fullName.equals(localName)) {
            this.fullName = localName;
            displayName = localName;
        } else {
            this.fullName = fullName;
            renamed = true;
        }
        this.inline = inline;
        if (inline) derivedByName = new HashMap();
    }

    public XmlElementType(QName name) {
        qName = name;
        displayName = fullName = localName = name.qualifiedName;
        this.inline = false;
    }

    /**
     * Builtin types get no display name, so getTitle falls back to the full name for them.
     */
    public XmlElementType(String localName, int code, int kind) {
        qName = new QName(localName);
        this.localName = localName;
        this.fullName = localName;
        this.code = code;
        this.kind = kind;
        isBuiltin = true;
    }

    public XmlElementType(String localName) {
        qName = new QName(localName);
        this.localName = localName;
        this.fullName = localName;
        isBuiltin = true;
    }

    final QName getQName() {
        return qName;
    }

    /**
     * Set on entry to resolve and never cleared, so a type resolves once and a parent chain that
     * loops back cannot recurse endlessly.
     */
    private boolean resolving = false;

    /**
     * Copies the parent's SchemaType state before linking the parent. parentIndex 0 inherits
     * children and attributes, 1 only reuses matching attribute objects, and other values inherit
     * nothing.
     */
    final void setParent(XmlElementType parent, int parentIndex) {
        super.copyFrom(parent);
        this.parent = parent;
        this.parentIndex = parentIndex;
    }

    /**
     * Starts above this type, so a type never counts as its own descendant.
     */
    final boolean isDescendantOf(XmlElementType anc) {
        for (XmlElementType tmp = parent; tmp != null; tmp = tmp.parent) {
            if (tmp == anc) return true;
        }
        return false;
    }

    /**
     * Created once on first use and shared afterwards.
     */
    final XmlElement getContent() {
        if (contentType == null) {
            contentType = new XmlElement(this);
        }
        return contentType;
    }

    final HashMap getChildElements() {
        return childElements;
    }

    final void setChildElements(HashMap childElements) {
        this.childElements = childElements;
    }

    final XmlElement getChildElement(QName name) {
        return (XmlElement) resolvedChildren.get(name);
    }

    /**
     * Replaces any earlier attribute with the same QName. Non-builtin types also give the
     * attribute its own type object via createType.
     */
    final void addAttribute(SchemaLeafType attr) {
        attributes.put(attr.getQName(), attr);
        if (attr.getKind() == 10) {
            idName = attr.getQName();
        }
        if (!isBuiltin) {
            attr.child = attr.createType();
        }
    }

    final SchemaLeafType getAttribute(QName name) {
        return (SchemaLeafType) resolvedAttributes.get(name);
    }

    final QName getIdName() {
        return idName;
    }

    /**
     * elements maps full-name segments to types; the segments inspected by the scan below must be
     * keys there.
     */
    final void resolve(XmlDsmType dsm, HashMap elements) {
        if (resolving) return;
        resolving = true;
        // A renamed type whose simpleName is set falls back to its local name for both full and
        // display name.
        if (renamed) {
            if (simpleName) {
                fullName = localName;
                displayName = localName;
            } else {
                StringBuffer buf = new StringBuffer();
                // Example: full name a$b$c with local name c splits into a, b, c. If b's type is
                // simpleName the scan stops at index 1, giving full name b$c and display name c
                // (in b). Otherwise it runs down to 0, giving a$b$c and, when a is a key of
                // elements, c (in b in a).
                if (fullName.indexOf('$') > 0) {
                    Vector vec = StringUtils.splitOnCharTrimmed(fullName, '$');
                    int last = vec.size() - 1;
                    int firstDerived = last;
                    while (--firstDerived > 0) {
                        if (((XmlElementType) elements.get(vec.get(firstDerived))).simpleName) {
                            break;
                        }
                    }
                    for (int i = firstDerived; i < last; i++) {
                        buf.append((String) vec.get(i)).append('$');
                    }
                    buf.append(localName);
                    fullName = buf.toString();
                    buf.setLength(0);
                    buf.append(localName).append(' ').append('(');

                    for (int i = last; ; ) {
                        buf.append("in ");
                        String s = (String) vec.get(--i);
                        if (i == 0) {
                            // The first segment is formatted by kind: a leading ! names a group,
                            // and a known element is shown as is. Anything else is split at its
                            // first % into a name, the word of, and the rest with % after any
                            // prefix colon, so x%ns:T gives x of ns:%T.
                            if (s.charAt(0) == '!') { //group
                                buf.append("group ");
                                buf.append(s.substring(1));
                            } else if (elements.containsKey(s)) {
                                buf.append(s);
                            } else {
                                int x = s.indexOf('%');
                                buf.append(s.substring(0, x));
                                buf.append(' ').append("of ");
                                s = s.substring(x + 1);
                                x = s.indexOf(':');
                                if (x >= 0) {
                                    buf.append(s.substring(0, x + 1));
                                }
                                buf.append('%');
                                buf.append(s.substring(x + 1));
                            }
                            break;
                        }
                        buf.append(s);
                        if (i == firstDerived) break;
                        buf.append(' ');
                    }
                    buf.append(')');
                    displayName = buf.toString();
                } else {
                    // Without an inner $, the full name is kept and the display name shows what
                    // follows its first %. So t%ns:T with local name t gives t (of ns:%T).
                    buf.append(localName).append(' ').append('(');
                    buf.append("of ");
                    String s = fullName.substring(fullName.indexOf('%') + 1);
                    int x = s.indexOf(':');
                    if (x >= 0) buf.append(s.substring(0, x + 1));
                    buf.append('%');
                    buf.append(s.substring(x + 1));
                    buf.append(')');
                    displayName = buf.toString();
                }
            }
        }

        // Without a parent, or with a mode other than 0, the children lookup map is the
        // declaration map itself.
        resolvedChildren = childElements;
        resolvedAttributes = attributes;
        if (parent != null) {
            // The parent must be resolved first because its lookup maps feed the merge below.
            parent.resolve(dsm, elements);
            HashMap parentChildren = parent.resolvedChildren;
            HashMap parentAttributes = parent.resolvedAttributes;

            switch (parentIndex) {
                case 0:

                    // Drops own children that are the very same objects the parent holds. Then the
                    // parent's entries are copied and own entries override them; this happens only
                    // when the parent has children.
                    if (parentChildren.size() > 0) {
                        for (Iterator it = childElements.values().iterator(); it.hasNext();) {
                            XmlElement elm = (XmlElement) it.next();
                            if (elm.getElementType() instanceof XmlElementType) {
                                XmlElement parentElm = (XmlElement) parentChildren.get(((XmlElementType) elm.getElementType()).qName);
                                if (parentElm == elm) {
                                    it.remove();
                                }
                            }
                        }
                        resolvedChildren = new HashMap(parentChildren.size() + childElements.size());
                        resolvedChildren.putAll(parentChildren);
                        resolvedChildren.putAll(childElements);
                    }
                    if (parentAttributes.size() > 0) {
                        // Removes from the own map any attribute whose value object is identical
                        // to the value of the parent's same-named attribute, before merging.
                        for (Iterator it = attributes.values().iterator(); it.hasNext();) {
                            SchemaLeafType attr = (SchemaLeafType) it.next();
                            SchemaLeafType parentAttr = (SchemaLeafType) parentAttributes.get(attr.getQName());
                            if (parentAttr != null && parentAttr.value == attr.value) {
                                it.remove();
                            }
                        }
                        resolvedAttributes = new HashMap(parentAttributes.size() + attributes.size());
                        resolvedAttributes.putAll(parentAttributes);
                        resolvedAttributes.putAll(attributes);
                    }
                    break;
                case 1:
                    // Mode 1 inherits no children and keeps only the own attribute set. However,
                    // entries whose value matches the parent's are replaced by the parent's
                    // attribute object.
                    if (parentAttributes.size() > 0) {
                        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
                            Map.Entry entry = (Map.Entry) it.next();
                            SchemaLeafType attr = (SchemaLeafType) entry.getValue();
                            SchemaLeafType parentAttr = (SchemaLeafType) parentAttributes.get(attr.getQName());
                            if (parentAttr != null && parentAttr.value == attr.value) {
                                entry.setValue(parentAttr);
                            }
                        }
                    }
                    break;
                case 2:
                    break;
            }
            // Puts this type into each ancestor's derivedByName under its qName. A renamed type
            // does not replace an existing entry, a plain one does, and meeting this type again
            // ends the walk.
            if (!inline) {  //register in the ancestor types
                for (XmlElementType p = parent; p != null; p = p.parent) {
                    if (p == this) break;
                    if (!renamed || !p.derivedByName.containsKey(qName)) {
                        p.derivedByName.put(qName, this);
                    }
                }
            }
        }
        resolved = resolvedChildren.containsKey(dsm.anyName);

        if (!isBuiltin && !inline) {
            typeInfo = createType();
        }
    }

    XmlDocument createNode(DomDocumentNode doc, Node better) throws DSMException {
        return null;
    }

    public final String getName() {
        return localName;
    }

    public final String getFullName() {
        return fullName;
    }

    /**
     * displayName can be null for builtin types, and for a renamed type before resolve.
     */
    public final String getNameFor(boolean schemaFullName) {
        return schemaFullName ? displayName : localName;
    }

    public final String getLocalName() {
        return localName;
    }

    public final String getNamespaceUri() {
        return null;
    }

    /**
     * Returns null without a parent; otherwise one entry carrying the parent and the inheritance
     * mode.
     */
    public final DSMLabeled[] getLabeledValues() {
        DSMLabeled[] ret = null;
        if (parent != null) {
            ret = new DSMLabeled[]{new XmlElementRef(parent, parentIndex)};
        }
        return ret;
    }

    /**
     * Built from the own declaration map rather than the resolved one, so after mode 0 resolution,
     * children identical to the parent's are absent.
     */
    public final DSMFacet[] getFacets() {
        return (DSMFacet[]) childElements.values().toArray(new DSMFacet[childElements.size()]);
    }

    public final DSMElementAttribute[] getAttributeDefs() {
        return (DSMElementAttribute[]) attributes.values().toArray(new DSMElementAttribute[attributes.size()]);
    }

    /**
     * An inline type accepts references whose name type lies strictly below it in the parent
     * chain. Any other type accepts only references whose name type is itself. The reference must
     * be an XmlSchemaNode.
     */
    public final boolean isValidFor(DSMElement ref) {
        XmlElementType qn = ((XmlSchemaNode) ref).getNameInfo();
        if (inline) {
            return qn != null && qn.isDescendantOf(this);
        }
        return qn == this;
    }

    public final boolean isContainer() {
        return renamed;
    }

    public final boolean isValueType() {
        return inline;
    }

    public final String getTypeName() {
        return null;
    }

    public final String getDefaultValue2() {
        return null;
    }

    public final String getOwnerValue() {
        return null;
    }

    private GOMElementType gomType = null;

    public final void setGeneratorType(GOMElementType gomType) {
        this.gomType = gomType;
    }

    public final GOMElementType getGeneratorType() {
        return gomType;
    }

    /**
     * The element name of the type (its local, possibly prefixed, name).
     */
    public final String getIdentifier() {
        return localName;
    }

    /**
     * The full name, which tells apart types with the same local name; base and child entries
     * name their types by it.
     */
    public final String getDisplayName() {
        return fullName;
    }

    /**
     * The title: the display name built by resolve, else the full name.
     */
    public final String getTitle() {
        return displayName != null ? displayName : fullName;
    }

    /**
     * The schema annotations collected for this type.
     */
    public final String getDocumentation() {
        return getText();
    }

    /**
     * The local name when the type was renamed to a distinct full name, else null.
     */
    public final String getAlias() {
        return renamed ? localName : null;
    }

    /**
     * The filter expression of the type; a schema type has none, it matches by name.
     */
    public final String getPrefix() {
        return null;
    }
}
