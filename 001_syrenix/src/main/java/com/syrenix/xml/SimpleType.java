/*
 * Describes the value type of an element. It holds a kind code, an "xs:"-prefixed type name, flag
 * bits, a deduplicated list of allowed values, a default value and the owning schema element type.
 * parseValue converts a string to an object chosen by the kind code, and parseValues applies it to
 * each whitespace-separated token.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementInfo;
import com.syrenix.api.util.Binary;
import com.syrenix.ui.ByteArrayUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Metadata of metadata. Holds metadata information
 * for elements with associated String value.
 * 
 */
public class SimpleType extends ParagraphBuffer implements DSMElementInfo {
	
	/**
	 * Value kind code.
	 */
	protected int kind= 1;
	private String typeName = null;
	private String localName = null;
	private int flags = 0; // Additional information, custom use
	private Vector enumValues = null; // allowed enumeration values
	/**
	 * Returned by getDefaultValue; setPattern ignores null, so an earlier value survives.
	 */
	String pattern = null; // default value
	private SchemaElementType owner = null;
	
	void copyFrom(SimpleType other) {
		this.kind = other.kind;
		this.typeName = other.typeName;
		this.localName = other.localName;
		this.flags = other.flags;
		// Copies the reference, so both instances share one enumeration Vector afterwards.
		this.enumValues = other.enumValues;
		this.pattern = other.pattern;
		this.owner = other.owner;
	}
	
	void setKind(int kind) {
		this.kind = kind;
	}

	public int getMinOccurs() {
		return kind;
	}

	void setTypeNameIfAbsent(String typeName) {
		if (this.typeName == null) {
			this.typeName = typeName;
		}
	}

	public String getVersion() {
		return typeName;
	}

	void setLocalName(String localName) {
		this.localName = localName;
		// For example, localName "string" gives typeName "xs:string", replacing any value set by
		// setTypeNameIfAbsent.
		typeName = new StringBuffer().append("xs:").append(localName).toString();
	}

	void addFlags(int flags) {
		this.flags |= flags;
	}

	public int getMaxOccurs() {
		return flags;
	}

	boolean isOptional() {
		// Bit 1 of the flags marks the type as optional.
		return (this.flags & 1) != 0;
	}

	void addEnumValue(Object _val) {
		// Nulls are dropped, and a value equal to one already stored is not added again.
		if (_val == null) return;

		if (this.enumValues == null)
			this.enumValues = new Vector();
		else if (this.enumValues.indexOf(_val) >= 0)
			return;

		this.enumValues.add(_val);
	}

	public Object[] getChoices() {
		if (enumValues == null)
			return null;
		// Sorts the stored Vector in place, so all values must be mutually Comparable. Returns
		// null when no value was ever added.
		Collections.sort(enumValues);
		return enumValues.toArray();
	}

	void setPattern(String _pattern) {
		if (_pattern != null) {
			this.pattern = _pattern;
		}
	}
	
	public void setOwner(SchemaElementType owner) {
		this.owner= owner;
	}
	
	public Object getDefaultValue() {		
		return pattern;
	}
	
	public String getDataName() {
		return (owner != null) ? owner.getDisplayName() : null;
	}
	
	public String getHeading() {
		return null;
	}
	
	/**
	 * The patterns used are "yyyy-MM-dd", "HH:mm:ss" and "yyyy-MM-dd'T'HH:mm:ss". These instances
	 * are shared by every SimpleType.
	 */
	private final static DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd"); 
	private final static DateFormat timeFormat= new SimpleDateFormat("HH:mm:ss"); 
	private final static DateFormat dateTimeFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
	
	/*
	 * Parses the specified string to value 
	 * according to type tag, returning appropriate object.
	 */ 
	final Object parseValue(XmlDocument doc, String str) {
		Object result= null;
		
		// Kinds 3 to 9 never throw on bad input and yield a marker or null instead. Kinds 10 and
		// 11 wrap the string with the document in a NodeKey. Any other kind, including the initial
		// 1, returns the string unchanged.
		switch (kind) {
		
		case 5: // boolean
			// Falls back to false when the text is not recognised as a boolean.
			boolean val= ByteArrayUtil.toBoolean(str, false);
			result= val ? Boolean.TRUE : Boolean.FALSE;
		break;
		
		case 4: // integer
			try {
			  result= Integer.valueOf(str);
			}
			catch (NumberFormatException ex) {
			  // A bad number gives this marker rather than null or an exception.
			  result= ByteArrayUtil.INVALID_INTEGER;
			}
		break;
		
		case 3: // real
			try {
			  result= Double.valueOf(str);
			}
			catch (NumberFormatException ex) {
			  result= ByteArrayUtil.INVALID_DOUBLE;
			}
		break;
		
		case 6: // date
			try {
			  result= dateFormat.parse(str);
			}
			catch (ParseException ex) {
			  result= null;
			}
		break;
		
		case 7: // time
			try {
			  result= timeFormat.parse(str);
			}
			catch (ParseException ex) {
			  result= null;
			}
		break;

		case 8: // date and time
			try {
			  result= dateTimeFormat.parse(str);
			}
			catch (ParseException ex) {
			  result= null;
			}
		break;
		
		case 9: // binary
			try {
				// Decoding happens only for base64Binary or hexBinary. For any other local name,
				// or on a parse error, the result stays null.
				if (localName == "base64Binary") {
					result= Binary.parseBase64(str);
				}
				else if (localName == "hexBinary") {
					result= Binary.parseHex(str);
				}
			}
			catch (ParseException ex) {
			}
		break;
		
		case 10: // fallthru
		case 11:

			result= new NodeKey(doc, str);
		break;
		
		default:
			result= str;
		}
		
		return result;
	}
	
	/*
	 * Parses the specified space separated string to 
	 * array of values according to type tag. Appropriate
	 * objects are created for the values.
	 */ 
	final Object[] parseValues(XmlDocument doc, String str) {
		// For example, "1 2 x" with kind 4 gives Integer 1, Integer 2 and INVALID_INTEGER. An
		// empty or all-whitespace string gives null, not an empty array.
		Vector v= new Vector();
		StringTokenizer st= new StringTokenizer(str);
		while(st.hasMoreTokens()) {
			Object val= parseValue(doc, st.nextToken());
			v.addElement(val);
		}
		return (v.size() > 0) ? v.toArray() : null;
	}
}
