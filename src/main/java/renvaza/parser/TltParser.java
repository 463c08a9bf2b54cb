/*
 * Splits '#'-delimited text into VISUALTEXT_ITEM blocks and maps each item name, wrapped in '#',
 * to a table of lowercased language code to text. Every language code it sees is also added to the
 * shared table passed to the constructor.
 */
package renvaza.parser;

import java.util.Hashtable;
import java.util.StringTokenizer;

import renvaza.RenvaZa;

public class TltParser
{
	private Hashtable languageMap;

	private String parseText;

	Hashtable m_htLanguages = null;

	public TltParser(String text, Hashtable htLanguages)
	{
		this.languageMap = new Hashtable();
		this.parseText = text;
		m_htLanguages = htLanguages;

	}

	public void parse()
	{
		StringTokenizer st = new StringTokenizer(this.parseText, "#", false);
		String token;
		String languageItem;
		StringTokenizer stli;

		while (st.hasMoreTokens())
		{
			token = st.nextToken();
			if (token.trim().startsWith("VISUALTEXT_ITEM"))
			{
				// The item name is whatever follows the last ']' of the header, so
				// "VISUALTEXT_ITEM [x] Title" gives "#Title#".
				String key = token.substring(token.lastIndexOf("]") + 1, token.length());
				key = "#" + key.trim() + "#";
				Hashtable languages = new Hashtable();
				do
				{
					// Needs an END_VISUALTEXT_ITEM token; nextToken throws if the text ends first.
					languageItem = st.nextToken();
					if (!languageItem.trim().endsWith("END_VISUALTEXT_ITEM"))
					{
						stli = new StringTokenizer(languageItem, ":", false);
						String stLan = stli.nextToken().trim().toLowerCase();
						// The text is everything after the first ':', so colons inside the text
						// are kept.
						languages.put(stLan, languageItem.substring(languageItem.indexOf(':') + 1).trim());
						if (m_htLanguages.get(stLan) == null)
						{
							m_htLanguages.put(stLan, stLan);
						}
					}
					else
					{
						break;
					}
				}
				while (true);

				languageMap.put(key, languages);
			}
		}

		if (RenvaZa.DEBUG)
		{
			showLanguageMap();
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

}
