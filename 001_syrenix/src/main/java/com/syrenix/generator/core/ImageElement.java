package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.util.Binary;
import com.syrenix.template.Size;
import com.syrenix.template.TemplateConstants;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.net.URL;

/**
 * interpreted Image Element.
 */
public final class ImageElement
    extends com.syrenix.template.ImageElement
    implements RendererHolder, ElementEvaluator, ColumnSpec {
  /**
   * The ChoiceHandler built here also serves as this element's renderer and holds the formula that
   * isVisible and getCells test.
   */
  private ChoiceHandler helper;

  /**
   * At most one of these three expressions is compiled, chosen by getColumnCount(). The other two
   * stay null.
   */
  private FlexQuery urlExpression2 = null;
  private FlexQuery resourceExpression2 = null;
  private FlexQuery binaryExpression = null;

  public ImageElement(KitGenerator paramKitGenerator) {
    this.helper = new ChoiceHandler(paramKitGenerator, this);
  }

  public QueryElement getRenderer() {
    return this.helper;
  }

  public void initialize()
      throws SyreNixException {
    // When isEnabledFlag() is true, nothing is compiled and all three expressions keep their
    // initial null.
    if (isEnabledFlag()) {
      return;
    }
    super.initialize();

    // The helper is initialized only after the base compile has run.
    this.helper.initialize();

    // Column count 1 compiles the URL expression, 2 the resource expression and 3 the binary
    // expression. Any other value compiles none.
    switch (getColumnCount()) {
      case 1:
        this.urlExpression2 = this.helper.compileCaseExpression(getUrlExpression(), "Invalid Image URL Expression");
        return;
      case 2:
        this.resourceExpression2 = this.helper.compileCaseExpression(getResourceExpression(), "Invalid Image Resource Expression");
        return;
      case 3:
        this.binaryExpression = this.helper.compileAnyExpression(getObjectExpression(), "Invalid Image Binary Object Expression");
        return;
    }
  }

  /**
   * Evaluate Image URL Expression and create a {@link java.net.URL} object.<br>
   */
  private URL resolveUrl(GeneratorContextImpl paramGeneratorContextImpl)
      throws GeneratorException {
    try {
      String str = paramGeneratorContextImpl.evaluateToString(this.urlExpression2);
      return FileUtil.toUrl(str);
    }
    catch (FlexQueryException e) {
      throw ImageUtils.wrapGeneratorException(e, this, "At Image URL Expression");
    }
  }

  /**
   * Evaluate Image Resource Expression and return result.<br>
   */
  private String resolveResource(GeneratorContextImpl paramGeneratorContextImpl)
      throws GeneratorException {
    try {
      return paramGeneratorContextImpl.evaluateToString(this.resourceExpression2);
    }
    catch (FlexQueryException e) {
      throw ImageUtils.wrapGeneratorException(e, this, "At Image Resource Expression");
    }
  }

  /**
   * Evaluate Image Binary Expression and return result.<br>
   */
  private Binary resolveBinary(GeneratorContextImpl paramGeneratorContextImpl)
      throws GeneratorException {
    try {
      // The cast throws ClassCastException when the expression yields something other than a
      // Binary. Only FlexQueryException is wrapped here.
      return (Binary) paramGeneratorContextImpl.evaluateObject(this.binaryExpression);
    }
    catch (FlexQueryException e) {
      throw ImageUtils.wrapGeneratorException(e, this, "At Image Binary Object Expression");
    }
  }

  /**
   * Extract file name from url or return general image title.<br>
   */
  public String getTitle(GeneratorContextImpl paramGeneratorContextImpl)
      throws GeneratorException {
    // The column count doubles as the index into imageTypeNames for the image kinds that have no
    // name of their own.
    int i = getColumnCount();
    String str = null;
    switch (i) {
      case 1:
        URL localURL = resolveUrl(paramGeneratorContextImpl);
        if (localURL != null) {
          str = new File(localURL.getFile()).getName();
        }
        break;
      case 2:
        str = resolveResource(paramGeneratorContextImpl);
        // Both separators are stripped so names from either path style reduce to the last part.
        // For example, "img/a\b.png" becomes "a\b.png" and then "b.png".
        int j = str.lastIndexOf('/');
        if (j >= 0) {
          str = str.substring(j + 1);
        }
        j = str.lastIndexOf('\\');
        if (j >= 0) {
          str = str.substring(j + 1);
        }
        break;
      case 0:
        str = new File(getFileName()).getName();
        break;
      default:
        str = TemplateConstants.imageTypeNames[i];
    }

    if (str != null) {
      str = str.trim();
    }
    // A null or blank title is reported as "???", so callers never receive null or an empty
    // string.
    return (str != null) && (str.length() > 0) ? str : "???";
  }

  /**
   * Create image cell.<br>
   */
  public FileAttachment createCell(GeneratorContextImpl paramGeneratorContextImpl, Size paramSize)
      throws GeneratorException {
    FileAttachment localFileAttachment = null;
    ElementWriter localElementWriter = paramGeneratorContextImpl.getOutputTarget();
    try {
      // Case 0 uses the fixed URL with false and case 1 the evaluated URL with true. Cases 5 and 6
      // differ only in the icon key.
      switch (getColumnCount()) {
        case 0:
          localFileAttachment = localElementWriter.getUrlImageRef(getUrl(), false);
          break;
        case 1:
          localFileAttachment = localElementWriter.getUrlImageRef(resolveUrl(paramGeneratorContextImpl), true);
          break;
        case 2:
          localFileAttachment = localElementWriter.getNamedImageRef(resolveResource(paramGeneratorContextImpl), this);
          break;
        case 3:
          localFileAttachment = localElementWriter.getBinaryImageRef(resolveBinary(paramGeneratorContextImpl), this);
          break;
        case 4:
          localFileAttachment = localElementWriter.getElementImageRef(paramGeneratorContextImpl.getCurrentNode(), paramSize, this);
          break;
        case 5:
          localFileAttachment = localElementWriter.getIconImageRef(paramGeneratorContextImpl, "icon_s", this);
          break;
        case 6:
          localFileAttachment = localElementWriter.getIconImageRef(paramGeneratorContextImpl, "icon_b", this);
          break;
        default:
          break;
      }
    }
    catch (SyreNixException e) {
      throw ImageUtils.wrapGeneratorException(e, this, null);
    }

    // An unhandled column count or a null reference yields an empty FileAttachment, so this never
    // returns null.
    return localFileAttachment != null ? localFileAttachment : new FileAttachment();
  }

  /**
   * Create image resource source entity.<br>
   */
  public ResourceSource createTotal(GeneratorContextImpl paramGeneratorContextImpl, Size paramSize)
      throws GeneratorException {
    ResourceSource localResourceSource = null;
    ElementWriter localElementWriter = paramGeneratorContextImpl.getOutputTarget();
    try {
      switch (getColumnCount()) {
        case 0:
          localResourceSource = localElementWriter.getUrlImageFile(getUrl(), false);
          break;
        case 1:
          localResourceSource = localElementWriter.getUrlImageFile(resolveUrl(paramGeneratorContextImpl), true);
          break;
        case 2:
          // When the expression was not compiled, evaluation is skipped and the empty
          // ResourceSource below is returned.
          if (this.resourceExpression2 != null) {
            localResourceSource = localElementWriter.getNamedImageFile(resolveResource(paramGeneratorContextImpl), this);
          }
          break;
        case 3:
          if (this.binaryExpression != null) {
            localResourceSource = localElementWriter.getBinaryImageFile(resolveBinary(paramGeneratorContextImpl));
          }
          break;
        case 4:
          localResourceSource = localElementWriter.renderElementImage(paramGeneratorContextImpl.getCurrentNode(), paramSize, this);
          break;
        case 5:
          localResourceSource = localElementWriter.getIconImageFile(paramGeneratorContextImpl, "icon_s", this);
          break;
        case 6:
          localResourceSource = localElementWriter.getIconImageFile(paramGeneratorContextImpl, "icon_b", this);
          break;
        default:
          break;
      }
    }
    catch (SyreNixException e) {
      throw ImageUtils.wrapGeneratorException(e, this, null);
    }

    // Never returns null; the fallback is an empty ResourceSource.
    return localResourceSource != null ? localResourceSource : new ResourceSource();
  }

  public String getFormula(GeneratorContextImpl paramGeneratorContextImpl) {
    return null;
  }

  public boolean isVisible() {
    // The element counts as visible only when the helper holds a formula.
    return this.helper.items != null;
  }

  public LinkTarget[] getCells(GeneratorContextImpl paramGeneratorContextImpl)
      throws GeneratorException {
    return this.helper.items != null ? this.helper.evaluateItems(paramGeneratorContextImpl) : null;
  }

  /**
   * Tells if the Image is matched.<br>
   * <br>
   * Simple images are always matched.<br>
   * Resource images are matched if the resource name is not blank.<br>
   * Binary images are matched if the binary object is not empty.<br>
   */
  public boolean matches(GeneratorContextImpl paramGeneratorContextImpl)
      throws GeneratorException {
    // A blank resource name or a null or zero-size binary does not match. Every other column count
    // always matches.
    switch (getColumnCount()) {
      case 2:
        String str = resolveResource(paramGeneratorContextImpl);
        return StringUtils.isNotBlank(str);
      case 3:
        Binary localBinary = resolveBinary(paramGeneratorContextImpl);
        return (localBinary != null) && (localBinary.size() > 0);
    }
    return true;
  }

  /**
   * Evaluates the match with the context mode temporarily set to 0.<br>
   */
  public boolean matchesFlag(GeneratorContextImpl paramGeneratorContextImpl, boolean paramBoolean)
      throws GeneratorException {
    boolean bool = false;
    // When the flag is false, nothing is evaluated and the result is false.
    if (paramBoolean) {
      // Afterwards the mode is set to 1 regardless of its earlier value. If matches throws, the
      // mode is left at 0.
      paramGeneratorContextImpl.mode = 0;
      bool = matches(paramGeneratorContextImpl);
      paramGeneratorContextImpl.mode = 1;
    }
    return bool;
  }

  /**
   * Lets the renderer of the current frame process this element.<br>
   */
  public int countMatches(GeneratorContextImpl paramGeneratorContextImpl)
      throws GeneratorException {
    try {
      // The context's current frame must be an ElementRenderer, otherwise the cast throws
      // ClassCastException.
      return ((ElementRenderer) paramGeneratorContextImpl.currentFrame).render(this);
    }
    catch (SyreNixException localSyreNixException) {
      throw ImageUtils.wrapGeneratorException(localSyreNixException, this, null);
    }
  }
}
