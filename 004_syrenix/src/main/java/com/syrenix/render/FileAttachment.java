/*
 * Image information bound to an optional file path; attachFile loads the image data from that path
 * in the given length unit.
 */
package com.syrenix.render;

import com.syrenix.ui.FileUtils;
import com.syrenix.ui.LengthUnit;

import java.io.File;

public class FileAttachment extends ImageInfo
{
   public String path = null;
   
   public FileAttachment() {}
   
   public FileAttachment(String source)
   {
      if (source != null && source.length() > 0)
         this.path = source;
   }
   
   /**
    * Copies the source file to targetPath and points this object at the copy; when the source has
    * no path, nothing is copied and path stays null.
    */
   public FileAttachment(FileAttachment source, String targetPath)
   {
      super(source);
      
      if (source.path != null)
      {
         FileUtils.copyFile(new File(source.path), new File(targetPath), true);
         this.path = targetPath;
      }
   }
   
   void attachFile(LengthUnit unit)
   {
      if (this.path != null)
         loadFromFile(unit, this.path);
   }
}
