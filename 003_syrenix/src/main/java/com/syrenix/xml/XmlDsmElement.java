/*
 * Wraps a DOM node as a DSM element and ties it to an XmlDSM model, that model's settings (the
 * type table), a DomDocumentNode state and, optionally, an XmlElementType. The bind methods fill
 * these in a chain (model, then state, then node), bindType adds the type, and reset clears them
 * again unless the instance is marked pooled. The child queries walk the node's DOM children,
 * while getParent, getChildByType and findFirstChild walk its ancestors; matches become
 * XmlElementNode wrappers from XmlElementNode.obtain(), or nodes built by the type that typeByCode
 * registers for a DOM node-type code. Named types match by qualified name, either directly or
 * through an inline type's derivedByName map, and are then checked against the declaring type's
 * child-element entry, its resolved flag and the renamed flag. countByType and countByTypes apply
 * the same name and declaration rules but count instead of building wrappers.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Most XmlSchemaNode and XmlNodeContext accessors here give fixed answers (null, false or an empty
 * enumeration); the real work is in the child, count and ancestor queries further down.
 */
public abstract class XmlDsmElement
    implements XmlSchemaNode, XmlNodeContext {

    /**
     * Every bind path ends here, and typeTable is taken from the model's settings so that the two
     * are set together.
     */
    final void bindDocument(XmlDSM dsm) {
        this.dsm = dsm;
        this.typeTable = dsm.settings;
    }

    /**
     * state must be non-null, because its dsm is read before the state itself is stored.
     */
    final void bindState(DomDocumentNode state) {
        bindDocument(state.dsm);
        this.state = state;
    }

    /**
     * Sets model, state and DOM node but leaves elementType and elementName untouched; a typed
     * wrapper also needs bindType or one of the init methods.
     */
    final void bind(DomDocumentNode state, Node node) {
        bindState(state);
        this.node = node;
    }

    /**
     * With pooled set, this returns at once and keeps every binding. Otherwise it clears model,
     * state, node, type and the cached view. elementName keeps its QName object, and the scans
     * below pass that object to initQNameFromNode on reused wrappers.
     */
    public void reset() {
        if(pooled) return;
        this.dsm = null;
        this.typeTable = null;
        this.state = null;
        this.node = null;
        this.elementType = null;
        cachedView = null;
    }

    /**
     * Name and type both come from one XmlElementType, so getQName then returns the type's own
     * qName object.
     */
    void bindType(XmlElementType type) {
        this.elementName = type.qName;
        this.elementType = type;
    }

    public final XmlElementType getNameInfo() {
        return this.elementType;
    }

    public final Node getDomNode() {
        return this.node;
    }

    //-----------------------------------------------------------

    public final String getNamespaceUri() {
        // Null before bindState has run; otherwise the state resolves the default namespace for
        // the bound node.
        return state != null ? state.lookupDefaultNamespace(node) : null;
    }

    public final QName getQName() {
        return elementName;
    }

    //-----------------------------------------------------------

    public final XmlDSM getSettings() {
        return this.dsm;
    }

    public final XmlDsmType getXmlType() {
        return this.typeTable;
    }

    public final DomDocumentNode getNodeTypes() {
        return this.state;
    }

    /**
     * An element acts as its own owner context.
     */
    public XmlDsmElement getOwner() {
        return this;
    }

    //-----------------------------------------------------------

    public boolean isSpecialValue(String specKey) {
        // The context callbacks in this group all have fixed answers in this class: no special
        // keys, and null for URI, value and interface resolution.
        return false;
    }

    public String resolveUri(String uri) {
        return null;
    }

    public String resolveValue(String expression, String valueSpecial) throws DSMException {
        return null;
    }

    public String resolveInterface(String referenceType) throws DSMException {
        return null;
    }

    //-----------------------------------------------------------

    public final DSM getDSM() {
        return dsm;
    }

    /**
     * The argument is ignored; within this class, elementType is set only by bindType and cleared
     * by reset.
     */
    public final void setElementType(DSMElementType type) {
    }

    public final DSMElementType getElementType() {
        return elementType;
    }

    //-----------------------------------------------------------

    public Enumeration findElements(Object[] nameC, GOMElementType itf) {
        // Returns null rather than an empty enumeration, so a caller has to test for it.
        return null;
    }

    /**
     * Lists the namespace bindings first, then each DOM child in document order. Element children
     * become new XmlElementNode wrappers; other children are built by the XmlElementType
     * registered for their node-type code.
     */
    public Enumeration getChildren() throws DSMException {
        Vector resList = null;
        // Bindings are read only when the settings define a namespace type and the state holds an
        // entry for this node.
        if (typeTable.namespaceType != null) {
            if (state.elementBindings.containsKey(node)) {
                // The list is cloned so that appending the DOM children below never changes the
                // Vector stored in state.elementBindings.
                resList = (Vector) ((Vector) state.elementBindings.get(node)).clone();
            }
        }
        // typeByCode is indexed by DOM node-type code. A code outside the array or with a null
        // entry is skipped, and so is a child whose createNode yields null.
        XmlElementType[] allDsmTypes = typeTable.typeByCode;
        int typeCount = allDsmTypes.length;
        XmlDocument child;
        for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            short code = childNode.getNodeType();
            if (code == Node.ELEMENT_NODE) {
                XmlElementNode resultNode = XmlElementNode.obtain();
                // Every element child is wrapped, whatever its name, and this element's type is
                // handed to the wrapper along with the child.
                resultNode.initWithTypeAndElement(state, elementType, (Element) childNode);
                if (resList == null) resList = new Vector();
                resList.add(resultNode);
            } else if (code >= 0 && code < typeCount) {
                XmlElementType eet = allDsmTypes[code];
                if (eet != null) {
                    child = eet.createNode(state, childNode);
                    if (child != null) {
                        if (resList == null) resList = new Vector();
                        resList.add(child);
                    }
                }
            }
        }
        // An empty result is the shared EMPTY_ENUMERATION, so no Vector is created.
        return resList != null ? resList.elements() : ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Returns the children that match one type. A builtin type with a code of 0 or more matches by
     * DOM node type, the namespace type yields the stored bindings, and any other builtin type
     * with a negative code yields nothing. Named types match element children by name.
     */
    public Enumeration getChildrenByType(GOMElementType itf) throws DSMException {
        Vector v = new Vector();
        XmlElementType xet = (XmlElementType) itf.getDSMElementType();
        if (xet.isBuiltin) {
            if (xet.code >= 0) {
                int code = xet.code;
                XmlDocument child;
                for (Node childNode = node.getFirstChild();
                     childNode != null; childNode = childNode.getNextSibling()) {
                    if (childNode.getNodeType() == code) {
                        // No text filtering happens here: every child of the matching node type
                        // goes to createNode, and only null results are dropped.
                        child = xet.createNode(state, childNode);
                        if (child != null) {
                            v.add(child);
                        }
                    }
                }
            } else if ((xet == typeTable.namespaceType) &&
                state.elementBindings.containsKey(node)) {
                // addAll copies the binding references into v, so the stored Vector is not
                // changed.
                v.addAll((Vector) state.elementBindings.get(node));
            }
        } else {
            XmlElementNode resultNode = null;
            XmlElement e;
            // The declaring type is this element's own type, but only when that type is a named
            // type. A builtin or missing type leaves binding null, and then only the renamed flag
            // decides.
            XmlElementType binding = (this.elementType != null &&
                !this.elementType.isBuiltin) ? this.elementType : null;
            // An inline type matches through derivedByName: the child's qualified name selects the
            // derived type. A child named b, for example, is taken only if derivedByName has an
            // entry for b.
            if (xet.inline) {
                HashMap derivedTypes = xet.derivedByName;
                XmlElementType detType;
                for (Node childNode = node.getFirstChild();
                     childNode != null; childNode = childNode.getNextSibling()) {
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        // One pooled wrapper is taken lazily and reused across children that do
                        // not match. It becomes null only after it is added to v, so at most one
                        // spare wrapper exists at any time.
                        if (resultNode == null) {
                            resultNode = XmlElementNode.obtain();
                        }
                        // The wrapper's own elementName is passed to initQNameFromNode, and the
                        // getChildElement lookup below reads that same field.
                        QName name = typeTable.initQNameFromNode(resultNode.elementName, childNode);
                        detType = (XmlElementType) derivedTypes.get(name);
                        if (detType != null) {
                            if (binding != null) {
                                // When the declaring type lists a child element under this name,
                                // the declared type must be the derived type or descend from the
                                // requested type. Otherwise the child is skipped even though its
                                // name matched.
                                e = binding.getChildElement(resultNode.elementName);
                                if (e != null) {
                                    XmlElementType bt = e.getXmlType();
                                    if (bt == detType || bt.isDescendantOf(xet)) {
                                        resultNode.initWithBinding(state, (Element) childNode, e);
                                        v.add(resultNode);
                                        resultNode = null;
                                    }
                                } else {
                                    // With no declaration for the name, the child is still
                                    // accepted if the declaring type is resolved and the derived
                                    // type is not renamed.
                                    if (binding.resolved && !detType.renamed) {
                                        resultNode.initWithType(state, (Element) childNode, detType);
                                        v.add(resultNode);
                                        resultNode = null;
                                    }
                                }
                            } else if (!detType.renamed) {
                                resultNode.initWithType(state, (Element) childNode, detType);
                                v.add(resultNode);
                                resultNode = null;
                            }
                        }
                    }
                }
            } else {
                // A plain named type matches only children whose qualified name equals its qName.
                // A declared child element must have exactly this type, and descendants are not
                // accepted on this path.
                QName name = xet.qName;
                boolean noRename = !xet.renamed;
                for (Node childNode = node.getFirstChild();
                     childNode != null; childNode = childNode.getNextSibling()) {
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (resultNode == null) {
                            resultNode = XmlElementNode.obtain();
                        }
                        if (name.equals(typeTable.initQNameFromNode(resultNode.elementName, childNode))) {
                            if (binding != null) {
                                e = binding.getChildElement(resultNode.elementName);
                                if (e != null) {
                                    if (e.getXmlType() == xet) {
                                        resultNode.initWithBinding(state, (Element) childNode, e);
                                        v.add(resultNode);
                                        resultNode = null;
                                    }
                                } else {
                                    if (binding.resolved && noRename) {
                                        resultNode.initWithType(state, (Element) childNode, xet);
                                        v.add(resultNode);
                                        resultNode = null;
                                    }
                                }
                            } else if (noRename) {
                                resultNode.initWithType(state, (Element) childNode, xet);
                                v.add(resultNode);
                                resultNode = null;
                            }
                        }
                    }
                }
            }
            // A spare wrapper that never matched goes back through reset.
            if (resultNode != null) resultNode.reset();
        }
        return v.elements();
    }

    /**
     * Builds one list for several types: namespace bindings first, then DOM children in document
     * order. Each child is added at most once, for the first requested type that accepts it.
     */
    public Enumeration getChildrenByTypes(GOMElementType[] types) throws DSMException {
        Vector v = new Vector();

        XmlElementType[] builtinTypes = null;
        XmlElementType[] namedTypes = null;

        int builtinTypeCount = 0;
        int namedTypeCount = 0;
        int cnt = types.length;
        XmlElementType et;
        // Filled from the end of types, so namedTypes and builtinTypes hold the types in reverse.
        // The downward scans below therefore visit them in the order given. For types = [A, B, C],
        // namedTypes is [C, B, A], and the scan starts at index 2, with A.
        for (int i = cnt; --i >= 0;) {
            et = (XmlElementType) types[i].getDSMElementType();
            if (et.isBuiltin) {
                // Namespace bindings are added here, once for each time the namespace type appears
                // in types, and that type is kept out of builtinTypes.
                if (et == typeTable.namespaceType) {
                    if (state.elementBindings.containsKey(node)) {
                        v.addAll((Vector) state.elementBindings.get(node));
                    }
                } else {
                    // Each array is sized to the full count because the split is known only after
                    // the loop; only the first builtinTypeCount or namedTypeCount entries are
                    // used.
                    if (builtinTypes == null) builtinTypes = new XmlElementType[cnt];
                    builtinTypes[builtinTypeCount++] = et;
                }
            } else {
                if (namedTypes == null) namedTypes = new XmlElementType[cnt];
                namedTypes[namedTypeCount++] = et;
            }
        }

        // The declaring type is taken only when this element has a named type, as in
        // getChildrenByType.
        XmlElementType binding = (this.elementType != null &&
            !this.elementType.isBuiltin) ? this.elementType : null;
        XmlElementType detType;
        XmlElement e;
        XmlElementNode resultNode = null;
        Node childNode;
        for (childNode = node.getFirstChild();
             childNode != null; childNode = childNode.getNextSibling()) {
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                // With no named types requested, no element child can match. Non-element children
                // are matched against the requested builtin types below.
                if (namedTypeCount == 0) continue;

                if (resultNode == null) {
                    resultNode = XmlElementNode.obtain();
                }
                QName name = typeTable.initQNameFromNode(resultNode.elementName, childNode);
                detType = null;
                // the index of the matched type is kept; further checks go on from it downwards
                int i;
                for (i = namedTypeCount; --i >= 0;) {
                    XmlElementType namedType = namedTypes[i];
                    if (namedType.inline) {
                        detType = (XmlElementType) namedType.derivedByName.get(name);
                        if (detType != null) break;
                    } else {
                        if (name.equals(namedType.qName)) {
                            detType = namedType;
                            break;
                        }
                    }
                }
                // No requested type has this name, so the child is skipped and the wrapper is kept
                // for the next one.
                if (detType == null) continue;

                if (binding != null) {
                    e = binding.getChildElement(name);
                    if (e != null) {
                        XmlElementType bt = e.getXmlType();
                        // If the declared type equals detType, the child is accepted at once with
                        // its declaration.
                        if (bt == detType) {
                            resultNode.initWithBinding(state, (Element) childNode, e);
                            v.add(resultNode);
                            resultNode = null;
                            continue;
                        }
                        boolean matchFound = false;
                        XmlElementType namedType;
                        // Otherwise the scan resumes at index i, so the type that matched by name
                        // and every later type in types order are tried against the declared type:
                        // inline types accept any descendant, and plain types need identity. For
                        // types = [A, B], with the name matched through A and B as the declared
                        // type, A fails, B is identical, and the child is accepted.
                        for (; i >= 0; i--) {
                            namedType = namedTypes[i];
                            if (namedType.inline ? bt.isDescendantOf(namedType) : (bt == namedType)) {
                                matchFound = true;
                                break;
                            }
                        }
                        if (matchFound) {
                            resultNode.initWithBinding(state, (Element) childNode, e);
                            v.add(resultNode);
                            resultNode = null;
                        }
                        // A declared child whose type fits none of the requested types is dropped,
                        // and the renamed checks below do not run for it.
                        continue;
                    } else if (!binding.resolved) {
                        continue;
                    }
                }

                // A renamed match with simpleName set is dropped. Otherwise the types after it in
                // types order are searched (--i skips the one already tried) for a non-renamed
                // type of this name, which then replaces detType. For [A, B] where A's entry is
                // renamed and B's is not, B is used.
                if (detType.renamed) {
                    if (detType.simpleName) continue;
                    XmlElementType namedType;
                    boolean match = false;
                    while (--i >= 0) {
                        namedType = namedTypes[i];
                        if (namedType.inline) {
                            XmlElementType derivedType = (XmlElementType) namedType.derivedByName.get(name);
                            if (derivedType != null) {
                                if (!derivedType.renamed) {
                                    detType = derivedType;
                                    match = true;
                                    break;
                                }
                            }
                        } else if (name.equals(namedType.qName)) {
                            if (!namedType.renamed) {
                                detType = namedType;
                                match = true;
                                break;
                            }
                        }
                    }
                    if (!match) continue;
                }

                resultNode.initWithType(state, (Element) childNode, detType);
                v.add(resultNode);
                resultNode = null;
            } else if (builtinTypeCount > 0) {
                XmlElementType bet;
                for (int i = builtinTypeCount; --i >= 0;) {
                    bet = builtinTypes[i];
                    if (childNode.getNodeType() == bet.code) {
                        XmlDocument child = bet.createNode(state, childNode);
                        if (child != null) {
                            v.add(child);
                            break;
                        }
                    }
                }
            }
        }
        // The wrapper left over from the last element child that did not match is reset.
        if (resultNode != null) resultNode.reset();
        return v.elements();
    }

    /**
     * Counts the bindings plus the DOM children without building any nodes: every element child,
     * every text child with data when the settings have a text type, and any other child whose
     * code has a non-null typeByCode entry.
     */
    public int getChildCount() throws DSMException {
        int count = 0;
        if (typeTable.namespaceType != null) {
            if (state.elementBindings.containsKey(node)) {
                count += ((Vector) state.elementBindings.get(node)).size();
            }
        }
        XmlElementType textType = typeTable.textType;
        XmlElementType[] allDsmTypes = typeTable.typeByCode;
        int typeCount = allDsmTypes.length;
        for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            short code = childNode.getNodeType();
            switch (code) {
                case Node.ELEMENT_NODE:
                    count++;
                    break;
                // Text nodes are not looked up in typeByCode here; a text node with zero-length
                // data is not counted.
                case Node.TEXT_NODE:
                    if (textType != null) {
                        try {
                            String str = ((Text) childNode).getData();
                            if (str != null && str.length() > 0) count++;
                        } catch (DOMException ex) {
                            throw new DSMException(ex.toString());
                        }
                    }
                    break;
                default:
                    if (code >= 0 && code < typeCount) {
                        XmlElementType eet = allDsmTypes[code];
                        if (eet != null) {
                            count++;
                        }
                    }
            }
        }
        return count;
    }

    /**
     * Uses the name, declaration, resolved and renamed rules of getChildrenByType but only counts.
     * null is passed to initQNameFromNode because no wrapper field is involved.
     */
    public int countByType(GOMElementType itf) throws DSMException {
        int count = 0;
        XmlElementType xet = (XmlElementType) itf.getDSMElementType();
        if (xet.isBuiltin) {
            if (xet.code >= 0) {
                int code = xet.code;
                // Text children are counted only when their data is non-empty; for any other
                // builtin code, every child of that node type counts and createNode is not called.
                if (code == Node.TEXT_NODE) {
                    for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
                        if (childNode.getNodeType() == Node.TEXT_NODE) {
                            try {
                                String str = ((Text) childNode).getData();
                                if (str != null && str.length() > 0) {
                                    count++;
                                }
                            } catch (DOMException ex) {
                                throw new DSMException(ex.toString());
                            }
                        }
                    }
                } else {
                    for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
                        if (childNode.getNodeType() == code) {
                            count++;
                        }
                    }
                }
            } else if (xet == typeTable.namespaceType) {
                // The namespace type counts the stored bindings for this node, or nothing if the
                // node has no entry.
                Vector v = (Vector) state.elementBindings.get(node);
                if (v != null) count += v.size();
            }
        } else {
            XmlElementType binding = (this.elementType != null &&
                !this.elementType.isBuiltin) ? this.elementType : null;
            XmlElement e;
            if (xet.inline) {
                HashMap derivedTypes = xet.derivedByName;
                XmlElementType detType;
                for (Node childNode = node.getFirstChild();
                     childNode != null; childNode = childNode.getNextSibling()) {
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        QName name = typeTable.initQNameFromNode(null, childNode);
                        detType = (XmlElementType) derivedTypes.get(name);
                        if (detType != null) {
                            if (binding != null) {
                                // The lookup uses the name returned above, because there is no
                                // wrapper here to hold it.
                                e = binding.getChildElement(name);
                                if (e != null) {
                                    XmlElementType bt = e.getXmlType();
                                    if (bt == detType || bt.isDescendantOf(xet)) {
                                        count++;
                                    }
                                } else {
                                    if (binding.resolved && !detType.renamed) {
                                        count++;
                                    }
                                }
                            } else if (!detType.renamed) {
                                count++;
                            }
                        }
                    }
                }
            } else {
                QName name = xet.qName;
                boolean noRename = !xet.renamed;
                for (Node childNode = node.getFirstChild();
                     childNode != null; childNode = childNode.getNextSibling()) {
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (name.equals(typeTable.initQNameFromNode(null, childNode))) {
                            if (binding != null) {
                                e = binding.getChildElement(name);
                                if (e != null) {
                                    if (e.getXmlType() == xet) {
                                        count++;
                                    }
                                } else {
                                    if (binding.resolved && noRename) {
                                        count++;
                                    }
                                }
                            } else if (noRename) {
                                count++;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts children matching any of types without creating wrappers. Namespace bindings are added
     * once, before the walk.
     */
    public int countByTypes(GOMElementType[] types) throws DSMException {
        int count = 0;

        XmlElementType[] builtinTypes = null;
        XmlElementType[] namedTypes = null;

        int builtinTypeCount = 0;
        int namedTypeCount = 0;
        int cnt = types.length;
        XmlElementType et;
        XmlElementType detType;
        XmlElement e;
        // The split is the same as in getChildrenByTypes: types are stored in reverse so that
        // downward scans follow types order. Namespace bindings are counted here, once for each
        // time the type appears.
        for (int i = cnt; --i >= 0;) {
            et = (XmlElementType) types[i].getDSMElementType();
            if (et.isBuiltin) {
                if (et == typeTable.namespaceType) {
                    Vector v = (Vector) state.elementBindings.get(node);
                    if (v != null) count += v.size();
                } else {
                    if (builtinTypes == null) builtinTypes = new XmlElementType[cnt];
                    builtinTypes[builtinTypeCount++] = et;
                }
            } else {
                if (namedTypes == null) namedTypes = new XmlElementType[cnt];
                namedTypes[namedTypeCount++] = et;
            }
        }

        XmlElementType binding = (this.elementType != null &&
            !this.elementType.isBuiltin) ? this.elementType : null;
        for (Node childNode = node.getFirstChild();
             childNode != null; childNode = childNode.getNextSibling()) {
            short code = childNode.getNodeType();
            if (code == Node.ELEMENT_NODE) {
                // Element children are counted only against named types.
                if (namedTypeCount == 0) continue;

                QName name = typeTable.initQNameFromNode(null, childNode);

                detType = null;
                // the index of the matched type is kept; further checks go on from it downwards
                int i;
                for (i = namedTypeCount; --i >= 0;) {
                    et = namedTypes[i];
                    if (et.inline) {
                        detType = (XmlElementType) et.derivedByName.get(name);
                        if (detType != null) break;
                    } else {
                        if (name.equals(et.qName)) {
                            detType = et;
                            break;
                        }
                    }
                }
                if (detType == null) continue;

                if (binding != null) {
                    e = binding.getChildElement(name);
                    if (e != null) {
                        XmlElementType bt = e.getXmlType();
                        // The declaration rules are the same as in getChildrenByTypes: an exact
                        // match counts; otherwise the scan resumes at i, looking for an inline
                        // ancestor type or an identical plain type.
                        if (bt == detType) {
                            count++;
                            continue;
                        }
                        boolean matchFound = false;
                        XmlElementType namedType;
                        for (; i >= 0; i--) {
                            namedType = namedTypes[i];
                            if (namedType.inline ? bt.isDescendantOf(namedType) : (bt == namedType)) {
                                matchFound = true;
                                break;
                            }
                        }
                        if (matchFound) {
                            count++;
                        }
                        // A declared child that fits no requested type is not counted.
                        continue;
                    } else if (!binding.resolved) {
                        continue;
                    }
                }

                // A renamed match with simpleName set is not counted; otherwise a later type in
                // types order with this name that is not renamed must exist for the child to
                // count.
                if (detType.renamed) {
                    if (detType.simpleName) continue;
                    XmlElementType namedType;
                    boolean match = false;
                    while (--i >= 0) {
                        namedType = namedTypes[i];
                        if (namedType.inline) {
                            XmlElementType derivedType = (XmlElementType) namedType.derivedByName.get(name);
                            if (derivedType != null) {
                                if (!derivedType.renamed) {
                                    detType = derivedType;
                                    match = true;
                                    break;
                                }
                            }
                        } else if (name.equals(namedType.qName)) {
                            if (!namedType.renamed) {
                                detType = namedType;
                                match = true;
                                break;
                            }
                        }
                    }
                    if (!match) continue;
                }

                count++;
            } else {
                // A non-element child counts once, for the first requested builtin type with its
                // node type code. The break keeps duplicates in types from counting it twice.
                if (builtinTypeCount <= 0) continue;
                for (int i = builtinTypeCount; --i >= 0;) {
                    et = builtinTypes[i];
                    if (code == et.code) {
                        if(code == Node.TEXT_NODE) {
                            try {
                                String str = ((Text) childNode).getData();
                                // A zero-length text node is skipped for this type. continue moves
                                // on to the remaining builtin types, and any of them that shares
                                // the text code skips it as well, so such a node is never counted.
                                if (str == null || str.length() == 0) continue;
                            } catch (DOMException ex) {
                                throw new DSMException(ex.toString());
                            }
                        }
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the nearest ancestor that can be represented. An element ancestor is wrapped by bind
     * alone, which sets no element type; a non-element ancestor counts only if its typeByCode
     * entry builds a node. Other ancestors are passed over, and the result is null once the walk
     * runs past the root.
     */
    public DSMElement getParent() throws DSMException {
        Node parentNode = node;
        XmlDsmElement result = null;
        while ((parentNode = parentNode.getParentNode()) != null) {
            short code = parentNode.getNodeType();
            if (code == Node.ELEMENT_NODE) {
                XmlElementNode resultNode = XmlElementNode.obtain();
                resultNode.bind(state, (Element) parentNode);
                result = resultNode;
                break;
            }
            // DOM node-type codes are shorts, so they are checked against both ends of typeByCode
            // before indexing.
            if (code >= 0) {
                XmlElementType[] allDsmTypes = typeTable.typeByCode;
                if (code >= allDsmTypes.length) continue;
                XmlElementType eet = allDsmTypes[code];
                if (eet != null) {
                    result = eet.createNode(state, parentNode);
                    if (result != null) break;
                }
            }
        }
        return result;
    }

    /**
     * Nearest ancestor of the given type. The declaring type is taken from each candidate's own
     * parent element through findElementType, because every candidate sits at a different depth.
     */
    public DSMElement getChildByType(GOMElementType itf) throws DSMException {
        XmlElementType xet = (XmlElementType) itf.getDSMElementType();
        // A builtin type with a code of 0 or more finds the nearest ancestor of that DOM node type
        // for which createNode returns non-null. A builtin type with a negative code finds
        // nothing.
        if (xet.isBuiltin) {
            if (xet.code >= 0) {
                int code = xet.code;
                XmlDocument child;
                Node parentNode = node;
                while ((parentNode = parentNode.getParentNode()) != null) {
                    if (parentNode.getNodeType() == code) {
                        child = xet.createNode(state, parentNode);
                        if (child != null) return child;
                    }
                }
            }
        } else {
            XmlElementNode resultNode = null;
            XmlElement e;
            Node parent;
            XmlElementType parentType;
            if (xet.inline) {
                HashMap derivedTypes = xet.derivedByName;
                XmlElementType detType;
                Node parentNode = node.getParentNode();
                while (parentNode != null) {
                    // The next ancestor is read first, because it serves both as the loop step and
                    // as the element whose type declares this candidate.
                    parent = parentNode.getParentNode();
                    if (parentNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (resultNode == null) {
                            resultNode = XmlElementNode.obtain();
                        }
                        QName name = typeTable.initQNameFromNode(resultNode.elementName, parentNode);
                        detType = (XmlElementType) derivedTypes.get(name);
                        if (detType != null) {
                            parentType = null;
                            // A candidate whose parent is not an element, or whose parent
                            // findElementType cannot type, is judged only by the renamed flag.
                            if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE &&
                                (parentType = typeTable.findElementType((Element) parent)) != null) {
                                // If the parent's type declares this name, the declared type must
                                // be the derived type or descend from the requested type; if it
                                // does not, the candidate is accepted only when that parent type
                                // is resolved and the derived type is not renamed.
                                e = parentType.getChildElement(resultNode.elementName);
                                if (e != null) {
                                    XmlElementType bt = e.getXmlType();
                                    if (bt == detType || bt.isDescendantOf(xet)) {
                                        resultNode.initWithBinding(state, (Element) parentNode, e);
                                        return resultNode;
                                    }
                                } else {
                                    if (parentType.resolved && !detType.renamed) {
                                        resultNode.initWithType(state, (Element) parentNode, detType);
                                        return resultNode;
                                    }
                                }
                            } else if (!detType.renamed) {
                                resultNode.initWithType(state, (Element) parentNode, detType);
                                return resultNode;
                            }
                        }
                    }
                    parentNode = parent;
                }
            } else {
                QName name = xet.qName;
                boolean noRename = !xet.renamed;
                Node parentNode = node.getParentNode();
                while (parentNode != null) {
                    parent = parentNode.getParentNode();
                    if (parentNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (resultNode == null) {
                            resultNode = XmlElementNode.obtain();
                        }
                        if (name.equals(typeTable.initQNameFromNode(resultNode.elementName, parentNode))) {
                            parentType = null;
                            if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE &&
                                (parentType = typeTable.findElementType((Element) parent)) != null) {
                                // For a plain type, a declared child element must have exactly the
                                // requested type before the ancestor is returned.
                                e = parentType.getChildElement(resultNode.elementName);
                                if (e != null) {
                                    if (e.getXmlType() == xet) {
                                        resultNode.initWithBinding(state, (Element) parentNode, e);
                                        return resultNode;
                                    }
                                } else {
                                    if (parentType.resolved && noRename) {
                                        resultNode.initWithType(state, (Element) parentNode, xet);
                                        return resultNode;
                                    }
                                }
                            } else if (noRename) {
                                resultNode.initWithType(state, (Element) parentNode, xet);
                                return resultNode;
                            }
                        }
                    }
                    parentNode = parent;
                }
            }
            // The unused wrapper is reset before null is returned.
            if (resultNode != null) resultNode.reset();
        }
        return null;
    }

    /**
     * Nearest ancestor matching any of types. Element ancestors are judged only against the named
     * types, other nodes only against the builtin ones. The walk stops at the first hit.
     */
    public DSMElement findFirstChild(GOMElementType[] types) throws DSMException {
        XmlElementType[] builtinTypes = null;
        XmlElementType[] namedTypes = null;

        int builtinTypeCount = 0;
        int namedTypeCount = 0;
        int cnt = types.length;
        XmlElementType et;
        // Unlike the other multi-type methods, this one does not single out the namespace type; it
        // goes into builtinTypes like any other builtin type.
        for (int i = cnt; --i >= 0;) {
            et = (XmlElementType) types[i].getDSMElementType();
            if (et.isBuiltin) {
                if (builtinTypes == null) builtinTypes = new XmlElementType[cnt];
                builtinTypes[builtinTypeCount++] = et;
            } else {
                if (namedTypes == null) namedTypes = new XmlElementType[cnt];
                namedTypes[namedTypeCount++] = et;
            }
        }

        XmlElementNode resultNode = null;
        XmlElement e;
        Node parent;
        XmlElementType parentType;
        XmlDocument child;
        Node parentNode = node.getParentNode();
        while (parentNode != null) {
            parent = parentNode.getParentNode();
            short code = parentNode.getNodeType();
            if (code == Node.ELEMENT_NODE) {
                // With no named types requested, element ancestors are stepped over.
                if (namedTypeCount == 0) {
                    parentNode = parent;
                    continue;
                }
                if (resultNode == null) {
                    resultNode = XmlElementNode.obtain();
                }
                QName name = typeTable.initQNameFromNode(resultNode.elementName, parentNode);

                XmlElementType detType = null;
                // the index of the matched type is kept; further checks go on from it downwards
                int i;
                for (i = namedTypeCount; --i >= 0;) {
                    et = namedTypes[i];
                    if (et.inline) {
                        detType = (XmlElementType) et.derivedByName.get(name);
                        if (detType != null) break;
                    } else {
                        if (name.equals(et.qName)) {
                            detType = et;
                            break;
                        }
                    }
                }
                if (detType == null) {
                    parentNode = parent;
                    continue;
                }

                parentType = null;
                // The declaring type comes from the candidate's own parent element, as in
                // getChildByType; when there is none, only the renamed checks below apply.
                if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE &&
                    (parentType = typeTable.findElementType((Element) parent)) != null) {
                    e = parentType.getChildElement(name);
                    if (e != null) {
                        XmlElementType bt = e.getXmlType();
                        // Exact match with the declaration returns at once; otherwise the scan
                        // resumes at i, as in getChildrenByTypes.
                        if (bt == detType) {
                            resultNode.initWithBinding(state, (Element) parentNode, e);
                            return resultNode;
                        }
                        boolean matchFound = false;
                        XmlElementType namedType;
                        for (; i >= 0; i--) {
                            namedType = namedTypes[i];
                            if (namedType.inline ? bt.isDescendantOf(namedType) : (bt == namedType)) {
                                matchFound = true;
                                break;
                            }
                        }
                        if (matchFound) {
                            resultNode.initWithBinding(state, (Element) parentNode, e);
                            return resultNode;
                        }
                        parentNode = parent;
                        continue;
                    } else if (!parentType.resolved) {
                        parentNode = parent;
                        continue;
                    }
                }

                // A renamed match needs a later, non-renamed type of the same name in types order,
                // unless simpleName is set, in which case the ancestor is skipped.
                if (detType.renamed) {
                    if (detType.simpleName) {
                        parentNode = parent;
                        continue;
                    }
                    XmlElementType namedType;
                    boolean match = false;
                    while (--i >= 0) {
                        namedType = namedTypes[i];
                        if (namedType.inline) {
                            XmlElementType derivedType = (XmlElementType) namedType.derivedByName.get(name);
                            if (derivedType != null) {
                                if (!derivedType.renamed) {
                                    detType = derivedType;
                                    match = true;
                                    break;
                                }
                            }
                        } else if (name.equals(namedType.qName)) {
                            if (!namedType.renamed) {
                                detType = namedType;
                                match = true;
                                break;
                            }
                        }
                    }
                    if (!match) {
                        parentNode = parent;
                        continue;
                    }
                }

                resultNode.initWithType(state, (Element) parentNode, detType);
                return resultNode;
            }
            // Reached only for non-element ancestors. The first builtin type in types order that
            // has this node's code and returns a node from createNode ends the walk.
            if (builtinTypeCount > 0) {
                for (int i = builtinTypeCount; --i >= 0;) {
                    et = builtinTypes[i];
                    if (code == et.code) {
                        child = et.createNode(state, parentNode);
                        if (child != null) {
                            // The spare wrapper is reset here, because this return skips the
                            // cleanup at the end.
                            if (resultNode != null) resultNode.reset();
                            return child;
                        }
                    }
                }
            }
            parentNode = parent;
        }

        if (resultNode != null) resultNode.reset();
        return null;
    }

    //-----------------------------------------------------------

    public String getTextValue() {
        // Returns the qualified name held in elementName, so elementName must be set.
        return elementName.qualifiedName;
    }

    public final String getLocalName() {
        return elementName.namespaceURI;
    }

    public Object getRawValue() {
        // Built once and then cached: a NodeRef over state and node, or this element when no node
        // is bound. Only reset clears the cache, so binding another node through bind keeps the
        // old view until reset runs.
        if(cachedView == null) {
            cachedView = node != null ? (Object) new NodeRef(state, node) : this;
        }
        return cachedView;
    }

    public Object getNativeValue() {
        // Not cached; this reflects whichever node is bound at the time of the call.
        return node != null ? (Object) node: this;
    }

    public String toString() {
        // A bound node gives its node name, '@' and its hashCode in hex, e.g. "item@ff" for a
        // hashCode of 255.
        StringBuffer sb = new StringBuffer();
        if (node != null) {
            sb.append(node.getNodeName()).append('@');
            sb.append(Integer.toString(node.hashCode(), 16));
        } else {
            // An unbound element uses the type name (or empty) and its own hashCode instead.
            sb.append(elementType != null ? elementType.getName() : StringUtils.EMPTY).append('@');
            sb.append(Integer.toString(hashCode(), 16));
        }
        return sb.toString();
    }

    //-----------------------------------------------------------

    public String getTextContent() {
        // Value accessors in this group hold no content at this level and answer null.
        return null;
    }

    public Object getValue() throws DSMException {
        return null;
    }

    public Object[] getValues() throws DSMException {
        return null;
    }

    public Object getObjectValue() throws DSMException {
        return null;
    }

    public Object setValue(final Object value) throws DSMException {
        return null;
    }

    public String getStringValue() throws DSMException {
        return null;
    }

    //-----------------------------------------------------------

    public DSMAttr getAttr(String qualifiedName, DSMElementAttribute name) {
        // Attribute reads and writes in this group answer null or false, and getAttrNames gives an
        // empty enumeration.
        return null;
    }

    public boolean hasAttr(String qualifiedName, DSMElementAttribute name) {
        return false;
    }

    public Object getAttrValue(String qualifiedName, DSMElementAttribute name) {
        return null;
    }

    public Object[] getAttrValues(String qualifiedName, DSMElementAttribute name) {
        return null;
    }

    public Object getAttrObject(String qualifiedName, DSMElementAttribute name) {
        return null;
    }

    public Object setAttrValue(String qualifiedName, DSMElementAttribute name, Object value) throws DSMException {
        return null;
    }

    public boolean removeAttr(String qualifiedName, DSMElementAttribute name) throws DSMException {
        // This always throws. When no type is bound, the message names the settings' root type;
        // %1% takes the attribute name and %2% the type's display name.
        DSMElementType dt = elementType;
        if(dt == null) dt = typeTable.rootDsmType;
        throw new DSMException(StringUtils.format(
           "Cannot remove attribute '%1%'.\nRemoving of attributes is not supported for '%2%' element type!",
                qualifiedName, dt.getDisplayName()));
    }

    public Enumeration getAttrNames() {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * The qualified name of the bound node, else the name of the element type, else empty.
     */
    public String getElementName() {
        if (elementName != null && elementName.qualifiedName != null) return elementName.qualifiedName;
        // A name with a null qualifiedName also falls through to the type name.
        return elementType != null ? elementType.getName() : StringUtils.EMPTY;
    }

    //-----------------------------------------------------------

    protected XmlDSM dsm;
    /**
     * Set from dsm.settings in bindDocument; it holds typeByCode, namespaceType, textType,
     * rootDsmType and the name helpers the scans use.
     */
    protected XmlDsmType typeTable;

    /**
     * Per-document state. Its elementBindings map, keyed by DOM node with Vector values, is read
     * by the child and count methods.
     */
    protected DomDocumentNode state = null;
    /**
     * Lazily built result of getRawValue, and cleared by reset.
     */
    private Object cachedView = null;

    /**
     * The wrapped DOM node, which every child and ancestor walk starts from.
     */
    protected Node node = null;
    /**
     * Set from the type's qName in bindType, and left in place by reset.
     */
    protected QName elementName;
    protected XmlElementType elementType = null;
    /**
     * When true, reset leaves every binding in place.
     */
    protected boolean pooled = false;
}
