/*
 * Reports a failure during generation, optionally tied to the template location where it arose and
 * to extra detail text. The constructors differ in how they combine a new message with a wrapped
 * exception. Some keep it as the cause, while others merge its messages and cause into this
 * exception so the report reads as one. appendIndented then adds the template location and details
 * to the formatted text.
 */
package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.ui.StringUtils;

/**
 * Exception of the Generator.
 */

public class GeneratorException extends SyreNixException
{
    /** Template location that caused this exception. */
    private TemplateRef templateLocation = null;
    /**
     * Additional details about the exception, which can be given
     * instead of wrapping another exception.
     */
    private String longDescription = null;

    public GeneratorException( String _message )
    {
        super( _message );
    }

    public GeneratorException( String _message, TemplateRef _location )
    {
        super( _message );
        this.templateLocation = _location;
    }

    public GeneratorException( String _message, TemplateRef _location, String _details )
    {
        super( _message );
        this.templateLocation = _location;
        this.longDescription = _details;
    }

    public GeneratorException( String _message, Throwable _wrapped )
    {
        super( _message, _wrapped );
    }

    public GeneratorException( String _message, Throwable _wrapped, TemplateRef _location )
    {
        super( _message, _wrapped );
        this.templateLocation = _location;
    }

    public GeneratorException(
     String _message, GeneratorException _wrapped, TemplateRef _location )
    {
        // The text joins both messages, for example "Bad row" + '\n' + "No column". The messages
        // list is rebuilt as [wrapped, new message]. The cause taken over is the wrapped
        // exception's own cause, not the wrapped exception itself.
        super( _message + '\n' + _wrapped.getMessage() );
        messages.clear();
        messages.add( _wrapped );
        messages.add( _message );
        cause = _wrapped.cause;
        this.templateLocation = _location;
    }

    /**
     * Uses the header of the wrapped exception as a title.
     */
    public GeneratorException(
     String _message, SyreNixException _wrapped, TemplateRef _location )
    {
        // Same merge, with the wrapped header added first: messages become [header, wrapped, new
        // message], and the cause is whatever the wrapped exception wraps.
        super( _message + '\n' + _wrapped.getHeader() + '\n' + _wrapped.getMessage() );
        messages.clear();
        messages.add( _wrapped.getHeader() );
        messages.add( _wrapped );
        messages.add( _message );
        cause = _wrapped.getWrapped();
        this.templateLocation = _location;
    }

    public GeneratorException( GeneratorException _wrapped, TemplateRef _location, String _details )
    {
        super( _wrapped.getMessage() );
        // Assigns the same list object, so later additions to either exception's messages show in
        // both.
        messages = _wrapped.messages;
        cause = _wrapped.cause;
        this.templateLocation = _location;
        this.longDescription = _details;
    }

    public GeneratorException( SyreNixException _wrapped, TemplateRef _location, String _details )
    {
        super( _wrapped );
        this.templateLocation = _location;
        // A FlexQueryException keeps the details in its own label field, which this constructor
        // overwrites when details are given, and longDescription then stays null. Null details
        // leave the label unchanged.
        if( _wrapped instanceof FlexQueryException )
        {
            // details are stored in the query exception itself
            if( _details != null )
                ((FlexQueryException)_wrapped).label = _details;
        }
        else
            this.longDescription = _details;
    }

    public GeneratorException( SyreNixException _wrapped, TemplateRef _location )
    {
        super( _wrapped );
        this.templateLocation = _location;
    }

    public GeneratorException( SyreNixException _wrapped, String _details )
    {
        super( _wrapped );
        // Same label handling as above, without a template location.
        if( _wrapped instanceof FlexQueryException )
        {
            // details are stored in the query exception itself
            if( _details != null )
                ((FlexQueryException)_wrapped).label = _details;
        }
        else
            this.longDescription = _details;
    }

    public GeneratorException( SyreNixException _wrapped )
    {
        super( _wrapped );
    }

    public GeneratorException(
     Throwable _wrapped, TemplateRef _location, String _details )
    {
        super( _wrapped );
        this.templateLocation = _location;
        this.longDescription = _details;
    }

    /**
     * Returns null when the constructor used received no location.
     */
    public TemplateRef getTemplate()
    {
        return templateLocation;
    }

    public String getDetailText()
    {
        return longDescription;
    }

    public String getHeader()
    {
        return "Generator Exception:";
    }

    /**
     * Override to display association with template.
     */
    public void appendIndented( StringBuffer _buf, int _ind )
    {
        super.appendIndented( _buf, _ind );
        // With a location, the details go under a "Template Location Trace:" heading between two
        // dividers, followed by the template name. Each divider comes from StringUtils.repeat('-',
        // _ind). Without a location, only the details are appended.
        if( templateLocation != null )
        {
            String divider = StringUtils.repeat( '-', _ind );
            _buf.append( '\n' ).append( divider );
            _buf.append( '\n' ).append( "Template Location Trace:" );
            _buf.append( '\n' ).append( divider );
            if( longDescription != null )
                _buf.append( '\n' ).append( longDescription );
            _buf.append( '\n' ).append( templateLocation.getTemplateName() );
        }
        else if( longDescription != null )
            _buf.append( '\n' ).append( longDescription );
    }
}
