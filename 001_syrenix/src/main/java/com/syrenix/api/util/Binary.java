package com.syrenix.api.util;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Base64;

/**
 * Binary data (for instance an image) held as an array of bytes. Values of the XML types
 * base64Binary and hexBinary are parsed into it.
 */
public class Binary
{
	private byte[] bytes;
	
	public Binary(byte[] bytes)
	{
		this.bytes = bytes;
	}
	
	/**
	 * Returns the data itself, not a copy.
	 */
	public byte[] getBytes()
	{
		return bytes;
	}
	
	public int size()
	{
		return bytes.length;
	}
	
	/**
	 * Returns a new stream that reads the data from its first byte; the data itself is read, not
	 * a copy.
	 */
	public InputStream toStream()
	{
		return new ByteArrayInputStream(bytes);
	}
	
	/**
	 * Writes the data to the named file, replacing its contents.
	 */
	public void store(String fileName) throws IOException
	{
		FileOutputStream out = new FileOutputStream(fileName);
		try
		{
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
	}
	
	/**
	 * Parses Base64 text; white space in it is ignored.
	 */
	public static Binary parseBase64(String text) throws ParseException
	{
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (!Character.isWhitespace(c))
				sb.append(c);
		}
		try
		{
			return new Binary(Base64.getDecoder().decode(sb.toString()));
		}
		catch (IllegalArgumentException e)
		{
			throw new ParseException("Invalid Base64 data: " + e.getMessage(), 0);
		}
	}
	
	/**
	 * Parses hexadecimal text, two digits a byte; leading and trailing white space is ignored.
	 */
	public static Binary parseHex(String text) throws ParseException
	{
		String s = text.trim();
		if (s.length() % 2 != 0)
			throw new ParseException("Odd number of hexadecimal digits", s.length());
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new ParseException("Invalid hexadecimal digit", hi < 0 ? 2 * i : 2 * i + 1);
			data[i] = (byte) ((hi << 4) | lo);
		}
		return new Binary(data);
	}
}
