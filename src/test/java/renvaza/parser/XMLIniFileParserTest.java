/*
 * The parser fills the given table with VarLocation objects under lowercase names. The test checks
 * that a receipt whose variable carries an enumeration does not stop the reading of the variables
 * that follow it.
 */
package renvaza.parser;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.VarLocation;

/**
 * The ini file's variables and receipts as OnlineLayer has them read.
 */
public class XMLIniFileParserTest {

    @Test
    public void aReceiptWithAnEnumerationIsReadAndSoAreTheVariablesAfterIt() throws Exception {
        Hashtable ht = new Hashtable();
        new XMLIniFileParser(new RenvaZa(), ht).parse(new StringReader("<webvisu-ini><receipt><name>r</name>"
                + "<variable name=\"plc_prg.nmode\" value=\"1\">0,36,2,10,0:=Off,1:=Manual</variable></receipt>"
                + "<variable name=\"CurrentUserLevel\" value=\"2\">0,0,2,1</variable></webvisu-ini>"));
        // The variable after the receipt is stored under its lowercase name, with its value
        // attribute 2 as the value.
        assertEquals("2", ((VarLocation) ht.get("currentuserlevel")).getValue());
    }
}
