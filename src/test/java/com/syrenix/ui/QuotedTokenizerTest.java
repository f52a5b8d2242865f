package com.syrenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuotedTokenizerTest {

    @Test
    public void quotedStringsAndDoubledQuotes() {
        QuotedTokenizer t = new QuotedTokenizer("a'it''s'b''");
        assertEquals('a', t.nextToken());
        assertEquals(QuotedTokenizer.TT_QUOTED, t.nextToken());
        assertEquals("it's", t.sval);
        assertEquals('b', t.nextToken());
        assertEquals('\'', t.nextToken());
        assertEquals(QuotedTokenizer.TT_EOF, t.nextToken());
    }

    @Test
    public void tokenOutsideQuotesOnly() {
        assertFalse(QuotedTokenizer.containsOutsideQuotes("'a,b'c", ','));
        assertTrue(QuotedTokenizer.containsOutsideQuotes("'a'b,c", ','));
    }
}
