/*
 * Reads an HTML-like file through SAX and collects two results: cases, one ComponentEntry per
 * distinct named anchor, and mapsByName, image maps of rectangular hotspots keyed by map name.
 * parseFile fills both, and it must run before either is read. Between callbacks, currentCase,
 * inText and textBuffer carry state. A named anchor opens a case, a following img supplies its
 * output file and map id, and element text up to that img fills its component type and name. Each
 * area collects into currentAreas until the closing map tag turns them into an ImageMap.
 */
package com.syrenix.xml.xmlspy;

import java.awt.Rectangle;
import java.awt.Shape;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ImageMapHandler extends DefaultHandler implements EntityResolver
{
	String fileName;
	/**
	 * Used as a set; values are always null and only keys matter.
	 */
	private HashMap seenNames = new HashMap();
	Vector cases = new Vector(); // of ComponentEntry

	private ComponentEntry currentCase = null;

	private boolean inText = false;
	private StringBuffer textBuffer = new StringBuffer();

	HashMap mapsByName = new HashMap();
	private String currentMapName;
	private Vector currentAreas = new Vector();
	/**
	 * When set, every accepted rectangle is shifted 10 right and 5 down.
	 */
	private boolean offsetHotspots;


	public ImageMapHandler(boolean offsetHotspots)
	{
		this.offsetHotspots = offsetHotspots;
	}


	void parseFile(String fileName) throws IOException, SAXException
	{
		this.fileName = fileName;
		XMLReader xr = XMLReaderFactory.createXMLReader();
		// Namespace processing is on so that localName is filled, which every callback compares
		// against.
		xr.setFeature("http://xml.org/sax/features/namespaces", true);
		xr.setFeature("http://xml.org/sax/features/validation", false);

		xr.setContentHandler(this);
		xr.setEntityResolver(this);

		// The reader is closed in the finally block even when parse throws.
		NbspSkippingReader r = new NbspSkippingReader(new FileReader(fileName));
		try
		{
		xr.parse(new InputSource(r));
		}
		finally
		{
		r.close();
		}
	}


	public void characters(char ch[], int start, int length)
	{
		if (inText)
			textBuffer.append(ch, start, length);
	}


	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Text collection restarts at each start tag, so only text after the latest tag reaches
		// endElement.
		if (inText)
			textBuffer.setLength(0);

		if (localName.equals("a"))
		{
			String name = atts.getValue("name");
			if (name != null)
			{
				if (!seenNames.containsKey(name))
				{
					// The index is the list size before adding, so cases are numbered 0, 1, 2 in
					// order of appearance.
					currentCase = new ComponentEntry(cases.size(), name);
					cases.add(currentCase);
					inText = true;
					seenNames.put(name, null);
				}
				else
				{
					// A repeated anchor name clears currentCase, so the img and text that follow
					// it are ignored.
					currentCase = null;
					inText = false;
				}
			}
		}
		else if (localName.equals("img"))
		{
			if (currentCase != null)
			{
				currentCase.outputFile = atts.getValue("src");

				String mapId = atts.getValue("usemap");
				// The first character is dropped, so usemap "#m1" gives the map id "m1".
				currentCase.typeId = (mapId != null && mapId.length() > 0) ? mapId.substring(1) : null;
			}
			inText = false;
		}
		else if (localName.equals("map"))
		{
			currentMapName = atts.getValue("name");
			inText = false;
		}
		else if (localName.equals("area"))
		{
			String href = atts.getValue("href");
			String caseName = (href != null && href.length() > 0) ? href.substring(1) : null;
			if (caseName != null)
			{
				Shape s = parseCoords(atts.getValue("coords"));
				if (s != null)
					currentAreas.add(new Hotspot(s, caseName));
			}
			inText = false;
		}
	}


	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("map"))
		{
			// A map with no areas is not stored in mapsByName.
			if (currentAreas.size() > 0)
			{
				Hotspot[] list = (Hotspot[])currentAreas.toArray(new Hotspot[currentAreas.size()]);
				currentAreas.clear();
				mapsByName.put(currentMapName, new ImageMap(currentMapName, list));
			}
			inText = false;
		}
		else if (inText)
		{
			String text = textBuffer.toString().trim();
			if (text.length() > 0)
			{
				// The first non-empty text becomes componentType unless it reads "redefinition of"
				// (any case), which sets the flag and leaves the type to the next text. The text
				// after that becomes componentName, and later texts are ignored.
				if (currentCase.componentType == null)
				{
					if (text.equalsIgnoreCase("redefinition of"))
						currentCase.redefinition = true;
					else
						currentCase.componentType = text;
				}
				else if (currentCase.componentName == null)
					currentCase.componentName = text;
			}
			textBuffer.setLength(0);
		}
	}


	// coords are "x1,y1,x2,y2"; returns null for an empty rectangle
	private Shape parseCoords(String coords)
	{
		// At most four values are read, and missing or non-numeric ones stay 0. For "10,20,110,70"
		// the result is Rectangle(10,20,100,50), or (20,25,100,50) with offsetHotspots. For "5,5"
		// the values are {5,5,0,0}, the width is -5 and null is returned.
		int[] vals = new int[4];
		int count = 0;

		int start = 0;
		int end;
		while ((end = coords.indexOf(',', start)) >= 0)
		{
			String s = coords.substring(start, end).trim();
			try
			{
				vals[count] = Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
				vals[count] = 0;
			}

			start = end + 1;
			if (++count == 4) break;
		}

		if (count < 4)
		{
			// The text after the last comma fills the next slot, as with "4" in "1,2,3,4".
			String s = coords.substring(start).trim();
			try
			{
				vals[count] = Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
				vals[count] = 0;
			}
		}


		int x1 = vals[0];
		int y1 = vals[1];
		int x2 = vals[2];
		int y2 = vals[3];


		int width = x2 - x1;
		int height = y2 - y1;
		if (width > 0 && height > 0)
		{
			if (offsetHotspots)
			{
				x1 += 10;
				y1 += 5;			
			}
			return new Rectangle(x1, y1, width, height);
		}
		else
			return null;
	}


	/**
	 * Each external entity resolves to an empty stream, so no referenced DTD or entity content is
	 * read.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
	{
		return new InputSource(new InputStream()
			{
				public int read()
				{
					return -1;
				}
			});
	}


	static class Hotspot
	{
		Shape shape;
		/**
		 * The anchor name, without its leading '#'.
		 */
		String href;

		Hotspot(Shape s, String h)
		{
			shape = s;
			href = h;
		}
	}


	static class ImageMap
	{
		String name;
		Hotspot[] areas;

		ImageMap(String n, Hotspot[] a)
		{
			name = n;
			areas = a;
		}
	}
}
