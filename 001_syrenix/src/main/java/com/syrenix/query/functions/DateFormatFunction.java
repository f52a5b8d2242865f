/*
 * Formats a Date for the flex function format, choosing a java.text.DateFormat by argument count:
 * no extra argument gives SHORT date and SHORT time, one extra string is a pattern, and two extra
 * strings are date and time style names. The static helpers build the DateFormat and turn a bad
 * pattern or style name into SyreNixException, so evaluate only picks a helper and formats. A null
 * date yields StringUtils.EMPTY.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.text.DateFormat;
import java.util.Date;
import com.syrenix.api.flexquery.StringExpression;

/** <pre>
        format(dateTime),
        format(dateTime, pattern),
        format(dateTime, dateStyle, timeStyle)
    </pre>
 */

public final class DateFormatFunction extends StringExpression {
  static private final String functionName = "format";

  public DateFormatFunction() {
  }

  /** Static method for registrating 'format' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerFormat(FlexQueryRunner qr) {
    DateFormatFunction me = new DateFormatFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_DATE }, new String[] { "dateTime" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_DATE, TYPE_STRING },
         new String[] { "dateTime", "pattern" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_DATE, TYPE_STRING, TYPE_STRING },
         new String[] { "dateTime", "dateStyle", "timeStyle" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Date dateTime = (Date)arguments[0].evaluate(qc);
    // The null check runs before any other argument is evaluated, so for a null date the pattern
    // or style arguments are never evaluated and cannot raise errors.
    if (dateTime == null)
      return StringUtils.EMPTY;
    DateFormat dateFormat;
    switch (argCount) {
      case 2:
        String pattern = (String)arguments[1].evaluate(qc);
        dateFormat = patternFormat(pattern);
        break;
      case 3:
        String dateStyle = evaluateString(qc, 1);
        String timeStyle = evaluateString(qc, 2);
        dateFormat = createDateTimeFormat(dateStyle, timeStyle);
        break;
      default: // 1 argument
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                    DateFormat.SHORT);
    }
    return dateFormat.format(dateTime);
  }

  static DateFormat patternFormat(String pattern)
    throws SyreNixException
  {
    // Use a pattern.
    try
    {
      return ArrayUtil.createFormat(8, pattern);
    }
    catch (IllegalArgumentException e)
    {
      // A bad pattern's IllegalArgumentException becomes a SyreNixException that carries both the
      // pattern and the original message.
      throw new SyreNixException(StringUtils.format(
                                 "Invalid pattern \"%1%\"\n%2%", pattern,
                                 e.getMessage()));
    }
  }

  static DateFormat createDateTimeFormat(String dateStyle, String timeStyle)
    throws SyreNixException
  {
    // Use a date or time style.
    int dStyle = parseStyle(dateStyle);
    // Both styles are parsed before either is used, so an unknown name in either position throws
    // even when the other style alone would have been enough.
    int tStyle = parseStyle(timeStyle);
    // A style that parses to Integer.MAX_VALUE counts as absent: with only the date style set the
    // result is a date-only format, with only the time style set a time-only format, and with both
    // absent SHORT date and SHORT time.
    if (dStyle == Integer.MAX_VALUE || tStyle == Integer.MAX_VALUE)
    {
      if (dStyle != Integer.MAX_VALUE)
        return DateFormat.getDateInstance(dStyle);
      else
      if (tStyle != Integer.MAX_VALUE)
        return DateFormat.getTimeInstance(tStyle);
      else
        return DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                              DateFormat.SHORT);
    }
    else
      return DateFormat.getDateTimeInstance(dStyle, tStyle);
  }

  static int parseStyle(String style)
    throws SyreNixException
  {
    // A negative index from ArrayUtil.styleIndex means the name is not recognized, and the
    // exception quotes the text exactly as given.
    int code = ArrayUtil.styleIndex(style);
    if (code >= 0)
      return code;
    else
      throw new SyreNixException(StringUtils.format(
                                 "Invalid date/time style \"%1%\"", style));
  }
}
