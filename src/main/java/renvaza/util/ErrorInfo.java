package renvaza.util;

import java.awt.Dimension;
import java.util.Hashtable;

import renvaza.RenvaZa;

public class ErrorInfo
{
   private static final String DEFAULT_LAN = "__default__";
   private int m_htmlEdWidth = 100;    // in %
   private int m_htmlEdHeight = 100;   // in %
   private int m_xPos = 0;             // in %
   private int m_yPos = 0;             // in %
   private Hashtable m_htParameters = new Hashtable();
   private Hashtable m_htTexts = new Hashtable();

   /**
   * Constructs a new ErrorInfo
   */
   public ErrorInfo()
   {
      m_htTexts.put( DEFAULT_LAN, new ErrorInfoStruct() ); // for default language
   }

   /**
   * Sets the html file name for a language
   * @param stLanguage the language,
   *                                 null... for default language
   * @param stHtmlFile the html file name
   */
   public void setHtmlFile( String stLanguage, String stHtmlFile )
   {
      if ( stLanguage == null )
         getErrorInfoStruct( DEFAULT_LAN, false ).stHtmlFile = stHtmlFile;
      else
         getErrorInfoStruct( stLanguage, true ).stHtmlFile = stHtmlFile;
   }

   /**
   * Sets the default text for a language
   * @param stLanguage the language,
   *                                 null... for default language
   * @param stDefaultText the default text
   */
   public void setDefaultText( String stLanguage, String stDefaultText )
   {
      if ( stLanguage == null )
         getErrorInfoStruct( DEFAULT_LAN, false ).stDefaultText = stDefaultText;
      else
         getErrorInfoStruct( stLanguage, true ).stDefaultText = stDefaultText;
   }

   /**
   * Sets the status text for a language
   * @param stLanguage the language,
   *                                 null... for default language
   * @param stStatusText the status text
   */
   public void setStatusText( String stLanguage, String stStatusText )
   {
      if ( stLanguage == null )
         getErrorInfoStruct( DEFAULT_LAN, false ).stStatusText = stStatusText;
      else
         getErrorInfoStruct( stLanguage, true ).stStatusText = stStatusText;
   }

   /**
   * Gets the html file name for a language
   * @param stLanguage the language
   * @return the html file name
   */
   public String getHtmlFile( String stLanguage )
   {
      ErrorInfoStruct errInfo = getErrorInfoStruct( stLanguage, false );
      if ( errInfo.stHtmlFile != null )
         return errInfo.stHtmlFile;
      else
      {
         errInfo = getErrorInfoStruct( DEFAULT_LAN, false );
         return errInfo.stHtmlFile;
      }
   }

   /**
   * Gets the default text for a language
   * @param stLanguage the language
   * @return the default text
   */
   public String getDefaultText( String stLanguage )
   {
      ErrorInfoStruct errInfo = getErrorInfoStruct( stLanguage, false );
      if ( errInfo.stDefaultText != null )
         return errInfo.stDefaultText;
      else
      {
         errInfo = getErrorInfoStruct( DEFAULT_LAN, false );
         return errInfo.stDefaultText;
      }
   }

   /**
   * Gets the status text for a language
   * @param stLanguage the language
   * @return the status text
   */
   public String getStatusText( String stLanguage )
   {
      ErrorInfoStruct errInfo = getErrorInfoStruct( stLanguage, false );
      if ( errInfo.stStatusText != null )
         return errInfo.stStatusText;
      else
      {
         errInfo = getErrorInfoStruct( DEFAULT_LAN, false );
         return errInfo.stStatusText;
      }
   }

   /**
   * Sets the width of the error window (in percent of the display window size)
   * @param iWidthPercent the width in percent
   */
   public void setWidth( int iWidthPercent )
   {
      m_htmlEdWidth = Math.min( Math.max( iWidthPercent, 0 ), 100 );
   }

   /**
   * Sets the height of the error window (in percent of the display window size)
   * @param iHeightPercent the height in percent
   */
   public void setHeight( int iHeightPercent )
   {
      m_htmlEdHeight = Math.min( Math.max( iHeightPercent, 0 ), 100 );
   }

   /**
   * Sets the x position of the error window (in percent of the display window size)
   * @param iXPercent the x position in percent
   */
   public void setXPosition( int iXPercent )
   {
      m_xPos = Math.min( Math.max( iXPercent, 0 ), 100 );
   }

   /**
   * Sets the y position of the error window (in percent of the display window size)
   * @param iYPercent the y position in percent
   */
   public void setYPosition( int iYPercent )
   {
      m_yPos = Math.min( Math.max( iYPercent, 0 ), 100 );
   }

   /**
   * Gets the position of the error window
   * @return the position (in window coordinates)
   */
   public XYConstraints getPosition()
   {
      Dimension dim = RenvaZa.getInstance().getSize();
      return new XYConstraints(
         dim.width * m_xPos / 100,
         dim.height * m_yPos / 100,
         dim.width * m_htmlEdWidth / 100,
         dim.height * m_htmlEdHeight / 100 );
   }
   
   /**
   * Gets a parameter value for a parameter
   * @param stParam the parameter name
   * @return the parameter value or null if not found
   */
   public String getParameterValue( String stParam )
   {
      return (String) m_htParameters.get( stParam.toLowerCase() );
   }

   /**
   * Adds a parameter
   * @param stParamName the parameter name
   * @param stParamValue the parameter value
   */
   public void addParameter( String stParamName, String stParamValue )
   {
      m_htParameters.put( stParamName.toLowerCase(), stParamValue );
   }

   private class ErrorInfoStruct
   {
      public String stHtmlFile;
      public String stDefaultText;
      public String stStatusText;
   }

   private ErrorInfoStruct getErrorInfoStruct(
      String stLanguage, boolean bCreateIfNotExisting )
   {
      if ( stLanguage == null )
         return (ErrorInfoStruct) m_htTexts.get( DEFAULT_LAN );
      ErrorInfoStruct errInfo = (ErrorInfoStruct) m_htTexts.get(
         stLanguage.trim().toLowerCase() );
      if ( errInfo == null )
      {
         if ( bCreateIfNotExisting )
         {
            errInfo = new ErrorInfoStruct();
            m_htTexts.put( stLanguage.trim().toLowerCase(), errInfo );
            return errInfo;
         }
         return (ErrorInfoStruct) m_htTexts.get( DEFAULT_LAN );
      }
      else
         return errInfo;
   }   
}
