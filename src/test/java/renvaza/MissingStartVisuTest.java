package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

/**
 * A start visualisation the PLC does not have: the client says so in a frame on the screen.
 */
public class MissingStartVisuTest {

    @Test
    public void theFrameAndItsTextAreOnTheScreen() throws Exception {
        PlcClient s = new PlcClient("STARTVISU = nosuch_visu\n");
        PlcClient.waitFor(() -> Color.lightGray.equals(s.pixel(50, 200)), 5000);
        // the text lines, at y 290 and 320
        int nText = 0;
        for (int x = 55; x < 300; x++) {
            if (!Color.white.equals(s.pixel(x, 285)) || !Color.white.equals(s.pixel(x, 315))) {
                nText++;
            }
        }
        assertTrue(nText > 20);
        assertEquals(Color.white, s.pixel(30, 200));
    }
}
