/*
 * Base writer for one output format. It keeps the output file, base directory and working
 * directory, and opens the output stream on demand. It exports element images, icons, stored
 * images, URL images and binary images, either as files in the working directory or as
 * temporary-file stream sources. Results are cached in maps on the shared GenerationContext, so
 * each image is written at most once per directory or per key. It also assigns order numbers and
 * unique display names to ordered items, and queues image nodes while deferring. prepareElement
 * sets the section whose scope the export methods write into, so it must run before them.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DataModel;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ImageOutputFormat;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.api.util.Binary;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.PageDefinition;
import com.syrenix.element.Size;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.TemplateManager;
import com.syrenix.engine.ValueComparingMap;
import com.syrenix.html.table.HtmlDocumentReader;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * @exclude Base class of output format writers.
 *          <ul>
 *          <li>output file and directory handling,
 *          <li>element image export,
 *          <li>naming of ordered items.
 *          </ul>
 */

public class ElementImageWriter implements Comparator {
	/**
	 * saveElementIcon and generateElementIconFile compare keys with ==, so callers must pass these
	 * constants; any other string, even "icon_b" built at runtime, takes the small-icon branch.
	 */
	static final String bigIconKey = "icon_b", smallIconKey = "icon_s";
	protected TemplateManager project;
	TemplateGenerator element;
	protected TemplateGenerator section;
	protected GenerationContext generator;
	protected OutputFormatBase format;
	/**
	 * fileExtension is a dot plus the lowercased format name, so a format named "Html" gives
	 * ".html". suffix is empty for image formats and equals fileExtension otherwise.
	 */
	String fileExtension, suffix;
	private String baseName = StringUtils.EMPTY, baseDir, workDir;
	/**
	 * Set once makeFileName has created workDir; cleared whenever the working directory changes so
	 * the next file name creates the new directory first.
	 */
	private boolean dirCreated;
	private File outputFile = null;
	/**
	 * True only when openOutputStream created the stream itself, not when one was handed in
	 * through setOutputStream.
	 */
	boolean streamOpened = false;
	private URL outputUrl = null;
	private OutputStream outputStream = null;
	protected Namespace part = null;
	private File blankFile;
	public boolean deferring;
	HtmlDocumentReader deferredQueue;
	boolean hasDeferred;

	/**
	 * Keyed by item label plus item name. Sequence numbers start above the reserved orders: 0 for
	 * kind 0 and 10 for kind 1, which go to primary items of the element's own template.
	 */
	private HashMap usedNames = new HashMap();
	private int nextSeq = 1, nextAltSeq = 11;

	public ElementImageWriter(TemplateGenerator element) {
		this.project = element.context;
		this.element = element;
		this.generator = element.getSession();
		format = element.outputFormat;
		fileExtension = new StringBuffer().append('.').append(format.getName().toLowerCase()).toString();
		suffix = format instanceof ImageOutputFormat ? StringUtils.EMPTY : fileExtension;
		baseDir = FileUtils.withTrailingSeparator(null);
	}

	/**
	 * Returns the path, naming and section state to the defaults. Both directories get the same
	 * value the constructor gives baseDir.
	 */
	protected void reset() {
		setSection((TemplateGenerator) null);
		part = null;
		baseName = StringUtils.EMPTY;
		workDir = baseDir = FileUtils.withTrailingSeparator(null);
		outputFile = null;
		outputUrl = null;
		streamOpened = false;
		outputStream = null;
		resetNameState();
	}

	protected void setSection(TemplateGenerator section) {
		this.section = section;
	}

	public boolean isFlagged() {
		return element.isTopLevel();
	}

	public OutputFormat getFormat() {
		return format;
	}

	public GenerationContext getGenerator() {
		return generator;
	}

	/**
	 * The parent directory becomes both baseDir and workDir, and the name loses its last
	 * extension. For example, "/out/report.v2.html" gives "/out/" and "report.v2". A file with no
	 * parent keeps the current directories. A null file only clears the cached file, so
	 * getOutputFile rebuilds it from baseDir, baseName and fileExtension.
	 */
	final void setOutputFile(File file) {
		if (file != null) {
			File path = file.getParentFile();
			if (path != null) {
				baseDir = FileUtils.withTrailingSeparator(path.getAbsolutePath());
				workDir = baseDir;
				dirCreated = false;
			}
			baseName = file.getName();
			int k = baseName.lastIndexOf('.');
			if (k >= 0)
				baseName = baseName.substring(0, k);
		}
		outputFile = file;
	}

	/**
	 * Built lazily and cached until setOutputFile or reset replaces it.
	 */
	final File getOutputFile() {
		if (outputFile == null)
			outputFile = new File(new StringBuffer().append(baseDir).append(baseName).append(fileExtension).toString());
		return outputFile;
	}

	final String getOutputPath() {
		return getOutputFile().getAbsolutePath();
	}

	final String getOutputName() {
		return getOutputFile().getName();
	}

	/**
	 * On MalformedURLException this returns null and leaves the cache empty, so the next call
	 * tries again.
	 */
	public final URL getOutputUrl() {
		if (outputUrl == null)
			try {
				outputUrl = getOutputFile().toURL();
			} catch (MalformedURLException e) {
			}
		return outputUrl;
	}

	public final String getBaseDir() {
		return baseDir;
	}

	final String getBaseName() {
		return baseName;
	}

	final void setWorkDir(String dir) {
		workDir = FileUtils.withTrailingSeparator(dir);
		dirCreated = false;
	}

	final String getWorkDir() {
		return workDir;
	}

	/**
	 * Creates workDir on the first call after a directory change (the mkdirs result is not
	 * checked). It then lets the generator pick a name unique within workDir. Callers use the
	 * returned string directly as a file path.
	 */
	final String makeFileName(String name, String extension) {
		if (!dirCreated) {
			File dir = new File(workDir);
			if (!dir.exists())
				dir.mkdirs();
			dirCreated = true;
		}
		return generator.uniqueFileName(workDir, name, extension, true);
	}

	final void setOutputStream(OutputStream os) {
		outputStream = os;
	}

	final OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * Reuses an existing stream, including one set from outside. Otherwise it creates parent
	 * directories and opens the output file.
	 */
	final OutputStream openOutputStream() throws IOException {
		if (outputStream == null) {
			File file = getOutputFile();
			FileUtils.mkParentDirs(file);
			outputStream = new FileOutputStream(file);
			streamOpened = true;
		}
		return outputStream;
	}

	public final Namespace getPart() {
		return part;
	}

	/**
	 * The first call for a part gets the namespace for the output path and template. It then adds
	 * ids from the global setting, from gen's data model, and from every ancestor up the parent
	 * chain: ancestors' data models of type 1, and the search indexes (setting type 1) of
	 * ancestors with loadStatus 3. Later calls only add the template and gen's own ids. Finally it
	 * names matching items, runs the init expression and makes gen the current section.
	 */
	final void prepareElement(TemplateGenerator gen) throws GeneratorException {
		SyrenixTemplate tpl = gen.template;
		DataModel ds = gen.dsmFactory;
		if (part == null) {
			part = generator.getNamespace(getOutputPath(), tpl);
			if (project.getGlobalSettingType() == 1)
				part.addId(1362957253);
			if (ds.getType() == 1)
				part.addId(ds.getId());
			TemplateGenerator g = gen;
			do {
				if (g.dsmFactory != ds && g.dsmFactory.getType() == 1)
					part.addId(g.dsmFactory.getId());
				if (g.loadStatus == 3) {
					int[] indexes = g.template.getSearchIndexes();
					for (int i = indexes.length; --i >= 0;) {
						int index = indexes[i];
						if (project.getSettingType(index) == 1)
							part.addId(index);
					}
				}
			} while ((g = g.parent) != null);
		} else {
			generator.addNamespaceEntry(part, tpl);
			if (ds != element.dsmFactory && ds.getType() == 1)
				part.addId(ds.getId());
			if (gen.loadStatus == 3) {
				int[] indexes = tpl.getSearchIndexes();
				for (int i = indexes.length; --i >= 0;) {
					int index = indexes[i];
					if (project.getSettingType(index) == 1)
						part.addId(index);
				}
			}
		}
		// k takes 1 then 0, so both variable maps are scanned, index 1 first. Only items whose
		// label equals the template's file path are named.
		for (int k = 2; --k >= 0;) {
			for (Iterator _i = gen.variableMaps[k].values().iterator(); _i.hasNext();) {
				OrderedItem item = (OrderedItem) _i.next();
				if (item.label.equals(tpl.getFilePath()))
					assignName(tpl, item);
			}
		}
		gen.runInitExpression();
		this.setSection(gen);
	}

	/**
	 * Requires a current section. An outputType of 1 returns to its parent; any other type clears
	 * the section.
	 */
	final void restoreSection() {
		setSection(section.outputType == 1 ? section.parent : null);
	}

	/**
	 * Relative paths are returned unchanged; absolute paths are made relative to baseDir.
	 */
	public final String resolvePath(String path) {
		if (!(new File(path).isAbsolute()))
			return path;
		return FileUtils.relativePath(baseDir, path);
	}

	/**
	 * The current part is compared by identity and gives an empty path; other parts give their
	 * name resolved against baseDir.
	 */
	public final String getPartPath(Namespace part) {
		return part != getPart() ? resolvePath(part.name) : StringUtils.EMPTY;
	}

	/**
	 * Matching is case-sensitive, and any other name gives an empty extension.
	 */
	private String mapFormatExtension(String format) {
		String extension = StringUtils.EMPTY;
		if ("GIF".equals(format))
			extension = ".gif";
		else if ("PNG".equals(format))
			extension = ".png";
		else if ("WMF".equals(format))
			extension = ".wmf";
		else if ("EMF".equals(format))
			extension = ".emf";
		return extension;
	}

	// Scale factor that fits w x h into maxw x maxh.
	private float computeScale(float w, float h, float maxw, float maxh) {
		// Non-positive sizes give 1. Example: 200x100 into 100x100 narrows to 100x50, giving
		// 100/200 = 0.5. 50x200 into 100x100 shrinks to 25x100, giving 25/50 = 0.5.
		if (w <= 0.0f || h <= 0.0f)
			return 1.0f;
		float sw = w;
		if (w > maxw) {
			h = maxw * h / w;
			w = maxw;
		}
		if (h > maxh) {
			w = maxh * w / h;
			h = maxh;
		}
		return w / sw;
	}

	/**
	 * A null image writes nothing. Without prop no smoothing is used. With prop, a negative width
	 * means the image is still loading, so it waits before measuring. Sizes are converted to units
	 * of the current section's scope, which must therefore be set.
	 */
	private void writeImage(OutputStream os, Image image, Size prop) throws IOException {
		if (image == null)
			return;
		boolean smooth = false;
		if (prop != null) {
			float sw, sh;
			int width = image.getWidth(null), height;
			if (width < 0) {
				ImageUtils.waitForImage(image);
				width = image.getWidth(null);
			}
			height = image.getHeight(null);
			MeasureUnit scope = section.scope;
			sw = scope.pixelsToUnits(width);
			sh = scope.pixelsToUnits(height);
			// Compares the fit scale with the scale of the same image turned sideways. Example:
			// 200x100 into 50x100 gives 0.25 against 0.5, a ratio of 0.5, so smoothing is on. Into
			// 100x100 both scales are 0.5, a ratio of 1, so it is off.
			smooth = computeScale(sw, sh, prop.width, prop.height) / computeScale(sh, sw, prop.width, prop.height) < 0.8;
		}
		// The shared encoder is configured before every write, because other methods change the
		// same settings.
		generator.index.setSmooth(smooth);
		generator.index.setEnabled(format.enabled);
		generator.index.write(image, os);
	}

	/**
	 * Writes unscaled and unsmoothed, and closes the stream even when the write fails.
	 */
	private void saveImage(File file, Image image) throws IOException {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			writeImage(os, image, null);
		} finally {
			if (os != null)
				os.close();
		}
	}

	/**
	 * Two caches are used. pendingLinks is keyed by working directory plus source key and gives an
	 * exact hit. linkTargets is keyed by source key only; a hit there is reused under the newly
	 * made file name. On a miss the file is written by frame count: 0 copies the source file (or
	 * leaves it empty when there is none), 1 renders the image with progress shown, and any other
	 * count writes an empty file. A source without an image gives an empty FileTarget.
	 */
	final FileTarget obtainElementImage(ElementNode source, Size prop, TemplateRef compRef) throws GeneratorException {
		ElementRef hit = null;
		if (source.hasImage()) {
			CompoundHashKey ukey = new CompoundHashKey(workDir, source.getSourceKey());
			hit = (ElementRef) generator.pendingLinks.get(ukey);
			if (hit == null) {
				String sourceFormat = source.resolveImageName(format.title), ext = mapFormatExtension(sourceFormat), title = source.getImageTitle();
				if (title.length() == 0)
					title = "el";
				String fname = makeFileName(title, ext);
				hit = (ElementRef) generator.linkTargets.get(source.getSourceKey());
				if (hit != null) {
					hit = new ElementRef(hit, fname);
				} else {
					String progressText = null;
					FileInputStream stream = null;
					FileOutputStream fos = null;
					try {
						File file = new File(fname);
						String progressKey;
						switch (source.getImageFrameCount()) {
							case 0:
								fos = new FileOutputStream(file);
								File src = source.getImageFile();
								if (src != null) {
									stream = new FileInputStream(src);
									// Copies in 16 KB blocks until read returns no more bytes.
									byte[] buf = new byte[1024 * 16];
									int nr;
									while ((nr = stream.read(buf)) > 0)
										fos.write(buf, 0, nr);
									stream.close();
									stream = null;
								}
								break;
							case 1:
								progressText = generator.getProgressMessage();
								// For an extension ".png" the key becomes "Saving PNG: "; with no
								// known extension it reads "Saving image: ".
								progressKey = StringUtils.format("Saving %1%: ", ext.length() > 0 ? ext.substring(1).toUpperCase() : "image");
								generator.reportFileProgress(progressKey, file, false);
								fos = new FileOutputStream(file);
								source.writeImage(fos, sourceFormat);
								break;
							default:
								fos = new FileOutputStream(file);
								break;
						}
						// Closed before the reference is built, so the file is complete when it is
						// recorded.
						fos.close();
						fos = null;
						hit = new ElementRef(source, fname, ErrorFactory.getFormatType(sourceFormat));
						hit.writeTo(section.scope);
					} catch (Throwable cause) {
						if (stream != null)
							try {
								stream.close();
							} catch (IOException nope) {
							}
						if (fos != null)
							try {
								fos.close();
							} catch (IOException nope) {
							}
						GeneratorException e;
						// VM errors end generation at once. Other failures become warnings;
						// reportWarning returning true cancels generation. A path-less placeholder
						// is then used instead.
						if (cause instanceof VirtualMachineError)
							throw new GeneratorException("Error when generating/saving element image:", cause);
						if (cause instanceof IOException)
							e = new GeneratorException(new StringBuffer().append("Error when generating/saving element image:\n").append(cause.toString()).toString(),
									compRef);
						else
							e = new GeneratorException("Error when generating/saving element image:", cause, compRef);
						if (project.getOutputHandler().reportWarning(null, e))
							generator.cancel();
						hit = new ElementRef(source);
					}
					// Puts back the progress message that was showing before the save.
					if (progressText != null)
						generator.reportProgress(progressText, false);
					// Stored even when it is the failure placeholder, so later calls for the same
					// source reuse it rather than retry.
					generator.linkTargets.put(source.getSourceKey(), hit);
				}
			}
			// Only targets with a path are cached per directory.
			if (hit.path != null)
				generator.pendingLinks.put(ukey, hit);
		}
		return hit != null ? hit : new FileTarget();
	}

	/**
	 * Produces a stream source instead of a file in the output directory. Frame count 0 uses the
	 * source's own file, which is never deleted. Count 1 renders into a temporary file that the
	 * source deletes when done. Other counts leave the file null. Failures follow the same warning
	 * or cancel rules as obtainElementImage and give an empty source.
	 */
	final StreamSource generateElementFile(ElementNode source, Size prop, TemplateRef compRef) throws GeneratorException {
		StreamSource pageSource;
		if (source.hasImage()) {
			String progressText = null;
			String sourceFormat = source.resolveImageName(format.title);
			int mode = ErrorFactory.getFormatType(sourceFormat);
			File file = null;
			boolean deleteAfterEnd = false;
			File converted = null;

			FileOutputStream os = null;
			try {
				switch (source.getImageFrameCount()) {
					case 0:
						file = source.getImageFile();
						break;
					case 1:
						StringBuffer text = new StringBuffer();
						progressText = generator.getProgressMessage();
						String ext = mapFormatExtension(sourceFormat), type = ext.length() > 0 ? ext.substring(1).toUpperCase() : "image";
						text.append(source.getImageTitle());
						// A title such as "chart" with ".png" gives "chart.png"; an empty title
						// gives "???" instead.
						text.append(text.length() > 0 ? ext : "???");
						String progressKey = StringUtils.format("Generating %1%: %2% ...", type, text.toString());
						generator.reportProgress(progressKey, false);
						file = File.createTempFile("element", ext);
						deleteAfterEnd = true;
						os = new FileOutputStream(file);
						source.writeImage(os, sourceFormat);
						os.close();
						os = null;
						break;
					default:
						break;
				}
				// The condition reads as (mode 4 and inline format) or mode 6. Such images are
				// re-encoded to PNG with the prop-based smoothing choice, and the mode becomes 5,
				// the mode this class gives every PNG it writes. A rendered temporary file is
				// deleted once the converted copy replaces it.
				if (mode == 4 && format.inline || mode == 6) {
					converted = File.createTempFile("element", ".png");
					os = new FileOutputStream(converted);
					writeImage(os, ImageUtils.readImageFile(file), prop);
					os.close();
					os = null;
					if (deleteAfterEnd)
						file.delete();
					file = converted;
					deleteAfterEnd = true;
					mode = 5;
					converted = null;
				}
				// open can fail after the temporary file exists; the catch below deletes it in
				// that case.
				pageSource = new StreamSource(file, deleteAfterEnd, mode);
				pageSource.addTo(section.scope);
				pageSource.open();
			} catch (Throwable cause) {
				if (os != null)
					try {
						os.close();
					} catch (IOException nope) {
					}
				// Only files this method created are deleted, never the source's own image file.
				if (file != null)
					if (deleteAfterEnd)
						file.delete();
				if (converted != null)
					converted.delete();
				GeneratorException e;
				if (cause instanceof VirtualMachineError)
					throw new GeneratorException("Error when generating/saving element image:", cause);
				if (cause instanceof IOException)
					e = new GeneratorException(new StringBuffer().append("Error when generating/saving element image:\n").append(cause.toString()).toString(), compRef);
				else
					e = new GeneratorException("Error when generating/saving element image:", cause, compRef);
				if (project.getOutputHandler().reportWarning(null, e))
					generator.cancel();
				pageSource = new StreamSource();
			}
			if (progressText != null)
				generator.reportProgress(progressText, false);
		} else
			pageSource = new StreamSource();
		return pageSource;
	}

	/**
	 * The big key uses the preview image with the anchors and pageNames maps. Any other key uses
	 * the full image with the frames and sections maps. Without an image it falls back to the
	 * element type's icon file. The image id is the generator's digest or, when that is null, the
	 * owner's id prefix plus the image hash code.
	 */
	final FileTarget saveElementIcon(GeneratorContext context, String key, TemplateRef compRef) throws GeneratorException, DSMException {
		ElementNode source = context.getCurrentElement();
		String errorMessage = null;
		Image image;
		HashMap byImage, byDirectory;
		if (key == bigIconKey) {
			image = source.getPreviewImage();
			byImage = generator.anchors;
			byDirectory = generator.pageNames;
		} else {
			image = source.getFullImage();
			byImage = generator.frames;
			byDirectory = generator.sections;
		}
		if (image == null)
			return loadImageFile(key == bigIconKey ? source.getElementType().getBigIconName() : source.getElementType().getSmallIconName(), compRef);
		String imageId = generator.digestImage(image);
		if (imageId == null)
			imageId = new StringBuffer().append(context.getOwner().idSource.getIdPrefix()).append(String.valueOf(image.hashCode())).toString();
		String uniqueId = new StringBuffer().append(workDir).append(imageId).toString();
		// byDirectory is keyed by directory plus image, and byImage by image alone. A hit in byImage means
		// the icon was already saved for another directory, so it is reused under the new path.
		FileTarget fileTarget = (FileTarget) byDirectory.get(uniqueId);
		if (fileTarget == null) {
			// The name is the key plus the per-directory count plus one. For example, the third
			// new big icon is "icon_b3", before makeFileName makes it unique. The name is used for
			// a new file and also as the new path for a reused target.
			String path = makeFileName(new StringBuffer().append(key).append(String.valueOf(byDirectory.size() + 1)).toString(), ".png");
			fileTarget = (FileTarget) byImage.get(imageId);
			if (fileTarget != null) {
				fileTarget = new FileTarget(fileTarget, path);
			} else {
				// An I/O failure becomes a warning and a target with a null path; any other
				// throwable stops generation.
				try {
					saveImage(new File(path), image);
				} catch (IOException cause) {
					errorMessage = new StringBuffer().append("Error when saving element icon:\n").append(cause.toString()).toString();
					if (project.getOutputHandler().reportWarning(null, new GeneratorException(errorMessage, compRef)))
						generator.cancel();
					path = null;
				} catch (Throwable cause) {
					throw new GeneratorException("Error when saving element icon:", cause);
				}
				fileTarget = new FileTarget(path);
				fileTarget.writeTo(section.scope);
				byImage.put(imageId, fileTarget);
			}
			// A failed save leaves a null path. That target stays in byImage but is never stored per
			// directory.
			if (fileTarget.path != null)
				byDirectory.put(uniqueId, fileTarget);
		}
		return fileTarget;
	}

	/**
	 * Caches by image id only in pageHandlers, since the PNG goes to a temporary file deleted by
	 * the source. An I/O failure caches an empty source so it is not retried; other errors are
	 * rethrown. Both new and cached sources are opened before return.
	 */
	final StreamSource generateElementIconFile(GeneratorContext context, String key, TemplateRef compRef) throws GeneratorException, DSMException {
		ElementNode source = context.getCurrentElement();
		Image image = key == bigIconKey ? source.getPreviewImage() : source.getFullImage();
		if (image == null)
			return loadNamedImage(key == bigIconKey ? source.getElementType().getBigIconName() : source.getElementType().getSmallIconName(), compRef);
		String id = generator.digestImage(image);
		if (id == null)
			id = new StringBuffer().append(context.getOwner().idSource.getIdPrefix()).append(String.valueOf(image.hashCode())).toString();
		StreamSource iconSource = (StreamSource) generator.pageHandlers.get(id);
		if (iconSource == null) {
			File file = null;
			FileOutputStream os = null;
			try {
				file = File.createTempFile(key, ".png");
				os = new FileOutputStream(file);
				writeImage(os, image, null);
				os.close();
				iconSource = new StreamSource(file, true, 5);
				iconSource.addTo(section.scope);
			} catch (Throwable cause) {
				if (os != null)
					try {
						os.close();
					} catch (IOException nope) {
					}
				if (file != null)
					file.delete();
				if (!(cause instanceof IOException))
					throw new GeneratorException("Error when saving element icon:", cause);
				String errorMessage = new StringBuffer().append("Error when saving element icon:\n").append(cause.toString()).toString();
				if (project.getOutputHandler().reportWarning(null, new GeneratorException(errorMessage, compRef)))
					generator.cancel();
				iconSource = new StreamSource();
			}
			generator.pageHandlers.put(id, iconSource);
		}
		iconSource.open();
		return iconSource;
	}

	/**
	 * Blank keys give an empty, uncached target. The cache name is the part after the last slash
	 * or backslash, up to the first dot, so "icons/big.class.png" gives "big". Keys sharing that
	 * stem in one directory therefore share one target. A key not found in the store still gets a
	 * target with sourceName set, which is recorded and cached.
	 */
	final FileTarget loadImageFile(String key, TemplateRef compRef) throws GeneratorException {
		FileTarget fileTarget = null;
		String errorMessage = null;
		if (key != null)
			key = key.trim();
		if (StringUtils.isNotBlank(key)) {
			String name = key;
			int k = StringUtils.lastIndexOfAnyChar(name, "/\\");
			if (k >= 0)
				name = name.substring(k + 1);
			k = name.indexOf('.');
			if (k >= 0)
				name = name.substring(0, k);
			String uniqueId = new StringBuffer().append(workDir).append(name).toString();
			fileTarget = (FileTarget) generator.fragments.get(uniqueId);
			if (fileTarget == null) {
				String path = makeFileName(name, ".png");
				Image image = generator.getStore().getImage(key);
				if (image != null) {
					try {
						saveImage(new File(path), image);
						fileTarget = new FileTarget(path);
					} catch (IOException cause) {
						errorMessage = new StringBuffer().append("Error when saving image file:\n").append(cause.toString()).toString();
						if (project.getOutputHandler().reportWarning(null, new GeneratorException(errorMessage, compRef)))
							generator.cancel();
						fileTarget = new FileTarget();
						fileTarget.sourceName = key;
					} catch (Throwable cause) {
						throw new GeneratorException("Error when saving image file:", cause);
					}
				} else {
					fileTarget = new FileTarget();
					fileTarget.sourceName = key;
				}
				fileTarget.writeTo(section.scope);
				generator.fragments.put(uniqueId, fileTarget);
			}
		} else {
			fileTarget = new FileTarget();
		}
		return fileTarget;
	}

	/**
	 * Cached by trimmed key in bodyHandlers. A missing image or an I/O failure leaves the file
	 * null, yet a source with that key as its location is still created and cached. Errors other
	 * than I/O are rethrown.
	 */
	public final StreamSource loadNamedImage(String key, TemplateRef compRef) throws GeneratorException {
		StreamSource source;
		String errorMessage = null;
		if (key != null)
			key = key.trim();
		if (key != null && key.length() > 0) {
			source = (StreamSource) generator.bodyHandlers.get(key);
			if (source == null) {
				File file = null;
				FileOutputStream os = null;
				Image image = generator.getStore().getImage(key);
				if (image != null) {
					try {
						file = File.createTempFile("img", ".png");
						os = new FileOutputStream(file);
						writeImage(os, image, null);
						os.close();
					} catch (Throwable cause) {
						if (os != null)
							try {
								os.close();
							} catch (IOException nope) {
							}
						if (file != null) {
							file.delete();
							file = null;
						}
						if (!(cause instanceof IOException))
							throw new GeneratorException("Error when saving image file:", cause);
						errorMessage = new StringBuffer().append("Error when saving image file:\n").append(cause.toString()).toString();
						if (project.getOutputHandler().reportWarning(null, new GeneratorException(errorMessage, compRef)))
							generator.cancel();
					}
				}
				source = new StreamSource(file, true, 5);
				source.sourceLocation = key;
				source.addTo(section.scope);
				generator.bodyHandlers.put(key, source);
			}
			source.open();
		} else
			source = new StreamSource();
		return source;
	}

	/**
	 * The key is the file name of the URL path. refs caches per directory plus full URL; tables
	 * caches by full URL across directories, and a hit there is reused under the new path. A null
	 * URL, or one with an empty path, gives an empty target.
	 */
	public final FileTarget importImageUrl(URL url, boolean verbose) {
		FileTarget fileTarget = null;
		String str;
		if (url != null)
			str = url.getFile();
		else
			str = null;
		if (StringUtils.isNotBlank(str)) {
			String key = new File(str).getName();
			str = url.toString();
			String uniqueId = new StringBuffer().append(workDir).append(str).toString();
			fileTarget = (FileTarget) generator.refs.get(uniqueId);
			if (fileTarget == null) {
				int mode = ErrorFactory.getFileType(key);
				String path = makeFileName(key, TemplateConstants.IMAGE_EXTENSIONS[mode]);
				fileTarget = (FileTarget) generator.tables.get(str);
				if (fileTarget != null) {
					fileTarget = new FileTarget(fileTarget, path);
				} else {
					fileTarget = new FileTarget(path);
					try {
						File file = new File(path);
						// Copying is skipped when the target file is the URL itself.
						if (!url.equals(file.toURL())) {
							InputStream is = null;
							try {
								is = url.openStream();
								FileUtils.copyStreamToFile(is, file, true);
							} catch (IOException anything) {
								if (is != null)
									file.delete();
								fileTarget = new FileTarget();
							} finally {
								if (is != null)
									try {
										is.close();
									} catch (IOException nope) {
									}
							}
						}
					} catch (MalformedURLException nope) {
					}
					// Verbose mode records the full URL; otherwise it records the absolute local
					// form of the URL's path.
					fileTarget.sourceName = verbose ? str : new File(url.getFile()).getAbsolutePath();
					fileTarget.writeTo(section.scope);
					generator.tables.put(str, fileTarget);
				}
				generator.refs.put(uniqueId, fileTarget);
			}
		}
		return fileTarget != null ? fileTarget : new FileTarget();
	}

	public final StreamSource loadImageUrl(URL url, boolean verbose) {
		if (url == null)
			return new StreamSource();
		// Sources are cached by full URL. They are converted to PNG, copied to a temp file
		// (verbose), or read from the URL directly.
		StreamSource pageSource = (StreamSource) generator.stepHandlers.get(url.toString());
		// Failures in either copy branch give an empty source, which is cached like a successful
		// one.
		if (pageSource == null) {
			File file = null;
			int mode = ErrorFactory.getFileType(url.getFile());
			if (mode == 4 && format.inline || mode == 6) {
				FileOutputStream os = null;
				try {
					file = File.createTempFile("img", ".png");
					os = new FileOutputStream(file);
					writeImage(os, ImageUtils.readImageUrl(url), null);
					os.close();
					pageSource = new StreamSource(file, true, 5);
				} catch (Exception anything) {
					if (os != null)
						try {
							os.close();
						} catch (IOException nope) {
						}
					if (file != null)
						file.delete();
					pageSource = new StreamSource();
				}
				pageSource.sourceLocation = new File(url.getFile()).getAbsolutePath();
			} else if (verbose) {
				InputStream is = null;
				try {
					file = File.createTempFile("img", TemplateConstants.IMAGE_EXTENSIONS[mode]);
					is = url.openStream();
					FileUtils.copyStreamToFile(is, file, true);
					is.close();
					pageSource = new StreamSource(file, true, mode);
				} catch (Exception anything) {
					if (is != null)
						try {
							is.close();
						} catch (IOException nope) {
						}
					if (file != null)
						file.delete();
					pageSource = new StreamSource();
				}
				pageSource.sourceLocation = url.toString();
			} else {
				pageSource = new StreamSource(url, mode);
				pageSource.sourceLocation = new File(url.getFile()).getAbsolutePath();
			}
			pageSource.addTo(section.scope);
			generator.stepHandlers.put(url.toString(), pageSource);
		}
		pageSource.open();
		return pageSource;
	}

	/**
	 * Returns null for a null source, an unknown binary type (0) or an image without positive
	 * width and height. The cache key is workDir plus the binary digest, and the name is "img"
	 * plus the cache size plus one. A failed store returns a target with a null path that is not
	 * cached, so the next call retries.
	 */
	final FileTarget storeBinaryImage(Binary source, TemplateRef compRef) throws GeneratorException {
		if (source == null)
			return null;
		FileTarget fileTarget = null;
		String errorMessage = null;
		int mode = ErrorFactory.getBinaryType(source);
		if (mode == 0)
			return null;
		Image image = ImageUtils.decodeImage(source.getBytes());
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width > 0 && height > 0) {
			HashMap hash = generator.scripts;
			String uniqueId = new StringBuffer().append(workDir).append(generator.digestBinary(source)).toString();
			fileTarget = (FileTarget) hash.get(uniqueId);
			if (fileTarget == null) {
				String path = makeFileName(new StringBuffer().append("img").append(String.valueOf(hash.size() + 1)).toString(), TemplateConstants.IMAGE_EXTENSIONS[mode]);
				try {
					source.store(path);
				} catch (IOException cause) {
					errorMessage = new StringBuffer().append("Error when saving image file:\n").append(cause.toString()).toString();
					if (project.getOutputHandler().reportWarning(null, new GeneratorException(errorMessage, compRef)))
						generator.cancel();
					path = null;
				} catch (Throwable cause) {
					throw new GeneratorException("Error when saving image file:", cause);
				}
				fileTarget = new FileTarget(path);
				fileTarget.writeWithSize(section.scope, width, height);
				if (path != null)
					hash.put(uniqueId, fileTarget);
			}
		}
		return fileTarget;
	}

	/**
	 * Same checks as storeBinaryImage but without caching. Images needing conversion are
	 * re-encoded to PNG bytes in memory, with smoothing off, and given mode 5. The source comes
	 * back already opened.
	 */
	final StreamSource convertBinaryImage(Binary source) throws GeneratorException {
		if (source == null)
			return null;
		int type = ErrorFactory.getBinaryType(source);
		if (type == 0)
			return null;
		Image image = ImageUtils.decodeImage(source.getBytes());
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width > 0 && height > 0) {
			if (type == 4 && format.inline || type == 6) {
				generator.index.setSmooth(false);
				generator.index.setEnabled(format.enabled);
				source = new Binary(generator.index.encode(image));
				type = 5;
			}
			StreamSource pageSource = new StreamSource(source, type);
			pageSource.addWithSize(section.scope, width, height);
			pageSource.open();
			return pageSource;
		}
		return null;
	}

	private void resetNameState() {
		usedNames.clear();
		nextSeq = 1;
		nextAltSeq = 11;
	}

	/**
	 * Items with the same label and name share the first item's order. Kind 0 gets 0 or 1, 2, 3
	 * and so on; kind 1 gets 10 or 11, 12 and so on. Other kinds keep their order but are still
	 * registered. counter is the registration rank, starting at 1.
	 */
	private void assignName(SyrenixTemplate tpl, OrderedItem item) {
		String uniqueId = new StringBuffer().append(item.label).append(item.getName()).toString();
		OrderedItem prevItem = (OrderedItem) usedNames.get(uniqueId);
		if (prevItem != null) {
			item.order = prevItem.order;
		} else {
			switch (item.getKind()) {
				case 0:
					item.order = item.isPrimary() && isMatchingKind(tpl) ? 0 : nextSeq++;
					break;
				case 1:
					item.order = item.isPrimary() && isMatchingKind(tpl) ? 10 : nextAltSeq++;
					break;
			}
			usedNames.put(uniqueId, item);
			item.counter = usedNames.size();
		}
	}

	/**
	 * Every name goes into the spare buffer first, so new names avoid all existing ones. The items
	 * are then sorted by name and counter. Each repeat of the previous name gets its trailing
	 * number raised until the result is unused. Example: "a1", "a1", "a2" gives "a1", "a3", "a2".
	 * Finally the items are sorted again by their own natural ordering. The buffer is released
	 * after use.
	 */
	public final Enumeration getUniqueNames() {
		Vector items = new Vector(usedNames.values());
		int k, nItems = items.size();
		String name, prevName = null;
		ValueComparingMap aux = GenerationContext.takeSpareBuffer();
		for (k = 0; k < nItems; k++) {
			name = ((OrderedItem) items.get(k)).getName();
			aux.put(name, name);
		}
		Collections.sort(items, this);
		for (k = 0; k < nItems; k++) {
			OrderedItem item = (OrderedItem) items.get(k);
			name = item.getName();
			// prevName is not updated for repeats, so a third copy is also checked against the
			// original name.
			if (name.equals(prevName)) {
				// a repeated name gets a numeric suffix that no other name uses
				int ix = name.length();
				while (--ix >= 0 && Character.isDigit(name.charAt(ix)))
					;
				String tail = name.substring(0, ++ix);
				int ns = 0;
				try {
					ns = Integer.parseInt(name.substring(ix));
				} catch (NumberFormatException nope) {
				}
				do {
					name = new StringBuffer().append(tail).append(String.valueOf(++ns)).toString();
				} while (aux.containsKey(name));
				aux.put(name, name);
			} else {
				prevName = name;
			}
			item.displayName = name;
		}
		GenerationContext.releaseSpareBuffer(aux);
		Collections.sort(items);
		return items.elements();
	}

	/**
	 * Sorts by name, then by registration rank. Ranks are small positive counts, so the
	 * subtraction cannot overflow.
	 */
	public final int compare(Object item1, Object item2) {
		OrderedItem oi1 = (OrderedItem) item1, oi2 = (OrderedItem) item2;
		int score = oi1.getName().compareTo(oi2.getName());
		if (score == 0)
			score = oi1.counter - oi2.counter;
		return score;
	}

	/**
	 * Compared by identity against the writer's own element template.
	 */
	private boolean isMatchingKind(SyrenixTemplate tpl) {
		return element.template == tpl;
	}

	/**
	 * The blank file is fixed in workDir on the first call. Later working-directory changes do not
	 * move it, and the path returned is relative to baseDir when absolute.
	 */
	public String getBlankFilePath() {
		if (blankFile == null)
			blankFile = new File(new StringBuffer().append(getWorkDir()).append("blank__").append(fileExtension).toString());
		return resolvePath(blankFile.getAbsolutePath());
	}

	/**
	 * Does nothing unless getBlankFilePath has been called. Closing the writer also closes the
	 * file stream.
	 */
	final void writeBlankFile() throws IOException {
		if (blankFile == null)
			return;
		FileUtils.mkParentDirs(blankFile);
		FileOutputStream fos = null;
		PrintWriter writer = null;
		try {
			fos = new FileOutputStream(blankFile);
			writer = new PrintWriter(fos);
			writeBlankContent(writer);
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	protected void writeBlankContent(PrintWriter os) {
	}

	/**
	 * Subtracts the float properties in place from the object getProperties returns.
	 */
	public final Size createScaleSettings() {
		PageDefinition et = element.templateModel;
		Size prop = et.getProperties();
		prop.subtract(et.getFloatProperties());
		return prop;
	}

	/**
	 * Empty hooks and defaults for subclasses to override.
	 */
	protected void onBegin() {
	}

	protected void onEnd() {
	}

	protected boolean isSkipped() {
		return false;
	}

	protected void onFlagChanged(boolean flagState) {
	}

	protected void onPrepare() {
	}

	protected void onFinish() {
	}

	protected boolean isSpecialOutput() {
		return false;
	}

	/**
	 * Acts only for an image node, when not already deferring, in a compact format, with the
	 * dispatcher flag set. Before the header is written, the node's filter runs with the context
	 * mode set to 0. The mode goes back to 2 either way, and the node is queued. Once the
	 * conditions hold, this returns true and deferring stays on until flushDeferred.
	 */
	final boolean handleElement(StepNode source, StepDispatcher dispatcher) throws GeneratorException {
		if (!(!(source instanceof ImageNode) || deferring || !format.compact || !dispatcher.flags.isSet(85983233))) {
			if (!format.headerWritten) {
				ImageNode src = (ImageNode) source;
				if (src.needsFilter()) {
					GeneratorContext gen = src.context;
					gen.mode = 0;
					if (dispatcher.applyFilters(gen, gen.getCurrentElement())) {
						gen.mode = 2;
						src.markFiltered();
					} else
						gen.mode = 2;
				}
				if (deferredQueue == null)
					deferredQueue = new HtmlDocumentReader();
				deferredQueue.begin(src);
				hasDeferred = true;
			}
			deferring = true;
			return true;
		}
		return false;
	}

	/**
	 * Finishes the queue only if something was queued, and always ends deferring.
	 */
	final void flushDeferred() {
		if (hasDeferred) {
			deferredQueue.finish();
			hasDeferred = false;
		}
		deferring = false;
	}

	/**
	 * Prefers the stock section call and otherwise the section. The first resolution tries the
	 * stored name or path, falls back to the output URL, and caches the result on that object.
	 */
	public final URL resolveImageUrl() {
		URL url;
		StockSection rs = section.runner.stockSectionCall;
		if (rs != null) {
			if ((url = rs.location) == null) {
				if ((url = FileUtils.toUrl(rs.sectionName)) == null)
					url = getOutputUrl();
				rs.location = url;
			}
		} else {
			if ((url = section.inputUrl) == null) {
				if ((url = FileUtils.toUrl(section.inputPath)) == null)
					url = getOutputUrl();
				section.inputUrl = url;
			}
		}
		return url;
	}

	/**
	 * Returns the first kind-0 link whose namespace is the current part, compared by identity;
	 * null when none matches.
	 */
	public final ByteSource findMatchingEntry(Target[] links) {
		if (links != null)
			for (int k = 0; k < links.length; k++) {
				Target link = links[k];
				if (link.getKind() == 0) {
					ByteSource ns = ((ByteSource) link);
					if (ns.operand.namespace == part)
						return ns;
				}
			}
		return null;
	}

	/**
	 * While items are queued, reads go to the queue instead of the hook, which keeps them in
	 * order.
	 */
	final void readElement(StepNode source, ChainLink[] dispatcherChain) {
		if (hasDeferred)
			deferredQueue.writeGroup(source, dispatcherChain);
		else
			onElementRead(source, dispatcherChain);
	}

	final void dispatchElement(StepNode source, ChainLink[] dispatcherChain) {
		if (hasDeferred)
			deferredQueue.writeObject(source, dispatcherChain);
		else
			onElement(source, dispatcherChain);
		// The chain is marked final whether the element was queued or handled.
		ChainLink.markFinal(dispatcherChain);
	}

	public void onElement(StepNode source, ChainLink[] dispatcherChain) {
	}

	public void onElementRead(StepNode source, ChainLink[] dispatcherChain) {
	}

	/**
	 * Null by default; subclasses may supply a color.
	 */
	protected Color getBackgroundColor() {
		return null;
	}
}
