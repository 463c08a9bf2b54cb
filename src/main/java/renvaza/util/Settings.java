/*
 * Holds the saved language and calls the owning CookieManager's Modified only when the value
 * really changes; an empty string is stored as null.
 */
package renvaza.util;

public class Settings
{
   private String _stSavedLanguage;
   private CookieManager _parent;
   
   
   public Settings(CookieManager parent)
   {
      _parent = parent;
      _stSavedLanguage = null;         
   }
   
   
   public void SetSavedLanguage(String stLan)
   {
      // A stored null counts as empty: null followed by "" is no change, while "en" followed by ""
      // is a change and clears the value.
      boolean bModified = _stSavedLanguage == null ? stLan.length() > 0 : !stLan.equals(_stSavedLanguage);
      if (stLan.length() == 0)
         _stSavedLanguage = null;
      else
         _stSavedLanguage = stLan;
      if (bModified)
         _parent.Modified();
   }
   
   public String GetSavedLanguage()
   {
      return _stSavedLanguage;
   }

}
