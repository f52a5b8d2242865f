/*
 * Edits a multi-valued option as one line of text. setValue joins the option's values into display
 * text, and getValue and isEditingAllowed parse the text back through the option. The escape and
 * unescape methods use the separators and flag 2097152 read in setProperty, so setProperty must
 * run before them.
 */
package com.syrenix.inspector;

import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Option;

final class ValueEditor extends TextEditor
{
  static final Class type=new ValueEditor().getClass();

  private String  separators;
  private boolean escaped;

  public void setProperty(ParamRow property)
  {
    super.setProperty(property);

    Option source=property.getSource();
    separators=source.getSeparators();
    escaped=source.hasFlag(2097152);
  }

  // override -------------------

  protected String escapeString(String value)
  {
    // When the separators include '\n', a newline is shown as the separator at the position
    // StringUtils.indexOfCharNot returns; a zero here means there is no replacement.
    char newLineCharacter=0;
    // find a suitable replacement for '\n'
    if (separators.indexOf('\n')>=0)
    {
      int i=StringUtils.indexOfCharNot(separators, '\n');
      if (i>=0) newLineCharacter=separators.charAt(i);
    }

    StringBuffer buffer=new StringBuffer();

    int n=value.length();
    if (escaped)
    {
      // A backslash is held back until the next character decides its output: before a newline or
      // another backslash it becomes two backslashes, and before anything else it is copied once.
      // For example, with no replacement character, a, backslash, newline becomes a, three
      // backslashes, n.
      boolean markedBackSlash=false;

      for (int i=0; i<n; i++)
      {
        char ch=value.charAt(i);
        switch(ch)
        {
          case '\n':
            if (markedBackSlash)
            {
              buffer.append('\\');
              buffer.append('\\');
              markedBackSlash=false;
            }

            if (newLineCharacter!=0)
              buffer.append(newLineCharacter);
            else
            {
              buffer.append('\\');
              buffer.append('n');
            }
            break;

          case '\\':
            if (markedBackSlash)
            {
              buffer.append('\\');
              buffer.append('\\');
              markedBackSlash=false;
            }
            else
              markedBackSlash=true;

            break;

          default:
            if (markedBackSlash)
            {
              buffer.append('\\');
              markedBackSlash=false;
            }

            buffer.append(ch);
        }
      }

      if (markedBackSlash)
        buffer.append('\\');
    }
    else
    {
      for (int i=0; i<n; i++)
      {
        char ch=value.charAt(i);
        if ((ch=='\n') && (newLineCharacter!=0))
          ch=newLineCharacter;

        buffer.append(ch);
      }
    }
    
    return buffer.toString();
  }

  protected String unescapeString(String value)
  {
    // Separator characters turn into newlines only when '\n' is itself a separator; for example,
    // with separators ";\n" the text a;b becomes a, newline, b.
    boolean allow_n=(separators.indexOf('\n')>=0);

    StringBuffer buffer=new StringBuffer();

    int n=value.length();
    if (escaped)
    {
      boolean markedBackSlash=false;

      // Backslash-n becomes a real newline, a backslash pair stays as two backslashes, and a
      // backslash before any other character is kept with it. Only characters that leave the
      // switch by break or unmarked default go on to the separator mapping.
      for (int i=0; i<n; i++)
      {
        char ch=value.charAt(i);
        switch(ch)
        {
          case ' ':
            if (markedBackSlash)
            {
              buffer.append('\\');
              markedBackSlash=false;
            }
            break;

          case '\\':
            if (markedBackSlash)
            {
              buffer.append('\\');
              buffer.append('\\');
              markedBackSlash=false;
              continue;
            }
            else
              markedBackSlash=true;

            continue;

          case 'n':
            if (markedBackSlash)
            {
              markedBackSlash=false;

              // store actual new lines!
              ch='\n';
            }

            buffer.append(ch);
            continue;

          default:
            if (markedBackSlash)
            {
              buffer.append('\\');
              buffer.append(ch);
              markedBackSlash=false;
              continue;
            }
        }

        if (allow_n && (separators.indexOf(ch)>=0))
          ch='\n';

        buffer.append(ch);
      }

      if (markedBackSlash)
        buffer.append('\\');
    }
    else
    {
      for (int i=0; i<n; i++)
      {
        char ch=value.charAt(i);
        if (allow_n && (separators.indexOf(ch)>=0))
          ch='\n';

        buffer.append(ch);
      }
    }

    return buffer.toString();
  }

  public void setValue(Object _value)
  {
    setDisplayText(property.getSource().joinValues((Object[])_value));
  }

  public Object getValue()
  {
    Object[] value;
    try
    {
      value=property.getSource().parseValues(getTextValue());
    }
    catch(Exception e)
    {
      // Text that cannot be parsed yields null rather than an exception; isEditingAllowed is what
      // reports the error.
      value=null;
    }

    return value;
  }

  protected boolean isEditingAllowed()
  {
    try
    {
      property.getSource().parseValues(getTextValue());
      return true;
    }
    catch(Exception e)
    {
      // Shows the parse error through the table and returns false, which keeps ItemEditor's cell
      // in editing mode.
      table.showMessage(e.getMessage());
      return false;
    }
  }

  protected boolean acceptsValue(ParamRow property, Option source)
  {
    return property.sameKeyAs(source);
  }

  protected Object extractValue(ParamRow property, Option source)
  {
    return property.getMatchingValue(source);
  }
}
