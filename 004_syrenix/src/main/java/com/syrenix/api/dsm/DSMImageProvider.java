/*
 * Declares how a DSM element's image is reached. A caller can check whether an element has an
 * image, get its key and alt text, or get it as a file, a thumbnail or a full AWT image. It can
 * also write the image to a stream in a named format or render it through a ShapeElementPainter.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.ShapeElementPainter;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides images for DSM elements.
 *
 */

public interface DSMImageProvider {

    /**
     * A class literal of this interface, kept as a constant.
     */
    public static final Class imageProviderClass = DSMImageProvider.class;


    boolean hasImage(DSMElement elt);

    String getImageKey(DSMElement elt, String imagePath);

    String getAltText(DSMElement elt);

    int getImageCount();

    File getImageFile(DSMElement elt) throws IOException;

    void writeImage(DSMElement elt, OutputStream os, String fmt) throws IOException;

    void renderImage(DSMElement elt, ShapeElementPainter painter) throws DSMException;

    Image getThumbnail(DSMElement elt);

    Image getImage(DSMElement elt);

}
