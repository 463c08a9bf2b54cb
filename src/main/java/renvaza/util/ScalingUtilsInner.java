package renvaza.util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Vector;

/**
 * <p>This class provides methods to handle scalable fonts and components in java.</p>
 * <p>Use <code>AssignDerivedFont</code> to assign a derived Font to a container's components.</p>
 */
public final class ScalingUtilsInner
{
   /**
    *  Assigns a derived font to any component in given container.
    */
   public static void AssignDerivedFont(Container container)
   {
      Font ft = SafeDeriveCorrectFont(container,container.getComponents());
      for (int i=0;i<container.getComponentCount();i++)
      
         container.getComponent(i).setFont(ft);
      
   }
   
   /**
    * Assigns a derived font to any component in given container.
    * Components given in 'cmpsToExclude' will be ignored.
    */
   public static void AssignDerivedFont(Container container, Component[] cmpsToExclude)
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
         
      Font ft = SafeDeriveCorrectFont(container,(Component[])v.toArray(new Component[0]));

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
      
   /**
    * Retrieves first correct font size in given buttons/labels
    */
   public static Font DeriveCorrectFont(Component[] cmps)
   {
      Font ftStart = new Font("Arial",Font.PLAIN,12);
      float ftSize = ftStart.getSize();
      if (cmps.length==0)
         return ftStart;
      
      for (int i=0;i<cmps.length;i++)
      {
         Component cmp = cmps[i];
         Font ft = null;
         if (cmp instanceof Button)
         {
            Button btn = (Button)cmp;
            ft = DeriveCorrectFont(btn.getLabel(),btn.getFont()!=null?btn.getFont():ftStart,btn.getBounds());
         }
         else if (cmp instanceof Label)
         {
            Label lbl = (Label)cmp;
            ft = DeriveCorrectFont(lbl.getText(),lbl.getFont()!=null?lbl.getFont():ftStart,lbl.getBounds());
         }
         else
            continue;
         
         ftSize = Math.min(ft.getSize(),ftSize);
         ftStart = new Font(ftStart.getName(),ftStart.getStyle(),(int)ftSize);
      }
      return new Font(ftStart.getName(),ftStart.getStyle(),(int)ftSize);
   }
   
   /**
    * Will derive a new font reducing current size until given bounds are matched
    */
   public static Font DeriveCorrectFont(String stText, Font ftCurrent, Rectangle rBounds)
   {
      AffineTransform af = AffineTransform.getScaleInstance(1.0,1.0);
      FontRenderContext frc = new FontRenderContext(af,false,false);
      Dimension d = ftCurrent.getStringBounds(stText,frc).getBounds().getSize();

      // shortcut
      if ((d.width < rBounds.width && d.height < rBounds.height) || rBounds.width == 0 || rBounds.height == 0)
         return ftCurrent;

      while(d.width >= rBounds.width || d.height >= rBounds.height)
      {
         ftCurrent = new Font(ftCurrent.getName(),ftCurrent.getStyle(),ftCurrent.getSize()-1);
         d = ftCurrent.getStringBounds(stText,frc).getBounds().getSize();
      }
      
      return ftCurrent;
   }
   private static Font SafeDeriveCorrectFont(Container container, Component[] cmps)
   {
      return new Font("Arial",Font.PLAIN,8);
   
   }

   
}
