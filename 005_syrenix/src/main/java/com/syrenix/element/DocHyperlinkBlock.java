/*
 * A hyperlink element that carries an array of NamedFlags items and an integer flags value, and
 * reads and writes them as attributes between <DOC_HLINK> and </DOC_HLINK> tags. It builds on
 * Hyperlink: readAttribute handles its own ids and passes the rest up, and writeAttributes lets
 * the superclass write first, then adds items and flags only when they are set.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

public class DocHyperlinkBlock
  extends Hyperlink
{

  //--------------------------------------------------

    protected NamedFlags[] items = null;
    /**
     * Zero means unset: writeAttributes skips it, so a value of zero that was read in is not
     * written back.
     */
    protected int flags = 0;

  //--------------------------------------------------

    public
    DocHyperlinkBlock()
    {}

  //--------------------------------------------------

    private
    DocHyperlinkBlock( DocHyperlinkBlock orig )
    {
        super( orig );
        if( orig.items != null )
        {
            // Deep copy: each item is cloned, so the copy can be edited without touching the
            // original; every entry must be non-null, since clone is called on each one.
            items = new NamedFlags[ orig.items.length ];
            for( int i = items.length; --i >= 0; )
                items[i] = (NamedFlags) orig.items[i].clone();
        }
        flags = orig.flags;
    }

    @Override
    public Object
    clone()
    { return new DocHyperlinkBlock( this ); }

  //--------------------------------------------------

    @Override
    public int
    getLinkType()
    { return 0; }

  //--------------------------------------------------

    public NamedFlags[]
    getItems()
    { return items; }

    /**
     * Stores the given array itself, not a copy, so later changes by the caller show through here;
     * null makes getItemCount return 0.
     */
    public void
    setItems( NamedFlags[] items )
    { this.items = items; }

  //--------------------------------------------------

    public int
    getItemCount()
    { return items != null ? items.length : 0; }

  //--------------------------------------------------

    public int
    getFlags()
    { return flags; }

    public void
    setFlags( int flags )
    { this.flags = flags; }

  //--------------------------------------------------

    @Override
    protected String
    getOpenTag()
    { return "<DOC_HLINK>"; }

    @Override
    protected String
    getCloseTag()
    { return "</DOC_HLINK>"; }

    @Override
    protected int
    getTypeId()
    { return 416080118; }

  //--------------------------------------------------

    @Override
    protected boolean
    readAttribute( int attr_id, TemplateTokenizer reader )
      throws TemplateException, IOException
    {
        // Returns true for ids handled here; any other id goes to Hyperlink.readAttribute, and its
        // result is returned as is.
        switch( attr_id )
        {
            case 97668066:
            case 68796988:
                items = reader.readKeys(); // ColorStyle[]
                break;

            case -1229664608: // HKEYS_MATCHING
                flags = reader.readInt( Constants.MATCH_MODE_NAMES );
                break;

            // A boolean form of the same field: true gives 1 and false gives 0, so a true value is
            // later written back as index 1 of HKEYS_MATCHING.
            case -1838656823:
                flags = reader.readOptionalBoolean() ? 1 : 0;
                break;

            default:
                return super.readAttribute( attr_id, reader );
                 
        }

        return true;
    }

  //--------------------------------------------------

    @Override
    protected void
    writeAttributes( IndentWriter writer )
    {
        super.writeAttributes( writer );

        // An empty array is treated like null, and nothing is written.
        if( items != null && items.length > 0 )
            writer.printHkeys( items  );

        if( flags != 0 )
            writer.printIndexedAttr( flags, Constants.MATCH_MODE_NAMES,  "HKEYS_MATCHING" );
    }
}
