/*
 * Interprets an image element whose getColumnCount value selects where the picture comes from: 0 a
 * fixed URL or file, 1 a URL expression, 2 a resource-name expression, 3 a binary expression, 4 an
 * image rendered from the current node, and 5 or 6 one of two icon variants. initialize compiles
 * only the expression that kind needs. The evaluation methods then resolve it in the generator
 * context to produce the title, the reference cell (createCell) and the file source (createTotal).
 * Evaluation errors are wrapped with a message naming the failing expression, and a missing result
 * is replaced by an empty attachment or source.
 */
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
   * ChoiceHandler used as this element's renderer; it compiles the expressions and holds the items
   * that decide visibility and cells.
   */
  private ChoiceHandler helper;

  private FlexQuery urlQuery = null;
  private FlexQuery resourceQuery = null;
  private FlexQuery binaryExpression = null;

  public ImageElement(KitGenerator generator) {
    this.helper = new ChoiceHandler(generator, this);
  }

  public QueryElement getRenderer() {
    return this.helper;
  }

  public void initialize()
      throws SyreNixException {
    // When the enabled flag is set, initialization is skipped, so none of the queries below is
    // compiled.
    if (isEnabledFlag()) {
      return;
    }
    super.initialize();

    this.helper.initialize();

    // Only the query for the current kind is compiled; the others stay null, which createTotal
    // checks for kinds 2 and 3. Kind 3 is compiled with compileAnyExpression, matching
    // resolveBinary, which reads an object rather than a string.
    switch (getColumnCount()) {
      case 1:
        this.urlQuery = this.helper.compileCaseExpression(getUrlExpression(), "Invalid Image URL Expression");
        return;
      case 2:
        this.resourceQuery = this.helper.compileCaseExpression(getResourceExpression(), "Invalid Image Resource Expression");
        return;
      case 3:
        this.binaryExpression = this.helper.compileAnyExpression(getObjectExpression(), "Invalid Image Binary Object Expression");
        return;
    }
  }

  /**
   * Evaluate Image URL Expression and create a {@link java.net.URL} object.<br>
   */
  private URL resolveUrl(GeneratorContextImpl context)
      throws GeneratorException {
    try {
      String url = context.evaluateToString(this.urlQuery);
      // FileUtil.toUrl turns the string result into a URL; query failures become
      // GeneratorExceptions that name this expression.
      return FileUtil.toUrl(url);
    }
    catch (FlexQueryException e) {
      throw ImageUtils.wrapGeneratorException(e, this, "At Image URL Expression");
    }
  }

  /**
   * Evaluate Image Resource Expression and return result.<br>
   */
  private String resolveResource(GeneratorContextImpl context)
      throws GeneratorException {
    try {
      return context.evaluateToString(this.resourceQuery);
    }
    catch (FlexQueryException e) {
      throw ImageUtils.wrapGeneratorException(e, this, "At Image Resource Expression");
    }
  }

  /**
   * Evaluate Image Binary Expression and return result.<br>
   */
  private Binary resolveBinary(GeneratorContextImpl context)
      throws GeneratorException {
    try {
      return (Binary) context.evaluateObject(this.binaryExpression);
    }
    catch (FlexQueryException e) {
      throw ImageUtils.wrapGeneratorException(e, this, "At Image Binary Object Expression");
    }
  }

  /**
   * Extract file name from url or return general image title.<br>
   */
  public String getTitle(GeneratorContextImpl context)
      throws GeneratorException {
    // Example for kind 2: the resource "img/icons\logo.png" is first cut after the last '/',
    // giving "icons\logo.png", and then after the last backslash, giving "logo.png". Any kind
    // other than 0, 1 or 2 takes its name from TemplateConstants.imageTypeNames.
    int i = getColumnCount();
    String name = null;
    switch (i) {
      case 1:
        URL url = resolveUrl(context);
        if (url != null) {
          name = new File(url.getFile()).getName();
        }
        break;
      case 2:
        name = resolveResource(context);
        int j = name.lastIndexOf('/');
        if (j >= 0) {
          name = name.substring(j + 1);
        }
        j = name.lastIndexOf('\\');
        if (j >= 0) {
          name = name.substring(j + 1);
        }
        break;
      case 0:
        name = new File(getFileName()).getName();
        break;
      default:
        name = TemplateConstants.imageTypeNames[i];
    }

    // The name is trimmed, and a null or empty result becomes "???", so the returned title is
    // never empty.
    if (name != null) {
      name = name.trim();
    }
    return (name != null) && (name.length() > 0) ? name : "???";
  }

  /**
   * Create image cell.<br>
   */
  public FileAttachment createCell(GeneratorContextImpl context, Size parentSize)
      throws GeneratorException {
    FileAttachment attachment = null;
    ElementWriter writer = context.getOutputTarget();
    try {
      switch (getColumnCount()) {
        case 0:
          attachment = writer.getUrlImageRef(getUrl(), false);
          break;
        case 1:
          attachment = writer.getUrlImageRef(resolveUrl(context), true);
          break;
        case 2:
          attachment = writer.getNamedImageRef(resolveResource(context), this);
          break;
        case 3:
          attachment = writer.getBinaryImageRef(resolveBinary(context), this);
          break;
        case 4:
          attachment = writer.getElementImageRef(context.getCurrentNode(), parentSize, this);
          break;
        case 5:
          attachment = writer.getIconImageRef(context, "icon_s", this);
          break;
        case 6:
          attachment = writer.getIconImageRef(context, "icon_b", this);
          break;
        default:
          break;
      }
    }
    catch (SyreNixException e) {
      throw ImageUtils.wrapGeneratorException(e, this, null);
    }

    // A new empty FileAttachment is returned when no kind matched or the writer returned null, so
    // callers never receive null.
    return attachment != null ? attachment : new FileAttachment();
  }

  /**
   * Create image resource source entity.<br>
   */
  public ResourceSource createTotal(GeneratorContextImpl context, Size size)
      throws GeneratorException {
    ResourceSource source = null;
    ElementWriter writer = context.getOutputTarget();
    try {
      switch (getColumnCount()) {
        case 0:
          source = writer.getUrlImageFile(getUrl(), false);
          break;
        case 1:
          source = writer.getUrlImageFile(resolveUrl(context), true);
          break;
        case 2:
          // The call depends on the compiled query, so an element of this kind whose expression
          // was never compiled yields the empty source.
          if (this.resourceQuery != null) {
            source = writer.getNamedImageFile(resolveResource(context), this);
          }
          break;
        case 3:
          if (this.binaryExpression != null) {
            source = writer.getBinaryImageFile(resolveBinary(context));
          }
          break;
        case 4:
          source = writer.renderElementImage(context.getCurrentNode(), size, this);
          break;
        case 5:
          source = writer.getIconImageFile(context, "icon_s", this);
          break;
        case 6:
          source = writer.getIconImageFile(context, "icon_b", this);
          break;
        default:
          break;
      }
    }
    catch (SyreNixException e) {
      throw ImageUtils.wrapGeneratorException(e, this, null);
    }

    return source != null ? source : new ResourceSource();
  }

  public String getFormula(GeneratorContextImpl context) {
    return null;
  }

  public boolean isVisible() {
    // The element is visible only when the helper has items; getCells evaluates those items and
    // returns null when there are none.
    return this.helper.items != null;
  }

  public LinkTarget[] getCells(GeneratorContextImpl context)
      throws GeneratorException {
    return this.helper.items != null ? this.helper.evaluateItems(context) : null;
  }

  /**
   * Tells if the Image is matched.<br>
   * <br>
   * Simple images are always matched.<br>
   * Resource images are matched if the resource name is not blank.<br>
   * Binary images are matched if the binary object is not empty.<br>
   */
  public boolean matches(GeneratorContextImpl context)
      throws GeneratorException {
    // Kinds 2 and 3 evaluate their expression on every call; all other kinds match without any
    // evaluation.
    switch (getColumnCount()) {
      case 2:
        String resource = resolveResource(context);
        return StringUtils.isNotBlank(resource);
      case 3:
        Binary binary = resolveBinary(context);
        return (binary != null) && (binary.size() > 0);
    }
    return true;
  }

  /**
   * Evaluates the match with the context mode temporarily set to 0.<br>
   */
  public boolean matchesFlag(GeneratorContextImpl context, boolean selected)
      throws GeneratorException {
    boolean matched = false;
    // Nothing is evaluated when the element is not selected. The mode is forced to 0 for the match
    // and then set to 1, not restored to its earlier value.
    if (selected) {
      context.mode = 0;
      matched = matches(context);
      context.mode = 1;
    }
    return matched;
  }

  /**
   * Lets the renderer of the current frame process this element.<br>
   */
  public int countMatches(GeneratorContextImpl context)
      throws GeneratorException {
    try {
      // Requires the context's current frame to be an ElementRenderer. The result of render is
      // returned as the count, and any failure is wrapped with this element as its location.
      return ((ElementRenderer) context.currentFrame).render(this);
    }
    catch (SyreNixException e) {
      throw ImageUtils.wrapGeneratorException(e, this, null);
    }
  }
}
