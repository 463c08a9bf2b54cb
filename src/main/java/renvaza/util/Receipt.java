/*
 * Keeps a name and an ordered list of VarLocation entries. getVarLocations returns the live
 * Vector, so changes made through it show in getCount and getElementAt.
 */
package renvaza.util;

import java.util.Vector;

import renvaza.VarLocation;

public class Receipt
{
   private String m_stName;
   private Vector m_vVarLocations;

   public Receipt()
   {
      m_vVarLocations = new Vector();
   }

   public String getName()
   {
      return m_stName;
   }

   public void setName(String st)
   {
      m_stName =st;
   }

   public void addVarLocation(VarLocation varLoc)
   {
      m_vVarLocations.addElement(varLoc);
   }

   public int getCount()
   {
      return m_vVarLocations.size();
   }
   /**
    * Throws ArrayIndexOutOfBoundsException unless i is in 0 to getCount()-1.
    */
   public VarLocation getElementAt(int i)
   {
      return (VarLocation) m_vVarLocations.elementAt(i);
   }

   public Vector getVarLocations()
   {
      return m_vVarLocations;
   }
}
