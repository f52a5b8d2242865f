/*
 * Static helpers for loading, sizing and hashing AWT images. The read methods wrap ImageIO and
 * return null instead of passing an IOException on. getImageSize and hashImage block through
 * waitForImage on a shared MediaTracker when an image's width is not known yet. fitSize works out
 * integer dimensions, and hashImage feeds ARGB pixel bytes into a MessageDigest and returns the
 * result as hex.
 */
package com.syrenix.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Image utilities.
 */
public final class ImageUtils
{
  /**
   * One tracker serves every caller and every image uses id 0. The anonymous Component is there
   * only because MediaTracker's constructor requires one.
   */
  private static final MediaTracker tracker = new MediaTracker(
      new Component(){});

  /**
   * Waits with no timeout (0L) until the image has loaded, and returns null if the thread is
   * interrupted.
   */
  public static Image waitForImage(Image img)
  {
    if (img == null)
      return img;

    int id = 0;

    tracker.addImage(img, id);

    try
    {
      tracker.waitForID(id, 0L);
    }
    catch (InterruptedException e)
    {
      tracker.removeImage(img, id);
      return null;
    }

    tracker.removeImage(img, id);
    return img;
  }

  /**
   * A failed read yields null instead of the declared IOException. ImageIO.read also returns null
   * when no reader recognises the data.
   */
  public static Image readImage(InputStream is) throws IOException
  {
    if (is == null)
      return null;

    BufferedImage bi = null;

    try
    {
      bi = ImageIO.read(is);
    }
    catch (IOException e)
    {}

    return bi;
  }

  /**
   * A missing or unreadable file gives null.
   */
  public static Image readImageFile(String filePath)
  {
    BufferedImage bi = null;

    try
    {
      bi = ImageIO.read(new File(filePath));
    }
    catch (IOException e)
    {}

    return bi;
  }

  public static Image readImageFile(File file)
  {
    BufferedImage bi = null;

    try
    {
      bi = ImageIO.read(file);
    }
    catch (IOException e)
    {}

    return bi;
  }

  public static Image readImageUrl(URL url)
  {
    BufferedImage bi = null;

    try
    {
      bi = ImageIO.read(url);
    }
    catch (IOException e)
    {}

    return bi;
  }

  public static Image loadImageResource(Class cl, String rsrcName)
  {
    URL url = FileUtil.getResource(cl, rsrcName);
    return readImageUrl(url);
  }

  public static Icon loadIcon(Class cl, String rsrcName)
  {
    Image image = loadImageResource(cl, rsrcName);
    return image != null ? new ImageIcon(image) : null;
  }

  public static Image decodeImage(byte[] data)
  {
    BufferedImage bi = null;

    try
    {
      InputStream in = new ByteArrayInputStream(data);

      bi = ImageIO.read(in);
      in.close();
    }
    catch (IOException e)
    {}

    return bi;
  }

  public static Dimension getImageSize(Image image)
  {
    Dimension size;

    if (image != null)
    {
      int width = image.getWidth(null);

      // A negative width means the image has not loaded yet, so the method waits and reads it
      // again. The height is read only after that wait.
      if (width < 0)
      {
        waitForImage(image);
        width = image.getWidth(null);
      }

      size = new Dimension(width, image.getHeight(null));
    }
    else
    {
      size = new Dimension(0, 0);
    }

    return size;
  }

  /**
   * Any existing values in size are not read; it only receives the result, and a new Dimension is
   * made when size is null. The smaller argument is truncated and the other is derived from the
   * ratio with rounding, then lowered by one if it overshoots. For example, width 10 and height
   * 20.6 give 10×(int)21.1 = 10×21, which exceeds 20.6 and becomes 10×20. A truncated side of 0
   * keeps the other side truncated as well.
   */
  public static Dimension fitSize(Dimension size, float width, float height)
  {
    int newWidth, newHeight;

    if (width < height)
    {
      newWidth = (int) width;

      if (newWidth > 0)
      {
        newHeight = (int) (newWidth * height / width + 0.5f);

        if (newHeight > height)
          newHeight--;
      }
      else
        newHeight = (int) height;
    }
    else
    {
      newHeight = (int) height;

      if (newHeight > 0)
      {
        newWidth = (int) (newHeight * width / height + 0.5f);

        if (newWidth > width)
          newWidth--;
      }
      else
        newWidth = (int) width;
    }

    if (size != null)
    {
      size.width = newWidth;
      size.height = newHeight;
    }
    else
    {
      size = new Dimension(newWidth, newHeight);
    }

    return size;
  }

  public static String hashImage(MessageDigest sign, Image image)
  {
    if ((sign == null) || (image == null))
      return null;

    int w = image.getWidth(null);

    if (w < 0)
    {
      waitForImage(image);
      w = image.getWidth(null);
    }

    int h = image.getHeight(null);

    // Zero-sized or still-unloaded images cannot be hashed and give null.
    if ((w <= 0) || (h <= 0))
      return null;

    BufferedImage rimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    WritableRaster wr = rimg.getRaster();

    Graphics2D g2 = rimg.createGraphics();
    // The buffer is cleared to fully transparent white, so any area the source does not cover
    // hashes to the same bytes.
    g2.setBackground(new Color(0x00ffffff, true));
    g2.clearRect(0, 0, w, h);
    g2.drawImage(image, 0, 0, null);

    int[] rgba = new int[w];
    // Four bytes per pixel; each row overwrites the whole buffer.
    byte[] buf = new byte[w * 4];

    // Rows are taken bottom to top and pixels right to left, and each ARGB int goes out low byte
    // first. For example, 0xFF102030 becomes 0x30, 0x20, 0x10, 0xFF.
    for (int i = h; --i >= 0;)
    {
      // For a TYPE_INT_ARGB raster this fills rgba with row i's w packed pixels and reuses the
      // array.
      rgba = (int[]) wr.getDataElements(0, i, w, 1, rgba);

      int j = 0;

      for (int k = w; --k >= 0;)
      {
        int t = rgba[k];

        buf[j++] = (byte) (t & 0xff);
        buf[j++] = (byte) ((t >> 8) & 0xff);
        buf[j++] = (byte) ((t >> 16) & 0xff);
        buf[j++] = (byte) ((t >> 24) & 0xff);
      }

      sign.update(buf);
    }

    return ArrayUtil.toHex(sign.digest());
  }
}
