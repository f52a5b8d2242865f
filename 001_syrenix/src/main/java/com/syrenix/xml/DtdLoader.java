/*
 * Builds the element and attribute descriptions of an owner XmlDsmType from a DTD by parsing a
 * tiny in-memory XML document whose DOCTYPE points at the DTD, so that the SAX parser reports each
 * declaration back to this object. loadDtd stores the URL, seeds the shared elements map with the
 * owner's pseudo elements, runs the parse and then hands every collected type to the owner.
 * elementDecl and attributeDecl both fill that map and create an entry on first mention, so a
 * child referenced before its own declaration, or an attribute list seen before its element, ends
 * up on the same object. resolveEntity resolves only the DTD's own system id.
 */
package com.syrenix.xml;

import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public final class DtdLoader implements EntityResolver, DeclHandler {

  private XmlDsmType owner;
  private String dtdUrl;
  /**
   * Keyed by element name, holding one SchemaElementType per name, shared by all callbacks of one
   * parse.
   */
  private HashMap elements = new HashMap();

  DtdLoader(XmlDsmType owner) {
    this.owner = owner;
  }

  void loadDtd(String dtdUrl) throws SAXException, IOException {
    this.dtdUrl = dtdUrl;
    // Xerces is requested by class name, and createXMLReader throws SAXException if that parser
    // class cannot be loaded.
    XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
    // Registering this object as declaration handler is what makes the parser call elementDecl and
    // attributeDecl.
    parser.setProperty("http://xml.org/sax/properties/declaration-handler", this);
    parser.setEntityResolver(this);
    // a stub document whose DOCTYPE refers to the DTD, so that its declarations get reported
    String stubRoot = "__stub_root_element__";
    String stubXml = StringUtils.format("<?xml version=\"1.0\"?> <!DOCTYPE %1% SYSTEM \"%2%\""
        + " [<!ELEMENT %1% EMPTY>]> <%1%/>", stubRoot, this.dtdUrl);
    // Cleared so that types from an earlier loadDtd call on this loader do not carry over.
    elements.clear();
    owner.addPseudoElements(elements);
    parser.parse(new InputSource(new StringReader(stubXml)));
    // The array order follows HashMap iteration, not the order of declarations in the DTD.
    owner.setElementTypes((SchemaElementType[]) elements.values().toArray(
        new SchemaElementType[elements.size()]));
  }

  public InputSource resolveEntity(String publicId, String systemID) throws SAXException,
      IOException {
    // dtdUrl is set in loadDtd before parsing starts; for any other system id this returns null,
    // leaving resolution to the parser's default.
    if (dtdUrl.equals(systemID)) {
      return new InputSource(systemID);
    }
    return null;
  }

  public void internalEntityDecl(String name, String value) {
  }

  public void externalEntityDecl(String name, String publicId, String systemId) {
  }

  public void elementDecl(String laq, String details) {
    // Skips the EMPTY root element that the stub document declares in its internal subset.
    if (laq.equals("__stub_root_element__"))
      return;
    SchemaElementType patt = (SchemaElementType) elements.get(laq);
    if (patt == null) {
      patt = getOrCreateElement(laq);
    }

    parseContentModel(patt, details);
    // Marked only after its content model is parsed; a type created merely because another model
    // referenced it keeps declared false until its own declaration arrives.
    patt.declared = true;
  }

  private void parseContentModel(SchemaElementType patt, String details) {
    if (details.equals("EMPTY"))
      return;
    HashMap map = patt.getContentMap();
    owner.addCommentEntry(map);
    owner.addPiEntry(map);

    if (details.equals("ANY")) {
      owner.addAnyEntry(map);
    } else if (details.equals("(#PCDATA)")) {
      // A model of exactly "(#PCDATA)" only sets kind 2 and adds no text entries, unlike mixed
      // content handled below.
      patt.setKind(2);
    } else {
      // Separators become spaces so only names remain, e.g. "(#PCDATA|b)*" yields the tokens
      // #PCDATA and b.
      String tils = StringUtils.replaceAnyCharWith(details, "(),|?+*", " ");
      StringTokenizer st = new StringTokenizer(tils);
      while (st.hasMoreTokens()) {
        String s = st.nextToken();
        if (s.equals("#PCDATA")) {
          owner.addTextEntries(map);
          continue;
        }
        SchemaElementType se = (SchemaElementType) elements.get(s);
        if (se == null) {
          se = getOrCreateElement(s);
          se.declared = false;
        }
        map.put(s, se.contentModel);
      }
    }
    // The filtered map returned by the owner replaces the one built here.
    patt.setContentMap(owner.filterContent(map));
  }

  private SchemaElementType getOrCreateElement(String lqn) {
    SchemaElementType ret = owner.createElementType(lqn);
    elements.put(lqn, ret);
    return ret;
  }

  public void attributeDecl(String elementName, String name, String type, String mode, String dv) {
    SchemaElementType se = (SchemaElementType) elements.get(elementName);
    if (se == null) {
      se = getOrCreateElement(elementName);
    }
    SchemaAttribute att = owner.createAttribute(name);
    // Only the mode "#FIXED" counts as fixed; "#REQUIRED", "#IMPLIED" or null give false.
    parseAttributeDef(att, type, dv, "#FIXED".equals(mode));
    se.addAttribute(att);
  }// attributeDecl

  private void parseAttributeDef(SimpleType t, String type, String dv, boolean fixed) {
    t.setKind(2);
    // A type not wrapped in parentheses is looked up by name in the type tables; an enumeration
    // such as "(a|b)" takes the else branch.
    if (!type.startsWith("(") || !type.endsWith(")")) {
      int i2 = XmlConstants.ATTRIBUTE_TYPES.length;
      // Scans from the last entry down and stops at the first match; an unknown type name keeps
      // kind 2.
      while (--i2 >= 0) {
        if (type.equals(XmlConstants.ATTRIBUTE_TYPES[i2])) {
          t.setKind(XmlConstants.ATTRIBUTE_TYPE_CODES[i2]);
          break;
        }
      }
      i2 = XmlConstants.LIST_ATTRIBUTE_TYPES.length;
      while (--i2 >= 0) {
        if (type.equals(XmlConstants.LIST_ATTRIBUTE_TYPES[i2])) {
          t.addFlags(1);
          break;
        }
      }
      t.setTypeNameIfAbsent(type);
    } else {
      // enumerated type: (a|b|c)
      type = type.substring(1, type.length() - 1);
      // For "(yes|no)" the stripped text "yes|no" gives the values yes and no.
      Vector vals = StringUtils.splitOnChar(type, '|', true);
      for (int i = 0; i < vals.size(); i++) {
        t.addEnumValue(vals.get(i));
      }
    }
    // The default value is stored as the pattern, with flag 2 added only when the attribute is
    // fixed.
    if (dv != null) {
      t.setPattern(dv);
      if (fixed) {
        t.addFlags(2);
      }
    }
  }

}
