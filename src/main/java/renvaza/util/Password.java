/*
 * Holds an encrypted value parsed from a hex string and turns it back into text by passing the
 * parsed words, their count and the class key to DES.decrypt. setDesAscii must succeed before
 * desToReadable is called.
 */
package renvaza.util;

public class Password
{
   // placeholder DES key
   private static final byte ms_acDESKey[]  = { 0, 0, 0, 0, 0, 0, 0, 0 };
   private int[] m_pbyDES;
   private int  m_nLen=0;
   
   public String desToReadable()
   {
      return DES.decrypt(m_pbyDES, m_nLen, ms_acDESKey);
   }

   public boolean setDesAscii( String stAscii )
   {
      int nLen = stAscii.length();
      // Only whole groups of 16 hex characters are accepted; 32 characters give m_nLen 4, with one
      // int per 8 characters.
      if (nLen % 16 != 0)
         return false;
      m_nLen = nLen / 8;
      m_pbyDES = new int[m_nLen];
      for (int i=0; i<m_nLen; i++)
         m_pbyDES[i] = getIntFromHexString( stAscii.substring(i*8, i*8+8).toLowerCase() );
      return true;
   }
   
   /**
    * Any character outside 0-9 and a-f makes the whole result 0. Eight digits can exceed the int
    * range, so "ffffffff" yields -1.
    */
   static public int getIntFromHexString( String stHex )
   {
      int result = 0;
      int end = stHex.length();

      for (int i = 0, digit; i < end; i++)
      {
         char chr = stHex.charAt(i);
         if (chr >= '0' && chr <= '9')
            digit = chr - '0';
         else if (chr >= 'a' && chr <= 'f')
            digit = chr - 'a' + 10;
         else 
            return(0);

         result = result * 16 + digit;
      }
      return result;      
   }
}
