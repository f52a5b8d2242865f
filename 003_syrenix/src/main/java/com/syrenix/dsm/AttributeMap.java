package com.syrenix.dsm;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**Maps attribute names to attribute objects.
 */
@SuppressWarnings("serial")
public class AttributeMap extends HashMap {

    /**Make empty map.
     */
    public AttributeMap() {
    }

    /**Make map containing attributes of the given type.
     * @param owner ElementType which owns the attributes
     * @param attributes array of DSM attributes to load  
     * @throws DSMException if errors in element type definition are encountered.
     */
    public AttributeMap(DocElementType owner, DSMElementAttribute[] attributes)
    throws DSMException {
        // A null array leaves the map empty.
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                DSMElementAttribute attr = attributes[i];
                // Definitions not marked as included are skipped. A later definition with the same
                // name replaces the earlier one.
                if (attr.isOptional()) {
                    // A formula that fails to compile throws DSMException here, which aborts
                    // building the whole map.
                    DsmAttribute docAttr = 
                        new DsmAttribute(owner, attr);
                    put(docAttr.getName(), docAttr);
                }
            }
        }
    }

    /**Returns iterator over contained attributes
     * actually a shortcut for values().iterator().
     * @return Iterator over the contained attributes
     */
    public final Iterator iterateValues() {
        return values().iterator();
    }
    
    /**Returns attribute present in this map by its name.
     * @return an attribute by name, may return null.
     */
    public final DsmAttribute getAttribute(String attrName) {
        return (DsmAttribute) get(attrName);
    }

    /**Returns attribute present in this map by its name
     * assuming it is <em>visible</em> i.e. non-hidden. If such attribute
     * does not exist, null is returned.
     */
    public final DsmAttribute getVisibleAttribute(String attrName) {
        DsmAttribute result = (DsmAttribute) get(attrName);
        // Hidden attributes are treated as absent.
        if (result != null && result.isHidden()) {
            result = null;
        }
        return result;
    }
    
    /**Tells whether this map contains attribute with
     * a given name.
     */
    public final boolean hasAttribute(String attrName) {
        return containsKey(attrName);
    }

    /**Tells whether this map contains a given attribute.
     * If attribute is null it is always <em>false</em> (no attribute in the map).
     */
    public final boolean containsAttribute(DsmAttribute attr) {
        // The match is by name only, so another attribute with the same name also counts.
        return attr != null && containsKey(attr.getName());
    }    

    /**Puts attribute to the map overwriting any existing
     * attribute with the same name.
     * @return Previous attribute mapped to the name, may be null.
     */
    public DsmAttribute putAttribute(DsmAttribute attr) {
        // A null attr throws NullPointerException.
        return (DsmAttribute) put(attr.getName(), attr);
    }

    /**Adds attribute to the map if the map does not
     * contain attribute of same name.
     * @param attr Attribute to add.
     */
    public void addAttribute(DsmAttribute attr) {
        String name = attr.getName();
        // The first attribute for a name is kept, unlike putAttribute.
        if (!containsKey(name)) {
            put(name, attr);
        }
    }

    /**Adds a collection of attributes.
     * @param attrs Attribute objects to add.
     */
    public final void addAttributes(Iterator attrs) {
        while (attrs.hasNext()) {
            addAttribute((DsmAttribute) attrs.next());
        }
    }        

    /**Removes attribute with same name as this attr from this map.
     * @param attr attribute to delete
     */
    public void removeAttribute(DsmAttribute attr) {
        remove(attr.getName());
    }

    /**Removes attribute with given name if it exists in this map.
     * @param name Attribute name.
     */
    public void removeAttributeByName(String name) {
        remove(name);
    }

    /**Returns attributes sorted by display names (case-insensitive).
     * @param include_hidden flag forcing hidden attribute to also
     * be collected and returned.
     * @return List of ordered attributes.
     */
    public final Vector getAttributes(boolean include_hidden) {
        // Collect to vector for sorting 
        Vector attrs;
        if (include_hidden) {
            attrs = new Vector(this.values());
        }
        else {
            // Sized for the full map, though hidden attributes are then skipped.
            attrs = new Vector(this.values().size());
            Iterator it = this.values().iterator();
            while (it.hasNext()) {
                DsmAttribute a = (DsmAttribute) it.next();
                if (!a.isHidden()) {
                    attrs.add(a);
                }
            }
        }
        // Sorts by compareTo, that is, display name ignoring case. The sort is stable, so ties
        // keep the HashMap iteration order.
        Collections.sort(attrs); // by display name
        return attrs;
    }

    /**Returns visible attributes sorted by display name.
     * @return Vector of DSM attributes
     */
    public final Vector getVisibleAttributes() {
        return getAttributes(false); // hidden excluded
    }


    /**Returns enumeration over attributes sorted by display name,
     * as by {@link #getAttributes(boolean)}.
     * @param include_hidden flag forcing hidden attribute to also be returned
     * @return Enumeration of DsmAttribute
     */
    public final Enumeration enumerateAttributes(boolean include_hidden) {
        return getAttributes(include_hidden).elements();
    }


    /**Returns enumeration over visible attributes, sorted by display name.
     * @return Enumeration of DsmAttribute
     */
    public final Enumeration enumerateVisibleAttributes() {
        return getAttributes(false).elements(); // hidden excluded
    }

    /**Passes the given model to every attribute.
     */
    final void resolveAttributes(ElementTypeRegistry entry) {
        Iterator it = this.values().iterator();
        while (it.hasNext()) {
            DsmAttribute ta = (DsmAttribute) it.next();
            ta.resolveReference(entry);
        }
    }
}
