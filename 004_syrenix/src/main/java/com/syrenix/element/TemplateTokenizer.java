/*
 * Reads a template file with a StreamTokenizer set up for its syntax and gives element classes one
 * reader per kind of property value. readHeader checks the opening tag and the version. parseRule
 * then finds the element source for an opening keyword in tokenTable, creates the element and
 * hands it each keyword up to the matching closing keyword, and the element calls back into the
 * readers here. Most readers pass the text they consume to the template's hashText or
 * hashSecondaryText. Syntax errors, including an early end of input, go through fail as a
 * TemplateException carrying the current line number.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationRule;
import com.syrenix.render.ElementGroup;
import com.syrenix.render.SortKey;
import com.syrenix.render.SortableComparator;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ArrayUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

final class TemplateTokenizer extends StreamTokenizer {
	
	private final static String MSG_NOT_A_TEMPLATE =
	  "This file is not a SyreNix template:\n%1%";
	  
	/**
	 * The placeholders take the template description, the specific message and the current line
	 * number, in that order.
	 */
	private final static String MSG_INVALID_FILE = 
	  "Invalid template file:\n%1%\n%2% (Line %3%)";

	private static final String MSG_SYNTAX_ERROR = "Syntax error";
	private static final String MSG_INVALID_ENUM = "Invalid enum value";
	private static final String MSG_UNEXPECTED_END = "Unexpected end of template file";
	
	/**
	 * Set by readHeader as (major << 8) | minor, so version 1.5 is stored as 261.
	 */
	int formatVersion;
	DocTemplate template;
	
	/**
	 * Parent template of the one being read; readColumns and readKeys take their entry objects
	 * from it.
	 */
	private StyleSource schema;

  /**
   * Maps the int code of each block-opening keyword, as readKeyword produces it, to the
   * ElementSource that builds that kind of component.
   */
  private IntHashMap tokenTable = new IntHashMap();

	TemplateTokenizer(DocTemplate template, Reader inp) {
		super(inp);
    
		this.template = template;
    schema = template.getParentTemplate();

    registerTokens();

    // resetSyntax first makes every character ordinary, so each character not set below, such as
    // '=', '{', '}', ';' or ',', comes back as a token of its own whose type is the character
    // itself, which is what expect and the switches test.
    resetSyntax();
    wordChars('a', 'z');
    wordChars('A', 'Z');
    wordChars('0', '9');
    wordChars('_', '_');
    wordChars('-', '-');
    wordChars('.','.');
    wordChars('$','$');
    wordChars('%', '%');
    
    // Angle brackets and slash are word characters so that '<SYRENIX_TEMPLATE' and the header's
    // closing '>' read as whole words.
    wordChars('<','<');
    wordChars('>','>');
    wordChars('/','/');
    
    whitespaceChars(0,' ');
    quoteChar('\'');
    // Digits, '.' and '-' also become numeric, so a token that starts with one of them is read as
    // TT_NUMBER, as readFloat needs, while inside a word that starts with a letter they stay part
    // of the word.
    parseNumbers();

  }

	/**
	 * Any TemplateException while reading the tag and version, including end of input, is replaced
	 * by the not-a-template message with the file path. An unsupported version or a missing '>'
	 * keeps its own message.
	 */
	int readHeader() throws TemplateException, IOException {
    String verStr;
    try {
      if (nextTokenType() != TT_WORD)
        syntaxError();
        
      if (!sval.equals("<SYRENIX_TEMPLATE")
        && !sval.equals("<DOCFLEXTOR_TEMPLATE"))
          syntaxError();

      expectWord("VER");      
      verStr = readString();
    } catch (TemplateException e) {
      throw new TemplateException(StringUtils.format(MSG_NOT_A_TEMPLATE, template.filePath));      
    }
    
    formatVersion = parseVersion(verStr);
    
    expectWord(">");
    
    return formatVersion;
	}

	// encodes "major.minor" as (major << 8) | minor
	private int parseVersion(String verStr) throws TemplateException {
  	// Only major 1 with minor 0 to 18 is accepted: '1.18' gives 256 | 18 = 274, while '2.0',
  	// '1.19', '1' (no dot), '.5' (dot at index 0) and '1.x' (parse failure) all reach the
  	// exception below.
  	int dotIdx = verStr.indexOf('.');
    if (dotIdx > 0) {
      try {
    		int vmaj = Integer.parseInt(verStr.substring(0, dotIdx));
      	int vmin = Integer.parseInt(verStr.substring(dotIdx + 1));
    		if (vmaj == 1 && vmin >= 0 && vmin <= 18) {
    		  return (vmaj << 8) | vmin;
    		}
      } 
      catch (NumberFormatException e) {}
  	}
    throw new TemplateException(StringUtils.format(
      "Unsupported template format version %1%.\n" + 
      "Please use a later version of this product !", verStr));
  }

  /**
   * Never returns normally, so code placed after a call to fail or syntaxError is not reached.
   */
  void fail(String message) throws TemplateException {
    String msg = StringUtils.format(MSG_INVALID_FILE, template.getDescription(), message, String.valueOf(lineno()));
    throw new TemplateException(msg);
  }

  void syntaxError() throws TemplateException {
    fail(MSG_SYNTAX_ERROR);
  }

  StyleSource getSchema() {
    return schema;
  }
  
  private void registerTokens() {
    int count = TemplateComponent.ALL_KINDS.length;
    while (--count >= 0) {
      int id = TemplateComponent.ALL_KINDS[count];
      tokenTable.put(TemplateTags.BLOCK_OPEN_KEYS[id], template.getProvider(id));
    }
  }
  
  /**
   * The caller has already read the opening keyword's code, and an unknown code is a syntax error.
   * Every keyword before the closing code is passed with this tokenizer to readProperty, which
   * reads its own value and returns false for a keyword it does not know.
   */
  TemplateComponent parseRule(ContainerElement parent, int token) throws TemplateException, IOException {
    ElementSource provider = (ElementSource)tokenTable.getValue(token);
    if (provider == null)
      syntaxError();

    TemplateComponent node = provider.createElement();
    node.setParent(parent);

    int endTok = TemplateTags.BLOCK_CLOSE_KEYS[provider.getIndex()];
    
    while ((token = readKeyword()) != endTok)
      if (!node.readProperty(token, this))
        syntaxError();
        
    return node;
  }
	
  String readFilePath() throws TemplateException, IOException {
    expect('=');
    String path = readQuotedString();
    // Hashed before separators are converted, so the hash gets the path as written with '/' on
    // every platform.
    template.hashSecondaryText(path);
    path = path.replace('/', File.separatorChar);
    // For a template loaded from a URL the path stays as written, apart from separators.
    return template.fromUrl? path : FileUtils.resolvePath(template.baseDir, path);
  }
  
  String readString() throws TemplateException, IOException {
    expect('=');
    String text = readQuotedString();
    template.hashText(text);
    return text;
  }
  
  String readExpression() throws TemplateException, IOException {
    expect('=');
    String expr = readQuotedString();
    template.hashSecondaryText(expr);
    return expr;
  }
  
  /**
   * The value must be an unquoted number, and the hash gets it formatted from the parsed value,
   * not the way it is spelled in the source.
   */
  float readFloat() throws TemplateException, IOException {
    expect('=');
    if (nextTokenType() != TT_NUMBER)
      syntaxError();
    template.hashText(StringUtils.floatToString((float)nval));
    return (float)nval;
  }
	
	/**
	 * A flag written without '=' counts as true, and the token after it, say ';', is pushed back
	 * for the caller to read next. After '=' only the words true or false are accepted.
	 */
	boolean readOptionalBoolean() throws TemplateException, IOException {
		if (nextTokenType() == '=') {
			if (nextTokenType() == TT_WORD) {
        template.hashText(sval);			  
				if (sval.equals("true"))
					return true;
				else if (sval.equals("false"))
					return false;
			}
			syntaxError();
		}
		pushBack();
		return true;
	}
  
  /**
   * The text is interned and compared by identity, so it matches an entry only if that entry is
   * interned too, as string literals are. 'b' against {"a", "b"} gives 1.
   */
  int readEnum(String[] values) throws TemplateException, IOException {
    expect('=');
    int index = -1;
    String value = readQuotedString().intern();
    template.hashText(value);
    int count = values.length;
    while (--count >= 0)  {
      if (value == values[count]) {
        index = count;
        break;
      }
    }
    if (index < 0)
      fail(MSG_INVALID_ENUM);

    return index;
  }
  
  ElementType readType() throws TemplateException, IOException {
    return template.getDsmSource().getTypeByGlobalName(readString());
  }
  
  ElementType readTypeAlternatives() throws TemplateException, IOException {
    // Names the registry does not resolve are dropped before the rest are merged by
    // combineTypeList.
    TypeRegistry ts = template.getDsmSource();
    Vector list = new Vector();
    for (Enumeration e = readExprList().elements(); e.hasMoreElements(); ) {
      ElementType type = ts.getTypeByGlobalName((String)e.nextElement());
      if (type != null)
        list.add(type);
    }
    return ts.combineTypeList(list);
  }
  
	/**
	 * Every read goes through here, so reaching the end of the file anywhere becomes an
	 * unexpected-end failure instead of a TT_EOF result.
	 */
	int nextTokenType() throws TemplateException, IOException {
		if (nextToken() == TT_EOF)
			fail(MSG_UNEXPECTED_END);
		return ttype;
	}
  
	// reads the next keyword and returns its token code
	int readKeyword() throws TemplateException, IOException {
    // A word is used as written and a single-character token such as '}' becomes a one-character
    // string, while numbers and quoted strings are rejected. The code from ArrayUtil.hashKey is
    // what parseRule compares with the block keys.
    String keyword;
		nextTokenType();
		switch(ttype) {
			case TT_WORD:
				keyword = sval;
        break;
			case TT_EOF:
			case TT_NUMBER:
      case '\'':
				syntaxError();
			default:
        keyword = String.valueOf((char)ttype);
        break;
		}
    template.hashText(keyword);
    return ArrayUtil.hashKey(keyword);
	}
  
  void expect(char cTok) throws TemplateException, IOException {
    if (nextTokenType() != cTok)
      syntaxError();
  }

  void expectWord(String word) throws TemplateException, IOException {
    if ((nextTokenType() != TT_WORD) || !sval.equals(word))
      syntaxError();
  }

  String readQuotedString() throws TemplateException, IOException {
    if (nextTokenType() != '\'')
      syntaxError();
    return sval;
  }


  /**
   * Items are unquoted words, with optional ';' between them, up to '}'. A quoted item is a syntax
   * error, and {} yields an empty Vector.
   */
  Vector readStringList() throws TemplateException, IOException {
    Vector values = new Vector();
    expect('=');
    expect('{');
    
    while(true)
      switch(nextTokenType()) {
        case '}':
          return values;
        case ';':
          continue;
        case TT_WORD:
          values.add(sval);
          template.hashText(sval);
          continue;
        case TT_EOF:
          syntaxError();
        default:
          syntaxError();
      }
  }
	
  /**
   * Quoted strings that directly follow one another are joined, so { 'a' 'b'; 'c' } yields "ab"
   * and "c".
   */
  Vector readExprList() throws TemplateException, IOException {
    Vector values = new Vector();
    expect('=');
    expect('{');
    
    while(true)
      switch(nextTokenType()) {
        case '}':
          return values;
				case ';':
          continue;
        
				case '\'':
          // adjacent quoted strings are concatenated
          String val = sval;
          while (true) {
            nextTokenType();
            if (ttype != '\'')
              break;
            val = new StringBuffer().append(val).append(sval).toString();
          }
          // The loop reads one token past the last piece, and pushing it back lets the outer
          // switch handle it.
          pushBack();
          template.hashSecondaryText(val);
          values.add(val);
          continue;

				case TT_EOF:
          syntaxError();

        default:
          syntaxError();
      }
  }

  /**
   * Appends one entry from schema.getTextFlow() per 'name' or 'name', 'label' item, so { 'A',
   * 'Total'; 'B' } adds two entries, the second without a label. On each pass ttype already holds
   * the token to handle, which is why each branch reads ahead before continuing.
   */
  void readColumns(Vector columns) throws TemplateException, IOException {
    ParamEntry param;
    String name;
    expect('=');
    expect('{');
    
    nextTokenType();
    while (ttype != '}')
      switch(ttype) {
				case ';':
          nextTokenType();
          continue;
				case '\'':
				case '\"':
          pushBack();
          param = schema.getTextFlow();
          name = readQuotedString();
          param.setName(name);
          template.hashText(name);
          
          if (nextTokenType() == ',') {
            String label = readQuotedString();
            param.setLabel(label);
            template.hashText("EXPR");
            template.hashSecondaryText(label);
            nextTokenType();
          }
          columns.add(param);
          continue;
				case TT_EOF:
          syntaxError();
          
        default:
          syntaxError();
      }
  }

	/**
	 * Each item is 'label' followed by optional words: required ORs in bit 1, global ORs in bit 2
	 * and array changes nothing, so 'id', required, global sets bits 3. An empty list returns
	 * null. Otherwise the array's element type is the runtime class of the last key read.
	 */
	NamedFlags[] readKeys() throws TemplateException, IOException {
		Vector params = new Vector();
    NamedFlags key = null;
    
    expect('=');
    expect('{');
    
    nextTokenType();
    while(true)
      switch(ttype) {
        case '}':
          NamedFlags[] result = null;
          if (key != null) {
            result = (NamedFlags[])Array.newInstance(key.getClass(), params.size());
            params.toArray(result);
          }
          return result;
				case ';':
          nextTokenType();
          continue;
				case '\'':
				case '\"':
          pushBack();
          key = schema.getEffects();
          key.label = readQuotedString();
          template.hashText("HKEY");
          template.hashSecondaryText(key.label);
          while (nextTokenType() == ',') {
            if (nextTokenType() != TT_WORD)
              syntaxError();
            if (sval.equals("required")) {
              key.flags |= 1;
              template.hashText("required");
            }
            else if (sval.equals("global")) {
              key.flags |= 2;
              template.hashText("global");
            }
            else if (sval.equals("array")) {
              template.hashText("array");
              // ignored
            } else {
              syntaxError();
            }
          }
          params.add(key);
          continue;
				case TT_EOF:
          syntaxError();
          
        default:
          syntaxError();
      }
    }

	/**
	 * Entries separated by ';' take two forms: a quoted location path with optional DISABLED or
	 * recursive words up to ';', or a braced { 'type path', 'relative path' ... } group. A path
	 * that fails to resolve still yields a rule: an empty LocationRule in the first form, or empty
	 * types or a null relative path in the second.
	 */
	Vector readRules(ElementType ctx) throws TemplateException, IOException {
		Vector rules = new Vector();
    
    LocationRule rule;
    TypeRegistry is = template.getDsmSource();
		expect('=');
		expect('{');
    while (nextTokenType() != '}')
			  switch(ttype) {
	        case '\'':
	        case '\"':
              pushBack();
              String pathDef = readQuotedString();
              try {
                rule = is.resolveRelations(pathDef, true);
              } catch (LocationPathException e) {
                rule = new LocationRule(is);
              }
              template.hashText("RULE");
              template.hashSecondaryText(pathDef);

            // Here continue moves on to the next token, while break only leaves the switch and so
            // falls into syntaxError.
            while (nextTokenType() != ';') {
              switch(ttype) {
						    case TT_WORD:
                  sval = sval.intern();
                  if (sval == "DISABLED") {
                    rule.setDisabled(true);
                    template.hashText(sval);
                    continue;
                  }
                  else if (sval == "recursive") {
                  	rule.setTerminal(true);
                    template.hashText(sval);
                  	continue;
                  } 
                  break;
						
        				case ',': 
                  continue;
                
	        		  default:
                  break;
							}
              syntaxError();
            }
	          rules.add(rule);
	          continue;

	        case ';':
	          continue;
	
	        case '{':  // { 'type path', 'relative path' [, 'pattern'] [, DISABLED] [, recursive] }
	            String stypePath = readQuotedString();
	            ElementType[] stypes = null;
	            try {
	              stypes = is.resolveElementTypes(stypePath);
	              // Because ctx is the method's parameter, a resolved type path stays in effect
	              // for later braced entries in this list.
	              if (stypes.length > 0)
	                ctx = TypeRegistry.toCompositeType(stypes);
	            } catch (LocationPathException e) {
	              stypes = ElementType.EMPTY;
	            }
	
	            expect(',');
	            
	            String spath = readQuotedString();
	            LocationPath rpath = null;
	            try {
	              rpath = is.resolveChildren(ctx, spath)[0];
	            } catch (LocationPathException e) {}
	            
	            rule = new LocationRule(is, stypes, rpath);
	            
	            while (nextTokenType() != '}') {
	            	switch (ttype) {
	                case ',': 
	                    continue;
	                
	            		case '\'':
	            		case '\"':
	            			rule.setPattern(sval);
	            			continue;
	            			
	            		case TT_WORD:
	                  sval = sval.intern();
	                  if (sval == "DISABLED") {
	                    rule.setDisabled(true);
	                    continue;
	                  }
	                  else if (sval == "recursive") {
	                  	rule.setTerminal(true);
	                  	continue;
	                  } 
	                  break;
	            				
	            		default:
	                  break;
	                }
	                syntaxError();
	            }
	            rules.add(rule);
	            continue;

	        default:
	          syntaxError();
			  }
		return rules;
	}

  /**
   * The caller has already read the word. lpath resolves its expression against ctx, and the paths
   * stay null if resolution fails, while expr keeps the text. Option words follow up to and
   * including '}': the two direction names set direction 0 or 1, unique enables the key, and
   * case_sensitive sets case sensitivity.
   */
  private SortKey readQuery(ElementType ctx) throws TemplateException, IOException {
    SortKey query = null;
    if (ttype != TT_WORD)
      syntaxError();
      
    template.hashText(sval);
    if (sval.equals("lpath")) {
      LocationPath[] paths = null;
      try {
        paths = template.getDsmSource().resolveChildren(ctx, readExpression());
      } catch (LocationPathException e) {}
      
      query = new SortKey(paths);
    } 
    else if (sval.equals("expr")) {
      query = new SortKey(readExpression());
    } 
    else
      syntaxError();

    while(true)
      switch(nextTokenType()) {
			  case '}':
          return query;
        
        case ',':
          continue;
        
        case TT_WORD:
          template.hashText(sval);
          if (sval.equals(TemplateConstants.SORT_DIRECTION_NAMES[0]))
            query.setDirection(0);
          else if (sval.equals(TemplateConstants.SORT_DIRECTION_NAMES[1]))
            query.setDirection(1);
          else if (sval.equals("unique"))
            query.setEnabled(true);
          else if (sval.equals("case_sensitive"))
            query.setCaseSensitive(true);
          else
            syntaxError();
          continue;
          
				case TT_EOF:
          syntaxError();
          
        default:
          syntaxError();
			}
  }

  /**
   * Either a single query, whose closing '}' readQuery consumes, or a list built into an
   * ElementGroup, e.g. { {expr='a'}; {expr='b'}; unique } gives two queries with unique enabled.
   */
  SortableComparator readConstraint(ElementType ctx) throws TemplateException, IOException {
    SortableComparator constraint;
		expect('=');
		expect('{');
    // a list of queries: { {query}; {query}; ... [; unique] }
    if (nextTokenType() == '{') {
      Vector list = new Vector();
      boolean uniqueEnabled = false;
      while (true) {
        nextTokenType();
        list.add(readQuery(ctx));
        // Each break only leaves a switch, so each case that neither continues nor throws reaches
        // the return below.
        switch(nextTokenType()) {
          case '}':
            break;
          case ';':
            switch (nextTokenType()) {
              case '{':
                continue;
              case '}':
                break;
              case TT_WORD:
                if (sval.equals("unique")) {
                  template.hashText(sval);
                  uniqueEnabled = true;
                  expect('}');
                } else
                  syntaxError();
                break;
              default:
                syntaxError();
            }
            break;
          
          default:
            syntaxError();
        }
          
          constraint = new ElementGroup(list);
          constraint.setEnabled(uniqueEnabled);
          return constraint;
        }
    } 
    else {
      constraint = readQuery(ctx);
    }	
    return constraint;
	}

  /**
   * A name that provider resolves to a ValueElement reads its own value. Any other name has its =
   * 'text' consumed and only hashed, so an unknown name is skipped, not rejected.
   */
  void readBlock(ValueResolver provider) throws TemplateException, IOException {
    expect('=');
		expect('{');
    while(true)
      switch(nextTokenType()) {
        case '}':
          return;
        
        case ';':
          continue;
        
        case TT_WORD:
          ValueElement node = (ValueElement)provider.getItemByName(sval);
          template.hashText(sval);
          if (node != null) {
            node.readValue(this);
          } else {
            expect('=');
            template.hashText(readQuotedString());
          }
          break;
          
        default:
          syntaxError();
      }
  }
}
