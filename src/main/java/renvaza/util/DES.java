package renvaza.util;

import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES decryption (ECB, no padding) of data held as 32-bit ints.
 */
public final class DES {

    /**
     * Decrypts DES blocks. Block i is made of the ints data[2i] and data[2i+1], each
     * big-endian.
     *
     * @param data the encrypted data, two ints a block
     * @param nLen the number of ints to use; nLen/2 blocks are decrypted
     * @param key the 8 byte key
     * @return the plain text as ISO-8859-1, cut at the first 0 byte
     */
    public static String decrypt(int[] data, int nLen, byte[] key) {
        byte[] abyData = new byte[(nLen / 2) * 8];
        for (int i = 0; i < abyData.length / 4; i++) {
            abyData[4 * i] = (byte) (data[i] >>> 24);
            abyData[4 * i + 1] = (byte) (data[i] >>> 16);
            abyData[4 * i + 2] = (byte) (data[i] >>> 8);
            abyData[4 * i + 3] = (byte) data[i];
        }
        byte[] abyPlain;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            abyPlain = cipher.doFinal(abyData);
        }
        catch (java.security.GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
        int nEnd = 0;
        while (nEnd < abyPlain.length && abyPlain[nEnd] != 0)
            nEnd++;
        return new String(abyPlain, 0, nEnd, StandardCharsets.ISO_8859_1);
    }
}
