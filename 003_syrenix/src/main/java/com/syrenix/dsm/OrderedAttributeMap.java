package com.syrenix.dsm;

import java.util.Enumeration;
import java.util.Vector;

/**Maps attribute names to attribute objects, keeping
 * order of inserting them.
 */
@SuppressWarnings("serial")
public final class OrderedAttributeMap extends AttributeMap
{
    /** Vector of attributes according to insertion order.
     */ 
    private Vector order = new Vector();

    public Object clone() {
        // super.clone copies the field reference, so without this line both maps would share one
        // order vector.
        OrderedAttributeMap target = (OrderedAttributeMap) super.clone();
        target.order = (Vector) order.clone();
        return target;
    }
    
    public void clear() {
        super.clear();
        order.clear();
    }

    /**Puts attribute to the map overwriting any existing
     * attribute with the same name.
     * If a new attribute is added the attribute is added to insertion order list.
     * If it replaces existing one its order is not changed but its
     * object is replaced in the order list.
     * @return Previous attribute mapped to the name, may be null.
     */
    public DsmAttribute putAttribute(DsmAttribute attr) {
        DsmAttribute old = (DsmAttribute) put(attr.getName(), attr);
        if (old != null) {
            // A replaced attribute keeps its place. For example, order [a, b, c] with b replaced
            // becomes [a, b', c].
            order.set(order.indexOf(old), attr); // keep order
        }
        else { // added the attribute to the order
            order.add(attr);
        }
        return old;
    }

    /**Adds attribute to the map if the map does not
     * contain attribute of same name; it is appended to the insertion order.
     * @param attr Attribute to add.
     */
    public void addAttribute(DsmAttribute attr) {
        String name = attr.getName();
        if (!containsKey(name)) {
            put(name, attr);
            // order is only updated when the map actually gained the attribute.
            order.add(attr);
        }
    }

    /**Removes attribute with same name as this attr from this map
     * and from the insertion order.
     * @param value attribute to delete
     */
    public void removeAttribute(DsmAttribute value) {
        DsmAttribute old = (DsmAttribute) remove(value.getName());
        // If the name was not mapped, old is null and removeElement finds nothing to remove.
        order.removeElement(old);
    }
    

    /**
     * @param name    the name of the attribute to remove
     */
    public void removeAttributeByName(String name) {
        DsmAttribute old = (DsmAttribute) remove(name);
        // The same rule applies: an unknown name leaves order unchanged.
        order.removeElement(old);
    }


    /**Returns mapped attributes in the insertion order.
     * @return Enumeration of attributes
     */
    public Enumeration orderedElements() {
        return order.elements();
    }


    /**Returns enumeration of attribute names in order they were inserted to the map.
     * @return Enumeration of attributes names (String values) in order they were inserted.
     */
    public Enumeration orderedNames() {
        Vector v = new Vector();
        // Names follow insertion order, not the display-name order of getAttributes.
        for (int i = 0, size = order.size(); i < size; i++) {
            v.add(((DsmAttribute)order.get(i)).getName());
        }
        return v.elements();
    }

}
