/*
 * Holds a label with a bit set of two flags, tested by isFirst and isSecond; clone gives a shallow
 * copy that shares the label string.
 */
package com.syrenix.element;

public class NamedFlags implements Cloneable
{
  public static final int FLAG_FIRST  = 0x0001;
  public static final int FLAG_SECOND = 0x0002;
  

  public String label;
  public int    flags = 0;


  public NamedFlags()
  {
  }
    
  
  public NamedFlags(String nameValue)
  {
    this.label = nameValue;
  }
  
  public Object clone() 
  {
    try
    {
      return super.clone();
    }
    catch(CloneNotSupportedException e)
    {
      return null;
    }
  }


  public final boolean isFirst() 
  { 
    return (flags & FLAG_FIRST) != 0; 
  }
  
  public final boolean isSecond() 
  { 
    return (flags & FLAG_SECOND) != 0; 
  }

}
