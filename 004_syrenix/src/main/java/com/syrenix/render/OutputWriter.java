/*
 * Collects generated text either into a StringBuffer or through a PrintWriter, counting characters
 * in length. On the writer path carriage returns are dropped and each '\n' is sent as println.
 * atLineStart records whether the last output ended a line, so newLine does not add a blank line.
 * The buffer path keeps text as it is and always appends line breaks.
 */
package com.syrenix.render;

import com.syrenix.ui.StringUtils;

import java.io.PrintWriter;

public final class OutputWriter
{
   private PrintWriter writer = null;
   private StringBuffer buffer = null;
   /**
    * Counts characters after '\r' removal, with each line break counted as 1; for example,
    * write("a\r\nb") adds 3.
    */
   long length = 0;
   boolean atLineStart = false;

   public OutputWriter(PrintWriter writer)
   {
      this.writer = writer;
   }
   
   public OutputWriter(StringBuffer buffer)
   {
      this.buffer = buffer;
   }
   
   /**
    * Switches to writer mode, dropping any buffer and restarting the count.
    */
   public void reset(PrintWriter writer)
   {
      this.writer = writer;
      this.buffer = null;
      this.length = 0;
      this.atLineStart = false;
   }
   
   
   public PrintWriter getWriter() {return writer;}

   public long getLength() {return length;}
   
   public void write(String string)
   {
      if (buffer != null)
      {
         this.buffer.append(string);
         this.length += string.length();
      }
      else
      {
         string = StringUtils.removeChar(string, '\r');
         this.length += string.length();
         
         int idx = 0, old;
         // Splits on '\n': "x\ny" gives println("x") and then print("y"), which leaves the writer
         // mid-line.
         while ((old = string.indexOf('\n', idx)) >= 0)
         {
            this.writer.println(string.substring(idx, old));
            idx = old + 1;
         }
         this.writer.print(string.substring(idx));
         this.atLineStart = false;
      }
   }
   
   public void writeLine(String string)
   {
      if (buffer != null)
      {
         buffer.append(string);
         buffer.append('\n');
         this.length += string.length() + 1;
      }
      else
      {
         string = StringUtils.removeChar(string, '\r');
         this.length += string.length() + 1;
         
         int idx = 0, old;
         while ((old = string.indexOf('\n', idx)) >= 0)
         {
            this.writer.println(string.substring(idx, old));
            idx = old + 1;
         }
         this.writer.println(string.substring(idx));
         this.atLineStart = true;
      }
   }
   
   public void newLine()
   {
      if (buffer != null)
      {
         this.buffer.append('\n');
         ++this.length;
      }
      else
      {
         // Repeated calls give a single line break, because the second call finds atLineStart
         // already true.
         if (this.writer != null && ! this.atLineStart)
         {
            this.writer.println();
            ++this.length;
            this.atLineStart = true;
         }
      }
   }
   
   public void newLineIfNeeded(boolean required)
   {
      if (buffer != null)
      {
         this.buffer.append('\n');
         ++this.length;
      }
      else
      {
         // required forces a break even at a line start, while the buffer path always appends one.
         if (this.writer != null && (required || ! this.atLineStart))
         {
            this.writer.println();
            ++this.length;
            this.atLineStart = true;
         }
      }
   }
}
