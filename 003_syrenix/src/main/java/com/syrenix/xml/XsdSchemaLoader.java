/*
 * Turns one or more XSD files into the XmlElementType entries that XmlDsmType uses, and serves as
 * the Xerces loader's error handler. loadSchemas loads the files into an XSModel. processModel
 * then records the named model groups, creates an entry for each global element and, when
 * expandTypes is set, for each named type, and hands every collected entry to the builder. Entries
 * live in the definitions map under string keys from elementKey and typeKey, and are registered
 * before they are filled, so recursive schemas find the existing entry instead of looping.
 * fillTypeEntry, walkParticle and fillSimpleType recurse through base types, content models and
 * simple types, and the XmlElement pool is cleared after each load.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.ObjectPool;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Vector;

import org.apache.xerces.dom.DOMXSImplementationSourceImpl;
import org.apache.xerces.impl.xs.util.StringListImpl;
import org.apache.xerces.util.XMLCatalogResolver;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;

/**
 * Implements DOMErrorHandler so the Xerces loader reports its warnings and errors to handleError
 * during loadSchemas.
 */
public final class XsdSchemaLoader implements DOMErrorHandler {
	/**
	 * Supplies qualified-name handling and predefined child types, and receives the finished entry
	 * array.
	 */
	private XmlDsmType builder;
	/**
	 * Maps element and type keys to their entries; reseeded with the builder's pseudo-elements at
	 * the start of every load.
	 */
	private HashMap definitions;
	/**
	 * Maps each XSModelGroup object to its named group definition, so walkParticle can key
	 * elements by group.
	 */
	private HashMap groupDefinitions;
	/**
	 * When true, named types get entries of their own that element entries link to as parents;
	 * when false, type content is merged into each element entry.
	 */
	private boolean expandTypes;
	/**
	 * Latest error or fatal error seen by handleError, used to explain a failed load.
	 */
	private DOMError lastError;
	/**
	 * Holds XmlElement nodes that walkParticle created but did not keep, so later particles can
	 * reuse them; emptied after each load.
	 */
	private ObjectPool pool;
	
	XsdSchemaLoader(XmlDsmType builder) {
		definitions = new HashMap();
		groupDefinitions = new HashMap();
		pool = new ObjectPool(10, 100);
		this.builder = builder;
	}
	
	private boolean isBuiltinType(XSTypeDefinition type) {
		return !type.getAnonymous() && XmlPlugin.isSchemaType(type.getNamespace(), type.getName());
	}
	
	void loadSchemas(Vector schemaFiles, Vector catalogs,
		boolean expandTypes) throws DSMException {
		
		this.expandTypes = expandTypes;
		// The joined file list is used only in error messages.
		String sList = StringUtils.joinWithChar(schemaFiles, ';');
		XSModel schema = null;
		lastError = null;
		// Clearing and reseeding first keeps entries from an earlier load out of this one.
		definitions.clear();
		builder.putPseudoElements(definitions);
		try {
			XSImplementation impl = (XSImplementation)
				new DOMXSImplementationSourceImpl().getDOMImplementation("XS-Loader");
			XSLoader loader = impl.createXSLoader(null);
			DOMConfiguration config = loader.getConfig();
			// Routes schema errors to handleError, which records them for the messages below.
			config.setParameter("error-handler", this);
			
			// When catalog files are given, schema references are resolved through an
			// XMLCatalogResolver built from them.
			if (catalogs != null) {
				String[] array = new String[catalogs.size()];
				catalogs.toArray(array);
				XMLCatalogResolver resolver = new XMLCatalogResolver(array);
				config.setParameter("resource-resolver", resolver);
			}
			
			schema = loader.loadURIList(new StringListImpl(schemaFiles));
		} catch (Exception ex) {
			// A recorded schema error is preferred over the exception text when one exists.
			String detail = (lastError != null)
				? lastError.getMessage() : ex.toString();
			throw new DSMException(StringUtils.format(
				"Cannot load XSD file(s) '%1%'\n%2%", sList, detail));
		}
		// A load can return no model without throwing; the last recorded error, or a generic text,
		// explains it.
		if (schema == null) {
			String detail = (lastError != null) ? lastError.getMessage()
				: "Unknown Error";
			throw new DSMException(StringUtils.format(
				"Cannot load XSD file(s) '%1%'\n%2%", sList, detail));
		}
		try {
			processModel(schema);
		} catch (DSMException ex) {
			sList = StringUtils.format("Cannot load XSD file(s) '%1%'\n%2%", sList,
				ex.getMessage());
			// Rewrapping adds the file list to the message from processModel.
			throw new DSMException(sList);
		} finally {
			// Runs on success and on failure, so no pooled node outlives a load.
			pool.clear();
		}
	}
	
	/**
	 * Prints every warning and error, but only errors and fatal errors are kept in lastError, each
	 * replacing the one before.
	 */
	public boolean handleError(DOMError error) {
		switch (error.getSeverity()) {
			case DOMError.SEVERITY_WARNING:
				System.out.println("[xs-warning]: " + error.getMessage());
				break;
			case DOMError.SEVERITY_ERROR:
			case DOMError.SEVERITY_FATAL_ERROR:
				System.out.println("[xs-error]: " + error.getMessage());
				lastError = error;
				break;
			default:
		}
		// Returning true lets the loader carry on, so later errors are still seen.
		return true;
	}
	
	private void processModel(XSModel schema) throws DSMException {
		// first, build up all model group definitions
		XSNamedMap componentMap =
			schema.getComponents(XSConstants.MODEL_GROUP_DEFINITION);
		int cc = componentMap.getLength();
		for (int ix = 0; ix < cc; ix++) {
			XSModelGroupDefinition def =
				(XSModelGroupDefinition) componentMap.item(ix);
			// Keyed by the group object itself, the same object walkParticle later meets as a
			// model-group term.
			groupDefinitions.put(def.getModelGroup(), def);
		}
		// next, generate *all* global element declarations
		componentMap = schema.getComponents(XSConstants.ELEMENT_DECLARATION);
		cc = componentMap.getLength();
		for (int ix = 0; ix < cc; ix++) {
			XSElementDeclaration declaration =
				(XSElementDeclaration) componentMap.item(ix);
			String key = elementKey(declaration, null, null);
			// The key can already be present, for example a global element created while walking
			// an earlier element's content, or a seeded pseudo-element under the same key.
			if (definitions.containsKey(key)) {
				continue;
			}
			XmlElementType entry = createElementEntry(declaration, key);
			fillElementEntry(declaration, entry);
		}
		// if additionally all named type definitions must be explored
		if (expandTypes) {
			componentMap = schema.getComponents(XSConstants.TYPE_DEFINITION);
			cc = componentMap.getLength();
			for (int ix = 0; ix < cc; ix++) {
				XSTypeDefinition type = (XSTypeDefinition) componentMap.item(ix);
				// Anonymous and built-in types never get entries of their own.
				if (type.getAnonymous() || isBuiltinType(type)) {
					continue;
				}
				// The type may already exist because an earlier element or derived type created
				// it.
				if (definitions.containsKey(typeKey(type))) {
					continue;
				}
				XmlElementType entry = createTypeEntry(type);
				fillTypeEntry(type, entry, true);
			}
		}
		// Every collected entry, seeded pseudo-elements included, goes to the builder in the map's
		// unspecified iteration order.
		XmlElementType[] special = new XmlElementType[definitions.size()];
		definitions.values().toArray(special);
		builder.setElementTypes(special);
	}
	
	// provides the element-id for <elementDeclaration, parentEntity>
	private String elementKey(XSElementDeclaration element, XSObject parentEntity,
		XmlElementType parentElementType) throws DSMException {
		
		StringBuffer buffer = new StringBuffer();
		if (element.getScope() == XSConstants.SCOPE_GLOBAL) {
			// global element definition
			builder.appendQualified(buffer, element.getNamespace(), element.getName());
			return buffer.toString();
		}
		// With expandTypes, a local element of a named type gets the same key wherever it appears,
		// so all such uses share one entry.
		if (expandTypes) {
			XSTypeDefinition type = element.getTypeDefinition();
			if (!type.getAnonymous()) {
				// local element of a named type: the key combines element and type
				builder.appendQualified(buffer, element.getNamespace(), element.getName());
				buffer.append('%');
				builder.appendQualified(buffer, type.getNamespace(), type.getName());
				return buffer.toString();
			}
		}
		// local element definition: either inside a group definition
		// or inside a type definition
		if (parentEntity.getType() == XSConstants.MODEL_GROUP_DEFINITION) {
			// particle inside a group definition
			builder.appendQualified(buffer, parentEntity.getNamespace(),
				'!' + parentEntity.getName());
			buffer.append('$');
			// For group g and element item, the key is the qualified form of "!g" followed by
			// "$item", the same for every type that uses the group.
			buffer.append(element.getName());
		} else {
			// particle inside a type definition ...
			buffer.append(parentElementType.getFullName());
			buffer.append('$');
			buffer.append(element.getName());
		}
		return buffer.toString();
	}
	
	// generates the entry for an element definition
	private XmlElementType createElementEntry(XSElementDeclaration element,
		String key) throws DSMException {
		
		QName qName = builder.newQName(element.getNamespace(), element.getName());
		XmlElementType entry = new XmlElementType(qName, key, false);
		// Registered before it is filled, so a recursive reference reached while filling finds it
		// and stops.
		definitions.put(key, entry);
		return entry;
	}
	
	// returns the id for type-entries
	private String typeKey(XSTypeDefinition type) throws DSMException {
		StringBuffer buffer = new StringBuffer();
		return builder.appendQualified(buffer, type.getNamespace(),
			'%' + type.getName()).toString();
	}
	
	// creates the entry for a named complex- or simple-type
	private XmlElementType createTypeEntry(XSTypeDefinition type)
		throws DSMException {
		
		QName qName = builder.newQName(type.getNamespace(),
			'%' + type.getName());
		XmlElementType entry = new XmlElementType(qName, null, true);
		// Stored under its full name, which lookups through typeKey expect to be the same string.
		definitions.put(entry.getFullName(), entry);
		return entry;
	}
	
	private void fillTypeEntry(XSTypeDefinition type, XmlElementType entry,
		boolean recursive) throws DSMException {
		
		short category = type.getTypeCategory();
		// Built-in types add only their simple-type data; a built-in complex type adds nothing.
		if (isBuiltinType(type)) {
			if (category == XSTypeDefinition.SIMPLE_TYPE) {
				fillSimpleType(entry, (XSSimpleTypeDefinition)type);
				// Default child types are added unless fillSimpleType left the entry at kind 1.
				if (entry.getKind() != 1) {
					fillDefaultContent(entry);
				}
			}
			return;
		}
		// for simple- and complex-types, annotations are available
		XSObjectList annotations = (category == XSTypeDefinition.SIMPLE_TYPE)
			? ((XSSimpleTypeDefinition)type).getAnnotations()
			: ((XSComplexTypeDefinition)type).getAnnotations();
		if ((annotations != null) && (annotations.getLength() > 0)) {
			// Without expandTypes, base types are merged into the same entry, so a heading names
			// the type the following text came from.
			if (!expandTypes && !type.getAnonymous()) {
				// heading naming the type whose annotation follows
				entry.appendText(StringUtils.format(
					"<u>Annotation for XSD-type<code> %1%</code></u>:", StringUtils.escapeHtml(type.getName())));
			}
			applyAnnotations(entry, annotations);
		}
		XSTypeDefinition parentType = type.getBaseType();
		if (parentType != null) {
			// Only complex types can count as restrictions here; simple types always take the
			// non-restriction path.
			boolean restriction = (category == XSTypeDefinition.COMPLEX_TYPE)
				&& (((XSComplexTypeDefinition)type).getDerivationMethod()
				== XSConstants.DERIVATION_RESTRICTION);
			// A named, non-built-in base becomes a separate entry, created on demand; setParent
			// gets 1 for a restriction and 0 otherwise.
			if (expandTypes && !parentType.getAnonymous()
				&& !isBuiltinType(parentType)) {
				// base-class from global type, use type as parent
				XmlElementType baseEntry =
					(XmlElementType) definitions.get(typeKey(parentType));
				if (baseEntry == null) {
					baseEntry = createTypeEntry(parentType);
					fillTypeEntry(parentType, baseEntry, true);
				}
				entry.setParent(baseEntry, restriction ? 1 : 0);
			} else {
				// otherwise fill the base type into this entry
				fillTypeEntry(parentType, entry, !restriction);
			}
		}
		XSComplexTypeDefinition complexType;
		XSObjectList attributes;
		switch (category) {
			case XSTypeDefinition.COMPLEX_TYPE:
				complexType = (XSComplexTypeDefinition) type;
				// Attribute uses are added even when recursive is false.
				attributes = complexType.getAttributeUses();
				int cc = attributes.getLength();
				for (int ix = 0; ix < cc; ix++) {
					XSAttributeUse attribute = (XSAttributeUse) attributes.item(ix);
					addAttribute(attribute, entry);
				}
				if (recursive) {
					// The entry's child map is extended and stored back once all child kinds for
					// this content type are added.
					HashMap childMap = entry.getChildElements();
					switch (complexType.getContentType()) {
						// Simple content gets its value type; comment and PI children are added
						// unless that type set kind 1.
						case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
							fillSimpleType(entry, complexType.getSimpleType());
							if (entry.getKind() != 1) {
								builder.putCommentType(childMap);
								builder.putPiType(childMap);
							}
							break;
						case XSComplexTypeDefinition.CONTENTTYPE_ELEMENT:
							builder.putCommentType(childMap);
							builder.putPiType(childMap);
							walkParticle(complexType.getParticle(), complexType,
								entry, childMap);
							break;
						case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
							// Mixed content also allows text and CDATA children.
							builder.putTextAndCdata(childMap);
							builder.putCommentType(childMap);
							builder.putPiType(childMap);
							walkParticle(complexType.getParticle(), complexType,
								entry, childMap);
							break;
					}
					// Reached for every content type, including empty content, which matches no
					// case above.
					builder.putNamespaceType(childMap);
					entry.setChildElements(childMap);
				}
				break;
			case XSTypeDefinition.SIMPLE_TYPE:
				fillSimpleType(entry, (XSSimpleTypeDefinition)type);
				if (entry.getKind() != 1) {
					fillDefaultContent(entry);
				}
		}
	}
	
	private void walkParticle(XSParticle particle, XSObject parentEntity,
		XmlElementType parentType, HashMap childMap) throws DSMException {
		
		XSTerm term = particle.getTerm();
		switch (term.getType()) {
			case XSConstants.MODEL_GROUP:
				// With expandTypes, a group that comes from a named definition replaces
				// parentEntity, so its elements get group-based keys.
				if (expandTypes) {
					// use the group definition as parent if the group has one
					XSModelGroupDefinition def = (XSModelGroupDefinition)
						groupDefinitions.get(term);
					if (def != null) {
						parentEntity = def;
					}
				}
				// Sequence, choice and all groups are flattened; every nested particle adds to the
				// same child map.
				XSObjectList particles = ((XSModelGroup)term).getParticles();
				int cc = particles.getLength();
				for (int ix = 0; ix < cc; ix++) {
					XSParticle subParticle = (XSParticle) particles.item(ix);
					walkParticle(subParticle, parentEntity, parentType, childMap);
				}
				break;
			case XSConstants.WILDCARD:
				builder.putAnyElement(childMap);
				break;
			case XSConstants.ELEMENT_DECLARATION:
				XSElementDeclaration element = (XSElementDeclaration) term;
				// is this element referenced in a type definition outside the
				// parent type definition ?
				XSComplexTypeDefinition enclosingType =
					element.getEnclosingCTDefinition();
				// Elements declared in another complex type, for example those of a base type
				// reached through an extension's particle, are left to that type's own walk.
				if ((enclosingType != null) && (enclosingType != parentEntity)) {
					// don't further process this element, it belongs to another type
					break;
				}
				// A pooled node is reused when available; it is kept only if this use turns out to
				// carry data of its own.
				XmlElement elementNode = (XmlElement) pool.pop();
				if (elementNode == null) {
					elementNode = new XmlElement();
				}
				boolean compound = false;
				String key = elementKey(element, parentEntity, parentType);
				XmlElementType entry = (XmlElementType) definitions.get(key);
				if (entry == null) {
					// first, create an entry
					entry = createElementEntry(element, key);
					// A global element first reached through a reference is filled like a
					// top-level one, and the reference's own annotations go onto the node.
					if (element.getScope() == XSConstants.SCOPE_GLOBAL) {
						fillElementEntry(element, entry);
						compound = applyAnnotations(elementNode,
							particle.getAnnotations());
					} else {
						XSTypeDefinition type = element.getTypeDefinition();
						// A local element of a named type shares one entry across all uses, so the
						// type is linked and annotation and constraint go onto the per-use node.
						if (expandTypes && !type.getAnonymous()) {
							if (isBuiltinType(type)) {
								// Built-in types have no entries of their own, so they are filled
								// straight into this entry.
								fillTypeEntry(type, entry, true);
							} else {
								XmlElementType elementEntry = (XmlElementType)
									definitions.get(typeKey(type));
								if (elementEntry == null) {
									elementEntry = createTypeEntry(type);
									fillTypeEntry(type, elementEntry, true);
								}
								entry.setParent(elementEntry, 0);
							}
							compound = applyElementAnnotations(element, elementNode);
						} else {
							// Otherwise the key belongs to this parent alone, so annotation, type
							// and constraint go straight into the entry.
							applyAnnotation(entry, element.getAnnotation());
							fillTypeEntry(type, entry, true);
							String constraint = element.getConstraintValue();
							if (constraint != null) {
								entry.setDefaultValue(constraint);
								if (element.getConstraintType() == 2) {
									entry.addFlags(2);
								}
							}
						}
					}
				} else {
					// entry already exists, only the annotations of this use apply
					if (element.getScope() == XSConstants.SCOPE_GLOBAL) {
						compound = applyAnnotations(elementNode, particle.getAnnotations());
					} else {
						compound = applyElementAnnotations(element, elementNode);
					}
				}
				// compound is true when this use has annotation text or a constraint value of its
				// own.
				if (compound) {
					// populate the child element
					elementNode.setElementType(entry);
				} else {
					// element has no own properties, use the entry's content node
					pool.push(elementNode);
					elementNode = entry.getContent();	// note: not cloned here!
				}
				// add child to container
				childMap.put(entry.getQName(), elementNode);
				break;
		}
	}
	
	// populate the definition for a global element definition
	private void fillElementEntry(XSElementDeclaration element, XmlElementType entry)
		throws DSMException {
		
		// The element's annotation is appended before any type annotation, so it comes first in
		// the entry text.
		applyAnnotation(entry, element.getAnnotation());
		XSTypeDefinition type = element.getTypeDefinition();
		// Named user types are linked as parent entries when expanding; anonymous, built-in or
		// unexpanded types are merged into this entry.
		if (expandTypes && !type.getAnonymous() && !isBuiltinType(type)) {
			XmlElementType elementEntry =
				(XmlElementType) definitions.get(typeKey(type));
			if (elementEntry == null) {
				elementEntry = createTypeEntry(type);
				fillTypeEntry(type, elementEntry, true);
			}
			entry.setParent(elementEntry, 0);
		} else {
			fillTypeEntry(type, entry, true);
		}
		String constraint = element.getConstraintValue();
		if (constraint != null) {
			// The value constraint becomes the entry's default value; constraint type 2 also sets
			// flag 2.
			entry.setDefaultValue(constraint);
			if (element.getConstraintType() == 2) {
				entry.addFlags(2);
			}
		}
	}
	
	// applies annotation and value constraint of an element to its node;
	// returns true if anything was set
	private boolean applyElementAnnotations(XSElementDeclaration element,
		XmlElement elementNode) throws DSMException {
		
		boolean compound = applyAnnotation(elementNode, element.getAnnotation());
		String constraint = element.getConstraintValue();
		if (constraint != null) {
			elementNode.setValue(constraint);
			if (element.getConstraintType() == 2) {
				elementNode.setDepth(2);
			}
			// A constraint makes the use compound even when the annotation added no text.
			compound = true;
		}
		return compound;
	}
	
	private void addAttribute(XSAttributeUse use, XmlElementType parentType)
		throws DSMException {
		
		XSAttributeDeclaration attribute = use.getAttrDeclaration();
		SchemaLeafType attrEntry = new SchemaLeafType(
			builder.newQName(attribute.getNamespace(),
			attribute.getName()), use);
		fillSimpleType(attrEntry, attribute.getTypeDefinition());
		String constraint;
		// The attribute use's constraint takes precedence; the declaration's own constraint
		// applies only when the use has none.
		if ((constraint = use.getConstraintValue()) != null) {
			attrEntry.setDefaultValue(constraint);
			if (use.getConstraintType() == 2) {
				attrEntry.addFlags(2);
			}
		} else if ((constraint = attribute.getConstraintValue()) != null) {
			attrEntry.setDefaultValue(constraint);
			if (attribute.getConstraintType() == 2) {
				attrEntry.addFlags(2);
			}
		}
		applyAnnotation(attrEntry, attribute.getAnnotation());
		parentType.addAttribute(attrEntry);
	}
	
	// strips the XML tags from the annotation text and passes the text
	// pieces between them to the sink
	private boolean applyAnnotation(TextAccumulator sink, XSAnnotation data) {
		// Text from '<' to the next '>' is dropped, and an unclosed tag drops the rest. For
		// example, "<doc>Count > 0</doc>" passes "", "Count &gt; 0" and "". Returns true if any
		// appendText call reported adding text.
		if (data == null) {
			return false;
		}
		String text = data.getAnnotationString();
		if ((text == null) || (text.length() == 0)) {
			return false;
		}
		boolean added = false;
		StringBuffer buffer = new StringBuffer();
		boolean skip = false;
		char ch;
		for (int ix = 0; ix < text.length(); ix++) {
			ch = text.charAt(ix);
			if (skip) {
				if (ch == '>') {
					skip = false;
				}
				continue;
			}
			switch (ch) {
				case '<':
					// Each flush passes the trimmed text before the tag, which may be empty;
					// whether it counts as added is left to the sink.
					if (sink.appendText(buffer.toString().trim())) {
						added = true;
					}
					buffer.setLength(0);
					skip = true;
					break;
				case '>':
					// A '>' outside a tag is kept as an HTML entity.
					buffer.append("&gt;");
					break;
				default:
					buffer.append(ch);
			}
		}
		// The text after the last tag, or all of it when there were no tags, is flushed here.
		if (sink.appendText(buffer.toString().trim())) {
			added = true;
		}
		return added;
	}
	
	private boolean applyAnnotations(TextAccumulator sink, XSObjectList annotations) {
		boolean added = false;
		if (annotations != null) {
			int ac = annotations.getLength();
			for (int ax = 0; ax < ac; ax++) {
				XSAnnotation annotation = (XSAnnotation) annotations.item(ax);
				// Every annotation is applied even after one has added text; the result only
				// records whether any did.
				if (applyAnnotation(sink, annotation)) {
					added = true;
				}
			}
		}
		return added;
	}
	
	// filling the node meta-data with the settings of the simple-type
	private void fillSimpleType(SchemaType node, XSSimpleTypeDefinition type) {
		// kind stays -1 unless the type is a named type that XmlPlugin maps to a built-in code.
		int kind = -1;
		if (!type.getAnonymous()) {
			int typeCode = XmlPlugin.typeCodeOf(type.getNamespace(), type.getName());
			if (typeCode >= 0) {
				kind = XmlConstants.BUILT_IN_TYPE_CODES[typeCode];
				node.setKind(kind);
				node.setLocalName(XmlConstants.BUILT_IN_TYPE_NAMES[typeCode]);
				// A built-in list type keeps its built-in kind and only gains flag 1.
				if (type.getVariety() == XSSimpleTypeDefinition.VARIETY_LIST) {
					node.addFlags(1);
				}
			}
		}
		if (kind < 0) {
			// no build-in type
			switch (type.getVariety()) {
				case XSSimpleTypeDefinition.VARIETY_LIST:
					StringBuffer buffer = new StringBuffer();
					buffer.append("list of ");
					// The item type fills node first, so its name can be read back; the result is
					// "list of " followed by the item's qualified name.
					fillSimpleType(node, type.getItemType());
					if (node.isOptional()) {
						buffer.append(node.getQualifiedName());
						node.setKind(2);
					} else {
						buffer.append(node.getQualifiedName());
						node.addFlags(1);
					}
					node.setQualifiedName(buffer.toString());
					break;
				case XSSimpleTypeDefinition.VARIETY_UNION:
					buffer = new StringBuffer();
					buffer.append("union of (");
					XSObjectList members = type.getMemberTypes();
					if (members != null) {
						// One scratch SchemaType is reused for every member and reset after each;
						// members A and B yield "union of (A | B)".
						SchemaType member = new SchemaType();
						int cc = members.getLength();
						for (int cx = 0; cx < cc; cx++) {
							fillSimpleType(member, (XSSimpleTypeDefinition)members.item(cx));
							if (cx > 0) {
								buffer.append(" | ");
							}
							buffer.append(member.getQualifiedName());
							// Enum values of all members are collected on the node, and flag 1 is
							// set if any member has it.
							node.addEnumValues(member.getEnumValues());
							if ((member.getFlags() & 1) != 0) {
								node.addFlags(1);
							}
							member.reset();
						}
					}
					buffer.append(')');
					node.setKind(2);
					node.setQualifiedName(buffer.toString());
					break;
				default:
					// Other derived types take kind and name from their base type, recursing up
					// the base chain.
					fillSimpleType(node, (XSSimpleTypeDefinition) type.getBaseType());
			}
		}
		// Checked after the base chain is filled, so this type's enumeration replaces inherited
		// values; a base allowing a, b and c restricted to a and b leaves only a and b.
		if ((type.getDefinedFacets() & XSSimpleTypeDefinition.FACET_ENUMERATION) != 0) {
			node.clearEnumValues();
			StringList values = type.getLexicalEnumeration();
			int vc = values.getLength();
			for (int vx = 0; vx < vc; vx++) {
				node.addEnumValue(values.item(vx));
			}
		}
	}
	
	// fills the child map of an entry whose content is not plain data
	private void fillDefaultContent(XmlElementType entry) {
		// Simple-content entries get comment, PI and namespace children but no element children,
		// stored back into the entry.
		HashMap childMap = entry.getChildElements();
		builder.putCommentType(childMap);
		builder.putPiType(childMap);
		builder.putNamespaceType(childMap);
		entry.setChildElements(childMap);
	}
}
