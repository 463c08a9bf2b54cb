/*
 * Holds one tolerance value and its color, filled from name and value strings; names are matched
 * ignoring case and any other name is ignored.
 */
package renvaza.visual;

import java.awt.Color;

import renvaza.util.UtilFunctions;

class ToleranceBand
{
	protected double m_dTolerance;
	protected Color m_cColor;

	public ToleranceBand ()
	{
	}


	public Color getColor ()
	{
		return m_cColor;
	}

	public double getTolerance()
	{
		return m_dTolerance;
	}

	public void setAttribute (String stName, String stValue)
	{
		
		if (stName.equalsIgnoreCase("color"))
		{
			m_cColor = UtilFunctions.readColor (stValue);
		}
		else if (stName.equalsIgnoreCase ("tolerance"))
		{
			m_dTolerance = new Double (stValue).doubleValue ();
		}

	}
}
