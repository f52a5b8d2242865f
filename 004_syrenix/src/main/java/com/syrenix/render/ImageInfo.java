/*
 * Records an image's format, its pixel size and that size converted into a LengthUnit. The values
 * come from a file, a URL, a decoded Image or explicit pixel counts. For formats 1 and 2 (the WMF
 * and EMF signatures checked in readHeader), only the file header is read. Every other format is
 * fully decoded through ImageUtils to get its dimensions. A format of 0 is resolved from the path
 * or URL before loading, and load failures are swallowed, leaving the fields as they were.
 */
package com.syrenix.render;

import com.syrenix.element.Size;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.LengthUnit;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageInfo {

    /**
     * 0 until it is set or detected by loadFromFile or loadFromUrl; 1 and 2 select header parsing
     * in readHeader.
     */
    public int format = 0;
    /**
     * readHeader changes this only for format 1: it becomes 1 when the signature does not match
     * and 2 when it does.
     */
    public int state = 0;
    public float scale;
    public float scaledWidth;
    public float scaledHeight;
    public int width;
    public int height;

    public String name = null;

    public ImageInfo() {
    }
    
    public ImageInfo(ImageInfo src) {
        format = src.format;
        state = src.state;
        scale = src.scale;
        scaledWidth = src.scaledWidth;
        scaledHeight = src.scaledHeight;
        width = src.width;
        height = src.height;
        name = src.name;
    }

    public Size toDimension() {
        return new Size(scaledWidth, scaledHeight);
    }

    void setSize(LengthUnit units, int w, int h) {
        width = w;
        height = h;
        scaledWidth = units.fromPixels(w);
        scaledHeight = units.fromPixels(h);
    }

    /**
     * A null image yields 0 by 0 for both the pixel and the unit sizes.
     */
    void setSizeFromImage(LengthUnit units, Image image) {
        if (image != null) {
            width = image.getWidth(null);
            height = image.getHeight(null);
        }
        else {
            width = 0;
            height = 0;
        }
        scaledWidth = units.fromPixels(width);
        scaledHeight = units.fromPixels(height);
    }

    /**
     * Reads little-endian header fields in file order, so each skip keeps the following reads
     * aligned. Any exception propagates to the load methods, which swallow it and keep whatever
     * fields were already set.
     */
    private void readHeader(LengthUnit units, InputStream is)
            throws Exception {
        switch (format) {
        case 1: {
            //read the first 4 bytes to see if it is a WMF file
            final byte[] buf = FileUtils.readBytes(is, 0, 4);
            if (!ArrayUtil.startsWith(buf, TemplateConstants.wmfSignature)) {
                state = 1;
                break;
            }
            state = 2;
            //skip the next 2 bytes
            FileUtils.skipExactly(is, 2);
            // Bounds are read as signed 16-bit values in the file's own units.
            short left = (short) FileUtils.readLittleEndian(is, 2);
            short top = (short) FileUtils.readLittleEndian(is, 2);
            short right = (short) FileUtils.readLittleEndian(is, 2);
            short bottom = (short) FileUtils.readLittleEndian(is, 2);
            //read the resolution: this is needed to convert the borders
            short unitsPerInch = (short) FileUtils.readLittleEndian(is, 2);

            //store the value in the metric we are working in
            scaledWidth = (float) (right - left) / unitsPerInch;
            // Width in inches is (right - left) / unitsPerInch; for example 2880 units at 1440 per
            // inch give 2 inches. That is converted through points into the target unit, rounded,
            // then turned back into pixels. The division is done in float, so a zero unitsPerInch
            // gives infinity or NaN rather than an exception.
            scaledWidth = units.fromPoints(LengthUnit.inchesToPoints(scaledWidth));
            scaledWidth = units.roundedValue(scaledWidth);
            width = units.toPixels(scaledWidth);

            scaledHeight = (float) (bottom - top) / unitsPerInch;
            scaledHeight = units.fromPoints(LengthUnit.inchesToPoints(scaledHeight));
            scaledHeight = units.roundedValue(scaledHeight);
            height = units.toPixels(scaledHeight);
            break;
        }
        case 2: {
            FileUtils.skipExactly(is, 8);
            int left = FileUtils.readLittleEndian(is, 4);
            int top = FileUtils.readLittleEndian(is, 4);
            int right = FileUtils.readLittleEndian(is, 4);
            int bottom = FileUtils.readLittleEndian(is, 4);
            //skip the next 16 bytes
            FileUtils.skipExactly(is, 16);
            //next 4 bytes is signature
            byte[] buf = FileUtils.readBytes(is, 0, 4);
            // On a signature mismatch, width, height and the scaled sizes stay unchanged.
            if (!ArrayUtil.startsWith(buf, TemplateConstants.emfSignature)) {
                //no signature
                break;
            }

            //values here are in pixels, so do not need to convert
            width = right - left;
            height = bottom - top;
            // Bounds are already in pixels, for example left 10 and right 110 give width 100, so
            // only the unit conversion is needed.
            scaledWidth = units.fromPixels(width);
            scaledHeight = units.fromPixels(height);
            break;
        }
        default:
            //cannot handle
            break;
        }
    }

    /**
     * Only the header formats open a stream here, and it is closed in finally whether or not
     * parsing succeeded.
     */
    void loadFromFile(LengthUnit units, String filePath) {
        if (format == 0) {
            format = FunctionRegistry.getImageTypeByExtension(filePath);
        }
        switch (format) {
        case 1:
        case 2:
            InputStream is = null;
            try {
                is = new FileInputStream(filePath);
                readHeader(units, is);
            }
            catch (Exception ex) {
                //ignore
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException ex2) {
                        //ignore
                    }
                }
            }
            break;
        default:
            // Other formats decode the whole image; a null result gives zero sizes through
            // setSizeFromImage.
            setSizeFromImage(units, ImageUtils.readImageFile(filePath));
        }
    }

    /**
     * Mirrors loadFromFile, with the format detected from the URL and the stream taken from
     * url.openStream().
     */
    void loadFromUrl(LengthUnit units, URL url) {
        if (format == 0) {
            format = FunctionRegistry.getImageTypeByUrl(url);
        }
        switch (format) {
        case 1:
        case 2:
            InputStream is = null;
            try {
                is = url.openStream();
                readHeader(units, is);
            }
            catch (Exception ex) {
                //ignore
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException ex2) {
                        //ignore
                    }
                }
            }
            break;
        default:
            setSizeFromImage(units, ImageUtils.readImageUrl(url));
        }
    }

}
