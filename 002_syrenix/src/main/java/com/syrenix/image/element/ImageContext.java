/*
 * Holds the per-item state for writing one image output: where its file goes, the stream it is
 * written through, the image block that items are added to, and a registry that gives
 * paragraph-style entries numeric indices and unique keys. Image references are built from element
 * nodes, AWT images, template file names, URLs and Binary data. Each kind of source is cached in
 * maps on the shared RenderContext, so a repeated source reuses one file or one reference. Icon
 * methods write files into the output directory or a given working directory, while image methods
 * use temporary files, in-memory bytes or the source URL itself. Most of these methods read
 * currentNode.units, so addImage or setCurrentNode must have set a current node before they are
 * called. tryHandle and finishHandling bracket a table handler, and while that handler is active
 * it receives the elements that dispatchElement and handleElement route.
 */
package com.syrenix.image.element;

import com.syrenix.render.LayoutNode;

import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.ImageOutputFormat;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.api.util.Binary;
import com.syrenix.api.util.CompoundHashKey;
import com.syrenix.dump.DumpSettings;
import com.syrenix.dump.DumpSource;
import com.syrenix.dump.ExportContext;
import com.syrenix.image.element.table.CachedTableHandler;
import com.syrenix.image.element.table.DefaultTableHandler;
import com.syrenix.image.element.table.TableHandler;
import com.syrenix.ui.Engine;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.ResourceLoader;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.FileUtils;
import com.syrenix.units.Units;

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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Several members have empty or constant bodies (onStart, onBegin, processElement,
 * handleElementDefault, writeBlankContent, getBackground and others), which subclasses can
 * override; the final methods hold the shared file, cache and index logic.
 */
public class ImageContext {

  // Data
  //
  protected Engine options;    // Generator options
  /**
   * isRoot compares this by reference with the render context's root item, and assignIndex and
   * sortedEntries read its export context and dump source.
   */
  Item owner;              // Owner item
  /**
   * Each image or icon reference created here takes this node's units, and addImage replaces it
   * with every item it adds.
   */
  protected Item currentNode;      // Node for which the addImage operation is
                                   // currently being performed
  protected RenderContext context; // Render context of the owner item
  /**
   * Supplies the format name used for the extension as well as blockWritable, pngCompression,
   * convertToPng, imageFormatName, handlersEnabled and selfCaching.
   */
  protected ImageFormat format;    // Output image format
  /**
   * Built in the constructor as a dot followed by the lower-cased format name, so a format named
   * "Xyz" gives ".xyz".
   */
  String extension;      // Extension of the output image format (with the leading dot)

  // Output suffix: empty for multi-file formats, otherwise the extension
  //
  String outputSuffix;

  // Output directory
  //
  private String directory;
  /**
   * Rebuilt from directory on first use after setFile or reset null it, so relative paths are
   * always computed against the current directory.
   */
  private File directoryFile = null; // lazily loaded
  /**
   * resolveFile and resolveFileIn place generated files here; it starts equal to directory, and
   * setFile or setOutputDirectory change it.
   */
  private String outputDirectory; // (used internally)
  /**
   * Lets ensureDirectory touch the disk only once per outputDirectory value; it is cleared
   * whenever outputDirectory changes.
   */
  private boolean directoryCreated;

  // Base name of the image file
  //
  private String baseName = StringUtils.EMPTY;

  // Image file. When not set explicitly, it is created lazily
  // from the directory, the base name and the extension.
  //
  private File file = null;
  /**
   * Set only when openOutputStream opens the file itself, not when a stream was supplied through
   * setOutputStream.
   */
  boolean fileCreated = false;
  /**
   * Remains null when the conversion in getFileUrl fails, so the next call tries again.
   */
  private URL fileUrl = null; // lazily loaded
  private OutputStream outputStream = null;

  // The created image block
  //
  protected ImageBlock imageBlock = null;

  // Index counters and registries of image entries
  //
  private int nextIconIndex = 1;
  /**
   * Image-kind entries are numbered from 11 because index 10 goes to the owner's default image
   * entry, just as icon-kind entries start at 1 with 0 kept for the default icon entry.
   */
  private int nextImageIndex = 11;
  /**
   * Every entry that passes through assignIndex, merged or not, so clearEntries can reset the
   * index, uniqueKey and next of each one.
   */
  private Vector entries = new Vector();
  /**
   * Keyed by export-context path followed directly by the entry key, so the same key in the same
   * path always resolves to one index.
   */
  private HashMap entriesByName = new HashMap();
  /**
   * Keyed by the plain entry key; each value is the head of a chain of differing entries with that
   * key, linked through next.
   */
  private HashMap entriesByKey = new HashMap();


  /**
   * Returns the per-output state to its starting values so the context can serve a new file;
   * owner, format, extension and the handler fields are left as they are.
   */
  protected void reset() {
    setCurrentNode(null);
    imageBlock = null;

    baseName = StringUtils.EMPTY;
    // Both directory fields receive the same normalized value of a null path.
    outputDirectory =
      directory = FileUtils.normalizePathString(null);

    directoryFile = null;
    file = null;
    fileUrl = null;
    fileCreated = false;
    outputStream = null;

    clearEntries();
  }

  /**
   * The single place where currentNode changes; addImage, updateCurrentNode and reset all go
   * through it.
   */
  protected void setCurrentNode(Item currentNode) {
    this.currentNode = currentNode;
  }

  // Public interface:
  //
  public final OutputFormat getFormat() {
    return format;
  }

  public final RenderContext getContext() {
    return context;
  }

  public final ResourceLoader getLibrary() {
    return context.library;
  }

  /**
   * Reference comparison, so only the exact root item's context answers true.
   */
  public final boolean isRoot() {
    return owner == context.rootItem;
  }

  // Returns the image context of the root item.
  //
  public final ImageContext getParent() {
    // Always the root item's context, which is this context itself when isRoot is true.
    return context.rootItem.imageContext;
  }

  /**
   * Options, the render context and the format all come from the owner, so the owner must be fully
   * set up before its context is built.
   */
  public ImageContext(Item owner)
  {
    this.options = owner.options;
    this.owner = owner;
    this.context = owner.getRenderContext();
    this.format = owner.format;
    extension = new StringBuffer().append('.').
                append(format.getName().toLowerCase()).toString();
    // A format that is an ImageOutputFormat gets an empty suffix; any other format gets the
    // extension, such as ".xyz".
    outputSuffix = (format instanceof ImageOutputFormat) ? StringUtils.EMPTY : extension;
    directory = FileUtils.normalizePathString(null);
  }

  // Methods for handling file and file location information
  //
  final void setFile(File file)
  {
    // A null file clears only the file, keeping the directory and base name so getFile can rebuild
    // the path from them later. A file with a parent moves both directory and outputDirectory to
    // that parent's absolute path and forces both to be recomputed.
    if (file != null) {
      File parent = file.getParentFile();
      if (parent != null) {
        directory = FileUtils.normalizePathString(parent.getAbsolutePath());
        directoryFile = null; // clear for recalculation
        outputDirectory = directory;
        directoryCreated = false;
      }
      baseName = file.getName();
      // Only the last dot is cut, so "report.v2.xyz" gives the base name "report.v2".
      int ix = baseName.lastIndexOf('.');
      if (ix >= 0)
        baseName = baseName.substring(0, ix);
    }
    this.file = file;
  }

  // If the file has not been set, it is created from the directory,
  // the base name and the extension.
  //
  final File getFile()
  {
    // Plain concatenation with no separator inserted: a directory string "out/", base "a" and
    // extension ".xyz" give "out/a.xyz". Once built, the file stays cached until setFile or reset
    // replaces it.
    if (file == null)
      file = new File(new StringBuffer().append(directory).
                      append(baseName).append(extension).toString());
    return file;
  }

  final String getAbsolutePath()
  {
    return getFile().getAbsolutePath();
  }

  final String getFileName()
  {
    return getFile().getName();
  }

  /**
   * Returns null if the file cannot be turned into a URL; getDefaultUrl then passes that null on.
   */
  public final URL getFileUrl() {
    if (fileUrl == null) {
      try {
        fileUrl = getFile().toURL();
      }
      catch (MalformedURLException e1) {
        // ignore
      }
    }
    return fileUrl;
  }

  public final String getDirectory() {
    return directory;
  }

  /**
   * Used by resolvePath and relativePath as the base that absolute paths are made relative to.
   */
  private final File getDirectoryFile() {
    if (directoryFile == null)
      directoryFile = new File(directory);
    return directoryFile;
  }

  final String getBaseName() {
    return baseName;
  }

  /**
   * Only the output directory moves; getFile still builds the main file from directory. Clearing
   * the flag makes the next ensureDirectory check the new path.
   */
  final void setOutputDirectory(String s) {
    outputDirectory = FileUtils.normalizePathString(s);
    directoryCreated = false;
  }

  public final String getOutputDirectory() {
    return outputDirectory;
  }

  // Creates the output directory if it does not exist yet.
  //
  public final void ensureDirectory()
  {
    // Creates every missing parent level through mkdirs, and checks the disk at most once until
    // the flag is cleared again.
    if (!directoryCreated) {
      File newDir = new File(outputDirectory);
      if (!newDir.exists())
        newDir.mkdirs();
      directoryCreated = true;
    }
  }

  final String resolveFile(String baseName, String suffix) {
    ensureDirectory();
    return context.makeFileName(outputDirectory, baseName, suffix, true);
  }

  /**
   * A null dir, or one equal to outputDirectory, goes through the cached ensureDirectory check.
   * Any other working directory is checked and created on every call, because no flag is kept for
   * it.
   */
  private String resolveFileIn(String baseName, String suffix, String dir)
  {
    if (dir == null || dir.equals(outputDirectory)) {
      ensureDirectory();
      dir = outputDirectory;
    }
    else {
      File newDir = new File(dir);
      if (!newDir.exists())
        newDir.mkdirs();
    }
    return context.makeFileName(dir, baseName, suffix, true);
  }

  // Methods for handling file output stream
  //
  final void setOutputStream(OutputStream os)
  {
    outputStream = os;
  }

  final OutputStream getOutputStream()
  {
    return outputStream;
  }

  /**
   * A stream that is already set, including one given through setOutputStream, is returned as it
   * is. Otherwise the file's parent directories are created and the file is opened, which replaces
   * any existing file.
   */
  final OutputStream openOutputStream()
    throws IOException
  {
    if (outputStream == null) {
      File file = getFile();
      FileUtils.mkdirParents(file);
      outputStream = new FileOutputStream(file);
      fileCreated = true;
    }
    return outputStream;
  }

  // Public image interface:
  //
  public final ImageBlock getImageBlock() {
    return imageBlock;
  }

  /**
   * The first call creates the image block for getFile() and collects keys while walking from the
   * item up through all its parents. Later calls only add the item's own export context and keys
   * to the existing block. In both cases writability starts from format.blockWritable and is
   * turned off when any visited export context reports value state 0 or 3.
   */
  final void addImage(Item item)
    throws GeneratorException
  {
    ExportContext expCtx = item.exportContext;
    DSMType itemFormat = item.dsmType;

    if (imageBlock == null) {
      imageBlock = context.createImageBlock(getFile(), expCtx);

      // A fixed key is added when the options are in mode 1.
      if (options.getMode() == 1)
        imageBlock.addKey(792013311);

      // A DSM type of kind 1 contributes its own key.
      if (itemFormat.getKind() == 1)
        imageBlock.addKey(itemFormat.getKey());

      imageBlock.writable = format.blockWritable;

      // Walk up through the item and its parents
      Item par = item;
      while (true) {
        // Items of kind 3 contribute each property key whose property mode is 1, scanning the key
        // array from its end.
        if (par.kind == 3) {
          int[] propKeys = expCtx.getPropertyKeys();
          int ix = propKeys.length;
          while (--ix >= 0) {
            int key = propKeys[ix];
            if (options.getPropertyMode(key) == 1)
              imageBlock.addKey(key);
          }
        }
        // Once writability is off, nothing in this method turns it back on.
        switch (expCtx.getValueState()) {
          case 0:
          case 3:
            imageBlock.writable = false;
            break;
        }

        // The walk stops at the item with no parent, so the root is always the last item visited.
        if ((par = par.parent) == null) break;

        // A parent that shares the item's DSM type is skipped because that key was already added
        // before the loop.
        if (par.dsmType != itemFormat && par.dsmType.getKind() == 1)
          imageBlock.addKey(par.dsmType.getKey());
        // The next pass reads the parent's export context, so the kind and value checks apply to
        // every ancestor.
        expCtx = par.exportContext;
      }
    }
    else {
      // On later calls the owner's DSM type is treated as already present, so only a differing
      // type of kind 1 adds a key.
      context.addToImageBlock(imageBlock, expCtx);
      if (itemFormat != owner.dsmType && itemFormat.getKind() == 1)
        imageBlock.addKey(itemFormat.getKey());

      if (item.kind == 3) {
        int[] propKeys = expCtx.getPropertyKeys();
        int ix = propKeys.length;
        while (--ix >= 0) {
          int key = propKeys[ix];
          if (options.getPropertyMode(key) == 1)
            imageBlock.addKey(key);
        }
      }
      switch (expCtx.getValueState()) {
        case 0:
        case 3:
          imageBlock.writable = false;
          break;
      }
    }
    // The item is notified before it becomes the current node, so units for the references that
    // follow come from this item.
    item.onAddedToImage();
    setCurrentNode(item);
  }

  /**
   * Needs a current node; it moves to the parent when parentMode is 1 and otherwise clears to
   * null.
   */
  final void updateCurrentNode()
  {
    setCurrentNode(currentNode.parentMode == 1
                   ? currentNode.parent : null);
  }

  /**
   * Absolute paths are made relative to the directory; relative strings are returned unchanged.
   */
  public final String resolvePath(String s)
  {
    File file = new File(s);
    return (file.isAbsolute())
            ? FileUtils.relativize(getDirectoryFile(), file) : s;
  }

  public final String relativePath(File file)
  {
    return (file.isAbsolute())
        ? FileUtils.relativize(getDirectoryFile(), file) : file.getPath();
  }

  /**
   * References to this context's own block get an empty path so they stay inside the same file;
   * any other block gives its file's path relative to the directory.
   */
  public final String blockPath(ImageBlock blk)
  {
    return (blk == getImageBlock()) ? StringUtils.EMPTY
            : relativePath(blk.file);
  }

  /**
   * The root item's associated-files directory, made relative to this context's directory when it
   * is absolute.
   */
  public final String getAssociatedDirectory()
  {
    return resolvePath
      (context.rootItem.getAssociatedFilesDirectory());
  }

  /**
   * Only GIF, PNG, WMF and EMF are mapped, so "GIF" gives ".gif". Any other name, including null,
   * gives an empty extension, which callers label as "image".
   */
  private String extensionFor(String internalFormatName)
  {
    String extension = StringUtils.EMPTY;
    if ("GIF".equals(internalFormatName))
      extension = ".gif";
    else if ("PNG".equals(internalFormatName))
      extension = ".png";
    else if ("WMF".equals(internalFormatName))
      extension = ".wmf";
    else if ("EMF".equals(internalFormatName))
      extension = ".emf";
    return extension;
  }

  /**
   * Shrinks the box to fit maxWidth by maxHeight while keeping the aspect ratio, and returns the
   * new width over the original width; a non-positive size gives 1. For 200x100 inside 100x100,
   * the height becomes 50 and the width 100, so the result is 0.5.
   */
  private float scaleFactor(float width, float height, float maxWidth, float maxHeight)
  {
    if (width <= 0 || height <= 0) return 1.0f;

    float initWidth = width;
    if (width > maxWidth) {
      height = (maxWidth * height) / width;
      width = maxWidth;
    }
    if (height > maxHeight) {
      width = (maxHeight * width) / height;
      height = maxHeight;
    }
    return width /initWidth;
  }

  // Writes the image in PNG format. When a record is given, the image
  // is antialiased if the ratio of its two fitting scales is below 0.8.
  //
  private void writeImage(OutputStream outputStream, Image image, DumpSettings record)
    throws IOException
  {
    // A null image writes nothing and leaves the stream empty.
    if (image == null) return;

    boolean antialias = false;
    if (record != null) {
      // Scale the image and check scale ratio
      int width = image.getWidth(null);
      // AWT reports -1 while dimensions are still unknown, so the image is loaded and the width
      // read again before the height is read.
      if (width < 0) {
        ImageUtils.waitForImage(image); // force Java load of image dimensions
        width = image.getWidth(null);
      }
      int height = image.getHeight(null);

      // Pixel sizes are converted to the current node's units before they are compared with the
      // record's maxWidth and maxHeight.
      Units imUnits = currentNode.units;
      float initWidth = imUnits.fromPixels(width);
      float initHeight = imUnits.fromPixels(height);
      float scaleX = scaleFactor(initWidth, initHeight, record.maxWidth, record.maxHeight);
      float scaleY = scaleFactor(initHeight, initWidth, record.maxWidth, record.maxHeight);
      // The second call swaps width and height but not the limits. For 200x100 against limits 50
      // by 100, scaleX is 0.25 and scaleY is 0.5, and the ratio of 0.5 turns antialiasing on.
      antialias = scaleX/scaleY < 0.8;
    }

    // The encoder is shared on the render context, so antialias and compression are set again on
    // every call before writing.
    context.pngEncoder.setAntialias(antialias);
    context.pngEncoder.setCompression(format.pngCompression);
    context.pngEncoder.write(image, outputStream);
  }

  // Utility method to write the image into a file in PNG format.
  //
  private void writeImageFile(File file, Image image)
    throws IOException
  {
    // No record is passed, so antialiasing is off; the stream is closed even when writing fails.
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      writeImage(fos, image, null);
    }
    finally {
      if (fos != null) fos.close();
    }
  }

  /**
   * Uses two caches. elementIconsByKey, keyed by directory and element id, returns a reference
   * already placed in that directory. elementIconsById, keyed by id alone, lets another directory
   * get a reference built from the first conversion with a new path instead of writing the data
   * again. Otherwise index 0 copies the attached file's bytes and index 1 has the item write
   * itself in the translated format. Without an image, an empty IconRef is returned.
   */
  final IconRef elementIcon(ElementNode item, DumpSettings ir, TemplateInfo tloc, String workDir, String filePartialOrComplete)
    throws GeneratorException
  {
    ElementImageRef imgRef = null;
    if (item.hasImage()) {
      // A null workDir falls back to outputDirectory, so both spellings of the output directory
      // share one cache entry.
      CompoundHashKey srcKey = new CompoundHashKey(workDir != null ? workDir : outputDirectory, item.getId());
      imgRef = (ElementImageRef) context.elementIconsByKey.get(srcKey);
      if (imgRef == null) {
        String format = item.translateAttribute(this.format.imageFormatName);
        String ext = extensionFor(format);
        String fullFile = filePartialOrComplete;
        // Without an explicit name the item's name is used, and "el" replaces an empty one.
        if (fullFile == null) {
          String fileName = item.getName();
          if (fileName.length() == 0)
            fileName = "el";
          fullFile = fileName;
        }

        String imageFile = resolveFileIn(fullFile, ext, workDir);

        // Find if this image was already converted
        ElementImageRef master = (ElementImageRef) context.elementIconsById.get(item.getId());

        // The earlier reference is combined with the new path; no data is written by this method
        // on that branch.
        if (master != null)
          imgRef = new ElementImageRef(master, imageFile);
        else {
          // Save the image in an external file
          String progressInfo = null;
          FileInputStream fis = null;
          FileOutputStream fos = null;
          try {
            File file = new File(imageFile);
            switch (item.getIndex()) {
              case 0:
                // Write the data binary as is
                fos = new FileOutputStream(file);
                // An item with no attached file still leaves an empty file at imageFile.
                File binaryFile = item.getAttachedFile();
                if (binaryFile != null) {
                  fis = new FileInputStream(binaryFile);
                  // Hardcoded 16K buffer
                  byte buffer[] = new byte[16 * 1024];
                  int n;
                  // Copies in 16 KB chunks until read returns zero or less.
                  while ((n = fis.read(buffer)) > 0)
                    fos.write(buffer, 0, n);
                  fis.close();
                  fis = null;
                }
                break;

              case 1:
                // Convert to an image and save the file in the specified
                // format
                progressInfo = context.saveProgress();
                String imgKind = ext.length() > 0 ? ext.substring(1).toUpperCase() : "image";
                String progressFile = StringUtils.format("Saving %1%: ", imgKind);
                context.showFileProgress(progressFile,   file, false);
                fos = new FileOutputStream(file);
                item.writeTo(fos, format);
                break;
            }
            fos.close();
            fos = null;
            // The image type comes from the translated format name, not from the file's contents.
            imgRef = new ElementImageRef(item, imageFile, com.syrenix.render.FunctionRegistry.getImageTypeByName(format));
            imgRef.setUnits(currentNode.units);
          }
          catch (Throwable e) {
            if (fis != null)
              try { fis.close(); } catch (IOException e1) { /* ignore */ }
            if (fos != null)
              try { fos.close(); } catch (IOException e1) { /* ignore */ }

            GeneratorException generEx;
            // Virtual machine errors are wrapped and thrown without going through the error
            // reporter. IO failures become a message with the exception text and template
            // location, and any other failure keeps the original as its cause.
            if (e instanceof VirtualMachineError) {
              throw new GeneratorException("Error when generating/saving element image:", e);
            }
            if (e instanceof IOException)
              generEx = new GeneratorException
                        (new StringBuffer().append("Error when generating/saving element image:\n").
                         append(e.toString()).toString(), tloc);
            else
              generEx = new GeneratorException
                        ("Error when generating/saving element image:", e, tloc);

            // The reporter returning true stops the whole generation; either way this call goes on
            // with a reference that writes nothing.
            if (options.getErrorReporter().handleError(null, generEx))
              context.stopGeneration();
            // Mark for not writing
            imgRef = new ElementImageRef(item);
          }
          if (progressInfo != null)
            context.showProgress(progressInfo, false);

          // Store the image for possible re-usage
          context.elementIconsById.put(item.getId(), imgRef);
        }
      }

      // Store this reference in global cache
      if (imgRef.path != null)
        context.elementIconsByKey.put(srcKey, imgRef);
    }
    return (imgRef != null) ? imgRef : new IconRef();
  }

  //
  // Generate and convert an element to image
  //
  final ImageRef elementImage(ElementNode item, DumpSettings ir, TemplateInfo tloc)
    throws GeneratorException
  {
    // Index 0 uses the attached file directly, and index 1 writes the item to a temporary file.
    // Type 4 with convertToPng, or type 6, is then redrawn into a temporary PNG, and the record
    // drives antialiasing. Failures are reported and give an empty ImageRef, and the size is
    // always read before returning.
    ImageRef imgRef;
    if (item.hasImage()) {
      String progressInfo = null;
      String format = item.translateAttribute(this.format.imageFormatName);
      int imageType = com.syrenix.render.FunctionRegistry.getImageTypeByName(format);
      File file = null;
      // Marks the file as a temporary one owned here, so an attached file is never deleted on
      // conversion or failure.
      boolean delete = false;

      File convFile = null;
      FileOutputStream convfos = null;

      try {
        switch (item.getIndex()) {
          case 0:
            // Use ready image
            file = item.getAttachedFile();
            break;

          case 1:
            // Convert to an image and save the file in the specified
            // format
            progressInfo = context.saveProgress();
            String ext = extensionFor(format);
            String imgKind = ext.length() > 0 ? ext.substring(1).toUpperCase() : "image";
            String itemName = item.getName();
            String info = StringUtils.format("Generating %1%: %2% ...", imgKind,
                          itemName.length() > 0 ? new StringBuffer().append(itemName).append(ext).toString() : "???");
            context.showProgress(info, false);
            file = File.createTempFile("element", ext);
            delete = true;
            convfos = new FileOutputStream(file);
            item.writeTo(convfos, format);
            convfos.close();
            convfos = null;
            break;
        }

        // The && binds first: either type 4 with convertToPng set, or type 6 on its own.
        if (imageType == 4 && this.format.convertToPng
            || imageType == 6)
        {
          convFile = File.createTempFile("element", ".png");
          convfos = new FileOutputStream(convFile);

          // Make conversion to PNG format
          writeImage(convfos, ImageUtils.readImageFile(file), ir);

          convfos.close();
          convfos = null;

          // A temporary source is removed once converted; an attached source is kept.
          if (delete) file.delete();

          file = convFile;
          delete = true;
          // From here on the reference describes the PNG, so its type is 5 whatever it was before.
          imageType = 5;
          // Cleared so the error path will not delete a file that now belongs to the reference.
          convFile = null;
        }
        // Create imgRef for future use
        imgRef = new ImageRef(file, delete, imageType);
        imgRef.setUnits(currentNode.units);

        // Synchronously read image width and height
        imgRef.loadSize();
      }
      catch (Throwable e) {
        if (convfos != null)
          try { convfos.close(); }
          catch (IOException e1) { /* ignore */ }

        // Removes only files this method created: the temporary source and any half-written PNG.
        if (file != null && delete) file.delete();
        if (convFile != null) convFile.delete();

        GeneratorException generEx;
        if (e instanceof VirtualMachineError) {
          throw new GeneratorException("Error when generating/saving element image:", e);
        }
        if (e instanceof IOException)
          generEx = new GeneratorException
                    (new StringBuffer().append("Error when generating/saving element image:\n").
                      append(e.toString()).toString(), tloc);
        else
          generEx = new GeneratorException
                    ("Error when generating/saving element image:", e, tloc);

        if (options.getErrorReporter().handleError(null, generEx))
          context.stopGeneration();
        // Mark for not writing
        imgRef = new ImageRef();
      }
      if (progressInfo != null)
        context.showProgress(progressInfo, false);
    }
    else imgRef = new ImageRef();
    return imgRef;
  }

  // Saves the icon of the context's node as a PNG file and returns
  // a rendering reference to it.
  //
  final IconRef iconFor(QueryContext ec, String idPrefix, TemplateInfo tloc, String workDir, String filePartialOrComplete)
    throws GeneratorException, DSMException
  {
    // The prefix is compared by reference, so only the ICON_BIG_PREFIX constant selects the big
    // image and the big-icon caches; any other value selects the preview and the small-icon
    // caches.
    ElementNode node = ec.currentContextNode();
    Image awtImage;
    HashMap byFile;
    HashMap bySrc;
    if (idPrefix == ICON_BIG_PREFIX) {
      awtImage = node.getImage();
      byFile = context.bigIconsById;
      bySrc = context.bigIconsByKey;
    }
    else {
      awtImage = node.getPreview();
      byFile = context.smallIconsById;
      bySrc = context.smallIconsByKey;
    }
    // Without an AWT image, the node's resolved type supplies an icon file name, which goes
    // through iconFromFile.
    if (awtImage == null)
      return iconFromFile(idPrefix == ICON_BIG_PREFIX
                          ? node.resolveDefaultType().getBigIconName()
                          : node.resolveDefaultType().getSmallIconName(),
                          tloc, workDir, filePartialOrComplete);

    // If no identifier - use the node id
    String imageId = context.getImageId(awtImage);
    // Without a registered id, the node id is followed directly by the image's hash code, so node
    // "N1" with hash 42 gives "N142".
    if (imageId == null)
      imageId = new StringBuffer().append(ec.currentContextNode().getId()).
                  append(String.valueOf(awtImage.hashCode())).toString();

    IconRef iconRef;
    String iconFile;

    // The directory and image id are joined with no separator to form the per-directory cache key.
    String srcKey = new StringBuffer().append(workDir != null ? workDir : outputDirectory).
                    append(imageId).toString();

    iconRef = (IconRef) bySrc.get(srcKey);
    if (iconRef == null) {
      // If filePartialOrComplete is not specified, generate icon name
      String fullOrPartial = filePartialOrComplete;
      if (fullOrPartial == null)
        fullOrPartial = new StringBuffer().append(idPrefix).append(String.valueOf(bySrc.size() + 1)).toString();

      iconFile = resolveFileIn(fullOrPartial, ".png", workDir);


      // Find whether this image was already rendered
      iconRef = (IconRef) byFile.get(imageId);

      // The same image was already written for another directory, so its reference is reused with
      // the new path.
      if (iconRef != null)
        iconRef = new IconRef(iconRef, iconFile);
      else {

        try {
          writeImageFile(new File(iconFile), awtImage);
        }
        catch (IOException e) {
          String xmsg = new StringBuffer().append("Error when saving element icon:\n").
                          append(e.toString()).toString();
          if (options.getErrorReporter().handleError
              (null, new GeneratorException(xmsg, tloc)))
            context.stopGeneration();
          // Prevent referencing a bad file
          iconFile = null;
        }
        catch (Throwable e) {
          // Failures other than IO are rethrown without being reported.
          throw new GeneratorException("Error when saving element icon:", e);
        }
        iconRef = new IconRef(iconFile);
        iconRef.setUnits(currentNode.units);
        // Store this reference in the global map by imageId
        byFile.put(imageId, iconRef);
      }
      // Only a reference with a file is cached by directory key, so a failed write is looked up
      // again through byFile on the next call.
      if (iconRef.path != null)
        bySrc.put(srcKey, iconRef);
    }

    return iconRef;
  }

  // Converts the icon of the context's node to a temporary PNG file
  // and returns a rendering reference to embed it into the generation result.
  //
  final ImageRef imageFor(QueryContext ec, String idPrefix, TemplateInfo tloc)
    throws GeneratorException, DSMException
  {
    // One temporary PNG is made per image id and kept in iconImages for every directory. A failed
    // write stores an empty ImageRef so it is not retried, and the size is read on every call.
    ElementNode node = ec.currentContextNode();
    Image awtImage = (idPrefix == ICON_BIG_PREFIX)
                     ? node.getImage()
                     : node.getPreview();
    if (awtImage == null)
      return imageFromFile(idPrefix == ICON_BIG_PREFIX
                           ? node.resolveDefaultType().getBigIconName()
                           : node.resolveDefaultType().getSmallIconName(),
                           tloc);

    // If no identifier - use the node id
    String imageId = context.getImageId(awtImage);
    if (imageId == null)
      imageId = new StringBuffer().append(ec.currentContextNode().getId()).
                  append(String.valueOf(awtImage.hashCode())).toString();

    ImageRef imgRef = (ImageRef) context.iconImages.get(imageId);
    if (imgRef == null) {
      File convFile = null;
      FileOutputStream convfos = null;
      try {
        convFile = File.createTempFile(idPrefix, ".png");
        convfos = new FileOutputStream(convFile);

        // Make conversion to PNG format
        writeImage(convfos, awtImage, null);
        convfos.close();
        imgRef = new ImageRef(convFile, true, 5);
        imgRef.setUnits(currentNode.units);
      }
      catch (Throwable e) {
        if (convfos != null)
          try { convfos.close(); }
          catch (IOException e1) { /* ignore */ }

        if (convFile != null) convFile.delete();

        // Non-IO failures are rethrown after the temporary file is removed.
        if (!(e instanceof IOException))
          throw new GeneratorException("Error when saving element icon:", e);

        String xmsg = new StringBuffer().append("Error when saving element icon:\n").
                        append(e.toString()).toString();
        if (options.getErrorReporter().handleError
            (null, new GeneratorException(xmsg, tloc)))
          context.stopGeneration();
        // Prevent referencing a bad file
        imgRef = new ImageRef();
      }
      // Store this reference in the global map
      context.iconImages.put(imageId, imgRef);
    }
    imgRef.loadSize(); // synchronously read image width and height
    return imgRef;
  }

  // source - image file name specified in the template
  //
  final IconRef iconFromFile(String source, TemplateInfo tloc, String workDir, String filePartialOrComplete)
    throws GeneratorException
  {
    // A source that is null or blank after trimming gives an empty IconRef. A source whose image
    // cannot be loaded, or whose PNG cannot be saved, gives a reference that keeps only the source
    // text. Both results are cached, so the attempt is not repeated.
    IconRef iconRef = null;
    if (source != null) source = source.trim();

    if (StringUtils.isNotBlank(source)) {

      // Generate file name from the source unless explicitly specified
      String baseName = filePartialOrComplete;
      if (baseName == null) {
        baseName = source;
        // Chop off the directory part
        int ix = StringUtils.lastIndexOfAnyChar(baseName, "/\\");
        if (ix >= 0)
          baseName = baseName.substring(ix + 1);

        // Chop off the extension
        ix = baseName.indexOf('.');
        if (ix >= 0)
          baseName = baseName.substring(0, ix);
      }
      // Keyed by directory and base name, so two sources with the same base name in one directory
      // share one reference and one file.
      String srcKey = new StringBuffer().append(workDir != null ? workDir : outputDirectory).append(baseName).toString();

      iconRef = (IconRef) context.fileIcons.get(srcKey);
      if (iconRef == null) {
        String iconFile = resolveFileIn(baseName, ".png", workDir);

        Image awtImage;
        // Images are loaded through the render context's resource library; a null result means no
        // file is written.
        if ((awtImage = context.library.loadImage(source)) != null) {
          try {
            writeImageFile(new File(iconFile), awtImage);

            iconRef = new IconRef(iconFile);
          }
          catch (IOException e) {
            String xmsg = new StringBuffer().append("Error when saving image file:\n").
                            append(e.toString()).toString();
            if (options.getErrorReporter().handleError
                (null, new GeneratorException(xmsg, tloc)))
              context.stopGeneration();
            // Prevent referencing a bad file
            iconRef = new IconRef();
            iconRef.source = source;
          }
          catch (Throwable e) {
            throw new GeneratorException("Error when saving image file:", e);
          }
        }
        else {
          iconRef = new IconRef();
          iconRef.source = source;
        }
        iconRef.setUnits(currentNode.units);
        // Store this reference in the global map by source key
        context.fileIcons.put(srcKey, iconRef);
      }
    }
    else
      iconRef = new IconRef();

    return iconRef;
  }

  // source - image file name specified in a template or document
  //
  public final ImageRef imageFromFile(String source, TemplateInfo tloc)
    throws GeneratorException
  {
    // Cached by the trimmed source string in fileImages. When the image cannot be loaded, or the
    // write fails with an IO error, the reference is still built with a null file, so the failure
    // is cached as well.
    ImageRef imageRef;
    if (source != null) source = source.trim();

    if (source != null && source.length() > 0) {
      imageRef = (ImageRef) context.fileImages.get(source);
      if (imageRef == null) {
        File convFile = null;
        FileOutputStream convfos = null;
        Image awtImage;
        if ((awtImage = context.library.loadImage(source)) != null) {
          try {
            // Convert the image to PNG format
            convFile = File.createTempFile("img", ".png");
            convfos = new FileOutputStream(convFile);
            writeImage(convfos, awtImage, null);
            convfos.close();
          }
          catch (Throwable e) {
            if (convfos != null)
              try { convfos.close(); }
              catch (IOException e1) { /* ignore */ }

            // Don't use the file which could not be written properly
            if (convFile != null) {
              convFile.delete();
              convFile = null;
            }

            // Non-IO failures are rethrown after cleanup; IO failures are reported and fall
            // through with no file.
            if (!(e instanceof IOException))
              throw new GeneratorException("Error when saving image file:", e);

            String xmsg = new StringBuffer().append("Error when saving image file:\n").
                            append(e.toString()).toString();
            if (options.getErrorReporter().handleError
                (null, new GeneratorException(xmsg, tloc)))
              context.stopGeneration();
          }
        }
        imageRef = new ImageRef(convFile, true, 5);
        imageRef.source = source;
        imageRef.setUnits(currentNode.units);
        // Store this reference in the global map by source
        context.fileImages.put(source, imageRef);
      }
      // Synchronously read image width, height
      imageRef.loadSize();
    }
    else imageRef = new ImageRef();
    return imageRef;
  }

  // Copies the image at the given URL into the output directory
  // (unless it is already there) and returns a reference to it.
  //
  public final IconRef iconFromUrl(URL imageURL, boolean isExternal, String workDir, String targetName)
  {
    // A null URL, or one with a blank file part, gives an empty IconRef.
    IconRef iconRef = null;
    String file = (imageURL != null ? imageURL.getFile() : null);

    if (StringUtils.isNotBlank(file)) {
      // The last component of the URL's file part supplies both the default target name and the
      // extension used to detect the image type.
      String baseName = new File(file).getName();    // basename part
      if (targetName == null)
        targetName = baseName;
      String imageId = imageURL.toString();

      // Directory, target name and full URL are concatenated, so the same URL copied under two
      // names gets two entries.
      String srcKey = new StringBuffer().append(workDir != null ? workDir : outputDirectory).
                      append(targetName).append(imageId).toString();
      iconRef = (IconRef) context.urlIconsByKey.get(srcKey);
      if (iconRef == null) {
        // Copy the image file to the directory as
        // given name + same extension as original file name
        int imageType = com.syrenix.render.FunctionRegistry.getImageTypeByExtension(baseName);
        // The extension comes from the type table indexed by the detected type, not from the
        // original name's text.
        String imageFile = resolveFileIn(targetName, TemplateConstants.imageExtensions[imageType], workDir);

        // Find if this image was already copied
        iconRef = (IconRef) context.urlIconsById.get(imageId);

        if (iconRef != null)
          iconRef = new IconRef(iconRef, imageFile);
        else {
          iconRef = new IconRef(imageFile);
          try {
            File image = new File(imageFile);
            // When the target file's URL equals the source URL, the image is already in place and
            // nothing is copied.
            if (!imageURL.equals(image.toURL())) {
              InputStream igs = null;
              try {
                igs = imageURL.openStream();
                FileUtils.writeStreamToFile(igs, image, true);
              }
              catch (IOException e) {
                // A partial file is deleted only if the stream was opened, and the reference is
                // replaced by an empty one that is still cached below.
                if (igs != null)
                  image.delete();
                iconRef = new IconRef();
              }
              finally {
                if (igs != null)
                  try {igs.close(); }
                  catch (IOException e1) { /* ignore */ }
              }
            }
          }
          catch (MalformedURLException e) {
            // ignore
          }
          // External images keep the full URL string as source, while local ones keep the absolute
          // path of the URL's file part.
          iconRef.source = isExternal ? imageId
                         : new File(imageURL.getFile()).getAbsolutePath();
          iconRef.setUnits(currentNode.units);
          // Store this reference in the global map by imageId
          context.urlIconsById.put(imageId, iconRef);
        }
        context.urlIconsByKey.put(srcKey, iconRef);
      }
    }
    if (iconRef == null) iconRef = new IconRef();
    return iconRef;
  }

  // Handling images passed as URLs:
  // images that need conversion are converted to PNG and stored into
  // a temporary file; external images are copied into a temporary file
  // in their own type; others are referenced by their URL.
  //
  public final ImageRef imageFromUrl(URL imageURL, boolean isExternal)
  {
    // Every outcome, including a failed conversion or copy, is cached by the URL string. Failures
    // here are not sent to the error reporter; they give an empty ImageRef.
    if (imageURL == null) return new ImageRef();

    // The cache is keyed by the full URL string.
    ImageRef imageRef = (ImageRef) context.urlImages.get(imageURL.toString());
    if (imageRef == null) {
      File convFile = null;
      // The type comes from the extension of the URL's file part.
      int imageType = com.syrenix.render.FunctionRegistry.getImageTypeByExtension(imageURL.getFile());
      if (imageType == 4 && format.convertToPng
          || imageType == 6 )
      {
        FileOutputStream convfos = null;
        try {
          // Convert the image to PNG format
          convFile = File.createTempFile("img", ".png");
          convfos = new FileOutputStream(convFile);
          writeImage(convfos, ImageUtils.readImageUrl(imageURL), null);
          convfos.close();
          imageRef = new ImageRef(convFile, true, 5);
        }
        catch (Exception e) {
          if (convfos != null)
            try { convfos.close(); }
            catch (IOException e1) { /* ignore */ }

          // Don't use the file which could not be written properly
          if (convFile != null) convFile.delete();
          imageRef = new ImageRef();
        }
        // Converted images record the absolute local path of the URL's file part as their source.
        imageRef.source = new File(imageURL.getFile()).getAbsolutePath();
      }
      else {
        if (isExternal) {
          // Copy the image to a temp file in its own type to avoid conversion
          InputStream igs = null;
          try {
            convFile = File.createTempFile("img", TemplateConstants.imageExtensions[imageType]);
            igs = imageURL.openStream();
            FileUtils.writeStreamToFile(igs, convFile, true);
            igs.close();
            imageRef = new ImageRef(convFile, true, imageType);
          }
          catch (Exception e) {
            if (igs != null)
              try { igs.close(); }
              catch (IOException e1) { /* ignore */ }

            if (convFile != null) convFile.delete();
            imageRef = new ImageRef();
          }
          imageRef.source = imageURL.toString();
        }
        else {
          // No file is made; the reference points at the URL itself with its detected type.
          imageRef = new ImageRef(imageURL, imageType);
          imageRef.source = new File(imageURL.getFile()).getAbsolutePath();
        }
      }
      // Store this reference in the global map by URL
      imageRef.setUnits(currentNode.units);
      context.urlImages.put(imageURL.toString(), imageRef);
    }

    // Synchronously read image width, height
    imageRef.loadSize();
    return imageRef;
  }

  // Renders a Binary image
  //
  final IconRef iconFromBinary(Binary binary, TemplateInfo tloc, String workDir, String filePartialOrComplete)
    throws GeneratorException
  {
    // A null binary, or content of type 0, gives null rather than an empty IconRef, as do images
    // whose decoded width or height is not positive.
    if (binary == null) return null;
    int imageType = com.syrenix.render.FunctionRegistry.getImageTypeByContent(binary);

    switch (imageType) {
      case 0:
        return null;

      default:

      Image awtImage = ImageUtils.decodeImage(binary.getBytes());
      int width = awtImage.getWidth(null);
      int height = awtImage.getHeight(null);

      if (width <= 0 || height <= 0)
        return null;

      //
      // Create an entry key and check cache for a similar entry
      //
      String fileName;
      // Directory, name and binary id are joined with semicolons; with no workDir, outputDirectory
      // "out/", no name and id "b7", the key is "out/;;b7".
      String srcKey = new StringBuffer().append(workDir != null ? workDir : outputDirectory).append(';').
               append(filePartialOrComplete != null ? filePartialOrComplete : "").append(';').
               append(context.getBinaryId(binary)).toString();

      HashMap cache = context.binaryIcons;
      IconRef iconRef = (IconRef) cache.get(srcKey);
      if (iconRef == null) {
        // If filePartialOrComplete is not specified, generate a numbered name
        String fullOrPartial = filePartialOrComplete;
        if (fullOrPartial == null)
          fullOrPartial = new StringBuffer().append("img").append(String.valueOf(cache.size() + 1)).toString();

        fileName = resolveFileIn(fullOrPartial, TemplateConstants.imageExtensions[imageType], workDir);

        try {
          // The bytes are stored unchanged; the extension from the type table matches the content
          // type.
          binary.store(fileName);
       }
        catch (IOException e) {
          String xmsg = new StringBuffer().append("Error when saving image file:\n").
                          append(e.toString()).toString();
          if (options.getErrorReporter().handleError
              (null, new GeneratorException(xmsg, tloc)))
            context.stopGeneration();
          // Prevent referencing a bad file
          fileName = null;
        }
        catch (Throwable e) {
          throw new GeneratorException("Error when saving image file:", e);
        }
        iconRef = new IconRef(fileName);
        // The size is taken from the decoded pixel dimensions, so no file is read to get it.
        iconRef.setUnitsAndSize(currentNode.units, width, height);
        // Store this reference in the global map by source key
        if (fileName != null) cache.put(srcKey, iconRef);
      }
      return iconRef;
    }
  }

  // Converts a Binary to an image and returns a rendering reference
  // to embed it into the generation result.
  //
  final ImageRef imageFromBinary(Binary binary)
    throws GeneratorException
  {
    // No file is written. Type 4 with convertToPng, or type 6, is re-encoded into PNG bytes in
    // memory without antialiasing, and its type becomes 5. Null or type 0 content, or an image
    // without positive dimensions, gives null.
    if (binary == null) return null;
    int imageType = com.syrenix.render.FunctionRegistry.getImageTypeByContent(binary);
    switch (imageType) {
      case 0:
        return null;

      default:

      Image awtImage = ImageUtils.decodeImage(binary.getBytes());
      int width = awtImage.getWidth(null);
      int height = awtImage.getHeight(null);

      if (width <= 0 || height <= 0)
        return null;

      if (imageType == 4 && format.convertToPng
          || imageType == 6) {
        // Convert to PNG format
        context.pngEncoder.setAntialias(false);
        context.pngEncoder.setCompression(format.pngCompression);
        binary = new Binary(context.pngEncoder.toBytes(awtImage));
        imageType = 5;
      }

      ImageRef imageRef = new ImageRef(binary, imageType);
      imageRef.setUnitsAndSize(currentNode.units, width, height);
      imageRef.loadSize();
      return imageRef;
    }
  }

  /**
   * An entry with the same path and key takes the registered index. Otherwise it joins the chain
   * for its key: it takes the index of the first entry it matches, or is appended at the tail, or
   * starts a new chain. Only an index that is still negative is then numbered by kind: the owner's
   * default entry gets 0 or 10, and others take 1, 2, and so on, or 11, 12, and so on. Kinds other
   * than 0 and 1 stay negative.
   */
  private void assignIndex(ParagraphStyle entry)
  {
    // Assign the index
    //
    String key = entry.getKey();
    // Path and key are joined without a separator.
    String compositeKey = new StringBuffer().append(entry.exportContext.getPath()).append(key).toString();
    ParagraphStyle registered = (ParagraphStyle) entriesByName.get(compositeKey);
    if (registered != null)
      // Merge with the registered entry
      entry.index = registered.index;
    else {
      registered = (ParagraphStyle) entriesByKey.get(key);
      if (registered != null) {

        // Replicated key: merge with the first matching entry of the chain,
        // otherwise append the new entry at the end of the chain
        //
        while (true) {
          if (entry.matches(registered)) {
            entry.index = registered.index;
            break;
          }
          else if (registered.next == null) {
            registered.next = entry;
            break;
          }
          registered = registered.next;
        }
      }
      else
        entriesByKey.put(key, entry);

      if (entry.index < 0) {
        switch (entry.getKind()) {
          case 0:
            entry.index = (entry.isDefault() && entry.exportContext == owner.exportContext)
                          ? 0 : nextIconIndex++;
            break;

          case 1:
            entry.index = (entry.isDefault() && entry.exportContext == owner.exportContext)
                          ? 10 : nextImageIndex++;
            break;
        }
      }
      entriesByName.put(compositeKey, entry);
    }
    // Added even when merged, so clearEntries resets every entry that was ever given an index
    // here.
    entries.add(entry);
  }

  /**
   * Registers the entry on first request; later calls return the stored index.
   */
  public final int indexOfEntry(ParagraphStyle entry)
  {
    if (entry.index < 0)
      assignIndex(entry);
    return entry.index;
  }

  // Returns the registered entries, with unique keys assigned
  // to replicated ones, in sorted order
  //
  public final Enumeration sortedEntries()
  {
    // The owner's icon and image entries are registered first, so a default one can claim index 0
    // or 10. The first entry of each chain keeps its key. Followers take the key's text part plus
    // an increasing trailing number, skipping keys already in use. The result is sorted by
    // ParagraphStyle's own ordering.
    ParagraphStyle entry = (ParagraphStyle)
            owner.dumpSource.getIconEntry();
    if (entry.index < 0)
      assignIndex(entry);

    entry = (ParagraphStyle)
      owner.dumpSource.getImageEntry();
    if (entry.index < 0)
      assignIndex(entry);

    Vector blocks = new Vector();

    // Starts from every chain-head key so followers never reuse a head's key; the map is taken
    // from and released back to RenderContext.
    HashMap ifKeyMap = RenderContext.obtainKeyMap();
    ifKeyMap.putAll(entriesByKey);

    Iterator iter = entriesByKey.values().iterator();
    while (iter.hasNext()) {
      entry = (ParagraphStyle) iter.next();
      String key = entry.getKey();
      entry.uniqueKey = key;
      blocks.add(entry);
      if (entry.next != null) {
        // Split the key into its text part and a trailing number,
        // which is incremented for the replicated entries
        //
        int len = key.length();
        while (--len >= 0 && Character.isDigit(key.charAt(len)));
        String keyPortion = key.substring(0, ++len);
        int suffix = 0;
        if (len < key.length()) {
          try {
            // Digits too large for an int leave the suffix at 0, so numbering starts again from 1.
            suffix = Integer.parseInt(key.substring(len));
          }
          catch (NumberFormatException e) {
          }
        }
        while ((entry = entry.next) != null) {
          do {
            key = new StringBuffer().append(keyPortion).append(String.valueOf(++suffix)).toString();
          } while (ifKeyMap.containsKey(key));
          entry.uniqueKey = key;
          blocks.add(entry);
          ifKeyMap.put(key, entry);
        }
      }
    }
    RenderContext.releaseKeyMap(ifKeyMap);

    Collections.sort(blocks);
    return blocks.elements();
  }

  /**
   * The counters only advance inside assignIndex, which always adds to entries, so skipping the
   * reset for an empty list leaves them at their starting values.
   */
  private void clearEntries()
  {
    // Reset indices and collections
    int size = entries.size();
    if (size > 0) {
      int ix = size;
      while (--ix >= 0) {
        ParagraphStyle entry = (ParagraphStyle) entries.get(ix);
        entry.index = -1;
        entry.uniqueKey = null;
        entry.next = null;
      }
      entriesByName.clear();
      entriesByKey.clear();
      entries.clear();
      nextIconIndex = 1;
      nextImageIndex = 11;
    }
  }

  /**
   * The path is fixed on the first call from the output directory at that moment, as "blank__"
   * plus the extension; later changes to the directory do not move it. The result is relative to
   * the directory.
   */
  public String getBlankFilePath() {
    if (blankFile == null)
      blankFile = new File(new StringBuffer().append(getOutputDirectory()).
                            append("blank__").append(extension).toString());
    return resolvePath(blankFile.getAbsolutePath());
  }

  /**
   * Does nothing until getBlankFilePath has set the file. The content comes from
   * writeBlankContent, whose default body writes nothing, so the default file is empty.
   */
  final void writeBlankFile()
    throws IOException
  {
    if (blankFile == null) return;

    FileUtils.mkdirParents(blankFile);
    PrintWriter out = null;
    try {
      FileOutputStream fos = new FileOutputStream(blankFile);
      out = new PrintWriter(fos);
      writeBlankContent(out);
    }
    finally {
      // Closing the writer also closes the file stream it wraps.
      if (out != null) out.close();
    }
  }

  protected void writeBlankContent(PrintWriter out)
  {
  }

  private File blankFile = null;

  /**
   * A new settings object from the owner's dump source, filled through copyFrom from that source's
   * current settings.
   */
  public final DumpSettings createImageRecord() {
    DumpSource entryDumpSource = owner.dumpSource;
    DumpSettings dumpSettings = entryDumpSource.createSettings();
    dumpSettings.copyFrom(entryDumpSource.getSettings());
    return dumpSettings;
  }

  protected void onStart() {}

  protected void onBegin() {}

  protected void onEnd()  {}

  protected boolean isHandled() { return false; }

  protected void setInHandler(boolean inHandler) {};

  protected void onFinish() {}

  protected boolean isCached() { return false; }

  /**
   * Set when tryHandle claims an element and cleared by finishHandling; while it is set, tryHandle
   * claims nothing.
   */
  public boolean inHandler = false;

  /**
   * Created on first need and kept for later tables; its kind depends on format.selfCaching,
   * cached for self-caching formats and default otherwise.
   */
  TableHandler handler = null;
  /**
   * True only between handler.start and finishHandling; it decides whether dispatchElement and
   * handleElement go to the handler.
   */
  boolean handlerActive = false;

  /**
   * Claims an ImageElement that carries the first trait, when handlers are enabled and no claim is
   * in progress. For a self-caching format without the cached trait, it still returns true and
   * sets inHandler but starts no handler, so the elements go to the default hooks.
   */
  final boolean tryHandle(LayoutNode element, RenderState renderState)
    throws GeneratorException
  {
    if (element instanceof ImageElement && !inHandler && format.handlersEnabled) {
      if (renderState.traits.has(85983233)) {
        boolean isCached = renderState.traits.has(85983234);

        boolean isHandled = false;
        if (format.selfCaching) {
          if (isCached) {
            if (handler == null)
              handler = new CachedTableHandler();
            isHandled = true;
          }
        }
        else {
          if (handler == null)
            handler = new DefaultTableHandler();
          isHandled = true;
        }
        if (isHandled) {
          ImageElement IE = (ImageElement) element;
          if (IE.hasLazyData()) {
            QueryContext ec = IE.evalContext;
            // Lazy data is resolved in mode 0 and the context is put back in mode 2 either way;
            // the data is cleared only when resolving succeeds.
            ec.mode = 0;
            if (renderState.resolve(ec, ec.currentContextNode())) {
              ec.mode = 2;
              IE.clearLazyData();
            }
            else
              ec.mode = 2;
          }

          handler.start(IE, isCached);
          handlerActive = true;
        }
        inHandler = true;
        return true;
      }
    }
    return false;
  }

  /**
   * Finishes the handler only if one was started, and always ends the claim so the next element
   * can be handled.
   */
  final void finishHandling()
  {
    if (handlerActive) {
      handler.finish();
      handlerActive = false;
    }
    inHandler = false;
  }

  /**
   * Uses the hyperlink's cached URL, then its parsed href, then this context's file URL, and
   * caches the result on the hyperlink or the node. Needs a current node, and can return null when
   * every step fails.
   */
  public final URL getDefaultUrl() {
    URL url;
    HyperlinkInfo hyperlinkInfo = currentNode.hyperlinkState.hyperlink;
    if (hyperlinkInfo != null) {
      if ((url = hyperlinkInfo.url) == null) {
        if ((url = FileUtils.parseUrlLenient(hyperlinkInfo.href)) == null)
          url = getFileUrl();
        hyperlinkInfo.url = url;
      }
    }
    else if ((url = currentNode.defaultUrl) == null) {
      if ((url = FileUtils.parseUrlLenient(currentNode.defaultHref)) == null)
        url = getFileUrl();
      currentNode.defaultUrl = url;
    }
    return url;
  }

  /**
   * Returns the first type-0 field that links to this context's own block; a null array or no
   * match gives null.
   */
  public final HyperlinkElement findLinkTo(FieldElement[] fields) {
    if (fields != null) {
      for (int ix=0; ix<fields.length; ++ix) {
        FieldElement field = fields[ix];
        if (field.getType() == 0) {
          HyperlinkElement link = (HyperlinkElement) field;
          if (link.target.block == imageBlock)
            return link;
        }
      }
    }
    return null;
  }

  // Processes element by the handler, if active, otherwise
  // through processElement; releases the BookmarkInfo array
  //
  final void dispatchElement(LayoutNode element, BookmarkInfo[] bookmarkInfoList) {
    // The bookmark array is released once the element has been processed by either route.
    if (handlerActive)
      handler.dispatch(element, bookmarkInfoList);
    else
      processElement(element, bookmarkInfoList);
    BookmarkInfo.release(bookmarkInfoList);
  }

  // Passes the element to the handler, if active, otherwise
  // to handleElementDefault
  //
  final void handleElement(LayoutNode element, BookmarkInfo[] bookmarkInfoList) {
    // Unlike dispatchElement, this leaves the bookmark array unreleased.
    if (handlerActive)
      handler.handle(element, bookmarkInfoList);
    else
      handleElementDefault(element, bookmarkInfoList);
  }

  public void processElement(LayoutNode element, BookmarkInfo[] bookmarkInfoList) {
  }

  public void handleElementDefault(LayoutNode element, BookmarkInfo[] bookmarkInfoList) {
  }

  // Returns null by default
  //
  protected Color getBackground() {
    return null;
  }

  // Supplementary static constants
  static final String ICON_SMALL_PREFIX = "icon_s";
  /**
   * The prefixes select big or small images in iconFor and imageFor and also start the names of
   * generated icon files and temporary files.
   */
  static final String ICON_BIG_PREFIX   = "icon_b";
}
