/*
 * Holds an image's size both in pixels and in the units of a MeasureUnit, filled from a decoded
 * AWT image or from a WMF header, read from a file or a URL. Type 1 sources have their size read
 * from the metafile header; other sources are decoded as images, and a failed decode gives zero
 * sizes. Errors while reading a WMF header are swallowed, so the fields keep whatever values they
 * had.
 */
package com.syrenix.generator.core;

import com.syrenix.template.Size;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.MeasureUnit;
import java.awt.Image;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageInfo {

    public float width, height;

    public int widthPixels, heightPixels;

    public int sourceType;

    public String source = null;

    public ImageInfo() {
    }

    /**
     * Copies both size pairs and the source string; sourceType is not copied and keeps its
     * default.
     */
    public ImageInfo(ImageInfo other) {
        width = other.width;
        height = other.height;
        widthPixels = other.widthPixels;
        heightPixels = other.heightPixels;
        source = other.source;
    }

    public Size getSize() {
        return new Size(width, height);
    }

    void setPixelSize(MeasureUnit unit, int widthPixels, int heightPixels) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        // Unit sizes are derived from the pixel counts through the unit's conversion, so the two
        // pairs stay consistent.
        width = unit.pixelsToUnits(widthPixels);
        height = unit.pixelsToUnits(heightPixels);
    }

    void loadFromImage(MeasureUnit unit, Image image) {
        if (image != null) {
            widthPixels = image.getWidth(null);
            heightPixels = image.getHeight(null);
        }
        else
            widthPixels = heightPixels = 0;
        width = unit.pixelsToUnits(widthPixels);
        height = unit.pixelsToUnits(heightPixels);
    }

    private void readWmfHeader(MeasureUnit unit, InputStream stream) throws Exception {
        // The range read from offset 0 with length 4 must match the fixed signature text, ignoring
        // case; otherwise reading stops with an exception.
        if (!FileUtil.readRange(stream, 0, 4).equalsIgnoreCase("D7CDC69A"))
            throw new Exception("Invalid WMF file");

        // A 2-byte field is read and discarded so the following reads land on the bounding box.
        FileUtil.readLittleEndianInt(stream, 2);

        short boundingLeft = (short)FileUtil.readLittleEndianInt(stream, 2);
        short boundingTop = (short)FileUtil.readLittleEndianInt(stream, 2);
        short boundingRight = (short)FileUtil.readLittleEndianInt(stream, 2);
        short boundingBottom = (short)FileUtil.readLittleEndianInt(stream, 2);
        short units = (short)FileUtil.readLittleEndianInt(stream, 2);

        // The extent divided by units gives inches, which are then converted and rounded to the
        // target unit. For example, a right-minus-left of 2880 with units 1440 gives 2 inches
        // before conversion. Pixel sizes are then derived from the rounded sizes.
        width = unit.roundToUnit(unit.toInches(MeasureUnit.inchesToPoints(
            (float)(boundingRight - boundingLeft) / units)));

        widthPixels = unit.toPixels(width);

        height = unit.roundToUnit(unit.toInches(MeasureUnit.inchesToPoints(
            (float)(boundingBottom - boundingTop) / units)));

        heightPixels = unit.toPixels(height);
    }

    void loadFromFile(MeasureUnit unit, String path) {
        sourceType = com.syrenix.generator.core.ImageUtils.imageTypeFromName(path);

        switch (sourceType) {
        case 1:
            {
                // The stream is closed in finally even when the header check throws, and a failure
                // to close is ignored.
                InputStream stream = null;
                try {
                    stream = new FileInputStream(path);
                    readWmfHeader(unit, stream);
                } catch (Exception ignored) {
                }
                finally {
                    if (stream != null)
                        try {
                            stream.close();
                        } catch (IOException ignored) {}
                }
            }
            break;
        default:
            loadFromImage(unit, ImageUtils.readImageFile(path));
            break;
        }
    }

    void loadFromUrl(MeasureUnit unit, URL url) {
        sourceType = com.syrenix.generator.core.ImageUtils.imageTypeFromUrl(url);

        switch (sourceType) {
        case 1:
            {
                InputStream stream = null;
                try {
                    stream = url.openStream();
                    readWmfHeader(unit, stream);
                } catch (Exception ignored) {
                }
                finally {
                    if (stream != null)
                        try {
                            stream.close();
                        } catch (IOException ignored) {}
                }
            }
            break;
        default:
            loadFromImage(unit, ImageUtils.readImageUrl(url));
            break;
        }
    }
}
