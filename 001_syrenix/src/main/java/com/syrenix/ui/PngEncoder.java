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
* A PNG ( Portable Network Graphics ) Encoder.
*
*/
public final class PngEncoder
{
	// image parameters
	private boolean alpha = false;
	/**
	 * Encoded dimensions, set by reduceToPalette. When rotated they are the source height and
	 * width, swapped.
	 */
	private int width;
	private int height;
	/**
	 * transferType and bytesPerPixel describe the raster handed to writeImageData. A palette image
	 * uses TYPE_BYTE with 1 byte per pixel; the ARGB raster uses 3 or 4 output bytes per pixel.
	 */
	private int transferType;
	private int bytesPerPixel;
	
	// compression parameters
	private int filterType = FILTER_NONE;
	private int compressionLevel = Deflater.BEST_COMPRESSION;

	private boolean rotated = false;
	
	// encoder parameters
	private OutputStream out;
	/**
	 * Per-encode scratch state lives in fields, so one instance must not encode two images at the
	 * same time.
	 */
	private byte[] previousRow;
	private byte[] filterBuffer;
	private CRC32 crc = new CRC32();

	
	/**
	 * Whether to encode alpha when present.
	 */
	public static final boolean ALPHA_ENABLED = true;
	public static final boolean ALPHA_DISABLED = false;

	/**
	 * Disable filtering.
	 */
	public static final int FILTER_NONE = 0;

	/**
	 * Enable sub filtering.
	 */
	public static final int FILTER_SUB = 1;

	/**
	 * Enable up filtering.
	 */
	public static final int FILTER_UP = 2;
	public static final int FILTER_UP_DEFAULT = FILTER_UP;

	/**
	 * PNG file signature bytes.
	 */
	private static final byte[] PNG_SIGNATURE = {
		(byte)0x89,	// magic byte
		(byte)0x50,	// P
		(byte)0x4E,	// N
		(byte)0x47,	// G
		(byte)0x0D,	// carriage return
		(byte)0x0A,	// UNIX new-line
		(byte)0x1A,	// old EOF
		(byte)0x0A	// UNIX new-line
	};


	/**
	 * Construct new PNG encoder.
	 */
	public PngEncoder()
	{
		super();
	}


	/**
	 * Set whether to encode alpha when present.
	 */
	public void setAlpha(boolean alpha) {
		this.alpha = alpha;
	}
	
	public boolean isAlpha() {
		return this.alpha;
	}

	/**
	 * Set PNG filter type.
	 */
	public void setFilterType(int filterType) {
		// Values above FILTER_UP fall back to FILTER_NONE. The stored value is written as the PNG
		// filter-type byte of every row.
		this.filterType = filterType <= FILTER_UP ? filterType : FILTER_NONE;
	}
	
	public int getFilterType() {
		return this.filterType;
	}
	
	/**
	 * Set compression level.
	 *
	 * @param compressionLevel 0-9
	 */
	public void setCompressionLevel(int compressionLevel) {
		// Out-of-range levels are ignored and the current level is kept; 0 to 9 is the Deflater
		// range.
		if(compressionLevel >= 0 && compressionLevel <= 9) {
			this.compressionLevel = compressionLevel;
		}
	}
	
	public int getCompressionLevel() {
		return this.compressionLevel;
	}

	/**
	 * Set whether image should be encoded rotated 90 degrees
	 * counter-clockwise.
	 */
	public void setRotated(boolean rotated) {
		this.rotated = rotated;
	}

	/**
	 * Set whether the image is turned to fit its container: the writers pass true when the
	 * image fits the container clearly better with width and height swapped, and it is then
	 * encoded rotated (as {@link #setRotated}).
	 */
	public void setOptimize(boolean optimize) {
		setRotated(optimize);
	}

	/**
	 * Set whether the source's alpha channel is kept, as the output format asks (as
	 * {@link #setAlpha}).
	 */
	public void setSource(boolean keepAlpha) {
		setAlpha(keepAlpha);
	}


	/**
	 * Encode image as PNG and return byte array containing encoded image.
	 */
	public byte[] encodeToBytes(Image image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		// An IOException is swallowed, so a failure yields whatever bytes were written before it.
		// A null image or one with no usable width yields an empty array.
		try
		{
			encode(image, baos);
			baos.close();
		}
		catch(IOException e) {
			// Ignored
		}

		return baos.toByteArray();
	}

	/**
	 * Encode image as PNG to specified output stream.
	 */
	public void encode(Image image, OutputStream out) throws IOException {
		// Check if image is null
		if(image == null) return;

		// This also sets width, height, transferType and bytesPerPixel, which the header and data
		// writers read, so it must run first. A null result writes nothing at all.
		BufferedImage bufferedImage = reduceToPalette(image);
		if(bufferedImage == null)
			return;
	
		// Prepare encode
		this.out = out;

		// Write magic and such
		writeBytes(PNG_SIGNATURE, false);

		// Write header chunk
		writeHeader();

		// Write image data
		writeImageData(bufferedImage);

		// Write trailer chunk
		writeTrailer();

		// Reset encode
		this.out = null;
		// Per-image buffers are released between calls.
		this.filterBuffer = null;
		this.previousRow = null;
	}


	//
	// Private methods
	//

	/**
	 * Reduce number of colors in image to 256.
	 * Handles transparent colors.
	 *
	 * @return BufferedImage reduced to 256 colors, or the image painted
	 * into an ARGB buffer if it contains more than 256 colors excluding
	 * transparent ones, or null if the image size is invalid.
	 */
	private BufferedImage reduceToPalette(Image image) {
		// A negative width means the image is not loaded yet; wait for it and ask again.
		width = image.getWidth(null);
		if(width < 0) {
			ImageUtils.waitForImage(image);
			width = image.getWidth(null);
		}
		
		// Rotating by 90 degrees swaps the axes, so the encoded height is the source width.
		if(rotated) {
			height = width;
			width = image.getHeight(null);
		} else {
			height = image.getHeight(null);
		}

		if(width <= 0 || height <= 0)
			return null;
		
		// Paint image into buffered image
		BufferedImage bufferedImage = new BufferedImage(
			width, height, BufferedImage.TYPE_INT_ARGB);
		WritableRaster raster = bufferedImage.getRaster();	
		transferType = raster.getTransferType();
		// These values stand if the palette overflows and the ARGB image is returned as is.
		bytesPerPixel = alpha ? 4 : 3;

		Graphics2D g2d = bufferedImage.createGraphics();
		// The background is white with alpha 0, so areas the image does not cover come out
		// transparent.
		g2d.setBackground(new Color(0xFFFFFF, true));
		g2d.clearRect(0, 0, width, height);
		if(rotated) {
			// With a -90 degree rotation, user (x, y) maps to device (y, -x). Drawing at x =
			// -height therefore lands the source inside 0..width by 0..height.
			g2d.rotate(-0.5 * Math.PI);
			g2d.drawImage(image, -height, 0, null);
		} else {
			g2d.drawImage(image, 0, 0, null);
		}
		
		// Palette and colors buffer
		int[] usedColors = new int[256];
		int colorCount = 0;
		int transparentIndex = 0; // 1 when palette entry 0 is reserved for transparency
		
		// Fill pallette with max values which are > all possible RGB
		Arrays.fill(usedColors, 0x7FFFFFFF);
		
		// Grab image and reduce to 256 colors palette			
		int[] pixels = new int[width];
		// First pass. The 0x7FFFFFFF padding lets binarySearch run over all 256 slots while only
		// colorCount are filled. A pixel whose alpha is 0 equals its RGB part and counts as
		// transparent; any other alpha counts as opaque.
		for(int row = height; --row >= 0;) {
			// Grab pixels
			pixels = (int[])raster.getDataElements(
				0, row, width, 1, pixels);
			
			// Iterate through pixels
			for(int col = width; --col >= 0;) {
				// Get pixel
				int pixel = pixels[col];
				
				// Split to RGB and alpha
				int rgb = pixel & 0xFFFFFF;
				
				// Check if pixel is transparent
				if(pixel == rgb) {
					if(transparentIndex == 0) {
						if(colorCount == 256) {
							// Colors buffer full, can't add transparent color
							return bufferedImage;
						} else {
							transparentIndex = 1; // reserve palette entry 0
						}
					}
					
					continue;
				}
				
				// Search for the color in palette
				int ins = Arrays.binarySearch(usedColors, rgb);
				// A negative result is -(insertion point) - 1. The limit counts the reserved
				// transparent entry, so once transparency is seen at most 255 colors fit.
				if(ins < 0) {
					// Not found, check if new color will fit in the palette
					if((colorCount + transparentIndex) == 256) {
						// Palette is full, can't add new colors
						return bufferedImage;
					} else {
						// Palette has room left
						ins = -(ins + 1);
						// Shift the tail right to keep the array sorted; the slot overwritten at
						// colorCount is still padding. Example: inserting 20 into [10, 30, pad] at
						// index 1 gives [10, 20, 30].
						if(ins < colorCount) {
							System.arraycopy(usedColors, ins,
								usedColors, ins + 1, colorCount - ins);
						}
						usedColors[ins] = rgb;
						colorCount++;
					}
				}
			}
		}
		
		// Reduced to palette
		int palSize = colorCount + transparentIndex;
		
		// Allocate memory for red, green and blue palettes
		byte[] r = new byte[palSize];
		byte[] g = new byte[palSize];
		byte[] b = new byte[palSize];
		
		// Fill the palette with actual colors
		for(int index = palSize; --index >= transparentIndex;)
		{
			// Palette entries start at transparentIndex, so with transparency, color k of
			// usedColors lands at index k + 1.
			int rgb = usedColors[index - transparentIndex];
			b[index] = (byte)(rgb & 0xFF);
			g[index] = (byte)((rgb >> 8) & 0xFF);
			r[index] = (byte)((rgb >> 16) & 0xFF);
		}
		
		IndexColorModel colorModel;
		// Entry 0 is painted white, the same color as the cleared background.
		if(transparentIndex > 0) {
			// Make first color transparent
			b[0] = (byte)255;
			g[0] = (byte)255;
			r[0] = (byte)255;
			
			// The last argument marks entry 0 as the transparent pixel, which writePalette checks
			// before writing tRNS.
			colorModel = new IndexColorModel(
				8, palSize, r, g, b, 0);
		} else {
			// Create non-transparent color model
			colorModel = new IndexColorModel(
				8, palSize, r, g, b);
		}
		
		// Create buffered image
		BufferedImage result = new BufferedImage(
			width, height, BufferedImage.TYPE_BYTE_INDEXED, colorModel);
		WritableRaster resultRaster = result.getRaster();
		// Second pass: map each pixel to its palette index. Every opaque color was inserted in the
		// first pass, so binarySearch always finds it, and transparent pixels become index 0. The
		// byte cast keeps the low 8 bits, so index 255 is stored as -1.
		byte[] rowBytes = new byte[width];
		
		// Fill image
		for(int row = height; --row >= 0;) {
			// Grab pixels
			pixels = (int[])raster.getDataElements(
				0, row, width, 1, pixels);
			
			// Iterate through pixels
			for(int col = width; --col >= 0;) {
				// Get pixel
				int pixel = pixels[col];
				
				// Split to RGB and alpha
				int rgb = pixel & 0xFFFFFF;
				
				// Set pixel
				rowBytes[col] = pixel == rgb ? (byte)0 : (byte)
					(Arrays.binarySearch(usedColors, rgb) + transparentIndex);
			}
			
			// Set palette row
			resultRaster.setDataElements(0, row, width, 1, rowBytes);
		}
	
		// These values route writeHeader to color type 3 and writeImageData to the palette path.
		this.transferType = resultRaster.getTransferType();
		this.bytesPerPixel = 1;
		
		return result;
	}
	
	/**
	 * Write PNG file header.
	 */
	private void writeHeader() throws IOException {
		// Image header
		writeInt(13, false);
		// IHDR data is 13 bytes: width 4, height 4, then bit depth, color type, compression,
		// filter and interlace at one byte each. The CRC covers type and data but not the length,
		// hence the reset after the length.
		crc.reset();
		writeAscii("IHDR", true);
		writeInt(width, true);
		writeInt(height, true);
		writeByte(8, true);
		// PNG color type 3 is indexed, 6 is RGB with alpha, and 2 is RGB.
		if(bytesPerPixel != 1) {
			writeByte(alpha ? 6 : 2, true);
		} else {
			writeByte(3, true);
		}
		writeByte(0, true); // Compression, deflate
		writeByte(0, true); // Filter, adaptive
		writeByte(0, true); // Interlace, none
		// The CRC fits in 32 bits; the int cast keeps the same bit pattern for writeInt.
		writeInt((int)crc.getValue(), false);	
	}

	/**
	 * Write PNG file trailer.
	 */
	private void writeTrailer() throws IOException {
		// IEND
		writeInt(0, false);
		// IEND has an empty body, so its CRC covers only the type name.
		crc.reset();
		writeAscii("IEND", true);

		// CRC value
		writeInt((int)crc.getValue(), false);	
	}


	/**
	 * Write pallette.
	 *
	 * @param colorModel pallette
	 */
	private void writePalette(IndexColorModel colorModel) throws IOException
	{
		// PLTE holds 3 bytes per entry in R, G, B order; for example, 5 entries give a 15-byte
		// body.
		int mapSize = colorModel.getMapSize();
		byte[] r = new byte[mapSize];
		byte[] g = new byte[mapSize];
		byte[] b = new byte[mapSize];
		byte[] p = new byte[mapSize * 3];

		colorModel.getReds(r);
		colorModel.getGreens(g);
		colorModel.getBlues(b);

		for(int i = mapSize; --i >= 0;)
		{
			int index = i * 3;
			p[index] = r[i];
			p[index + 1] = g[i];
			p[index + 2] = b[i];
		}

		writeInt(p.length, false);
		crc.reset();
		writeAscii("PLTE", true);
		writeBytes(p, true);
		writeInt((int)crc.getValue(), false);

		// check if pallette has transparency
		if(alpha) {
			// A one-byte tRNS gives entry 0 alpha 0, and entries past its end stay opaque. It is
			// only written when alpha output is on; otherwise transparent pixels show as the white
			// entry 0.
			if(colorModel.getTransparentPixel() == 0) {
				writeInt(1, false);
				crc.reset();
				writeAscii("tRNS", true);
				writeByte(0, true);
				writeInt((int)crc.getValue(), false);
			}
		}
	}


	/**
	 * Write image data.
	 *
	 * @param image image
	 */
	private void writeImageData(BufferedImage image) throws IOException {
		int rowsLeft = height; // number of rows remaining to write
		int startRow = 0; // starting row to process this time through
		int nRows; // number of rows to filter at one time
		byte[] idatData; // buffer for compressed image data
		int idatPos; // offset into compressed image buffer

		WritableRaster raster = image.getRaster();

		// Create deflater
		Deflater deflater = new Deflater(compressionLevel);

		// Create temporary output stream for IDAT data
		// (we need to know its length first before writing)
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		// Create deflater output stream
		DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);
	
		// Palette images carry transparency in tRNS, so no alpha bytes are written per pixel.
		boolean hasAlpha = alpha;
		
		if(bytesPerPixel == 1) {
			// PLTE must come before IDAT.
			writePalette((IndexColorModel)image.getColorModel());
			hasAlpha = false;
		}

		// The previous row persists across stripes; the first row is compared to zeros
		if(filterType == FILTER_UP) {
			// This is allocated once per image, not per stripe. The first row is filtered against
			// zeros, and each later row, even across stripes, against the row before it.
			previousRow = new byte[width * bytesPerPixel];
		}
	
		// Stripes keep each dataBuf near 32 KB. Width 100 at 3 bytes per pixel gives 32767 / 400 =
		// 81 rows and a buffer of 100*81*3 + 81 = 24381 bytes; the extra byte per row is the
		// filter type.
		while(rowsLeft > 0)
		{
			// We use max 32K buffers for filtering and compression
			nRows = Math.max(1, Math.min(32767 / (width * (bytesPerPixel + 1)), rowsLeft));

			// Allocate buffer for row data
			int bufSize = width * nRows * bytesPerPixel + nRows;
			byte[] dataBuf = new byte[bufSize];

			// Allocate filter buffers
			if(filterType == FILTER_SUB) {
				filterBuffer = new byte[16];
			}
			
			byte[] bytes = null;
			int[] pixels = null;
			
			// Grab pixels
			if(transferType == DataBuffer.TYPE_BYTE) {
				// One call fetches all nRows rows: width*nRows bytes for the indexed raster, or
				// width*nRows packed ARGB ints otherwise.
				bytes = (byte[])raster.getDataElements(
					0, startRow, width, nRows, bytes);
			} else {
				pixels = (int[])raster.getDataElements(
					0, startRow, width, nRows, pixels);
			}
			
			// Init buffer indices
			int dataBufPos = 0;
			int pos = 0, rowPos = 1;

			for(int i = 0; i < width * nRows; i++)
			{
				// Every row begins with its filter-type byte. rowPos marks the row's first pixel
				// byte, where the filters start.
				if((i % width) == 0) {
					dataBuf[dataBufPos++] = (byte)filterType;
					rowPos = dataBufPos;
				}

				// 1. Octet
				if(bytesPerPixel == 1) {
					dataBuf[dataBufPos++] = bytes[pos++];
				} else if(transferType == DataBuffer.TYPE_BYTE) {
					// In a byte raster with 4 samples per pixel, the fourth sample is copied only
					// when alpha is encoded.
					dataBuf[dataBufPos++] = bytes[pos++];  // red
					dataBuf[dataBufPos++] = bytes[pos++];  // green
					dataBuf[dataBufPos++] = bytes[pos++];  // blue
					if(hasAlpha) {
						dataBuf[dataBufPos++] = bytes[pos++];  // alpha
					} else {
						pos++;
					}
				} else {
					// pixels are packed ARGB ints
					dataBuf[dataBufPos++] = (byte)((pixels[pos] >> 16) & 0xFF); // red
					dataBuf[dataBufPos++] = (byte)((pixels[pos] >> 8) & 0xFF); // green
					dataBuf[dataBufPos++] = (byte)(pixels[pos] & 0xFF); // blue
					if(hasAlpha)
						dataBuf[dataBufPos++] = (byte)((pixels[pos] >> 24) & 0xFF); // alpha
					pos++;
				}
				
				// Check for end of row
				if((i % width) == (width - 1)) {
					// Filters run only once the whole row is in dataBuf.
					if(filterType != FILTER_NONE)
					{
						// apply filter
						if(filterType == FILTER_SUB) {
							applySubFilter(dataBuf, rowPos, width);
						}
						if(filterType == FILTER_UP) {
							applyUpFilter(dataBuf, rowPos, width);
						}
					}
				}
			}

			// Write data to deflater
			dos.write(dataBuf, 0, dataBufPos);

			// Update number of rows remaining to write
			rowsLeft -= nRows;

			// Increment starting row
			startRow += nRows;
		}
		
		// Finish deflater
		dos.close();

		// Extract compressed image data
		idatData = baos.toByteArray();
		idatPos = idatData.length;

		// IDAT
		writeInt(idatPos, false);
		crc.reset();
		writeAscii("IDAT", true);
		// Only idatPos bytes are written and added to the CRC.
		writeBytesWithLength(idatData, idatPos, true);
		writeInt((int)crc.getValue(), false);

		deflater.finish();
		deflater.end();
	}


	/**
	 * Write image data.
	 *
	 * @param image image
	 */
	private void writeImageDataFromImage(Image image) throws IOException
	,InterruptedException
	{
		// This follows the same layout as writeImageData but pulls pixels from an AWT Image
		// through PixelGrabber, always as RGB or RGBA with no palette.
		int rowsLeft = height; // number of rows remaining to write
		int startRow = 0; // starting row to process this time through
		int nRows; // number of rows to filter at one time
		int[] pixels; // buffer for 32 bpp pixels
		byte[] idatData; // buffer for compressed image data
		int idatPos; // offset into compressed image buffer

		if(alpha) {
			bytesPerPixel = 4;
		} else {
			bytesPerPixel = 3;
		}
	
		// Create deflater
		Deflater deflater = new Deflater(compressionLevel);

		// Create temporary output stream for IDAT data
		// (we need to know its length first before writing)
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		// Create deflater output stream
		DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);

		// The previous row persists across stripes; the first row is compared to zeros
		if(filterType == FILTER_UP)
		{
			previousRow = new byte[width * bytesPerPixel];
		}
	
		while(rowsLeft > 0)
		{
			// make a stripe
			// nRows = min(32K / rowElements, rowsLeft)
			// rowElements = width * (bytesPerPixel + 1)
			// The number 1 is for the filter byte
			nRows = Math.min(32767 / (width * (bytesPerPixel + 1)), rowsLeft);

			// Grab pixels
			pixels = new int[width * nRows];
			PixelGrabber grabber = new PixelGrabber(image, 0, startRow, width, nRows, pixels, 0, width);
			// grabPixels blocks until the stripe is delivered. ABORT in the status means the fetch
			// failed.
			grabber.grabPixels();

			if((grabber.getStatus() & ImageObserver.ABORT) != 0)
				throw new InterruptedException("image fetch aborted or error");
		
			// Allocate buffer for row data
			int bufSize = width * nRows * bytesPerPixel + nRows;
			byte[] dataBuf = new byte[bufSize];

			// Allocate filter buffers
			if(filterType == FILTER_SUB) {
				filterBuffer = new byte[16];
			}
			
			// Init buffer indices
			int dataBufPos = 0;
			int pos = 0, rowPos = 1;

			for(int i = 0; i < width * nRows; i++)
			{
				if((i % width) == 0) {
					dataBuf[dataBufPos++] = (byte)filterType;
					rowPos = dataBufPos;
				}

				dataBuf[dataBufPos++] = (byte)((pixels[pos] >> 16) & 0xFF); // red
				dataBuf[dataBufPos++] = (byte)((pixels[pos] >> 8) & 0xFF); // green
				dataBuf[dataBufPos++] = (byte)(pixels[pos] & 0xFF); // blue
				if(alpha)
					dataBuf[dataBufPos++] = (byte)((pixels[pos] >> 24) & 0xFF); // alpha
				pos++;
				
				// Check for end of row
				if((i % width) == (width - 1)) {
					if(filterType != FILTER_NONE)
					{
						// apply filter
						if(filterType == FILTER_SUB) {
							applySubFilter(dataBuf, rowPos, width);
						}
						if(filterType == FILTER_UP) {
							applyUpFilter(dataBuf, rowPos, width);
						}
					}
				}
			}

			// Write data to deflater
			dos.write(dataBuf, 0, dataBufPos);

			// Update number of rows remaining to write
			rowsLeft -= nRows;

			// Increment starting row
			startRow += nRows;
		}
		
		// Finish deflater
		dos.close();

		// Extract compressed image data
		idatData = baos.toByteArray();
		idatPos = idatData.length;

		// IDAT
		writeInt(idatPos, false);
		crc.reset();
		writeAscii("IDAT", true);
		writeBytesWithLength(idatData, idatPos, true);
		writeInt((int)crc.getValue(), false);

		deflater.finish();
	}


	/**
	 * Apply sub filter on row.
	 *
	 * @param row input and output row
	 * @param pos position of row on buffer
	 * @param nPixels number of pixels in row
	 */
	private void applySubFilter(byte[] row, int pos, int nPixels) {
		// Filtering is in place, so original bytes are kept in filterBuffer. x2 trails x1 by
		// bytesPerPixel and so holds the unfiltered byte one pixel to the left. The first pixel is
		// left as is, since its left neighbor counts as zero. Example with 3 bytes per pixel: red
		// values 10, 25 become 10, 15.
		int col = pos + bytesPerPixel;
		int rowEnd = pos + nPixels * bytesPerPixel;
		int x1 = bytesPerPixel;
		int x2 = 0;
		// Seed the ring buffer with the unfiltered first pixel of the row
		for(int i = 0; i < bytesPerPixel; i++) {
			filterBuffer[i] = row[pos + i];
		}
		for(int i = col; i < rowEnd; i++) {
			filterBuffer[x1] = row[i];
			// The byte cast wraps the difference modulo 256, as PNG filters expect; for example, 5
			// - 250 stores 11.
			row[i] = (byte)((row[i] - filterBuffer[x2]) % 256);
			x1 = (x1 + 1) % 15;
			x2 = (x2 + 1) % 15;
		}
	}

	/**
	 * Apply up filter on row.
	 *
	 * @param row input and output row
	 * @param pos position of row on buffer
	 * @param nPixels number of pixels in row
	 */
	private void applyUpFilter(byte[] row, int pos, int nPixels) {
		int prev;
		int size = nPixels * bytesPerPixel;
		for(int i = 0; i < size; i++) {
			// Save the unfiltered byte before overwriting it; the next row must subtract original
			// values, not filtered ones.
			prev = row[pos + i];
			row[pos + i] = (byte)((row[pos + i] - previousRow[i]) % 256);
			previousRow[i] = (byte)prev;
		}
	}


	/**
	 * Write bytes to output stream.
	 */
	private void writeBytesWithLength(
		byte[] b,
		int len,
		boolean computeCRC) throws IOException {
		out.write(b, 0, len);
		if(computeCRC)
			crc.update(b, 0, len);
	}

	/**
	 * Write bytes to output stream.
	 */
	private void writeBytes(
		byte[] b,
		boolean computeCRC) throws IOException {
		out.write(b);
		if(computeCRC)
			crc.update(b);
	}

	/**
	 * Write short to output stream.
	 */
	private void writeShort(
		int s,
		boolean computeCRC) throws IOException {
		byte[] b = {
			(byte)((s >> 8) & 0xFF), (byte)(s & 0xFF)
		};
		out.write(b);
		if(computeCRC)
			crc.update(b);
	}

	/**
	 * Write int to output stream.
	 */
	private void writeInt(
		int i,
		boolean computeCRC) throws IOException {
		// Big-endian, as PNG requires for lengths, dimensions and CRCs.
		byte[] b = {
			(byte)((i >> 24) & 0xFF), (byte)((i >> 16) & 0xFF),
			(byte)((i >> 8) & 0xFF), (byte)(i & 0xFF)
		};
		out.write(b);
		if(computeCRC)
			crc.update(b);
	}

	/**
	 * Write byte to stream.
	 */
	private void writeByte(
		int s,
		boolean computeCRC) throws IOException
	{
		out.write(s);
		if(computeCRC)
			crc.update(s);
	}

	/**
	 * Write string bytes to output stream.
	 */
	private void writeAscii(
		String s,
		boolean computeCRC) throws IOException
	{
		// Used only for four-letter chunk type names.
		byte[] bytes = s.getBytes();
		out.write(bytes);
		if(computeCRC)
			crc.update(bytes);
	}
}
