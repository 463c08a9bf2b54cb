/*
 * Extends VarLocation with a complex-monitoring string that getComplexMonitoring returns in place
 * of the base class's empty string.
 */
package renvaza;

public class ComplexVarLocation extends VarLocation {
	protected String m_stComplexMonitoring;

	
	public ComplexVarLocation(int nType, String stValue, String stName, 
		boolean bReceipt, String stComplexMonitoring)
	{
		super(nType, stValue, stName, bReceipt);
		m_stComplexMonitoring = stComplexMonitoring;
	}

	/**
	 * Unlike the base clone, carries over no enum table and no watch lines.
	 */
	public Object clone() {
		return new ComplexVarLocation(
			m_nType, m_stValue, m_stName, false, m_stComplexMonitoring);
	}

	public String getComplexMonitoring() {
		return m_stComplexMonitoring;
	}
}
