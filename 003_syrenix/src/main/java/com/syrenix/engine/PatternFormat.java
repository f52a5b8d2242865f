package com.syrenix.engine;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Vector;

import com.syrenix.ui.QuotedTokenizer;

/** Implements Format for substituting the formatted argument into the given pattern.
 * The pattern is a string where {...} sequences may occur designating substitutable parts. Within the braces
 * an alternative may be specified using '|' character: e.g. {true|false}. Braces may be nested.
 * To specify a boolean alternative the <code>format()</code> method must be applied to the boolean value.
 */

public class PatternFormat extends Format {
  /**
   * Each element is either literal text or a two-element group: index 1 holds the true branch,
   * index 0 the false branch.
   */
  private Object[]        parts;

  private static final String UNMATCHED_BRACES_MESSAGE = "Unmatched braces in the pattern.";

  /** Constructor. */
	public PatternFormat( String pattern) {
    Vector v = new Vector();
    StringBuffer buf = new StringBuffer();
	  QuotedTokenizer tz = new QuotedTokenizer( pattern);
	  int ch;

    while( (ch=tz.nextToken())!=-1) {
			if( ch=='{') {
				if( buf.length()>0) {
					v.add( buf.toString());
					buf.setLength( 0);
				}

				// buf is flushed first, so the nested group starts with an empty buffer.
				v.add( parseGroup( tz, buf));
			}
			else {
        tz.appendTokenTo( buf);
			}
		}

		if( buf.length()>0) {
			v.add( buf.toString());
		}

		// A '}' outside any group was appended to the text as a literal.
		parts = v.toArray();
	}


  /** Parses a group up to its closing brace. The part before '|' is used for true,
   * the part after it for false. */
  private Object parseGroup( QuotedTokenizer tz, StringBuffer buf) {
    // A group without '|' leaves the false branch empty, so "{x}" gives x for true and nothing for
    // false.
    Object[] negPair = new Object[2];
    Vector v = new Vector();

    for(;;) {
      int ch;

      switch( ch=tz.nextToken()) {
        // The end of input is handled with the group's terminators, so an unclosed group reaches
        // the check below and throws.
        case -1:
        case '|':
        case '}':
          if( buf.length()>0) {
            v.add( buf.toString());
            buf.setLength( 0);
          }
          negPair[1] = v.toArray();
          v.clear();

          if( ch=='|') {
parse:
            for(;;) {
              // A second '|' in the false branch is kept as literal text.
              switch( ch=tz.nextToken()) {
                case -1:
                case '}':
                  if( buf.length()>0) {
                    v.add( buf.toString());
                    buf.setLength( 0);
                  }
                  break parse;
                case '{':
          				if( buf.length()>0) {
          					v.add( buf.toString());
          					buf.setLength( 0);
          				}

          				v.add( parseGroup( tz, buf));
          				break;
                default:
                  tz.appendTokenTo( buf);
                  break;
              }
            }
          }

       		negPair[0] = v.toArray();

          if( ch!='}') {
            throw new IllegalArgumentException( UNMATCHED_BRACES_MESSAGE);
          }

          return negPair;
        case '{':
  				if( buf.length()>0) {
  					v.add( buf.toString());
  					buf.setLength( 0);
  				}

  				v.add( parseGroup( tz, buf));
  				break;
        default:
          tz.appendTokenTo( buf);
          break;
      }
    }
  }


  /**
   * Formats the given non-null argument. If the argument is Boolean then the alternative
   * according to the argument's value is chosen in each group of the pattern and the result
   * is inserted into the target StringBuffer. Any other argument is converted to the string
   * using its <code>toString()</code> method and inserted into the target StringBuffer.
   */

  public StringBuffer format( Object arg, StringBuffer result, FieldPosition fieldPos) {
    if( arg instanceof Boolean) {
      // For example, the pattern "a{on|off}" gives "aon" for true and "aoff" for false.
      formatParts( ((Boolean) arg).booleanValue() ? 1 : 0, parts, result);
    }
    else {
      // The pattern is ignored for non-Boolean arguments. A null argument throws
      // NullPointerException.
      result.append( arg.toString());
    }

		return result;
	}


  private void formatParts( int n, Object[] src, StringBuffer dest) {
    for( Object obj : src) {
      if( obj instanceof String) {
        dest.append( (String) obj);
      }
      else {
        // n selects the branch of each group, recursing into nested groups.
        formatParts( n, (Object[]) ((Object[]) obj)[n], dest);
      }
    }
  }


  /**
   * Parsing is not implemented.
   * @return     null
   */

	public Object parseObject( String source, ParsePosition status) {
    return null;
	}


} // end of class PatternFormat
