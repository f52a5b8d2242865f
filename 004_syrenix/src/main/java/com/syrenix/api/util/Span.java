/*
 * Represents a range between two Endpoint objects, compared by their offset fields.
 */
package com.syrenix.api.util;

/**
 * A range defined by two end points.
 *
 * @see Endpoint
 */
public class Span
{
    public Endpoint start = null;
    public Endpoint end = null;

    public Span(){}

    public Span(Endpoint start, Endpoint end)
    {
        this.start = start;
        this.end   = end;
    }

    public Span(Endpoint start)
    {
        // Makes a zero-width span whose start and end are the same object.
        this.start = this.end = start;
    }

    public boolean contains(Span span)
    {
        // Both ends are inclusive and all four endpoints are read, so none may be null; for
        // example, 2..9 contains both 2..9 and 3..5.
        return this.start.offset <= span.start.offset
               && this.end.offset >= span.end.offset;
    }
}
