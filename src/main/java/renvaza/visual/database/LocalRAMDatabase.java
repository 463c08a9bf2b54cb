package renvaza.visual.database;

import java.util.Vector;

/**
 * Holds "date;text" strings in memory as a ring buffer of nSize entries; load always returns an
 * empty Vector.
 */
public class LocalRAMDatabase extends Database
{
	private Vector m_Data;
	private int m_nSize;
	private int m_nPos;

	public LocalRAMDatabase (int nSize)
	{
		m_Data = new Vector();

		m_nSize = nSize;
		m_nPos = 0;
	}

	public void store (long dwStartDate, String stStoreString)
	{
		String stNewEntry = dwStartDate + ";" + stStoreString;
		if (m_Data.size() < m_nSize) // Liste noch nicht voll?
		{
			m_Data.addElement(stNewEntry); // Element anhängen
		}
		else
		{
			// Once the buffer is full, m_nPos marks the oldest entry. For example, with size 3,
			// five stores leave entries 4, 5 and 3, and m_nPos is 2.
			m_Data.setElementAt(stNewEntry, m_nPos); // Element überschreiben

			m_nPos++;
			m_nPos %= m_nSize; // Position im Ringpuffer
		}
	}

	public Vector load (long dwStartDate, int nCount, boolean bWithExtension)
	{
		return new Vector();
	}
}
