/*
 * Template-wide configuration: expressions, the DSM root element type, document attributes, the
 * document style sheet, page parameters, an optional header FrameSet and a list of hypertargets.
 * readAttribute fills these from a tokenizer by attribute id, and writeTo dumps them back,
 * choosing some parts by template version. propagateAttribute passes events on to the attributes,
 * the style sheet and the page parameters in that order. AttributeStore supplies defaults for
 * paper size and margins from the length unit, paper format and orientation, and computes one flag
 * value from the template's model.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.UnionType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Attributes;
import com.syrenix.option.settings.Option;

import java.io.IOException;

/** Maintains the template's static configuration. */
public final class TemplateState implements Renderable {
  private DocTemplate template;
  /**
   * Read by readAttribute and checked there against the DSM source name, with "#any" accepted for
   * any source.
   */
  public String dsmType = StringUtils.EMPTY;
  /**
   * Null until read, set, or resolved on demand by getType; peekDataModel returns it without
   * resolving.
   */
  private ElementType dataModel = null;
  public String description = StringUtils.EMPTY;
  public String initExpr = StringUtils.EMPTY;
  public String finishExpr = StringUtils.EMPTY;
  public String titleExpr = StringUtils.EMPTY;
  public String htmlHeadExpr = StringUtils.EMPTY;
  public String onloadExpr = StringUtils.EMPTY;
  public ValueResolver attributes;
  private StyleSheet docSettings;
  TemplateParams pageSettings;
  public String framesetFile = StringUtils.EMPTY;
  private FrameSet headerBlock = null;
  /**
   * Null while no hypertarget has been read; the HTARGET case creates it on first use.
   */
  private ObjectList elements = null;

  /**
   * The attributes must exist before initState, which writes the mode into them. docSettings
   * starts as the fresh sheet that the parent template's getVisibility makes; setDocSettings
   * replaces it with a clone.
   */
  TemplateState(DocTemplate template) {
    this.template = template;
    attributes = new AttributeStore(template);
    docSettings = template.getParentTemplate().getVisibility();
    pageSettings = new TemplateParams(template);
    initState();
  }

  /**
   * The mode comes from the model's unit; the hyperlink style is stored only for DSM-bound
   * templates.
   */
  private void initState() {
    setMode(template.getModel().getUnit());
    if (template.isDsmBound()) {
      attributes.setValue(220266497, docSettings.getHyperlinkStyle());
    }
  }

  public int getMode() {
    return attributes.getIntAt(218103809);
  }

  void setMode(int mode) {
    attributes.setIntValue(218103809, mode);
  }

  /**
   * Key 218103810 is source-bound in AttributeStore, so this reads the model value rather than a
   * stored one.
   */
  public int getFlags() {
    return attributes.getIntAt(218103810);
  }

  /**
   * The unit picks the table set: 1 uses the _IN tables, 2 _MM, 3 _TWIPS and any other value _PT;
   * paperFormat must be a valid index into them. With orientation 1 the size is transposed and the
   * margins rotated, so unit 1 margins (0.59, 0.59, 0.79, 0.79) become (0.79, 0.79, 0.59, 0.59).
   * Unknown indexes return null.
   */
  public static Object lookupFloat(int index, int paperFormat, int orientation,
                                   LengthUnit lengthUnit) {
    Size s = new Size();
    Margins m = new Margins();
    switch (lengthUnit.getUnit()) {
      case 1:
        s.width = ElementConstants.PAPER_WIDTH_IN[paperFormat];
        s.height = ElementConstants.PAPER_HEIGHT_IN[paperFormat];
        m.right = 0.79f;
        m.bottom = 0.79f;
        m.left = 0.59f;
        m.top = 0.59f;
        break;
      case 2:
        s.width = ElementConstants.PAPER_WIDTH_MM[paperFormat];
        s.height = ElementConstants.PAPER_HEIGHT_MM[paperFormat];
        m.right = 20.0f;
        m.bottom = 20.0f;
        m.left = 15.0f;
        m.top = 15.0f;
        break;
      case 3:
        s.width = ElementConstants.PAPER_WIDTH_TWIPS[paperFormat];
        s.height = ElementConstants.PAPER_HEIGHT_TWIPS[paperFormat];
        m.right = 1137.6f;
        m.bottom = 1137.6f;
        m.left = 849.6f;
        m.top = 849.6f;
        break;
      default:
        s.width = ElementConstants.PAPER_WIDTH_PT[paperFormat];
        s.height = ElementConstants.PAPER_HEIGHT_PT[paperFormat];
        m.right = 56.9f;
        m.bottom = 56.9f;
        m.left = 42.5f;
        m.top = 42.5f;
        break;
    }
    if (orientation == 1) {
      s.transpose();
      m.rotate();
    }
    switch (index) {
      case 221249538:
        return new Float(s.width);
      case 221249539:
        return new Float(s.height);
      case 222363649:
        return new Float(m.left);
      case 222363650:
        return new Float(m.top);
      case 222363651:
        return new Float(m.right);
      case 222363652:
        return new Float(m.bottom);
      default:
        return null;
    }
  }

  /**
   * Resolved lazily: a DSM-bound template tries the default root type first and then falls back to
   * the root type. The result is cached once non-null; a null result is retried on the next call.
   */
  public ElementType getType() {
    if (dataModel == null) {
      if (template.isDsmBound()) {
        dataModel = template.getDsmSource().getDefaultRootType();
      }
      if (dataModel == null) {
        dataModel = template.getDsmSource().getRootType();
      }
    }
    return dataModel;
  }

  public void setDataModel(ElementType et) {
    dataModel = et;
  }

  public TemplateParams getPageSettings() {
    return pageSettings;
  }

  /**
   * A clone is stored, not the argument itself.
   */
  public void setPageSettings(TemplateParams params) {
    pageSettings = (TemplateParams) params.clone();
  }

  public FrameSet getHeaderBlock() {
    return headerBlock;
  }

  public void setHeaderBlock(FrameSet headerBlock) {
    this.headerBlock = headerBlock;
  }

  /**
   * Text children are always empty here, and setTextChildren ignores its argument.
   */
  public ObjectList getTextChildren() {
    return ObjectList.EMPTY;
  }

  public void setTextChildren(ObjectList elements) {
  }

  public ObjectList getElementChildren() {
    return (elements != null) ? elements : ObjectList.EMPTY;
  }

  /**
   * An empty list is stored as null, so getElementChildren then reports ObjectList.EMPTY. A null argument
   * throws.
   */
  public void setElementChildren(ObjectList elements) {
    this.elements = elements.isEmpty() ? null : elements;
  }

  public ElementType peekDataModel() {
    return dataModel;
  }

  public String getTemplateName() {
    return template.getTemplateName();
  }

  public Template getTemplate() {
    return template;
  }

  public StyleSheet getDocSettingsValue() {
    return docSettings;
  }

  /**
   * Listeners receive event 1 with the stored clone, not the caller's sheet.
   */
  public void setDocSettings(StyleSheet settings) {
    docSettings = (StyleSheet) settings.clone();
    template.notifyEvent(1, docSettings);
  }

  public Style getHeaderSettings() {
    return docSettings.getDefaultStyle().resolveBase();
  }

  public Style getFooterSettings() {
    return docSettings.getDefaultCharStyle().resolveBase();
  }

  /**
   * The attributes object must also be an Attributes instance, or the cast throws
   * ClassCastException.
   */
  public Size getPageFormat() {
    return Size.read((Attributes) attributes,
                     DocProperties.paperSizeIds);
  }

  public Margins getMarginSettings() {
    return Margins.fromAttributes(attributes,
                                  DocProperties.documentMarginIds);
  }

  /**
   * The header block is validated before the style sheet is initialized from the template.
   */
  void applySettings() throws SyreNixException {
    if (headerBlock != null) {
      headerBlock.validate();
    }
    docSettings.initFrom(template);
  }

  /**
   * For key 2 the style sheet is first rebuilt from the parent template, so notifyChanged runs on
   * the rebuilt sheet.
   */
  void propagateAttribute(int key, Object[] params) {
    if (key == 2) {
      docSettings.initFrom(template.getParentTemplate());
    }
    attributes.handleEvent(key, params);
    docSettings.notifyChanged(key, params);
    pageSettings.applyValues(key, params);
  }

  /**
   * Returns true when the id is consumed and false so the caller can handle it.
   */
  boolean readAttribute(int id, TemplateTokenizer t)
      throws DSMException, TemplateException, IOException {
    switch (id) {
      case -1883377312:
        htmlHeadExpr = t.readExpression();
        return true;
      case -1736919100:
        initExpr = t.readExpression();
        return true;
      case -1259150436:
        titleExpr = t.readExpression();
        return true;
      // Each occurrence appends a new hypertarget, so repeated tags accumulate in read order.
      case -965087295: {
        HyperTarget target = t.getSchema().getWidow();
        target.readElement(t);
        if (elements == null) {
          elements = new ObjectList();
        }
        elements.add(target);
        return true;
      }
      case -764981727:
        finishExpr = t.readExpression();
        return true;
      case -576252257: {
        // Format versions 274 and above store the type as an expression; older ones as a plain
        // string.
        dsmType = (t.formatVersion >= 274)
            ? t.readExpression() : t.readString();
        com.syrenix.dsmtype.TypeRegistry r = template.getDsmSource();
        // With a DSM source present a mismatch throws; without one, ensureDsm is called instead of
        // checking.
        if (r != null) {
          if (!dsmType.equals(r.getSourceName()) &&
              !dsmType.equals("#any")) {
            throw new TemplateException(StringUtils.format(
                "Incompatible Data Source Model (DSM) Type:\nThe " +
                "template has been designed for '%1%' DSM Type.\nThe passed " +
                "DSM has '%2%' type, which cannot be processed by this " +
                "template.", dsmType, r.getSourceName()));
          }
        } else {
          template.ensureDsm();
        }
        return true;
      }
      case 69741:
        t.readBlock(attributes);
        return true;
      case 64936929:
        description = t.readExpression();
        return true;
      case 131763789: {
        headerBlock = t.getSchema().getHyphenation();
        headerBlock.readElement(t);
        return true;
      }
      case 332174304:
        docSettings.readStyles(t);
        return true;
      // A null result leaves any earlier data model in place; the plain-type case below works the
      // same way.
      case 617051303: {
        ElementType alt = t.readTypeAlternatives();
        if (alt != null) {
          dataModel = alt;
        }
        return true;
      }
      case 1507923183:
        pageSettings.load(t);
        return true;
      case 1536913071:
        onloadExpr = t.readExpression();
        return true;
      case 1914131366:
        framesetFile = t.readFilePath();
        return true;
      case 2098114860: {
        ElementType alt = t.readType();
        if (alt != null) {
          dataModel = alt;
        }
        return true;
      }
      default:
        return false;
    }
  }

  /**
   * getType may resolve the data model here. A union type writes its global names as ROOT_ETS,
   * others a single ROOT_ET. Title and HTML-head expressions are written for versions 0 and 1, the
   * onload expression and hypertargets only for version 0, and the header block and frameset file
   * only for version 1.
   */
  void writeTo(TemplateDumpWriter writer) {
    int version = template.getVersion();
    ElementType dataModel = getType();
    if (dataModel.isUnion()) {
      writer.writeEnumerationQuoted(
          ((UnionType) dataModel).enumerateGlobalNames(),
          "ROOT_ETS");
    } else {
      writer.writeNameRef(dataModel.getGlobalName(),
                          "ROOT_ET");
    }
    if (description.length() > 0) {
      writer.writeQuoted(description, "DESCR");
    }
    if (StringUtils.isNotBlank(initExpr)) {
      writer.writeQuoted(initExpr, "INIT_EXPR");
    }
    if (StringUtils.isNotBlank(finishExpr)) {
      writer.writeQuoted(finishExpr, "FINISH_EXPR");
    }
    if (version == 0 || version == 1) {
      if (StringUtils.isNotBlank(titleExpr)) {
        writer.writeQuoted(titleExpr, "TITLE_EXPR");
      }
      if (StringUtils.isNotBlank(htmlHeadExpr)) {
        writer.writeQuoted(htmlHeadExpr, "HTML_HEAD_EXPR");
      }
      if (version == 0 &&
          StringUtils.isNotBlank(onloadExpr)) {
        writer.writeQuoted(onloadExpr, "ONLOAD_EXPR");
      }
    }
    if (pageSettings.size() > 0) {
      pageSettings.write(writer);
    }
    // Styles are renumbered before writing, and only when the sheet is non-empty.
    if (docSettings.size() > 0) {
      docSettings.renumber();
      docSettings.writeStyles(writer);
    }
    writer.writeElements(attributes, "FMT");
    switch (version) {
      case 0:
        if (elements != null) {
          Object[] items = elements.getElements();
          int ct = elements.size();
          for (int i = 0; i < ct; i++) {
            ((HyperTarget) items[i]).writeElement(writer);
          }
        }
        break;
      case 1:
        if (headerBlock != null && !headerBlock.isEmpty()) {
          headerBlock.writeElement(writer);
        }
        if (framesetFile.length() > 0) {
          writer.writeFilePath(framesetFile, "FRAMESET_FILE");
        }
        break;
      default:
        break;
    }
  }

  /** Common Attributes for document-related properties. */
  private static final class AttributeStore extends ValueResolver {
    public AttributeStore(DocTemplate parentTemplate) {
      super(DocProperties.documentProperties, DocProperties.documentGroups);
      this.context = parentTemplate;
    }

    protected AttributeStore(AttributeStore source) {
      super(source);
      context = source.context;
    }

    public Object clone() {
      return new AttributeStore(this);
    }

    public boolean isSourceBound(int index) {
      if (index == 218103810) {
        return true;
      }
      return super.isSourceBound(index);
    }

    /**
     * Key 218103810 is boxed from the context model's current value each time it is read.
     */
    public Object getSourceValue(int index) {
      if (index == 218103810) {
        return ArrayUtil.boxInt(context.getModel().getValue());
      }
      return super.getSourceValue(index);
    }

    public boolean isDocumentLevel() {
      return true;
    }

    /**
     * Only the two masked groups get custom defaults. Paper format defaults to 3 and orientation
     * to 0, and these stored values feed lookupFloat; for example, key 222363650 masks to
     * 222298112, is not listed, and gets its default from lookupFloat. Anything lookupFloat does
     * not know falls back to the superclass.
     */
    public Object getDefaultValue(Option property) {
      int index = property.getKey();
      switch (index & 0x7ff00000) {
        case 221249536:
        case 222298112: {
          LengthUnit lengthUnit = context.getModel();
          switch (index) {
            case 221249537:
              return ArrayUtil.boxInt(3);
            case 221249540:
              return ArrayUtil.boxInt(0);
            case 222363654:
            case 222363655:
              switch (lengthUnit.getUnit()) {
                case 1:
                  return new Float(0.39f);
                case 2:
                  return new Float(10.0f);
                case 3:
                  return new Float(561.6f);
                default:
                  return new Float(28.5f);
              }
            case 222363656:
              return Boolean.FALSE;
            default: {
              // paper size and margins follow the paper format and orientation
              Object size = TemplateState.lookupFloat(index,
                  getIntAt(221249537), getIntAt(221249540), lengthUnit);
              if (size != null) {
                return size;
              }
              return super.getDefaultValue(property);
            }
          }
        }
        default:
          break;
      }
      return super.getDefaultValue(property);
    }

    /**
     * The stored value is read before the superclass handles the event, so it is the value from
     * before the event; value[0] must be an Integer.
     */
    public void handleEvent(int key, Object[] value) {
      // below 270 the current value is stored explicitly
      if (key == 9 && ((Integer) value[0]).intValue() < 270) {
        setValue(219152385, getValueAt(219152385));
      }
      super.handleEvent(key, value);
    }
  }
}
