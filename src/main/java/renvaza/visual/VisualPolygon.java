/*
 * Draws a shape given by a list of points as a Bezier path, a filled and framed polygon or an open
 * polyline, and reports its bounds and mouse hits. setAttribute fills the base point arrays from a
 * "poly-count" attribute followed by "point" attributes. paint copies the base points into the
 * current arrays, moving them either by the element's scale, angle and position expressions or by
 * the group offset only, and draws from the current arrays. getSurroundingRect, elementContains
 * and isClicked read the current arrays, so they reflect the last paint or
 * getOldNewSurroundingRect call.
 */
package renvaza.visual;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.bezier.Curve;
import renvaza.communication.OnlineLayer;
import renvaza.expression.ExpressionType;
import renvaza.util.Action;

public class VisualPolygon extends VisualElem{
    //*************************************************************************************
    //  attributes
    //*************************************************************************************
    int[]				pointx;
    /**
     * With pointx, holds the points as loaded; only offset changes them, so every transform starts
     * again from these values.
     */
    int[] 				pointy;
    /**
     * Drawn coordinates, rebuilt from the base points by moveAndTransformElem or moveElem; bounds
     * and hit tests use these.
     */
    int[] 				currentPointx;
    int[] 				currentPointy;
    /**
     * Number of points; it sets the length of all four arrays.
     */
    int 				poly_count;
    /**
     * 1 is bezier, 2 polygon, 3 polyline; it stays 0 until set, an unknown value leaves it
     * unchanged, and with no matching case paint draws only the text.
     */
    int 				poly_shape;
    /**
     * Slot that the next "point" attribute fills.
     */
    int					nCurrentPos = 0;
    //*************************************************************************************
    //  constructors
    //*************************************************************************************
    public VisualPolygon(VisualList list){
		super(list);    
    }
    //*************************************************************************************
    //  methods
    //*************************************************************************************
    // reads the content of an attribute and stores the values in the variables poly_count,
    // poly_shape and the point arrays. Allocates room for the point arrays.
    public void setAttribute(String stName, String stValue) {
		if (stName.equals("poly-count")) {
                        
                   // Allocates new arrays, so "poly-count" must come before any "point"; a
                   // non-numeric value throws NumberFormatException.
                   poly_count = (new Integer(stValue.trim())).intValue();
                   pointx = new int[poly_count];
                   pointy = new int[poly_count];

                   currentPointx = new int[poly_count];
                   currentPointy = new int[poly_count];

		} else if (stName.equals("poly-shape")) {
			if(stValue.trim().equals("bezier")){
				poly_shape = 1;
                        } else if (stValue.trim().equals("polygon")) {
                            poly_shape = 2;
                        } else if(stValue.trim().equals("polyline")){
                            poly_shape = 3;
                        }
                    } else if (stName.equals("point")) {

			//
			// reads the coordinates for 'pointx' and 'pointy'
			//
			StringTokenizer st;
			// The value is "x,y" and each token is trimmed, so "10, 20" gives x 10 and y 20;
			// points fill slots in arrival order, and more than poly_count of them overruns the
			// arrays.
			st = new StringTokenizer(stValue,",");
			pointx[nCurrentPos] = new Integer(st.nextToken().trim()).intValue();
			pointy[nCurrentPos] = new Integer(st.nextToken().trim()).intValue();
                        // Copies to the current arrays so the shape has bounds and can be hit
                        // before its first transform.
                        currentPointx[nCurrentPos] = pointx[nCurrentPos];
                        currentPointy[nCurrentPos] = pointy[nCurrentPos];
			nCurrentPos++;
		} else {
			super.setAttribute(stName, stValue);
		}
    }
    //---------------------------------------------------------------------------------------------
    // Draws a rectangle over the elements surrounding rectangle, to indicate the selected elements
    public void paintSelection(Graphics g, OnlineLayer onlLayer) {
    	g.setColor(RenvaZa.GetSelectionColor());
        Rectangle currentRect=getSurroundingRect();
        int nSelectionWidth=RenvaZa.GetSelectionWidth();
        // Starts at 1, so a selection width of 3 draws frames 1 and 2 pixels outside the bounds,
        // and a width of 1 or less draws none.
        for(int i=1; i < nSelectionWidth;i++)
           drawRect(g,currentRect.x-i,currentRect.y-i,currentRect.width+i*2,currentRect.height+i*2);
    }
    //---------------------------------------------------------------------------------------------
    // Paints the polygon
    public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects){
        // Returns before resetUpdateFlagFromPaint when the bounds with line width miss every
        // update rectangle.
        if(isInUpdateRects(vUpdateRects,getSurroundingRectWithLine()) == false){
           return;
        }
        
        //	Set current active colors
        if(group == null)                           // don't change the group color
          setCurrentColors(onlLayer);                	   
        // The position is recomputed only for visible elements; otherwise the current arrays keep
        // their last values.
        if(m_bVisible){
 	    // transform rectangle to actual window size

            if (group == null) {
		// Single element: expressions decide scale, angle and position.
		moveAndTransformElem();                                 // move according to expressions
            } else {
		// Group member: only the group offset is applied and the expressions are ignored.
		moveElem(group);        				// move according to group only
            }
            // Bounds of the moved points, taken once here and passed to drawText.
            Rectangle currentRect=getSurroundingRect();
            
            switch(poly_shape) {                                // draw according to type
            case 1:
		if(m_bHasFrameColor==true || m_bToggleColor==true){
                    int s = 1;
                    
                    Curve c = new Curve();
                    c.moveTo(currentPointx[0], currentPointy[0]);
                    s = 1;

                    // Point 0 starts the path and the remaining poly_count-1 points are used in
                    // threes as two control points and an end point; with 7 points, w starts at 6
                    // and points 1-3 and 4-6 give two curves.
                    for(int w = poly_count-1; w > 0; ){                            
                       if (w>=3){
                           c.curveTo(currentPointx[s+0], currentPointy[s+0], 
                                     currentPointx[s+1], currentPointy[s+1], 
                                     currentPointx[s+2], currentPointy[s+2]);
                           s += 3;
                           w -= 3;
                       }else {
                           // One or two leftover points are only moved to and add no curve; with 5
                           // points, points 1-3 make a curve and point 4 is a lone moveTo.
                           if (w==2){
                               c.moveTo(currentPointx[s+0], currentPointy[s+0]);
                               c.moveTo(currentPointx[s+1], currentPointy[s+1]);
                               s += 2;
                               w -= 2;                                                            
                           }else {
                               c.moveTo(currentPointx[s+0], currentPointy[s+0]);
                               s ++;
                               w --;
                           }
                       }
                    }		

                    java.awt.Polygon polygon = c.getPolygon();
                    
                    g.setColor(m_cCurrentFrameColor);
 
                    // The points gathered by Curve are drawn open, so the path is not closed back
                    // to point 0.
                    drawPolyline(g,polygon.xpoints,polygon.ypoints,polygon.npoints);
                }
                break;
            case 2:
		// m_bToggleColor forces both fill and frame even when the element has no colour of its
		// own.
		if(m_bHasInsideColor==true || m_bToggleColor==true){
                    //	fill polygon with current interior color
                    g.setColor(m_cCurrentFillColor);
                    fillPolygon(g,currentPointx, currentPointy,poly_count);
                }
                //	draw polygon with current border color
                if(m_bHasFrameColor==true || m_bToggleColor==true){
                    // The frame is drawn after the fill so the border stays on top.
                    g.setColor(m_cCurrentFrameColor);
                    drawPolygon(g,currentPointx, currentPointy,poly_count);
                }

                break;
            case 3:
                // draw polyline with current border color
                if(m_bHasFrameColor==true || m_bToggleColor==true){
                    g.setColor(m_cCurrentFrameColor);
                    drawPolyline(g,currentPointx, currentPointy,poly_count);
                }
                break;
            } // endswitch

            drawText(g,onlLayer,currentRect);
        } // endif not invisible
        resetUpdateFlagFromPaint();
    }
    //---------------------------------------------------------------------------------------------------------
    // Transform and move the point arrays coordinates, according to transformation expressions.
    // This method is called for a single visual element only, the group offset is not taken into account.
    protected void moveAndTransformElem() {

        // Starting from the base points each time keeps repeated calls from piling up scale,
        // rotation or offsets.
        for (int i = 0; i < poly_count; i++) {
            currentPointx[i] = pointx[i];
            currentPointy[i] = pointy[i];
        }

	if ((m_stExprScale != null) && (m_stExprScale.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprScale));
            if ((et != null) && (et.getNumberValue() != null)) {
                // The scale is in thousandths around (center_x, center_y): with center_x 100, a
                // point at 150 and a value of 2000 gives 100 + 2000*50/1000 = 200, and 1000 leaves
                // points unchanged.
                double dScale = et.getNumberValue().intValue();
                for (int i = 0; i < poly_count; i++) {
                    currentPointx[i] = center_x + (int) (dScale * (currentPointx[i] - center_x) / 1000);
                    currentPointy[i] = center_y + (int) (dScale * (currentPointy[i] - center_y) / 1000);
                }
            }
        }

	if ((m_stExprAngle != null) && (m_stExprAngle.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprAngle));
            if ((et != null) && (et.getNumberValue() != null)) {
                double dDegrees = et.getNumberValue().intValue();

		int nX, nY;
		// Degrees, turned about the centre after scaling; with 90, a point 10 to the right of the
		// centre goes to 10 below it, clockwise on screen because y grows downward.
		double dAngle = degToRad(dDegrees);
		double dCos = Math.cos(dAngle);
		double dSin = Math.sin(dAngle);

		for (int i = 0; i < poly_count; i++) {
                    nX = currentPointx[i] - center_x;
                    nY = currentPointy[i] - center_y;
		    // Rounding rather than truncating keeps points that rotate by 0 or 360 degrees from
		    // drifting by a pixel.
		    currentPointx[i] = center_x + (int) (Math.round(dCos * nX - dSin * nY));
		    currentPointy[i] = center_y + (int) (Math.round(dCos * nY + dSin * nX));
		}
            }
	}

        // Position offsets come after rotation, so they shift the shape without being turned with
        // it.
        if ((m_stExprXpos != null) && (m_stExprXpos.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprXpos));
            if ((et != null) && (et.getNumberValue() != null)) {
                int offset = et.getNumberValue().intValue();

                for (int i = 0; i < poly_count; i++) {
                    currentPointx[i] = currentPointx[i] + offset;
                }
            }
        }

        if ((m_stExprYpos != null) && (m_stExprYpos.length() > 0)) {

            ExpressionType et = Action.doUPN((Vector) m_htExpressions.get(m_stExprYpos));
            if ((et != null) && (et.getNumberValue() != null)) {
                int offset = et.getNumberValue().intValue();

                for (int i = 0; i < poly_count; i++) {
                    currentPointy[i] = currentPointy[i] + offset;
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------------------
    // Transform and move the point arrays coordinates, according to the group offset
    protected void moveElem(VisualGroup group) {

        // The group's current position is added to the base points, replacing whatever the
        // expressions produced before.
        int offsetx = group.getCurrentX();
        int offsety = group.getCurrentY();

        for (int i = 0; i < poly_count; i++) {
            currentPointx[i] = pointx[i] + offsetx;
            currentPointy[i] = pointy[i] + offsety;
        }
    }
    //---------------------------------------------------------------------------------------------------------
    public Rectangle getSurroundingRect(){
       Polygon p = new Polygon(currentPointx, currentPointy,poly_count);
       return p.getBounds();
    }
    /*---------------------------------------------------------------------------------------------------------*/
    public Rectangle getOldNewSurroundingRect() {
       Polygon p;
       Rectangle rResult=null;
        
       // Area before the update, from the current arrays, padded by the line width plus 5, so a
       // line width of 1 adds 6.
       p= new Polygon(currentPointx, currentPointy,poly_count);
       Rectangle r1 = scaleRect(p.getBounds());
        int nLine=m_nOnlineLineWidth+5;
       moveRect(r1,-nLine,-nLine, nLine*2,nLine*2);		 // to consider the automatic line width
       // Recomputes the current arrays from the expressions, so the element is left in its new
       // position as a side effect.
       moveAndTransformElem();
       p= new Polygon(currentPointx, currentPointy,poly_count);
       Rectangle r2 = scaleRect(p.getBounds());
       // The line width can change with the new state, so the padding is read again before sizing
       // the new area.
       setLine();
       nLine=m_nOnlineLineWidth+5;
       moveRect(r2,-nLine,-nLine,nLine*2,nLine*2);              // to consider the automatic line width
       // The union covers both the old and the new place, so one repaint clears the old shape and
       // draws the new one.
       rResult= r1.union(r2);
       int nSelectionWidth=RenvaZa.GetSelectionWidth();
       // Only selection widths above 2 add further room, enough for the frames that paintSelection
       // draws outside the bounds.
       if(nSelectionWidth>2)
         moveRect(rResult,-nSelectionWidth, -nSelectionWidth,nSelectionWidth*2, nSelectionWidth*2);  
       return rResult;
    }
    //---------------------------------------------------------------------------------------------------------
    public boolean elementContains(int x, int y) {

       // A polyline encloses no area, so a closed band is built around it: points shifted 1 pixel
       // left going forward, then 1 pixel right coming back, making a 2-pixel strip along the
       // line.
       if((poly_shape==3)&&(m_bEnableTextInput==false)){
           Polygon pTemp=new Polygon();
           for(int i=0; i<poly_count; i++){
                pTemp.addPoint(currentPointx[i]-1, currentPointy[i]);           
           }
           for(int i=poly_count-1; i>=0; i--){
                pTemp.addPoint(currentPointx[i]+1, currentPointy[i]);           
           }
           return pTemp.contains(x, y);
       }else{
           // Polygons, Bezier shapes and polylines with text input are tested against the closed
           // outline of the current points; for a Bezier shape these are its control points, not
           // the drawn curve.
           Polygon p = new Polygon(currentPointx, currentPointy,poly_count);
           return p.contains(x,y);
       }
    }
    //---------------------------------------------------------------------------------------------------------
    public boolean isClicked(int x,int y){
       if(m_bVisible==false)
          return false;
       return elementContains(x,y);    
    }
    //---------------------------------------------------------------------------------------------------------
    public void offset(int xOffset, int yOffset){
        // Moves the centre with the points so that later scaling and rotation still pivot on the
        // same place in the shape.
        center_x+=xOffset;
        center_y+=yOffset;
        for(int i=0; i<poly_count; i++){
            pointx[i]+=xOffset;
            pointy[i]+=yOffset;
            // Resetting the current arrays drops any expression transform until the next paint or
            // getOldNewSurroundingRect call.
            currentPointx[i]=pointx[i];
            currentPointy[i]=pointy[i];
        }
    }
    //---------------------------------------------------------------------------------------------------------
    public Object clone(){
        // The copy is built with no list; cloneVisualElem then copies the inherited state.
        VisualPolygon tmp = new VisualPolygon(null);
        // The arrays are copied, so offset() on the clone leaves the original's points alone.
        tmp.pointx=pointx.clone();
        tmp.pointy=pointy.clone();
        tmp.currentPointx=currentPointx.clone();
        tmp.currentPointy=currentPointy.clone();
        tmp.poly_count=poly_count;
        tmp.poly_shape=poly_shape;
        cloneVisualElem(tmp);
        return tmp;
    }
}
