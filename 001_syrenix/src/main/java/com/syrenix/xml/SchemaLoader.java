/*
 * Reads XSD files through the Xerces XS loader and turns the resulting model into
 * SchemaElementType objects handed to the builder. load resets state, parses, and passes the model
 * to registerModel, which walks global group definitions, then global elements, then named types
 * when these are requested. fillElement, fillType and collectTerm recurse through types, particles
 * and terms, creating each object on demand under a string key in declaredObjects and reusing it
 * when the key recurs. includeTypes decides whether a named type becomes its own parent object or
 * is merged into each element using it, and handleError records parser errors for load to report.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Vector;

import org.apache.xerces.impl.xs.util.StringListImpl;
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
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * Also acts as the DOM error handler of the XS loader it creates, so parser problems reach
 * handleError while load runs.
 */
public final class SchemaLoader implements DOMErrorHandler {
  private XmlDsmType builder;
  /**
   * Maps each key built by elementKey or typeKey, plus the pseudo elements' keys, to its object;
   * it grows while it is being filled, and its values become the array given to the builder.
   */
  private HashMap declaredObjects = new HashMap();
  /**
   * Maps an XSModelGroup to the global group definition that owns it, so collectTerm can tell a
   * reference to a named group from an inline one.
   */
  private HashMap groupDefinitions = new HashMap();
  /**
   * Copied from load's argument; when false, no named type becomes a separate object and its
   * attributes and content are merged into whatever uses it.
   */
  private boolean includeTypes;
  /**
   * Most recent error or fatal error seen by handleError during the current load, or null.
   */
  private DOMError lastError;

  SchemaLoader(XmlDsmType builder) {
    this.builder = builder;
  }

  /**
   * Anonymous types are never built in; a named type is built in when XmlSupport finds its
   * namespace and name, giving an index of 0 or more.
   */
  private boolean isBuiltIn(XSTypeDefinition type) {
    return !type.getAnonymous() &&
           XmlSupport.getSchemaTypeIndex(
                type.getNamespace(), type.getName()
           ) >= 0;
  }

  void load(Vector files, boolean loadGlobalTypes)
      throws DSMException {
    includeTypes = loadGlobalTypes;
    // The joined list is only used in error messages.
    String sFiles = StringUtils.joinWithChar(files, ';');
    XSModel xsModel = null;
    // Cleared first so an error recorded by an earlier load is not reported for this one.
    lastError = null;
    declaredObjects.clear();
    // Pseudo elements go in before any schema object, so they are part of the array later passed
    // to setElementTypes.
    builder.addPseudoElements(declaredObjects);
    // Load the XSD files.
    try {
      // This is a JVM-wide system property: it tells the DOM bootstrap registry which
      // implementation source to consult, for every later registry lookup in the process.
      System.setProperty("org.w3c.dom.DOMImplementationSourceList",
          XmlConstants.XERCES_XS_IMPLEMENTATION);
      DOMImplementationRegistry registry =
          DOMImplementationRegistry.newInstance();
      XSImplementation impl = (XSImplementation)registry.getDOMImplementation(
          XmlConstants.XS_LOADER_FEATURE);
      XSLoader schemaLoader = impl.createXSLoader(null);
      DOMConfiguration config = schemaLoader.getConfig();
      // Problems are sent to handleError, which always answers true, so loading continues past
      // errors and may still end with a model or with null.
      config.setParameter("error-handler", this);
      xsModel = schemaLoader.loadURIList(new StringListImpl(files));
    } catch (Exception e) {
      // The error recorded by handleError, when present, is reported instead of the exception's
      // own text.
      String message = (lastError != null) ?
          lastError.getMessage() : e.toString();
      throw new DSMException(
          StringUtils.format(XmlConstants.XSD_LOAD_ERROR_MESSAGE,
              sFiles, message));
    }
    // A null model without an exception is still a failure; the message falls back to a fixed text
    // when no error was recorded.
    if (xsModel == null) {
      String message = (lastError != null) ?
          lastError.getMessage() : "Unknown Error";
      throw new DSMException(
          StringUtils.format(XmlConstants.XSD_LOAD_ERROR_MESSAGE,
              sFiles, message));
    } else
      try {
        registerModel(xsModel);
      } catch (DSMException e) {
        String message = StringUtils.format(
            XmlConstants.XSD_LOAD_ERROR_MESSAGE, sFiles, e.getMessage());
        throw new DSMException(message);
      }
  }

  /**
   * Warnings and errors go to standard output. Only errors and fatal errors are remembered, and
   * each one replaces the previous. Returning true asks the loader to continue.
   */
  public boolean handleError(DOMError error) {
    switch (error.getSeverity()) {
      case DOMError.SEVERITY_WARNING:
        System.out.println("[xs-warning]: " +
            error.getMessage());
        break;
      case DOMError.SEVERITY_ERROR:
      case DOMError.SEVERITY_FATAL_ERROR:
        System.out.println("[xs-error]: " + error.getMessage());
        this.lastError = error;
        break;
    }
    return true;
  }

  /**
   * Group definitions are collected first because collectTerm looks them up while element content
   * is filled; each object enters declaredObjects when created, so the final array holds pseudo
   * elements, global elements, named types and every local element reached from them.
   */
  private void registerModel(XSModel xsModel)
      throws DSMException {
    // Collect global model groups.
    {
      XSNamedMap DM = xsModel.getComponents(XSConstants.MODEL_GROUP_DEFINITION);
      int n = DM.getLength();
      for (int i = 0; i < n; ++i) {
        XSModelGroupDefinition decl = (XSModelGroupDefinition)DM.item(i);
        groupDefinitions.put(decl.getModelGroup(), decl);
      }
    }
    // Create global element declarations.
    {
      XSNamedMap DM = xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
      int n = DM.getLength();
      for (int i = 0; i < n; ++i) {
        XSElementDeclaration decl = (XSElementDeclaration)DM.item(i);
        // For a global declaration elementKey returns before it reads group or parent, so null is
        // acceptable for both here.
        String key = this.elementKey(decl, null, null);
        SchemaElementType elemType =
            (SchemaElementType)declaredObjects.get(key);
        // The element may already exist when an earlier element's content referenced it.
        if (elemType == null) {
          String desc = elementDescription(decl, null, null);
          elemType = createElement(decl, key, desc);
          fillElement(decl, elemType);
        }
      }
    }
    // Create global types.
    if (includeTypes) {
      XSNamedMap DM = xsModel.getComponents(XSConstants.TYPE_DEFINITION);
      int n = DM.getLength();
      for (int i = 0; i < n; ++i) {
        XSTypeDefinition decl = (XSTypeDefinition)DM.item(i);
        // Anonymous types have no name to key on and built-in types are mapped through
        // fillSimpleType, so neither becomes a separate object.
        if (!decl.getAnonymous() && !isBuiltIn(decl)) {
          String key = typeKey(decl);
          SchemaElementType typeDef = (SchemaElementType)declaredObjects.get(
              key);
          if (typeDef == null) {
            typeDef = createType(decl, key);
            fillType(decl, typeDef, true);
          }
        }
      }
    }
    // Taken only after all passes, since filling keeps adding local elements and types to the map.
    SchemaElementType[] elemTypes = new SchemaElementType[declaredObjects
        .size()];
    elemTypes = (SchemaElementType[])declaredObjects.values().toArray(
        elemTypes);
    builder.setElementTypes(elemTypes);
  }

  /**
   * Builds the key under which an element object is shared: a global element uses its qualified
   * name; with includeTypes, a local element of a named type without a value constraint uses its
   * name, '%' and the type's qualified name, so same-named elements of one type share an object;
   * otherwise the key is the group definition (marked by '!') or the parent's identifier, then '$'
   * and the local name. Example: local element item under a parent whose identifier is order gives
   * order$item.
   */
  private String elementKey(XSElementDeclaration decl, XSObject group,
      SchemaElementType parent)
      throws DSMException {
    StringBuffer sb = new StringBuffer();
    // Global element declaration
    if (decl.getScope() == XSConstants.SCOPE_GLOBAL) {
      builder.appendQualified(sb, decl.getNamespace(), decl.getName());
      return sb.toString();
    }
    // Element of a named type
    if (includeTypes) {
      XSTypeDefinition typeDef = decl.getTypeDefinition();
      // A default or fixed value is stored on the element object itself, so an element carrying
      // one must not be shared and falls through to a group or parent based key.
      if (!typeDef.getAnonymous() && decl.getConstraintValue() == null) {
        builder.appendQualified(sb, decl.getNamespace(),
            decl.getName());
        sb.append('%');
        builder.appendQualified(sb, typeDef.getNamespace(),
            typeDef.getName());
        return sb.toString();
      }
    }
    // Reference inside group definition
    if (group.getType() == XSConstants.MODEL_GROUP_DEFINITION) {
      builder.appendQualified(sb, group.getNamespace(),
          '!' + group.getName());
      sb.append('$');
      sb.append(decl.getName());
    } else {
      // Local element or reference inside model group.
      sb.append(parent.getIdentifier());
      sb.append('$');
      sb.append(decl.getName());
    }
    return sb.toString();
  }

  /**
   * Builds a readable label following the same three cases as elementKey: the qualified name alone
   * for a global element, the name plus " (of type)" for a shared element of a named type, and
   * otherwise the name plus " (in group 'G')" or " (in " with the parent's description and ")".
   */
  private String elementDescription(XSElementDeclaration decl, XSObject group,
      SchemaElementType parent)
      throws DSMException {
    StringBuffer sb = new StringBuffer();
    builder.appendQualified(sb, decl.getNamespace(),
        decl.getName());
    if (decl.getScope() == XSConstants.SCOPE_GLOBAL)
      return sb.toString();
    if (includeTypes) {
      XSTypeDefinition typeDef = decl.getTypeDefinition();
      if (!typeDef.getAnonymous() && decl.getConstraintValue() == null) {
        String ns = decl.getNamespace();
        // Null namespaces count as empty, so two declarations without a namespace compare equal.
        if (ns == null)
          ns = StringUtils.EMPTY;
        String ns2 = typeDef.getNamespace();
        if (ns2 == null)
          ns2 = StringUtils.EMPTY;
        String localName;
        // The type name gets the '%' prefix only when element and type share a namespace: with
        // both in no namespace, type T is written as %T, while a T from another namespace stays
        // plain T.
        if (ns.equals(ns2))
          localName = '%' + typeDef.getName();
        else
          localName = typeDef.getName();
        sb.append(" (of ");
        builder.appendQualified(sb, typeDef.getNamespace(),
            localName);
        sb.append(')');
        return sb.toString();
      }
    }
    // Reference inside group definition
    sb.append(" (in ");
    if (group.getType() == XSConstants.MODEL_GROUP_DEFINITION) {
      sb.append("group '");
      builder.appendQualified(sb, group.getNamespace(),
          group.getName());
      sb.append('\'');
    } else {
      // Local element or reference inside model group.
      sb.append(parent.getDescription());
    }
    sb.append(')');
    return sb.toString();
  }

  /**
   * The element is registered under key before it is filled, so a recursive content model that
   * reaches the same key finds this object instead of recursing without end.
   */
  private SchemaElementType createElement(XSElementDeclaration decl, String key,
      String desc)
      throws DSMException {
    SchemaElementType myType;
    myType = builder.createElement(
        decl.getNamespace(), decl.getName(), key, desc, false
        );
    declaredObjects.put(key, myType);
    return myType;
  }

  /**
   * When types are merged, or the type is anonymous or built in, the type's attributes and content
   * are copied into the element itself; otherwise the element gets the named type's object as
   * parent, created on demand, and keeps only its own annotation and value constraint.
   */
  private void fillElement(XSElementDeclaration decl,
      SchemaElementType elemType)
      throws DSMException {
    appendAnnotation(elemType, decl.getAnnotation());
    // Link with the type.
    XSTypeDefinition typeDef = decl.getTypeDefinition();
    if (!includeTypes || typeDef.getAnonymous() || isBuiltIn(typeDef))
      fillType(typeDef, elemType, true);
    else {
      // This will make the declaredObjects hashtable grow, so
      // it should not be iterated. :-)
      String key = typeKey(typeDef);
      SchemaElementType parent = (SchemaElementType)declaredObjects.get(key);
      if (parent == null) {
        parent = createType(typeDef, key);
        fillType(typeDef, parent, true);
      }
      elemType.setParent(parent, 0);
    } // end if
    String val = decl.getConstraintValue();
    if (val != null) {
      // Constraint value for element.
      elemType.setPattern(val);
      if (decl.getConstraintType() == XSConstants.VC_FIXED)
        elemType.addFlags(2);
    } // end if
  }

  /**
   * The '%' before the local name keeps a type's key apart from a global element with the same
   * qualified name.
   */
  private String typeKey(XSTypeDefinition decl)
      throws DSMException {
    StringBuffer sb = builder.appendQualified(new StringBuffer(), decl.getNamespace(),
        '%' + decl.getName());
    return sb.toString();
  }

  /**
   * As with createElement, the object is registered before it is filled; the '%'-prefixed key
   * serves as both identifier and description, and the last argument is true where elements pass
   * false.
   */
  private SchemaElementType createType(XSTypeDefinition decl, String key)
      throws DSMException {
    SchemaElementType typeDef;
    typeDef = builder.createElement(
        decl.getNamespace(), '%' + decl.getName(), key, key, true
        );
    declaredObjects.put(key, typeDef);
    return typeDef;
  }

  /**
   * Fills typeDef from decl in a fixed order: annotations, then the base type chain, then
   * attributes and, when fillContent is true, the content map. When types are merged, base types
   * are filled into the same typeDef, so one object gathers the attributes and content of the
   * whole chain.
   */
  private void fillType(XSTypeDefinition decl, SchemaElementType typeDef,
      boolean fillContent)
      throws DSMException {
    short kind = decl.getTypeCategory();
    // Built-in types end the base-type recursion; only a built-in simple type contributes
    // anything, while a built-in complex type adds nothing.
    if (isBuiltIn(decl)) {
      if (kind == XSTypeDefinition.SIMPLE_TYPE) {
        fillSimpleType(typeDef, (XSSimpleTypeDefinition)decl);
        if (typeDef.getKind() != 1)
          addContentMap(typeDef);
      }
      return;
    }
    // Get annotation
    XSObjectList annotations = (kind == XSTypeDefinition.SIMPLE_TYPE) ?
        ( (XSSimpleTypeDefinition)decl).getAnnotations() :
        ( (XSComplexTypeDefinition)decl).getAnnotations();
    if (annotations != null && annotations.getLength() > 0) {
      // When types are merged into elements, a heading naming the type comes before its
      // annotations, so the merged text shows which type it came from.
      if (!includeTypes && !decl.getAnonymous()) {
        String msg = StringUtils.format(
            XmlConstants.ANNOTATION_MESSAGE, decl.getName());
        typeDef.appendText(msg);
      }
      for (int i = 0; i < annotations.getLength(); ++i) {
        XSAnnotation xa = (XSAnnotation)annotations.item(i);
        appendAnnotation(typeDef, xa);
      }
    }
    // Base type.
    XSTypeDefinition baseType = decl.getBaseType();
    if (baseType != null) {
      boolean viaElement = false;
      // A restriction restates its whole content model, so the base's content is not filled a
      // second time; the same flag selects parent mode 1 instead of 0.
      if (kind == XSTypeDefinition.COMPLEX_TYPE &&
          ( (XSComplexTypeDefinition)decl).getDerivationMethod()
          == XSConstants.DERIVATION_RESTRICTION)
        viaElement = true;
      if (!includeTypes || baseType.getAnonymous() || isBuiltIn(baseType))
        fillType(baseType, typeDef, !viaElement);
      else {
        // This will make the declaredObjects hashtable grow, so
        // it should not be iterated. :-)
        String key = typeKey(baseType);
        SchemaElementType parent = (SchemaElementType)declaredObjects.get(key);
        if (parent == null) {
          parent = createType(baseType, key);
          fillType(baseType, parent, true);
        }
        typeDef.setParent(parent, viaElement ? 1 : 0);
      } // end if
    } // end if
    switch (kind) {
      case XSTypeDefinition.COMPLEX_TYPE: {
        XSComplexTypeDefinition ctd = (XSComplexTypeDefinition)decl;
        XSObjectList attrs = ctd.getAttributeUses();
        int nAttrs = attrs.getLength();
        for (int i = 0; i < nAttrs; ++i)
          addAttribute((XSAttributeUse)attrs.item(i), typeDef);
        // Attributes are added even when fillContent is false, so a restricting type merged with
        // its base still receives the base's attributes.
        if (fillContent) {
          HashMap DM = typeDef.getContentMap();
          switch (ctd.getContentType()) {
            case XSComplexTypeDefinition.CONTENTTYPE_ELEMENT:
              // For element-only and mixed content the particle is present; comment and PI entries
              // go in before the child elements are collected.
              XSParticle part = ctd.getParticle();
              builder.addCommentEntry(DM);
              builder.addPiEntry(DM);
              collectTerm(part.getTerm(), ctd, typeDef, DM);
              break;
            case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
              // Mixed content also admits text, so text entries are added as well.
              builder.addTextEntries(DM);
              builder.addCommentEntry(DM);
              builder.addPiEntry(DM);
              part = ctd.getParticle();
              collectTerm(part.getTerm(), ctd, typeDef, DM);
              break;
            // Empty content adds no entries, but the map is still filtered and stored below.
            case XSComplexTypeDefinition.CONTENTTYPE_EMPTY:
              break;
            case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
              fillSimpleType(typeDef, ctd.getSimpleType());
              // Comment and PI entries are added only when the simple content did not set kind 1.
              if (typeDef.getKind() != 1) {
                builder.addCommentEntry(DM);
                builder.addPiEntry(DM);
              } // end if
              break;
          } // end switch
          // The result of filterContent replaces the type's content map.
          typeDef.setContentMap(builder.filterContent(DM));
        }
      } break;
      case XSTypeDefinition.SIMPLE_TYPE:
        fillSimpleType(typeDef, (XSSimpleTypeDefinition)decl);
        if (typeDef.getKind() != 1)
          addContentMap(typeDef);
        break;
    }
  }

  /**
   * Walks a term tree depth first, adding one entry to DM for each element reached (its qname
   * mapped to its content model) and an any entry for each wildcard; group scopes the keys and
   * parent is the object being filled. Particle occurrence bounds are not recorded, and a later
   * entry with the same qname replaces an earlier one.
   */
  private void collectTerm(XSTerm term, XSObject group, SchemaElementType parent,
      HashMap DM)
      throws DSMException {
    switch (term.getType()) {
      // Collect leaf elements.
      case XSConstants.ELEMENT_DECLARATION: {
        XSElementDeclaration decl = (XSElementDeclaration)term;
        XSComplexTypeDefinition EnclosingCT = decl.getEnclosingCTDefinition();
        // Only global elements and elements declared in group itself are collected; elements
        // enclosed in another complex type are left out here and are added when that type's own
        // content is filled.
        if (EnclosingCT == null || EnclosingCT == group) {
          String key = elementKey(decl, group, parent);
          SchemaElementType elemType =
              (SchemaElementType)declaredObjects.get(key);
          if (elemType == null) {
            String desc = elementDescription(decl, group, parent);
            elemType = createElement(decl, key, desc);
            fillElement(decl, elemType);
          }
          DM.put(elemType.getQname(),
                 elemType.contentModel);
        } // end if
      } break;
      // For a group reference: pass on the global group definition
      // that acts as container
      case XSConstants.MODEL_GROUP: {
        // With includeTypes, a reference to a global group switches the scope to its definition,
        // so elements inside the group get group-based keys and one object is shared by every type
        // referencing the group; without it they stay keyed under the parent.
        if (includeTypes) {
          XSModelGroupDefinition gd =
              (XSModelGroupDefinition)groupDefinitions.get(term);
          if (gd != null)
            group = gd;
        } // end if
        XSModelGroup mg = (XSModelGroup)term;
        XSObjectList particleList = mg.getParticles();
        int n = particleList.getLength();
        for (int i = 0; i < n; ++i) {
          XSParticle particle = (XSParticle)particleList.item(i);
          XSTerm term1 = particle.getTerm();
          // Each nested term keeps the same DM and parent; only group may change on the way down.
          collectTerm(term1, group, parent, DM);
        }
      } break;
      case XSConstants.WILDCARD: {
        builder.addAnyEntry(DM);
      } break;
    }
  }

  /**
   * Builds an attribute from the declaration's namespace, name and simple type, applies the value
   * constraint of the use or else of the declaration, then attaches its annotation and adds it to
   * typeDef.
   */
  private void addAttribute(XSAttributeUse attrUse, SchemaElementType typeDef)
      throws DSMException {
    XSAttributeDeclaration decl = attrUse.getAttrDeclaration();
    SchemaAttribute attr = builder.createAttributeNs(
        decl.getNamespace(),
        decl.getName()
        );
    fillSimpleType(attr, decl.getTypeDefinition());
    // The constraint value of the attribute use takes precedence
    // over the one of the declaration.
    String cValue = attrUse.getConstraintValue();
    if (cValue != null) {
      attr.setPattern(cValue);
      // As for elements, flag 2 marks a fixed value; a default only sets the pattern.
      if (attrUse.getConstraintType() == XSConstants.VC_FIXED)
        attr.addFlags(2);
    } // end if
    else {
      cValue = decl.getConstraintValue();
      if (cValue != null) {
        attr.setPattern(cValue);
        if (decl.getConstraintType() == XSConstants.VC_FIXED)
          attr.addFlags(2);
      } // end
    } // end if
    appendAnnotation(attr, decl.getAnnotation());
    typeDef.addAttribute(attr);
  }

  /**
   * Removes tags from the annotation. The text before each '<' is trimmed and appended as its own
   * paragraph, so appendText often gets an empty string. A '>' outside a tag is escaped to "&gt;",
   * and other characters pass through unchanged.
   */
  private void appendAnnotation(ParagraphBuffer buffer,
      XSAnnotation annotation) {
    if (annotation == null)
      return;
    String s = annotation.getAnnotationString();
    if (s != null && s.length() != 0) {
      // Get rid of the XML tags in the annotation.
      StringBuffer sb = new StringBuffer();
      boolean inMarkup = false;
      // Example: for <a><b>text</b></a> appendText is called with "", "", "text", "" inside the
      // loop and with "" once more after it.
      for (int i = 0; i < s.length(); ++i) {
        char ch = s.charAt(i);
        if (inMarkup) {
          // Inside a tag everything up to the next '>' is dropped, including any attribute values
          // in the tag.
          if (ch == '>')
            inMarkup = false;
        } else
          switch (ch) {
            case '<':
              buffer.appendText(sb.toString().trim());
              sb.setLength(0);
              inMarkup = true;
              break;
            case '>':
              sb.append("&gt;");
              break;
            default:
              sb.append(ch);
              break;
          }
      }
      s = sb.toString().trim();
      buffer.appendText(s);
    } // end if
  }

  /**
   * Sets kind, local name, list flag and enumeration values on type by walking from simpleTypeDef
   * down to a built-in type. A named built-in type ends the walk; a list follows its item type and
   * adds flag 1; a union visits each member, then sets the code at index 1 of the table and the
   * any-simple-type name over whatever the members set; any other type follows its base type.
   */
  private void fillSimpleType(SimpleType type,
      XSSimpleTypeDefinition simpleTypeDef) {
    int typeIndex = -1;
    if (!simpleTypeDef.getAnonymous()) {
      int index = XmlSupport.getSchemaTypeIndex(
          simpleTypeDef.getNamespace(),
          simpleTypeDef.getName()
          );
      if (index >= 0) {
        typeIndex = XmlConstants.BUILT_IN_TYPE_CODES[index];
        type.setKind(typeIndex);
        type.setLocalName(XmlConstants.BUILT_IN_TYPE_NAMES[index]);
        if (simpleTypeDef.getVariety() == XSSimpleTypeDefinition.VARIETY_LIST) {
          type.addFlags(1);
        }
      } // end if
    } // end if
    if (typeIndex < 0)
      switch (simpleTypeDef.getVariety()) {
        case XSSimpleTypeDefinition.VARIETY_LIST: {
          fillSimpleType(type, simpleTypeDef.getItemType());
          type.addFlags(1);
        } break;
        case XSSimpleTypeDefinition.VARIETY_UNION: {
          XSObjectList tmp = simpleTypeDef.getMemberTypes();
          if (tmp != null) {
            int n = tmp.getLength();
            for (int i = 0; i < n; ++i)
              fillSimpleType(
                  type, (XSSimpleTypeDefinition)tmp.item(i)
                  );
          } // end if
          // Set after the members, so members contribute only their flags and enumeration values.
          type.setKind(XmlConstants.BUILT_IN_TYPE_CODES[1]);
          type.setLocalName(XmlConstants.ANY_SIMPLE_TYPE);
        } // end of VARIETY_UNION
        break;
        default: {
          // An atomic type without a built-in entry is resolved through its base type, and the
          // walk stops at the first named built-in type.
          fillSimpleType(type, (XSSimpleTypeDefinition)simpleTypeDef
              .getBaseType());
        } break;
      } // end switch
    // Enumeration values are added after the recursion, at every level that defines the facet, so
    // values found lower in the chain are added first.
    if ( (simpleTypeDef.getDefinedFacets() &
          XSSimpleTypeDefinition.FACET_ENUMERATION) != 0) {
      StringList values = simpleTypeDef.getLexicalEnumeration();
      int n = values.getLength();
      for (int i = 0; i < n; ++i) {
        Object o = values.item(i);
        type.addEnumValue(o);
      }
    } // end if
  }

  /**
   * Gives a simple type's object comment and PI entries and filters its map; callers skip this
   * when fillSimpleType set kind 1.
   */
  private void addContentMap(SchemaElementType typeDef) {
    HashMap DM = typeDef.getContentMap();
    builder.addCommentEntry(DM);
    builder.addPiEntry(DM);
    typeDef.setContentMap(builder.filterContent(DM));
  }
}
