/*
 * Holds one loaded or newly built template: its root, page header, page footer and stock sections,
 * its page definition, its file location, its header properties and the factories that create its
 * elements. Loading runs from loadFromPath, loadFile or loadUrl into parseStream and parseBody,
 * which reads tokens through an ElementReader over a UnicodeEscapeReader. Section tokens go to the
 * section objects and other tokens to the page definition, and a digest signature is then checked.
 * save writes the same structure back through writeTemplate and appends a fresh signature. The
 * signature result, the language code and the settings registered for the search paths feed
 * resolveMode, which sets outputMode; describe and its helpers turn that state into text, while
 * events fan out through notifyListeners and queries come from an EvaluationContext built lazily
 * from the DSM type.
 */
package com.syrenix.element;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.dsm.DataModel;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.api.template.TemplateParam;
import com.syrenix.api.template.TemplateReference;
import com.syrenix.api.template.TemplateVariables;
import com.syrenix.api.SyrenixContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.DsmTypeRegistry;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.engine.ArrayUtil;
import com.syrenix.engine.ElementList;
import com.syrenix.engine.FileUtils;
import com.syrenix.engine.InspectorContext;
import com.syrenix.engine.StringUtil;
import com.syrenix.engine.TemplateManager;
import com.syrenix.option.ActionHandler;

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

/**
 * Content of the .tpl file.
 */
public final class SyrenixTemplate
        implements Template, TemplateParamProvider,
                ElementKind, Copyable, ModelSource {

    //---- constants ---------------------------------------------------------
    
    /**
     * Encoded strings.
     */
    private static final byte[ ] encodedBytes = {0, -26, -37, 106, 71, -13, 110, 124, 39, -114, -1, 73, 78, 95, 101, 116, -125,
            -98, -113, 20, -75, -123, 49, 3, 62, 30, 16, 28, 122, 78, 57, -82, 115, 37, 64, -104, 20, -86, 68, -2, 85,
            -73, -45, -124, 56, 37, -17, 8, -2, -19, -107, -117, -82, -86, 92, 61, 28, -99, -25, -88, 7, -25, 59, -102,
            -83, -27, -17, 30, -126, 12, -46, 35, 52, -7, -56, 76, -110, 122, 68, -43, -31, 56, -12, -44, -70, -95, -26,
            29, -11, -33, 88, 36, 92, -55, -15, -13, 7, -44, -79, 6, 35, -51, 44, 126, -55, -43, 6, 84, -108, -77, 11,
            78, -107, 124, 123, 64, -41, -116, -66, 68, -48, 126, 57, -22, 72, 0, -98, -80, -44, 39, -10, 23, 31, -104,
            38, -50, 107, -36, -10, 127, 16, -111, 6, 43, -1, -82, 79, -97, 102, 99, -17, 15, -50, 93, -21, 13, 42,
            -126, 60, 43, 126, -27, -39, -59, -58, 117, 14, -120, -18, 34, -17, 120, 44, 18, 111, -55, -65, -88, -10,
            -16, -122, -119, -4, 76, 112, 97, 96, 83, -32, 8, -3, 29, -90, 41, 14, 48, -84, -28, 112, 122, 12, 50, 109,
            -72, -21, -23, -12, 13, 42, -128, -68, 28, -80, 83, -60, 28, -17, 91, -6, 70, 105, -34, -32, 83, 111, 89,
            -2, 2, -57, -20, -117, -93, -109, -78, 103, 61, 22, -25, -33, -19, 95, 13, -41, -113, -122, 19, -124, -118,
            -87, -7, -61, -18, 61, -51, 103, -70, 42, -54, -64, -108, 14, -62, 40, -27, -8, 122, 16, 84, -12, 90, 6,
            -55, 19, -10, -47, -20, 55, -20, 111, 1, 97, 2, -55, 2, 36, -73, 10, -89, 59, 35, 101, -111, -102, 85, -48,
            -83, -94, -71, -68, 61, 11, 119, 59, 10, 74, -7, -124, 83, 15, 98, -112, 52, 62, -37, -33, 59, -3, 7, -13,
            -53, -9, -14, -81, -127, 59, -38, 77, 102, 24, -78, -27, 23, 6, -30, -56, 19, -11, -90, -61, 21, -88, 44,
            59, 113, -101, -66, 109, 78, -119, -56, 67, 61, -103, -89, -78, -1, 62, -91, -84, -36, -40, -90, -41, -47,
            -69, 32, 73, 49, 48, -109, 100, 35, 36, -19, 104, 51, 37, -36, -73, 126, 74, 59, -44, 115, 16, 105, -33, 29,
            94, -54, 44, 119, -63, -65, 72, 39, -127, -119, 72, -116, -24, -77, -128, 74, 68, -8, 76, -57, 19, -82, -17,
            82, -81, 13, -24, 89, 10, -26, -68, -99, 48, -75, 104, 65, -122, 1, -1, -97, 42, 101, -12, -126, 125, -17,
            116, 93, 3, 40, 124, 75, -25, 119, -48, -11, 70, 80, -71, 117, 71, 53, 107, 44, 58, 40, -122, -1, 14, 79,
            104, -1, -98, -109, 46, 102, 4, -106, 20, -86, 78, -82, -114, -69, -8, -14, -62, 119, -103, -20, -62, -111,
            39, -53, -25, -121, -70, 63, -69, -100, -118, 95, -71, 53, -29, -115, 31, -39, 74, 72, 110, -10, 100, -118,
            -72, -42, -4, 14, 99, -83, -123, -6, 39, -70, -86, 52, -127, -71, 32, -113, 75, 36, 47, -59, 22, -33, 76,
            -43, 57, 123, 9, 86, 68, 12, 51, 8, -73, 23, 56, -94, 44, 123, 55, -92, 103, -20, 52, 64, 83, -121, 45, -54,
            -89, 71, -69, 39, 14, -117, -71, -36, -1, 31, -41, -24, -16, -77, -65, 44, 1, 98, -113, -17, 103, 11, 40,
            80, -99, 35, 59, 116, 101, -52, 13, 47, -89, 6, 104, 14, -82, 62, 115, -74, 24, -20, -12, -62, 107, -61, 31,
            -13, 47, -48, 53, 74, 120, -109, -102, -54, 59, -110, -106, -27, -25, -53, -32, 97, 56, 98, 46, 97, 25, -30,
            -59, 83, -71, -84, -18, -73, 92, 12, -96, -19, -7, -54, -28, 17, -39, -27, -108, -94, -61, -119, 17, -34,
            -13, -115, 28, -116, -90, -119, -69, 101, -66, 53, 122, 102, -97, -37, 111, 114, -8, -122, 92, -70, -65,
            -87, 90, -18, 98, -53, -111, 104, -103, 91, 61, -37, 24, 13, 117, -98, -78, -32, -106, -5, 109, -50, 90,
            -66, -6, 59, -9, 12, 42, -22, 36, 50, -41, -18, -64, 7, -48, 35, 79, -42, 48, -27, -54, -110, 83, 67, 65,
            49, -110, 57, -34, 95, 106, -57, -120, -20, 63, 19, -37, 70, 48, 40, 27, -28, 38, -57, -81, 87, -4, -31,
            -11, 61, 43, -89, -82, 13, -63, -115, -4, -88, -115, -2, -72, -85, -52, 83, -15, -88, -97, 42, -14, -81,
            -57, 79, 124, -120, 23, 123, -44, -12, 58, 94, 70, 55, 49, 84, -17, -85, 51, 86, -22, -62, 61, 5, 48, 45,
            91, 124, 20, 59, -84, 50, -98, -51, -121, -10, 121, -75, -99, -44, 11, 23, 126, -48, 61, 120, 56, -5, 47,
            76, -22, -26, -123, 80, -96, 92, 114, 111, 86, -103, 25, -41, -44, -60, 125, 113, 8, 24, -118, 105, 12, -11,
            59, -83, 95, 77, 124, 17, -121, 25, 92, 103, 114, -83, -49, -51, -101, 33, 67, -34, -104, -118, -36, -95,
            100, 17, 87, -2, 44, 127, 83, -20, -11, -61, -39, -25, 65, -82, -101, 19, 86, -106, 11, 16, 22, -107, 89,
            -55, -28, 57, 59, 81, 48, -120, 66, -26, 48, -49, 45, -68, -125, -115, -92, 16, -118, 25, 115, -34, 21, -29,
            90, 20, -60, 51, 21, 65, -43, -63, 124, -72, -78, -21, -101, 30, 48, 6, -122, 115, 43, -95, 94, 68, -124,
            59, 55, -10, -51, 23, 53, 99, -45, -13, 4, 76, 4, 41, 33, 117, -24, -81, 61, 34, -20, -69, 123, -49, 8,
            -104, -11, 72, 110, 97, 68, 9, -78, -109, -53, 20, 78, 51, 100, 109, -31, -76, -69, -90, -36, -11, -44, 64,
            62, -126, -87, -12, -102, 72, -63, 69, 111, -118, 99, -101, -116, 110, -34, -36, -106, -50, -11, -37, 106,
            85, -50, 103, -19, 47, 98, -19, 88, -114, -47, -103, -101, 6, -98, -109, -52, -87, 52, -124, -114, 42, -64,
            -94, 74, 82, -123, -63, -34, -98, -51, -58, -31, -14, -34, 42, -28, -50, 4, 89, 101, 92, 82, -14, -54, -52,
            12, 115, 54, -7, 36, -45, 89, -26, -45, 106, 78, -94, -8, 74, -43, 40, -121, -83, -40, 127, 123, 81, 79,
            -13, 87, 57, 103, -96, 102, 113, -24, 35, -28, 37, -5, 27, 123, 34, 14, -113, 120, 2, -33, -64, -40, -55,
            -34, -52, -47, -92};

    /**
     * String constants.
     */
    static String[ ] strings = StringUtil.split(
            ArrayUtil.decodeString(encodedBytes, 27726238), '$');

    /**
     * Format used for writing dates and for reading dates that contain a dash.
     */
    private static DateFormat dateTimeFormat = new SimpleDateFormat(strings[4]);

    /**
     * Format used for reading dates without a dash.
     */
    private static DateFormat dateOnlyFormat = new SimpleDateFormat(strings[4]);

    //---- instance fields ---------------------------------------------------
    
    /**
     * The template type: 0 for a document, 1 for a fragment.
     */
    private int type = 0;
    
    /**
     * Hierarchy reference level.
     */
    private int refLevel = 2;

    /**
     * The root section of the template body.
     */
    private FieldElement rootSection = new FieldElement(
            this, 0, "<ROOT>", "</ROOT>",
            -1160623095);

    /**
     * The stock sections of the template.
     */
    private StockSectionList customSection = new StockSectionList(this);

    /**
     * Reference to the manager object which holds this template.
     */
    TemplateManager sourceHandle = null;

    /**
     * Shortcut to the associated {@link DsmTypeRegistry DSM Loader}, obtained
     * from the Source Handle.
     */
    private DsmTypeRegistry dsmLoader = null;

    /**
     * The DSM type used by this template, may be null until it is resolved.
     */
    private ElementTypeRegistry dsmSource = null;

    /**
     * Sort settings; replaced when the sort order changes.
     */
    InspectorContext sortInfo = new InspectorContext(0);

    /**
     * Template-global settings and parameters.
     */
    PageDefinition pageDefinition;

    //---- state of the template -----------------------------------------

    /**
     * Set when a new name is assigned; cleared after loading or saving.
     */
    private boolean ready = true;

    /**
     * Set when the template has unsaved changes.
     */
    private boolean dirty = false;

    /**
     * TRANSIENT: set while the template is being parsed.
     */
    private boolean parsing = false;

    /**
     * The URL of the template file.
     */
    private URL url = null;

    /**
     * The template file.
     */
    private File file = null;

    //---- helper (transient) fields ------------------------------------------

    /**
     * Short name of the Template: the file name without the
     * &quot;.tpl&quot; extension.
     */
    String name;

    /**
     * The name of the Template file itself, with the extension.
     */
    String fileName;

    /**
     * Absolute template file path.
     */
    String path;

    /**
     * Canonical path of the directory containing the template file, null if
     * the template was loaded from a URL.
     */
    String directory;

    /**
     * Either the canonical path or a URL from which this Template File was
     * loaded; used in messages.
     */
    private String displayPath;

    /**
     * Cache for the path relative to the template directory.
     */
    private String relativePath;

    /**
     * Indicates that the template was loaded from a URL rather than from a
     * File.
     */
    boolean urlBased = false;

    /**
     * Section which should be inserted at the top of every page if not null.
     */
    private FieldElement pageHeader = null;

    /**
     * Saved page header while it is released.
     */
    private FieldElement savedPageHeader = null;

    /**
     * Section which should be inserted at the bottom of every page if not
     * null.
     */
    private FieldElement pageFooter = null;

    /**
     * Saved page footer while it is released.
     */
    private FieldElement savedPageFooter = null;

    //---- source of QuerySets -------------------------------------------

    /**
     * Query context created on demand from the DSM type.
     */
    private EvaluationContext flexQuery = null;

    //---- reference -----------------------------------------------------

    private Copyable parent = null;

    /**
     * Target of every factory in sectionFactories; bindParent sets it either to this template or
     * to the ModelSource given to the constructor, so element creation can be delegated to another
     * source.
     */
    private ModelSource parentTemplate;
    
    //---- element factories ---------------------------------------------

    private ElementSource[ ] sectionFactories;

    //---- template properties -------------------------------------------

    private Date createdDate = null;
    /**
     * Read by parseDate and may stay null when the text does not parse; writeTemplate sets it to
     * the current time on each save.
     */
    private Date modifiedDate = null;
    /**
     * Set to "???" after parsing when the file has no author token; the step descriptions quote
     * it.
     */
    private String author = null;

    /**
     * Either read directly or mapped from another token's string to strings[1] or strings[2];
     * parseBody falls back to strings[3], and resolveMode derives modeCode from it.
     */
    private String language = null;

    /**
     * The three application fields are stored unquoted; their setters ignore new values once
     * searchPaths is set, and addSearchPaths clears all three.
     */
    private String appName = null;
    private String appBuild = null;
    private String appLabel = null;

    /**
     * Read from a semicolon-separated token; kept null rather than empty, so null means "no paths"
     * in hasSearchPaths, resolveMode, describeStep and the title methods.
     */
    private String[ ] searchPaths = null;
    /**
     * Filled lazily by getSearchIndexes with one registered index per search path, in the same
     * order; describeStep reads entries directly and relies on resolveMode having filled the
     * array.
     */
    private int[ ] searchIndexes = null;

    /**
     * Set to 1 by parseBody when the matching token equals strings[56]; in resolveMode a value of
     * 1 turns mode 5 with minIndex 0 into output mode 0 instead of 1, and it also changes the
     * description texts.
     */
    private int strictFlag = 0;

    /**
     * Default setting value obtained from the source handle.
     */
    private int sourceCount;

    /**
     * Normalized code of the language.
     */
    private int modeCode;

    /**
     * Lowest setting type among the search paths.
     */
    private int minIndex;

    /**
     * Reset by every resolveMode call and counted only when the signature verified; describeMode
     * chooses its label by whether it is 0, 1 or more.
     */
    private int errorCount;                 // Number of search paths with a non-positive setting type.
    /**
     * Stays 0 unless the signature verified; resolveMode also passes it to frameSettings.
     */
    private int outputMode;                 // Resolved output mode.
    /**
     * Set by resolveMode when modeCode is 3; describeMode and describeStep use it to choose texts
     * when the output mode is 0.
     */
    private boolean singleMode;
    /**
     * Set by resolveMode when modeCode is 1 or 2; in describeStep it also forces the multi-path
     * layout and adds the manager's default setting as the first group entry.
     */
    private boolean flagMode;


    //  ----- Template Signature -----

    /**
     * Digest over raw lines, used for older template versions.
     */
    private DigestAccumulator hashPrimary = null;
    /**
     * Digests over header strings and body strings, used for newer template
     * versions.
     */
    private DigestAccumulator hashHeader = null;
    /**
     * Receives the strings passed to hashBodyString; its digest follows the header digest inside
     * the stored signature.
     */
    private DigestAccumulator hashBody = null;

    /**
     * Set while the single digest is being computed.
     */
    private boolean primaryHashing = false;

    /**
     * Set while the header and body digests are being computed.
     */
    private boolean dualHashing = false;

    /**
     * TRANSIENT: results of the signature check.
     */
    private boolean hashVerified = false;
    /**
     * True once the stored signature matches the single digest or the header part of the dual
     * digest; parseBody throws TemplateException unless it is true when the end token is reached.
     */
    private boolean hashMatched = false;


    /**
     * bindParent runs first so the factories point at this template; setName gives the default
     * name and bindSource then fetches the DSM loader, while the DSM type stays null until
     * ensureDsm resolves it.
     */
    public SyrenixTemplate(TemplateManager source) {
        bindParent((ModelSource) this);
        pageDefinition = new PageDefinition(this);
        setName("Untitled");
        bindSource(source);
    }

    /**
     * Same setup as above, except the factories delegate element creation to the given
     * parentTemplate.
     */
    public SyrenixTemplate(TemplateManager source, ModelSource parentTemplate) {
        bindParent(parentTemplate);
        pageDefinition = new PageDefinition(this);
        setName("Untitled");
        bindSource(source);
    }

    /**
     * Presets the DSM type, so ensureDsm leaves it alone, and copies its name into the page
     * definition so writeTemplate emits it; the page definition is created two lines earlier for
     * this reason.
     */
    public SyrenixTemplate(TemplateManager source, ElementTypeRegistry dsmLoader) {
        this.bindParent((ModelSource) this);
        this.pageDefinition = new PageDefinition(this);
        this.setName("Untitled");
        this.bindSource(source);
        this.dsmSource = dsmLoader;
        this.pageDefinition.modelTypeName = this.dsmSource.getSourceName();
    }

    /**
     * Combines a delegated element source with a preset DSM type, in the same order as the other
     * constructors.
     */
    public SyrenixTemplate(TemplateManager source, ElementTypeRegistry dsmLoader,
                           ModelSource template) {
        this.bindParent(template);
        this.pageDefinition = new PageDefinition(this);
        this.setName("Untitled");
        this.bindSource(source);
        this.dsmSource = dsmLoader;
        this.pageDefinition.modelTypeName = this.dsmSource.getSourceName();
    }
    
    /**
     * Called by constructors.
     */
    private void bindSource(TemplateManager source) {
        // source must not be null, and its getDsm result is cast to DsmTypeRegistry, so any other
        // type fails here with ClassCastException.
        this.sourceHandle = source;
        this.dsmLoader = (DsmTypeRegistry) source.getDsm();
    }

    /**
     * Assigns the short name; the file name and paths are derived from it.
     *
     * @param newName - the name of the Template file without extension .tpl.
     */
    public void setName(String newName) {
        // Setting ready makes isReady true until the next load or save clears it.
        ready = true;
        name = newName;
        // Example: "report" gives fileName and path "report.tpl"; directory and the cached
        // relative path are cleared, so getRelativeName recomputes from the new path.
        fileName = newName + ".tpl";
        path = fileName;
        displayPath = fileName;
        directory = null;
        relativePath = null;
    }

    /**
     * @return the root section
     */
    public FieldElement getRootSection() {
        return rootSection;
    }

    public StockSectionList getCustomSection() {
        return customSection;
    }

    /**
     * Returns the page header, restoring or creating it on demand.
     *
     * @return the page header area
     */
    public FieldElement getPageHeader() {
        // A header removed by releasePageHeader is restored with its content; only when none was
        // saved is a new empty header of kind 1 built.
        if (pageHeader == null) {
            if (savedPageHeader != null) {
                pageHeader = savedPageHeader;
                savedPageHeader = null;
            } else {
                pageHeader = new FieldElement(
                        this, 1, "<PAGE_HEADER>", "</PAGE_HEADER>",
                        -1926139756);
            }
        }
        return pageHeader;
    }

    /**
     * Removes the page header, keeping it for later restoring.
     */
    public void releasePageHeader() {
        // Keeps the removed header in savedPageHeader so the next getPageHeader restores it; until
        // then hasPageHeader, getChildren, notifyListeners and writeTemplate treat the header as
        // absent.
        if (pageHeader != null) {
            savedPageHeader = pageHeader;
            pageHeader = null;
        }
    }

    public boolean hasPageHeader() {
        return pageHeader != null;
    }

    /**
     * Retrieves header information area without constructing it on demand.
     *
     * @return page header block
     */
    public FieldElement peekPageHeader() {
        return pageHeader;
    }

    /**
     * Used for setting alternative header
     *
     * @param header - page header block
     */
    public void setPageHeader(FieldElement header) {
        // header must not be null; it is reparented before it becomes current, and any saved
        // header is discarded so getPageHeader can no longer restore the older one.
        header.setParent(this);
        pageHeader = header;
        savedPageHeader = null;
        // Runs after the field is set, so the header is already reachable from the template when
        // it reacts.
        header.notifyTemplate();
    }

    /**
     * Returns the page footer, restoring or creating it on demand.
     *
     * @return the page footer area
     */
    public FieldElement getPageFooter() {
        // A footer removed by releasePageFooter is restored with its content; only when none was
        // saved is a new empty footer of kind 2 built.
        if (pageFooter == null) {
            if (savedPageFooter != null) {
                pageFooter = savedPageFooter;
                savedPageFooter = null;
            } else {
                pageFooter = new FieldElement(
                        this, 2, "<PAGE_FOOTER>",
                        "</PAGE_FOOTER>", 893517638);
            }
        }
        return pageFooter;
    }

    /**
     * Removes the page footer, keeping it for later restoring.
     */
    public void releasePageFooter() {
        // Keeps the removed footer in savedPageFooter so the next getPageFooter restores it;
        // meanwhile the footer is skipped when writing, notifying and listing children.
        if (pageFooter != null) {
            savedPageFooter = pageFooter;
            pageFooter = null;
        }
    }

    public boolean hasPageFooter() {
        return pageFooter != null;
    }

    /**
     * Retrieves footer information area without constructing it on demand.
     *
     * @return page footer block
     */
    public FieldElement peekPageFooter() {
        return pageFooter;
    }

    /**
     * Used for setting alternative footer.
     *
     * @param footer - page footer block
     */
    public void setPageFooter(FieldElement footer) {
        // footer must not be null; it is reparented and any saved footer is discarded, and
        // notifyTemplate runs only after the field is set.
        footer.setParent(this);
        pageFooter = footer;
        savedPageFooter = null;
        footer.notifyTemplate();
    }

    /**
     * Set the document type or fragment type and the hierarchy level.
     *
     * @param newType - either 0 (document), or 1 (fragment)
     */
    public void setType(int newType) {
        type = newType;
        // Only 0 yields refLevel 2; every other value, including 1, yields 1. toString indexes
        // TYPE_NAMES with the stored type.
        refLevel = newType == 0 ? 2 : 1;
    }

    /**
     * @return Does it represent document
     */
    public boolean isDocumentType() {
        return type == 0;
    }

    /**
     * @return Does it represent fragment
     */
    public boolean isFragmentType() {
        return type == 1;
    }

    public boolean isReady() {
        // Stays false during parsing even if a name was just assigned.
        return ready && !parsing;
    }

    /**
     * Mark if this template has unsaved changes.
     *
     * @param flag - Boolean value
     */
    public void setDirty(boolean flag) {
        dirty = flag;
    }

    /**
     * @return true if template has unsaved changes
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @return short name of the template
     */
    public String getShortName() {
        return name;
    }

    /**
     * @return path to the template, relative to the template directory.
     */
    public String getRelativeName() {
        // Computed once and cached until setName or setFile clears it. Example: path "/t/a/x.tpl"
        // with template directory "/t" becomes "/t/" after the separator is added, giving
        // "a/x.tpl"; a path outside that directory is returned unchanged.
        if (relativePath == null) {
            relativePath = path;
            String currentDir = sourceHandle.getTemplateDirectory();
            if (StringUtil.isNonEmpty(currentDir)) {
                if (!currentDir.endsWith(File.separator)) {
                    currentDir += File.separator;
                }
                if (relativePath.startsWith(currentDir)) {
                    relativePath = relativePath.substring(currentDir.length());
                }
            }
        }
        return relativePath;
    }

    /**
     * @return the page definition of this template
     */
    public PageDefinition getPageDefinition() {
        return pageDefinition;
    }

    /**
     * @return the DSM type used by this template
     */
    public ElementTypeRegistry getDataSource() {
        return dsmSource;
    }

    public DsmTypeRegistry getDsmLoader() {
        return dsmLoader;
    }

    void ensureDsm() throws DSMException {
        // Resolves the DSM type at most once, by the name in the page definition, against the URL
        // for URL-loaded templates and against the directory otherwise; parseBody calls it before
        // handing tokens to any section, and parseStream calls it again after reading so the type
        // is set even without section tokens.
        if (dsmSource == null) {
            dsmSource = urlBased ?
                    dsmLoader.getTypeFromUrl(pageDefinition.modelTypeName, url) :
                    dsmLoader.getTypeFromFile(pageDefinition.modelTypeName, directory);
        }
    }
    
    /**
     * Derives every location field from the File: URL, file name, absolute path, canonical display
     * path, short name and directory.
     */
    private void setFile(File source) {
        file = source;
        // A malformed URL leaves url at its previous value.
        try {
            url = source.toURL();
        } catch (MalformedURLException e) {
            /* ignore */
        }
        fileName = source.getName();
        path = source.getAbsolutePath();
        displayPath = FileUtils.canonicalPath(source);
        // The extension test ignores case: "Report.TPL" gives name "Report", while "notes.txt"
        // keeps its full name.
        if (fileName.toUpperCase().endsWith(".tpl".toUpperCase())) {
            name = fileName.substring(
                    0, fileName.length() - ".tpl".length());
        } else {
            name = fileName;
        }
        File fileParent = source.getParentFile();
        // A file without a parent gets the empty directory string rather than null, and
        // getBaseDirectory returns it as is.
        directory = (fileParent != null)
                ? FileUtils.canonicalPath(fileParent) : StringUtil.EMPTY_STRING;
        relativePath = null;
        // Clearing urlBased makes ensureDsm resolve against the directory from now on.
        urlBased = false;
    }

    /**
     * The new name is resolved against the current URL, so "sub/new.tpl" lands relative to the
     * current file's location; url must already have been set by a load or save.
     */
    public void rename(String newFile) throws IOException {
        String modifiedFile = newFile.trim();
        modifiedFile = modifiedFile.replace(File.separatorChar, '/');
        // A name with a colon that does not start with a slash, as in "C:/x.tpl", gets a leading
        // slash so URL resolution treats it as a path and not as a protocol.
        if (modifiedFile.indexOf(':') >= 0 && !modifiedFile.startsWith("/")) {
            modifiedFile = '/' + modifiedFile;
        }
        URL newUrl = new URL(url, modifiedFile);
        File toFile = new File(newUrl.getFile().replace('/', File.separatorChar));
        File oldFile = new File(path);
        // File.renameTo reports failure only by returning false; the message then adds a note when
        // the target already exists.
        if (!oldFile.renameTo(toFile)) {
            String message = "Cannot rename the template file '%1%'\nto '%2%'.";
            if (toFile.exists()) {
                message += "\nThe file with such a name already exists!";
            }
            throw new IOException(StringUtil.format(
                    message, oldFile.getAbsolutePath(), toFile.getAbsolutePath()));
        }
        // Location fields change only after the rename succeeded.
        setFile(toFile);
        File parentDir = oldFile.getParentFile();
        File parentDir2 = toFile.getParentFile();
        // Listeners receive event 6 with the old and new parent directories only when the
        // directory changed.
        if (!parentDir.equals(parentDir2)) {
            notifyListeners(6,
                    new Object[ ] { parentDir, parentDir2 });
        }
    }

    /**
     * Loads the template from a resource URL if one is found for the path,
     * otherwise from a file.
     *
     * @param fileSource - path to a template
     * @throws DSMException if data source loading is failed
     * @throws TemplateException    if error in the template syntax is detected
     * @throws IOException  if parsing of the template is failed
     */
    public void loadFromPath(String fileSource)
            throws DSMException, TemplateException, IOException {
        // A resource URL found for the path takes precedence over a file with the same path.
        URL url = FileUtils.findResourceUrl(fileSource, getClass(), false);
        if (url != null) {
            loadUrl(url);
        }
        else {
            loadFile(new File(fileSource));
        }
    }

    /**
     * Loads the template from a file.
     *
     * @param source - file with the Template
     * @throws DSMException if data source loading is failed
     * @throws TemplateException    if error in the template syntax is detected
     * @throws IOException  if parsing of the template is failed
     */
    public void loadFile(File source)
            throws DSMException, TemplateException, IOException {
        // Location fields are set before parsing so ensureDsm can resolve against the directory;
        // the stream is closed by parseStream.
        setFile(source);
        parseStream(new FileInputStream(source));
    }

    /**
     * Loads the template from a URL.
     *
     * @param source - URL for a file containing a Template
     * @throws DSMException if data source loading is failed
     * @throws TemplateException    if error in the template syntax is detected
     * @throws IOException  if parsing of the template is failed
     */
    public void loadUrl(URL source)
            throws DSMException, TemplateException, IOException {
        // A null URL is ignored: no field changes and nothing is parsed.
        if (source == null) {
            return;
        }
        url = source;
        // file and path are still derived from the URL's path part, so getFilePath and getFile
        // return values for URL-loaded templates.
        file = new File(source.getFile().replace('/', File.separatorChar));
        path = file.getAbsolutePath();
        fileName = file.getName();
        displayPath = url.toString();
        if (fileName.toUpperCase().endsWith(".tpl".toUpperCase())) {
            name = fileName.substring(
                    0, fileName.length() - ".tpl".length());
        } else {
            name = fileName;
        }
        // directory stays null for URL-based templates; ensureDsm resolves against url instead.
        directory = null;
        relativePath = null;
        urlBased = true;
        parseStream(source.openStream());
    }
    
    private void parseStream(InputStream stream)
            throws DSMException, TemplateException, IOException {
        int version = 0;
        // Keeps isReady false for the whole read.
        parsing = true;
        BufferedInputStream bufferedInput
                = new BufferedInputStream(stream, 8192);
        // The escape reader also feeds raw lines to the single digest, so it must be the reader
        // beneath ElementReader for old-version signatures to be checked.
        Reader reader = new UnicodeEscapeReader(bufferedInput);
        try {
            version = parseBody(
                    new ElementReader(this, reader));
        } finally {
            // Closing the reader closes the underlying stream even when parsing throws.
            reader.close();
        }
        // Any version other than 269, the one writeTemplate writes, is reported as event 9 with
        // its hex text.
        if (version != 269) {
            notifyListener(9, ArrayUtil.toHexString(version));
        }
        ensureDsm();
        // The sort context is rebuilt from the root and second indexes the page definition just
        // read.
        sortInfo.setRoot(pageDefinition.getRootIndex());
        sortInfo.init(pageDefinition.getSecondIndex());
        // Event 3 and then event 2 with the template are sent only after the whole file was read;
        // dirty and ready are cleared last so the fresh template counts as unchanged.
        fireRefresh();
        notifyListener(2, this);
        dirty = false;
        ready = false;
        parsing = false;
    }

    /**
     * Saves the template to a file and clears {@link #isDirty} and the ready
     * flag.
     *
     * @param target - file for template Saving
     * @throws IOException if an error occurred during template saving
     */
    public void save(File target) throws IOException {
        // Saving to another file drops createdDate, so writeTemplate stamps a new creation time;
        // saving to the same file keeps it.
        boolean newFile = !target.equals(file);
        if (newFile) {
            createdDate = null;
        }
        // Location fields switch to the target before anything is written.
        setFile(target);
        ConfigWriter writer = new ConfigWriter(this,
                new FileOutputStream(target));
        try {
            // The writer is closed even when writing throws, but dirty and ready are cleared only
            // after success.
            writeTemplate(writer);
        } finally {
            writer.close();
        }
        dirty = false;
        ready = false;
    }

    public void saveTo(String fileName) throws IOException {
        save(new File(fileName));
    }

    /**
     * Reads the template body.
     *
     * @param reader - {@link ElementReader} for reading the .TPL file
     * @return found version of the .TPL-file
     * @throws DSMException if data source loading is failed
     * @throws TemplateException    if error in the template syntax is detected
     *                              or the signature does not match
     * @throws IOException  if parsing of the template is failed
     */
    private int parseBody(ElementReader reader)
            throws DSMException, TemplateException, IOException {
        // The version chooses the hashing scheme before any token is read: below 266 the raw-line
        // digest, otherwise the header and body digests.
        int version = reader.readVersion();
        initHashing(version);
        // Under dual hashing the version tag and its dotted text enter the header digest first, in
        // the same order writeTemplate adds them when saving.
        if(dualHashing){
            hashString("VER");
            hashString(formatVersion(version));
        }
        int tag;
        // Reads tokens until either of two end tokens appears; every other token is handled by the
        // switch.
        for (;;) {
            tag = reader.readToken();
            if(tag == 1858637379 || tag == 1104599166){
                break;
            }
            // Both results are cleared before every token, so a signature counts only when it is
            // the last token before the end; any token after it leaves hashMatched false and the
            // load fails.
            hashVerified = hashMatched = false;
            switch (tag) {

                // the signature
                case -1975432125:
                    // With no digest active, the signature text is read and discarded, leaving
                    // hashMatched false.
                    if (primaryHashing || dualHashing) {
                        verifyHash(reader);
                    } else {
                        reader.readString();
                    }
                    break;

                case -1717523822:
                    // An unparseable date gives null rather than an error.
                    modifiedDate = parseDate(reader);
                    break;

                case -1670179476:
                    language = reader.readString();
                    break;

                case -1527663527:
                    // Maps the token's string by its code to one of two fixed language strings;
                    // any other code leaves language unchanged.
                    switch (ArrayUtil.codeOf(reader.readString())) {
                        case 858523452:
                            language = strings[1];
                            break;
                        case 2089925895:
                            language = strings[2];
                            break;
                    }
                    break;

                case -1329184801:
                    // setType also updates refLevel from the value read.
                    setType(reader.readInt(Constants.TYPE_ATTR_ID));
                    break;

                case -1176665123:
                    // Header content goes into the lazily created header, so a header kept by
                    // releasePageHeader is reused.
                    ensureDsm();
                    getPageHeader().parseChildren(reader);
                    break;

                case -738914557:
                    // The local variable shadows the field, hence the explicit this. on the
                    // assignment.
                    String strictFlag = reader.readString();
                    if (strictFlag.equals(strings[56])) {
                        this.strictFlag = 1;
                    }
                    break;

                case -409566839:
                    // Quotes around the value are removed before storing.
                    appLabel = StringUtil.unquote(reader.readString());
                    break;

                case -172331412:
                    author = reader.readString();
                    break;

                case -74674107:
                    appBuild = StringUtil.unquote(reader.readString());
                    break;

                case 1642992271:
                    ensureDsm();
                    // Footer content goes into the lazily created footer, reusing a released one.
                    getPageFooter().parseChildren(reader);
                    break;

                case 1746537160:
                    createdDate = parseDate(reader);
                    break;

                case 1795909856:
                    ensureDsm();
                    // The DSM type is resolved before root content is parsed.
                    rootSection.parseChildren(reader);
                    break;

                case 1937253401:
                    // Example: "a;b" gives two paths; when the split yields no parts, searchPaths
                    // is kept null.
                    String paths = reader.readString();
                    searchPaths = StringUtil.split(paths, ';');
                    if (searchPaths.length == 0) {
                        searchPaths = null;
                    }
                    break;

                case 1979827721:
                    appName = StringUtil.unquote(reader.readString());
                    break;

                case 2129376779:
                    ensureDsm();
                    // Stock section content is parsed after the DSM type is resolved.
                    customSection.parseChildren(reader);
                    break;

                // fields of the page definition:
                default:
                    // Any other token is offered to the page definition; tokens it does not accept
                    // are skipped, so unknown tags do not stop loading.
                    if (!pageDefinition.readField(tag, reader)) {
                        reader.skip();
                    }
            }
        }
        // A digest is still active here only when no signature token consumed it; resetHashing
        // then also clears both results, so the check below fails.
        if (primaryHashing || dualHashing) {
            resetHashing();
        }
        // A missing or mismatched signature aborts loading with strings[16] formatted with the
        // display path. When only the header part matched, loading continues with hashVerified
        // false, which keeps the output mode at 0.
        if (!hashMatched) {
            String message = StringUtil.formatMessage(
                    strings[16], getOutputPath());
            throw new TemplateException(message);
        }
        // Defaults apply only after all tokens are read, so a later token can still set either
        // value.
        if (author == null) {
            author = "???";
        }
        if (language == null) {
            language = strings[3];
        }
        // resolveMode needs language, searchPaths and hashVerified, all final at this point.
        resolveMode();
        return version;
    }

    /**
     * Reads a date with <code>dateTimeFormat</code> if it contains a dash,
     * otherwise with <code>dateOnlyFormat</code>.
     *
     * @param reader token reader to use
     * @return the parsed date, or null if it cannot be parsed
     */
    private Date parseDate(ElementReader reader) throws TemplateException, IOException {
        // A dash after the first character selects dateTimeFormat; a leading dash or no dash
        // selects dateOnlyFormat. A ParseException gives null, while an IOException from the
        // reader is passed on.
        try {
            String dateElem = reader.readString();
            return (dateElem.indexOf('-') > 0) ? dateTimeFormat.parse(dateElem) : dateOnlyFormat.parse(dateElem);
        }
        catch (ParseException e) {
            return null;
        }
    }

    /**
     * Writes the whole template, including its signature.
     *
     * @param writer
     */
    private void writeTemplate(ConfigWriter writer) {
        // Writing always uses version 269 and therefore the dual header and body digests.
        initHashing(269);
        String ver = formatVersion(269);
        // strings[0] is a format taking the opening tag, the version attribute name and the dotted
        // version.
        String format = StringUtil.format(strings[0], "<SYRENIX_TEMPLATE", "VER", ver);
        writer.println(format);
        hashString("VER");
        hashString(ver);
        // A template without a creation date, new or just saved under another file, gets the
        // current time.
        if (createdDate == null) {
            createdDate = new Date();
        }
        writer.writeStringAttr(dateTimeFormat.format(createdDate), strings[6]);
        // An existing modification date is updated in place to now on every save.
        if (modifiedDate == null) {
            modifiedDate = new Date();
        }
        else {
            modifiedDate.setTime(System.currentTimeMillis());
        }
        writer.writeStringAttr(dateTimeFormat.format(modifiedDate), strings[7]);
        StringBuffer buffer = new StringBuffer();
        // System name and version are joined with one space.
        buffer.append(ArrayUtil.getSystemName());
        buffer.append(' ');
        buffer.append(ArrayUtil.getSystemVersion());
        writer.writeStringAttr(buffer.toString(), strings[8]);
        writer.writeStringAttr(
                sourceHandle.getDefaultString(1567343815),
                strings[9]);
        // Optional attributes are written only when set, so parseBody leaves them null when the
        // file is read back.
        if (searchPaths != null) {
            String pathStr = joinSearchPaths();
            writer.writeStringAttr(pathStr, strings[10]);
        }
        if (appName != null) {
            writer.writeStringAttr(appName, strings[11]);
        }
        if (appBuild != null) {
            writer.writeStringAttr(appBuild, strings[12]);
        }
        if (appLabel != null) {
            writer.writeStringAttr(appLabel, strings[13]);
        }
        // The type is always written; the DSM type name only when non-empty.
        writer.writeIndexedAttr(type, Constants.TYPE_ATTR_ID, "TEMPLATE_TYPE");
        if (pageDefinition.modelTypeName.length() > 0) {
            writer.writeStringAttr(pageDefinition.modelTypeName, "DSM_TYPE_ID");
        }
        // The reader's switch accepts these blocks in any order; header and footer are skipped
        // while released, and stock sections only when empty.
        pageDefinition.writeBody(writer);
        if (pageHeader != null) {
            pageHeader.writeTo(writer);
        }
        if (pageFooter != null) {
            pageFooter.writeTo(writer);
        }
        rootSection.writeTo(writer);
        if (customSection.getChildCount() > 0) {
            customSection.writeTo(writer);
        }
        // the signature
        if (primaryHashing || dualHashing) {
            // The signature attribute name is hashed before the digest is finished and the
            // signature is written as the last attribute, matching parseBody, which clears its
            // results on every token.
            String definition = strings[14];
            hashString(definition);
            writer.writeStringAttr(finishHashing(), definition);
        }
        writer.print("</SYRENIX_TEMPLATE>");
    }

    /**
     * Major version is the bits above the low byte, minor the low byte: 269 is 0x10D and gives
     * "1.13", 266 gives "1.10".
     */
    private static String formatVersion(int version) {
        StringBuffer ver = new StringBuffer();
        ver.append(Integer.toString(version >> 8));
        ver.append('.');
        ver.append(Integer.toString(version & 255));
        return ver.toString();
    }

    /**
     * Dispatches an event to the page definition and all sections of the
     * Template.
     *
     * @param id     - event code
     * @param params - event parameters
     */
    public void notifyListeners(int id, Object[] params) {
        // Order is page definition, stock sections, header, footer, then root section; a released
        // header or footer receives no events.
        pageDefinition.dispatchEvent(id, params);
        customSection.notifyChildren(id, params);
        if (pageHeader != null) {
            pageHeader.notifyChildren(id, params);
        }
        if (pageFooter != null) {
            pageFooter.notifyChildren(id, params);
        }
        rootSection.notifyChildren(id, params);
    }

    public void notifyListener(int id, Object param) {
        // Wraps a single parameter into the array form.
        notifyListeners(id, new Object[ ] { param });
    }

    public void notifyEvent(int id) {
        // Sends the event with an empty parameter array.
        notifyListeners(id, ArrayUtil.EMPTY_ARRAY);
    }

    public void fireRefresh()
    {
        // Event 3 is the refresh that parseStream sends after loading.
        notifyEvent(3);
    }

    /**
     * Validates the page definition and all sections.
     *
     * @throws SyrenixException if the Template is invalid
     */
    public void          validate() throws SyrenixException {
        // The page definition is checked before the sections, and the first SyrenixException stops
        // the rest.
        pageDefinition.validate();
        customSection.finishChildren();
        if (pageHeader != null) {
            pageHeader.finishChildren();
        }
        if (pageFooter != null) {
            pageFooter.finishChildren();
        }
        rootSection.finishChildren();
    }
    
    public InspectorContext getSortInfo() {
        return sortInfo;
    }

    /**
     * Assign the sort order for this Template.
     *
     * @param newOrder - the new order
     */
    public void setSortOrder(int newOrder) {
        // Nothing happens when the order is unchanged. Otherwise the page definition stores the
        // new root index, a new context is built, and listeners get event 0 with the old and new
        // context before sortInfo is replaced, so both are still available to them.
        if (sortInfo.getOrder() != newOrder) {
            pageDefinition.setRootIndex(newOrder);
            InspectorContext newInfo = new InspectorContext(newOrder);
            newInfo.init(pageDefinition.getSecondIndex());
            notifyListeners(
                    0,
                    new Object[ ] { sortInfo, newInfo });
            sortInfo = newInfo;
        }
    }

    public float getPageScale() {
        // Reads a fixed code from the root section; the value must be a Number or the cast fails.
        return ((Number) rootSection.getValue(34668545)).floatValue();
    }

    //---- flexQuery ---------------------------------------------------

    /**
     * Creates the query context from the DSM type on first use.
     *
     * @return the query context
     */
    public EvaluationContext getFlexQuery() {
        // Built on first use from dsmSource, which must be resolved by then; the template is both
        // owner and source of the context, and later calls reuse it.
        if (flexQuery == null) {
            flexQuery = dsmSource.createQuery();
            flexQuery.setOwner(this);
            flexQuery.setSource(this);
        }
        return flexQuery;
    }

    public FlexQuery createQuery(String program, Class resultType,
            TemplateReference owner, String message)
            throws GeneratorException {
        // Query errors are wrapped into a GeneratorException that carries owner and message.
        try {
            return getFlexQuery().findQuery(program, resultType);
        } catch (FlexQueryException e) {
            throw new GeneratorException(e, owner, message);
        }
    }

    public FlexQuery createQueryFor(String program, TemplateReference owner, String message)
            throws GeneratorException {
        try {
            // Compiles without a result type; errors are wrapped like in createQuery.
            return getFlexQuery().compileQuery(program);
        } catch (FlexQueryException e) {
            throw new GeneratorException(e, owner, message);
        }
    }

    /**
     * Returns a query for the given program and result type.
     *
     * @param name - the query program
     * @param codeResult - the result type
     * @param location - location stored in a thrown exception
     * @return the query
     * @throws FlexQueryException if program has a syntax problem
     */
    public FlexQuery createQueryNamed(String name, Class codeResult,
                                      String location) throws FlexQueryException {
        // Records the location on the original exception and rethrows that same object.
        try {
            return getFlexQuery().findQuery(name, codeResult);
        } catch (FlexQueryException e) {
            e.location = location;
            throw e;
        }
    }

    public FlexQuery findQuery(String program, Class resultType)
            throws FlexQueryException {
        // Errors from the query context pass through unchanged.
        return getFlexQuery().findQuery(program, resultType);
    }

        /**
     * Compiles a query from the given program.
     *
     * @param name - the query program
     * @param location - location stored in a thrown exception
     * @return the compiled query
     * @throws FlexQueryException if program has a syntax problem
     */
    public FlexQuery findQueryNamed(String name, String location)
            throws FlexQueryException {
        // Records the location on the original exception and rethrows it.
        try {
            return getFlexQuery().compileQuery(name);
        } catch (FlexQueryException e) {
            e.location = location;
            throw e;
        }
    }

    public FlexQuery findQueryByName(String name) throws FlexQueryException {
        return getFlexQuery().compileQuery(name);
    }

    public FlexQuery createEnablingQuery(FlagHolder owner)
            throws GeneratorException {
        // Only a disabled owner with a non-empty description gets a query, compiled from that
        // description with a boolean result; every other owner gets null.
        if (!owner.isEnabled() && owner.getDescription().length() > 0) {
            return createQuery(owner.getDescription(), TypeCodes.BOOLEAN, (TemplateReference) owner,
                               "at Enabling Condition");
        } else {
            return null;
        }
    }

    //--------------------------------------------------------------------------
    //----  interface Template  ------------------------------------------------
    //--------------------------------------------------------------------------

    /**
     * @return file name of the template
     */
    public String getName() {
        return fileName;
    }

    /**
     * @return path to the file from which this Template is loaded.
     */
    public String getFilePath() {
        return path;
    }

    public String getOutputPath() {
        return displayPath;
    }

    public String getDirectory() {
        return directory;
    }

    public File getFile() {
        return file;
    }

    /**
     * @return true if this Template File was loaded from a URL.
     */
    public boolean isUrlBased() {
        return urlBased;
    }

    /**
     * @return the URL of this Template File.
     */
    public URL getUrl() {
        return url;
    }

    /**
     * @return the template type
     */
    public int getVersion() {
        return type;
    }

    /**
     * @return the description from the page definition
     */
    public String getLocale() {
        return pageDefinition.description;
    }

    /**
     * @return the name of the DSM type
     */
    public String getTitle() {
        // dsmSource must already be resolved, or this throws NullPointerException.
        return dsmSource.getSourceName();
    }

    /**
     * @return the data model of the DSM type.
     */
    public DataModel getDataModel() {
        // Same precondition on dsmSource as getTitle.
        return dsmSource.getDsmModel();
    }

    /**
     * @return set of template parameters
     */
    public TemplateVariables getVariables() {
        return pageDefinition.frameSettings;
    }

    /**
     * @return the manager object which holds this template
     */
    public SyrenixContext getContext() {
        return sourceHandle;
    }

    public TemplateParam getParam(String name) {
        // Looks the name up in the page definition's parameter set.
        return pageDefinition.frameSettings.get(name);
    }

    //--------------------------------------------------------------------------
    //----  implementation of TemplateParamProvider  ---------------------------
    //--------------------------------------------------------------------------

    public boolean isComplete() {
        return true;
    }

    public Object getParamValue(String name) {
        return null;
    }

    public int getKindId() {
        return 0;
    }

    public String toString() {
        // The type must be a valid index into Constants.TYPE_NAMES.
        return StringUtil.format(
                "%1%:  [%2%]", Constants.TYPE_NAMES[type], path);
    }

    //--------------------------------------------------------------------------
    //----  implementation of flag holder interface  ---------------------------
    //--------------------------------------------------------------------------

    public boolean isEnabled() {
        // The template as a flag holder is never enabled, required or flagged, and its setters
        // ignore their argument.
        return false;
    }

    public void setEnabled(boolean flag) {
    }

    public boolean isRequired() {
        return false;
    }

    public String getDescription() {
        return null;
    }

    public boolean isFlagged() {
        return false;
    }

    public void setFlagged(boolean flag) {
    }

    //--------------------------------------------------------------------------
    //----  implementation of ElementKind -----------------------------------
    //--------------------------------------------------------------------------

    public ElementKind getParentElement() {
        return null;//this is the root
    }

    /**
     * Iterates over the page header, the top-level sections and the page
     * footer.
     *
     * @return Enumeration over all top-level elements of this Template.
     */
    public Enumeration getChildren() {
        // Builds a new list on each call: header, then the root section's items rather than the
        // root itself, then footer; stock sections are not included.
        ElementList temp = new ElementList();
        if (pageHeader != null) {
            temp.add(pageHeader);
        }
        temp.addAll(rootSection.getItems());
        if (pageFooter != null) {
            temp.add(pageFooter);
        }
        return temp.elements();
    }

    public boolean isCompatibleWith(ElementKind kind) {
        // Has a side effect: when kind is the current header or footer, that part is released,
        // kept for restoring, and true is returned; any other element is checked by the root
        // section.
        if (kind == null) {
            return false;
        }
        if (pageHeader == kind) {
            releasePageHeader();
            return true;
        }
        if (pageFooter == kind) {
            releasePageFooter();
            return true;
        }
        return rootSection.isCompatibleWith(kind);
    }

    //--------------------------------------------------------------------------
    //----  implementation of Copyable -----------------------------------
    //--------------------------------------------------------------------------

    /**
     * This class is intentionally not clonable.
     */
    public Object clone() {
        return null;
    }

    /**
     * @return the parent node, may be null.
     */
    public Copyable getParentNode() {
        return parent;
    }

    /**
     * Set the parent for this element.
     *
     * @param parent - Copyable node which owns this one
     */
    public void setParentNode(Copyable parent) {
        this.parent = parent;
    }

    /**
     * @return this template
     */
    public SyrenixTemplate getTemplateRef() {
        return this;
    }

    public DocElementType getStyleSheet()
    {
        return pageDefinition.getBodyEnd();
    }

    /**
     * @return location of this template, followed by the locations of its
     *         parents
     */
    public String getTemplateName()
    {
        // Example: a template displayed as "/t/x.tpl" with no parent gives "at " plus
        // KIND_NAMES[0] plus ": /t/x.tpl"; each parent adds its own line below.
        StringBuffer buffer = new StringBuffer();
        StringUtil.appendFormat(
                buffer, "at %1%: %2%", KIND_NAMES[getKindId()], getOutputPath());
        if (parent != null) {
            buffer.append('\n');
            buffer.append(parent.getTemplateName());
        }
        return buffer.toString();
    }

    /**
     * @return this template
     */
    public Template getTemplate() {
        return this;
    }

    public Template getParent() {
        // Walks up through the parent's template recursively; without a parent this template is
        // the top.
        return (parent != null)
                ? parent.getTemplate().getParent()
                : this;
    }

    /**
     * Hierarchy reference level.
     * @return Current level of references.
     */
    public int getRefLevel() {
        return refLevel;
    }

    //--------------------------------------------------------------------------
    //----  implementation of interface ModelSource  ---------------------------
    //--------------------------------------------------------------------------

    public Object getValue(int code) {
        // Dispatches on bits 24 to 30 of the code: groups 1 to 4 and one code in group 13 are read
        // from the page definition's body start, and every other code falls through to the
        // properties.
        switch (code & 0x7f000000) {
            case 16777216:
                return pageDefinition.getBodyStartIndex();
            case 33554432:
                Object mapping = pageDefinition.getBodyStart().iteratorByType(code);
                // For the one code 34603009 in group 2, a missing body-start value falls back to a
                // property.
                if (mapping == null && code == 34603009) {
                    return pageDefinition.properties.getValue(219152385);
                }
                return mapping;
            case 50331648:
                return pageDefinition.getBodyStart();
            case 67108864:
                return pageDefinition.getBodyStart().iteratorByType(code);
            // In group 13 only code 219152386 is redirected, to body-start code 34668545; other
            // group 13 codes fall through to the properties.
            case 218103808:
                if (code == 219152386) {
                    return pageDefinition.getBodyStart().iteratorByType(34668545);
                }
        }
        return pageDefinition.properties.getValue(code);
    }

    public boolean hasValue(int code) {
        // Only groups 2 and 4 are checked on the body start; every other group is checked against
        // the properties.
        switch (code & 0x7f000000) {
            case 33554432:
            case 67108864:
                return pageDefinition.getBodyStart().hasValue(code);
            default:
                return pageDefinition.properties.hasValue(code);
        }
    }

    public boolean hasValueAt(int code) {
        // Same answer as hasValue.
        return hasValue(code);
    }

    public boolean hasValueFor(int code) {
        // Same answer as hasValue.
        return hasValue(code);
    }

    public ActionHandler getContextInfo() {
        // Context info is held by the page definition's properties.
        return pageDefinition.properties.getContextInfo();
    }

    public void setContextInfo(ActionHandler user) {
        pageDefinition.properties.setContextInfo(user);
    }

    //--------------------------------------------------------------------------
    //---- element factories ---------------------------------------------------
    //--------------------------------------------------------------------------

    /**
     * @return the object which creates the elements
     */
    public ModelSource getParentTemplate() {
        return parentTemplate;
    }

    /**
     * Each factory calls parentTemplate when it runs, so all element creation goes through the
     * ModelSource chosen here; the array length comes from TemplateElement.typeIndexes and must be
     * at least 17 for these assignments.
     */
    private void bindParent(ModelSource template) {
        parentTemplate = template;
        sectionFactories = new ElementSource[TemplateElement.typeIndexes.length];
        sectionFactories[0] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newModelElement();
                    }
                };
        sectionFactories[1] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newSectionBlock();
                    }
                };
        sectionFactories[2] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newForEach();
                    }
                };
        sectionFactories[3] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newScope();
                    }
                };
        sectionFactories[4] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newCallStockSection();
                    }
                };
        sectionFactories[5] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newCallTemplate();
                    }
                };
        sectionFactories[6] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newControlGroup();
                    }
                };
        sectionFactories[7] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newFontElement();
                    }
                };
        sectionFactories[8] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newVerticalSpacer();
                    }
                };
        // Slots 9 and 10 are filled out of order; each slot is independent, so the order has no
        // effect.
        sectionFactories[10] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newDataSource();
                    }
                };
        sectionFactories[9] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newLabelControl();
                    }
                };
        sectionFactories[11] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newDelimiterControl();
                    }
                };
        sectionFactories[12] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newImageControl();
                    }
                };
        sectionFactories[13] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newTemplateAwareElement();
                    }
                };
        sectionFactories[14] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newSsCallControl();
                    }
                };
        sectionFactories[15] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newTemplateCallControl();
                    }
                };
        sectionFactories[16] =
                new ElementSource() {
                    public TemplateElement get() {
                        return parentTemplate.newIncludeText();
                    }
                };
    }

    ElementSource sourceAt(int code) {
        // code indexes the factory array directly; an out-of-range code throws, and an unfilled
        // slot is null.
        return sectionFactories[code];
    }

    public TemplateElement getElement(int code) {
        // Creates a fresh element on each call through the chosen factory.
        return sectionFactories[code].get();
    }

    /**
     * Paragraph, template-aware and style-sheet elements receive this template in their
     * constructor; template parameters receive the manager.
     */
    public ParagraphElement newModelElement() {
        return new ParagraphElement(this);
    }
        
    public SectionBlock newSectionBlock() {
        return new SectionBlock();
    }

    public ForEachElement newForEach() {
        return new ForEachElement();
    }

    public ScopeElement newScope() {
        return new ScopeElement();
    }

    public CallStockSection newCallStockSection() {
        return new CallStockSection();
    }

    public CallTemplate newCallTemplate() {
        return new CallTemplate();
    }

    public CopyWrapper newNamedValueList(Copyable copyableParent) {
        return new CopyWrapper(copyableParent);
    }

    public ControlGroup newControlGroup() {
        return new ControlGroup();
    }

    public FontElement newFontElement() {
        return new FontElement();
    }

    public VerticalSpacer newVerticalSpacer() {
        return new VerticalSpacer();
    }

    public DataSourceElement newDataSource() {
        return new DataSourceElement();
    }

    public LabelControl newLabelControl() {
        return new LabelControl();
    }

    public DelimiterControl newDelimiterControl() {
        return new DelimiterControl();
    }

    public ImageControl newImageControl() {
         return new ImageControl();
     }

    public TemplateAwareElement newTemplateAwareElement() {
        return new TemplateAwareElement(this);
    }

    public SsCallControl newSsCallControl() {
        return new SsCallControl();
    }

    public TemplateCallControl newTemplateCallControl() {
        return new TemplateCallControl();
    }

    public IncludeTextControl newIncludeText() {
        return new IncludeTextControl();
    }

    public TemplateParameter newTemplateParameter() {
        return new TemplateParameter(sourceHandle);
    }

    public NamedValue newNamedValue() {
        return new NamedValue();
    }

    public HtmlTarget newHtmlTarget() {
        return new HtmlTarget();
    }

    public LinkElement newLink() {
        return new LinkElement();
    }

    public DocHyperlink newDocHyperlink() {
        return new DocHyperlink();
    }

    public UrlHyperlink newUrlHyperlink() {
        return new UrlHyperlink();
    }

    public FrameSet newFrameSet() {
        return new FrameSet();
    }

    public FrameElement newFrameElement() {
        return new FrameElement();
    }

    public StyleSheet newStyleSheet() {
        return new StyleSheet(this);
    }

    public Style newStyle() {
        return new Style();
    }

    //--------------------------------------------------------------------------
    //----  template properties
    //--------------------------------------------------------------------------

    /**
     * Sets the {@link #createdDate} to the current time, if it is assigned.
     */
    public void updateCreatedDate() {
        // Changes an existing date in place only; a null date stays null, and writeTemplate then
        // stamps one.
        if (createdDate != null) {
            createdDate.setTime(System.currentTimeMillis());
        }
    }

    public void setAppName(String name) {
        // Has no effect once search paths exist; the name is stored without quotes.
        if (searchPaths == null) {
            appName = StringUtil.unquote(name);
        }
    }

    public String getAppName() {
        // Never returns null; an unset name gives the empty string.
        return (appName != null) ? appName : StringUtil.EMPTY_STRING;
    }

    public void setAppBuild(String build) {
        // Ignored once search paths exist, like setAppName.
        if (searchPaths == null) {
            appBuild = StringUtil.unquote(build);
        }
    }

    public String getAppBuild() {
        return (appBuild != null) ? appBuild : StringUtil.EMPTY_STRING;
    }


    public void setAppLabel(String name) {
        // Ignored once search paths exist, like setAppName.
        if (searchPaths == null) {
            appLabel = StringUtil.unquote(name);
        }
    }

    public String getAppLabel() {
        return (appLabel != null) ? appLabel : StringUtil.EMPTY_STRING;
    }

    /**
     * Composes the title from the application name and build, or takes the
     * first search path.
     *
     * @return composed Title name
     */
    String composeTitle() {
        StringBuffer buffer = new StringBuffer();
        // Example: appName "Tool" and appBuild "2.5" give "Tool v2.5"; without appName the first
        // search path is used, and with neither the result is empty.
        if (appName != null) {
            buffer.append(appName);
            if (appBuild != null) {
                buffer.append(' ').append('v');
                buffer.append(appBuild);
            }
        }
        else if (searchPaths != null) {
            buffer.append(searchPaths[0]);
        }
        return buffer.toString();
    }

    /**
     * Composes the abbreviated Title name.
     *
     * @return a composed abbreviated Title name
     */
    String composeShortTitle() {
        StringBuffer b = new StringBuffer();
        if (appName != null) {
            b.append(appName);
            if (appBuild != null) {
                // Example: build "2.5.1" gives "Tool 2.x"; a build with no dot, or starting with
                // one, adds nothing after the name.
                int j = appBuild.indexOf('.');
                if (j > 0) {
                    // keep the build up to the first dot, followed by 'x'
                    b.append(' ').append(appBuild.substring(0, j + 1)).append(
                            'x');
                }
            }
        }
        else if (searchPaths != null) {
            b.append(searchPaths[0]);
        }
        return b.toString();
    }

    public String composeFullTitle() {
        // Returns null unless both name and build are set.
        return (appName != null && appBuild != null)
                ? StringUtil.format(strings[59], appName, appBuild)
                : null;
    }

    public String getBaseDirectory() {
        // URL-based templates report no base directory.
        return urlBased ? null : directory;
    }

    public boolean hasSearchPaths() {
        return searchPaths != null;
    }

    public String joinSearchPaths() {
        // Joins with ';', the separator parseBody splits on, so the text round-trips.
        return (searchPaths != null) ?
                StringUtil.join(searchPaths, ';') : StringUtil.EMPTY_STRING;
    }

    public String[ ] getSearchPaths() {
        return searchPaths;
    }

    public void addSearchPaths(String[ ] paths) {
        // The first call stores the caller's array itself; later calls append to a grown copy. In
        // both cases name, build and label are cleared, so titles then come from the first search
        // path.
        if (searchPaths == null) {
            searchPaths = paths;
        } else {
            int n = searchPaths.length;
            searchPaths = (String[]) ArrayUtil.growArray(searchPaths, n + paths.length);
            System.arraycopy(paths, 0, searchPaths, n, paths.length);
        }
        appName = appBuild = appLabel = null;
    }

    public int[ ] getSearchIndexes() {
        // Registers each path with the manager once and caches the indexes in path order;
        // searchPaths must be non-null, and the single-path branch gives the same result as the
        // loop.
        if (searchIndexes == null) {
            if (searchPaths.length == 1) {
                searchIndexes
                        = new int[ ]{sourceHandle.registerTemplate(searchPaths[0], this)};
            } else {
                int m = searchPaths.length;
                searchIndexes = new int[m];
                for (int i = 0; i < m; ++i) {
                    searchIndexes[i]
                            = sourceHandle.registerTemplate(searchPaths[i], this);
                }
            }
        }
        return searchIndexes;
    }



    /**
     * Resolves the output mode from the language code and the search paths.
     *
     * @see #describeStep
     */
    void resolveMode() {
        // Everything starts at 0, and only a verified signature lets the output mode change;
        // sourceCount is read from the manager on every call.
        errorCount = 0;
        outputMode = 0;
        sourceCount = sourceHandle.getDefaultSettingValue();
        if (hashVerified) {
            // modeCode is the normalized code of the language string; 1 and 2 set flagMode, 3 sets
            // singleMode.
            int i = ArrayUtil.codeOf(language);
            modeCode = ArrayUtil.normalizeCode(i);
            boolean flagMode = false, singleMode = false;
            switch (modeCode) {
                case 1:
                case 2:
                    flagMode = true;
                    break;
                case 3:
                    singleMode = true;
                    break;
            }
            this.singleMode = singleMode;
            this.flagMode = flagMode;
            // Without search paths: codes 1 to 3 give 0, code 4 gives 2 unless the manager's
            // default setting is 0, code 5 gives 2, and any other code keeps 0.
            if (searchPaths == null) {
                switch (modeCode) {
                    case 1:
                    case 2:
                    case 3:
                        outputMode = 0;
                        break;
                    case 4:
                        outputMode = sourceCount == 0
                                ? 0
                                : 2;
                        break;
                    case 5:
                        outputMode = 2;
                        break;
                }
            }
            else {
                int[] indexes = this.getSearchIndexes();
                int j;
                // One path: minIndex is its setting type. Several paths: minIndex starts at 0 and
                // only a negative type lowers it, so types 3 and 5 give 0 and types 3 and -1 give
                // -1. Paths with type 0 or below are counted in errorCount.
                if (indexes.length == 1) {
                    minIndex = sourceHandle.getSettingType(indexes[0]);
                    if (minIndex <= 0) {
                        ++errorCount;
                    }
                }
                else {
                    minIndex = 0;
                    for (int mod = 0; mod < indexes.length; ++mod) {
                        j = sourceHandle.getSettingType(indexes[mod]);
                        if (j < minIndex) {
                            minIndex = j;
                        }
                        if (j <= 0) {
                            ++errorCount;
                        }
                    }
                }
                // With paths, code 4 maps minIndex 0 to 0, 1 to 3 and 2 to 5 to 2; code 5 does the
                // same except that minIndex 0 gives 1, or 0 when strictFlag is 1. Other minIndex
                // values match no case and leave 0.
                switch (modeCode) {
                    case 1:
                    case 2:
                    case 3:
                        outputMode = 0;
                        break;
                    case 4:
                        switch (minIndex) {
                            case 0:
                                outputMode = 0;
                                break;
                            case 1:
                                outputMode = 3;
                                break;
                            case 5:
                            case 4:
                            case 3:
                            case 2:
                                outputMode = 2;
                        }
                        break;
                    case 5:
                        switch (minIndex) {
                            case 0:
                                outputMode = strictFlag == 1
                                        ? 0
                                        : 1;
                                break;
                            case 1:
                                outputMode = 3;
                                break;
                            case 5:
                            case 4:
                            case 3:
                            case 2:
                                outputMode = 2;
                        }
                        break;
                }
            }
        }

        // The result reaches frameSettings on every call, also when it stayed 0.
        pageDefinition.frameSettings.setOutputMode(outputMode);
    }

    /**
     * @return the resolved output mode
     */
    public int getOutputMode() {
        return outputMode;
    }

    String describeMode() {
        String templateNo;
        // An unverified signature gives strings[24]; otherwise the label depends on errorCount
        // being 0, 1 or more. In mode 0 a strict template prefixes strings[29], and otherwise
        // singleMode, checked first, or flagMode replaces the label.
        if (!hashVerified) {
            templateNo = strings[24];
        }
        else {
            switch (errorCount) {
                case 0:
                    templateNo = strings[30];
                    break;
                case 1:
                    templateNo = strings[27];
                    break;
                default:
                    templateNo = strings[28];
                    break;
            }
            if (outputMode == 0) {
                if (strictFlag == 1) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(strings[29]);
                    buffer.append(' ');
                    buffer.append(templateNo);
                    templateNo = buffer.toString();
                }
                else if (singleMode) {
                    templateNo = strings[26];
                }
                else if (flagMode) {
                    templateNo = strings[25];
                }
            }
        }
        return templateNo;
    }

    /**
     * Composes the terminator text for the output mode.
     *
     * @param insertingOwner the other template, may be null
     * @param negative whether the text is appended with '!' and quoted
     * @return a text string
     */
    String describeTerminator(SyrenixTemplate insertingOwner, boolean negative) {
        StringBuffer buffer = new StringBuffer();
        // Mode 0 uses strings[32]; mode 1 uses strings[33] unless another template is given whose
        // mode is not 1, which gives strings[32]; other modes add nothing before the optional '!'.
        switch (outputMode) {
            case 0:
                buffer.append(strings[32]);
                break;
            case 1:
                if (insertingOwner != null && insertingOwner.outputMode != 1) {
                    buffer.append(strings[32]);
                }
                else {
                    buffer.append(strings[33]);
                }
                break;
        }
        if (negative) {
            buffer.append('!');
        }
        // With negative set the text ends in '!' and is wrapped with strings[18].
        return quoteIf(buffer.toString(), negative);
    }

    /**
     * Composes the description of the output mode.
     *
     * @param useOtherAsTerminator - the other template, may be null
     * @param negative             - whether the parts are quoted
     * @return a text string
     */
    String describeStep(SyrenixTemplate useOtherAsTerminator, boolean negative) {
        StringBuffer b = new StringBuffer();
        // Builds newline-separated lines for modes 0 and 1; modes 2 and 3 give an empty string.
        switch (outputMode) {
            case 0:
                // A short three-line text is used when the signature failed or single or flag mode
                // applies.
                if (singleMode || flagMode || !hashVerified) {
                    if (!hashVerified) {
                        b.append(strings[34]);
                    }
                    else {
                        StringUtil.appendFormat(b,
                                strings[39], quote(author, negative), quote(language, negative));
                    }
                    b.append('\n');
                    b.append(quoteIf(StringUtil.formatMessage(
                            strings[41],
                            ArrayUtil.getSystemName()), negative));
                    b.append('\n');
                    b.append(strings[42]);
                }
                else {
                    // No search paths: author and language, the system name, the manager's default
                    // setting string, then the manager's default message.
                    if ( searchPaths == null) {
                        StringUtil.appendFormat(
                                b, strings[39],
                                quote(author, negative), quote(language, negative));
                        b.append('\n');
                        StringUtil.appendFormat(b, strings[43], ArrayUtil.getSystemName());
                        b.append('\n');
                        b.append(quoteIf(
                                StringUtil.formatMessage(
                                        strings[47],
                                        quote(sourceHandle.getDefaultString(
                                                1567343815), negative)),
                                negative));
                        b.append('\n');
                        sourceHandle.appendDefaultMessage(b, negative);
                    }
                    else if (searchPaths.length == 1 && !flagMode){
                        if (strictFlag == 1) {
                            StringUtil.appendFormat(
                                    b, strings[35], quote(searchPaths[0], negative));
                            b.append('\n');
                        }
                        else {
                            StringUtil.appendFormat(
                                    b, strings[36], quote(searchPaths[0], negative));
                            b.append('\n');
                            StringUtil.appendFormat(
                                    b, strings[40], quote(author, negative),
                                    quote(language, negative));
                            b.append('\n');
                        }
                        StringUtil.appendFormat(
                                b, strings[44], ArrayUtil.getSystemName(),
                                quote(composeShortTitle(), negative));
                        b.append('\n');
                        b.append(quoteIf(
                                StringUtil.formatMessage(
                                        strings[47],
                                        quote(sourceHandle.getSettingString(
                                                searchIndexes[0], 1567343815), negative)),
                                negative));
                        b.append('\n');
                        sourceHandle.appendMessage(b, searchPaths[0], negative);
                    }
                    else {
                        // Several paths, or one path in flag mode: all paths are named joined by
                        // ';', with strings[37] when there are several.
                        if (strictFlag == 1) {
                            StringUtil.appendFormat(
                                    b, strings[35],
                                    quote(joinSearchPaths(), negative));
                            b.append('\n');
                        }
                        else {
                            String fmt = (searchPaths.length == 1) ?
                                    strings[36] : strings[37];
                            StringUtil.appendFormat(
                                    b, fmt, quote(joinSearchPaths(), negative));
                            b.append('\n');
                            StringUtil.appendFormat(
                                    b, strings[40], quote(author, negative),
                                    quote(language, negative));
                            b.append('\n');
                        }
                        StringUtil.appendFormat(
                                b, strings[45], ArrayUtil.getSystemName());
                        // groups collects one entry per source, numbered from 1: in flag mode the
                        // manager's default setting comes first, then each search path, so flag
                        // mode with two paths numbers entries 1 to 3.
                        StringBuffer groups = new StringBuffer();
                        int n = 0;
                        if (flagMode) {
                            StringBuffer ib = new StringBuffer();
                            StringUtil.appendFormat(
                                    ib, strings[46], ArrayUtil.getSystemName());
                            ib.append(' ');
                            String label = quote(
                                    sourceHandle.getDefaultString(
                                            1567343815),
                                    negative);
                            // A default setting value of 0 adds the setting string and the
                            // manager's detailed message; any other value adds only the label
                            // through strings[48].
                            if (sourceHandle.getDefaultSettingValue() == 0) {
                                ib.append(
                                        quoteIf(
                                                StringUtil.formatMessage(strings[47], label),
                                                negative));
                                ib.append('\n');
                                sourceHandle.appendDefaultMessage(ib, negative);
                            }
                            else {
                                StringUtil.appendFormat(ib, strings[48], label);
                            }
                            ++n;
                            // Negative output wraps each entry with strings[22] and the whole list
                            // with strings[21]; otherwise entries are numbered with strings[23] on
                            // their own lines.
                            if (negative) {
                                StringUtil.appendFormat(groups, strings[22], ib.toString());
                            }
                            else {
                                groups.append('\n');
                                StringUtil.appendFormat(
                                        groups, strings[23],
                                        String.valueOf(n), ib.toString());
                            }
                        }
                        for (int i = 0; i < searchPaths.length; ++i) {
                            StringBuffer ib = new StringBuffer();
                            StringUtil.appendFormat(
                                    ib, strings[46],
                                    quote(searchPaths[i], negative));
                            ib.append(' ');
                            String label = quote(
                                    sourceHandle.getSettingString(
                                            this.searchIndexes[i],
                                            1567343815),
                                    negative);
                            // A path whose setting type is 0 gets the setting string and its
                            // detailed message; any other type gets only the label.
                            if (sourceHandle.getSettingType(searchIndexes[i]) == 0) {
                                ib.append(
                                        quoteIf(
                                                StringUtil.formatMessage(strings[47], label),
                                                negative));
                                ib.append('\n');
                                sourceHandle.appendMessage(
                                        ib, searchPaths[i], negative);
                            }
                            else {
                                StringUtil.appendFormat(ib, strings[48], label);
                            }
                            ++n;
                            if (negative) {
                                StringUtil.appendFormat(groups, strings[22], ib.toString());
                            }
                            else {
                                groups.append('\n');
                                StringUtil.appendFormat(
                                        groups, strings[23],
                                        String.valueOf(n), ib.toString());
                            }
                        }
                        if (negative) {
                            StringUtil.appendFormat(b, strings[21], groups.toString());
                        }
                        else {
                            b.append(groups.toString());
                        }
                    }
                }
                break;
            // Mode 1 is set only on the search path branch of resolveMode, so searchPaths[0] and
            // searchIndexes[0] exist here.
            case 1:
                StringUtil.appendFormat(
                        b, strings[38], quote(composeTitle(), negative));
                b.append('\n');
                String label = quote(
                        sourceHandle.getSettingString(
                                searchIndexes[0], 1567343815),
                        negative);
                // If another template is given and it is not in mode 1, one line with label and
                // short title follows; otherwise the longer three-line text.
                if (useOtherAsTerminator != null && useOtherAsTerminator.outputMode != 1) {
                    StringUtil.appendFormat(
                            b, strings[52], label,
                            quote(composeShortTitle(), negative));
                    b.append('\n');
                }
                else {
                    StringUtil.appendFormat(b, strings[49], label);
                    b.append('\n');
                    b.append(strings[50]);
                    b.append('\n');
                    b.append(
                            quoteIf(
                                    StringUtil.formatMessage(
                                            strings[51],
                                            quote(composeShortTitle(), negative)),
                                    negative));
                    b.append('\n');
                }
                sourceHandle.appendMessage(b, searchPaths[0], negative);
                break;
            default:
                break;
        }
        return b.toString();
    }

    /**
     * Composes a multi-line description.
     *
     * @param treeRoot - the other template, may be null
     * @return the composed description
     */
    public String describe(SyrenixTemplate treeRoot) {
        // strings[17] receives four arguments in order: mode label, terminator, display path and
        // step text; the other template affects only terminator and step.
        return StringUtil.formatWithArgs(
                strings[17],
                new String[ ] {
                        describeMode(), describeTerminator(treeRoot, false),
                        getOutputPath(), describeStep(treeRoot, false)});
    }

    /**
     * Quotes the specified text if required.
     *
     * @param text - text to be quoted
     * @param negative     - whether to quote
     * @return the quoted text, or the same text
     */
    private static String quoteIf(String text, boolean negative) {
        // Only negative output is wrapped, with strings[18].
        if (negative) {
            return StringUtil.formatMessage(strings[18], text);
         }
        else {
            return text;
        }
    }

    /**
     * Quotes the specified text, with a format depending on the flag.
     *
     * @param text - text to be quoted
     * @return the quoted text.
     */
    static String quote(String text, boolean negative) {
        // Always formats the text, with strings[19] when negative and strings[20] otherwise.
        return StringUtil.formatMessage(strings[negative ? 19 : 20], text);
    }

    //--------------------------------------------------------------------------
    //----  Template Signatures  -----------------------------------------------
    //--------------------------------------------------------------------------

    private void initHashing(int version){
        try {
            // Versions below 266 use the single raw-line digest; 266 and later use header and body
            // digests. If the algorithm is unavailable no flag is set, so parseBody rejects the
            // file and writeTemplate writes no signature.
            if (version < 266) {
                hashPrimary = new DigestAccumulator();
                primaryHashing = true;
            } else {
                hashHeader = new DigestAccumulator();
                hashBody = new DigestAccumulator();
                dualHashing = true;
            }
        } catch (NoSuchAlgorithmException e) {
            /* IGNORE ME */
        }
    }

    private void resetHashing() {
        // Drops all digests and both results; parseBody calls it only when no signature consumed
        // the digests.
        hashPrimary = null;
        hashHeader = null;
        hashBody = null;
        primaryHashing = false;
        dualHashing = false;
        hashMatched = hashVerified = false;
    }

    /**
     * Returns the single digest, or the header digest followed by the body digest, as hex; hashing
     * ends here, so later hashString calls are ignored.
     */
    private String finishHashing() {
        byte[] val;
        if (primaryHashing) {
            val = hashPrimary.finish();
            hashPrimary = null;
            primaryHashing = false;
        } else {
            byte[] header = hashHeader.finish();
            byte[] body = hashBody.finish();
            hashHeader = null;
            hashBody = null;
            final int headerLength = header.length;
            final int bodyLength = body.length;
            val = new byte[headerLength + bodyLength];
            System.arraycopy(header, 0, val, 0, headerLength);
            System.arraycopy(body, 0, val, headerLength, bodyLength);
            dualHashing = false;
        }
        return ArrayUtil.bytesToHex(val);
    }

    // Compares the stored signature with the computed digests.
    private void verifyHash(ElementReader reader) throws TemplateException, IOException {
        // Single digest: both flags become true only when the stored hex text equals the computed
        // one exactly.
        hashMatched = hashVerified = false;
        if (primaryHashing) {
            String hash = ArrayUtil.bytesToHex(hashPrimary.finish());
            hashPrimary = null;
            primaryHashing = false;
            hashMatched = hashVerified = hash.equals(reader.readString());
        } else {
            // Dual hashing stops here, so strings hashed after the signature are ignored.
            dualHashing = false;
            byte[] headerHash = hashHeader.finish(), bodyHash = hashBody.finish();
            hashHeader = null;
            hashBody = null;
            final int headerLength = headerHash.length, bodyLength = bodyHash.length;
            byte[] test = null;
            int index;
            // If hexToBytes throws NumberFormatException, it is caught below and both flags stay
            // false.
            try {
                // Example with header and body digests of n bytes each: n stored bytes equal to
                // the header give hashMatched true and hashVerified false; 2n bytes with both
                // parts equal give both true. Fewer than n bytes leave both false.
                test = ArrayUtil.hexToBytes(reader.readString());
                final int testLength = test.length;
                comparing:
                {
                    if (testLength >= headerLength) {
                        hashMatched = true;
                        index = headerLength;
                        // Compares from the last header byte down to the first.
                        for (; --index >= 0;) {
                            if (test[index] != headerHash[index]) {
                                hashMatched = false;
                                break comparing;
                            }
                        }
                    }
                }
                if (hashMatched &&
                        testLength == headerLength + bodyLength) {
                    hashVerified = true;
                    index = bodyLength;
                    // i walks back from the end of the stored bytes while index walks back through
                    // the body digest, so the body must fill exactly the tail.
                    for (int i = testLength; --index >= 0;) {
                        if (test[--i] != bodyHash[index]) {
                            hashVerified = false;
                            break;
                        }
                    }
                }
            } catch (NumberFormatException e) {
                /* IGNORE ME, gracefully quit */
            }
        }
    }

    /**
     * Adds a string to the header digest while dual hashing is active.
     * @param text - the string to add
     **/
    void hashString(String text) {
        // Has no effect unless dual hashing is active, so calls during old-version loads or after
        // the signature change nothing.
        if (dualHashing) {
            hashHeader.updateString(text);
        }
    }

    /**
     * Same rule as hashString, feeding the body digest instead.
     */
    void hashBodyString(String text) {
        if (dualHashing) {
            hashBody.updateString(text);
        }
    }

    public boolean isHashVerified() {
        // True only when the whole signature matched, not just its header part.
        return hashVerified;
    }

    /**
     * Reader which feeds the raw lines to the primary digest and decodes
     * unicode escapes.
     */
    private final class UnicodeEscapeReader extends InputStreamReader {

        /**
         * Holds the current line for the single digest, each character stored as its low 8 bits;
         * doubled when full.
         */
        private byte[] buffer = new byte[2048];

        private int bufferLength = 0;

        private char[] pendingChars = new char[8];

        private int pendingCount = 0;

        private int pendingPos = 0;

        /**
         * InputStreamReader without a charset decodes with the platform default, so the
         * characters, and the raw-line digest, depend on it.
         */
        public UnicodeEscapeReader(InputStream in) {
            super(in);
        }

        private int readRaw() throws IOException {
            int ch = super.read();
            switch (ch) {
                // Carriage returns are neither buffered nor hashed, so CRLF and LF files give the
                // same digest.
                case '\r':
                    break;
                // A line feed closes the line: its bytes enter the single digest only under
                // primaryHashing, and the buffer restarts either way.
                case '\n':
                    if (primaryHashing) {
                        hashPrimary.updateBytes(buffer, bufferLength);
                    }
                    bufferLength = 0;
                    break;
                default:
                    if (buffer.length == bufferLength) {
                        buffer = ArrayUtil.growByteArray(buffer, bufferLength << 1);
                    }
                    buffer[bufferLength++] = (byte) ch;
                    break;
            }
            return ch;
        }

        private int nextPending() {
            // Returns queued characters in order and empties the queue once the last one is taken.
            char ch = pendingChars[pendingPos++];
            if (pendingPos == pendingCount) {
                pendingCount = pendingPos = 0;
            }
            return ch;
        }

        public int read() throws IOException {
            // Characters left from an incomplete escape are returned before new input is read.
            if (pendingCount > 0) {
                return nextPending();
            }
            int ch = readRaw();
            if (ch == '\\') {
                pendingChars[pendingCount++] = (char) ch;
                if ((ch = readRaw()) >= 0) {
                    pendingChars[pendingCount++] = (char) ch;
                    if (ch == 'u') {
                        int code = 0;
                        for (int i = 4; --i >= 0; ) {
                            if ((ch = readRaw()) < 0) {
                                return nextPending();
                            }
                            pendingChars[pendingCount++] = (char) ch;
                            ch = Character.digit((char) ch, 16);
                            if (ch < 0) {
                                return nextPending();
                            }
                            code = (code << 4) | ch;
                        }
                        // A complete escape discards the queued raw characters.
                        pendingCount = 0;
                        return code;
                    }
                }
                return nextPending();
            }
            return ch;
        }
    }

    /**
     * Accumulates data into a message digest, mixing in salt values.
     */
    private static final class DigestAccumulator {

        /**
         * Eleven entries; each update picks one from counter modulo the array length.
         */
        private static final int[] SALTS = new int[] {
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0
        };

        /**
         * Algorithm named by strings[15]; the constructor throws NoSuchAlgorithmException when it
         * is unavailable.
         */
        private MessageDigest digest;

        /**
         * Collects input before it reaches the digest, always leaving room for the four salt bytes
         * appended after each update.
         */
        private byte[] buffer = new byte[2048];

        private int bufferLength = 0;

        /**
         * Advances on every update by one plus a value taken from the input, which chooses the
         * next salt.
         */
        private int counter = 0;

        DigestAccumulator() throws NoSuchAlgorithmException {
            digest = MessageDigest.getInstance(strings[15]);
        }

        void updateBytes(byte[] in, int len) {
            // If the data plus four salt bytes do not fit, the buffer is flushed first; data too
            // large even for the empty buffer goes straight to the digest, otherwise it starts the
            // new buffer.
            if (bufferLength + len + 4 > buffer.length) {
                digest.update(buffer, 0, bufferLength);
                if (len + 4 > buffer.length) {
                    digest.update(in, 0, len);
                    bufferLength = 0;
                } else {
                    System.arraycopy(in, 0, buffer, 0, len);
                    bufferLength = len;
                }
            } else {
                System.arraycopy(in, 0, buffer, bufferLength, len);
                bufferLength += len;
            }
            ++counter;
            // Example: counter 0 and a 10-byte line become 1, then add the signed byte in[1 % 10];
            // an empty line adds nothing.
            if (len > 0) {
                // Masking with Integer.MAX_VALUE keeps the remainder non-negative even after
                // counter becomes negative.
                counter += in[(counter & Integer.MAX_VALUE) % len];
            }
            int saltIndex = (counter & Integer.MAX_VALUE) % SALTS.length;
            int salt = SALTS[saltIndex];
            // The chosen salt is appended big-endian as four bytes.
            buffer[bufferLength++] = (byte) ((salt >> 24) & 0xFF);
            buffer[bufferLength++] = (byte) ((salt >> 16) & 0xFF);
            buffer[bufferLength++] = (byte) ((salt >> 8) & 0xFF);
            buffer[bufferLength++] = (byte) (salt & 0xFF);
        }

        void updateString(String text) {
            final int n = text.length();
            // Each char is written as two bytes, high first, so len counts bytes.
            int len = n << 1;
            for (int i = 0; ; ) {
                // Fast path when all bytes plus the salt fit strictly below the capacity.
                if (bufferLength + len + 4 < buffer.length) {
                    while (i < n) {
                        final char ch = text.charAt(i++);
                        buffer[bufferLength++] = (byte) ((ch >> 8) & 0xFF);
                        buffer[bufferLength++] = (byte) (ch & 0xFF);
                    }
                    ++counter;
                    if (n > 0) {
                        // Mixes one character of the text into counter, indexed the same way as in
                        // updateBytes.
                        counter += text.charAt((counter & Integer.MAX_VALUE) % n);
                    }
                    int saltIndex = (counter & Integer.MAX_VALUE) % SALTS.length;
                    int salt = SALTS[saltIndex];
                    buffer[bufferLength++] = (byte) ((salt >> 24) & 0xFF);
                    buffer[bufferLength++] = (byte) ((salt >> 16) & 0xFF);
                    buffer[bufferLength++] = (byte) ((salt >> 8) & 0xFF);
                    buffer[bufferLength++] = (byte) (salt & 0xFF);
                    return;
                }
                // Otherwise fill the free space with whole chars, flush and retry with the rest.
                // Example: capacity 2048, 2040 used and a 10-char text: 4 chars fit, then after
                // the flush the remaining 12 bytes take the fast path.
                int k = Math.min(buffer.length - bufferLength, len) >> 1;
                while (--k >= 0) {
                    final char ch = text.charAt(i++);
                    buffer[bufferLength++] = (byte) ((ch >> 8) & 0xFF);
                    buffer[bufferLength++] = (byte) (ch & 0xFF);
                    len -= 2;
                }
                digest.update(buffer, 0, bufferLength);
                bufferLength = 0;
            }
        }

        byte[] finish() {
            // Flushes what is left; MessageDigest.digest also resets the digest for reuse.
            if (bufferLength > 0) {
                digest.update(buffer, 0, bufferLength);
            }
            return digest.digest();
        }
    }

}
