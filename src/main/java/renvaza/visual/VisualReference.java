/*
 * Embeds another visualisation's element list (the referenced list) inside this element's
 * rectangle and forwards painting, hit testing, mouse, keyboard and selection to it. Setting the
 * "name" attribute starts loading the visualisation, and the list is attached through
 * setVisualList, which makes this reference its owner. Every call into the children sits between a
 * pushTrans and a popTrans with identical arguments, in one of two forms chosen by
 * m_bOriginalFrame. m_nCurrentSel remembers which child is selected, and -1 hands selection back
 * to the superclass. Placeholder entries parsed from attributes are kept per reference and looked
 * up by name.
 */
package renvaza.visual;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.VisualListStore;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

/**
 * Passes itself to RenvaZa.loadVisualisation as the store for the loaded list; setVisualList is
 * where a list gets attached to this element.
 */
public class VisualReference extends VisualRectElem implements VisualListStore {

	/**
	 * Stays null until setVisualList runs, and most methods return early or fall back to the
	 * superclass while it is null.
	 */
	protected VisualList  m_vl;
	protected String      m_stName;
	/**
	 * It is an index into m_vl, where -1 means no child is selected. It is set by setSelected and
	 * selectNextElement and cleared by ResetSelection.
	 */
	protected int         m_nCurrentSel = -1;	// Element from VisualList that is currently selected
	protected boolean     m_bShowFrame;
	protected boolean     m_bClipFrame;
	/**
	 * When true, the transform places the list at its own size, starting one pixel inside the
	 * rectangle. When false, the list size is stretched over the whole current rectangle.
	 */
	protected boolean 	 m_bOriginalFrame = false;
	protected boolean 	 m_bMaster = false;

	/**
	 * These two tables are handed to clones as the same objects.
	 */
	private Hashtable  m_htSymbols    = null;
	private Hashtable  m_htAllSymbols = null;

	/**
	 * Maps a placeholder key to its replacement text, using an empty string when the entry gave no
	 * replacement.
	 */
	Hashtable placeholders = new Hashtable();

	public VisualReference(VisualList vl) {
		super(vl);
	}

	/**
	*  Sets attributes that are read from a parameter tag.
	*  Unknown attributes are passed on to the superclass.
	*/
	public void setAttribute(String stName, String stValue) {
		// Loading starts as soon as the name is parsed, not when the element is first painted.
		if (stName.equalsIgnoreCase("name")) {
			m_stName = readString(stValue);
			// to create new VisualList
			RenvaZa.getInstance().loadVisualisation(m_stName, null, null, this, false, "");
		} else if(stName.equalsIgnoreCase("show-frame")) {
			// Boolean parsing gives true only for "true" in any letter case, so any other value,
			// including a typo, turns the flag off.
			m_bShowFrame = (new Boolean(stValue)).booleanValue();
 		} else if(stName.equalsIgnoreCase("clip-frame")) {
 			m_bClipFrame = (new Boolean(stValue)).booleanValue();
 		} else if(stName.equalsIgnoreCase("iso-frame")) {
 			m_bIsoFrame = (new Boolean(stValue)).booleanValue();
 		} else if(stName.equalsIgnoreCase("original-frame")) {
 			m_bOriginalFrame = (new Boolean(stValue)).booleanValue();
 		} else if(stName.equalsIgnoreCase("master-layer")) {
 			m_bMaster = (new Boolean(stValue)).booleanValue();
		} else if(stName.equalsIgnoreCase("placeholderentry")) {
			// Example: the value "$A, x, y" gives the tokens "$A", " x" and " y". The key stays
			// "$A" untrimmed, while the replacement is trimmed and rejoined as "x,y".
			StringTokenizer st = new StringTokenizer(stValue,",");

			// A value that is empty or made only of commas yields zero tokens and stores nothing.
			if (st.countTokens() == 0)
				return;

			if (st.countTokens() == 1) {
				// placeholder without replacement
				placeholders.put(st.nextToken(),"");
			} else {
				String stPlaceholder = st.nextToken();
				String stReplacement = st.nextToken().trim();

				// concatenate multiple values to one String
				while(st.hasMoreTokens())
					stReplacement += "," + st.nextToken().trim();

				// A later entry with the same key replaces the earlier one.
				placeholders.put(stPlaceholder, stReplacement);
			}
		} else
			super.setAttribute(stName,stValue);
	}

	public boolean isMaster() {
		return m_bMaster;
	}

	/**
	 * Returns null for an unknown key and an empty string for a placeholder declared without a
	 * replacement.
	 */
	public String getPlaceholderEntry(String placeholder) {

		return (String) placeholders.get(placeholder);
	}

	/**
	 * The referenced list is notified before the superclass does its own handling.
	 */
	public void visuLoaded() {
		if (m_vl != null)
			m_vl.visuLoaded();

		super.visuLoaded();
	}

	/**
	* Prints itself and handles transformation.
	* Also prints all elements held by it.
	*/
	public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects) {
		// Without a list nothing is drawn, and the update flag is not reset either, because this
		// return skips resetUpdateFlagFromPaint.
		if (m_vl == null)
			return;
		Shape oldShape;

		// Outside a group the element uses its own colours and transform. Inside a group its
		// position is derived from the group.
		if(group == null)
			setCurrentColors(onlLayer);
		if(m_bVisible) {
			if(group == null)
				moveAndTransformElem();
			else
				moveElem(group);

			// Normalises a mirrored rectangle so that width and height are positive. Example:
			// x=100 and width=-40 become x=60 and width=40.
			if (m_currentRect.width < 0) {
				m_currentRect.width	= -m_currentRect.width;
				m_currentRect.x -= m_currentRect.width;
			}
			if (m_currentRect.height < 0) {
				m_currentRect.height = -m_currentRect.height;
				m_currentRect.y -= m_currentRect.height;
			}

			oldShape = g.getClip();
 			// The clip is computed in screen space. The width is the scaled end minus the scaled
 			// start, so that rounding matches the drawn edges. Example: x=10, width=20,
 			// ScaleXMul=3, ScaleXDiv=2 and XOffset=5 give x=20, x2=50 and width=30.
 			if (m_bClipFrame) {
 				int x,y,x2,y2,width,height;

 				x = (int)(m_currentRect.x*ScaleXMul/ScaleXDiv+XOffset);
 				y = (int)(m_currentRect.y*ScaleYMul/ScaleYDiv+YOffset);
 				x2 = (int)((m_currentRect.x+m_currentRect.width)*ScaleXMul/ScaleXDiv+XOffset);
 				y2 = (int)((m_currentRect.y+m_currentRect.height)*ScaleYMul/ScaleYDiv+YOffset);
 				width = x2-x;
 				height = y2-y;
	 			g.setClip(x,y,width,height);
			}

 			Object obj = new Object();
			synchronized (obj){

	 		   //        (width, height, xOffset, yOffset, sumWidth, sumHeight, bAdd)
	 			if (m_vl.getBitMap() != null)
				   drawImage(g,RenvaZa.getInstance(),m_vl.getBitMap(),m_currentRect,STATIC,false);
 			// In the argument order noted above, the list size is mapped onto the target box, and
 			// that box starts at the rectangle origin. In original-frame mode the box starts one
 			// pixel inward and spans the list size minus one horizontally.
 			if (m_bOriginalFrame)
 			   pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,false);
 			else
 			   pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,false);
			// Children are painted in list order without a group, so later entries are drawn over
			// earlier ones, and each child uses the transform pushed above.
			for(int i = 0; i<m_vl.size(); i++)	{
				VisualElem ve = (VisualElem) m_vl.elementAt(i);
				ve.paint(g,onlLayer,null,vUpdateRects);
			}
				// so that elements are shown selected
			if(m_nCurrentSel >= 0 && isSelected())
				m_vl.getVisualElem(m_nCurrentSel).paintSelection(g,onlLayer);
 			// The pop must repeat the push arguments exactly so that the transform state is
 			// restored for the elements painted after this one.
 			if (m_bOriginalFrame)
 			   popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,false);
 			else
 			   popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,false);
	 		}
			// Text is drawn before the clip is restored, so with clip-frame it is clipped to the
			// rectangle as well.
			drawText(g,onlLayer,m_currentRect);

			if (m_bClipFrame)
				g.setClip(oldShape);

			// The frame is drawn after the clip has been restored. Shrinking m_currentRect by one
			// keeps the right and bottom edges inside the area the element covers.
			if(m_bShowFrame) {
				g.setColor(m_cCurrentFrameColor);
				m_currentRect.width-=1;			// to correct drawing the frame
				m_currentRect.height-=1;
				drawRect(g,m_currentRect.x,m_currentRect.y,m_currentRect.width,m_currentRect.height);
			}
		}
		// This is reached even when the element is invisible, so the paint update flag is still
		// cleared.
		resetUpdateFlagFromPaint();
	}

	/**
	 * The list records this reference as its owner. The caller must pass a non-null list, because
	 * setOwner is called on it without a check.
	 */
	public void setVisualList(VisualList vl) {
		m_vl = vl;
		m_vl.setOwner(this);
	}

	public VisualList getVisualList() {
		return m_vl;
	}

	/**
	 * While a child is selected, the input type reported is the child's, so cursor and editing
	 * behaviour follow that child.
	 */
	public int getInputType() {
		if(m_nCurrentSel >= 0)
			return m_vl.getVisualElem(m_nCurrentSel).getInputType();
		return super.getInputType();
	}

	/**
	 * With no child selected, only this element's own highlight is drawn. Otherwise the selected
	 * child draws its highlight under the child transform.
	 */
	public void paintSelection(Graphics g, OnlineLayer onlLayer) {
		if(m_nCurrentSel == -1 && isSelected()) {
			super.paintSelection(g,onlLayer);
			return;
		}
		Object obj = new Object();
		synchronized (obj){
			if (m_bOriginalFrame)
				pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,false);
			else
				pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,false);
			if(m_nCurrentSel > -1) {
				VisualElem ve = (VisualElem) m_vl.elementAt(m_nCurrentSel);
				ve.paintSelection(g,onlLayer);
			}
			if (m_bOriginalFrame)
				popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,false);
			else
				popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,false);
		}
	}

	/**
	 * This element's own rectangle is added when it is flagged. Children then add their rectangles
	 * under the child transform. Example: with nCount=3, if children add two rectangles the size
	 * becomes 5, and the surrounding rectangle is appended as well.
	 */
	public void getUpdateRects(Vector vUpdateRects) {
		if(m_vl == null)
			return;
		if(isUpdateElement()){
			vUpdateRects.addElement(getOldNewSurroundingRect());
			ResetUpdateFlagFromUpdateRect();
		}
		if(hasUpdateElement()) {
			Object obj = new Object();
			synchronized (obj){
				int nCount = vUpdateRects.size();
				if (m_bOriginalFrame)
					pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,false);
				else
					pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,false);
				for(int i = 0; i<m_vl.size(); i++)	{
					VisualElem ve = (VisualElem) m_vl.elementAt(i);
					ve.getUpdateRects(vUpdateRects);
				}
				if (m_bOriginalFrame)
					popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,false);
				else
					popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,false);
				if(nCount < vUpdateRects.size())	// is something painted in the list?
					vUpdateRects.addElement(getOldNewSurroundingRect());	// own frame must be repainted
			}
		}
	}

	/**
	 * When nothing inside is selected yet, this selects the first child that has input, or the
	 * last one when moving backward. An existing child selection is kept. If no child has input,
	 * m_nCurrentSel stays -1.
	 */
	public void setSelected(boolean bSel, boolean bBackward) {
		super.setSelected(bSel,bBackward);
		if(m_vl == null)
			return;
		if(bSel && m_nCurrentSel == -1) {		// If no own entry is selected
			if(bBackward) {
				for(int i = m_vl.size()-1; i>=0; i--) {
					if(m_vl.getVisualElem(i).hasInput()) {
						m_vl.getVisualElem(i).setSelected(true,bBackward);
						m_nCurrentSel = i;
						break;
					}
				}
			}else{
				for(int i = 0; i<m_vl.size(); i++)	{
					if(m_vl.getVisualElem(i).hasInput()) {
						m_vl.getVisualElem(i).setSelected(true,bBackward);
						m_nCurrentSel = i;
						break;
					}
				}
			}
		}
	}

	/**
	* Method handles selection of next or previous element.
	* @param bBackward	Selection backwards?
	* @return			Own number if an element of the referenced list stays selected, otherwise the superclass result
	*/
	public int selectNextElement(VisualList vl, int nOwnNumber, boolean bBackward) {
		if(m_vl == null)
			return super.selectNextElement(vl,nOwnNumber,bBackward);
		int nRet = -1;
		if(m_vl != null) {
			// The list moves on from the current child. If the result lies before the current
			// index when going forward, or after it when going backward, the walk has wrapped
			// around, so selection leaves the list. Example: current 2, forward, result 0 gives
			// -1.
			nRet = m_vl.selectNextElement(m_nCurrentSel,bBackward);
			if(!bBackward && nRet < m_nCurrentSel)
				m_nCurrentSel = -1;
			else if(bBackward && nRet > m_nCurrentSel)
				m_nCurrentSel = -1;
			else if(m_vl.size() >= 1	&&
					(m_vl.size() != 1 ||
						((m_vl.getVisualElem(0) instanceof VisualArrayTable ||
							m_vl.getVisualElem(0) instanceof VisualAlarmTable) &&
						   ((VisualTable)m_vl.getVisualElem(0)).getCurrentlySelectedElement() != -1)))
				m_nCurrentSel = nRet;
			else
				m_nCurrentSel = -1;
		}
		// With nothing selected inside, the superclass moves selection on to the next sibling.
		// Otherwise returning nOwnNumber keeps this reference selected in the outer list.
		if (m_nCurrentSel == -1)
			return super.selectNextElement(vl,nOwnNumber,bBackward);
		setSelected(true,false);
		return nOwnNumber;
	}

	/**
	 * Input paths pass true as the last pushTrans and popTrans argument, while painting and update
	 * collection pass false. The result is whatever the referenced list returns.
	 */
	public synchronized boolean doKeyAction(RenvaZa wv, int key, int modifiers, boolean pressed){
		if(m_vl == null)
			return false;
		// in this case Coordinates are transformed
		// to the Coordinate system of the subprogram
		if (m_bOriginalFrame)
			pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
		else
			pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
		boolean bReturn = m_vl.doKeyAction(wv, key, modifiers,pressed);
		if (m_bOriginalFrame)
			popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
		else
			popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
		return bReturn;
	}

	/**
	 * Searches the children recursively and returns false for an empty list.
	 */
	public boolean hasUpdateElement() {
		if(m_vl == null)
			return false;
		VisualElem ve;
		for(int i = 0; i<m_vl.size(); i++) {
			ve = (VisualElem) m_vl.elementAt(i);
			if(ve.hasUpdateElement())
				return true;
		}
		return false;
	}

	/**
	 * Lets every child add its alarm group entries to v. Nothing is added when no list is
	 * attached.
	 */
	public void FillAlarmGroupLists(Vector v) {
		if(m_vl != null) {
			for(int i = 0; i<m_vl.size(); i++) {
				VisualElem ve = (VisualElem) m_vl.elementAt(i);
				ve.FillAlarmGroupLists(v);
			}
		}
	}

	/**
	 * When this element has its own inputs, the superclass handles the event and true is always
	 * returned. Otherwise the event goes to the children.
	 */
	public boolean handleMouseOnline(RenvaZa wv, int iMessage, int x, int y, String stInitText) {
		if(isInputDisabled())
			return false;
		if(hasOwnInputs()) {
			super.handleMouseOnline(wv,iMessage,x,y,stInitText);
			return true;		// Signalise available input to RenvaZa
		}
		if(m_vl == null)
			return false;
		boolean bReturn = false;

		// The point is scaled with the outer transform before the push and unscaled after it,
		// which converts it into the child coordinate system.
		Point p1 = scale(new Point(x,y),true);
		// in this case Coordinates are transformed
		// to the Coordinate system of the subprogram
		if (m_bOriginalFrame)
			pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
		else
			pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
		Point p = unscale(p1,true);
		bReturn = m_vl.handleMouseOnline(wv,iMessage,p.x,p.y,stInitText);
		// Passing -1,-1 hands the message to the selected child with a point that is not its own.
		if(!bReturn && m_nCurrentSel >= 0) {		// If nobody has reacted on Input and selected Element is one of themselves
			m_vl.getVisualElem(m_nCurrentSel).handleMouseOnline(wv,iMessage,-1,-1,stInitText);
		}
		if (m_bOriginalFrame)
			popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
		else
			popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
		return bReturn;
	}

	/**
	 * super.isMoved runs first, even for an invisible element. Children are checked only when this
	 * element has no tooltip of its own.
	 */
	public boolean isMoved(int x, int y, int xOrg, int yOrg, RenvaZa wv) {
		boolean bIsMoved = super.isMoved(x,y,xOrg,yOrg,wv);
		boolean bCursorFound = getInputType() != IT_NONE ? true : false;
		if(!m_bVisible)
			return false;
 		if(m_vl != null && (m_stTooltip == null || m_stTooltip.length() <= 0)) {
 			// With clip-frame, a point outside the rectangle returns false even if the superclass
 			// reported movement.
 			if (m_bClipFrame && !m_currentRect.contains(x,y))
 				return false;
			m_stTooltip = "";
			Point p1 = scale(new Point(x,y),true);
			// in this case Coordinates are transformed
			// to the Coordinate system of the subprogram
			if (m_bOriginalFrame)
				pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
			else
		    	pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
		    Point p = unscale(p1,true);
			for(int i = 0; i<m_vl.size(); i++)	{
				VisualElem ve = (VisualElem) m_vl.elementAt(i);
				// All children are tested. The cursor comes from the first child hit, unless this
				// element has its own input type. If no child is hit, the default cursor is set.
				if(ve.isMoved(p.x,p.y,xOrg,yOrg,wv))
				{
					bIsMoved = true;
					if (!bCursorFound)
						setCursor(ve.getCursor());
					bCursorFound = true;
				}
			}
			if (!bCursorFound)
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if (m_bOriginalFrame)
				popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
			else
		    	popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
			return bIsMoved;
		}
		return bIsMoved;
	}

	/**
	 * A reference with its own inputs is hit-tested as a single rectangle, and its children are
	 * not tested.
	 */
	public boolean isClicked(int x, int y) {
		if(!m_bVisible)
			return false;
		if(hasOwnInputs())
			return super.isClicked(x,y);
		if(m_vl == null)
			return false;
	    // With clip-frame, parts of children that stick out of the rectangle cannot be clicked.
	    if (m_bClipFrame && !m_currentRect.contains(x,y))
	    	return false;
		boolean bReturn = false;

		Point p1 = scale(new Point(x,y),true);
    	// in this case Coordinates are transformed
    	// to the Coordinate system of the subprogram
		if (m_bOriginalFrame)
			pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
		else
	    	pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
	    Point p = unscale(p1,true);
		// Children are tested from the topmost painted element down. Every child is still tested,
		// so several may register the click.
		for(int i = m_vl.size()-1; i >= 0; i--)	{
			VisualElem ve = (VisualElem) m_vl.elementAt(i);
			if(ve.isClicked(p.x,p.y))
				bReturn = true;
		}
		if (m_bOriginalFrame)
			popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
		else
		   	popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
		return bReturn;
	}

	/**
	 * This follows the same rules as isMoved but has no clip-frame test and sets no cursor.
	 */
	public boolean isDragged(int x, int y, RenvaZa wv) {
		boolean bIsDragged = super.isDragged(x,y,wv);
		if(!m_bVisible)
			return false;
		if(m_vl != null && (m_stTooltip == null || m_stTooltip.length() <= 0)) {
			Point p1 = scale(new Point(x,y),true);
			// in this case Coordinates are transformed
			// to the Coordinate system of the subprogram
			if (m_bOriginalFrame)
				pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
			else
		    	pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
		    Point p = unscale(p1,true);
			for(int i = 0; i<m_vl.size(); i++)	{
				VisualElem ve = (VisualElem) m_vl.elementAt(i);
				if(ve.isDragged(p.x,p.y,wv))
				{
					bIsDragged = true;
				}
			}
			if (m_bOriginalFrame)
				popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
			else
		    	popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
			return bIsDragged;
		}
		return bIsDragged;
	}

	/**
	 *  Method updates Symbols in subprogram according to Hashtable handed.
	 *  Placeholders of this reference are replaced first, then the
	 *  referenced visual list updates its own Symbols.
	 * @param htParent        Hashtable with Symbols of the parent
	 * @param htPlaceholders  Hashtable used to multiply symbols
	 */
	public void updateSymbols(Hashtable htParent, Hashtable htPlaceholders) {
		if(m_vl == null)
			return;

		// Placeholders of this reference are applied before the referenced list updates its own
		// symbols.
		replacePlaceholdersAndFillWatchList(htParent, htPlaceholders);

		m_vl.updateSymbols(htParent,htPlaceholders,null);
	}

	/**
	 * True when this element has its own input or any child does. An empty or missing list counts
	 * only this element's own input.
	 */
	public boolean hasInput() {
		if(hasOwnInputs())
			return true;
		if(m_vl == null)
			return false;
		for(int i = 0; i<m_vl.size(); i++)	{
			VisualElem ve = (VisualElem) m_vl.elementAt(i);
			if(ve.hasInput()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the superclass's own input state, bypassing the child search in hasInput.
	 */
	private boolean hasOwnInputs() {
		return super.hasInput();
	}

	/**
	 * Without a list, the clone is a bare reference and no attributes are copied. Otherwise the
	 * list clone is owned by the copy, while the placeholder and symbol tables are shared with the
	 * original. The copy's child selection starts at -1.
	 */
	public Object clone () {
		VisualReference tmp = new VisualReference(null);
		if(m_vl == null)
			return tmp;
		tmp.m_vl = (VisualList)m_vl.clone();
		tmp.m_vl.setOwner(tmp);
		tmp.m_stName = m_stName;
		tmp.m_bShowFrame = m_bShowFrame;
		tmp.m_bClipFrame = m_bClipFrame;
		tmp.m_bIsoFrame = m_bIsoFrame;
		tmp.m_bOriginalFrame = m_bOriginalFrame;
		tmp.m_bMaster = m_bMaster;

		tmp.m_htSymbols = m_htSymbols;
		tmp.m_htAllSymbols = m_htAllSymbols;

		// copy placeholders to clone
		tmp.placeholders = placeholders;

		cloneVisualRectElem(tmp);
		cloneVisualElem(tmp);
		return tmp;
	}

	/**
	 * This requires the element to be selected, and its own inputs take precedence. Only array and
	 * alarm tables receive the activation under the child transform. For any other selected child
	 * the superclass handles it, and with no child selected the result is false.
	 */
	public boolean handleKeyboardActivateClick(boolean bUp, String stInit){
		if(!isSelected())
			return false;
		if(hasOwnInputs())
			return super.handleKeyboardActivateClick(bUp, stInit);
		if(m_nCurrentSel > -1) {
			VisualElem elem = m_vl.getVisualElem(m_nCurrentSel);
			if(elem instanceof VisualAlarmTable || elem instanceof VisualArrayTable) {
				if (m_bOriginalFrame)
					pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
				else
					pushTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
				boolean bRes = elem.handleKeyboardActivateClick(bUp, stInit);
				if (m_bOriginalFrame)
					popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x+1,m_currentRect.y+1,m_currentRect.x+m_vl.getSize().x-1,m_currentRect.y+ m_vl.getSize().y,true);
				else
					popTrans(m_vl.getSize().x,m_vl.getSize().y,m_currentRect.x,m_currentRect.y,m_currentRect.x+m_currentRect.width+1,m_currentRect.y+ m_currentRect.height,true);
				return bRes;
			}
			else {
				return super.handleKeyboardActivateClick(bUp, stInit);
			}
		}
		return false;
	}


	/**
	 * Resets selection of layer
	 */
	public void ResetSelection() {
		// Clears this element and every direct child, and recurses into nested references so that
		// the whole tree loses its selection.
		this.setSelected(false, false);
		m_nCurrentSel = -1;
		if(m_vl == null)
			return;

		for (int i=0; i<m_vl.size(); i++) {
			VisualElem elem = m_vl.getVisualElem(i);
			elem.setSelected(false, false);

			if (elem instanceof VisualReference)
				((VisualReference)elem).ResetSelection();
		}
	}
}
