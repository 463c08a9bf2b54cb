/*
 * Base for alarm checks: stores a type code and lets subclasses compute a new state in checkMe.
 */
package renvaza.visual.alarm;

public abstract class AlarmType
{
    private int m_iType;

    public AlarmType(int iType)
    {
        m_iType = iType;
    }

    public int getAlarmType()
    {
        return m_iType;
    }

    abstract public int checkMe(Alarm alarm);    
}
