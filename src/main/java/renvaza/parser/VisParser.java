/*
 * Reads text whose [sprachen] section lists language names as key=name lines, with one [name]
 * section of key=''value'' entries per language. parse collects the names, also recording them in
 * the shared table, then finds each header at a line start and sorts the positions. It cuts one
 * slice per section, and parseString fills that language's lowercased table in languageMap,
 * merging into any map passed to the constructor.
 */
package renvaza.parser;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class VisParser
{
	private Hashtable languageMap;

	private String parseText;

	Hashtable m_htLanguages = null;

	public VisParser(String text, Hashtable htLanguages, Hashtable prevLanguageMap)
	{
		if (prevLanguageMap != null)
		{
			this.languageMap = prevLanguageMap;
		}
		else
		{
			this.languageMap = new Hashtable();
		}
		this.parseText = text;
		m_htLanguages = htLanguages;
	}

	public void parse()
	{
		StringTokenizer st = new StringTokenizer(this.parseText, "[]", false);
		String sprachen;
		Vector languages = new Vector();
		while (st.hasMoreTokens())
		{
			String token = st.nextToken().trim();
			if (token.toLowerCase().equals("sprachen"))
			{
				sprachen = st.nextToken().trim();
				StringTokenizer lan = new StringTokenizer(sprachen, "=\n\r", false);
				while (lan.hasMoreTokens())
				{
					// Drops the key of each key=name line and keeps only the name; a line without
					// both parts makes nextToken throw.
					lan.nextToken();
					String stLan = lan.nextToken();
					languages.addElement(stLan);

					if (m_htLanguages.get(stLan) == null)
					{
						m_htLanguages.put(stLan, stLan);
					}
				}
			}
		}

		int nLanguages = languages.size();
		int[] nPositions = new int[nLanguages];

		// find each language section header at the start of a line
		for (int i = 0; i < nLanguages; i++)
		{
			int iPos = parseText.indexOf("[" + (String) languages.elementAt(i) + "]");

			// Headers found mid-line are skipped; a header at position 0 or a missing one is
			// recorded as 0.
			while (iPos > 0 && parseText.charAt(iPos - 1) != '\n')
			{
				iPos = parseText.indexOf("[" + (String) languages.elementAt(i) + "]", iPos + 1);
			}

			if (iPos > 0)
			{
				nPositions[i] = iPos;
			}
			else
			{
				nPositions[i] = 0;
			}
		}

		int[] nSortedPositions = new int[nLanguages];
		for (int i = 0; i < nLanguages; i++)
		{
			nSortedPositions[i] = Integer.MAX_VALUE;
		}
		// Insertion sort into ascending order so each slice ends where the next section starts;
		// positions 120, 40 become 40, 120.
		for (int i = 0; i < nLanguages; i++)
		{
			int j = 0;
			while ((nSortedPositions[j] < nPositions[i]) && (i < nLanguages))
			{
				j++;
			}
			if (j < i)
			{
				for (int k = nLanguages - 1; k > j; k--)
				{
					nSortedPositions[k] = nSortedPositions[k - 1];
				}
			}
			nSortedPositions[j] = nPositions[i];
		}

		for (int i = 0; i < nLanguages; i++)
		{
			int iPos = 0;
			String token;

			if (i < nLanguages - 1)
			{
				token = parseText.substring(nSortedPositions[i], nSortedPositions[i + 1]);
			}
			else
			{
				token = parseText.substring(nSortedPositions[i]);
			}

			// A slice begins with its header, so the language name sits between '[' and the first
			// ']'; sections not listed in sprachen are ignored.
			String stLanguage = token.substring(1, token.indexOf("]"));

			if (languages.contains(stLanguage))
			{
				int pos = token.indexOf('\n');

				if (pos > 0)
				{
					sprachen = token.substring(pos + 1);
					Hashtable language = null;
					if (languageMap.get(stLanguage.toLowerCase()) != null)
					{
						language = (Hashtable) languageMap.get(stLanguage.toLowerCase());
					}
					else
					{
						language = new Hashtable();
					}

					this.parseString(language, sprachen);
					languageMap.put(stLanguage.toLowerCase(), language);
				}
			}
		}
	}

	public Hashtable getLanguageMap()
	{
		return languageMap;
	}

	public void showLanguageMap()
	{
		System.out.println(languageMap);
	}

	private void parseString(Hashtable table, String str)
	{

		boolean inValue = false;
		boolean masked = false;

		int length = str.length();
		int i = 0;
		int start;

		String key = "";
		String value = "";

		while (i < length)
		{
			while (i < length && (str.charAt(i) == ' ' || str.charAt(i) == '\r' || str.charAt(i) == '\n'))
				i++;

			start = i;

			while (i < length)
			{
				if (str.charAt(i) == '=')
				{
					break;
				}
				else
				{
					i++;
				}
			}

			if (i == length)
			{
				break;
			}

			key = str.substring(start, i);


			if (key == null || key.length() == 0)
			{
				break;
			}

			// skip '=' and the opening quotes
			i += 3;

			inValue = true;
			start = i;

			while (i < length)
			{
				// A '$' escapes the next character unless that '$' is itself escaped, so in $$''
				// the quotes still end the value.
				if (str.charAt(i - 1) == '$' && !masked)
				{

					masked = true;
				}
				else
				{
					masked = false;
				}

				if (str.charAt(i) == '\'' && str.charAt(i + 1) == '\'' && !masked)
				{

					break;
				}
				else
				{
					i++ ;
				}
			}

			value = str.substring(start, i);
			table.put((key.toLowerCase()), unmaskString(value));
			// Steps over the two closing quotes.
			i += 2;
		}
	}

	private String unmaskString(String str)
	{
		StringBuffer stOutput = new StringBuffer();
		char ch2;
		int i = 0;

		while (i < str.length())
		{
			char ch = str.charAt(i);

			// $N becomes a newline, $R and $T are dropped, and any other $x yields x, so "a$Nb$'c"
			// gives "a", a newline, then "b'c".
			if (ch == '$')
			{
				ch2 = str.charAt(i + 1);
				switch (ch2)
				{
					case 'R' :
					case 'T' :
						break;

					case 'N' :
						stOutput.append("\n");
						break;

					default :
						stOutput.append(ch2);
						break;
				}
				i = i + 2;
			}
			else
			{
				stOutput.append(ch);
				i++ ;
			}
		}

		return stOutput.toString();
	}

}
