/*
 * A reference from a template element to a section, either fixed to a section (mode 0) or computed
 * from a name expression (mode 1), plus optional passed-element and parameter expressions. In mode
 * 0 the section object is kept along with its last known name, so after a rename or a context
 * change onEvent can look the section up again by name in the engine's body part. readAttribute
 * and writeTo load and save the reference as SS_NAME or SS_NAME_EXPR together with the optional
 * entries, and setters and attribute reads switch the mode as they go.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;
import com.syrenix.dsm.CompositeElementType;
import com.syrenix.dsm.Element;

import java.io.IOException;
import java.util.HashMap;

public class SectionRef
{

//======================================================================================
// Properties
//======================================================================================


    private TemplateElement owner = null;
    private int             mode = 0;
    private Section         section = null;
    /**
     * Brought up to date with the section's name before each lookup and save, so the section can
     * be found again by name.
     */
    private String          sectionName = StringUtils.EMPTY; // in case when section == null
    private String          nameExpr = StringUtils.EMPTY;
    private String          passedElementExpr = StringUtils.EMPTY;
    private Element         passedElementTarget = null;
    private String          paramsExpr = StringUtils.EMPTY;

//======================================================================================
// Constructors
//======================================================================================


    public
    SectionRef( TemplateElement owner )
    {
        this.owner = owner;
    }
   
    /**
     * The section object is shared with the original, not copied, and its current name is read
     * fresh; the owner is the new one passed in.
     */
    SectionRef( TemplateElement owner, SectionRef orig )
    {
        this.owner = owner;
        this.mode = orig.mode;
        if( orig.section != null )
        {
            section = orig.section;
            sectionName = section.getName();
        }
        else
            this.sectionName = orig.sectionName;
        this.nameExpr = orig.nameExpr;
        this.passedElementExpr = orig.passedElementExpr;
        this.passedElementTarget = orig.passedElementTarget;
        this.paramsExpr = orig.paramsExpr;
    }

//======================================================================================
// Methods
//======================================================================================

  //--------------------------------------------------
   
    public int
    getMode()
    { return mode; }

   
    public Section
    getSection()
    { return section; }

   
    public void
    setSection( Section section )
    {
        this.section = section;
        // Selecting a section always moves back to mode 0, even if a name expression was set
        // before; the expression text is kept but no longer used.
        mode = 0;
    }


    /**
     * Returns the live section name, or "???" when no section is bound; the stored sectionName is
     * not used here.
     */
    public String
    getSectionName()
    { return section != null ? section.getName() : "???"; }
   



    public String
    getNameExpr()
    { return nameExpr; }

    public void
    setNameExpr( String expr )
    {
        nameExpr = expr;
        mode = 1;   
    }


    public String
    getPassedElementExpr()
    { return passedElementExpr; }

    public void
    setPassedElementExpr( String expr )
    {
        // Leaves the mode unchanged; the passed element goes with either mode.
        passedElementExpr = expr;
    }

    public void
    setPassedElementTarget( Element target )
    { passedElementTarget= target; }

    public Element
    getPassedElementTarget()
    { return passedElementTarget; }



    public String
    getParamsExpr()
    { return paramsExpr; }

    /**
     * Trimmed on set, so expr must be non-null; readAttribute stores the text it reads without
     * trimming.
     */
    public void
    setParamsExpr( String expr )
    { paramsExpr = expr.trim(); }
       
  //--------------------------------------------------
   
    boolean
    canAttach( Element element )
    {
        // An unbound reference accepts any element.
        return section != null ? section.canAttach( element ) : true;
    }
   
  //--------------------------------------------------
   
    public TemplateElement
    getOwner()
    { return owner; }
   
  //--------------------------------------------------
   
    public boolean
    isResolvable()
    {
        // Mode 0 needs a bound, defined section, and mode 1 needs a non-empty expression; any
        // other mode counts as resolvable.
        switch( mode )
        {
          case 0:
            return section != null && section.isDefined();
           
          case 1:
            return nameExpr.length() > 0;
        }
       
        return true;
    }
   
    @Override
    public String
    toString()
    {
        String result = null;
       
       switch( mode )
       {
         case 0:
          result = StringUtils.format( "'%1%'", getSectionName() );
          break;
         
        case 1:
          result = "<by expr>";
          break;
       }
       
       // Null for any mode other than 0 or 1.
       return result;
    }
   
  //---------------------------------------------------------
   
    void
    onEvent( int event_id, Object[] params )
    {        
        // An expression-based reference holds no section to refresh, so it ignores events.
        if( mode == 1 )
            return;

        switch( event_id )
        {
          case 3:
          case 4:

            // may have been renamed
            if( section != null )
                sectionName = section.getName();

            // look the section up again by its name
            DocTemplate eng = owner.getContext();

            // The bound object is replaced by whatever the body part returns for the name, so it
            // follows the name rather than the old instance; with no context, the old binding
            // stays.
            if( eng != null )
                section = eng.getBodyPart().getSection( sectionName );

            break;

          case 5:

            // The map works as a visited set keyed by section name: a section is added and given
            // the event only when its name is not yet there, which prevents repeated visits to the
            // same section.
            HashMap map = (HashMap) params[0];
            if( section != null && !map.containsKey( section.getName() ) )
            {
                map.put( section.getName(), section );
                section.onEvent( event_id, params );
            }
            break;
        }
    }       
       
  //--------------------------------------------------
   
    void
    resolveSection()
        throws SyreNixException
    {
        // Resolves the section's context at most once, using its contextResolved flag.
        if( section != null && !section.contextResolved )
            section.resolveContext();
    }

  //--------------------------------------------------

    boolean
    readAttribute( int attr_id, TemplateTokenizer reader )
      throws TemplateException, IOException
    {
        switch( attr_id )
        {
           case -1180263158: // SS_NAME
            sectionName = reader.readString();
            mode = 0;

            break;

          case 1566532618: // SS_NAME_EXPR
            nameExpr = reader.readString();
            mode = 1;
            break;                

          case -1694194457: // PASSED_ELEMENT_EXPR
            passedElementExpr = reader.readString();
            break;

          case 110505215:
            passedElementTarget = reader.readElementRef();
            break;

          case -869305548:
            passedElementTarget = reader.readElement();
            break;
               
       
            case -395116274: // PARAMS_EXPR
            paramsExpr = reader.readString();
            break;

          default:
            return false;
        }

        // Unknown ids return false so the caller can handle them.
        return true;
    }

  //--------------------------------------------------

    void
    writeTo( IndentWriter writer )
    {
       switch( mode )
       {
          case 0:
           
            // Refreshes the stored name first, so a renamed section is saved under its new name.
            if( section != null )
                sectionName = section.getName();
               
            writer.printKeyRef( sectionName, "SS_NAME" );
            break;

          case 1:
           
            writer.printKeyRef( nameExpr, "SS_NAME_EXPR" );                               
            break;
       }

       if( StringUtils.isNotBlank( passedElementExpr ) )
       {
           writer.printKeyRef( passedElementExpr, "PASSED_ELEMENT_EXPR" );

           // The target is saved only alongside a non-blank expression; a composite target is
           // saved as the list of its members' global names, and any other as its own global name.
           if( passedElementTarget != null )
           {
               if( passedElementTarget.isComposite() )
               {
                   writer.printItems( ((CompositeElementType) passedElementTarget).getMemberGlobalNames(),
                                      "PASSED_ELEMENT_MATCHING_ETS" );
               }
               else
               {
                   // Element type
                   writer.printKeyValue( passedElementTarget.getGlobalName(), "PASSED_ELEMENT_MATCHING_ET" );
               }
           }
       }

       if( StringUtils.isNotBlank( paramsExpr ) )
       {
           writer.printKeyRef( paramsExpr, "PARAMS_EXPR" );
       }    
    }
}
