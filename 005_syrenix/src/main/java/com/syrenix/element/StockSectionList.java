/*
 * Holds the engine's stock sections as children kept in name order, with a HashMap from each
 * section's name to the section for lookup. The overridden add, replace, remove and parse paths
 * update the map after the superclass has changed the list. Event 3 re-sorts the children, using
 * this class as the Comparator. makeUniqueName uses the map to pick a free name by counting up a
 * trailing number.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.app.NodeList;
import com.syrenix.app.TypeFilter;
import com.syrenix.dsm.Element;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;

public final class StockSectionList
    extends Section2
    implements Comparator, TypeFilter
{

//======================================================================================
// Properties
//======================================================================================
   
    HashMap sectionsByName = new HashMap();

//======================================================================================
// Constructors
//======================================================================================

   public
   StockSectionList( Engine ctx )
   {
       super( ctx, "<STOCK_SECTIONS>", "</STOCK_SECTIONS>", -229410316 );
   }
   
//======================================================================================
// Methods
//======================================================================================

  @Override
  public Element
  getTemplateFile()
  { return getContext().getStructure().getRootElement(); }
  
 //--------------------------------------------------

   public Section
   getSection( String name )
   { return (Section) sectionsByName.get( name ); }

  //--------------------------------------------------

    public boolean
    hasSection( String name )
    { return sectionsByName.containsKey( name ); }   

  //--------------------------------------------------
   
    public HashMap
    getSectionMap()
    { return sectionsByName; }

  //--------------------------------------------------
   
    @Override
    public boolean
    accepts( Section section )
    { return true; }

  //--------------------------------------------------
   
    @Override
    public void
    insertChild( int pos, Section section )
    {
        super.insertChild( pos, section );
        // Entries are keyed by name, so adding a second section with the same name replaces the
        // first in the map while both stay in the list.
        sectionsByName.put( section.getName(), section );
    }
   
    @Override
    public void
    appendSection( Section section )
    {
        super.appendSection( section );
        sectionsByName.put( section.getName(), section );
    }

  //--------------------------------------------------
    @Override
    public boolean
    replaceChild( Section old_section, Section new_section )
    {
        if( super.replaceChild( old_section, new_section ) )
        {
            // put returns what was mapped under the new name; if that was not old_section, the
            // names differ, so the old name is removed, but only while it still maps to
            // old_section. For example, replacing "A" with "B" drops "A", while replacing "A" with
            // a new "A" just overwrites the entry.
            if( sectionsByName.put( new_section.getName(), new_section ) != old_section )
                sectionsByName.remove( old_section.getName(), old_section );
            return true;
        } 
        
        return false;
    }
   
  //--------------------------------------------------
    @Override
    public boolean
    removeChild( TemplateElement child )
    {
        if( super.removeChild( child ) )
        {
            // Removes whatever section is mapped under the child's name; child must be a Section
            // here.
            sectionsByName.remove( ((Section) child).getName() );
            return true;
        }

        return false;
    }
   
  //--------------------------------------------------
    @Override
    public void
    onEvent( int event_id, Object params[] )
    {
        super.onEvent( event_id, params );

        // reorder the list by section names
        if( event_id == 3 )
            refreshSections(); 
    }
     
 //--------------------------------------------------

   @Override
   public void
   parseChildren( AttributeReader reader )
        throws TemplateException, IOException
   {
       super.parseChildren( reader );
       
       Object[] sections = children.toArray();
       
       // Walks from last to first, so when names repeat, the earliest child is put last and is the
       // one left in the map.
       for( int i= children.size(); --i >= 0; )
       {
           Section section = (Section) sections[i];
           sectionsByName.put( section.getName(), section );
       }
   }

  //--------------------------------------------------

   public int
   compare( Object _a, Object _b )
   {
       // Names are compared trimmed and ignoring case, so " beta" sorts after "Alpha".
       String a = ((Section) _a).getName().trim();
       String b = ((Section) _b).getName().trim();
       return a.compareToIgnoreCase( b );
   }

   public void
   refreshSections()
   {
       children.sort( this );
   }    

 //--------------------------------------------------

  public NodeList
  filterByTarget( Element target )
  {
      NodeList filtered_seq= new NodeList();

      Object[] sections = children.toArray();

      // Keeps list order and returns a new list, leaving the children unchanged.
      for( int i= 0, cnt= children.size(); i < cnt; i++ )
      {
          Section section= (Section) sections[i];
          if( section.canAttach( target ) )
              filtered_seq.add( section );
      }

      return filtered_seq;
  }

 //--------------------------------------------------

  public String
  makeUniqueName( String name )
  {
      // The trimmed name is returned as is when no section has it.
      String new_name= name.trim();
         
      if( hasSection( new_name ) )
      {
          // Backs up over trailing digits. For "Item2", nm_beg is "Item", nm_end is "2", and the
          // loop tries "Item3" upward. For "Item", nm_end is empty, parsing fails, n stays 0, and
          // the first try is "Item1". For "12", nm_beg is empty and the first try is "13".
          int i = new_name.length();
          while( --i >= 0 && Character.isDigit( new_name.charAt( i ) ) );
          String nm_beg = new_name.substring( 0, i + 1 );
          String nm_end = new_name.substring( i + 1 );
          int n = 0;
          try
          {
              // A digit run too long for an int also throws here, and counting starts from 0.
              n = Integer.parseInt( nm_end );
          }
          catch( NumberFormatException nfe )
          {/* do nothing */}

          do
          {
              new_name= nm_beg + (++n);
          }
          while( hasSection( new_name ) );
      }      

      return new_name;
  }

  //--------------------------------------------------

    public boolean
    isSupportedType( Object reference )
    {
        // Only these three node types count as supported.
        return reference instanceof ReferenceNode ||
             reference instanceof RepeatSection ||
             reference instanceof ArrayIterator;
    }

  //--------------------------------------------------

  @Override
  public int
  getDepth()
  { return 2; }

}
