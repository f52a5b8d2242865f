/*
 * Splits an in-memory string into tokens, with configurable word-character ranges, quote
 * characters, optional number parsing and optional comment skipping. setInput must be called
 * before nextToken, and reset clears the options but keeps the input and the position. Each
 * nextToken call leaves its result in the public ttype, sval and nval fields and records a
 * TokenSnapshot of reader positions, available through getSnapshot.
 */
package com.syrenix.ui;

import com.syrenix.api.util.ReaderState;
import com.syrenix.api.util.TokenSnapshot;

import java.io.EOFException;
import java.util.Enumeration;
import java.util.Vector;

public class Tokenizer {

public static final int TT_EOF=-1;
public static final int TT_NUMBER=-2;
public static final int TT_WORD=-3;

/**
 * The value of ttype before the first token is read.
 */
private static final int TT_NONE=-4;
public int ttype=TT_NONE;
public String sval;
public double nval;

private boolean parseNumbers=false;
private boolean eolIsSignificant=false;
private boolean slashStarComments=false;
private Vector wordChars=new Vector(); // vector of int[] elements (from - to)
private String quoteChars=StringUtils.EMPTY;

private String input;
private ReaderState position;

public void setInput(String input)
{
    this.input=input;
    position=new ReaderState();
    // An index of -1 means nothing has been read yet; readChar advances to index 0 first.
    position.index=-1;
    position.line=0;
    position.column=0;
}

public void reset()
{
    parseNumbers=false;
    eolIsSignificant=false;
    slashStarComments=false;
    wordChars=new Vector();
    quoteChars=StringUtils.EMPTY;
}

public void enableNumbers()
{
   parseNumbers=true;
}

public void addWordChars(int from, int to)
{
   wordChars.addElement(new int[] { from,to });
}

private boolean isWordChar(char c)
{
   // Ranges are inclusive at both ends and are checked in the order they were added.
   for( Enumeration e=wordChars.elements(); e.hasMoreElements(); )
   {
	   int[] range=(int[])e.nextElement();
	   if( range[0]<=c && c<=range[1] )
		   return true;
   }

   return false;
}

public void addQuoteChar(int cc)
{
   quoteChars+=(char)cc;
}

public void setEolSignificant(boolean flag)
{
   eolIsSignificant=flag;
}

public void setSlashStarComments(boolean flag)
{
   slashStarComments=flag;
}

public int nextToken()
{
	char c;
	// skip whitespace and comments
	loop:
    for( ;; )
    {
    	try {
    		c=readChar();
    		if( Character.isWhitespace(c) )
    			continue;
    	}
    	catch( EOFException x ) {
    		ttype=TT_EOF;
    		return ttype;
    	}
    	
    	// A slash starts a comment check only when one of the comment modes is on; // comments are
    	// skipped only when end-of-line is significant.
    	if( c=='/' && (slashStarComments || eolIsSignificant) )
    	switch( peekChar() )
    	{
    		case '*':
    			if( slashStarComments )
    			{
    				ReaderState saved=(ReaderState)(position.clone());
    				try {
    					readChar();
    					char commentChar=readChar();
    					for( ;; )
    					{
    						if( commentChar=='*' )
    						{
    							commentChar=readChar();
    							if( commentChar=='/' )
    								continue loop;
    							continue;
    						}
    						
    						commentChar=readChar();
    					}
    				}
    				catch( EOFException x ) {
    					position=saved;
    				}
    			}
    			break;
    			
    		case '/':
    			if( eolIsSignificant )
    			{
        			// Skips to the line break but leaves it unread; the next loop pass consumes it
        			// as whitespace.
        			skipToEol();
        			continue loop;
        		}
        		break;
    	}

    	break;
    }
    
    // The snapshot is built from the position of the token's first character, and its state field
    // is moved to the token's last character below.
    snapshot=new TokenSnapshot((ReaderState)(position.clone()));
    
    StringBuffer tokenImage=new StringBuffer();
    
   	// strings
    if( quoteChars.indexOf(c)>=0 )
    {
    	char quoteChar=c;
    	ReaderState saved=(ReaderState)(position.clone());
    	try {
    		boolean escaped=false;
    		char ch;
    		// A backslash escapes the next character: n, r and t become control characters, and
    		// any other character, including the quote, is kept as is. ttype becomes the quote
    		// character's code.
    		while( (ch=readChar())!=quoteChar || escaped )
    		{
    			if( escaped )
    			{
    				escaped=false;
    				switch( ch )
    				{
    					case 'n': ch='\n'; break;
    					case 'r': ch='\r'; break;
    					case 't': ch='\t'; break;
    				}
    			}
    			else if( ch=='\\' )
    			{
    				escaped=true;
    				continue;
    			}

   	    		tokenImage.append(ch);
    		}
    		
    		snapshot.state=(ReaderState)(position.clone());
    		sval=tokenImage.toString();
    		ttype=(int)quoteChar;
    		return ttype;
    	}
    	catch( EOFException x ) {
    		// For an unterminated string the position after the opening quote is restored, so the
    		// quote falls through to the number, word or single-character rules.
    		position=saved;
    		tokenImage=new StringBuffer();
    	}
    }
    
   	// numbers
    if( parseNumbers && Character.isDigit(c) )
    {
    	try {
	    	boolean dotDetected=false;
	    	for( ;; )
	    	{
	    		tokenImage.append(c);
	    		snapshot.state=(ReaderState)(position.clone());
	    		c=peekChar();
	    		// At most one dot is taken: 1.2.3 gives 1.2 and leaves the second dot for the next
	    		// token, while 5. gives 5.0. A leading sign is never part of the number.
	    		if( c=='.' )
	    		{
	    			if( dotDetected )
	    				break;
	    			dotDetected=true;
	    		}
	    		else if( !Character.isDigit(c) )
	    			break;
	    		readChar(); // consume
	    	}
    	}
    	catch( EOFException x ) {
    	}
    	
    	try {
    		nval=Double.parseDouble(tokenImage.toString());
    	}
    	catch( NumberFormatException x ) {
    	}

   		ttype=TT_NUMBER;
    	return ttype;
    }

   	// word characters
    if( isWordChar(c) )
    {
    	try {
	    	for( ;; )
	    	{
	    		tokenImage.append(c);
	    		snapshot.state=(ReaderState)(position.clone());
	    		// peekChar returns a space at end of input, which ends the word unless a word
	    		// range includes the space.
	    		c=peekChar();
	    		if( !isWordChar(c) )
	    			break;
	    		readChar(); // consume
	    	}
    	}
    	catch( EOFException x ) {
    	}
    	
   		sval=tokenImage.toString();
   		ttype=TT_WORD;
    	return ttype;
    }
   	
   	// single characters
    snapshot.state=(ReaderState)(position.clone());
   	// Any other character is returned as its own code.
   	ttype=(int)c;
    return ttype;
}

private char readChar()
    throws EOFException
{
    int index=position.index+1;
    if( index>=input.length() )
        throw new EOFException();
    char c=input.charAt(index);
    switch( c )
    {
          // \r always starts a new line, but \n does so only when not preceded by \r, so \r\n
          // counts once. Line breaks reset the column instead of advancing it.
          case '\r':
          {
        	  position.line++;
        	  position.column=0;
        	  break;
          }

          case '\n':
          {
              int pi=position.index;
              if( pi>=0 && input.charAt(pi)=='\r' )
                  break; // "\r\n" sequence

        	  position.line++;
        	  position.column=0;
        	  break;
          }

          default:
    		  position.column++;
    }

    position.index=index;
    return c;
}

private char peekChar()
{
	int index=position.index+1;
	// Returns a space past the end instead of throwing, so callers treat end of input as a
	// separator.
	return (index<input.length() ? input.charAt(index) : ' ');
}

private void skipToEol()
{
	for( ;; )
	{
		int index=position.index+1;
        if( index>=input.length() )
            return;
        
        char c=input.charAt(index);

        // Stops with the line break still unread, leaving readChar to count the line.
        if( c=='\r' )
        	return;

        if( c=='\n' )
        {
        	if( position.index>=0 && input.charAt(position.index)!='\r' )
        		return;
        }
        else position.column++;

        position.index=index; // consume
	}
}

/**
 * Not updated when nextToken returns TT_EOF, so after that it still describes the previous token.
 */
private TokenSnapshot snapshot;

public TokenSnapshot getSnapshot()
{
   return snapshot;
}

} // class Tokenizer
