/*
 * Abstract base for record stores addressed by a long start date. Subclasses supply store and
 * load, may override the no-op setAttribute and setCurrentExpression hooks, and share the name
 * kept by setName and getName.
 */
package renvaza.visual.database;

import java.util.Vector;

public abstract class Database
{
	public static final int DB_LOCALRAM = 0;				// Datenbankart
	public static final int DB_FILESYSTEM = 1;
	public static final int DB_PLC = 2;

	/**
	 * Selects the extension that FileSystemDatabase puts on its file names and the type field that
	 * PLCDatabase sends.
	 */
	public static final int FSDB_ALARM = 0;				// Datenbankerweiterung (Filesystem)
	public static final int FSDB_TREND = 1;

	public static final String DATABASE_EXT_ALARM = "alm";
	public static final String DATABASE_EXT_TREND = "trd";

	private String m_stName;

	public abstract void store (long dwStartDate, String stStoreString);

	public abstract Vector load (long dwStartDate, int nCount, boolean bWithExtension);

	// nur default implementierungen
	public void setAttribute (String stName, String stValue)
	{
	}

	public void setCurrentExpression (String stExpr, Vector vExpr)
	{
	}

	public void setName (String stName)
	{
		m_stName = stName;
	}

	public String getName ()
	{
		return m_stName;
	}

}
