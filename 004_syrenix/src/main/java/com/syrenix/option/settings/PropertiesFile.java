/*
 * Binds a Form's options to a key/value file held in a MultiValueProperties. load parses each key
 * that names an option into that option's stored value. save writes the option values back into
 * the same props and then to the file, so keys that match no option survive a load-save round
 * trip. The file's parent directory serves as the caption and as the base for relative paths.
 * setValueLimited keeps an array option as a bounded list with the most recent value first.
 */
package com.syrenix.option.settings;

import com.syrenix.api.util.MultiValueProperties;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ArrayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class PropertiesFile extends Form {

  private String filePath;
  protected MultiValueProperties props = new MultiValueProperties();

  /**
   * When true, save writes each option's stored value and drops defaults; when false, it writes
   * the form's current value for every option.
   */
  protected boolean asValues = false; // as property values or from items?

  public PropertiesFile() {
    super();
  }

  public PropertiesFile( Option[] options ) {
    super(options);
  }

  public PropertiesFile( Option[] options, String filePath ) {
    super(options);
    setFilePath(filePath);
  }

  public void setFilePath( String filePath ) {
    this.filePath = filePath;
    // A path with no parent directory leaves the caption, and so getBaseDir, null.
    setCaption(new File(filePath).getParent());
  }

  public String getFilePath() {
    return filePath;
  }

  // path to resolve relative file paths
  public String getBaseDir() {
    return caption;
  }

  public MultiValueProperties getProperties() {
    return props;
  }

  public void setAsValues( boolean b ) {
    asValues = b;
  }

  public void load() {
    props.clear();

    FileInputStream is = null;
    try {
      is = new FileInputStream(filePath);
      props.load(is);
    }
    catch( IOException e ) {}
    finally {
      if( is != null )
        try {
          is.close();
        }
        catch( IOException e ) {}
    }

    Enumeration e = props.propertyNames();
    while( e.hasMoreElements() ) {
      String name = (String) e.nextElement();
      Option x = getItemByName(name);
      if( x == null )
        continue;

      if( x.isArray() ) {
        Vector v = props.getValues(name);

        // A type 9, 10 or 11 array stored as one entry is split on semicolons into its elements.
        if( v.size() == 1 )
          switch( x.getType() ) {
          case 9:
          case 10:
          case 11:
            // in general string arrays are separated by semicolon
            String s = (String) v.firstElement();
            v = StringUtils.splitOnChar(s, ';', false);
            break;
          default:
            break;
          }

        int size = v.size();
        Object[] a = x.newArray(size);
        int n = 0;
        // Null entries and entries that fail to parse are skipped, and the array is cut to the
        // count parsed; for example, three entries with one failure give a two-element array.
        for( int i = 0; i < size; i++ ) {
          Object s = v.get(i);
          if( s != null )
            try {
              a[n] = x.parseValue(s.toString());
              n++;
            }
            catch( Exception ignore ) {}
        }

        if( size > n )
          a = ArrayUtil.truncate(a, n);

        x.storeValue(a);
      } // array
      else {
        String s = props.getProperty(name);
        // A value that fails to parse leaves the option's previous value in place.
        try {
          x.storeValue(x.parseValue(s));
        }
        catch( Exception ignore ) {}
      }
    }
  }

  public void save() {
    Iterator e = getItems().iterator();
    while( e.hasNext() ) {
      Option x = (Option) e.next();
      if( x.getDescriptions() != null ) {
        String s[] = x.getDescriptions();
        int i = s.length;
        while( --i >= 0 )
          props.remove(s[i]);
      }

      Object v = null;
      String name = x.getName();
      if( asValues ) {
        // An unset or default option is removed from the file unless it carries flag 16384, in
        // which case its stored value is written anyway.
        if( !x.hasValue() || x.isDefault() ) {
          if( !x.hasFlag(16384) ) {
            props.remove(name); // remove defaults
            continue;
          }
        }

        v = x.getStoredValue();
      }
      else
        v = getValueByName(name);

      if( x.isArray() ) {
        // A null array value is written as an empty list.
        Object[] a = (v != null) ? (Object[]) v : ArrayUtil.EMPTY_ARRAY;
        String[] s = new String[a.length];
        for( int i = 0, n = a.length; i < n; i++ )
          s[i] = x.formatValue(a[i]);

        props.setValues(name, s);
      } // array
      else
        props.setProperty(name, x.formatValue(v));
    } // while

    try {
      props.storeToPath(filePath);
    }
    catch( Exception ignore ) {}
  }

  public Vector getValues( String name, boolean includeBlank ) {
    Vector<Object> v = new Vector();
    Object[] a = getArray(name);
    if( a != null )
      for( Object x : a )
        if( includeBlank || ((x != null) && (x.toString().length() > 0)) )
          v.add(x);

    return v;
  }

  public Vector getValues( String name ) {
    return getValues(name, false);
  }

  public void setValues( String name, Vector v ) {
    Option x = getItemByName(name);
    if( x != null )
      x.storeValue(v);
  }

  /**
   * Without includeBlank this returns the first element whose text is not empty. With includeBlank
   * it returns the first element's text, or an empty string when that element is null.
   */
  public String getValue( String name, boolean includeBlank ) {
    Object[] a = getArray(name);
    if( a != null )
      for( Object v : a ) {
        if( v != null ) {
          String s = v.toString();
          if( includeBlank || (s.length() > 0) )
            return s;
        }
        else if( includeBlank )
          break;
      }

    return StringUtils.EMPTY;
  }

  public String getValue( String name ) {
    return getValue(name, false);
  }

  public void setValueLimited( String name, String newValue, int limit ) {
    Option x = getItemByName(name);
    // Options that are missing or not arrays are left unchanged.
    if( (x == null) || !x.isArray() )
      return;

    Object[] a = getArray(name);

    int used = (a != null) ? a.length : 0;

    if( newValue == null )
      newValue = StringUtils.EMPTY;

    Vector v;
    switch( x.getType() ) // order history items
    {
    case 9:
    case 11:
      // place the new item on top and only those items which are different
      // than the top item and have the cardinality of 'limit'

      newValue = newValue.trim();

      if( newValue.length() == 0 )
        return;

      // values containing quotes fall through to the plain handling below
      if( newValue.indexOf('\"') < 0 ) {
        Object newValue_;
        // The new value is resolved against the base directory, and history items that look like
        // file paths are compared with it as File objects.
        if( FileUtils.isFilePath(newValue) ) {
          newValue = FileUtils.resolvePath(caption, newValue);
          newValue_ = new File(newValue);
        }
        else
          newValue_ = newValue;

        v = new Vector(used + 1);
        v.add(newValue);

        for( ; ; ) {
          // With limit 1 or less only the new value is kept; otherwise older items unequal to it
          // follow until the list holds limit entries, and each history element must be a String.
          if( limit <= 1 )
            break;

          for( int i = 0; i < used; i++ ) {
            String item = (String) a[i];
            if( newValue_.equals(FileUtils.isFilePath(item) ? (Object) new File(item) : item) )
              continue;

            v.add(item);
            if( v.size() >= limit )
              break;
          }
          break;
        }

        break;
      }

    // Types 9 and 11 reach this branch only for values containing a quote. Empty and duplicate
    // history items are dropped; for example, history b, c, d with new value c and limit 3 gives
    // c, b, d.
    default:
      v = new Vector(used + 1);
      v.add(newValue);

      if( limit > 1 )
        for( int i = 0; i < used; i++ ) {
          String item = (String) a[i];
          if( item.length() == 0 )
            continue;

          if( !item.equals(newValue) ) {
            v.add(item);
            if( v.size() >= limit )
              break;
          }
        }

      // An empty new value with no older items leaves the option as an empty array rather than one
      // blank entry.
      if( (newValue.length() == 0) && (v.size() == 1) )
        v.clear();

      break;
    }

    a = v.toArray(x.newArray(v.size()));
    x.storeValue(a);
  }
}
