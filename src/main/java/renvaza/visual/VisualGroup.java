/*
 * Draws and drives a group element that owns its own VisualList of child elements, forwarding
 * painting, placeholder resolution, alarm-group collection, update-rectangle collection and mouse
 * handling to them. Before each pass over the children it maps them into the group's current
 * rectangle in one of two ways: pushTrans/popTrans scaled against the children's cached
 * surrounding rectangle, or, when original-frame is set, shifting the whole list by the group's
 * corner plus one. Each push or shift is undone right after the pass. The surrounding rectangle is
 * cached on the first paint or getUpdateRects call, and isMoved and isDragged skip the children
 * until it exists.
 */
package renvaza.visual;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.VisualListStore;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

/**
 * Acts as a VisualListStore, so the child list gets this group as its owner wherever a list is
 * attached.
 */
public class VisualGroup extends VisualRectElem implements VisualListStore
{
    protected VisualList m_vl ;
    /**
     * Bounds of the children, each side widened by one; stays null until the first paint or
     * getUpdateRects, and is never recomputed afterwards.
     */
    protected Rectangle m_rSurroundRect = null;
    protected boolean m_bShowFrame;
    /**
     * When set, paint restricts drawing to the group's scaled rectangle while the children are
     * drawn.
     */
    protected boolean m_bClipFrame;
    /**
     * When set, children keep their own coordinates and are shifted by the group's corner instead
     * of being scaled into it.
     */
    protected boolean m_bOriginalFrame = false;
    protected boolean m_bAnimateChilds;
    
    public VisualGroup(VisualList vl )
    {
        // With a null parent list, as clone passes, the new child list stays empty with no owner,
        // languages or name copied.
        super(vl);
		m_vl = new VisualList();
		if (vl != null)
		{
			m_vl.setLanguageState(vl.getLanguageState());
			m_vl.setLanguages(vl.getLanguages());
			m_vl.setName(vl.getName());
			m_vl.setOwner(this);
		}
        
    }

	public void setVisualList(VisualList vl)
	{
		// vl must not be null, since the owner is set on it right away.
		m_vl = vl;
		m_vl.setOwner(this);
	}
    
	public void visuLoaded()
	{
		// Children are told the load is complete before the group's own handling runs.
		m_vl.visuLoaded();
		super.visuLoaded();
	}
	
    public VisualList getVisualList() { return m_vl ; }
    
    public void addVisualElem(VisualElem el)
    {
        m_vl.addElement(el);
		// The child gets a back reference to the group's list, not to the group itself.
		el.setMyList(m_vl);
    }
      
    public void setAttribute(String stName, String stValue) 
    {
        if (stName.equalsIgnoreCase("show-frame") )
        {
            // Boolean(String) yields true only for "true" in any case; any other text gives false.
            m_bShowFrame = (new Boolean(stValue)).booleanValue();
        }
        else if (stName.equalsIgnoreCase("clip-frame") )
        {
            m_bClipFrame = (new Boolean(stValue)).booleanValue();
        }
		else if (stName.equalsIgnoreCase("iso-frame") )
        {
            // m_bIsoFrame is inherited; it is set and cloned here but not read in this class.
            m_bIsoFrame = (new Boolean(stValue)).booleanValue();
        }
        else   if (stName.equalsIgnoreCase("original-frame") )
        {
            m_bOriginalFrame = (new Boolean(stValue)).booleanValue();
        }
        else if (stName.equalsIgnoreCase("animate-childs") )
        {
            m_bAnimateChilds = (new Boolean(stValue)).booleanValue();
        }
        else
        {
            // evtl. andere Klasse
            super.setAttribute(stName, stValue);
        }

    }
    
    public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup vgMain, Vector vUpdateRects)
    {
		// A null vgMain marks a top-level call, which sets colors and does the full move and
		// transform; a nested call only moves relative to vgMain.
		if (vgMain == null)
		{
			setCurrentColors(onlLayer);
		}
		
		if (m_bVisible)
		{
		
			if (vgMain == null)
			{
				moveAndTransformElem();
			}
			else
			{
				moveElem(vgMain);
			}


			// Flips a negative width into a positive one at the left edge, e.g. x 50 and width -20
			// become x 30 and width 20.
			if (m_currentRect.width <0)
			{    
				m_currentRect.width = -m_currentRect.width;
				m_currentRect.x = m_currentRect.x - m_currentRect.width;
			}

			if (m_currentRect.height<0)
			{    
				m_currentRect.height = -m_currentRect.height;
				m_currentRect.y = m_currentRect.y - m_currentRect.height ;
			}

			if (m_bShowFrame)
			{
				g.setColor(m_cCurrentFrameColor);
				drawRect(g, m_currentRect.x, m_currentRect.y, 
					m_currentRect.width, m_currentRect.height); 
			}

			Object onlLayerLock = new Object();

			if (m_rSurroundRect == null)
			{
				// Must run before the push below, because getXPushParameter and getYPushParameter
				// read this cached rectangle.
				m_rSurroundRect = m_vl.getSurroundRect();
				m_rSurroundRect.width 	+= 1;
				m_rSurroundRect.height 	+= 1;
			}

			if (m_bClipFrame)
			{
				// Clip bounds include the right and bottom pixel, e.g. x 10, width 20, ScaleXMul
				// 2, ScaleXDiv 1, XOffset 5 give x 25, x2 (10+20+1)*2+5 = 67, clip width 42.
				int x = (int) (m_currentRect.x *  ScaleXMul / ScaleXDiv + XOffset);
				int y = (int) (m_currentRect.y *  ScaleYMul / ScaleYDiv + YOffset);
				int x2 = (int) ((m_currentRect.x + m_currentRect.width + 1) *  ScaleXMul / ScaleXDiv + XOffset);
				int y2 = (int) ((m_currentRect.y + m_currentRect.height + 1) *  ScaleYMul / ScaleYDiv + YOffset);
				int width  = x2 - x;
				int height = y2 - y;
				g.setClip(x, y, width, height);
			}

			synchronized(onlLayerLock)
			{
				if (!m_bOriginalFrame)
				{
					pushTrans(getXPushParameter(),getYPushParameter(),
						m_currentRect.x, m_currentRect.y, 
						m_currentRect.x + m_currentRect.width, 
						m_currentRect.y + m_currentRect.height, 
						false);
				}
				else
				{
					m_vl.offset(m_currentRect.x + 1, m_currentRect.y+1);
					
				}
				// Alle VisuElemente ausgeben
				Enumeration el = m_vl.elements();
				while(el.hasMoreElements())
				{
					VisualElem ve = (VisualElem)el.nextElement();
					// Children get a null vgMain, so each does its own full move and transform
					// inside the pushed frame.
					ve.paint(g,  onlLayer, null, vUpdateRects);
				} 

				if (!m_bOriginalFrame)
				{
					popTrans(getXPushParameter(),getYPushParameter(),
						m_currentRect.x, m_currentRect.y, 
						m_currentRect.x + m_currentRect.width, 
						m_currentRect.y + m_currentRect.height, 
						false);
				}
				else
				{
					m_vl.offset(-m_currentRect.x - 1, -m_currentRect.y-1);
					
				}
			}

			drawText (g, onlLayer, m_currentRect);
			if (m_bClipFrame)
			{
				// The clip becomes a fixed 2000 by 2000 area at the origin rather than the clip in
				// effect before.
				g.setClip(0,0,2000,2000);
			}
		}
		
		// Runs whether or not the group is visible.
		resetUpdateFlagFromPaint();
    }
        
    
    /**
     * Resolves the group's own placeholders first, then those of each direct child with the same
     * tables.
     */
    public void updateSymbols(Hashtable htParent, Hashtable htPlaceholders)
    {

        // Eigene symb. Adressen suchen
        replacePlaceholdersAndFillWatchList(htParent, htPlaceholders);

        // Lauschliste mit VisualElem. verschmelzen

        for (int i=0; i<m_vl.size(); i++)
        {
            VisualElem ve = (VisualElem) m_vl.elementAt(i);
            ve.replacePlaceholdersAndFillWatchList(htParent, htPlaceholders);

        }

    }
    /**
     * Only the children add alarm groups here; the group adds none of its own in this method.
     */
    public void FillAlarmGroupLists(Vector vAlarmGroups)
    {
        for (int i=0; i<m_vl.size(); i++)
        {
            VisualElem ve = (VisualElem) m_vl.elementAt(i);
            ve.FillAlarmGroupLists(vAlarmGroups);
        }
    }

   /**
    * True if the group's own rectangle is flagged or any child reports a change, which recurses
    * into nested groups.
    */
   public boolean hasUpdateElement()
   {
		// den Fall abfangen, we wehrsich das gruppenrechteck bewegt hat
		if (isUpdateElement())
		{
		    return true;
		}
		
		// testen ob sich ein Kindelement veraendert hat
       for (int i=0; i<m_vl.size(); i++)
       {
	 	    VisualElem ve = (VisualElem) m_vl.elementAt(i);
	        if (ve.hasUpdateElement()) return true;
       }
       return false;
   }
   

   /**
    * If the group itself moved, its old and new area is added as one rectangle and its flag
    * cleared, so the hasUpdateElement check below then depends on the children alone.
    */
   public void getUpdateRects(Vector vUpdateRects)
   {
	    
		// den Fall abfangen, we wehrsich das gruppenrechteck bewegt hat
		if (isUpdateElement())
		{
			// das alte altualle rechteck als ganzes ausgeben
	        vUpdateRects.addElement(getOldNewSurroundingRect());
			// das getrackte Element zurryksetzen
			ResetUpdateFlagFromUpdateRect();

		}
		
			
		
		if (hasUpdateElement())
		{ 
			int nCount = vUpdateRects.size();

			Object onlLayerLock = new Object();

			if (m_rSurroundRect == null)
			{
				m_rSurroundRect = m_vl.getSurroundRect();
				m_rSurroundRect.width 	+= 1;
				m_rSurroundRect.height 	+= 1;
			}

			synchronized(onlLayerLock)
			{
				if (!m_bOriginalFrame)
				{
					pushTrans(getXPushParameter(),getYPushParameter(),
						m_currentRect.x, m_currentRect.y, 
						m_currentRect.x + m_currentRect.width, 
						m_currentRect.y + m_currentRect.height, 
						false);
				}
				else
				{
					m_vl.offset(m_currentRect.x+1, m_currentRect.y+1);
					
				}

				// Alle VisuElemente ausgeben
				Enumeration el = m_vl.elements();
				while(el.hasMoreElements())
				{
					VisualElem ve = (VisualElem)el.nextElement();
					// Children add their rectangles while the same push or shift as in paint is
					// active, so they use the same frame as when drawn.
					ve.getUpdateRects(vUpdateRects);

				} 

				if (!m_bOriginalFrame)
				{
					popTrans(getXPushParameter(),getYPushParameter(),
						m_currentRect.x, m_currentRect.y, 
						m_currentRect.x + m_currentRect.width, 
						m_currentRect.y + m_currentRect.height, 
						false);
				}
				else
				{
					m_vl.offset(-m_currentRect.x-1, -m_currentRect.y-1);
					
				}

			}
		
			if (vUpdateRects.size()> nCount)
			{
				// If any child changed, the group's combined old and new area is appended after
				// the children's own rectangles.
				vUpdateRects.addElement(getOldNewSurroundingRect());
			}
		}
   }
   
	public int getCurrentX()
	{
		return m_currentRect.x;
	} 
	public int getCurrentY()
	{
		return m_currentRect.y;
	} 
  
	/**
	 * Converts a point to group-relative coordinates, e.g. (100,40) with the group at (30,10)
	 * gives (70,30); unoffset adds the corner back.
	 */
	public Point offset(Point pt)
	{
		int x = pt.x - getCurrentX();
		int y = pt.y - getCurrentY();
		return new Point(x,y);
    } 
    
	public Point unoffset(Point pt) 
	{
		int x = pt.x + getCurrentX();
		int y = pt.y + getCurrentY();
		return new Point(x,y);
    } 

    
 	/**
 	 * A group counts as having input if it has its own or any child does.
 	 */
 	public boolean hasInput()
	{
		//nur Parent-Inputs testen
		if (hasOwnInputs()) return true;
		// Das muss delegiert werden
		if (m_vl == null) return false;
		for (int i=0; i<m_vl.size(); i++)
	    {
		    VisualElem ve = (VisualElem) m_vl.elementAt(i);
			if (ve.hasInput()) return true;
		}
		return false;
	} 

 	private boolean hasOwnInputs()
	{
		return super.hasInput();
	} 

	
 	public boolean handleMouseOnline(RenvaZa renvaZa, int iMessage, int x, int y, String stInitText)
	{
		// Own inputs take precedence: the event goes only to the group, children never see it, and
		// true is returned whatever the superclass does.
		if (isInputDisabled()) return false;
		if (hasOwnInputs())
		{
			// dann nur Parent-Inputs behandelm
			super.handleMouseOnline(renvaZa, iMessage, x, y, stInitText);
			return true;
		}
		if (m_vl == null) return false;
			
		boolean bReturn = false;

		Point ptScaled = new Point(x,y);
		// The point is scaled with the group's outer transform before the push, then unscaled
		// after it, turning a screen point into the children's coordinate space.
		ptScaled = scale(ptScaled, true);
		
		if (!m_bOriginalFrame)
		{
			pushTrans(getXPushParameter(),getYPushParameter(),
				m_currentRect.x, m_currentRect.y, 
				m_currentRect.x + m_currentRect.width, 
				m_currentRect.y + m_currentRect.height, 
				true);
		}
		else
		{
			m_vl.offset(m_currentRect.x + 1, m_currentRect.y+1);
			
		}

		Point ptOffset = unscale(ptScaled, true) ;
		// The result is whatever the child list reports for the translated point.
		bReturn = m_vl.handleMouseOnline(renvaZa, iMessage,ptOffset.x, ptOffset.y, stInitText);
		
		if (!m_bOriginalFrame)
		{
			popTrans(getXPushParameter(),getYPushParameter(),
				m_currentRect.x, m_currentRect.y, 
				m_currentRect.x + m_currentRect.width, 
				m_currentRect.y + m_currentRect.height, 
				true);
		}
		else
		{
			m_vl.offset(-m_currentRect.x - 1, -m_currentRect.y-1);
			
		}
		return bReturn;
	} 

	public boolean isMoved(int x, int y, int xOrg, int yOrg, RenvaZa wv)
	{
		// Called before the visibility check, so the superclass runs even for an invisible group.
		boolean bIsMoved = super.isMoved(x, y, xOrg, yOrg, wv);
		// A group with its own input type counts as having a cursor already, so children cannot
		// replace it.
		boolean bCursorFound = getInputType() != IT_NONE;

		if (!m_bVisible) return false;
				
		if (m_vl == null) return bIsMoved;
		// With a tooltip set, children are not checked at all.
		if (m_stTooltip != null && m_stTooltip.length() > 0) return bIsMoved;
		if (m_rSurroundRect == null) return bIsMoved;
			
		Point ptScaled = new Point(x,y);
		ptScaled = scale(ptScaled, true);
		if (!m_bOriginalFrame)
		{
			pushTrans(getXPushParameter(),getYPushParameter(),
				m_currentRect.x, m_currentRect.y, 
				m_currentRect.x + m_currentRect.width, 
				m_currentRect.y + m_currentRect.height, 
				true);
		}
		else
		{
			m_vl.offset(m_currentRect.x + 1, m_currentRect.y+1);
		}

		Point ptOffset = unscale(ptScaled, true) ;
	
		for (int i=0; i<m_vl.size(); i++)
	    {
		    VisualElem ve = (VisualElem) m_vl.elementAt(i);
			// Every child is tested; only the first moved child supplies the cursor, and later
			// ones set bIsMoved without changing it.
			if (ve.isMoved(ptOffset.x, ptOffset.y, xOrg, yOrg, wv)) 
			{
				bIsMoved = true;
				if (!bCursorFound)
				{
					// Gruppe nur wenn kein besserer Cursor gefunden
					setCursor(ve.getCursor());
				}
				bCursorFound = true;
			}
		}

		if (!bCursorFound)
		{
			// Neither the group nor any moved child supplied a cursor, so the default cursor is
			// set.
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		if (!m_bOriginalFrame)
		{
			popTrans(getXPushParameter(),getYPushParameter(),
				m_currentRect.x, m_currentRect.y, 
				m_currentRect.x + m_currentRect.width, 
				m_currentRect.y + m_currentRect.height, 
				true);
		}
		else
		{
			m_vl.offset(-m_currentRect.x - 1, -m_currentRect.y-1);
		}
		return bIsMoved;
	} 
   
	public boolean isDragged(int x, int y, RenvaZa wv)
	{
		boolean bIsDragged = super.isDragged(x, y, wv);

		if (!m_bVisible) return false;
				
		if (m_vl == null) return bIsDragged;
		if (m_stTooltip != null && m_stTooltip.length() > 0) return bIsDragged;
		if (m_rSurroundRect == null) return bIsDragged;

		Point ptScaled = new Point(x,y);
		ptScaled = scale(ptScaled, true);
		
		if (!m_bOriginalFrame)
		{
			pushTrans(getXPushParameter(),getYPushParameter(),
				m_currentRect.x, m_currentRect.y, 
				m_currentRect.x + m_currentRect.width, 
				m_currentRect.y + m_currentRect.height, 
				true);
		}
		else
		{
			m_vl.offset(m_currentRect.x + 1, m_currentRect.y+1);
		}
		
		Point ptOffset = unscale(ptScaled, true) ;
		
		for (int i=0; i<m_vl.size(); i++)
	    {
		    VisualElem ve = (VisualElem) m_vl.elementAt(i);
			// No early exit, so every child gets the drag test even after one reports true.
			if (ve.isDragged(ptOffset.x, ptOffset.y, wv)) 
			{
				bIsDragged = true;
			}
		}

		if (!m_bOriginalFrame)
		{
			popTrans(getXPushParameter(),getYPushParameter(),
				m_currentRect.x, m_currentRect.y, 
				m_currentRect.x + m_currentRect.width, 
				m_currentRect.y + m_currentRect.height, 
				true);
		}
		else
		{
			m_vl.offset(-m_currentRect.x - 1, -m_currentRect.y-1);
		}
		return bIsDragged;
	} 
	
	public boolean isClicked(int x, int y)
	{
		// An invisible group rejects the click for all of its children too.
		if (!m_bVisible) return false;		// Invisible, dann mich und damit auch meine Childs nicht klicken

		//nur Parent-Inputs testen
		if (hasOwnInputs()) return super.isClicked(x, y);

		if (m_vl == null) return false;
			
		boolean bReturn = false;
		Point ptScaled = new Point(x,y);
		ptScaled = scale(ptScaled, true);
		
		if (!m_bOriginalFrame)
		{
			pushTrans(getXPushParameter(),getYPushParameter(),
				m_currentRect.x, m_currentRect.y, 
				m_currentRect.x + m_currentRect.width, 
				m_currentRect.y + m_currentRect.height, 
				true);
		}
		else
		{
			m_vl.offset(m_currentRect.x + 1, m_currentRect.y+1);
			
		}
		Point ptOffset = unscale(ptScaled, true) ;
		
		// Runs last to first, the reverse of paint order, so the topmost child is tested first;
		// all children are still tested.
		for (int i= m_vl.size()-1; i >= 0; i--)
	    {
		    VisualElem ve = (VisualElem) m_vl.elementAt(i);
			if ( ve.isClicked(ptOffset.x, ptOffset.y)) bReturn = true;
		}
		
		if (!m_bOriginalFrame)
		{
			popTrans(getXPushParameter(),getYPushParameter(),
				m_currentRect.x, m_currentRect.y, 
				m_currentRect.x + m_currentRect.width, 
				m_currentRect.y + m_currentRect.height, 
				true);
		}
		else
		{
			m_vl.offset(-m_currentRect.x - 1, -m_currentRect.y-1);
			
		}

		return bReturn;
	} 

	public Object clone()
	{
		//Clone Visuelemente
		VisualGroup tmp = new VisualGroup(null);
		// The child list is cloned through VisualList.clone and rebound to the copy, so the copy
		// does not leave the original group as owner.
		tmp.m_vl = (VisualList) m_vl.clone();
		tmp.m_vl.setOwner(tmp);
		tmp.m_bShowFrame = m_bShowFrame;
		tmp.m_bClipFrame = m_bClipFrame;
		tmp.m_bIsoFrame = m_bIsoFrame;
		tmp.m_bOriginalFrame = m_bOriginalFrame;
		tmp.m_bAnimateChilds = m_bAnimateChilds;
		// The cached surrounding rectangle is not copied, so the clone computes its own on its
		// first paint or update pass.
		cloneVisualRectElem(tmp);
		cloneVisualElem(tmp);
		return tmp;
	}
	
	private int getXPushParameter()
	{
		// Right edge of the cached child bounds, e.g. x 0 and widened width 101 give 101; needs
		// m_rSurroundRect already set.
		return 	m_rSurroundRect.width + m_rSurroundRect.x;
		
	}
	private int getYPushParameter()
	{
		return 	m_rSurroundRect.height + m_rSurroundRect.y;
		
	}

   
}
