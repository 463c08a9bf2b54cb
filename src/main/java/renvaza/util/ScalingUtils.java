package renvaza.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * <p>This class provides methods to handle scalable fonts and components in java.</p>
 * <p>Use <code>AssignDerivedFont</code> to assign a derived Font to a container's components.</p>
 * <p>This class will analyze the current VM and assigns a simple Arial-Font if MSVM is detected.</p>
 */
public final class ScalingUtils
{
   private static boolean _bMSJVM = false;
   /**
    * Static initializer attempts to derive VM. Sets private flag accordingly.
    */
   static
   {
      DeriveVM();
   }
   
   /**
    * Assigns a derived font to any component in given container.
    * Checks VM and uses save code if VM is MSVM
    */
   public static void AssignDerivedFont(Container container)
   {
      if (_bMSJVM)
      {
         Font ft = new Font("Arial",Font.PLAIN,8);
         for (int i=0;i<container.getComponentCount();i++)
            container.getComponent(i).setFont(ft);
      }
      else
         ScalingUtilsInner.AssignDerivedFont(container);         
   }   
   
   /**
    * Assigns a derived font to any component in given container.
    * Components given in 'cmpsToExclude' will be ignored.
    * Checks VM and uses save code if VM is MSVM
    */
   public static void AssignDerivedFont(Container container, Component[] cmpsToExclude)
   {
      if (_bMSJVM)
      {
         Vector v = new Vector();
         for (int i=0;i<container.getComponentCount();i++)
         {
            Component cmp = container.getComponent(i);
            boolean bAdd = true;
            for (int j=0;j<cmpsToExclude.length;j++)
               if (cmp == cmpsToExclude[j]) { bAdd = false; break; }
            if (bAdd) v.addElement(cmp);
         }
         
         Font ft = new Font("Arial",Font.PLAIN,8);
         for (int i=0;i<container.getComponentCount();i++)
         {
            Component cmp = container.getComponent(i);
            boolean bAssign = true;
            for (int j=0;j<cmpsToExclude.length;j++)
               if (cmp == cmpsToExclude[j]) { bAssign = false; break; }
            if (bAssign)
               cmp.setFont(ft);
         }
      }
      else
         ScalingUtilsInner.AssignDerivedFont(container,cmpsToExclude);         
   }
   
   /**
    * Checks current VM to be MSVM
    */
   private static void DeriveVM()
   {
      try
      {
         Class cFont = Class.forName("java.awt.Font");
         Method mths[] = cFont.getMethods();
         for (int i=0;i<mths.length;i++)
            if (mths[i].getName().equals("getStringBounds"))
            {
               _bMSJVM = false;
               return;
            }
         
         _bMSJVM = true;
         System.out.println("ScalingUtils: Microsoft VM detected, using simple code for scaling dialogs");
      }
      catch(Exception ex)
      {
      }
   }
}
