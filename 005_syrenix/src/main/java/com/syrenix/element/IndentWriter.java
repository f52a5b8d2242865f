/*
 * Serializes template elements as indented text lines and reports each written token to the owning
 * DocTemplate. Plain names and values go through hashText, while expressions and paths go through
 * hashSecondaryText. writeNode brackets an element's content between its open and close tags and
 * raises the indent level in between. Nested print helpers (parameter lists, key lists, rules and
 * node lists) raise and lower the same level around their braces, so calls must stay balanced.
 * Every line passes through the println overrides, which add the tab indent and split embedded
 * newlines. quote escapes string values against the output charset's encoder.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;
import com.syrenix.dsm.Element;
import com.syrenix.expr.ExpressionResult;
import com.syrenix.expr.ResolvedReference;
import com.syrenix.generator.AbstractOrderedComparator;
import com.syrenix.generator.sorting.CompositeSortingRule;
import com.syrenix.generator.sorting.SortingRule;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * <P> PrintWriter that writes template text with tab indentation and
 * 	registers every written lexeme and expression with the owner engine.
 */
final class IndentWriter extends PrintWriter
{
    /**
     * The owner receives every token through hashText or hashSecondaryText. printFileAttr also
     * reads its baseDir.
     */
    DocTemplate owner;
    /**
     * Created from the same charset as the output writer, so quote can tell which characters the
     * file can hold directly.
     */
    private CharsetEncoder encoder;
    
    private int indentLevel = 0;
    /**
     * Shared tab buffer, created on first use and reused. writeIndent writes only its first
     * indentLevel characters.
     */
    private char[] indentBuffer = null;
	
    /**
       Creates a new PrintWriter, without automatic line flushing, 
       from an existing OutputStream, using the given charset.

       @param owner      DocTemplate that registers the written lexemes
       @param out        An output stream
       @param charset    Charset of the output
     */
    IndentWriter(DocTemplate owner, OutputStream out, Charset charset)
    {
        // Auto-flush is off, so the caller must flush or close the writer to push the output to
        // the stream.
        super(new OutputStreamWriter(out, charset));
        this.owner = owner;
        this.encoder = charset.newEncoder();
    }
    
    /**
     * Writes the open tag, then the content one level deeper, then the close tag. getCategory must
     * index both TemplateTags.BLOCK_OPEN_TAGS and BLOCK_CLOSE_TAGS.
     */
    void writeNode(TemplateElement node)
    {
        // The category indexes both tag arrays. The open tag sits at the outer level and the
        // content one tab deeper.
        this.printLogged(TemplateTags.BLOCK_OPEN_TAGS[node.getCategory()]);
        this.increaseIndent();
        node.writeContent(this);
        this.decreaseIndent();
        this.printLogged(TemplateTags.BLOCK_CLOSE_TAGS[node.getCategory()]);
    }	
    
    void printLogged(String lexeme)
    {
        this.println(lexeme);
        this.owner.hashText(lexeme);
    }

    /**
     * 	Outputs attribute value of the string type. Both the name and the value are registered as lexemes.
     *  <br><br><b>File format:</b> <pre>   name + '=' + "'" + stringValue + "'"</pre>
     *  
     */    void printKeyValue(String value, String lexeme)
    {
        this.println(lexeme + '=' + this.quote(value));
        this.owner.hashText(lexeme);
        this.owner.hashText(value);
    }
    
    /**
     * 	Outputs attribute value of the Expr type. The value is registered as an expression.
     *  <br><br><b>File format:</b> <pre>   name + '=' + "'" + stringValue + "'"</pre>
     *  
     */    void printKeyRef(String expr, String lexeme)
    {
        // The attribute name goes to the owner as plain text, and the expression is reported
        // separately as secondary text.
        this.println(lexeme + '=' + this.quote(expr));
        this.owner.hashText(lexeme);
        this.owner.hashSecondaryText(expr);
    }
    
    /**
     * 	Outputs attribute value representing the path to the file, relative to the owner's base directory.
     *  <br><br><b>File format:</b> <pre>   name + '=' + "'" + pathToFile + "'"</pre>
     */    void printFileAttr(String path, String lexeme)
    {
        // The path is made relative to the owner's base directory and its separators are turned
        // into '/', so the text is the same on every platform.
        String relPath = FileUtils.relativePath(this.owner.baseDir, path).replace(File.separatorChar, '/');
        this.println(lexeme + '=' + this.quote(relPath));
        this.owner.hashText(lexeme);
        this.owner.hashSecondaryText(relPath);
    }
    
    void printFloatAttr(float value, String lexeme)
    {
        // The same formatted string is both printed and reported, so the logged token matches the
        // output exactly.
        String floatValue = StringUtils.floatToString(value);
        this.println(lexeme + '=' + floatValue);
        this.owner.hashText(lexeme);
        this.owner.hashText(floatValue);
    }
    
    /**
     * 	Outputs boolean attribute value. In the case of the true value, only the name is printed, otherwise, an indication to the false value is added.
     *  <br><br><b>File format:</b> <pre>   name + '=' + "false"</pre>
     */    
    void printFlag(boolean value, String lexeme)
    {
        this.owner.hashText(lexeme);
        if (value)
            this.println(lexeme);
        else
        {
            this.println(lexeme + '=' + "false");
            this.owner.hashText("false");
        }   
    }
    
    /**
     * 	Outputs attribute value of the index type defined by the list of strings: 
     *  the list element at the given index.
     *  <br><br><b>File format:</b> <pre>   name + '=' + "'" + oneOfTheListedValues + "'"</pre>
     */    void printIndexedAttr(int value, String[] list, String lexeme)
    {
        // value must be a valid index into list, or the array access throws.
        this.println(lexeme + '=' + this.quote(list[value]));
        this.owner.hashText(lexeme);
        this.owner.hashText(list[value]);
    }

    /**
     * 	Outputs a list of unquoted strings, each registered as a lexeme.
     *  <br><br><b>File format:</b> <pre>   name + '=' + "{" + stringValue + "...}"</pre>
     */    
    void printStringList(Enumeration list, String lexeme)
    {
        this.owner.hashText(lexeme);

        StringBuffer buf = new StringBuffer();
        buf.append(lexeme).append("={");

        // Elements are separated by ';' with no quoting. For example, "a" and "b" give NAME={a;b}.
        // An empty enumeration gives NAME={}.
        for (int i = 0; list.hasMoreElements(); i++)
        {
            if (i > 0)
                buf.append(';');
            String value = list.nextElement().toString(); 
            this.owner.hashText(value);
            buf.append(value);
        }
        buf.append('}');
        this.println(buf);
    }

    /**
     * 	Outputs a list of quoted expressions, each registered as an expression.
     *  <br><br><b>File format:</b> <pre>   name + '=' + "{" + exprValue + "...}"</pre>
     */    void printExprList(Enumeration list, String lexeme)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(lexeme).append("={");
        this.owner.hashText(lexeme);

        for (int i = 0; list.hasMoreElements(); i++)
        {
            if (i > 0)
                buf.append(';');
            String expr = list.nextElement().toString(); 
            // Unlike printStringList, each element is quoted here. For example, "x" and "y" give
            // NAME={'x';'y'}.
            buf.append(this.quote(expr));
            this.owner.hashSecondaryText(expr);
        }
        buf.append('}');
        this.println(buf);
    }

    void printPassedParams(Iterator iter)
    {
        this.owner.hashText("PASSED_PARAMS");
        this.println("PASSED_PARAMS={");
        this.increaseIndent();
        StringBuffer buf = new StringBuffer();

        // Each entry gets its own line ending in ';', such as 'p','expr'; or just 'p'; when the
        // expression is blank.
        for (NamedEntry entry; iter.hasNext(); )
        {
            entry = (NamedEntry) iter.next();
            String name = entry.getName();
            String value = entry.getExpr();

            // The buffer is reused for each entry, so it is cleared before it is filled again.
            buf.setLength(0);
            buf.append(this.quote(name));
            this.owner.hashText(name);

            if (StringUtils.isNotBlank(value))
            {
                buf.append(',').append(this.quote(value));
                this.owner.hashText("EXPR");
                this.owner.hashSecondaryText(value);
            }
            buf.append(';');
            
            this.println(buf.toString());
        }

        this.decreaseIndent();
        this.println("}");
    }
    
    void printHkeys(NamedFlags[] hkeyArray)
    {
        this.owner.hashText("HKEYS");
        this.println("HKEYS={");
        this.increaseIndent();
        StringBuffer buf = new StringBuffer();

        for (NamedFlags hkeyRule : hkeyArray)
        {
            buf.setLength(0);
            buf.append(this.quote(hkeyRule.label));
            this.owner.hashText("HKEY");
            this.owner.hashSecondaryText(hkeyRule.label);

            // The two flags add "required" and "global" in that order. A key with both is written
            // as 'k',required,global;
            if (hkeyRule.isFirst())
            {
                buf.append(',').append("required");
                this.owner.hashText("required");
            }
            if (hkeyRule.isSecond())
            {
                buf.append(',').append("global");
                this.owner.hashText("global");
            }
            
            buf.append(';');
            this.println(buf.toString());
        }

        this.decreaseIndent();
        this.println("}");
    }
    
    void printRules(Enumeration rules)
    {
        this.owner.hashText("RULES");
        this.println("RULES={");
        this.increaseIndent();

        for (ExpressionResult rule; rules.hasMoreElements(); )
        {
            rule = (ExpressionResult) rules.nextElement();
            StringBuffer buf = new StringBuffer();
            
            // The rule's text is taken with getText(4) and written quoted. The disabled and
            // recursive markers follow it as bare words.
            String value = rule.getText(4); 
            buf.append(this.quote(value));
            this.owner.hashText("RULE");
            this.owner.hashSecondaryText(value);
            
            if (rule.isDisabled())
            {
                buf.append(',').append("disabled");
                this.owner.hashText("disabled");
            }
            if (rule.isRecursive())
            {
                buf.append(',').append("recursive");
                this.owner.hashText("recursive");
            }
            
            buf.append(';');
            this.println(buf);
        }

        this.decreaseIndent();
        this.println("}");
    }
    
    /**
     * Builds one sort-rule body in braces and returns the same buffer, so callers can append more.
     * Kind 0 writes expr='...'. Kind 2 writes lpath= with the location path resolved against the
     * model. Any other kind writes neither, and the body then starts with the compare type.
     */
    private StringBuffer appendRuleBody(StringBuffer buf, Element model, SortingRule rule, boolean isSubRule) 
    {
        buf.append('{');

        switch (rule.getKind())
        {
            case 0:
                String expr = rule.getExpr(); 
                buf.append("expr").append('=');
                buf.append(this.quote(expr));
                this.owner.hashText("expr");
                this.owner.hashSecondaryText(expr);
            	break;
			case 2:
                String namePath = ResolvedReference.toPathString(model, rule.getLocationPath()); 
                buf.append("lpath").append('=');
                buf.append(this.quote(namePath));
                this.owner.hashText("lpath");
                this.owner.hashSecondaryText(namePath);
        }
        
        // getCompareType must be a valid index into Constants.COMPARE_TYPES, whose entry is
        // written bare after a comma.
        String classValue = Constants.COMPARE_TYPES[rule.getCompareType()]; 
        buf.append(',').append(classValue);
        this.owner.hashText(classValue);

        // For a rule inside a composite, "unique" is left out here. printNodeAttr writes it once
        // for the whole composite instead.
        if (!isSubRule && rule.isActive())
        {
            buf.append(',').append("unique");
            this.owner.hashText("unique");
        }
        
        if (rule.isCaseSensitive())
        {
            buf.append(',').append("case_sensitive");
            this.owner.hashText("case_sensitive");
        }
        
        buf.append('}');
        return buf;
    }
    
    void printNodeAttr(Element model, AbstractOrderedComparator iComparator, String lexeme)
    {
        this.owner.hashText(lexeme);
        // A single SortingRule fits on one line. Any other comparator is cast to
        // CompositeSortingRule, so a comparator of a third type would throw ClassCastException.
        if (iComparator instanceof SortingRule)
        {
            StringBuffer buf = new StringBuffer();            
            buf.append(lexeme).append('=');
        
            appendRuleBody(buf, model, (SortingRule) iComparator, false);
            this.println(buf);
        }
        else
        {
	        this.println(lexeme + "={");
	        this.increaseIndent();
	
	        SortingRule[] rules = ((CompositeSortingRule) iComparator).getRules();
	        for (int j = 0; j < rules.length; j++)
	        {
	            StringBuffer buf = new StringBuffer();
	            // Each sub-rule is written on its own line and ends with ';'.
	            this.println(appendRuleBody(buf, model, rules[j], true).append(';'));
	        }
	
	        if (iComparator.isActive())
	        {
	            this.println("unique");
	            this.owner.hashText("unique");
	        }
	        
	        this.decreaseIndent();
	        this.println("}");
        }    
    }
    
    void printItems(ValueResolver node, String lexeme)
    {
        // Only editable items are passed on to printNodeList, so non-editable items never reach
        // the output.
        ObjectList items = new ObjectList(node.getItemCount());

        for (ValueElement item : (Collection<ValueElement>) node.getItems())  
        {
            if (item.isEditable())
                items.add(item);
        }

        this.printNodeList(items, lexeme);
    }    

    void printNodeList(ObjectList list, String lexeme)
    {
        // An empty list writes nothing at all, and the lexeme is not reported to the owner either.
        if (list.isEmpty()) return;
        
        this.owner.hashText(lexeme);
        // sortNatural is called on the caller's list itself, before the elements are read.
        list.sortNatural();

        this.println(lexeme + "={");
        this.increaseIndent();
        
        Object[] items = list.getElements();
        int size = list.size();
        for (int i = 0; i < size; i++)
            ((ValueElement) items[i]).writeTo(this);

        this.decreaseIndent();
        this.println("}");
    }
    
    String quote(String strValue) // quotes are added!!!
    {
        int length = strValue.length();
        StringBuffer buf = new StringBuffer();
        
        buf.append('\'');

        for (int i = 0; i < length; i++)
        {
            char aChar = strValue.charAt(i); 

            switch (aChar)
            {
                case '\'':
                    buf.append("\\'");
                    break;

                case '\\':
                    buf.append("\\\\");
                    break;

                case '\r':
                    buf.append("\\r");
                    break;

                default:
                    if (this.encoder != null && this.encoder.canEncode(aChar))
                        buf.append(aChar);
                    else
                        buf.append("\\u").append(StringUtils.padLeft(Integer.toString(aChar, 16), '0', 4));
                    break;
            }
        }

        buf.append('\'');
        return buf.toString();
    }
    
	private void writeIndent()
	{
		int  size = this.indentLevel;
		char[] buf;

		// The buffer is rebuilt only when the level grows past its length. It holds at least 64
		// tabs, so most indents reuse the first allocation.
		if ((buf = this.indentBuffer) == null || buf.length < size)
		{
			this.indentBuffer = buf = new char[ArrayUtil.max(size, 64)];
			Arrays.fill(buf, '\t');
		}

		this.write(buf, 0, size);
	}

	void increaseIndent()
	{
		this.indentLevel++;
	}

	void decreaseIndent()
	{
		this.indentLevel--;
	}

    @Override
    public void println(String lineStr)
    {
   		// Indentation is written only for a positive level, so an unbalanced decreaseIndent does
   		// not reach writeIndent.
   		if (this.indentLevel > 0)
   			this.writeIndent();

    	int offset = 0;

    	int slashRPos;
    	// Each '\n' in the text ends one println call. The indent is written once, before the
    	// first piece, and the last piece is always printed, even when it is empty.
    	while ((slashRPos = lineStr.indexOf('\n', offset)) >= 0)
    	{
    		super.println(lineStr.substring(offset, slashRPos));
    		offset = slashRPos + 1;
    	}

    	super.println(lineStr.substring(offset));
    }

    @Override
    public void println(Object value)
    {
   		if (this.indentLevel > 0)
   			this.writeIndent();

    	// Mirrors println(String) for StringBuffer and other objects, splitting their toString()
    	// text the same way. A null value throws NullPointerException.
    	String lineStr = value.toString();
    	int offset = 0;

    	int slashRPos;
    	while ((slashRPos = lineStr.indexOf('\n', offset)) >= 0)
    	{
    		super.println(lineStr.substring(offset, slashRPos));
    		offset = slashRPos + 1;
    	}

    	super.println(lineStr.substring(offset));
    }

}
