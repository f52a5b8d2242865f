/*
 * Parses SyreNix template text into block elements, properties and typed values, adding most of
 * the accepted text to the template's digest. The constructor configures the tokenizer and
 * registers a factory for each block opening key. readVersion parses the header. readBlock and the
 * read helpers then consume the body as key hashes followed by '=' and a value. Each helper leaves
 * the stream just past what it consumed, pushing a token back when it has read one too many. Every
 * syntax problem goes through error, which always throws a TemplateException naming the output
 * path and line.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.engine.ArrayUtil;
import com.syrenix.engine.ClassEntry;
import com.syrenix.engine.FileUtils;
import com.syrenix.engine.StringUtil;
import com.syrenix.generator.ElementSorter;
import com.syrenix.generator.SortKey;
import com.syrenix.generator.ValueArray;
import com.syrenix.path.PathRule;
import com.syrenix.path.PathStep;
import com.syrenix.path.PathSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

final class ElementReader extends StreamTokenizer
{
  // Errors
  private static final String MSG_NOT_TEMPLATE = "This file is not a SyreNix template:\n%1%";
  private static final String MSG_INVALID_FILE = "Invalid template file:\n%1%\n%2% (Line %3%)";
  private static final String MSG_SYNTAX_ERROR = "Syntax error";
  private static final String MSG_INVALID_ENUM = "Invalid enum value";
  private static final String MSG_UNKNOWN_PROPERTY = "Unknown property";
  private static final String MSG_UNEXPECTED_END = "Unexpected end of template file";

  SyrenixTemplate template;

  private ModelSource source;
  /**
   * Maps the hash of each block opening key to the ElementSource that builds that block;
   * registerBlocks fills it once.
   */
  private ClassEntry registry = new ClassEntry();

  ElementReader(SyrenixTemplate template, Reader input)
  {
    super(input);
    this.template = template;
    this.source = template.getParentTemplate();
    registerBlocks();

    // Parsing
    resetSyntax();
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
    whitespaceChars(0, ' ');
    quoteChar('\'');
    // Numeric tokens such as 1.5 come back as TT_NUMBER in nval. Digits, '.' and '-' inside a word
    // stay part of that word.
    parseNumbers();
  }

  /**
   * Reads the opener word, VER='x.y' and a closing '>' word, then returns the version packed as
   * major << 8 | minor.
   */
  int readVersion() throws TemplateException, IOException
  {
    String version_str;
    try
    {
      // Version
      if(advance() != TT_WORD) fail();
      if(!sval.equals("<SYRENIX_TEMPLATE") &&
         !sval.equals("<DOCFLEXTOR_TEMPLATE")) fail();
      expectWord("VER");
      version_str = readText();
      expectWord(">");
    }
    catch(TemplateException e)
    {
      throw new TemplateException(StringUtil.replaceParam(MSG_NOT_TEMPLATE, template.path));
    }

    // Parse the format version
    int pos = version_str.indexOf('.');
    if(pos > 0)
    {
      try
      {
        int major = Integer.parseInt(version_str.substring(0, pos));
        int minor = Integer.parseInt(version_str.substring(pos + 1));

        if(major == 1 && minor >= 0 && minor <= 13)
          return major << 8 | minor;
      }
      catch(NumberFormatException nfe) {}
    }

    throw new TemplateException(
      StringUtil.replaceParam("Unsupported template format version %1%.\nPlease use a later version of this product !", version_str));
  }

  /**
   * Always throws, so fail() and error() end the current parse for every caller. The message
   * carries the output path, the given text and the tokenizer's current line.
   */
  void error(String msg) throws TemplateException
  {
    String str = StringUtil.replaceParams(MSG_INVALID_FILE,
      template.getOutputPath(), msg, String.valueOf(lineno()));
    throw new TemplateException(str);
  }

  void fail() throws TemplateException
  {
    error(MSG_SYNTAX_ERROR);
  }

  ModelSource getSource()
  {
    return source;
  }

  /**
   * Registers one factory per entry of BlockElement.typeIndexes, keyed by that type's opening key
   * hash, so readBlock can map a key from the file straight to its factory.
   */
  private void registerBlocks()
  {
    int i = BlockElement.typeIndexes.length;
    while(--i >= 0)
    {
      int j = BlockElement.typeIndexes[i];
      registry.register(PropertyHashes.openingKeys[j],
        template.getElementSource(j));
    }
  }

  /**
   * The opening key has already been read and arrives as key; an unregistered key is a syntax
   * error. The new block is attached to parent before its properties are read. Properties are then
   * read until the closing key for the block's default type, and readProperty must accept each
   * one.
   */
  BlockElement readBlock(CompositeBlock parent, int key)
      throws TemplateException, IOException
  {
    ElementSource fab = (ElementSource) registry.lookup(key);
    if(fab == null) fail();

    BlockElement br = fab.createBlock();
    br.setContainer(parent);

    int db = PropertyHashes.closingKeys[br.getDefaultType()];
    while((key = readKey()) != db)
    {
      if(!br.readProperty(key, this)) fail();
    }

    return br;
  }

  // Reads template path, adds it to digest
  // Path expression must start with '='
  String readPath() throws TemplateException, IOException
  {
    expect('=');
    String text = readQuotedValue();
    template.addTextToDigest(text);

    // Translate relative path
    String path = text.replace('/', File.separatorChar);

    // The digest received the text before separator translation, so it does not depend on the
    // platform. Relative paths are resolved against the template directory unless the template is
    // URL based.
    return template.urlBased ? path : FileUtils.resolvePath(template.directory, path);
  }

  // Reads string literal, adds it to digest
  // Expression must start with '='
  String readText() throws TemplateException, IOException
  {
    expect('=');
    String text = readQuotedValue();
    template.addToDigest(text);
    return text;
  }

  // Reads a quoted literal expression
  String readLiteral() throws TemplateException, IOException
  {
    expect('=');
    String text = readQuotedValue();
    template.addTextToDigest(text);
    return text;
  }

  // Reads float number, adds it to digest
  // Expression must start with '='
  float readFloat() throws TemplateException, IOException
  {
    expect('=');
    if(advance() != TT_NUMBER) fail();
    // The digest gets the float reformatted rather than the source text, so 1.50 and 1.5 parse to
    // the same value and add the same text.
    template.addToDigest(StringUtil.formatFloat((float) nval));
    return (float) nval;
  }

  /**
   * Without '=' the property is a bare flag and counts as true, and the token already read is
   * pushed back for the caller. With '=' only the words true and false are valid, and the word is
   * digested before it is checked.
   */
  boolean readBoolean() throws TemplateException, IOException
  {
    if(advance() == '=')
    {
      if(advance() == TT_WORD)
      {
        template.addToDigest(sval);
        if(sval.equals("true")) return true;
        if(sval.equals("false")) return false;
      }
      fail();
    }
    pushBack();
    return true;
  }

  /**
   * Matching ignores case and returns the index in names. The scan runs from the end, so of two
   * names that differ only in case the later one wins. For example, names {"left","right"} with
   * 'RIGHT' give 1, and an unknown name is an error.
   */
  int readEnum(String[] names) throws TemplateException, IOException
  {
    expect('=');

    int val = -1;
    String name = readQuotedValue();
    template.addToDigest(name);
    for(int i = names.length; --i >= 0; )
      if(name.equalsIgnoreCase(names[i]))
      {
        val = i;
        break;
      }
    if(val < 0)
      error(MSG_INVALID_ENUM);

    return val;
  }

  DocElementType readSingleType() throws TemplateException, IOException
  {
    return template.getDataSource().getTypeByGlobalName(readText());
  }

  /**
   * Names the data source cannot resolve are dropped, so a list of only unknown names passes an
   * empty vector to selectTypes.
   */
  DocElementType readTypeList() throws TemplateException, IOException
  {
    ElementTypeRegistry dataSource = template.getDataSource();
    Vector addTypes = new Vector();
    Enumeration e = readQuotedList().elements();
    while(e.hasMoreElements())
    {
      DocElementType t = dataSource.getTypeByGlobalName((String) e.nextElement());
      if(t != null) addTypes.add(t);
    }
    return dataSource.selectTypes(addTypes);
  }

  /**
   * End of input is turned into an error here, so callers never receive TT_EOF from this method.
   */
  int advance() throws TemplateException, IOException
  {
    if(nextToken() == StreamTokenizer.TT_EOF)
    {
      error(MSG_UNEXPECTED_END);
    }
    return ttype;
  }

  /**
   * Returns a hash of the token text. A word hashes its whole text, and an ordinary character such
   * as '{' hashes its one-character string. Quoted strings and numbers are syntax errors; because
   * fail() always throws, they never fall through into default.
   */
  int readKey() throws TemplateException, IOException
  {
    String h;
    advance();
    switch(ttype)
    {
      case TT_WORD: h = sval; break;
      case '\'':
      case TT_NUMBER:
      case TT_EOF: fail(); // No break
      default: h = String.valueOf((char) ttype);
    }
    template.addToDigest(h);

    return ArrayUtil.hashKey(h);
  }

  void expect(char ch) throws TemplateException, IOException
  {
    if(advance() != ch) fail();
  }

  void expectWord(String word) throws TemplateException, IOException
  {
    if(advance() != TT_WORD || !sval.equals(word)) fail();
  }

  /**
   * The tokenizer consumes both quotes, and sval holds the text between them.
   */
  String readQuotedValue() throws TemplateException, IOException
  {
    if(advance() != '\'') fail();
    return sval;
  }

  /**
   * Reads ={ word; word } made of unquoted words. The ';' separators are optional, and quoted
   * strings or numbers are errors.
   */
  Vector readStringList() throws TemplateException, IOException
  {
    expect('=');
    expect('{');
    Vector values = new Vector();
    while(true)
    {
      switch(advance())
      {
        case '}': return values;
        case TT_EOF: fail(); break;
        case TT_WORD:
        {
          values.add(sval);
          template.addToDigest(sval);
          break;
        }
        case ';':
          continue;

        default: fail();
      }
    }
  }

  /**
   * Reads ={ 'a' 'b'; 'c' } and joins consecutive quoted strings into one value, so that example
   * yields "ab" and "c". The token that ends a run is pushed back and handled by the outer switch.
   */
  Vector readQuotedList() throws TemplateException, IOException
  {
    expect('=');
    expect('{');
    Vector values = new Vector();
    while(true)
    {
      switch(advance())
      {
        case TT_EOF: fail();
        case '}': return values;
        case ';': continue;
        case '\'': break;
        default:
          fail();
          continue;
      }

      String str = sval;
      while(true)
      {
        // Concatenate consecutive quoted strings
        advance();
        if(ttype == '\'')
        {
          str += sval;
        }
        else
        {
          pushBack();
          break;
        }
      }
      template.addTextToDigest(str);
      values.add(str);
    }
  }

  /**
   * Each entry is 'name' or 'name', 'default', and the model source creates one NamedValue per
   * entry. Entries may be separated by ';' or simply follow each other.
   */
  void readNamedValues(Vector values) throws TemplateException, IOException
  {
    expect('=');
    expect('{');
    advance();
    while(ttype != '}')
    {
      switch(ttype)
      {
        case TT_EOF: fail(); break;
        case '\'':
        case '"':
        {
          // The quote token is pushed back so readQuotedValue re-reads it and takes the name from
          // sval.
          pushBack();
          NamedValue nv = source.createNamedValue();
          String name = readQuotedValue();
          nv.setName(name);
          template.addToDigest(name);
          if(advance() == ',')
          {
            String hf = readQuotedValue();
            nv.setDefaultName(hf);
            template.addToDigest("EXPR");
            template.addTextToDigest(hf);
            advance();
          }
          values.add(nv);
          // The current token is examined by the next iteration
          continue;
        }
        case ';': break;
        default:
          fail();
          continue;
      }
      advance();
    }
  }

  /**
   * Reads ={ 'name', global, array; ... }, where each flag word ORs its bit into the key; for
   * example, 'k', global, array gives flags 3. An empty list returns null rather than an empty
   * array. The array is created with the runtime class of the last key, so its component type
   * matches what createHKey builds.
   */
  HKey[] readHkeys() throws TemplateException, IOException
  {
    Vector keys = new Vector();
    HKey dk = null;
    expect('=');
    expect('{');
    advance();
    while(ttype != '}')
    {
      switch(ttype)
      {
        case '\'':
        case '"':
        {
          pushBack();
          dk = source.createHKey();
          dk.name = readQuotedValue();
          template.addToDigest("HKEY");
          template.addTextToDigest(dk.name);
          // Flags: 1 = global, 2 = array
          while(advance() == ',')
          {
            if(advance() != TT_WORD) fail();
            if(sval.equals("global")) { dk.flags |= 1; template.addToDigest("global"); }
            else if(sval.equals("array")) { dk.flags |= 2; template.addToDigest("array"); }
            else fail();
          }
          keys.add(dk);
          continue;
        }
        case ';':
          advance();
          continue;

        default:
          fail();
          continue;
      }
    }

    if(dk == null) return null;

    HKey[] array = (HKey[]) Array.newInstance(dk.getClass(), keys.size());
    keys.toArray(array);
    return array;
  }

  /**
   * Reads ={ ... } holding rules of two forms in any order: a braced rule { 'types', 'attribute',
   * flags or extra quoted expressions } and a plain rule 'path' flags ;. Syntax errors inside
   * expressions do not fail the read. They give empty types, a null attribute or a bare PathRule
   * instead.
   */
  Vector readRules(DocElementType target) throws TemplateException, IOException
  {
    Vector vector = new Vector();
    ElementTypeRegistry dataSource = template.getDataSource();

    expect('=');
    expect('{');
    while(true)
    {
      switch(advance())
      {
        case '{':
        {
          String expression = readQuotedValue();
          DocElementType[] types; 
          try
          {
            types = dataSource.parseElementTypesDefault(expression);
            // target is the method parameter, so a non-empty type list also changes the target
            // used to resolve attributes for every later rule in this list.
            if(types.length > 0) target = ElementTypeRegistry.combineTypes(types);
          }
          catch(PathSyntaxException sfe)
          {
            types = DocElementType.EMPTY;
          }

          expect(',');
          String attrexp = readQuotedValue();
          PathStep attr;
          try
          {
            // Only the first resolved step is kept.
            attr = dataSource.resolveAttributes(target, attrexp)[0];
          }
          catch(PathSyntaxException sfe)
          {
            attr = null;
          }
          PathRule item = new PathRule(dataSource, types, attr);
          while(true)
          {
            switch(advance())
            {
              case ',': continue;
              case '}': break;
              case TT_WORD:
              {
                if(sval.equalsIgnoreCase("DISABLED")) item.setDisabled(true);
                else if(sval.equalsIgnoreCase("recursive")) item.setRecursive(true);
                else fail();
                continue;
              }
              case '\'':
              case '"':
              {
                item.addExpression(sval);
                continue;
              }
              default: fail();
            }
            break; // while(true)
          }
          vector.add(item);
          break;
        }
        case ';': break;
        case TT_EOF: fail(); // No break
        case '}': return vector;
        case '\'':
        case '"':
        {
          pushBack();
          String path = readQuotedValue();
          PathRule item;
          try
          {
            item = dataSource.checkReferences(path, true);
          }
          catch(PathSyntaxException sfe)
          {
            item = new PathRule(dataSource);
          }
          template.addToDigest("RULE");
          template.addTextToDigest(path);
          // The plain rule's flags follow as words, optionally separated by commas, and ';' ends
          // the rule.
          while(true)
          {
            switch(advance())
            {
              case ';': break; // break inner loop
              case TT_WORD:
              {
                if(sval.equalsIgnoreCase("DISABLED"))
                {
                  item.setDisabled(true);
                  template.addToDigest(sval);
                }
                else if(sval.equalsIgnoreCase("recursive"))
                {
                  item.setRecursive(true);
                  template.addToDigest(sval);
                }
                else fail();
                continue;
              }
              case ',':
                continue;
              default:
                fail();
                continue;
            }
            break; // while(true)
          }
          vector.add(item);
          break;
        }
        default: fail();
      }        
    }
  }

  /**
   * The first token of the key must already be current in ttype. The key is lpath='attribute path'
   * or expr='expression', followed by optional modifier words separated by commas, and reading
   * stops at the closing '}'. An lpath that does not resolve gives a SortKey with null nodes.
   */
  private SortKey readSortKey(DocElementType target) 
      throws TemplateException, IOException
  {
    SortKey key = null;
    if(ttype == TT_WORD)
    {
      template.addToDigest(sval);

      if(sval.equals("lpath"))
      {
        PathStep[] nodes;
        try
        {
          nodes = template.getDataSource().resolveAttributes(target, readLiteral());
        }
        catch(PathSyntaxException sfe)
        {
          nodes = null;
        }
        key = new SortKey(nodes);
      }
      else if(sval.equals("expr"))
      {
        key = new SortKey(readLiteral());
      }
      else
        fail();
    }
    else
      fail();

    while(true)
    {
      switch(advance())
      {
        case '}': return key;
        case ',': continue;
        case TT_WORD:
        {
          template.addToDigest(sval);
          if(sval.equals(Constants.SORT_DIRECTIONS[0]))
          {
            key.setDirection(0);
          }
          else if(sval.equals(Constants.SORT_DIRECTIONS[1]))
          {
            key.setDirection(1);
          }
          else if(sval.equals("unique"))
          {
            key.setUnique(true);
          }
          else if(sval.equals("case_sensitive"))
          {
            key.setIgnoreCase(true);
          }
          else
            fail();
          break;
        }
        default: fail();
      }        
    }
  }

  /**
   * One key is written ={ key }, and several are written ={ {key}; {key} } with an optional unique
   * before the final '}'. Several keys are wrapped in a ValueArray, while a single key is returned
   * directly. For example, ={{lpath='a'};{expr='b', unique}} gives a ValueArray of two keys with
   * array-level unique false; only the second key is marked unique.
   */
  ElementSorter readSortOrder(DocElementType target) throws TemplateException, IOException
  {
    expect('=');
    expect('{');
    if(advance() == '{')
    {
      Vector keys = new Vector();
      boolean unique = false;
      while(true)
      {
        advance();
        keys.add(readSortKey(target));
        switch(advance())
        {
          case ';':
            switch(advance())
            {
              case TT_WORD:
                if(sval.equals("unique"))
                {
                  template.addToDigest(sval);
                  unique = true;
                  // Check that next is '}'
                  expect('}');
                  break;
                }
                fail();
                break;
              case '}': break;
              // This continue restarts the enclosing while loop, so after ';' and '{' the next key
              // is read.
              case '{': continue;
              default: fail();
            }
            break;
          case '}': break;
          default: fail();
        }
        ElementSorter array = new ValueArray(keys);
        array.setUnique(unique);
        return array;
      }
    }
    else
    {
      return readSortKey(target);
    }
  }

  /**
   * Each word names an attribute of dest, which reads its own value. An unknown name is skipped by
   * consuming ='value', which only works when that value is a single quoted string, and the
   * skipped value still goes into the digest.
   */
  void readProperties(SectionProperties dest) throws TemplateException, IOException
  {
    expect('=');
    expect('{');

    while(true)
    {
      switch(advance())
      {
        case ';':
          continue;

        case '}':
          return;

        case TT_WORD:
          TemplateAttribute attr = (TemplateAttribute) dest.getAttribute(sval);
          template.addToDigest(sval);
          if(attr != null)
          {
            attr.read(this);
          }
          else
          {
            // Unknown property: skip its value
            expect('=');
            template.addToDigest(readQuotedValue());
          }
          break;

        default:
          fail();
          break;
      }
    }
  }
}
