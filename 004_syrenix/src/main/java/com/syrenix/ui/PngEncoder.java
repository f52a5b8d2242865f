package com.syrenix.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Encodes a Java image to a PNG file. Images with at most 256 colors are
 * encoded as a color mapped PNG.
 */
public final class PngEncoder {
	/** Alpha channel included. */
	public static final boolean ENCODE_ALPHA = true;

	/** No alpha channel info included. */
	public static final boolean NO_ALPHA = false;

	/** Each line not filtered. */
	public static final int FILTER_NONE = 0;

	/**
	 * Each pixel uses the difference between its pixel and the same pixel on
	 * the same line. For example: sub_x = x - (x-1).
	 */
	public static final int FILTER_SUB = 1;

	/**
	 * Each pixel uses the difference between its pixel and the same pixel on
	 * the line above. For example: up_x = x - (above x).
	 */
	public static final int FILTER_UP = 2;

	/** For internal PngEncoder use. */
	public static final int FILTER_LAST = 2;

	/** 8-byte signature. */
	private static final byte[] PNG_SIGNATURE =
		{ (byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D,
		  (byte) 0x0A, (byte) 0x1A, (byte) 0x0A };

	/** Encode alpha channel? */
	private boolean alpha = false;

	/** Filter type. */
	private int filterType = FILTER_NONE;

	/** Compression level: 0-9. */
	private int compressionLevel = 9;

	/**
	 * Rotate the image by 90 degrees. This is done by calling
	 * Graphics2D.rotate(-Math.PI/2) while drawing the image.
	 */
	private boolean rotated = false;

	/** The output stream we will write to. */
	private OutputStream out;

	/**
	 * reference to the last up filtered line. Its only used when filter type is
	 * FILTER_UP.
	 */
	private byte[] upFilterBuffer;
	
	/** 
	 * buffer which holds the current and last few bytes. Its only used when
	 * filter type is FILTER_SUB.
	 */
	private byte[] subFilterBuffer;


	/** Width and Height of image. */
	private int width, height;

	/** Bytes per pixel */
	private int bytesPerPixel;

	/** Transfer type of raster. */
	private int transferType;

	/** Used to calc CRC. */
	private CRC32 crc = new CRC32();


	/** Constructor. */
	public PngEncoder() {
		// configurable by setXXX methods
	}


	/**
	 * Set the alpha encoding on or off.
	 * 
	 * @param alpha
	 *        Boolean to turn encoding on or off.
	 */
	public void setAlpha(boolean alpha) {
		this.alpha = alpha;
	}

	/**
	 * Retrieve alpha encoding status.
	 * 
	 * @return Boolean for alpha encoding status.
	 */
	public boolean isAlpha() {
		return this.alpha;
	}

	/**
	 * Set the encoding filter type.
	 * 
	 * @param fl
	 *        Filter type (see FILTER_* constants).
	 */
	public void setFilter(int fl) {
		// Any value above FILTER_LAST falls back to FILTER_NONE, so the filter byte written at the
		// start of each scanline is always one the filter code handles.
		this.filterType = (fl <= FILTER_LAST ? fl : FILTER_NONE);
	}

	/**
	 * Retrive filter type.
	 * 
	 * @return Encoding filter type.
	 */
	public int getFilter() {
		return this.filterType;
	}

	/**
	 * Set compression level.
	 * 
	 * @param cl
	 *        Compression level, 0-9. 0=none, 1=fast, 9=best.
	 */
	public void setCompressionLevel(int cl) {
		// Values outside 0-9 are ignored and the previous level is kept, because Deflater accepts
		// only that range (or its default).
		if (cl >= 0 && cl <= 9) {
			this.compressionLevel = cl;
		}
	}

	/**
	 * Retrieve compression level.
	 * 
	 * @return Encoding compression level.
	 */
	public int getCompressionLevel() {
		return this.compressionLevel;
	}
	
	/**
	 * Set the rotated state of the image to be encoded. If its true, the image
	 * will be rotated by 90 degrees.
	 * 
	 * @param rotated
	 *        Whether to rotate the image by 90 degrees.
	 */
	public void setRotated(boolean rotated) { this.rotated = rotated; }

	/**
	 * Encodes an Image and returns the result as a byte array.
	 * 
	 * @param image
	 *        Image to encode.
	 * @return The resulting PNG file content as a byte array.
	 */
	public byte[] encodeToBytes(Image image) {
		// An IOException is swallowed, so the caller gets whatever was written before the failure.
		// A null or zero-width image gives an empty array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		try {
			encode(image, baos);
			baos.close();
		}
		catch (IOException e) {
			// ignored, whatever was written so far is returned
		}
		return baos.toByteArray();
	}

	/**
	 * Encodes an Image and sends the result to a file or output stream. If the
	 * image is null, nothing will be written to the output stream.
	 * 
	 * @param image
	 *        Image to encode.
	 * @param out
	 *        OutputStream to send data to.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	public void encode(Image image, OutputStream out) throws IOException {
		// check image
		if (image == null) {
			// A null image writes nothing, not even the PNG signature.
			return;
		}

		// convert from RGB image to indexed image if possible
		BufferedImage indexedImage = toIndexedImage(image);

		// The image has no usable size, so nothing is written.
		if (indexedImage == null) {
			return;
		}

		// save parameters
		this.out = out;

		// write PNG signature
		writeBytes(PNG_SIGNATURE, false);

		// write IHDR chunk
		writeHeader();

		// write IDAT chunk
		writeImageData(indexedImage);

		// write IEND chunk
		writeTrailer();

		// release objects
		this.out = null;
		// The filter buffers are dropped so that no scanline arrays stay referenced between calls.
		this.subFilterBuffer = null;
		this.upFilterBuffer = null;
	}


	/**
	 * Convert RGB image to indexed image if possible.
	 * 
	 * @param image
	 *        Image to convert.
	 * @return Indexed image if possible, the ARGB image if it has too many
	 *         colors, or null if the image has no valid size.
	 */
	private BufferedImage toIndexedImage(Image image) {
		// get image size
		this.width = image.getWidth(null);

		// getWidth returns -1 while the size is still unknown, so we wait for loading and ask
		// again.
		if (this.width < 0) {
			// the width is not yet available, so we wait for the image to be
			// loaded.
			ImageUtils.waitForImage(image);
			this.width = image.getWidth(null);
		}

		// A 90 degree rotation swaps the output dimensions. The output width is the source height
		// and the output height is the source width.
		if (this.rotated) {
			// swap width and height
			this.height = this.width;
			this.width = image.getHeight(null);
		}
		else {
			this.height = image.getHeight(null);
		}

		// A zero width or height produces no image and makes encode write nothing.
		if (this.width <= 0 || this.height <= 0) {
			return null;
		}

		// extract pixels into a BufferedImage with int pixels
		BufferedImage bufferedImage =
			new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		WritableRaster raster = bufferedImage.getRaster();
		transferType = raster.getTransferType();

		// calc bytes per pixel
		bytesPerPixel = alpha ? 4 : 3;

		// convert image to a raw ARGB image
		Graphics2D g = bufferedImage.createGraphics();

		// we must completely clear it first
		g.setBackground(new Color(0x00FFFFFF, true));
		// Clearing to transparent white leaves every pixel the drawn image does not cover with
		// alpha 0. The palette scan below counts such pixels as transparent.
		g.clearRect(0, 0, this.width, this.height);

		// see if we just copy the image to the BufferedImage directly or rotate
		// it by 90 deg.
		if (this.rotated) {
			// rotate(-PI/2) maps user (x, y) to device (y, -x). Drawing at x = -height therefore
			// lands the source in device x 0..width-1 and y 1..height. This is a counterclockwise
			// turn.
			g.rotate(-Math.PI / 2);

			// shift the image so that it lands inside the rotated area
			g.drawImage(image, -this.height, 0, null);
		}
		else {
			g.drawImage(image, 0, 0, null);
		}



		// build quantization color table
		int[] palette = new int[256]; // 24-bit RGB
		int paletteSize = 0;
		boolean transparent = false;

		// Unused slots hold a value above any 24-bit RGB. This keeps the whole 256-entry array
		// sorted, so binarySearch over all of it stays valid and its insertion point is never past
		// paletteSize.
		Arrays.fill(palette, Integer.MAX_VALUE);

		int[] lineBuffer = new int[this.width];

		for (int y = this.height; --y >= 0;) {
			lineBuffer = (int[]) raster.getDataElements(0, y, width, 1, lineBuffer);

			for (int x = this.width; --x >= 0;) {
				// The pixel equals its own RGB bits only when its alpha byte is 0. Every nonzero
				// alpha is treated as opaque, and that alpha is dropped in the indexed image.
				if (lineBuffer[x] == (lineBuffer[x] & 0x00FFFFFF)) {
					// fully transparent pixel
					if (!transparent) {
						// we can have only leave one color for
						// transparency
						if (paletteSize == 256) {
							// more than 256 colors
							return bufferedImage;
						}
						// Transparency takes one palette slot, so 256 opaque colors plus
						// transparency cannot be indexed and the ARGB image is returned instead.
						transparent = true;
					}
				}
				else {
					int rgb = Arrays.binarySearch(palette, lineBuffer[x] & 0x00FFFFFF);

					if (rgb < 0) {
						// The opaque colors plus the reserved transparent slot already fill all
						// 256 entries.
						if (paletteSize + (transparent ? 1 : 0) == 256) {
							// more than 256 colors
							return bufferedImage;
						}

						// binarySearch returned -(insertion point) - 1. This turns it back into
						// the insertion point.
						rgb = -(rgb + 1);

						if (rgb < paletteSize) {
							// The tail is shifted right by one so the palette stays sorted for the
							// next binarySearch.
							System.arraycopy(palette, rgb, palette, rgb + 1, paletteSize - rgb);
						}

						palette[rgb] = lineBuffer[x] & 0x00FFFFFF;
						paletteSize++;
					}
				}
			}
		}

		// create IndexColorModel
		paletteSize += transparent ? 1 : 0;
		byte[] r = new byte[paletteSize];
		byte[] g2 = new byte[paletteSize];
		byte[] b = new byte[paletteSize];

		// the transparent color, if any, takes index 0, the sorted palette
		// follows it
		for (int u = paletteSize; --u >= (transparent ? 1 : 0);) {
			// With transparency every color moves up one index. For example, 3 colors plus
			// transparency give paletteSize 4, u = 3..1 reads palette[2..0], and index 0 is filled
			// below.
			int rgb = palette[u - (transparent ? 1 : 0)];
			b[u] = (byte) (rgb & 0xFF);
			g2[u] = (byte) ((rgb >> 8) & 0xFF);
			r[u] = (byte) ((rgb >> 16) & 0xFF);
		}

		IndexColorModel cm;

		if (transparent) {
			// WHITE = transparent color
			r[0] = (byte) 0xFF;
			g2[0] = (byte) 0xFF;
			b[0] = (byte) 0xFF;

			// Index 0 is declared the transparent pixel. writePalette checks for exactly this
			// index before it writes tRNS.
			cm = new IndexColorModel(8, paletteSize, r, g2, b, 0);
		}
		else {
			cm = new IndexColorModel(8, paletteSize, r, g2, b);
		}

		// create indexed image
		BufferedImage indexedImage = new BufferedImage(this.width, this.height,
			BufferedImage.TYPE_BYTE_INDEXED, cm);
		WritableRaster iraster = indexedImage.getRaster();
		byte[] rgb = new byte[this.width];

		// convert each line to new index and copy to indexed image
		for (int y = this.height;  --y >= 0;) {
			lineBuffer = (int[]) raster.getDataElements(0, y, this.width, 1, lineBuffer);

			for (int i = this.width; --i >= 0;) {
				// Transparent pixels keep index 0. Without transparency this branch is never taken
				// for any pixel.
				int index = 0;

				if (lineBuffer[i] != (lineBuffer[i] & 0x00FFFFFF)) {
					int c = lineBuffer[i] & 0x00FFFFFF;
					// Every opaque color was inserted during the scan, so the search always hits.
					// Adding 1 skips the transparent entry at index 0.
					index = Arrays.binarySearch(palette, c) + (transparent ? 1 : 0);
				}

				rgb[i] = (byte) index;
			}

			// set each line of rgb to raster
			iraster.setDataElements(0, y, this.width, 1, rgb);
		}

		// store transferType for use below
		this.transferType = iraster.getTransferType();
		// bytesPerPixel == 1 is what tells writeHeader (color type 3) and writeImageData (PLTE
		// chunk, byte raster) that the image is indexed.
		this.bytesPerPixel = 1;

		// return the new indexed BufferedImage
		return indexedImage;
	}

	
	/**
	 * Writes the PNG IHDR chunk.
	 * 
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeHeader() throws IOException {
		// write IHDR chunk length (13 bytes)
		writeInt(13, false);

		// reset crc
		crc.reset();

		// write IHDR chunk type
		writeAscii("IHDR", true);

		// write width
		writeInt(this.width, true);

		// write height
		writeInt(this.height, true);

		// write bit depth
		writeByte(8, true);

		// write colorType
		if (bytesPerPixel != 1) {
			// These are PNG color types: 6 is RGBA, 2 is RGB and 3 is palette. The chunk CRC
			// covers the type and the data but not the length, which is why the length is written
			// with doCrc false.
			writeByte(alpha ? 6 : 2, true);
		}
		else {
			writeByte(3, true);
		}

		// write compression (deflate of zlib only)
		writeByte(0, true);

		// write filter method
		writeByte(0, true);

		// write interlace (none)
		writeByte(0, true);

		// write crc
		writeInt((int) crc.getValue(), false);
	}

	/**
	 * Writes the PNG IEND trailer chunk.
	 * 
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeTrailer() throws IOException {
		// write IEND chunk length (0 bytes)
		writeInt(0, false);

		// reset crc
		crc.reset();

		// write IEND chunk type
		writeAscii("IEND", true);

		// write crc
		writeInt((int) crc.getValue(), false);
	}

	/**
	 * Writes the PNG PLTE palette chunk.
	 * 
	 * @param cm
	 *        IndexedColorModel to build palette from.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writePalette(IndexColorModel cm) throws IOException {
		// PLTE holds 3 bytes per entry in index order, so an 8-color map gives a 24-byte chunk.
		int mapSize = cm.getMapSize();
        byte[] reds = new byte[mapSize];
        byte[] greens = new byte[mapSize];
        byte[] blues = new byte[mapSize];
        byte[] rgbs = new byte[mapSize * 3];
        cm.getReds(reds);
        cm.getGreens(greens);
        cm.getBlues(blues);
        for(int c = mapSize; --c >= 0;) {
            int c3 = 3 * c;
            rgbs[c3] = reds[c];
            rgbs[c3 + 1] = greens[c];
            rgbs[c3 + 2] = blues[c];
        }

		// write PLTE chunk length
		writeInt(rgbs.length, false);

		// reset crc
		crc.reset();

		// write PLTE chunk type
		writeAscii("PLTE", true);

		// write palette
		writeBytes(rgbs, true);

		// write crc
		writeInt((int) crc.getValue(), false);

		// The single tRNS byte gives index 0 alpha 0. PNG treats the entries it does not list as
		// opaque. The chunk is written only when alpha is enabled.
		if (alpha && cm.getTransparentPixel() == 0) {
			// write tRNS chunk length
			writeInt(1, false);

			// reset crc
			crc.reset();

			// write tRNS chunk type
			writeAscii("tRNS", true);

			// write tRNS chunk data (transparent color)
			writeByte(0, true);

			// write crc
			writeInt((int) crc.getValue(), false);
		}
	}


	/**
	 * Writes the PNG IDAT image data chunk.
	 * 
	 * @param bufferedImage
	 *        BufferedImage to encode.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeImageData(BufferedImage bufferedImage) throws IOException {
		WritableRaster raster = bufferedImage.getRaster();
		int yPos = 0, linesToWrite = this.height;

		// create deflater
		Deflater def = new Deflater(this.compressionLevel);

		// buffer where the deflated data is collected
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		// make the deflater write its output to the baos
		DeflaterOutputStream dos = new DeflaterOutputStream(baos, def);

		// if the image has alpha, we write it
		boolean writeAlpha = alpha;

		// PNG requires PLTE to come before IDAT, so it is written here before any image data.
		if (bytesPerPixel == 1) {
			// if we have an indexed image, we write a PLTE chunk
			writePalette((IndexColorModel) bufferedImage.getColorModel());

			// we do not write transparency
			writeAlpha = false;
		}

		// write all lines
		while (linesToWrite > 0) {
			// number of lines to write at once
			int linesGet = Math.max(1, Math.min(0x7FFF / (width * (bytesPerPixel + 1)), linesToWrite));

			// Each scanline takes one filter byte plus width * bytesPerPixel bytes. linesGet keeps
			// a batch under 0x7FFF bytes, but takes at least one line. For example, width 100 and 4
			// bytes per pixel give 32767 / 500 = 65 lines, and 65 * 400 + 65 = 26065 bytes.
			byte[] data = new byte[linesGet * width * bytesPerPixel + linesGet];

			// allocate reference- and sub-buffer
			if (this.filterType == FILTER_SUB) {
				// This ring holds recent unfiltered bytes for the sub filter. It is allocated
				// fresh for each batch.
				subFilterBuffer = new byte[16];
			}

			if (this.filterType == FILTER_UP && yPos == 0) {
				// This holds the previous scanline's unfiltered bytes. It starts as all zeros.
				upFilterBuffer = new byte[width * bytesPerPixel];
			}

			byte[] pixels = null;
			int[] ipixels = null;

			// get pixels from raster
			if (this.transferType == DataBuffer.TYPE_BYTE) {
				// The indexed raster yields one palette index byte per pixel.
				pixels = (byte[]) raster.getDataElements(0, yPos, width, linesGet, null);
			}
			else {
				// The TYPE_INT_ARGB raster yields one int per pixel, laid out as 0xAARRGGBB.
				ipixels = (int[]) raster.getDataElements(0, yPos, width, linesGet, null);
			}

			// loop pixels
			int inPos = 0, outPos = 0, scanStart = 1;
			for (int pixel = 0; pixel < width * linesGet; pixel++) {
				// each line starts with its filter type byte
				if (pixel % width == 0) {
					data[outPos++] = (byte) this.filterType;
					// scanStart points just past the filter byte, which is where the filters begin
					// work.
					scanStart = outPos;
				}

				if (bytesPerPixel == 1) {
					data[outPos++] = pixels[inPos++];
				}
				else if (transferType == DataBuffer.TYPE_BYTE) {
					// Three bytes are copied per pixel, plus the fourth when alpha is written.
					data[outPos++] = pixels[inPos++];
					data[outPos++] = pixels[inPos++];
					data[outPos++] = pixels[inPos++];

					if (writeAlpha) {
						data[outPos++] = pixels[inPos++];
					}
					else {
						// Without alpha the fourth input byte is skipped so inPos stays aligned
						// with the pixels.
						inPos++;
					}
				}
				else {
					// The ARGB int is split into R, G, B. Alpha goes last because PNG stores RGBA.
					data[outPos++] = (byte) ((ipixels[inPos] >> 16) & 0xFF);
					data[outPos++] = (byte) ((ipixels[inPos] >> 8) & 0xFF);
					data[outPos++] = (byte) (ipixels[inPos] & 0xFF);

					if (writeAlpha) {
						data[outPos++] = (byte) ((ipixels[inPos] >> 24) & 0xFF);
					}

					inPos++;
				}

				// apply filter after each line end
				if (pixel % width == width - 1) {
					if (this.filterType != FILTER_NONE) {
						if (this.filterType == FILTER_SUB) {
							// Filtering waits until the whole line is in data, because both
							// filters work in place over one complete scanline.
							applySubFilter(data, scanStart, width);
						}

						if (this.filterType == FILTER_UP) {
							applyUpFilter(data, scanStart, width);
						}
					}
				}
			}

			// write data on deflater
			dos.write(data, 0, outPos);

			// increase writing position
			yPos += linesGet;

			// When this reaches 0 the loop ends. All batches go into the same deflate stream.
			linesToWrite -= linesGet;
		}

		// close the deflater output stream
		dos.close();

		// write scanlines to PNG
		byte[] dat = baos.toByteArray();
		// All scanlines go into one IDAT chunk. The whole compressed stream is buffered because
		// the chunk length must be written before its data.
		int deflatedSize = dat.length;

		// write IDAT chunk length
		writeInt(deflatedSize, false);

		// reset crc
		crc.reset();

		// write IDAT chunk type
		writeAscii("IDAT", true);

		// write deflated scanlines
		writeBytes(dat, deflatedSize, true);

		// write crc
		writeInt((int) crc.getValue(), false);

		// release deflater objects
		def.finish();
		def.end();
	}

	/**
	 * Writes the PNG IDAT image data chunk, grabbing the pixels from the
	 * image.
	 * 
	 * @param img
	 *        Image to write.
	 * @throws IOException
	 *         If an I/O error occurs.
	 * @throws InterruptedException
	 *         If an error occurred grabbing pixels.
	 */
	private void writeImageDataFromImage(Image img) throws IOException, InterruptedException {
		// This variant reads pixels through a PixelGrabber instead of a raster and always writes
		// RGB or RGBA, never a palette.
		int linesToWrite = this.height;
		int yPos = 0;

		// calc bytesPerPixel
		bytesPerPixel = alpha ? 4 : 3;

		// create deflater
		Deflater def = new Deflater(this.compressionLevel);

		// buffer where the deflated data is collected
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		// make the deflater write its output to the baos
		DeflaterOutputStream dos = new DeflaterOutputStream(baos, def);

		while (linesToWrite > 0) {
			// number of lines to write at once
			int linesGet = Math.min(0x7FFF / (width * (bytesPerPixel + 1)), linesToWrite);

			// get pixels
			int[] pixels = new int[linesGet * width];
			// A scansize of width packs the lines back to back. The default RGB model delivers
			// 0xAARRGGBB ints.
			PixelGrabber pg = new PixelGrabber(img, 0, yPos, width, linesGet, pixels, 0, width);
			// This blocks until the requested rows have been delivered or the grab stops.
			pg.grabPixels();

			// check error on pixelgrabber
			if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
				// An aborted or failed grab surfaces as InterruptedException, so partial data is
				// never deflated.
				throw new InterruptedException("image fetch aborted or error");
			}

			byte[] data = new byte[linesGet * width * bytesPerPixel + linesGet];

			// allocate reference- and sub-buffer
			if (this.filterType == FILTER_SUB) {
				subFilterBuffer = new byte[16];
			}

			if (this.filterType == FILTER_UP) {
				upFilterBuffer = new byte[width * bytesPerPixel];
			}

			// loop pixels
			int outPos = 0;
			int scanStart = 1;
			for (int pixel = 0; pixel < width * linesGet; pixel++) {
				// each line starts with its filter type byte
				if (pixel % width == 0) {
					data[outPos++] = (byte) this.filterType;
					scanStart = outPos;
				}

				// R, G, B and optionally A
				data[outPos++] = (byte) ((pixels[pixel] >> 16) & 0xFF);
				data[outPos++] = (byte) ((pixels[pixel] >> 8) & 0xFF);
				data[outPos++] = (byte) (pixels[pixel] & 0xFF);

				if (alpha) {
					data[outPos++] = (byte) ((pixels[pixel] >> 24) & 0xFF);
				}

				// apply filter after each line end
				if (pixel % width == width - 1) {
					if (this.filterType != FILTER_NONE) {
						if (this.filterType == FILTER_SUB) {
							applySubFilter(data, scanStart, width);
						}

						if (this.filterType == FILTER_UP) {
							applyUpFilter(data, scanStart, width);
						}
					}
				}
			}

			// write data on deflater
			dos.write(data, 0, outPos);

			// increase writing position
			yPos += linesGet;

			linesToWrite -= linesGet;
		}

		// close the deflater output stream
		dos.close();

		// write scanlines to PNG
		byte[] dat = baos.toByteArray();
		int deflatedSize = dat.length;

		// write IDAT chunk length
		writeInt(deflatedSize, false);

		// reset crc
		crc.reset();

		// write IDAT chunk type
		writeAscii("IDAT", true);

		// write deflated scanlines
		writeBytes(dat, deflatedSize, true);

		// write crc
		writeInt((int) crc.getValue(), false);

		// release deflater objects
		def.finish();
	}

	/**
	 * Apply SUB filter. Each byte uses the difference between it and the same
	 * byte of the previous pixel on the same line. See "PNG 1.2 Specification
	 * Section 6.4"(http://www.w3.org/TR/PNG-Filters.html).
	 * 
	 * @param data
	 *        Scan line data to apply filter to.
	 * @param start
	 *        Position to begin filtering from.
	 * @param length
	 *        Number of pixels in line to filter.
	 */
	private void applySubFilter(byte[] data, int start, int length) {
		// The bytes of the first pixel are left unchanged.
		int i = start + bytesPerPixel;
		int j = start + length * bytesPerPixel;
		int k = bytesPerPixel;
		int q = 0;

		// store the first pixel's bytes so the next pixel subtracts them
		for (int p = 0; p < bytesPerPixel; p++) {
			subFilterBuffer[p] = data[start + p];
		}

		// loop the bytes after the first pixel of the line
		while (i < j) {
			// k stays bytesPerPixel slots ahead of q in a ring of 15. Each read through q
			// therefore sees the value stored bytesPerPixel iterations earlier. This works because
			// bytesPerPixel is at most 4.
			subFilterBuffer[k] = data[i];

			// store filtered
			data[i] = (byte) ((data[i] - subFilterBuffer[q]) % 256);
			// Both indices wrap at 15, so slot 15 of the 16-byte array is never used.
			k = (k + 1) % 15;
			q = (q + 1) % 15;
			i++;
		}
	}


	/**
	 * Apply Up filter. Each byte is subtracted by the same byte of the line
	 * above it. See "PNG 1.2 Specification Section 6.5"
	 * (http://www.w3.org/TR/PNG-Filters.html).
	 * 
	 * @param data
	 *        Scan line data to apply filter to.
	 * @param start
	 *        Position to begin filtering from.
	 * @param length
	 *        Number of pixels in line to filter.
	 */
	private void applyUpFilter(byte[] data, int start, int length) {
		// loop all byte
		for (int t = 0; t < length * bytesPerPixel; t++) {
			// The original byte is saved before it is overwritten, so the next line subtracts
			// unfiltered values. The byte cast already wraps the difference mod 256.
			byte b = data[start + t];

			// store filtered
			data[start + t] = (byte) ((data[start + t] - upFilterBuffer[t]) % 256);

			// store current for next above
			upFilterBuffer[t] = b;
		}
	}


	/**
	 * Writes a block of bytes to the output stream, optionally updating the
	 * CRC.
	 * 
	 * @param bytes
	 *        Bytes to write.
	 * @param length
	 *        Number of bytes to write from start of array.
	 * @param doCrc
	 *        Whether to calc CRC.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeBytes(byte[] bytes, int length, boolean doCrc) throws IOException {
		// The CRC covers exactly the bytes written.
		out.write(bytes, 0, length);

		if (doCrc) {
			crc.update(bytes, 0, length);
		}
	}

	/**
	 * Writes a block of bytes to the output stream, optionally updating the
	 * CRC.
	 * 
	 * @param bytes
	 *        Bytes to write.
	 * @param doCrc
	 *        Whether to calc CRC.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeBytes(byte[] bytes, boolean doCrc) throws IOException {
		out.write(bytes);

		if (doCrc) {
			crc.update(bytes);
		}
	}

	/**
	 * Writes a 2 byte short value to the output stream, optionally updating the
	 * CRC.
	 * 
	 * @param s
	 *        Value to write.
	 * @param doCrc
	 *        Whether to calc CRC.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeShort(int s, boolean doCrc) throws IOException {
		// Big-endian order, high byte first.
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((s >> 8) & 0xFF);
		bytes[1] = (byte) (s & 0xFF);
		out.write(bytes);

		if (doCrc) {
			crc.update(bytes);
		}
	}

	/**
	 * Writes a 4 byte integer value to the output stream, optionally updating
	 * the CRC.
	 * 
	 * @param i
	 *        Value to write.
	 * @param doCrc
	 *        Whether to calc CRC.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeInt(int i, boolean doCrc) throws IOException {
		// PNG stores integers big-endian. For example, 13 is written as 00 00 00 0D.
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((i >> 24) & 0xFF);
		bytes[1] = (byte) ((i >> 16) & 0xFF);
		bytes[2] = (byte) ((i >> 8) & 0xFF);
		bytes[3] = (byte) (i & 0xFF);
		out.write(bytes);

		if (doCrc) {
			crc.update(bytes);
		}
	}

	/**
	 * Writes a 1 byte value to the output stream, optionally updating the CRC.
	 * 
	 * @param b
	 *        Value to write.
	 * @param doCrc
	 *        Whether to calc CRC.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeByte(int b, boolean doCrc) throws IOException {
		// Only the low 8 bits are written and added to the CRC.
		out.write(b);

		if (doCrc) {
			crc.update(b);
		}
	}

	/**
	 * Writes a 4 character string (must have ASCII codes) to the output
	 * stream, optionally updating the CRC.
	 * 
	 * @param s
	 *        String to write.
	 * @param doCrc
	 *        Whether to calc CRC.
	 * @throws IOException
	 *         If an I/O error occurs.
	 */
	private void writeAscii(String s, boolean doCrc) throws IOException {
		// Chunk type names are plain ASCII, so they encode to one byte per character. That gives 4
		// bytes for a 4-letter type.
		byte[] bytes = s.getBytes();
		out.write(bytes);

		if (doCrc) {
			crc.update(bytes);
		}
	}
}
