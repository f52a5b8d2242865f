/*
 * Serializes template components as indented text lines: NAME=value pairs, NAME={...} blocks and
 * matching open and close tags. writeComponent opens a tag and has the component emit its fields
 * and attributes through the typed write methods, each of which builds one line and hands it to
 * println. Both println overloads prefix the current tabs and pass the finished line to the owning
 * template's digest before writing it, so the digest and the output see the same text. indent and
 * outdent change the shared indentLevel and must be called in pairs around every nested block.
 */
package com.syrenix.template;

import com.syrenix.elements.ElementType;
import com.syrenix.element.ParamEntry;
import com.syrenix.element.TemplateTokens;
import com.syrenix.generator.core.SortElement;
import com.syrenix.generator.core.SortKey;
import com.syrenix.generator.core.TemplateSequence;
import com.syrenix.locator.LocationPath;
import com.syrenix.locator.LocationRule;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

final class AttributeWriter extends PrintWriter
{
   /**
    * Template that supplies the base directory for relative file paths and receives every written
    * line in its digest.
    */
   private SyreNixTemplate owner;
   private int indentLevel = 0;
   private String indentString = StringUtils.EMPTY;

   public AttributeWriter(SyreNixTemplate owner, OutputStream outs)
   {
      // PrintWriter(OutputStream) does not flush automatically, so the caller must flush or close
      // this writer before the text reaches the stream.
      super(outs);
      this.owner = owner;
   }

   public void writeComponent(TemplateComponent cmp)
   {
      // The component type indexes both OPEN_TAGS and CLOSE_TAGS, so the tags always pair up;
      // fields come before attributes, one level deeper.
      println(TemplateTokens.OPEN_TAGS[cmp.getComponentType()]);
      indent();
      cmp.writeFields(this);
      cmp.writeAttributes(this);
      outdent();
      println(TemplateTokens.CLOSE_TAGS[cmp.getComponentType()]);
   }

   public void writeString(String s, String attrName)
   {
      // Example: writeString("it's", "NAME") prints NAME='it\'s'.
      println(new StringBuffer().append(attrName).append('=').append(quote(s)).toString());
   }

   public void writeFilePath(String path, String attrName)
   {
      // The path is written relative to the template's directory with '/' separators.
      String base = FileUtil.relativePath(owner.fileDirectory, path);

      println(new StringBuffer().append(attrName).append('=').append(quote(base.replace(File.separatorChar, '/')))
              .toString());
   }

   public void writeFloat(float f, String attrName)
   {
      println(new StringBuffer().append(attrName).append('=').append(StringUtils.floatToString(f)).toString());
   }

   public void writeFlag(boolean f, String attrName)
   {
      // A true flag is written as the bare name and a false one as NAME=false.
      if (f)
         println(attrName);
      else
         println(new StringBuffer().append(attrName).append('=').append("false").toString());
   }

   public void writeEnum(int val, String[] enumConstants, String attrName)
   {
      // val indexes enumConstants directly, so a value outside the array throws
      // ArrayIndexOutOfBoundsException.
      println(new StringBuffer().append(attrName).append('=').append(quote(enumConstants[val])).toString());
   }

   public void writeValues(Enumeration en, String attrName)
   {
      StringBuffer buf = new StringBuffer();
      buf.append(attrName).append("={");

      // cnt only decides whether a ';' goes before the next value: three values give NAME={a;b;c}
      // with no trailing ';', and an empty enumeration gives NAME={}.
      int cnt = 0;
      while (en.hasMoreElements())
      {
         if (cnt > 0)
            buf.append(';');
         buf.append(en.nextElement().toString());
         cnt++;
      }
      buf.append('}');

      // A StringBuffer resolves to the println(Object) overload below, which still indents the
      // line and updates the digest.
      println(buf);
   }

   public void writeQuotedValues(Enumeration en, String attrName)
   {
      StringBuffer buf = new StringBuffer();
      buf.append(attrName).append("={");

      int cnt = 0;
      while (en.hasMoreElements())
      {
         if (cnt > 0)
            buf.append(';');
         buf.append(quote(en.nextElement().toString()));
         cnt++;
      }
      buf.append('}');

      println(buf);
   }

   public void writePassedParams(Iterator en)
   {
      // Each entry goes on its own line and ends in ';': 'name' alone, or 'name','label' when the
      // label is not blank.
      println("PASSED_PARAMS={");
      indent();
      StringBuffer buf = new StringBuffer();
      while (en.hasNext())
      {
         ParamEntry adef = (ParamEntry) en.next();

         buf.setLength(0);
         buf.append(quote(adef.getName()));
         if (StringUtils.isNotBlank(adef.getLabel()))
            buf.append(',').append(quote(adef.getLabel()));
         buf.append(';');
         println(buf.toString());
      }
      outdent();
      println("}");
   }

   public void writeHotKeys(FlaggedName[] arr)
   {
      println("HKEYS={");
      indent();
      StringBuffer buf = new StringBuffer();

      for (int i = 0; i < arr.length; i++)
      {
         FlaggedName kdef = arr[i];

         buf.setLength(0);
         buf.append(quote(kdef.name));
         // Set flags follow the quoted name as bare words, e.g. 'F5',global,array; when both are
         // set.
         if (kdef.isFlagOne())
            buf.append(',').append("global");
         if (kdef.isFlagTwo())
            buf.append(',').append("array");
         buf.append(';');
         println(buf.toString());
      }
      outdent();
      println("}");
   }

   public void writeRules(Enumeration rules)
   {
      println("RULES={");
      indent();

      while (rules.hasMoreElements())
      {
         LocationRule rule = (LocationRule) rules.nextElement();

         StringBuffer buf = new StringBuffer();
         // The rule is written as its quoted describe(4) text, followed by disabled when disabled
         // and by recursive when isExclusive() is true.
         buf.append(quote(rule.describe(4)));
         if (rule.isDisabled())
            buf.append(',').append("DISABLED".toLowerCase());
         if (rule.isExclusive())
            buf.append(',').append("RECURSIVE".toLowerCase());
         buf.append(';');

         println(buf);
      }

      outdent();
      println("}");
   }

   /**
    * Appends one key in braces to buf and returns the same buffer for chaining. Kind 0 writes
    * expr='...', kind 2 writes lpath='...' formatted from the key parts, and other kinds add
    * neither. The order name always follows; unique is added only when not compact, case_sensitive
    * whenever it is set, e.g. {expr='x',<order>,unique}.
    */
   private static StringBuffer writeSortKey(StringBuffer buf, ElementType pt, SortKey key, boolean compact)
   {
      buf.append('{');

      switch (key.getKind())
      {
         case 0:
            buf.append("expr").append('=');
            buf.append(quote(key.getExpression()));
            break;

         case 2:
            String pathStr = LocationPath.formatAll(pt, key.getParts());
            buf.append("lpath").append('=');
            buf.append(quote(pathStr));
            break;
      }

      buf.append(',').append(TemplateConstants.sortOrderNames[key.getOrder()]);

      if (!compact && key.isDistinct())
         buf.append(',').append("unique");

      if (key.isCaseSensitive())
         buf.append(',').append("case_sensitive");

      buf.append('}');

      return (buf);
   }

   public void writeSortElement(ElementType pt, SortElement se, String attrName)
   {
      // A single key fits on one line as NAME={...}; any other element is cast to
      // TemplateSequence, so another SortElement type throws ClassCastException.
      if (se instanceof SortKey)
      {
         StringBuffer buf = new StringBuffer();
         buf.append(attrName).append('=');
         writeSortKey(buf, pt, (SortKey) se, false);
         println(buf);
      }
      else
      {
         println(new StringBuffer().append(attrName).append("={").toString());
         indent();

         SortKey keys[] = ((TemplateSequence) se).getItems();
         for (int i = 0; i < keys.length; i++)
         {
            SortKey curr = keys[i];
            // Keys inside a sequence are written compact, without their own unique flag, because
            // the sequence's distinct setting is written once as a separate unique line.
            println(writeSortKey(new StringBuffer(), pt, curr, true).append(';'));
         }

         if (se.isDistinct())
            println("unique");

         outdent();
         println("}");
      }
   }

   public void writeAttributeSet(BindingSet attrs, String attrName)
   {
      SortableVector vec = new SortableVector(attrs.getItemCount());

      for (Operator aval : (Collection<Operator>) attrs.getItems())
      {
         // The checks run in this order: flag 128 drops an item even when flag 4096 is set, flag
         // 4096 keeps it even if it is not writable, and flag 288 drops an item whose value equals
         // its name.
         if (aval.hasFlag(128))
            continue;

         if (aval.hasFlag(4096))
         {
            vec.add(aval);
            continue;
         }

         if (!aval.isWritable())
            continue;

         if (aval.hasFlag(288) && aval.getValue().equals(aval.getName()))
            continue;

         vec.add(aval);
      }

      writeList(vec, attrName);
   }

   public void writeList(SortableVector vec, String attrName)
   {
      // An empty list writes nothing, not even NAME={}. Otherwise the caller's vector is sorted in
      // place, so the input order never shows in the output.
      if (vec.isEmpty())
         return;

      vec.sortNatural();
      println(new StringBuffer().append(attrName).append("={").toString());
      indent();

      Object data[] = vec.getElementData();
      // Only the first size() slots of the element array are read, because the loop bound is
      // size() and not the array length.
      for (int i = 0, last = vec.size(); i < last; i++)
      {
         println(new StringBuffer().append(data[i].toString()).append(';').toString());
      }

      outdent();
      println("}");
   }

   // quote the string literal according to the rules for the string constants in SyreNix template
   static String quote(String val)
   {
      // Wraps the value in single quotes and escapes newline, carriage return, tab, quote and
      // backslash; every other character below 128 is appended unchanged.
      StringBuffer buf = new StringBuffer();
      buf.append('\'');

      for (int i = 0, last = val.length(); i < last; i++)
      {
         char ch = val.charAt(i);

         switch (ch)
         {
            case '\n':
               buf.append("\\n");
               break;

            case '\r':
               buf.append("\\r");
               break;

            case '\t':
               buf.append("\\t");
               break;

            case '\'':
               buf.append("\\'");
               break;

            case '\\':
               buf.append("\\\\");
               break;

            default:
               if (ch < 128)
                  buf.append(ch);
               else
               {
                  String code = Integer.toString(ch, 16);
                  buf.append("\\u").append(StringUtils.padLeft(code, '0', 4));
               }
               break;
         }
      }

      buf.append('\'');

      return (buf.toString());
   }

   void setIndentLevel(int level)
   {
      indentLevel = level;
      // The indent string is rebuilt as indentLevel tab characters and is prefixed to every line
      // written afterwards.
      indentString = StringUtils.repeat('\t', indentLevel);
   }

   void indent()
   {
      setIndentLevel(++indentLevel);
   }

   void outdent()
   {
      setIndentLevel(--indentLevel);
   }

   public void println(String s)
   {
      // The digest receives the indented line without its line separator.
      s = new StringBuffer().append(indentString).append(s).toString();
      owner.updateDigest(s);
      super.println(s);
   }

   public void println(Object obj)
   {
      String s = new StringBuffer().append(indentString).append(obj.toString()).toString();
      owner.updateDigest(s);
      super.println(s);
   }

}
// end AttributeWriter
