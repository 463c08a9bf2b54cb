/*
 * Mutable long holder whose value can be read and replaced.
 */
package renvaza.util;

public class MyLong {
  private long m_lVal;


  public MyLong(long l) {
    m_lVal = l;
  }

  public long getValue() {
    return m_lVal;
  }

  public void setValue(long lVal) {
    m_lVal = lVal;
  }
}
