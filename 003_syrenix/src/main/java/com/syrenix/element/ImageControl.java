/*
 * Image control whose picture comes from one of four sources selected by imageType: a file path
 * (0), a URL expression (1), a resource expression (2) or an object expression (3). readProperty
 * loads each source field separately, but writeProperties emits the image type and then only the
 * field for the selected source. It supplies its own per-depth type table, a fixed FRAME default
 * type list and an attribute subclass that keeps 0x0B2 codes local. The display form of the file
 * path is cached in resolvedPath and rebuilt lazily after setFilePath.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.engine.FileUtils;
import com.syrenix.engine.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ImageControl extends BorderedControl
{
   private int imageType = 0;
   private String filePath = StringUtil.EMPTY;
   private String urlExpr = StringUtil.EMPTY;
   private String resExpr = StringUtil.EMPTY;
   private String objExpr = StringUtil.EMPTY;

   //Cached resolved path
   private String resolvedPath = null;

   public ImageControl()
   {
   }

   private ImageControl(ImageControl source)
   {
      // resolvedPath is not copied, so the copy recomputes it on first use.
      super(source);
      this.imageType = source.imageType;
      this.filePath = source.filePath;
      this.urlExpr = source.urlExpr;
      this.resExpr = source.resExpr;
      this.objExpr = source.objExpr;
   }

   protected SectionProperties newAttributes()
   {
      return new ImageAttributes(this);
   }
   
   protected String describe()
   {
      return "at Image Control";
   }

   public final int getKind()
   {
      return this.imageType;
   }
   
   public final void setImageType(int imageType)
   {
      this.imageType = imageType;
   }
      
   public final String getFilePath()
   {
      return this.filePath;
   }

   public final void setFilePath(String filePath)
   {
      this.filePath = filePath;
      // Clearing the cache makes getResolvedPath recompute for the new path.
      this.resolvedPath = null;
   }

   public final String getResolvedPath()
   {
      if (this.resolvedPath == null)
      {
         // An empty or null path caches the literal "???" instead of a path, so this method never
         // returns null.
         if ((this.filePath == null) || (this.filePath.length() == 0))
         {
            this.resolvedPath = "???";
         }
         else
         {
            File imgFile = new File(filePath);
            // An absolute path is shown relative to the template directory; a relative path is
            // kept as written.
            if (imgFile.isAbsolute())
            {
               this.resolvedPath =
                  FileUtils.relativePath(getTemplate().directory, this.filePath);
            }
            else
            {
               this.resolvedPath = this.filePath;
            }
         }
      }
      return this.resolvedPath;
   }

   /**
    * Gets the URL of the image file. If the template is URL based,
    * the file path is resolved against the template URL.
    * @return the file URL.
    */
   public final URL getFileUrl()
   {
      SyrenixTemplate template = getTemplate();
      if (template.urlBased)
         return FileUtils.resolveUrl(template.getUrl(), this.filePath, true);
      return FileUtils.toUrlWithFileFallback(this.filePath, true);
   }

   public final String getUrlExpr()
   {
      return this.urlExpr;
   }

   public final void setUrlExpr(String urlExpr)
   {
      this.urlExpr = urlExpr;
   }

   public final String getResExpr()
   {
      return this.resExpr;
   }

   public final void setResExpr(String resExpr)
   {
      this.resExpr = resExpr;
   }

   public final String getObjExpr()
   {
      return this.objExpr;
   }

   public final void setObjExpr(String objExpr)
   {
      this.objExpr = objExpr;
   }
   
   public final int getSizeMode()
   {
      return getIntValue(184549377);
   }
   
   public final int getElementType()
   {
      // Type 12 is the case BorderedControl.handleEvent checks, where a false flow stores
      // Boolean.TRUE under 187695107.
      return 12;
   }

   public Element3 copyElement()
   {
      return new ImageControl(this);
   }

   /**
    * Same 21-row shape as the base table, with PARENTS_OF_FRAME where the base has
    * PARENTS_OF_TABLE_HEADER, so a detached control at depth 8 gets the first entry of
    * PARENTS_OF_FRAME as its type id.
    */
   private static final int[][] parentTypesByLevel = new int[][]
   {
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_FRAME,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_FRAME,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_LIST,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE
   };

   public int[] getTypeRow(int index)
   {
      return parentTypesByLevel[index];
   }

   public int[] getDefaultTypes()
   {
      // Fixed regardless of type id, so clampType keeps only types listed in PARENTS_OF_FRAME.
      return BlockTypes.PARENTS_OF_FRAME;
   }

   public int getParentLevel()
   {
      // Always 20, the last row index of the tables; unlike the base class, it never reads the
      // stored level attribute.
      return 20;
   }

   public boolean readProperty(int attrCode, ElementReader reader)
      throws TemplateException, IOException
   {
      // Each recognised code fills exactly one field and returns true, and every other code goes
      // to the superclass. The file is read with readPath, the three expressions as strings and
      // the image type as an enum.
      switch (attrCode)
      {
         case 2157948: //FILE
            this.filePath = reader.readPath();
            return true;
         case -158426395:
            this.urlExpr = reader.readString();
            return true;
         case 455867988:
            this.resExpr = reader.readString();
            return true;
         case 897198173:
            this.objExpr = reader.readString();
            return true;
         case -928113730:
            this.imageType = reader.readEnum(Constants.IMAGE_TYPE);
            return true;
      }
      return super.readProperty(attrCode, reader);
   }

   public void writeProperties(ConfigWriter writer)
   {
      // IMAGE_TYPE is always written, followed only by the source that matches it. The other
      // sources stay in memory but are not saved, and an image type outside 0 to 3 writes no
      // source at all.
      writer.writeEnumAttr(imageType, Constants.IMAGE_TYPE, "IMAGE_TYPE");
      
      switch (imageType)
      {
         case 0:
            writer.writePathAttr(filePath, "FILE");
            break;
         case 1:
            writer.writeRefAttr(urlExpr, "URL_EXPR");
            break;
         case 2:
            writer.writeRefAttr(resExpr, "RES_EXPR");
            break;
         case 3:
            writer.writeRefAttr(objExpr, "OBJ_EXPR");
            break;
      }
   }

   private static final class ImageAttributes
      extends BorderedControl.BorderedAttributes
   {
      public ImageAttributes(BorderedControl owner)
      {
         super(owner);
      }

      protected ImageAttributes(BorderedControl owner, ImageAttributes source)
      {
         super(owner, source);
      }

      public Object copy(Copyable that)
      {
         return new ImageAttributes((BorderedControl)that, this);
      }

      public boolean hasProperty(int code)
      {
         // 0x0B2 codes never reach the base class. A code with a nonzero nibble in bits 8 to 11 is
         // present only when its base code has a value; for example, 0x0B200201 checks 0x0B200001.
         // A code whose nibble is zero reports false here.
         if ((code & 0x7FF00000) == 0x0B200000)
         {
            if ((code & 0xF00) != 0)
            {
               if (hasValue(code & ~0xF00)) return true;
            }
            return false;
         }
         return super.hasProperty(code);
      }

      public Object getProperty(int code)
      {
         // Same rule as hasProperty, returning the base code's value or null.
         if ((code & 0x7FF00000) == 0x0B200000)
         {
            if ((code & 0xF00) != 0)
            {
               int id = code & ~0xF00;
               if (hasValue(id)) return getValue(id);
            }
            return null;
         }
         return super.getProperty(code);
      }
   }
}
