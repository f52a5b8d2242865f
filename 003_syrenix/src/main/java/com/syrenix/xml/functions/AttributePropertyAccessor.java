/*
 * Exposes four read-only properties of a DSM attribute to FlexQuery expressions: qName,
 * namespaceURI, localName and rawValue. Registration binds one shared accessor to the attribute
 * class with four argument descriptors. The registry later calls apply with the chosen descriptor,
 * and the descriptor's index selects the property. XML attributes answer from their own name and
 * raw value. Any other kind of attribute gets an empty namespace, and its other values come from
 * its plain name and value.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.ui.StringUtils;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlAttribute;
import com.syrenix.xml.XmlConstants;

public final class AttributePropertyAccessor extends ValueAssigner
{
	/**
	 * These indexes must match the ArgumentDescriptor entries and the switch cases in apply.
	 */
	private static final int QNAME_INDEX         = 0 ;
	private static final int NAMESPACE_URI_INDEX = QNAME_INDEX + 1 ;
	private static final int LOCAL_NAME_INDEX    = NAMESPACE_URI_INDEX + 1 ;
	private static final int RAW_VALUE_INDEX     = LOCAL_NAME_INDEX + 1 ;

	public static void registerAttributeProperties (FunctionRegistry functionRegistry)
	{
		functionRegistry.bindHandler (
			new AttributePropertyAccessor (), DSMAttr.attrClass,
			new ArgumentDescriptor [] {
				new ArgumentDescriptor (QNAME_INDEX       , "qName"       , QName.classRef),
				new ArgumentDescriptor (NAMESPACE_URI_INDEX, "namespaceURI", STRING_TYPE),
				new ArgumentDescriptor (LOCAL_NAME_INDEX   , "localName"   , STRING_TYPE),
				new ArgumentDescriptor (RAW_VALUE_INDEX    , "rawValue"    , STRING_TYPE)
			}, XmlConstants.REQUIRED_CLASSES) ;
	}

	public Object apply (ExecutionContext ctx, Object obj, ArgumentDescriptor param) throws SyreNixException
	{
		DSMAttr attr = (DSMAttr) obj ;

		// XML attributes carry their namespace data themselves, so each property is read straight
		// from the attribute object.
		if (attr instanceof XmlAttribute)
		{
			switch (param.index)
			{
				case NAMESPACE_URI_INDEX :
					return ((QName) attr).getNamespaceURI () ;

				case QNAME_INDEX :
					return (QName) attr ;

				case RAW_VALUE_INDEX :
					return ((XmlAttribute) attr).getRawValue () ;

				case LOCAL_NAME_INDEX :
					return ((QName) attr).getLocalPart () ;
			}
		}
		else
		{
			// Non-XML attributes have no namespace. The plain name serves both as the local name
			// and as the source of a new QName.
			switch (param.index)
			{
				case NAMESPACE_URI_INDEX :
					return StringUtils.EMPTY ;

				case QNAME_INDEX :
					return new QName (attr.getName ()) ;

				case RAW_VALUE_INDEX :
					// A null value becomes the empty string, so rawValue is never null in this
					// branch.
					Object obj1 = attr.getValue () ;
					return obj1 != null ? obj1.toString () : StringUtils.EMPTY ;
	
				case LOCAL_NAME_INDEX :
					return attr.getName () ;
			}
		}


		// Reached only for an index outside 0 to 3.
		return null ;
	}

}
