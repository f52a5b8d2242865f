package com.syrenix.engine;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import com.syrenix.ui.StringUtils;

/**
 * Holds dotted names as keys and lists their parts in sorted order.
 */
public final class PackageNameMap
    extends HashMap
    implements Comparator {


    /** Constructor. */
	public PackageNameMap() {
		// Keys are the dotted names; values are never read by this class, so only the key set
		// matters.
		super();
	}


    /** This method is required by Comparator interface.
     * Names are compared part by part; numeric parts are compared as numbers.
     */

  public int compare( Object o1, Object o2) {
		// Both arguments must be Strings; anything else fails the cast.
		String s1 = (String) o1;
		String s2 = (String) o2;

		int pos1 = 0;
		int pos2 = 0;
		// Walks both names one dot-separated part at a time.
		do {
      int next1 = s1.indexOf( '.', pos1);
			int next2 = s2.indexOf( '.', pos2);
      String part1 = next1 >= 0 ? s1.substring( pos1, next1) : s1.substring( pos1);
      String part2 = next2 >= 0 ? s2.substring( pos2, next2) : s2.substring( pos2);
			int i = part1.compareTo( part2);

			// Equal parts need no number check. Differing parts that both parse as int are ordered
			// numerically, so "a.9" sorts before "a.10".
			if( i!=0) {
        try {
          int n1 = Integer.parseInt( part1);
          int n2 = Integer.parseInt( part2);

          // Parts that parse to the same number ("01" and "1") fall back to string order.
          if( n1 != n2)
            return n1 < n2 ? -1 : 1;
        }
        catch( NumberFormatException e) {}

        // At least one part is not a number, so plain string order applies.
        return i;
			}

      // A name that runs out of dots first sorts before the other.
      if( next1 < 0 || next2 < 0)
        return ( next2 < 0 ? 0 : -1) + ( next1 < 0 ? 0 : 1);
      pos1 = next1 + 1;
      pos2 = next2 + 1;
		}
    while( pos1 + pos2 != 0);

		return 0;
	}


  /** Returns the set of top-level packages of the stored names.
   * The set is returned in a sorted order.
   */

  public Iterator getTopLevelPackages() {
    HashMap m = new HashMap();

    // An empty parent matches every key, so this collects the first part of each name.
    collectChildNames( keySet().iterator(), StringUtils.EMPTY, m);

    Vector packages = new Vector();

    packages.addAll( m.keySet());
    // The map itself is the comparator: part-wise order with numeric parts compared as numbers.
    Collections.sort( packages, this);

    return packages.iterator();
  }


  /** Returns the set of sub-packages. The set is returned in a sorted order.
   */

  public Iterator getSubPackages( String packageName) throws IllegalArgumentException {
    HashMap m = new HashMap();

    // packageName must not be null, since its length is read.
    collectChildNames( keySet().iterator(), packageName, m);

    Vector packages = new Vector();

    packages.addAll( m.keySet());
    Collections.sort( packages, this);

    return packages.iterator();
  }


  /** Helper method that performs actual collecting of the child packages or Java class names for the given package.
   */

  private void collectChildNames( Iterator iter, String parentName, HashMap childNames) {
    // The dot is appended so that "a.b" matches "a.b.c" but not "a.bc", and a key equal to the
    // parent itself is skipped.
    int len = parentName.length();

    if( len>0) {
      parentName += '.';
      len++;
    }

    while( iter.hasNext()) {
      String fullName = (String) iter.next();

      if( fullName.startsWith( parentName)) {
        int end = fullName.indexOf( '.', len);

        if( end<0) {
          end = fullName.length();
        }

        // Only the next part is taken: under "a.b", the key "a.b.c.D" yields "c".
        String childName = fullName.substring( len, end);

        // Used as a set, so many keys under one child give a single entry.
        childNames.put( childName, childName);
      }
    }
  }


  /** Returns the names found under the given package with the package prefix removed.
   * The names are returned in a sorted order.
   */

  public Iterator getClassNames( String packageName) {
    HashMap m = new HashMap();

    // Unlike getSubPackages, nested names keep their remaining dots: under "a", "a.b.C" yields
    // "b.C".
    collectRemainders( keySet().iterator(), packageName, m);

    Vector classNames = new Vector();

    classNames.addAll( m.keySet());
    Collections.sort( classNames, this);

    return classNames.iterator();
  }


  /** Helper method that performs actual collecting of the package remainders for the given package.
   */

  private void collectRemainders( Iterator iter, String parentName, HashMap remainders) {
    int len = parentName.length();

    if( len>0) {
      parentName += '.';
      len++;
    }

    while( iter.hasNext()) {
      String fullName = (String) iter.next();

      if( fullName.startsWith( parentName)) {
        String remainder = fullName.substring( len);

        remainders.put( remainder, remainder);
      }
    }
  }


} // end of class PackageNameMap
