/*
 * Describes an alarm class: its name, id, acknowledgement type, per-state colours and bitmaps, and
 * the actions run for its alarms. The setters take a slot index (AC_INTO, AC_ACK, AC_OUTOF). The
 * getters take an Alarm state and translate it to that slot, so an alarm can ask for its look by
 * state directly.
 */
package renvaza.visual.alarm;

import java.awt.Color;
import java.awt.Image;

import renvaza.RenvaZa;

public class AlarmClass
{
    public final static int AC_INTO = 0x00;
    public final static int AC_ACK = 0x01;
    public final static int AC_OUTOF = 0x02;
    
    /**
     * ACK_ALL equals ACK_INTO | ACK_OUTOF, so these values read as a two-bit mask.
     */
    public final static int ACK_NO = 0x00;
    public final static int ACK_INTO = 0x01;
    public final static int ACK_OUTOF = 0x02;
    public final static int ACK_ALL = 0x03;
    
	/**
	 * Each array has three slots indexed by the AC_ constants; a slot never set stays null.
	 */
	private Color[] m_FGColors;
	private Color[] m_BGColors;
	private Image[] m_Bitmaps;
	
	private int m_iID;
	private String m_stName;
	private int m_iAckType;
	
	private AlarmActionList m_AlarmActions;
	
	public AlarmClass()
	{
		m_FGColors = new Color[3];
		m_BGColors = new Color[3];
		m_Bitmaps = new Image[3];
		m_AlarmActions = new AlarmActionList();
	}

	/**
	 * The path is trimmed before the bitmap is fetched from the online layer. An iType outside
	 * 0..2 throws ArrayIndexOutOfBoundsException, as in the colour setters.
	 */
	public void setBitmap(String stPath,int iType)
	{
	    m_Bitmaps[iType] = RenvaZa.getOnlineLayer().getBitmap(stPath.trim());
	}
	
	public void setBGColor(Color col,int iType)
	{
		m_BGColors[iType] = col;
	}
	
	public void setFGColor(Color col,int iType)
	{
		m_FGColors[iType] = col;
	}

	public void setName(String stName)
	{
		m_stName = stName;
	}
	
	public void setID(int id)
	{
		m_iID = id;
	}
	
	public void setAckType(int iAt)
	{
		m_iAckType = iAt;
	}
	
	public int getAckType()
	{
		return m_iAckType;
	}
	public Color getFGColor(int iType)
	{
		return m_FGColors[ getArrayIndexFromAlarmState(iType)];
	}

	public Color getBGColor(int iType)
	{
		return m_BGColors[ getArrayIndexFromAlarmState(iType) ];
	}
	
	public String getName()
	{
		return m_stName;
	}

	public Image getBitmap(int iType)
	{
		return m_Bitmaps[getArrayIndexFromAlarmState(iType)];
	}

	public int getID()
	{
		return m_iID;
	}
	
	public String toString()
	{
		return m_stName;
	}
	
	public void addAlarmAction(AlarmAction aa)
	{
		m_AlarmActions.addAction(aa);
	}
    
    public void doActions(Alarm alarm)
    {
        m_AlarmActions.doAction(alarm);
    }
    
    /**
     * AS_NORM and any unknown state fall back to the INTO slot, so a normal alarm shows the INTO
     * look.
     */
    private int getArrayIndexFromAlarmState(int iState)
    {
        if ( iState == Alarm.AS_ACK )
            return AC_ACK;
        if ( iState == Alarm.AS_INTO )
            return AC_INTO;
        if ( iState == Alarm.AS_OUTOF )
            return AC_OUTOF;
        return AC_INTO;                
    }
	
}
