package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class Base64Test {

    @Test
    public void encodesOnOneLineWithPadding() {
        // LoginConfigPanel passes 8 and puts the result between '|' separators
        assertEquals("TWFu", Base64.encodeBytes("Man".getBytes(), 8));
        assertEquals("TWE=", Base64.encodeBytes("Ma".getBytes(), 8));
        String st = Base64.encodeBytes(new byte[100], 8);
        assertEquals(136, st.length());
        assertFalse(st.contains("\n") || st.contains("\r"));
    }
}
