/*
 * Fills placeholder words in an alarm message with values from the given Alarm. getReplacedString
 * walks the AP_ indices in order, computes the text for each, and hands the AP_STRINGS keyword and
 * that text to UtilFunctions.replaceString. Keywords inside text put in by an earlier step, such
 * as the alarm's own message, are therefore open to the later steps.
 */
package renvaza.visual.alarm;

import renvaza.util.UtilFunctions;

public class AlarmStringReplacer
{
    private static final int AP_DATE = 0;
    private static final int AP_TIME = 1;
    private static final int AP_MESSAGE = 2;
    private static final int AP_STATE = 3;
    private static final int AP_EXPRESSION = 4;
    private static final int AP_TARGETVALUE = 5;
    private static final int AP_PRIORITY = 6;
    private static final int AP_TYPE = 7;
    private static final int AP_CLASS = 8;
    private static final int AP_VALUE = 9;
    private static final int AP_DEADBAND = 10;
    private static final int AP_ALLDEFAULT = 11;
    private static final int AP_MAX = 12;
    
    /**
     * Indexed by the AP_ constants, so the order must match them; TARGETVALUE comes before VALUE,
     * so the whole longer word is replaced before the VALUE pass could reach its tail.
     */
    private static final String[] AP_STRINGS = {"DATE",
                                                "TIME", 
                                                "MESSAGE", 
                                                "STATE", 
                                                "EXPRESSION", 
                                                "TARGETVALUE", 
                                                "PRIORITY", 
                                                "TYPE", 
                                                "CLASS",
                                                "VALUE",
                                                "DEADBAND", 
                                                "ALLDEFAULT"};
    
    
    private String m_stMessage;
    private Alarm m_Alarm;
    
    public AlarmStringReplacer(Alarm alarm, String stMessage)
    {
        m_stMessage = stMessage;
        m_Alarm = alarm;
    }
    
    public String getReplacedString()
    {
        // A null message throws NullPointerException here.
        String stRet = new String(m_stMessage);
        
        for (int i = 0; i < AP_MAX; i++)
        {            
            String stReplace = "";
            
            switch (i)
            {
                case AP_DATE: stReplace = new AlarmDateTimeFormater(m_Alarm.getDate()).formatDate(); break;
                case AP_TIME: stReplace = new AlarmDateTimeFormater(m_Alarm.getDate()).formatTime(); break;
                case AP_MESSAGE: stReplace = m_Alarm.getMessage(); break;
                case AP_STATE: stReplace = m_Alarm.getStateText(); break;
                case AP_EXPRESSION: stReplace = m_Alarm.getAlarmExpressionString(); break;
                // Numbers go through Double.toString, so a target of 50 appears as 50.0; the
                // priority goes through Integer and has no decimal part.
                case AP_TARGETVALUE: stReplace = new Double(m_Alarm.getExpressionValue(Alarm.AE_TARGETVALUE)).toString(); break;
                case AP_PRIORITY: stReplace = new Integer(m_Alarm.getPriority()).toString(); break;
                case AP_TYPE: stReplace = m_Alarm.getAlarmTypeString(); break;
                case AP_CLASS: stReplace = m_Alarm.getAlarmClass().toString(); break;
                case AP_VALUE: stReplace = new Double(m_Alarm.getExpressionValue(Alarm.AE_EXPRESSION)).toString(); break;
                case AP_DEADBAND: stReplace = new Double(m_Alarm.getExpressionValue(Alarm.AE_DEADBAND)).toString(); break;
                
                // default, reserved, for example AP_ALLDEFAULT
            }
            
            // For AP_ALLDEFAULT no case matches, so its keyword is replaced with the empty string.
            stRet = UtilFunctions.replaceString(stRet, AP_STRINGS[i], stReplace);
        }
        
        return stRet;
    }
}
