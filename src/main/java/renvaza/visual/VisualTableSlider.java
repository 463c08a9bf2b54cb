package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import renvaza.util.UtilFunctions;

/**
 * Handles the drawing and movement of a slider-bar for a visual table.
 * 
 */
public class VisualTableSlider
{
   public static final int HORIZONTAL = 0, VERTICAL = 1;
   public static final int MOUSEMOVE = 0, MOUSEDOWN = 1, MOUSEUP = 2, MOUSEDRAG = 3;

   private Rectangle m_rPosition, m_rIncreaseButton, m_rDecreaseButton, m_rSlider;
   private boolean m_bIsMoved = false, m_bIncrease = false, m_bDecrease = false, m_bHorizontal;
   private int m_iElementCount, m_iSliderSize;
   private double m_dSliderSize;
   private int m_iPosition = 0, m_iSliderAreaSize;

   private VisualTableSlider()
   {
   }

   /**
    * Constructor
    * Detects the slider-size, direction etc. from the given parameters.
    * 
    * @param iDirection determines whether slider-bar is horizontal or vertical (HORIZONTAL or VERTICAL)
    * @param rPos position of the slider-bar
    * @param iElemCount number of elements (e.g. table-rows)
    * @param iSliderSize width/height of the slider-bar, according to direction
    */
   public VisualTableSlider(int iDirection, Rectangle rPos, int iElemCount, int iSliderSize)
   {
      this();

      // This is a copy, so later changes to the caller's rectangle do not move the slider.
      m_rPosition = new Rectangle(rPos);

      // The count is kept at 1 or more, so the divisions below never divide by zero and the
      // highest position is never negative.
      m_iElementCount = iElemCount > 0 ? iElemCount : 1;

      if (iSliderSize > 0)
      {
         m_iSliderAreaSize = iSliderSize;
      }
      else
      {
         // A width or height of zero or less falls back to 15 pixels.
         m_iSliderAreaSize = 15;
      }

      if (iDirection == HORIZONTAL)
      {
         // Each button is as long as the slider is thick, but at most a quarter of the track. For
         // example, with width 40 and thickness 15, the buttons are 10 pixels long.
         int iSize = Math.min(m_rPosition.width / 4, m_iSliderAreaSize);
         m_bHorizontal = true;
         m_rIncreaseButton = new Rectangle(m_rPosition.x + m_rPosition.width - iSize, m_rPosition.y, iSize, m_iSliderAreaSize);
         m_rDecreaseButton = new Rectangle(m_rPosition.x, m_rPosition.y, iSize, m_iSliderAreaSize);
         calculateSlider();
      }
      else
      {
         int iSize = Math.min(m_rPosition.height / 4, m_iSliderAreaSize);
         m_bHorizontal = false;
         m_rIncreaseButton = new Rectangle(m_rPosition.x, m_rPosition.y + m_rPosition.height - iSize, m_iSliderAreaSize, iSize);
         m_rDecreaseButton = new Rectangle(m_rPosition.x, m_rPosition.y, m_iSliderAreaSize, iSize);
         calculateSlider();
      }

   }

   /**
    * Calculates the size of the slider.
    */
   private void calculateSlider()
   {


      if (m_bHorizontal)
      {
         int iSize = Math.min(m_rPosition.width / 4, m_iSliderAreaSize);
         // The interior is the track minus both buttons. For example, with width 200, buttons of
         // 15, and 10 elements: interior 170, thumb 17.0. The thumb is never shorter than 8
         // pixels.
         int iInteriorSize = m_rPosition.width - 2 * iSize;
         m_dSliderSize = iInteriorSize / (double) m_iElementCount;
         m_iSliderSize = Math.max(8, (int) m_dSliderSize);
         m_rSlider = new Rectangle(m_rPosition.x + iSize + 1, m_rPosition.y, m_iSliderSize - 1, m_iSliderAreaSize);
      }
      else
      {
         int iSize = Math.min(m_rPosition.height / 4, m_iSliderAreaSize);
         int iInteriorSize = m_rPosition.height - 2 * iSize;
         m_dSliderSize = iInteriorSize / (double) m_iElementCount;
         m_iSliderSize = Math.max(8, (int) m_dSliderSize);
         m_rSlider = new Rectangle(m_rPosition.x, m_rPosition.y + iSize + 1, m_iSliderAreaSize, m_iSliderSize - 1);
      }

      // Repositions the newly built thumb for the current position.
      moveSlider();
   }

   /**
    * @return the current position of the slider
    */
   public int getPosition()
   {
      return m_iPosition;
   }

   public int getSize()
   {
      return m_iSliderAreaSize;
   }

   public boolean isMouseTarget(int x, int y)
   {
      return m_rPosition.contains(x, y);
   }

   /**
    * Changes the number of rows - e.g. on the table. A position past the new last element moves
    * to the last element.
    * 
    * @param iCnt number of elements in the table.
    */
   public void setElementCount(int iCnt)
   {
      m_iElementCount = iCnt > 0 ? iCnt : 1;
      if (m_iPosition >= m_iElementCount)
         m_iPosition = m_iElementCount - 1;
      calculateSlider();
   }

   /**
    * Handles mouse-events.
    * 
    * @param x x-position of the mouse
    * @param y y-position of the mouse
    * @param eventType one of MOUSEMOVE, MOUSEDOWN, MOUSEUP or MOUSEDRAG
    * @return true if the event was handled by the slider
    */
   public boolean handleMouse(int x, int y, int eventType)
   {
      boolean bResult = false;

      switch (eventType)
      {
         case MOUSEUP:
         {
            // The step happens on release, not on press. Releasing after a drag or a button press
            // reports the event as handled.
            if (m_bIsMoved)
               bResult = true;
            m_bIsMoved = false;

            if (m_bIncrease)
            {
               if (m_iPosition < m_iElementCount - 1)
                  m_iPosition++;
               moveSlider();
               m_bIncrease = false;
               bResult = true;
            }
            else if (m_bDecrease)
            {
               if (m_iPosition > 0)
                  m_iPosition--;
               moveSlider();
               m_bDecrease = false;
               bResult = true;
            }
            break;
         }

         case MOUSEDOWN:
         {
            // A press that misses both buttons starts a drag, even off the thumb. A press is
            // always reported as handled.
            if (m_rIncreaseButton.contains(x, y))
               m_bIncrease = true;
            else if (m_rDecreaseButton.contains(x, y))
               m_bDecrease = true;
            else
               m_bIsMoved = true;
            bResult = true;
            break;

         }

         case MOUSEDRAG:
         case MOUSEMOVE:
         {
            if (m_bIsMoved == true)
            {
               if (m_bHorizontal)
               {
                  int iLeft = m_rPosition.x + m_rDecreaseButton.width;
                  int iInterior = m_rIncreaseButton.x - iLeft;
                  // Maps the pointer's offset in the interior to an element index. For example, an
                  // offset of 85 of 170 with 10 elements gives 5.
                  m_iPosition = (m_iElementCount * (x-iLeft)) / iInterior;
               }
               else
               {
                  int iTop = m_rPosition.y + m_rDecreaseButton.height;
                  int iInterior = m_rIncreaseButton.y - iTop;
                  m_iPosition = (m_iElementCount * (y-iTop)) / iInterior;
               }

               // Pointers beyond either end are clamped to the first or last element.
               if (m_iPosition < 0)
                  m_iPosition = 0;
               else if (m_iPosition >= m_iElementCount)
                  m_iPosition = (m_iElementCount - 1);
               moveSlider();
               bResult = true;
            }
            break;
         }

         default:
            break;
      }
      return bResult;
   }



   /**
    * Finds the correct x,y-position of the slider.
    */
   private void moveSlider()
   {
      int newXPos, newYPos;

      if (m_bHorizontal)
      {
         // Uses the unrounded thumb length so that positions spread evenly.
         newXPos = (int) (m_iPosition * m_dSliderSize) + m_rPosition.x + 1 + m_rDecreaseButton.width;
         // A thumb widened to 8 pixels can run past the increase button, so it is pinned flush
         // against it.
         if (newXPos >= (m_rIncreaseButton.x - m_iSliderSize - 1))
            newXPos = m_rIncreaseButton.x - m_iSliderSize;
         newYPos = m_rPosition.y;
      }
      else
      {
         newYPos = (int) (m_iPosition * m_dSliderSize) + m_rPosition.y + 1 + m_rDecreaseButton.height;
         if (newYPos >= (m_rIncreaseButton.y - m_iSliderSize - 1))
            newYPos = m_rIncreaseButton.y - m_iSliderSize;
         newXPos = m_rPosition.x;
      }

      m_rSlider.setLocation(newXPos, newYPos);
   }

   /**
    * Changes the slider one position.
    * 
    * @param bIncrease true if to increase the position, otherwise false
    */
   public void changePosition(boolean bIncrease)
   {
      if (bIncrease)
      {
         if (m_iPosition < m_iElementCount - 1)
            m_iPosition++;
      }
      else
      {
         if (m_iPosition > 0)
            m_iPosition--;
      }
      moveSlider();
   }

   /**
    * Paints the slider.
    * 
    * @param g graphics
    */
   public void paintSlider(VisualTable parent, Graphics g)
   {
      Color veryLightGray = new Color(230, 230, 230);
      g.setColor(veryLightGray);
      parent.fillRect(g, m_rPosition.x, m_rPosition.y, m_rPosition.width, m_rPosition.height);
      VisualElem.drawButton(g, m_rSlider, m_bIsMoved);

      UtilFunctions.paintArrowButton(parent,g,m_rDecreaseButton,m_bHorizontal,m_bDecrease,1);
      UtilFunctions.paintArrowButton(parent,g,m_rIncreaseButton,m_bHorizontal,m_bIncrease,0);
   }

   @Override
   public Object clone()
   {
      // The rectangles are copied, so moving either slider's thumb leaves the other's alone.
      VisualTableSlider tmp = new VisualTableSlider();
      tmp.m_rPosition = new Rectangle(m_rPosition);
      tmp.m_rIncreaseButton = new Rectangle(m_rIncreaseButton);
      tmp.m_rDecreaseButton = new Rectangle(m_rDecreaseButton);
      tmp.m_rSlider = new Rectangle(m_rSlider);
      tmp.m_bIsMoved = m_bIsMoved;
      tmp.m_bIncrease = m_bIncrease;
      tmp.m_bDecrease = m_bDecrease;
      tmp.m_bHorizontal = m_bHorizontal;
      tmp.m_iElementCount = m_iElementCount;
      tmp.m_iSliderSize = m_iSliderSize;
      tmp.m_dSliderSize = m_dSliderSize;
      tmp.m_iPosition = m_iPosition;
      tmp.m_iSliderAreaSize = m_iSliderAreaSize;
      return tmp;
   }

   /**
    * @param bIncrease
    *           determines which button to return
    * @return the button depending on the given parameter
    */
   public Rectangle getButtonPosition(boolean bIncrease)
   {
      if (bIncrease)
      {
         // Returns the live rectangle, so changing it also changes hit-testing.
         return m_rIncreaseButton;
      }
      return m_rDecreaseButton;
   }
}
