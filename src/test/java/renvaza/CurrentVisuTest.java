/*
 * Starts the client with USECURRENTVISU on and CurrentVisu preset to visu_recipe, then renames it
 * on the PLC.
 */
package renvaza;

import org.junit.Test;

/**
 * USECURRENTVISU: the client shows the visualisation the PLC's CurrentVisu names.
 */
public class CurrentVisuTest {

    @Test
    public void theClientFollowsThePlcsCurrentVisu() throws Exception {
        PlcClient s = new PlcClient("USECURRENTVISU = TRUE\n", "set CurrentVisu visu_recipe");
        PlcClient.waitFor(() -> "visu_recipe".equals(s.client.getVisualList().getName()), 5000);
        // A change made while running, not only the start value, must move the client within five
        // seconds.
        s.plc.command("set CurrentVisu visu_plc");
        PlcClient.waitFor(() -> "visu_plc".equals(s.client.getVisualList().getName()), 5000);
    }
}
