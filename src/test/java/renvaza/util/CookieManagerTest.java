package renvaza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

/**
 * The settings cookie between the applet and its page: what the page stores comes back as it
 * was, and the applet asks to read it first and to write it after a change.
 */
public class CookieManagerTest {

    @Test
    public void theSettingsCookieRoundTripsAndItsLanguageIsApplied() {
        CookieManager cm = new CookieManager();
        cm.ReadCookieDatabase("RenvaZaSettings=\"savelanguage=Deutsch,zoom=2,\"");
        assertEquals("deutsch", OnlineLayer.getCurrentLanguage());
        assertEquals("RenvaZaSettings=\"savelanguage=deutsch,zoom=2,\"", cm.GetCookieDatabase());

        CookieManager cm2 = new CookieManager();
        cm2.ReadCookieDatabase("other=1; " + cm.GetCookieDatabase());
        assertEquals("deutsch", cm2.GetSettings().GetSavedLanguage());
        assertEquals(cm.GetCookieDatabase(), cm2.GetCookieDatabase());
    }

    @Test
    public void thePageReadsTheCookieFirstAndWritesItAfterAChange() {
        RenvaZa applet = new RenvaZa();
        assertEquals("read", applet.databaseCookieInteraction());
        applet.databaseCookieSetValue("");
        assertEquals("", applet.databaseCookieInteraction());
        applet.GetCookieManager().GetSettings().SetSavedLanguage("english");
        assertEquals("write", applet.databaseCookieInteraction());
        assertEquals("", applet.databaseCookieInteraction());
        applet.GetCookieManager().GetSettings().SetSavedLanguage("english");
        assertEquals("", applet.databaseCookieInteraction());
    }
}
