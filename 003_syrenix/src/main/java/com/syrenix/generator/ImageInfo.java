package com.syrenix.generator;

import com.syrenix.element.Size;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.MeasureUnit;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A helper class for getting image information. For WMF and EMF files the information is read
 * directly from the file header without loading the entire image data.
 */
public class ImageInfo
{
   public int format = 0;
   public int status = 0;
   public float width;
   public float height;
   public int pixelWidth;
   public int pixelHeight;
   public float dpi;
   public String source = null;


   public ImageInfo()
   {
   }


   public ImageInfo(ImageInfo s)
   {
      format = s.format;
      status = s.status;
      width = s.width;
      height = s.height;
      pixelWidth = s.pixelWidth;
      pixelHeight = s.pixelHeight;
      dpi = s.dpi;
      source = s.source;
   }


   /** Returns the width and height of the source image as a Size object. */
   public Size getSize()
   {
      return new Size(width, height);
   }


   /** Sets the width and height of the source from the given pixel width and height. */
   void setPixelSize(MeasureUnit context, int width, int height)
   {
      pixelWidth = width;
      pixelHeight = height;
      this.width = context.pixelsToUnits(width);
      this.height = context.pixelsToUnits(height);
   }


   /** Sets the width and height of the source from the given java.awt.Image object */
   void setFromImage(MeasureUnit context, Image image)
   {
      // A null image yields a zero pixel size and zero units instead of an exception.
      if (image != null) {
         pixelWidth = image.getWidth(null);
         pixelHeight = image.getHeight(null);
      }
      else {
         pixelWidth = 0;
         pixelHeight = 0;
      }
      width = context.pixelsToUnits(pixelWidth);
      height = context.pixelsToUnits(pixelHeight);
   }


   /**
    * Parses a metafile header from the start of the stream, so the stream must be positioned at
    * byte 0. Format 1 is read as WMF and format 2 as EMF. Any other format leaves every field
    * unchanged.
    */
   private void readFormat(MeasureUnit context, InputStream in) throws Exception
   {
      switch (format) {
      case 1: // WMF
         // The signature occupies the first 4 bytes. Status becomes 2 on a match and 1 otherwise.
         // The EMF branch never changes status.
         if (ArrayUtil.startsWith(FileUtils.readBytes(in, 0, 4), TemplateConstants.WMF_SIGNATURE)) {
            status = 2;
            // Skips 2 bytes after the signature so that the next four reads land on the bounding
            // rectangle.
            FileUtils.skipFully(in, 2);
            /* the bounding rectangle of the metafile picture, described as two points in fully packed array format. */
            short left = (short)FileUtils.readLittleEndianInt(in, 2);
            // The cast to short restores signed 16-bit coordinates; for example, 0xFFFF read as an
            // int becomes -1.
            short top = (short)FileUtils.readLittleEndianInt(in, 2);
            short right = (short)FileUtils.readLittleEndianInt(in, 2);
            short bottom = (short)FileUtils.readLittleEndianInt(in, 2);
            /* the number of metafile units that make up 1 inch */
            short units = (short)FileUtils.readLittleEndianInt(in, 2);
            // The extent divided by units per inch gives inches; 2880 units across at 1440 per
            // inch is 2.0. The pixel size is derived from the rounded unit width, not from the raw
            // extent.
            this.width = context.roundToUnit(context.toInches(MeasureUnit.inchesToPoints((float)(right - left) / units)));
            this.pixelWidth = context.toPixels(width);
            this.height = context.roundToUnit(context.toInches(MeasureUnit.inchesToPoints((float)(bottom - top) / units)));
            this.pixelHeight = context.toPixels(height);
         }
         else {
            // not a WMF file
            status = 1;
         }
         break;
      case 2: // EMF
         // Skips 8 bytes so the four little-endian bounds ints are read from offsets 8 to 23.
         FileUtils.skipFully(in, 8);
         int iBounds[] = new int[4];
         for (int i = 0; i < 4; ++i) {
            iBounds[i] = FileUtils.readLittleEndianInt(in, 4);
         }
         // Skips 16 more bytes so the signature is checked at offset 40.
         FileUtils.skipFully(in, 16);
         // If the signature does not match, width, height and the pixel sizes keep their previous
         // values.
         if (ArrayUtil.startsWith(FileUtils.readBytes(in, 0, 4), TemplateConstants.EMF_SIGNATURE)) {
            pixelWidth = iBounds[2] - iBounds[0];
            pixelHeight = iBounds[3] - iBounds[1];
            // Skips 28 bytes from offset 44, so the device size is read at offset 72 and the
            // millimetre size at offset 80.
            FileUtils.skipFully(in, 28);
            int szDev[] = new int[2];
            int szMm[] = new int[2];
            for (int i = 0; i < 2; ++i) {
               szDev[i] = FileUtils.readLittleEndianInt(in, 4);
            }
            for (int i = 0; i < 2; ++i) {
               szMm[i] = FileUtils.readLittleEndianInt(in, 4);
            }
            // Pixels times millimetres per device pixel gives millimetres. For example, 800 px on
            // a 1600 px device that is 400 mm wide gives 200 mm, which is then passed to
            // scaleToUnits.
            width = context.fromMillimeters(pixelWidth * (float)szMm[0] / szDev[0]);
            height = context.fromMillimeters(pixelHeight * (float)szMm[1] / szDev[1]);
         }
         break;
      }
   }


   /**
    * Loads information of an image from the given file path. For EMF and WMF files only the
    * necessary header segments are read; other images are loaded.
    */
   void loadFromFile(MeasureUnit context, String path)
   {
      // A nonzero format set by the caller skips detection.
      if (format == 0) {
         format = ErrorFactory.getFileType(path);
      }
      switch (format) {
      case 1:
      case 2:
         InputStream in = null;
         // Any read failure, including a missing file, is swallowed. Fields keep whatever was set
         // before the failure, and the stream is still closed.
         try {
            in = new FileInputStream(path);
            readFormat(context, in);
         }
         catch (Exception ex) {
         }
         finally {
            if (in != null) {
               try {
                  in.close();
               }
               catch (IOException ex) {
               }
            }
         }
         break;
      // Every other format is decoded in full just to obtain its pixel size.
      default:
         setFromImage(context, ImageUtils.readImageFile(path));
      }
   }


   /**
    * Loads information of an image from the given URL. For EMF and WMF files only the necessary
    * header segments are read; other images are loaded.
    */
   void loadFromUrl(MeasureUnit context, URL url)
   {
      // A nonzero format set by the caller skips detection from the URL.
      if (format == 0) {
         format = ErrorFactory.getFileType(url);
      }
      switch (format) {
      case 1:
      case 2:
         InputStream in = null;
         // Open and read failures are swallowed, as in loadFromFile, and the stream is closed
         // whenever it was opened.
         try {
            in = url.openStream();
            readFormat(context, in);
         }
         catch (Exception ex) {
         }
         finally {
            if (in != null) {
               try {
                  in.close();
               }
               catch (IOException ex) {
               }
            }
         }
         break;
      default:
         setFromImage(context, ImageUtils.readImageUrl(url));
      }
   }
}
