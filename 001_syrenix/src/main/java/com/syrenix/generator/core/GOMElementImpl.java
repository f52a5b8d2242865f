package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMDriver;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.elements.Attribute;
import com.syrenix.elements.AttributeTable;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.XUtilities;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Pooled wrapper of a DSMElement. It evaluates formula based values of elements and
 * attributes and keeps the element type inferred for the element.
 */
public final class GOMElementImpl  extends com.syrenix.api.util.ArgumentNormalizer implements GOMElement {
	private DocumentSpace model;
	private DSMModel schema;
	private DSMElement dsmElement;

	private Object  elementId;
	private Object  key;
	private int    hash=0;

	/**
	 * Whenever resolvedType is set, every shown path also sets elementType to the same object.
	 */
	ElementType elementType=null;			// most derived type inferred so far
	private ElementType  resolvedType=null;	// concrete type of this element

	GOMElementImpl predecessor = null;		// preceding element, reference counted
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	int refCount;
	boolean inUse;
	private boolean copied;

	private GOMElementImpl() {
		super();
	}

	private void initialize(DocumentSpace model, DSMElement dsmElement) {
		// The count of 1 is the caller's own handle. Every wrapper that takes this one as its
		// predecessor adds one more, and unref() releases at zero or below.
		this.refCount = 1;	// for this wrapper
		this.inUse = true;
		this.copied = false;

		this.model = model;
		this.schema = model.context;
		this.dsmElement = dsmElement;

		// The key must be non-null, since its hashCode is taken next. The EID falls back to the
		// key when the element has no long value.
		elementId = dsmElement.getLongValue();	// fetch EID value
		key = dsmElement.getIntValue();			// identity key

		// -- cache hash code of the key
		hash = key.hashCode();
		if( elementId == null ) elementId = key;	// use the key as EID

		DSMElementType type = dsmElement.getType();
		if(type!=null) {
			elementType = (ElementType)type.getGeneratorElementType();

			// A concrete inferred type is final. Setting resolvedType stops refineType and the
			// resolve methods from changing it.
			if(elementType.isConcrete())	// inferred type is concrete: no resolution is required
				resolvedType = elementType;	// save it in resolved field also
		}
	}

	/**
	 * Obtains an free pooled wrapper and initialize it
	 */
	static GOMElementImpl create(DocumentSpace model, DSMElement dsmElement) {
		// A null DSM element yields null without taking a wrapper from the pool.
		if(dsmElement == null) return null;

		// The pool may return null, in which case a fresh wrapper is made. Either way it is fully
		// reset by initialize.
		GOMElementImpl gomElement = (GOMElementImpl)Pools.gomElements.acquire();
		if( gomElement == null )
			gomElement = new GOMElementImpl();

		gomElement.initialize(model, dsmElement);
		return gomElement;
	}

	/**
	 * Obtains an free pooled wrapper and initialize it
	 */
	static GOMElementImpl createWithPredecessor(DocumentSpace model, DSMElement dsmElement, GOMElementImpl predecessor) {
		if(dsmElement == null) return null;

		GOMElementImpl gomElement = (GOMElementImpl)Pools.gomElements.acquire();
		if( gomElement == null )
			gomElement = new GOMElementImpl();

		gomElement.initialize(model, dsmElement);

		if(gomElement!=null && predecessor!=null) {
			predecessor.refCount++;
			gomElement.predecessor = predecessor;
		}

		return gomElement;
	}

	/**
	 * Builds a second wrapper over the same DSMElement, copying the inferred and resolved types as
	 * they stand now. The copy starts with its own count of 1 and holds one reference on the given
	 * predecessor.
	 */
	GOMElementImpl duplicate(GOMElementImpl predecessor) {
		GOMElementImpl copy = (GOMElementImpl)Pools.gomElements.acquire();
		if( copy == null )
			copy = new GOMElementImpl();

		copy.refCount = 1;	// for this wrapper
		copy.inUse = true;
		copy.copied = true;

		copy.model = model;
		copy.schema = schema;
		copy.dsmElement = dsmElement;

		copy.elementId = elementId;
		copy.key = key;
		copy.hash = hash;

		copy.elementType = elementType;
		copy.resolvedType = resolvedType;

		if(predecessor!=null) {
			predecessor.refCount++;
			copy.predecessor = predecessor;
		}
		// The source is also marked copied, because from now on the DSMElement is shared by two
		// wrappers.
		this.copied = true;
		return copy;
	}

	/**
	 * Only a wrapper never involved in a duplicate resets its DSMElement. duplicate() marks both
	 * the source and the copy as copied, so neither resets the shared DSMElement that the other
	 * may still read.
	 */
	void release() {
		if(!inUse) return;

		if(!copied)
			dsmElement.reset();

		model = null;
		schema = null;
		dsmElement = null;

		elementId = null;
		key = null;

		elementType = null;
		resolvedType = null;

		if(predecessor!=null) {
			// Releasing cascades down the chain. Each wrapper gives up one reference on its
			// predecessor and releases it when that count reaches zero. For example, in C->B->A
			// where only C holds B, releasing C frees B, and that frees A if nothing else holds
			// it.
			if(--predecessor.refCount <= 0) predecessor.release();
			predecessor = null;
		}

		Pools.gomElements.release(this);	// return this wrapper to pool
	}

	public void unref() {
		if(--refCount<=0) release();
	}

	public DSMElement getDSMElement() { return dsmElement; }
	public DSMElementType getDSMElementType() { return dsmElement.getType(); }

	/**
	 * Only narrows the type, and does nothing once a concrete type is resolved. A current type
	 * that already inherits from the argument is kept. The argument must not be null.
	 */
	void refineType(ElementType type) {
		if(elementType != type && resolvedType==null) {	// type has changed?
			if(elementType!=null)	// keep the current type if it is already more specific
				if(elementType.inheritsFrom(type)) return;

			elementType = type;	// set to most derived type
			if(type.isConcrete())
				resolvedType = type;

			// Pushes the narrowed type back to the DSMElement so that later DSM lookups see it
			// too.
			dsmElement.setType(type.getDSMElementType());
		}
	}

	/**
	 * An element with no inferred type reports the schema's global type.
	 */
	public ElementType getType() {
		return elementType != null ? elementType : schema.getGlobalType();
	}

	/**
	 * Determines whether this node is a member of specified element type or not.
	 * @param elementType
	 * @return
	 */
	public boolean matchesType(ElementType elementType) throws DSMException {
		// Identity and the "any" type match at once, without asking the DSM.
		if(this.elementType==elementType || elementType.isAny()) return true;

		// A resolved concrete type gives a final answer, and matchElement is never consulted.
		if(resolvedType!=null) {	// resolved concrete type is available ?
			// if we have a union type, return whether resolved type is subtype of elementType
			// else return whether resolved type inherits from elementType
			return elementType.isUnion() ?
				((com.syrenix.elements.UnionType)elementType).isSubtypeOfAny(resolvedType)
				: resolvedType.inheritsFrom(elementType);
		}
		else if(this.elementType!=null){	// elementType is available: determine whether it it matches
			if(elementType.isUnion()) {		// if it is union, determine whether it is subtype of elementType type
				if(((com.syrenix.elements.UnionType)elementType).isSubtypeOfAny(this.elementType))
					return true;	// it is a subtype of the union elementType

				// else if elementType type is marked or it is compatible with this one
				if(this.elementType.isMarked() || elementType.isCompatibleWith(this.elementType) )
					;	// ok then let us refine the node by resolving it
				else
					return false;
			}
			else {	// otherwise determine whether it is subtype of elementType type
				if(this.elementType.inheritsFrom(elementType))
					return true;	// it is a subtype of elementType

				// Refinement is still possible when both types are marked, or when the requested
				// type derives from the current one. Otherwise the match fails here.
				if(this.elementType.isMarked() && elementType.isMarked())
					;	// ok let us refine the node with elementType type
				else if(!elementType.inheritsFrom(this.elementType))
					return false;	// no way now we cannot match the node by refining
			}
		}
		// ask the type to match this node

		// if we have computed a matching type then cache it and return true
		ElementType matchedType = elementType.matchElement(this);
		if(matchedType!=null) {
			this.elementType = matchedType;
			if(matchedType.isConcrete())
				resolvedType = matchedType;

			return true;
		}

		return false;
	}
	/**
	 * Determines whether this node is a member of any one of specified element types.
	 * @param elementTypes
	 * @return true if this elementType matches any elementType in argument
	 */
	public boolean matchesAny(ElementType[] elementTypes) throws DSMException {
		// Types are tried from last to first. An empty array means no constraint and yields true.
		int i = elementTypes.length;

		while(--i>=0)
			if(matchesType(elementTypes[i])) return true;

		return elementTypes.length==0;
	}

	/**
	 * Determines whether this node is a member of any one of specified element types.
	 * The argument must contain element types.
	 * @param elementTypes
	 * @return true if this elementType matches any elementType in argument
	 */
	public boolean matchesAny(Vector elementTypes) throws DSMException {
		// Same rule as the array form: an empty vector matches.
		int i = elementTypes.size();

		while(--i>=0)
			if(matchesType((ElementType)elementTypes.get(i))) return true;

		return elementTypes.size()==0;
	}

	/**
	 * Resolves element inference type to concrete element type
	 * @param elementTypes
	 * @return resolved type if resolution succeeds else null
	 * @throws DSMException is thrown if underlying DSM subsystem throws exception
	 */
	public ElementType resolveType(ElementType[] elementTypes) throws DSMException {
		// Resolution is attempted until it succeeds. A null result is not cached, so the next call
		// tries again.
		if(resolvedType==null) {
			resolvedType = schema.resolveFromCandidates(this, elementTypes);
			if(resolvedType!=null) elementType = resolvedType;	// the most derived type
		}
		return resolvedType;
	}

	/**
	 * Resolves element inference type to concrete element type
	 * @param typeNames
	 * @return resolved type if resolution succeeds else null
	 * @throws DSMException is thrown if underlying DSM subsystem throws exception
	 */
	public ElementType resolveTypeNames(String typeNames) throws DSMException {
		if(resolvedType==null) {
			// Type names are separated by ';'. A null string passes a null list to the schema.
			Vector types = typeNames != null ? com.syrenix.ui.StringUtils.splitToVector(typeNames, ';', true) : null;

			resolvedType = schema.resolveFromNames(this, types);
			if(resolvedType!=null) elementType = resolvedType;	// the most derived type
		}
		return resolvedType;
	}

	/**
	 * Resolves from the DSMElement's own type name. It never returns null, falling back to the
	 * global type.
	 */
	ElementType ensureType() throws DSMException {
		if(resolvedType==null) {
			resolvedType = schema.resolveFromTypeName(this, dsmElement.getTypeName());
			if(resolvedType!=null) elementType = resolvedType;
		}
		return elementType!=null ? elementType : schema.getGlobalType();
	}

	/**
	 * Resolves on demand from the element's own type name when no concrete type is known yet.
	 */
	public GOMElementType getElementType() throws DSMException {
		return resolvedType != null ? resolvedType : resolveTypeNames(dsmElement.getTypeName());
	}

	public com.syrenix.api.flexquery.QueryCompiler createQueryContext() {
		return model.getQueryFor(this);
	}

	DocumentSpace getModel() { return model; }
	public DSMModel getSchema() { return schema; }

	/**
	 * Unequal hashes reject cheaply. The same DSMElement instance means equal, and otherwise the
	 * keys decide. This stays consistent with hashCode because hash is taken from the key.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof GOMElementImpl)) return false;

		GOMElementImpl another = (GOMElementImpl)obj;

		if(hash != another.hash) return false;

		if(dsmElement==another.dsmElement) return true;

		return (key != null) && key.equals(another.key);
	}

	public int hashCode() { return hash; }

	public String toString() { return getName(); }

	/**
	 * Returns the trimmed name, or an empty string when there is none.
	 */
	public String getName() {
		String aName = dsmElement.getPhysicalType();
		return (aName != null) ? aName.trim() : StringUtils.EMPTY;
	}

	public Object getId() { return elementId; }
	public Object getKey() { return key; }

	/**
	 * With no inferred type, fixed defaults apply: value type 2, value mode 0, and multi-valued.
	 */
	public int getValueType() {
		return elementType!=null ? elementType.getValueType() : 2;
	}
	public String getPhysicalType() {
		return elementType!=null ? elementType.getPhysicalType() : null;
	}

	public int getValueMode() {
		return elementType!=null ? elementType.getValueMode() : 0;
	}
	public boolean isMultiValued() {
		return elementType!=null ? elementType.isMultiValued() : true;
	}

	private Object evaluateTypeFormula(com.syrenix.generator.core.GeneratorContextImpl context) throws GeneratorException {
		if(elementType != null) {
			try {
				return context.evaluateWithNode(elementType.getFormula(), this);
			}
			catch(com.syrenix.api.flexquery.FlexQueryException fqe) {
				String message = StringUtils.format("At formula expression for calculated value of Element Type '%1%'", getType().getName());
				throw new GeneratorException(fqe, message);
			}
		}
		return null;
	}

	private Object evaluateAttrFormula(com.syrenix.generator.core.GeneratorContextImpl context, Attribute attr) throws GeneratorException {
		try {
			return context.evaluateWithNode(attr.getFormula(), this);
		}
		catch(com.syrenix.api.flexquery.FlexQueryException fqe) {
			String message = StringUtils.format("at formula expression for calculated attribute '%1%' in Element Type '%2%'", attr.getAttrName(), getType().getName());
			throw new GeneratorException(fqe, message);
		}
	}

	public Object getValue(GOMContext gomContext) throws GeneratorException, DSMException {
		// A type formula takes precedence over the stored DSM value.
		if(elementType!=null && elementType.hasFormula())
			return evaluateTypeFormula((com.syrenix.generator.core.GeneratorContextImpl)gomContext);
		else
			return dsmElement.getValue();
	}

	public Object[] getValues(GOMContext gomContext) throws GeneratorException, DSMException {
		Object[] values = null;

		if(elementType!=null && elementType.hasFormula()) {
			Object value = evaluateTypeFormula((com.syrenix.generator.core.GeneratorContextImpl)gomContext);
			if(value!=null)
				values = new Object[] { value };
		}
		else values = dsmElement.getValues();
		// Never returns null. Missing values, or a formula giving null, produce an empty array.
		return values!=null ? values : XUtilities.EMPTY_OBJECTS;
	}

	public com.syrenix.generator.core.ElementAttribute getAttributeNode(String name, Attribute attr) throws DSMException {
		DSMAttr dsm_attr=null;

		// if attr is not specified, then search for it in our type (if any)
		if( (attr==null || elementType!=attr.getOwner()) && elementType!=null) {
			attr = elementType.getChild(name);
		}

		// Calculated attributes have no stored DSM attribute, so dsm_attr stays null for them.
		if(attr==null || !attr.isCalculated()) {
			DSMDriver internal = attr!=null ? attr.getAttribute() : null;
			dsm_attr = dsmElement.getAttr(name, internal);
		}

		return com.syrenix.generator.core.ElementAttribute.obtain(this, attr, dsm_attr);
	}

	public com.syrenix.generator.core.ElementAttribute getAttributeNode(Attribute attr) throws DSMException {
		return getAttributeNode(attr.getAttrName(), attr);
	}
	public GOMAttribute getAttr(String name) throws DSMException {
		return getAttributeNode(name, null);
	}

	public boolean hasAttrOfType(String name, Attribute attr) {
		// if attr is not specified, then search for it in our type (if any)
		if( (attr==null || elementType!=attr.getOwner()) && elementType!=null)
			attr = elementType.getChild(name);

		com.syrenix.api.dsm.DSMDriver internal = (attr!=null) ? attr.getAttribute() : null;
		return (dsmElement.hasAttr(name, internal));
	}

	public boolean hasAttrFor(Attribute attr) {
		return hasAttrOfType(attr.getAttrName(), attr);
	}

	public boolean hasAttr(String name) {
		return hasAttrOfType(name, null);
	}

	public boolean attrEquals(com.syrenix.generator.core.GeneratorContextImpl context, String attrName, Object value) throws GeneratorException, DSMException {
		Attribute attr = null;
		Object attrValue;

		if(elementType!=null) attr = elementType.getChild(attrName);

		// if attribute with specified name exist in my type structure
		// then compare using its value type
		if(attr!=null) {
			DSMDriver internal = attr.getAttribute();

			// A missing attribute makes the comparison false, even when the value given is null.
			if(!dsmElement.hasAttr(attrName, internal)) return false;

			if(attr.isCalculated())
				attrValue = evaluateAttrFormula(context, attr);
			else if(attr.isMultiValued()) {	// then compare any values with specified value
				// For multi-valued attributes, one equal entry is enough. A null value matches a
				// null entry, and a null or empty array gives false.
				Object[] values = dsmElement.getAttrValues(attrName, internal);

				// if value is specified then compare using equals else compare with null
				if(values!=null) {
					if(value!=null) {
						int i = values.length;

						while(--i>=0) {
							if(value.equals(values[i])) return true;
						}
					}
					else {	// then compare with null
						int i = values.length;
						while(--i>=0) if(values[i] == null) return true;
					}
				}
				return false;	// non of the values match, so false
			}
			else
				attrValue = dsmElement.getAttrValue(attrName, internal);
		}
		else {
			if(!dsmElement.hasAttr(attrName, null)) return false;

			attrValue = dsmElement.getAttrValue(attrName, null);
		}
		// Null is equal only to null. Otherwise the given value's equals decides.
		return value!=null ? value.equals(attrValue) : attrValue==null;
	}

	public Object evaluateAttrValue(com.syrenix.generator.core.GeneratorContextImpl context, Attribute attr) throws GeneratorException, DSMException {
		String attrName = attr.getAttrName();

		// The given attribute is used directly only when the current type owns it, or when there
		// is no type. Otherwise it is looked up again by name.
		if(elementType==attr.getOwner() || elementType==null) {
			if(attr.isCalculated()) return evaluateAttrFormula(context, attr);

			return dsmElement.getAttrValue(attrName, attr.getAttribute());
		}
		else {	// owner is different then find it inside element type (if availalbe)
			attr = elementType.getChild(attrName);
			if(attr!=null) {
				if(attr.isCalculated()) return evaluateAttrFormula(context, attr);
				else return dsmElement.getAttrValue(attrName, attr.getAttribute());
			}
			else return dsmElement.getAttrValue(attrName, null);
		}
	}
	public Object[] evaluateAttrValues(com.syrenix.generator.core.GeneratorContextImpl context, Attribute attr) throws GeneratorException, DSMException {
		String attrName = attr.getAttrName();

		if(elementType==attr.getOwner() || elementType==null) {
			if(attr.isCalculated()) {
				Object value = evaluateAttrFormula(context, attr);
				return value !=null ? new Object[] { value } : XUtilities.EMPTY_OBJECTS;
			}

			Object[] values = dsmElement.getAttrValues(attrName, attr.getAttribute());
			return values != null ? values : XUtilities.EMPTY_OBJECTS;
		}
		else {	// owner is different then find it inside element type (if availalbe)
			attr = elementType.getChild(attrName);
			if(attr!=null) {
				if(attr.isCalculated()) {
					Object value = evaluateAttrFormula(context, attr);
					return value !=null ? new Object[] { value } : XUtilities.EMPTY_OBJECTS;
				}

				Object[] values = dsmElement.getAttrValues(attrName, attr.getAttribute());
				return values != null ? values : XUtilities.EMPTY_OBJECTS;
			}
			else {
				Object[] values = dsmElement.getAttrValues(attrName, null);
				return values != null ? values : XUtilities.EMPTY_OBJECTS;
			}
		}
	}

	public Object getAttrValue(com.syrenix.api.generator.GOMContext context, String attrName) throws com.syrenix.api.generator.GeneratorException, DSMException {
		if(elementType!=null) {
			Attribute attr = elementType.getChild(attrName);

			if(attr!=null)
				return evaluateAttrValue((com.syrenix.generator.core.GeneratorContextImpl) context, attr);
		}

		return dsmElement.getAttrValue(attrName, null);
	}

	public Object[] getAttrValues(com.syrenix.api.generator.GOMContext context, String attrName) throws com.syrenix.api.generator.GeneratorException, DSMException {
		if(elementType!=null) {
			Attribute attr = elementType.getChild(attrName);

			if(attr!=null)
				return evaluateAttrValues((com.syrenix.generator.core.GeneratorContextImpl)context, attr);
		}

		Object[] values = dsmElement.getAttrValues(attrName, null);
		return values != null ? values : XUtilities.EMPTY_OBJECTS;
	}

	public Enumeration getAttributes(AttributeTable inheritedSet) {
		Vector attrList = new Vector<ElementAttribute>();

		AttributeTable ownSet = elementType!=null ? elementType.getChildIndex() : null;

		Enumeration dsmAttrList = dsmElement.getChildren();
		while(dsmAttrList.hasMoreElements()) {		// while items are available
			DSMAttr dsm_attr = (DSMAttr)dsmAttrList.nextElement();

			String name = dsm_attr.getName();

			Attribute attr = null;
			if(ownSet!=null) attr = ownSet.get(name);
			if(attr==null && inheritedSet!=null) attr = inheritedSet.get(name);

			attrList.addElement(com.syrenix.generator.core.ElementAttribute.obtain(this, attr, dsm_attr));	// obtain or create attribute
		}
		return attrList.elements();
	}

	/**
	 * Return the element referred by this node
	 * @return null if node does not refer any element
	 */
	public com.syrenix.generator.core.GOMElementImpl getReferencedElement(com.syrenix.generator.core.GeneratorContextImpl context, String refName)
	 throws com.syrenix.api.generator.GeneratorException, com.syrenix.api.dsm.DSMException
	{
		GOMElementImpl refNode=null;

		if(elementType!=null) {
			Attribute attr = elementType.getChild(refName);

			// Only attributes of value type 11 are followed. Anything else, or a null value,
			// returns null.
			if(attr!=null && attr.getValueType()==11) {
				Object value = attr.isCalculated() ?
				evaluateAttrFormula(context, attr) : dsmElement.getAttrValue(refName, attr.getAttribute());

				if(value!=null) {
					ElementType refType = attr.getReferencedType();
					// Without a referenced type, the lookup gets ElementType.EMPTY as its type
					// list.
					ElementType refTypes[] = refType!=null ? refType.selfRef : ElementType.EMPTY;

					refNode = model.findElementWith(value,refTypes);
				}
			}
		}

		return refNode;
	}

	/**
	 * Return the any element filtered by the specified filter expression.
	 * This function is used for multivalued reference attribute
	 * @param query if null, then no filtering is performed
	 * @return iterated over any available elements (iterates over all when query is null)
	 */
	public Enumeration getFilteredElements(com.syrenix.generator.core.GeneratorContextImpl context, String refName, FlexQuery query)
	 throws com.syrenix.api.generator.GeneratorException, com.syrenix.api.dsm.DSMException
	{
		if(elementType!=null) {
			Attribute attr = elementType.getChild(refName);

			if(attr!=null && attr.getValueType()==11) {
				Object[] values;

				if(attr.isCalculated()) {
					Object value = evaluateAttrFormula(context, attr);
					values = value !=null ? new Object[] { value } : null;
				}
				else values = dsmElement.getAttrValues(refName, attr.getAttribute());

				// Null or empty value arrays, like a missing or non-reference attribute, give the
				// shared empty enumeration.
				if(values!=null && values.length>0) {
					int count = values.length;

					ElementType refType = attr.getReferencedType();
					ElementType refTypes[] = refType!=null ? refType.selfRef : ElementType.EMPTY;

					Vector refNodes = new Vector<GOMElementImpl>();

					// With a query, each found element becomes the current node inside a separate
					// scope. Those that fail are unref'd at once, so only the returned elements
					// keep a reference, which the caller then owns.
					if(query!=null) {
						int index = count;
						// ---- evaluate the filter within a separate scope

						context.enterScope();
						try {	//---- process the filter expression
							com.syrenix.api.flexquery.QueryCompiler evaluator=context.queryEvaluator;

							for(int i=0; i<index; i++) {
								Object value = values[i];
								// Null reference values are skipped, not looked up.
								if(value==null) continue;

								GOMElementImpl refNode = model.findElementWith(value,refTypes);

								// process query only when refNode object is available
								if(refNode!=null) {
									context.setCurrentNode(refNode);
									if(evaluator.evaluate(query))
										refNodes.add(refNode);
									else
										refNode.unref();
								}
							}
						}
						catch(com.syrenix.api.flexquery.FlexQueryException fqe) {
							for(int k=refNodes.size()-1; k>=0; k--)
								((GOMElementImpl)refNodes.get(k)).unref();
							throw new GeneratorException(fqe, "at Filter Expression");
						}
						finally {
							context.endScope();
						}
					}
					else {
						// ---- no filter expression: collect all referenced elements
						for(int i=0; i<count; i++) {
							Object value = values[i];
							if(value==null) continue;

							// Without a query, elements are found by value alone and then refined
							// to the referenced type.
							GOMElementImpl refNode = model.findElement(value);

							if(refNode!=null) {
								if(refType!=null) refNode.refineType(refType);
								refNodes.addElement(refNode);
							}
						}
					}

					return refNodes.elements();
				}
			}
		}

		return XUtilities.EMPTY_ENUMERATION;
	}

	/**
	 * Returns a cursor over the children of the specified element types.
	 */
	public RecordCursor getChildren(ElementType refTypes[]) throws DSMException {
		RecordCursor automatic;

		// A case-sensitive model uses the DSM's own child queries, chosen by the number of types.
		// Zero types means all children.
		if(model.caseSensitive) {
			switch(refTypes.length) {
			case 0:
				automatic = PooledEnumeration.obtain(this, dsmElement.getChildElements()); break;
			case 1:
				automatic = PooledEnumeration.obtain(this, dsmElement.getChildrenOfType(refTypes[0])); break;
			default:
				automatic = PooledEnumeration.obtain(this, dsmElement.getChildrenOfTypes(refTypes));
			}
		}
		else {
			// Otherwise an ElementIterator does the type filtering.
			automatic = com.syrenix.generator.core.ElementIterator.create(this, refTypes);
		}

		return automatic;
	}

	/**
	 * Returns a cursor over the children of the specified element type.
	 */
	public RecordCursor getChildrenOfType(ElementType refType)
	 throws DSMException
	{
		RecordCursor automatic;

		if(model.caseSensitive) {
			automatic = PooledEnumeration.obtain(this, dsmElement.getChildrenOfType(refType));
		}
		else {
			automatic = com.syrenix.generator.core.ElementIterator.create(this, refType.selfRef);
		}
		return automatic;
	}

	/**
	 * Returns a cursor over all children.
	 */
	public RecordCursor getAllChildren() throws DSMException {
		RecordCursor automatic;

		if(model.caseSensitive)
			automatic = PooledEnumeration.obtain(this, dsmElement.getChildElements());
		else
			automatic = ElementIterator.create(this, ElementType.EMPTY);

		return automatic;
	}

	public int countChildren(ElementType refTypes[]) throws DSMException {
		int count=0;

		if(model.caseSensitive) {
			switch(refTypes.length) {
				case 0: count = dsmElement.countAllChildren(); break;
				case 1: count = dsmElement.countChildrenOfType(refTypes[0]); break;
				default: count = dsmElement.countChildrenOfTypes(refTypes);
			}
		}
		else {
			// count by iterating and releasing each child
			RecordCursor objects = com.syrenix.generator.core.ElementIterator.create(this, refTypes);

			// Each child is unref'd as soon as it is counted, because only the number is needed.
			while(objects.hasMore()) {
				objects.nextRecord().unref(); count++;
			}
		}

		return count;
	}

	/**
	 * Returns the enumeration of matching elements through recursive descent on
	 * current node, in a pooled MatchIterator object.
	 */
	public RecordCursor getDescendants(ElementType refTypes[])
	 throws com.syrenix.api.dsm.DSMException
	{
		RecordCursor automatic = MatchIterator.obtain(this, refTypes);

		return automatic;
	}

	public RecordCursor getDescendants(ElementType refType)
	 throws com.syrenix.api.dsm.DSMException
	{
		RecordCursor automatic = MatchIterator.obtain(this, refType.selfRef);

		return automatic;
	}

	public GOMElement getPredecessor() {
		return predecessor;
	}

	/**
	 * Returns the chain from nearest to farthest, without this element. An element with no
	 * predecessor gives an empty array.
	 */
	public GOMElement[] getPredecessors() {
		Vector items = new Vector();
		GOMElementImpl predecessor = this.predecessor;

		while(predecessor!=null) {
			items.add(predecessor);
			predecessor = predecessor.predecessor;
		}

		return (GOMElement[])items.toArray(new GOMElement[items.size()]);
	}

	public GOMElement getPredecessorMatching(ElementType[] refTypes) throws DSMException {
		GOMElement matchingParent = null;

		int len = refTypes.length;
		GOMElementImpl predecessor = this.predecessor;
		// Searches from the nearest predecessor outward and returns the first one matching any of
		// the types. Empty types or no match give null.
		main: while(predecessor!=null) {
			for(int i=0; i<len;i++) {
				if(predecessor.matchesType(refTypes[i])) {
					matchingParent = predecessor;
					break main;
				}
			}
			predecessor = predecessor.predecessor;
		}
		return matchingParent;
	}

	/**
	 * Collects predecessors from the nearest up to the first match, which is added only if include
	 * is true. When nothing matches, including the case of empty types, the whole chain is
	 * returned.
	 */
	public Vector getPredecessorsMatching(ElementType[] refTypes, boolean include) throws DSMException {
		int len = refTypes.length;
		Vector predecessors = new Vector();

		GOMElementImpl predecessor = this.predecessor;
		main: while(predecessor!=null) {
			for(int i=0; i<len;i++) {
				if(predecessor.matchesType(refTypes[i])) {
					if(include) predecessors.add(predecessor);
					break main;
				}
			}
			predecessors.add(predecessor);
			predecessor = predecessor.predecessor;
		}
		return predecessors;
	}

	/**
	 * Same walk as getPredecessorsMatching, but stops at the first predecessor whose EID equals
	 * eid.
	 */
	public Vector getPredecessorsWithId(Object eid, boolean include) {
		Vector predecessors = new Vector();

		GOMElementImpl predecessor = this.predecessor;

		main: while(predecessor!=null) {
			if(predecessor.elementId.equals(eid))
				{ if(include) predecessors.add(predecessor); break main; }
			predecessors.add(predecessor);
			predecessor = predecessor.predecessor;
		}
		return predecessors;
	}

	public String getAttrAsString(String attrName) { return dsmElement.getAttrAsString(attrName); }

	public boolean isEmpty() { return dsmElement.isEmpty(); }

	/**
	 *Return the trimmed Object name for display, or "???" when it is empty
	 */
	public String getDisplayName() {
		String aName = dsmElement.getPhysicalType();
		aName = (aName != null) ? aName.trim() : StringUtils.EMPTY;
		// An empty or blank name is shown as "???" so it stays visible in displays.
		if(aName.length()==0) aName = "???";

		return aName;
	}

	/**
	 *Write this Object to the stream
	 */
	public void writeTo(java.io.OutputStream fileStream, String encoding) throws java.io.IOException {
		dsmElement.writeTo(fileStream, encoding);
	}

	public java.awt.Image getIcon() { return dsmElement.getIcon(); }

	public java.awt.Image getSmallIcon() { return dsmElement.getBigIcon(); }
}
