package renvaza.visual;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.ExpressionType;
import renvaza.util.Action;
import renvaza.util.UtilFunctions;

/**
 * Base for rectangle-shaped elements. m_rect keeps the Studio rectangle and m_currentRect the one
 * after moves and expressions.
 */
public abstract class VisualRectElem extends VisualElem{
	//*************************************************************************************
	// attributes
	//*************************************************************************************
	public Rectangle	m_rect=new Rectangle();                     // Studio rect
	/**
	 * Stays null until a "rect" attribute or setPosition(). paintSelection, moveElem and isClicked
	 * read it.
	 */
	public Rectangle 	m_currentRect;						    	// change of rect after transformation

	//Resize
	String				m_stExprRight;
	String				m_stExprLeft;
	String				m_stExprBottom;
	String				m_stExprTop;
	static int 			m_nCount=0;
	//*************************************************************************************
	// methods
	//*************************************************************************************
	// constructor
	public VisualRectElem(VisualList list){
		super(list);
                bPressed = false;
	}
	//---------------------------------------------------------------------------------------------
	// sets the rectangle to the coordinates handed to it
	public void setRect(int x,int y,int width,int height){
		// Changes only the Studio rectangle. m_currentRect follows on the next move or transform.
		m_rect.x=x;
		m_rect.y=y;
		m_rect.width=width;
		m_rect.height=height;
	}
	//---------------------------------------------------------------------------------------------
	// returns the object rectangle (Studio coordinates)
	public Rectangle getRect(){
		return m_rect;
	}
	//---------------------------------------------------------------------------------------------
	// returns the frame rectangle after transformation
	public Rectangle getCurrentRect(){
		return m_currentRect;
	}
	//---------------------------------------------------------------------------------------------
	// writes the content of the attribute into the variable which is specified in the attribute name
	public void setAttribute(String stName, String stValue) {
		if (stName.equalsIgnoreCase("rect")) {

			StringTokenizer st;
			st = new StringTokenizer(stValue, ",");
			// The value is left,top,right,bottom, stored as a position plus a size. "10,20,110,70"
			// gives x 10, y 20, width 100, height 50. Fewer than four tokens throw
			// NoSuchElementException.
			m_rect.x = new Integer(st.nextToken().trim()).intValue();
			m_rect.y = new Integer(st.nextToken().trim()).intValue();
			m_rect.width = new Integer(st.nextToken().trim()).intValue() - m_rect.x;
			m_rect.height = new Integer(st.nextToken().trim()).intValue() - m_rect.y;
                        

			// A separate object, so transforms on the current rect leave m_rect untouched.
			m_currentRect = new Rectangle(m_rect.x, m_rect.y, m_rect.width, m_rect.height);

		} else if (stName.equalsIgnoreCase("expr-right")) {
			m_stExprRight = super.readString(stValue);
		} else if (stName.equalsIgnoreCase("expr-left")) {
			m_stExprLeft = super.readString(stValue);
		} else if (stName.equalsIgnoreCase("expr-bottom")) {
			m_stExprBottom = super.readString(stValue);
		} else if (stName.equalsIgnoreCase("expr-top")) {
			m_stExprTop = super.readString(stValue);
		} else {
			//
			// Pass command to super class
			//
			super.setAttribute(stName, stValue);
		}
	}
	//---------------------------------------------------------------------------------------------
	// abstract - Paints the element
	abstract public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects);
	//---------------------------------------------------------------------------------------------
	// Draws a rectangle over the elements surrounding rectangle, to indicate the selected elements
	public void paintSelection(Graphics g, OnlineLayer onlLayer) {
		g.setColor(RenvaZa.GetSelectionColor());
		int nSelectionWidth=RenvaZa.GetSelectionWidth();
		for(int i=1; i < nSelectionWidth;i++)
			drawRect(g,m_currentRect.x-i,m_currentRect.y-i,m_currentRect.width+i*2,m_currentRect.height+i*2);
	}
	//---------------------------------------------------------------------------------------------------------
	// Transform and move the rectangle coordinates, according to transformation expressions.
	// This method is called for a single visual element only, the group offset is not taken into account.
	protected void moveAndTransformElem() {

		// Works on the four edges so the edge expressions below can move each side on its own.
		int left = m_rect.x;
		int top = m_rect.y;
		int right = m_rect.x + m_rect.width;
		int bottom = m_rect.y + m_rect.height;

        //
        // If new expr-ExprScale != null then resize rectangle according to value
        //
        if ((m_stExprScale != null) && (m_stExprScale.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprScale));
            if ((et != null) && (et.getValue() != null)) {
                // Scale is in per mille around center_x/center_y, and the int cast truncates
                // toward zero. Left 0, right 200, centre 100, scale 500 gives left 50, right 150.
                double scaleCoeff = et.getNumberValue().intValue();
                scaleCoeff = scaleCoeff / 1000.0d;
                left = center_x + ((int) ((double) (left - center_x) * (scaleCoeff)));
                right = center_x + ((int) ((double) (right - center_x) * (scaleCoeff)));
                top = center_y + ((int) ((double) (top - center_y) * (scaleCoeff)));
                bottom = center_y + ((int) ((double) (bottom - center_y) * (scaleCoeff)));
            }
        }

        //
        // If new expr-Angle != null then rotate rectangle according to value
        //
        if ((m_stExprAngle != null) && (m_stExprAngle.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprAngle));
            if ((et != null) && (et.getNumberValue() != null)) {
                int result = et.getNumberValue().intValue();
                // Rotate the rect centre around the element centre and shift the rect accordingly
                Point pRectCenter = new Point((left + right) / 2, (top + bottom) / 2);
                Point pRectCenterNew = new Point();
                int nX, nY;
                
                double dAngle = degToRad(result);
                double dCos = Math.cos(dAngle);
                double dSin = Math.sin(dAngle);

                nX = pRectCenter.x - center_x;
                nY = pRectCenter.y - center_y;
                pRectCenterNew.x = center_x + (int)(dCos * nX - dSin * nY);
                pRectCenterNew.y = center_y + (int)(dCos * nY + dSin * nX);
                nX = pRectCenterNew.x - pRectCenter.x;
                nY = pRectCenterNew.y - pRectCenter.y;
                left = left + nX;
                right = right + nX;
                top = top + nY;
                bottom = bottom + nY;
            }
	  }

        //
        // If new expr-xPos != null then move rectangle according to value
        //
        if ((m_stExprXpos != null) && (m_stExprXpos.length() > 0)) {

            // Position offsets follow scale and rotation, so they are never scaled or rotated.
            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprXpos));
            if ((et != null) && (et.getNumberValue() != null)) {
                int nX = et.getNumberValue().intValue();
                left = left + nX;
                right = right + nX;
            }
        }

        //
        // If new expr-yPos != null then move rectangle according to value
        //
        if ((m_stExprYpos != null) && (m_stExprYpos.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprYpos));
            if ((et != null) && (et.getNumberValue() != null)) {
                int nY = et.getNumberValue().intValue();
                top = top + nY;
                bottom = bottom + nY;
            }
        }

        //
        // If new expr-Right != null then resize rectangle according to value
        //
	if ((m_stExprRight != null) && (m_stExprRight.length() > 0)) {

            // Edge expressions come last and add pixels to a single edge. A right value of 20
            // widens the rect by 20, and a positive left value narrows it from the left.
            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprRight));
            if ((et != null) && (et.getNumberValue() != null)) {
                int result = et.getNumberValue().intValue();
                right = right + result;
            }
        }

        //
        // If new expr-Left != null then resize rectangle according to value
        //
        if ((m_stExprLeft != null) && (m_stExprLeft.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprLeft));
            if ((et != null) && (et.getNumberValue() != null)) {
                int result = et.getNumberValue().intValue();
                left = left + result;
            }
        }

        //
        // If new expr-Top != null then resize rectangle according to value
        //
        if ((m_stExprTop != null) && (m_stExprTop.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprTop));
            if ((et != null) && (et.getNumberValue() != null)) {
                int result = et.getNumberValue().intValue();
                top = top + result;
            }
        }


        //
        // If new expr-Bottom != null then resize rectangle according to value
        //
        if ((m_stExprBottom != null) && (m_stExprBottom.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprBottom));
            if ((et != null) && (et.getNumberValue() != null)) {
                int result = et.getNumberValue().intValue();
                bottom = bottom + result;
            }
        }

        m_currentRect.x = left;
        m_currentRect.y = top;
        // Width or height turns negative if the edges cross. getOldNewSurroundingRect normalizes
        // before measuring.
        m_currentRect.width = right - left;
        m_currentRect.height = bottom - top;

    }
	//---------------------------------------------------------------------------------------------------------
	// Transform and move the rectangle coordinates, according to the group offset
    // This method is called for a group member (visual) element only, the expressions offset is not taken into account.
    protected void moveElem(VisualGroup group) {

        int offsetx = group.getCurrentX();
        int offsety = group.getCurrentY();

        // Only the position moves. The size keeps whatever the last transform or "rect" attribute
        // left.
        m_currentRect.x = m_rect.x + offsetx;
        m_currentRect.y = m_rect.y + offsety;
	}
	//---------------------------------------------------------------------------------------------------------
        // Returns the rectangle surrounding the object after transformation
        public Rectangle getSurroundingRect(){
          // A copy, so callers may change it without moving the element.
          return new Rectangle(m_currentRect);
        }
	/*---------------------------------------------------------------------------------------------------------*/
	public Rectangle getOldNewSurroundingRect() {
           Rectangle rResult=null;

           // Old area
            normalize(m_currentRect);
           Rectangle r1 = scaleRect(m_currentRect);
           int nLine=m_nOnlineLineWidth+5;
           moveRect(r1,-nLine,-nLine, nLine*2,nLine*2);                   // to consider the automatic line width

           // New area
           moveAndTransformElem();
           normalize(m_currentRect);
           rResult= r1.union(scaleRect(m_currentRect));  
           setLine();
           nLine=m_nOnlineLineWidth+5;
           moveRect(rResult,-nLine,-nLine,nLine*2,nLine*2);              // to consider the automatic line width
           int nSelectionWidth=RenvaZa.GetSelectionWidth();
           // Only a selection width above 5 adds a margin, of width minus 5 per side. Width 8 adds
           // 3 pixels.
           if(nSelectionWidth>5)
             moveRect(rResult,-(nSelectionWidth-5), -(nSelectionWidth-5),(nSelectionWidth-5)*2, (nSelectionWidth-5)*2);
           return rResult;
	}
	//---------------------------------------------------------------------------------------------------------
	// Sets a new position for m_rect and m_currentRect ( unscaled size)
	public void setPosition(Rectangle newPos){
          // m_rect gets a copy, but m_currentRect keeps the caller's object, so later changes to
          // newPos move the current rect.
          m_rect=new Rectangle(newPos);
          m_currentRect=newPos;
        }
/*---------------------------------------------------------------------------------------------------------*/  
	public abstract Object clone();
	public void cloneVisualRectElem(VisualRectElem newObject){
            // Rectangles are copied, so offset() on either object leaves the other's alone.
            newObject.m_rect=new Rectangle(m_rect);
            newObject.m_currentRect=m_currentRect != null ? new Rectangle(m_currentRect) : null;
            newObject.m_stExprRight=m_stExprRight;
            newObject.m_stExprLeft=m_stExprLeft;
            newObject.m_stExprBottom=m_stExprBottom;
            newObject.m_stExprTop=m_stExprTop;

	}
	//---------------------------------------------------------------------------------------------------------
	Point calculateRectCenter(Point lppCenter,Rectangle lpr){
          if(lppCenter==null || lpr==null)
             return null;
          // Integer division: x 10, width 5 gives centre x 12.
          lppCenter.x = (lpr.x + lpr.x + lpr.width) / 2;          
          lppCenter.y = (lpr.y + lpr.y + lpr.height) / 2;
          return lppCenter;
	}
    //---------------------------------------------------------------------------------------------------------
	// Test if the coordinates x,y are contained in the elements surrounding rectangle (for mouse-click selection)
    public  boolean isClicked(int x,int y){
       if(m_bVisible==false)
          return false;
       return (m_currentRect.contains(x,y));
    }
    //---------------------------------------------------------------------------------------------------------
    // Moves the position of the object by the given offset ( for DragAndDrop )
    public void offset(int xOffset, int yOffset){
       m_rect.x+=xOffset;
       m_rect.y+=yOffset;
       // The centre moves too, so scale and rotation still pivot on the element after a drag.
       center_x+=xOffset;
       center_y+=yOffset;
	   UtilFunctions.copyRect(m_currentRect,m_rect); 
    }
}
