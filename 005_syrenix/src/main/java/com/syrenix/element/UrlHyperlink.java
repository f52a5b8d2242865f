/*
 * A hyperlink element that holds a URL expression string and saves it between <URL_HLINK> and
 * </URL_HLINK> tags as the URL_EXPR attribute, on top of what Hyperlink reads and writes. Its link
 * type is 1, against 0 for DocHyperlinkBlock.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class UrlHyperlink
  extends Hyperlink
{

  //--------------------------------------------------

    private String url = StringUtils.EMPTY;

  //--------------------------------------------------

    public
    UrlHyperlink()
    {}

  //--------------------------------------------------

    private
    UrlHyperlink( UrlHyperlink orig )
    {
        super( orig );
        // Strings are immutable, so sharing the reference is enough for the copy.
        url = orig.url;
    }

    @Override
    public Object
    clone()
    { return new UrlHyperlink( this ); }

  //--------------------------------------------------

    @Override
    public int
    getLinkType()
    { return 1; }

  //--------------------------------------------------

    public String
    getUrl() { return url; }

    /**
     * Null becomes empty and other values are trimmed, so this setter never leaves the field null.
     */
    public void
    setUrl( String url )
    { this.url = url != null ? url.trim() : StringUtils.EMPTY; }

  //--------------------------------------------------

    @Override
    protected String
    getOpenTag()
    { return "<URL_HLINK>"; }

    @Override
    protected String
    getCloseTag()
    { return "</URL_HLINK>"; }

    @Override
    protected int
    getTypeId()
    { return -1251654433; }

  //--------------------------------------------------

    @Override
    protected boolean
    readAttribute( int attr_id, TemplateTokenizer reader )
      throws TemplateException, IOException
    {
        switch( attr_id )
        {
            case -158426395: // URL_EXPR
            // Stored as read, without the trim that setUrl applies.
            url = reader.readString();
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

        // A blank URL writes nothing, so reading it back leaves the empty default.
        if( StringUtils.isNotBlank( url ) )
            writer.printKeyRef( url, "URL_EXPR" );
    }
}
