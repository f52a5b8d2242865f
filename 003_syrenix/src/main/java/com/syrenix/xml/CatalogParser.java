package com.syrenix.xml;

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

import com.syrenix.ui.StringUtils;

/**
 * Extracts the element and attribute declarations from the DTD
 * with the specified system ID.
 */
public final class CatalogParser implements EntityResolver, DeclHandler
{
	/** The parent DTD type. */
	private XmlDsmType handler;

	/** The DTD system ID. */
	private String systemId;

	/* The elements.
	 */
	private HashMap elements = new HashMap();

	/* Constructor
	 * -----------*/
	CatalogParser(XmlDsmType dtd) 
	{
		handler = dtd;
	}

	/* DTD parsing
	 * -----------*/
	/** Parses the DTD with the given system ID. */
	void parse(String catalogUrl) 
			throws SAXException, IOException 
	{
		systemId = catalogUrl;

		// Requires the Xerces SAX parser on the classpath; otherwise createXMLReader throws
		// SAXException.
		XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		parser.setProperty("http://xml.org/sax/properties/declaration-handler", this);
		parser.setEntityResolver(this);
		
		// The stub root is declared in the internal subset so the parse succeeds. elementDecl
		// skips it by this exact name.
		String rootName = "__stub_root_element__";

		/* Construct a stub document that references the DTD, so that
		 * the parser reports its declarations.
		 */
		String docText = StringUtils.format("<?xml version=\"1.0\"?> "
			+ "<!DOCTYPE %1% SYSTEM \"%2%\" [<!ELEMENT %1% EMPTY>]> <%1%/>", 
			rootName, catalogUrl);

		/* Parse the document and pass the collected elements to the handler.
		 */
		elements.clear();
		// The handler receives the live map before parsing. setElementTypes runs only if parse returns
		// normally.
		handler.putPseudoElements(elements);
		
		parser.parse(new InputSource(new StringReader(docText)));
		handler.setElementTypes((XmlElementType[]) elements.values().toArray(
				new XmlElementType[elements.size()]));
	}


	/* EntityResolver implementation
	 * -----------------------------*/
	public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException
	{
		// Only the DTD's own system ID is resolved here. Returning null leaves every other entity
		// to the parser's default resolution.
		if(this.systemId.equals(systemId))
			return new InputSource(systemId);

		return null;
	}


	/* DeclHandler implementation
	 * --------------------------*/
	public void elementDecl(String name, String model)
	{
		if(name.equals("__stub_root_element__"))
			return;

		/* Find or create the element description. Parse the DTD content model.
		 */
		XmlElementType element = (XmlElementType) elements.get(name);

		// The element may already exist from an earlier content-model reference or attribute
		// declaration.
		if(element == null)
			element = getOrCreateElement(name);

		parseContentModel(element, model);
		// Declared elements are marked mixed, while elements created only by reference stay false
		// until declared.
		element.mixed = true;
	}
	
	/** Parses the specified DTD content model an adds the child elements to
	 * the parent element. */
	private void parseContentModel(XmlElementType parent, String model)
	{
		// EMPTY returns before setChildElements, so the parent's children are left untouched.
		if(model.equals("EMPTY"))
		{
			/* Nothing to add for an empty content model.
			 */
			return;
		}

		HashMap children = parent.getChildElements();
		
		/* Prepare the child map.
		 */
		handler.putCommentType(children);
		handler.putPiType(children);
		handler.putNamespaceType(children);

		if(model.equals("ANY"))
		{
			/* An element with ANY content type
			 */
			handler.putAnyElement(children);
		}
		else
		if(model.equals("(#PCDATA)"))
		{
			parent.setKind(2);
		}
		else
		{
			/* Split the model, tokenize by empty spaces.
			 */
			model = StringUtils.replaceAnyCharWith(model, "(),|?+*", " ");
			StringTokenizer parser = new StringTokenizer(model);

			/* Scan the tokens.
			 */
			while(parser.hasMoreTokens())
			{
				String token = parser.nextToken();

				if(token.equals("#PCDATA"))
				{
					/* Allow text content.
					 */
					handler.putTextAndCdata(children);
				}
				else
				{
					/* Get or create the child element descriptor.
					 */
					XmlElementType child = (XmlElementType) elements.get(token);
					
					if(child == null)
					{
						/* An element referenced before its declaration.
						 */
						child = getOrCreateElement(token);
						child.mixed = false;
					}

					/* Add the child to the collection.
					 */
					children.put(child.getQName(), child.getContent());
				}
			}
		}

		/* Set the link to the element children.
		 */
		parent.setChildElements(children);
	}

	/** Creates a new element descriptor with the specified name. */
	private XmlElementType getOrCreateElement(String name)
	{
		// Always creates a new descriptor and replaces any map entry, so callers must check the
		// map first.
		XmlElementType element = new XmlElementType(handler.qNameOf(name));

		elements.put(name, element);

		return element;
	}

	public void attributeDecl(String elementName, String name, String type, String mode, String value)
	{
		/* Get the element descriptor.
		 */
		XmlElementType element = (XmlElementType) elements.get(elementName);

		if(element == null)
			element = getOrCreateElement(elementName);

		SchemaLeafType pb = new SchemaLeafType(handler.qNameOf(name), null);
		applyAttributeDefinition(pb, type, value, "#FIXED".equals(mode));
		
		element.addAttribute(pb);
	}

	/**
	 * Applies the specified DTD type and DTD default value to the specified
	 * document node type.
	 */
	private void applyAttributeDefinition(SchemaType pb,
				String type, String defaultValue, boolean isFixed)
	{
		// Kind 2 stays unless the type matches an ATTRIBUTE_TYPES entry. Enumerated types keep
		// kind 2 and get no qualified name.
		pb.setKind(2);

		if(type.startsWith("(") && type.endsWith(")"))
		{
			/* This is the enumeration type. Add the enumeration values.
			 */
			Vector values =	StringUtils.splitOnCharTrimmed(
					type.substring(1, type.length() - 1), '|');

			for(int i = 0; i < values.size(); i++)
				pb.addEnumValue(values.get(i));
		}
		else
		{
			/* Scan the pre-defined attribute types.
			 */
			for(int i = XmlConstants.ATTRIBUTE_TYPES.length; --i >= 0;)
				if(type.equals(XmlConstants.ATTRIBUTE_TYPES[i]))
				{
					pb.setKind(XmlConstants.ATTRIBUTE_TYPE_CODES[i]);
					break;
				}
			
			/* Scan the pre-defined "list-like" attribute types.
			 */
			for(int i = XmlConstants.LIST_ATTRIBUTE_TYPES.length; --i >= 0;)
				if(type.equals(XmlConstants.LIST_ATTRIBUTE_TYPES[i]))
				{
					pb.addFlags(1);
					break;
				}
				
			/* The type name.
			 */
			pb.setQualifiedName(type);
		}

		if(defaultValue != null)
		{
			pb.setDefaultValue(defaultValue);

			// The fixed flag is set only when a default value is present.
			if(isFixed)
				pb.addFlags(2); // fixed
		}
	}

	
	/* Skip the handlers that don't operate with schema objects
	 *  ---------------------------------------------------------*/
	public void internalEntityDecl(String name,
				String value)
	{
	}

	public void externalEntityDecl(String name,
				String publicId, String systemId)
	{
	}
}
