package renvaza;

import org.junit.Test;

import stubs.PlcWebServer;

/**
 * A PLC that cannot be reached: the communication error wins over a shown stop page and goes
 * when the PLC answers again.
 */
public class CommunicationLossTest {

    @Test
    public void aLostConnectionWinsOverTheStopPageAndGoesWithIt() throws Exception {
        PlcClient s = new PlcClient("");
        s.plc.command("state 1");
        PlcClient.waitFor(() -> PlcStateTest.errorShown(s.client).contains("PLC stopped"), 5000);
        int nPort = s.plc.getPort();
        s.plc.stop();
        PlcClient.waitFor(() -> PlcStateTest.errorShown(s.client).contains("No connection to the PLC"), 5000);
        PlcWebServer plc = new PlcWebServer(nPort, s.folder);
        plc.start();
        PlcClient.waitFor(() -> PlcStateTest.errorShown(s.client).isEmpty(), 5000);
    }
}
