/*
 * Implements the FlexQuery predicate belongsToNS, which tests whether an element, attribute or
 * QName lies in one of the namespaces named by a list of prefixes separated by spaces or
 * semicolons. When the prefix list is a constant, bind resolves each prefix to a namespace URI
 * once and stores the distinct URIs in nsPrefixes. It does this through the type registry found as
 * the context result. evaluate then compares the item's namespace against that array. Otherwise
 * evaluate maps the namespace back to a prefix at run time and searches the prefix string for it
 * as a whole token. A lone '*' in the list stands for the empty namespace.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlAttribute;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;
import com.syrenix.xml.XmlDsmType;
import com.syrenix.xml.XmlSchemaNode;

import java.util.Vector;

public final class BelongsToNSFunction extends BooleanFunctionBase
{
	// Args - Set 1
	// element : GOMElement
	// prefixes: String
	//
	// Element belongs to namespace if the element's namespace
	// is equal to the namespace of one of the prefixes
	// (namespace mappings for the prefixes are resolved
	// in the namespace context of the Flexquery expression)

	// Args - Set 2
	// attr    : GOMAttribute
	// prefixes: String

	// Args - Set 3
	// qName: QName
	// prefixes: String

	private static final String BELONGS_TO_NS_NAME = "belongsToNS" ;

	public static void registerBelongsToNS (FunctionRegistry functionRegistry)
	{
		BelongsToNSFunction function = new BelongsToNSFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, BELONGS_TO_NS_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				GOMElement.CLASS,
					STRING_TYPE
			}, new String [] {
				"element",
					"prefixes"
			}) ;

		functionRegistry.defineMethodWithDefault (
			function, BELONGS_TO_NS_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				GOMAttribute.CLASS,
					STRING_TYPE
			}, new String [] {
				"attr",
					"prefixes"
			}) ;

		functionRegistry.defineMethodWithDefault (
			function, BELONGS_TO_NS_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				QName.classRef,
					STRING_TYPE
			}, new String [] {
				"qName",
					"prefixes"
			}) ;
	}

	/**
	 * Holds the distinct namespace URIs resolved at bind time, despite its name. It stays null
	 * when the list is not constant or no type registry is present, and evaluate then uses the
	 * string search instead.
	 */
	private String[] nsPrefixes = null ;

	public FlexQuery bind (ExecutionContext ctx) throws FlexQueryException
	{
		FlexQuery prefixesExpr = arguments [1] ;
		// Only a constant list can be resolved before evaluation.
		if (prefixesExpr.isConstant ())
		{
			TypeRegistry typeRegistry = (TypeRegistry) ctx.getResult () ;
			if (typeRegistry != null)
			{
				XmlDsmType dsmType = (XmlDsmType) typeRegistry.getDsmType () ;

				try
				{
					String prefixes = (String) prefixesExpr.evaluate (ctx) ;

					Vector vec = new Vector () ;
					int start = 0 ;
					int len = 0 ;
					int strLen = prefixes.length () ;
					// Splits the list on ';' and ' ', where start marks the current token and len
					// counts its characters. Example: "a;b c" yields the tokens a, b and c. A run
					// of separators leaves len at 0, so no empty token is produced.
					for (int i = 0 ; i < strLen ; i ++)
					{
						char ch = prefixes.charAt (i) ;
						if ((ch == ';') || (ch == ' '))
						{
							if (len > 0)
							{
								// A token that is exactly '*' maps to the empty namespace, and any
								// other token is resolved by the schema type. A token that
								// resolves to null is dropped.
								String prefix = (len == 1) && (prefixes.charAt (start) == '*')
														? StringUtils.EMPTY
														 : dsmType.getNamespaceUri (prefixes.substring (start, start + len)) ;
								// Duplicate URIs are skipped, so two prefixes bound to the same
								// namespace are stored once.
								if ((prefix != null) && (! vec.contains (prefix)))
									vec.add (prefix) ;

								len = 0 ;
							}

							start = i + 1 ;
						}
						else
							len ++ ;
					}

					// The last token has no separator after it, so it is flushed here.
					if (len > 0)
					{
						String prefix = (len == 1) && (prefixes.charAt (start) == '*')
													? StringUtils.EMPTY
													 : dsmType.getNamespaceUri (prefixes.substring (start, start + len)) ;
						if ((prefix != null) && (! vec.contains (prefix)))
							vec.add (prefix) ;
					}

					// An empty list, or one made only of separators, gives an empty array, and
					// containsPrefix then returns FALSE for every item.
					nsPrefixes = (String[]) vec.toArray (new String [vec.size ()]) ;
				}
				catch (SyreNixException ex)
				{
					throw new FlexQueryException (ex, prefixesExpr.getDescriptor ()) ;
				}
			}
		}

		return this ;
	}

	private Boolean containsPrefix (String prefix)
	{
		// Entries are compared with equals. Every stored entry is non-null, so a null URI never
		// matches. The single-entry case skips the loop.
		int len = nsPrefixes.length ;
		if (len == 1)
			return nsPrefixes [0].equals (prefix) ? Boolean.TRUE : Boolean.FALSE ;

		for (int i = len ; -- i >= 0 ; )
			if (nsPrefixes [i].equals (prefix))
				return Boolean.TRUE ;

		return Boolean.FALSE ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		Object obj = arguments [0].evaluate (ctx) ;
		// A null item belongs to no namespace.
		if (obj == null)
			return Boolean.FALSE ;

		String namespaceURI ;

		XmlDsmType dsmType ;
		if (obj instanceof GOMElement)
		{
			// For an element, the value compared is what its schema node returns from
			// getLocalName, and the reverse lookup uses that node's XML type.
			XmlSchemaNode xmlNode = (XmlSchemaNode) ((GOMElement) obj).getDSMElement () ;
			namespaceURI = xmlNode.getLocalName () ;
			if (nsPrefixes != null)
				return containsPrefix (namespaceURI) ;

			dsmType = xmlNode.getXmlType () ;
		}
		else if (obj instanceof QName)
		{
			namespaceURI = ((QName) obj).getNamespaceURI () ;
			if (nsPrefixes != null)
				return containsPrefix (namespaceURI) ;

			// A QName has no schema node of its own, so the settings of the current generator
			// context's DSM serve as the type for the reverse lookup.
			XmlDSM dsm = (XmlDSM) ((GOMContext) ctx.getContext ()).getDsm () ;
			dsmType = dsm.getSettings () ;
		}
		else
		{
			DSMAttr attr = ((GOMAttribute) obj).getDSMAttr () ;
			// Attributes that are not XML attributes carry no namespace and never match.
			if (!(attr instanceof XmlAttribute))
				return Boolean.FALSE ;

			XmlAttribute xmlAttr = (XmlAttribute) attr ;
			namespaceURI = xmlAttr.getNamespaceURI () ;
			if (nsPrefixes != null)
				return containsPrefix (namespaceURI) ;

			dsmType = xmlAttr.getContext () ;
		}

		// This is the reverse lookup. A non-empty URI becomes its declared prefix, and a null or
		// empty URI becomes '*', which matches the '*' token in the list. A URI with no known
		// prefix gives FALSE.
		String prefix = namespaceURI != null && (namespaceURI.length () > 0)
										? dsmType.getNamespacePrefix (namespaceURI) : "*" ;

		if (prefix != null)
		{
			String prefixes = (String) arguments [1].evaluate (ctx) ;

			int prefixLen = prefix.length () ;
			int prefixesLen = prefixes.length () ;

			// Searches for the prefix as a whole token. Example: prefix "xs" in "xsd;xs". The
			// match at 0 is followed by 'd', so the search resumes at 1. It then finds position 4,
			// which is preceded by ';' and ends at the string end, so the result is TRUE.
			for (int i = 0 ; i <= prefixesLen ; )
			{
				int position = prefixes.indexOf (prefix, i) ;
				if (position < 0)
					break ;

				// The next search starts one past this match, so the loop always moves forward.
				i = position + 1 ;
				int end = position + prefixLen ;

				if (position > 0)
				{
					// A match preceded by any other character is part of a longer token. continue
					// here resumes the outer for loop, not the switch.
					switch (prefixes.charAt (position - 1))
					{
						case ' ' :
						case ';' :
							break ;

						default :
							continue ;
					}

				}

				if ((end >= prefixesLen) || (prefixes.charAt (end) == ';') || (prefixes.charAt (end) == ' '))
					return Boolean.TRUE ;
			}
		}

		return Boolean.FALSE ;
	}

}
