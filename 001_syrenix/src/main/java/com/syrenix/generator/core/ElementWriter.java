/*
 * Writes one generated element's output file and the resources it refers to, which are images,
 * icons and a blank page, for a generator context. It tracks the output path and an optional
 * output stream, and a cache directory where resource copies get unique names. writeElement
 * registers the frame with the shared GenerationState, numbers the matching level items and sets
 * the parent context; getUniqueNames later turns those items into distinct names. Most image
 * sources come in a pair of methods: the *Ref method writes into the cache directory and returns a
 * FileAttachment kept in registry maps, and the *File method returns a ResourceSource backed by a
 * temporary file, a URL or bytes. Many image methods read parentContext.dsmInfo, so they need a
 * parent context, which writeElement sets and reset clears.
 */
package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.api.util.Binary;
import com.syrenix.render.SourceFile;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.html.element.HtmlParser;
import com.syrenix.template.SyreNixTemplate;
import com.syrenix.template.Layout;
import com.syrenix.template.Size;
import com.syrenix.ui.Engine;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.Messages;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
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
 * Also serves as the Comparator for LevelItems, ordering them by name and then by insertionOrder;
 * getUniqueNames passes this instance to Collections.sort.
 */
public class ElementWriter implements Comparator {

	/**
	 * Environment of the generator; supplies the error reporter used to decide whether a failure
	 * cancels generation.
	 */
	protected Engine settings;
	KitGenerator elementContext; // current context
	protected KitGenerator parentContext; // target context for elements
	/**
	 * Shared state across writers: output file maps, icon and image caches, unique-name creation,
	 * the PNG encoder and progress messages.
	 */
	protected GenerationState resourceRegistry;

	protected BaseOutputFormat format;
	/**
	 * Built in the constructor as a dot plus the lower-cased format name; outputExtension is empty
	 * for text formats and equal to this otherwise.
	 */
	String extension;
	String outputExtension;

	/**
	 * Both hold normalized directory paths. cacheDirectory has no initial value and stays null
	 * until reset, setFile with a parent, or setCacheDirectory assigns it.
	 */
	private String directory, cacheDirectory;
	/**
	 * False whenever cacheDirectory changes, so the next createUniqueName call creates the
	 * directory again.
	 */
	private boolean directoryCreated;
	private String baseName = StringUtils.EMPTY;
	private File file = null;
	/**
	 * True only when openOutputStream created the stream itself, not when a stream was supplied
	 * through setOutputStream.
	 */
	boolean streamOpened = false;
	private URL url = null;
	private OutputStream outputStream = null;

	protected boolean useTempFiles = false;
	protected SourceFile currentElement = null;

	/**
	 * Maps label plus name to the first LevelItem seen; type 0 items draw numbers from
	 * nextSequence starting at 1 and type 1 items from nextAltSequence starting at 11.
	 */
	private HashMap nameToItem = new HashMap();
	private int nextSequence = 1;
	private int nextAltSequence = 11;

	static final String BIG_ICON_TYPE = "icon_b"; //$NON-NLS-1$
	static final String SMALL_ICON_TYPE = "icon_s"; //$NON-NLS-1$

	/**
	 * For a format named "HTML" extension becomes ".html"; a TextOutputFormat leaves
	 * outputExtension empty.
	 */
	public ElementWriter(KitGenerator context) {
		this.settings = context.environment;
		this.elementContext = context;
		resourceRegistry = context.getOutputContext();
		format = context.outputFormat;
		extension = new StringBuffer().append('.').append(
				format.getName().toLowerCase()).toString();
		outputExtension = (format instanceof TextOutputFormat) ? StringUtils.EMPTY
				: extension;
		this.directory = FileUtil.normalizeDirPath(null);
	}

	/**
	 * Clears per-element state so the writer can serve the next element; the parent context
	 * becomes null and counters restart.
	 */
	protected void reset() {
		setParentContext(null);
		currentElement = null;

		baseName = StringUtils.EMPTY;
		cacheDirectory = directory = FileUtil.normalizeDirPath(null);
		file = null;
		url = null;
		streamOpened = false;
		outputStream = null;

		resetCounters();
	}

	protected void setParentContext(KitGenerator context) {
		parentContext = context;
	}

	public boolean isRoot() {
		return elementContext.isRoot();
	}

	public OutputFormat getFormat() {
		return format;
	}

	public GenerationState getResourceRegistry() {
		return resourceRegistry;
	}

	/**
	 * Takes directory and base name from f, dropping only the last extension:
	 * "/out/report.v2.html" gives baseName "report.v2". Without a parent the previous directory
	 * stays. The cache directory follows the new directory and will be recreated on demand.
	 */
	final void setFile(File f) {
		if (f != null) {
			File parent = f.getParentFile();
			if (parent != null) {
				this.directory = FileUtil.normalizeDirPath(parent.getAbsolutePath());
				this.cacheDirectory = this.directory;
				directoryCreated = false;
			}
			this.baseName = f.getName();
			int dotPos = baseName.lastIndexOf('.');
			if (dotPos >= 0)
				baseName = baseName.substring(0, dotPos);
		}
		file = f;
	}

	/**
	 * Built lazily by plain concatenation of directory, baseName and extension, for example
	 * "/out/" + "report" + ".html"; an explicit file from setFile is returned as is.
	 */
	final File getFile() {
		if (file == null)
			file = new File(new StringBuffer().append(directory).append(
					baseName).append(extension).toString());
		return file;
	}

	final String getAbsolutePath() {
		return getFile().getAbsolutePath();
	}

	final String getFileName() {
		return getFile().getName();
	}

	/**
	 * Cached after the first success; on MalformedURLException null is returned and the conversion
	 * is tried again on the next call.
	 */
	final public URL getUrl() {
		if (url == null) {
			try {
				url = getFile().toURL();
			} catch (MalformedURLException e) {
			}
		}
		return url;
	}

	final public String getDirectory() {
		return this.directory;
	}

	final String getBaseName() {
		return this.baseName;
	}

	/**
	 * Normalizes dir and forces the next createUniqueName to create it.
	 */
	final void setCacheDirectory(String dir) {
		this.cacheDirectory = FileUtil.normalizeDirPath(dir);
		this.directoryCreated = false;
	}

	final String getCacheDirectory() {
		return this.cacheDirectory;
	}

	/**
	 * Creates the cache directory at most once per directory change, then lets the registry choose
	 * an unused name there. Callers pass the result straight to new File, so it serves as a full
	 * file path.
	 */
	final String createUniqueName(String prefix, String ext) {
		if (!directoryCreated) {
			File cacheDir = new File(cacheDirectory);
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			directoryCreated = true;
		}
		return this.resourceRegistry.createUniqueName(cacheDirectory, prefix,
				ext, true);
	}

	final void setOutputStream(OutputStream stm) {
		this.outputStream = stm;
	}

	final OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * Reuses a stream already set or opened; otherwise creates parent directories and opens the
	 * output file, marking the stream as opened here.
	 */
	final OutputStream openOutputStream() throws IOException {
		if (outputStream == null) {
			File file = getFile();
			FileUtil.createParentDirs(file);
			outputStream = new FileOutputStream(file);
			streamOpened = true;
		}
		return outputStream;
	}

	public final SourceFile getCurrentElement() {
		return currentElement;
	}

	/**
	 * On the first call the frame for the absolute output path is fetched or created and the parse
	 * state of the template and of every ancestor context is checked. Later calls add the template
	 * to the existing frame and check only that template. Certain parse states raise an error
	 * before any numbering. Level items whose label equals the template's file path are then
	 * numbered, the context is reset, and it becomes the parent context.
	 */
	final void writeElement(KitGenerator context) throws GeneratorException {
		SyreNixTemplate template = context.getTemplateImpl();
		if (this.currentElement == null) {
			switch (3) {
				case 1:
				case 2:
					useTempFiles = settings.isValid();
					break;
				default:
					useTempFiles = false;
			}

			this.currentElement = resourceRegistry.getOrCreateFrame(
					getAbsolutePath(), template);

			// Walks from the given context up through each parent to the root.
			for (KitGenerator ctx = context; ctx != null; ctx = ctx.parent) {
				SyreNixTemplate ctxTemplate = ctx.getTemplateImpl();
				switch (ctxTemplate.getParseState()) {
					case 858523452: {
						throw newMessageTwoError(ctxTemplate);
					}
					case 2089925895: {
						throw newMessageThreeError(ctxTemplate);
					}
					case -1297282981: {
						throw newMessageFourError(ctxTemplate);
					}
				}
			}
		} else {
			resourceRegistry.registerFrame(currentElement, template);

			switch (template.getParseState()) {
				case 858523452: {
					throw newMessageTwoError(template);
				}
				case 2089925895: {
					throw newMessageThreeError(template);
				}
				case -1297282981: {
					throw newMessageFourError(template);
				}
			}
		}

		// Visits scopes[1] before scopes[0]; since assignNumber hands out numbers in visiting
		// order, swapping the order changes the numbers.
		for (int n = 2; --n >= 0;) {
			Iterator iter = context.scopes[n].values().iterator();
			while (iter.hasNext()) {
				LevelItem item = (LevelItem) iter.next();
				if (item.label.equals(template.getFilePath())) {
					assignNumber(template, item);
				}
			}
		}

		// Must come last: the image methods after this read parentContext.dsmInfo.
		context.reset2();
		setParentContext(context);
	}

	/**
	 * Each error builder formats a localized message with the template's source URL.
	 */
	private GeneratorException newMessageTwoError(SyreNixTemplate document) {
		String msg = Messages.getMessage(TemplateConstants.MESSAGE_TWO, 29005752);
		return new GeneratorException(StringUtils.format(msg,
				document.getSourceUrl().toString()));
	}

	private GeneratorException newMessageThreeError(SyreNixTemplate document) {
		String msg = Messages.getMessage(TemplateConstants.MESSAGE_THREE, 98657097);
		return new GeneratorException(StringUtils.format(msg,
				document.getSourceUrl().toString()));
	}

	private GeneratorException newMessageFourError(SyreNixTemplate document) {
		String msg = Messages.getMessage(TemplateConstants.MESSAGE_FOUR, 21244137);
		return new GeneratorException(StringUtils.format(msg,
				document.getSourceUrl().toString()));
	}

	private GeneratorException newMessageFiveError(SyreNixTemplate document) {
		String msg = Messages.getMessage(TemplateConstants.MESSAGE_FIVE, 42067319);
		return new GeneratorException(StringUtils.format(msg,
				document.getSourceUrl().toString()));
	}

	/**
	 * Moves to the parent context only when outputType is 1; otherwise the parent context is
	 * cleared.
	 */
	final void selectNextContext() {
		setParentContext(parentContext.outputType == 1 ? parentContext.parent
				: null);
	}

	/**
	 * Absolute paths are made relative to the output directory; relative paths are returned
	 * unchanged.
	 */
	final public String getAbsolutePathOf(String pathName) {
		if (new File(pathName).isAbsolute()) {
			pathName = FileUtil.relativePath(directory, pathName);
		}
		return pathName;
	}

	/**
	 * References to the current element get an empty path; other elements get their file path,
	 * relative when it was absolute.
	 */
	final public String getElementPath(SourceFile el) {
		return (el != getCurrentElement()) ? getAbsolutePathOf(el.file.getPath())
				: StringUtils.EMPTY;
	}

	/**
	 * Only "GIF" and "WMF" map to a suffix; any other code, including null, yields an empty
	 * suffix.
	 */
	private String getImageSuffix(String imageType) {
		String suffix = StringUtils.EMPTY;
		if ("GIF".equals(imageType)) //$NON-NLS-1$
			suffix = ".gif"; //$NON-NLS-1$
		else if ("WMF".equals(imageType)) //$NON-NLS-1$
			suffix = ".wmf"; //$NON-NLS-1$
		return suffix;
	}

	/**
	 * Returns the factor that fits wo by ho inside wt by ht without enlarging. Example: 200x100
	 * into 100x100 gives w1=100, h1=50, so 0.5. A non-positive source size gives 1.
	 */
	private float computeScale(float wo, float ho, float wt, float ht) {
		if (wo <= 0 || ho <= 0)
			return 1;
		float w1 = wo, h1 = ho;
		if (w1 > wt) {
			h1 = wt * h1 / w1;
			w1 = wt;
		}
		if (h1 > ht) {
			w1 = ht * w1 / h1;
			h1 = ht;
		}
		return w1 / wo;
	}

	/**
	 * With a container size, compares the fit scale of the image as is with the fit of the image
	 * with width and height swapped. Example: 300x100 units in a 100x300 box gives scaleTo 1/3 and
	 * scaleFrom 1; 0.33 is below 0.8, so optimize is set. Without a container, optimize stays
	 * false.
	 */
	private void writeImage(OutputStream os, Image image, Size containerSize)
			throws IOException {
		if (image == null)
			return;

		boolean optimize = false;
		if (containerSize != null) {
			int w = image.getWidth(null);
			// A negative width means the image is not loaded yet; the height is read only after
			// the wait.
			if (w < 0) {
				ImageUtils.waitForImage(image);
				w = image.getWidth(null);
			}
			int h = image.getHeight(null);

			MeasureUnit dsmInfo = parentContext.dsmInfo;
			float wo = dsmInfo.pixelsToUnits(w);
			float ho = dsmInfo.pixelsToUnits(h);

			float scaleTo = computeScale(wo, ho, containerSize.width,
					containerSize.height);
			float scaleFrom = computeScale(ho, wo, containerSize.width,
					containerSize.height);

			optimize = scaleTo / scaleFrom < 0.8;
		}

		// The encoder is shared through the registry, so both settings are assigned before every
		// encode rather than relying on earlier calls.
		this.resourceRegistry.pngEncoder.setOptimize(optimize);
		this.resourceRegistry.pngEncoder.setSource(format.active);
		this.resourceRegistry.pngEncoder.encode(image, os);
	}

	/**
	 * Writes without a container size, so optimization is off; the stream is closed even when
	 * encoding fails.
	 */
	private void writeImageFile(File file, Image image) throws IOException {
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
	 * Only elements whose isEmpty is true produce a file; other elements yield an empty
	 * FileAttachment. There are two caches: outputFiles is keyed by cache directory and element
	 * key, and elementIds by element key alone. A hit in elementIds builds a new ValueNode from
	 * the earlier one with this directory's file name. The local String format hides the field, so
	 * the field is reached through this.format.
	 */
	final FileAttachment getElementImageRef(GOMElementImpl el, Size containerSize,
			TemplateInfo template) throws GeneratorException {
		ValueNode att = null;
		if (el.isEmpty()) {
			String format = el.getAttrAsString(this.format.title);
			String ext = getImageSuffix(format);
			CompoundHashKey elementKey = new CompoundHashKey(cacheDirectory, el
					.getKey());
			att = (ValueNode) this.resourceRegistry.outputFiles.get(elementKey);
			if (att == null) {
				String elName = el.getName();
				// An empty element name falls back to the prefix "el".
				if (elName.length() == 0)
					elName = "el"; //$NON-NLS-1$
				String fileName = createUniqueName(elName, ext);
				att = (ValueNode) this.resourceRegistry.elementIds
						.get(el.getKey());
				if (att != null) {
					att = new ValueNode(att, fileName);
				} else {
					String progressText = this.resourceRegistry.getProgressText();
					FileOutputStream os = null;
					try {
						File file = new File(fileName);
						// For ext ".gif" the message reads "Saving GIF: "; with an empty ext it
						// reads "Saving image: ".
						String progressMessage = StringUtils.format(
								"Saving %1%: ", ext.length() > 0 ? ext.substring(1).toUpperCase() : "image"); //$NON-NLS-1$

						this.resourceRegistry.reportFileProgress(progressMessage, file,
								false);

						os = new FileOutputStream(file);
						el.writeTo(os, format);
						os.close();
						att = new ValueNode(el, fileName);
						att.writeTo(parentContext.dsmInfo);
					} catch (Throwable e) {
						if (os != null)
							try {
								os.close();
							} catch (IOException ex) {
							}
						GeneratorException error;
						if (e instanceof VirtualMachineError)
							throw error = new GeneratorException(
									"Error when generating/saving element image:", e); //$NON-NLS-1$
						if (e instanceof IOException) {
							String message = "Error when generating/saving element image:\n" + e.toString(); //$NON-NLS-1$
							error = new GeneratorException(message, template);
						} else {
							error = new GeneratorException(
									"Error when generating/saving element image:", e, template); //$NON-NLS-1$
						}
						if (settings.getErrorReporter().isFatal(error)) {
							this.resourceRegistry.cancel();
						}
						att = new ValueNode(el);
					}
					// Restores the progress text saved before the save, on success and on failure
					// alike.
					this.resourceRegistry.reportMessage(progressText, false);
					resourceRegistry.elementIds.put(el.getKey(), att);
				}
			}
			// if the image has been failed to output keep its ValueNode but do
			// not put it to output files
			if (att.path != null) {
				this.resourceRegistry.outputFiles.put(elementKey, att);
			}
		}
		return att != null ? att : new FileAttachment();
	}

	/**
	 * Not cached: each call writes the element in its own format to a fresh temporary file. Type 3
	 * on a trimmed format, and type 5, are decoded and re-encoded to a PNG temporary file and
	 * reported as type 4. Failures remove both temporary files and yield an empty ResourceSource,
	 * after the same fatal-error handling as getElementImageRef.
	 */
	final ResourceSource renderElementImage(GOMElementImpl el,
			Size containerSize, TemplateInfo template)
			throws GeneratorException {
		ResourceSource resource;
		if (el.isEmpty()) {
			String format = el.getAttrAsString(this.format.title);
			int imgType = com.syrenix.generator.core.ImageUtils.imageTypeFromCode(format);
			String ext = getImageSuffix(format);

			String progressText = this.resourceRegistry.getProgressText();
			FileOutputStream os = null;
			File tmpFile = null, scaledFile = null;
			try {
				String progressMessage = StringUtils.format(
						"Generating %1%: %2%%3% ...", ext.substring(1)
								.toUpperCase(), el.getDisplayName(), ext); //$NON-NLS-1$
				this.resourceRegistry.reportMessage(progressMessage, false);

				tmpFile = File.createTempFile("element", ext); //$NON-NLS-1$
				os = new FileOutputStream(tmpFile);
				el.writeTo(os, format);
				os.close();
				if ((imgType == 3 && this.format.trimmed) || imgType == 5) {
					scaledFile = File.createTempFile("element", ".png"); //$NON-NLS-1$
					os = new FileOutputStream(scaledFile);
					writeImage(os, ImageUtils.readImageFile(tmpFile),
							containerSize);
					os.close();
					// The source temporary file is deleted once the PNG copy exists, and tmpFile
					// then refers to the copy.
					tmpFile.delete();
					tmpFile = scaledFile;
					imgType = 4;
				}
				resource = new ResourceSource(tmpFile, imgType);
				resource.writeTo(parentContext.dsmInfo);
				resource.openStream();
			} catch (Throwable e) {
				if (os != null)
					try {
						os.close();
					} catch (IOException ex) {
					}
				if (tmpFile != null)
					tmpFile.delete();
				if (scaledFile != null)
					scaledFile.delete();

				GeneratorException error;
				if (e instanceof VirtualMachineError)
					throw error = new GeneratorException(
							"Error when generating/saving element image:", e); //$NON-NLS-1$
				if (e instanceof IOException) {
					String message = "Error when generating/saving element image:\n" + e.toString(); //$NON-NLS-1$
					error = new GeneratorException(message, template);
				} else {
					error = new GeneratorException(
							"Error when generating/saving element image:", e, template); //$NON-NLS-1$
				}
				if (settings.getErrorReporter().isFatal(error)) {
					this.resourceRegistry.cancel();
				}
				resource = new ResourceSource();
			}
			this.resourceRegistry.reportMessage(progressText, false);
		} else {
			resource = new ResourceSource();
		}
		return resource;
	}

	/**
	 * The maps are chosen by comparing iconType with BIG_ICON_TYPE by reference, so callers must
	 * pass the constant itself; any other string takes the small icon branch. Without an icon
	 * image, the type's named icon is used through getNamedImageRef. The icon id comes from the
	 * registry's image hash, or else from the data source cache key plus the icon's hashCode.
	 */
	final FileAttachment getIconImageRef(GeneratorContextImpl generator,
			String iconType, TemplateInfo template)
			throws GeneratorException, DSMException {
		GOMElementImpl el = generator.getCurrentNode();

		Image icon;
		HashMap iconFiles, iconFilesByElement;

		if (iconType == BIG_ICON_TYPE) {
			icon = el.getIcon();
			iconFiles = resourceRegistry.rowCounts;
			iconFilesByElement = resourceRegistry.sequenceNumbers;
		} else {
			icon = el.getSmallIcon();
			iconFiles = resourceRegistry.nameIndex;
			iconFilesByElement = resourceRegistry.lookupMap;
		}

		String imageName = null;
		if (icon == null) {
			imageName = (iconType == BIG_ICON_TYPE) ? el.ensureType().getBigIconName()
					: el.ensureType().getSmallIconName();
			return getNamedImageRef(imageName, template);
		}

		String iconId = resourceRegistry.hashImage(icon);
		if (iconId == null)
			iconId = new StringBuffer().append(generator.getGenerator().dataSource.getCacheKey())
					.append(String.valueOf(icon.hashCode())).toString();
		// Per-directory key: iconFilesByElement is keyed by cache directory plus id, and iconFiles
		// by id alone. Once two entries are stored, the next name prefix is "icon_b3" or
		// "icon_s3".
		String iconKey = new StringBuffer().append(cacheDirectory).append(
				iconId).toString();
		FileAttachment attachment = (FileAttachment) iconFilesByElement.get(iconKey);
		if (attachment == null) {
			String fileName = createUniqueName(new StringBuffer().append(
					iconType).append(
					String.valueOf(iconFilesByElement.size() + 1)).toString(),
					".png"); //$NON-NLS-1$
			String iconFile = fileName;
			attachment = (FileAttachment) iconFiles.get(iconId);
			if (attachment != null) {
				attachment = new FileAttachment(attachment, fileName);
			} else {
				try {
					File file = new File(iconFile);
					writeImageFile(file, icon);
				} catch (IOException e) {
					String message = "Error when saving element icon:\n" + e.toString(); //$NON-NLS-1$
					if (settings.getErrorReporter().isFatal(
							new GeneratorException(message, template))) {
						this.resourceRegistry.cancel();
					}
					// A failed save leaves a path-less attachment cached in iconFiles, so it is
					// not retried, while the path check below keeps it out of the per-directory
					// map.
					iconFile = null;
				} catch (Throwable e) {
					throw new GeneratorException("Error when saving element icon:", e); //$NON-NLS-1$
				}
				attachment = new FileAttachment(iconFile);
				attachment.writeTo(parentContext.dsmInfo);
				iconFiles.put(iconId, attachment);
			}
			if (attachment.path != null)
				iconFilesByElement.put(iconKey, attachment);
		}
		return attachment;
	}

	/**
	 * Cached in resourceSources by icon id alone, independent of the cache directory. An IO
	 * failure caches an empty ResourceSource, and any other failure is rethrown wrapped.
	 * openStream is called on every return, cached or new.
	 */
	final ResourceSource getIconImageFile(GeneratorContextImpl generator,
			String iconType, TemplateInfo template)
			throws GeneratorException, DSMException {
		GOMElementImpl el = generator.getCurrentNode();

		Image icon = (iconType == BIG_ICON_TYPE) ? el.getIcon() : el.getSmallIcon();

		ResourceSource resource;
		String imageName = null;
		if (icon == null) {
			imageName = (iconType == BIG_ICON_TYPE) ? el.ensureType().getBigIconName()
					: el.ensureType().getSmallIconName();
			return getNamedImageFile(imageName, template);
		}

		String iconId = resourceRegistry.hashImage(icon);
		if (iconId == null)
			iconId = new StringBuffer().append(generator.getGenerator().dataSource.getCacheKey())
					.append(String.valueOf(icon.hashCode())).toString();

		resource = (ResourceSource) this.resourceRegistry.resourceSources
				.get(iconId);

		if (resource == null) {
			File file = null;
			FileOutputStream os = null;
			try {
				file = File.createTempFile(iconType, ".png"); //$NON-NLS-1$
				os = new FileOutputStream(file);
				writeImage(os, icon, null);
				os.close();

				resource = new ResourceSource(file, 4);
				resource.writeTo(parentContext.dsmInfo);
			} catch (Throwable e) {
				if (os != null)
					try {
						os.close();
					} catch (IOException ex) {
					}

				if (file != null)
					file.delete();

				if (e instanceof IOException) {
					String message = "Error when saving element icon:\n" + e.toString(); //$NON-NLS-1$
					if (settings.getErrorReporter().isFatal(
							new GeneratorException(message, template))) {
						this.resourceRegistry.cancel();
					}
					resource = new ResourceSource();
				} else {
					throw new GeneratorException("Error when saving element icon:", e); //$NON-NLS-1$
				}
			}

			this.resourceRegistry.resourceSources.put(iconId, resource);
		}
		resource.openStream();

		return resource;
	}

	/**
	 * The id drops everything up to the last '/' or '\' and everything from the first dot:
	 * "img/icons\Save.Big.png" gives "Save". Names with the same stem therefore share one file per
	 * cache directory. An image missing from the resource cache, or failing to save with a
	 * non-fatal outcome, is cached as a path-less reference that keeps the name as source.
	 */
	final FileAttachment getNamedImageRef(String imageName, TemplateInfo template)
			throws GeneratorException {

		if (imageName != null)
			imageName = imageName.trim();
		FileAttachment ref;
		if (StringUtils.isNotBlank(imageName)) {
			String imageId = imageName;
			int slashPos = imageId.lastIndexOf('/');
			if (slashPos >= 0)
				imageId = imageId.substring(slashPos + 1);
			slashPos = imageId.lastIndexOf('\\');
			if (slashPos >= 0)
				imageId = imageId.substring(slashPos + 1);
			slashPos = imageId.indexOf('.');
			if (slashPos >= 0)
				imageId = imageId.substring(0, slashPos);

			String imageKey = new StringBuffer().append(cacheDirectory).append(
					imageId).toString();

			ref = (FileAttachment) this.resourceRegistry.cellCache
					.get(imageKey);

			if (ref == null) {
				String fileName = createUniqueName(imageId, ".png"); //$NON-NLS-1$

				Image icon = resourceRegistry.getResourceCache().getImage(
						imageName);

				if (icon != null) {
					try {
						writeImageFile(new File(fileName), icon);
						ref = new FileAttachment(fileName);
					} catch (IOException e) {
						String message = "Error when saving image file:\n" + e.toString(); //$NON-NLS-1$
						if (settings.getErrorReporter().isFatal(
								new GeneratorException(message, template))) {
							this.resourceRegistry.cancel();
						}
						ref = new FileAttachment();
						ref.source = imageName;
					} catch (Throwable e) {
						throw new GeneratorException("Error when saving image file:", e); //$NON-NLS-1$
					}
				} else {
					ref = new FileAttachment();
					ref.source = imageName;
				}

				ref.writeTo(parentContext.dsmInfo);
				resourceRegistry.cellCache.put(imageKey, ref);
			}
		} else {
			ref = new FileAttachment();
		}

		return ref;
	}

	/**
	 * Cached in pendingSources by the trimmed full name. If the image is missing or fails with an
	 * IOException, tmpFile stays null and a type 4 source without a file is cached with the name
	 * as source.
	 */
	final ResourceSource getNamedImageFile(String imageName, TemplateInfo template)
			throws GeneratorException {

		if (imageName != null)
			imageName = imageName.trim();
		ResourceSource resource;
		if (imageName != null && imageName.length() > 0) {
			resource = (ResourceSource) this.resourceRegistry.pendingSources
					.get(imageName);
			if (resource == null) {
				File tmpFile = null;

				FileOutputStream os = null;

				Image icon = resourceRegistry.getResourceCache().getImage(
						imageName);

				if (icon != null) {
					try {
						tmpFile = File.createTempFile("img", ".png"); //$NON-NLS-1$
						os = new FileOutputStream(tmpFile);
						writeImage(os, icon, null);
						os.close();
					} catch (Throwable e) {
						if (os != null)
							try {
								os.close();
							} catch (IOException ex) {
							}
						if (tmpFile != null) {
							tmpFile.delete();
							tmpFile = null;
						}

						if (e instanceof IOException) {
							String message = "Error when saving image file:\n" + e.toString(); //$NON-NLS-1$
							if (settings.getErrorReporter().isFatal(
									new GeneratorException(message, template))) {
								this.resourceRegistry.cancel();
							}
						} else {
							throw new GeneratorException("Error when saving image file:", e); //$NON-NLS-1$
						}
					}
				}
				resource = new ResourceSource(tmpFile, 4);
				resource.source = imageName;
				resource.writeTo(parentContext.dsmInfo);
				this.resourceRegistry.pendingSources.put(imageName, resource);
			}
			resource.openStream();
		} else {
			resource = new ResourceSource();
		}
		return resource;
	}

	/**
	 * The local file name is the last segment of the URL path, and its type picks the extension.
	 * styleCache is keyed by cache directory plus the full URL, and linkCache by URL alone, so a
	 * second directory reuses the first copy as a base. A failed copy still caches a path-less
	 * attachment. The source becomes the URL text when resolve is set, and otherwise the absolute
	 * path of the URL's file part.
	 */
	final public FileAttachment getUrlImageRef(URL imageUrl, boolean resolve) {
		FileAttachment fileRef = null;
		String imageName = imageUrl != null ? imageUrl.getFile() : null;
		if (StringUtils.isNotBlank(imageName)) {
			imageName = new File(imageName).getName();
			String urlName = imageUrl.toString();
			String imageKey = new StringBuffer().append(cacheDirectory).append(
					urlName).toString();
			fileRef = (FileAttachment) this.resourceRegistry.styleCache
					.get(imageKey);
			if (fileRef == null) {
				int imgType = com.syrenix.generator.core.ImageUtils.imageTypeFromName(imageName);
				String ext = TemplateConstants.imageExtensions[imgType];
				String fileName = createUniqueName(imageName, ext);

				FileAttachment src = (FileAttachment) this.resourceRegistry.linkCache
						.get(urlName);
				if (src != null) {
					// image already copied to other folder
					fileRef = new FileAttachment(src, fileName);
				} else {
					fileRef = new FileAttachment(fileName);
					try {
						File imageFile = new File(fileName);
						// No copy is made when the destination file is the URL's own target.
						if (!imageUrl.equals(imageFile.toURL())) {
							InputStream is = null;
							try {
								is = imageUrl.openStream();
								FileUtil.copyStreamToFile(is, imageFile, true);
							} catch (IOException e) {
								// A non-null stream means the copy had started, so the partial
								// file is removed; a failure to open leaves nothing to delete.
								if (is != null) {
									imageFile.delete();
								}
								fileRef = new FileAttachment();
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (IOException ex) {
									}
								}
							}
						}
					} catch (MalformedURLException e) {
					}

					fileRef.source = resolve ? urlName : new File(imageUrl
							.getFile()).getAbsolutePath();

					fileRef.writeTo(parentContext.dsmInfo);
					resourceRegistry.linkCache.put(urlName, fileRef);
				}
				resourceRegistry.styleCache.put(imageKey, fileRef);
			}
		}
		return fileRef != null ? fileRef : new FileAttachment();
	}

	final public ResourceSource getUrlImageFile(URL imageUrl, boolean resolve) {
		if (imageUrl == null)
			return new ResourceSource();
		// Cached by full URL. Type 3 on a trimmed format, and type 5, are re-encoded to a
		// temporary file. With resolve the data is copied to a temporary file; otherwise the URL
		// is used directly.
		ResourceSource resource = (ResourceSource) this.resourceRegistry.tempSources
				.get(imageUrl.toString());
		if (resource == null) {
			File tmpFile = null;
			// The type from the file name also selects the temporary file's extension in the
			// resolve branch.
			int imageType = com.syrenix.generator.core.ImageUtils.imageTypeFromName(imageUrl.getFile());
			if ((imageType == 3 && this.format.trimmed) || imageType == 5) {
				FileOutputStream os = null;
				try {
					tmpFile = File.createTempFile("img", ".png"); //$NON-NLS-1$
					os = new FileOutputStream(tmpFile);
					writeImage(os, ImageUtils.readImageUrl(imageUrl), null);
					os.close();
					resource = new ResourceSource(tmpFile, 4);
				} catch (Exception e) {
					if (os != null)
						try {
							os.close();
						} catch (IOException ex) {
						}

					if (tmpFile != null)
						tmpFile.delete();
					resource = new ResourceSource();
				}
				resource.source = new File(imageUrl.getFile()).getAbsolutePath();
			} else if (resolve) {
				InputStream is = null;
				try {
					tmpFile = File.createTempFile("img", TemplateConstants.imageExtensions[imageType]); //$NON-NLS-1$
					is = imageUrl.openStream();
					FileUtil.copyStreamToFile(is, tmpFile, true);
					is.close();
					resource = new ResourceSource(tmpFile, imageType);
				} catch (Exception e) {
					if (is != null)
						try {
							is.close();
						} catch (IOException ex) {
						}

					if (tmpFile != null)
						tmpFile.delete();
					resource = new ResourceSource();
				}
				resource.source = imageUrl.toString();
			} else {
				resource = new ResourceSource(imageUrl, imageType);
				resource.source = new File(imageUrl.getFile()).getAbsolutePath();
			}
			resource.writeTo(parentContext.dsmInfo);
			this.resourceRegistry.tempSources.put(imageUrl.toString(), resource);
		}
		resource.openStream();

		return resource;
	}

	/**
	 * Returns null, not an empty attachment, for null data, an unrecognized type 0, or a
	 * non-positive decoded size. The image is decoded in full to learn its size. A file is named
	 * "img" plus the map size plus one, for example "img1" for an empty map. A failed store gives
	 * an attachment with a null name that is not cached, so the next call tries again.
	 */
	final FileAttachment getBinaryImageRef(Binary binaryData, TemplateInfo template)
			throws GeneratorException {
		if (binaryData == null)
			return null;

		int imageType = com.syrenix.generator.core.ImageUtils.imageTypeFromBytes(binaryData);
		if (imageType == 0)
			return null;

		Image image = ImageUtils.decodeImage(binaryData.getBytes());
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);

		if (imageWidth <= 0 || imageHeight <= 0)
			return null;

		HashMap imageFiles = resourceRegistry.sizeCache;

		String imageKey = new StringBuffer().append(cacheDirectory).append(
				resourceRegistry.hashBinary(binaryData)).toString();
		FileAttachment ref = (FileAttachment) imageFiles.get(imageKey);
		if (ref == null) {
			String fileName = createUniqueName(new StringBuffer().append("img") //$NON-NLS-1$
					.append(String.valueOf(imageFiles.size() + 1)).toString(),
					TemplateConstants.imageExtensions[imageType]);
			try {
				binaryData.store(fileName);
			} catch (IOException e) {
				String message = "Error when saving image file:\n" + e.toString(); //$NON-NLS-1$
				if (settings.getErrorReporter().isFatal(
						new GeneratorException(message, template))) {
					this.resourceRegistry.cancel();
				}
				fileName = null;
			} catch (Throwable e) {
				throw new GeneratorException("Error when saving image file:", e); //$NON-NLS-1$
			}
			ref = new FileAttachment(fileName);
			ref.setPixelSize(parentContext.dsmInfo, imageWidth, imageHeight);
			if (fileName != null)
				imageFiles.put(imageKey, ref);
		}
		return ref;
	}

	/**
	 * Nothing is cached; type 3 on a trimmed format, and type 5, are re-encoded in memory to PNG
	 * bytes without optimization and reported as type 4. The same null cases apply as in
	 * getBinaryImageRef.
	 */
	final ResourceSource getBinaryImageFile(Binary binaryData)
			throws GeneratorException {

		if (binaryData == null)
			return null;

		int imageType = com.syrenix.generator.core.ImageUtils.imageTypeFromBytes(binaryData);
		if (imageType == 0)
			return null;

		Image image = ImageUtils.decodeImage(binaryData.getBytes());
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);

		if (imageWidth <= 0 || imageHeight <= 0)
			return null;

		if ((imageType == 3 && this.format.trimmed) || imageType == 5) {
			this.resourceRegistry.pngEncoder.setOptimize(false);
			this.resourceRegistry.pngEncoder.setSource(format.active);
			binaryData = new Binary(
					this.resourceRegistry.pngEncoder.encodeToBytes(image));
			imageType = 4;
		}

		ResourceSource resource = new ResourceSource(binaryData, imageType);
		resource.setPixelSize(parentContext.dsmInfo, imageWidth, imageHeight);
		resource.openStream();

		return resource;
	}

	private void resetCounters() {
		nameToItem.clear();
		nextSequence = 1;
		nextAltSequence = 11;
	}

	/**
	 * An item with the same label and name as an earlier one copies that item's number. Otherwise
	 * a type 0 item gets 1, 2, 3 and so on, and a type 1 item gets 11, 12 and so on; an
	 * auto-numbered item of the current element gets 0 or 10 and uses up no number. Other types
	 * keep their number but are still recorded.
	 */
	private void assignNumber(SyreNixTemplate document, LevelItem item) {
		String uniqueName = new StringBuffer().append(item.label).append(item.getName()).toString();
		LevelItem existingItem = (LevelItem) nameToItem.get(uniqueName);
		if (existingItem != null) {
			item.number = existingItem.number;
		} else {
			switch (item.getType()) {
				case 0: {
					int number;
					if (item.isAutoNumbered() && isCurrentElement(document)) {
						number = 0;
					} else {
						number = nextSequence;
						nextSequence++;
					}
					item.number = number;
					break;
				}
				case 1: {
					int altNumber;
					if (item.isAutoNumbered() && isCurrentElement(document)) {
						altNumber = 10;
					} else {
						altNumber = nextAltSequence;
						nextAltSequence++;
					}
					item.number = altNumber;
					break;
				}
			}

			nameToItem.put(uniqueName, item);
			// The map size after the put gives a 1-based order of first appearance, used by
			// compare to break ties between equal names.
			item.insertionOrder = nameToItem.size();
		}
	}

	/**
	 * Items are sorted by name and insertion order, and each repeat of a name gets its trailing
	 * number raised until the name is unused. Example: "fig", "fig", "fig1" resolve to "fig",
	 * "fig2", "fig1", because "fig1" is already taken. prev is not updated after a rename, so a
	 * third "fig" is compared with "fig" as well. The spare map is borrowed from and handed back
	 * to GenerationState.
	 */
	final public Enumeration getUniqueNames() {
		Vector items = new Vector(nameToItem.values());
		final int n = items.size();

		// ensure each item has unique name within element scope
		SortableMap names = GenerationState.takeSpareMap();
		for (int i = 0; i < n; i++) {
			String name = ((LevelItem) items.get(i)).getName();
			names.put(name, name);
		}

		Collections.sort(items, this);
		String prev = null;
		for (int i = 0; i < n; i++) {
			LevelItem item = (LevelItem) items.get(i);
			String name = item.getName();
			if (name.equals(prev)) {
				int j = name.length();
				// Scans back over trailing digits; after the increment j is the first digit index,
				// so "img07" splits into base "img" and seq 7 and the next try is "img8".
				for (; --j >= 0 && Character.isDigit((name.charAt(j))););
				String base = name.substring(0, ++j);
				int seq = 0;
				try {
					seq = Integer.parseInt(name.substring(j));
				} catch (NumberFormatException ex) {
				}
				do {
					name = new StringBuffer().append(base).append(
							String.valueOf(++seq)).toString();
				} while (names.containsKey(name));
				names.put(name, name);
			} else {
				prev = name;
			}
			item.resolvedName = name;
		}
		GenerationState.releaseSpareMap(names);
		Collections.sort(items);

		return items.elements();
	}

	/**
	 * The difference of insertion orders cannot overflow because both are small positive map
	 * sizes.
	 */
	public final int compare(Object o1, Object o2) {
		LevelItem item1 = (LevelItem) o1;
		LevelItem item2 = (LevelItem) o2;
		int result = item1.getName().compareTo(item2.getName());
		if (result == 0) {
			result = item1.insertionOrder - item2.insertionOrder;
		}
		return result;
	}

	/**
	 * Compares by identity, so only the exact template object of this writer's context counts as
	 * current.
	 */
	private boolean isCurrentElement(SyreNixTemplate document) {
		return this.elementContext.getTemplateImpl() == document;
	}

	// Empty element
	private File blankFile = null;

	/**
	 * Lazily names a blank page "blank__" plus the extension in the cache directory and returns it
	 * relative to the output directory. Until this is called, writeBlankFile does nothing.
	 */
	public String getBlankFilePath() {
		if (blankFile == null)
			blankFile = new File(new StringBuffer().append(getCacheDirectory())
					.append("blank__").append(extension).toString()); //$NON-NLS-1$
		return getAbsolutePathOf(blankFile.getAbsolutePath());
	}

	/**
	 * Closing the PrintWriter flushes the content and closes the underlying file stream.
	 */
	final void writeBlankFile() throws IOException {
		if (blankFile == null)
			return;

		FileUtil.createParentDirs(blankFile);
		PrintWriter writer = null;
		try {
			FileOutputStream ofStream = new FileOutputStream(blankFile);
			writer = new PrintWriter(ofStream);
			writeBlankContent(writer);
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Hook for subclasses; the base class leaves the blank file empty.
	 */
	protected void writeBlankContent(PrintWriter writer) {
		// Base implementation does nothing
	}

	/**
	 * Shrinks the Size returned by getPaperSize by the page margins in place and returns it.
	 */
	public final Size createPageContext() {
		Size contentArea;
		Layout tmInfo = this.elementContext.templateInfo;
		contentArea = tmInfo.getPaperSize();
		contentArea
				.shrinkBy(tmInfo.getPageMargins());
		return contentArea;
	}

	protected void beforeWrite() {
	}

	protected void afterWrite() {
	}

	protected boolean isMultiPage() {
		return false;
	}

	protected void onFlushChanged(boolean flush) {
	}

	protected void onStart() {
	}

	protected void onFinish() {
	}

	/**
	 * Hooks below return neutral defaults; subclasses override them.
	 */
	protected boolean isSupportedOutput() {
		return false;
	}

	protected Color getBackgroundColor() {
		return null;
	}

	// Inline rendering code start
	public boolean handlingElement = false;
	HtmlParser elementBuffer = null;
	boolean buffering = false;

	/**
	 * Declines unless the node is an ElementRenderer, no element is already being handled, the
	 * format is paginated and the element carries the tested flag. For single-page formats a
	 * pending style is evaluated with mode 0 and flushed only when it evaluates true, with mode
	 * restored to 2 either way, and buffering then starts. Each true result must be paired with
	 * endElementBuffering.
	 */
	final boolean tryHandleElement(LayoutBox displayNode, QueryElement element)
			throws GeneratorException {
		if (!(displayNode instanceof ElementRenderer) || handlingElement
				|| !this.format.paginated
				|| !element.getElement().isFlagged(85983233))
			return false;

		if (!this.format.multiPage) {
			ElementRenderer el = (ElementRenderer) displayNode;
			if (el.hasPendingStyle()) {
				GeneratorContextImpl ctx = el.state;

				ctx.mode = 0;
				if (element.evaluate(ctx, ctx.getCurrentNode())) {
					ctx.mode = 2;
					el.flushStyle();
				} else {
					ctx.mode = 2;
				}
			}

			if (elementBuffer == null)
				elementBuffer = new HtmlParser();

			elementBuffer.start(el);
			buffering = true;
		}
		handlingElement = true;
		return true;
	}

	/**
	 * Ends buffering if it was started and allows the next element to be handled.
	 */
	final void endElementBuffering() {
		if (buffering) {
			elementBuffer.end();
			buffering = false;
		}
		handlingElement = false;
	}

	/**
	 * Resolves the URL from the custom section's name, or else from the parent context's input
	 * path, falling back to this writer's own file URL. The result is stored on the section or
	 * context so later calls skip the conversion.
	 */
	final public URL getOutputUrl() {
		URL url = null;
		StockSection customSection = parentContext.evaluator.stockCall;

		if (customSection != null) {
			url = customSection.sourceUrl;
			if (url == null) {
				url = FileUtil.toUrl(customSection.sectionName);
				if (url == null)
					url = this.getUrl();
				customSection.sourceUrl = url;
			}
		} else {
			url = parentContext.inputFilesUrl;
			if (url == null) {
				String mainPath = parentContext.inputFilesPath;
				url = FileUtil.toUrl(mainPath);
				if (url == null)
					url = this.getUrl();
				parentContext.inputFilesUrl = url;
			}
		}

		return url;
	}

	/**
	 * While buffering, the start goes to the parser's beginTable; otherwise the renderDirect hook
	 * handles it.
	 */
	final void renderOrBuffer(LayoutBox item, SelectorRule[] nodes) {
		if (buffering)
			elementBuffer.beginTable(item, nodes);
		else
			renderDirect(item, nodes);
	}

	/**
	 * The counterpart of renderOrBuffer: endTable while buffering, otherwise the renderDeferred
	 * hook.
	 */
	final void renderElement(LayoutBox item, SelectorRule[] nodes) {
		if (buffering)
			elementBuffer.endTable(item, nodes);
		else
			renderDeferred(item, nodes);
	}

	/**
	 * Returns the first kind 0 child whose rule targets the current element and has a tag, or null
	 * when none matches or children is null.
	 */
	final public WrapperNode findMatchingBlock(LinkTarget[] children) {
		if (children != null)
			for (int i = 0; i < children.length; i++) {
				LinkTarget child = children[i];
				if (child.kind() == 0) {
					WrapperNode target = (WrapperNode) child;
					SelectorRule rule = target.value;
					if (rule.target == currentElement && rule.tag != null)
						return target;
				}
			}
		return null;
	}
	// Inline rendering code end

	public void renderDirect(LayoutBox item, SelectorRule[] nodes) {
	}

	/**
	 * Default does nothing; subclasses supply deferred rendering.
	 */
	public void renderDeferred(LayoutBox item, SelectorRule[] nodes) {
	}

}
