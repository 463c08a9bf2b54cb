/*
 * Tells the alarm table when one of up to EV_MAX boolean expressions changes. setVariable fills a
 * slot, and each checkStatus evaluates every filled slot with Action.doUPN, calling
 * reactToStatusVarChange with slot and result only when the result differs from the last one. Old
 * values start false, so a true result is reported on the first check.
 */
package renvaza.visual;

import java.util.Vector;

import renvaza.util.Action;

public class VisualAlarmTableVariableMonitor
{
	// Bedeutung der Variablen
	public static final int EV_COMMITSEL = 0;
	public static final int EV_COMMITALL = 1;
	public static final int EV_HISTORY = 2;
	public static final int EV_STOP = 3;
	public static final int EV_START = 4;
	public static final int EV_MAX = 5;
	
	public VisualAlarmTableVariableMonitor(VisualAlarmTable vat)
	{
		m_Parent = vat;
		m_vExpressions = new Vector[EV_MAX];
		m_bOldValues = new boolean[EV_MAX];
	}

	public void setVariable(int iUsedFor,Vector vExpr)
	{
		// iUsedFor must lie in 0..EV_MAX-1; other values throw ArrayIndexOutOfBoundsException.
		m_vExpressions[iUsedFor] = vExpr;
	}

	public void checkStatus()
	{
		for(int i=0;i<EV_MAX;i++)
			if(m_vExpressions[i] != null)
			{
				boolean bNew = Action.doUPN(m_vExpressions[i]).getBooleanValue();	
				if(bNew == m_bOldValues[i])
					continue;
				m_bOldValues[i] = bNew;
				m_Parent.reactToStatusVarChange(i,bNew);
			}
	}
	
	private boolean[] m_bOldValues;
	
	// expressions
	private Vector[] m_vExpressions;

	private VisualAlarmTable m_Parent;
};
