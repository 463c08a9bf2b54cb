/*
 * Draws a scroll bar and lets the user change a numeric variable with it. The variable is named by
 * the element's tap-variable expression. All geometry is worked out again on each call from
 * m_currentRect: the orientation, the arrow button size, the slider size and the largest slider
 * offset in pixels. From these, GetDeltaValuePerPixel maps pixels to values over the range of the
 * lower and upper bound expressions. A press (message 0) steps the value through an arrow or arms
 * slider dragging. isDragged then writes the value under the pointer until a release (message 1)
 * clears the pressed flags. paint places the slider from the current value by the inverse mapping.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.ExpressionType;
import renvaza.expression.Placeholder;
import renvaza.expression.Variable;
import renvaza.util.Action;
import renvaza.util.UtilFunctions;

public class VisualScrollBar extends VisualRectElem
{
	/**
	 * Set by a press inside the bar but outside both arrows, and cleared on release; while it is
	 * false, isDragged writes nothing.
	 */
	private boolean m_bSliderPressed  = false;
    /**
     * The arrow flags only change how paint draws the max and min arrow buttons.
     */
    private boolean m_bArrowMaxPressed = false;
    private boolean m_bArrowMinPressed = false;

    public VisualScrollBar( VisualList cont )
    {
        super( cont );
    }

    /**
     * Turns the pointer position into a pixel offset from the min end, clamped to
     * 0..GetSliderMaxPosition, and writes the matching value. Returns false only when the variable
     * cannot be resolved; it returns true when the slider is not pressed.
     */
    public boolean isDragged(int x, int y, RenvaZa wv)
    {
        if ( m_bSliderPressed )
        {
            int iButtonSize;
            int iSliderMaxPosition;
            double dDeltaValuePerPixel = GetDeltaValuePerPixel();
            Rectangle rArrowMin = new Rectangle();
            Rectangle rArrowMax = new Rectangle();
            GetRectangles(rArrowMin, rArrowMax);
            iButtonSize = GetButtonSize();
            int iSliderSizeHalf = GetSliderSize()/2;
            iSliderMaxPosition = GetSliderMaxPosition();
            int iPixelOffset = 0;

            if ( IsVerticalType() )
            {
                // Vertical bars put the max arrow on top, so the offset counts upward. For a bar
                // at y=0 that is 20 wide and 200 high: button 20, slider 12, half 6, max position
                // 148. A pointer at y=100 gives 148-(100-0-20-6)=74, a pointer at y<26 gives 148,
                // and one at y>174 gives 0.
                if ( y < rArrowMax.y + iButtonSize + iSliderSizeHalf )
                    iPixelOffset = iSliderMaxPosition;
                else if ( y > rArrowMin.y - iSliderSizeHalf )
                    iPixelOffset = 0;
                else
                    iPixelOffset =  iSliderMaxPosition - ( y - rArrowMax.y - iButtonSize - iSliderSizeHalf );
            }
            else
            {
                // Horizontal bars put the min arrow on the left, so the offset grows to the right,
                // measured past the min button and half the slider.
                if ( x > rArrowMax.x - iSliderSizeHalf )
                    iPixelOffset = iSliderMaxPosition;
                else if ( x <  rArrowMin.x + iButtonSize + iSliderSizeHalf )
                    iPixelOffset = 0;
                else
                    iPixelOffset = x - rArrowMin.x - iButtonSize - iSliderSizeHalf;
            }

            // With bounds 0 and 148 over 148 pixels, each pixel is worth 1.0, so offset 74 gives
            // 74.0.
            double dNewValue = GetMinValue() + (iPixelOffset)*dDeltaValuePerPixel;
            String stVariable = GetExpressionVariable();
            if(stVariable==null)
                return false;

            VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(stVariable);
            if(varLoc==null)
                return false;

            String stValToWrite = null;
            if(IsIntegerType(varLoc))
            {
                // Adds 0.5 before truncating to a long, so 73.6 is written as 74.
                stValToWrite = Long.toString((long)(dNewValue+0.5));
            }
            else if(IsRealType(varLoc))
            {
                stValToWrite = Double.toString(dNewValue);
            }

            // A variable whose type code is neither integer nor real gets no write, but the bar is
            // still repainted.
            if(stValToWrite!=null)
                RenvaZa.getOnlineLayer().writeValue(stVariable, stValToWrite);

            invalidate();
        }

        return true;
    }

    /**
     * Message 0 is a press and message 1 a release; any other message changes nothing and returns
     * true. Returns false when the tap expression is not a variable or placeholder, or when the
     * online layer has no location for it.
     */
    public boolean handleMouseOnline( RenvaZa wv, int iMessage, int x, int y, String stInitText )
    {
        double dDeltaValuePerPixel = GetDeltaValuePerPixel();
        Rectangle rArrowMin = new Rectangle();
        Rectangle rArrowMax = new Rectangle();
        GetRectangles(rArrowMin, rArrowMax);
        Point pt = new Point(x, y);

        ExpressionType exprSliderVar = GetSliderExpression();
        if(exprSliderVar==null)
            return false;
        String stVariable = GetExpressionVariable();
        if(stVariable==null)
            return false;

        VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(stVariable);
        if(varLoc==null)
            return false;

        switch (iMessage)
        {
        case 0: // button pressed
            // Increase Slider value ( depending on direction )
            {
                boolean bDirectionInversion = false;

                // A negative value per pixel means the upper bound is below the lower one. The
                // step direction and the clamp bounds are then swapped.
                if ( dDeltaValuePerPixel < 0.0 )
                    bDirectionInversion = true;

                boolean bUpwards  = rArrowMax.contains(pt);
                boolean bDownwards = rArrowMin.contains(pt);
                // With equal bounds the value per pixel is 0, and arrow clicks write nothing.
                if ( ( bUpwards == true || bDownwards == true ) && dDeltaValuePerPixel != 0.0 )
                {
                    double dMaxValue = GetMaxValue();
                    double dMinValue = GetMinValue();

                    double dtempmax = dMaxValue;
                    double dtempmin = dMinValue;
                    if ( bDirectionInversion )
                    {
                        dtempmax = dMinValue;
                        dtempmin = dMaxValue;
                    }

                    String stValToWrite = null;
                    if(IsIntegerType(varLoc))
                    {
                        long lValue = exprSliderVar.getNumberValue().longValue();

                        // Integers step by exactly 1. The XOR reverses the step when the range is
                        // inverted: with bounds 10 and 0, the max arrow lowers the value.
                        if (bUpwards^bDirectionInversion)
                            lValue += 1;
                        else
                            lValue -= 1;

                        // After a swap, dtempmax holds the lower-bound expression's value, which
                        // is the larger number here, so the clamp still keeps the value inside the
                        // range.
                        if (lValue > dtempmax)
                            lValue = (long)dtempmax;
                        else if (lValue < dtempmin)
                            lValue = (long)dtempmin;

                        stValToWrite = Long.toString(lValue);
                    }
                    else if(IsRealType(varLoc))
                    {
                        double dValue = exprSliderVar.getNumberValue().doubleValue();

                        // Reals step by one pixel's worth of value. That step is already signed,
                        // so no XOR is needed. Bounds 0 and 1 over 148 pixels give about 0.00676
                        // per click.
                        if (bUpwards)
                            dValue += dDeltaValuePerPixel;
                        else
                            dValue -= dDeltaValuePerPixel;

                        if (dValue > dtempmax)
                            dValue = dtempmax;
                        else if (dValue < dtempmin)
                            dValue = dtempmin;

                        stValToWrite = Double.toString(dValue);
                    }

                    if(stValToWrite!=null)
                        RenvaZa.getOnlineLayer().writeValue(stVariable, stValToWrite);

                    // Only one arrow flag is set per press, and it stays set until the release
                    // message.
                    if ( bUpwards )
                        m_bArrowMaxPressed = true;
                    else
                        m_bArrowMinPressed = true;
                }


                // if slider is clicked only
                if ( m_currentRect.contains(pt) )
                {
                    // Any press in the track outside both arrows arms dragging, not only a press
                    // on the slider itself. The first drag event then jumps the value to the
                    // pointer.
                    if( !rArrowMin.contains(pt) && !rArrowMax.contains(pt))
                        m_bSliderPressed = true;
                }
                invalidate();
            }
            break;
        // Clearing every flag here makes later isDragged calls do nothing until the next press.
        case 1: // button released
            m_bSliderPressed = false;
            m_bArrowMinPressed = false;
            m_bArrowMaxPressed = false;
            invalidate();
        }
        return true;
    }

    /**
     * Skips all work when the element's outline meets none of the update rectangles. Drawing order
     * is: background, the first arrow, the slider, then the second arrow.
     */
    public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects)
    {
        if(this.isInUpdateRects(vUpdateRects, getSurroundingRectWithLine())==false)
            return;

        if(group==null)
            setCurrentColors(onlLayer);

        if ( m_bVisible )
        {
            if(group==null)
                moveAndTransformElem();
            else
                moveElem(group);

            // The background fill is one pixel wider and taller than the element. The size is put
            // back right after it is filled.
            Rectangle r = new Rectangle(m_currentRect);
            r.width++;
            r.height++;
            Color veryLightGray = new Color(230, 230, 230);
            g.setColor(veryLightGray);
            fillRect(g, r.x, r.y, r.width, r.height);

            r.width--;
            r.height--;
            Rectangle rMin = new Rectangle();
            Rectangle rMax = new Rectangle();
            Rectangle rSlider = new Rectangle(m_currentRect);

            GetRectangles(rMin, rMax);

            int iSliderMaxPosition = GetSliderMaxPosition();

            // Paint arrows
            if ( IsVerticalType() )
            {
                UtilFunctions.paintArrowButton( this, g, rMax, false, m_bArrowMaxPressed, 1 );
            }
            else
            {
                UtilFunctions.paintArrowButton( this, g, rMin, true, m_bArrowMinPressed, 1 );
            }
            // Paint Slider
            double dMin = GetMinValue();
            double dMax = GetMaxValue();
            double dSliderValue = GetSliderValue();
            double dDeltaValPerPixel = GetDeltaValuePerPixel();
            int iSliderSize = GetSliderSize();
            int iSliderActPosition = 0;
            // Inverts the isDragged mapping, rounding to the nearest pixel. A zero value per pixel
            // leaves the slider at 0, and the clamps pin values outside the bounds to an end of
            // the track.
            if(dDeltaValPerPixel!=0.0)
                iSliderActPosition = (int) ((dSliderValue-dMin)/dDeltaValPerPixel + 0.5);
            iSliderActPosition = Math.min( iSliderActPosition, iSliderMaxPosition );
            iSliderActPosition = Math.max( iSliderActPosition, 0 );
            if ( IsVerticalType() )
            {
                // The vertical offset counts upward from the top edge of the bottom (min) arrow.
                rSlider.y = rMin.y - iSliderActPosition - iSliderSize;
                rSlider.height = iSliderSize;
            }
            else
            {
                // The horizontal offset starts at the right edge of the left (min) arrow.
                rSlider.x = rMin.x + rMin.width + iSliderActPosition;
                rSlider.width = iSliderSize;
            }
            drawButton( g, rSlider.x, rSlider.y, rSlider.width, rSlider.height, m_bSliderPressed );

            // Paint arrows
            if ( IsVerticalType() )
            {
                UtilFunctions.paintArrowButton( this, g, rMin, false, m_bArrowMinPressed, 0 );
            }
            else
            {
                UtilFunctions.paintArrowButton( this, g, rMax, true, m_bArrowMaxPressed, 0 );
            }

        }
    }

    /**
     * The copy has no container and starts with every pressed flag false. Shape and common data
     * come only from the two clone helpers.
     */
    public Object clone()
    {
        VisualScrollBar tmp = new VisualScrollBar( null );
        this.cloneVisualRectElem(tmp);
        this.cloneVisualElem(tmp);
        return tmp;
    }

    // private functions
    private boolean IsVerticalType( )
    {
        // A square rectangle counts as horizontal.
        return (( ( m_currentRect.height >  m_currentRect.width ) ? true : false));
    }

    private int GetButtonSize()
    {
        // The button takes a quarter of the long side, capped by the short side. For 20 by 200
        // that is min(50, 20) = 20.
        if ( IsVerticalType() )
            return Math.min( m_currentRect.height/4, m_currentRect.width );
        else
            return Math.min( m_currentRect.width/4, m_currentRect.height );

    }

    private int GetSliderSize()
    {
        // The slider size is always even, at most two thirds of the button and at most the
        // element's width in either orientation. A 20-pixel button gives 2*6 = 12.
        return 2*Math.min( GetButtonSize() / 3,  m_currentRect.width/2);
    }

    private double GetMinValue()
    {
        // Evaluates the stored expression each call. It returns 0.0 when the name is unset or the
        // result has no number, so unset bounds give a zero range.
        if ( (m_stExprLowerBound!=null) && (m_stExprLowerBound.length()>0))
        {
            ExpressionType et = Action.doUPN((Vector)m_htExpressions.get(m_stExprLowerBound));
            if ( et != null )
                if ( et.getNumberValue() != null )
                    return et.getNumberValue().doubleValue();
        }

        return 0.0;
    }

    private double GetMaxValue()
    {
        if ( (m_stExprUpperBound!=null) && (m_stExprUpperBound.length()>0))
        {
            ExpressionType et = Action.doUPN((Vector)m_htExpressions.get(m_stExprUpperBound));
            if ( et != null )
                if ( et.getNumberValue() != null )
                    return et.getNumberValue().doubleValue();
        }

        return 0.0;
    }

    private double GetSliderValue()
    {
        if ( (m_stExprTapVar!=null) && (m_stExprTapVar.length()>0))
        {
            ExpressionType et = Action.doUPN((Vector)m_htExpressions.get(m_stExprTapVar));
            if ( et != null )
                if ( et.getNumberValue() != null )
                    return et.getNumberValue().doubleValue();
        }

        return 0.0;
    }

    /**
     * Fills the two rectangles the caller supplies. Vertical: max on top, min at the bottom.
     * Horizontal: min on the left, max on the right. Each takes the full cross-size of the bar.
     */
    private void GetRectangles(Rectangle rMinButton, Rectangle rMaxButton)
    {
        rMinButton.x = rMaxButton.x = m_currentRect.x;
        rMinButton.y = rMaxButton.y = m_currentRect.y;
        rMinButton.width = rMaxButton.width = m_currentRect.width;
        rMinButton.height = rMaxButton.height = m_currentRect.height;

        int iButtonSize = GetButtonSize();
        int iSliderSizeHalf = GetSliderSize()/2;

        if ( IsVerticalType() )
        {
            rMaxButton.height = iButtonSize;
            rMinButton.y = m_currentRect.y + m_currentRect.height - iButtonSize;
            rMinButton.height = iButtonSize;
        }
        else
        {
            rMinButton.width = iButtonSize;
            rMaxButton.x = m_currentRect.x + m_currentRect.width - iButtonSize;
            rMaxButton.width = iButtonSize;
        }
    }

    /**
     * The track length in pixels, less both buttons and the slider. Small elements can make it
     * zero or negative.
     */
    private int GetSliderMaxPosition()
    {
        if ( IsVerticalType() )
            return ( m_currentRect.height - 2*GetButtonSize() - GetSliderSize() );
        else
            return ( m_currentRect.width - 2*GetButtonSize() - GetSliderSize() );
    }

    private double GetDeltaValuePerPixel()
    {
        // Double division, so a zero max position yields infinity or NaN rather than an exception.
        // The result is negative when the upper bound is below the lower one.
        return (GetMaxValue()-GetMinValue())/GetSliderMaxPosition();
    }

    // type codes written as whole numbers
    private boolean IsIntegerType( VarLocation varloc )
    {
        // Any code not listed here returns false.
        switch(varloc.getType())
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 14:
        case 15:
        case 16:
        case 17:
        case 26:
        case 27:
        case 28:
            return true;
        default:
            return false;
        }
    }

    // type codes written as floating point numbers
    private boolean IsRealType( VarLocation varloc )
    {
        switch(varloc.getType())
        {
        case 6:
        case 22:
            return true;
        default:
            return false;
        }
    }

    // expression types 2 and 3 are the Variable and Placeholder expressions
    private ExpressionType GetSliderExpression()
    {
        // Only a Variable or Placeholder result is kept, since a write needs a variable name. Any
        // other result makes both mouse handlers return false.
        ExpressionType exprSliderVar = null;

        if ((m_stExprTapVar!=null) && (m_stExprTapVar.length()>0))
        {
            exprSliderVar = Action.doUPN((Vector)m_htExpressions.get(m_stExprTapVar));
        }
        if( (exprSliderVar!=null)&&
            ((exprSliderVar.getType()==ExpressionType.VARIABLE)||(exprSliderVar.getType()==ExpressionType.PLACEHOLDER)))
            return exprSliderVar;
        else
            return null;
    }

    /**
     * Reads the name through the matching cast. Both kinds expose it with getVariable.
     */
    private String GetExpressionVariable()
    {
        ExpressionType exprSliderVar = GetSliderExpression();

        if(exprSliderVar==null)
            return null;

        if(exprSliderVar.getType()==ExpressionType.VARIABLE)
        {
            Variable var = (Variable)exprSliderVar;
            return var.getVariable();
        }
        else if(exprSliderVar.getType()==ExpressionType.PLACEHOLDER)
        {
            Placeholder ph = (Placeholder)exprSliderVar;
            return ph.getVariable();
        }

        return null;
    }
}
