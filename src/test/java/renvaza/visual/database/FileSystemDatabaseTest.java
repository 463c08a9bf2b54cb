package renvaza.visual.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Records kept in files: written, read back, and deleted after the configured days. */
public class FileSystemDatabaseTest {
    private static final long DAY = 24 * 3600 * 1000L;

    /** An alarm database in a new folder; a path with ':' is taken as it is. */
    private static FileSystemDatabase database(File dir) {
        FileSystemDatabase db = new FileSystemDatabase(Database.FSDB_ALARM);
        db.setAttribute("path", dir.getPath() + File.separator);
        db.setAttribute("file", "alarms");
        db.setAttribute("file-delete-days", "1");
        return db;
    }

    @Test
    public void recordsStayForTheirDaysAndOlderFilesAreDeleted() throws Exception {
        File dir = Files.createTempDirectory("db:").toFile();
        FileSystemDatabase db = database(dir);
        assertEquals(0, db.load(0, 10, false).size());

        long lNow = System.currentTimeMillis();
        db.store(lNow - 3 * DAY, (lNow - 3 * DAY) + ";old");
        db.timeNotify();
        assertFalse(new File(dir, "alarms0.alm").exists());

        // a record of ten minutes ago goes into a new file and stays
        db.store(lNow - 600000, (lNow - 600000) + ";new");
        db.timeNotify();
        assertEquals("[" + (lNow - 600000) + ";new]", db.load(0, 10, false).toString());
    }

    @Test
    public void aRecordThatCannotBeWrittenIsNotCounted() throws Exception {
        FileSystemDatabase db = database(new File(Files.createTempDirectory("db:").toFile(), "missing"));
        db.store(1000, "1000;lost");
        assertEquals(0, db.getNumOfContainedRecords());
    }
}
