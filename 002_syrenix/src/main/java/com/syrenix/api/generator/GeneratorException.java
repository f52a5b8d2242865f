package com.syrenix.api.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateLocation;
import com.syrenix.units.MessageFormatter;

/**
 * A <code>GeneratorException</code> instance is thrown to show an error 
 * raised by a generator.
 */

public class GeneratorException extends SyreNixException
{
    /**
     * The template location.
     */
    private TemplateLocation location = null;

    /**
     * The detail message.
     */
    private String detail = null;

    /**
     * Creates a generator exception given an error message.
     * The location will be null.
     * 
     * @param err the error message.
     */
    
    public GeneratorException(String err)
    {
        // Location and detail stay null with this constructor.
        super(err);
    }

    /**
     * Creates a generator exception given an error message and a template location.
     * 
     * @param err the error message.
     * @param exp the template location.
     */
    
    public GeneratorException(String err, com.syrenix.api.template.TemplateLocation exp)
    {
        super(err);
            
        this.location = exp;
    }
    
    /**
     * Creates a generator exception given an error message, 
     * a template location and a detail message.
     * 
     * @param err the error message.
     * @param exp the template location.
     * @param info the detail message.
     */
    
    public GeneratorException(String err, TemplateLocation exp, String info)
    {
        super(err);

        this.location = exp;
        this.detail = info;
    }

    /**
     * Creates a generator exception given an error message and a cause.
     *
     * @param err the error message.
     * @param cause the cause of this error.
     */

    public GeneratorException(String err, Throwable cause)
    {
        super(err, cause);
    }

    /**
     * Creates a generator exception given an error message, an original throwable and
     * a location.
     * 
     * @param err the error message.
     * @param cause the cause of this error.
     * @param exp the template location.
     */
    
    public GeneratorException(String err, Throwable cause, TemplateLocation exp)
    {
        super(err, cause);
        
        this.location = exp;
    }

    /**
     * Creates a generator exception with a parent exception.
     *
     * @param err the new generator exception message.
     * @param parent the parent generator exception.
     */
    public GeneratorException(String err, GeneratorException parent, TemplateLocation exp)
    {
        // The message chains both texts, e.g. "outer\ninner".
        super(err + '\n' + parent.getMessage());

        // Drops any items already present, so the trace is exactly the parent followed by this
        // message.
        this.traceItems.clear();
        this.traceItems.add(parent);
        this.traceItems.add(err);

        // Keeps the origin of the innermost error rather than this one.
        this.origin = parent.origin;
        this.location = exp;
    }

    /**
     * Creates a generator exception with a parent exception.
     *
     * @param err the new generator exception message.
     * @param parent the parent syrenix exception.
     */
    public GeneratorException(String err, SyreNixException parent, TemplateLocation exp)
    {
        // The parent's prefix sits between the two texts, e.g. "outer\nprefix\ninner". A parent
        // whose static type is GeneratorException picks the overload above instead, and its prefix
        // is left out.
        super(err + '\n' + parent.getPrefix() + '\n' + parent.getMessage());

        this.traceItems.clear();
        this.traceItems.add(parent.getPrefix());
        this.traceItems.add(parent);
        this.traceItems.add(err);

        this.origin = parent.getOrigin();
        this.location = exp;
    }

    /**
     * Creates a generator exception from another generator exception.
     *
     * @param e a generator exception.
     * @param loc the template location.
     * @param detail the detail message
     */
    
    public GeneratorException(GeneratorException e, TemplateLocation loc, String detail)
    {
        super(e.getMessage());

        // Shares the trace list object with e, so items added through either exception are seen by
        // both.
        this.traceItems = e.traceItems;
        this.origin = e.origin;
        
        this.location = loc;
        this.detail = detail;
    }
    
    /**
     * Create a generator exception from a syrenix exception.
     *
     * @param e the generic exception.
     * @param loc the template location.
     * @param detail the detail message
     */
    public GeneratorException(com.syrenix.api.SyreNixException e, TemplateLocation loc, String detail)
    {
        // For a FlexQueryException the detail is stored on the wrapped exception, so getDetail
        // here returns null. A null detail leaves its existing one untouched.
        super(e);
        
        this.location = loc;
        
        if (e instanceof com.syrenix.api.flexquery.FlexQueryException)
        {
            if (detail != null)
                ((com.syrenix.api.flexquery.FlexQueryException) e).detail = detail;
        }
        else
            this.detail = detail;
    }

    /**
     * Create a generator exception from a syrenix exception.
     *
     * @param e the generic exception.
     * @param loc the template location.
     */
    public GeneratorException(com.syrenix.api.SyreNixException e, TemplateLocation loc)
    {
        super(e);
        
        this.location = loc;
    }

    /**
     * Create a generator exception from a syrenix exception.
     *
     * @param e the generic exception.
     * @param detail the detail message
     */
    public GeneratorException(com.syrenix.api.SyreNixException e, String detail)
    {
        super(e);

        // Same detail routing as the constructor that also takes a location.
        if (e instanceof com.syrenix.api.flexquery.FlexQueryException)
        {
            if (detail != null)
                ((com.syrenix.api.flexquery.FlexQueryException) e).detail = detail;
        }
        else
            this.detail = detail;
    }

    /**
     * Create a generator exception from a syrenix exception.
     *
     * @param e the generic exception.
     */
    
    public GeneratorException(com.syrenix.api.SyreNixException e)
    {
        super(e);
    }
    
    /**
     * Creates a generator exception given a throwable,
     * a template location and a detail message.
     * 
     * @param err the wrapped error.
     * @param exp the template location.
     * @param info the detail message.
     */
    
    public GeneratorException(Throwable err, TemplateLocation exp, String info)
    {
        // Wraps any throwable; unlike the message constructors, the location and detail are both
        // set.
        super(err);
        
        this.location = exp;
        this.detail = info;
    }
    
    /**
     * Returns the template location.
     * @return the template location.
     */
    
    public TemplateLocation getLocation()
    {
        return this.location;
    }
    
    /**
     * Returns the detail message.
     * @return a detail message for this exception, may be <code>null</code>.
     */
    
    public String getDetail()
    {
        return this.detail;
    }
    
    /**
     * Returns the prefix string.
     *
     * @return the prefix string for this exception.
     */
    
    public String getPrefix()
    {
        // Appears in the message built by the SyreNixException-parent constructor when this
        // exception is the parent.
        return "Generator Exception:";
    }
    
    /**
     * Append trace information to the given <code>StringBuffer</code>,
     * starting from the specified level of indentation.
     *
     * @param output the <code>StringBuffer</code> to which trace
     *        information is appended
     * @param level the level of indentation to start from
     */
    
    public void appendTrace(StringBuffer output, int level)
    {
        super.appendTrace(output, level);
        
        // With a location, the detail goes inside the location section, before the location trace.
        // Without one, only the detail is appended.
        if (this.location != null)
        {
            String sep = MessageFormatter.repeat('-', level);
            
            output.append('\n').append(sep);
            output.append('\n').append("Template Location Trace:");
            output.append('\n').append(sep);

            if (this.detail != null)
                output.append('\n').append(this.detail);
            
            output.append('\n').append(this.location.getTrace());
        }
        else if (this.detail != null)
        {
            output.append('\n').append(this.detail);
        }
    }
 }
