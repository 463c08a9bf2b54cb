/*
 * Holds an ordered list of Action objects for one visual element and runs or copies them together,
 * with queries for login and assignment actions.
 */
package renvaza.util;

import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.visual.VisualElem;

public class Actionlist {
  // datamembers
  private Vector m_vActionList = new Vector();
  /**
   * Cached list size kept in step by addAction and removeAction; getAction and removeAction check
   * their index against it.
   */
  private int m_nLength;

  /**
   * The name match is case-sensitive on INTERN LOGIN, so names starting with INTERN LOGINCONFIG
   * count as well.
   */
  public boolean hasLoginAction() {
    for(int i = 0; i < m_vActionList.size(); i++) {
      Action action = (Action)m_vActionList.elementAt(i);
      if(action.getName().startsWith("INTERN LOGIN")) {
         return true;
      }
    }
    return false;
  }
  
  public Vector getAssignActions() {
    Vector vReturn = new Vector();
    for(int i = 0; i < m_vActionList.size(); i++) {
      Action action = (Action)m_vActionList.elementAt(i);
      if(action.getType() == Action.KIT_ASSIGN) {
         vReturn.addElement(action);
      }
    }
    return vReturn;
  }
  
  public boolean hasAction() {
    return  m_vActionList.size() > 0;
  }

  /**
   * Returns the index of the appended action.
   */
  public int addAction(Action doIt) {
    m_vActionList.addElement(doIt);
    m_nLength = m_vActionList.size();
    return m_nLength - 1;
  }

  public Object getAction(int nIndex) {
    if (nIndex >= 0 && nIndex < m_nLength) {
      return  m_vActionList.elementAt(nIndex);
    }
    else
      return  null;
  }

  public boolean removeAction(int nIndex) {
    if (nIndex >= 0 && nIndex < m_nLength) {
      m_vActionList.removeElementAt(nIndex);
      m_nLength = m_vActionList.size();
      return  true;
    }
    else
      return  false;
  }

  public boolean doAction(RenvaZa wv, VisualElem visElem, boolean bRelease){
    boolean retValue = true;

    for(int i = 0; i < m_vActionList.size(); i++){
      Action action = (Action)m_vActionList.elementAt(i);
      // The && short-circuits: once an action returns false, the remaining actions are not run.
      retValue = retValue && action.doAction(wv, visElem, bRelease);
    }

    return retValue;
  }

  /**
   * Each action is cloned for the given element.
   */
  public Object clone(VisualElem ve){
    Actionlist tmp = new Actionlist();
    for(int i=0; i < m_vActionList.size(); i++){
      tmp.m_vActionList.addElement(((Action)m_vActionList.elementAt(i)).clone(ve));
    }
    tmp.m_nLength = m_nLength;
    return tmp;
  }

}
