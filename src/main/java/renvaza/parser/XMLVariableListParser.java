package renvaza.parser;

import java.util.Hashtable;
import java.util.StringTokenizer;

import renvaza.VarLocation;
import renvaza.util.DataType;

/**
 * Builds the symbol table from variable declarations. Keys are lowercase names without a leading
 * dot.
 */
public class XMLVariableListParser
{
    // ---------------------------------------------------------------
    // Variablen
        @SuppressWarnings("rawtypes")
    private Hashtable m_htSymbols = new Hashtable();

    // ---------------------------------------------------------------
    // Funktionen

    /**
     * Erzeugt aus Variablenname und Wertestring eine VarLocation und
     * legt sie unter dem kleingeschriebenen Namen in der Symboltabelle ab
     * @param     stVar, stValue
     */
    public void parseVariable(String stVar, String stValue)
    {
        // An empty value string creates no entry.
        if (stValue.length() > 0) // variable name & value found
        {
            String searchString = stVar.trim();
            if(searchString.startsWith(".")){
                            searchString = searchString.substring(1);
            }
            // Same layout as in the ini file: three numeric fields, the type, then enum entries
            // for type 10. Example: "0,4,2,10,0:=Off,1:=On" gives type 10.
            StringTokenizer st = new StringTokenizer(stValue.toString().trim(), ",");
            // the first three fields are only checked to be numbers
            new Integer(st.nextToken()).intValue();
            new Integer(st.nextToken()).intValue();
            new Integer(st.nextToken()).intValue();

            int type = (new Integer(st.nextToken())).intValue(); // type
            // The initial value is always "0", and the variable is never marked as belonging to a
            // receipt.
            VarLocation varLoc = new VarLocation(type, "0", searchString, false);

            if (type == DataType.TYPE_ENUM)  // Parse Enum
                parseEnumValue(varLoc, st);

            // The first declaration of a name wins, and later duplicates are dropped. Their enum
            // values have already been registered through VarLocation.addEnumValue.
            if (m_htSymbols.get(searchString.toLowerCase()) == null)
                m_htSymbols.put(searchString.toLowerCase(), varLoc);
        }
    }

/**
 * Parst die Enum Werte aus Var String und speichert diese in der VarLocation ab
 *
     * @param     varLoc, st
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void parseEnumValue(VarLocation varLoc, StringTokenizer st)
    {
        // Null arguments leave varLoc unchanged.
        if (varLoc == null || st == null)
            return;
        Hashtable htHelp = new Hashtable();

        while (st.hasMoreTokens())
        {
            // "1:=On" gives the lowercased key "1" and the value "On". The reverse pair is also
            // passed to VarLocation.addEnumValue.
            StringTokenizer st2 = new StringTokenizer(st.nextToken(), ":=");
            // An entry without a separator throws NoSuchElementException at the second nextToken.
            final String stEnumValue = st2.nextToken();
             final String stEnum = st2.nextToken();
            htHelp.put(stEnumValue.toLowerCase(), stEnum);
            VarLocation.addEnumValue(stEnum, stEnumValue);
        }
        varLoc.setEnumValues(htHelp);
    }

    // ---------------------------------------------------------------
    // GETTER & SETTER
        @SuppressWarnings("rawtypes")
    public Hashtable getSymbols()
    {
        return m_htSymbols;
    }

}
