/*
 * Keeps expression values as strings and parses them with Double.valueOf on each read, so an unset
 * or non-numeric slot throws.
 */
package renvaza.visual.alarm;

public class PassiveAlarm extends Alarm
{
    private String[] m_stExpressions = new String[AE_MAX];

    @Override
    public double getExpressionValue(int iInd)
    {
        return Double.valueOf(m_stExpressions[iInd]).doubleValue();
    }
    
    @Override
    protected void setExpressionValue(int iInd, String st)
    {
        m_stExpressions[iInd] = st;
    }
}
