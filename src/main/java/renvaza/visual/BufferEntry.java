/*
 * Holds one sampled value with its time stamp as a mutable pair; toString puts both on one line
 * that ends in a newline.
 */
package renvaza.visual;

class BufferEntry {
    protected double m_dValue;
    protected long m_lTime;
    

    public BufferEntry(double value, long time) {

        m_dValue = value;
        m_lTime = time;

    }
    


    public double getValue() {
        return m_dValue;
    }



    public long getTime() {
        return m_lTime;
    }
    
    

    public void setValue(double value) {
        m_dValue = value;
    }



    public void setTime(long time) {
        m_lTime = time;
    }



    @Override
    public String toString() {
        return "Value : " + m_dValue + "  Time : " + m_lTime + "\n";
    }
}
