/*
 * Mutable int holder whose value can be read and replaced.
 */
package renvaza.util;

public class MyInt {
  private int m_nVal;


  public MyInt(int i) {
    m_nVal = i;
  }

  public int getValue() {
    return m_nVal;
  }

  public void setValue(int nVal) {
    m_nVal = nVal;
  }
}
