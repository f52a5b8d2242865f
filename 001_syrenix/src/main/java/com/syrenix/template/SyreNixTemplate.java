/*
 * Loads, holds and saves a template made of a root section, an optional page header and footer,
 * stock sections and layout attributes, and acts as the factory and value-lookup context for
 * template components. Loading runs open or loadFile/loadUrl into parse, which wraps the stream in
 * TemplateReader and a tokenizer; parseDocument then hands each tag code to the section or layout
 * that reads it. Once parsing ends, parse resolves the DSM document, syncs formatVersion and
 * broadcasts init, finish and loaded messages to the layout and every attached section.
 * TemplateReader feeds each completed line into an MD5 digest, and parseDocument compares the
 * result with a stored checksum. The outcome, together with a recorded tag, settles parseState,
 * which writeDocument later reads.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMInvoker;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateFormat;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.DsmTypeRegistry;
import com.syrenix.elements.LayoutParams;
import com.syrenix.ui.ByteArrayUtil;
import com.syrenix.ui.Engine;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.PropertyChooser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public final class SyreNixTemplate implements Template, Child, TemplateContext,
        ModelFactory {
  /**
   * Holds 0 for a document template and 1 for a layout template, per isDocumentType and
   * isLayoutType; toString also uses it as an index into TEMPLATE_TYPE_NAMES, so it must stay
   * within that array.
   */
  private int templateType = 0;

  /**
   * The root section always exists: parseDocument reads it and writeDocument writes it without any
   * null check, unlike the header and footer.
   */
  private CollapsibleGroup rootSection = new CollapsibleGroup(this,
      0, "<ROOT>", "</ROOT>", -1160623095);

  private StockSections stockSections = new StockSections(this);

  private Engine session = null;

  private DsmTypeRegistry dsmRegistry = null;

  private DSMModel dsmDocument = null;

  /**
   * After a successful parse this holds the layout's measure unit and value; setFormatVersion
   * replaces the object rather than mutating it, so handlers can compare the old and new objects.
   */
  MeasureUnit formatVersion = new MeasureUnit(0);

  Layout layout;

  /**
   * Stays true until a parse or write succeeds; setName sets it back to true, marking the template
   * as unsaved.
   */
  private boolean newDocument = true;

  private boolean dirty = false;

  /**
   * True only while parse runs, so isNewDocument reports false for a template that is being
   * loaded.
   */
  private boolean loading = false;

  private URL sourceUrl = null;

  private File sourceFile = null;

  String templateName;

  String fileName;

  String filePath;

  String fileDirectory;

  boolean fromUrl = false;

  private CollapsibleGroup pageHeader = null;

  /**
   * Keeps a header removed by detachPageHeader so that getPageHeader can reattach the same object
   * instead of building an empty one.
   */
  private CollapsibleGroup detachedHeader = null;

  private CollapsibleGroup pageFooter = null;

  private CollapsibleGroup detachedFooter = null;

  /**
   * The factory that componentSources delegate to: this template itself, or the refParent passed
   * to a constructor.
   */
  private ModelFactory parentContext;

  private ComponentSource[] componentSources;

  /**
   * Starts at 1544803905 and is reset to that value at the start of each parse and at several
   * write modes; its final value depends on the checksum outcome and the recorded tag.
   */
  private int parseState = 1544803905;

  /**
   * The string read for tag -1527663527; writeDocument writes it back only in mode 915047323 when
   * parseState still holds one of two accepted values.
   */
  private String currentTag = null;

  /**
   * True after a parse only if the checksum tag was the last item read and matched the digest; set
   * true after any write that produced a checksum.
   */
  private boolean checksumMatched = false;

  /**
   * These statics are filled once, by the first initDigest call, and are then shared by every
   * instance.
   */
  private static String createdKey = null;

  private static String modifiedKey = null;

  private static String generatorKey = null;

  private static String valueKey = null;

  private static String checksumKey = null;

  private static String altValue = null;

  private static String defaultValue = null;

  /**
   * readDate depends on these, so initDigest must have run before any date is parsed;
   * parseDocument and writeDocument both call it first.
   */
  private static DateFormat dateFormat = null;

  private static DateFormat timeFormat = null;

  private Date createdDate = null;

  private Date modifiedDate = null;

  private MessageDigest digest = null;

  /**
   * Collects line bytes and salt words before they are passed to the digest in blocks.
   */
  private byte[] digestBuffer;

  private int digestBufferLength;

  /**
   * True only between initDigest and finishDigest; digestChunk does nothing while it is false.
   */
  private boolean digesting = false;

  /**
   * Advanced for each chunk and mixed with the chunk's own bytes to pick a salt word, so the same
   * lines fed in a different order give a different digest.
   */
  private int digestCounter;

  /**
   * Uses itself as the parent context, so component accessors resolve through this template's own
   * create methods; setParentContext must run before anything calls getAccessor.
   */
  public SyreNixTemplate(Engine session) {
    setParentContext((ModelFactory) this);
    layout = new Layout(this);
    setName("Untitled");
    this.session = session;
    dsmRegistry = (DsmTypeRegistry) session.getConnector();
  }

  /**
   * Components are created by refParent rather than by this template, because each accessor defers
   * to parentContext at call time.
   */
  public SyreNixTemplate(Engine session, ModelFactory refParent) {
    setParentContext(refParent);
    layout = new Layout(this);
    setName("Untitled");
    this.session = session;
    dsmRegistry = (DsmTypeRegistry) session.getConnector();
  }

  /**
   * dsmDocument must be non-null; its definition name becomes layout.dsmType, which
   * ensureDsmDocument and writeDocument later read.
   */
  public SyreNixTemplate(Engine session, DSMModel dsmDocument) {
    setParentContext((ModelFactory) this);
    layout = new Layout(this);
    setName("Untitled");
    this.session = session;
    dsmRegistry = (DsmTypeRegistry) session.getConnector();
    this.dsmDocument = dsmDocument;
    layout.dsmType = this.dsmDocument.getDefinitionName();
  }

  public SyreNixTemplate(Engine session, DSMModel dsmDocument, ModelFactory refParent) {
    setParentContext(refParent);
    layout = new Layout(this);
    setName("Untitled");
    this.session = session;
    dsmRegistry = (DsmTypeRegistry) session.getConnector();
    this.dsmDocument = dsmDocument;
    layout.dsmType = this.dsmDocument.getDefinitionName();
  }

  /**
   * For example, "Report" gives fileName and filePath "Report.tpl" with no directory, and the
   * template is marked new again.
   */
  public void setName(String name) {
    newDocument = true;
    templateName = name;
    filePath = fileName = new StringBuffer().append(name).append(".tpl").toString();
    fileDirectory = null;
  }

  public CollapsibleGroup getRootSection() {
    return rootSection;
  }

  public StockSections getMetaSection() {
    return stockSections;
  }

  /**
   * Creates the header lazily: a detached header is restored first, and only if none exists is a
   * new empty group built.
   */
  public CollapsibleGroup getPageHeader() {
    if (pageHeader == null)
      if (detachedHeader != null) {
        pageHeader = detachedHeader;
        detachedHeader = null;
      } else
        pageHeader = new CollapsibleGroup(this, 1,
            "<PAGE_HEADER>", "</PAGE_HEADER>", -1926139756);
    return pageHeader;
  }

  /**
   * Keeps the header in detachedHeader rather than dropping it, so broadcast, getChildren and
   * writeDocument skip it until it is reattached.
   */
  public void detachPageHeader() {
    if (pageHeader != null) {
      detachedHeader = pageHeader;
      pageHeader = null;
    }
  }

  public boolean hasPageHeader() {
    return (pageHeader != null);
  }

  public CollapsibleGroup peekPageHeader() {
    return pageHeader;
  }

  /**
   * Binds the section to this template before onAttached runs, and drops any detached header so
   * that getPageHeader cannot restore a stale one later.
   */
  public void setPageHeader(CollapsibleGroup section) {
    section.setTemplate(this);
    pageHeader = section;
    detachedHeader = null;
    section.onAttached();
  }

  /**
   * Works like getPageHeader: restores a detached footer first, otherwise creates an empty one.
   */
  public CollapsibleGroup getPageFooter() {
    if (pageFooter == null)
      if (detachedFooter != null) {
        pageFooter = detachedFooter;
        detachedFooter = null;
      } else
        pageFooter = new CollapsibleGroup(this, 2,
            "<PAGE_FOOTER>", "</PAGE_FOOTER>", 893517638);
    return pageFooter;
  }

  public void detachPageFooter() {
    if (pageFooter != null) {
      detachedFooter = pageFooter;
      pageFooter = null;
    }
  }

  public boolean hasPageFooter() {
    return (pageFooter != null);
  }

  public CollapsibleGroup peekPageFooter() {
    return pageFooter;
  }

  /**
   * Works like setPageHeader: binds the section before onAttached and discards any detached
   * footer.
   */
  public void setPageFooter(CollapsibleGroup section) {
    section.setTemplate(this);
    pageFooter = section;
    detachedFooter = null;
    section.onAttached();
  }

  public void setTemplateType(int type) {
    templateType = type;
  }

  public boolean isDocumentType() {
    return (templateType == 0);
  }

  public boolean isLayoutType() {
    return (templateType == 1);
  }

  /**
   * Reports false while parse is running, even though newDocument only turns false at the end of a
   * successful parse.
   */
  public boolean isNewDocument() {
    return (newDocument && !loading);
  }

  public void setDirty(boolean value) {
    dirty = value;
  }

  public boolean isDirty() {
    return dirty;
  }

  public String getTemplateName() {
    return templateName;
  }

  public Layout getContext() {
    return layout;
  }

  public DSMModel getDsmDocument() {
    return dsmDocument;
  }

  public DsmTypeRegistry getDsmRegistry() {
    return dsmRegistry;
  }

  /**
   * Resolves the DSM document lazily from layout.dsmType, which layout attributes may set during
   * parsing; every section read is preceded by this call, so sections always see a DSM document.
   */
  void ensureDsmDocument() throws DSMException {
    if (dsmDocument == null)
      dsmDocument = dsmRegistry.selectType(layout.dsmType);
  }

  /**
   * If URL conversion fails, sourceUrl keeps its earlier value. The ".tpl" suffix is stripped
   * without regard to case, so "Sales.TPL" gives the name "Sales"; a file with no parent directory
   * gets an empty directory string.
   */
  private void setSourceFile(File file) {
    sourceFile = file;
    try {
      sourceUrl = file.toURL();
    } catch (MalformedURLException ex) {
    }
    fileName = file.getName();
    filePath = file.getAbsolutePath();
    if (fileName.toUpperCase().endsWith(".tpl".toUpperCase()))
      templateName = fileName.substring(0, fileName.length()
          - ".tpl".length());
    else
      templateName = fileName;
    File dir = file.getParentFile();
    fileDirectory = (dir != null ? dir.getAbsolutePath() : com.syrenix.ui.StringUtils.EMPTY);
    fromUrl = false;
  }

  /**
   * Resolves the new name against sourceUrl, so a relative name lands next to the current file. A
   * name containing ':' gets a leading '/', so that "C:\a\b.tpl" becomes "/C:/a/b.tpl" and is read
   * as a path rather than a URL scheme. If the directory changes, message 7 is broadcast with the
   * old and new directories.
   */
  public void rename(String newName) throws IOException {
    newName = newName.trim().replace(File.separatorChar, '/');
    if (newName.indexOf(':') >= 0 && !newName.startsWith("/"))
      newName = new StringBuffer().append('/').append(newName).toString();
    URL newUrl = new URL(sourceUrl, newName);
    File newFile = new File(newUrl.getFile()
        .replace('/', File.separatorChar));
    File oldFile = new File(filePath);
    boolean isRenamed = oldFile.renameTo(newFile);
    if (!isRenamed) {
      String msg = "Cannot rename the template file '%1%'\nto '%2%'.";
      if (newFile.exists())
        msg = new StringBuffer().append(msg)
            .append("\nThe file with such a name already exists!").toString();
      throw new IOException(StringUtils.format(msg, oldFile.getAbsolutePath(), newFile.getAbsolutePath()));
    }
    setSourceFile(newFile);
    File oldDir = oldFile.getParentFile(), newDir = newFile
        .getParentFile();
    if (!oldDir.equals(newDir))
      broadcast(7, new Object[]{oldDir, newDir});
  }

  /**
   * A name found as a resource relative to this class is loaded through its URL; any other name is
   * treated as a file path.
   */
  public void open(String fileName) throws DSMException, TemplateException,
      IOException {
    URL url = com.syrenix.ui.FileUtil.getResourceUrl(fileName, getClass(), false);
    if (url != null)
      loadUrl(url);
    else
      loadFile(new File(fileName));
  }

  public void loadFile(File file) throws DSMException, TemplateException,
      IOException {
    setSourceFile(file);
    parse(new FileInputStream(file));
  }

  /**
   * A null URL returns without changing any state. A URL source has no file directory, and fromUrl
   * marks it as such.
   */
  public void loadUrl(URL url) throws DSMException, TemplateException,
      IOException {
    if (url == null)
      return;
    sourceUrl = url;
    sourceFile = new File(url.getFile().replace('/', File.separatorChar));
    filePath = sourceFile.getAbsolutePath();
    fileName = sourceFile.getName();
    if (fileName.toUpperCase().endsWith(".tpl".toUpperCase()))
      templateName = fileName.substring(0, fileName.length()
          - ".tpl".length());
    else
      templateName = fileName;
    fileDirectory = null;
    fromUrl = true;
    parse(url.openStream());
  }

  /**
   * The reader is closed before post-processing, and loading is cleared in the outer finally even
   * when parsing fails. Only a parse that completes clears dirty and newDocument.
   */
  private void parse(InputStream is) throws DSMException, TemplateException,
      IOException {
    String templateVersion = null;
    loading = true;
    try {
    Reader reader = new TemplateReader(new BufferedInputStream(is, 8192));
    try {
      templateVersion = parseDocument(new TemplateTokenizer(this, reader));
    } finally {
      reader.close();
    }
    // Any stored version other than "1.9", including a null one, is broadcast as message 10 with
    // the version string.
    if (!"1.9".equals(templateVersion))
      broadcastSingle(10, templateVersion);
    ensureDsmDocument();
    formatVersion.setUnit(layout.getMeasureUnit());
    formatVersion.setValue(layout.getMeasureValue());
    // These three notifications go to every attached section in broadcast order, after the DSM
    // document and format version are settled.
    notifyInit();
    notifyFinish();
    notifyLoaded();
    dirty = false;
    newDocument = false;
    } finally {
    loading = false;
    }
  }

  /**
   * The session status chooses the write mode, which decides what writeDocument records for
   * parseState. The stream is closed in finally, and the flags are cleared only if writing does
   * not throw.
   */
  public void writeFile(File file) throws IOException {
    setSourceFile(file);
    int mode = session.getStatus();
    AttributeWriter writer = new AttributeWriter(this, new FileOutputStream(file));
    try {
      writeDocument(writer, mode);
    } finally {
      writer.close();
    }
    dirty = false;
    newDocument = false;
  }

  public void save(String path) throws IOException {
    writeFile(new File(path));
  }

  /**
   * Reads tags until either end-tag code appears, then returns the version string read before the
   * first tag. Tags not handled here go to the layout.
   */
  private String parseDocument(TemplateTokenizer tk)
      throws DSMException, TemplateException, IOException {
    initDigest();
    String format = tk.readVersion();
    int tag;
    currentTag = null;
    parseState = 1544803905;
    int cfgMode = 0;
    // Each pass reads one tag. The reset just below means a checksum match survives only if no
    // other tag follows it.
    while (true) {
      tag = ByteArrayUtil
          .toTagCode(tk.readToken());
      if (tag == 1858637379 || tag == 1104599166)
        break;
      // the checksum only counts when it is the last item read
      checksumMatched = false;
      switch (tag) {
        // Compares the stored checksum with the digest of the lines read so far. finishDigest
        // turns digesting off, so a second checksum tag is read and discarded.
        case -1975432125: // checksum
          if (digesting)
            checksumMatched = finishDigest()
                .equals(tk.readStringValue());
          else
            tk.readStringValue();  // discard the checksum
          break;
        case -1717523822: // modification date
          modifiedDate = readDate(tk);
          break;
        // Records the string value, and its tag code becomes the candidate parseState that the
        // checksum check below either keeps or overrides.
        case -1527663527:
          currentTag = tk.readStringValue();
          parseState = ByteArrayUtil.toTagCode(currentTag);
          break;
        case -1329184801: // template type
          templateType = tk.readEnum(TemplateConstants.TEMPLATE_TYPE_KEYWORDS);
          break;
        case -1176665123: // page header
          ensureDsmDocument();
          getPageHeader().read(tk);
          break;
        case -172331412:
          // The value's leading part up to its first digit decides, further down, whether the
          // initial parseState is promoted.
          cfgMode = readTagCode(tk);
          break;
        case 1642992271: // page footer
          ensureDsmDocument();
          getPageFooter().read(tk);
          break;
        case 1746537160: // creation date
          createdDate = readDate(tk);
          break;
        case 1795909856: // root section
          ensureDsmDocument();
          rootSection.read(tk);
          break;
        case 2129376779: // stock sections
          ensureDsmDocument();
          stockSections.read(tk);
          break;
        // Tags the layout does not recognise are reported through the tokenizer as syntax errors.
        default:
          if (!layout.readAttribute(tag, tk))
            tk.syntaxError();
      }
    }
    // Closes the digest even when no checksum tag was read, so digesting never stays on after a
    // parse.
    if (digesting)
      finishDigest();
    // With a matched checksum, the three listed states are kept, and the initial state becomes
    // -1297282981 only when cfgMode equals 986506955; any other state, or a missing or wrong
    // checksum, yields 858523452.
    if (checksumMatched)
      switch (parseState) {
        case -1580999972:
        case 3151468:
        case 2089925895:
          break;
        case 1544803905:
          if (cfgMode == 986506955)
            parseState = -1297282981;
          break;
        default:
          parseState = 858523452;
          break;
      }
    else
      parseState = 858523452;
    return format;
  }

  /**
   * A string whose first '-' comes after its first character goes through dateFormat, and anything
   * else through timeFormat; an unparsable string yields null rather than an error.
   */
  private Date readDate(TemplateTokenizer tk)
          throws TemplateException, IOException {
    try {
      String str = tk.readStringValue();
      return str.indexOf('-') > 0 ? dateFormat.parse(str)
          : timeFormat.parse(str);
    } catch (ParseException ex) {
      return null;
    }
  }

  /**
   * Cuts the value at its first digit and trims it before hashing, so "Alpha 2" and "Alpha 17"
   * give the same code as "Alpha"; a value that starts with a digit hashes the empty string.
   */
  private int readTagCode(TemplateTokenizer tk)
          throws TemplateException, IOException {
    String tagName = tk.readStringValue();
    int length = tagName.length();
    for (int i = 0; i < length; i++) {
      char c = tagName.charAt(i);
      if (c >= '0' && c <= '9') {
        length = i;
        break;
      }
    }
    return ByteArrayUtil.toTagCode(
            tagName.substring(0, length).trim());
  }

  /**
   * Writes the header line and then the stored dates, generator, value, type, DSM id, layout,
   * sections and checksum in a fixed order.
   */
  private void writeDocument(AttributeWriter w, int mode) {
    initDigest();
    w.println(StringUtils.format("%1% %2%='%3%'>",
        "<SYRENIX_TEMPLATE", "VER", "1.9"));
    // The creation date is set once and kept across saves, while the modification date is
    // refreshed on every write.
    if (createdDate == null)
      createdDate = new Date();
    w.writeAttribute(dateFormat.format(createdDate), createdKey);
    if (modifiedDate == null)
      modifiedDate = new Date();
    else
      modifiedDate.setTime(System.currentTimeMillis());
    w.writeAttribute(dateFormat.format(modifiedDate), modifiedKey);
    StringBuffer info = new StringBuffer();
    info.append("SyreNix/XML (Kit)").append(' ').append("1.6.7");
    w.writeAttribute(info.toString(), generatorKey);
    // Two modes reset parseState and write no value. Mode 915047323 writes the recorded tag only
    // if parseState is 3151468 or -1580999972, and otherwise resets without a value. Mode
    // 1729702698 writes altValue, and any other mode writes defaultValue.
    switch (mode) {
      case -1886300947:
      case -1092894209:
        parseState = 1544803905;
        break;
      case 915047323:
        if (parseState != 3151468 && parseState != -1580999972) {
          parseState = 1544803905;
          break;
        }
        w.writeAttribute(currentTag, valueKey);
        break;
      case 1729702698:
        parseState = 2089925895;
        w.writeAttribute(altValue, valueKey);
        break;
      default:
        parseState = 858523452;
        w.writeAttribute(defaultValue, valueKey);
        break;
    }
    w.writeEnum(templateType, TemplateConstants.TEMPLATE_TYPE_KEYWORDS, "TEMPLATE_TYPE");
    if (layout.dsmType.length() > 0)
      w.writeAttribute(layout.dsmType, "DSM_TYPE_ID");
    layout.writeAttributes(w);
    // Detached or never-created headers and footers are not written; stock sections are written
    // only when there is at least one.
    if (pageHeader != null)
      pageHeader.write(w);
    if (pageFooter != null)
      pageFooter.write(w);
    rootSection.write(w);
    if (stockSections.getSectionCount() > 0)
      stockSections.write(w);
    // The checksum is written last, the only position in which parseDocument accepts it as a
    // match.
    if (digesting) {
      w.writeAttribute(finishDigest(), checksumKey);
      checksumMatched = true;
    }
    w.print("</SYRENIX_TEMPLATE>");
  }

  /**
   * Delivers each message in a fixed order: layout, stock sections, header, footer, root section.
   * Detached header and footer sections receive nothing.
   */
  public void broadcast(int code, Object[] args) {
    layout.dispatchMessage(code, args);
    stockSections.handleMessage(code, args);
    if (pageHeader != null)
      pageHeader.handleMessage(code, args);
    if (pageFooter != null)
      pageFooter.handleMessage(code, args);
    rootSection.handleMessage(code, args);
  }

  public void broadcastSingle(int code, Object value) {
    broadcast(code, new Object[] {value});
  }

  /**
   * Sends the message with an empty argument array rather than null.
   */
  public void broadcastCode(int code) {
    broadcast(code, ByteArrayUtil.EMPTY_ARRAY);
  }

  public void notifyInit() {
    broadcastCode(4);
  }

  public void notifyFinish() {
    broadcastCode(2);
  }

  public void notifyLoaded() {
    broadcastSingle(3, layout.getLoadedState());
  }

  /**
   * Initialises in the same order as broadcast, skipping any header or footer that is absent or
   * detached.
   */
  public void initializeSections() throws SyreNixException {
    layout.initializeLayout();
    stockSections.initialize();
    if (pageHeader != null)
      pageHeader.initialize();
    if (pageFooter != null)
      pageFooter.initialize();
    rootSection.initialize();
  }

  public MeasureUnit getFormatVersion() {
    return formatVersion;
  }

  /**
   * Does nothing if the unit is unchanged. Otherwise message 0 is broadcast with both the old and
   * new version objects before the field is replaced, so handlers can convert values between them.
   */
  public void setFormatVersion(int newIndex) {
    if (formatVersion.getUnit() != newIndex) {
      layout.setMeasureUnit(newIndex);
      MeasureUnit newVersion = new MeasureUnit(newIndex);
      newVersion.setValue(layout.getMeasureValue());
      broadcast(0, new Object[] {formatVersion,
          newVersion});
      formatVersion = newVersion;
    }
  }

  public String getFileName() {
    return fileName;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getFileDirectory() {
    return fileDirectory;
  }

  public File getSourceFile() {
    return sourceFile;
  }

  public boolean isFromUrl() {
    return fromUrl;
  }

  public URL getSourceUrl() {
    return sourceUrl;
  }

  public int getTemplateType() {
    return templateType;
  }

  public String getInternalName() {
    return layout.internalName;
  }

  /**
   * Requires a DSM document, which exists only after a DSM-based constructor or ensureDsmDocument
   * has run.
   */
  public String getDsmName() {
    return dsmDocument.getDefinitionName();
  }

  public DSMInvoker getDsmType() {
    return dsmDocument.getDsmType();
  }

  public TemplateFormat getFormat() {
    return layout.getFormat();
  }

  public SyreNixEngine getSession() {
    return session;
  }

  public int getKind() {
    return 0;
  }

  /**
   * For example, a layout template saved at "/t/a.tpl" prints its type name followed by ":
   * [/t/a.tpl]".
   */
  public String toString() {
    return StringUtils.format("%1%:  [%2%]",
        TemplateConstants.TEMPLATE_TYPE_NAMES[templateType], (filePath != null ? filePath
            : "Untitled"));
  }

  public boolean isReadOnly() {
    return false;
  }

  public void onModified(boolean textOnly) {}

  public boolean isTemporary() {
    return false;
  }

  public String getComment() {
    return null;
  }

  public boolean isLocked() {
    return false;
  }

  public void onLocked(boolean formatOnly) {}

  public Child getParent() {
    return null;
  }

  /**
   * Lists the header, then the root section's elements, then the footer; stock sections are not
   * included.
   */
  public Enumeration getChildren() {
    SortableVector children = new SortableVector();
    if (pageHeader != null)
      children.add(pageHeader);
    children.appendAll(rootSection.getElements());
    if (pageFooter != null)
      children.add(pageFooter);
    return children.elements();
  }

  /**
   * A removed header or footer is detached rather than destroyed, so a later getPageHeader or
   * getPageFooter brings it back.
   */
  public boolean removeChild(Child child) {
    if (child == null)
      return false;
    if (pageHeader == child) {
      detachPageHeader();
      return true;
    } else if (pageFooter == child) {
      detachPageFooter();
      return true;
    } else
      return rootSection.removeChild(child);
  }

  public Object clone() {
    return null;
  }

  public TemplateContext getOuter() {
    return null;
  }

  public SyreNixTemplate getTemplate() {
    return this;
  }

  public LayoutParams getContextType() {
    return layout.getParams();
  }

  /**
   * getKind returns 0 here, so the first entry of KIND_NAMES is always used.
   */
  public String describe() {
    return StringUtils.format("at %1%: %2%",
        KIND_NAMES[getKind()], (filePath != null ? filePath : "<Noname>"));
  }

  public int getContextLevel() {
    return 1;
  }

  /**
   * Classes 0x01000000 and 0x03000000 return layout objects directly, and 0x02000000 and
   * 0x04000000 query the frame context. For example, 34603009 (0x02100001) falls back to property
   * 219152385 (0x0D100001) when the frame has no value, and 219152386 maps to frame code 34668545.
   * Every other code, including the rest of class 0x0D000000, is read from the layout properties.
   */
  public Object lookupValue(int code) {
    Object value;
    // the high byte selects the kind of identifier
    switch (code & 0x7F000000) {
      case 16777216:
        return layout.getVariantValue();
      case 33554432:
        value = layout.getFrameContext().lookup(code);
        if (value == null && code == 34603009)
          value = layout.properties.getProperty(219152385);
        return value;
      case 50331648:
        return layout.getFrameContext();
      case 67108864:
        return layout.getFrameContext()
            .lookup(code);
      case 218103808:
        if (code == 219152386)
          return layout.getFrameContext().lookup(34668545);
    }
    return layout.properties.getProperty(code);
  }

  /**
   * Only classes 0x02000000 and 0x04000000 are checked in the frame context, and all other codes
   * in the properties. This includes the classes that lookupValue answers directly from the
   * layout.
   */
  public boolean hasValue(int code) {
    switch (code & 0x7F000000) {
      case 33554432:
      case 67108864:
        return layout.getFrameContext().contains(code);
    }
    return layout.properties.hasProperty(code);
  }

  public boolean hasProperty(int propCode) {
    return hasValue(propCode);
  }

  public boolean hasFlag(int code) {
    return hasValue(code);
  }

  public PropertyChooser getStore() {
    return layout.properties.getStore();
  }

  public void setStore(PropertyChooser store) {
    layout.properties.setStore(store);
  }

  public ModelFactory getParentContext() {
    return parentContext;
  }

  /**
   * Sizes the array from TemplateComponent.CALL_TEMPLATE and fills slots 0 to 16. Each accessor
   * reads parentContext when it is called, so components come from the parent factory whenever one
   * was given.
   */
  private void setParentContext(ModelFactory _parentContext) {
    parentContext = _parentContext;
    componentSources = new ComponentSource[TemplateComponent.CALL_TEMPLATE.length];
    componentSources[0] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createAsNode();
      }
    };
    componentSources[1] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createWriter();
      }
    };
    componentSources[2] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createKeyword();
      }
    };
    componentSources[3] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createFrame();
      }
    };
    componentSources[4] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createUnit();
      }
    };
    componentSources[5] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createTable();
      }
    };
    componentSources[6] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createLabel();
      }
    };
    componentSources[7] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createImage();
      }
    };
    componentSources[8] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createRange();
      }
    };
    componentSources[10] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createBox();
      }
    };
    componentSources[9] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createVariable();
      }
    };
    componentSources[11] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createOption();
      }
    };
    componentSources[12] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createBuilder();
      }
    };
    componentSources[13] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createMap();
      }
    };
    componentSources[14] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createZone();
      }
    };
    componentSources[15] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createCell();
      }
    };
    componentSources[16] = new ComponentSource() {
      public TemplateComponent getComponent() {
        return parentContext.createQuery();
      }
    };
  }

  /**
   * target must be a valid index into componentSources; a slot that setParentContext never filled
   * holds null.
   */
  ComponentSource getAccessor(int target) {
    return componentSources[target];
  }

  public TemplateComponent resolveAccessor(int target) {
    return componentSources[target].getComponent();
  }

  /**
   * Each create method returns a new instance on every call; only createAsNode, createMap and
   * createSlot pass this template to the new object.
   */
  public Spacer createAsNode() {
    return new Spacer(this);
  }

  public Section createWriter() {
    return new Section();
  }

  public ElementIterator createKeyword() {
    return new ElementIterator();
  }

  public ScopeFilter createFrame() {
    return new ScopeFilter();
  }

  public GridItem createUnit() {
    return new GridItem();
  }

  public ListItem createTable() {
    return new ListItem();
  }

  /**
   * This method and the create methods from createSpan onward are not reached through
   * componentSources, only by direct calls.
   */
  public ContextWrapper createWrapper(TemplateContext c) {
    return new ContextWrapper(c);
  }

  public Paragraph createLabel() {
    return new Paragraph();
  }

  public ColorBox createImage() {
    return new ColorBox();
  }

  public ScaleItem createRange() {
    return new ScaleItem();
  }

  public ReferenceElement createBox() {
    return new ReferenceElement();
  }

  public TextItem createVariable() {
    return new TextItem();
  }

  public DelimiterControl createOption() {
    return new DelimiterControl();
  }

  public ImageElement createBuilder() {
    return new ImageElement();
  }

  public FormattedTextModel createMap() {
    return new FormattedTextModel(this);
  }

  public ConditionFrame createZone() {
    return new ConditionFrame();
  }

  public TemplateCallControl createCell() {
    return new TemplateCallControl();
  }

  public FileUrlItem createQuery() {
    return new FileUrlItem();
  }

  public NamedItem createSpan() {
    return new NamedItem();
  }

  public Theme createTheme() {
    return new Theme();
  }

  public FlaggedName createEntry() {
    return new FlaggedName();
  }

  public DocHyperlink createSwitch() {
    return new DocHyperlink();
  }

  public UrlHyperlink createSequence() {
    return new UrlHyperlink();
  }

  public FrameSet createPart() {
    return new FrameSet();
  }

  public FrameElement createGroup() {
    return new FrameElement();
  }

  public StyleSheet createSlot() {
    return new StyleSheet(this);
  }

  public Style createMarker() {
    return new Style();
  }


  public boolean isChecksumMatched() {
    return checksumMatched;
  }

  public int getParseState() {
    return parseState;
  }

  /**
   * Has no effect before a creation date exists; writeDocument creates that date on the first
   * save.
   */
  public void touchCreatedDate() {
    if (createdDate != null)
      createdDate.setTime(System.currentTimeMillis());
  }

  /**
   * On the first call the static keys and date formats are filled from a decoded table, split into
   * nine lines in a fixed order. Each call then starts a fresh MD5 digest with an empty 2048-byte
   * buffer and a zero counter. If MD5 is unavailable, no new digest starts.
   */
  private void initDigest() {
    if (checksumKey == null) {
      byte[] encrypted = new byte[] {9,-17,9,83,-64,63,-49,-78,97,53,
          -36,111,-49,-9,33,-63,-71,-37,42,-24,-59,103,-127,-77,91,-127,
          -97,-114,64,-91,76,-2,-10,-111,-119,105,-118,-117,-85,-11,37,
          60,1,-86,100,102,-59,1,32,60,-51,-14,-59,-126,29,117,-29,119,
          124,18,62,-31,53,75,65,-93,37,-86,-38,106,-84,125,-39,42,61,
          -23,-47,-80,-26,72,-121,48,-38,-115,108,106,-74,100,-66,46,-108,
          11,10,-38,-9,-56,-76,-125,-59,68,-107,76,-114,101,50,-104,15,
          -95,-62,-35,-28,120,-75,19,87,-127,-123,50,-50,-123,84,-33};
      String[] parts = StringUtils.split(ByteArrayUtil
          .decode(encrypted, 210923829), '\n', true);
      createdKey = parts[0];
      modifiedKey = parts[1];
      generatorKey = parts[2];
      valueKey = parts[3];
      checksumKey = parts[4];
      altValue = parts[5];
      defaultValue = parts[6];
      dateFormat = new SimpleDateFormat(parts[7]);
      timeFormat = new SimpleDateFormat(parts[8]);
    }
    try {
      digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
    } catch (NoSuchAlgorithmException ex) {
      return;
    }
    digestBuffer = new byte[2048];
    digestBufferLength = 0;
    digesting = true;
    digestCounter = 0;
  }

  /**
   * Passes any buffered bytes to the digest and returns the hash as hex. It then releases the
   * digest and buffer and turns digesting off, so it must not be called again until initDigest has
   * run.
   */
  private String finishDigest() {
    if (digestBufferLength > 0)
      digest.update(digestBuffer, 0, digestBufferLength);
    String result = ByteArrayUtil.toHexString(digest.digest());
    digest = null;
    digestBuffer = null;
    digesting = false;
    return result;
  }

  /**
   * Appends the chunk and then a 4-byte big-endian salt word; the extra 4 bytes in each size test
   * keep room for that word. A chunk too large for the buffer goes straight to the digest after
   * the buffered bytes are flushed.
   */
  private void digestChunk(byte[] buf, int length) {
    if (!digesting)
      return;
    if (digestBufferLength + length + 4 > digestBuffer.length) {
      digest.update(digestBuffer, 0, digestBufferLength);
      if (length + 4 > digestBuffer.length) {
        digest.update(buf, 0, length);
        digestBufferLength = 0;
      } else {
        System.arraycopy(buf, 0, digestBuffer, 0, length);
        digestBufferLength = length;
      }
    } else {
      System.arraycopy(buf, 0, digestBuffer, digestBufferLength, length);
      digestBufferLength += length;
    }
    // For example, counter 0 becomes 1. For a 10-byte chunk whose byte at index 1 is 65 the
    // counter becomes 66, and 66 % 11 picks salt index 0. An empty chunk only advances the counter
    // by one.
    digestCounter++;
    if (length > 0)
      digestCounter += buf[(digestCounter & Integer.MAX_VALUE) % length];
    length = digestSalts[(digestCounter & Integer.MAX_VALUE)
        % digestSalts.length];
    digestBuffer[digestBufferLength++] = (byte) (length >> 24 & 0xFF);
    digestBuffer[digestBufferLength++] = (byte) (length >> 16 & 0xFF);
    digestBuffer[digestBufferLength++] = (byte) (length >> 8 & 0xFF);
    digestBuffer[digestBufferLength++] = (byte) (length & 0xFF);
  }

  /**
   * Encodes with the platform default charset, so digests of the same text can differ between
   * platforms.
   */
  void updateDigest(String text) {
    byte[] bytes = text.getBytes();
      digestChunk(bytes, bytes.length);
  }

  // salt words mixed into the checksum (placeholder values)
  private static final int[] digestSalts = new int[] {0, 0,
      0, 0, 0, 0, 0, 0, 0,
      0, 0};

  private final class TemplateReader extends InputStreamReader {
    private byte[] buffer = new byte[2048];

    private int bufferLength = 0;

    /**
     * Eight slots are enough for the longest replay: a backslash, 'u' and four hex digits.
     */
    private char[] pushback = new char[8];

    private int pushbackLength = 0;

    private int pushbackIndex = 0;

    public TemplateReader(InputStream in) {
      super(in);
    }

    /**
     * Carriage returns are dropped from the line buffer, so CRLF and LF files give the same
     * digest. A line is digested only when its '\n' arrives, and each character is stored as its
     * low 8 bits.
     */
    private int readRaw() throws IOException {
      int ch = super.read();
      switch (ch) {
        case '\r':
          break;
        case '\n':
          digestChunk(buffer, bufferLength);
          bufferLength = 0;
          break;
        default:
          if (buffer.length == bufferLength)
            buffer = ByteArrayUtil.grow(buffer, bufferLength * 2);
          buffer[bufferLength++] = (byte) ch;
          break;
      }
      return ch;
    }

    /**
     * Resets both indexes once the last pushed-back character is served, so the next read goes
     * back to the stream.
     */
    private int nextPushback() {
      int ch = pushback[pushbackIndex++];
      if (pushbackIndex == pushbackLength) {
        pushbackLength = 0;
        pushbackIndex = 0;
      }
      return ch;
    }

    // decodes \\uXXXX escapes; anything else is passed through unchanged
    public int read() throws IOException {
      // Replayed characters are served first and are not re-examined. As a result, a backslash
      // taken from pushback cannot start a new escape.
      if (pushbackLength > 0)
        return nextPushback();
      int ch = readRaw();
      if (ch == '\\') {
        pushback[pushbackLength++] = (char) ch;
        if ((ch = readRaw()) >= 0) {
          pushback[pushbackLength++] = (char) ch;
          if (ch == 'u') {
            ch = 0;
            int len = 4, idx;
            while (--len >= 0) {
              if ((idx = readRaw()) < 0)
                return nextPushback();
              pushback[pushbackLength++] = (char) idx;
              if ((idx = Character.digit((char) idx, 16)) < 0)
                return nextPushback();
              ch = ch << 4 | idx;
            }
            pushbackLength = 0;
            return ch;
          }
        }
        return nextPushback();
      } else
        return ch;
    }
  }
}
