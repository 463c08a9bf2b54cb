/*
 * Checks VarLocation.checkTextInput on numbers, texts, bools and times. Each call passes the typed
 * text, min and max as strings, an optional StringBuffer for the reason of a rejection, and false.
 * The boolean result says whether the value may be written.
 */
package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The check that the text field, the numpad and the keypad make before they write a value
 * (VarLocation.checkTextInput, without the ini's time formats).
 */
public class TextInputCheckTest {

    @Test
    public void numbersMustLieWithinMinMaxAndTheirTypeRange() {
        VarLocation nInt = new VarLocation(1, "0", "plc_prg.n", false);
        // One buffer is shared by the number checks. A passing check leaves it empty, so after the
        // rejection it holds only that reason.
        StringBuffer sb = new StringBuffer();
        assertTrue(nInt.checkTextInput("100", "0", "100", sb, false));
        assertFalse(nInt.checkTextInput("101", "0", "100", sb, false));
        // The reason shows the text parsed as a double, so 101 appears as 101.0.
        assertEquals("101.0 > Max", sb.toString());
        // Clears the first reason so that the next assertion compares only the new one.
        sb.setLength(0);
        assertFalse(nInt.checkTextInput("-1", "0", "100", sb, false));
        assertEquals("-1.0 < Min", sb.toString());
        // With empty min and max only the variable's own type range limits the value, and a null
        // buffer is allowed when no reason is wanted.
        assertTrue("no min/max: any INT", nInt.checkTextInput("-5", "", "", null, false));
        assertFalse("beyond INT", nInt.checkTextInput("40000", "", "", null, false));
        assertFalse(nInt.checkTextInput("12a", "", "", null, false));
        assertTrue(new VarLocation(6, "0", "plc_prg.r", false).checkTextInput("2.5", "0", "10", null, false));
    }

    @Test
    public void textsAreCheckedByLengthAndBoolsAndTimesByTheirForm() {
        VarLocation stName = new VarLocation(8, "", "plc_prg.s", false);
        StringBuffer sb = new StringBuffer();
        assertTrue(stName.checkTextInput("pump", "1", "8", sb, false));
        // For a text, min and max bound its length: "ninechars" has 9 characters, and 9 > 8.
        assertFalse(stName.checkTextInput("ninechars", "1", "8", sb, false));
        assertEquals("9 > Max", sb.toString());
        // An empty text has length 0, below the min of 1, so it is rejected as well.
        assertFalse(stName.checkTextInput("", "1", "8", null, false));

        VarLocation bEnable = new VarLocation(0, "0", "plc_prg.b", false);
        assertTrue(bEnable.checkTextInput("TRUE", "", "", null, false));
        assertTrue(bEnable.checkTextInput("false", "", "", null, false));
        // TRUE and false are accepted in either case, but a digit is not a bool.
        assertFalse(bEnable.checkTextInput("1", "", "", null, false));

        VarLocation tCycle = new VarLocation(7, "0", "plc_prg.t", false);
        assertTrue(tCycle.checkTextInput("T#1s500ms", "", "", null, false));
        // A time must be written in T# form, so a bare number of milliseconds fails.
        assertFalse(tCycle.checkTextInput("1500", "", "", null, false));
    }
}
