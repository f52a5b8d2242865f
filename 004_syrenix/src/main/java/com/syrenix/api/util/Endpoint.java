package com.syrenix.api.util;

/**
 * One end of a {@link Span}: a character position in a source text.
 * <p>
 * The offset is the index of the character in the whole text (-1 before the first character);
 * line and column are counted from 0.
 *
 * @see Span
 */
public class Endpoint implements Cloneable
{
    public int offset = 0;
    public int line = 0;
    public int column = 0;

    public Endpoint(){}

    /**
     * Returns a copy, so a tokenizer can keep a position while it reads on.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cloneable is implemented, so this cannot happen.
            throw new InternalError(e.toString());
        }
    }
}
