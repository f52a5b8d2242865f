package com.syrenix.api.dsm;

import com.syrenix.api.generator.ExportTarget;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

//================================================
// IMAGE PROVIDER: PROVIDES IMAGE DATA OF ELEMENTS
//================================================
 

public interface DSMImageProvider{

	/**
	 * Class constant, equal to DSMImageProvider.class. Every method takes the element, so one
	 * provider can serve all elements of a DSM.
	 */
	Class DSM_IMAGE_PROVIDER_CLASS = DSMImageProvider.class;
 	  
	// Returns <code>true</code>
	// if an image can be provided for a given element
	boolean canProvideImage(DSMElement  elem);  	 
	  	
	// Retrieves the image name for a given element
	String getImageName(DSMElement  elem, String imageType);

	// Retrieves an image format name (GIF, WMF, ...)  
	String getImageFormat(DSMElement  elem);

	// Gets the max image size
	int   getMaxImageSize();

	// Retrieves the image object
	Image getImage(DSMElement  elem);

	/**
	 * Kept apart from getImage; the two are declared separately in this contract.
	 */
	Image createImage(DSMElement  elem);
	
	// Retrieves the image file
	File  getImageFile(DSMElement  elem) throws IOException;

	// Writes the image of an element into the stream
	void writeImage(DSMElement  elem, OutputStream out, String imageFormat) throws IOException;

	// Exports the image of an element
	void exportImage(DSMElement  elem, ExportTarget target) throws DSMException; 

}
