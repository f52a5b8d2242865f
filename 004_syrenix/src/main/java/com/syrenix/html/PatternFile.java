/*
 * Splits a pattern text file into parts at marker comments and expands a doc-root placeholder in
 * those parts. An HTML pattern has two markers and yields head, body and footer parts. A CSS
 * pattern has one marker, so its text lands in parts 0 and 2 and part 1 stays null. A null part
 * tells the callers to write built-in output instead. loadFile must run before getPart returns any
 * text, and clear sets everything back to null.
 */
package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a 'pattern' text file containing HTML or style sheet definitions used as a 
 * starting/ending content of the generated HTML document or style sheet.
 */
class PatternFile
{
    static final int TYPE_HTML = 0;
    static final int TYPE_CSS = 1;
    
    private static final String[] TYPE_NAMES = {"HTML", "CSS"};

    private int    kind;
    private String commentStart;
    private String commentEnd;
    /**
     * A null entry marks a slot with no marker; parts has one more slot than markers, for the text
     * after the last marker.
     */
    private String[] markers;
    
    static final int PART_HEAD = 0;
    static final int PART_BODY = 1;
    static final int PART_FOOTER = 2;
    
    private String[] parts;
    
    private File file;
    
    private static final String DOC_ROOT_KEY = "syrenix-doc-root";
    
    PatternFile(int  type)
    {
    	this.kind = type;
        switch(type) {
        
        case TYPE_HTML : 
        	commentStart = "<!--";
        	commentEnd = "-->";
        	markers = new String[] {"<!-- syrenix-html-head -->", "<!-- syrenix-html-body -->"};
        	break;
        	
        case TYPE_CSS:
        	commentStart = "/*";
        	commentEnd = "*/";
        	markers = new String[] {"/* syrenix-styles */", null};
        	break;
        
        }
        parts = new String[markers.length + 1];
    }
    
    void clear()
    {
    	for(int i = parts.length; --i >= 0;)
        {
            parts[i] = null;
        }
        file = null;
    }
    
    void loadFile(String path) throws GeneratorException, IOException
    {
    	// file is set first so that throwPatternError can name it in its message.
    	file = new File(path);
        InputStream stream = null;
        String text = null;
        try {
            stream = new FileInputStream(file);
            text = FileUtils.readText(stream);
        }
        finally {
        	if(stream != null) {
        		try {
        			stream.close();
        		}
        		catch (IOException ioex) { }
        	}
        }
    	
    	int pos = 0;
    	int i = 0;
    	// Markers are matched in order, and each search starts from the beginning of the text. A
    	// marker found before the end of the previous one is therefore rejected as out of order.
    	for(; i < markers.length; i++) {
    		String marker = markers[i];
    		if(marker != null) {
	    		int[] startEnd = findMarkerRange(text, marker);
	    		if(startEnd == null) {
	    			if(kind == TYPE_HTML) throwPatternError(StringUtils.format("Comment '%1%' not found !", marker));
	    			// A missing CSS marker stops the search and leaves all the remaining text in
	    			// that slot; for a CSS file without its marker, parts[0] holds the whole text.
	    			break;
	    		}
	    		int start = startEnd[0];
	    		if(pos > start) throwPatternError(StringUtils.format(
						"Wrong positions of '%1%' and '%2%' comments !", markers[i-1], marker));
	    		parts[i] = text.substring(pos, start);
	    		pos = startEnd[1];
    		}
    	}
    	// i is the index after the last marker handled, and the remaining text goes there; when
    	// both HTML markers are found this is parts[2], the footer.
    	parts[i] = text.substring(pos);
    }
    
    private int[] findMarkerRange(String text, String marker) throws GeneratorException
    {
    	int pos = 0;
    	for(;;) {
    		int start = text.indexOf(commentStart, pos);
    		if(start < 0) return null;
    		int end = text.indexOf(commentEnd, start+commentStart.length());
    		if(end < 0) return null;
    		end += commentEnd.length();
    		String sCmt = text.substring(start, end);
    		// Whitespace and case are ignored, so "<!--SYRENIX-HTML-HEAD-->" also matches.
    		if(StringUtils.removeWhitespace(marker).equalsIgnoreCase(StringUtils.removeWhitespace(sCmt)))
    			return new int[] {start, end};
    		// Comments that don't match are skipped whole, and a comment with no end marker ends
    		// the search with null.
    		pos = end;
    	}
    }
    
    private void throwPatternError(String error) throws GeneratorException
	{
		String text = StringUtils.format("Invalid %1% pattern file:\n%2%\n%3%", 
			TYPE_NAMES[kind], file.toString(), error);
		throw new GeneratorException(text);
	}
    
    String getPart(int index)
    {
    	return parts[index];
    }
    
    String getFileName()
    {
    	return file != null ? file.getName() : null;
    }
    
    /**
     * Replaces each ${syrenix-doc-root} (the key is trimmed) with the doc root path using '/'
     * separators. Other ${...} are kept verbatim, and a "${" with no closing brace is left as is.
     */
    String expandDocRoot(String part, HtmlRenderer renderer)
    {
    	int start;
    	if((start = part.indexOf("${")) >= 0) {

    		StringBuffer result = new StringBuffer();
    		int from = 0;
    		int end;
    		// Example: "a${ syrenix-doc-root }/x.css" appends "a" and then the doc root, and the
    		// tail "/x.css" is appended after the loop.
    		while((end = part.indexOf('}', start)) >= 0) {
    			result.append(part.substring(from, start));
    			if(part.substring(start + 2, end).trim().equals(DOC_ROOT_KEY)) {
    				String dirPath = renderer.getDocRootPath();
    				if(File.separatorChar != '/') 
    					dirPath = dirPath.replace(File.separatorChar, '/');
    				result.append(dirPath);
    			}
    			else result.append(part.substring(start, end+1));
    			from = end+1;
    			
    			if((start = part.indexOf("${", from)) < 0) break;
    		}
    		result.append(part.substring(from));
			part = result.toString();
    	}
    	return part;
    }
    
}
