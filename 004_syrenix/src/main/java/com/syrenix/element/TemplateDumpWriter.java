/*
 * Serializes a template as text lines of the form LABEL=value, tab-indented by nesting depth when
 * enabled, and passes each label and value to the owning DocTemplate's hashText or
 * hashSecondaryText. writeNode wraps a component between open and close tags picked by its kind.
 * The component then writes its own fields through the methods here, which may open nested blocks.
 * Fixed labels and flags go to hashText, while expressions, paths and other quoted free text
 * mostly go to hashSecondaryText. Every increaseIndent needs a matching decreaseIndent, and all
 * output passes through the overridden println.
 */
package com.syrenix.element;

import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationRule;
import com.syrenix.render.ElementGroup;
import com.syrenix.render.SortKey;
import com.syrenix.render.SortableComparator;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;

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

import static com.syrenix.ui.StringUtils.isNotBlank;

final class TemplateDumpWriter extends PrintWriter
{
    /**
     * Created lazily by writeIndent; it holds only tabs, and its first indentLevel characters are
     * written before each line.
     */
    private char[] indentBuffer = null;
    /**
     * Encoder for the same charset as the output stream; quote uses it to decide which characters
     * to escape.
     */
    private CharsetEncoder encoder;
    /**
     * When false, increaseIndent and decreaseIndent do nothing, so indentLevel stays 0 and no tabs
     * are ever written.
     */
    private boolean indented;
    private int indentLevel = 0;
    DocTemplate owner;

    TemplateDumpWriter(DocTemplate dt, OutputStream out, Charset tmplEncoding,
        boolean indented)
    {
        super(new OutputStreamWriter(out, tmplEncoding));
        this.owner = dt;
        // newEncoder gives this writer its own encoder, separate from the one inside the
        // OutputStreamWriter.
        this.encoder = tmplEncoding.newEncoder();
        this.indented = indented;
    }

    /**
     * Tags are looked up by getKind, so every kind code needs entries in both BLOCK_OPEN_TAGS and
     * BLOCK_CLOSE_TAGS. Indentation is restored before the close tag so that it lines up with the
     * open tag.
     */
    void writeNode(TemplateComponent elem)
    {
        writeLine(TemplateTags.BLOCK_OPEN_TAGS[elem.getKind()]);
        increaseIndent();
        elem.writeElement(this);
        decreaseIndent();
        writeLine(TemplateTags.BLOCK_CLOSE_TAGS[elem.getKind()]);
    }

    void writeLine(String s)
    {
        println(s);
        owner.hashText(s);
    }

    /**
     * Output is the same as writeQuoted; only the value goes to hashText instead of
     * hashSecondaryText.
     */
    void writeNameRef(String value, String fieldLabel)
    {
        println(fieldLabel + '=' + quote(value));
        owner.hashText(fieldLabel);
        owner.hashText(value);
    }

    void writeQuoted(String value, String fieldLabel)
    {
        println(fieldLabel + '=' + quote(value));
        owner.hashText(fieldLabel);
        owner.hashSecondaryText(value);
    }

    void writeFilePath(String path, String fieldLabel)
    {
        // The path is stored relative to the template's base directory, and on Windows "dir\a.xml"
        // becomes "dir/a.xml".
        String v = FileUtils.relativePath(owner.baseDir, path);

        // Path strings are always stored with '/' in templates
        v = v.replace(File.separatorChar, '/');
        println(fieldLabel + '=' + quote(v));

        owner.hashText(fieldLabel);
        owner.hashSecondaryText(v);
    }

    /**
     * Floats are written unquoted, in the form StringUtils.floatToString produces.
     */
    void writeFloat(float value, String fieldLabel)
    {
        String vs = StringUtils.floatToString( value );
        println(fieldLabel + '=' + vs);
        owner.hashText(fieldLabel);
        owner.hashText(vs);
    }

    /**
     * True is written as the bare label and false as LABEL=false. The label is hashed in both
     * cases; "false" only in the second.
     */
    void writeBoolean(boolean value, String fieldLabel)
    {
        owner.hashText(fieldLabel);
        if(value)
            println(fieldLabel);
        else
        {
            println(fieldLabel + '=' + "false");
            owner.hashText("false");
        }
    }

    /**
     * Writes the name at the code's index; for example, a scope of 5 is written as SCOPE_CODES[5].
     * A key outside the array throws ArrayIndexOutOfBoundsException.
     */
    void writeIndexedString(int key, String[] values, String fieldLabel)
    {
        println(fieldLabel + '=' + quote(values[key]));
        owner.hashText(fieldLabel);
        owner.hashText(values[key]);
    }

    /**
     * Produces LABEL={a;b;c} with the parts unquoted and each passed to hashText; an empty
     * enumeration gives LABEL={}.
     */
    void writeEnumerationRaw(Enumeration e, String fieldLabel)
    {
        owner.hashText(fieldLabel);

        int seen = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(fieldLabel).append("={");
        while(e.hasMoreElements())
        {
            if(seen > 0) sb.append(';');
            String part = e.nextElement().toString();
            owner.hashText(part);
            sb.append(part);

            seen++;
        }
        sb.append('}');

        println(sb);
    }

    /**
     * Same layout as writeEnumerationRaw, but each part is quoted and passed to hashSecondaryText.
     */
    void writeEnumerationQuoted(Enumeration e, String fieldLabel)
    {
        int seen = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(fieldLabel).append("={");
        owner.hashText(fieldLabel);
        while(e.hasMoreElements())
        {
            if(seen > 0) sb.append(';');
            String part = e.nextElement().toString();
            sb.append(quote(part));
            owner.hashSecondaryText(part);

            seen++;
        }
        sb.append('}');

        println(sb);
    }

    /**
     * Writes a block with one line per parameter: 'name'; alone, or 'name','expr'; when the
     * expression is not blank. The marker "EXPR" is hashed only when an expression is present.
     */
    void writePassedParams(Iterator iter)
    {
        owner.hashText("PASSED_PARAMS");
        
        println("PASSED_PARAMS" + "={");
        increaseIndent();
        
        StringBuffer sb = new StringBuffer();
        while(iter.hasNext())
        {
            ParamEntry pe = (ParamEntry)iter.next();
            String name = pe.getName();
            String expr = pe.getLabel();
            
            // The buffer is reused for every entry, so it is cleared before each line.
            sb.setLength(0);
            sb.append( quote(name) );
            owner.hashText(name);
            if(isNotBlank(expr))
            {
                sb.append(',').append( quote(expr) );
                owner.hashText("EXPR");
                owner.hashSecondaryText(expr);
            }
            sb.append(';');
            println(sb.toString());
        }
        
        decreaseIndent();
        println("}");
    }

    /**
     * Each host key becomes its quoted label followed by ,required and/or ,global for its two
     * flags, e.g. 'k',required,global;.
     */
    void writeHostKeys(NamedFlags[] hostKeys)
    {
        owner.hashText("HKEYS");
        
        println("HKEYS" + "={");
        increaseIndent();
        
        StringBuffer sb = new StringBuffer();
        for(NamedFlags hostKey : hostKeys)
        {
            sb.setLength(0);
            sb.append( quote(hostKey.label) );
            owner.hashText("HKEY");
            owner.hashSecondaryText(hostKey.label);
            if( hostKey.isFirst() )
            {
                sb.append(',').append( "required" );
                owner.hashText("required");
            }
            if( hostKey.isSecond() )
            {
                sb.append(',').append( "global" );
                owner.hashText("global");
            }
            sb.append(';');
            println(sb.toString());
        }
        
        decreaseIndent();
        println("}");
    }

    /**
     * Each rule becomes its describe(4) text, quoted, followed by ,disabled and ,recursive when
     * those flags hold; isTerminal is the flag written as recursive.
     */
    void writeRules(Enumeration _e)
    {
        owner.hashText("RULES");
        
        println("RULES" + "={");
        increaseIndent();
        while( _e.hasMoreElements() )
        {
            LocationRule rule = (LocationRule)_e.nextElement();
            StringBuffer line = new StringBuffer();
            String pstr = rule.describe(4);
            
            line.append( quote(pstr) );
            owner.hashText("RULE");
            owner.hashSecondaryText(pstr);
            if( rule.isDisabled() )
            {
                line.append(',').append("disabled");
                owner.hashText("disabled");
            }
            if( rule.isTerminal() )
            {
                line.append(',').append("recursive");
                owner.hashText("recursive");
            }
            line.append(';');
            println(line);
        }
        decreaseIndent();
        println("}");
    }
    
    /**
     * Builds {key,direction[,unique][,case_sensitive]} for one sort key. Only mode 0 (expr='...')
     * and mode 2 (lpath='...') add a key part. The direction name is taken from
     * SORT_DIRECTION_NAMES by the key's direction index.
     */
    private StringBuffer appendRuleBody(StringBuffer sb, ElementType ctx, SortKey sortKey, boolean isListItem)
    {
        sb.append('{');
        switch( sortKey.getMode() )
        {
        case 0:
            String expr = sortKey.getExpression();
            sb.append("expr").append('=');
            sb.append( quote(expr) );
            owner.hashText("expr");
            owner.hashSecondaryText(expr);
            break;
        case 2:
            // The key's element keys are described relative to ctx, the host element type.
            String elm = LocationPath.describeUnion(ctx, sortKey.getKeys());
            sb.append("lpath").append('=');
            sb.append( quote(elm) );
            owner.hashText("lpath");
            owner.hashSecondaryText(elm);
            break;
        }
        
        String dir = TemplateConstants.SORT_DIRECTION_NAMES[sortKey.getDirection()];
        sb.append(',').append(dir);
        owner.hashText(dir);

        // List items never get unique here; for a group, the flag is written once for the whole
        // list by writeValue.
        if(!isListItem && sortKey.isEnabled())
        {
            sb.append(',').append("unique");
            owner.hashText("unique");
        }
        if(sortKey.isCaseSensitive())
        {
            sb.append(',').append("case_sensitive");
            owner.hashText("case_sensitive");
        }
        
        sb.append('}');
        return sb;
    }

    /**
     * A single SortKey fits on one line as LABEL={...}. Any other comparator is treated as an
     * ElementGroup and written as a block: one {...}; line per item, then an optional bare unique
     * line.
     */
    void writeValue(ElementType host, SortableComparator sk, String label)
    {
        owner.hashText(label);
        if(sk instanceof SortKey)
        {
            SortKey value = (SortKey)sk;
            StringBuffer sb = new StringBuffer();
            sb.append(label).append('=');
            appendRuleBody(sb, host, value, false);
            println(sb);
        }
        else
        {
            println( label + "={" );
            increaseIndent();
            
            SortKey[] items = ((ElementGroup)sk).getItems();
            for(int i = 0; i < items.length; i++)
                println( appendRuleBody(new StringBuffer(), host, items[i], true).append(';') );
            
            // The unique flag is specified with value list itself...
            if( sk.isEnabled() )
            {
                println("unique");
                owner.hashText("unique");
            }
            decreaseIndent();
            println("}");
        }
    }

    void writeElements(ValueResolver scope, String label)
    {
        // Only editable values are kept; the list is presized to the scope's item count, which is
        // an upper bound once filtering is done.
        ObjectList list = new ObjectList( scope.getItemCount() );
        for( ValueElement valueElem : (Collection<ValueElement>) scope.getItems() )
        {
            if( valueElem.isEditable() )
                list.add(valueElem);
        }

        writeElementList(list, label);
    }

    void writeElementList(ObjectList list, String label)
    {
        // An empty list writes nothing, not even the label, and nothing is passed to hashText.
        if( list.isEmpty() )
            return;

        owner.hashText(label);

        // Sort the elements
        list.sortNatural();

        println(label + "={");
        increaseIndent();
        Object[] elems = list.getElements();
        int elemCount = list.size();
        // Each element writes its own lines through this writer, so they pick up the block's
        // indentation.
        for(int i = 0; i < elemCount; i++)
            ((ValueElement)elems[i]).writeOutput(this);
        decreaseIndent();
        println("}");
    }

    // ---------------------------------------------------

    String quote(String value)
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append('\'');
        for(int i = 0, N = value.length(); i < N; i++)
        {
            char c = value.charAt(i);
            switch(c)
            {
            case '\\':
                sb.append("\\\\");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\'':
                sb.append("\\'");
                break;
            default:
                if( encoder != null && encoder.canEncode(c) )
                    sb.append(c);
                else
                    sb.append("\\u").append( StringUtils.padLeft( Integer.toString(c, 16), '0', 4 ) );
                break;
            }
        }
        sb.append('\'');

        return sb.toString();
    }

    private void writeIndent()
    {
        int level = indentLevel;
        // The buffer is rebuilt when the level exceeds it: to 64 tabs, or to exactly level tabs
        // when deeper than that.
        if(indentBuffer == null || indentBuffer.length < level)
        {
            indentBuffer = new char[ArrayUtil.max(level, 64)];
            java.util.Arrays.fill(indentBuffer, '\t');
        }

        write(indentBuffer, 0, level);
    }
    
    void increaseIndent()
    {
        if(indented)
            indentLevel++;
    }
    
    void decreaseIndent()
    {
        if(indented)
            indentLevel--;
    }

    /**
     * Overrides PrintWriter.println(String) so that every write method gets indentation. Only the
     * first line is indented; text after each '\n' goes out as its own line without tabs, so
     * "a\nb" at level 2 prints "\t\ta" and then "b".
     */
    public void println(String s)
    {
        if( indentLevel > 0 )
        {
            // Output indentation before the first line
            writeIndent();
        }
        
        int i = 0, j;
        while( (j = s.indexOf('\n', i)) >= 0 )
        {
            super.println( s.substring(i, j) );
            i = j + 1;
        }
        
        super.println( s.substring(i) );
    }
    
    /**
     * StringBuffer arguments land here rather than in println(String) and are split the same way;
     * a null argument throws NullPointerException from toString.
     */
    public void println(Object arg)
    {
        if( indentLevel > 0 )
        {
            // Output indentation before the first line
            writeIndent();
        }
        
        String s = arg.toString();
        int i = 0, j;
        while( (j = s.indexOf('\n', i)) >= 0 )
        {
            super.println( s.substring(i, j) );
            i = j + 1;
        }
        
        super.println( s.substring(i) );
    }
}
