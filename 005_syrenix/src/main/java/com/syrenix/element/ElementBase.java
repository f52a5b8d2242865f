/*
 * Base for nodes in a tree of CloneTarget parents that find their Engine context, template file,
 * depth and label through the parent chain. A node may hold its own context, which resolveContext
 * copies from the parent; otherwise it asks the parent each time. Events reach subclasses only
 * through the abstract onEvent, with notifyEvent and notifyContextEntered wrapping their argument
 * into a one-element array.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.Template;
import com.syrenix.app.StringUtil;
import com.syrenix.app.core.BaseNode;
import com.syrenix.dsm.Element;

public abstract class ElementBase
  extends BaseNode
  implements CloneTarget
{

//======================================================================================
// Properties
//======================================================================================

    protected CloneTarget parent;
    protected Engine      context = null;

    /**
     * Set by resolveContext; SectionRef.resolveSection reads it so that a section's context is
     * resolved only once.
     */
    boolean contextResolved= false;


          
//======================================================================================
// Constructors
//======================================================================================

     public
     ElementBase()
     {}

     public
     ElementBase( CloneTarget parent )
     {
         super( parent );
         this.parent= parent;
     }

//======================================================================================
// Methods
//======================================================================================

  //--------------------------------------------------

   public CloneTarget
   getParent()
   { return parent; }

   public void
   setParent( CloneTarget parent )
   {
        // The check runs before the assignment, so it still sees the old parent in place.
        checkParent( parent );
        this.parent= parent;
   }

  //--------------------------------------------------

   public final Engine
   getContext()
   { return context != null ? context : parent != null ? parent.getContext() : null; }

  //--------------------------------------------------

  public Element
  getTemplateFile()
  { return parent != null ? parent.getTemplateFile() : null; }

  //--------------------------------------------------

  @Override
  public String
  toString()
  {
      // An empty result makes getLabel skip this node and take the parent's label.
      return StringUtil.EMPTY;
  }

  public String
  getText()
  {
      return StringUtil.EMPTY;
  }


    // Describes the position of this element followed by the labels of its parents
    public String
    getLabel()
    {
        String want= toString();

        // A node with no text of its own adds nothing; the parent must be non-null here, as it
        // must be for the other parent calls in getLabel and getDepth.
        if( want.length() == 0 )
            return parent.getLabel();

        String details= getText();

        if( details.length() > 0 )
        {
            // For example, toString "A3", getText "x" and a parent label "at S" give "at A3 -- x",
            // then a line break, then "at S".
            return StringUtil.format( "at %1% -- %2%\n%3%",
                                      want, details, parent.getLabel() );
        }

        return StringUtil.format( "at %1%\n%2%", want, parent.getLabel() );
    }

  //--------------------------------------------------

  public Template
  getTemplate()
  { return getContext(); }
  
  //--------------------------------------------------

    public int
    getDepth()
    { return parent.getDepth(); }

  //--------------------------------------------------

    void
    notifyContextEntered()
    {
        Engine eng = getContext();
        // Event 4 is sent only when a context is found, with the engine as the single parameter.
        if( eng != null )
            onEvent( 4, new Object[] { eng } );
    }

  //--------------------------------------------------

    public abstract void
    onEvent( int event_id, Object params[] );

    public void
    notifyEvent( int event_id, Object param )
    { onEvent( event_id, new Object[] { param } ); }

  //--------------------------------------------------

        public void
        resolveContext() throws SyreNixException {
            // Caches the parent's current context, so later getContext calls stop walking up the
            // chain; if the parent has none, context stays null but the flag is still set.
            context = parent.getContext();
            contextResolved= true;
        }

}
