/*
 * Appends text records, one per line, to a series of files and tracks them in an in-memory list
 * holding each file's name, record count and first and last store date. store asks
 * getNumOfPossibleRecords whether the current file may take a record; a zero answer starts a new
 * list entry named by getNextFileName. A change is requested through a pending flag: timeNotify
 * sets it once enough time has passed, invalidate sets it from a boolean expression, and
 * FCT_MAXRECORDS limits records per file by that expression's numeric value. load reads forward
 * from the entry that covers a start date, and deleteOldFiles removes entries from the front. The
 * list starts empty, so only files written by this instance are listed.
 */
package renvaza.visual.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import renvaza.expression.ExpressionType;

public class FileSystemDatabase extends Database
{
	/**
	 * timeNotify acts only on FCT_HR, FCT_DAY, FCT_WEEK and FCT_MONTH, and getNumOfPossibleRecords
	 * acts only on FCT_MAXRECORDS; under the other types a change comes only from invalidate.
	 */
	public static final int FCT_NEVER = 0;				// Änderungsarten des Dateinamens
	public static final int FCT_HR = 1;
	public static final int FCT_DAY = 2;
	public static final int FCT_WEEK = 3;
	public static final int FCT_MONTH = 4;
	public static final int FCT_VAR = 5;
	public static final int FCT_MAXRECORDS = 6;

	/**
	 * Used as a prefix when "path" is empty or contains no ':'.
	 */
	public static final String DATABASE_DEFAULT_PATH = "c:\\";

	private int m_nExtensionType = Database.FSDB_ALARM;

	/**
	 * Entries are kept in creation order: index 0 is the oldest and is checked first by
	 * deleteOldFiles, and store writes to the last one.
	 */
	private Vector m_vFileList;
	/**
	 * Number appended to the next file name; it starts at 0 and every getNextFileName call
	 * increases it.
	 */
	private int m_nFileIndex;
	/**
	 * Pending-change flag set by timeNotify and invalidate and cleared by getNumOfPossibleRecords.
	 */
	private boolean m_bCreateNewFile;
	/**
	 * Stays 0 until the first timeNotify; time-based changes are measured from it, and it is reset
	 * when a pending change is used up.
	 */
	private long m_dwLastFileChangeTime;
	/**
	 * Stays null until getNextFileName first runs, and while it is null getNumOfPossibleRecords
	 * returns 0, which makes the first store open a file.
	 */
	private String m_stCurrentFileName;

	private int m_nID = 0;								// Datenbank-ID
	private String m_stName = null;							// Datenbankname
	private String m_stFileName = null;						// Dateiname
	private String m_stFilePath = null;						// Pfad
	private int m_nFileChangeType = FCT_NEVER;						// Änderungstyp
	private int m_nFileDeleteDays = 0;						// Tage nach denen gelöscht wird

	/**
	 * Set by setCurrentExpression. invalidate reads it as a boolean, and the FCT_MAXRECORDS branch
	 * reads it as a number.
	 */
	private ExpressionType m_vVar = null;					// FCT_VAR
	private long m_dwLastStoreDate = 0;					// Zeit der letzten Speicherung

	/**
	 * One per written file. The start date comes from the store that created the entry, and the
	 * count and end date advance only after a successful write.
	 */
	class FileListElement
	{
		String m_stFileName;
		int m_nCount;
		long m_dwStartDate;
		long m_dwEndDate;

		public FileListElement (String stFileName, int nCount, long dwStartDate, long dwEndDate)
		{
			m_stFileName = stFileName;
			m_nCount = nCount;
			m_dwStartDate = dwStartDate;
			m_dwEndDate = dwEndDate;
		}
	}

	public FileSystemDatabase (int nExtensionType)
	{
		m_nExtensionType = nExtensionType;
		m_vFileList = new Vector();
		m_nFileIndex = 0;
		m_bCreateNewFile = false;
	}

	/**
	 * Numeric attributes are parsed with Integer, so non-numeric text throws
	 * NumberFormatException. Unknown names are ignored. "name" fills this class's own field, not
	 * the one returned by getName. "path" must be set, even to an empty string, before the first
	 * store, because getNextFileName reads its length.
	 */
	public void setAttribute (String stName, String stValue)
	{
		if (stName.equals("database-id"))
			m_nID = (new Integer(stValue)).intValue();
		else if (stName.equals("name"))
			m_stName = stValue;
		else if (stName.equals("file"))
			m_stFileName = stValue;
		else if (stName.equals("path"))
			m_stFilePath = stValue;
		else if (stName.equals("file-change-type"))
			m_nFileChangeType = (new Integer(stValue)).intValue();
		else if (stName.equals("file-delete-days"))
			m_nFileDeleteDays = (new Integer(stValue)).intValue();
	}

	/**
	 * Only the key "expr-file-change" is used, compared without case, and only the first element
	 * of the vector is taken.
	 */
	public void setCurrentExpression (String stExpr, Vector vExpr)
	{
		if (stExpr.equalsIgnoreCase("expr-file-change"))
		{
			m_vVar = (ExpressionType) vExpr.elementAt(0);
		}
	}

	public void store (long dwStartDate, String stStoreString)
	{
		// Returns 0 when no file has been named yet or a change is pending. So the first store,
		// every file change and a store after deleteOldFiles emptied the list append a new entry
		// under the next file name.
		int nRecords = getNumOfPossibleRecords(1);

		// Under FCT_MAXRECORDS a full file also gives 0: with a maximum of 1000 and 1000 records
		// stored, the next store opens a new file.
		if (nRecords == 0 || m_vFileList.isEmpty())
		{
			// neuer Eintrag in FileList
			FileListElement fle =
				new FileListElement(
					getNextFileName(),
					0,
					dwStartDate,
					dwStartDate);
			m_vFileList.addElement(fle);
		}

		try
		{
			// The entry is updated after the write, so an I/O failure leaves count and end date
			// as they were.
			FileListElement fle =
				(FileListElement) m_vFileList.elementAt(m_vFileList.size() - 1);

			// The string is written as given, with no date added, so load can only parse it if it
			// already begins with a numeric date and ';'.
			String stNewEntry = stStoreString + "\n";

			// Eintrag in Datei
			FileWriter fw = new FileWriter(fle.m_stFileName, true);
			fw.write(stNewEntry);
			fw.flush();
			fw.close();

			// Zahl der Einträge erhöhen
			fle.m_nCount++;
			fle.m_dwEndDate = dwStartDate;

			m_dwLastStoreDate = dwStartDate;
			
		}
		catch (Exception ex)
		{
			// The failure is only logged. An entry created just above stays in the list with a
			// count of 0.
			System.out.println("Record not stored: " + ex);
		}
	}

	/**
	 * Returns lines whose leading date is later than dwStartDate. It starts at the newest entry
	 * whose start-to-end range contains that date, or at the oldest entry if none does or the date
	 * is 0, and continues into later files. With the extension it collects nCount+2 such lines
	 * plus the line just before the first match. For example, nCount 5 gives up to 8 lines.
	 */
	public Vector load (long dwStartDate, int nCount, boolean bWithExtension)
	{
		Vector vReturn = new Vector();
		FileListElement fle = null;

		int iPos = 0;
		if (dwStartDate != 0)
		{
			for (int i = m_vFileList.size() - 1; i >= 0; i--)
			{
				fle = (FileListElement) m_vFileList.elementAt(i);
				if ((fle.m_dwStartDate <= dwStartDate) && (fle.m_dwEndDate >= dwStartDate))
				{
					iPos = i;
					break;
				}
			}
		}

		// An empty list gives an empty result.
		fle = m_vFileList.isEmpty() ? null : (FileListElement) m_vFileList.elementAt(iPos);

		if (fle == null)
		{
			return vReturn;
		}

		int nRecordsToLoad;

		if (bWithExtension)
		{
			nRecordsToLoad = nCount + 2;
		}
		else
		{
			nRecordsToLoad = nCount;
		}

		while (nRecordsToLoad > 0) // Solange bis alle Datensätze gefunden oder alle Files durchsucht wurden
		{
			try
			{
				FileReader is = new FileReader(fle.m_stFileName);

				// Lese Datei
				BufferedReader br = new BufferedReader(is);

				String stInput = "";
				String stLastInput = "";
				while ((stInput = br.readLine()) != null && nRecordsToLoad > 0)
				{
					// The date is the text before the first ';'. A line without ';', or with a
					// non-numeric date, throws and ends load through the catch below.
					String stDate = stInput.substring(0, stInput.indexOf(';'));
					long dwDate = new Long(stDate).longValue();

					if (dwDate > dwStartDate)
					{
						// erweiterte Ansicht?
						if (bWithExtension)
						{
							// 1 vorherigen Datensatz zusätzlich einfügen
							vReturn.addElement(stLastInput);
							// bWithExtension is a parameter, so it stays false for later files as
							// well. At most one preceding line is added per call, and it is ""
							// when the first line of a file already matches.
							bWithExtension = false; // für diese Datei nichts mehr machen
						}
						vReturn.addElement(stInput);
						nRecordsToLoad--;
					}
					stLastInput = stInput;
				}
				br.close();
			}
			catch (Exception ex)
			{
				// A missing file or an unreadable line returns whatever has been gathered so far.
				return vReturn;
			}

			if (nRecordsToLoad <= 0)
			{
				break;
			}

			// nächstes file
			iPos++; // index erhöhen
			// Running out of entries stops the scan even when fewer lines than requested were
			// found.
			if (iPos > m_vFileList.size() - 1)
			{
				break;
			}
			fle = (FileListElement) m_vFileList.elementAt(iPos);
			if (fle == null)
			{
				break;
			}

		}

		return vReturn;
	}

	public void deleteOldFiles (long timeNow)
	{
		if (m_nFileDeleteDays == 0)
		{
			return; // never delete
		}

		// For example, 7 days gives a cutoff 604,800,000 ms before timeNow. Entries are removed
		// only from the front, and the scan stops at the first entry whose last store is recent
		// enough.
		long delTime = timeNow - m_nFileDeleteDays * 24 * 3600 * 1000L; // Millisekunden
		// ältestes anfassen
		FileListElement fle = m_vFileList.isEmpty() ? null : (FileListElement) m_vFileList.elementAt(0);

		while (fle != null && fle.m_dwEndDate < delTime)
		{
			// The result of delete is ignored, so the entry is dropped even if the file remains.
			new File(fle.m_stFileName).delete();
			m_vFileList.removeElementAt(0);

			fle = m_vFileList.isEmpty() ? null : (FileListElement) m_vFileList.elementAt(0);
		}
	}

	/**
	 * Builds the path plus the file name plus the index plus the extension. For example, path
	 * "data\\", file "alarm", index 3 and FSDB_ALARM give "c:\\data\\alarm3.alm". No separator is
	 * inserted, so the path must end with one. Every call uses up an index and becomes the current
	 * file name.
	 */
	public String getNextFileName ()
	{
		String stFileName;

		if (m_stFilePath.length() == 0)
		{
			stFileName = DATABASE_DEFAULT_PATH + m_stFileName + m_nFileIndex;
		}
		else if (m_stFilePath.indexOf(":") < 0)
		{
			stFileName = DATABASE_DEFAULT_PATH + m_stFilePath + m_stFileName + m_nFileIndex;
		}
		else
		{
			stFileName = m_stFilePath + m_stFileName + m_nFileIndex;
		}

		stFileName += "." + getExtensionString();

		m_nFileIndex++;

		m_stCurrentFileName = stFileName;

		return m_stCurrentFileName;
	}

	/**
	 * Only sets the flag; the change takes effect when the next store calls
	 * getNumOfPossibleRecords. m_vVar must already be set.
	 */
	public void invalidate ()
	{
		if (m_vVar.getBooleanValue())
		{
			m_bCreateNewFile = true;
		}
	}

	/**
	 * Counts only records stored by this instance in entries that deleteOldFiles has not yet
	 * removed.
	 */
	public long getNumOfContainedRecords ()
	{
		int iLen = 0;
		for (int i = 0; i < m_vFileList.size(); i++)
		{
			FileListElement fle = (FileListElement) m_vFileList.elementAt(i);
			iLen += fle.m_nCount;

		}

		return iLen;
	}

	/**
	 * Clearing the flag here is what uses up a pending change, so calling this outside store would
	 * lose that change. Without FCT_MAXRECORDS it returns nCount unchanged. With FCT_MAXRECORDS it
	 * returns the remaining room in the newest file, whatever nCount is.
	 */
	public int getNumOfPossibleRecords (int nCount)
	{
		int nReturn = 0;

		if (m_stCurrentFileName == null || m_stCurrentFileName.length() == 0)
		{
			return nReturn;
		}

		if (m_bCreateNewFile)
		{
			// während des aktuellen Durchlaufs wird kein neuer Eintrag in der aktuellen Datei
			// mehr stattfinden
			m_bCreateNewFile = false;
			m_dwLastFileChangeTime = System.currentTimeMillis();
			return nReturn;
		}

		nReturn = nCount;

		if (m_nFileChangeType == FCT_MAXRECORDS)
		{
			// Freie Kapazität des aktuellen files untersuchen
			nReturn = 0;

			FileListElement fle = (FileListElement) m_vFileList.elementAt(m_vFileList.size() - 1);

			if (fle != null)
			{
				int iActCount = fle.m_nCount;

				double nMaxRecords = m_vVar.getNumberValue().doubleValue();

				// A value of zero or less falls back to 1000. The cast then truncates, so 2.7
				// allows 2 records.
				if (nMaxRecords <= 0)
				{
					nMaxRecords = 1000;
				}

				nReturn = (int) nMaxRecords - iActCount;
			}

			// For example, a maximum of 1000 with a count of 1200 gives -200, which becomes 0.
			if (nReturn < 0)
			{
				nReturn = 0;
			}

		}

		return nReturn;
	}

	public String getExtensionString ()
	{
		switch (m_nExtensionType)
		{
			case Database.FSDB_ALARM :
				{
					return Database.DATABASE_EXT_ALARM;
				}
			case Database.FSDB_TREND :
				{
					return Database.DATABASE_EXT_TREND;
				}
			// Any other type gives the "txt" extension.
			default :
				return "txt";
		}
	}

	/**
	 * Affects only file names created after this call.
	 */
	public void setExtensionType (int nExtensionType)
	{
		m_nExtensionType = nExtensionType;
	}

	/**
	 * Meant to be called repeatedly. The first call only records the baseline time, and every call
	 * first runs deleteOldFiles.
	 */
	public void timeNotify ()
	{
		long dwDate = System.currentTimeMillis();

		deleteOldFiles(dwDate);

		if (m_dwLastFileChangeTime == 0)
		{
			m_dwLastFileChangeTime = System.currentTimeMillis();
			return;
		}

		boolean bChange = false;

		switch (m_nFileChangeType)
		{
			case FCT_HR: // letzte Stunde
				{
					if ((dwDate - m_dwLastFileChangeTime) > 3600*1000)
					{
						bChange = true;
					}
					break;
				}
			case FCT_DAY: // letzter Tag
				{
					if ((dwDate - m_dwLastFileChangeTime) > 24 * 3600 * 1000)
					{
						bChange = true;
					}
					break;
				}
			case FCT_WEEK: // letzte Woche
				{
					if ((dwDate - m_dwLastFileChangeTime) > 7 * 24 * 3600 * 1000)
					{
						bChange = true;
					}
					break;
				}
			// Written as a long because 30 days is 2,592,000,000 ms, which is larger than the int
			// maximum. A week, at 604,800,000 ms, still fits in an int.
			case FCT_MONTH: // letzter Monat
				{
					if ((dwDate - m_dwLastFileChangeTime) > 30L * 24 * 3600 * 1000)
					{
						bChange = true;
					}
					break;
				}
			default :
				break;
		}

		if (bChange)
		{
			// The flag stays set, and the baseline stays unchanged, until a store uses it up.
			m_bCreateNewFile = true; // bei nächstem store() wird neuer filename geholt
		}
	}
}
