/*
 * Checks DES.decrypt on two int words with an eight-byte key against a known text, and that
 * Password parses a hex string and gives its plain text only up to the zero bytes.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DESTest {

    @Test
    public void decryptsBigEndianBlocks() {
        byte[] key = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };
        int[] data = { 0x3fa40e8a, 0x984d4815 };
        assertEquals("Now is t", DES.decrypt(data, 2, key));
    }

    @Test
    public void passwordDecryptsItsHexWithTheZeroKeyAndCutsAtZeroBytes() {
        Password password = new Password();
        assertTrue(password.setDesAscii("25460adacb55fbdc"));
        // the plain text is "secret" followed by two 0 bytes
        assertEquals("secret", password.desToReadable());
    }
}
