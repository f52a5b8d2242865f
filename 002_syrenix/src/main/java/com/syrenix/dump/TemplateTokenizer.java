/*
 * Reads a SyreNix template text as a stream of tokens: words, single-quoted strings, numbers and
 * single punctuation characters. readVersion checks the header, and parseElement builds each node
 * from a factory registered for its keyword, then feeds the node keyword codes until its end
 * keyword. Nodes call back into the read methods to parse their own attribute values, and those
 * methods usually consume "=" followed by a value. Every consumed word or value is reported to the
 * shared ExportContext through addToken or addValue. Errors are raised as TemplateException
 * carrying the template description and the current line number.
 */
package com.syrenix.dump;

import com.syrenix.api.template.TemplateException;
import com.syrenix.image.element.Selector;
import com.syrenix.image.element.SelectorGroup;
import com.syrenix.image.element.SelectorLeaf;
import com.syrenix.rules.PathResolver;
import com.syrenix.rules.Rule;
import com.syrenix.rules.RuleException;
import com.syrenix.targets.Target;
import com.syrenix.targets.TargetFactory;
import com.syrenix.ui.Tokens;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

final class TemplateTokenizer extends StreamTokenizer
{
	/**
	 * The %1%, %2% and %3% placeholders are filled by StringUtils.format, and fail supplies the
	 * description, the message and the line number for invalidTemplateMessage.
	 */
	private static final String notTemplateMessage = 
		"This file is not a SyreNix template:\n%1%";
	private static final String invalidTemplateMessage = 
		"Invalid template file:\n%1%\n%2% (Line %3%)";
	private static final String syntaxErrorMessage = "Syntax error";
	private static final String invalidEnumMessage = "Invalid enum value";
	private static final String unexpectedEofMessage = "Unexpected end of template file";

	/**
	 * Shared with the nodes; it supplies node factories, the target factory, the base directory
	 * and the path mode, and it receives every token and value read.
	 */
	ExportContext context;
	/**
	 * Taken from the context once and used as the factory for Param and HkeyEntry objects.
	 */
	private RootNode root;
		
	/**
	 * Maps each keyword's Keywords.definitions entry to the NodeFactory that parseElement uses for
	 * it.
	 */
	private IntHashMap nodeMap = new IntHashMap();

	TemplateTokenizer(ExportContext context, Reader reader) 
	{
		super(reader);
		
		this.context = context;
		root = context.rootNode();
		
		// Factories come from the context, so this must run after the context field is assigned.
		registerKeywords();
		
		// Clears StreamTokenizer's default character classes, so each character is ordinary until
		// the calls below classify it.
		resetSyntax();
		
		wordChars('a','z'); 
		wordChars('A','Z');
		wordChars('0','9');
	    wordChars('_','_');
	    wordChars('-','-');
	    wordChars('.','.');
	    wordChars('$','$');
	    wordChars('%','%');
	    // '<' and '>' are word characters, so the header reads as the single word
	    // "<SYRENIX_TEMPLATE" and its closing ">" arrives as a word, not as a character token.
	    wordChars('<','<');
	    wordChars('>','>');
	    wordChars('/','/');
	    
	    // Control characters and space separate tokens, while StreamTokenizer still counts line
	    // ends for the line number that fail reports.
	    whitespaceChars(0, 32);
	    // Only the apostrophe delimits strings; the token then has ttype '\'' and its body in
	    // sval.
	    quoteChar('\'');
	    
	    // Digits, '.' and '-' also become numeric here, and numeric start is checked before word
	    // start, so "12" reads as TT_NUMBER with nval 12 while "a-1.b" stays one word.
	    parseNumbers();
	}
	
	/**
	 * Returns the packed version from parseVersion. Any failure while reading the opening word and
	 * the VER attribute is reported as "not a SyreNix template". A bad version number or a missing
	 * ">" keeps its own message.
	 */
	int readVersion() throws TemplateException, IOException
	{
		String s;
		try
		{
			if(nextType() != TT_WORD) syntaxError();
			if(!sval.equals("<SYRENIX_TEMPLATE") && !sval.equals("<DOCFLEXTOR_TEMPLATE")) syntaxError();
			
			expectWord("VER");
			s = readStringValue();
		} 
		catch(TemplateException x)
		{
			throw new TemplateException(StringUtils.format(notTemplateMessage, 
				context.templateName));
		}
		// Called outside the try so that an unsupported version keeps its own message instead of
		// becoming "not a template".
		int version = parseVersion(s);
		
		expectWord(">");
		
		return version;
	}

	/**
	 * Accepts only "major.minor" with major 1 and minor 0 to 17; no dot, a leading dot,
	 * non-numeric parts or any other range all end in the unsupported-version exception.
	 */
	private int parseVersion(String s) throws TemplateException
	{
		int dot = s.indexOf('.');
		if(dot > 0)
		{
			try
			{
				int major = Integer.parseInt(s.substring(0, dot));  
				int minor = Integer.parseInt(s.substring(dot + 1));
				// Packs major into the high byte, so "1.5" gives (1 << 8) | 5 = 261 and "1.17"
				// gives 273.
				if(major == 1 && minor >= 0 && minor <= 17) return (major << 8) | minor;
			}
			catch(NumberFormatException x)
			{
			}
		}
		throw new TemplateException(StringUtils.format(
			"Unsupported template format version %1%.\n" +
			"Please use a later version of this product !",
			s));
	}
	
	/**
	 * Always throws, so any statement after a syntaxError() call, including switch fall-through,
	 * never runs.
	 */
	void fail(String message) throws TemplateException
	{
		String msg = StringUtils.format(invalidTemplateMessage, 
			context.describe(), message, String.valueOf(lineno()));
		throw new TemplateException(msg);
	}

	void syntaxError() throws TemplateException 
	{
		fail(syntaxErrorMessage);
	}

	RootNode getRoot()
	{
		return root;
	}

	private void registerKeywords()
	{
		// Walks keywordIds from last to first; a later duplicate id would simply overwrite the
		// same map entry.
		int i = ExportableNode.keywordIds.length;
	    while(--i >= 0)
	    {
	    	int id = ExportableNode.keywordIds[i];
	        NodeFactory factory = context.nodeFactory(id);
	        nodeMap.put(Keywords.definitions[id], factory);
	    }
	}
	
	/**
	 * Consumes tokens up to and including the element's end keyword, handing each keyword code in
	 * between to node.accept, which may read further tokens through this tokenizer.
	 */
	ExportableNode parseElement(Cursor2 parent, int keywordId) throws TemplateException, IOException
	{
	    NodeFactory factory = (NodeFactory)nodeMap.getValue(keywordId);
	    // An unregistered keyword is reported as a syntax error rather than returning null.
	    if(factory == null) syntaxError();
	    
	    ExportableNode node = factory.create();
	    node.begin(parent);
	    
	    // The factory gives an index into Keywords.endKeywords, and the stored code is what
	    // readKeyword must return to stop the loop.
	    int endKeywordId = Keywords.endKeywords[factory.endKeyword()];
	    
	    int id;
	    while((id = readKeyword()) != endKeywordId) 
	    {
	    	// A keyword the node does not accept is a syntax error at the current line.
	    	if(!node.accept(id, this)) syntaxError();
	    }
	    
	    return node;

		// this method leaves the current token at the closing keyword!
	}

	// METHODS FOR READING ATTRIBUTES
	
	String readPath() throws TemplateException, IOException
	{
		// Expects = followed by a quoted path.
		expect('=');
		String s = readQuoted();
		
		// The raw text is recorded before separator conversion and resolution, so the context sees
		// the path as written.
		context.addValue(s);
		
		// For example 'img/a.png' becomes img\a.png where the separator is a backslash.
		String path = s.replace('/', File.separatorChar);
		
		// Relative paths are resolved against the context base directory unless absolutePaths is
		// set.
		if(!context.absolutePaths)
			path = FileUtils.resolvePath(context.baseDir, path);
		
		return path;
	}

	/**
	 * Parses like readExpression and differs only in recording the string with addToken instead of
	 * addValue.
	 */
	String readStringValue() throws TemplateException, IOException
    {
        expect('=');
        String s = readQuoted();
        context.addToken(s);
        return s;
    }
    
	String readExpression() throws TemplateException, IOException
	{
	    expect('=');
	    String s = readQuoted();
	    context.addValue(s);
	    return s;
	}
	
	float readFloat() throws TemplateException, IOException
    {
        // StreamTokenizer holds numbers as double, so the value is narrowed to float both for the
        // record and for the result.
        expect('=');
        if(nextType() != TT_NUMBER) syntaxError();
        context.addToken(StringUtils.floatToString((float)nval));
        return (float)nval;
    }
    
	/**
	 * The attribute may stand alone, as in VISIBLE, meaning true, or take =true or =false as an
	 * unquoted word; any other value after = is a syntax error.
	 */
	boolean readBoolean() throws TemplateException, IOException
    {
		if(nextType() == '=')
		{
			if(nextType() == TT_WORD)
			{
				context.addToken(sval);
				if(sval.equals("true")) return true;
				if(sval.equals("false")) return false;
			}
			syntaxError();
		}
		// With no =, the token read ahead belongs to the caller, so it is pushed back.
		pushBack();
        return true;
    }

	/**
	 * Returns the index of the candidate matching the quoted value, ignoring case, so 'Left'
	 * matches "LEFT".
	 */
	int readEnum(String[] candidates) throws TemplateException, IOException
    {
        expect('=');
        int i = -1;

        String s = readQuoted();
        context.addToken(s);
        
        int k = candidates.length;
        // Scanning runs from the end and stops at the first hit, so if two candidates match the
        // higher index wins.
        while(--k >= 0)
        {
            if(s.equalsIgnoreCase(candidates[k]))
            {
                i = k;
                break;
            }
        }
            
        if(i < 0) fail(invalidEnumMessage);
        return i;
    }
    
    Target readEntry() throws TemplateException, IOException
    {
        // Reads one quoted target name and returns whatever findTarget gives for it.
        return context.targetFactory().findTarget(readStringValue());
    }
    
    Target readEntries() throws TemplateException, IOException
    {
        // Names from readNameList that findTarget does not resolve are dropped before the rest are
        // combined.
        TargetFactory fact = context.targetFactory();
        Vector<Target> targets = new Vector<Target>();
        Enumeration en = readNameList().elements();
        while(en.hasMoreElements())
        {
            Target target = 
            	fact.findTarget((String)en.nextElement());
            if(target != null) targets.add(target);
        }
        return fact.combine(targets);
    }
    
    // LOWER-LEVEL METHODS FOR PARSING PARTIAL TOKEN SEQUENCES

    int nextType() throws TemplateException, IOException
    {
        // End of input is turned into a TemplateException here, so callers never see TT_EOF from
        // this method.
        if(nextToken() == TT_EOF) fail(unexpectedEofMessage);
        return ttype;
    }
    
    /**
     * Returns Tokens.tokenCode of the token text: a word is taken as is and a punctuation token as
     * its single character; a number or quoted string is a syntax error.
     */
    int readKeyword() throws TemplateException, IOException
    {
    	nextType();
    	String n;
    	switch(ttype)
    	{
    		case TT_EOF: 
    		case TT_NUMBER: 
    		case '\'': 
    			syntaxError();
    		case TT_WORD: 
    			n = sval;
    			break;
    		default: 
    			n = String.valueOf((char)ttype); 
    			break;
    	}

    	context.addToken(n);
    	
    	return Tokens.tokenCode(n);
    }
    
    void expect(char c) throws TemplateException, IOException
    {
    	// Succeeds only when the next token is that single ordinary character.
    	if(nextType() != c) syntaxError();
    }
    
    void expectWord(String s) throws TemplateException, IOException
    {
        if(nextType() != TT_WORD || !sval.equals(s)) syntaxError();
    }
    
    String readQuoted() throws TemplateException, IOException
    {
    	// Returns the body of the next token, which must be an apostrophe-quoted string.
    	if(nextType() != '\'') syntaxError();
    	return sval;
    }
    
    // Reads a brace-enclosed, semicolon-separated list of words

    Vector readWordList()  throws TemplateException, IOException
    {
        // Separators are optional, so {a b;;c} also gives a, b and c, and {} gives an empty list;
        // a number or quoted string inside is a syntax error.
        expect('=');
        expect('{');
        Vector v = new Vector();
        while(true)
        {
            switch(nextType())
            {
            	case '}': 
            		return v;
            	case TT_EOF: 
            		syntaxError();
            	case TT_WORD: 
            		v.add(sval);
            		context.addToken(sval);
            		break;
            	case ';':
            		continue;
            	default:
            		syntaxError();
            		continue;
            }
        }    
    }
    
    Vector readNameList()  throws TemplateException, IOException
    {
        // Reads a braced list of quoted names separated by ';'; unquoted words are a syntax error.
        expect('=');
        expect('{');
        Vector v = new Vector();
        while(true)
        {
            switch(nextType())
            {
            	case '}': 
            		return v;
            	case TT_EOF: 
            		syntaxError();
            	case '\'': 
            		break;
            	case ';':
            		continue;
            	default:
            		syntaxError();
            		continue;
            }
            
            String s = sval;
            // Adjacent quoted strings are joined, so 'ab' 'cd' yields one name "abcd", and the
            // first non-string token is pushed back for the outer loop.
            while(true)
            {
	            nextType();
	            if(ttype != '\'')
	            {
	            	pushBack();
	            	break;
	            }
	            s += sval;
            }
            		
            context.addValue(s);
            v.add(s);
        }    
    }
    
    /**
     * Adds a Param to collector for each quoted name, with an optional quoted expression after a
     * comma, as in {'a';'b','x+1'}.
     */
    void readItems(Vector collector)  throws TemplateException, IOException
    {
        expect('=');
        expect('{');
        // Reads ahead once, so at the top of each loop pass ttype already holds the token to
        // dispatch on.
        nextType();
        while(true)
        {
            switch(ttype)
            {
            	case '}': 
            		return;
            	case TT_EOF: 
            		syntaxError();
            	case '\'': 
            	case '"':
            		break;
            	case ';':
            		nextType();
            		continue;
            	default:
            		syntaxError();
            		continue;
            }
            
            // The string is pushed back so that readQuoted can read it again.
            pushBack();
            Param p = root.newParam();
            
            String s = readQuoted();
            p.setName(s);
            context.addToken(s);

            // Either branch leaves the token after the item in ttype, ready for the next pass.
            if(nextType() == ',') 
            { 
            	s = readQuoted();
            	p.setExpression(s);
           		context.addToken("EXPR");
				context.addValue(s);
                nextType();
            }
            
            collector.add(p);
        }    
    }

    /**
     * Reads quoted key names, each followed by comma-separated flags, for example
     * {'K1',required,global;'K2'} gives K1 with flags 3 and K2 with flags 0.
     */
    HkeyEntry[] readRegistryKeys()  throws TemplateException, IOException
    {
        Vector v = new Vector();
        HkeyEntry entry = null;
        
        expect('=');
        expect('{');
        nextType();
        while(true)
        {
            switch(ttype)
            {
            	case '}': 
            		// An empty list gives null; otherwise the array is created with the runtime
            		// class of the last entry created.
            		return entry == null ? null : (HkeyEntry[])v.toArray(
            				(HkeyEntry[])Array.newInstance(entry.getClass(), v.size()));
            	case '\'':
            	case '"':
            		pushBack();
            		entry = root.newEntry();
            		entry.name = readQuoted();
            		context.addToken("HKEY");
            		context.addValue(entry.name);
            		while(nextType() == ',')
            		{
            		    if(nextType() != TT_WORD) syntaxError();
            		    if(sval.equals("required"))
            		    {
            				// "required" sets bit 1 and "global" sets bit 2, while "array" is
            				// recorded but sets no flag.
            				entry.flags |= 1;
            				context.addToken("required");
            		    }
            		    else
            		    if(sval.equals("global")) 
            		    {
            				entry.flags |= 2;
            				context.addToken("global");
            		    }
            		    else
            		    if(sval.equals("array"))
            		    {
            				context.addToken("array");
            		    }
            		    else syntaxError();
            		}
            		v.add(entry);
            		break;
            	case ';':
            		nextType();
            		break;
            	case TT_EOF: 
            		
            	default: syntaxError();
            }
        }    
    }

    /**
     * Reads a braced list of rules in two forms: a quoted path with modifiers ended by ';', or a
     * braced form giving a target path, a path, modifiers and quoted names.
     */
    Vector readRules(Target dfltTarget)  throws TemplateException, IOException
    {
        Vector rules = new Vector();
		TargetFactory fact = context.targetFactory();
        
        expect('=');
        expect('{');
        while(true)
        {
            switch(nextType())
            {
            	case '}': 
            		return rules;
            	case TT_EOF: 
            		syntaxError();
            		
            	case '\'':
            	case '"':    
            	{    
	            		pushBack();
	            		
	            		String path = readQuoted();
	            		
	            		Rule r;
	            		
		                try
		                {
	                		// A path that findRule rejects still yields an empty Rule, so parsing
	                		// continues and the entry stays in the list.
	                		r = fact.findRule(path, true);
		                	
		                }
		                catch(RuleException x)
		                {
		                	r = new Rule(fact);
		                }
		             	
	            		context.addToken("RULE");
	            		context.addValue(path);
	            		
	            		while(true)
		            	{
	            			switch(nextType())
		            		{
		            			// Only ';' ends this form, so a quoted-path rule written directly
		            			// before the closing brace is a syntax error.
		            			case ';': 
		            				break;
		            			case ',': 
		            				continue;
		            			case TT_EOF:
		            				
		            			case '}':
		            				
		                		default: 
		                			syntaxError();
		                			continue;

		                		case TT_WORD:
		                			if(sval.equalsIgnoreCase("DISABLED"))
		                			{
		                				r.setDisabled(true);
		                				context.addToken(sval);
		                				continue;
		                			}
		                			if(sval.equalsIgnoreCase("recursive"))
		                			{
		                				r.setRecursive(true);
		                				context.addToken(sval);
		                				continue;
		                			}
		                			syntaxError(); 
		                			continue;
		            		}
		            		break;
		            	}
	            		rules.add(r);
	            		break;
	            	}
            	// Nothing read in this form is passed to the context.
            	case '{':
            	{
	            		String path = readQuoted();
	            		Target[] targets;
	            		try
	            		{
	            			targets = fact.targetsFor(path);
	            			// A non-empty target list replaces dfltTarget for this rule and for
	            			// every later rule in the same list.
	            			if(targets.length > 0) dfltTarget = TargetFactory.combine(targets);
	            		}
	            		catch(RuleException x)
	            		{
	            			targets = Target.EMPTY;
	            		}
	            		expect(',');
	            		path = readQuoted();
	            		
	            		PathResolver resolver;
	            		try
	            		{
	            			// Only the first resolver is kept, and a RuleException leaves the rule
	            			// without one.
	            			resolver = fact.resolvePaths(dfltTarget, path)[0];
	            		}
	            		catch(RuleException x)
	            		{
	            			resolver = null;
	            		}
	            		
	            		Rule r = new Rule(fact, targets, resolver);
	            		
	            		while(true)
		            	{
	            			switch(nextType())
		            		{
		            			case '}': 
		            				break;
		            			case ',': 
		            				continue;
		            			case TT_EOF: 
		            			case TT_NUMBER: 
		                		default: 
		                			syntaxError();
		                			continue;

		                		case TT_WORD:
		                			if(sval.equalsIgnoreCase("DISABLED"))
		                			{
		                				r.setDisabled(true);
		                				continue;
		                			}
	                				if(sval.equalsIgnoreCase("recursive"))
	                				{
	                					r.setRecursive(true);
	                					continue;
	                				}
	                				syntaxError();
		                			continue;
		                		case '\'':
		                		case '"':
		                			// Quoted strings inside the braces are added to the rule as
		                			// names.
		                			r.addName(sval);
		                			continue;
		            		}
		            		break;
		            	}
	            		rules.add(r);
	            		break;
	            	}
            	case ';':
            		break;

            	default: syntaxError();
            }
        }    
    }
    
    /**
     * Expects the index's first word to be already read: lpath or expr, followed by =, a quoted
     * string and optional modifiers; it consumes the closing brace.
     */
    private SelectorLeaf readIndex(Target fileGroup) 
    	throws TemplateException, IOException
    {
        SelectorLeaf index = null;
        if(ttype != TT_WORD) syntaxError();
        
        context.addToken(sval);
        
        if(sval.equals("lpath"))
        {
            PathResolver[] paths;
            try
            {
            	// A RuleException leaves the leaf with null paths instead of failing the template.
            	paths = context.targetFactory().resolvePaths(fileGroup, readExpression());
            }
            catch(RuleException x)
            {
            	paths = null;
            }
            
            index = new SelectorLeaf(paths);
        }
        else
        if(sval.equals("expr"))
        	index = new SelectorLeaf(readExpression());
        else syntaxError();
        
        while(true)
        {
            switch(nextType())
            {
	            case '}': 
	            	return index;
	            case ',': 
	            	continue;
	        	case TT_EOF: 
	        	case TT_NUMBER:
	        	default:
	        		syntaxError();
	        		continue;
	            case TT_WORD:
            		context.addToken(sval);
            		// The two Options.ORDER_NAMES words set order 0 or 1; "unique" and
            		// "case_sensitive" set flags.
            		if(sval.equals(Options.ORDER_NAMES[0]))
            		{
            			index.setOrder(0);
            		}
            		else
                    if(sval.equals(Options.ORDER_NAMES[1]))
                    {
            			index.setOrder(1);
            		}
                    else
            		if(sval.equals("unique"))
            		{
            			index.setUnique(true);
            		}
            		else
            		if(sval.equals("case_sensitive"))
            		{
            			index.setCaseSensitive(true);
            		}
            		else syntaxError();
            		continue;
            }
        }
    }

    /**
     * After ={, a leading word gives one index, as in ={expr='x',unique}; a leading { gives a
     * group, as in ={{expr='a'};{lpath='b'};unique}.
     */
    Selector readConditions(Target fileGroup) 
    	throws TemplateException, IOException
    {
    	Selector cond;
    	
        expect('=');
        expect('{');
        
        if(nextType() == '{') // compound index
        {
            Vector components = new Vector();
            boolean unique = false;
            
            while(true)
            {
                // Advances to the component's first word, which readIndex expects as the current
                // token.
                nextType();
                components.add(readIndex(fileGroup));
                switch(nextType())
                {
                	case ';': 
	                    // After ';' either another component starts with {, or "unique" marks the
	                    // whole group and must be followed by the outer }, or } ends the list.
	                    switch(nextType())
	                    {
	                    	case TT_WORD:
	                    		if(sval.equals("unique")) // compound index is unique
		                    	{
		                    		context.addToken(sval);
	                        		unique = true;
	                        		expect('}');
	                        		break;
		                    	}
	                    		syntaxError();
	                    		continue;
	                    	case '{':
        		                continue;
                    	case '}':
                        	break;
        		        default:
        		        	syntaxError();
        		        	continue;
                    }
                	// Reached by fall-through after the inner switch breaks, so both endings exit
                	// the switch and then the loop.
                	case '}':
                    	break;
		            default:
			        	syntaxError();
			        	continue;
                }
                break;
            }
            cond = new SelectorGroup(components);
            cond.setUnique(unique);
        }
        else cond = readIndex(fileGroup);
        return cond;
    }
    
    /**
     * Each word names a property; a known child parses its own value through this tokenizer, and
     * ';' separators are skipped.
     */
    void readProperties(NodeContainer node) 
    	throws TemplateException, IOException
    {
        expect('=');
        expect('{');
        while(true)
        {
            switch(nextType())
            {
	            case '}': 
	            	return;
	        	case TT_EOF:
	        	default:
	        		syntaxError();
	        		continue;
	            case TT_WORD:
            		ChildItem child = (ChildItem)node.child(sval);
            		context.addToken(sval);
            		
            		if(child != null) child.parse(this); 
            		else
            		{	
            			expect('=');  // ignore unrecognized properties
            			// The unknown property's value is still recorded as a token before it is
            			// dropped.
            			context.addToken(readQuoted());
            		}
            		continue;
            		
        		case ';':
        			continue;
            }
        }
    }
}
