/*
 * Holds one template parameter whose persistent settings live in a ParamValueStore of numbered
 * entries. reload() and loadTypeInfo() derive the name, type code, list mode, separators and
 * string-normalization flags from that store. A value arrives through setValue() (coerced and
 * normalized), assignFrom() (copied from another parameter with type checks) or
 * parseValue()/splitValues() (parsed from text). computeValue() returns the assigned value or the
 * default, evaluating a compiled default expression once per reset and throwing on re-entry. The
 * parameter is itself a FlexQuery whose evaluation is computeValue(), so other expressions can
 * read it.
 */
package com.syrenix.element;

import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Attribute;
import com.syrenix.option.settings.Option;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.template.TemplateException;
import com.syrenix.api.template.TemplateParamInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A template parameter: its settings store, type information,
 * default value (or default value expression) and the assigned value.
 */
public class TemplateParameter extends BaseFlexQuery
  implements TemplateParamInfo, Cloneable
{
  //-------------------------------------------------------------

  // value type codes of the store entries, indexed by parameter type
  private static final int[] typeCodes = {0,5,1,3,4,7,2,0,0};

  /**
   * Base value class for each type code 0 to 8, picked by loadTypeInfo(); type 0 (grouping) has
   * none, and a list parameter uses the object-array class instead, so coerceValue() and
   * assignFrom() check individual items against this class.
   */
  private static final Class[] typeClasses =
  { null, QueryConstants.BOOLEAN_CLASS,QueryConstants.OBJECT_CLASS,
    QueryConstants.NUMBER_CLASS, QueryConstants.INTEGER_CLASS,
    QueryConstants.STRING_CLASS, QueryConstants.OBJECT_CLASS,
    QueryConstants.OBJECT_CLASS, GOMElement.CLASS
  };

  /**
   * Message patterns for StringUtils.format: %1% is always this parameter's name, and later
   * placeholders take the remaining arguments in the order the call sites pass them.
   */
  private final static
  String defaultExprContext  = "at Expression for Default Value of Parameter '%1%'";

  private final static
  String invalidDefaultMessage = "Invalid expression for default value of parameter '%1%'";

  private final static
  String enablingContext  = "at Expression for Enabling Condition of Parameter '%1%'";

  private final static
  String invalidEnablingMessage = "Invalid expression for enabling condition of parameter '%1%'";

  private final static
  String noValueMessage = "The template parameter '%1%' accepts no value!";

  private final static
  String cyclicDefaultMessage =
    "Cannot process the expression for default value of parameter '%1%' because\n"
    + "this involves cyclic dependency on such expressions of other parameters!";

  private final static
  String defaultAssignContext  = "When assigning computed default value of parameter '%1%'";

  private final static
  String illegalValueMessage =
    "Illegal value passed to template parameter '%1%'\n"
    + "Received instance of %2%\n" + "Must be instance of %3%";

  private final static
  String illegalListItemMessage =
    "Illegal list value item passed to template parameter '%1%'\n"
    + "Received instance of %2%\n" + "Must be instance of %3%";

  private final static
  String obtainValueContext =
    "When obtaining the value of parameter '%1%' of template: %2%\n"
    + "and passing it to parameter '%3%' of template: %4%";

  private final static
  String cannotPassMessage =
    "Cannot pass the value of parameter '%1%' of template: %2%\n"
    + "to parameter '%3%' of template: %4%\n"
    + "The source parameter has '%5%' data type that does not\n"
    + "match to '%6%' data type of the receiving parameter.";

  //-------------------------------------------------------------

  DocTemplate template;

  /**
   * The persistent settings; name, type, flags, position and default are copies read from it by
   * reload(), so a direct change to the store takes effect only after reload() or loadTypeInfo().
   */
  private ParamValueStore store;

  /**
   * Stays "???" when the store holds no name; reload() falls back to the same text.
   */
  protected String name = "???";

  int index = 0;

  private FlexQuery enablingExpr = null;
  /**
   * Mirrors store entry 768; position mirrors entry 769 but can be overridden by setPosition() and
   * restored by resetPosition().
   */
  private boolean active;

  private int position;

  /**
   * -1 until loadTypeInfo() runs; getTypeName() then shows "???".
   */
  private int type = -1;

  private Class baseClass;
  private boolean multiple;
  private String separators;
  private Class valueClass;
  /**
   * Bits built by loadTypeInfo(): 1 trims ends, 2 passes strings through reflowParagraphs, 4 drops
   * empty strings, 8 treats an empty list as no value, 0x10 enables backslash escapes in
   * splitValues().
   */
  private int flags;

  /**
   * valueSet records an assignment through setValue() or assignFrom(); valueComputed means value
   * already holds computeValue()'s result and is returned without recomputing.
   */
  private Object value;
  private boolean valueComputed = false;
  private boolean valueSet = false;

  public final static int TYPE_GROUPING = 0;
  public final static int TYPE_BOOLEAN  = 1;
  public final static int TYPE_STRING   = 2;

  /**
   * 0 means defaultValue is ready, 1 means a compiled default expression awaits evaluation, 2
   * means evaluation is in progress; evalDefault() throws when it finds 2, which is how a default
   * that depends on itself is caught.
   */
  private int evalState;

  private FlexQuery defaultExpr = null;
  /**
   * Cleared by setBindMode(1) when entry 1537 has its own value, which stops compileDefaultExpr()
   * from compiling anything.
   */
  private boolean defaultExprEnabled;
  private Object defaultValue = null;
  /**
   * The default as read from the store, kept so evalDefault() can fall back to it when the
   * expression yields null.
   */
  private Object initialDefault = null;

  private boolean fixed = false;
  private boolean autoPassed = false;

  /**
   * 0 or 1, set by setBindMode(); setValue() only assigns while it is 0.
   */
  int bindMode = 0;

  // ------------------------------------------------------------

  public TemplateParameter()
  {
    super();
    // Derived fields stay at their initial values until reload() or handleLoad() fills the store.
    store = new ParamValueStore();
  }

  private TemplateParameter(TemplateParameter that)
  {
    super();
    // Only the store, index and bind mode are copied; reload() then rebuilds the derived fields,
    // so the assigned value, compiled expressions and template reference start unset in the copy.
    this.store = (ParamValueStore)that.store.clone();
    this.index = that.index;
    this.bindMode = that.bindMode;
    reload();
  }

  public Object clone()
  {
    return new TemplateParameter(this);
  }

  public String toString()
  {
    return name;
  }

  public void setName(String value)
  {
    // Spaces are removed before storing into entry 1, e.g. "my param" becomes "myparam".
    name = StringUtils.removeChar(value, ' ');
    store.setValue(1, name);
  }

  public ValueResolver getStore()
  {
    return store;
  }

  /**
   * Order matters: loadTypeInfo() must run before loadDefault(), because loadDefault() reads
   * multiple and flags to decide whether an empty default list counts as null.
   */
  public void reload()
  {
    this.name = store.getStringAt(1);

    if (name.length() == 0) name = "???";

    loadTypeInfo();

    active = store.getBooleanAt(768);
    position = store.getIntAt(769);

    fixed = store.getBooleanAt(5);
    autoPassed = store.getBooleanAt(6);

    loadDefault(1536);
    defaultExprEnabled = true;
  }

  /**
   * Reads type and list mode, builds the flag bits and matching attribute bits, and pushes them
   * into the value (1536), bound default (1537) and format (4) entries so their editing matches
   * the parameter type.
   */
  public void loadTypeInfo()
  {
    type = store.getIntAt(1024);
    multiple = store.getBooleanAt(1280);

    int entryFlags = 0;
    int attribMask = 0;
    int attribBits = 0;

    ValueElement eValue = (ValueElement)store.getItem(1536);
    ValueElement eDefault = (ValueElement)store.getItem(1537);
    // TYPE_STRING deliberately falls into default, so strings get both string flags and list
    // settings; types 1, 3, 4, 5 and 6 take only the default branch, while 7 and 8 get no flags.
    switch (type)
    {
      case TYPE_GROUPING:
        multiple = false;
        break;

      case TYPE_STRING:

        attribMask |= 0x58000;

        if (store.getBooleanAt(1025))
        {
          entryFlags |= 1;
          attribBits |= 0x8000;
        }

        if (store.getBooleanAt(1026))
        {
          entryFlags |= 2;
          attribBits |= 0x10000;
        }

        if (store.getBooleanAt(1027))
        {
          entryFlags |= 4;
          attribBits |= 0x40000;
        }

        // falls through
      default:

        attribMask |= 0x300000;

        if (multiple)
        {
          separators = normalizeText(store.getStringAt(1281));
          // The normalized separator set is shared with both value entries so they split list text
          // the same way splitValues() does.
          eValue.setSeparators(separators);
          eDefault.setSeparators(separators);

          if (store.getBooleanAt(1282))
          {
            entryFlags |= 0x10;
            attribBits |= 0x200000;
          }

          if (store.getBooleanAt(1283))
          {
            entryFlags |= 8;
            attribBits |= 0x100000;
          }
        }
        break;

      case 7:
      case 8:
        break;
    }

    // The value entries are told whether the flag set differs from the previous load, so they can
    // react to a changed configuration.
    boolean entryChanged = flags != entryFlags;
    flags = entryFlags;

    eValue.setFlags(attribMask, attribBits);
    eDefault.setFlags(attribMask, attribBits);

    // Type 5 restricts values to the option list in entry 1041 instead of a plain value type.
    if (type == 5)
    {
      final String[] options = getOptions();
      eValue.setStringEnum(options,
        null, 106, multiple, entryChanged);
      eDefault.setStringEnum(options,
        null, 106, multiple, entryChanged);
    }
    else
    {
      int typeCode = typeCodes[type];
      eValue.setType(typeCode, 106, multiple, entryChanged);
      eDefault.setType(typeCode, 106, multiple, entryChanged);

      ValueElement eFormat = (ValueElement)store.getItem(4);
      eFormat.setFlags(attribMask, attribBits);
      // The format entry is always configured as a list, whatever the parameter's own list mode.
      eFormat.setType(typeCode, 106, true, entryChanged);
    }

    baseClass = typeClasses[type];
    // A list parameter holds Object[] values whose items must be instances of baseClass.
    valueClass = multiple? QueryConstants.OBJECT_ARRAY_CLASS : baseClass;
  }

  /**
   * Turns a separator specification into a set of distinct characters: backslash-n becomes a
   * newline, any whitespace becomes a space, backslashes themselves are never kept, and repeats
   * are dropped; e.g. "\n, ;;" with a literal backslash yields newline, comma, space, semicolon.
   */
  public static String normalizeText(String text)
  {
    StringBuffer sb = new StringBuffer();
    int ml = text.length();
    if (ml > 0)
    {
      IntHashMap map = new IntHashMap();
      boolean isEsc = false;
      for(int i = 0; i < ml; i++)
      {
        char ch = text.charAt(i);
        switch(ch)
        {
          case '\\':
            isEsc = !isEsc;
            continue;

          case 'n':
            if (isEsc) ch = '\n';
            break;

          default:
            if (Character.isWhitespace(ch)) ch = ' ';
            break;
        }
        // each character is kept only once
        if (!map.contains(ch))
        {
          sb.append(ch);
          map.add(ch);
        }
        // An escape affects only the next character; a double backslash cancels itself without
        // producing output.
        isEsc = false;
      }
    }
    return sb.toString();
  }

  public void setIndex(int value)
  {
    index = value;
  }
  
  public int getIndex()
  {
    return index;
  }

  //----- some expression-specific methods -------------------------------------

  public boolean hasEnablingCondition()
  {
    return StringUtils.isNotBlank(store.getStringAt(2));
  }
  
  public String getEnablingCondition()
  {
    return store.getStringAt(2);
  }
  
  /**
   * Compiles entry 2 as a Boolean expression; a compile error is relabeled with this parameter's
   * name and rethrown. The result also reports an expression compiled by an earlier call, since a
   * blank condition does not clear it.
   */
  public boolean compileEnabling(ExecutionContext executionContext) 
    throws FlexQueryException
  {
    String format = getEnablingCondition();
    if (StringUtils.isNotBlank(format))
    {
      try
      {
        enablingExpr =
          executionContext.resolveQuery(format, QueryConstants.BOOLEAN_CLASS);
      }
      catch (FlexQueryException fpe)
      {
        fpe.label = StringUtils.format(invalidEnablingMessage, name);
        throw fpe;
      }
    }
    return enablingExpr != null;
  }
  
  public boolean hasEnablingExpr()
  {
    return enablingExpr != null;
  }
  
  boolean isDisabled(ExecutionContext executionContext) 
    throws FlexQueryException
  {
    if (enablingExpr != null)
    {
      try
      {
        // A parameter is disabled when its enabling expression evaluates to false; with no
        // expression it is never disabled.
        return !(Boolean) evaluateQuery(enablingExpr, executionContext);
      }
      catch (FlexQueryException fpe)
      {
        fpe.label = StringUtils.format(enablingContext, name);
        throw fpe;
      }
    }
    return false;
  }
  
  public boolean isActive()
  {
    return this.active;
  }
  
  public void setPosition(int value)
  {
    position = value;
  }
  
  public int getPosition()
  {
    return position;
  }

  public int readStoredPosition()
  {
    return store.getIntAt(769);
  }
  
  public void resetPosition()
  {
    // Discards any position set by setPosition() in favor of entry 769.
    position = readStoredPosition();
  }
  
  public boolean hasHint()
  {
    return StringUtils.isNotBlank(store.getStringAt(770));
  }

  public String getHint()
  {
    return store.getStringAt(770);
  }

  //----------------------------------------------------------------------------

  void onNotify(int notifcode, Object[] params)
  {
    // Code 9 reports a changed store entry, passed as params[0]; entries below 270 and entry 270
    // itself each get their own follow-up.
    switch (notifcode)
    {
      case 9:

        int elemcode = ((Integer)params[0]).intValue();
        if (elemcode < 270)
        {
          // make sure there's a valid position being set
          if (active)
          {
            ValueElement eValue = (ValueElement)store.getItem(769);
            if (!eValue.hasValue())
            {
              // An active parameter must have a position, so a missing one is set to 0 in both the
              // field and entry 769.
              position = 0;
              eValue.setValue(ArrayUtil.boxInt(position));
            }
          }
        }
        else
        if (elemcode == 270)
        {
          // turn the extra entries into include directives of the notes
          ValueElement eExtras = (ValueElement)store.getItem(513);
          if (eExtras.hasValue())
          {
            String[] extras = (String[])eExtras.getStoredValue();
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < extras.length; i++)
            {
              if (i > 0) sb.append('\n');
              // Each extra becomes "${include x}" on its own line, e.g. {"a","b"} gives two
              // include lines; the result replaces entry 512, which getType() later expands, and
              // the extras entry is emptied.
              StringUtils.substitutePlaceholder(sb,
              "${include %1%}", extras[i]);
            }
            store.setValue(512, sb.toString());
            eExtras.clearValue();
          }
        }
    }
  }

  void handleLoad(int notfcode, TemplateTokenizer stream)
    throws TemplateException, IOException
  {
    switch (notfcode)
    {
      case 75898989:
        // Fills the store from the stream, then reload() derives the fields; any other
        // notification code is a syntax error.
        stream.readBlock(store);
        reload();

        if (type == TYPE_GROUPING)
        {
          // A grouping is always active: entries 768 and 273 are forced true, which also sets
          // access bit 1 in getAccessBits().
          if (!active)
          {
            store.setBoolValue(768, true);
            store.setBoolValue(273, true);
            active = true;
          }
        }

        // Rewrites the loaded name through setName() so spaces are stripped and a missing name is
        // stored as "???".
        setName(getName());
        break;

      default:
        stream.syntaxError();
    }
  }

  void writeBody(TemplateDumpWriter writer)
  {
    // ids of the store entries that are not written for this parameter
    IntHashMap bits = new IntHashMap();
    // Entries 3 and 1537 are transient and never written; the other excluded entries depend on the
    // type, list mode and active state below.
    bits.add(3);
    bits.add(1537);

    if (!active)
    {
      bits.add(769);
      bits.add(770);
    }

    if (type != TYPE_STRING)
    {
      bits.add(1025);
      bits.add(1026);
      bits.add(1027);
    }

    if (type != 5)
    {
      bits.add(1041);
      bits.add(1042);
    }
    switch (type)
    {
      case TYPE_GROUPING:
        bits.add(1280);
        bits.add(1536);
        bits.add(1537);
        bits.add(1538);
        bits.add(5);
        bits.add(4);
        bits.add(6);
        break;

      case TYPE_BOOLEAN:
      case 5:
      case 6:
        bits.add(4);
        break;

      case TYPE_STRING:
      case 3:
      case 4:
        if (multiple) bits.add(4);
        break;

      case 7:
      case 8:
        bits.add(1281);
        bits.add(1282);
        bits.add(1283);
        bits.add(1536);
        bits.add(1537);
        bits.add(4);
        bits.add(7);
        break;
    }
    if (!multiple)
    {
      bits.add(1281);
      bits.add(1282);
      bits.add(1283);
    }

    ObjectList v = new ObjectList ( store.getItemCount() );

    for (Iterator i = store.getItems().iterator();  i.hasNext(); )
    {
      ValueElement pit = (ValueElement) i.next ();
      // An entry is written only if it is not excluded, has a value, and either lacks flag 32 or
      // differs from its default.
      if (   !bits.contains ( pit.getKey() )
	  && pit.hasValue()
	  && (   !pit.hasFlag ( 32 )
	      || !pit.isDefault() ))
        v.add ( pit );
    }

    writer.writeElementList(v, "PARAM");
  }

  //---------------------------------------------------------------------------

  public String toHtmlDescription()
  {
    // Builds the HTML summary: a one-line heading for a grouping, otherwise a two-column table of
    // name, title, type, options, default, and the fixed, auto-passed and hidden markers, followed
    // by the expanded entry 512 text.
    StringBuffer sb = new StringBuffer();

    if (type == TYPE_GROUPING)
    {
      StringUtils.substitutePlaceholder(sb,
      "<font size=\"-1\"><b>Grouping:</b></font><code>&nbsp;%1%</code>",
      StringUtils.escapeHtml(name));
    }
    else
    {
      sb.append("<table border=0 cellpadding=0 valign=top>");

      final String BASE = "<tr><td width=90><font size=\"-1\"><b>%1%:&nbsp;</b></font></td>"
      + "<td valign=\"bottom\">%2%</td></tr>";

      // Row templates are derived from BASE by substituting %1% back into itself and wrapping %2%
      // in code, blue or italic markup, so each keeps both placeholders for the label and value.
      final String Tcode = StringUtils.format(BASE, "%1%", "<code>%2%</code>");
      final String Tparm = StringUtils.format(Tcode, "%1%", "<font color=\"blue\">%2%</font>");
      final String Titem = StringUtils.format(Tcode, "%1%", "<i>%2%</i>");
      final String TpINT = StringUtils.format(BASE, "%1%", "<i>%2%</i>");

      StringUtils.substitutePlaceholders(sb,
      Tcode, "Name", StringUtils.escapeHtml(name));

      if (StringUtils.isNotBlank(getLabel()))
        StringUtils.substitutePlaceholders(sb,
        Tcode, "Title", StringUtils.escapeHtml(getLabel()));

      StringUtils.substitutePlaceholders(sb,
      Tparm, "Type", getTypeName());

      if (type == 5)
      {
        StringBuffer tsb = new StringBuffer();
        String[] options = getOptions();
        for(int j = 0; j < options.length; j++)
        {
          if (j > 0) tsb.append(",<br>");
          String opt = StringUtils.escapeHtml(options[j]);
          tsb.append(StringUtils.replaceChar(
            StringUtils.quote(opt), ' ', "&nbsp;"));
        }
        StringUtils.substitutePlaceholders(sb,
        Titem, "Enum&nbsp;Values", tsb.toString());
      }

      // A default expression is shown in place of a default value; types 7 and 8 show neither.
      if (hasDefaultExpr())
      {
        StringUtils.substitutePlaceholders(sb,
        Tcode, "Default&nbsp;Expr",
        StringUtils.newlineToBr(
        StringUtils.escapeHtml(getFormat())));
      }
      else
      if (type != 7 && type != 8)
      {
        String ds;
        if (multiple)
        {
          StringBuffer tsb = new StringBuffer();
          // A list default prints as "{ a, b }", or "null" when there is none.
          Object[] defs = (Object[]) getDefaultValue();
          if (defs != null)
          {
            tsb.append('{');
            for(int j = 0; j < defs.length; j++)
            {
              if (j > 0) tsb.append(',');
              tsb.append(' ').append(formatValue(defs[j]));
            }
            tsb.append(' ').append('}');
          }
          else tsb.append("null");
          ds = tsb.toString();
        }
        else ds = formatValue(getDefaultValue());

        StringUtils.substitutePlaceholders(sb,
        Tcode, "Default&nbsp;Value", ds);
      }

      if (isFixed()) StringUtils.substitutePlaceholders(sb,
        TpINT, "Fixed", "(cannot be assigned)");

      if (isReadOnly()) StringUtils.substitutePlaceholders(sb,
        TpINT, "Auto&nbsp;Passed",
        "(passed automatically to any subtemplates)");

      if (isHidden()) StringUtils.substitutePlaceholders(sb,
        TpINT, "Hidden",
        "(won't appear in the parameter inspetor)");

      sb.append("</table>");
    }

    String ttip = getType();
    if (ttip.length() > 0) sb.append("<p>").append(ttip);

    return sb.toString();
  }

  /**
   * Quotes and HTML-escapes strings, prints type 4 as an integer and type 3 through
   * doubleToString, and shows booleans unquoted.
   */
  private String formatValue(Object value)
  {
    if (value == null) return "null";

    String result;

    switch (type)
    {
      case TYPE_BOOLEAN:
        result = value.toString();
        break;

      case 5:
        // Spaces become &nbsp; so quoted enum values do not wrap in the HTML.
        result = StringUtils.replaceChar(
          StringUtils.quote(
          StringUtils.escapeHtml(value.toString())), ' ', "&nbsp;");
        break;

      case 4:
        result = String.valueOf(((Number)value).intValue());
        break;

      case 3:
        result = StringUtils.doubleToString(((Number)value).doubleValue());
        break;

      default:
        result = StringUtils.quote(
          StringUtils.escapeHtml(value.toString()));
        break;
    }

    return result;
  }

  String valueToText(Object v)
  {
    if (v == null) return StringUtils.EMPTY;

    // Every Number goes through doubleToString, including integers.
    if (v instanceof Number)
      return StringUtils.doubleToString(((Number)v).doubleValue());

    return (v.toString());
  }

  /**
   * Returns null whenever the text does not fit the type: booleans accept only trimmed true/false
   * in any case, type 5 needs an exact option match, and types 0, 7 and 8 always give null.
   */
  Object parseValue(String s)
  {
    Object result = null;
    if (s != null)
    {
      switch (type)
      {
        case TYPE_STRING:
        case 6:
          result = s;
          break;

        case TYPE_BOOLEAN:
        {
          final String txt = s.trim();
          if (txt.equalsIgnoreCase(Boolean.TRUE.toString()))
            result = Boolean.TRUE;
          else
          if (txt.equalsIgnoreCase(Boolean.FALSE.toString()))
            result = Boolean.FALSE;
        }
        break;

        case 3:
          try
          {
            result = Double.valueOf(s);
          }
          catch (NumberFormatException nfe)
          {
            // not a number: no value
          }
          break;

        case 4:
          try
          {
            result = Integer.valueOf(s);
          }
          catch (NumberFormatException nfe)
          {
            // not an integer: no value
          }
          break;

        case 5:
        {
          String[] opts = getOptions();
          int i = opts.length;
          while (--i >= 0)
            if (opts[i].equals ( s ))
            {
              result = s;
              break;
            }
        }
        break;
      }
    }

    return result;
  }

  /**
   * Splits list text on the separator characters and adds each parsed item to vv; items that
   * parseValue() rejects are silently skipped. Example with separators ", ": "a, b" gives "a" and
   * "b", because the space right after a comma finds an empty buffer and is ignored.
   */
  void splitValues(String sv, Vector vv)
  {
    if (sv == null) return;
    StringBuffer sb = new StringBuffer();
    int len = sv.length();
    if ((flags & 0x10) != 0)
    {
      boolean bsa = false;
      for (int i = 0; i < len; i++)
      {
        char ch = sv.charAt(i);
        // With escapes on, a backslash before a separator keeps the separator literally, double
        // backslash gives one backslash, backslash-n becomes a newline that is still tested as a
        // separator, and any other escaped character keeps its backslash.
        if (bsa)
        {
          bsa = false;

          switch (ch)
          {
            case '\\':
              sb.append('\\');
              continue;

            case 'n':
              ch = '\n';
              break;

            default:
              if (Character.isWhitespace(ch))
              {
                sb.append('\\');
                break;
              }
              if (separators.indexOf(ch) < 0)
                sb.append('\\');

              sb.append(ch);
              continue;
          }
        }
        else
        {
          if (ch == '\\')
          {
            bsa = true;
            continue;
          }
        }

        if (separators.indexOf(ch) >= 0)
        {
          // A space never ends an empty item, so runs of spaces do not produce empty items, but
          // two adjacent non-space separators pass an empty string to parseValue().
          if (ch != ' ' || sb.length() > 0)
          {
            Object jv = parseValue(sb.toString());
            if (jv != null) vv.add(jv);
            sb.setLength(0);
          }
        }
        else sb.append(ch);
      }

      // A trailing lone backslash is kept as text.
      if (bsa) sb.append('\\');
    }
    else
    {
      for (int i = 0; i < len; i++)
      {
        char ch = sv.charAt(i);

        if (separators.indexOf(ch) >= 0)
        {
          if (ch != ' ' || sb.length() > 0)
          {
            Object jv = parseValue(sb.toString());
            if (jv != null) vv.add(jv);
            sb.setLength(0);
          }
        }
        else sb.append(ch);
      }
    }

    // The text after the last separator is always parsed as the final item.
    Object jv = parseValue(sb.toString());
    if (jv != null) vv.add(jv);

  }

  //---------------------------------------------------------------------------
  //public API implementation
  //---------------------------------------------------------------------------

  //    interface TemplateParamInfo

  public boolean isFixed()
  {
    return fixed;
  }

  public boolean isReadOnly()
  {
    return autoPassed;
  }

  /**
   * Subclasses can return true to keep an unassigned parameter from falling back to its default in
   * computeValue().
   */
  protected boolean isDeferred() throws SyreNixException
  {
    return false;
  }

  protected Object evaluateQuery(FlexQuery expr, ExecutionContext executionContext)
    throws FlexQueryException
  {
    return executionContext.evaluateQuery(expr);
  }

  /**
   * Needs the template field set on both parameters, since both descriptions go into the message.
   */
  private void failTypeMismatch(TemplateParameter from) throws SyreNixException
  {
    String message = StringUtils.format(cannotPassMessage,
      new String[]{
        from.name, from.template.getDescription(),
        this.name, this.template.getDescription(),
        from.getTypeName(), this.getTypeName()
      });
    throw new SyreNixException(message);
  }

  /**
   * Copies another parameter's computed value into this one; false means nothing was assigned (no
   * source value, a grouping target, or an empty result that flag 8 rejects), and a type mismatch
   * throws.
   */
  public boolean assignFrom(TemplateParameter from)
    throws SyreNixException
  {
    Object fromValue;
    try
    {
      // The source is computed with no execution context, so its enabling condition and default
      // expression are evaluated with null.
      fromValue = from.computeValue(null);
    }
    catch (SyreNixException e1)
    {
      String message = StringUtils.format(obtainValueContext,
        new String[]{
          from.name, from.template.getDescription(),
          this.name, this.template.getDescription()
        });

      throw new SyreNixException(message, e1);
    }

    if (fromValue == null) return false;

    if (multiple)
    {
      if (!from.multiple) failTypeMismatch(from);

      switch (this.type)
      {
        case TYPE_STRING:

          // Normalization is skipped only when the source is a string list whose flags already
          // include all of this parameter's flags; e.g. this.flags 5 against from.flags 1 gives
          // 5&1 = 1, not 5, so items are trimmed and empties dropped again here.
          if (from.type != TYPE_STRING
          || (this.flags & from.flags) != this.flags)
          {
            boolean ignoreCase = (flags & 2) != 0;
            boolean trimEnds = (flags & 1) != 0;
            boolean keepEmpties = (flags & 4) == 0;

            Object[] sa = (Object[])fromValue;
            int len = sa.length;

            Vector vv = new Vector(len);

            for (int i = 0; i < len; i++)
            {
              Object v = sa[i];
              if (v != null)
              {
                String s = v.toString();
                if (ignoreCase)
                {
                  s = StringUtils.reflowParagraphs(s, trimEnds, trimEnds);
                }
                else if (trimEnds) s = s.trim();

                if (keepEmpties || s.length() > 0) vv.add(s);
              }
              else if (keepEmpties) vv.add(StringUtils.EMPTY);
            }

            if ((flags & 8) != 0
            && vv.isEmpty()) return false;

            fromValue = vv.toArray(new String[vv.size()]);
          }
          else
          if ((flags & 8) != 0
          && ((Object[])fromValue).length == 0) return false;

          break;

        case 7:
          break;

        default:
          // Different type codes are still accepted when the source value class fits this one's.
          if (this.type != from.type)
            if (!this.valueClass.isAssignableFrom(from.valueClass))
              failTypeMismatch(from);

          if ((flags & 8) != 0
          && ((Object[])fromValue).length == 0) return false;
          break;
      }
    }
    else //not multiple
    {
      switch (this.type)
      {
        case TYPE_STRING:

          if (from.multiple) failTypeMismatch(from);

          if (from.type != TYPE_STRING
          || (this.flags & from.flags) != this.flags)
          {
            String s = fromValue.toString();

            boolean trimEnds = (flags & 1) != 0;

            if ((flags & 2) != 0)
            {
              s = StringUtils.reflowParagraphs(s, trimEnds, trimEnds);
            }
            else if (trimEnds) s = s.trim();

            if ((flags & 4) != 0
            && s.length() == 0) return false;

            fromValue = s;
          }
          break;

        case TYPE_GROUPING:
          return false;

        case 7:
          break;

        default:
          // A single value cannot come from a list, and differing types must have assignable value
          // classes.
          if (from.multiple ||
              (this.type != from.type
               && !this.valueClass.isAssignableFrom(from.valueClass)))
          {
            failTypeMismatch(from);
          }
          break;

      }
    }

    // An assigned value counts as set but not computed, so computeValue() still decides whether it
    // applies.
    this.value = fromValue;
    this.valueSet = true;
    return true;
  }

  /**
   * Checks a value against the type and list mode and applies the string flags. Example for a
   * string list with flags 1|4: {" a ", null, ""} becomes {"a"}; with flag 8 too, a list that ends
   * up empty becomes null.
   */
  private Object coerceValue(Object value) throws TemplateException
  {
    if (value == null) return null;

    if (multiple)
    {
      if (!(value instanceof Object[]))
        throw new TemplateException(
          StringUtils.format(illegalValueMessage, name,
          ArrayUtil.className(value.getClass(), true),
          ArrayUtil.className(valueClass, true)));

      switch (type)
      {
        case TYPE_STRING:

          Object[] v = (Object[])value;
          int size = v.length;

          if (size > 0)
          {
            Vector vv = new Vector(size);
            // Without any of the flags 1, 2 or 4, items are only converted to strings, with null
            // items becoming empty strings.
            if ((flags & 7) != 0)
            {
              boolean ignoreCase = (flags & 2) != 0;
              boolean trimEnds = (flags & 1) != 0;
              boolean keepEmpties = (flags & 4) == 0;

              for (int i = 0; i < size; i++)
              {
                Object ve = v[i];
                if (ve != null)
                {
                  String s = ve.toString();
                  if (ignoreCase)
                  {
                    s = StringUtils.reflowParagraphs(s, trimEnds, trimEnds);
                  }
                  else if (trimEnds) s = s.trim();

                  if (keepEmpties || s.length() > 0) vv.add(s);
                }
                else if (keepEmpties) vv.add(StringUtils.EMPTY);
              }
            }
            else
            {
              for (int i = 0; i < size; i++)
              {
                Object ve = v[i];
                vv.add(ve != null ? ve.toString() : StringUtils.EMPTY);
              }
            }

            size = vv.size();
            if (size > 0 || (flags & 8) == 0)
              value = vv.toArray(new String[size]);
            else
              value = null;
          }
          else
          if ((flags & 8) != 0)
            value = null;

          break;

        case 7:
          break;

        default:
          Object[] v0 = (Object[])value;
          int len = v0.length;
          if (len > 0)
          {
            for (int i = 0; i < len; i++)
            {
              Object vi = v0[i];
              // List items are checked one by one; null items are allowed.
              if (vi != null && !baseClass.isInstance(vi))
                throw new TemplateException(
                  StringUtils.format(illegalListItemMessage, name,
                  ArrayUtil.className(vi.getClass(), true), ArrayUtil.className(baseClass, true)));
            }
          }
          else
          if ((flags & 8) != 0)
            value = null;

          break;
      }
    }
    else //not multiple
    {
      switch (this.type)
      {
        case TYPE_STRING:

          if ((flags & 7) != 0)
          {
            String s = value.toString();
            boolean trimEnds = (flags & 1) != 0;

            if ((flags & 2) != 0)
            {
              s = StringUtils.reflowParagraphs(s, trimEnds, trimEnds);
            }
            else if (trimEnds) s = s.trim();

            // With flag 4, a string that normalizes to empty becomes null, i.e. no value.
            if (s.length() <= 0
             && (flags & 4) != 0)
              s = null;

            value = s;
          }
          else
          {
            value = value.toString();
          }
          break;

        case 7:

          break;
        case 6:

          value = value.toString();
          break;

        case TYPE_GROUPING:
          // A grouping takes no value at all, so any non-null value is an error.
          throw new TemplateException(StringUtils.format(noValueMessage, name));

        default:
          if (!baseClass.isInstance(value))
            throw new TemplateException(
              StringUtils.format(illegalValueMessage, name,
              ArrayUtil.className(value.getClass(), true),
              ArrayUtil.className(valueClass, true)));

          break;
      }
    }
    
    return value;
  }

  /**
   * Adds the accessor call texts usable for this parameter: a typed one when the type has one,
   * e.g. getIntParam with the quoted name for type 4, getArrayParam for any list, and getParam
   * always.
   */
  public void collectAccessors(Vector v)
  {
    String nget = null;
    if (multiple) nget = "getArrayParam";
    else
    switch (type)
    {
      case TYPE_BOOLEAN:
        nget = "getBooleanParam";
        break;

      case 3:
        nget = "getNumberParam";
        break;

      case 4:
        nget = "getIntParam";
        break;

      case TYPE_STRING:
      case 5:
      case 6:
        nget = "getStringParam";
        break;

      case 8:
        nget = "getElementParam";
        break;
    }

    final String ps = new StringBuffer()
      .append('(').append(StringUtils.quote(name)).append(')').toString();
    if (nget != null)
      v.add(new StringBuffer().append(nget).append(ps).toString());

    v.add(new StringBuffer().append("getParam").append(ps).toString());
  }

  public Object getDefaultValue()
  {
    return defaultValue;
  }

  /**
   * Reads the default from the given entry and resets evalState to 0, so any compiled expression
   * is ignored until compileDefaultExpr() or setExpression() sets state 1 again.
   */
  private void loadDefault(int eid)
  {
    this.defaultValue = store.getValueAt(eid);
    if (multiple
     && (flags & 8) != 0
     && ((Object[])defaultValue).length == 0)
      defaultValue = null;
    initialDefault = defaultValue;
    evalState = 0;
  }

  public void setEvalState(int state)
  {
    evalState = state;
  }

  public int getEvalState()
  {
    return evalState;
  }

  public boolean hasDefaultExpr()
  {
    return StringUtils.isNotBlank(store.getStringAt(1538));
  }

  public String getFormat()
  {
    return store.getStringAt(1538);
  }

  public boolean compileDefaultExpr(ExecutionContext executionContext)
    throws FlexQueryException
  {
    if (defaultExprEnabled)
    {
      String format = getFormat();
      if (StringUtils.isNotBlank(format))
      {
        try
        {
          // The expression is compiled against valueClass, so a list parameter expects an array
          // result.
          defaultExpr =
            executionContext.resolveQuery(format, valueClass);
        }
        catch (final FlexQueryException fpe)
        {
          // Errors with positions 1 to 4 are kept inside a query that rethrows them when
          // evaluated; any other error is relabeled and thrown at once.
          switch(fpe.position)
          {
            case 1:
            case 2:
            case 3:
            case 4:
              // the error is reported only when the expression is evaluated
              defaultExpr = new BaseFlexQuery()
              {
                public Object evaluate(ExecutionContext executionContext)
                  throws SyreNixException
                {
                  throw fpe;
                }
              };
              break;

            default:
            {
              fpe.label = StringUtils.format(invalidDefaultMessage, name);
              throw fpe;
            }
          }
        }

        //expression reported as valid if static validation fails!
        if (defaultExpr != null)
        {
          evalState = 1;
          return true;
        }
      }
    }

    return false;
  }

  public boolean hasCompiledDefault()
  {
    return defaultExpr != null;
  }

  /**
   * False for a grouping entry, which has no value type of its own.
   */
  public boolean hasType()
  {
    return type != TYPE_GROUPING;
  }

  /**
   * Sets a default expression already compiled by the caller (ParamDialog, the parameter dialog,
   * compiles getFormat() itself). As after compileDefaultExpr, evalState 1 makes the next
   * computeValue() evaluate it.
   */
  public void setExpression(FlexQuery query)
  {
    defaultExpr = query;
    evalState = 1;
  }

  /**
   * Evaluates the compiled default expression and coerces the result; errors are wrapped with the
   * parameter name. A null result falls back to the stored default, and evalState returns to 0 so
   * later calls reuse the value.
   */
  Object evalDefault(ExecutionContext executionContext) throws SyreNixException
  {
    if (evalState == 2)
      throw new SyreNixException(
        StringUtils.format(cyclicDefaultMessage, name));

    try
    {
      // Set before evaluating, so an expression that reaches this parameter again hits the check
      // above instead of recursing.
      evalState = 2;
      defaultValue = coerceValue(evaluateQuery(defaultExpr, executionContext));
    }
    catch (FlexQueryException fpe)
    {
      String message = StringUtils.format(defaultExprContext, name);
      throw new SyreNixException(message, fpe);
    }
    catch (SyreNixException dgx)
    {
      String message = StringUtils.format(defaultAssignContext, name);
      throw new SyreNixException(message, dgx);
    }

    if (defaultValue == null) defaultValue = initialDefault;
    evalState = 0;

    return defaultValue;
  }

  Object[] getStoredArray()
  {
    // Reads the format entry, which loadTypeInfo() always configures as a list.
    return (Object[])store.getValueAt(4);
  }

  void setBindMode(int newMode)
  {
    // mode 1 applies only when the store selects it (entry 3)
    if (newMode == 1
        && store.getIntAt(3) == 1)
    {
      bindMode = 1;
      // Entry 1537 mirrors entry 1536 through ParamValueStore.getSourceValue(); when it holds its
      // own value, that value becomes the default and the default expression is dropped.
      loadDefault(1537);
      if (store.hasValue(1537))
      {
        defaultExprEnabled = false;
        defaultExpr = null;
      }
    }
    else
    {
      bindMode = 0;
      loadDefault(1536);
      defaultExprEnabled = true;
    }
  }

  // ------------------- TemplateParamInfo -----------------------

  public String getName()
  {
    return name;
  }

  public String getLabel()
  {
    return store.getStringAt(256);
  }

  /**
   * Bit 1 comes from entry 273 and bit 2 from entry 274.
   */
  public int getAccessBits()
  {
    int bits = 0;
    if (store.getBooleanAt(273))
      bits |= 1;
    if (store.getBooleanAt(274))
      bits |= 2;

    return bits;
  }

  public String getType()
  {
    // Entry 512, including include directives written by onNotify(), is expanded relative to the
    // template URL, so template must be set.
    return FileUtils.expandTemplate(store.getStringAt(512), template.getUrl());
  }

  public int getLength()
  {
    // Returns the type code.
    return type;
  }

  public boolean isRequired()
  {
    // Returns the list flag.
    return multiple;
  }

  public String getTypeName()
  {
    StringBuffer sb = new StringBuffer();
    // Example: a list of type 4 shows PARAM_TYPE_NAMES[4] followed by "[]". An unloaded type shows
    // "???".
    if (type >= 0)
    {
      sb.append(TemplateConstants.PARAM_TYPE_NAMES[type]);
      if (multiple) sb.append("[]");
    }
    else sb.append("???");

    return sb.toString();
  }

  public Class getValueClass()
  {
    return valueClass;
  }

  public boolean isAssignableTo(Class c)
  {
    // True when the parameter's value class can be used where c is expected.
    return c == valueClass || c.isAssignableFrom(valueClass);
  }

  public String[] getOptions()
  {
    return (String[])store.getValueAt(1041);
  }

  public String[] getDefaults()
  {
    String[] result = (String[])store.getValueAt(1042);
    // Returns null unless the stored array has more than one element; a single-element array also
    // gives null.
    return result.length > 1? result : null;
  }

  // -----------------------------------------------------------

  public int getFlags()
  {
    return flags;
  }

  public String getSeparators()
  {
    return separators;
  }

  public boolean isHidden()
  {
    // Types 7 and 8 are always hidden; others only when entry 7 is set.
    return type == 7 
      || type == 8
      || store.getBooleanAt(7);
  }
  
  public boolean isTyped()
  {
    return type != TYPE_GROUPING;
  }

  // ----------------------- public API ------------------------

  public void setValue(Object value) throws TemplateException
  {
    // Ignored in bind mode 1. A value that coerces to null clears the assignment, so
    // computeValue() falls back to the default.
    if (bindMode == 0)
    {
      this.value = coerceValue(value);
      valueComputed =
      valueSet = this.value != null;
    }
  }

  public boolean hasValue()
  {
    return valueSet;
  }

  public Object getValue()
  {
    return value;
  }

  /**
   * True only for an assigned value equal to a non-null default; lists must have the same length
   * and equal items, with null matching only null.
   */
  public boolean isValueDefault()
  {
    boolean valueIsDefault = false;

    if (valueSet && this.defaultValue != null)
    {
      if (multiple)
      {
        Object[] va = (Object[])value;
        Object[] da = (Object[])defaultValue;
        if (va.length == da.length)
        {
          valueIsDefault = true; //until proven otherwise
          for(int i = va.length; --i >= 0; )
          {
            Object ve = va[i];
            if (ve != null)
            {
              if (!ve.equals(da[i]))
              {
                valueIsDefault = false;
                break;
              }
            }
            else
            {
              if (da[i] != null)
              {
                valueIsDefault = false;
                break;
              }
            }
          }
        }
      }
      else
      {
        valueIsDefault = value.equals(defaultValue);
      }
    }

    return valueIsDefault;
  }

  /**
   * Forces the next computeValue() to use the default, but leaves evalState as it is.
   */
  public void clearValue()
  {
    value = null;
    valueSet = false;
    valueComputed = false;
  }

  /**
   * Computes once and caches until invalidate(), clearValue() or reset(). The default is used when
   * the parameter is fixed, disabled, or unassigned and not deferred; otherwise the assigned value
   * stands. In state 0 the stored default is taken, otherwise the expression is evaluated.
   */
  public Object computeValue(ExecutionContext executionContext)
    throws SyreNixException
  {
    if (!valueComputed)
    {
      if (fixed
       || isDisabled(executionContext)
       || (  !valueSet
          && !isDeferred()) )
        
        value = evalState == 0? defaultValue : evalDefault(executionContext);

      valueComputed = true;
    }

    return value;
  }
  
  void reset()
  {
    value = null;
    valueSet = false;
    valueComputed = false;
    // Restoring state 1 makes the next computation re-evaluate the default expression instead of
    // reusing the previous result.
    if (defaultExpr != null) evalState = 1;
  }

  public void invalidate()
  {
    // Keeps the assigned value but makes the next computeValue() recheck fixed, enabling and
    // default.
    this.valueComputed = false;
  }

  //    FlexQuery

  public Class getResultType()
  {
    return valueClass;
  }

  public Object evaluate(ExecutionContext executionContext) throws SyreNixException
  {
    // Lets the parameter stand in expressions as a query whose result is its computed value.
    return computeValue(executionContext);
  }

  //----------------------------------------------------------------------------

  public static class ParamValueStore extends ValueResolver
  {
    /**
     * Shared by all stores and filled once from DocTemplate.messages by the first constructor
     * call.
     */
    private static int[] typeIds;
    private static String[] typeNames;

    public ParamValueStore()
    {
      super(TemplateConstants.PARAM_HANDLERS);
      final String[] messages = DocTemplate.messages;
      if (typeIds == null)
      {
        typeIds = new int[] { 0, 1 };
        typeNames = new String[]
        { messages[54], messages[55] };
      }

      // Adds two transient entries not written by writeBody(): entry 3 picks between the two bind
      // choices, and entry 1537 holds the bound default.
      addItem(new ValueElement( 3, messages[56]
        , typeIds, typeNames
        , Option.FLAG_TRANSIENT, Option.FLAG_HIDDEN));

      addItem(new ValueElement( 1537, messages[57]
        , 1, 106
        , new Attribute[] {
          Option.FLAG_TRANSIENT,
          new Attribute(7, messages [58])}));
    }

    protected ParamValueStore(ParamValueStore that) {
      // Used by clone(), so each parameter copy gets its own store.
      super(that);
    }

    public Object clone()
    {
      return new ParamValueStore(this);
    }

    public boolean isSourceBound(int p_entry_id)
    {
      // Only entry 1537 takes its value from another entry.
      return p_entry_id == 1537;
    }

    public Object getSourceValue(int p_entry_id)
    {
      // Entry 1537 reads through to entry 1536's value; every other entry has no source.
      return p_entry_id == 1537 ?
	getValueAt(1536)
	: null;
    }

  }

  //----------------------------------------------------------------------------
}
