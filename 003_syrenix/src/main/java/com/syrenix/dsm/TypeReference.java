package com.syrenix.dsm;

import com.syrenix.ui.StringUtils;
import com.syrenix.api.dsm.DSMFacet;

import java.util.Arrays;
import java.util.Vector;

/**Holds data needed to resolve a reference of a {@link DocElementType}:
 * the owner type, the key values extracted by a {@link DSMFacet}
 * and the parent type of the target.
 */
public final class TypeReference {        
    /**Flag of a self-reference.
     */
    static final int FLAG_SELF = 1;
    /**
     * Flags are distinct bits so they can be combined in flags.
     */
    static final int FLAG_ENVELOPE = 2;

    /**combination of flags describing this reference
     */
    int flags = 0;    

    /**Handler used for extracting key values.
     */
    private DSMFacet handler = null;

    /**Owner schema type of this reference.
     */
    DocElementType owner = null;    
    
    /**Distinct key values of the reference.
     */
    Vector keys = new Vector();
    
    /**Parent type of the referenced object. May be null.
     */
    DocElementType parent = null;
        
    /**Creates instance with no flags.
     */
    TypeReference(DocElementType owner) {
        this.owner = owner;
    }

    /**Creates instance with given flags.
     */
    TypeReference(DocElementType owner, int flags) {
        this.flags = flags;
        this.owner = owner;
    }

    /**Creates a reference with the key taken from the given handler.
     */
    TypeReference( DSMFacet handler,
                  DocElementType owner, DocElementType parent) {
        this.handler = handler;
        this.owner = owner;
        // Starts with exactly one key, taken from the handler.
        keys.add(new ValueKey(handler));
        this.parent = parent;
    }    
    
    
    /**Copy constructor; creates a <em>self-reference</em> with the handler,
     * owner and parent of the given reference and no keys.
     */
    TypeReference(TypeReference from) {
        // FLAG_SELF replaces whatever flags the source had. Keys are not copied, so the new
        // reference starts with none.
        flags = FLAG_SELF;
        this.handler = from.handler;
        this.owner = from.owner;
        this.parent = from.parent;
    }

    /**Returns source DocElementType as a String for messages
     */
    String getOwnerName() {
        return owner.getName();
    }

    /**Adds distinct key to this reference if it is not
     * already present.
     */
    void addKey(ValueKey key) {
        // Duplicates are found with ValueKey.equals, which compares the value arrays. The check is
        // a linear scan per call.
        if (keys.indexOf(key) < 0) {
            keys.add(key);
        }
    }

    /**Adds distinct keys to this reference if any of them is not
     * already present.
     */
    void addKeys(Vector keys) {
        // The parameter shadows the field, so this.keys is the target and keys is the source.
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            ValueKey key = (ValueKey) keys.get(i);
            if (this.keys.indexOf(key) < 0) {
                this.keys.add(key);
            }
        }
    }


    /**Returns full name of handler used by this reference.
     */
    String getHandlerName() {
        return (handler != null)? handler.getName() : null;
    }

    
    /**Returns identity value used by this reference
     */
    Object getHandlerValue() {
        return (handler != null)? handler.getDefault() : null;
    }


    /**Returns flags of the referred handler.
     */
    int getHandlerFlags() {
        return (handler != null)? handler.getKindCode() : 0;
    }

    public static final class ValueKey {
        public Object[] values;

        /**Makes a key from the values of the handler.
         */
        public ValueKey(DSMFacet handler) {
            this.values = handler.getOptions();
            // Null key values are stored as an empty array, so values is never null.
            if (this.values == null) {
                this.values = StringUtils.EMPTY_ARRAY;
            }
        }

        public boolean equals(Object other) {
            boolean result = (other instanceof ValueKey);
            if (result) {
                // Arrays.equals requires the same length and pairwise-equal elements in the same
                // order.
                result = Arrays.equals(this.values, ((ValueKey)other).values);
            }
            return result;
        }
        // Impl. notice: hashCode() should be correctly implemented if anybody ever uses it.
    }
}
