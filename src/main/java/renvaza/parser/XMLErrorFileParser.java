package renvaza.parser;

import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.RenvaZa;
import renvaza.util.ErrorInfo;

/**
 * Fills the given table with one ErrorInfo per error element, keyed by the error's name.
 */
public class XMLErrorFileParser extends MinML
{
	// Hashtable, in der die Fehler gespeichert werden
	private Hashtable m_htErrors		= null;
	
	// Objekte, in denen temporär die Inhalte eines Elements gespeichert werden
	private StringBuffer m_stCurVal = new StringBuffer();
	
	// aktueller Fehlername (Key in der Hashtabelle)
	private String m_stCurError;
	
	// gibts jetzt einen error ?
	private boolean m_bInError = false;
	
	// aktuelles Errorinfo-Objekt
	private ErrorInfo m_curErrorInfo = null;

	// Name des aktuellen Parameters
	private String	m_stCurParameter;
	
	// Sprache des aktuellen Textes (bei status-, default- oder html-Text)
	private String m_stCurLanguage = null;

	/*================================================================================================*
	  Konstruktor
	*================================================================================================*/	
	public XMLErrorFileParser(Hashtable htErrors)
	{
		m_htErrors = htErrors;
	} // konstruktor XMLErrorFileParser
	
	/*================================================================================================*
	  Callback Methoden
	*================================================================================================*/
	public void startDocument()
	{
		// The table is emptied when parsing starts, so afterwards it holds only errors from this
		// document.
		m_htErrors.clear();
	} // startDocument()


	public void endDocument ()
	{
	} // endDocument()


	public void startElement (final String name, final AttributeList attributes)
	{
		if(name.equalsIgnoreCase("error"))
		{
			// ein ErrorElement wurde gefunden
			// --> das aktuelle Errorinfo-Objekt zurücksetzen
			m_bInError			= true;
			m_curErrorInfo 		= new ErrorInfo();
			
			// Only a single attribute is taken as the name. With any other count, the previous
			// error's name stays in place.
			if(attributes.getLength() == 1)
				m_stCurError = new String(attributes.getValue(0));
		} // if
		else if(name.equalsIgnoreCase("parameter"))
		{
			// ein ParameterElement wurde gefunden
			// Suche den Namen des Parameters
			m_stCurParameter = null;
			// The parameter's name comes from the attribute called name, matched
			// case-insensitively. Without one, the value is ignored at the end tag.
			for(int i=0; i < attributes.getLength(); i++)
				if(attributes.getName(i).equalsIgnoreCase("name"))
				{
					m_stCurParameter = attributes.getValue(i);
					break;
				} // if
		} // else if
		else if(name.equalsIgnoreCase("status-text") ||
				name.equalsIgnoreCase("default-text") ||
				name.equalsIgnoreCase("html-file"))
		{
		    // Sprache des Fehlertextes herausfinden 
		    m_stCurLanguage = attributes.getValue("language");
		}
		
		// Every start tag resets the buffer, so each value holds only the text since the last
		// start tag.
		m_stCurVal = new StringBuffer();
	} // startElement


	public void characters (final char[] ch, final int start, final int length)
	{
		// In debug mode each chunk is printed as it arrives; one element's text may come in
		// several chunks.
		if(RenvaZa.DEBUG)
			System.out.println("Wert: \"" + (new String(ch, start, length)) + '"');	
		
		m_stCurVal.append(ch, start, length);
	} // characters	


	public void endElement(String name)
	{
		if(name.equalsIgnoreCase("html-file"))
		{
			// Values are stored untrimmed. Empty values and values outside an error element are
			// ignored. The language is null when the element has no language attribute.
			if(m_stCurVal.length() > 0 && m_curErrorInfo != null && m_bInError)
				m_curErrorInfo.setHtmlFile(m_stCurLanguage, m_stCurVal.toString());
		} // if
		else if(name.equalsIgnoreCase("default-text"))
		{
			if(m_stCurVal.length() > 0 && m_curErrorInfo != null && m_bInError)
				m_curErrorInfo.setDefaultText(m_stCurLanguage, m_stCurVal.toString());
		} // else if
		else if(name.equalsIgnoreCase("status-text"))
		{
			if(m_stCurVal.length() > 0 && m_curErrorInfo != null && m_bInError)
				m_curErrorInfo.setStatusText(m_stCurLanguage, m_stCurVal.toString());
		} // else if
		else if(name.equalsIgnoreCase("error"))
		{
			// der Fehler ist komplett, Error speichern
			m_htErrors.put(m_stCurError, m_curErrorInfo);
			// m_curErrorInfo is kept, but clearing the flag stops later elements from changing it.
			m_bInError			= false;
		}
		else if(name.equalsIgnoreCase("width"))
		{
			// mögliche Exception abfangen
			try
			{
				// The value is not trimmed before parsing: "120" sets 120, while " 120" or "abc"
				// throws and the value is silently dropped.
				if(m_stCurVal.length() > 0 && m_curErrorInfo != null && m_bInError)
					m_curErrorInfo.setWidth(Integer.parseInt(m_stCurVal.toString()));
			} // try
			catch (Exception ex) 
			{	
			} // catch            
		} // else if
		else if(name.equalsIgnoreCase("height"))
		{
			// mögliche Exception abfangen
			try
			{
				if(m_stCurVal.length() > 0 && m_curErrorInfo != null && m_bInError)
					m_curErrorInfo.setHeight(Integer.parseInt(m_stCurVal.toString()));
			} // try
			catch (Exception ex) 
			{           
			} // catch            
		} // else if
		else if(name.equalsIgnoreCase("xpos"))
		{
			// mögliche Exception abfangen
			try
			{
				if(m_stCurVal.length() > 0 && m_curErrorInfo != null && m_bInError)
					m_curErrorInfo.setXPosition(Integer.parseInt(m_stCurVal.toString()));
			} // try
			catch (Exception ex) 
			{           
			} // catch            
		} // else if
		else if(name.equalsIgnoreCase("ypos"))
		{
			// mögliche Exception abfangen
			try
			{
				if(m_stCurVal.length() > 0 && m_curErrorInfo != null && m_bInError)
					m_curErrorInfo.setYPosition(Integer.parseInt(m_stCurVal.toString()));
			} // try
			catch (Exception ex) 
			{           
			} // catch            
		} // else if
		else if(name.equalsIgnoreCase("parameter"))
		{
			if(m_stCurVal.length() > 0 && m_curErrorInfo != null && m_bInError && m_stCurParameter != null)
				m_curErrorInfo.addParameter(m_stCurParameter ,m_stCurVal.toString());
		} // else if
	} // endElement()


	/**
	 * Logs and rethrows, so a malformed document aborts the parse.
	 */
	public void fatalError(SAXParseException e) throws SAXException 
	{
	   System.out.println("Error: " + e);
	   throw e;
	} // fatalError()
} // XMLErrorFileParser
