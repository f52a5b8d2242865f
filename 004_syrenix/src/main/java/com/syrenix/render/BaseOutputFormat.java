/*
 * Abstract base for output formats. The constructor picks the platform default encoding, then asks
 * the subclass for its settings Form through createWriter(). Documents arrive as
 * MultiValueProperties, either passed in directly or loaded from a file by writeFile().
 * writeDocument() loads them into the Form and then calls the subclass's finishOutput(). Template
 * sections are built through the abstract createSection() and cached by source name, section type
 * and template location, while getSection() keeps one current section per data model. The encoding
 * name is stored at once, but its Charset and encoder are built only on demand, and
 * registerProperties() exposes several getters to the query engine as named functions.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ObjectStack;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.SyreNixEngine;
import com.syrenix.ui.UiUtils;
import com.syrenix.inspector.EditorCallbacks;
import com.syrenix.inspector.PropertyEvent;
import com.syrenix.inspector.PropertyTable;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Option;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Vector;

/* ***********************************************************
 *   class: BaseOutputFormat
 *
 *   Base class of the output formats; sub-classes render
 *   a document using format-specific output options
 * ***********************************************************
 */

public abstract class BaseOutputFormat
    implements
        OutputFormat,
        EditorCallbacks
{

  /* ===========================================
   * instance fields
   * ===========================================
   */

  protected com.syrenix.api.SyreNixEngine engine;

  /**
   * Settings form produced by createWriter(). writeDocument() loads the document's properties into
   * it, and writeIncluded() saves its settings back out.
   */
  protected Form writer;

  protected int  pageCount = 0;
  protected boolean paginated = false;
  protected boolean pageRefsEnabled = false;
  protected boolean stockSectionsLoaded = false;
  protected boolean finished = false;
  protected boolean closed = false;

  public boolean  debugMode = false;
  /**
   * Starts false. supportsImages() returns it, and so the renderEmbeddedHTML query function
   * reports it.
   */
  protected boolean  renderEmbeddedHtml = false;

  protected String outputName = null;
  protected boolean  useEncoding = false;
  protected boolean  writeBom    = true;
  protected boolean  skipHeader  = false;

  /**
   * Encodings always offered by getSupportedEncodings(), in this order and ahead of the platform
   * default.
   */
  private static final String[] STANDARD_ENCODINGS = { "US-ASCII", "ISO-8859-1", "UTF-8" };

  /**
   * Platform default name, filled once by detectDefaultEncoding(). setEncoding() falls back to it
   * when given a blank name.
   */
  private String defaultEncoding = null;
  private String encoding;
  /**
   * Built lazily by getCharset() together with encoder. Both are cleared whenever setEncoding()
   * switches to a different name.
   */
  private Charset charset;
  private CharsetEncoder encoder;

  /* =======================================
   * Constructors
   * =======================================
   */

  public
  BaseOutputFormat
  (
    SyreNixEngine engine
  )
  {
    // The encoding
    // is set before createWriter() so the new writer can already read getEncoding().
    this.engine = engine;
    this.setEncoding( detectDefaultEncoding() );
    writer = createWriter();
    writer.applyAttribute(Option.FLAG_NO_DISPLAY);
  }

  /**
   * Empties the section cache, drops the current section and clears all seven ObjectStack
   * registries, so the next document starts without sections, page styles, images, fonts, colours,
   * anchors or links from an earlier one.
   */
  protected void reset()
  {
    sectionCache.clear();
    currentSection = null;
    stockSections.clear();
    pageStyles.clear();
    images.clear();
    fonts.clear();
    colors.clear();
    anchors.clear();
    links.clear();
  }

  /* =======================================
   * Getter methods
   * =======================================
   */

  public final SyreNixEngine
  getRenderContext()
  {
    return engine;
  }

  /**
   * Delegates to getName() from OutputFormat, so converting the format to a string yields its
   * name.
   */
  public String
  toString()
  {
    return getName();
  }

  /* --- properties --- */

  public boolean
  supportsPagination() { return false; }


  /**
   * Defaults to false. This value is also what the supportsPageRefs query function returns.
   */
  public boolean
  isBinary() { return false; }


  public final boolean
  supportsImages() { return renderEmbeddedHtml; }

  /* ===========================================
   * Methods for rendering a document
   * ===========================================
   */

  public void
  writeDocument
  (
    MultiValueProperties props, String name, String dir
  )
  {
    // Order matters here: the form is refreshed with updateAll() and given dir as its caption
    // before the properties are loaded under name. Only after that does the subclass's
    // finishOutput() run on the loaded settings.
    writer.updateAll();
    writer.setCaption( dir );
    writer.loadFromProperties(props, name);
    finishOutput();
  }


  /**
   * Loads the whole file into a MultiValueProperties and closes the stream in finally, even when
   * load fails. It then renders the properties with the file's absolute parent directory as dir.
   * An IOException from opening or loading propagates before writeDocument() is reached.
   */
  public void
  writeFile
  (
    File file, String name
  )
  throws IOException
  {
    MultiValueProperties p = new MultiValueProperties();
    FileInputStream fis = null;

    try
    {
      fis = new FileInputStream( file );
      p.load( fis );
    }
    finally
    {
      if( fis != null ) { fis.close(); }
     }

    writeDocument( p, name, file.getAbsoluteFile().getParent() );
  }


  /**
   * Unlike writeDocument(), this saves the form's current settings into props under name and does
   * not call finishOutput().
   */
  public void
  writeIncluded(MultiValueProperties props, String name, String dir)
  {
    writer.setCaption( dir );
    writer.saveToProperties( props, name);
  }


  /**
   * Sets the wait cursor on w, then opens a HelpDialog owned by w when w is a Frame or Dialog, and
   * unowned otherwise. After show() returns, it runs finishOutput() and returns true only if the
   * dialog's confirmed flag is set.
   */
  public boolean
  isSupportedBy( Window w )
  {
    UiUtils.setWaitCursor( (Component) w );
    HelpDialog dialog;

    if( w instanceof Frame  )
    {
      dialog = new HelpDialog(this,(Frame ) w);
    }
    else
    if( w instanceof Dialog )
    {
      dialog = new HelpDialog(this, (Dialog) w);
    }
    else
    {
      dialog = new HelpDialog(this);
    }
    dialog.show();

    if( dialog.confirmed )
    {
      finishOutput();
      return true;
    }

    return false;
  }

  /**
   * Called from the base constructor, so it runs before any subclass field initializers.
   * getEncoding() is already set when it runs.
   */
  protected abstract Form
  createWriter();

  /**
   * Runs after writeDocument() has loaded the settings, and after a confirmed dialog in
   * isSupportedBy().
   */
  protected abstract void
  finishOutput();

  protected void
  configure( PropertyTable inspectorRoot )
  {
  }

  /**
   * The three EditorCallbacks handlers do nothing by default; subclasses override the ones they
   * need.
   */
  public void
  edited( PropertyEvent event )
  {
  }

  public void
  selected( PropertyEvent event )
  {
  }

  public void
  focused( PropertyEvent event )
  {
  }

  /* ===========================================
   * Template handling
   *   : resolveSection
   *   : getSection
   * ===========================================
   */

  private HashMap sectionCache = new HashMap();
  /**
   * Section last built by getSection(). It is replaced when a parent with a different dsmModel
   * asks for one.
   */
  AbstractGenerator currentSection = null;

  /**
   * Per-document registries that reset() empties.
   */
  ObjectStack stockSections = new ObjectStack();
  ObjectStack pageStyles    = new ObjectStack();
  ObjectStack images        = new ObjectStack();
  ObjectStack links         = new ObjectStack();
  ObjectStack fonts         = new ObjectStack();
  ObjectStack colors        = new ObjectStack();
  ObjectStack anchors       = new ObjectStack();


  /**
   * Returns a section for a subsection template reference, cached under the key "source:type
   * name:location". When sectionKind is 0, the parent's dsmModel is passed to loadTemplate and its
   * source name leads the key; otherwise model stays null and the key starts with ':'. Example:
   * source "m1", type name "T" and a non-URL subsection "part" give the key "m1:T:part". An
   * out-of-range sectionType throws ArrayIndexOutOfBoundsException.
   */
  AbstractGenerator
  resolveSection
  (
    AbstractGenerator parent,
    String            subsection,
    int               sectionKind,
    int               sectionType
  )
  throws SyreNixException, IOException
  {
    AbstractGenerator section;
    TypeRegistry                model = null;

    // cache key: [source name] ':' section type ':' template location
    StringBuffer sb = new StringBuffer();

    if( sectionKind == 0 )
    {
      model = parent.dsmModel;
      sb.append(model.getSourceName());
    }
    sb.append(':').append(com.syrenix.element.TemplateConstants.typeNames[sectionType]).append(':');

    // For a URL-based parent template, the subsection is resolved against the template's URL. If
    // resolution yields null, nothing is appended, so the key ends at the second ':'.
    if( parent.template.isFromUrl() )
    {
      URL baseUrl = parent.template.getUrl();
      URL subSectionUrl = FileUtils.resolveUrl(baseUrl, subsection, true);

      if( subSectionUrl != null )
      { sb.append( subSectionUrl.toString() ); }

      String key = sb.toString();

      section = (AbstractGenerator) sectionCache.get( key );
      // A cached section that already has a parentGenerator is treated as taken. In that case a
      // new one is built and overwrites the cache entry.
      if( (section == null) || (section.parentGenerator != null) )
      {
        section = createSection(parent.outputSession, sectionType);
        section.loadTemplate( subSectionUrl, model );
        sectionCache.put(key, section );
      }
    }
    else
    {
      // For non-URL templates, the raw subsection string is both the key suffix and the value
      // loadTemplate receives.
      sb.append( subsection );

      String key;

      key = sb.toString();

      section = (AbstractGenerator) sectionCache.get( key.toString() );
      if( (section == null) || (section.parentGenerator != null) )
      {
        section = createSection(parent.outputSession, sectionType);
        section.loadTemplate( subsection, model );
        sectionCache.put(key, section );
      }
    }

    return section;
  }


  // reuses the current section while it is bound to the same data model
  protected AbstractGenerator
  getSection
  (
    AbstractGenerator parent
  )
  throws SyreNixException, Exception
  {
    // Models are compared by identity. On a miss, a section of type 1 is created, bound to the
    // model through SectionBinder and stored as currentSection. Alternating between two models
    // therefore rebuilds the section on every switch.
    AbstractGenerator section = currentSection ;

    TypeRegistry model = parent.dsmModel;
    if( (section == null) || (section.dsmModel != model) )
    {
      section = createSection(parent.outputSession, 1);
      SectionBinder.bind( section, model);
      currentSection = section;
    }

    return section;
  }

  protected abstract AbstractGenerator
  createSection(GenerationSession owner, int sectionType );


  protected abstract ExpressionAction
  createPageStyle();

  protected abstract AbstractElementGenerator
  createSectionFactory();

  protected abstract GroupLayoutNode
  createFontSet();

  protected abstract ConditionalNode
  createLinkSet();

  /**
   * Defaults to a fresh result from createSectionFactory().
   */
  protected AbstractElementGenerator
  createNestedElementGenerator()
  {
    return createSectionFactory();
  }

  /* =======================================
   * Encoding
   * =======================================
   */

  // the standard encodings plus the platform default one
  protected String[]
  getSupportedEncodings()
  {
    // Keeps the fixed order US-ASCII, ISO-8859-1, UTF-8 and appends the platform default only when
    // no entry matches it exactly. A default reported as "UTF8" therefore still appears as a
    // fourth entry.
    int n = STANDARD_ENCODINGS.length;
    Vector encodings = new Vector(n + 1);
    for( int i = 0; i < n; i++ )
    { encodings.add( STANDARD_ENCODINGS[i] ); }

    String systemEncoding = detectDefaultEncoding();
    if( !encodings.contains( systemEncoding ) )
    { encodings.add( systemEncoding ); }

    return (String[]) encodings.toArray( new String[encodings.size()] );
  }

  /**
   * Asks a throwaway OutputStreamWriter over an in-memory stream for its encoding name, which is
   * the platform default charset's historical name, and caches it. If the name stays null, the
   * next call tries again.
   */
  protected String
  detectDefaultEncoding()
  {
    if( defaultEncoding == null )
    {
      try
      {
        OutputStreamWriter osw = new OutputStreamWriter( new ByteArrayOutputStream() );
        defaultEncoding = osw.getEncoding();
        osw.close();
      }
      catch( IOException e ) {}
    }
    return defaultEncoding;
  }

  /**
   * Trims enc and replaces a blank result with the cached default. Only a change of name drops the
   * cached charset and encoder; setting the same name keeps them. A null enc throws
   * NullPointerException at trim().
   */
  protected void
  setEncoding( String enc )
  {
    String name = enc.trim();
    if( name.length() == 0 )
    { name = this.defaultEncoding; }

    if( !name.equals( encoding ) )
    {
      encoding = name;
      charset  = null;
      encoder  = null;
    }
  }

  public final String
  getEncoding()
  {
    return encoding;
  }

  public final boolean
  isUnicodeEncoding()
  {
    // Case-insensitive prefix test: "utf-16" counts as Unicode, and so does the historical name
    // "UTF8" without the hyphen.
    return StringUtils.startsWithIgnoreCase( encoding, "UTF" );
  }

  /**
   * Resolves the current encoding through FileUtils.requireCharset on first use after a change. It
   * builds the encoder that canEncode() checks at the same time.
   */
  public Charset
  getCharset()
  throws UnsupportedEncodingException
  {
    if( charset == null )
    {
      charset = FileUtils.requireCharset( encoding );
      encoder = charset.newEncoder();
    }
    return charset;
  }

  // false until getCharset() has been called
  public final boolean
  canEncode( char c )
  {
    return encoder != null && encoder.canEncode( c );
  }


  /**
   * Declares five query functions on OutputFormat.CLASS for the template context classes. Each
   * casts its target to BaseOutputFormat, so any other target throws ClassCastException. Boolean
   * results are returned as Boolean.TRUE or Boolean.FALSE.
   */
  static void
  registerProperties
  (
    QueryFactory factory
  )
  {
    factory.declare( TemplateConstants.gomContextClasses, OutputFormat.CLASS,
      new FunctionDef[]
      {
        new FunctionDef( "name", QueryConstants.STRING_CLASS,
          new Operation()
          {
            public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
            {
              return ((BaseOutputFormat) obj).getName();
            }
          }
        ),
        new FunctionDef( "encoding", QueryConstants.STRING_CLASS,
          new Operation()
          {
            public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
            {
              return ((BaseOutputFormat) obj).getEncoding();
            }
          }
        ),
        new FunctionDef( "supportsPagination", QueryConstants.BOOLEAN_CLASS,
          new Operation()
          {
            public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
            {
              return ((BaseOutputFormat) obj).supportsPagination() ? Boolean.TRUE : Boolean.FALSE;
            }
          }
        ),
        new FunctionDef( "supportsPageRefs", QueryConstants.BOOLEAN_CLASS,
          new Operation()
          {
            public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
            {
              return ((BaseOutputFormat) obj).isBinary() ? Boolean.TRUE : Boolean.FALSE;
            }
          }
        ),
        new FunctionDef( "renderEmbeddedHTML", QueryConstants.BOOLEAN_CLASS,
          new Operation()
          {
            public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
            {
              return ((BaseOutputFormat) obj).supportsImages() ? Boolean.TRUE : Boolean.FALSE;
            }
          }
        )
      }
    );
  }


} // end of class BaseOutputFormat
