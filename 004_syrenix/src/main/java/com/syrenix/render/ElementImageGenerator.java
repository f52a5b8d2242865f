/*
 * Manages the output of one element generator and the image files that go with it. Output paths
 * and streams come from a base directory, a base name and the format's extension. processElement
 * records what each element adds to the current output page and makes that element current; the
 * image, icon, URL and binary methods read currentElement.queryContext, so they need a current
 * element. Each generated file or source is kept in a session map, so a repeated request reuses
 * the earlier result. Header and footer parts get ordering ids and labels, and element events go
 * either to a deferred renderer or to the subclass hooks.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.GOMOutputInfo;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.generator.TextOutputFormat;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.api.util.Binary;
import com.syrenix.api.util.PairHashKey;
import com.syrenix.html.render.HtmlStyleWriter;
import com.syrenix.html.render.StreamingHtmlWriter;
import com.syrenix.html.render.TextHandler;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.Size;
import com.syrenix.element.TemplateState;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ImageUtils;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.ResourceLoader;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.SyreNixEngine;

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
 * One instance serves one root generator ("element"). Its path fields and part counters hold state
 * until reset() clears them for another run.
 */
public class ElementImageGenerator
{
  /**
   * Both keys are compared with == in the icon methods, so callers must pass these constants
   * themselves. Any other value, even an equal string, selects the small icon.
   */
  static final String BIG_ICON_KEY = "icon_b";
  static final String SMALL_ICON_KEY = "icon_s";

  protected com.syrenix.api.SyreNixEngine generatorContext; 
  /**
   * The generator this target was built for; it stays fixed. currentElement changes with each
   * processElement call and is set to null by reset().
   */
  AbstractGenerator element; 
  protected AbstractGenerator currentElement;
  protected GenerationSession session;
  protected BaseOutputFormat format;
  /**
   * Holds '.' plus the lower-cased format name, for example ".html" for a format named "HTML". It
   * is used for the default output file and the blank file.
   */
  String fileExtension; 
  /**
   * Empty for text output formats; for other formats it equals fileExtension.
   */
  String fileSuffix; 
 
  /**
   * Used to build the default output file and as the root that toRelativePath and
   * fileToRelativePath measure from. baseDirFile caches it as a File and is cleared each time
   * baseDirectory changes.
   */
  private String baseDirectory;
  private File baseDirFile = null;

  /**
   * Target directory for generated image files. It starts equal to baseDirectory and can be moved
   * by setOutputDirectory; dirCreated records whether it has already been created.
   */
  private String outputDirectory;
  private boolean dirCreated; 
    
  private String baseName = StringUtils.EMPTY;

  private File outputFile = null; 
  boolean fileCreated = false; 
  private URL outputUrl = null;
  private OutputStream outputStream = null; 

  /**
   * Page record for the output file now being written. It is null until the first processElement
   * call after construction or reset.
   */
  SourceFile currentImage = null;
  boolean hasImages = false; 
  protected boolean lastFlag = false; 
  /**
   * Ordinal 0 and part index 10 are reserved for locked entries of the root template, so the
   * counters start just above them. resetCounters restores these starting values.
   */
  private int nextOrdinal = 1; 
  private int nextPartIndex = 11; 
  /**
   * entries lists every entry passed through assignPartId, so resetCounters can clear them.
   * entryByKey maps owner description plus name to an entry. entriesByName holds the first entry
   * for each name, which heads a parentItem chain.
   */
  private Vector entries = new Vector(); 
  private HashMap entryByKey = new HashMap(); 
  private HashMap entriesByName = new HashMap(); 

  private File blankFile = null; 

  /**
   * handled marks that tryRenderDeferred has already claimed a node and stays set until
   * flushDeferred. deferring is true only while deferredRenderer is started and receives element
   * events.
   */
  public boolean handled = false; 
  StreamingHtmlWriter deferredRenderer = null; 
  boolean deferring = false; 

  /**
   * Character allowance that appendMasked spends. processElement sets it to MASK_LIMIT when the
   * root element's page has macro ids; once it turns negative, masking starts.
   */
  private int maskBudget; 

  private static final int MASK_LIMIT = 300; 
  private static final int DEFAULT_STATE = 0; 
  
  /**
   * Takes the context, session and format from the generator. The default paths stay in place
   * until setOutputFile or setOutputDirectory changes them.
   */
  public ElementImageGenerator (AbstractGenerator element) {
    generatorContext = element.context;
    this.element = element;
    session = element.getOutputSession();
    format = element.outputFormat;

    fileExtension = new StringBuffer().append('.')
        .append(format.getName().toLowerCase()).toString();
    fileSuffix = (format instanceof TextOutputFormat)? 
        StringUtils.EMPTY : fileExtension; 
    
    baseDirectory = FileUtils.toDirectoryPath(null);
       
    return; 
  }

  /**
   * Clears the per-file state and the part ordering so the instance can start on another output
   * file. baseName becomes empty, so a later resolveOutputFile without setOutputFile gives a name
   * made of the extension alone.
   */
  protected void reset() {
    setCurrentElement(null);
    currentImage = null;

    baseName = StringUtils.EMPTY;
    outputDirectory = baseDirectory = FileUtils.toDirectoryPath(null);
    baseDirFile = null; 
    outputFile = null; 
    outputUrl = null;
    fileCreated = false; 
    outputStream = null; 

    resetCounters(); 
    return; 
  }

  protected void setCurrentElement(AbstractGenerator currentElement) {
    this.currentElement = currentElement;
  } 

  final public OutputFormat getFormat() {
    return format;
  }

  final public GenerationSession getGenerator() {
    return session;
  } 

  final public ResourceLoader getResources() {
    return session.resourceLoader;
  } 

  final public boolean isRootElement() {
    // Compares by identity with the session's owning generator.
    return element == session.owner;
  } 

  final public ElementImageGenerator getOwnerContext() {
    return session.owner.outputTarget;
  } 

  /**
   * Splits the file into a directory and a base name with the last extension removed. For example,
   * /out/report.final.html gives base name "report.final" and moves both the base and output
   * directories to /out. A file without a parent keeps the earlier directories. A null file only
   * clears outputFile, so resolveOutputFile rebuilds the path from the stored parts.
   */
  final void setOutputFile (File output) {
    if (output != null) { 
      File dir = output.getParentFile();
      if (dir != null) { 
        baseDirectory = FileUtils.toDirectoryPath(dir.getAbsolutePath());
        baseDirFile = null; 
        outputDirectory = baseDirectory; 
        dirCreated = false; 
      } 

      baseName = output.getName();
      int dotIndex = baseName.lastIndexOf('.');
      if (dotIndex >= 0) { 
        baseName = baseName.substring(0, dotIndex);
      } 
    } 

    outputFile = output; 
    return; 
  } 

  /**
   * Built lazily by joining baseDirectory, baseName and fileExtension with no separator added
   * here. For example, base "out/", name "report" and ".html" give out/report.html. The result is
   * kept until setOutputFile or reset replaces it.
   */
  final File resolveOutputFile() {
    if (outputFile == null) { 
      outputFile = new File(new StringBuffer()
          .append(baseDirectory).append(baseName)
          .append(fileExtension).toString());
    } 
    return outputFile; 
  } 

  final String getOutputFilePath() {
    return resolveOutputFile().getAbsolutePath(); 
  } 

  final String getOutputFileName() {
    return resolveOutputFile().getName(); 
  } 

  /**
   * A MalformedURLException leaves the field null, so the conversion is tried again on the next
   * call and callers may get null.
   */
  public final URL getOutputUrl() {
    if (outputUrl == null) { 
      try {
        outputUrl = resolveOutputFile().toURL();
      } catch (MalformedURLException urlex) {
        /* Just return null; */ 
      } 
    } 
    return outputUrl; 
  } 

  final public String getBaseDirectory() {
    return baseDirectory; 
  } 
  
  final private File getBaseDirFile() {
    if (baseDirFile == null) { 
      baseDirFile = new File(baseDirectory); 
    } 
    return baseDirFile; 
  } 

  final String getBaseName() {
    return baseName; 
  } 

  /**
   * Changing the directory clears dirCreated, so the next file name request creates the new
   * directory.
   */
  final void setOutputDirectory (String outputDir) {
    this.outputDirectory = FileUtils.toDirectoryPath(outputDir);
    dirCreated = false; 
    return; 
  } 

  final public String getOutputDirectory() {
    return outputDirectory; 
  } 

  /**
   * Runs mkdirs at most once per directory setting. The flag stops later file name requests from
   * checking the file system again.
   */
  final public void ensureOutputDirectory() {
    if (!dirCreated) { 
      File directory = new File(outputDirectory);
      if (!directory.exists()) {
        directory.mkdirs(); 
      } 
      dirCreated = true;
    } 
    return; 
  } 

  final String resolveFileName (String hint, String typeSuffix) {
    ensureOutputDirectory(); 
    return session.makeFileName(outputDirectory, hint, typeSuffix, true); 
  } 

  /**
   * A null directory, or one equal to outputDirectory, goes through the cached creation check. Any
   * other directory is checked and created on every call. The session then picks the file name
   * inside the chosen directory.
   */
  private String resolveFileNameIn (String hint, String typeSuffix, String directory) {
    if (directory == null || directory.equals(outputDirectory)) { 
      ensureOutputDirectory(); 
      directory = outputDirectory;
    } else { 
      File dir = new File(directory); 
      if (!dir.exists()) {
        dir.mkdirs();
      } 
    } 

    return session.makeFileName(directory, hint, typeSuffix, true); 
  } 

  final void setOutputStream (OutputStream stream) {
    this.outputStream = stream; 
    return; 
  } 

  final OutputStream getOutputStream() {
    return outputStream; 
  } 

  /**
   * Opens the default output file lazily and creates its parent directories. A stream given
   * through setOutputStream takes priority; then no file is opened and fileCreated stays false.
   */
  final OutputStream openOutputStream() 
  throws IOException {
    if (outputStream == null) { 
      File file = resolveOutputFile(); 
      FileUtils.mkdirParents(file);
      outputStream = new FileOutputStream(file);
      fileCreated = true; 
    } 
    return outputStream; 
  } 

  final public SourceFile getCurrentImage() {
    return currentImage; 
  } 

  /**
   * The first element written to a page gets the page from the session and collects macro ids from
   * itself and each ancestor up the parentGenerator chain. Later elements register their template
   * with the existing page and add only their own ids. The method finishes by updating hasImages,
   * lastFlag and maskBudget and making thisElement current.
   */
  final void processElement (AbstractGenerator thisElement) 
  throws GeneratorException {
    DocTemplate template = thisElement.template;
    DSMType type = thisElement.dsmType;
    
    if (currentImage == null) { 
      /* First element written to this output file. */ 
      currentImage = session.getOrCreatePage(resolveOutputFile(), template);
      if (generatorContext.getRootFlag() == 1) { 
        currentImage.addMacroId(792013311); 
      } 

      if (type.getDefaultLength() == 1) { 
        currentImage.addMacroId(type.getOptions()); 
      } 

      // The page's used flag starts from the format's skipHeader setting. Any template in the
      // walked chain whose source index is 0 or 3 forces it to false.
      currentImage.used = format.skipHeader; 

      AbstractGenerator parentElement = thisElement;
      // The walk starts at thisElement with its template. Each pass checks the current generator's
      // loadResult against the template in hand, then moves template to the parent's template, and
      // the walk ends when parentGenerator is null.
      while (true) { 
        if (parentElement.loadResult == 3) { 
          int[] Ids = template.getDsmTypeIndexes();
          // Goes over the template's DSM type indexes from last to first and adds each index whose
          // engine attribute equals 1.
          for (int i = Ids.length; --i >= 0;) { 
            int index = Ids[i];
            if (generatorContext.getAttribute(index) == 1) { 
              currentImage.addMacroId(index);
            } 
          } 
        } 

        switch (template.getSourceIndex()) {
        case 0:
        case 3:
          currentImage.used = false; 
          break; 
        default: 
          break; 
        } 

        parentElement = parentElement.parentGenerator; 
        if (parentElement == null) { 
          break; 
        } 
        // Ancestor types with default length 1 add their options, except the element's own type,
        // which was already added before the loop.
        if (parentElement.dsmType != type && 
            parentElement.dsmType.getDefaultLength() == 1) { 
          currentImage.addMacroId(parentElement.dsmType.getOptions()); 
        } 
        template = parentElement.template;
      } 
    } else { 
      /* Subsequent element of the same output file. */ 
      session.registerPage(currentImage, template); 

      // The element's type options are skipped when the type is the root generator's type.
      if (type != element.dsmType && type.getDefaultLength() == 1) { 
        currentImage.addMacroId(type.getOptions()); 
      } 

      if (thisElement.loadResult == 3) { 
        int[] Ids = template.getDsmTypeIndexes();
        for (int i = Ids.length; --i >= 0;) { 
          int index = Ids[i];
          if (generatorContext.getAttribute(index) == 1) { 
            currentImage.addMacroId(index);
          } 
        } 
      } 

      switch (template.getSourceIndex()) {
      case 0:
      case 3:
        currentImage.used = false; 
        break; 
      default: 
        break; 
      } 
    } 

    // hasImages reflects only the current page's macro id count. maskBudget is refilled only when
    // the root element itself is processed, not for nested elements.
    if (currentImage.macroIdCount > 0) { 
      hasImages = true;  

      if (thisElement == element) { 
        maskBudget = MASK_LIMIT;  
      } 
    } else { 
      hasImages = false; 
    } 
    lastFlag = currentImage.used; 

    // The init expression runs while currentElement still refers to the previous element; the
    // switch to thisElement happens only after it.
    thisElement.runInitExpression(); 

    setCurrentElement(thisElement); 
    return;
  } 

  /**
   * An included output hands control back to its parent generator; any other output type leaves no
   * current element. currentElement must be non-null here.
   */
  final void restoreParentElement() {
    setCurrentElement(currentElement.outputType == GOMOutputInfo.OUTPUT_INCLUDED? 
        currentElement.parentGenerator : null); 
    return; 
  }

  /**
   * Absolute paths are made relative to the base directory; relative paths are returned as given.
   */
  public final String toRelativePath (String path) {
    File fixedFile = new File(path); 
    return fixedFile.isAbsolute()?  
        FileUtils.relativize(getBaseDirFile(), fixedFile) : path; 
  } 

  public final String fileToRelativePath (File file) { 
    return file.isAbsolute()?  
        FileUtils.relativize(getBaseDirFile(), file) : file.getPath(); 
  } 

  /**
   * A reference to the current page itself gives an empty path, so links within the same file
   * carry no file part.
   */
  public final String getImageFilePath (SourceFile file) { 
    return file != currentImage? 
        fileToRelativePath(file.file) : StringUtils.EMPTY; 
  } 

  public final String getAssociatedFilesPath() {
    return toRelativePath(session.owner.getAssociatedFilesDirectory()); 
  } 

  /**
   * Matches upper-case format names only: "PNG" gives ".png", while "png" or an unknown name gives
   * an empty suffix.
   */
  private String getImageExtension (String format) {
    String suffix = StringUtils.EMPTY; 

    if ("GIF".equals(format)) { 
      suffix = ".gif"; 
    } else if ("PNG".equals(format)) { 
      suffix = ".png"; 
    } else if ("WMF".equals(format)) { 
      suffix = ".wmf"; 
    } else if ("EMF".equals(format)) { 
      suffix = ".emf"; 
    } else if ("JPG".equals(format)) { 
      suffix = ".jpg"; 
    } 

    return suffix;
  } 

  /**
   * Returns the factor, never above 1, that fits x by y inside maxx by maxy, fitting width first
   * and then height. For example, 100x400 in 200x200: width fits, height gives x=50 and y=200, so
   * the result is 50/100=0.5. Non-positive sizes give 1.
   */
  private float computeScale (float x, float y, float maxx, float maxy) {
    if (x <= 0 || y <= 0) { 
      return 1; 
    } 

    float initialX = x; 
    if (x > maxx) { 
      y = maxx * y/x;
      x = maxx;
    } 

    if (y > maxy) { 
      x = maxy * x/y;
      y = maxy; 
    } 

    return x/initialX; /* Ignore y, assuming the same trend, roughly. */
  } 

  /**
   * When maxSize is given, the image size is measured in the current element's length unit and the
   * image is marked rotated if turning it gives a much better fit. Without maxSize it is never
   * rotated; no scaling is applied in either case.
   */
  private void writeImage (OutputStream output, Image image, Size maxSize) 
  throws IOException {
    if (image == null) { 
      return; 
    } 

    boolean userStreamOutput = false; 
    if (maxSize != null) { 
      int width = image.getWidth(null);
      // A negative width means the image has not finished loading, so the method waits for it
      // before reading both dimensions.
      if (width < 0) { 
        ImageUtils.waitForImage(image);
        width = image.getWidth(null);
      } 
      int height = image.getHeight(null);

      // Needs a current element, because the pixel-to-unit conversion comes from its query
      // context.
      LengthUnit unit = currentElement.queryContext;
      float widthPts = unit.fromPixels(width);
      float heightPts = unit.fromPixels(height);

      /* Note: computeScale *will* return 1 if the args contain a negative value: */
      float uprightScale = computeScale(widthPts, heightPts, maxSize.width, maxSize.height);
      // turnedScale is the fit with width and height swapped. A ratio under 0.8 means the turned image
      // fits at least 1.25 times larger, so the image is written rotated. For 600x200 pts in
      // 200x600: uprightScale = 0.333 and turnedScale = 1, so the ratio is 0.333.
      float turnedScale = computeScale(heightPts, widthPts, maxSize.width, maxSize.height);
      float ratio = uprightScale/turnedScale; 

      if (ratio < 0.8) { 
        userStreamOutput = true; 
      } 
    } 

    // The session's shared encoder keeps settings between calls, so both rotation and alpha are
    // set before every encode.
    session.pathCache.setRotated(userStreamOutput); 
    session.pathCache.setAlpha(format.writeBom); 
    session.pathCache.encode(image, output); 

    return;
  } 

  /**
   * Writes the image unrotated and closes the file stream even when encoding fails.
   */
  private void saveImageToFile (File file, Image image) 
  throws IOException { 
    FileOutputStream output = null;
    try {
      output = new FileOutputStream(file);
      writeImage(output, image, null); 

    } finally {
      if (output != null) {
        output.close();
      }
    }
    return;
  } 

  /**
   * Makes a file for a node's image in the given directory, or in outputDirectory when it is null.
   * The result is either a cached one, a copy of the node's earlier file under a new name, or a
   * newly written file. A node without an image gives an empty attachment, so the method never
   * returns null.
   */
  final FileAttachment generateElementImage (ElementNode node, Size maxSize,
      TemplateRef templateRef, String directory, String hint)  
  throws GeneratorException {
    ListItemReference file = null; 

    if (node.hasImage()) {
      // Two caches are used. elementImagesByDirKey holds one file per directory and node.
      // elementImagesByKey holds the first file made for a node, which is reused for other
      // directories through the ListItemReference(existing, name) constructor.
      PairHashKey key = new PairHashKey(directory != null? directory : outputDirectory, node.getKey()); 
      file = (ListItemReference) session.elementImagesByDirKey.get(key); 

      if (file == null) { 
        // The format's output name is translated by the node into an image format name, which sets
        // both the file extension and the image type.
        String template = node.translateAttribute(format.outputName); 
        String fileSuffix = getImageExtension(template);

        // Without a hint the file is named after the element, or "el" when the element name is
        // empty.
        if (hint == null) {
          hint = node.getElementName();
          if (hint.length() == 0) {
            hint = "el";
          }
        }  
        
        String fileName = resolveFileNameIn(hint, fileSuffix, directory); 
        ListItemReference existingFile = (ListItemReference) session.elementImagesByKey.get(node.getKey());

        if (existingFile != null) {
          file = new ListItemReference(existingFile, fileName);

        } else {
          String statusMessage = null; 

          FileInputStream input = null;
          FileOutputStream output = null;
          try {
            File savedFile = new File(fileName);
            // Index 0 copies the node's attached file in 16 KB chunks, or leaves an empty file
            // when none is attached. Index 1 has the node write its data and reports the save. Any
            // other index creates an empty file.
            switch (node.getIndex()) {
            case 0:
              output = new FileOutputStream(savedFile);
              File originalFile = node.getAttachedFile();
              if (originalFile != null) { 
                input = new FileInputStream(originalFile); 
                byte[] buffer = new byte[16384]; 

                int numRead; 
                while ((numRead = input.read(buffer)) > 0) { 
                  output.write(buffer, 0, numRead); 
                } 
                input.close(); 
                input = null; 
              } 
              break; 

            case 1:
              statusMessage = session.getStatusText(); 
              String description = StringUtils.format("Saving %1%: ", 
                  (fileSuffix.length() > 0)? fileSuffix.substring(1).toUpperCase() : "image");
              session.reportFile(description, savedFile, false); 
              output = new FileOutputStream(savedFile);
              node.writeTo(output, template); 
              break; 

            default:
              output = new FileOutputStream(savedFile);
              break;
            } 

            output.close(); 
            output = null; 

            file = new ListItemReference(node, fileName, FunctionRegistry.getImageTypeByName(template));
            file.attachFile(currentElement.queryContext);

          } catch (Throwable error) {
            if (input != null) {
              try {
                input.close(); 
              } catch (IOException ioex) {
                /* Ignore. */
              }
            }
            if (output != null) {
              try {
                output.close();
              } catch (IOException ioex) {
                /* Ignore. */ 
              }
            }

            if (error instanceof VirtualMachineError) { 
              throw new GeneratorException("Error when generating/saving element image:", error); 
            }

            GeneratorException genEx = (error instanceof IOException? 
                new GeneratorException("Error when generating/saving element image:\n" + error.toString(), templateRef) :
                    new GeneratorException("Error when generating/saving element image:", error, templateRef)); 

            com.syrenix.api.SyreNixEngine context = generatorContext; 
            if (context.getMessageDisplay().confirm(null, genEx)) {
              session.cancel();
            }

            file = new ListItemReference(node); 
          } 

          if (statusMessage != null) {
            session.reportStatus(statusMessage, false);
          } 

          // The per-node entry is stored even after a failure, so later directories reuse it
          // through the copy constructor.
          session.elementImagesByKey.put(node.getKey(), file);
        }
      } 

      // Only results with a path enter the per-directory cache.
      if (file.path != null) { 
        session.elementImagesByDirKey.put(key, file);
      }
    } 
    return (file != null)? file : new FileAttachment(); 
  }

  /**
   * Builds a FileSource for the node's image instead of writing to the output directory. With
   * index 0 the attached file is used as is and never deleted. With index 1 the node writes to a
   * temporary file that the source owns and deletes. Other indexes leave no source file.
   */
  final FileSource generateElementFile (ElementNode node, Size maxSize, TemplateRef templateRef) 
  throws GeneratorException {
    FileSource file;

    if (node.hasImage()) {
      String statusMessage = null;
      String template = node.translateAttribute(format.outputName);
      int imageType = FunctionRegistry.getImageTypeByName(template);

      java.io.File sourceFile = null;
      boolean deleteSource = false; 

      File scaledFile = null; 
      FileOutputStream output = null;

      try {
        switch (node.getIndex()) {
        case 0:
          sourceFile = node.getAttachedFile();
          break; 

        case 1:
          statusMessage = session.getStatusText();
          String fileSuffix = getImageExtension(template); 
          String description = (fileSuffix.length() > 0)? fileSuffix.substring(1).toUpperCase() : "image"; 
          String elementName = node.getElementName(); 
          description = StringUtils.format("Generating %1%: %2% ...", description, 
              (elementName.length() > 0)? new StringBuffer().append(elementName).append(fileSuffix).toString() : "???");
          session.reportStatus(description, false);

          sourceFile = File.createTempFile("element", fileSuffix); 
          deleteSource = true;
          output = new FileOutputStream(sourceFile);
          node.writeTo(output, template); 
          output.close(); 
          output = null; 
          break; 
        }

        // Type 4 with format.useEncoding, and type 6, are re-encoded into a temporary .png through
        // writeImage, with maxSize deciding rotation, and are then tagged with type 5.
        if ((imageType == 4 && format.useEncoding)
            || imageType == 6
            ) {
          scaledFile = File.createTempFile("element", ".png");
          output = new FileOutputStream(scaledFile); 
          writeImage(output, ImageUtils.readImageFile(sourceFile), maxSize); 
          output.close(); 
          output = null; 

          // The first temporary file is deleted and the converted file takes its place as the
          // owned source. scaledFile is cleared so the catch block reaches that file only through
          // sourceFile.
          if (deleteSource) { 
            sourceFile.delete(); 
          } 
          sourceFile = scaledFile;
          deleteSource = true;
          imageType = 5;
          scaledFile = null;
        }

        file = new FileSource(sourceFile, deleteSource, imageType); 

        // Failures in attaching or opening the stream also reach the catch block, which deletes
        // any owned temporary files.
        file.attachSource(currentElement.queryContext);
        file.openStream();  

      } catch (Throwable error) { 
        if (output != null) {
          try {
            output.close();
          } catch (IOException ioex) {
            /* Ignore. */
          }
        } 
        // Deletes only files this method created; an attached original under index 0 is left
        // alone.
        if (sourceFile != null && deleteSource) {
          sourceFile.delete(); 
        } 
        if (scaledFile != null) {
          scaledFile.delete(); 
        } 
        if (error instanceof VirtualMachineError) { 
          throw new GeneratorException("Error when generating/saving element image:", error); 
        } 

        GeneratorException genEx = (error instanceof IOException? 
            new GeneratorException("Error when generating/saving element image:\n" + error.toString(), templateRef) :
                new GeneratorException("Error when generating/saving element image:", error, templateRef)); 

        com.syrenix.api.SyreNixEngine context = generatorContext; 
        if (context.getMessageDisplay().confirm(null, genEx)) {
          session.cancel(); 
        } 
        file = new FileSource(); 
      }

      if (statusMessage != null) {
        session.reportStatus(statusMessage, false); 
      } 

    } else {
      file = new FileSource(); 
    } 
    return file;
  } 

  /**
   * Writes the node's image (big icon) or preview (small icon) as a .png. When the node has
   * neither, it falls back to the default type's named icon through generateImageFile. Files are
   * cached per directory and digest, and a digest seen before in another directory is reused
   * through the copy constructor.
   */
  final FileAttachment generateElementIcon (QueryContext context, String iconSize, TemplateRef templateRef, String directory, String hint) 
  throws GeneratorException, DSMException {
    ElementNode node = context.getElementNode();
    Image image; 
    HashMap iconByDigest; 
    HashMap fileByKey; 

    if (iconSize == BIG_ICON_KEY) { 
      image = node.getImage(); 
      iconByDigest = session.bigIconsByDigest; 
      fileByKey = session.bigIconsByDirKey; 
    } else { 
      image = node.getPreview(); 
      iconByDigest = session.smallIconsByDigest; 
      fileByKey = session.smallIconsByDirKey; 
    } 

    FileAttachment file;

    if (image == null) {
      file = generateImageFile((iconSize == BIG_ICON_KEY)? 
          node.resolveDefaultType().getBigIconName() : 
            node.resolveDefaultType().getSmallIconName(), 
            templateRef, directory, hint); 
    } else { 
      String digest = session.digestImage(image);
      // When digesting fails, the key is the document's cache-key prefix plus the image hash code,
      // so the same Image object still maps to one entry.
      if (digest == null) { /* Failed to digest, use a unique identifier: */
        digest = new StringBuffer().append(context.getDocumentContext().getCacheKeyPrefix()) 
            .append(String.valueOf(image.hashCode())).toString(); 
      } 

      String fileKey = new StringBuffer().append(directory != null? directory : outputDirectory)
          .append(digest).toString(); 

      file = (FileAttachment) fileByKey.get(fileKey); 
      if (file == null) { 

        // The default hint counts entries across every directory in the cache. For example, with
        // two small icons cached the hint is "icon_s3".
        if (hint == null) { 
          hint = new StringBuffer().append(iconSize).append(String.valueOf(fileByKey.size() + 1)).toString();
        } 
        String fileName = resolveFileNameIn(hint, ".png", directory); 
        FileAttachment existingFile = (FileAttachment) iconByDigest.get(digest); 

        if (existingFile != null) {
          file = new FileAttachment(existingFile, fileName);

        } else {

          try {
            File savedFile = new File(fileName);
            saveImageToFile(savedFile, image); 

          } catch (IOException ioex) {
            String msg = new StringBuffer().append(
                "Error when saving element icon:\n")
                .append(ioex.toString()).toString(); 

            com.syrenix.api.SyreNixEngine context2 = generatorContext; 
            if (context2.getMessageDisplay().confirm(null, new GeneratorException(msg, templateRef))) {
              session.cancel(); 
            } 
            fileName = null; 

          } catch (Throwable error) {
            throw new GeneratorException("Error when saving element icon:", error);
          } 

          file = new FileAttachment(fileName);
          file.attachFile(currentElement.queryContext);

          iconByDigest.put(digest, file);
        } 

        if (file.path != null) {
          fileByKey.put(fileKey, file);
        } 
      }
    }

    return file;
  }

  /**
   * Produces a temporary .png source for the icon, cached by digest only, with no directory
   * involved. Failed writes cache an empty source, so later calls for the same digest do not
   * retry. The stream is reopened on every call, cached or not.
   */
  final FileSource generateIconFile (QueryContext context, String iconSize, TemplateRef templateRef) 
  throws GeneratorException, DSMException {
    ElementNode node = context.getElementNode();
    Image image = (iconSize == BIG_ICON_KEY)? node.getImage() : node.getPreview();

    if (image == null) { 
      return getImageByName((iconSize == BIG_ICON_KEY)? 
          node.resolveDefaultType().getBigIconName() : 
            node.resolveDefaultType().getSmallIconName(), 
            templateRef); 

    } else { 
      String digest = session.digestImage(image);
      if (digest == null) { /* Failed to digest, use a unique identifier: */
        digest = new StringBuffer().append(context.getDocumentContext().getCacheKeyPrefix()) 
            .append(String.valueOf(image.hashCode())).toString(); 
      } 

      FileSource file = (FileSource) session.iconSourcesByDigest.get(digest); 
      if (file == null) { 

        File imageFile = null; 
        FileOutputStream out = null; 
        try {
          imageFile = File.createTempFile(iconSize, ".png"); 
          out = new FileOutputStream(imageFile);
          writeImage(out, image, null);
          out.close(); 
          file = new FileSource(imageFile, true, 5); 

          file.attachSource(currentElement.queryContext);

        } catch (Throwable error) {
          if (out != null) {
            try {
              out.close();
            } catch (IOException ioex) {
              /* Ignore. */ 
            }
          }
          if (imageFile != null) {
            imageFile.delete(); 
          }
          if (!(error instanceof IOException)) { 
            throw new GeneratorException("Error when saving element icon:", error); 
          } 

          String msg = new StringBuffer().append(
              "Error when saving element icon:\n").append(error.toString()).toString(); 

          com.syrenix.api.SyreNixEngine context2 = generatorContext; 
          if (context2.getMessageDisplay().confirm(null, new GeneratorException(msg, templateRef))) {
            session.cancel(); 
          } 
          file = new FileSource(); 
        } 

        session.iconSourcesByDigest.put(digest, file); 
      }
      file.openStream();
      return file;
    }
  }

  /**
   * Copies a named resource image into a .png in the target directory. Without a hint the name is
   * the source's last path part up to its first dot, so "images/icons/warn.small.png" gives
   * "warn". The cache key is directory plus hint, so sources with the same hint in one directory
   * share one entry.
   */
  final FileAttachment generateImageFile (String source, TemplateRef templateRef, String directory, String hint) 
  throws GeneratorException {
    FileAttachment file;
    if (source != null) {
      source = source.trim();
    }

    if (StringUtils.isNotBlank(source)) {

      if (hint == null) {
        hint = source; 
        int cutIndex = StringUtils.lastIndexOfAnyChar(hint, "/\\"); 
        if (cutIndex >= 0) { 
          hint = hint.substring(cutIndex + 1); 
        } 
        cutIndex = hint.indexOf('.'); 
        if (cutIndex >= 0) { 
          hint = hint.substring(0, cutIndex); 
        } 
      }  

      String fileKey = new StringBuffer().append(directory != null? directory : outputDirectory)
          .append(hint).toString(); 
      file = (FileAttachment) session.namedImagesByDirKey.get(fileKey); 

      if (file == null) {
        String fileName = resolveFileNameIn(hint, ".png", directory);  
        Image image = session.resourceLoader.getImage(source);

        // A resource that cannot be loaded or saved gives an attachment that keeps the source name
        // but has no written file. It is cached like a success.
        if (image != null) {
          try {
            File savedFile = new File(fileName); 
            saveImageToFile(savedFile, image);
            file = new FileAttachment(fileName);

          } catch (IOException ioex) {
            String msg = new StringBuffer().append(
                "Error when saving image file:\n")
                .append(ioex.toString()).toString(); 

            com.syrenix.api.SyreNixEngine context2 = generatorContext; 
            if (context2.getMessageDisplay().confirm(null, new GeneratorException(msg, templateRef))) {
              session.cancel();
            }

            file = new FileAttachment();
            file.name = source; 

          } catch (Throwable error) { 
            throw new GeneratorException("Error when saving image file:", error);
          } 
        } else {
          file = new FileAttachment();
          file.name = source; 
        } 

        file.attachFile(currentElement.queryContext);

        session.namedImagesByDirKey.put(fileKey, file);
      } 
    } else {
      file = new FileAttachment(); 
    } 
    return file;
  } 

  /**
   * Gives a temporary .png source for a named resource, cached by the trimmed name. When loading
   * or an IOException fails, imageFile is null and a source with no file but the requested name is
   * cached.
   */
  public final FileSource getImageByName (String source, TemplateRef templateRef) 
  throws GeneratorException {
    if (source != null) { 
      source = source.trim(); 
    } 
    FileSource file;

    if (source != null && source.length() > 0) {
      file = (FileSource) session.namedImageSourcesByName.get(source); 

      if (file == null) { 
        File imageFile = null; 
        FileOutputStream out = null; 

        Image image = session.resourceLoader.getImage(source);
        if (image != null) {
          try {
            imageFile = File.createTempFile("img", ".png"); 
            out = new FileOutputStream(imageFile);
            writeImage(out, image, null);
            out.close(); 

          } catch (Throwable error) { 
            if (out != null) {
              try {
                out.close();
              } catch (IOException ioex) {
                /* Ignore. */
              }
            }
            if (imageFile != null) {
              imageFile.delete(); 
              imageFile = null; 
            }

            if (!(error instanceof IOException)) { 
              throw new GeneratorException("Error when saving image file:", error); 
            } 
            
            String msg = new StringBuffer().append(
                "Error when saving image file:\n").append(error.toString()).toString(); 

            com.syrenix.api.SyreNixEngine context = generatorContext; 
            if (context.getMessageDisplay().confirm(null, new GeneratorException(msg, templateRef))) {
              session.cancel();
            }
          }
        }
        file = new FileSource(imageFile, true, 5); 
        
        file.name = source;
        file.attachSource(currentElement.queryContext);
        session.namedImageSourcesByName.put(source, file);
      } 

      file.openStream();
    } else {
      file = new FileSource(); 
    } 
    return file;
  } 

  /**
   * Copies the image behind a URL into the target directory, keeping the extension that matches
   * the type found from the URL's file extension. The cache key joins directory, hint and the full
   * URL. A second directory reuses the first copy made for the same URL through the copy
   * constructor.
   */
  public final FileAttachment generateUrlImage (URL url, boolean keepLinks, String directory, String hint) {
    FileAttachment file = null; 
    String path = (url != null)? url.getFile() : null; 

    if (StringUtils.isNotBlank(path)) {
      String fileName = new File(path).getName();
      if (hint == null) {
        hint = fileName;
      } 
      String urlString = url.toString();
      String urlKey = new StringBuffer().append(directory != null? directory : outputDirectory)
          .append(hint).append(urlString).toString(); 

      file = (FileAttachment) session.urlImagesByDirKey.get(urlKey);

      if (file == null) { 
        int imageType = FunctionRegistry.getImageTypeByExtension(fileName);
        fileName = resolveFileNameIn(hint, TemplateConstants.imageExtensions[imageType], directory);
        FileAttachment existingFile = (FileAttachment) session.urlImagesByUrl.get(urlString);

        if (existingFile != null) {
          file = new FileAttachment(existingFile, fileName);
        } else {
          file = new FileAttachment(fileName);

          try {
            File savedFile = new File(fileName);
            // No copy is made when the URL already points at the target file.
            if (!url.equals(savedFile.toURL())) {
              InputStream input = null;
              try {
                input = url.openStream(); 
                FileUtils.writeStreamToFile(input, savedFile, true);

              } catch (IOException ioex) {
                // The half-written file is deleted only when the stream opened, and the result
                // falls back to an empty attachment.
                if (input != null) {
                  savedFile.delete(); 
                }
                file = new FileAttachment(); 

              } finally {
                if (input != null) {
                  try {
                    input.close();
                  } catch (IOException ioex) {
                    /* Ignore. */
                  }
                }
              }
            }
          } catch (MalformedURLException urlex) {
            /* Ignore. */ 
          } 
          // With keepLinks the name stays the URL itself; otherwise it is the absolute local path
          // of the URL's file part.
          file.name = (keepLinks)? urlString
              : new File(url.getFile()).getAbsolutePath(); 
          file.attachFile(currentElement.queryContext);
          session.urlImagesByUrl.put(urlString, file);
        }
        session.urlImagesByDirKey.put(urlKey, file);
      } 
    } 

    return (file != null)? file : new FileAttachment(); 
  }

  /**
   * Chooses one of three sources by image type: converted types are re-encoded into a temporary
   * .png, compound files copy the URL content into a temporary file, and anything else reads the
   * live URL. The cache key does not include isCompundFile, so the first call decides the kind
   * used for a URL.
   */
  public final FileSource getUrlImageFile (URL url, boolean isCompundFile) {
    FileSource file; 

    if (url == null) { 
      return new FileSource(); 

    } else { 
      // Keyed by the full URL string.
      file = (FileSource) session.urlImageSourcesByUrl.get(url.toString()); 

      if (file == null) { 
        File sourceFile = null; 
        int imageType = FunctionRegistry.getImageTypeByExtension(url.getFile());

        if ((imageType == 4 && format.useEncoding)
            || imageType == 6
            ) {
          FileOutputStream output = null;

          try {
            sourceFile = File.createTempFile("img", ".png");
            output = new FileOutputStream(sourceFile);
            writeImage(output, ImageUtils.readImageUrl(url), null);
            output.close();

            file = new FileSource(sourceFile, true, 5);
          } catch (Exception ex) {
            if (output != null) {
              try {
                output.close();
              } catch (IOException ioex) {
                /* Ignore. */
              }
            }
            if (sourceFile != null) {
              sourceFile.delete();
            }
            file = new FileSource(); 
          }
          file.name = new File(url.getFile()).getAbsolutePath(); 

        } else if (isCompundFile) { 
          InputStream input = null; 

          try {
            sourceFile = File.createTempFile("img", TemplateConstants.imageExtensions[imageType]);
            input = url.openStream(); 
            FileUtils.writeStreamToFile(input, sourceFile, true); 
            input.close(); 

            file = new FileSource(sourceFile, true, imageType); 

          } catch (Exception ex) {
            if (input != null) {
              try {
                input.close(); 
              } catch (IOException ioex) {
                /* Ignore. */
              }
            }
            if (sourceFile != null) {
              sourceFile.delete(); 
            } 
            file = new FileSource(); 
          }
          file.name = url.toString(); 

        } else { /* Use live URL: */ 
          file = new FileSource(url, imageType); 
          file.name = new File(url.getFile()).getAbsolutePath(); 
        } 

        file.attachSource(currentElement.queryContext);
        session.urlImageSourcesByUrl.put(url.toString(), file);
      }
    }
    file.openStream();
    return file;
  }

  /**
   * Writes binary image data to a file in the target directory. It returns null for null data,
   * content of unknown type (type 0), or an image without positive width and height. The cache key
   * is directory, hint and data digest joined with ';'; with no hint the middle field is empty, as
   * in "out/;;" followed by the digest.
   */
  final FileAttachment generateBinaryImage (Binary data, TemplateRef templateRef, String directory, String hint) 
  throws GeneratorException {
    if (data == null) {
      return null; 
    } 

    int imageType = FunctionRegistry.getImageTypeByContent(data);
    if (imageType == 0) {
      return null; 
    } 
    Image image = ImageUtils.decodeImage(data.getBytes());
    int actualWidth = image.getWidth(null); 
    int actualHeight = image.getHeight(null);  

    if (actualWidth > 0 && actualHeight > 0) {
      StringBuffer fileKeyBuffer = new StringBuffer(); 
      fileKeyBuffer.append(directory != null? directory : outputDirectory).append(';')
          .append(hint != null? hint : "").append(';');
      fileKeyBuffer.append(session.digestBinary(data)); 
      String fileKey = fileKeyBuffer.toString(); 

      HashMap imageMap = session.binaryImagesByDirKey; 
      FileAttachment file = (FileAttachment) imageMap.get(fileKey);

      if (file == null) {
        // The default hint counts all binary images cached so far, for example "img4" when three
        // are cached.
        if (hint == null) {
          hint = new StringBuffer().append("img").append(String.valueOf(imageMap.size() + 1)).toString();
        }
        String fileName = resolveFileNameIn(hint, TemplateConstants.imageExtensions[imageType], directory);

        try {
          data.store(fileName);

        } catch (IOException ioex) {
          String msg = new StringBuffer().append(
              "Error when saving image file:\n")
              .append(ioex.toString()).toString(); 

          com.syrenix.api.SyreNixEngine context = generatorContext; 
          if (context.getMessageDisplay().confirm(null, new GeneratorException(msg, templateRef))) {
            session.cancel();
          }
          // A failed store leaves fileName null; the attachment is still returned with its size
          // but is not cached.
          fileName = null;

        } catch (Throwable error) {
          throw new GeneratorException("Error when saving image file:", error);
        }

        file = new FileAttachment(fileName);
        file.setSize(currentElement.queryContext, actualWidth, actualHeight); 

        if (fileName != null) {
          imageMap.put(fileKey, file);
        }
      }
      return file;
    } else {
      return null; 
    } 
  }

  /**
   * Builds an in-memory source for binary data with no caching and no file written. Converted
   * types are re-encoded unrotated into new data tagged with type 5, and the pixel size is
   * attached for layout.
   */
  final FileSource getBinaryImageFile (Binary data) 
  throws GeneratorException {
    if (data == null) {
      return null; 
    } 

    int imageType = FunctionRegistry.getImageTypeByContent(data);
    if (imageType == 0) {
      return null; 
    } 
    Image image = ImageUtils.decodeImage(data.getBytes());
    int actualWidth = image.getWidth(null); 
    int actualHeight = image.getHeight(null);  

    if (actualWidth > 0 && actualHeight > 0) {
      if ((imageType == 4 && format.useEncoding)
          || imageType == 6
          ) {
        session.pathCache.setRotated(false); 
        session.pathCache.setAlpha(format.writeBom); 
        data = new Binary(session.pathCache.encodeToBytes(image));

        imageType = 5;
      } 

      FileSource file = new FileSource(data, imageType);
      file.setSize(currentElement.queryContext, actualWidth, actualHeight); 
      file.openStream();
      return file;

    } else {
      return null; 
    } 
  }

  /**
   * An entry with the same owner and name takes the stored order. Otherwise the entry joins the
   * chain of same-named entries, taking the order of an equivalent entry or being appended at the
   * chain's end. If it still has no order, kind 0 gets 0 when it is locked and owned by the root
   * template, or the next ordinal from 1. Kind 1 gets 10 or the next index from 11, and other
   * kinds stay unassigned.
   */
  private void assignPartId (PrioritizedItem newEntry) {
    String entryName = newEntry.getName();
    String entryKey = new StringBuffer().append(newEntry.owner.getDescription()).append(entryName).toString(); 

    PrioritizedItem existingEntry = (PrioritizedItem) entryByKey.get(entryKey);   
    if (existingEntry != null) { 
      newEntry.order = existingEntry.order; 

    } else { 
      existingEntry = (PrioritizedItem) entriesByName.get(entryName);   
      if (existingEntry != null) { 
        for (PrioritizedItem current = existingEntry; ; 
        current = current.parentItem) {
          if (newEntry.isEquivalent(current)) { 
            newEntry.order = current.order; /* Note: not storing under the 2nd name. */
            break; 
          } 
          if (current.parentItem == null) { 
            current.parentItem = newEntry; 
            break; 
          } 
        } 
      } else {
        entriesByName.put(entryName, newEntry);
      }

      // For example, the first two unlocked kind-0 entries get 1 and 2, and the first two unlocked
      // kind-1 entries get 11 and 12.
      if (newEntry.order < 0) { 
        switch (newEntry.getKind()) {
        case 0:
          int partIndex; 

          if (newEntry.isLocked() && newEntry.owner == element.template) {    
            partIndex = 0;  

          } else {   
            partIndex = nextOrdinal; 

            nextOrdinal++;
          }
          newEntry.order = partIndex; 
          break; 

        case 1:
          if (newEntry.isLocked() && newEntry.owner == element.template) { 
            partIndex = 10; 

          } else { 
            partIndex = nextPartIndex;

            nextPartIndex++;
          } 
          newEntry.order = partIndex; 
          break; 
        }
      } 

      entryByKey.put(entryKey, newEntry);
    } 
    entries.add(newEntry);
    return; 
  } 

  /**
   * A negative order means unassigned, the state resetCounters leaves. The id is assigned on first
   * request and then kept.
   */
  final public int getPartId (PrioritizedItem part) {
    if (part.order < 0) {
      assignPartId(part); 
    } 
    return part.order; 
  } 

  /**
   * The root template's header and footer settings are always given ids before sorting. Each chain
   * head is labelled with its own name. Later entries in a chain get the name's non-digit prefix
   * plus the next suffix number not in use. The list is sorted by the entries' natural ordering.
   */
  final public Enumeration getSortedParts() {
    PrioritizedItem entry = (PrioritizedItem) element.templateSpec.getHeaderSettings();
    if (entry.order < 0) {
      assignPartId(entry); 
    } 
    entry = (PrioritizedItem) element.templateSpec.getFooterSettings();
    if (entry.order < 0) {
      assignPartId(entry); 
    } 

    Vector sortedParts = new Vector(); 
    SortableMap usedNames = GenerationSession.obtainBuffer();
    usedNames.putAll(entriesByName); 
    for (Iterator namedEntries = entriesByName.values().iterator(); namedEntries.hasNext();) { 
      entry = (PrioritizedItem) namedEntries.next(); 
      String name = entry.getName(); 

      entry.label = name; 
      sortedParts.add(entry); 

      if (entry.parentItem != null) { 
        PrioritizedItem current = entry; 

        // Finds where the trailing digits start. "Header2" gives prefix "Header" and suffix 2, so
        // its chained entries become "Header4" and "Header5" if "Header3" is taken. "Footer"
        // starts from 0 and gives "Footer1". A suffix too large for int is treated as 0.
        int length = name.length();
        for (--length; length >= 0; length--) {
          if (!Character.isDigit(name.charAt(length))) { 
            break; 
          } 
        } 
        length++;

        String prefix = name.substring(0, length); 
        int suffixValue = 0; 
        if (length < name.length()) { 
          try {
            suffixValue = Integer.parseInt(name.substring(length)); 
          } catch (NumberFormatException numfex) { 
            /* Ignore. */ 
          } 
        } 

        while ((current = current.parentItem) != null) { 
          String newName; 
          do { 
            newName = new StringBuffer().append(prefix).append(String.valueOf(++suffixValue)).toString();
          } while (usedNames.containsKey(newName)); 

          current.label = newName; 
          sortedParts.add(current); 
          usedNames.put(newName, current); 
        } 
      } 
    } 

    // The buffer comes from a session pool and must go back after use.
    GenerationSession.releaseBuffer(usedNames);
    Collections.sort(sortedParts); 
    return sortedParts.elements(); 
  } 

  /**
   * Entries can outlive this pass, like the template's header and footer settings, so their order,
   * label and chain link are cleared before the maps are emptied. When nothing was recorded, the
   * counters are left as they are.
   */
  private void resetCounters() {
    int size = entries.size();
    if (size > 0) { 
      for (int i = size; --i >= 0;) {
        PrioritizedItem entry = (PrioritizedItem) entries.get(i);
        entry.order = -1; 
        entry.label = null; 
        entry.parentItem = null; 
      } 
      entryByKey.clear(); 
      entriesByName.clear(); 
      entries.clear(); 

      nextOrdinal = 1;
      nextPartIndex = 11; 
    } 
    return; 
  } 

  /**
   * The path is fixed at the first call from the output directory at that time, "blank__" and the
   * extension. Later directory changes do not move it.
   */
  public String getBlankFilePath () {
    if (blankFile == null) { 
      blankFile = new File(new StringBuffer().append(getOutputDirectory())
          .append("blank__").append(fileExtension).toString()); 
    } 
    return toRelativePath(blankFile.getAbsolutePath()); 
  } 

  /**
   * Writes a file only if getBlankFilePath was called before. Closing the PrintWriter also closes
   * the file stream under it.
   */
  final void writeBlankFile() 
  throws IOException { 
    if (blankFile == null) {
      return; 
    }

    FileUtils.mkdirParents(blankFile);
    FileOutputStream output = null;
    PrintWriter writer = null; 

    try {
      output = new FileOutputStream(blankFile); 
      writer = new PrintWriter(output); /* Has its own buffering. */

      writeBlankContent(writer); 

    } finally {
      if (writer != null) { 
        writer.close();
      } 
    } 

    return; 
  } 
  
  /**
   * Hook for subclasses; the default writes nothing, which leaves the blank file empty.
   */
  protected void writeBlankContent (PrintWriter blankStream) {
    return; 
  } 

  /**
   * The usable area is the root template's page format with its margins subtracted.
   */
  final public Size createRenderState() {
    TemplateState page = element.templateSpec;
    Size result = page.getPageFormat();
    result.subtractMargins(page.getMarginSettings());
    return result; 
  } 

  protected void onBegin() {
    return; 
  } 

  protected void onEnd() {
    return; 
  } 

  /**
   * Default hooks report not enabled and not skipped; subclasses override them to change the flow.
   */
  protected boolean isEnabled() {
    return false; 
  } 

  protected void onFlagChanged (boolean value) {
    return; 
  } 

  protected void onFinish() { 
    return; 
  } 

  protected void onClose() { 
    return; 
  } 

  protected boolean isSkipped() {
    return false; 
  } 

  /**
   * Claims at most one node until flushDeferred, and only when the format renders embedded HTML
   * and the query element sets the checked flag. Closed formats defer only deep or alt-buffer
   * generators through a TextHandler; open formats always use an HtmlStyleWriter. The renderer is
   * created once and reused. It returns true whenever these conditions hold, even if rendering did
   * not start.
   */
  final boolean tryRenderDeferred (LayoutNode node, ElementQueryBase query) 
  throws GeneratorException {
    boolean canRender = false; 

    if (node instanceof AbstractElementGenerator
        && !handled 
        && format.renderEmbeddedHtml 
        && query.element.getBooleanAt(85983233)
        ) {
      AbstractElementGenerator basicGen = (AbstractElementGenerator) node;
      boolean isDeep = query.element.getBooleanAt(85983234);

      if (format.closed) { 
        if (isDeep || basicGen.useAltBuffer) { 
          if (deferredRenderer == null) { 
            deferredRenderer = new TextHandler(); 
          } 
          canRender = true; 
        }  
        
      } else { 
        if (deferredRenderer == null) { 
          deferredRenderer = new HtmlStyleWriter();
        } 
        canRender = true; 
      } 

      if (canRender) {
        // Pending text is matched in mode 0 and flushed only if the query matches. Mode 2 is
        // restored on either branch.
        if (basicGen.hasPendingStyle()) { /* There is pending text. */
          QueryContext basicContext = basicGen.frame; 
          basicContext.mode = 0;
          if (query.matches(basicContext, basicContext.getElementNode())) {
            basicContext.mode = 2;
            basicGen.flushPending(); 
          } else { 
            basicContext.mode = 2;
          } 
        } 

        deferredRenderer.start(basicGen, isDeep);
        deferring = true;
      } 

      handled = true; 
      return true; 
    } 

    return false; 
  } 

  /**
   * Stops the renderer only if it was started. It always clears handled, so the next node can be
   * claimed.
   */
  final void flushDeferred() {
    if (deferring) { 
      deferredRenderer.stop(); 
      deferring = false; 
    } 

    handled = false; 
    return; 
  } 

  /**
   * Tries the stock section's location, then its name parsed as a URL, then this target's output
   * URL. When no stock section exists it tries the current element's input URL and input path. The
   * result is stored back on the section or element so later calls skip parsing.
   */
  public final URL getElementUrl() {
    URL url; 
    StockSectionImpl section = currentElement.execContext.stockSectionCall;
    if (section != null) { 
      url = section.location; 
      if (url == null) { 
        url = FileUtils.parseUrlLenient(section.sectionName); 
        if (url == null) { 
          url = getOutputUrl(); 
        } 
        section.location = url; 
      } 
    } else { 
      url = currentElement.inputUrl; 
      if (url == null) { 
        url = FileUtils.parseUrlLenient(currentElement.inputPath); 
        if (url == null) { 
          url = getOutputUrl(); 
        } 
        currentElement.inputUrl = url; 
      } 
    } 
    return url; 
  } 

  /**
   * Returns the first kind-0 target whose generator writes to the current page, or null. Targets
   * of kind 0 are cast to SectionWrapper.
   */
  final public SectionWrapper findMatchingImage (Target[] sections) {
    if (sections != null) { 
      for (int i = 0; i < sections.length; i++) {
        Target tempSection = sections[i]; 
        if (tempSection.getKind() == 0) { 
          SectionWrapper imageSection = (SectionWrapper) tempSection; 
          if (imageSection.generator.file == currentImage) { 
            return imageSection; 
          } 
        } 
      } 
    } 
    return null; 
  } 

  /**
   * Sections are marked stale after either path, whether the deferred renderer or the subclass
   * hook took the element.
   */
  final void dispatchElement (LayoutNode node, GeneratorTarget[] sections) {
    if (deferring) { 
      deferredRenderer.writeCell(node, sections);
    } else { 
      onElement(node, sections);
    } 
    GeneratorTarget.markStale(sections);
  } 

  /**
   * Unlike dispatchElement, this leaves the sections' stale state unchanged.
   */
  final void handleElement (LayoutNode node, GeneratorTarget[] sections) {
    if (deferring) { 
      deferredRenderer.writeRow(node, sections);
    } else {
      onElementEnd(node, sections);
    } 
  } 

  public void onElement (LayoutNode node, GeneratorTarget[] sections) {
    /* It's up to the subclass to override this method. */
  } 

  public void onElementEnd (LayoutNode node, GeneratorTarget[] sections) {
    /* It's up to the subclass to override this method. */  
  } 

  protected Color getBackgroundColor() {
    return null; /* It's up to the subclass to override this method. */ 
  } 

  /**
   * Text goes in whole while maskBudget is not negative, and its length is taken from the budget.
   * Once the budget is negative, text of length 8 or more is masked, and shorter text is masked
   * once the budget falls below four times its shortfall from 8. For example, with budget -15 a
   * 5-character text masks its middle third (1 character from index 2), and the budget resets to
   * 0.
   */
  final void appendMasked (StringBuffer buffer, String text) {
    int textLength = text.length(); 
    if (maskBudget < 0) { 
      int excess = textLength - 8; /* No matter if positive or negative:*/  
      if (excess >= 0 || maskBudget < excess*4) { 
        // The masked run is a third of the text, at least 1, and centred. A 12-character text
        // keeps 4 characters, shows four 0x2022 characters, and keeps the last 4.
        int maskedSpace = textLength/3;
        if (maskedSpace == 0) { 
          maskedSpace = 1; 
        } 
        int maskedStart = (textLength - maskedSpace)/2; 

        buffer.append(text.substring(0, maskedStart));
        StringUtils.appendRepeated(buffer, (char)0x2022, maskedSpace); 
        buffer.append(text.substring(maskedStart + maskedSpace)); 
        maskBudget = 0;
        return;
      }
    } 

    buffer.append(text);
    maskBudget -= textLength;
    return; 
  } 

}
