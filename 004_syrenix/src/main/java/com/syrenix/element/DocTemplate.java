/*
 * Holds one template in memory: its root section, stock-section list, optional page header and
 * footer, attribute state and header metadata, and moves it to and from its text file form. The
 * four load methods set the naming fields and call parse, which reads the stream through
 * TemplateReader, runs parseTokens over the tokenizer's keywords, checks the embedded checksum,
 * binds the DSM type and broadcasts events. saveAs calls write, then writeBody, which emits the
 * same fields in a fixed order and appends a newly computed checksum. computeState turns the
 * checksum result, dataType and the engine's per-type attributes into a state code, which the
 * status and difference text builders then read. The class is also its own StyleSource and factory
 * for template components, and it runs FlexQuery expressions through a lazily built execution
 * context.
 */
package com.syrenix.element;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
* A root class in the template's hierarchy.
*/

public final class DocTemplate implements Template, SectionType,
                                          TemplateParseContext, StyleSource
{
   /**
    * Selects fragment (0) or document (1). setType keeps depth in step with it: 2 for type 0 and 1
    * for any other value.
    */
   private int type = 0;
   private int depth = 2;

   /**
   * Body sections of the template.
   */
   private Group rootSection = new Group(this,
      0, "<ROOT>", "</ROOT>", -1160623095);

   /**
    * Stock sections; writeBody emits this list only when it has at least one child.
    */
   private StockSectionList bodyPart = new StockSectionList(this);

   /**
    * Engine given to the constructors. It supplies the DSM registry, the output directory, root
    * attributes and flags, and the registration of DSM type ids.
    */
   com.syrenix.api.SyreNixEngine source = null;
   /**
    * The engine's registry, cast in setSource; ensureDsm loads a type through it when none is
    * bound.
    */
   private com.syrenix.dsmtype.DsmTypeRegistry dsmDefinition = null;
   /**
    * Bound type registry. It is set by the third constructor, by parse from its chain argument, or
    * lazily by ensureDsm, and the query and DSM-type getters need it to be non-null.
    */
   private com.syrenix.dsmtype.TypeRegistry dsmSource = null;

   com.syrenix.ui.LengthUnit lengthUnit
      = new com.syrenix.ui.LengthUnit(0);

   /**
    * Attribute state of the template; settings below aliases its attributes object, so both views
    * always refer to the same values.
    */
   TemplateState context;
   private ValueResolver settings;

   /**
    * True only for templates built with a TypeRegistry, and cleared by a successful parse or
    * saveAs; isDsmBound and getVisibility depend on it.
    */
   private boolean fromDsmConstructor = false;
   private boolean modified = false;
   /**
    * Set for the whole run of parse, including failures, so isDsmBound reports false while content
    * is being read.
    */
   private boolean loading = false;

   /**
    * Set by assignFile and loadFromUrl; loadStream leaves url and file as they were. rename and
    * appendUrlContent resolve relative paths against this URL.
    */
   private URL url = null;
   private File file = null;
   String name;
   String fileName;
   String filePath;
   String baseDir;
   private String displayName;
   private String relativePath;

   /**
    * Chooses in ensureDsm whether the DSM type is loaded relative to url or to baseDir;
    * getBaseDirIfLoaded hides baseDir while it is set.
    */
   boolean fromUrl = false;

   /**
   * Lazily created.
   */
   private Group pageHeader = null;
   /**
    * Holds a detached header so that the next getPageHeader brings back the same object instead of
    * building an empty one; setPageHeader discards it.
    */
   private Group savedPageHeader = null;

   private Group pageFooter = null;
   private Group savedPageFooter = null;

   /**
    * Built once by getQueryEngine and reused by every query method.
    */
   private com.syrenix.api.flexquery.ExecutionContext queryEngine
      = null;

   private TemplateParseContext parent = null;

   private StyleSource styleSource;
   private ElementSource[] providers;

   /**
    * Both dates are read from the header by parseDate; writeBody stamps a missing creation date
    * and always moves the modified date to the current time.
    */
   private Date createdDate = null;
   private Date modifiedDate = null;

   private String dataName = null;
   private String dataType = null;

   private String productName = null;
   private String productVersion = null;
   private String productId = null;

   /**
    * Ids parsed from a ';'-separated header value, or null when there are none. While non-null,
    * the product setters ignore their input, and the labels fall back to the first id.
    */
   private String[] dsmTypeIds = null;
   /**
    * Engine indexes of dsmTypeIds, filled once by getDsmTypeIndexes; buildDiffBody reads entries
    * directly and relies on computeState having filled them.
    */
   private int[] dsmTypeIndexes = null;
   /**
    * Set to 1 by parseTokens when the matching header string is found; it is never reset within
    * this class.
    */
   private int rootFlag = 0;
   private int rootFlagValue;

   /**
    * Outputs of computeState, read by getState, getSourceIndex and the status and difference text
    * builders.
    */
   private int typeCode, resolvedCode, missingCount, state;
   private boolean singleMode, listMode;

   /**
    * Checksum state: a single digest for format versions below 266, or a head and tail pair
    * otherwise. checkHash and finishHash consume them and clear the flags.
    */
   private Checksum checksum = null;
   private Checksum checksumHead = null;
   private Checksum checksumTail = null;

   private boolean singleHash = false;
   private boolean dualHash = false;
   /**
    * Results of checkHash. partialMatch means only the head digest agreed; hashMatched requires
    * the whole stored value to agree.
    */
   private boolean hashMatched = false;
   private boolean partialMatch = false;

   /**
    * Makes this template its own style source, so components created through newNode come from
    * this class's own factory methods. context must exist before settings can alias its
    * attributes.
    */
   public DocTemplate(com.syrenix.api.SyreNixEngine doc)
   {
      initProviders(this);
      context = new TemplateState(this);
      settings = context.attributes;
      setSource(doc);
   }

   /**
    * Component creation is delegated to the given StyleSource, because every provider calls the
    * styleSource field each time it creates an element.
    */
   public DocTemplate(com.syrenix.api.SyreNixEngine doc, StyleSource providers)
   {
      initProviders(providers);
      context = new TemplateState(this);
      settings = context.attributes;
      setSource(doc);
   }

   /**
    * Binds the given registry at once and copies its source name into context.dsmType, so that
    * writeBody can emit the DSM type id. fromDsmConstructor keeps isDsmBound true until the first
    * load or save.
    */
   public DocTemplate(com.syrenix.api.SyreNixEngine doc,
                      com.syrenix.dsmtype.TypeRegistry chain)
   {
      fromDsmConstructor = true;
      initProviders(this);
      context = new TemplateState(this);
      settings = context.attributes;
      setSource(doc);
      dsmSource = chain;
      context.dsmType = dsmSource.getSourceName();
   }

   /**
    * A registry that is not a DsmTypeRegistry fails here with a ClassCastException.
    */
   private void setSource (com.syrenix.api.SyreNixEngine src)
   {
      source = src;
      dsmDefinition = (com.syrenix.dsmtype.DsmTypeRegistry)src.getDSMRegistry();
   }

   /**
    * Example: "report" gives fileName, filePath and displayName "report.tpl". baseDir and
    * relativePath are cleared so that ensureDsm and getRelativePath do not use values left from an
    * earlier file.
    */
   public void setName (String name)
   {
      this.name = name;
      fileName = new StringBuffer().append(name).append(".tpl").toString();
      filePath = fileName;
      displayName = fileName;
      baseDir = null;
      relativePath = null;
   }

   public Group getRootSection() {return rootSection;}
   public StockSectionList getBodyPart() {return bodyPart;}

   /**
    * Restores a detached header if one exists, and otherwise creates an empty one. Either way
    * hasPageHeader is true afterwards, and parseTokens relies on this to create the header on
    * demand.
    */
   public Group getPageHeader()
   {
      if (pageHeader==null) {
         if (savedPageHeader!=null) {
            pageHeader = savedPageHeader;
            savedPageHeader = null;
         } else {
            pageHeader = new Group(this, 1,
               "<PAGE_HEADER>", "</PAGE_HEADER>", -1926139756);
         }
      }
      return pageHeader;
   }

   /**
    * Keeps the header object without removing its content; hasPageHeader turns false, and
    * writeBody, notifyEvent and validate skip it until getPageHeader restores it.
    */
   public void detachPageHeader()
   {
      if (pageHeader!=null) {
         savedPageHeader = pageHeader;
         pageHeader = null;
      }
   }

   public boolean hasPageHeader() {return pageHeader!=null;}
   public Group peekPageHeader() {return pageHeader;}

   /**
    * Reparents the given header, discards any detached one so that a later restore cannot bring it
    * back, then lets the header react through notifyResolved.
    */
   public void setPageHeader(Group header)
   {
      header.setParent(this);
      pageHeader = header;
      savedPageHeader = null;
      header.notifyResolved();
   }

   /**
    * Works like getPageHeader, for the footer slot and its detached copy.
    */
   public Group getPageFooter()
   {
      if (pageFooter==null) {
         if (savedPageFooter!=null) {
            pageFooter = savedPageFooter;
            savedPageFooter = null;
         } else {
            pageFooter = new Group(this, 2,
               "<PAGE_FOOTER>", "</PAGE_FOOTER>", 893517638);
         }
      }
      return pageFooter;
   }

   public void detachPageFooter()
   {
      if (pageFooter!=null) {
         savedPageFooter = pageFooter;
         pageFooter = null;
      }
   }

   public boolean hasPageFooter() {return pageFooter!=null;}
   public Group peekPageFooter() {return pageFooter;}

   /**
    * Works like setPageHeader: reparents, drops the detached copy, then calls notifyResolved.
    */
   public void setPageFooter(Group footer)
   {
      footer.setParent(this);
      pageFooter = footer;
      savedPageFooter = null;
      footer.notifyResolved();
   }

   public void setType(int type) {
      this.type = type;
      // Example: type 1 gives depth 1, and type 0 gives depth 2.
      depth = type==0? 2: 1;
   }
   public boolean isFragment() {return type==0;}
   public boolean isDocument() {return type==1;}

   public boolean isDsmBound()
   {
      // False during parse even for templates built with a TypeRegistry, because loading is set
      // then.
      return fromDsmConstructor && !loading;
   }

   public void setModified(boolean modified) {this.modified = modified;}
   public boolean isModified() {return modified;}
   public String getName() {return name;}

   public String getRelativePath()
   {
      // Computed once and cached until assignFile, setName or a load clears it. Example: filePath
      // "/out/a/x.tpl" with output directory "/out" gives basePath "/out/" and result "a/x.tpl". A
      // path outside the output directory, or a blank output directory, leaves the full filePath.
      if (relativePath==null) {
         relativePath = filePath;
         String basePath = source.getOutputDir();
         if (com.syrenix.ui.StringUtils.isNotBlank(basePath)) {
            if (!basePath.endsWith(File.separator))
               basePath = new StringBuffer(basePath).append(File.separator)
                                                             .toString();
            if (relativePath.startsWith(basePath))
               relativePath = relativePath.substring(basePath.length());
         }
      }
      return relativePath;
   }

   public TemplateState getTemplateState() {return context;}
   public com.syrenix.dsmtype.TypeRegistry getDsmSource() {return dsmSource;}
   public com.syrenix.dsmtype.DsmTypeRegistry getDsmDefinition() {return dsmDefinition;}

   /**
   * Loads the DSM type of the template if it is not yet bound to one.
   */

   void ensureDsm() throws DSMException
   {
      // Loads only when nothing is bound yet, using the type id that the header attributes put in
      // context.dsmType. URL-loaded templates resolve it against url, and the others against
      // baseDir, which is null after loadStream or setName.
      if (dsmSource==null) {
         dsmSource = fromUrl?
            dsmDefinition.loadTypeFromUrl(context.dsmType, url):
            dsmDefinition.loadTypeFromDir(context.dsmType, baseDir);
      }
   }

   private void assignFile(File file)
   {
      // If toURL throws, the exception is swallowed and url keeps its earlier value.
      this.file = file;
      try {
         url = file.toURL();
      } catch (MalformedURLException ignore) {}
      fileName = file.getName();
      filePath = file.getAbsolutePath();
      displayName = com.syrenix.ui.FileUtils.normalizedPath(file);

      // The ".tpl" suffix is stripped regardless of case: "Report.TPL" gives name "Report", and
      // any other file name is used whole.
      if (fileName.toUpperCase().endsWith(".tpl".toUpperCase()))
         name = fileName.substring(0, fileName.length()-4);
         else name = fileName;

      File parent = file.getParentFile();
      // A file with no parent directory gets an empty baseDir instead of null.
      baseDir = parent!=null?
         com.syrenix.ui.FileUtils.normalizedPath(parent): com.syrenix.ui.StringUtils.EMPTY;

      relativePath = null;
      fromUrl = false;
   }

   public void rename(String path) throws IOException
   {
      // Separators are turned into '/' for URL resolution. A path containing ':' that does not
      // start with '/' gets a leading '/', so "C:/t/x.tpl" becomes "/C:/t/x.tpl" and is read as an
      // absolute path against url. Other relative paths resolve against the current url.
      path = path.trim().replace(File.separatorChar, '/');
      if (path.indexOf(':')>=0 && !path.startsWith("/"))
         path = new StringBuffer().append('/').append(path).toString();
      URL fileUrl = new URL(url, path);
      File to = new File(fileUrl.getFile().replace('/', File.separatorChar));
      File from = new File(filePath);
      // File.renameTo reports failure only by returning false. The IOException names both absolute
      // paths and adds a note when the target already exists.
      if (!from.renameTo(to)) {
         String msg = "Cannot rename the template file '%1%'\nto '%2%'.";
         if (to.exists())
            msg = new StringBuffer(msg).append(
               "\nThe file with such a name already exists!").toString();
         throw new IOException(com.syrenix.ui.StringUtils.format(
            msg, from.getAbsolutePath(), to.getAbsolutePath()));
      }
      // Names are re-derived only after the move succeeds, so a failed rename leaves every field
      // unchanged.
      assignFile(to);
      File oldDir = from.getParentFile();
      File newDir = to.getParentFile();
      // Event 6, carrying the old and new directories, is broadcast only when the directory
      // changed, not when only the file name did.
      if (!oldDir.equals(newDir))
         notifyEvent(6, new Object[]{oldDir, newDir});
   }

   public void loadFromPath(String path,
                            com.syrenix.dsmtype.TypeRegistry chain)
                            throws DSMException, TemplateException, IOException
   {
      // Tries to resolve the path as a resource relative to this class first, and opens it as a
      // plain file only when that yields no URL.
      URL fileUrl = com.syrenix.ui.FileUtils.resolveResource(
                          null, path, getClass(), false);
      if (fileUrl!=null) loadFromUrl(fileUrl, chain);
      else loadFile(new File(path), chain);
   }

   public void loadFile(File file, com.syrenix.dsmtype.TypeRegistry chain)
                        throws DSMException, TemplateException, IOException
   {
      // Names are assigned before parsing, so that ensureDsm can resolve the DSM type against the
      // new baseDir while parsing.
      assignFile(file);
      parse(new FileInputStream(file), chain);
   }

   public void loadFromUrl(URL url, com.syrenix.dsmtype.TypeRegistry chain)
                           throws DSMException, TemplateException, IOException
   {
      // A null URL returns quietly and loads nothing.
      if (url==null) return;
      this.url = url;
      file = new File(url.getFile().replace('/', File.separatorChar));
      filePath = file.getAbsolutePath();
      fileName = file.getName();
      // Shows the full URL string; baseDir stays null and fromUrl is set, so ensureDsm loads the
      // DSM type relative to the URL.
      displayName = this.url.toString();

      if (fileName.toUpperCase().endsWith(".tpl".toUpperCase()))
         name = fileName.substring(0, fileName.length()-4);
         else name = fileName;

      baseDir = null;
      relativePath = null;
      fromUrl = true;

      InputStream in = url.openStream();
      parse(in, chain);
   }

   public void loadStream(InputStream in, String path,
                          com.syrenix.dsmtype.TypeRegistry chain)
                          throws DSMException, TemplateException, IOException
   {
      // The given path serves as file path, file name and display name, and only the name loses
      // its ".tpl" suffix; url and file are left unchanged.
      filePath = path;
      fileName = path;
      displayName = path;
      if (path.toUpperCase().endsWith(".tpl".toUpperCase()))
         name = path.substring(0, path.length()-4);
         else name = path;
      baseDir = null;
      relativePath = null;
      fromUrl = false;
      parse(in, chain);
   }


   private void parse(InputStream in, com.syrenix.dsmtype.TypeRegistry chain)
                      throws DSMException, TemplateException, IOException
   {
      // A null chain leaves ensureDsm to load the type later from context.dsmType, which the
      // header attributes must have set.
      dsmSource = chain;
      loading = true;
      try {
      // The reader is closed in the finally block below, which closes the stream on both success
      // and failure.
      Reader reader = new TemplateReader(new BufferedInputStream(in, 8192));
      TemplateTokenizer tz;
      int event;
      try {
         tz = new TemplateTokenizer(this, reader);
         event = parseTokens(tz);
      } finally {
         reader.close();
      }
      // The value is the version code returned by readHeader. Any version other than 274, which
      // formatVersion renders as "1.18", triggers event 9 with the code in hex. Version 256
      // ("1.0") also switches a mode of 0 to mode 2 first.
      if (event!=274) {
         if (event==256 && context.getMode()==0)
            context.setMode(2);
         notifyEvent(9, com.syrenix.ui.ArrayUtil.toHexString(event));
      }
      // Called once more for templates that have no section keywords, so a type is bound after
      // every successful parse.
      ensureDsm();
      lengthUnit.setUnit(context.getMode());
      lengthUnit.setValue(context.getFlags());
      // The created event (code 3) goes out before event 2, which carries this template, and
      // modified is cleared only after both, so changes made by listeners do not leave the
      // template marked as modified.
      notifyCreated();
      notifyEvent(2, this);
      modified = false;
      fromDsmConstructor = false;
      } finally {
      loading = false;
      }
   }

   /**
   * Writes the template to the stream in UTF-8.
   */
   public void write(OutputStream os, boolean indented) throws IOException
   {
      // The writer encodes as UTF-8 and is closed in the finally block even if writeBody throws.
      TemplateDumpWriter out = new TemplateDumpWriter(
         this, os, com.syrenix.ui.FileUtils.requireCharset("utf-8"), indented);
      try {
         writeBody(out);
      } finally {
         out.close();
      }
   }

   public void saveAs(File file) throws IOException
   {
      // Saving to a different file drops the creation date, so that writeBody stamps a new one;
      // saving over the same file keeps it.
      if (!file.equals(this.file)) createdDate = null;
      assignFile(file);
      write(new FileOutputStream(file), true);
      modified = false;
      fromDsmConstructor = false;
   }

   public void saveTo(String path) throws IOException {saveAs(new File(path));}


   private int parseTokens(TemplateTokenizer tz) throws DSMException,
                                                 TemplateException, IOException
   {
      // readHeader returns the format version code; both the hashing mode and parse's version
      // check depend on it.
      int result = tz.readHeader();

      beginHashing(result);
      // Feeds "VER" and the version text into the head digest in the same order writeBody uses,
      // which the two digests need in order to agree.
      if (dualHash) {
         hashText("VER");
         hashText(formatVersion(result));
      }

      int id;
      while(true) {
         id = tz.readKeyword();
         // Either of these two keywords ends the header loop.
         if (id==1446596022) break;
         if (id==1104599166) break;
         // Clearing the match flags before every keyword means that a match survives only if the
         // checksum keyword is the last one before the end.
         hashMatched = partialMatch = false;
         switch(id) {
            case -172331412:
               dataName = tz.readString();
               break;
            case -1527663527:
            {
               String s = tz.readString();
               // The value is hashed and mapped to one of two message entries; any other value
               // leaves dataType as it was.
               switch(com.syrenix.ui.ArrayUtil.hashKey(s)) {
                  case 858523452:  dataType = messages[1]; break;
                  case 2089925895: dataType = messages[2]; break;
               }
               break;
            }
            case -1670179476:
               dataType = tz.readString();
               break;
            case 1746537160:
               createdDate = parseDate(tz);
               break;
            case -1717523822:
               modifiedDate = parseDate(tz);
               break;
            case -738914557:
               String s = tz.readString();
               // Only an exact match with messages[55] sets the flag; any other value leaves it
               // unchanged.
               if (s.equals(messages[55])) rootFlag = 1;
               break;
            case 1979827721:
               productName = com.syrenix.ui.StringUtils.trimToNull(tz.readString());
               break;
            case -74674107:
               productVersion = com.syrenix.ui.StringUtils.trimToNull(tz.readString());
               break;
            case -409566839:
               productId = com.syrenix.ui.StringUtils.trimToNull(tz.readString());
               break;
            case 1937253401:
               // Example: "a;b" gives {"a","b"}. An empty result becomes null, so hasDsmTypeIds
               // stays false and the product setters keep working.
               dsmTypeIds = com.syrenix.ui.StringUtils.splitTrimmedToArray(tz.readString(), ';');
               if (dsmTypeIds.length==0) dsmTypeIds = null;
               break;
            case -1329184801:
               setType(tz.readEnum(TemplateConstants.TEMPLATE_TYPE_NAMES));
               break;
            case 1795909856:
               // The DSM type is bound before any section content is read, so the content keywords
               // must follow the attribute that names the type when no chain was given.
               ensureDsm();
               rootSection.readChildren(tz);
               break;
            case 2129376779:
               ensureDsm();
               bodyPart.readChildren(tz);
               break;
            case -1176665123:
               ensureDsm();
               // getPageHeader creates the header on demand, or restores a detached one, before
               // filling it.
               getPageHeader().readChildren(tz);
               break;
            case 1642992271:
               ensureDsm();
               getPageFooter().readChildren(tz);
               break;
            case -1975432125:
               // checkHash consumes the pending digests. If no digest is active, because it was
               // already checked or could not be created, the stored value is read and discarded.
               if (singleHash || dualHash) checkHash(tz);
               else tz.readString(); //ignored
               break;
            default:
               // Any other keyword is offered to the attribute state; continue goes straight to
               // the next keyword, and only keywords it rejects reach syntaxError.
               if (context.readAttribute(id, tz)) continue;
               tz.syntaxError();
         }
      }

      // Runs only when no checksum keyword was met, since checkHash clears the flags; unused
      // digests are dropped and the match flags stay false.
      if (singleHash || dualHash) resetHashing();

      // Fallback values make sure computeState and the difference texts never get a null name or
      // type.
      if (dataName==null) dataName = "???";
      if (dataType==null) dataType = messages[3];

      computeState();
      return result;
   }

   private Date parseDate(TemplateTokenizer tz)
                          throws TemplateException, IOException
   {
      try {
         String s = tz.readString();
         // A value with '-' after its first character goes to dateFormat, and any other value goes
         // to dateParser. An unparseable value yields null, so writeBody later stamps the current
         // time.
         return s.indexOf('-')>0? dateFormat.parse(s): dateParser.parse(s);
      } catch (ParseException e) {
         return null;
      }
   }


   private void writeBody(TemplateDumpWriter out)
   {
      // Saving always writes version 274 ("1.18") and uses the head and tail digest pair, whatever
      // version the file was loaded from.
      beginHashing(274);
      String s = formatVersion(274);
      out.println(
         com.syrenix.ui.StringUtils.format(
         messages[0], "<SYRENIX_TEMPLATE", "VER", s));

      hashText("VER");
      hashText(s);

      // The creation date read from the file is kept; only a missing one is replaced with the
      // current time.
      if (createdDate==null) createdDate = new Date();
      out.writeNameRef(dateFormat.format(createdDate), messages[6]);

      // The modified date is always moved to the current time. An existing Date object is updated
      // in place rather than replaced.
      if (modifiedDate==null) modifiedDate = new Date();
      else modifiedDate.setTime(System.currentTimeMillis());
      out.writeNameRef(dateFormat.format(modifiedDate), messages[7]);

      StringBuffer buffer = new StringBuffer();
      buffer.append(com.syrenix.ui.ArrayUtil.getOsName()).append(' ')
                              .append(com.syrenix.ui.ArrayUtil.getOsVersion());

      out.writeNameRef(buffer.toString(), messages[8]);

      // Each name and value pair is written through a message entry used as its label, so the
      // label text comes from the messages table.
      s = source.getRootStringAttribute(1567343815);

      out.writeNameRef(s, messages[9]);

      // Optional fields are written only when set. With DSM type ids present, the product fields
      // are normally null, because addDsmTypeIds clears them and the setters are blocked.
      if (dsmTypeIds!=null) out.writeNameRef(getDsmTypeIdsText(), messages[10]);

      if (productName!=null) out.writeNameRef(productName, messages[11]);

      if (productVersion!=null)
         out.writeNameRef(productVersion, messages[12]);

      if (productId!=null) out.writeNameRef(productId, messages[13]);

      out.writeIndexedString(type, TemplateConstants.TEMPLATE_TYPE_NAMES, "TEMPLATE_TYPE");
      // context.dsmType must be non-null here; an empty id is left out of the file.
      if (context.dsmType.length()>0)
         out.writeQuoted(context.dsmType, "DSM_TYPE_ID");

      context.writeTo(out);

      // The header and footer go before the root section, and detached ones are not written.
      // bodyPart follows only when it is not empty.
      if (pageHeader!=null) pageHeader.writeHtml(out);
      if (pageFooter!=null) pageFooter.writeHtml(out);
      rootSection.writeHtml(out);

      if (bodyPart.childCount()>0) bodyPart.writeHtml(out);

      // The flags are false if beginHashing could not get the digest algorithm, and then no
      // checksum line is written. Otherwise the label is hashed before finishHash, so the value
      // covers its own label.
      if (singleHash || dualHash) {
         s = messages[14];
         hashText(s);
         out.writeNameRef(finishHash(), s);
      }

      out.print("</SYRENIX_TEMPLATE>");
   }

   private static String formatVersion(int versionCode)
   {
      StringBuffer sb = new StringBuffer();
      // The high byte is the major number and the low byte the minor: 274 (0x112) gives "1.18",
      // and 266 gives "1.10".
      sb.append(Integer.toString(versionCode>>8)).append('.')
        .append(Integer.toString(versionCode&0xFF));
      return sb.toString();
   }


   public void notifyEvent(int eventCode, Object[] args)
   {
      // Events reach the context, the stock sections, the header, the footer and the root section
      // in that order; detached headers and footers get none.
      context.propagateAttribute(eventCode, args);
      bodyPart.handleEvent(eventCode, args);
      if (pageHeader!=null) pageHeader.handleEvent(eventCode, args);
      if (pageFooter!=null) pageFooter.handleEvent(eventCode, args);
      rootSection.handleEvent(eventCode, args);
   }

   public void notifyEvent(int eventCode, Object arg)
   {
      // Wraps a single argument in a one-element array for the array form.
      notifyEvent(eventCode, new Object[]{arg});
   }

   public void notifyEventCode(int eventCode)
   {
      // Sends an event with no arguments, as an empty array.
      notifyEvent(eventCode, com.syrenix.ui.ArrayUtil.EMPTY_ARRAY);
   }

   public void notifyCreated() {notifyEventCode(3);}

   public void validate() throws com.syrenix.api.SyreNixException
   {
      // Settings are applied before any section is resolved. The first part that throws stops the
      // rest from being resolved.
      context.applySettings();
      bodyPart.resolve();
      if (pageHeader!=null) pageHeader.resolve();
      if (pageFooter!=null) pageFooter.resolve();
      rootSection.resolve();
   }

   public com.syrenix.ui.LengthUnit getModel() {return lengthUnit;}

   public void setLengthUnit(int unit)
   {
      // Does nothing when the unit is unchanged. Event 0 carries the old and the new LengthUnit
      // before the field is replaced, so listeners can still compare both.
      if (lengthUnit.getUnit()!=unit) {
         context.setMode(unit);
         com.syrenix.ui.LengthUnit fresh = new com.syrenix.ui.LengthUnit(unit);
         fresh.setValue(context.getFlags());
         notifyEvent(0, new Object[]{lengthUnit, fresh});
         lengthUnit = fresh;
      }
   }

   public float getScale()
   {
      // Throws if the root section holds no value for the key (NullPointerException) or a value
      // that is not a Number (ClassCastException).
      return ((Number)rootSection.getValueAt(34668545)).floatValue();
   }

   public com.syrenix.api.flexquery.ExecutionContext getQueryEngine()
   {
      // The context object exposes this template, its DSM type and the parameters of pageSettings,
      // reports itself empty and returns null for every value name. It is pushed and also set as
      // current, and dsmSource must be bound before the first call.
      if (queryEngine==null) {
         com.syrenix.api.generator.AbstractGOMContext context = new com.syrenix.api.generator.AbstractGOMContext() {
            public Template getTemplate() {return DocTemplate.this;}
            public DSMType getDsmType() {return DocTemplate.this.getDsmType();}
            public com.syrenix.api.template.TemplateParamInfo getParam(String name)
               {return DocTemplate.this.context.pageSettings.getParam(name);}
            public boolean isEmpty() {return true;}
            public Object getValue(String name) {return null;}
         };
         queryEngine = dsmSource.createQueryEngine(GOMContext.CLASS);
         queryEngine.pushContext(context);
         queryEngine.setContext(context);
      }
      return queryEngine;
   }

   public FlexQuery query(String expr, Class rtype,
            com.syrenix.api.template.TemplateRef elt, String uiLocation)
            throws GeneratorException
   {
      try {
         // A parse failure is rethrown as a GeneratorException carrying the element and the
         // location text.
         return getQueryEngine().resolveQuery(expr, rtype);
      } catch (FlexQueryException e) {
         throw new GeneratorException(e, elt, uiLocation);
      }
   }

   public FlexQuery query(String expr,
            com.syrenix.api.template.TemplateRef elt, String uiLocation)
            throws GeneratorException
   {
      try {
         // Same as the typed form, but resolves the expression without a required result type.
         return getQueryEngine().resolve(expr);
      } catch (FlexQueryException e) {
         throw new GeneratorException(e, elt, uiLocation);
      }
   }

   public FlexQuery query(String expr, Class rtype,
            String uiLocation) throws FlexQueryException
   {
      // Instead of wrapping, labels the exception with the location and rethrows it.
      try {
         return getQueryEngine().resolveQuery(expr, rtype);
      } catch (FlexQueryException e) {
         e.label = uiLocation;
         throw e;
      }
   }

   public FlexQuery queryClass(String expr, Class rtype)
               throws FlexQueryException
   {
      // Resolves with no location label, and exceptions pass through unchanged.
      return getQueryEngine().resolveQuery(expr, rtype);
   }

   public FlexQuery queryText(String expr, String uiLocation)
               throws FlexQueryException
   {
      // Labels a failure with the location, like the typed three-argument form.
      try {
         return getQueryEngine().resolve(expr);
      } catch (FlexQueryException e) {
         e.label = uiLocation;
         throw e;
      }
   }

   public FlexQuery queryText(String expr)
               throws FlexQueryException
   {
      return getQueryEngine().resolve(expr);
   }

   public FlexQuery evaluateEnablingCondition(
                                                 ParamSettings elt)
                                       throws GeneratorException
   {
      // Returns null when the element is visible or has an empty label; otherwise the label is
      // compiled as a boolean query.
      return elt.isVisible() || elt.getLabel().length() == 0? null:
         query(elt.getLabel(), com.syrenix.api.flexquery.QueryTypes.BOOLEAN_TYPE,
                               (com.syrenix.api.template.TemplateRef) elt, "at Enabling Condition");
   }

   /**
    * The same for a section of the template (the root section, a page header or footer, or a part
    * of a repeat section): its enabling condition is its label.
    */
   public FlexQuery evaluateEnablingCondition(SectionType section)
                                       throws GeneratorException
   {
      return section.isVisible() || section.getLabel().length() == 0? null:
         query(section.getLabel(), com.syrenix.api.flexquery.QueryTypes.BOOLEAN_TYPE,
                               (com.syrenix.api.template.TemplateRef) section, "at Enabling Condition");
   }

   /**
    * Template identity: the id is the file name, the title the full path and the description the
    * display name set by the last load, save or setName.
    */
   public String getId() {return fileName;}
   public String getTitle() {return filePath;}
   public String getDescription() {return displayName;}
   public String getBaseDir() {return baseDir;}
   public File getFile()  {return file;}
   public boolean isFromUrl()  {return fromUrl;}
   public URL getUrl()  {return url;}
   public int getVersion() {return type;}

   public String appendUrlContent(String originalContent, String[] urls)
   {
      String result;
      // Each URL is resolved against the template URL. A null base or a malformed entry lands in
      // the catch block, which appends the escaped exception text after the original content
      // (preceded by "<p>" when that content is not empty). An empty array returns the content
      // unchanged.
      if (urls.length >0) {
         StringBuffer ss = new StringBuffer();
         ss.append(originalContent);
         try {
            URL base = getUrl();
            URL[] ur = new URL[urls.length];
            for (int i=0; i<urls.length;i++) {
               ur[i] = new URL(base, urls[i]);
            }
            result = com.syrenix.ui.FileUtils.appendUrlContents(ss, ur, null).toString();
         } catch (MalformedURLException e) {
            if (ss.length() > 0) ss.append("<p>");
            ss.append(com.syrenix.ui.StringUtils.escapeHtml(e.toString()));
            result = ss.toString();
         }
      } else {
         result = originalContent;
      }
      return result;
   }

   public String getAuthor()
   {
      // Expands the description attribute against the template URL, which may be null after
      // loadStream or setName.
      return com.syrenix.ui.FileUtils.expandTemplate(
         context.description, getUrl());
   }

   /**
    * Both getters need a bound dsmSource.
    */
   public String getSource() {return dsmSource.getSourceName();}
   public DSMType getDsmType() {return dsmSource.getDsmType();}
   public com.syrenix.api.template.TemplateValues getValues() {return context.pageSettings;}
   public com.syrenix.api.SyreNixEngine getContext() {return source;}


   /**
    * The template's section view: type id 0, never visible, repeating or skippable, with no parent
    * section, and the setters ignore their arguments.
    */
   public int getTypeId() {return 0;}
   public String getKey() {return TYPE_NAMES[getTypeId()];}
   public String toString() {
      return com.syrenix.ui.StringUtils.format(
         "%1%:  [%2%]", TemplateConstants.TEMPLATE_TYPE_LABELS[type], filePath);
   }
   public boolean isVisible() {return false;}
   public void setVisible(boolean b) {}
   public boolean isRepeating() {return false;}
   public String getLabel() {return null;}
   public boolean isSkippable() {return false;}
   public void setSkippable(boolean state) {}
   public SectionType getParentSection() {return null;}

   public Enumeration getChildren()
   {
      // Builds a new list on each call, in the order header, the root section's children, footer;
      // detached headers and footers are left out.
      com.syrenix.ui.ObjectList list = new com.syrenix.ui.ObjectList();
      if (pageHeader!=null) list.add(pageHeader);
      list.addAllFrom(rootSection.getChildList());
      if (pageFooter!=null) list.add(pageFooter);
      return list.elements();
   }

   public boolean contains(SectionType obj)
   {
      if (obj==null) return false;
      // A match on the header or footer detaches it, so it stays kept for a later restore, before
      // true is returned; any other object is looked up in the root section.
      if (pageHeader==obj) {detachPageHeader(); return true;}
      if (pageFooter==obj) {detachPageFooter(); return true;}
      return rootSection.contains(obj);
   }

   public Object clone() {return null;}

   public TemplateParseContext getParent() {return parent;}
   public void setParent(TemplateParseContext p) {parent = p;}
   public DocTemplate getOwnerTemplate() {return this;}

   public com.syrenix.dsmtype.ElementType getType() {return context.getType();}
   public String getTemplateName()
   {
      // Example of the layout: "at <type name>: <description>", followed by one line for each
      // parent's own name chain, innermost first.
      StringBuffer sb = new StringBuffer();
      com.syrenix.ui.StringUtils.substitutePlaceholders(
         sb, "at %1%: %2%",
             TYPE_NAMES[getTypeId()], this.getDescription());

      if (parent!=null) {
         sb.append('\n');
         sb.append(parent.getTemplateName());
      }

      return sb.toString();
   }

   public Template getTemplate() {return this;}
   public Template getRootTemplate()
   {
      // Follows parent links up to the outermost template, or returns this one when there is no
      // parent.
      return parent!=null? parent.getTemplate().getRootTemplate(): this;
   }
   public int getDepth() {return depth;}

   public Object getValueAt(int key)
   {
      // The mask keeps bits 24 to 30, so the key group is chosen by its top byte. Example: key
      // 34603009 (0x02100001) masks to 0x02000000 and is read from the header settings. If they
      // hold null, it falls back to key 219152385 (0x0D100001), which prefers the settings of the
      // inner properties' template.
      switch(key & 0x7f000000) {
         case 16777216:
            // Groups 0x01000000 and 0x03000000 return whole settings objects instead of a single
            // value.
            return context.getFooterSettings();
         case 33554432:
         {
            Object result = context.getHeaderSettings().getValueAt(key);
            if (result==null && key==34603009) {
               return getValueAt(219152385);
            }
            return result;
         }
         case 50331648:
            return context.getHeaderSettings();
         case 67108864:
            return context.getHeaderSettings().getValueAt(key);
         case 218103808:
         {
            switch(key) {
               case 219152385:
               {
                  DocTemplate site = context.getHeaderSettings().getInnerProps();
                  if (site!=null) return site.settings.getValueAt(219152385);
                  return settings.getValueAt(key);
               }
               case 219152386:
                  // Key 219152386 is answered with the header settings' value for 34668545, the
                  // same key getScale reads from the root section.
                  return context.getHeaderSettings().getValueAt(34668545);
               default:
                  return settings.getValueAt(key);
            }
         }
      }
      return settings.getValueAt(key);
   }

   public boolean hasValue(int key)
   {
      // Only groups 0x02000000 and 0x04000000 ask the header settings. Key 219152385 prefers the
      // inner properties' template, and every other key, including the groups that getValueAt
      // answers with whole objects, is checked in this template's own settings.
      switch(key & 0x7f000000) {
         case 33554432:
         case 67108864:
            return context.getHeaderSettings().hasValue(key);
         case 218103808:
            if (key==219152385) {
               DocTemplate site = context.getHeaderSettings().getInnerProps();
               if (site!=null) return site.settings.hasValue(219152385);
            }
            break;
      }
      return settings.hasValue(key);
   }

   /**
    * Both are plain aliases of hasValue.
    */
   public boolean isDefined(int key) {return hasValue(key);}
   public boolean isBound(int key) {return hasValue(key);}

   /**
    * Returns the style this template's settings hold for the argument id (e.g. a built-in tag
    * style of StyleConstants.TAG_STYLES), or null if it defines none.
    */
   public Style findStyle(int id) {return settings.getNodeAt(id);}

   /**
    * The root value source belongs to the settings object, so this template only forwards get and
    * set.
    */
   public com.syrenix.option.settings.ValueSource getRootSource() {return settings.getRootSource();}
   public void setRootSource(com.syrenix.option.settings.ValueSource source) {settings.setRootSource(source);}

   /**
    * Returns the style source the providers delegate to: this template itself, or the one given to
    * the second constructor.
    */
   public StyleSource getParentTemplate() {return styleSource;}

   private void initProviders(StyleSource parentTemplate)
   {
      styleSource = parentTemplate;
      // Slots 0 through 17 are filled below, and each slot's getIndex returns its own position.
      // Every provider reads styleSource each time it creates an element, so the choice of source
      // is made when an element is created, not here.
      providers = new ElementSource[TemplateComponent.ALL_KINDS.length];

      providers[0] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getFont();}
         public int getIndex() {return 0;}
      };

      providers[1] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getColor();}
         public int getIndex() {return 1;}
      };

      providers[2] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getBorder();}
         public int getIndex() {return 2;}
      };

      providers[3] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getFill();}
         public int getIndex() {return 3;}
      };

      providers[4] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getSpacing();}
         public int getIndex() {return 4;}
      };

      providers[5] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getShading();}
         public int getIndex() {return 5;}
      };

      providers[6] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getIndent();}
         public int getIndex() {return 6;}
      };

      providers[7] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getTabs();}
         public int getIndex() {return 7;}
      };

      providers[8] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getAlignment();}
         public int getIndex() {return 8;}
      };

      providers[9] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getFrame();}
         public int getIndex() {return 9;}
      };

      providers[10] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getFrame();}
         public int getIndex() {return 10;}
      };

      providers[11] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getKeepRules();}
         public int getIndex() {return 11;}
      };

      providers[12] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getPageSetup();}
         public int getIndex() {return 12;}
      };

      providers[13] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getBreaks();}
         public int getIndex() {return 13;}
      };

      providers[14] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getNumbering();}
         public int getIndex() {return 14;}
      };

      providers[15] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getHeader();}
         public int getIndex() {return 15;}
      };

      providers[16] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getFooter();}
         public int getIndex() {return 16;}
      };

      providers[17] = new ElementSource()
      {
         public TemplateComponent createElement()
            {return styleSource.getOutline();}
         public int getIndex() {return 17;}
      };

   }

   /**
    * Gives access to a provider by slot; an index outside the array throws.
    */
   ElementSource getProvider(int i) {return providers[i];}

   public TemplateComponent newNode(int kind)
      {return providers[kind].createElement();}

   /**
    * Each factory call returns a new object. Only AreaBlock, AreaElement and Section are given an
    * owner or parent by their constructor here.
    */
   public AreaBlock getFont() {return new AreaBlock(this);}
   public RepeatSection getColor() {return new RepeatSection();}
   public ForEachNode getBorder() {return new ForEachNode();}
   public AttributeSelector getFill() {return new AttributeSelector();}
   public ControlElement getSpacing() {return new ControlElement();}
   public SectionElement getShading() {return new SectionElement();}

   public AreaElement createStyle(TemplateParseContext parent)
   {
      return new AreaElement(parent);
   }

   public ParamsTable getIndent() {return new ParamsTable();}
   public ShadedElement getTabs() {return new ShadedElement();}
   public ImageElement getAlignment() {return new ImageElement();}
   public TextElement getFrame() {return new TextElement();}
   public FieldBinding getKeepRules() {return new FieldBinding();}
   public AreaSection getPageSetup() {return new AreaSection();}
   public com.syrenix.element.ImageControl getBreaks() {return new com.syrenix.element.ImageControl();}
   public Section getNumbering() {return new Section(this);}
   public StockSectionCall getHeader() {return new StockSectionCall();}
   public CallTemplateControl getFooter() {return new CallTemplateControl();}
   public FileLinkElement getOutline() {return new FileLinkElement();}
   public TemplateParameter getLists() {return new TemplateParameter();}
   public ParamEntry getTextFlow() {return new ParamEntry();}
   public UrlLinkElement getRuns() {return new UrlLinkElement();}
   public NamedFlags getEffects() {return new NamedFlags();}
   public HyperTarget getWidow() {return new HyperTarget();}
   public DocLinkElement getPosition() {return new DocLinkElement();}
   public FrameSet getHyphenation() {return new FrameSet();}
   public FrameElement getSize() {return new FrameElement();}
   public Style getStyleProps() {return new Style();}

   public StyleSheet getVisibility()
   {
      // A new sheet on every call. Defaults are filled only while isDsmBound holds: the template
      // was built with a TypeRegistry and has not yet been loaded or saved.
      StyleSheet visibility = new StyleSheet();
      if (isDsmBound()) visibility.ensureDefaults((StyleSource) this);
      return visibility;
   }


   public void touchModified()
   {
      // Moves the stored creation date object to the current time, and does nothing when none is
      // set.
      if (createdDate!=null) createdDate.setTime(System.currentTimeMillis());
   }

   public void setProductName(String productName)
   {
      // Ignored while DSM type ids are set. Otherwise a blank value is stored as null, so the
      // getter below returns an empty string.
      if (dsmTypeIds==null)
         this.productName = com.syrenix.ui.StringUtils.trimToNull(productName);
   }

   public String getPath()
   {
      // Returns the product name, or an empty string when none is set.
      return productName!=null?productName: com.syrenix.ui.StringUtils.EMPTY;
   }

   public void setProductVersion(String productVersion)
   {
      // Same rule as setProductName: blocked by DSM type ids, and blank becomes null.
      if (dsmTypeIds==null)
         this.productVersion = com.syrenix.ui.StringUtils.trimToNull(
                                                       productVersion);
   }

   public String getFileName()
   {
      // Returns the product version, or an empty string when none is set.
      return productVersion!=null? productVersion: com.syrenix.ui.StringUtils.EMPTY;
   }

   public void setProductId(String productId)
   {
      // Same rule as setProductName, applied to the product id.
      if (dsmTypeIds==null)
         this.productId = com.syrenix.ui.StringUtils.trimToNull(productId);
   }

   public String getCategory()
   {
      // Returns the product id, or an empty string when none is set.
      return productId!=null? productId: com.syrenix.ui.StringUtils.EMPTY;
   }

   String buildProductLabel()
   {
      StringBuffer sb = new StringBuffer();
      // Example: name "Foo" with version "2.1" gives "Foo v2.1". Without a name, the first DSM
      // type id is used, and with neither the result is empty.
      if (productName!=null) {
         sb.append(productName);
         if (productVersion!=null)
            sb.append(' ').append('v').append(productVersion);
      } else if (dsmTypeIds!=null) sb.append(dsmTypeIds[0]);
      return sb.toString();
   }

   String buildShortProductLabel()
   {
      StringBuffer sb = new StringBuffer();
      if (productName!=null) {
         sb.append(productName);
         if (productVersion!=null) {
            // Keeps the version up to its first dot and adds 'x': "2.1.3" gives "Foo 2.x". A
            // version with no dot after its first character adds nothing, so the result is just
            // "Foo".
            int dot = productVersion.indexOf('.');
            if (dot>0) {
               sb.append(' ');
               sb.append(productVersion.substring(0, dot+1)).append('x');
            }
         }
      } else if (dsmTypeIds!=null) sb.append(dsmTypeIds[0]);
      return sb.toString();
   }

   public String getProductSignature()
   {
      // Formatted only when both name and version are set, and null otherwise.
      return productName!=null && productVersion!=null?
         com.syrenix.ui.StringUtils.format(messages[59], productName, productVersion): null;
   }

   public String getBaseDirIfLoaded()
   {
      // Hides baseDir for URL-loaded templates; for file and stream loads, it returns the stored
      // value, which may be null.
      return fromUrl? null: baseDir;
   }

   public boolean hasDsmTypeIds() {return dsmTypeIds!=null;}
   public String getDsmTypeIdsText()
   {
      // Joins the ids with ';', the same separator parseTokens splits on, so the written value
      // reads back as the same array.
      return dsmTypeIds!=null?
         com.syrenix.ui.StringUtils.joinWithChar(dsmTypeIds, ';'): com.syrenix.ui.StringUtils.EMPTY;
   }
   public String[] getDsmTypeIds() {return dsmTypeIds;}

   public void addDsmTypeIds(String[] ids)
   {
      // The first call keeps the caller's array itself, and later calls append to a resized copy.
      // The product fields are cleared, which then blocks the product setters.
      if (dsmTypeIds==null) dsmTypeIds = ids;
      else {
         int len = dsmTypeIds.length;
         dsmTypeIds = com.syrenix.ui.ArrayUtil.resize(dsmTypeIds, len+ids.length);
         System.arraycopy(ids, 0, dsmTypeIds, len, ids.length);
      }
      productName = productVersion = productId = null;
   }

   public int[] getDsmTypeIndexes()
   {
      // Each id is registered with the engine on the first call only, and the indexes are cached
      // afterwards; dsmTypeIds must be non-null.
      if (dsmTypeIndexes==null) {
         if (dsmTypeIds.length==1)
            dsmTypeIndexes = new int[]{source.registerTemplateName(dsmTypeIds[0], this)};
         else {
            dsmTypeIndexes = new int[dsmTypeIds.length];
            for (int i=0; i<dsmTypeIds.length; i++)
               dsmTypeIndexes[i] = source.registerTemplateName(dsmTypeIds[i], this);
         }
      }
      return dsmTypeIndexes;
   }

   public int getSourceIndex() {return resolvedCode;}

   void computeState()
   {
      missingCount = state = 0;
      // Everything below depends on the checksum result. Without a match, state stays 0 and
      // typeCode, the modes and resolvedCode keep their earlier values.
      rootFlagValue = source.getRootFlag();
      if (hashMatched) {
         typeCode = com.syrenix.ui.ArrayUtil.normalizeCode(
                             com.syrenix.ui.ArrayUtil.hashKey(dataType));
         singleMode = listMode = false;
         // Type codes 1 and 2 select list mode and code 3 single mode; the status and difference
         // texts read these flags.
         switch(typeCode) {
            case 1:
            case 2: listMode = true; break;
            case 3: singleMode = true; break;
         }
         if (dsmTypeIds==null) {
            // Without DSM type ids, resolvedCode is fixed at 4. Type codes 4 and 5 give state 2,
            // and all others give state 0.
            resolvedCode = 4;
            switch(typeCode) {
               case 1:
               case 2:
               case 3: state = 0; break;
               case 4:
                  state = 2;
                  break;
               case 5:
                  state = 2;
                  break;
            }
         } else {
            int[] i = getDsmTypeIndexes();
            if (i.length==1) {
               resolvedCode = source.getAttribute(i[0]);
               if (resolvedCode <=0) missingCount++;
            } else {
               // The minimum starts at 0, so with several ids the result never rises above 0.
               // Example: attributes {3, -1} give resolvedCode -1 and missingCount 1, while {3, 2}
               // give 0 and missingCount 0.
               resolvedCode = 0;
               for (int j=0; j<i.length; j++) {
                  int attr = source.getAttribute(i[j]);
                  if (attr<resolvedCode) resolvedCode = attr;
                  if (attr<=0) missingCount++;
               }
            }
            switch(typeCode) {
               case 1:
               case 2:
               case 3:
                  state = 0;
                  break;
               case 4:
                  // For type code 4, resolved code 0 gives state 0, code 1 gives state 3 and codes
                  // 2 to 5 give state 2. Any other code, such as a negative one, leaves state at
                  // 0.
                  switch(resolvedCode) {
                     case 0:
                        state = 0;
                        break;
                     case 1:
                        state = 3;
                        break;
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                        state = 2;
                        break;
                  }
                  break;
               case 5:
                  switch(resolvedCode) {
                     case 0:
                        // Same table as type code 4, except that resolved code 0 gives state 1
                        // unless the root flag is set.
                        state = rootFlag==1? 0: 1;
                        break;
                     case 1:
                        state = 3;
                        break;
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                        state = 2;
                        break;
                  }
                  break;
            }
         }
      }
      // The computed state is also stored in pageSettings, even when it stays 0.
      context.pageSettings.setState(state);
   }

   public int getState() {return state;}

   String getStatusText()
   {
      String missing;
      // An unmatched checksum gets its own text. Otherwise the text is chosen by the number of
      // missing type attributes: none, one, or more.
      if (!hashMatched) return messages[24];
      switch(missingCount) {
         case 0:  missing = messages[30]; break;
         case 1:  missing = messages[27]; break;
         default: missing = messages[28]; break;
      }
      // For state 0, a set root flag prefixes messages[29] to the missing-count text; otherwise
      // single mode or list mode replaces that text.
      if (state==0) {
         if (rootFlag==1) {
            StringBuffer sb = new StringBuffer();
            sb.append(messages[29]).append(' ').append(missing);
            missing = sb.toString();
         } else if (singleMode) missing = messages[26];
         else if (listMode) missing = messages[25];
      }
      return missing;
   }

   String buildDifferenceText(DocTemplate another, boolean asHtml)
   {
      StringBuffer message = new StringBuffer();
      // State 0 uses messages[32]. State 1 uses messages[33] when there is no other template or
      // the other is also in state 1, and messages[32] otherwise. States 2 and 3 add nothing.
      switch(state) {
         case 0:
            message.append(messages[32]);
            break;
         case 1:
            if (another==null || another.state==1) {
               message.append(messages[33]);
            } else message.append(messages[32]);
            break;
      }
      // The '!' is added only for HTML, before the text is wrapped.
      if (asHtml) message.append('!');
      return wrapIfHtml(message.toString(), asHtml);
   }

   String buildDiffBody(DocTemplate another, boolean asHtml)
   {
      StringBuffer diff = new StringBuffer();
      switch(state) {
         case 0:
            // A matched checksum outside single and list mode gets one of three layouts: no DSM
            // ids, exactly one id, or several ids. Any other state-0 case falls through to the
            // generic text after this block.
            if (!singleMode && !listMode && hashMatched) {
               // Without ids, the report shows the data name and type, the OS name, the engine's
               // root status attribute and the engine's root message.
               if (dsmTypeIds==null) {
                  com.syrenix.ui.StringUtils.substitutePlaceholders(diff, messages[39],
                          formatText(dataName, asHtml), formatText(dataType, asHtml));
                  diff.append('\n');
                  com.syrenix.ui.StringUtils.substitutePlaceholder(diff, messages[43],
                          com.syrenix.ui.ArrayUtil.getOsName());
                  diff.append('\n');
                  diff.append(wrapIfHtml(com.syrenix.ui.StringUtils.format(messages[46],
                              formatText(source.getRootStringAttribute(1567343815), asHtml)), asHtml))
                                             .append('\n');
                  source.appendRootMessage(diff, asHtml);
               } else if (dsmTypeIds.length==1 && !listMode) {
                  if (rootFlag==1) {
                     com.syrenix.ui.StringUtils.substitutePlaceholder(diff, messages[35],
                            formatText(dsmTypeIds[0], asHtml));
                     diff.append('\n');
                  } else {
                     com.syrenix.ui.StringUtils.substitutePlaceholder(diff, messages[36],
                            formatText(dsmTypeIds[0], asHtml));
                     diff.append('\n');
                     com.syrenix.ui.StringUtils.substitutePlaceholders(diff, messages[40],
                            formatText(dataName, asHtml), formatText(dataType, asHtml));
                     diff.append('\n');
                  }
                  com.syrenix.ui.StringUtils.substitutePlaceholder(diff, messages[43],
                          formatText(buildShortProductLabel(), asHtml));
                  diff.append('\n');
                  diff.append(wrapIfHtml(com.syrenix.ui.StringUtils.format(messages[46],
                              formatText(source.getStringAttribute(dsmTypeIndexes[0], 1567343815), asHtml)), asHtml))
                                             .append('\n');
                  source.appendMessageBlock(diff, dsmTypeIds[0], asHtml);
               } else {
                  if (rootFlag==1) {
                     com.syrenix.ui.StringUtils.substitutePlaceholder(diff, messages[35],
                            formatText(getDsmTypeIdsText(), asHtml));
                     diff.append('\n');
                  } else {
                     // Several ids: the header line, then one numbered detail entry per id, with
                     // HTML entries wrapped by messages[22] and plain entries numbered through
                     // messages[23] from k.
                     String pattern = dsmTypeIds.length==1?
                                      messages[36]: messages[37];
                     com.syrenix.ui.StringUtils.substitutePlaceholder(diff, pattern,
                            formatText(getDsmTypeIdsText(), asHtml));
                     diff.append('\n');

                     com.syrenix.ui.StringUtils.substitutePlaceholders(diff, messages[40],
                          formatText(dataName, asHtml), formatText(dataType, asHtml));
                     diff.append('\n');
                  }
                  diff.append(messages[44]);
                  StringBuffer details = new StringBuffer();
                  int k = 0;
                  if (listMode) {
                     StringBuffer msg = new StringBuffer();
                     com.syrenix.ui.StringUtils.substitutePlaceholder(msg, messages[45],
                        com.syrenix.ui.ArrayUtil.getOsName());
                     msg.append(' ');
                     String statusText = formatText(source.getRootStringAttribute(1567343815), asHtml);

                     if (source.getRootFlag()==0) {
                        msg.append(wrapIfHtml(com.syrenix.ui.StringUtils.format(messages[46], statusText),
                                              asHtml)).append('\n');
                        source.appendRootMessage(msg, asHtml);
                     } else {
                        com.syrenix.ui.StringUtils.substitutePlaceholder(msg, messages[47], statusText);
                     }
                     k++;
                     if (asHtml) {
                        com.syrenix.ui.StringUtils.substitutePlaceholder(details, messages[22], msg.toString());
                     } else {
                        details.append('\n');
                        com.syrenix.ui.StringUtils.substitutePlaceholders(details, messages[23], String.valueOf(k), msg.toString());
                     }
                  }

                  for (int i=0; i<dsmTypeIds.length; i++) {
                     StringBuffer msg = new StringBuffer();
                     com.syrenix.ui.StringUtils.substitutePlaceholder(msg, messages[45],
                         formatText(dsmTypeIds[i], asHtml));
                     msg.append(' ');
                     String statusText = formatText(source.getStringAttribute(dsmTypeIndexes[i], 1567343815), asHtml);

                     // An id whose engine attribute is exactly 0 gets the full status and message
                     // block; any other value gets only the short status line from messages[47].
                     if (source.getAttribute(dsmTypeIndexes[i])==0) {
                        msg.append(wrapIfHtml(com.syrenix.ui.StringUtils.format(messages[46], statusText),
                                              asHtml)).append('\n');
                        source.appendMessageBlock(msg, dsmTypeIds[i], asHtml);
                     } else {
                        com.syrenix.ui.StringUtils.substitutePlaceholder(msg, messages[47], statusText);
                     }
                     k++;
                     if (asHtml) {
                        com.syrenix.ui.StringUtils.substitutePlaceholder(details, messages[22], msg.toString());
                     } else {
                        details.append('\n');
                        com.syrenix.ui.StringUtils.substitutePlaceholders(details, messages[23], String.valueOf(k), msg.toString());
                     }
                  }
                  // In HTML all entries are placed inside the messages[21] wrapper; plain text
                  // appends them after the messages[44] heading.
                  if (asHtml) {
                     com.syrenix.ui.StringUtils.substitutePlaceholder(diff, messages[21], details.toString());
                  } else diff.append(details.toString());
               }
               break;
            }
            // The generic text: messages[34] for an unmatched checksum, otherwise data name and
            // type, then the current timestamp and messages[42].
            if (!hashMatched) diff.append(messages[34]);
            else {
               com.syrenix.ui.StringUtils.substitutePlaceholders(diff,
                  messages[39], formatText(dataName, asHtml), formatText(dataType, asHtml));
            }
            diff.append('\n');
            diff.append(wrapIfHtml(
               com.syrenix.ui.StringUtils.format(messages[41],
                    com.syrenix.ui.ArrayUtil.currentTimestamp()), asHtml))
                                           .append('\n');
            diff.append(messages[42]);
            break;

         case 1:
            // State 1 only comes from computeState's id branch, which filled dsmTypeIndexes; the
            // text names the product and the status of the first id.
            com.syrenix.ui.StringUtils.substitutePlaceholder(diff, messages[38],
                             formatText(buildProductLabel(), asHtml));
            diff.append('\n');
            String message = formatText(source.getStringAttribute(dsmTypeIndexes[0], 1567343815), asHtml);
            // A comparison template in another state adds one line with the short product label.
            // Otherwise three lines are added, ending with the short label wrapped through
            // messages[50].
            if (another!=null && another.state!=1) {
               com.syrenix.ui.StringUtils.substitutePlaceholders(diff, messages[51], message,
                  formatText(buildShortProductLabel(), asHtml));
               diff.append('\n');
            } else {
               com.syrenix.ui.StringUtils.substitutePlaceholder(diff, messages[48], message);
               diff.append('\n');
               diff.append(messages[49]).append('\n');
               diff.append(wrapIfHtml(com.syrenix.ui.StringUtils.format(messages[50],
                           formatText(buildShortProductLabel(), asHtml)), asHtml))
                                                           .append('\n');
            }
            source.appendMessageBlock(diff, dsmTypeIds[0], asHtml);
            break;
      }
      return diff.toString();
   }

   public String describeDifference(DocTemplate another)
   {
      // Always plain text: the status, the difference line, the description and the body are
      // filled into messages[17] in that order.
      return com.syrenix.ui.StringUtils.format(messages[17], new String[]{
         getStatusText(), buildDifferenceText(another, false),
         getDescription(), buildDiffBody(another, false)});
   }

   private static String wrapIfHtml(String s, boolean asHtml)
   {
      // Wraps the text in the messages[18] pattern for HTML, and returns it unchanged otherwise.
      return asHtml? com.syrenix.ui.StringUtils.format(messages[18], s): s;
   }

   static String formatText(String s, boolean asHtml)
   {
      // Formats for both outputs, choosing pattern 19 for HTML and 20 for plain text.
      return com.syrenix.ui.StringUtils.format(messages[asHtml? 19: 20], s);
   }

   private void beginHashing(int version)
   {
      try {
         // Version codes below 266 ("1.10") use one digest, which TemplateReader feeds line by
         // line. Newer ones use a head and tail pair fed through hashText and hashSecondaryText.
         // If the algorithm is unavailable, the flags stay false and verification and writing are
         // both skipped.
         if (version < 266) {checksum = new Checksum(); singleHash = true;}
         else {
            checksumHead = new Checksum();
            checksumTail = new Checksum();
            dualHash = true;
         }
      } catch (NoSuchAlgorithmException ex) {}
   }

   private void resetHashing()
   {
      // Drops all digests and clears every hashing and match flag.
      checksum = checksumHead = checksumTail = null;
      singleHash = dualHash = partialMatch = hashMatched = false;
   }

   private String finishHash()
   {
      byte[] hash;
      // The single digest is used when active; otherwise the head and tail digests are joined head
      // first, so h and t bytes give a hex string of 2(h+t) characters. Clearing the flags makes
      // later hashText calls do nothing.
      if (singleHash) {
         hash = checksum.digest();
         checksum = null;
         singleHash = false;
      } else {
         byte[] head = checksumHead.digest();
         byte[] tail = checksumTail.digest();
         checksumHead = checksumTail = null;
         int headLen = head.length;
         int tailLen = tail.length;
         hash = new byte[headLen+tailLen];
         System.arraycopy(head, 0, hash, 0, headLen);
         System.arraycopy(tail, 0, hash, headLen, tailLen);
         dualHash = false;
      }
      return com.syrenix.ui.ArrayUtil.toHex(hash);
   }

   private void checkHash(TemplateTokenizer tz)
                          throws TemplateException, IOException
   {
      hashMatched = partialMatch = false;
      if (singleHash) {
         // Single mode compares the hex string of the digest with the stored text, so full and
         // partial match are the same result.
         String s = com.syrenix.ui.ArrayUtil.toHex(checksum.digest());
         checksum = null;
         singleHash = false;
         hashMatched = partialMatch = s.equals(tz.readString());
      } else {
         dualHash = false;
         byte[] head = checksumHead.digest();
         byte[] tail = checksumTail.digest();
         checksumHead = checksumTail = null;
         int headLen = head.length;
         int tailLen = tail.length;
         try {
            byte[] test = com.syrenix.ui.ArrayUtil.hexToBytes(tz.readString());
            int len = test.length;
            // partialMatch needs at least as many bytes as the head digest, with the head matching
            // the leading bytes. hashMatched also needs the exact combined length, with the tail
            // matching the trailing bytes; a value of only the head's length gives a partial match
            // at most.
            if (len >= headLen) {
               partialMatch = true;
               int i = headLen;
               while (--i >= 0)
                  if (test[i]!=head[i]) {partialMatch = false; break;}
            }
            if (partialMatch && len==headLen+tailLen) {
               hashMatched = true;
               int i = tailLen;
               int j = len;
               while (--i>=0) if (test[--j]!=tail[i]) {hashMatched=false; break;}
            }
         } catch(NumberFormatException e) {/* just don't match */}
      }
   }

   /**
    * Both do nothing unless the head and tail pair is active; the same strings must be fed in the
    * same order when parsing and when writing for the digests to agree.
    */
   void hashText(String s) {if (dualHash) checksumHead.updateString(s);}
   void hashSecondaryText(String s) {if (dualHash) checksumTail.updateString(s);}

   public boolean isHashMatched() {return hashMatched;}




   private final class TemplateReader extends InputStreamReader
   {
   // Turns line breaks inside quoted strings into escapes and decodes unicode escapes
      private byte[] bytes = new byte[2048];
      /**
       * bytes holds the low byte of each character on the current line, for the single digest.
       * pending is a queue of up to eight characters returned before the stream is read again, and
       * inString follows quotes.
       */
      private int byteCount = 0;
      private char[] pending = new char[8];
      private int pendingCount = 0;
      private int pendingPos = 0;
      private boolean inString = false;

      public TemplateReader(InputStream is) throws IOException
      {
         // A leading UTF-8 byte order mark is skipped before decoding, so it is neither returned
         // nor hashed.
         super(com.syrenix.ui.FileUtils.skipMatchingPrefix(is,
            com.syrenix.ui.FileUtils.utf8Bom), "utf-8");
      }

      private int readRaw() throws IOException
      {
         int ch;
         switch (ch = super.read()) {
            // Carriage returns are neither buffered nor hashed, and a newline hashes the finished
            // line without its line ending, so CRLF and LF files give the same digest.
            case '\r': break;
            case '\n':
               if (singleHash) checksum.update(bytes, byteCount);
               byteCount = 0;
               break;
            default:
               // The line buffer doubles when full, for example from 2048 to 4096, so long lines
               // are hashed whole.
               if (bytes.length==byteCount)
                  bytes = com.syrenix.ui.ArrayUtil.resize(bytes, byteCount*2);
               bytes[byteCount++] = (byte)ch;
         }
         return ch;
      }

      private int takePending()
      {
         // Returns queued characters first in, first out, and rewinds the queue once it is empty.
         char ch = pending[pendingPos++];
         if (pendingPos==pendingCount) {
            pendingCount=pendingPos=0;
         }
         return ch;
      }

      public int read() throws IOException
      {
         if (pendingCount > 0) return takePending();
         int ch = readRaw();
         switch (ch) {
            case '\r':
               // Inside a string, CR, LF or CRLF become a backslash followed by a newline
               // character. A character that follows a lone CR is queued after them, so it is not
               // lost.
               if (inString) {
                  ch = '\\';
                  pending[pendingCount++] = '\n';
                  int ch2;
                  if ((ch2 = readRaw())>=0 && ch2!='\n')
                     pending[pendingCount++] = (char)ch2;
               }
               break;
            case '\n':
               if (inString) {
                  ch = '\\';
                  pending[pendingCount++] = '\n';
               }
               break;
            case '\\':
               // A backslash and the character after it are queued and returned unchanged, except
               // in two cases: an escaped quote marks the reader as inside a string, and an
               // escaped 'u' with four hex digits is replaced by that character.
               pending[pendingCount++] = (char)ch;
               int ch2;
               if ((ch2 = readRaw()) >=0) {
                  pending[pendingCount++] = (char)ch2;
                  switch(ch2) {
                     case '\'': // single quote appears inside a string
                        inString = true;
                        break;
                     case 'u':  // unicode escape: four hex digits
                        int unchar = 0;
                        for (int i=4; --i>=0;) {
                           int ch3 = readRaw();
                           if (ch3<0) return takePending(); //unexpected
                           pending[pendingCount++] = (char)ch3;
                           int digit = Character.digit((char)ch3, 16);
                           if (digit<0) return takePending(); //invalid hex
                           else unchar = (unchar<<4) | digit;
                        }
                        pendingCount=0;
                        return unchar;
                  }
               }
               ch = takePending();
               break;
            case '\'':
               // An unescaped quote toggles inString; escaped quotes do not toggle it.
               inString = !inString;
               break;
         }
         return ch;
      }
   }

   /**
    * Wraps a MessageDigest for the algorithm named by messages[15]. Data is gathered in a
    * 2048-byte buffer, and each update is followed by four bytes of a TABLE word chosen from a
    * running counter.
    */
   private static final class Checksum
   {
      // Salt words mixed into the digest after each chunk.
      private static final int[] TABLE = new int[]{
         0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
         0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
         0x00000000};

      private MessageDigest digest;
      private byte[] buffer = new byte[2048];
      private int pos = 0;

      /**
       * Incremented once per update, then advanced by one byte or character of the data, picked at
       * index counter mod length. The salt choice therefore depends on both content and call
       * order; masking keeps the index non-negative.
       */
      private int counter;

      Checksum() throws NoSuchAlgorithmException
      {
         digest = MessageDigest.getInstance(messages[15]);
      }

      void update(byte[] bytes, int count)
      {
         // The buffer is flushed when the data plus four salt bytes would not fit. Data too large
         // for the buffer alone goes straight to the digest. Example: pos 2000 and count 100 need
         // 2104 > 2048, so 2000 bytes are flushed, the 100 bytes are copied to the start and the
         // salt brings pos to 104.
         if (pos+count+4 > buffer.length) {
            digest.update(buffer, 0, pos);
            if (count+4>buffer.length) {
               digest.update(bytes, 0, count);
               pos = 0;
            } else {
               System.arraycopy(bytes, 0, buffer, 0, count);
               pos = count;
            }
         } else {
            System.arraycopy(bytes, 0, buffer, pos, count);
            pos += count;
         }
         counter++;
         if (count>0)
            counter += bytes[(counter & 0x7FFFFFFF) % count];
         int add = TABLE[(counter & 0x7FFFFFFF) % TABLE.length];
         buffer[pos++] = (byte)((add >> 24) & 0xFF);
         buffer[pos++] = (byte)((add >> 16) & 0xFF);
         buffer[pos++] = (byte)((add >>  8) & 0xFF);
         buffer[pos++] = (byte)(add & 0xFF);
      }

      void updateString(String s)
      {
         int count = s.length();
         // Each character takes two bytes, high byte first. A string that fits together with the
         // salt is copied in one pass. Otherwise the free room is filled with whole characters and
         // flushed, and the loop repeats. Example: pos 2040 and "abcd" need 2052; four characters
         // fill the buffer to 2048, it is flushed, and the next pass adds only the salt.
         int left = count*2;
         int i = 0;
         while (true) {
            if (pos+left+4 < buffer.length) {
               char ch;
               while (i < count) {
                  ch = s.charAt(i++);
                  buffer[pos++] = (byte)((ch >> 8) & 0xFF);
                  buffer[pos++] = (byte)(ch & 0xFF);
               }
               counter++;
               if (count>0)
                  counter += s.charAt((counter & 0x7FFFFFFF) % count);
               int add = TABLE[(counter & 0x7FFFFFFF) % TABLE.length];
               buffer[pos++] = (byte)((add >> 24) & 0xFF);
               buffer[pos++] = (byte)((add >> 16) & 0xFF);
               buffer[pos++] = (byte)((add >>  8) & 0xFF);
               buffer[pos++] = (byte)(add & 0xFF);
               break;
            }
            int chunk = Math.min(buffer.length-pos, left) / 2;
            while (--chunk>=0) {
               char h = s.charAt(i++);
               buffer[pos++] = (byte)((h >> 8) & 0xFF);
               buffer[pos++] = (byte)(h & 0xFF);
               left -= 2;
            }
            digest.update(buffer, 0, pos);
            pos = 0;
         }
      }

      byte[] digest() {
         // Flushes the buffered bytes, then finishes the digest; MessageDigest.digest also resets
         // it, so each Checksum is consumed once.
         if (pos>0) digest.update(buffer, 0, pos);
         return digest.digest();
      }

   }

   private static final byte[] ENCODED_BYTES = new byte[]{
      0, 105, 68, -68, -15, 124, -15, -38, -111, 1, 96, -17, -8, -48, -6, -46, 53, 17,
      16, -78, 3, 10, -82, -71, -120, -119, -113, -70, -52, -63, -90, 8, -59, 42, -33, 62, -94, 37, -37, 88, -29,
      56, -52, 36, -114, 42, 64, -82, 120, 98, 12, 45, 24, 53, -13, -37, -58, -119, -95, 89, 96, -14, 119, 95, 57,
      106, -26, 85, -45, 11, 47, -23, -117, 107, -27, 17, 26, -101, -112, -33, 18, 111, -16, 12, 65, 77, -119, 61,
      -113, 122, 46, -23, -82, 15, 85, 77, -82, 39, -52, 103, 1, 52, 5, 121, 78, -79, -96, -74, -2, 55, 3, 81, -5,
      -2, -14, 45, 86, 42, -128, 15, 40, -14, 6, -92, -50, 38, 85, -69, 121, 82, -91, 29, 57, -43, 111, 8, 74,
      -96, -99, 31, -87, 9, 115, 49, -23, 111, -16, 6, 26, -32, 62, 14, 78, -93, -87, 27, -104, 93, -16, -5, -1,
      115, 75, 30, 43, 63, 96, -69, -67, -51, -96, -115, 8, -66, -79, 54, 112, -122, -119, -26, 36, -70, 79, -31,
      -58, -19, 119, -121, 75, 107, -87, 54, -88, 6, 99, 91, 31, -5, -109, 86, 29, -86, 95, 108, -118, -28, -72,
      -30, -88, -58, 42, 57, 88, 33, -90, -2, -97, -117, -110, 40, 58, -17, 113, -7, 24, -63, -60, -49, -9, 81,
      14, 88, 9, 104, 14, -36, -15, 101, -124, -76, 97, -72, -14, 53, -53, -48, -93, 18, -23, 83, 18, -104, -46,
      -3, -50, 4, 104, 109, -18, -124, -81, -108, 13, 70, 107, 6, -51, 30, 31, 24, 30, 64, -120, -120, -42, -72,
      62, -48, -18, 43, 48, -57, 90, 45, 103, 64, 127, 36, 20, 88, -73, -113, -16, 47, 101, -45, 12, -120, 15,
      -81, 116, -85, -17, 87, -17, -2, 31, 30, -66, -24, -36, -91, -22, 117, 81, -107, -64, -88, 45, -88, 61, -69,
      -50, -5, -77, -115, 2, -124, -77, -21, 18, 46, 62, -121, -126, 32, -117, -118, -75, -86, 108, 79, -25, -13,
      -58, 26, 89, -75, -75, -61, 10, 79, -44, 26, -25, -40, -50, -52, -43, -57, -122, -54, 7, -5, -4, -93, -102,
      116, -113, 50, 50, -104, -20, -78, 58, 16, 21, -36, 64, 42, 10, 119, -112, -113, 72, -68, 101, -19, -100,
      -68, -107, -62, -93, -66, -84, -2, -11, 89, -63, 123, -56, -94, -126, 32, 6, -27, -116, -76, -42, -46, -6,
      -57, -78, -95, 45, 92, -125, -113, 121, -41, 34, 46, -3, 42, -75, 60, -127, 58, 101, 119, -34, 22, -1, 103,
      22, 86, -25, -28, -53, -43, 45, 111, 21, -95, -36, -126, -58, 18, 63, 81, -76, -17, 74, -81, 13, -16, 89,
      42, -58, -68, -98, 48, -77, 16, 72, -122, 1, -1, -97, 42, 101, -12, -110, 101, 59, 117, 93, 11, 36, 124, 11,
      -25, 119, -44, -27, 70, 88, 121, 117, 67, 53, 107, 46, 54, 8, -122, 55, -98, -74, 27, 67, -104, 127, 4, -89,
      86, -55, 69, -92, 43, 74, 98, -32, 117, 67, 81, -109, -35, 64, -47, -22, 93, 27, 31, -73, 126, 100, -44,
      108, 98, -74, 86, 64, -16, -101, 10, 24, 108, -88, -33, 36, 43, -2, 75, -60, -53, -65, -37, -62, -7, -11,
      47, -70, -86, 50, 29, -102, -78, -68, 46, 42, -26, -30, -52, 53, 36, -65, 97, -41, 124, 94, 56, 10, -93, 12,
      30, 62, -100, -1, 104, -58, 39, 75, 100, 18, -43, 13, 44, -67, -46, -36, 36, -83, -73, 4, -6, 103, -109, 84,
      -27, 80, 2, -21, -42, 56, -45, -51, 103, 39, -55, -83, -49, 43, 36, 89, -120, 52, 113, -56, 92, -53, -4,
      -39, -83, -58, -31, -88, 8, -84, -97, -77, -75, 46, -44, -20, 47, -110, -69, -101, -88, 48, 94, 54, -10, -5,
      -9, 47, 117, -51, 31, 109, -59, 126, 125, 73, 114, -60, -39, 73, 60, 95, 110, 60, -7, -72, 30, 61, 9, 9,
      -115, 37, -15, 56, 82, 42, -101, -10, -106, -47, -70, -37, -43, -120, 43, 3, -76, 69, 4, -69, 1, 19, 11, 36,
      115, 119, -75, 115, -94, 60, -93, -62, -23, -124, 76, 25, -2, 99, 16, 42, 62, 32, 79, -20, 97, -3, 109, -89,
      -42, 6, 125, 51, -77, -106, 84, -106, 97, 45, 70, 102, 3, 40, -75, -94, 45, 101, -107, 33, -119, -75, 77,
      -110, -56, 72, 68, -10, -35, -52, 4, 105, -42, 6, -74, 106, -19, -17, -45, 84, 40, 46, 13, -117, 64, 80,
      -122, -15, 64, 0, -115, -64, -104, 37, -110, -105, -50, 90, 122, -124, -30, -17, -108, 39, -50, -80, -95,
      -86, 40, -73, -75, 1, -88, -127, -35, 97, 58, 123, 5, -126, 41, 14, -99, 52, 78, -108, -124, -26, -25, -77,
      54, 51, 75, -4, -76, 17, 26, -44, 68, -116, 78, 0, 113, -31, -84, -64, -68, 121, -76, -17, -11, 74, 121,
      -118, -32, -76, -100, -23, 80, -97, -106, 13, 86, -63, -95, 44, 64, -127, -69, -128, 32, -36, 62, 70, 92,
      -40, 125, -94, -60, -107, -16, 27, -33, 17, -79, -10, 36, 75, -118, 121, -120, -12, -29, 0, -85, -108, 69,
      -100, -95, 16, 37, -27, -107, 126, 11, -95, 52, 46, 35, 87, 112, -111, 83, 84, 2, -97, -116, -13, -35, 2,
      49, -96, -50, -61, -127, 48, -85, -102, 71, 0, 98, -15, -44, 46, 99, 71, 76, 119, 16, -9, -72, -21, 95, 83,
      8, -100, -95, -25, 53, -4, 16, -127, 5, -2, 39, 77, -90, 7, 77, -75, 56, -100, -113, 12, 79, 40, -86, -69,
      45, 111, 8, -118, -113, 124, -79, 35, 52, -17, -117, -127, -117, 14, 47, -41, -75, -57, 78, -127, -23, 92,
      76, 68, -63, 21, -117, 43, 48, 43, 127, -108, -66, 36, -118, 34, -64, -56, 125, 1, -69, 5, 22, -40, -103,
      -110, 122, 88, 7, 126, -117, 109, 78, 31, -74, 122, 75, 58, 11, 115, -125, 17, 67, -80, 96, 23, -118, 113,
      117, 33, -14, 122, 65, 80, -82, -62, -44, -98, 30, -49, -121, -93, 54, 27, 43, -54, 105, -66, -89, 82, -25,
      34, -21, 80, -97, 115, 38, -18, 15, -68, 26, -62, -78, -21, 74, -128, 86, -34, 93, 41, -66, 3, -89, 50, -41,
      126, 47, 47, -85, -58, -109, -102, 11, 116, 46, -85, -91, -12, 82, -95, 95, 65, -93, 79, -44, 49, 102, -38,
      -115, -23, 28, 80, -17, -63, 118, 32, -78, -36, 94, 127, -42, 48, 121, 9, -37, 118, 119, -23, -23, -48, 104,
      -55, -99, -30, -18, -98, 96, 28, -89, -53
   };
   /**
    * Trimmed, '$'-separated entries decoded from the byte array above. Every label, text pattern,
    * date pattern and digest name in this class is looked up here by index, so the indexes must
    * stay aligned with the data. The date formats below are initialised after this field because
    * static fields are set in textual order.
    */
   static String[] messages = com.syrenix.ui.StringUtils.splitTrimmedToArray(
             com.syrenix.ui.ArrayUtil.decodeString(ENCODED_BYTES,
                27726238), '$');
   /**
    * Both formats use the pattern from messages[4]; parseDate picks one by the shape of the value,
    * and writeBody formats with dateFormat.
    */
   private static DateFormat dateFormat = new SimpleDateFormat(messages[4]);
   private static DateFormat dateParser = new SimpleDateFormat(messages[4]);
}
