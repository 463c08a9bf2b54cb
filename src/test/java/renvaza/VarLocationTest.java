package renvaza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A variable's value as the screen shows it and as expressions compute with it.
 */
public class VarLocationTest {

    @Test
    public void anLrealKeepsItsDoublePrecision() {
        VarLocation lrVal = new VarLocation(22, "0", "plc_prg.lrval", false);
        lrVal.setValue("3.14159265358979");
        assertEquals("3.14159265358979", lrVal.getValueAsObject().toString());
        assertEquals(3.14159265358979, lrVal.getValueAsNumberObject().doubleValue(), 0.0);
    }
}
