package com.syrenix.api.dsm;

import com.syrenix.api.generator.ShapeElementPainter;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implemented by a particular DSM driver to provide external representations 
 * of DSM elements (text, files, streams, images).
 */

public
interface DSMRenderer
{
 /**
  * Implicitly public static final; it is always DSMRenderer.class.
  */
 Class selfClass = DSMRenderer.class;

 boolean canRender( DSMElement element );

 String renderAsText( DSMElement element, String targetProtocol );

 String getContentType( DSMElement protocolType );

 int getRenderFlags();

 File renderToFile( DSMElement element ) throws IOException;

 void renderToStream( DSMElement element, OutputStream out, String protocolName )
      throws IOException;

 /**
  * Reports failure as DSMException, unlike the file and stream methods, which throw IOException.
  */
 void renderToBuilder( DSMElement element, ShapeElementPainter builder ) throws DSMException;

 Image renderImage( DSMElement element );

 Image getThumbnail( DSMElement element );

}
