package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.element.ParamEntry;
import com.syrenix.element.TemplateTokens;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.SortElement;
import com.syrenix.generator.core.SortKey;
import com.syrenix.generator.core.TemplateSequence;
import com.syrenix.locator.LocationPath;
import com.syrenix.locator.LocationPathException;
import com.syrenix.locator.LocationRule;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * StreamTokenizer set up for the template syntax. Every error is thrown as a TemplateException
 * carrying the file path and the line of the current token.
 */
final class TemplateTokenizer extends StreamTokenizer {
	private static final String errorFormat = "Invalid template file: %1%\n%2% (Line %3%)";
	private static final String syntaxErrorText = "Syntax error";
	private static final String invalidEnumValue = "Invalid enum value";

	private SyreNixTemplate template;
	private ModelFactory declFactory;

	private HashMap handlers = new HashMap(); // keyword -> ComponentSource
	private static final String unknownProperty = "Unknown property";
	private static final String unexpectedEnd = "Unexpected end of template file";
	
	public TemplateTokenizer (SyreNixTemplate templ, Reader r) {
		super(r);
		template = templ;
		declFactory = templ.getParentContext();

		registerKeywords();
		
		// specify the way we must read
		resetSyntax();
		// resetSyntax() cleared all character classes, so only the characters listed here build
		// words. Because '<', '>' and '/' are word characters, tags such as "<SYRENIX_TEMPLATE" or
		// "</TEMPLATE_PARAMS>" come back as one word. '=', '{', '}', ';' and ',' come back as
		// single-character tokens.
		wordChars('a', 'z');
		wordChars('A', 'Z');
		wordChars('0', '9');
		wordChars('_', '_');
		wordChars('-', '-');
		wordChars('.', '.');
		wordChars('$', '$');
		wordChars('%', '%');
		wordChars('<', '<');
		wordChars('>', '>');
		wordChars('/', '/');
		whitespaceChars(0, 32);
		quoteChar('\'');
		// This comes after the wordChars calls, so a token that starts with a digit, '.' or '-' is
		// read as TT_NUMBER. Those characters can still appear inside a word that starts with a
		// letter.
		parseNumbers();
	}
	
	/**
	 * Reads the template header and returns the supported format version.
	 */
	public String readVersion () throws TemplateException, IOException {
		// '<'
		// SYRENIX_TEMPLATE | DOCFLEXTOR_TEMPLATE
		// VER = 'version'
		// '>'

		String version = "1.9";
		
		// Any header error, including an early end of file, is reported as "not a SyreNix
		// template" rather than with a line number.
		try {
			if (nextTokenType() != TT_WORD)
				syntaxError(); // must start with keyword '<SYRENIX_TEMPLATE'
			else if (sval.equals("<SYRENIX_TEMPLATE") || sval.equals("<DOCFLEXTOR_TEMPLATE"))
				;
			else
				syntaxError();

			expectWord("VER"); // expect version tag
			version = readStringValue(); // read version string
			expectWord(">"); // closing tag bracket
		} catch (TemplateException ex) {
			throw new TemplateException(StringUtils.format(
				"File '%1%' is not a SyreNix template !", template.filePath));
		}

		if (version.equals("1.9")) // full support
			return "1.9";
		
		// Worked examples: "1.5" returns "1.5", "1.0" and "1.00" return "1.0", while "1.10", "2.0"
		// and "19" fall through to the exception.
		int p = version.indexOf('.');
		if (p > 0) {
			try { // must accept legal values "1.x" below 1.9
				if (Integer.parseInt(version.substring(0, p)) == 1) {
					int q = Integer.parseInt(version.substring(p + 1));
					if (q == 0) // earlier version
						return "1.0";
					else if (q > 0 && q < 9) // accept all earlier versions too
						return version; 
				}
			} catch (NumberFormatException ex) { // handled below
			} 	
		} 

		throw new TemplateException(StringUtils.format(
			"Unsupported template format version %1%.\nPlease use a later version of this product !",
			version));
	}

	/**
	 * Always throws, so callers can treat a call to fail() or syntaxError() as ending the current
	 * path.
	 */
	public void fail (String msg) throws TemplateException{
		String text = StringUtils.format(errorFormat, template.filePath, msg, String.valueOf(lineno()));
		throw new TemplateException(text);
	}

	/**
	 * For internal use ONLY
	 */
	public void syntaxError () throws TemplateException{
		fail(syntaxErrorText);
	}

	public ModelFactory getFactory () {
		return declFactory;
	}
	
	private void registerKeywords() {
		// Maps each component tag name to the accessor that readNode uses to build that component.
		for (int i = TemplateComponent.TYPE_CODES.length; --i >= 0;) {
			int typeCode = TemplateComponent.TYPE_CODES[i];
			handlers.put(TemplateTokens.OPEN_TAGS[typeCode], template.getAccessor(typeCode));
		}
	}

	/**
	 * Assume '<' KEYWORD COMP_ATTR* {content}
	 */
	public TemplateComponent readNode (GroupElement parent, String keyword) throws TemplateException, IOException {
		TemplateComponent num;
		// An unregistered keyword throws here before source is dereferenced.
		ComponentSource source = (ComponentSource) handlers.get(keyword);
		if (source == null)
			syntaxError();
		num = source.getComponent(); // create a node for processing attributes
		// Parent properties are applied before any attribute is read.
		num.applyTo(parent); // adopt properties from parent
		int endCode = Codes.KEY_TABLE_B[num.getComponentType()]; // code of the closing tag

		// Reads attribute codes until the closing tag's code. Any attribute the component rejects
		// is a syntax error.
		for (;;) {
			int attr = ArrayUtil.hashKey(readToken());
			if (attr == endCode) // has read ending key
				break;
				
			if (!num.readAttribute(attr, this))
				syntaxError();
		}
		return num;
	}

	public String readFilePath () throws TemplateException, IOException {
		expectChar('=');
		// '/' is turned into the platform separator first. Relative paths are resolved against the
		// template directory only for file templates.
		String val = readQuotedString().replace('/', File.separatorChar);
		if (template.fromUrl) 
			return val; // never resolved for URL templates
			
		return FileUtil.resolvePath(template.fileDirectory, val);
	}
	
	public String readStringValue () throws TemplateException, IOException {
		expectChar('='); // assume '=' string_value
		return readQuotedString(); // read quoted
	}

	public float readFloat () throws TemplateException, IOException {
		expectChar('='); // assume '=' number
		return readNumber();
	}

	/**
	 * A bare flag means true. Any other token is pushed back for the next reader.
	 */
	public boolean readOptionalBoolean () throws TemplateException, IOException {
		if (nextTokenType() == '=') // an explicit value follows
			return readBoolean(); // a boolean value
		else {
			pushBack();
			return true;
		}
	}

	public int readEnum (String[] values) throws TemplateException, IOException {
		expectChar('=');
		int val = -1;
		String word = readQuotedString(); // read string lexema
		
		// Matching ignores case. Scanning from the end means that, if values differ only in case,
		// the higher index wins.
		for (int i = values.length; --i >= 0;) {
			if (word.equalsIgnoreCase(values[i])) {
				val = i; // return index of value in case of a match
				break;
			}
		}
		
		if (val < 0) // no matches
			fail(invalidEnumValue); // invalid enum constant
		return val; // return computed index
	}

	public ElementType readTypeByName () throws TemplateException, IOException {
		String tName = readStringValue();
		return template.getDsmDocument().findGlobalType(tName);
	}

	public ElementType readTypeList () throws TemplateException, IOException {
		DSMModel dsm = template.getDsmDocument();
		Vector types = new Vector(); // list of types
		
		// Type names that findGlobalType does not find are dropped from the union.
		for (Enumeration e = readStringValues().elements(); e.hasMoreElements();) {
			ElementType tt = dsm.findGlobalType((String) e.nextElement());
			if (tt != null)
				types.add(tt);
		}
		
		return dsm.unionOf(types);
	}

	/**
	 * Never returns TT_EOF, because end of input fails here.
	 */
	public int nextTokenType () throws TemplateException, IOException {
		if (nextToken() == TT_EOF) 
			fail(unexpectedEnd); // unexpected end of file
			
		return ttype;
	}

	/**
	 * Quoted strings and numbers are rejected. A single-character token is returned as a
	 * one-character string, e.g. "=".
	 */
	public String tokenText () throws TemplateException {
		switch (ttype) {
		case '\'':
		case TT_NUMBER: 
		case TT_EOF: 
			syntaxError();
		}
		
		return ttype != TT_WORD ? String.valueOf((char)ttype) : sval;
	}

	public String readToken () throws TemplateException, IOException {
		nextTokenType();
		return tokenText();
	}

	public void expectChar (char ch) throws TemplateException, IOException {
		if (nextTokenType() != ch) 
			syntaxError();
	}
	
	public void expectWord (String kw) throws TemplateException, IOException {
		if (nextTokenType() != TT_WORD || !sval.equals(kw)) 
			syntaxError();
	}
	
	public float readNumber () throws TemplateException, IOException {
		if (nextTokenType() != TT_NUMBER) 
			syntaxError();
		return (float) nval;
	}
	
	public String readQuotedString () throws TemplateException, IOException {
		if (nextTokenType() != '\'') 
			syntaxError();
		return sval;
	}
	
	public boolean readBoolean () throws TemplateException, IOException {
		if (nextTokenType() != TT_WORD 
				|| (sval.equals("true") == false && sval.equals("false") == false))
			syntaxError();
		return sval.equals("true") ? true : false;
	}
	
	/**
	 * For internal use ONLY.
	 */
	public Vector readStringList () throws TemplateException, IOException {
		// Expects = { word ; word }. Separators are optional, so "{a b}" also gives two entries.
		expectChar('=');
		expectChar('{');
		Vector res = new Vector();
		
		for (;;) switch (nextTokenType()) {
		case TT_WORD: res.add(sval); break;
		case TT_EOF: syntaxError();
		case '}': return res;
		case ';': continue;
		default: syntaxError();
		}
	}
	
	/**
	 * Reads a list of quoted values; adjacent quoted strings are concatenated.
	 */
	public Vector readStringValues () throws TemplateException, IOException {
		// Adjacent quoted strings form one value, e.g. 'ab' 'cd' gives "abcd". The first token
		// after them is pushed back.
		expectChar('=');
		expectChar('{');
		Vector res = new Vector();
		
		for (;;) switch (nextTokenType()) {
		case '}': return res;
		case ';': continue;
		case TT_EOF: syntaxError();
		case '\'':
			String av = sval;
			scan: while (true) switch (nextTokenType()) {
			case '\'':
				av = av + sval;
				continue;
			default:
				pushBack();
				res.add(av);
				break scan;
			}
			break;
		default: syntaxError();
		}
	}

	/**
	 * For internal use ONLY.
	 */
	public void readDefinitions (HashMap map) throws TemplateException, IOException {
		// Entries take the form 'name' or 'name','value'. The loop always works on the lookahead
		// token in ttype. Keys are upper-cased, so a later name that differs only in case replaces
		// the earlier one.
		expectChar('=');
		expectChar('{');
		ParamEntry num;
		nextTokenType();
		while (ttype != '}') switch (ttype) {
		case '\'':
		case '"':
			pushBack();
			num = declFactory.createSpan();
			num.setName(readQuotedString());
			if (nextTokenType() == ',') { // check for optional value
				num.setLabel(readQuotedString());
				nextTokenType();
			}
			map.put(num.getName().toUpperCase(), num);
			continue;
		case ';':
			nextTokenType();
			continue;
		default:
			syntaxError();
		}
	}

	/**
	 * To use only internally. Returns an array of FlaggedName objects
	 * or null if none were read. Modifiers are stored in the
	 * FlaggedName.flags field.
	 */
	public FlaggedName[] readVariables () throws TemplateException, IOException {
		// Modifier bits: "global" sets 1 and "array" sets 2. Repeats are harmless. The method
		// returns null when the braces hold no entry.
		Vector list = new Vector();
		FlaggedName v = null;
		expectChar('=');
		expectChar('{');
		nextTokenType();
		while (ttype != '}') switch (ttype) {
		case '\'':
		case '"':
			pushBack();
			v = declFactory.createEntry();
			v.name = readQuotedString(); // store the name
			while (nextTokenType() == ',') { // read modifiers until next ';'
				if (nextTokenType() != TT_WORD)
					syntaxError();
				if (sval.equals("global"))
					v.flags |= 1;
				else if (sval.equals("array"))
					v.flags |= 2;
				else syntaxError();
			}
			list.add(v);
			continue;
		case ';':
			nextTokenType();
			continue;
		default:
			syntaxError();
		}
		
		FlaggedName[] res = null;
		if (v != null) {
			// The array's component type is the runtime class of the last entry read.
			res = (FlaggedName[]) Array.newInstance(v.getClass(), list.size());
			list.toArray(res);
		}
		return res;
	}
	
	public Vector readRules (ElementType eType) throws TemplateException, IOException {
		Vector list = new Vector();
		DSMModel dsm = template.getDsmDocument();
		expectChar('=');
		expectChar('{');

		// Two forms. 'param' flags ; creates a rule from a parameter. { 'types', 'property'
		// flags|'pattern' } creates a rule from a type list and a property.
		while (nextTokenType() != '}') switch (ttype) {
		case '\'':
		case '"':
			pushBack();
			LocationRule caps;
			try {
				caps = dsm.resolveParameter(readQuotedString(), true);
			} catch (LocationPathException	ex) { 
				// An unresolvable parameter still yields a rule, so its flags are kept.
				caps = new LocationRule();
			}
			
			while (nextTokenType() != ';') switch (ttype) {
			case ',': continue;
			case TT_WORD:
				if (sval.equalsIgnoreCase("DISABLED"))
					caps.setDisabled(true);
				else if (sval.equalsIgnoreCase("RECURSIVE"))
					caps.setExclusive(true);
				else syntaxError();
				continue;
			default:
				syntaxError();
			}
			
			list.add(caps);
			continue;
				
		case '{':
			// definition of a rule with a type list and a property
			String name = readQuotedString(); // read node name
			ElementType types[];
			
			try { 
				// create a dynamic type mask
				types = dsm.resolveTypes(name);
				// eType is reassigned and stays narrowed for the property lookups of all later
				// rules in this list.
				if (types.length > 0)
					eType = DSMModel.unionOf(types);
			} catch (LocationPathException ex) { 
				// default case
				types = ElementType.EMPTY;
			} 
			
			expectChar(',');
			String val = readQuotedString(); // read property name or pattern
			LocationPath lpath;
			try {
				LocationPath[] lPaths = dsm.resolveProperties(eType, val);
				// Only the first resolved path is used. A null path is allowed.
				lpath = lPaths[0];
			} catch (LocationPathException ex) { 
				lpath = null; // path can be unresolved
			}
			
			LocationRule rule = new LocationRule(types, lpath);

			while (nextTokenType() != '}') switch (ttype) {
			case ',': continue;
			case TT_WORD:
				if (sval.equalsIgnoreCase("DISABLED")) {
					rule.setDisabled(true);
				} else if (sval.equalsIgnoreCase("RECURSIVE")) {
					rule.setExclusive(true);
				} else syntaxError();
				continue;
			case '\'':
			case '"':
				// If several patterns are given, the last one wins.
				rule.setPattern(sval);
				continue;
			default:
				syntaxError();
			}
					
			list.add(rule);
			continue;
			
		case ';':
			continue;
		
		default:
			syntaxError();
		}
		
		return list;
	}

	/**
	 * The current token must already be "lpath" or "expr". Options are read up to and including
	 * the closing '}'.
	 */
	private SortKey readSearchSpec (ElementType startType) throws TemplateException, IOException {
		SortKey key = null;
		if (ttype != TT_WORD)
			syntaxError();
		
		if (sval.equals("lpath")) {
			// an LPATH query is defined
			String lp = readStringValue();
			LocationPath[] lPaths;
			try {
				lPaths = template.getDsmDocument().resolveProperties(startType, lp);
			} catch (LocationPathException ex) {
				// An unresolved LPATH still gives a key, built with null paths.
				lPaths = null;
			}
			key = new SortKey(lPaths);

		} else if (sval.equals("expr")) {
			// an EXPR expression is defined
			String expr = readStringValue();
			key = new SortKey(expr);
		} else
			syntaxError();

		// read additional params
		while (nextTokenType() != '}') 
			switch (ttype) {
			case ',': continue;
			case TT_WORD: 
				if (sval.equals(TemplateConstants.sortOrderNames[0]))
					key.setOrder(0);
				else if (sval.equals(TemplateConstants.sortOrderNames[1]))
					key.setOrder(1);
				else if (sval.equals("unique"))
					key.setDistinct(true);
				else if (sval.equals("case_sensitive"))
					key.setCaseSensitive(true);
				else 
					syntaxError();
				break;
			default:
				syntaxError();
			}
		return key;
	}

	/**
	 * Simple form: = { lpath='..', options }. Compound form: = { {spec}; {spec}; unique }. In the
	 * simple form, readSearchSpec consumes the outer '}'.
	 */
	public SortElement readMatchGroup (ElementType startType) throws TemplateException, IOException {
		expectChar('=');
		expectChar('{');
		SortElement el = null;
		
		if (nextTokenType() == '{') { // a compound sort key
			Vector keys = new Vector();
			boolean distinct = false;
			
			for (;;) {
				nextTokenType(); // read the key kind
				keys.add(readSearchSpec(startType)); // read sort key
				
				switch (nextTokenType()) {
				case ';':
					switch (nextTokenType()) {
					case '}': // end of the key list
						break;
					case '{': // a new key follows
						// This continue applies to the for loop, so another key is read. Every
						// other path reaches the break below.
						continue;
					case TT_WORD: // a trailing 'unique' modifier
						if (sval.equals("unique"))
							distinct = true;
						else syntaxError();
						expectChar('}');
						break;
					default: syntaxError();
					}
					break;
				case '}':
					break; // will exit the loop
				default: syntaxError();
				}
				break; // exit the loop
			}
			el = new TemplateSequence(keys);
			el.setDistinct(distinct);

		} else { // a simple sort key
			el = readSearchSpec(startType);
		}
		return el;
	}
	
	public void readInto (BindingSet set) throws TemplateException, IOException {
		// reads sequence of commands and binds using the BindingSet
		expectChar('=');
		expectChar('{');

		while (nextTokenType() != '}') switch (ttype) {
		case ';':
			continue;
		case TT_WORD:
			Operator op = (Operator) set.getItemByName(sval);
			if (op != null) { // valid keyword
				op.readValue(this);
				continue;
			}
			// ignore unknown attribute
			expectChar('=');
			readQuotedString();
			continue;
			
		default: 
			syntaxError();
		}
	}
}
