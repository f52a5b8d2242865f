package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Image control: an inline image element.
 */
public class ImageControl extends BaseElement {

   // user values :
   /** Image source type: 0 file, 1 URL, 2 resource, 3 object. */
   private int imageType = 0;
   /** Image file path. */
   private String filePath = StringUtils.EMPTY;

   /** Image URL expression. */
   private String urlExpr = StringUtils.EMPTY;

   /** Image resource path expression. */
   private String resExpr = StringUtils.EMPTY;

   /** Image object expression. */
   private String objExpr = StringUtils.EMPTY;

   /**
    * Cached path shown for the image file; relative to the template directory when the file path is absolute.
    */
   private String resolvedPath = null;

   // ---------------------
   // extra values /properties:
   // ---------------------

   /** Output directory expression. */
   private String outputDirExpr = StringUtils.EMPTY;

   /** Output file name expression. */
   private String outputFileNameExpr = StringUtils.EMPTY;

   /** Image title expression. */
   private String titleExpr = StringUtils.EMPTY;

   /** Image alt-text expression. */
   private String altTextExpr = StringUtils.EMPTY;

   /** Constructor. */
   public ImageControl() {
      // The BaseElement constructor creates the cursor through createCursor() and adds the border
      // attributes.
      super();
   }

   /**
    * Copy.
    * @param src the src
    */
   private ImageControl(ImageControl src) {
      // BaseElement's copy does not set its parent table, so the copy is detached until attachTo()
      // is called.
      super(src);
      imageType = src.imageType;
      filePath = src.filePath;
      urlExpr = src.urlExpr;
      resExpr = src.resExpr;
      objExpr = src.objExpr;

      // resolvedPath is not copied; the copy computes it again on its first getResolvedPath()
      // call.
      outputDirExpr = src.outputDirExpr;
      outputFileNameExpr = src.outputFileNameExpr;
      titleExpr = src.titleExpr;
      altTextExpr = src.altTextExpr;
   }

   /**
    * {@inheritDoc}
    * @see BaseElement#createCursor()
    */
   protected ValueResolver createCursor() {
      // Called from the BaseElement constructor before this class's fields are initialized, so it
      // only passes the reference and reads no field.
      return new ImageControlCursor(this);
   }
   //
   // document tree model info / description:
   //

   protected String getLabel2() {
      return "at Image Control";
   }

   /**
    * {@inheritDoc}
    */
   public final int getImageType() {
      // The image source type (0 file, 1 URL, 2 resource, 3 object) serves as this index.
      return imageType;
   }

   /**
    * Sets value of ImageControl's image type.
    * @param imageType the image type
    */
   public final void setImageType(int imageType) {
      this.imageType = imageType;
   }

   //
   // properties/type-dependent accessors:
   //

   /**
    * Gets value of image file path (non-resolved).
    * @return file-path, non-resolved
    */
   public final String getFilePath() {
      return filePath;
   }

   /**
    * Sets image file path value.
    * @param filePath the file path
    */
   public final void setFilePath(String filePath) {
      this.filePath = filePath;
      // Drop the cached path so the next getResolvedPath() resolves the new value.
      resolvedPath = null;
   }

   /**
    * Path of the image file: an absolute file path is made relative to the template directory,
    * other paths are returned as they are.
    * @return image file path, or <code>???</code> if no file path is set
    */
   public final String getResolvedPath() {
      // The result, including "???", stays cached until setFilePath() clears it.
      if (resolvedPath == null) {
         // resolve before we use it:
         if (filePath == null || filePath.length() <= 0) {
            return (resolvedPath = "???");
         }
         File imgFile = new File(filePath);
         // Only absolute paths are rewritten; a relative path is cached exactly as given.
         resolvedPath =
            imgFile.isAbsolute() ? FileUtils.relativePath(getOwnerTemplate().baseDir, filePath) : filePath;
      }
      return resolvedPath;
   }

   /**
    * Gets URL of the image file. For URL-based templates the file path is resolved against the template URL,
    * otherwise the file path is parsed to an URL.
    * @return image URL
    */
   public final URL getUrl() {
      // obtains document url
      DocTemplate anchor = getOwnerTemplate();
      // Built from filePath alone; urlExpr is not consulted here.
      return anchor.fromUrl ? 
      // resolve relative to template
         FileUtils.resolveUrl(anchor.getUrl(), filePath, true) : 
         // parse file path to url
         FileUtils.parseUrl(filePath, true);
   }

   /**
    * Gets value of image URL expression.
    * @return image URL expression
    * @see ImageControl#getUrl()
    */
   public final String getUrlExpr() {
      return urlExpr;
   }

   /**
    * Sets value of image URL expression.
    * @param urlExpr the URL expression
    */
   public final void setUrlExpr(String urlExpr) {
      this.urlExpr = urlExpr;
   }

   /**
    * Gets image resource path expression.
    * @return image resource path
    */
   public final String getResExpr() {
      return resExpr;
   }

   /**
    * Sets image resource path expression.
    * @param resExpr the res expr
    */
   public final void setResExpr(String resExpr) {
      this.resExpr = resExpr;
   }

   /**
    * Gets image object expression.
    * @return image object expression
    */
   public final String getObjExpr() {
      return objExpr;
   }

   /**
    * Sets image object expression.
    * @param objExpr image object expression
    */
   public final void setObjExpr(String objExpr) {
      this.objExpr = objExpr;
   }

   /**
    * Gets output directory expression.
    * @return output directory expression
    */
   public String getOutputDirExpr() {
      return outputDirExpr;
   }

   /**
    * Sets output directory expression.
    * @param outputDirExpr the output directory expression
    */
   public void setOutputDirExpr(String outputDirExpr) {
      this.outputDirExpr = outputDirExpr;
   }
 
   /**
    * Gets output file name expression.
    * @return output file name expression
    */
   public String getOutputFileNameExpr() {
      return outputFileNameExpr;
   }

   /**
    * Sets output file name expression.
    * @param outputFileNameExpr the output file name expression
    */
   public void setOutputFileNameExpr(String outputFileNameExpr) {
      this.outputFileNameExpr = outputFileNameExpr;
   }
   
   /**
    * Gets image title expression.
    * @return image title expression
    */
   public String getTitleExpr() {
      return titleExpr;
   }

   /**
    * Sets image title expression.
    * @param titleExpr the image title expression
    */
   public void setTitleExpr(String titleExpr) {
      this.titleExpr = titleExpr;
   }

   /**
    * Gets image alt-text expression.
    * @return image alt-text expression
    */
   public String getAltTextExpr() {
      return altTextExpr;
   }

   /**
    * Sets value of image alt-text expression.
    * @param altTextExpr the alt-text expression
    */
   public void setAltTextExpr(String altTextExpr) {
      this.altTextExpr = altTextExpr;
   }

   //
   // API methods
   //
   
   /**
    * Gets image style key.
    * @return image style key
    */
   public final int getStyleKey() {
      return getIntAt(184549377);
   }

   /**
    * {@inheritDoc}
    * @see com.syrenix.element.BaseElement#getKind()
    */
   @Override
   public final int getKind() {
      // BaseElement.handleEvent() tests for kind 13 to pick the image-control branch, so both
      // values must stay the same.
      return KIND_IMAGE_CONTROL;
   }

   /**
    * {@inheritDoc}
    * @see com.syrenix.element.TemplateComponent#copy()
    */
   @Override
   public TemplateComponent copy() {
      return new ImageControl(this);
   }

   //
   // static definitions
   //

   /** Element type matrix rows for image-control, indexed by element type. */
   private static final int[][] TYPE_MAP2 = {
      // none
      ElementType.ROOT_TYPES,
      // proc
      ElementType.ROOT_TYPES,
      // pars
      ElementType.ROOT_TYPES,
      // text-par
      ElementType.IMAGE_TYPES,
      // table
      ElementType.ROOT_TYPES,
      // list
      ElementType.ROOT_TYPES,
      // list-delimited
      ElementType.ROOT_TYPES,
      // par
      ElementType.ROOT_TYPES,
      // text
      ElementType.IMAGE_TYPES,
      // table-header, table-footer, table-body, table-rows
      ElementType.ROOT_TYPES,
      ElementType.ROOT_TYPES,
      ElementType.ROOT_TYPES,
      ElementType.ROOT_TYPES,
      // table-row
      ElementType.TABLE_CELL_TYPES,
      // table-cell
      ElementType.ROOT_TYPES,
      // list-items
      ElementType.ROOT_TYPES,
      // list-item
      ElementType.ROOT_TYPES,
      // list-items-delimited
      ElementType.ROOT_TYPES,
      // list-item-delimited
      ElementType.ROOT_TYPES,
      // v-spacing, image
      ElementType.ROOT_TYPES,
      ElementType.ROOT_TYPES };

   /**
    * {@inheritDoc}
    * @see com.syrenix.element.TemplateComponent#getTypeRow(int)
    */
   @Override
   public int[] getTypes(int index) {
      // index must be an element type from 0 to 20; the table has one row per type.
      return ImageControl.TYPE_MAP2[index];
   }

   /**
    * {@inheritDoc}
    * @see com.syrenix.element.TemplateComponent#getChildTypes()
    */
   @Override
   public int[] getChildTypes() {
      return ElementType.IMAGE_TYPES;
   }

   /**
    * {@inheritDoc}
    * @see com.syrenix.element.TemplateComponent#getDepth()
    */
   @Override
   public int getDepth() {
      // Always IMAGE (20), whatever the position, unlike BaseElement.getDepth().
      return ElementType.IMAGE;
   }

   // ---------------------
   // Template parsing :
   // ---------------------

   /**
    * {@inheritDoc}
    * @see com.syrenix.element.TemplateComponent#readProperty(int, TemplateTokenizer)
    */
   @Override
   public boolean readProperty(int pid, TemplateTokenizer tk) throws TemplateException, IOException {
      // Ids not handled here go to the base class and its result is returned; handled ids return
      // true.
      switch (pid) {
         case -928113730:
            // Stored as the index into IMAGE_KIND_NAMES, the same array writeProperties() writes
            // it with, so the value survives a write and read.
            imageType = tk.readEnum(TemplateConstants.IMAGE_KIND_NAMES);
            break;
         case 2157948:
            // A file path is read with readFilePath(), every other source with readExpression().
            filePath = tk.readFilePath();
            break;
         case 897198173:
            objExpr = tk.readExpression();
            break;
         case -158426395:
            urlExpr = tk.readExpression();
            break;
         case 455867988:
            resExpr = tk.readExpression();
            break;

         case 1074320389:
            outputDirExpr = tk.readExpression();
            break;
         case -1558007004:
            outputFileNameExpr = tk.readExpression();
            break;
         case -1259150436:
            titleExpr = tk.readExpression();
            break;
         case -1001799023:
            altTextExpr = tk.readExpression();
            break;
         default:
            return super.readProperty(pid, tk);
      }
      return true;
   }

   //
   // write implementation:
   //

   /**
    * {@inheritDoc}
    * @see com.syrenix.element.TemplateComponent#writeProperties(TemplateDumpWriter)
    */
   @Override
   protected void writeBody(final TemplateDumpWriter dw) {
      super.writeBody(dw);

      dw.writeIndexedString(imageType, TemplateConstants.IMAGE_KIND_NAMES, "IMAGE_TYPE");
      // Only the source field matching imageType is written, so the other source types'
      // expressions are not kept by a write and read. An imageType outside 0 to 3 writes no
      // source.
      switch (imageType) {
         case 0:
            dw.writeFilePath(filePath, "FILE");
            break;
         case 3:
            dw.writeQuoted(objExpr, "OBJ_EXPR");
            break;
         case 1:
            dw.writeQuoted(urlExpr, "URL_EXPR");
            break;
         case 2:
            dw.writeQuoted(resExpr, "RES_EXPR");
            break;
      }

      // Blank expressions are skipped; after reading back, they stay at their empty defaults.
      if (StringUtils.isNotBlank(outputDirExpr)) {
         dw.writeQuoted(outputDirExpr, "OUTPUT_DIR_EXPR");
      }
      if (StringUtils.isNotBlank(outputFileNameExpr)) {
         dw.writeQuoted(outputFileNameExpr, "OUTPUT_FILE_NAME_EXPR");
      }
      if (StringUtils.isNotBlank(titleExpr)) {
         dw.writeQuoted(titleExpr, "TITLE_EXPR");
      }
      if (StringUtils.isNotBlank(altTextExpr)) {
         dw.writeQuoted(altTextExpr, "ALT_TEXT_EXPR");
      }
   }

   /**
    * Image control's registry.
    */
   private static final class ImageControlCursor extends BaseElementCursor {

      /**
       * Constructor.
       * @param element image element owner
       */
      public ImageControlCursor(BaseElement element) {
         super(element);
      }

      /**
       * Copy.
       * @param src src
       * @param element element owner
       */
      protected ImageControlCursor(BaseElement element, ImageControlCursor src) {
         super(element, src);
      }

      /**
       * {@inheritDoc}
       * @see com.syrenix.element.BaseElement.BaseElementCursor#copyCursor(TemplateParseContext)
       */
      @Override
      public Object copyFor(TemplateParseContext context) {
         // context must be the BaseElement that owns the copy; anything else throws
         // ClassCastException.
         return new ImageControlCursor((BaseElement) context, this);
      }

      /**
       * {@inheritDoc}
       * @see com.syrenix.element.BaseElement.BaseElementCursor#isSourceBound(int)
       */
      @Override
      public boolean isSourceBound(int vid) {
         // Bits 20 to 30 select the id group; the sign bit is ignored.
         int pret = vid & 0x7FF00000;
         switch (pret) {
            // ids with a sub-key in bits 8-11 are bound to the value of the id without it
            case 186646528:
               // Example: 186646528 | 0x301 has sub-key 3, so kid is 186646528 | 0x001, and the id
               // is bound only while kid has a value. Ids of this group without a sub-key are
               // never bound here.
               if ((vid & 0x00000f00) != 0) {
                  int kid = vid & 0xFFFFF0FF;
                  return hasValue(kid) ? true : false;
               }
               return false;
            default:
               return super.isSourceBound(vid);
         }
      }

      /**
       * {@inheritDoc}
       * @see com.syrenix.element.BaseElement.BaseElementCursor#getSourceValue(int)
       */
      @Override
      public Object getSourceValue(int vid) {
         int pret = vid & 0x7FF00000;
         switch (pret) {
            case 186646528:
               if ((vid & 0x00000f00) != 0) {
                  int kid = vid & 0xFFFFF0FF;
                  // Same rule as isSourceBound(): the base id's value, or null when it has none or
                  // the id has no sub-key.
                  return hasValue(kid) ? getValueAt(kid) : null;
               }
               return null;
            default:
               return super.getSourceValue(vid);
         }
      }

   }
}
