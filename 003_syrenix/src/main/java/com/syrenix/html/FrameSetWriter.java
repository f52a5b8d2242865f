/*
 * Writes an HTML FRAMESET for the leaf children of a query node. It splits 100 percent of the
 * width or height among them in proportion to each child's level value, and writes the tag at the
 * current indentation. Each child is then written one level deeper, and the tag is closed at the
 * same indentation. A single leaf child below the top level is written directly, with no frameset
 * around it.
 */
package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.QueryNode;
import com.syrenix.generator.TemplateNode;

import java.util.Enumeration;
import java.util.Vector;

public final class FrameSetWriter extends QueryNode
{
    public FrameSetWriter( HtmlPageGenerator generator )
    {
        super( generator );
    }

    @Override
    public void applyLevel( GeneratorContext context, int level )
    {
        // The first pass collects only leaves and sums their levels, so non-leaf children get
        // neither a size nor any output.
        Vector children = new Vector();
        int total = 0;

        TemplateNode child;
        for ( Enumeration en = getChildElements(); en.hasMoreElements(); )
        {
            child = ( TemplateNode ) en.nextElement();
            if ( child.isLeaf() ) // include only leaf elements
            {
                children.add( child );
                total += child.getLevel();
            }
        }

        // At level 0 even a single child gets a frameset, and its size comes out as 100%.
        if ( children.size() == 1 && level > 0 )
        {
            child = ( TemplateNode ) children.firstElement();
            child.applyLevel( context, level );
        }
        else
        {

            StringBuffer sb = new StringBuffer();

            // The same tab prefix indents both the opening and the closing tag.
            String prefix = StringUtils.repeat( "\t", level );

            sb.append( prefix ).append( "<FRAMESET " );
            // A layoutType of 0 picks columns; any other value picks rows.
            sb.append( ( layoutType == 0 ? "COLS" : "ROWS" ) ).append( "=\"" );

            boolean first = true;
            // ix holds the percent not yet given out, so the last child takes the remainder and
            // the sizes add up to 100. Example: levels 1, 1, 1 give (100+1)/3 = 33, then 33, then
            // 34.
            int ix = 100;

            int sz;
            for ( Enumeration en = children.elements(); en.hasMoreElements(); )
            {
                child = ( TemplateNode ) en.nextElement();
                if ( !first )
                {
                    sb.append( ',' );
                }
                first = false;
                sz = 0;
                // Skipped when total is 0, which avoids a division by zero and writes every size
                // as 0%.
                if ( total > 0 )
                {
                    if ( en.hasMoreElements() )
                    {
                        sz = ( child.getLevel() * 100 + total / 2 ) / total;
                        ix -= sz;
                    }
                    else
                    {
                        // Clamped at 0 for the case where rounding up the earlier shares has
                        // already used more than 100.
                        sz = ( ix > 0 ? ix : 0 );
                    }
                }

                sb.append( String.valueOf( sz ) ).append( '%' );
            }

            sb.append( "\">" );

            context.writeRaw( sb.toString() );

            for ( Enumeration en = children.elements(); en.hasMoreElements(); )
            {
                child = ( TemplateNode ) en.nextElement();
                child.applyLevel( context, level + 1 );
            }

            context.writeRaw( new StringBuffer().append( prefix ).append( "</FRAMESET>" )
                .toString() );
        }
    }
}
