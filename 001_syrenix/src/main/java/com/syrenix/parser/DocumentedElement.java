package com.syrenix.parser;

import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import java.net.URL;
import java.util.HashMap;

/**
 *   A named element that carries documentation loaded from a properties map.
 */
abstract class DocumentedElement
{
   protected String name;
   private URL[] docUrls = null;
   private String docText = null;

   /**
    *  Initializes this documented element. 
    */  
   DocumentedElement(String name)
   {
      this.name = name; 
   }

   public String getName() { return name; }
   
   /**
    *  Returns URLs locating documentation for this element, or null if 
    *  none were loaded.
    */
   public URL[] getDocUrls() { return docUrls; }
   
   /**
    *  Loads documentation URLs and plain text stored under the given key root;
    *  values that are absent leave the current ones unchanged.
    */
   protected void loadDocumentation(HashMap docProperties, String keyRoot)
   {
      // Keys are keyRoot+".doc.url" for a URL array and keyRoot+".doc" for the text; for example,
      // root "fn" reads "fn.doc.url" and "fn.doc".
      URL[] url = (URL[])docProperties.get(keyRoot+".doc.url");
      if (url != null) docUrls = url;
      String text = (String)docProperties.get(keyRoot+".doc");
      if (text != null) docText = text;
   }
   
   /**
    *  Retrieves element description.
    */
   public String getDocumentation() 
   {
      String result;
      if (docUrls != null)
      {
         // When URLs are set, the plain text goes to FileUtil.readUrls in this buffer instead of
         // being returned directly.
         StringBuffer unloaded = new StringBuffer();
         if (docText != null) unloaded.append(docText);
         result = FileUtil.readUrls(docUrls, unloaded);
      }
      else
      {
         // With neither URLs nor text, the description is empty, never null.
         result = docText != null ? docText : StringUtils.EMPTY;
      }
      return result;
   }
}
