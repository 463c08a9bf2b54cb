/*
 * Bundles one key binding: a modifier mask, a key code, an action number and an expression Vector,
 * each set through plain setters, plus an Actionlist created in the constructor.
 */
package renvaza.util;

import java.util.Vector;

public class KeyInfo
{
    private int m_nModifiers;
	private int m_nKey;
	private int m_nAction;	    
	private Vector m_vExpression;	
	/**
	 * Never replaced; getActionList returns this same instance, so callers fill it in place, and
	 * toString leaves it out.
	 */
	private Actionlist m_alExecuteList;
	
    public KeyInfo()
    {
    	m_alExecuteList = new Actionlist();
    }
    
	public int getModifiers()
	{
		return m_nModifiers;
	}

	public void setModifiers(int modifiers)
	{
		this.m_nModifiers = modifiers;
	}

	public int getKey()
	{
		return m_nKey;
	}

	public void setKey(int key)
	{
		this.m_nKey = key;
	}

	public int getAction()
	{
		return m_nAction;
	}

	public void setAction(int action)
	{
		this.m_nAction = action;
	}

	public Vector getExpression()
	{
		return m_vExpression;
	}

	public void setExpression(Vector expression)
	{
		this.m_vExpression = expression;
	}
	
	public String toString()
	{
		StringBuffer str = new StringBuffer();
				
		str.append("Modifiers:"+m_nModifiers);
		str.append(" Key:"+m_nKey);
		str.append(" Action:"+m_nAction);
		str.append(" Expr:"+m_vExpression);
				
		return str.toString();
	}
	
	public Actionlist getActionList()
	{
		return m_alExecuteList;
	}

    
}
