/*
 * Wraps another Enumeration and yields only the elements that a subclass's accepts method
 * approves, pulling from the source lazily.
 */
package com.syrenix.ui;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
* A filtered Enumeration.
*/

public abstract class FilteredEnumeration implements Enumeration
{
    private Enumeration source;
    private Object next=null;
    private boolean hasNext=false;

    /**
    * Constructor.
    * @param source The source Enumeration
    */

    public FilteredEnumeration(Enumeration source)
    {
        this.source=source;
    }

   /**
    * Returns true if the element should be included to the filtered enumeration.
    */
    
    abstract public boolean accepts(Object o);

    public boolean hasMoreElements()
    {
        // Reads ahead to the next accepted element and caches it, so repeated calls consume no
        // more of the source.
        if( hasNext )
            return true;

        while( source.hasMoreElements() )
        {
            Object element=source.nextElement();
            if( accepts(element) )
            {
                this.next=element;
                this.hasNext=true;
                return true;
            }
        }

        return false;
    }

    public Object nextElement()
    {
        // A cached element is returned first; otherwise it searches directly, so hasMoreElements
        // need not be called beforehand.
        if( hasNext )
        {
            Object _next=this.next;
            this.next=null;
            this.hasNext=false;
            return _next;
        }

        while( source.hasMoreElements() )
        {
            Object element=source.nextElement();
            if( accepts(element) )
               return element;
        }

        throw new NoSuchElementException();
    }

} // class FilteredEnumeration
