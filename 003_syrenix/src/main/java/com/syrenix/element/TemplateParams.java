/*
 * Stores a template's parameters both in an ordered SortableVector and in a HashMap keyed by the
 * upper-cased name; each add, insert, remove and rename updates both structures. Hierarchy comes
 * from dotted names: a parameter whose isGroup() is true is the parent of names that extend its
 * own name with a dot. findParent, getParents, getChildren, compare and the sibling lookups rely
 * on this. A parameter's index field holds its 1-based list position; add and readFrom set it and
 * renumber restores it. Values move in and out through ElementReader and ConfigWriter, through
 * properties keyed as prefix + name + ".group" or ".value", and through a parameter dialog.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateParam;
import com.syrenix.api.template.TemplateVariables;
import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.ColorCodec;
import com.syrenix.ui.SortableVector;
import com.syrenix.engine.StringUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class TemplateParams implements TemplateVariables, Comparator
{
   private com.syrenix.element.SyrenixTemplate
   owner = null;
   
   private HashMap
   byName;
   
   private SortableVector
   params;


   public TemplateParams (com.syrenix.element.SyrenixTemplate owner)
   {
      this.owner = owner;
      byName = new HashMap();
      params = new SortableVector();
   }


   private TemplateParams (com.syrenix.element.TemplateParams p)
   {
      // The copy holds its own clones of each parameter, re-registered under their upper-cased
      // names, while the owner template reference is shared.
      this.owner = p.owner;
      Object[] data = p.params.getElementData();
      int count = p.params.size();
      byName = new HashMap(count);
      params = new SortableVector(count);

      for(int i = 0; i < count; i++)
      {
         TemplateParameter param = (TemplateParameter) ((TemplateParameter) data[i]).clone();
         byName.put(param.getName().toUpperCase(), param);
         params.add(param);
      }
   }


   public Object clone()
   {
      return new com.syrenix.element.TemplateParams(this);
   }


   public void removeAll()
   {
      byName.clear();
      params.clear();
   }


   public void setOwner (com.syrenix.element.SyrenixTemplate newOwner)
   {
      owner = newOwner;
   }

   public com.syrenix.element.SyrenixTemplate getOwner()
   {
      return owner;
   }
   
   
   public void add (TemplateParameter param)
   {
      // A parameter with the same upper-cased name replaces the earlier one in the map, but both
      // stay in the list.
      byName.put(param.getName().toUpperCase(), param);
      params.add(param);
      // After the add, size() equals the new element's 1-based position, so the third parameter
      // gets index 3.
      param.index = params.size();
   }


   public void insertAfter (TemplateParameter elem, TemplateParameter param)
   {
      byName.put(param.getName().toUpperCase(), param);

      // When elem is not in the list, param is appended and numbered as in add.
      int idx = params.indexOf(elem);
      
      if (idx >= 0)
      {
         params.add(idx + 1, param);
         // param reuses elem's index number; renumber() later reassigns exact positions.
         param.index = elem.index;
      }
      else
      {
         params.add(param);
         param.index = params.size();
      }
   }


   public void insertAt (int index, TemplateParameter param)
   {
      byName.put(param.getName().toUpperCase(), param);

      // A negative or out-of-range index appends instead of throwing.
      if ((index < 0) || (index >= params.size()))
      {
         params.add(param);
         param.index = params.size();
      }
      else
      {
         // The element at index is fetched before the insert shifts it, so param takes that
         // element's index number.
         TemplateParameter elem = (TemplateParameter) params.get(index);
         params.add(index, param);
         param.index = elem.index;
      }
   }


   public void remove (TemplateParameter param)
   {
      byName.remove(param.getName().toUpperCase());
      params.remove(param);
   }
   
   
   public void removeByName (String paramName)
   {
      TemplateParameter param = (TemplateParameter) byName.remove(paramName.toUpperCase());
      
      // A name that is not registered is ignored.
      if (param != null) params.remove(param);
   }
   
   
   public void removeAt (int index)
   {
      TemplateParameter param = (TemplateParameter) params.get(index);

      byName.remove(param.getName().toUpperCase());
      params.remove(index);
   }


   public void insertAll (int index, TemplateParameter[] paramList)
   {
      int count = paramList.length;

      for(int i = 0; i < count; i++)
      {
         TemplateParameter param = paramList[i];
         String name = param.getName();
         // uniqueName returns the trimmed input when it is free, and String.trim returns the same
         // object when there is nothing to trim; the reference test below therefore fires only
         // when the name was trimmed or made unique.
         String newName = uniqueName(name);

         if (newName != name)
         {
            param.setName(newName);

            if (param.isGroup())
            {
               // fix all of the parameter's child parameters' names as well

               String prefix = name + '.';
               String newPrefix = newName + '.';

               // Only entries after the group in paramList are scanned, so children must follow
               // their group in the array. Renaming "Size" to "Size1" turns a later "Size.W" into
               // "Size1.W", and that child then passes through uniqueName in its own turn.
               for(int c = i + 1; c < count; c++)
               {
                  TemplateParameter child = paramList[c];
                  String childName = child.getName();

                  if (childName.startsWith(prefix))
                  {
                     child.setName(newPrefix + childName.substring(prefix.length()));
                  }
               }
            }
         }
         
         // Parameters fill consecutive slots starting at index, in the array's order.
         insertAt(index++, param);
      }
   }


   public int renameParam (TemplateParameter tparam, String oldName, boolean isFolder)
   {
      // The caller has already given tparam its new name and passes the old one here. The result
      // counts tparam plus each renamed descendant, so it is 1 when the name is unchanged or no
      // descendant is touched.
      int count = 1;
      String newName = tparam.getName();

      if (!oldName.equals(newName))
      {
         byName.remove(oldName.toUpperCase());
         byName.put(newName.toUpperCase(), tparam);

         // fix all of the parameter's child parameters' names as well

         if (isFolder && tparam.isGroup())
         {
            // With old name "Page" and new name "Sheet", "Page.Width" becomes "Sheet.Width" and
            // its map key moves from "PAGE.WIDTH" to "SHEET.WIDTH"; this prefix test is
            // case-sensitive.
            String prefix = oldName + '.';
            String newPrefix = newName + '.';
            Object[] items = params.getElementData();
            int itemCount = params.size();

            for (int i = 0; i < itemCount; i++)
            {
               TemplateParameter item = (TemplateParameter) items[i];

               if ((item != tparam))
               {
                  String itemName = item.getName();

                  if (itemName.startsWith(prefix))
                  {
                     String newItemName = newPrefix + itemName.substring(prefix.length());

                     item.setName(newItemName);
                     byName.remove(itemName.toUpperCase());
                     byName.put(newItemName.toUpperCase(), item);
                     count++;
                  }
               }
            }
         }
      }

      return count;
   }
   
   
   public SortableVector getParams()
   {
      return params;
   }


   public String uniqueName (String name)
   {
      String newName = name.trim();

      if (newName.length() == 0)
      {
         // A blank name falls back to "Param".
         newName = "Param";
      }

      // When the name is taken, trailing digits are split off as a counter that rises until get()
      // finds no match. "Item12" tries "Item13" first. "Param" has no digits, so the empty string
      // fails to parse, the counter stays 0, and "Param1" is tried first. "123" has an empty base
      // and tries "124". Because get() ignores case, "param1" also blocks "Param1".
      if (get(newName) != null)
      {
         // make sure item name is unique

         int i = newName.length();
         while((--i >= 0) && Character.isDigit(newName.charAt(i)));
         i++;
         String baseName = newName.substring(0, i);
         int suffix = 0;

         try
         {
            suffix = Integer.parseInt(newName.substring(i));
         }
         catch(NumberFormatException e)
         {
         }

         do
         {
            newName = baseName + String.valueOf(++suffix);
         }
         while (get(newName) != null);
      }

      return newName;
   }
   
   
   public Enumeration elements()
   {
      return params.elements();
   }


   public Vector getTopLevel()
   {
      Vector v = new Vector();
      Object[] items = params.getElementData();
      int count = params.size();

      for(int i = 0; i < count; i++)
      {
         TemplateParameter param = (TemplateParameter) items[i];
         // Every parameter whose isGroup() is true is collected in list order, since nesting depth
         // is not checked.
         if (param.isGroup()) v.add(param);
      }

      return v;
   }
   

   public TemplateParameter findParent (TemplateParameter param)
   {
      String fullName = param.getName().toUpperCase();
      String name;
      int len = fullName.length();
      int i;

      // Ancestors are tried from the innermost outward. For "A.B.C" the loop looks up "A.B" and
      // then "A", and returns the first one that exists and is a group; null means the parameter
      // is top-level.
      while((i = fullName.lastIndexOf('.', len)) >= 0)
      {
         name = fullName.substring(0, i);

         TemplateParameter parent = (TemplateParameter) byName.get(name);

         if ((parent != null) && parent.isGroup())
         {
            return parent;
         }

         // Searching from i - 1 makes the next lastIndexOf start before the dot just used.
         len = i - 1;
      }

      return null;
   }
   

   public Vector getParents (TemplateParameter param)
   {
      Vector v = new Vector();
      String fullName = param.getName().toUpperCase();
      String name;
      int start = 0;
      int i;

      // Dots are scanned left to right, so ancestors come out outermost first. For "A.B.C" the
      // loop looks up "A" and then "A.B", and keeps only those that exist and are groups.
      while((i = fullName.indexOf('.', start)) >= 0)
      {
         name = fullName.substring(0, i);

         TemplateParameter t = (TemplateParameter) byName.get(name);

         if ((t != null) && t.isGroup()) v.add(t);

         start = i + 1;
      }

      return v;
   }


   public Vector getChildren (String parentName)
   {
      Vector v = new Vector();
      int len = parentName.length();

      Object[] items = params.getElementData();
      int count = params.size();

      for(int i = 0; i < count; i++)
      {
         TemplateParameter param = (TemplateParameter) items[i];
         String name = param.getName();
         int namelen = name.length();

         // Matches the group itself at exact length, plus every descendant whose name continues
         // with a dot. "Page" therefore matches "Page.Width" and "Page.A.B" but not "Pages", and
         // the comparison is case-sensitive.
         if
            (
            name.startsWith(parentName) &&
               (
               ((namelen == len) && param.isGroup()) ||
               ((namelen > len) && (name.charAt(len) == '.'))
               )
            )
         {
            v.add(param);
         }
      }

      return v;
   }


   public boolean renumber()
   {
      boolean flg = false;

      // Returns true if any index changed; e.g. after a sort that swaps the first two entries,
      // their indexes become 1 and 2 again and the result is true.
      for(int i = params.size(); --i >= 0;)
      {
         TemplateParameter t = (TemplateParameter) params.get(i);

         if (t.index != (i + 1))
         {
            t.index = i + 1;
            flg = true;
         }
      }

      return flg;
   }


   public int compare (Object a, Object b)
   {
      Vector va = getParents((TemplateParameter) a);
      Vector vb = getParents((TemplateParameter) b);

      va.add(a);
      vb.add(b);

      // Both chains run from the outermost group down to the parameter itself, and they are
      // compared by sort order at the first differing entry. For "G.A" and "G.B" the shared "G" is
      // skipped and the sort orders of A and B decide. When one chain is a prefix of the other,
      // the shorter one sorts first, so a group precedes its children.
      int count = Math.min(va.size(), vb.size());

      for(int i = 0; i < count; i++)
      {
         TemplateParameter pa = (TemplateParameter) va.get(i);
         TemplateParameter pb = (TemplateParameter) vb.get(i);

         if (pa != pb)
         {
            return pa.getSortOrder() - pb.getSortOrder();
         }
      }

      return va.size() - vb.size();
   }


   public boolean sortParams() 
   {
      // The list is reordered through compare, and the result is whether renumber changed any
      // index.
      params.sortBy(this);
      return renumber();
   }


   public TemplateParameter getParam (int idx)
   {
      return (TemplateParameter) params.get(idx);
   }


   public int indexOfParam (TemplateParam param)
   {
      return params.indexOf(param);
   }


   public int indexOfName (String name)
   {
      TemplateParameter param = (TemplateParameter) byName.get(name.toUpperCase());

      if (param == null) return -1;

      // A positive index is a 1-based position, so 1 is subtracted; otherwise the list is
      // searched.
      return (param.index > 0) ? param.index - 1 : params.indexOf(param);
   }


   public TemplateParameter previousSibling (TemplateParameter tparam)
   {
      TemplateParameter parent = findParent(tparam);
      // Siblings are the nearest entries with the same findParent result, and top-level entries
      // all share null. If tparam is not in the list, indexOf gives -1, so this search finds
      // nothing and nextSibling scans from the start.
      int idx = params.indexOf(tparam);

      for(--idx; idx >= 0; idx--)
      {
         TemplateParameter tp = (TemplateParameter) params.get(idx);

         if (findParent(tp) == parent) return tp;
      }

      return null;
   }
   

   public TemplateParameter nextSibling (TemplateParameter tparam)
   {
      TemplateParameter parent = findParent(tparam);
      int idx = params.indexOf(tparam);

      for(idx++; idx < params.size(); idx++)
      {
         TemplateParameter tp = (TemplateParameter) params.get(idx);

         if (findParent(tp) == parent) return tp;
      }

      return null;
   }


   void readFrom (ElementReader reader)
   throws com.syrenix.api.template.TemplateException, IOException
   {
      // Existing parameters are dropped first, so reading replaces rather than merges.
      removeAll();

      int token;

      // 1399967270 ends the parameter list
      while ((token = reader.nextToken()) != 1399967270)
      {
         // owner must be non-null here, because each parameter is created by the owner's parent
         // template and then fills itself from the current token.
         TemplateParameter param = owner.getParentTemplate().createParameter();
         param.applyChange(token, reader);
         add(param);
         param.index = params.size(); // mark order in read in data
         param.owner = owner; // mark its owner template
      }
   }


   void writeTo (ConfigWriter writer)
   {
      writer.printTagged("<TEMPLATE_PARAMS>");
      writer.indent();

      Object[] data = params.getElementData();
      int count = params.size();

      for(int i = 0; i < count; i++)
      {
         TemplateParameter param = (TemplateParameter) data[i];
         // Each parameter writes its own entry between the list's tags, in list order.
         param.collectParams(writer);
      }

      writer.unindent();
      writer.printTagged("</TEMPLATE_PARAMS>");
  }


   public void setLevel (int level)
   {
      Object[] items = params.getElementData();
      int count = params.size();

      // Every parameter receives the same level, visited from last to first.
      while(--count >= 0)
      {
         ((TemplateParameter) items[count]).applyOverride(level);
      }
   }


   public java.util.Enumeration getNames()
   {
      Object[] items = params.getElementData();
      int count = params.size();
      Vector v = new Vector(count);

      for(int i = 0; i < count; i++)
      {
         TemplateParameter tp = (TemplateParameter) items[i];

         // Enumerates the parameter objects themselves, not name strings, for those whose
         // hasType() is true.
         if (tp.hasType())
         {
            v.add(tp);
         }
      }

      return v.elements();
   }
   
   
   public int size()
   {
      return params.size();
   }


   public boolean contains (String name)
   {
      // Lookups trim the name and ignore case, and a null name gives false.
      return (name != null) && byName.containsKey(name.trim().toUpperCase());
   }


   public TemplateParam get (String name)
   {
      return (name != null) ? (TemplateParam) byName.get(name.trim().toUpperCase()) : null;
   }


   public Object getValue (String name)
   throws com.syrenix.api.SyrenixException
   {
      TemplateParam tparam = get(name);
      // A name that is not registered yields null instead of an exception.
      return (tparam != null) ? tparam.evaluate() : null;
   }


   public void set (String name, Object value)
   throws com.syrenix.api.template.TemplateException
   {
      TemplateParam tparam = get(name);
      // set does nothing for a name that is not registered.
      if (tparam != null) tparam.setValue(value);
   }


   public void setInt (String name, int value)
   throws com.syrenix.api.template.TemplateException
   {
      set(name, ArrayUtil.boxInt(value));
   }


   public void setBoolean (String name, boolean value)
   throws com.syrenix.api.template.TemplateException
   {
      set(name, value ? Boolean.TRUE : Boolean.FALSE);
   }
   
   
   public void clear()
   {
      Object[] items = params.getElementData();
      int count = params.size();

      while(--count >= 0)
      {
         ((TemplateParameter) items[count]).clearValue();
      }
   }


   public void applyAll()
   {
      Object[] items = params.getElementData();
      int count = params.size();

      while(--count >= 0)
      {
         TemplateParameter tp = (TemplateParameter) items[count];

         if (tp.isGroup())
         {
            tp.resetMode();
         }
      }
   }


   public void loadProperties (MultiValueProperties props, String prefix)
   {
      // buf is reused for every key: setLength(prefixLen) cuts it back to the prefix. Prefix
      // "doc." and parameter "Page" give "doc.Page.group" and "doc.Page.value".
      StringBuffer buf = new StringBuffer();
      int prefixLen = (prefix != null) ? prefix.length() : 0;
      if (prefixLen > 0) buf.append(prefix);
      Vector strings = null;
      Object[] items = params.getElementData();
      int count = params.size();
      int type;
      Object value;
      String propName;

      for(int i = 0; i < count; i++)
      {
         TemplateParameter tp = (TemplateParameter) items[i];

         if (tp.isGroup())
         {
            buf.setLength(prefixLen);
            buf.append(tp.getName());
            buf.append(".group");
            propName = buf.toString();
            tp.setMode(StringUtil.parseEnum(props.getProperty(propName), Constants.MODE_NAMES, Constants.MODE_VALUES, tp.readMode()));
         }

         // Parameters of type 0 or 7 have no value key and are skipped.
         if ((type = tp.getType()) != 0  && type != 7)
         {
            buf.setLength(prefixLen);
            buf.append(tp.getName());
            buf.append(".value");
            propName = buf.toString();

            if (tp.isRequired())
            {
               // Required parameters read every value stored under the key and split each one into
               // the shared strings vector, which is turned into an array and cleared. A missing
               // key gives null.
               Vector v = props.getVector(propName);

               if (v != null)
               {
                  if (strings == null) strings = new Vector();
                  int ct = v.size();
                  
                  for(int c = 0; c < ct; c++)
                  {
                     tp.splitValues((String) v.get(c), strings);
                  }
                  
                  value = strings.toArray();
                  strings.clear();
               }
               else
               {
                  value = null;
               }
            }
            else
            {
               value = tp.parseValue(props.getValueAt(propName, 1));
            }

            try
            {
               // A value the parameter rejects resets that parameter, and loading goes on with the
               // rest.
               tp.setValue(value);
            }
            catch(TemplateException e)
            {
               tp.resetValue();
            }
         }
      }
   }


   public void loadFile (File file, String prefix)
   throws IOException
   {
      MultiValueProperties props = new MultiValueProperties();
      FileInputStream fis = null;

      try
      {
         fis = new FileInputStream(file);
         props.load(fis);
      }
      finally
      {
         // The stream is closed even when loading fails, and properties are applied only after a
         // successful load.
         if (fis != null) fis.close();
      }

      loadProperties(props, prefix);
   }


   public void importProperties (MultiValueProperties props, String prefix)
   {
      StringBuffer buf = new StringBuffer();
      int prefixLen = (prefix != null) ? prefix.length() : 0;
      if (prefixLen > 0) buf.append(prefix);

      Object[] items = params.getElementData();
      int count = params.size();
      int type;
      Object value;
      String propName;

      for(int i = 0; i < count; i++)
      {
         TemplateParameter tp = (TemplateParameter) items[i];

         if (tp.isGroup())
         {
            buf.setLength(prefixLen);
            buf.append(tp.getName());
            buf.append(".group");
            propName = buf.toString();

            // The mode is written only when it differs from readMode(); otherwise the key is
            // removed, so the file holds only changed modes.
            if ((type = tp.getMode()) != tp.readMode())
            {
               props.setProperty(propName, Constants.MODE_NAMES[type]);
            }
            else
            {
               props.remove(propName);
            }
         }

         if ((type = tp.getType()) != 0  && type != 7)
         {
            buf.setLength(prefixLen);
            buf.append(tp.getName());
            buf.append(".value");
            propName = buf.toString();

            // A value key is written only when isMulti() is true and either the value differs from
            // the default or a group is set; otherwise the key is removed.
            if (tp.isMulti() && (!tp.matchesDefault() || StringUtil.isNotEmpty(tp.getGroup())))
            {
               value = tp.getCachedValue();

               if (tp.isRequired())
               {
                  // A null cached value is written as an empty array.
                  int valueCount = (value != null) ? ((Object[]) value).length : 0;
                  String[] vals = new String[valueCount];

                  for(int k = 0; k < valueCount; k++)
                  {
                     vals[k] = tp.valueToString(((Object[]) value)[k]);
                  }

                  props.setArray(propName, vals);
               }
               else
               {
                  props.setProperty(propName, tp.valueToString(value));
               }
            }
            else
            {
               props.remove(propName);
            }
         }
      }
   }


   public void saveFile (File file, String prefix)
   throws IOException
   {
      MultiValueProperties props = new MultiValueProperties();

      // Loads existing content first so that keys for other prefixes survive. A read error is
      // thrown and the file is not rewritten.
      if (file.exists())
      {
         FileInputStream fis = null;

         try
         {
            props.load(fis = new FileInputStream(file));
         }
         catch(IOException e)
         {
            throw e;
         }
         finally
         {
            if (fis != null) try {fis.close();} catch(IOException e) {}
         }
      }

      // Only keys for this prefix are changed in the loaded map before the whole map is written
      // back.
      importProperties(props, prefix);
      props.saveFile(file); 
   }
   
   
   public boolean confirmDialog (Dialog dialog, String title)
   {
      // The dialog is passed to ColorCodec.prepareParent before the parameter dialog is built on
      // it; the result is dlg.modified as read after show() returns.
      ColorCodec.prepareParent((Component) dialog);

      com.syrenix.element.ParamDialog dlg = new com.syrenix.element.ParamDialog(dialog, title, this);
      dlg.show();

      return dlg.modified;
   }
   

   public boolean confirmFrame (Frame frame, String title)
   {
      com.syrenix.element.ParamDialog dlg = new com.syrenix.element.ParamDialog(frame, title, this);
      dlg.show();

      return dlg.modified;
   }

}
