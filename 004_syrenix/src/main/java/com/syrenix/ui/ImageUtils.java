/*
 * Loads AWT images from streams, paths, files, URLs, class resources or byte arrays, waiting for
 * each through one shared MediaTracker. Each loader first tries the default Toolkit. When the
 * width is still unknown after waiting, it retries with ImageIO, and any failure there yields
 * null. The size helpers read dimensions after forcing a load, and hashImage renders an image to a
 * fixed pixel layout and feeds it to a MessageDigest.
 */
package com.syrenix.ui;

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
import java.security.MessageDigest;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Image utility functions.
 */
public final class ImageUtils {

	/**
	 * The tracker needs a Component, so an empty anonymous one is used; every wait uses it with ID
	 * 0.
	 */
	private static final MediaTracker tracker = new MediaTracker(new Component() { });

	/**
	 * Ensures the image is completely loaded.
	 * @param img The image
	 */
	public static Image ensureLoaded(Image img) {
		if (img != null) {
			int id = 0;
			tracker.addImage(img, id); 
			try {
				// Waits until the image finishes loading or fails; removing it afterwards keeps
				// the tracker from holding on to the image.
				tracker.waitForID(id, 0);
			}
			catch (InterruptedException e) {
				// An interrupted wait returns null, which the loaders treat as a failed load.
				tracker.removeImage(img, id); 
				return null;
			}
			tracker.removeImage(img, id);
		}
		
		return img;
	}
	
	public static Image readImage(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		// Starts at the available byte count plus 2048 and doubles when full: with 1000 bytes
		// available it holds 3048 bytes, then 6096. The stream is read to its end and is not
		// closed here.
		byte[] data = new byte[in.available() + 2048];
		int cnt = 0;
		int n;
		while ((n = in.read(data, cnt, data.length - cnt)) >= 0) {
			cnt += n;
			if (cnt == data.length) {
				data = ArrayUtil.resize(data, cnt * 2);
			}
		}
		// Only the first cnt bytes are image data; the rest of the buffer is spare.
		Image img = ensureLoaded(Toolkit.getDefaultToolkit()
				.createImage(data, 0, cnt));
		// A width still unknown after the wait means the Toolkit could not decode the data, so
		// ImageIO gets a try.
		if (img == null || img.getWidth(null) < 0) {
			try {
				img = ImageIO.read(new ByteArrayInputStream(data, 0, cnt));
			}
			catch (Throwable ignored) {
				img = null;
			}
		}
		
		return img;
	}	
	
	public static Image loadImage(String imgPath) {
		Image img = ensureLoaded(Toolkit.getDefaultToolkit().createImage(imgPath));
		if (img == null || img.getWidth(null) < 0) {
			try {
				img = ImageIO.read(new File(imgPath));
			}
			catch (Throwable ignored) {
				img = null;
			}
		}
		
		return img;
	}
		
	public static Image loadImage(File imgFile) {
		Image img = ensureLoaded(Toolkit.getDefaultToolkit().createImage(imgFile.getPath()));
		if (img == null || img.getWidth(null) < 0) {
			try {
				img = ImageIO.read(imgFile);
			}
			catch (Throwable ignored) {
				img = null;
			}
		}
		
		return img;
	}	
	
	public static Image loadImage(URL imgUrl) {
		Image img = ensureLoaded(Toolkit.getDefaultToolkit().createImage(imgUrl));
		if (img == null || img.getWidth(null) < 0) {
			try {
				img = ImageIO.read(imgUrl);
			}
			catch (Throwable ignored) {
				img = null;
			}
		}
		
		return img;
	}
	
	public static Image loadImageResource(Class imgClass, String imgResource) {
		// The resource is located through FileUtils.getResourceUrl with imgClass; a failed load
		// gives null.
		return loadImage(FileUtils.getResourceUrl(imgClass, imgResource));
	}	
	
	public static Icon loadIcon(Class iconClass, String iconResource) {
		Image img = loadImageResource(iconClass, iconResource);
		// No icon is built for an image that failed to load.
		return (img != null) ? new ImageIcon(img) : null;
	}		
	
	public static Image loadImage(byte[] data) {
		Image img = ensureLoaded(Toolkit.getDefaultToolkit().createImage(data));
		if (img == null || img.getWidth(null) < 0) {
			try {
				InputStream in = new ByteArrayInputStream(data);
				img = ImageIO.read(in);
				in.close();
			}
			catch (Throwable ignored) {
				img = null;
			}
		}
		
		return img;
	}	

	public static Dimension getImageSize(Image img) {
		Dimension sz;
		if (img != null) {
			int w = img.getWidth(null);
			// An unknown width triggers a wait and the height is read afterwards, though either
			// may stay -1 if loading failed.
			if (w < 0) {
				ensureLoaded(img);
				w = img.getWidth(null);
			}
			sz = new Dimension(w, img.getHeight(null));
		}
		else {
			sz = new Dimension(0, 0);
		}
		
		return sz;
	}	
	
	/**
	 * Ignores the incoming values of sz and only uses it to return the result. The larger source
	 * side is derived from the smaller one truncated to int, keeping the aspect ratio without
	 * exceeding the source. For 3 x 4.6, width 3 gives 3 * 4.6 / 3 = 4.6, which rounds to 5; that
	 * is above 4.6, so it is cut back to 4.
	 */
	public static Dimension fitSize(Dimension sz, float srcWidth, float srcHeight) {
		int targetWidth;
		int targetHeight;
		if (srcWidth < srcHeight) {
			targetWidth = (int)srcWidth;
			if (targetWidth > 0) {
				targetHeight = ArrayUtil.roundToInt(targetWidth * srcHeight / srcWidth);
				if (targetHeight > srcHeight) {
					targetHeight--;
				}
			}
			else {
				// When the smaller side is zero or less, both sides are simply truncated.
				targetHeight = (int)srcHeight;
			}
		}
		else {
			targetHeight = (int)srcHeight;
			if (targetHeight > 0) {
				targetWidth = ArrayUtil.roundToInt(targetHeight * srcWidth / srcHeight);
				if (targetWidth > srcWidth) {
					targetWidth--;
				}
			}
			else {
				targetWidth = (int)srcWidth;
			}
		}
		
		if (sz != null) {
			sz.width = targetWidth;
			sz.height = targetHeight;
		}
		else {
			sz = new Dimension(targetWidth, targetHeight);
		}
		
		return sz;
	}	
	
	/**
	 * The digest covers rendered pixels. The image is drawn on an ARGB buffer cleared to fully
	 * transparent white, rows bottom to top, pixels right to left, each int as 4 bytes lowest
	 * first. Changing any of this order changes every hash. A size of zero or less gives null.
	 */
	public static String hashImage(MessageDigest md, Image img) {
		if (md == null || img == null) {
			return null;
		}		
		int width = img.getWidth(null);
		// Waits for loading only when the width is not yet known; the height is read afterwards.
		if (width < 0) {
			ensureLoaded(img);
			width = img.getWidth(null);
		}
		int height = img.getHeight(null);
		if (width <= 0 || height <= 0) {
			return null;
		}
		BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		WritableRaster rast = b.getRaster();
		Graphics2D g = b.createGraphics();
		g.setBackground(new Color(0xffffff, true));
		g.clearRect(0, 0, width, height);
		g.drawImage(img, 0, 0, null);
		// One int row and one byte buffer are reused for every row; k restarts at 0 for each row.
		int[] row = new int[width];
		byte[] data = new byte[row.length * 4];
		for (int i = height; --i >= 0;) {
			// getDataElements fills row with the packed ARGB ints of line i.
			row = (int[])rast.getDataElements(0, i, row.length, 1, row);
			// pixels of a row are taken from right to left
			for (int n = row.length, k = 0; --n >= 0;) {
				int d = row[n];
				data[k++] = (byte)(d & 0xff);
				data[k++] = (byte)((d >> 8) & 0xff);
				data[k++] = (byte)((d >> 16) & 0xff);
				data[k++] = (byte)((d >> 24) & 0xff);
			}
			
			md.update(data);
		}
		
		// The hex string comes from ArrayUtil.toHex. digest() also resets md, and any data md held
		// before this call is part of the hash.
		return ArrayUtil.toHex(md.digest());
	}	

}
