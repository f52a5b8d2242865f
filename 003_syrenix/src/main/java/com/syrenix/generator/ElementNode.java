/*
 * Wraps one DSM element as a reference-counted, pooled generator node that tracks and narrows its
 * document type and reads attributes, values, references, children and images through that type.
 * Nodes come from obtain, obtainChild or cloneNode and go back to GenerationContext.listPool
 * through release and recycle. A node can hold a predecessor link whose reference count it raises,
 * so a chain of nodes stays alive until its last holder releases it. The current type starts from
 * the element's DSM type and is only made more specific by setType, narrowType and the resolve
 * methods; once a concrete type is found it becomes the resolved type. User data is kept in the
 * context's key cache under the element's source key, so nodes wrapping the same source share it.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ImageRenderer;
import com.syrenix.api.util.PoolableObject;
import com.syrenix.dsm.AttributeMap;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.DsmAttribute;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.dsm.UnionType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Generator Object Model (GOM) node backed by a single {@link DSMElement}.
 */
public final class ElementNode extends PoolableObject implements GOMElement {
	
	/**
	 * Registry used to look up types by name or list; it is taken from the context's document
	 * context when the node is initialized.
	 */
	private ElementTypeRegistry	typeSource;
	DSMElement		element;
	private Object				elementId;
	/** Source key of the associated DSM element */
	private Object				sourceKey;
	/**
	 * Cached hash of sourceKey, used by hashCode, equals and the user-data cache keys.
	 */
	private int					keyHash = 0;
	private DsmContext					context;
	
	/**
	 * Best type known so far; null means untyped, and getType then answers with the registry's
	 * null type.
	 */
	DocElementType				currentType	= null;
	/**
	 * Set only when a concrete type is known; when it is set by initialize, setType, narrowType or
	 * a resolve method, currentType is set to the same type, and setType no longer changes either
	 * field.
	 */
	private DocElementType				resolvedType= null;
	/**
	 * The node this one was reached from; each link adds one to the predecessor's refCount.
	 */
	ElementNode					predecessor	= null;				// previous ElementNode
	
	/** Number of references to this node */
	int							refCount;
	/**
	 * When false, recycle returns at once, so clearing it keeps the node out of the pool.
	 */
	boolean						active;
	/** true if cloned copy of another node */
	private boolean						cloned;	// if true, the DSM element is not released on recycle
	
	/**
	 * Private so that code outside this class gets instances only through obtain, obtainChild and
	 * cloneNode, which reuse pooled nodes first.
	 */
	private ElementNode()			{}			// create instances via the pool
	
	
	/**
	 * Resets every per-use field so a node taken from the pool carries nothing from its earlier
	 * use; predecessor is not touched here and is cleared by recycle.
	 */
	private void initialize(DsmContext context, DSMElement element) {
		this.refCount	= 1;
		this.active		= true;
		this.cloned		= false;
		this.context	= context;
		this.typeSource	= this.context.documentContext;
		this.element	= element;
		
		// The source key must be non-null, since its hashCode is taken at once; an element without
		// an id uses the source key as its id.
		elementId   = element.getElementId();
		sourceKey	= element.getSourceKey();
		
		keyHash = sourceKey.hashCode();
		if (elementId == null)
			elementId = sourceKey;
		
		// An element with no DSM type leaves currentType null; a concrete definition is at once
		// taken as resolved.
		DSMElementType et = element.getDSMElementType();
		if (et != null) {
			currentType = (DocElementType)et.getDefinition();
			if (currentType.isConcrete())
				resolvedType = currentType;
		}
	}
	
	/**
	 * Returns null for a null element; otherwise the caller owns the single reference and must
	 * call release when done.
	 */
	static ElementNode obtain(DsmContext session, DSMElement src) {
		if (src == null)
			return null;
		ElementNode node = (ElementNode)GenerationContext.listPool.pop();
		if (node == null)
			node = new ElementNode();
		node.initialize(session, src);
		return node;
	}
	
	/**
	 * Like obtain, but also links the new node to pred and raises pred's refCount, so pred cannot
	 * be recycled while this child is alive.
	 */
	static ElementNode obtainChild(DsmContext session, DSMElement src, ElementNode pred) {
		if (src == null)
			return null;
		ElementNode node = (ElementNode)GenerationContext.listPool.pop();
		if (node == null)
			node = new ElementNode();
		node.initialize(session, src);
		
		if (node != null && pred != null) {		// node should be != null !
			pred.refCount++;
			node.predecessor = pred;
		}
		return node;
	}
	
	/**
	 * Copies every field of this node into a pooled node that shares the same DSM element; the
	 * copy is marked cloned, so recycling it never releases that element.
	 */
	ElementNode cloneNode(ElementNode pred) {
		ElementNode node = (ElementNode)GenerationContext.listPool.pop();
		if (node == null)
			node = new ElementNode();
		
		node.refCount	= 1;
		node.active		= true;
		node.cloned		= true;
		node.context	= this.context;
		node.typeSource	= this.typeSource;
		node.element	= this.element;
		node.elementId	= this.elementId;
		node.sourceKey	= this.sourceKey;
		node.keyHash	= this.keyHash;
		
		node.currentType	= this.currentType;
		node.resolvedType	= this.resolvedType;
		
		if (pred != null) {
			pred.refCount++;
			node.predecessor = pred;
		}
		cloned = true;
		return node;
	}
	
	/**
	 * Releases the DSM element unless the node is a clone, clears all references, and then drops
	 * this node's hold on its predecessor. For a chain A <- B <- C where A and B each have
	 * refCount 1, releasing C recycles C, then B, then A.
	 */
	void recycle() {
		if (!active)	return;
		if (!cloned)
			element.release();
		
		context		= null;
		typeSource	= null;
		element		= null;
		elementId	= null;
		sourceKey	= null;
		currentType	= null;
		resolvedType= null;
		
		if (predecessor != null) {
			if (--predecessor.refCount <= 0)
				predecessor.recycle();
			predecessor = null;
		}
		// The pooled node keeps its refCount value until initialize or cloneNode sets it again.
		GenerationContext.listPool.push(this);
	}
	
	/**
	 * Passing false keeps recycle from doing anything, so a node stays outside the pool even at
	 * zero references.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Drops one reference; the node is recycled when the count reaches zero or below.
	 */
	public void release() {
		if (--refCount <= 0)
			recycle();
	}
	
	
	public DSMElement getDSMElement()					{ return element; }
	public DSMElementType getDSMElementType()			{ return element.getDSMElementType(); }


	/**
	 * Has no effect once a type is resolved or when type is already current. If the current type
	 * inherits from type, the more specific current type is kept.
	 */
	void setType(DocElementType type) {
		if (currentType != type &&
			resolvedType == null) {
			if (currentType != null && currentType.inheritsFrom(type))
				return;		// if current type inherits from given -> do not set the inherited type!
			
			currentType = type;
			if (currentType.isConcrete())
				resolvedType = currentType;
			
			// Writes the chosen type back to the DSM element so both sides agree.
			element.setDSMElementType(currentType.getDSMElementType());
		}
	}
	
	/**
	 * Never returns null: an untyped node reports the registry's null type.
	 */
	public DocElementType getType()					{ return currentType != null ? currentType : typeSource.getNullType(); }
	
	
	/**
	 * Returns whether the node can be of the given type and, where needed, makes its type more
	 * specific. A wildcard or the same type always matches. A resolved type only matches by
	 * inheritance or by a union member it can be assigned to. For an unresolved candidate, clear
	 * inheritance answers at once, and a mismatch that union inheritance or a narrower target
	 * could still satisfy is passed to collectReachable, whose result becomes the new current
	 * type.
	 */
	public boolean narrowType(DocElementType type)	throws DSMException {
		
		if (currentType == type ||
			type.isWildcard())			return true;			// wildcard matches any type
		
		if (resolvedType != null) {		// concrete type
			if (type.isUnion())
				return ((UnionType)type).anyMemberAssignableTo(resolvedType);
			return resolvedType.inheritsFrom(type);				// E inherits from base
		}
		
		// With no current type at all, both checks below are skipped and the decision rests on
		// collectReachable alone.
		if (currentType != null) {		// candidate
			if (type.isUnion()) {
				if (((UnionType)type).anyMemberAssignableTo(currentType))
					return true;	// if one match -> OK
				
				// This empty statement lets the candidate go on to collectReachable when its
				// inheritance involves unions or the union type contains it; any other case fails.
				if (currentType.hasUnionInheritance() ||
					type.contains(currentType))
					;
				else
					return false;
			}
			else {
				if (currentType.inheritsFrom(type))		// E inherits from base
					return true;
				
				// A non-union type goes on when both sides use union inheritance or the target
				// inherits from the current type, which means it is narrower than the current
				// type; any other case fails.
				if ((currentType.hasUnionInheritance() &&
					 type.hasUnionInheritance()) ||
					type.inheritsFrom(currentType))
					;
				else
					return false;
			}
		}
		// A non-null result replaces the current type and also resolves it when concrete, so a
		// successful check can change what later calls see.
		DocElementType newType = type.collectReachable(this);
		if (newType != null) {
			currentType = newType;
			if (currentType.isConcrete())
				resolvedType = currentType;
			return true;
		}
		return false;
	}
	
	
	/**
	 * Tries the types from last to first; each failed narrowType call may still have changed the
	 * node's type. An empty array counts as a match.
	 */
	public boolean matchesAnyType(DocElementType[] types) throws DSMException {
		for (int i = types.length; --i >= 0; )
			if (narrowType(types[i]))
				return true;
		return (types.length == 0);
	}
	
	/**
	 * Same as matchesAnyType, but for a Vector of DocElementType entries; an empty Vector counts
	 * as a match.
	 */
	public boolean matchesAnyTypeIn(Vector types) throws DSMException {
		for (int i = types.size(); --i >= 0; )
			if (narrowType( (DocElementType)types.get(i) ))
				return true;
		return (types.size() == 0);
	}
	
	/**
	 * Asks the registry only while no type is resolved; a later call returns the cached result
	 * without a new lookup.
	 */
	public DocElementType resolveType(DocElementType[] types) throws DSMException {
		if (resolvedType == null) {
			resolvedType = typeSource.findByTypes(this, types);
			if (resolvedType != null)
				currentType = resolvedType;
		}
		return resolvedType;
	}
    
	/**
	 * Same as resolveType, but the candidate types are given as names in one string.
	 */
	public DocElementType resolveTypeNamed(String typeName) throws DSMException {
		if (resolvedType == null) {
			// A name such as "A;B" is split at ';' into two candidate names; a null name passes a
			// null list to the registry.
			Vector types = (typeName != null) ? StringUtils.splitOnCharTrimmed(typeName, ';') : null;
			
			resolvedType = typeSource.findByTypeNames(this, types);
			if (resolvedType != null)
				currentType = resolvedType;
		}
		return resolvedType;
	}
	
	/**
	 * Resolves from the element's own type name, but unlike the other resolvers it falls back to
	 * the current or null type rather than returning null.
	 */
	DocElementType resolveDefaultType() throws DSMException {
		if (resolvedType == null) {
			resolvedType = typeSource.findByTypeName(this, element.getTypeName());
			if (resolvedType != null)
				currentType = resolvedType;
		}
		return (currentType != null) ? currentType : typeSource.getNullType();
	}
	
	/**
	 * Returns the resolved type if there is one, otherwise resolves from the element's own type
	 * name; the result can be null.
	 */
	public GOMElementType getElementType()	throws DSMException {
		if (resolvedType != null)
			return resolvedType;
		return (resolveTypeNamed(element.getTypeName()));
	}
	
	/**
	 * The context builds a query context for this node on each call.
	 */
	public ExecutionContext getFlexQuery()	{
		return context.getQueryContext(this);
	}
	
	DsmContext getContext()			{ return context; }
	
	public ElementTypeRegistry getTypeSource()	{ return typeSource; }
	
	
	/** Compares the wrapped elements as being the same */
	public boolean equals(Object obj) {
		if (! (obj instanceof ElementNode))
				return false;
		// The cheap hash check runs first. Two node instances count as equal when they wrap the
		// same element object or their source keys are equal.
		ElementNode other = (ElementNode)obj;
		
		// two different instances may wrap the same element (tree) node
		if (keyHash  != other.keyHash)
			return false;
		if (element != other.element) {
			if (sourceKey == null ||
				!sourceKey.equals(other.sourceKey))
					return false;
		}
		return true;
	}
	
	/**
	 * Equal source keys give equal keyHash values, so this agrees with equals.
	 */
	public int hashCode() {
		return keyHash;
	}
	
	public String toString()					{ return getName(); }
	
	/** Get Elements content */
	public String getName()						{ String s = element.getDisplayName(); return (s != null) ? s.trim() : StringUtils.EMPTY; }
	/** Get identification of associated DSM element */
	public Object getId()						{ return elementId; }
	/** Get identification of associated source DSM element */
	public Object getSourceKey()				{ return sourceKey; }
	
	
	
	
	/**
	 * Untyped nodes fall back to these fixed defaults.
	 */
	public int getValueType()						{ return (currentType != null) ? currentType.valueType() : 2; }
	public String getPhysicalType()					{ return (currentType != null) ? currentType.physicalType() : null; }
	public int getValueMode()						{ return (currentType != null) ? currentType.valueMode() : 0; }
	public boolean isBinaryValue()					{ return currentType != null ? currentType.isBinary() : false; }
	/**
	 * Value calls use the current type's calculated-value matcher, or the shared single-value
	 * matcher for untyped nodes.
	 */
	public Object getValue(GOMContext ctx)
														throws GeneratorException, DSMException { return ((currentType != null) ? currentType.getCalcValue() : DSMElementMatcher.singleValueMatcher).getValue(this, (GeneratorContext)ctx); }
	public Object[] getValues(GOMContext ctx)
														throws GeneratorException, DSMException { return ((currentType != null) ? currentType.getCalcValue() : DSMElementMatcher.singleValueMatcher).getValues(this, (GeneratorContext)ctx); }
	public Object getFullValue(GOMContext ctx)
														throws GeneratorException, DSMException { return ((currentType != null) ? currentType.getCalcValue() : DSMElementMatcher.singleValueMatcher).getDefaultValue(this, (GeneratorContext)ctx); }
	public Object coerceValue(Object value)
														throws GeneratorException, DSMException { return ((currentType != null) ? currentType.getCalcValue() : DSMElementMatcher.singleValueMatcher).getValueFor(this, value); }
	
	/**
	 * Finds this element's attribute for a definition that may belong to another type. If the
	 * current type is not the definition's owner, the definition is looked up again by name in the
	 * current type. When that fails the raw attribute is read by name with no definition, and
	 * FieldAttribute gets a null definition.
	 */
	public FieldAttribute getAttributeByDef(DsmAttribute attrDef)
														 throws DSMException {
		String				attrName	= attrDef.getName();
        DSMAttr attr;
        // The assignment inside the condition replaces attrDef with the current type's own
        // definition whenever that lookup succeeds, and the else branch then uses it.
        if (currentType != attrDef.getOwnerType() &&
            currentType != null &&
            (attrDef = currentType.getAttribute(attrName)) == null) { // if attribute is not defined in this element's type
            attr = element.findAttr(attrName, null);
		}
		else
			attr = (attrDef.isVirtual()) ? null : element.findAttr(attrName, attrDef.getDsmAttribute());
		
		// return a FieldAttribute that represents the attribute
		return FieldAttribute.create(this, attrDef, attr);
	}

	/**
	 * Uses the current type's definition when it has one, so the DSM lookup gets the matching DSM
	 * attribute; virtual definitions get no DSM attribute.
	 */
	public FieldAttribute findAttribute(String attrName)
														throws DSMException {
		DSMAttr				attr		= null;
		DsmAttribute	attrDef		= (currentType != null) ? currentType.getAttribute(attrName) : null;
		if (attrDef != null) {
			attr = (!attrDef.isVirtual()) ? element.findAttr(attrName, attrDef.getDsmAttribute())
										    : null;		// virtual attributes have no DSM attribute
		}
		else
			attr = element.findAttr(attrName, null);

		// return a FieldAttribute that represents the attribute
		return FieldAttribute.create(this, attrDef, attr);
	}
	
	/**
	 * The DSM definition is passed only when the current type defines the attribute; otherwise the
	 * element is asked by name alone.
	 */
	public boolean hasAttribute(String attrName)	{

		DsmAttribute attrDefn= (currentType != null) ? currentType.getAttribute(attrName) : null;
		return element.hasAttr(attrName, attrDefn != null ? attrDefn.getDsmAttribute() : null);
	}

	public boolean hasAttributeSet(String attrName) throws DSMException {
		DsmAttribute attrDefn= (currentType != null) ? currentType.getAttribute(attrName) : null;
		return element.isAttrSet(attrName, attrDefn != null ? attrDefn.getDsmAttribute() : null);
	}
	
	public GOMAttribute getAttribute(String attrName)
														throws DSMException {
		return findAttribute(attrName);
	}
	
	/**
	 * Returns whether the attribute's value matches the given value and writes nothing. Typed
	 * attributes go to their accessor's matchesValue; otherwise a missing attribute gives false
	 * and a present one is compared with equals, where null matches only null.
	 */
	public boolean setAttributeValue(GeneratorContext gc, String attrName, Object value)
														throws GeneratorException, DSMException {
		if (currentType != null) {
			DsmAttribute attrDef = currentType.getAttribute(attrName);
			if (attrDef != null)
				return attrDef.getAccessor().matchesValue(this, gc, value);
		}
		if (!element.hasAttr(attrName, null))
			return false;
		Object	val = element.getAttrValue(attrName, null);
		return (val != null) ? val.equals(value) : (value == null);
	}
	
	/**
	 * Typed attributes are read through their accessor; others come straight from the element by
	 * name.
	 */
	public Object getAttributeValue(GOMContext ctx, String attrName)
														throws GeneratorException, DSMException {
		if (currentType != null) {
			DsmAttribute attrDef = currentType.getAttribute(attrName);
			if (attrDef != null)
				return attrDef.getAccessor().getValue(this, (GeneratorContext)ctx);
		}
		return element.getAttrValue(attrName, null);
	}
	
	/**
	 * Same lookup order as getAttributeValue, for all values of the attribute.
	 */
	public Object[] getAttributeValues(GOMContext ctx, String attrName)
														throws GeneratorException, DSMException {
		if (currentType != null) {
			DsmAttribute attrDef = currentType.getAttribute(attrName);
			if (attrDef != null)
				return attrDef.getAccessor().getValues(this, (GeneratorContext)ctx);
		}
		Object[] values = element.getAttrValues(attrName, null);
		// Never returns null; a missing raw value becomes the shared empty array.
		return (values != null) ? values : ArrayUtil.EMPTY_ARRAY;
	}

	public Object getAttributeFullValue(GOMContext ctx, String attrName) throws GeneratorException, DSMException {
		if (currentType != null) {
			DsmAttribute attrDef = currentType.getAttribute(attrName);
			if (attrDef != null)
				return attrDef.getAccessor().getDefaultValue(this, (GeneratorContext)ctx);
		}
		return element.getAttrFullValue(attrName, null);
	}
	
	/**
	 * Writes nothing to the element: it returns the given value converted for the attribute,
	 * through the accessor when the type defines it, else through the element.
	 */
	public Object setAttribute(String attrName, Object value)
														throws GeneratorException, DSMException {
		if (currentType != null) {
			DsmAttribute attrDef = currentType.getAttribute(attrName);
			if (attrDef != null)
				return attrDef.getAccessor().getValueFor(this, value);
		}
		return element.getAttrValueFor(attrName, null, value);
	}
	
	
	/**
	 * Builds one FieldAttribute per attribute the element holds, in enumeration order. The
	 * definition comes from the current type first, then from schema; either may be absent, so
	 * entries can have a null definition.
	 */
	public Vector getAttributes(AttributeMap schema) {
		Vector	attrs = new Vector();
		
		if (currentType != null) {
			AttributeMap attrMap = currentType.getAttrs();
			
			for (Enumeration e = element.enumerateAttrs(); e.hasMoreElements(); ) {
				DSMAttr			attr		= (DSMAttr)e.nextElement();
				String			attrName	= attr.getAttrName();
				DsmAttribute	attrDef		= attrMap.findAttribute(attrName);
				
				// The schema is only consulted for attributes the current type does not define.
				if (attrDef == null && schema != null)
					attrDef = schema.findAttribute(attrName);
				
				attrs.add(FieldAttribute.create(this, attrDef, attr));
			}
		} else {
			for (Enumeration e = element.enumerateAttrs(); e.hasMoreElements(); ) {
				DSMAttr			attr		= (DSMAttr)e.nextElement();
				DsmAttribute	attrDef		= (schema != null) ? schema.findAttribute(attr.getAttrName()) : null;
				
				attrs.add(FieldAttribute.create(this, attrDef, attr));
			}
		}
		return attrs;
	}
	
	
	
	/**
	 * Follows a reference attribute to the node it points to, or returns null when the node is
	 * untyped, the attribute is unknown, its value type is not 11, or the value is null.
	 */
	public ElementNode resolveReference(GeneratorContext gc,	String attrName,
			DocElementType[] wellKnown)
		throws GeneratorException, DSMException {
		ElementNode result = null;
		
		if (currentType != null) {
			DsmAttribute attrDef = currentType.getAttribute(attrName);
			if (attrDef != null && attrDef.valueType() == 11) {
				Object refValue = attrDef.getAccessor().getValue(this, gc);
				if (refValue != null) {
					// With no types given, the search is limited to the attribute's target type,
					// or to no types when it has none.
					if (wellKnown == null || wellKnown.length == 0) {
						DocElementType refType = attrDef.getTargetType();
						wellKnown = (refType != null) ? refType.self : DocElementType.EMPTY;
					}
					result = context.findElement(refValue, wellKnown);
				}
			}
		}
		return result;
	}
	
	/**
	 * Like resolveReference, but picks the value at index. Index 0 reads the single value; a
	 * larger index needs a multi-valued attribute and is taken from getValues. With three values,
	 * index 2 gives the third and index 3 gives null.
	 */
	public ElementNode resolveReferenceAt(GeneratorContext gc,	String attrName, int index,
			DocElementType[] wellKnown)
		throws GeneratorException, DSMException {
		ElementNode result = null;
		
		if (currentType != null) {
			DsmAttribute attrDef = currentType.getAttribute(attrName);
			if (attrDef != null && attrDef.valueType() == 11) {
				Object refValue = null;
				if (index == 0)
					refValue = attrDef.getAccessor().getValue(this, gc);
				else
				if (attrDef.isMultiValued()) {			// select index
					Object[] refValues = attrDef.getAccessor().getValues(this, gc);
					// Negative or out-of-range indexes leave refValue null, so the result is null.
					if (refValues != null && index > 0 && index < refValues.length)
						refValue = refValues[index];
				}
				
				if (refValue != null) {
					if (wellKnown == null || wellKnown.length == 0) {
						DocElementType refType = attrDef.getTargetType();
						wellKnown = (refType != null) ? refType.self : DocElementType.EMPTY;
					}
					result = context.findElement(refValue, wellKnown);
				}
			}
		}
		return result;
	}
	
	/** Resolves the elements referenced by the given attribute,
	 *  keeping only those that satisfy the query when one is given.
	 */
	public Enumeration queryReferences(GeneratorContext gc,	String attrName, FlexQuery expr)
		throws GeneratorException, DSMException {
		// Follows every value of a reference attribute of value type 11; other cases give an empty
		// enumeration.
		if (currentType != null) {
			DsmAttribute attrDef = currentType.getAttribute(attrName);
			if (attrDef != null && attrDef.valueType() == 11) {
				Object[] refValues = attrDef.getAccessor().getValues(this, gc);
				if (refValues.length > 0) {
					int				c		=  refValues.length;
					DocElementType 	refType = attrDef.getTargetType();
					DocElementType[]	wellKnown = (refType != null) ? refType.self : DocElementType.EMPTY;
					
					// With a filter, each found node is made the current element inside a new
					// scope and tested. Failing nodes are released at once and passing ones are
					// returned, owned by the caller.
					if (expr != null) {
						Vector 		foundRefs	= new Vector();
						gc.pushScope();
						try {
							ExecutionContext qc = gc.queryEvaluator;
							
							for (int i = 0; i < c; i++) {
								Object value = refValues[i];
								if (value != null) {
									ElementNode ref = context.findElement(value, wellKnown);
									if (ref != null) {
										gc.setCurrentElement(ref);
										if (qc.test(expr))		// predicate correctly met!
											foundRefs.add(ref);
										else
											ref.release();
									}
								}
							}
						}
						catch (FlexQueryException cmde) {
							// On a query error, the nodes kept so far are released before the
							// error is wrapped, so none of them is left referenced.
							for (int k = foundRefs.size() - 1; k >= 0; k--)
								((ElementNode) foundRefs.get(k)).release();
							throw new GeneratorException(cmde, "at Filter Expression");
						}
						finally {
							// The scope is always left, whether or not the loop failed.
							gc.exitScope();
						}
						return foundRefs.elements();
					}
					else
					{
						// Without a filter, lookups are left to the returned enumeration.
						return new ElementEnumeration(context, refValues, wellKnown);
					}
				}
			}
		}
		return ArrayUtil.EMPTY_ENUMERATION;
	}
	
	
	/**
	 * When the context is enabled, the DSM element enumerates the children itself, choosing the
	 * call by the number of types: none means all children. Otherwise a TypeFilterCursor filters
	 * children for the given types.
	 */
	public ResultIterator getChildrenOfTypes(DocElementType[] wellKnown) throws DSMException {
		ResultIterator result;
		if (context.enabled) {
			switch (wellKnown.length)	{
			case 0:				// all
					result = DsmChildCursor.create(this, element.enumerateChildren());
					break;
			case 1:				// single type
					result = DsmChildCursor.create(this, element.enumerateChildrenOfType(wellKnown[0]));
					break;
			default:
					result = DsmChildCursor.create(this, element.enumerateChildrenOfTypes(wellKnown));
					break;
			}
		}
		else
				result = TypeFilterCursor.create(this, wellKnown);
		return result;
	}
    
	/**
	 * Single-type form of getChildrenOfTypes, with the same choice between DSM filtering and a
	 * TypeFilterCursor.
	 */
	public ResultIterator getChildrenOfType(DocElementType wellKnown) throws DSMException {
		ResultIterator result;
		if (context.enabled)
				result = DsmChildCursor.create(this, element.enumerateChildrenOfType(wellKnown));
		else
				result = TypeFilterCursor.create(this, wellKnown.self);
		return result;
	}
	
	/**
	 * An empty type array makes the type filter cursor accept all children.
	 */
	public ResultIterator getAllChildren() throws DSMException {
		ResultIterator result;
		if (context.enabled)
				result = DsmChildCursor.create(this, element.enumerateChildren());
		else
				result = TypeFilterCursor.create(this, DocElementType.EMPTY);
		return result;
	}
	
	/**
	 * Counts with the same rules as getChildrenOfTypes. When the context is not enabled, the count
	 * walks a filter cursor and releases each node as soon as it is counted.
	 */
	public int countChildrenOfTypes(DocElementType[] wellKnown) throws DSMException {
		int result = 0;
		if (context.enabled) {
			switch (wellKnown.length) {
			case 0:				// all
				result = element.countChildren();
				break;
			case 1:				// single type
				result = element.countChildrenOfType(wellKnown[0]);
				break;
			default:
				result = element.countChildrenOfTypes(wellKnown);
				break;
			}
		}
		else {
			ResultIterator cursor = TypeFilterCursor.create(this, wellKnown);
			for (; cursor.hasMore(); cursor.next().release(), result++)
				;
		}
		return result;
	}
	
	/**
	 * Delegates to MergeCursor for the given types; the single-type form below passes the type's
	 * self array.
	 */
	public ResultIterator selectNodes(DocElementType[] wellKnown)	throws DSMException {
		return MergeCursor.obtain(this, wellKnown);
	}
	
	public ResultIterator selectNodesOfType(DocElementType wellKnown) throws DSMException {
		return MergeCursor.obtain(this, wellKnown.self);
	}
	
	
	/**
	 * Each call obtains a new pooled node, or null at the root; the caller must release it.
	 */
	public GOMElement getParent()			throws DSMException {
		return obtain(this.context, element.getParentElement());
	}
	
	/**
	 * Walks up by parents, nearest first, and each entry is a newly obtained node that the caller
	 * must release.
	 */
	public GOMElement[] getAncestors()		throws DSMException {
		GOMElement		p;
		Vector	v = new Vector();
		for (p = getParent(); p != null; p = p.getParent())
			v.add(p);
		return ((GOMElement[])v.toArray(new GOMElement[v.size()]));
	}
	
	/**
	 * Finds a related element by type: with no types it takes the parent, and with one or more it
	 * searches the element's ancestors for a match. The result is a new node owned by the caller,
	 * or null.
	 */
	public GOMElement getChild(DocElementType[] wellKnown) throws DSMException {
		DSMElement el = null;
		switch (wellKnown.length) {
		case 0:
			el = element.getParentElement();
			break;
		case 1:
			el = element.findAncestorOfType(wellKnown[0]);
			break;
		default:
			el = element.findAncestorOfTypes(wellKnown);
			break;
		}
		return obtain(this.context, el);
	}

	/**
	 * Returns the linked predecessor without taking a new reference.
	 */
	public GOMElement getPredecessor() {
		return predecessor;
	}
	
	/**
	 * Lists the predecessor chain, nearest first, with no change to reference counts.
	 */
	public GOMElement[] getPredecessors() {
		GOMElement	p;
		Vector		v = new Vector();
		for (p = predecessor; p != null; p = p.getPredecessor())
			v.add(p);
		return ((GOMElement[])v.toArray(new GOMElement[v.size()]));
	}

	/**
	 * Returns the nearest predecessor that narrows to any of the types; narrowType may change the
	 * type of each predecessor it checks.
	 */
	public GOMElement findPredecessorOfType(DocElementType[] types) throws DSMException {
		int c = types.length;
		for (ElementNode p = predecessor; p != null; p = p.predecessor) {
			for (int ix = 0; ix < c; ix++)
				if (p.narrowType(types[ix]))
					return p;
		}
		return null;				// not found
	}
	
	/**
	 * Collects predecessors, nearest first, up to the first one that narrows to any of the types.
	 * That one is added only when onlyOfType is true; if none match, the whole chain is returned.
	 */
	public Vector findPredecessors(DocElementType[] types, boolean onlyOfType) throws DSMException {
		int c = types.length;
		Vector	v	= new Vector();
		for (ElementNode p = predecessor; p != null; p = p.predecessor) {
			for (int ix = 0; ix < c; ix++) {
				if (p.narrowType(types[ix])) {
					if (onlyOfType)
						v.add(p);
					return v;
				}
			}
			v.add(p);
		}
		return v;
	}
	
	/**
	 * Collects predecessors up to the first whose id equals compareId, adding that one only when
	 * includeMatch is true; with no match, the whole chain is returned.
	 */
	public Vector findPredecessorsWithId(Object compareId, boolean includeMatch) {
		Vector	v = new Vector();
		for (GOMElement p = predecessor; p != null; p = p.getPredecessor()) {
			if (p.getId().equals(compareId)) {
				if (includeMatch)
					v.add(p);
				break;
			}
			else
				v.add(p);
		}
		return v;
	}
	
	
	/** Associates a value with this node's source key under the given name */
	public Object putUserData(String name, Object value) {
		// A new key is built because the cache keeps it; its hash mixes the source key's hash with
		// the name's hash.
		CacheKey		key = new CacheKey(sourceKey, name, keyHash ^ name.hashCode());
		
		return context.keyCache.put(key, value);
	}
	
	/**
	 * The hash must be name.hashCode() for this lookup to find what putUserData stored. The shared
	 * reusable key is overwritten on each call, so lookups build no new key.
	 */
	public Object getUserData(String name, int hash) {
		CacheKey.reusableKey.set(sourceKey, name, keyHash ^ hash);
		return context.keyCache.get(CacheKey.reusableKey);
	}
	
	/**
	 * Same key rules as getUserData; hash must be name.hashCode().
	 */
	public boolean hasUserData(String name, int hash) {
		CacheKey.reusableKey.set(sourceKey, name, keyHash ^ hash);
		return context.keyCache.containsKey(CacheKey.reusableKey);
	}
	
	/**
	 * Uses the shared reusable key, which is overwritten again on the next lookup.
	 */
	public Object removeUserData(String name) {
		CacheKey.reusableKey.set(sourceKey, name, keyHash ^ name.hashCode());
		return context.keyCache.remove(CacheKey.reusableKey);
	}
	
	
	
	  //----------------------------------------------------------------------
	 // Image Handling Support                                               //
	//----------------------------------------------------------------------
	
	/**
	 * Check for valid image content.
	 */
	boolean hasImage()			{
		// Each image method here asks the context's image provider and returns an empty answer,
		// such as false, null or 0, or does nothing, when no provider is set.
		DSMImageProvider ip = context.imageProvider;
		return ip != null && ip.hasImage(element);
	}

	/**
	 * Resolve image reference for this element; without an image provider the reference is returned unchanged.
	 */
	String resolveImageName(String imageRef) {
		DSMImageProvider ip = context.imageProvider;
		return (ip != null) ? ip.resolveImageName(element, imageRef) : imageRef;
	}
	
	/**
	 * Retrieve image title of an image element.
	 */
	String getImageTitle()		{
		DSMImageProvider ip = context.imageProvider;
		String s = (ip != null) ? ip.getImageName(element) : null;
		return (s != null) ? s.trim() : StringUtils.EMPTY;
	}
	/**
	 * Retrieve the image name, or "???" if there is none.
	 */
	String getImageFileName()	{
		// Blank or missing names give the fixed text "???" rather than an empty string.
		DSMImageProvider ip = context.imageProvider;
		String s = (ip != null) ? ip.getImageName(element) : null;
		return (StringUtils.isNotBlank(s)) ? s.trim() : "???";
	}
	
	/**
	 * The frame count comes from the provider alone, without passing this element.
	 */
	int getImageFrameCount()	{
		DSMImageProvider ip = context.imageProvider;
		return (ip != null) ? ip.getFrameCount() : 0;
	}
	
	
	/**
	 * Returns null when there is no provider; any IOException comes from the provider.
	 */
	File getImageFile() throws IOException {
		DSMImageProvider ip = context.imageProvider;
		return (ip != null) ? ip.getImageFile(element) : null;
	}
	
	
	/**
	 * Writes nothing when no provider is set.
	 */
	void writeImage(OutputStream os, String imgFormat) throws IOException {
		DSMImageProvider ip = context.imageProvider;
		if (ip != null) {
			ip.writeImage(element, os, imgFormat);
		}
	}
	
	void renderImage(ImageRenderer rr) throws DSMException {
		DSMImageProvider ip = context.imageProvider;
		if (ip != null) {
			ip.renderImage(element, rr);
		}
	}
	
	/**
	 * Returns null when no provider is set.
	 */
	Image getPreviewImage()	{
		DSMImageProvider ip = context.imageProvider;
		return (ip != null) ? ip.getPreviewImage(element) : null;
	}
	
	
	/**
	 * Get image associated with element.
	 *
	 * @return the image, or null if there is no image provider
	 */
	Image getFullImage()		{
		DSMImageProvider ip = context.imageProvider;
		return (ip != null) ? ip.getImage(element) : null;
	}
	
	
	  //----------------------------------------------------------------------
	 // helper class                                                         //
	//----------------------------------------------------------------------

	static final class CacheKey {
		/**
		 * Shared key that the lookup methods refill before each read, so a lookup builds no new
		 * key.
		 */
		static CacheKey			reusableKey= new CacheKey();		// use one instance for reusable indirect search
		private Object			value;
		private String			name;
		private int				hash;
		
		CacheKey()	{}
		
		/**
		 * A null value is replaced by a shared placeholder so that equals can call value.equals
		 * without a null check.
		 */
		CacheKey(Object value, String name, int hashCode) {
			this.value = (value != null) ? value : ArrayUtil.NULL_VALUE;
			this.name  = name;
			this.hash = hashCode;
		}
		
		void set(Object value, String name, int hashCode) {
			this.value = (value != null) ? value : ArrayUtil.NULL_VALUE;
			this.name  = name;
			this.hash = hashCode;
		}
		
		/**
		 * Compares the stored hash first, then value and name; keys built with different hash
		 * inputs never match, even for the same name.
		 */
		public boolean equals(Object other) {
			if (! (other instanceof CacheKey))
					return false;
			CacheKey ehk = (CacheKey)other;
			return (hash == ehk.hash &&
				value.equals(ehk.value) &&
				name.equals(ehk.name));
		}
		
		public int hashCode() {
			return hash;
		}
	}
}
