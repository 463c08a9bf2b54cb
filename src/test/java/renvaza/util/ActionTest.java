package renvaza.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import renvaza.PlcClient;

/**
 * The actions of an element: an execute action runs its command as written, and the action list
 * keeps its bounds after a removal.
 */
public class ActionTest {

    @Test
    public void anExecuteActionRunsTheCommandWithItsLetterCase() throws Exception {
        File f = new File(Files.createTempDirectory("exec").toFile(), "Done");
        Action.doAction(null, Action.KIT_EXEC, null, null, "touch " + f, null, false);
        PlcClient.waitFor(f::exists, 3000);
    }

    @Test
    public void aRemovedActionIsNoLongerReachedByItsIndex() {
        Actionlist list = new Actionlist();
        list.addAction(new Action(Action.KIT_EXEC, new Vector(), null, "a", false));
        list.addAction(new Action(Action.KIT_EXEC, new Vector(), null, "b", false));
        list.removeAction(0);
        assertNull(list.getAction(1));
        assertFalse(list.removeAction(1));
    }
}
