/*
 * Loads dynamic texts into the VisualList's nested tables, keyed by prefix, then id, then
 * language, with every key lowercased, and records default fonts per language, the default
 * language and the set of languages seen. A text element selects or creates its prefix and id
 * tables, and each child element inside it is taken as a language whose trimmed text is stored
 * under the lowercased child name. default-language, language and font-name collect their text in
 * a shared buffer, and a default-font end tag maps the current language to the current font.
 */
package renvaza.parser;

import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.VisualList;

public class XMLDynamicTextParser extends MinML
{
	/**
	 * The prefix and default-font tables are the VisualList's own and are filled in place;
	 * m_htCurrentLanguage is the id table of the open text, mapping language to text.
	 */
	Hashtable m_htPrefixHashtables 		= null;
	Hashtable m_htDefaultFonts			= null;
	Hashtable m_htCurrentPrefix			= null;
	Hashtable m_htCurrentLanguage		= null;
	
	String    m_stCurrentNumber			= null;
	String    m_stCurrentLanguage		= null;
	String    m_stCurrentFont			= null;
	String    m_stCurrentDefaultLanguage= null;
	
	/**
	 * m_bInText spans the whole text element; m_bStoreText covers only the child being read.
	 */
	boolean   m_bInText					= false;
	boolean	  m_bStoreText				= false;
	
	/**
	 * Reset only at the starts that read it, so text elsewhere accumulates unread.
	 */
	StringBuffer stCurWert				= new StringBuffer();
	
	// alle Sprachen, von denen Texte in Sprachdateien angegeben wurden
	Hashtable m_htLanguages = null;
	
	// Referenz auf VisualList, die dieses Parsen eingeleitet hat
	VisualList m_vl = null;
	
	public XMLDynamicTextParser(final VisualList vl, final Hashtable htLanguages)
	{
		m_htPrefixHashtables = vl.getPrefixHashtables();
		m_htDefaultFonts 	 = vl.getDefaultFonts();
		m_htLanguages		 = htLanguages;
		m_vl		 		 = vl;
	} // Konstruktor XMLDynamicTextParser
			

	public void startDocument ()
	{
	} // startDocument()


	public void endDocument ()
	{
		// die zuletzt geparste Defaultsprache übernehmen
		if(m_stCurrentDefaultLanguage != null)
			VisualList.setDefaultLanguage(m_stCurrentDefaultLanguage);
	} // endDocument()


	public void startElement (final String name, final AttributeList attributes)
	{
		if(name.equalsIgnoreCase("text"))
		{
			// es wird ein neuer Text erwartet: Prefix und Id speichern
			// (steht "prefix" nicht an erster Stelle, wird die umgekehrte Reihenfolge angenommen)
			int nPrefix	= 0;
			int nId		= 1;
			
			// For <text id="12" prefix="menu"> the first name is id, so nPrefix becomes 1 and nId
			// 0; at least two attributes are required.
			if(!attributes.getName(0).toLowerCase().equals("prefix"))
			{
				nPrefix	= 1;
				nId		= 0;
			}
		  
			// Looks up or creates the prefix table, then below the id table, so repeated prefixes
			// and ids share entries.
			m_htCurrentPrefix = (Hashtable)m_htPrefixHashtables.get(attributes.getValue(nPrefix).toLowerCase());
			if(m_htCurrentPrefix == null)
			{
				m_htCurrentPrefix = new Hashtable();
				m_htPrefixHashtables.put(attributes.getValue(nPrefix).toLowerCase(), m_htCurrentPrefix);
			}
			m_htCurrentLanguage = (Hashtable)m_htCurrentPrefix.get(attributes.getValue(nId).toLowerCase());
			if(m_htCurrentLanguage == null)
			{
				m_htCurrentLanguage = new Hashtable();
				m_htCurrentPrefix.put(attributes.getValue(nId).toLowerCase(), m_htCurrentLanguage);
			}
			m_bInText = true;
		} // if
		else if(name.equalsIgnoreCase("default-language") ||
				name.equalsIgnoreCase("language") ||
				name.equalsIgnoreCase("font-name"))
		{
			stCurWert = new StringBuffer();
		} // else if
		else if(m_bInText)
		{
			// Text im aktuellen Tag gefunden, bis zum Element-Ende speichern
			m_stCurrentLanguage = name;
			m_bStoreText = true;
			stCurWert = new StringBuffer();
		} // if
	} // startElement()


	public void characters (final char[] ch, final int start, final int length)
	{
		stCurWert.append(ch, start, length);
	} // characters()


	/**
	 * At default-font, the language used is whichever was set last, either by a language element
	 * or by a language child of a text element.
	 */
	public void endElement(String name)
	{
		if(name.equalsIgnoreCase("text"))
			m_bInText = false;
		else if(name.equalsIgnoreCase("default-language"))
			m_stCurrentDefaultLanguage = stCurWert.toString().trim().toLowerCase();
		else if(name.equalsIgnoreCase("language"))
			m_stCurrentLanguage = stCurWert.toString().trim().toLowerCase();
		else if(name.equalsIgnoreCase("font-name"))
			m_stCurrentFont = stCurWert.toString().trim();
		else if(name.equalsIgnoreCase("default-font") && m_stCurrentLanguage != null &&
				m_stCurrentLanguage.length() > 0 && m_stCurrentFont != null &&
				m_stCurrentFont.length() > 0)
			m_htDefaultFonts.put(m_stCurrentLanguage, m_stCurrentFont);
		else if(m_bStoreText)
		{
			if(m_htCurrentLanguage != null)
			{
				// Keyed by the end tag's name: <en>Start</en> inside prefix "btn", id "7" stores
				// btn → 7 → en = "Start".
				m_htCurrentLanguage.put(name.toLowerCase(), stCurWert.toString().trim());
				// Sprache in die Liste der vorhandenen Sprachen aufnehmen
				if(m_htLanguages.get(name.toLowerCase()) == null)
					m_htLanguages.put(name.toLowerCase(), name.toLowerCase());
			} 
			// Only one language child per open start is stored, since the flag is cleared after
			// the first end tag.
			m_bStoreText = false;
		} // if
	} // endElement()


	public void fatalError(SAXParseException e) throws SAXException 
	{
	   System.out.println("Error: " + e);
	   throw e;
	} // fatalError()

} // XMLDynamicTextParser
