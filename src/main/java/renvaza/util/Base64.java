package renvaza.util;

/**
 * Base64 encoding (RFC 4648 alphabet with '=' padding).
 */
public final class Base64 {

    /**
     * Encodes bytes as Base64 on one line, without line breaks.
     *
     * @param source the bytes
     * @param options not used; the result never has line breaks
     * @return the Base64 text
     */
    public static String encodeBytes(byte[] source, int options) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
