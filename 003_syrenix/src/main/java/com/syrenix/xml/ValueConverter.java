/*
 * Converts XML text into typed values such as strings, numbers, booleans, dates, binary data, node
 * references and qualified names, with one subclass for each target type. Each converter instance
 * keeps a one-entry cache holding the last DOM node it converted and that node's result, so
 * reading the same node again skips the parse. convertList splits whitespace-separated text into
 * an array through the same cache. Subclasses override convertCached to parse inline, and newArray
 * to choose the element type of the array.
 */
package com.syrenix.xml;

import com.syrenix.api.util.Binary;
import com.syrenix.ui.ArrayUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

abstract class ValueConverter
{
	/**
	 * A single shared instance that returns the text unchanged; StringConverter keeps no cache, so
	 * one instance can serve every caller.
	 */
	final static StringConverter plainConverter = new StringConverter();
	
	/**
	 * Starts at the ArrayUtil.UNSET marker so that the first call converts even when the node
	 * passed is null. After that, a null node is compared and cached like any other node.
	 */
	protected Object lastNode = ArrayUtil.UNSET;
	protected Object value;
	
	abstract Object convert(String s, XmlNodeContext context);
	
	// converts again only when called for a different node
	Object convertCached(String s, XmlNodeContext context, Node node)
	{
		if (node != lastNode)
		{
			lastNode = node;
			value = convert(s, context);
		}
		return value;
	}
	
	/**
	 * Splits the text on StringTokenizer's default whitespace delimiters and converts each token.
	 * Text with no tokens gives null, not an empty array. For example, "1 2 x" through
	 * IntegerConverter gives [1, 2, ArrayUtil.ZERO]. The result is cached per node in the same
	 * lastNode and value fields that convertCached uses.
	 */
	final Object[] convertList(String s, XmlNodeContext context, Node node)
	{
		if (node != lastNode)
		{
			lastNode = node;
			Vector vector = new Vector();
			StringTokenizer st = new StringTokenizer(s);
			
			while (st.hasMoreTokens())
			{
				vector.add(convert(st.nextToken(), context));
			}
			value = vector.size() > 0 ? vector.toArray(newArray(vector.size())) : null;
		}
		return (Object[]) value;
	}
	
	/**
	 * Overridden where the array needs a narrower element type, as QNameConverter does, so callers
	 * can cast the result of convertList.
	 */
	Object[] newArray(int size)
	{
		return new Object[size];
	}
	
	static final class StringConverter extends ValueConverter
	{
		Object convert(String s, XmlNodeContext context)
		{
			return s;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			return s;
		}
	}
	
	/**
	 * Text that does not parse, including text with surrounding spaces, gives
	 * ArrayUtil.ZERO instead of an exception.
	 */
	static final class IntegerConverter extends ValueConverter
	{
		Object convert(String s, XmlNodeContext context)
		{
			Integer value;
			try
			{
				// A sign is accepted, but spaces and decimals are not: "-12" gives -12, while
				// "1.5", "12 " and "3000000000" (beyond int range) all give ArrayUtil.ZERO.
				value = Integer.valueOf(s);
			}
			catch (NumberFormatException e)
			{
				value = ArrayUtil.ZERO;
			}
			return value;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				try
				{
					value = Integer.valueOf(s);
				}
				catch (NumberFormatException e)
				{
					value = ArrayUtil.ZERO;
				}
			}
			return value;
		}
	}
	
	static final class DoubleConverter extends ValueConverter
	{
		Object convert(String s, XmlNodeContext context)
		{
			Number value;
			try
			{
				// Double.valueOf trims surrounding whitespace and accepts exponents, so " 1e3 "
				// gives 1000.0; any text it rejects gives ArrayUtil.INVALID_NUMBER.
				value = Double.valueOf(s);
			}
			catch (NumberFormatException e)
			{
				value = ArrayUtil.INVALID_NUMBER;
			}
			return value;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				try
				{
					value = Double.valueOf(s);
				}
				catch (NumberFormatException e)
				{
					value = ArrayUtil.INVALID_NUMBER;
				}
			}
			return value;
		}
	}
	
	static final class BooleanConverter extends ValueConverter
	{
		Object convert(String s, XmlNodeContext context)
		{
			// Only "true" in any letter case, after trimming, gives TRUE; every other text,
			// including "1", gives FALSE.
			return s.trim().equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				value = s.trim().equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
			}
			return value;
		}
	}
	
	static final class DateConverter extends ValueConverter
	{
		/**
		 * The pattern has no zone field, so values are read in the JVM default time zone. A
		 * default SimpleDateFormat is lenient, so out-of-range fields roll over instead of
		 * failing. Text that does not parse gives null.
		 */
		private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		Object convert(String s, XmlNodeContext context)
		{
			Date value;
			try
			{
				value = dateFormat.parse(s);
			}
			catch (ParseException e)
			{
				value = null;
			}
			return value;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				try
				{
					value = dateFormat.parse(s);
				}
				catch (ParseException e)
				{
					value = null;
				}
			}
			return value;
		}
	}
	
	static final class TimeConverter extends ValueConverter
	{
		private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		
		Object convert(String s, XmlNodeContext context)
		{
			Date value;
			try
			{
				value = timeFormat.parse(s);
			}
			catch (ParseException e)
			{
				value = null;
			}
			return value;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				try
				{
					value = timeFormat.parse(s);
				}
				catch (ParseException e)
				{
					value = null;
				}
			}
			return value;
		}
	}
	
	static final class DateTimeConverter extends ValueConverter
	{
		/**
		 * A literal T joins the date and the time. As with the date pattern there is no zone
		 * field, and parse failures give null.
		 */
		private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		Object convert(String s, XmlNodeContext context)
		{
			Date value;
			try
			{
				value = dateTimeFormat.parse(s);
			}
			catch (ParseException e)
			{
				value = null;
			}
			return value;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				try
				{
					value = dateTimeFormat.parse(s);
				}
				catch (ParseException e)
				{
					value = null;
				}
			}
			return value;
		}
	}
	
	static final class Base64Converter extends ValueConverter
	{
		/**
		 * Decoding is left to Binary.parseBase64; a ParseException from it becomes null instead of
		 * propagating.
		 */
		Object convert(String s, XmlNodeContext context)
		{
			Binary value;
			try
			{
				value = Binary.parseBase64(s);
			}
			catch (ParseException e)
			{
				value = null;
			}
			return value;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				try
				{
					value = Binary.parseBase64(s);
				}
				catch (ParseException e)
				{
					value = null;
				}
			}
			return value;
		}
	}
	
	static final class HexBinaryConverter extends ValueConverter
	{
		Object convert(String s, XmlNodeContext context)
		{
			Binary value;
			try
			{
				value = Binary.parseHex(s);
			}
			catch (ParseException e)
			{
				value = null;
			}
			return value;
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				try
				{
					value = Binary.parseHex(s);
				}
				catch (ParseException e)
				{
					value = null;
				}
			}
			return value;
		}
	}
	
	static final class ObjectConverter extends ValueConverter
	{
		Object convert(String s, XmlNodeContext context)
		{
			// Wraps the text, together with the context's document, in a NodeRef;
			// XmlDSM.findElement later turns such a reference back into a node.
			return new NodeRef(context.getNodeTypes(), s);
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				value = new NodeRef(context.getNodeTypes(), s);
			}
			return value;
		}
	}
	
	static final class QNameConverter extends ValueConverter
	{
		Object convert(String s, XmlNodeContext context)
		{
			// Prefix resolution is delegated to the settings' parseQNameWithNode, checked against
			// the context's owner node.
			return context.getSettings().parseQNameWithNode(s, context.getOwner());
		}
		Object convertCached(String s, XmlNodeContext context, Node node)
		{
			if (node != lastNode)
			{
				lastNode = node;
				value = context.getSettings().parseQNameWithNode(s, context.getOwner());
			}
			return value;
		}
		Object[] newArray(int size)
		{
			return new QName[size];
		}
	}
}
