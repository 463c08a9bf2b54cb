/*
 * Scrambles login configuration bytes by XORing each byte with a byte of a 256-byte key and with
 * the previous ciphertext byte; the first byte uses the constant 0xf3 instead. Encrypt and Decrypt
 * each build a key copy with getKey, walk it from the constructor's index, and zero the copy
 * afterwards with resetKey.
 */
package renvaza.parser;

public class LoginConfigEncryption
{
	/**
	 * Must lie in 0..255 because it indexes the key directly for the first byte; later indices
	 * wrap from 255 to 0.
	 */
	private short _btEncIndex;

	// Key material placeholder (64 bytes)
	private static byte[] s_key4Encoded = new byte[64];

	// Key material placeholder (64 bytes)
	private static byte[] s_key2Encoded = new byte[64];

	// Key material placeholder (80 bytes)
	private static byte[] s_key3Encoded = new byte[80];

	// Key material placeholder (48 bytes)
	private static byte[] s_key1Encoded = new byte[48];

	public LoginConfigEncryption(short btEncodingIndex)
	{
		this._btEncIndex = btEncodingIndex;
	}

	public byte[] Decrypt(byte[] btData)
	{
		byte[] ret = new byte[btData.length];
		byte[] key = getKey();
		short btIndex = _btEncIndex;

		if (btData.length > 0)
			ret[0] = (byte) (btData[0] ^ 0xf3 ^ key[btIndex]);

		for (int i = 1; i < btData.length; i++)
		{
			btIndex++;
			if (btIndex >= 256)
				btIndex = 0;

			// Chains with the previous ciphertext byte, as Encrypt does with ret[i-1], so c1 =
			// c0^p1^k1 gives back p1 = c0^c1^k1.
			ret[i] = (byte) (btData[i - 1] ^ btData[i] ^ key[btIndex]);
		}

		resetKey(key);

		return ret;
	}

	public byte[] Encrypt(byte[] btData)
	{
		byte[] ret = new byte[btData.length];
		byte[] key = getKey();
		short btIndex = _btEncIndex;

		if (btData.length > 0)
			ret[0] = (byte) (btData[0] ^ 0xf3 ^ key[btIndex]);

		// each output byte is chained with the previous encrypted byte
		for (int i = 1; i < btData.length; i++)
		{
			btIndex++;
			if (btIndex >= 256)
				btIndex = 0;

			ret[i] = (byte) (ret[i - 1] ^ btData[i] ^ key[btIndex]);
		}

		resetKey(key);

		return ret;
	}

	// Assembles the 256-byte key from the encoded parts, alternating XOR masks
	private byte[] getKey()
	{
		// The part lengths 48+64+80+64 sum to exactly 256 and fill the buffer in that order.
		byte[] ret = new byte[256];
		for (int i = 0; i < s_key1Encoded.length; i++)
			ret[i] = (byte) (s_key1Encoded[i] ^ (byte) ((i % 2 == 0) ? 0xAB : 0x73));

		int iOffset = s_key1Encoded.length;
		for (int i = 0; i < s_key2Encoded.length; i++)
			ret[i + iOffset] = (byte) (s_key2Encoded[i] ^ (byte) ((i % 2 == 0) ? 0xAB : 0x73));

		iOffset += s_key2Encoded.length;
		for (int i = 0; i < s_key3Encoded.length; i++)
			ret[i + iOffset] = (byte) (s_key3Encoded[i] ^ (byte) ((i % 2 == 0) ? 0xAB : 0x73));

		iOffset += s_key3Encoded.length;
		for (int i = 0; i < s_key4Encoded.length; i++)
			ret[i + iOffset] = (byte) (s_key4Encoded[i] ^ (byte) ((i % 2 == 0) ? 0xAB : 0x73));

		return ret;
	}

	/**
	 * Clears the per-call key copy so it does not stay in memory after the call.
	 */
	private void resetKey(byte[] bts)
	{
		for (int i = 0; i < bts.length; i++)
			bts[i] = 0;
	}
}
