/*
 * Holds the page-level part of a template: root element type, description, init, finish and title
 * expressions, layout properties, a style sheet, frame settings, a frameset file, a header/footer
 * frame set and HTML targets. The constructor wires these to the owning SyrenixTemplate and sets
 * defaults from its sort info and style sheet. readField parses one field per numeric id from an
 * ElementReader, and writeBody writes them back in a layout chosen by the template version. The
 * nested PageProperties supplies computed defaults for paper size, orientation and margins through
 * resolveFloat.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.dsm.UnionType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.Option;
import com.syrenix.util.attr.PropertyHolder;

import java.io.IOException;

/**
   Defines the layout, style and contents of a page.
 */
public final class PageDefinition implements RangeSource {
    private SyrenixTemplate template;

    /** Name of the DSM, used to verify the DSM model. */
    public String modelTypeName = StringUtils.EMPTY;

    /**
     * Cached root type; null until set, read, or first found by getRootEts.
     */
    private DocElementType rootEts = null;

    public String description = StringUtils.EMPTY;

    public String initExpr = StringUtils.EMPTY;
    public String finishExpr = StringUtils.EMPTY;
    public String titleExpr = StringUtils.EMPTY;

    /** Layout properties: mainly page-size and margins */
    public SectionProperties properties;

    /** The style sheet of the page */
    private StyleSheet body;

    /** Frame settings */
    TemplateParams frameSettings;

    /** Frameset file path */
    public String framesetFile = StringUtils.EMPTY;


    private FrameSet headerFooter = null;
    /** HTML target elements read with the page definition */
    private SortableVector elements = null;

    /**
     * Properties and body must exist before initDefaults, which writes into properties using the
     * body's float mode. The body starts as the parent template's style sheet object itself, while
     * setBody stores a clone.
     */
    PageDefinition(SyrenixTemplate parent) {
        this.template = parent;
        this.properties = new PageProperties(parent);
        this.body = parent.getParentTemplate().getStyleSheet();
        this.frameSettings = new TemplateParams(parent);
        initDefaults();
    }

    private void initDefaults() {
        // The root index property 218103809 starts at the sort info's unit, and 220266497 at the
        // style sheet's float mode.
        setRootIndex(template.getSortInfo().getUnit());
        properties.setValue(220266497, body.getFloatMode());
    }

    public int getRootIndex() {
        return properties.getInt(218103809);
    }

    void setRootIndex(int value) {
        properties.setInt(218103809, value);
    }

    /**
     * PageProperties answers hasProperty and getProperty for 218103810 from the template's sort
     * info value.
     */
    public int getSecondIndex() {
        return properties.getInt(218103810);
    }
    /**
      Returns the default page size or margin for a property id,
      or null for any other id. The values are computed in new instances.
     
     @param id The property id
     @param mode Index of the page format
     @param prefer 1 swaps width/height and the margins
     @param ic Supplies the measurement units
     */
    public static Object resolveFloat(int id, int mode, int prefer,
        MeasureUnit ic) {
        // A new Size and Margins are filled on each call and one component is boxed into a new
        // Float.
        Size float_size = new Size();
        Margins float_margins = new Margins();
        // Unit 1 reads the inch tables, 2 the millimetre tables, 3 the twips tables and any other
        // value the point tables; mode indexes those tables. The margins are the same in each
        // unit: left and right 0.79 in, 20 mm, 1137.6 twips or 56.9 pt, top and bottom 0.59 in, 15
        // mm, 849.6 twips or 42.5 pt.
        switch (ic.getUnit()) {
            case 1:
                float_size.width = FormatConstants.PAPER_WIDTH_INCH[mode];
                float_size.height = FormatConstants.PAPER_HEIGHT_INCH[mode];
                float_margins.left = 0.79F;
                float_margins.right = 0.79F;
                float_margins.top = 0.59F;
                float_margins.bottom = 0.59F;
                break;
            case 2:
                float_size.width = FormatConstants.PAPER_WIDTH_MM[mode];
                float_size.height = FormatConstants.PAPER_HEIGHT_MM[mode];
                float_margins.left = 20.0F;
                float_margins.right = 20.0F;
                float_margins.top = 15.0F;
                float_margins.bottom = 15.0F;
                break;
            case 3:
                float_size.width = FormatConstants.PAPER_WIDTH_TWIPS[mode];
                float_size.height = FormatConstants.PAPER_HEIGHT_TWIPS[mode];
                float_margins.left = 1137.6F;
                float_margins.right = 1137.6F;
                float_margins.top = 849.6F;
                float_margins.bottom = 849.6F;
                break;
            default:
                float_size.width = FormatConstants.PAPER_WIDTH_PT[mode];
                float_size.height = FormatConstants.PAPER_HEIGHT_PT[mode];
                float_margins.left = 56.9F;
                float_margins.right = 56.9F;
                float_margins.top = 42.5F;
                float_margins.bottom = 42.5F;
                break;
        }
        // Only prefer 1 swaps; with the default prefer 0 the table values are used as they are.
        if (prefer == 1) {
            float_size.swap();
            float_margins.swap();
        }
        // The id picks width, height or one margin; any other id gives null, which
        // PageProperties.getAttribute treats as a fallback to its superclass.
        switch (id) {
            case 221249538:
                return new Float(float_size.width);
            case 221249539:
                return new Float(float_size.height);
            case 222363649:
                return new Float(float_margins.top);
            case 222363650:
                return new Float(float_margins.bottom);
            case 222363651:
                return new Float(float_margins.left);
            case 222363652:
                return new Float(float_margins.right);
            default:
                return null;
        }
    }

    /**
     * Tries the data source's root type only once the template is ready, else its default type. A
     * non-null result is cached until setRootEts replaces it; a null result is looked up again on
     * the next call.
     */
    public DocElementType getRootEts() {
        if (rootEts == null) {
            if (template.isReady())
                rootEts = template.getDataSource().getRootType();
            if (rootEts == null)
                rootEts = template.getDataSource().getDefaultType();
        }
        return rootEts;
    }

    public void setRootEts(DocElementType ets) {
        this.rootEts = ets;
    }

    public TemplateParams getFrameSettings() {
        return this.frameSettings;
    }

    public void setFrameSettings(TemplateParams props) {
        this.frameSettings = (TemplateParams) props.clone();
    }

    public FrameSet getHeaderFooter() {
        return headerFooter;
    }

    public void setHeaderFooter(FrameSet h) {
        headerFooter = h;
    }

    /**
     * The start model is always empty and setStartModel ignores its argument; HTML targets live
     * only in the end model.
     */
    public SortableVector getStartModel() {
        return SortableVector.EMPTY;
    }

    public void setStartModel(SortableVector obj) {
    }

    public SortableVector getEndModel() {
        return elements != null ? elements : SortableVector.EMPTY;
    }

    public void setEndModel(SortableVector obj) {
        // An empty list is stored as null, so getEndModel returns SortableVector.EMPTY and no targets
        // are written.
        elements = obj.isEmpty() ? null : obj;
    }

    /**
     * Returns the field directly, without the lookup in getRootEts, so it can be null.
     */
    public DocElementType getTarget() {
        return this.rootEts;
    }

    public String getTemplateName() {
        return this.template.getTemplateName();
    }

    public Template getTemplate() {
        return this.template;
    }

    public StyleSheet getBody() {
        return this.body;
    }

    /**
     * Listeners get event 1 with the new clone before its styles are renumbered.
     */
    public void setBody(StyleSheet s) {
        this.body = (StyleSheet) s.clone();
        template.notifyListener(1, body);
        this.body.renumberStyles();
    }
    public Style getBodyStart() {
        return body.getNormalStyle();
    }

    public Style getBodyEnd() {
        return body.getDefaultCharStyle();
    }

    public SectionProperties getProperties() {
        return this.properties;
    }

    public Margins getFloatProperties() {
        return Margins.from((PropertyHolder) properties, FormatConstants.DOC_PAGE_MARGIN_IDS);
    }

    public Size getSize() {
        return Size.from((PropertyHolder) properties, FormatConstants.DOC_PAPER_SIZE_IDS);
    }
    //-------------------------------------------------------------------
    void validate()
        throws SyreNixException {
        // The header/footer set is validated first when present, then the style sheet accepts the
        // template; either may throw SyreNixException.
        if (headerFooter != null)
            headerFooter.validate();
        body.accept(template);
    }

    void dispatchEvent(int eventId, Object[] event) {
        // Properties receive the event before the style sheet.
        properties.applyAction(eventId, event);
        body.dispatch(eventId, event);
    }

    boolean readField(int fieldId, ElementReader par)
        throws DSMException, TemplateException, IOException {
        // Returns true for each handled id and false for any other, so the caller can offer the
        // field elsewhere.
        switch (fieldId) {
            // The single-type and type-list ids both set rootEts; a null read keeps the current
            // value.
            case 2098114860:
                DocElementType rootET = par.readSingleType();
                if (rootET != null)
                    rootEts = rootET;
                return true;
            case 617051303:
                DocElementType rootETs = par.readTypeList();
                if (rootETs != null)
                    rootEts = rootETs;
                return true;
            case 64936929:
                description = par.readText();
                return true;
            case -576252257:
                this.modelTypeName = par.readText();
                // With a loaded data source the stored name must equal its source name, else
                // parsing fails; with none yet, ensureDsm is called instead.
                ElementTypeRegistry dsm = template.getDataSource();
                if (dsm != null) {
                    if (!dsm.getSourceName().equals(modelTypeName)) {
                        throw new TemplateException(
                            "Incompatible ModelType: " + dsm.getSourcePath()
                        );
                    }
                } else
                    template.ensureDsm();
                return true;
            case 332174304:
                body.readStyles(par);
                return true;
            case 69741:
                // The float mode set in initDefaults is cleared before reading, so it stays null
                // unless the stored properties set it.
                properties.setValue(220266497, null);
                par.readProperties(properties);
                return true;
            case -965087295:
                // Each HTML target field appends one parsed target; the list is created on first
                // use.
                HtmlTarget html = par.getFactory().createHtmlTarget();
                html.parse(par);
                if (elements == null)
                    elements = new SortableVector();
                elements.add(html);
                return true;
            case -1736919100:
                initExpr = par.readText();
                return true;
            case -764981727:
                finishExpr = par.readText();
                return true;
            case -1259150436:
                titleExpr = par.readText();
                return true;
            case 1507923183:
                frameSettings.readFrom(par);
                return true;
            case 1914131366:
                framesetFile = par.readPath();
                return true;
            case 131763789:
                // A second header/footer field replaces the first.
                headerFooter = par.getFactory().createFrameSet();
                headerFooter.parse(par);
                return true;
        }
        return false;
    }
    //--------------------------------------------------------------
    void writeBody(ConfigWriter writer) {
        // getRootEts is used so the lazy lookup runs; a union type writes all its global names as
        // ROOT_ETS, any other type a single ROOT_ET.
        DocElementType t = getRootEts();
        if (t.isUnion()) {
            writer.writeExprListAttr(
                ((UnionType) t).globalNamesEnumeration(),
                "ROOT_ETS"
            );
        } else {
            writer.writeStringAttr(
                t.getGlobalName(),
                "ROOT_ET");
        }
        // The description is written when non-empty, even if only spaces, while the three
        // expressions need non-blank text.
        if (description.length() > 0)
            writer.writeRefAttr(description, "DESCR");
        if (StringUtils.isNotBlank(initExpr))
            writer.writeRefAttr(initExpr, "INIT_EXPR");
        if (StringUtils.isNotBlank(finishExpr))
            writer.writeRefAttr(finishExpr, "FINISH_EXPR");
        if (StringUtils.isNotBlank(titleExpr))
            writer.writeRefAttr(titleExpr, "TITLE_EXPR");
        if (frameSettings.size() > 0) {
            frameSettings.writeTo(writer);
        }
        // Version 0 writes HTML targets, FMT properties and styles; version 1 writes the
        // header/footer and frameset file, then falls through to version 2, which writes only
        // styles. Any other version writes none of these.
        switch (template.getVersion()) {
            case 0:
                if (elements != null) {
                    Object[] ent = elements.getElementData();
                    int n = elements.size();
                    for (int k = 0; k < n; k++) {
                        ((HtmlTarget) ent[k]).write(writer);
                    }
                }
                // Version 0 renumbers styles even when none are written; versions 1 and 2 renumber
                // only when the sheet has styles.
                body.renumberStyles();
                writer.writeAttrs(properties, "FMT");
                if (body.getCount() > 0)
                    body.writeStyles(writer);
                break;
            case 1:
                if (headerFooter != null && !headerFooter.isBlank())
                    headerFooter.write(writer);
                if (framesetFile.length() > 0)
                    writer.writePathAttr(framesetFile, "FRAMESET_FILE");
                // falls through
            case 2:
                if (body.getCount() > 0) {
                    body.renumberStyles();
                    body.writeStyles(writer);
                }
                break;
        }
    }

    /* ---------------------------------------------------*/
    private static final class PageProperties extends SectionProperties {

        /**
         * renderContext is the owning template, whose sort info getProperty and getAttribute
         * consult.
         */
        public PageProperties(SyrenixTemplate p) {
            super(FormatConstants.DOCUMENT_SPECS, FormatConstants.DOCUMENT_GROUPS);
            this.renderContext = p;
        }

        protected PageProperties(PageProperties src) {
            super(src);
            this.renderContext = src.renderContext;
        }

        public Object clone() {
            return new PageProperties(this);
        }

        public boolean hasProperty(int propId) {
            // Id 218103810 always counts as present because getProperty computes it from the sort
            // info value.
            if (propId == 218103810)
                return true;
            return super.hasProperty(propId);
        }

        public Object getProperty(int propId) {
            if (propId == 218103810) {
                return ArrayUtil.boxInt(renderContext.getSortInfo().getValue());
            }
            return super.getProperty(propId);
        }

        public boolean isTopLevel() {
            return true;
        }

        public Object getAttribute(Option attr) {
            int id = attr.getId();
            // Masking keeps the group bits: width id 221249538 (0x0D300002) masks to 221249536 and
            // top margin id 222363649 (0x0D410001) to 222298112, so both reach the size and margin
            // defaults below.
            switch (id & 0x7ff00000) {
                case 221249536:
                case 222298112:
                    MeasureUnit dmi = renderContext.getSortInfo();
                    switch (id) {
                        // Ids 221249537 and 221249540 default to 3 and 0; they are read back as
                        // the mode and prefer passed to resolveFloat.
                        case 221249537:
                            return ArrayUtil.boxInt(3);
                        case 221249540:
                            return ArrayUtil.boxInt(0);
                        // Two ids default to about half the side margin of resolveFloat in each
                        // unit: 0.39 in, 10 mm, 561.6 twips or 28.5 pt.
                        case 222363654:
                        case 222363655:
                            switch (dmi.getUnit()) {
                                case 1:
                                    return new Float(0.39F);
                                case 2:
                                    return new Float(10.0F);
                                case 3:
                                    return new Float(561.6F);
                                default:
                                    return new Float(28.5F);
                            }
                        case 222363656:
                            return Boolean.FALSE;
                        default:
                            // Other ids in these groups go to resolveFloat with the current mode
                            // and prefer; a null answer falls back to the superclass.
                            Object v = resolveFloat(id, getInt(221249537),
                                getInt(221249540),
                                dmi);
                            return (v != null) ? v : super.getAttribute(attr);
                    }
            }
            return super.getAttribute(attr);
        }
    }
}
