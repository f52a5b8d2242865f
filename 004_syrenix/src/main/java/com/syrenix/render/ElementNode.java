package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMConstants;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GOMImageMapArea;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ShapeElementPainter;
import com.syrenix.api.util.Disposable;
import com.syrenix.api.util.PairHashKey;
import com.syrenix.dsmtype.AttributeMap;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.dsmtype.UnionType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class ElementNode extends Disposable implements GOMElement
{
	
    // --------------------------------------------------------------------
    //                          Class interface
    // --------------------------------------------------------------------
    
    /**
     * Register standard GOMElement and related classes with the specified QueryFactory.
     */
    static void registerFlexQueryProperties(QueryFactory factory) {
        // These operations cast their context to ElementNode. Only ElementNode instances may reach
        // them as GOMElement values.
        factory.declare(TemplateConstants.gomContextClasses, GOMElement.CLASS, new FunctionDef[] {
        	new FunctionDef("name", QueryConstants.STRING_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getName();
                }
            }),
        	new FunctionDef("id", QueryConstants.OBJECT_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).id;
                }
            }),
        	new FunctionDef("valueType", QueryConstants.STRING_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    // getValueType() must stay a valid index into TYPE_NAMES, including the
                    // untyped default.
                    return DSMConstants.TYPE_NAMES[((ElementNode)ctxt).getValueType()];
                }
            }),
        	new FunctionDef("physicalType", QueryConstants.STRING_CLASS, new Operation() {
        		public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
        			return ((ElementNode)ctxt).getPhysicalType();
        		}
        	}),
        	new FunctionDef("multiValued", QueryConstants.BOOLEAN_CLASS, new Operation() {
        		public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
        			// bit 1 of the value mode marks a multi-valued element
        			return ((((ElementNode)ctxt).getValueMode() & 1) != 0) ? 
        			        Boolean.TRUE : Boolean.FALSE;
        		}
        	}),
            new FunctionDef("value", QueryConstants.OBJECT_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    // The query context must hold a GOMContext. getValue then treats it as a
                    // QueryContext.
                    return ((ElementNode)ctxt).getValue((GOMContext)ctx.getContext());
                }
            }),
            new FunctionDef("values", QueryConstants.OBJECT_ARRAY_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getValues((GOMContext)ctx.getContext());
                }
            }),
        	new FunctionDef("fullValue", QueryConstants.OBJECT_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getFullValue((GOMContext)ctx.getContext());
                }
            }),
        	new FunctionDef("hasImage", QueryConstants.BOOLEAN_CLASS, new Operation() {
        		public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
        			return ((ElementNode)ctxt).hasImage() ? Boolean.TRUE : Boolean.FALSE;
        		}
        	}),
            new FunctionDef("elementType", GOMElementType.CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getElementType();
                }
            }),
        	new FunctionDef("parent", GOMElement.CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getParent();
                }
            }),
        	new FunctionDef("ancestors", GOMElement.ARRAY, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getAncestors();
                }
            }),
        	new FunctionDef("predecessor", GOMElement.CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getPredecessor();
                }
            }),
        	new FunctionDef("predecessors", GOMElement.ARRAY, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getPredecessors();
                }
            }),
        	new FunctionDef("dsmElement", DSMElement.elementClass, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((ElementNode)ctxt).getDSMElement();
                }
            })
        });
        // Image map areas expose their bounds and the element they reference to queries.
        factory.declare(TemplateConstants.gomContextClasses, GOMImageMapArea.CLASS, new FunctionDef[] {
        	new FunctionDef("bounds", QueryConstants.RECTANGLE_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) {
                    return ((GOMImageMapArea)ctxt).getBounds();
                }
            }),
        	new FunctionDef("referencedElement", GOMElement.CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) throws SyreNixException {
                    return ((GOMImageMapArea)ctxt).getElement();
                }
            })
        });
        // Rectangle fields are exposed as boxed integers so queries can read the bounds of an
        // area.
        factory.declare(TemplateConstants.gomContextClasses, QueryConstants.RECTANGLE_CLASS, new FunctionDef[] {
        	new FunctionDef("height", QueryConstants.INTEGER_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) {
                    return ArrayUtil.boxInt(((Rectangle)ctxt).height);
                }
            }),
            new FunctionDef("width", QueryConstants.INTEGER_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) {
                    return ArrayUtil.boxInt(((Rectangle)ctxt).width);
                }
            }),
            new FunctionDef("x", QueryConstants.INTEGER_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) {
                    return ArrayUtil.boxInt(((Rectangle)ctxt).x);
                }
            }),
            new FunctionDef("y", QueryConstants.INTEGER_CLASS, new Operation() {
                public Object apply(ExecutionContext ctx, Object ctxt) {
                    return ArrayUtil.boxInt(((Rectangle)ctxt).y);
                }
            })
        });
    }
     
	// --------------------------------------------------------------------
	//                           Instance Fields
	// --------------------------------------------------------------------
	
    /**
     * The document context in which this node has been created.
     */
    private DocumentContext owner;

    /**
     * The type registry used to resolve element types.
     */
    private TypeRegistry source;

    /**
     * The DSM Element encapsulated by this GOMElement.
     */
    DSMElement element;

    /**
     * The identifier of the native DSM element represented by this node.
     * This is the value returned by DSMElement.getRawValue(), or the key
     * if that value is null. 
     */
    private Object id;

    /**
     * The native value of the DSM element, used for equality and as property key.
     */
    private Object key;

    /**
     * Cached native key hashCode.
     */
    private int hash = 0;

    /**
     * The <code>ElementType</code> corresponding to the <code>DSMElementType</code> of
     * the encapsulated DSM element.
     */
    ElementType type = null;

    /**
     * The resolved effective type.
     */
    private ElementType resolvedType = null;

    /**
     * The predecessor of this node.
     */
    ElementNode predecessor = null;

    /**
     * The reference count for this object.
     */
    int refCount;
    
    /**
     * A flag indicated whether the object is valid or not. should be set to false
     * upon object disposal.
     */
    boolean valid;

    /**
     * a flag indicating whether the underlying DSMElement is owned by this instance.
     * In some cases we duplicate an ElementNode structure, and in this case, the
     * duplicated copy should not reset the DSMElement upon deallocation.
     */
    private boolean detached;
    
	// --------------------------------------------------------------------
	//                           Constructors
	// --------------------------------------------------------------------

    /**
     * Private constructor.
     */
    private ElementNode() {
    }
    
    /**
     * Initialize a ElementNode with the corresponding DSMElement.
     * @param owner the document the element belongs to.
     * @param element the native DSM element.
     */
    private void init(DocumentContext owner, DSMElement element) {
        // Pooled instances are reused, so every field must be set here. refCount starts at 1 for
        // the caller, who must call release() once when done.
        this.refCount = 1;
        this.valid = true;
        this.detached = false;
        this.owner = owner;
        this.source = owner.documentContext;
        this.element = element;
        this.id = element.getRawValue();
        this.key = element.getNativeValue();
        // key must be non-null, because its hash is taken here. The hash is cached so equals and
        // hashCode stay cheap and stay consistent even after the pooled node is cleared.
        this.hash = key.hashCode();
        // id falls back to key, so id is never null after init. getPredecessorsWithId relies on
        // this when it calls node.id.equals.
        if (this.id == null)
        	this.id = key;
        DSMElementType dsmType = element.getElementType();
        if (dsmType != null) {
        	this.type = (ElementType) dsmType.getGeneratorType();
        	// An inheritable type counts as resolved from the start, so matches() and the resolve
        	// methods accept it as final and never bind again.
        	if (type.isInheritable())
        		this.resolvedType = type;
        }
    }

    /**
     * Create a new ElementNode from pool corresponding to the specified DSMElement.
     * @param owner the document the element belongs to.
     * @param element the native DSM element.
     * @return the new or reused ElementNode instance.
     */
    static ElementNode create(DocumentContext owner, DSMElement element) {
        
        // A null DSM element gives a null node, so getParent() and getParentOf() return null where
        // there is nothing to wrap.
        if (element == null)
            return null;
    	
        // try to get from cache
    	ElementNode node = (ElementNode)GenerationSession.elementNodePool.pop();
        if (node == null)
    		node = new ElementNode();
        node.init(owner, element);
    	return node;
    }

    /**
     * Create a new ElementNode from pool corresponding to the specified DSMElement
     * and assign it the specified predecessor.
     * @param owner the document the element belongs to.
     * @param element the native DSM element.
     * @param predecessor the predecessor of the new node, or null.
     * @return the new or reused ElementNode instance.
     */
    static ElementNode createChild(DocumentContext owner, DSMElement element, ElementNode predecessor) {
    	
        if (element == null)
            return null;

        // try to get from cache
        ElementNode node = (ElementNode)GenerationSession.elementNodePool.pop();
        if (node == null)
            node = new ElementNode();
        node.init(owner, element);
    	
        // assign predecessor to new node
        if ((node != null) && (predecessor != null)) {
    		// The child holds one reference on its predecessor, which recycle() gives back. The
    		// whole predecessor chain stays alive while any node below it is alive.
    		predecessor.refCount++;
    		node.predecessor = predecessor;
    	}
        
        return node;
    }

    /**
     * Create a copy of this node from pool that shares its DSMElement. Neither
     * this node nor the copy resets the DSMElement when recycled.
     * @param predecessor the predecessor of the copy, or null.
     * @return the new or reused ElementNode instance.
     */
    ElementNode copy(ElementNode predecessor) {
        
        // try to get from cache
        ElementNode node = (ElementNode)GenerationSession.elementNodePool.pop();
        if (node == null)
            node = new ElementNode();
        
        // The copy starts with its own single reference, as if it had been created. Sharing id,
        // key and hash makes the copy equal to this node.
        node.refCount = 1;
        node.valid = true;
        // The copy shares the DSMElement and must never reset it.
        node.detached = true;
        
        // copy the fields
        node.owner = this.owner;
        node.source = this.source;
        node.element = this.element;
        node.id = this.id;
        node.key = this.key;
        node.hash = this.hash;
        node.type = this.type;
        node.resolvedType = this.resolvedType;

        // assign predecessor to new node
        if (predecessor != null) {
            predecessor.refCount++;
            node.predecessor = predecessor;
        }
        
        // Mark the element as detached
        this.detached = true;
        
        return node;
    }

	// --------------------------------------------------------------------
	//                       Disposable Object interface
	// --------------------------------------------------------------------
	
    /**
     * Reset the current instance and return it to the pool in order to reuse
     * it later. Called when the reference count drops to zero.
     */
    void recycle() {
        
    	// If already disposed do nothing
        if (!valid)
            return;

        // Dispose native element (only if the ElementNode owns it).
        if (!detached)
        	element.reset();
        
        // clear fields
        owner = null;
        source = null;
        element = null;
        id = null;
        key = null;
        type = null;
        resolvedType = null;

        // Releasing the predecessor can recycle it in turn, and so on up the chain, once this was
        // the last holder.
        if (predecessor != null) {
        	predecessor.release();
        	predecessor = null;
        }
        
        // recycle in pool
    	GenerationSession.elementNodePool.push(this);
    	
    }

    /**
     * Mark this node as invalid, so that it is no longer recycled.
     */
    public void dispose() {
        // After this, release() reaching zero no longer resets the DSM element or pools the node.
        this.valid = false;
    }
    
	// --------------------------------------------------------------------
	//                       Object implementation
	// --------------------------------------------------------------------

    /**
     * Decrements the reference count on this object.
     */
    public void release() {
        // Each holder calls release() exactly once. The node is recycled when the count reaches
        // zero.
        if (--refCount <= 0)
            recycle();
    }

    /**
     * Return the DSM Element associated with this GOM wrapper instance.
     * @return the DSM element.
     */
    public DSMElement getDSMElement() {
        return element;
    }

    /**
     * Return the DSM Element Type associated with this GOM wrapper instance.
     * @return the DSM Element type.
     */
    public DSMElementType getDSMElementType() {
        return element.getElementType();
    }

    /**
     * This method updates the current type pointer when matching the node type
     * against a type test of expected types. So, the next time we need it to 
     * resolve the effective type, we don't need to call the type binding procedure
     * again.
     * @param newType the matched type.
     */
    void updateType(ElementType newType) {
        // A type that is already resolved is final, and matching the current type again needs no
        // work.
        if (type == newType || resolvedType != null)
            return;
        
        // If the current type is a derived type of the specified type then it 
        // is better not to replace it.
        if (type == null || !type.isDerivedFrom(newType)) {
            type = newType;
            if (newType.isInheritable())
                resolvedType = newType;
            // The DSM element is retyped as well, so the DSM side sees the same type as this node.
            element.setElementType(newType.getDSMElementType());
        }
    }
    
    /**
     * Return the current effective type of this GOM element wrapper.
     * @return the current element type or the root type if not typed yet.
     */
    public ElementType getEffectiveType() {
        return (type != null) ? type : source.getRootType();
    }
    
    /**
     * Match the element type against the specified type and use it
     * as the effective element (or attribute) type.
     * @param test the expected type.
     * @return true if match, false else.
     */
    public boolean matches(ElementType test) throws DSMException {
        
        // if same type or pseudo type any always match
        if (type == test || test.isPseudo())
            return true;

        // Once resolved, the answer comes from derivation alone and the type is never rebound.
        if (resolvedType != null) {
            // check user defined type
            if (test.isUnion())
                return ((UnionType)test).isSubsetOfSomeMember(resolvedType);
            else
                return resolvedType.isDerivedFrom(test);
        }
        else if (type != null) {
            // if test type has matched the real type in the past.
            if (test.isUnion()) {
                // A type already inside a member of the union matches without resolution.
                if (((UnionType)test).isSubsetOfSomeMember(type))
                    return true;
                else if (type.isUnionDerived() || test.covers(type)) {
                    // go to resolve type ...
                }
                else
                    return false;
            }
            else {
                // When test is a subtype of the current type, or both are union-derived, the
                // element may still bind to test. The closure below decides.
                if (type.isDerivedFrom(test))
                    return true;
                else if (type.isUnionDerived() && test.isUnionDerived())
                    ;   // go to resolve the type
                else if (test.isDerivedFrom(type))
                    ;   // go to resolve the type
                else
                    return false;   // test does not match the resolved type
            }
        }

        // Let the test type resolve the matching type of this element.
        ElementType resolved = test.resolveType(this);
        // A successful match narrows the type as a side effect, so later matches() calls start
        // from the narrower type.
        if (resolved != null) {
            type = resolved;
            if (resolved.isInheritable())
                resolvedType = type;
            return true;
        }
        
        return false;
    }
    
    /**
     * Match the element type against each of the specified types.
     * @param types the expected types.
     * @return true if any type matches or the array is empty, false else.
     */
    public boolean matchesAnyOf(ElementType[] types) throws DSMException {
        // iterate over array elements and search for first match
        for (int i = types.length; --i >= 0; )
            if (matches(types[i]))
                return true;
        // An empty list counts as "no constraint" and matches. Types are tried from last to first,
        // and the first hit may retype this node.
        return (types.length == 0);
    }

    /**
     * Match the element type against each of the specified types.
     * @param types the expected types.
     * @return true if any type matches or the vector is empty, false else.
     */
    public boolean matchesAnyIn(Vector types) throws DSMException {
        // iterate over vector elements and search for first match
        for (int i = types.size(); --i >= 0; )
            if (matches((ElementType)types.get(i)))
                return true;
        // As with matchesAnyOf, an empty vector matches, and a hit may retype the node.
        return (types.size() == 0);
    }

    /**
     * Resolve the type of this element among the specified types, unless it
     * is resolved already.
     * @param types the candidate types.
     * @return the resolved type or null.
     */
    public ElementType resolveType(ElementType[] types) throws DSMException {
        // Once resolved, the type is fixed and later calls ignore the candidates.
        if (resolvedType == null) {
            resolvedType = source.findTypeAmong(this, types);
            if (resolvedType != null)
                type = resolvedType;
        }
        return resolvedType;
    }

    /**
     * Resolve the type of this element among the named types, unless it is
     * resolved already.
     * @param typeName the type names separated by ';', or null.
     * @return the resolved type.
     * @throws DSMException 
     */
    public ElementType resolveTypeNamed(String typeName) throws DSMException {
        // The names argument is ignored once resolved. A null typeName passes a null name list to
        // the registry.
        if (resolvedType == null) {
        	// Split the list of type names.
            Vector names = (typeName != null) ? StringUtils.splitOnCharTrimmed(typeName, ';') : null;
            // Match test type against all possible subtypes until there is a match.
            resolvedType = source.findTypeAmongNames(this, names);
            if (resolvedType != null)
                type = resolvedType;
        }
        return resolvedType;
    }

    /**
     * Resolve the default element type used for value extraction.
     * @return the resolved type.
     * @throws DSMException 
     */
    ElementType resolveDefaultType() throws DSMException {
        if (resolvedType == null) {
            // Match test type against all possible subtypes until there is a match.
            resolvedType = source.findTypeByName(this, element.getTextValue()); 
            if (resolvedType != null)
                type = resolvedType;
        }
        // This never returns null: an untyped element falls back to the root type.
        return (type != null) ? type : source.getRootType();
    }

	// --------------------------------------------------------------------
	//                          GOMElement interface
	// --------------------------------------------------------------------
    
    /**
     * Return the resolved type of this element, resolving it from the
     * element's text value if needed.
     * @return the type resolution for this element.
     * @throws DSMException
     */
    public GOMElementType getElementType() throws DSMException {
        // This can return null when no type matches the names in the element's text value.
        return (resolvedType != null) ? resolvedType : 
            resolveTypeNamed(element.getTextValue());
    }
    
    /**
     * Return a new ExecutionContext for which the document root element is the 
     * current element node.
     * @return an ExecutionContext object as an opaque handle.  
     */
    public ExecutionContext getQueryContext() {
        return owner.createQueryContext(this);
    }
    
    /**
     * Return the parent document of this elementNode.
     * @return the parent document. 
     */
    DocumentContext getOwner() {
    	return owner;
    }
    
    /**
     * Return the type registry.
     * @return the type registry of this node.
     */
    public TypeRegistry getSource() {
        return source;
    }
    
    /**
     * Compare for equality. Two elements are equal if and only if they 
     * contain the same native element.
     * @return true if equal, false else.
     */
    public boolean equals(Object other) {
        // Compare the cached hashes first to reject most unequal nodes cheaply. The same DSM
        // element is then enough, and otherwise native keys decide.
        if (!(other instanceof ElementNode))
            return false;
        ElementNode node = (ElementNode)other;
        if (hash != node.hash)
            return false;
        if (element == node.element)
            return true;
        else
            return key.equals(node.key);
    }

    /**
     * The hashCode for this object. Should return the native hashCode
     * of the DSM element this object wraps.  
     * @return the current hashCode value.
     */
    public int hashCode() {
        // This is the native key's hash, cached in init(), so it matches equals().
        return hash;
    }

    /**
     * The string representation of this GOM node is the DSM element's name.
     * @return the DSM element's name.
     */
    public String toString() {
        return getName();
    }

    /**
     * Return the element's name.
     * @return the element's name or the empty string if no name has been 
     * found. Should never return null.
     */
    public String getName() {
        String name = element.getElementName();
        // The result is trimmed and never null.
        return (name != null) ? name.trim() : StringUtils.EMPTY; 
    }

    /**
     * Return the element's id: the raw value of the DSM element, or its
     * native value if it has no raw value.
     * @return the element identifier.
     */
    public Object getId() {
        return id;
    }
    
    /**
     * Return the element's key, the native value of the DSM element. 
     * @return the element key.
     */
    public Object getKey() {
        return key;
    }

    /**
     * Get the value type of this element.
     * @return the value type of the element type, or 2 if the element has no type.
     */
    public int getValueType() {
        return (type != null) ? type.getValueType() : 2;
    }
    
    /**
     * Get the implementation dependent physical type of this element.
     * @return the physical type or null if the element has no type.
     */
    public String getPhysicalType() {
        return (type != null) ? type.getPhysicalType() : null;
    }
    
    /**
     * Return the value mode flags for this GOM element type.
     * @return the value mode of the element type, or 0 if the element has no type.  
     */
    public int getValueMode() {
        return (type != null) ? type.getFlags() : 0;
    }
    
    /**
     * Return true if the element type marks this element as a list.
     * @return true if this element is a list, false else.
     */
    public boolean isList() {
        return (type != null) && type.isMultiValued();
    }
    
    /**
     * Return the current native value with gen based type conversion.
     * @return the native value associated with this view.
     */
    public Object getValue(GOMContext ctx) throws GeneratorException, DSMException {
        // Untyped elements use the plain matcher. ctx must be a QueryContext.
        return ((type != null) ? type.getValueCalculator() : ValueMatcher.plainMatcher).getValue(this, (QueryContext)ctx);
    }

    /**
     * Return the native list of values with gen based type conversion.
     * @return the native values associated with this view.
     */
    public Object[] getValues(GOMContext ctx) throws GeneratorException, DSMException {
        return ((type != null) ? type.getValueCalculator() : ValueMatcher.plainMatcher).getValues(this, (QueryContext)ctx);
    }

    /**
     * Return the full value of this element.
     * @return the full value associated with this element.
     */
    public Object getFullValue(GOMContext ctx) throws GeneratorException, DSMException {
        return ((type != null) ? type.getValueCalculator() : ValueMatcher.plainMatcher).getRawValue(this, (QueryContext)ctx);
    }

    /**
     * Look up a value of this element using the specified reference.
     * @param reference the reference value.
     * @return the value found or null if none.
     */
    public Object convertValue(Object reference) throws GeneratorException, DSMException {
        return ((type != null) ? type.getValueCalculator() : ValueMatcher.plainMatcher).setValue(this, reference);
    }
        
    /**
     * Return the attribute node of this element for the specified attribute type.
     * @param attrType the attribute type.
     * @return the GOM attribute.
     */
    public DocAttribute getAttributeNode(DsmAttribute attrType) throws DSMException {
        // Search for the attribute by name and return it if it exists
        String name = attrType.getAttributeName();
        DSMAttr dsmAttr;

        // If the attribute type is declared by another type than the current one,
        // look it up among the children of the current type.
        if (type != attrType.getDeclaringType() && type != null && (attrType = type.getChild(name)) == null)
            dsmAttr = element.getAttr(name, null);
        else
            dsmAttr = attrType.hasFormula() ? null : element.getAttr(name, attrType.getAttributeDef());

        // Wrap the attribute into a GOM attribute and return that object.
        return DocAttribute.obtain(this, attrType, dsmAttr);
    }

    /**
     * Return an attribute from its fully qualified name (i.e. <code>ns.name</code>
     * or <code>name</code> if there is no namespace).
     * @param name the attribute's name.
     * @return the GOM attribute.
     */
    public DocAttribute findAttribute(String name) throws DSMException {
        // Search for the attribute by name and return it if it exists.
        DsmAttribute attrType = (type != null) ? type.getChild(name) : null;
        DSMAttr dsmAttr;
        // Undeclared names are still looked up on the DSM element by name only.
        if (attrType != null)
            dsmAttr = (!attrType.hasFormula()) ? element.getAttr(name, attrType.getAttributeDef()) : null;
        else
            dsmAttr = element.getAttr(name, null);
        // Wrap the attribute into a GOM attribute and return that object.
        return DocAttribute.obtain(this, attrType, dsmAttr);
    }

    /**
     * Returns true if specified attribute name exists on this element.
     * @param name the attribute's qualified name.
     * @return true if this element has an attribute with the specified name.
     */
    public boolean hasAttribute(String name) {
        // Search for the attribute by name.
        DsmAttribute attrType = (type != null) ? type.getChild(name) : null;
        return element.hasAttr(name, (attrType != null) ? attrType.getAttributeDef() : null);
    }

    /**
     * Return true if the specified attribute name is set on this element.
     * @param name the attribute's qualified name.
     * @return true if this element has an attribute with the specified name which 
     * value is set.
     */
    public boolean isAttributeSet(String name) throws DSMException {
        // Search for the attribute by name and return it if it exists.
        DsmAttribute attrType = (type != null) ? type.getChild(name) : null;
        return element.removeAttr(name, (attrType != null) ? attrType.getAttributeDef() : null);
    }
    
    /**
     * Return an attribute value from its fully qualified name (i.e.
     * <code>ns.name</code> or <code>name</code> if there is no namespace).
     * @param name the attribute's name.
     * @return the GOM attribute.
     */
    public GOMAttribute getAttribute(String name) throws DSMException {
        // Search for the attribute by name and return it if it exists
        return this.findAttribute(name);
    }
    
    /**
     * Test whether the attribute referenced by name has the specified value.
     * @param name the attribute's name.
     * @param value the value to compare with.
     * @return true if the attribute matches the value, false otherwise.
     * @throws GeneratorException 
     */
    public boolean setAttribute(QueryContext ctx, String name, Object value) throws GeneratorException, DSMException {
        // Search for the attribute by name and return it if it exists.
        DsmAttribute attrType;
        if ((type != null) && ((attrType = type.getChild(name)) != null))
            return attrType.getValue().containsValue(this, ctx, value);
        // An attribute absent from the DSM element never matches, not even a null value.
        if (!element.hasAttr(name, null))
            return false;
        Object oldValue = element.getAttrValue(name, null);
        // A present attribute with a null value matches only a null value.
        return (oldValue != null) ? oldValue.equals(value) : (value == null);
    }

    /**
     * Return an attribute's value from its name.
     * @param ctx the object representing the output context.
     * @param name the attribute's name.
     * @return the native attribute's value or null if not existing.
     * @throws GeneratorException 
     */
    public Object getAttributeValue(GOMContext ctx, String name) throws GeneratorException, DSMException {
        // Return element value based on the type's value extraction method if possible.
    	DsmAttribute attrType;
        // A declared attribute reads through its type's value extractor. Otherwise the raw DSM
        // value is returned.
        if ((type != null) && ((attrType = type.getChild(name)) != null))
            return attrType.getValue().getValue(this, (QueryContext)ctx);
        return element.getAttrValue(name, null); 
    }

    /**
     * Return an attribute's value from its name.
     * @param ctx the object representing the output context.
     * @param name the attribute's name.
     * @return the native attribute's value or an empty array if not existing.
     * @throws GeneratorException 
     */
    public Object[] getAttributeValues(GOMContext ctx, String name) throws GeneratorException, DSMException {
        // Return element value based on the type's value extraction method if possible.
    	DsmAttribute attrType;
        if ((type != null) && ((attrType = type.getChild(name)) != null))
            return attrType.getValue().getValues(this, (QueryContext)ctx);
        Object[] values = element.getAttrValues(name, null);
        // This never returns null: a missing attribute yields the shared empty array.
        return (values != null) ? values : ArrayUtil.EMPTY_ARRAY; 
    }

    /**
     * Return an attribute's full value from its name.
     * @param ctx the object representing the output context.
     * @param name the attribute's name.
     * @return the attribute's full value.
     * @throws GeneratorException 
     */
    public Object getAttributeFullValue(GOMContext ctx, String name) throws GeneratorException, DSMException {
        // Return element value based on the type's value extraction method if possible.
    	DsmAttribute attrType;
        if ((type != null) && ((attrType = type.getChild(name)) != null))
            return attrType.getValue().getRawValue(this, (QueryContext)ctx);
        return element.getAttrObject(name, null); 
    }

    /**
     * Look up a value of the named attribute using the specified reference value.
     * @param name the attribute's qualified name.
     * @param reference the reference value.
     * @return the value found or null if not found.    
     * @throws GeneratorException 
     * @throws DSMException 
     */
    public Object getAttributeValueWith(String name, Object reference) throws GeneratorException, DSMException {
        // Return element value based on the type's value extraction method if possible.
    	DsmAttribute attrType;
        if ((type != null) && ((attrType = type.getChild(name)) != null))
            return attrType.getValue().setValue(this, reference);
        return element.setAttrValue(name, null, reference);
    }

    /**
     * get this element's attributes as a list of GOMAttribute objects. If the
     * element type is known then attributes are annotated with their declared
     * type information.
     * @param extraAttrs additional attribute declarations used for attributes
     * the element type does not declare, or null.
     * @return the vector of attributes of this element.
     */
    public Vector getAttributeNodes(AttributeMap extraAttrs) {
        Vector attrs = new Vector();
        // Annotate each attribute with its declared type, if known.
        DsmAttribute declared;
        String attrName;
        if (type != null) {
            AttributeMap declaredAttrs = type.getChildTable();
            for(Enumeration e = element.getAttrNames(); e.hasMoreElements(); ) {
                DSMAttr attr = (DSMAttr)e.nextElement();
                attrName = attr.getName();
                // The element type's declaration takes precedence. extraAttrs is consulted only
                // for names the type does not declare.
                if ((declared = declaredAttrs.getAttribute(attrName)) == null && (extraAttrs != null))
                    declared = extraAttrs.getAttribute(attrName);
                attrs.add(DocAttribute.obtain(this, declared, attr));
            }
        }
        else {
            // we have only extra list but no type
            for(Enumeration e = element.getAttrNames(); e.hasMoreElements(); ) {
                DSMAttr attr = (DSMAttr)e.nextElement();
                attrName = attr.getName();
                // Without a type, only extraAttrs can annotate, and a null declaration is allowed.
                declared = (extraAttrs != null) ? extraAttrs.getAttribute(attrName) : null;
                attrs.add(DocAttribute.obtain(this, declared, attr));
            }
        }
        return attrs;
    }

    /**
     * Select the element referenced by the named attribute, typed with the
     * specified list of types. 
     * @param ctx the context under which we perform the selection.
     * @param name the element attribute's name.
     * @param pattern the element types.
     * @return the referenced node or null if there is none.
     * @throws DSMException 
     * @throws GeneratorException 
     */
    public ElementNode selectChild(QueryContext ctx, String name, ElementType[] pattern) throws GeneratorException, DSMException {
        ElementNode resultNode = null;
        // Return element value based on the type's value extraction method if possible.
    	DsmAttribute attr;
        // Only typed elements whose named attribute has value type 11 produce a child. Every other
        // case returns null.
        if ((type != null) && ((attr = type.getChild(name)) != null) && (attr.getValueType() == 11)) {
            // If the attribute is resolved and is a value reference attribute then we 
            // try to get the referenced element.
            Object result = attr.getValue().getValue(this, ctx);
            if (result != null) {
                // first resolve the potential list of types that is to be expected for the 
                // current attribute.
                if (pattern == null || pattern.length == 0) {
                    ElementType typePattern = attr.getReferenceType();
                    pattern = (typePattern != null) ? typePattern.selfArray : ElementType.EMPTY; 
                }
                // We take care here to create the element with the resolved list of
                // possible types.
                return owner.findNode(result, pattern);
            }
        }
        return resultNode;
    }

    /**
     * Select the element referenced at the specified index by the named
     * attribute, typed with the specified list of types. Indices other than 0
     * are only used if the attribute is multi-valued.
     * @param ctx the context under which we perform the selection.
     * @param name the element attribute's name.
     * @param index the index of the referenced value. 
     * @param pattern the element types.
     * @return the referenced node or null if there is none.
     * @throws DSMException 
     * @throws GeneratorException 
     */
    public ElementNode selectChildAt(QueryContext ctx, String name, int index, ElementType[] pattern) throws GeneratorException, DSMException {
        ElementNode resultNode = null;
        // Return element value based on the type's value extraction method if possible.
        DsmAttribute attr;
        if ((type != null) && ((attr = type.getChild(name)) != null) && (attr.getValueType() == 11)) {
            // If the attribute is resolved and is a value reference attribute then we 
            // try to get the referenced element.
            Object refValue = null;
            // Index 0 reads the single value, even for a multi-valued attribute.
            if (index == 0) {
                refValue = attr.getValue().getValue(this, ctx);
            }
            else if (attr.isMultiValued()) {
                Object[] result = attr.getValue().getValues(this, ctx);
                // A negative or out-of-range index gives null rather than an exception.
                if ((result != null) && (index > 0) && (index < result.length))
                    refValue = result[index];
            }
            
            if (refValue != null) {
                // first resolve the potential list of types that is to be expected for the 
                // current attribute.
                if (pattern == null || pattern.length == 0) {
                    ElementType typePattern = attr.getReferenceType();
                    pattern = (typePattern != null) ? typePattern.selfArray : ElementType.EMPTY; 
                }
                // We take care here to create the element with the resolved list of
                // possible types.
                resultNode = owner.findNode(refValue, pattern);
            }
        }
        return resultNode;
    }

    /**
     * Return an enumeration of the elements referenced by the named attribute
     * that pass the specified filter expression. If filter expression is null,
     * a simple enumeration is returned. If the attribute is not a reference
     * attribute of the type of this element, an empty enumeration is returned.
     * @param ctx the object representing the output context.
     * @param name the attribute's name.
     * @param filterExpr filter expression results should pass before being
     * included in the result list. null means all referenced elements.
     * @return an enumeration of the referenced elements. 
     * @throws DSMException
     * @throws GeneratorException
     */
    public Enumeration filterChildren(QueryContext ctx, String name, FlexQuery filterExpr) throws GeneratorException, DSMException {
    	DsmAttribute attrType;
        if ((type != null) && ((attrType = type.getChild(name)) != null) && (attrType.getValueType() == 11)) {
            // If the attribute is resolved and is a value reference attribute then we 
            // try to get the referenced elements.
            Object[] result = attrType.getValue().getValues(this, ctx);
            // The extractor must return a non-null array here, since its length is read directly.
            if (result.length > 0) {
                int size = result.length;
                ElementType typePattern = attrType.getReferenceType();
                ElementType[] pattern = (typePattern != null) ? typePattern.selfArray : ElementType.EMPTY; 
                if (filterExpr != null) {
                    // Create evaluation environment
                    Vector elements = new Vector();
                    // Push a new scope to avoid handling variable's removal
                    ctx.beginScopeWithState();
                    try {
                        ExecutionContext queryContext = ctx.executionContext;
                        for(int i = 0; i < size; i++) {
                            Object value = result[i];
                            if (value != null) {
                                ElementNode refNode = owner.findNode(value, pattern);
                                if (refNode != null) {
                                    // The filter is evaluated with each referenced node as the
                                    // context element.
                                    ctx.setContextElement(refNode);
                                    // Accepted nodes are handed to the caller, who must release
                                    // them. Rejected ones are released at once so they return to
                                    // the pool.
                                    if (queryContext.test(filterExpr))
                                        elements.add(refNode);
                                    else
                                        refNode.release();
                                }
                            }
                        }
                    }
                    catch(FlexQueryException qe) {
                        for (int k = elements.size() - 1; k >= 0; k--)
                            ((ElementNode) elements.get(k)).release();
                        // Query failures surface as generator errors tagged with where they
                        // occurred.
                        throw new GeneratorException(qe, "at Filter Expression");
                    }
                    finally {
                        ctx.endScope();
                    }
                    return elements.elements();
                }
                else
                    return new ElementArrayEnumeration(owner, result, pattern);
            }
        }
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Return the first child of this node whose type matches the specified 
     * type pattern and that pass the specified filter. 
     * @param typePattern the types that will be matched.
     * @param filterExpr filter expression results should pass.
     * @return the found child or null if not found.
     * @throws DSMException in case of DSM access failure.
     * @throws FlexQueryException in case of query execution failure.
     */
    public ElementNode findChild(QueryContext ctx, ElementType[] typePattern, FlexQuery filterExpr) throws DSMException, FlexQueryException {
        // To ease implementation (i.e. type matching), we use iterator returned methods.
        QueryIterator iter = getChildren(typePattern);
        ElementNode node = iter.first(ctx, filterExpr);
        // The iterator is reset once the first match is taken. The returned node is the caller's
        // to release.
        iter.reset();
        return node;
    }
    
    /**
     * Return an iterator over children of this element which type matches the
     * specified type.
     * @param type the type to match children against.
     * @return the iterator over matching children.
     * @throws DSMException 
     */
    public QueryIterator getChildrenOfType(ElementType type) throws DSMException {
        QueryIterator iterator;
        // caseSensitive selects the DSM element's own type lookup. Otherwise the element iterator
        // does the matching.
        if (owner.caseSensitive)
            iterator = ElementEnumerationIterator.of(this, element.getChildrenByType(type));
        else
            iterator = ElementIterator.obtain(this, type.selfArray);
        return iterator;
    }

    /**
     * Return an iterator over children of this element which type matches the
     * specified type list.
     * @param typePattern the type pattern to match children against.
     * @return the iterator over matching children.
     * @throws DSMException 
     */
    public QueryIterator getChildrenMatching(ElementType[] typePattern) throws DSMException {
        return ResultIterator.obtain(this, typePattern);
    }

    /**
     * Return an iterator over children of this element which type matches the
     * specified type.
     * @param typePattern the type to match children against.
     * @return the iterator over matching children.
     * @throws DSMException 
     */
    public QueryIterator getMatchingChildren(ElementType typePattern) throws DSMException {
        return ResultIterator.obtain(this, typePattern.selfArray);
    }

    /**
     * Return an iterator over children of this element.
     * @return the iterator over all children.
     * @throws DSMException 
     */
    public QueryIterator getAllChildren() throws DSMException {
        QueryIterator iterator;
        if (owner.caseSensitive)
            iterator = ElementEnumerationIterator.of(this, element.getChildren());
        else
            iterator = ElementIterator.obtain(this, ElementType.EMPTY);
        return iterator;
    }
    
    /**
     * Return an iterator over children of this element which type matches the
     * specified type pattern.
     * @param pattern the type pattern to match children against.
     * @return the iterator over matching children.
     * @throws DSMException in case of DSM failure.
     */
    public QueryIterator getChildren(ElementType[] pattern) throws DSMException {
        QueryIterator iterator;
        if (owner.caseSensitive) {
            // For 0, 1 or more types, the matching DSM query is chosen: all children, one type, or
            // several types.
            switch (pattern.length) {
            case 0:
                iterator = ElementEnumerationIterator.of(this, element.getChildren());
                break;
            case 1:
                iterator = ElementEnumerationIterator.of(this, element.getChildrenByType(pattern[0]));
                break;
            default:
                iterator = ElementEnumerationIterator.of(this, element.getChildrenByTypes(pattern));
            }
        }
        else
            iterator = ElementIterator.obtain(this, pattern);
        return iterator;
    }

    /**
     * Return the number of children of this element that match the specified
     * type pattern.
     * @param pattern the pattern to perform type matching on candidate children.
     * @return the total number of children that match the specified pattern.
     * @throws DSMException in case of DSM Exception raised during evaluation
     * process.
     */
    public int countChildren(ElementType[] pattern) throws DSMException {
        int value = 0;
        if (owner.caseSensitive) {
            switch (pattern.length) {
            case 0:
                value = element.getChildCount();
                break;
            case 1:
                value = element.countByType(pattern[0]);
                break;
            default:
                value = element.countByTypes(pattern);
            }
        }
        else {
            QueryIterator iterator = ElementIterator.obtain(this, pattern);
            while (iterator.hasNext()) {
                // Each counted node is released immediately, so counting leaves no nodes alive.
                iterator.next().release();
                value++;
            }
        }
        return value;
    }

    /**
     * Get the parent element of the current element or null if there is no
     * parent.
     * @return the parent element.
     * @throws DSMException 
     */
    public GOMElement getParent() throws DSMException {
        // A new node is created on each call, so the caller owns it and must release it.
        return create(owner, element.getParent());
    }
    
    /**
     * Get the ancestor elements of the current element or an empty array if there is no
     * parent.
     * @return the ancestor elements, closest first.
     */
    public GOMElement[] getAncestors() throws DSMException {
        Vector ancestors = new Vector();
        GOMElement ancestor = getParent();
        // Each ancestor is a new node owned by the caller. The order runs from the closest
        // ancestor outwards.
        while (ancestor != null) {
            ancestors.add(ancestor);
            ancestor = ancestor.getParent();
        }
        return (GOMElement[])ancestors.toArray(new GOMElement[ancestors.size()]);
    }

    /**
     * Return the parent element of this element that matches the specified
     * types, or the plain parent if the pattern is empty.
     * @param pattern the types to match.
     * @return the matching element or null if there is none. 
     * @throws DSMException
     */
    public GOMElement getParentOf(ElementType[] pattern) throws DSMException {
    	// Get parent according to pattern's array size...
    	DSMElement dsmParent;
    	switch(pattern.length) {
    	case 0:
    		dsmParent = element.getParent();
    		break;
    	case 1:
    		dsmParent = element.getChildByType(pattern[0]);
    		break;
    	default:
    		dsmParent = element.findFirstChild(pattern);
    	}
    	// Return parent or null if not found.
    	return create(owner, dsmParent);
    }

    /**
     * Return the predecessor element of this element node, or null if no
     * predecessor is available.
     * @see #getPredecessors() 
     * @return the current predecessor element.
     */
    public GOMElement getPredecessor() {
    	// No reference is added. The returned node stays valid only while this node holds its
    	// chain.
    	return predecessor;
    }

    /**
     * Get the predecessor elements of the current element or an empty array if there is no
     * predecessor.
     * @see #getPredecessor() 
     * @see #getAncestors() 
     * @return the array of predecessors, closest first.
     */
    public GOMElement[] getPredecessors() {
        Vector predecessors = new Vector();
        ElementNode node = this.predecessor;
        // This walks the predecessor chain, not the DSM parent chain, and adds no references to
        // the returned nodes.
        while (node != null) {
            predecessors.add(node);
            node = node.predecessor;
        }
        return (GOMElement[])predecessors.toArray(new GOMElement[predecessors.size()]);
    }

    /**
     * Return the first predecessor of this element node which type matches the 
     * specified pattern. If no such predecessor exists, then this method
     * returns null.
     * @param pattern the pattern to search predecessors against.
     * @return the closest predecessor which type matches the specified pattern
     * or null if no such predecessor exists.
     * @see #getPredecessor()
     */
    public GOMElement getPredecessorMatching(ElementType[] pattern) throws DSMException {
        int len = pattern.length;
        ElementNode node = this.predecessor;
        // matches() may narrow the type of each predecessor it tests. An empty pattern returns
        // null.
        while (node != null) {
            for(int i = 0; i < len; i++)
                if (node.matches(pattern[i]))
                    return node;
            node = node.predecessor;
        }
        return null;
    }

    /**
     * Return the list of predecessors of this element node until (and excluding) 
     * a predecessor which type matches one of the specified patterns. In other 
     * words, all predecessor nodes before (closer to the current node) the first 
     * matching node are returned. If no such predecessor exists, then this method
     * returns all predecessors.
     * @param pattern the pattern to search predecessors against.
     * @param inclusive if true, the node that matched the pattern is included 
     * as the last element in the list.
     * @return the list of closest predecessors not matching any pattern.
     * @see #getPredecessor()
     */
    public Vector getPredecessorsUntil(ElementType[] pattern, boolean inclusive) throws DSMException {
        int len = pattern.length;
        Vector nodes = new Vector();
        ElementNode node = this.predecessor;
        // An empty pattern never stops the walk, so all predecessors are returned.
        while (node != null) {
            for(int i = 0; i < len; i++)
                if (node.matches(pattern[i])) {
                    if (inclusive)
                        nodes.add(node);
                    return nodes;
                }
            nodes.add(node);
            node = node.predecessor;
        }
        return nodes;
    }

    /**
     * Return the list of predecessors of this element node until (and excluding) 
     * a predecessor which id matches the specified one. In other 
     * words, all predecessor nodes before (closer to the current node) the first 
     * matching node are returned. If no such predecessor exists, then this method
     * returns all predecessors.
     * @param stopPredId the id of the predecessor at which to stop.
     * @param inclusive if true, the node that matched the id is included 
     * as the last element in the list.
     * @return the list of closest predecessors with another id.
     * @see #getPredecessor()
     */
    public Vector getPredecessorsWithId(Object stopPredId, boolean inclusive) {
        Vector nodes = new Vector();
        ElementNode node = this.predecessor;
        while (node != null) {
        	// node.id is never null after init(). A null stopPredId never matches, so all
        	// predecessors are returned.
        	if (node.id.equals(stopPredId)) {
        		if (inclusive)
        			nodes.add(node);
        		break;
        	}
        	nodes.add(node);
            node = node.predecessor;
        }
        return nodes;
    }

    /**
     * Set a property of this node. Properties are stored in the owner document
     * context, keyed by the element key and the property name.
     * @param name the name of the property to set.
     * @param value the value of this property.
     * @return the previous value of this property if any, null else. 
     */
    public Object setProperty(String name, Object value) {
        // Properties are keyed on the native key, so all nodes wrapping the same native element
        // share them. A fresh key object is stored, because the shared lookup key is mutated on
        // every get, has or remove.
        PairHashKey key = new PairHashKey(this.key, name);
        return owner.nameCache.put(key, value);
    }
    
    /**
     * Return property for this node with the specified name. If this property
     * has not been set for this node, null is returned.
     * @param name the name of the property.
     * @return the value associated to the specified property.
     */
    public Object getProperty(String name) {
    	// The shared key avoids an allocation per lookup. It must never be stored in the cache,
    	// only used to probe it.
    	PairHashKey.EMPTY.set(key, name);
    	return owner.nameCache.get(PairHashKey.EMPTY);
    }

    /**
     * Return true if the property with the specified name has been set for
     * this node.
     * @param name the name of the property.
     * @return true is the specified property has been set.
     */
    public boolean hasProperty(String name) {
    	PairHashKey.EMPTY.set(key, name);
    	return owner.nameCache.containsKey(PairHashKey.EMPTY);
    }

    /**
     * Remove property for this node with the specified name.
     * If this property has not been set for this node, null is returned.
     * @param name the name of the property to remove.
     * @return the old value of the property.
     */
    public Object removeProperty(String name) {
    	PairHashKey.EMPTY.set(key, name);
    	return owner.nameCache.remove(PairHashKey.EMPTY);
    }
    
	// --------------------------------------------------------------------
	//                      Image support implementation
	// --------------------------------------------------------------------
	
    /**
     * Return true if this element has an attached image.
     * @return true if an image is attached to this element.
     */
    boolean hasImage() {
    	// All image operations go through the document's root node. Without it, each one falls
    	// back to a default.
    	DSMImageProvider provider = owner.rootNode;
    	return ((provider != null) && provider.hasImage(element));
    }
	
    /**
     * Translate the reference to the named attribute if the attribute refers
     * to an image.
     * @param attrName the attribute's name to translate.
     * @return the translated name, or the given name if there is no image provider.
     */
    String translateAttribute(String attrName) {
    	DSMImageProvider provider = owner.rootNode;
        return (provider != null) ? provider.getImageKey(element, attrName) : attrName;
    }
    
    /**
     * Get the attached image's alternate name.
     * @return the alternate text or the empty string if no name has been defined.
     */
    String getElementName() {
        DSMImageProvider provider = owner.rootNode;
        String name = (provider != null) ? provider.getAltText(element) : null;
        return (name != null) ? name.trim() : StringUtils.EMPTY; 
    }
    
    /**
     * Return the attached image's alternate text, or "???" if there is none.
     * This value is trimmed. 
     * @return the alternate text or a default value.
     */
    String getDisplayName() {
        DSMImageProvider provider = owner.rootNode;
        String name = (provider != null) ? provider.getAltText(element) : null;
        // A null or blank alt text gives "???".
        return StringUtils.isNotBlank(name) ? name.trim() : "???"; 
    }

    /**
     * Return the image count reported by the image provider.
     * @return the image count, or 0 if there is no image provider. 
     */
    int getIndex() {
        DSMImageProvider provider = owner.rootNode;
        return (provider != null) ? provider.getImageCount() : 0;
    }

    /**
     * Return the image file attached to this element.
     * @return the attached file or null if there is no image provider.  
     * @throws IOException when we cannot obtain the image file.
     */
    File getAttachedFile() throws IOException {
        DSMImageProvider provider = owner.rootNode;
        return (provider != null) ? provider.getImageFile(element) : null;
    }

    /**
     * Write the image to the specified output stream.
     * @param out the stream to write image to.
     * @throws IOException error while writing image.
     */
    void writeTo(OutputStream out, String name) throws IOException {
    	DSMImageProvider provider = owner.rootNode;
    	// Without a provider, nothing is written.
    	if (provider != null)
    		provider.writeImage(element, out, name);
    }

    /**
     * Visit this element by passing shape objects to the specified visitor.
     * @param visitor the object which receives the shapes.
     * @throws DSMException in case of paint error.
     */
	void visit(final ShapeElementPainter visitor) throws DSMException {
		DSMImageProvider provider = owner.rootNode;
		// Without a provider, the visitor receives no shapes.
		if (provider != null)
			provider.renderImage(element, visitor);
	}

	/**
	 * Return an image map describing the set of ImageMapAreas describing the
	 * shapes of image fragments.
	 * @return the image map for the display of this element or null if there
	 * is no image provider or no area. 
	 * @throws DSMException
	 */
    public GOMImageMapArea[] getImageMap() throws DSMException {
    	GOMImageMapArea[] imageMap = null;
    	DSMImageProvider provider = owner.rootNode;
      	if (provider != null) {
    		final Vector areas = new Vector();
			provider.renderImage(element, new ShapeElementPainter() {
				public void paint(Shape shape, DSMElement dsmElement) {
					// Each area holds a new node with its own reference. That node is null when
					// the painted shape has no DSM element.
					areas.add(new ImageMapArea(shape.getBounds(), create(owner, dsmElement)));
				}
    		});
			final int size = areas.size();
			// No areas gives null rather than an empty array.
			if (size > 0)
				imageMap = (GOMImageMapArea[])areas.toArray(new GOMImageMapArea[size]);
      	}
    	return imageMap;
    }
    
    /**
     * Return the thumbnail image attached to this element node.
     * @return a valid thumbnail image or null if no image is found.
     */
    Image getImage() {
    	DSMImageProvider provider = owner.rootNode;
      	return (provider != null) ? provider.getThumbnail(element) : null;
    }
    
    /**
     * Return the preview image attached to this element node.
     * @return a valid preview image or null if no image is found.
     */
    Image getPreview() {
    	DSMImageProvider provider = owner.rootNode;
    	return (provider != null) ? provider.getImage(element) : null;
    }
    
    /**
     * An image map area with its bounds and referenced element.
     */
    private static final class ImageMapArea implements GOMImageMapArea {
        private Rectangle bounds;
        private GOMElement referencedElement;
        ImageMapArea(Rectangle bounds, GOMElement referencedElement) {
            this.bounds = bounds;
            this.referencedElement = referencedElement;
        }
		public Rectangle getBounds() {
			return bounds;
		}
		public GOMElement getElement() {
			return referencedElement;
		}
    }


}
