package com.syrenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that sorting, the FlexQuery min/max/compare functions, rounding of sizes and the
 * reading of boolean settings rest on.
 */
public class ArrayUtilTest {

    @Test
    public void compareOrdersNumbersTextAndNull() {
        // numbers of different classes by value
        assertTrue(ArrayUtil.compare(Integer.valueOf(2), Double.valueOf(10.5), false) < 0);
        assertEquals(0, ArrayUtil.compare(Integer.valueOf(3), Double.valueOf(3.0), true));
        // text: case counts only when asked for
        assertEquals(0, ArrayUtil.compare("abc", "ABC", false));
        assertTrue(ArrayUtil.compare("abc", "ABC", true) > 0);
        // null is smaller than any value
        assertTrue(ArrayUtil.compare(null, "a", false) < 0);
        assertTrue(ArrayUtil.compare("a", null, false) > 0);
        assertEquals(0, ArrayUtil.compare(null, null, false));
    }

    @Test
    public void parseBooleanFallsBackToTheDefault() {
        assertTrue(ArrayUtil.parseBoolean("true", false));
        assertTrue(ArrayUtil.parseBoolean(" Yes ", false));
        assertFalse(ArrayUtil.parseBoolean("false", true));
        assertFalse(ArrayUtil.parseBoolean("0", true));
        assertTrue(ArrayUtil.parseBoolean(null, true));
        assertTrue(ArrayUtil.parseBoolean("quiet", true));
        assertFalse(ArrayUtil.parseBoolean("quiet", false));
    }

    @Test
    public void roundToKeepsTheGivenDigits() {
        assertEquals(12.3, ArrayUtil.roundTo(12.345, 1), 1e-9);
        assertEquals(2.5f, ArrayUtil.roundTo(2.54f, 1), 1e-6f);
        assertEquals(3, ArrayUtil.round(2.5f));
    }

    @Test
    public void truncateKeepsTheArrayType() {
        String[] s = ArrayUtil.truncate(new String[] {"a", "b", "c"}, 2);
        assertEquals(2, s.length);
        assertEquals("b", s[1]);
        assertEquals(-1, ArrayUtil.indexOf(new int[] {1, 2}, 3));
        assertEquals(1, ArrayUtil.indexOf(new String[] {"a", "b"}, "b"));
    }

    @Test
    public void theLicenceCheckRefuses() {
        assertFalse(ArrayUtil.checkLicense(true));
        assertFalse(ArrayUtil.checkLicense(false));
    }
}
