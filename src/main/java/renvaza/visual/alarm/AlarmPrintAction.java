/*
 * Stores the printer name, driver and output attributes, each trimmed, while its doAction does
 * nothing.
 */
package renvaza.visual.alarm;

public class AlarmPrintAction extends AlarmAction
{
  private String m_stPrinterName;
  private String m_stPrinterOutput;
  private String m_stPrinterDriver;
                
  @Override
  public void doAction(Alarm alarm)
  {
    // printing is not supported
  }
    
  @Override
  public boolean setAttribute(String stTag, String stValue)
  {
    boolean bRes = true;
        
    // Tags match ignoring case. The three printer tags return true; any other tag goes to
    // AlarmAction.setAttribute, whose result is returned. A null value throws on trim.
    if (stTag.equalsIgnoreCase("alarmaction-printer-name"))
      m_stPrinterName = stValue.trim();
    else if (stTag.equalsIgnoreCase("alarmaction-printer-driver"))
      m_stPrinterDriver = stValue.trim();
    else if (stTag.equalsIgnoreCase("alarmaction-printer-output"))
      m_stPrinterOutput = stValue.trim();
    else
      bRes = super.setAttribute(stTag, stValue) && bRes;
            
    return bRes;
  }    
}
