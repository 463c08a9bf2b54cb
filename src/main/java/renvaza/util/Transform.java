package renvaza.util;

import java.awt.Point;
import java.awt.Rectangle;

public class Transform
{
	/**
	 * Moves p towards center by the given factor.
	 */
	 public static Point scale ( Point p, Point center, double scale)
    {
          int xnew, ynew;
           
          xnew = p.x + (int)(scale * ( center.x - p.x) );
          ynew = p.y + (int)(scale * ( center.y - p.y) );
          
          return ( new Point (xnew, ynew) );
    }
    
	public static Rectangle scale ( Rectangle r, Point center, double scale)
    {
        Point pNew = scale( new Point (r.x, r.y), center, scale );
        Point widthNew = scale( new Point (r.x+r.width, r.y), center, scale );
        Point heightNew = scale( new Point (r.x, r.y+r.height), center, scale );
        return ( new Rectangle(pNew.x, pNew.y, widthNew.x-pNew.x, heightNew.y-pNew.y) );
    }

	/**
	 * Rotates p around center by arc degrees.
	 */
	public static Point rotate ( Point p, Point center, double arc)
    {
        // x' = c.x + cos(Alpha) * (p.x - c.x) + sin(Alpha) * (p.y - c.y)
        // y' = c.y + cos(Alpha) * (p.y - c.y) - sin(Alpha) * (p.x - c.x)
                  
        int xnew = center.x + (int) ( Math.cos(2d * Math.PI * -arc/360d) * (p.x - center.x) +
                                      Math.sin(2d * Math.PI * -arc/360d) * (p.y - center.y)  );
        int ynew = center.y + (int) ( Math.cos(2d * Math.PI * -arc/360d) * (p.y - center.y) -
                                      Math.sin(2d * Math.PI * -arc/360d) * (p.x - center.x)  );
          
        return ( new Point(xnew, ynew) );
    }
}
