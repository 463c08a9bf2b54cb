package renvaza;

public class ComplexVarLocation extends VarLocation {
	protected String m_stComplexMonitoring;

	
	public ComplexVarLocation(int t, String v, String n, 
		boolean bReceipt, String cm)
	{
		super(t, v, n, bReceipt);
		m_stComplexMonitoring = cm;
	}

	/**
	 * Copies type, value, name and monitoring text; enum table and watch lines are not carried
	 * over.
	 */
	public Object clone() {
		ComplexVarLocation varLocCopy = new ComplexVarLocation(
			m_nType, m_stValue, m_stName, false, m_stComplexMonitoring);
		return varLocCopy;
	}

	public String getComplexMonitoring() {
		return m_stComplexMonitoring;
	}
}
