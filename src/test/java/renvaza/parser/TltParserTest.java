/*
 * TltParser reads items that start with #VISUALTEXT_ITEM[n] and a key, hold #language:text lines
 * and end with #END_VISUALTEXT_ITEM. It adds each language in lowercase to the given table and
 * stores each text in the language map under #key#.
 */
package renvaza.parser;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The languages of a .tlt file reach the table the language dialog lists.
 */
public class TltParserTest {

    @Test
    public void theLanguagesOfTheItemsAreAddedToTheGivenTable() {
        Hashtable htLanguages = new Hashtable();
        htLanguages.put("english", "english");
        TltParser parser = new TltParser("header\n#VISUALTEXT_ITEM[1]Back\n#Deutsch:Zurueck\n#english:Back\n"
                + "#END_VISUALTEXT_ITEM\n#VISUALTEXT_ITEM[2]Go\n#francais:Aller\n#END_VISUALTEXT_ITEM\n", htLanguages);
        parser.parse();

        // english was already in the table, and deutsch and francais were added, so the table has
        // 3 entries.
        assertEquals(3, htLanguages.size());
        assertEquals("deutsch", htLanguages.get("deutsch"));
        assertEquals("francais", htLanguages.get("francais"));
        assertEquals("Zurueck", ((Hashtable) parser.getLanguageMap().get("#Back#")).get("deutsch"));
    }

    @Test
    public void aTextKeepsTheColonsAfterItsLanguage() {
        TltParser parser = new TltParser("#VISUALTEXT_ITEM[1]Temp\n#english:Temperature: %d C\n#END_VISUALTEXT_ITEM\n",
                new Hashtable());
        parser.parse();
        // Only the first colon separates the language, so the colon inside the text is kept.
        assertEquals("Temperature: %d C", ((Hashtable) parser.getLanguageMap().get("#Temp#")).get("english"));
    }
}
