/*
 * Carries a FlexQuery error with the expression text, its Span, a nesting depth and the failing
 * query, each set by whichever constructor fits the call site. Wrapping another FlexQueryException
 * rebuilds the message list from the nested one, appends the new message and takes over its depth.
 * The optional label prefixes getMessage and closes appendMessages, while appendIndentedMessages
 * adds the trimmed expression under a dashed rule.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.util.Span;
import com.syrenix.engine.StringUtil;

/**
 * Exception associated with {@link FlexQuery} parsing or evaluation. <p>
 *
 * The optional field <b>label</b>, when set, is shown before the message.
 */
public class FlexQueryException extends SyrenixException
{
        public static final int KIND_SYNTAX     = 1;
        public static final int KIND_EVALUATION = 2;
        public static final int KIND_TYPE       = 3;

        /**
         * An optional label to identify this exception.
         */
        public String label     = null;

        /**
         * The text of the expression being processed.
         */
        public String expression   = null;

        /**
         * Span information related to the expression.
         */
        public Span info        = null;

        /**
         *  Depth value, taken over from a nested FlexQueryException.
         */
        public int depth       = 0;

        /**
         *  A function in which the error occured or null.
         */
        public FlexQuery source = null;

        public FlexQueryException( String message )
        {
                super( message );
        }

        public FlexQueryException( String message, Span info )
        {
                super( message );
                this.info = info;
        }

        public FlexQueryException( String message, String expression, Span info )
        {
                super( message );
                this.expression = expression;
                this.info = info;
        }

        public FlexQueryException( String message, String expression, Span info, int depth )
        {
                super( message );
                this.expression = expression;
                this.info = info;
                this.depth = depth;
        }

        public FlexQueryException( String message, String expression, Span info, Throwable thr )
        {
                super( message, thr );
                this.expression = expression;
                this.info = info;
        }

        /**
         * If the cause is a FlexQueryException, its messages replace whatever the superclass
         * constructor put in the list, and this message goes last: cause messages [a, b] with "c"
         * give [a, b, c]. Any other cause leaves the list as the superclass set it.
         */
        public FlexQueryException( String message, SyrenixException cause )
        {
                super( message, cause );
                if( cause instanceof FlexQueryException )
                {
                        FlexQueryException fe = (FlexQueryException) cause;
                        messages.clear();
                        messages.addAll( fe.messages );
                        messages.add( message );
                        this.depth = fe.depth;
                }
        }

        public FlexQueryException( String message, String expression,
                                   Span info, SyrenixException cause )
        {
                // Chaining first lets message merging and depth copying happen before expression
                // and info are set.
                this( message, cause );
                this.expression = expression;
                this.info = info;
        }

        public FlexQueryException( SyrenixException cause, FlexQuery source, String expression )
        {
                // Records the failing query and the expression next to the cause; info and depth
                // keep their defaults.
                super( cause );
                this.source   = source;
                this.expression  = expression;
        }

        public FlexQueryException( SyrenixException cause, Span info )
        {
                super( cause );
                this.info = info;
        }

        public String getHeader()
        {
                return "FlexQuery Exception:";
        }

        /**
         * @see java.lang.Throwable#getMessage
         */
        public String getMessage()
        {
                // With label "parse" and superclass message "bad token" this returns "parse:\nbad
                // token"; with no label, only the superclass message.
                return( label != null )? label + ":\n" + super.getMessage( ) : super.getMessage();
        }

        public void appendMessages( StringBuffer s )
        {
                super.appendMessages( s );

                // The label goes after the inherited messages, on its own line.
                if( label != null )
                    s.append( '\n' ).append( label );
        }

        public void appendIndentedMessages( StringBuffer s, int indent )
        {
                super.appendIndentedMessages( s, indent );

                // The expression block is written only when StringUtil.hasText accepts the
                // expression.
                if( StringUtil.hasText( expression ))
                {
                        String sep = StringUtil.repeat( '-', indent );

                        // When nothing was written before, a newline and the dashed rule (sized by
                        // indent) open the block.
                        if( s.length() == 0 )
                                s.append('\n').append( sep );

                        // The heading is the label when set, else the fixed text, followed by a
                        // colon, the rule and the trimmed expression, each on a new line.
                        s.append('\n').append( label != null ? label : "When processing expression" );

                        s.append(':').append('\n').append( sep );
                        s.append('\n').append( expression.trim() );

                }
        }
}
