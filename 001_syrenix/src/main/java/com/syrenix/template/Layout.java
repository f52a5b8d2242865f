/*
 * Holds the document-level part of a template: the root element type, description,
 * init/finish/title expressions, parameters, the style sheet, HTML targets and frameset settings.
 * A Layout is built by its SyreNixTemplate, takes a style sheet slot from the template's parent
 * context, and seeds its settings with the format version's unit and the sheet's hyperlink style.
 * During reading, parseAttribute is given hashed attribute codes and returns false for codes it
 * doesn't handle. writeTo writes the stored values, choosing a different set of sections for each
 * template type. The nested LayoutSettings computes the DPI and supplies defaults for paper size
 * and margins through getLayoutValue.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.elements.UnionType;
import com.syrenix.settings.Setting;
import com.syrenix.settings.TypedSettings;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
* Document-level part of a template: root element type, expressions,
* parameters, styles, HTML targets and frameset settings.
*/
public final class Layout implements Attributed {

  /**
   * The owning template, which supplies the format version and DSM document and receives
   * broadcasts.
   */
  private SyreNixTemplate template;

  public String definitionName = StringUtils.EMPTY;

  public String description = StringUtils.EMPTY;

  private ElementType rootType = null;

  /**
   * LayoutSettings is an inner class that reads the template field, so it works only while it is
   * attached to this Layout.
   */
  public BindingSet settings = new LayoutSettings();

  private StyleSheet styleSheet;

  private TemplateParams params;

  public String initExpr = StringUtils.EMPTY;
  public String finishExpr = StringUtils.EMPTY;
  public String titleExpr = StringUtils.EMPTY;

  public String frameSetFile = StringUtils.EMPTY;

  /**
   * Stays null until a frameset attribute is parsed or setFrameSet is called; prepareForBuild and
   * writeTo skip it while it is null.
   */
  private FrameSet frameSet = null;

  /**
   * Null stands for no targets: getAttributeItems reports the shared empty vector instead, and
   * setAttributeItems turns an empty list back into null, so writeTo only needs the null check.
   */
  private SortableVector targets = null;

  Layout(SyreNixTemplate template) {
    // The order matters here: initDefaults reads both the template and the style sheet, so both
    // must be set before it runs.
    this.template = template;
    this.styleSheet = template.getParentContext().createSlot();
    this.params = new TemplateParams(template);
    this.initDefaults();
  }

  private void initDefaults() {
    setUnitCode(template.getFormatVersion().getUnit());
    // Seeds the hyperlink style setting from the new sheet; parseAttribute clears it again when a
    // settings block is read.
    settings.setValue(220266497, this.styleSheet.getHyperlinkStyle());
  }

  public int getUnitCode() {
    return settings.getInt(218103809);
  }

  void setUnitCode(int unitCode) {
    settings.setInt(218103809, unitCode);
  }

  public int getDpi() {
    // Setting 218103810 is marked derived in LayoutSettings, and its computeValue returns the
    // format version's screen DPI.
    return settings.getInt(218103810);
  }

  /**
  * Returns the default paper dimension or page margin for the given setting code,
  * or null if the code is none of them.
  */
  public static Object getLayoutValue(int code, int paperCode, int orientation, MeasureUnit unit) {
    // These are new instances on each call. Only fresh Float objects leave
    // this method.
    Size size = new Size();
    PropertyGroups margins = new PropertyGroups();
    // paperCode indexes the chosen paper tables, so an out-of-range code throws
    // ArrayIndexOutOfBoundsException. The margin constants match across units: 0.79 in × 1440 =
    // 1137.6 twips and 0.59 in × 1440 = 849.6 twips.
    switch (unit.getUnit()) {
      case 1:
        size.width = Constants.paperWidthsInch[paperCode];
        size.height = Constants.paperHeightsInch[paperCode];
        margins.bottom = 0.79F;
        margins.left = 0.79F;
        margins.top = 0.59F;
        margins.right = 0.59F;

        break;
      case 2:
        size.width = Constants.paperWidthsMm[paperCode];
        size.height = Constants.paperHeightsMm[paperCode];
        margins.bottom = 20F;
        margins.left = 20F;
        margins.top = 15F;
        margins.right = 15F;

        break;
      case 3:
        size.width = Constants.paperWidthsTwips[paperCode];
        size.height = Constants.paperHeightsTwips[paperCode];
        margins.bottom = 1137.6F;
        margins.left = 1137.6F;
        margins.top = 849.6F;
        margins.right = 849.6F;

        break;
      default:
        size.width = Constants.paperWidthsPt[paperCode];
        size.height = Constants.paperHeightsPt[paperCode];
        margins.bottom = 56.9F;
        margins.left = 56.9F;
        margins.top = 42.5F;
        margins.right = 42.5F;
    }

    // landscape orientation
    if (orientation == 1) {
      size.swapDimensions();
      margins.rotateSides();
    }

    // Returns one value chosen by the setting code. Any other code gives null, which
    // LayoutSettings.getDefaultValue treats as a signal to fall back to its superclass.
    switch (code) {
      case 221249538:
        return new Float(size.width);
      case 221249539:
        return new Float(size.height);
      case 222363649:
        return new Float(margins.top);
      case 222363650:
        return new Float(margins.right);
      case 222363651:
        return new Float(margins.bottom);
      case 222363652:
        return new Float(margins.left);
    }
    return null;
  }

  public ElementType getRootType() {
    // The root type is resolved lazily: a new document first tries the DSM default root, and if
    // that is still null the global type is used. The result is cached, so calling
    // setRootType(null) makes the next call resolve it again.
    if (rootType == null) {
      if (template.isNewDocument())
        rootType = template.getDsmDocument().getDefaultRoot();
      if (rootType == null)
        rootType = template.getDsmDocument().getGlobalType();
    }
    return rootType;
  }

  public void setRootType(ElementType type) {
    rootType = type;
  }

  /**
   * The context type at document level is the root element type.
   */
  public ElementType getContextType() {
    return getRootType();
  }

  public TemplateParams getParams() {
    return params;
  }

  public void setParams(TemplateParams newParams) {
    // Stores a clone, so later edits to the caller's object don't reach this layout; a null
    // argument throws NullPointerException.
    params = (TemplateParams)newParams.clone();
  }

  public FrameSet getFrameSet() {
    return frameSet;
  }

  public void setFrameSet(FrameSet newFrameSet) {
    frameSet = newFrameSet;
  }

  public SortableVector getSubsections() {
    return SortableVector.EMPTY;
  }

  public void setSubsections(SortableVector list) {
  }

  public SortableVector getAttributeItems() {
    return (targets != null) ? targets : SortableVector.EMPTY;
  }

  public void setAttributeItems(SortableVector list) {
    // Keeps the caller's vector itself (not a copy) when it is non-empty.
    targets = list.isEmpty() ? null : list;
  }

  public ElementType getCachedRootType() {
    // Returns the stored value without triggering the lazy lookup in getRootType, so it can be
    // null.
    return rootType;
  }

  public Template getTemplate() {
        return template;
    }

    public String getLocation() {
        return template.getLocation();
    }

  public StyleSheet getStyleSheet() {
    return styleSheet;
  }

  public void setStyleSheet(StyleSheet sheet) {
    // The sheet is cloned and the clone is broadcast to the template with code 1 before its styles
    // are renumbered.
    styleSheet = (StyleSheet)sheet.clone();
    template.broadcastSingle(1, this.styleSheet);
    this.styleSheet.renumberStyles();
  }

  public Style getNormalStyle() {
    return styleSheet.getNormalStyle();
  }

  public Style getDefaultCharStyle() {
    return styleSheet.getDefaultCharStyle();
  }

  public Size getPaperSize() {
    return Size.read((TypedSettings)settings, StyleConstants.docPaperDimensionIds);
  }

  public PropertyGroups getPageMargins() {
    return PropertyGroups.read((TypedSettings)settings, StyleConstants.docPageMarginIds);
  }

  void prepareForBuild() throws SyreNixException {
    // Any SyreNixException from frameset validation propagates before the style sheet is visited.
    if (frameSet != null)
      frameSet.validate();
    styleSheet.visit(template);
  }

  void dispatchEvent(int code, Object[] args) {
    settings.onEvent(code, args);
    this.styleSheet.dispatchEvent(code, args);
  }

  boolean parseAttribute(int code, TemplateTokenizer tokenizer)
    throws DSMException, TemplateException, IOException
  {
    switch (code) {
      case -576252257:
        // When a DSM document is already loaded, its definition name must equal the one read here,
        // or reading fails with TemplateException. When no document is loaded, the template is
        // asked to create one.
        definitionName = tokenizer.readStringValue();
        DSMModel model = template.getDsmDocument();
        if (model != null) {
          if (!model.getDefinitionName().equals(definitionName))
            throw new TemplateException("Incompatible ModelType: " + model.getDefinitionPath());
        } else
          template.ensureDsmDocument();
        return true;
      case 64936929:
        description = tokenizer.readStringValue();
        return true;
      case 69741:
        // Clears the hyperlink style seeded by initDefaults before the settings block is read, so
        // a stored block that lacks the value leaves it null.
        settings.setValue(220266497, (Object) null);
        tokenizer.readInto(settings);
        return true;
      case 332174304:
        styleSheet.readStyles(tokenizer);
        return true;
      case -1736919100:
        this.initExpr = tokenizer.readStringValue();
        return true;
      case -764981727:
        this.finishExpr = tokenizer.readStringValue();
        return true;
      case -1259150436:
        this.titleExpr = tokenizer.readStringValue();
        return true;
      // The two codes read either a single type name or a type list. A null result keeps the
      // previous root type, which may still be unresolved.
      case 2098114860:
        ElementType type = tokenizer.readTypeByName();
        if (type != null)
          rootType = type;
        return true;
      case 617051303:
        type = tokenizer.readTypeList();
        if (type != null)
          rootType = type;
        return true;
      case 131763789:
        frameSet = tokenizer.getFactory().createPart();
        frameSet.parseChildren(tokenizer);
        return true;
      case 1914131366:
        this.frameSetFile = tokenizer.readFilePath();
        return true;
      case 1507923183:
        params.readFrom(tokenizer);
        return true;
      case -965087295:
                // Each occurrence appends one more target, and the vector is created on the first
                // one.
                HtmlTarget target = tokenizer.getFactory().createTheme();
                target.parseChildren(tokenizer);
                if (targets == null)
            targets = new SortableVector();
                targets.add(target);
        return true;
    }
    return false;
  }

  void writeTo(AttributeWriter writer) {
    // Only an explicitly resolved or assigned root type is written; the lazy default from
    // getRootType is not. A union root is written as the list of its members' global names.
    if (rootType != null) {
      if (rootType.isUnion())
        writer.writeQuotedValues(((UnionType)rootType).getMemberGlobalNames(), "ROOT_ETS");
      else
        writer.writeString(rootType.getGlobalName(), "ROOT_ET");
    }
    if (description.length() > 0)
      writer.writeString(description, "DESCR");
    if (StringUtils.isNotBlank(initExpr))
      writer.writeString(initExpr, "INIT_EXPR");
        if (StringUtils.isNotBlank(finishExpr))
            writer.writeString(finishExpr, "FINISH_EXPR");
        if (StringUtils.isNotBlank(titleExpr))
            writer.writeString(titleExpr, "TITLE_EXPR");
    if (params.size() > 0)
      params.writeTo(writer);
    // Type 0 writes targets, the format settings and styles. Type 1 writes frameset data and,
    // because it has no break, continues into case 2's style output. Type 2 writes only styles,
    // and any other type writes none of these.
    switch (template.getTemplateType()) {
      case 0:
                if (targets != null) {
                    Object[] items = targets.getElementData();
                    int size = targets.size();
                    for (int i = 0; i < size; i++)
                        ((HtmlTarget)items[i]).writeElement(writer);
                }
        // Styles are renumbered before the format settings and styles are written, even when the
        // sheet is empty.
        styleSheet.renumberStyles();
        writer.writeAttributeSet(settings, "FMT");
        if (styleSheet.getCount() > 0)
          styleSheet.writeStyles(writer);
        break;
      case 1:
        if (frameSet != null && !frameSet.isEmpty())
          frameSet.writeElement(writer);
        if (frameSetFile.length() > 0)
          writer.writeString(frameSetFile, "FRAMESET_FILE");
      case 2:
        if (styleSheet.getCount() > 0) {
          styleSheet.renumberStyles();
          styleSheet.writeStyles(writer);
        }
        break;
    }
  }

  /**
   * A non-static inner class, so it depends on the enclosing Layout's template for DPI and
   * unit-based defaults.
   */
  private final class LayoutSettings extends BindingSet {

    public LayoutSettings() {
      super(StyleConstants.docFormatDescriptors, StyleConstants.docGroupDescriptors);
    }

    protected LayoutSettings(LayoutSettings other) {
      super(other);
    }

    public Object clone() {
      return new LayoutSettings(this);
    }

    public boolean isDerived(int id) {
      if (id == 218103810)
        return true;
      else
        return super.isDerived(id);
    }

    public Object computeValue(int id) {
      if (id == 218103810)
        return new Integer(template.getFormatVersion().getScreenDpi());
      else
        return super.computeValue(id);
    }

    public boolean isEditable() {
      return true;
    }

    public Object getDefaultValue(Setting setting) {
      int code = setting.getCode();
      // The mask selects two setting groups. Inside them, the paper code defaults to 3, the
      // orientation to 0, two codes get a unit-dependent float (for example 10 in mm or 561.6 in
      // twips), and one code defaults to false.
      switch (code & 0x7ff00000) {
        case 221249536:
        case 222298112:
          MeasureUnit unit = template.getFormatVersion();
          switch (code) {
            case 221249537:
              return new Integer(3);
            case 221249540:
              return new Integer(0);
            case 222363654:
            case 222363655:
              switch (unit.getUnit()) {
                case 1:
                  return new Float(0.39F);
                case 2:
                  return new Float(10F);
                case 3:
                  return new Float(561.6F);
                default:
                  return new Float(28.5F);
              }
            case 222363656:
              return Boolean.FALSE;
            default:
              // The remaining codes in these groups are computed from this set's current paper
              // code and orientation. A null result falls through to the superclass default.
              Object value = getLayoutValue(code, this.getInt(221249537), this.getInt(221249540), unit);
              if (value != null)
                return value;
          }
      }
      return super.getDefaultValue(setting);
    }

  }//nested class
}
