/*
 * HTML output format. createEngine declares the html.* options, and finish copies them into fields
 * and inherited flags. generate reads those fields: it first splits an optional pattern file into
 * head, body and tail around two marker comments, then returns the root page generator. The create
 * methods supply this package's writers for the format base class. Static helpers build inline CSS
 * strings for the writers: colors, spacer divs, and margin and padding in points.
 */
package com.syrenix.html;

import com.syrenix.api.SyrenixContext;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.option.Option;
import com.syrenix.option.OptionFlag;
import com.syrenix.option.OptionHost;
import com.syrenix.option.OptionPair;
import com.syrenix.inspector.Property;
import com.syrenix.inspector.PropertyEvent;
import com.syrenix.inspector.PropertyInspector;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;
import com.syrenix.engine.FileUtils;
import com.syrenix.engine.StringUtil;
import com.syrenix.element.BoxSpacing;
import com.syrenix.generator.AbstractFlowContainer;
import com.syrenix.generator.AbstractSelectionNode;
import com.syrenix.generator.ExprState;
import com.syrenix.generator.GenerationContext;
import com.syrenix.generator.ImageNode;
import com.syrenix.generator.OutputFormatBase;
import com.syrenix.generator.TemplateGenerator;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * HTML Generator
 */

public final class HtmlGenerator extends OutputFormatBase
        implements com.syrenix.api.generator.PropertyEventListener
{
    /**
     * These option values are set by finish and stay at their defaults until finish has run.
     */
    boolean addMarkOfTheWeb = false;
    boolean useFixedFontSizes = false;

    float baseFontSize;

    /**
     * Reset to 0 by clearCaches on each cache clear.
     */
    int pageIndex = 0;

    /**
     * Set only by finish, so finish must run before generate or no pattern file is loaded.
     */
    private String documentPatternFile = null;

    /**
     * Null when no pattern file is set. Otherwise these hold the text before the head marker, the
     * text between the two markers, and the text after the body marker.
     */
    String headPart = null;
    String bodyPart = null;
    String tailPart = null;

    public HtmlGenerator( SyrenixContext context )
    {
        super( context );

        ready = true;
        trimWhitespace = true;
        headerWritten = true;

        suppressOutput = true;
        index = 0;
        title = "GIF";
    }

    @Override
    protected void clearCaches()
    {
        super.clearCaches();
        pageIndex = 0;
    }

    @Override
    public String getName()
    {

        return "HTML";
    }

    @Override
    public String getMimeType()
    {
        return "text/html";
    }

    @Override
    protected OptionHost createEngine()
    {
        // Each option is registered under the same key that finish and the font listeners read
        // back.
        OptionHost cfg = new OptionHost();

        Option o;

        // The file option gets a filter for .html and .htm files through an OptionFlag of
        // name/value pairs.
        o = new Option( "html.documentPatternFile", 9 );
        o.setFlag( 4096, true );
        OptionFlag flag = new OptionFlag( 5,
                new OptionPair[]
                {
                    new OptionPair( "file_filter_exts", "html;htm" ),
                    new OptionPair( "file_filter_description", "HTML Files (*.htm;*.html)" )
                } );

        o.applyProperty( flag );

        cfg.addOption( o );

        cfg.addOption( new Option( "html.addMarkOfTheWeb", 5 ) );
        cfg.addOption( new Option( "html.renderEmbeddedHTML", 5,
                Option.DEFAULT_TRUE ) );
        cfg.addOption( new Option( "html.renderLineBreaks", 5 ) );

        cfg.addOption( new Option( "html.useFixedFontSizes", 5 ) );
        // The base font size is the only numeric option here and is read as a float.
        o = new Option( "html.baseFontSize", 3, 1 );
        o.setCode( 10 );

        cfg.addOption( o );

        return cfg;
    }

    @Override
    protected void finish()
    {
        addMarkOfTheWeb = engine.getBoolean( "html.addMarkOfTheWeb" );
        // The renderEmbeddedHTML and renderLineBreaks options are stored in the inherited compact
        // and dirty fields.
        compact = engine.getBoolean( "html.renderEmbeddedHTML" );
        dirty = engine.getBoolean( "html.renderLineBreaks" );
        useFixedFontSizes = engine.getBoolean( "html.useFixedFontSizes" );
        baseFontSize = engine.getFloat( "html.baseFontSize" );

        // The path is expanded before use. loadPatternFile treats a null result as "no pattern
        // file".
        documentPatternFile = StringUtil
            .expandPath( engine.getString( "html.documentPatternFile" ) );
    }

    private void applyFontOptions( PropertyInspector insp )
    {
        // Keeps the two font properties consistent: a base size of 0 or below is cleared to null,
        // and the fixed-size setting is copied onto the base size property before committing it.
        Property p = insp.findProperty( "html.baseFontSize" );
        if ( p.getFloatValue() <= 0 )
        {
            p.setValue( null );
        }
        p.setFixedSizes( insp.getBooleanValue( "html.useFixedFontSizes" ) );
        p.commit();
    }

    @Override
    protected void onBegin( PropertyInspector insp )
    {
        applyFontOptions( insp );
    }

    @Override
    public void onElement( PropertyEvent event )
    {
        String name = event.getPropertyName();
        // Only changes to the two font options trigger the update; every other property event is
        // ignored.
        if ( name.equals( "html.useFixedFontSizes" ) || name.equals( "html.baseFontSize" ) )
        {
            applyFontOptions( event.getSource().getInspector() );
        }
    }

    @Override
    public Generator generate() throws GeneratorException, IOException
    {
        // The pattern is reloaded on every generate call, so changes to the file are picked up
        // between runs.
        loadPatternFile();

        // The root page has no parent and level 0, while createResource passes its caller's parent
        // and level.
        return new HtmlPageGenerator( null, this, 0 );
    }

    @Override
    protected TemplateGenerator createResource( GenerationContext parent, int level )
    {
        return new HtmlPageGenerator( parent, this, level );
    }

    @Override
    protected AbstractFlowContainer createContent()
    {
        return new ParagraphWriter( this );
    }

    @Override
    protected ImageNode createRenderer()
    {
        return new HtmlWriter( this );
    }

    @Override
    protected ExprState createDocument()
    {
        return new TableGenerator( this );
    }

    @Override
    protected AbstractSelectionNode createFormatter()
    {
        return new HtmlList( this );
    }

    private void loadPatternFile() throws GeneratorException, IOException
    {
        // The parts are cleared so that text from an earlier run with a pattern file does not
        // remain.
        if ( documentPatternFile == null )
        {
            headPart = null;
            bodyPart = null;
            tailPart = null;
            return;
        }

        String src;

        InputStream stm = null;
        try
        {
            // The whole file is read into one string before any marker is searched.
            stm = new FileInputStream( documentPatternFile );
            src = FileUtils.readString( stm );
        }
        finally
        {
            // Close errors are ignored so that they cannot replace an exception thrown while
            // reading.
            if ( stm != null )
            {
                try
                {
                    stm.close();
                }
                catch ( IOException ex )
                {
                    // nothing
                }
            }
        }

        // search markers

        int head[] = findComment( src, HtmlConstants.HEAD_MARKER_COMMENT );
        // Each lookup returns the start and end offsets of the whole marker comment, or throws if
        // the marker is absent.
        int body[] = findComment( src, HtmlConstants.BODY_MARKER_COMMENT );

        // The head marker must end before the body marker starts; otherwise the body slice would
        // have a negative length.
        if ( head[1] > body[0] )
        {
            throwPatternError( StringUtil.format( "Wrong positions of '%1%' and '%2%' comments !",
                HtmlConstants.HEAD_MARKER_COMMENT, HtmlConstants.BODY_MARKER_COMMENT ) );
        }

        // The markers themselves are dropped. Example: "A<!-- SyreNix-html-head -->B<!--
        // SyreNix-html-body -->C" gives head "A", body "B" and tail "C".
        headPart = src.substring( 0, head[0] );
        bodyPart = src.substring( head[1], body[0] );
        tailPart = src.substring( body[1] );
    }

    /**
     * Scans the comments from left to right and returns the first one whose normalized text
     * matches the marker.
     */
    private int[] findComment( String src, String markerTag ) throws GeneratorException
    {
        // The search is based on normalized comments' text content.
        // So, each comment can have minor variations of format.
        // A comment does not need to be placed in a separate line.

        int p = 0;

        for ( ; ; )
        {
            int n1 = src.indexOf( "<!--", p );
            if ( n1 < 0 )
            {
                break;
            }

            // An unterminated comment ends the scan, which leads to the not-found error.
            int n2 = src.indexOf( "-->", n1 + 4 );
            if ( n2 < 0 )
            {
                break; // no matches
            }

            // The end offset is moved past "-->" so that the substring, and the returned range,
            // include the full comment.
            n2 += 3;

            String comment = src.substring( n1, n2 );
            if ( StringUtil.normalize( markerTag ).equalsIgnoreCase(
                    StringUtil.normalize( comment ) ) )
            {
                return new int[]
                {
                    n1, n2
                };
            }

            // The search resumes after the whole comment, so the text inside a comment is never
            // searched again.
            p = n2;
        }

        // This always throws, so the null return below is never reached.
        throwPatternError( StringUtil.formatArg( "Comment '%1%' not found !", markerTag ) );
        return null;
    }

    /**
     * Every pattern error names the file path in the message and is raised as a
     * GeneratorException.
     */
    private void throwPatternError( String text ) throws GeneratorException
    {
        String msg
            = StringUtil.format( "Invalid HTML pattern file:\n%1%\n%2%", documentPatternFile, text );
        throw new GeneratorException( msg );
    }

    /**
     * Null and black both yield the keyword "black"; any other color is written as a hex string
     * through UiUtils.
     */
    static String toCssColor( Color color )
    {
        if ( color == null || color.equals( Color.black ) )
        {
            return "black";
        }
        return UiUtils.toHashHexString( color );
    }

    /**
     * Builds an empty DIV whose top margin, in points, creates vertical space.
     */
    static String spacerDiv( float space )
    {
        return StringUtil.format( "<DIV STYLE=\"margin-top:%1%%2%\"></DIV>",
            StringUtil.formatFloat( space ), HtmlConstants.UNIT_POINTS );
    }

    /**
     * Adds "; " only when the buffer already has content, so the first property gets no leading
     * separator.
     */
    static void appendSeparator( StringBuffer sb )
    {
        if ( sb.length() > 0 )
        {
            sb.append( "; " );
        }
    }

    /**
     * The value is passed through ArrayUtil.roundTo before formatting; the other three side
     * helpers do the same.
     */
    static void appendMarginLeft( StringBuffer sb, float units )
    {
        appendSeparator( sb );
        sb.append( "margin-left:" ).append(
            StringUtil.formatFloat( ArrayUtil.roundTo( units, 1 ) ) ).append( HtmlConstants.UNIT_POINTS );
    }

    static void appendMarginRight( StringBuffer sb, float units )
    {
        appendSeparator( sb );
        sb.append( "margin-right:" ).append(
            StringUtil.formatFloat( ArrayUtil.roundTo( units, 1 ) ) ).append( HtmlConstants.UNIT_POINTS );
    }

    static void appendMarginTop( StringBuffer sb, float units )
    {
        appendSeparator( sb );
        sb.append( "margin-top:" ).append(
            StringUtil.formatFloat( ArrayUtil.roundTo( units, 1 ) ) ).append( HtmlConstants.UNIT_POINTS );
    }

    static void appendMarginBottom( StringBuffer sb, float units )
    {
        appendSeparator( sb );
        sb.append( "margin-bottom:" ).append(
            StringUtil.formatFloat( ArrayUtil.roundTo( units, 1 ) ) ).append( HtmlConstants.UNIT_POINTS );
    }

    /**
     * Appends margin CSS according to the spacing mode, returning the same buffer so calls can be
     * chained.
     */
    static StringBuffer appendMargin( StringBuffer sb, BoxSpacing spacing )
    {
        switch ( spacing.getMode() )
        {

            // Mode 0 writes nothing.
            case 0:
                return sb;

            // Mode 1 falls through to the per-side properties after the switch.
            case 1:
                break;

            // Any other mode writes a single margin shorthand.
            default:
                appendSeparator( sb );
                // When all sides are uniform, one value is written, taken from left.
                if ( spacing.isUniform() )
                {
                    sb.append( "margin:" ).append(
                        StringUtil.formatFloat( ArrayUtil.roundTo( spacing.left, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS );
                }
                else
                {
                    // Values are written in CSS order: top, right, bottom, left. Example: top 1,
                    // right 2, bottom 3, left 4 gives those four numbers in that order, each
                    // followed by pt.
                    sb.append( "margin:" ).append( ' ' );
                    sb.append( StringUtil.formatFloat( ArrayUtil.roundTo( spacing.top, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS ).append( ' ' );
                    sb.append( StringUtil.formatFloat( ArrayUtil.roundTo( spacing.right, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS ).append( ' ' );
                    sb.append( StringUtil.formatFloat( ArrayUtil.roundTo( spacing.bottom, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS ).append( ' ' );
                    sb.append( StringUtil.formatFloat( ArrayUtil.roundTo( spacing.left, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS );
                }
                return sb;
        }

        // Only sides above 0 are written, in the order left, right, top, bottom, so an all-zero
        // spacing in mode 1 adds nothing.
        if ( spacing.left > 0 )
        {
            appendMarginLeft( sb, spacing.left );
        }
        if ( spacing.right > 0 )
        {
            appendMarginRight( sb, spacing.right );
        }
        if ( spacing.top > 0 )
        {
            appendMarginTop( sb, spacing.top );
        }
        if ( spacing.bottom > 0 )
        {
            appendMarginBottom( sb, spacing.bottom );
        }
        return sb;
    }

    /**
     * Writes one padding-<side> property only for a positive value, and writes t without rounding
     * it.
     */
    private static void appendPaddingSide( StringBuffer sb, String side, float t )
    {
        if ( t > 0 )
        {
            appendSeparator( sb );
            sb.append( "padding-" ).append( side );
            sb.append( ':' ).append( StringUtil.formatFloat( t ) ).append( HtmlConstants.UNIT_POINTS );
        }
    }

    /**
     * Follows the same mode rules as appendMargin but writes padding properties.
     */
    static StringBuffer appendPadding( StringBuffer sb, BoxSpacing spacing )
    {
        switch ( spacing.getMode() )
        {

            case 0:
                return sb;

            case 1:
                break;

            default:
                appendSeparator( sb );
                if ( spacing.isUniform() )
                {
                    sb.append( "padding:" ).append(
                        StringUtil.formatFloat( ArrayUtil.roundTo( spacing.left, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS );
                }
                else
                {
                    sb.append( "padding:" ).append( ' ' );
                    sb.append( StringUtil.formatFloat( ArrayUtil.roundTo( spacing.top, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS ).append( ' ' );
                    sb.append( StringUtil.formatFloat( ArrayUtil.roundTo( spacing.right, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS ).append( ' ' );
                    sb.append( StringUtil.formatFloat( ArrayUtil.roundTo( spacing.bottom, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS ).append( ' ' );
                    sb.append( StringUtil.formatFloat( ArrayUtil.roundTo( spacing.left, 1 ) ) ).append(
                        HtmlConstants.UNIT_POINTS );
                }
                return sb;
        }

        // As with margins, appendPaddingSide skips sides of 0 or below.
        appendPaddingSide( sb, "left", spacing.left );
        appendPaddingSide( sb, "right", spacing.right );
        appendPaddingSide( sb, "top", spacing.top );
        appendPaddingSide( sb, "bottom", spacing.bottom );

        return sb;
    }
}
