/*
 * Holds a named file with its array of areas, each area pairing a Shape with an arbitrary target
 * object.
 */
package com.syrenix.xml.xmlspy;

import java.awt.Shape;
import java.io.File;

class ImageMapFile
{
	String name;
	File file;
	ImageMapArea[] areas;

	ImageMapFile(String n, File f, ImageMapArea[] a)
	{
		name = n;
		file = f;
		areas = a;
	}


	static class ImageMapArea
	{
		Shape shape;
		Object target;

		ImageMapArea(Shape s, Object o)
		{
			shape = s;
			target = o;
		}
	}
}
