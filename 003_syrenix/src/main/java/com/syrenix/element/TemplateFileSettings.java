/*
 * Holds the template-file settings of a TemplateComponent: the template path, passed parameters as
 * NamedValue entries, output type, several expression strings, two flags and the DSM options.
 * readProperty and writeProperties move these fields to and from the configuration, writing most
 * of them only when they are non-default or non-blank. handleEvent keeps the template path in step
 * with directory and file changes and marks the owning template dirty when it reacts. The display
 * path is cached in resolvedFile and cleared whenever the path or its base may have changed.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class TemplateFileSettings
{
   private TemplateComponent element = null;
   
   private String templateFile = StringUtils.EMPTY;
   private String resolvedFile = null;
   /**
    * Holds NamedValue entries; the copy constructor and replaceFiles clone each entry, while
    * getFiles exposes this live vector.
    */
   private Vector files = new Vector();
   /**
    * Default 1, which writeProperties leaves out.
    */
   private int outputType = 1;
   private String outputDirExpr = StringUtils.EMPTY;
   private String fileNameExpr = StringUtils.EMPTY;
   private String assocDirExpr = StringUtils.EMPTY;
   private String inputPathExpr = StringUtils.EMPTY;
   private boolean suppressEmpty = false;
   private boolean plainText = false;
   /**
    * Mode 0 writes the passed-root expression and mode 1 writes DSM mode, init params and root id.
    */
   private int dsmMode = 0;
   
   private String passedRootExpr = StringUtils.EMPTY;

   //Initialize params
   private String dsmInitParams = null;
   
   //root Element Id
   private String dsmRootId = StringUtils.EMPTY;
   
   public TemplateFileSettings(TemplateComponent element)
   {
      this.element = element;
   }
   
   TemplateFileSettings(TemplateComponent element, TemplateFileSettings source)
   {
      // Each NamedValue is cloned so the copy's list can change independently; resolvedFile starts
      // null and is recomputed on demand.
      this.element = element;
      this.templateFile = source.templateFile;
      Vector v = source.files;
      int n = v.size();
      NamedValue item;
      for (int i = 0; i < n; i++)
      {
         item = (NamedValue)v.get(i);
         this.files.add(item.clone());
      }
      this.outputType = source.outputType;
      this.fileNameExpr = source.fileNameExpr;
      this.outputDirExpr = source.outputDirExpr;
      this.assocDirExpr = source.assocDirExpr;
      this.inputPathExpr = source.inputPathExpr;
      this.suppressEmpty = source.suppressEmpty;
      this.plainText = source.plainText;
      this.dsmMode = source.dsmMode;
      this.passedRootExpr = source.passedRootExpr;
      this.dsmInitParams = source.dsmInitParams;
      this.dsmRootId = source.dsmRootId;
   }

   public TemplateComponent getOwner()
   {
      return this.element;
   }
   
   public DocElementType getDocument()
   {
      return element.getTarget();
   }
   
   public String getTemplateFile()
   {
      return this.templateFile;
   }
   
   public void setTemplateFile(String value)
   {
      // Null becomes empty and surrounding whitespace is dropped; the cache is cleared so the next
      // getResolvedFile reflects the new value.
      this.templateFile = (value != null) ? value.trim() : StringUtils.EMPTY;
      this.resolvedFile = null;
   }
   
   public String getResolvedFile()
   {
      // Stays null while templateFile is empty, unlike ImageControl, which returns a placeholder.
      // An absolute path is made relative to the template directory and a relative one is kept.
      if ((this.resolvedFile == null) && (this.templateFile.length() > 0))
      {
         File tmplFile = new File(this.templateFile);
         if (tmplFile.isAbsolute())
         {
            this.resolvedFile =
               FileUtils.relativePath(this.element.getTemplate().directory,
                  this.templateFile);
         }
         else
         {
            this.resolvedFile = this.templateFile;
         }
      }
      return this.resolvedFile;
   }
   
   public String getTemplateName()
   {
      // File.getName gives the last path component, so "a/b/report.tpl" gives "report.tpl" and an
      // empty path gives an empty name.
      return new File(this.templateFile).getName();
   }
   
   public int getFileCount()
   {
      return this.files.size();
   }
   
   public Collection getFiles()
   {
      // Returns the live vector, so changes made by the caller alter these settings directly.
      return this.files;
   }

   public NamedValue[] getFilesArray(NamedValue[] array)
   {
      // Follows Vector.toArray: the given array is filled when it is large enough, otherwise a new
      // array of its runtime type is returned.
      return (NamedValue[])this.files.toArray(array);
   }

   public void replaceFiles(Enumeration slave)
   {
      // Clears first, so the result holds exactly the clones of the enumerated entries. An element
      // that is not a NamedValue throws ClassCastException after the list has already been
      // emptied.
      this.files.clear();
      NamedValue item;
      while (slave.hasMoreElements())
      {
         item = (NamedValue)slave.nextElement();
         this.files.add(item.clone());
      }
   }

   public int getOutputType()
   {
      return this.outputType;
   }

   public void setOutputType(int type)
   {
      // Ignored unless the owning element's type is 5. readProperty also goes through this setter,
      // so a stored OUTPUT_TYPE on any other element leaves the default 1.
      if (this.element.getElementType() == 5)
      {
         this.outputType = type;
      }
   }

   public String getPassedRootExpr()
   {
      return this.passedRootExpr;
   }
   
   public void setPassedRootExpr(String value)
   {
      this.passedRootExpr = value;
   }
   
   public String getOutputDirExpr()
   {
      return this.outputDirExpr;
   }
   
   public void setOutputDirExpr(String value)
   {
      this.outputDirExpr = value;
   }
   
   public String getFileNameExpr()
   {
      return this.fileNameExpr;
   }
   
   public void setFileNameExpr(String value)
   {
      this.fileNameExpr = value;
   }
   
   public String getAssocDirExpr()
   {
      return this.assocDirExpr;
   }
   
   public void setAssocDirExpr(String value)
   {
      this.assocDirExpr = value;
   }
   
   public String getInputPathExpr()
   {
      return this.inputPathExpr;
   }
   
   public void setInputPathExpr(String value)
   {
      this.inputPathExpr = value;
   }
   
   public boolean isSuppressEmpty()
   {
      return this.suppressEmpty;
   }

   public void setSuppressEmpty(boolean value)
   {
      this.suppressEmpty = value;
   }

   public boolean isPlainText()
   {
      return this.plainText;
   }
   
   public void setPlainText(boolean value)
   {
      this.plainText = value;
   }
   
   public int getDsmMode()
   {
      return this.dsmMode;
   }
   
   public void setDsmMode(int value)
   {
      this.dsmMode = value;
   }
   
   public String getDsmInitParams()
   {
      return dsmInitParams;
   }
   
   public void setDsmInitParams(String value)
   {
      // A null value throws NullPointerException here, even though the field itself starts null.
      this.dsmInitParams = value.trim();
   }
   
   public String getDsmRootId()
   {
      return this.dsmRootId;
   }
   
   public void setDsmRootId(String value)
   {
      this.dsmRootId = value;
   }
   
   public void handleEvent(int event, Object[] params)
   {
      switch (event)
      {
         case 6: //resource directory changed
         {
            if (this.templateFile.length() > 0)
            {
               File tmplFile = new File(this.templateFile);
               // params[0] and params[1] are the two directories. Only when the template's
               // relative path differs between them is the template marked dirty and the cache
               // dropped.
               String resolved1 = FileUtils.pathRelativeTo((File)params[0], tmplFile);
               String resolved2 = FileUtils.pathRelativeTo((File)params[1], tmplFile);
               if (!resolved1.equals(resolved2))
               {
                  this.element.getTemplate().setDirty(true);
                  this.resolvedFile = null;
               }
            }
            break;
         }
         case 7: //template file replaced
         {
            if (this.templateFile.length() > 0)
            {
               SyrenixTemplate dt = this.element.getTemplate();
               String fullPath =
                  FileUtils.resolvePath(dt.directory, this.templateFile);
               // File.equals compares pathnames, so the match depends on resolvePath producing the
               // same form as params[0]. On a match, params[1] becomes the new path through
               // setTemplateFile, which trims it and clears the cache.
               if ((new File(fullPath)).equals((File)params[0]))
               {
                  setTemplateFile((String)params[1]);
                  dt.setDirty(true);
               }
            }
            break;
         }
      }
   }

   public boolean readProperty(int attrCode, ElementReader reader)
      throws TemplateException, IOException
   {
      // Each known code sets one field and returns true, and unknown codes return false. The
      // template path is read with readPath and the expressions with readLiteral.
      switch (attrCode)
      {
         case -1329617375:
            this.templateFile = reader.readPath();
            return true;
         case -1292736459:
            reader.readNamedValues(this.files);
            return true;
         case 1358113720:
            setOutputType(reader.readEnum(Constants.OUTPUT_TYPE));
            return true;
         case -2109445210:
            this.passedRootExpr = reader.readLiteral();
            return true;
         case 1074320389:
            this.outputDirExpr = reader.readLiteral();
            return true;
         case -922479578:
            this.fileNameExpr = reader.readLiteral();
            return true;
         case -1866891320:
            this.assocDirExpr = reader.readLiteral();
            return true;
         case 1010367314:
            this.inputPathExpr = reader.readLiteral();
            return true;
         case 1105148184:
            this.suppressEmpty = reader.readBoolean();
            return true;
         case 1380052217:
            this.plainText = reader.readBoolean();
            return true;
         case 1194931108:
            this.dsmMode = reader.readEnum(Constants.DSM_MODE);
            return true;
         case 1714662624:
            this.dsmInitParams = reader.readLiteral();
            return true;
         case -761775398:
            this.dsmRootId = reader.readLiteral();
            return true;
         default:
            return false;
      }
   }
   
   public void writeProperties(ConfigWriter writer)
   {
      // The template file is always written, even when empty; the passed parameters are written
      // only when there are any.
      writer.writePathAttr(this.templateFile, "TEMPLATE_FILE");
      if (!this.files.isEmpty()) writer.writePassedParams(this.files.iterator());

      if (this.outputType != 1) //Has a nonzero default value
      {
         writer.writeEnumAttr(this.outputType, Constants.OUTPUT_TYPE, "OUTPUT_TYPE");
      }
      
      if (StringUtils.isNotBlank(this.outputDirExpr))
      {
         writer.writeRefAttr(this.outputDirExpr, "OUTPUT_DIR_EXPR");
      }
      
      if (StringUtils.isNotBlank(this.fileNameExpr))
      {
         writer.writeRefAttr(this.fileNameExpr, "FILE_NAME_EXPR");
      }
      
      if (StringUtils.isNotBlank(this.assocDirExpr))
      {
         writer.writeRefAttr(this.assocDirExpr, "ASSOCIATED_FILES_DIR_EXPR");
      }
      
      if (this.suppressEmpty)
      {
         writer.writeBoolAttr(this.suppressEmpty, "SUPPRESS_EMPTY_FILE");
      }

      if (this.plainText)
      {
         writer.writeBoolAttr(this.plainText, "PLAIN_TEXT_FILE");
      }

      // Mode 0 writes only the passed-root expression and omits DSM_MODE, since 0 is the field's
      // default. Mode 1 writes DSM_MODE plus the non-blank init params and root id, and any other
      // mode writes neither group.
      switch (this.dsmMode)
      {
         case 0:
         {
            if (StringUtils.isNotBlank(this.passedRootExpr))
            {
               writer.writeRefAttr(this.passedRootExpr, "PASSED_ROOT_ELEMENT_EXPR");
            }
            break;
         }
         case 1:
         {
            writer.writeEnumAttr(this.dsmMode, Constants.DSM_MODE, "DSM_MODE");
            if (StringUtils.isNotBlank(this.dsmInitParams))
            {
               writer.writeRefAttr(this.dsmInitParams, "DSM_INIT_PARAMS_EXPR");
            }
            if (StringUtils.isNotBlank(this.dsmRootId))
            {
               writer.writeRefAttr(this.dsmRootId, "DSM_ROOT_ELEMENT_ID_EXPR");
            }
            break;
         }
      }
      
      // Written last, whatever the dsmMode.
      if (StringUtils.isNotBlank(this.inputPathExpr))
      {
         writer.writeRefAttr(this.inputPathExpr, "INPUT_FILES_PATH_EXPR");
      }
   }

   /**
    * Message text comes from SyrenixTemplate.strings with the raw template file substituted.
    */
   public String getDisplayFile()
   {
      return StringUtils.format(SyrenixTemplate.strings[53],
         this.templateFile);
   }
      
   public String getDisplayDir()
   {
      // Formatted with the raw templateFile rather than the resolved path, the same argument
      // getDisplayFile uses.
      return StringUtils.format(SyrenixTemplate.strings[54],
         this.templateFile);
   }
}
