package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.util.Action;


/**
 * Recipes and watch lists on visu_recipe: the buttons run INTERN DEFINERECEIPT, READRECEIPT,
 * WRITERECEIPT, SAVEWATCH and LOADWATCH on the ini file's receipt recipe1.
 */
public class RecipeTest {
    private static PlcClient s;
    private static File wtc;

    @BeforeClass
    public static void start() throws Exception {
        s = new PlcClient("");
        wtc = new File(s.folder, "recipe1.wtc");
        s.zoom(360, 235, "visu_recipe");
    }

    @Before
    public void defineRecipe() throws Exception {
        // Restoring the file undoes earlier saves; loaded, it gives counter 25, lamp 1,
        // temperature 19.75, cycle 2000 and batch B-17.
        Files.copy(new File("stubs/plc/recipe1.wtc").toPath(), wtc.toPath(), StandardCopyOption.REPLACE_EXISTING);
        s.click(340, 35);
    }

    private static String file() throws Exception {
        // Read as ISO-8859-1, the same charset the tests use to write watch files.
        return new String(Files.readAllBytes(wtc.toPath()), "ISO-8859-1");
    }

    private static void assertPlcHolds(String stCounter, String stLamp, String stTemp, String stCycle, String stBatch) {
        assertEquals(stCounter, s.plcValue("plc_prg.ncounter"));
        assertEquals(stLamp, s.plcValue("plc_prg.blamp"));
        assertEquals(stTemp, s.plcValue("plc_prg.rtemp"));
        assertEquals(stCycle, s.plcValue("plc_prg.tcycle"));
        assertEquals(stBatch, s.plcValue("plc_prg.sbatch"));
    }

    @Test
    public void writeReceiptWritesTheReceiptValuesBackToThePlc() {
        s.plc.command("set plc_prg.ncounter 33");
        s.plc.command("set plc_prg.sbatch B-33");
        // Read captures counter 33 and batch B-33. After the PLC is changed to 0 and B-00, write
        // puts the captured values back.
        s.click(340, 75);
        s.plc.command("set plc_prg.ncounter 0");
        s.plc.command("set plc_prg.sbatch B-00");
        s.click(340, 115);
        assertEquals("33", s.plcValue("plc_prg.ncounter"));
        assertEquals("B-33", s.plcValue("plc_prg.sbatch"));
    }

    @Test
    public void readReceiptThenSaveWatchStoresThePlcValuesInTheFile() throws Exception {
        s.plc.command("set plc_prg.ncounter 77");
        s.plc.command("set plc_prg.tcycle 2500");
        s.plc.command("set plc_prg.sbatch B-99");
        s.click(340, 75);
        // Save writes one var:=value; line per variable: tcycle 2500 ms appears as T#2s500ms, and
        // the string is quoted as 'B-99'.
        s.click(340, 235);
        String st = file();
        assertTrue(st, st.contains("plc_prg.ncounter:=77;\n"));
        assertTrue(st, st.contains("plc_prg.tcycle:=T#2s500ms;\n"));
        assertTrue(st, st.contains("plc_prg.sbatch:='B-99';\n"));
    }

    @Test
    public void loadWatchWritesTheFileValuesToThePlc() {
        s.click(340, 275);
        // Loading writes the values of the restored file.
        assertPlcHolds("25", "1", "19.75", "2000", "B-17");
    }

    @Test
    public void aLineOfAnUnknownVariableLoadsNothing() throws Exception {
        Files.write(new File(s.folder, "bad.wtc").toPath(),
                "plc_prg.ncounter:=5;\r\nplc_prg.nother:=6;\n".getBytes("ISO-8859-1"));
        s.plc.command("set plc_prg.ncounter 3");
        RenvaZa.getOnlineLayer().uploadReceipt("bad.wtc");
        assertEquals("3", s.plcValue("plc_prg.ncounter"));
    }

    @Test
    public void saveWatchDialogOverwritesAnExistingFileOnlyAfterYes() throws Exception {
        s.plc.command("set plc_prg.ncounter 55");
        s.click(340, 75);
        s.click(340, 155);
        Dialogs.field(Dialogs.top(s.client), 0).setText("recipe1.wtc");
        // OK on an existing name asks first: the file still holds 25 until Yes writes 55.
        Dialogs.press(Dialogs.top(s.client), "OK");
        assertTrue(file().contains("plc_prg.ncounter:=25;"));
        Dialogs.press(Dialogs.top(s.client), "Yes");
        assertTrue(file().contains("plc_prg.ncounter:=55;"));
        // After Yes no dialog remains on the client.
        assertEquals(0, s.client.getComponentCount());
    }

    @Test
    public void loadWatchDialogListsTheWatchFilesAndLoadsTheChosenOne() {
        s.click(340, 195);
        java.awt.List list = null;
        for (Component c : Dialogs.top(s.client).getComponents()) {
            if (c instanceof java.awt.List) {
                list = (java.awt.List) c;
            }
        }
        assertTrue(Arrays.asList(list.getItems()).contains("recipe1.wtc"));
        // A name typed without the .wtc extension still loads recipe1.wtc.
        Dialogs.field(Dialogs.top(s.client), 0).setText("recipe1");
        Dialogs.press(Dialogs.top(s.client), "OK");
        assertPlcHolds("25", "1", "19.75", "2000", "B-17");
    }

    @Test
    public void loadWatchFindsAFileNamedWithCapitals() throws Exception {
        Files.write(new File(s.folder, "Recipe1.wtc").toPath(), "plc_prg.ncounter:=44;\n".getBytes("ISO-8859-1"));
        // The load runs on the event thread with a capitalised name, and the file written just
        // before is found and loaded.
        PlcClient.onAwt(() -> Action.doAction(s.client, Action.KIT_EXEC, null, null, "INTERN LOADWATCH Recipe1.wtc", null,
                false));
        assertEquals("44", s.plcValue("plc_prg.ncounter"));
    }
}
