/*
 * Turns the login configuration into a table. Each "user" element becomes one row Vector holding
 * the trimmed text of every element closed inside it, in document order, and getTable returns the
 * Vector of rows.
 */
package renvaza.parser;

import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

// Collects the user entries of the login configuration as a table
public class XMLLoginConfigParser extends MinML {
   StringBuffer stCurWert = new StringBuffer();
   Vector m_vTable = null;
   Vector m_vLine = null;
   boolean m_bUser = false;

   public XMLLoginConfigParser() {
      m_vTable = new Vector();
   }

   public void startDocument() {
   }

   public void endDocument() {
   }

   public void startElement(String name, AttributeList attributes) {
      if (name.equalsIgnoreCase("user")) {
         m_vLine = new Vector();
         m_bUser = true;
      } else {
         // The buffer is reset only for tags other than "user", so a child's text also holds any
         // text between the user tag and the child.
         stCurWert = new StringBuffer();
      }

   }

   public void characters(char ch[], int start, int length) {
      stCurWert.append(ch, start, length);
   }

   public void endElement(String name) {
      if (name.equalsIgnoreCase("user")) {
         m_vTable.addElement(m_vLine);
         m_bUser = false;
      } else if (m_vLine != null && m_bUser == true)
          m_vLine.addElement(stCurWert.toString().trim());
   }

   // Vector of per-user Vectors
   public Vector getTable() {
      return m_vTable;
   }

   public void fatalError(SAXParseException e) throws SAXException {
      System.out.println("Error: " + e);
      throw e;
   }

}
