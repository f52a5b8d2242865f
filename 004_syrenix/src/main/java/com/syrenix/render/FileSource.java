/*
 * Image information whose bytes come from a file, a URL or an in-memory Binary, the source being
 * fixed by the constructor. openStream must be called before getStream returns anything, and
 * closeStream releases the stream. deleteTempFile closes the stream before removing a file that
 * was marked for deletion.
 */
package com.syrenix.render;

import com.syrenix.api.util.Binary;
import com.syrenix.ui.LengthUnit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class FileSource extends ImageInfo
{
   private File file = null;
   private boolean deleteOnClose;
   private URL url = null;
   private Binary binary = null;
   private InputStream stream;

   public FileSource() {}
   
   public FileSource(File source, boolean delete, int imageFormat)
   {
      file = source;
      deleteOnClose = delete;
      format = imageFormat; 
   }
   
   public FileSource(URL source, int imageFormat)
   {
      url = source;
      format = imageFormat; 
   }
   
   public FileSource(Binary source, int imageFormat)
   {
      binary = source;
      format = imageFormat; 
   }
   
   /**
    * Only file and URL sources load image details here; a Binary source loads nothing.
    */
   void attachSource(LengthUnit unit)
   {
      if (file != null)
         loadFromFile(unit, file.getPath());
      else if (url != null)
         loadFromUrl(unit, url);
   }
   
   void openStream()
   {
      try 
      {
         // Sources are tried in the order file, URL, Binary, and an IOException leaves the stream
         // null instead of failing.
         if (file != null)
            stream = new FileInputStream(file);
         else if (url != null)
            stream = url.openStream();
         else if (binary != null)
            stream = new ByteArrayInputStream(binary.getBytes());
      }
      catch (IOException e)
      {
         stream = null;
      }
   }

   public void closeStream()
   {
      if (stream != null)
      {
         try {stream.close();} catch (IOException e) {}
         stream = null;
      }
   }
   
   public InputStream getStream() {return stream;}
   
   public void deleteTempFile()
   {
      if (file != null && deleteOnClose)
      {
         // The stream is closed before deleting, and clearing file makes any later call do
         // nothing.
         closeStream();
         file.delete();
         file = null;
      }
   }
}
