/*
 * A fixed-size ring of value/time entries for trend data. writeValue fills the slot at the write
 * pointer and then wraps, and readValue(int) reads relative to the write pointer. A separate read
 * pointer can be reset to the write position and stepped forward for sequential reads.
 */
package renvaza.visual;

import java.util.Vector;

class TrendBuffer {
  protected int m_iWrite;
  protected int m_iRead;
  protected int m_iSize;
  protected Vector m_vBuffer;

  /**
   * The size must be positive before writeValue or the read-pointer methods are used, because they
   * take indexes modulo the size.
   */
  public TrendBuffer(int size) {
    m_vBuffer = new Vector();
    for (int i = 0; i < size; i++)
      m_vBuffer.addElement(new BufferEntry(0.0, 0L));

    m_iWrite = 0;
    m_iRead = 0;

    m_iSize = size;
  }

  public BufferEntry getBufferEntry(int i) {
    return (BufferEntry)m_vBuffer.elementAt(i);
  }

  public void clear() {

    m_vBuffer = new Vector();
    for (int i = 0; i < m_iSize; i++)
      m_vBuffer.addElement(new BufferEntry(0.0, 0L));

    m_iWrite = 0;
    m_iRead = 0;
  }

  public int getSize() {
    return m_iSize;
  }
  /* die nächste Position, an der die RenvaZa die Daten schreibt */
  public int getWritePointer() {
    return m_iWrite;
  }
  public void setWritePointer(int nWrite) {
    m_iWrite = nWrite;
  }
  /**
   * Reverses the order of the entries but leaves both pointers where they were.
   */
  public void revert() {
    Vector vHelp = new Vector();
    for (int i = 0; i < m_vBuffer.size(); i++) {
      vHelp.add(m_vBuffer.elementAt(m_vBuffer.size() - 1 - i));
    }
    m_vBuffer = vHelp;
  }
  public void writeValue(double value, long lTime) {

    getBufferEntry(m_iWrite).setValue(value);
    // A time of 0 is replaced by the current system time in milliseconds.
    if (lTime == 0)
      getBufferEntry(m_iWrite).setTime(System.currentTimeMillis());
    else
      getBufferEntry(m_iWrite).setTime(lTime);

    m_iWrite = (m_iWrite + 1) % m_iSize;
  }

  public int getCapacity() {
    return m_iSize;
  }

  public double readValue() {
    return getBufferEntry(m_iRead).getValue();
  }

  public double readTime() {
    return getBufferEntry(m_iRead).getTime();
  }

  /**
   * liefert den um nPosition versetzten Wert
   */
  public double readValue(int nPosition) {

    // Counts from the write pointer: with size 5 and write pointer 3, position 0 gives slot 3,
    // which is the oldest entry once the ring is full, and position 4 gives slot 2, the newest;
    // negative positions return 0.0.
    double val = 0.0;
    if (nPosition >= 0) {
      int nIndex = m_iWrite + nPosition;
      if (nIndex < 0) {
        nIndex = m_iSize + nIndex;
      }
      val = getBufferEntry(nIndex % m_iSize).getValue();
    }
    return val;
  }

  public long readTick() {
    return getBufferEntry(m_iRead).getTime();
  }

  public void resetReadPointer() {
    m_iRead = m_iWrite;
  }

  public void incrementReadPointer() {
    m_iRead = (m_iRead + 1) % m_iSize;
  }

  @Override
  public String toString() {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("m_iWrite : " + m_iWrite + "\n");
    strBuf.append("m_iRead : " + m_iRead + "\n");
    strBuf.append("m_iSize : " + m_iSize + "\n");
    for (int i = 0; i < m_iSize; i++) {
      strBuf.append("bufferentry : " + getBufferEntry(i).toString());
    }
    return strBuf.toString();
  }
}
