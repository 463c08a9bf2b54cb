package renvaza.util;

/**
* This is a very simple encryptor class (an XOR with a key table);
* it does not make information secure.
*/
public class Encryptor
{
   // key table with 256 entries, the start index is chosen at random per call
   protected final static int[] ms_nEncrypt = new int[ 256 ]; // placeholder key values

   /**
   * Encrypts a String
   * @param stToBeEncrypted the String to be encrypted
   * @return the encrypted string (hex start index followed by two hex digits per character)
   */
   public static String encrypt( String stToBeEncrypted )
   {
      StringBuffer stResult = new StringBuffer();
      int nIndex = (int) (Math.random() * 256.0);
      stResult.append( Integer.toHexString( nIndex ) );
      for (int i=0; i<stToBeEncrypted.length(); i++)
      {
         int ch = (int) stToBeEncrypted.charAt( i );
         ch = ch ^ ms_nEncrypt[ nIndex ];
         String stChar = Integer.toHexString( ch );
         if (stChar.length() == 1)
            stResult.append( '0' );
         stResult.append( stChar );
         nIndex++;
         if (nIndex > 255)
            nIndex = 0;
      }
      return stResult.toString();
   }
}
