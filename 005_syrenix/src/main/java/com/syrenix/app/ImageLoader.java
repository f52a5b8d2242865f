package com.syrenix.app;

import com.syrenix.ui.ArrayUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import com.syrenix.ui.FileUtils;
import java.security.MessageDigest;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A helper class for loading images.
 */

public final class ImageLoader {
    /**
     * The one tracker is shared by every call; the anonymous component exists only because
     * MediaTracker needs one, and is used for nothing else.
     */
    private static final MediaTracker tracker = new MediaTracker(new Component() { });

    /**
     * Waits until the specified image is loaded (all its data is received),
     * then returns the same image passed.
     *
     * It can wait forever, so beware.
     *
     * @param image The image to wait for.
     *
     * @return The image passed to this method, or null if the
     * wait was interrupted.
     */

    public static Image waitForLoad(Image image) {
        if (image != null) {
            // Every call uses the same ID on the shared tracker, so a wait also covers any other
            // image registered under it at that moment.
            final int id = 0;
            tracker.addImage(image, id);
            try {
                // A time limit of 0 means no limit, which is why this can block forever.
                tracker.waitForID(id, 0);
            }
            catch (InterruptedException ex) {
                // The image is removed on both paths so the shared tracker keeps no reference to
                // it and later waits on ID 0 do not include it.
                tracker.removeImage(image, id);
                return null;
            }
            tracker.removeImage(image, id);
        }
        // The image is returned even if loading failed; callers detect that by a negative width.
        return image;
    }

    /**
     * Loads an image from a stream containing the image data.
     *
     * It can wait forever until it is fully read, so beware.
     *
     * @param stream The input stream containing the image data.
     *
     * @return The loaded image.
     */

    public static Image loadFromStream(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        // Read the whole stream into a byte array.
        byte[] buffer = new byte[stream.available() + 2048];
        int pos = 0;
        for (int len;;) {
            len = stream.read(buffer, pos, buffer.length - pos);
            if (len >= 0) {
                pos += len;
                int size = buffer.length;
                // Growing the buffer as soon as it is full means read() never gets a zero length,
                // which would return 0 and loop forever.
                if (pos == size) {
                    buffer = ArrayUtil.resize(buffer, pos * 2);
                }
            }
            else {
                // Only -1, the end of the stream, ends the loop; the stream is not closed here.
                break;
            }
        }
        // Load the image from the byte array.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Only the first pos bytes hold data; the rest of the buffer is spare room.
        Image image = waitForLoad(toolkit.createImage(buffer, 0, pos));
        // If the load failed, try again with ImageIO.
        if ((image == null) || (image.getWidth(null) < 0)) {
            try {
                // ImageIO.read returns null when no reader accepts the format, so null can still
                // be returned.
                image = ImageIO.read(new ByteArrayInputStream(buffer, 0, pos));
            }
            catch (Throwable ex) {
                // OutOfMemoryError can also be thrown.
                image = null;
            }
        }
        return image;
    }

    /**
     * Loads an image from the file with the specified path.
     *
     * It can wait forever until the image is fully loaded, so beware.
     *
     * @param path The path to the image file.
     *
     * @return The loaded image.
     */

    public static Image loadFromPath(String path) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = waitForLoad(toolkit.createImage(path));
        // If the load failed, try again with ImageIO.
        if ((image == null) || (image.getWidth(null) < 0)) {
            try {
                image = ImageIO.read(new File(path));
            }
            catch (Throwable ex) {
                // OutOfMemoryError can also be thrown.
                image = null;
            }
        }
        return image;
    }

    /**
     * Loads an image from the specified file.
     *
     * It can wait forever until the image is fully loaded, so beware.
     *
     * @param file The image file.
     *
     * @return The loaded image.
     */

    public static Image loadFromFile(File file) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // A null file throws NullPointerException here rather than returning null.
        Image image = waitForLoad(toolkit.createImage(file.getPath()));
        // If the load failed, try again with ImageIO.
        if ((image == null) || (image.getWidth(null) < 0)) {
            try {
                image = ImageIO.read(file);
            }
            catch (Throwable ex) {
                // OutOfMemoryError can also be thrown.
                image = null;
            }
        }
        return image;
    }

    /**
     * Loads an image from the specified URL.
     *
     * It can wait forever until the image is fully loaded, so beware.
     *
     * @param url The URL of the image.
     *
     * @return The loaded image.
     */

    public static Image loadFromUrl(URL url) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = waitForLoad(toolkit.createImage(url));
        // If the load failed, try again with ImageIO.
        if ((image == null) || (image.getWidth(null) < 0)) {
            try {
                image = ImageIO.read(url);
            }
            catch (Throwable ex) {
                // OutOfMemoryError can also be thrown.
                image = null;
            }
        }
        return image;
    }

    /**
     * Loads an image resource bundled with the specified class.
     *
     * It can wait forever until the image is fully loaded, so beware.
     *
     * @param cls The class that holds the resource.
     *
     * @param path The resource path.
     *
     * @return The loaded image.
     */

    public static Image loadResource(Class cls, String path) {
        return loadFromUrl(FileUtils.getResourceUrl(cls, path));
    }

    /**
     * Loads an image icon resource bundled with the specified class.
     *
     * It can wait forever until the image is fully loaded, so beware.
     *
     * @param cls The class that holds the resource.
     *
     * @param path The resource path.
     *
     * @return The loaded icon, or null if no image was loaded.
     */

    public static Icon loadResourceIcon(Class cls, String path) {
        Image image = loadResource(cls, path);
        return (image != null) ? new ImageIcon(image) : null;
    }

    /**
     * Creates an image from the specified byte array,
     * that holds an image in a supported file format.
     *
     * It can wait forever until the image is fully loaded, so beware.
     *
     * @param bytes The byte array that holds an image in a
     * supported file format.
     *
     * @return The loaded image.
     */

    public static Image loadFromBytes(byte[] bytes) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = waitForLoad(toolkit.createImage(bytes));
        // If the load failed, try again with ImageIO.
        if ((image == null) || (image.getWidth(null) < 0)) {
            try {
                InputStream stream = new ByteArrayInputStream(bytes);
                image = ImageIO.read(stream);
                // Closing a ByteArrayInputStream has no effect, so skipping it when reading fails
                // leaves nothing open.
                stream.close();
            }
            catch (Throwable ex) {
                // OutOfMemoryError can also be thrown.
                image = null;
            }
        }
        return image;
    }

    /**
     * Gets the size of an image (its width and its height).
     *
     * It can wait forever until the image is fully loaded, so beware.
     *
     * @param image The image.
     *
     * @return The size, or 0x0 if the image is null.
     */

    public static Dimension getImageSize(Image image) {
        Dimension size;
        if (image != null) {
            int width = image.getWidth(null);
            // A negative width means the size is not known yet; the height is read only after the
            // wait. After a failed load both can stay negative and are returned as they are.
            if (width < 0) {
                waitForLoad(image);
                width = image.getWidth(null);
            }
            size = new Dimension(width, image.getHeight(null));
        }
        else {
            size = new Dimension(0, 0);
        }
        return size;
    }

    /**
     * Computes an integer size that keeps the aspect
     * ratio of the specified size. The smaller side is
     * truncated and the other one is derived from it,
     * never exceeding the specified value.
     *
     * @param dst The dimension that receives the result,
     * or null to create a new one.
     *
     * @param imageWidth The width of the input image.
     *
     * @param imageHeight The height of the input image.
     *
     * @return The computed size.
     */

    public static Dimension computeFitSize(Dimension dst,
                                           float imageWidth, float imageHeight) {
        int dstWidth, dstHeight;
        // Equal sides go to the second branch, so the height is truncated and the width derived
        // from it.
        if (imageWidth < imageHeight) {
            dstWidth = (int) imageWidth;
            // A side that truncates to 0 gives no ratio to derive from, so the other side is just
            // truncated too. A positive result also means the divisor is at least 1.
            if (dstWidth > 0) {
                dstHeight = ArrayUtil.roundToInt(dstWidth * imageHeight / imageWidth);
                // If the derived side comes out above its input value, e.g. 3 for a height of 2.6,
                // it is lowered by one, to 2.
                if (dstHeight > imageHeight) {
                    --dstHeight;
                }
            }
            else {
                dstHeight = (int) imageHeight;
            }
        }
        else {
            dstHeight = (int) imageHeight;
            if (dstHeight > 0) {
                dstWidth = ArrayUtil.roundToInt(dstHeight * imageWidth / imageHeight);
                if (dstWidth > imageWidth) {
                    --dstWidth;
                }
            }
            else {
                dstWidth = (int) imageWidth;
            }
        }
        // A given dst is filled in and returned, so callers can reuse one object.
        if (dst != null) {
            dst.width = dstWidth;
            dst.height = dstHeight;
        }
        else {
            dst = new Dimension(dstWidth, dstHeight);
        }
        return dst;
    }

    /**
     * Digests the content of an image with the
     * specified message digest class.
     *
     * It can wait forever until the image is fully loaded, so beware.
     *
     * @param digester The message digest class.
     *
     * @param image The image.
     *
     * @return A string that holds the hex representation of the digest,
     * or null when the specified digest class or image is null.
     */

    public static String digestImage(MessageDigest digester, Image image) {
        if ((digester != null) && (image != null)) {
            // Get the image dimensions; wait if needed.
            int width = image.getWidth(null);
            // A negative width means the image is still loading; the height is read only after the
            // wait.
            if (width < 0) {
                waitForLoad(image);
                width = image.getWidth(null);
            }
            final int height = image.getHeight(null);
            if ((width <= 0) || (height <= 0))
                return null;
            // Draw the image in a bitmap, so that it can be digested.
            BufferedImage bitmap = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
            WritableRaster raster = bitmap.getRaster();
            Graphics2D g2 = bitmap.createGraphics();
            // Clearing to fully transparent white fixes the pixels the image leaves uncovered, so
            // transparent areas digest the same every time.
            g2.setBackground(new Color(0x00ffffff, true));
            g2.clearRect(0, 0, width, height);
            g2.drawImage(image, 0, 0, null);
            // Digest the bitmap.
            int[] line = new int[width];
            // Four bytes per ARGB pixel.
            final byte[] binperline = new byte[width * 4];
            int value;
            // Rows are fed bottom to top and pixels right to left, each as blue, green, red,
            // alpha; changing this order changes every digest.
            for (int row = height; --row >= 0;) {
                // For TYPE_INT_ARGB the raster gives one int per pixel, filling the array passed
                // in.
                line = (int[]) raster.getDataElements(0, row, width, 1, line);
                for (int col = width, pos = 0; --col >= 0;) {
                    value = line[col];
                    binperline[pos++] = (byte) (value & 0xff);
                    binperline[pos++] = (byte) (value >> 8 & 0xff);
                    binperline[pos++] = (byte) (value >> 16 & 0xff);
                    binperline[pos++] = (byte) (value >> 24 & 0xff);
                }
                // Each row overwrites all width * 4 bytes, so nothing from the previous row is
                // left in the array.
                digester.update(binperline);
            }
            // Return the digest in hex format.
            return ArrayUtil.toHex(digester.digest());
        }
        return null;
    }
}
