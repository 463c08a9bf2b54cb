/*
 * Fetches records from the controller through the online layer; store does nothing. load builds a
 * '|'-separated command holding the file name, type, count, the start date split into IEC date and
 * time fields, and an extension flag. The reply is split into lines, and each line's leading date
 * and time are turned back into one Java date.
 */
package renvaza.visual.database;

import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.util.DateTimeConverter;
import renvaza.util.MyLong;

public class PLCDatabase extends Database
{
	private int m_nExtensionType = Database.FSDB_ALARM;
	private String m_stFileName = null;

	public PLCDatabase (int nExtensionType)
	{
		m_nExtensionType = nExtensionType;
	}

	public void setAttribute (String stName, String stValue)
	{
		if (stName.equals("file"))
			m_stFileName = stValue;
	}

	public void store (long dwStartDate, String stStoreString)
	{
	}

	public Vector load (long lStartDate, int nCount, boolean bWithExtension)
	{
		OnlineLayer ol = RenvaZa.getOnlineLayer();

		MyLong dwStartDate = new MyLong(0);
		MyLong dwStartTime = new MyLong(0);

		// Splits the Java date into an IEC date part and a time part and writes them into the two
		// holders, which are sent as separate fields.
		DateTimeConverter.helpConvertJavaDateToIECDate(lStartDate,dwStartDate,dwStartTime);

		DateTimeConverter.helpConvertIECDateToJavaDate(dwStartDate.getValue(),dwStartTime.getValue());

		Vector vReturn = new Vector();

		StringBuffer strBuf = new StringBuffer();

		// Vorbereitung Kommando
		strBuf.append("|6|");
		strBuf.append(m_stFileName + "|");
		// Any type other than FSDB_ALARM is sent as "trd".
		if (m_nExtensionType == Database.FSDB_ALARM)
		{
			strBuf.append("alm|");
		}
		else
		{
			strBuf.append("trd|");
		}
		strBuf.append(nCount + "|");
		strBuf.append(dwStartDate.getValue() + "|");
		strBuf.append(dwStartTime.getValue() + "|");
		// Sends 2 when the extension is requested, otherwise 0.
		strBuf.append(bWithExtension ? "2|" : "0|");
		String stRequest = strBuf.toString();

		// Antwort steht danach in strBuf
		ol.sendRequest(vReturn, strBuf, 6);
		String stResponse = strBuf.toString();

		// Reading starts after the request's length, so the buffer is expected to still begin with
		// the request text.
		StringTokenizer strTok = new StringTokenizer(stResponse.substring(stRequest.length()),"\n");

		while (strTok.hasMoreTokens())
		{
			// Delimiters are returned as tokens. For example, "100;200;A;B" becomes the converted
			// date of 100 and 200 followed by ";A;B".
			StringTokenizer strFieldTok = new StringTokenizer(strTok.nextToken(),";",true);
		
			long lDate;
			long lTime;
			try
			{
				lDate = new Long(strFieldTok.nextToken()).longValue();
				strFieldTok.nextToken(); // Trennzeichen holen
				lTime = new Long(strFieldTok.nextToken()).longValue();
			}
			catch (NumberFormatException nex)
			{
				// A line whose date or time is not numeric is skipped.
				if (RenvaZa.DEBUG)
				{
					System.out.println("Exception in PLCDatabase.load: " + nex);
					// bei falschem Datensatz weitermachen
				}
				continue;
			}
			
			StringBuffer strBufRecord = new StringBuffer();
			strBufRecord.append(DateTimeConverter.helpConvertIECDateToJavaDate (lDate, lTime));

			// und den Rest anhängen
			while ( strFieldTok.hasMoreElements())
				strBufRecord.append(strFieldTok.nextToken());

			vReturn.addElement(strBufRecord.toString());
		}

		return vReturn;
	}
}
