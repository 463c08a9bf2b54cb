package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

/**
 * Button face with an optional bitmap. The image area is always clipped because the constructor
 * enables clipping.
 */
public class VisualButton extends VisualBitMap
{
	private boolean m_bPressed = false;
	private boolean m_bPressedSave = false;
	private boolean m_bToggleStart = false;
	private int m_nTimesKeepPressed = 0;
	private int nCount = 0;
	
	// Construktor
	public VisualButton(VisualList visualList)
	{ 
		super(visualList);
		m_bClipFrame = true;
	}
	
    public void paint(Graphics gc, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects)
	{
		// Rechteckiges light Feld wird gezeichnet
		if (!isInUpdateRects(vUpdateRects, getSurroundingRectWithLine())) return;
		
		if (group == null) setCurrentColors(onlLayer);
		// Element sichtbar ?
		if (m_bVisible)
		{
			// move Element
			if (group == null)
				moveAndTransformElem();
			else
				moveElem(group);

			// Muss Button gedrueckt dargestellt werden ?
			m_bPressedSave = m_bPressed;
			// The previous pressed state is kept in m_bPressedSave so a new press can be detected
			// against it.
			m_bPressed = bPressed;
			
			// Farbe holen und setzen ...
			if (m_stExprToggleVar != null && m_stExprToggleVar.length() > 0)
			{
				// Status der Variable holen
				boolean bToggleColor = getExpressionAsBoolean(m_stExprToggleVar);
				// Wenn man gerade von Kurzdruck zu Langdruck wechselt, dann
				// muss man damit rechnen, dass man bald mit 0 beginnt ...
				if (!m_bPressedSave && !bToggleColor && bPressed)
					m_bToggleStart = true;
				// Muss man auf Kurzdruck umschalten ?
				if (bToggleColor)
				{
					m_bToggleStart = false;
					m_nTimesKeepPressed = 0;
				}
				// Alles auf Kurzdruck umschalten.
				m_bPressed = bToggleColor || m_bPressed;
				// Zwischen zwei Synchronizeations die gedruekte Position halten
				if (m_bToggleStart && !m_bPressed)
				{
					// The press ended before the toggle variable turned true. The pressed look is
					// held for one more paint so the click stays visible until the next
					// synchronisation.
					m_nTimesKeepPressed = 1;
					m_bToggleStart = false;
				}
				// Wenn ich einen Druck simuieren muss, dann tun ...
				if (m_nTimesKeepPressed > 0)
				{
					// The update flag set below makes sure the held paint is followed by another
					// one that draws the released state.
					m_bPressed = true;
					m_nTimesKeepPressed--;
					// Da ich ja weiss, dass ich unbedingt noch mal Updaten muss, mal ohne
					// Probleme ein Flag setzen
					m_bUpdateElement = true;
				}
			}

			// Colors-Preamble
			// Hintergrund-Fuell-Farbe entsprechen setzen
			Color l_crFill = m_cFillColor;
			// Hintergrund-Alarm-Farbe entsprechen setzen
			Color l_crAlarmFill = m_cAlarmFillColor;
			// Muss dynamische Farbe benutzt werden ?
			if (m_stExprFrameColor != null && m_stExprFrameColor.length() > 0)
				l_crFill = getColorFromInt(getExpressionAsInt(m_stExprFrameColor));
			// Muss dynamische Farbe benutzt werden ?
			if (m_stExprFrameColorAlarm != null && m_stExprFrameColorAlarm.length() > 0)
				l_crAlarmFill = getColorFromInt(getExpressionAsInt(m_stExprFrameColorAlarm));

			// Gesamtes Element zeichen
			if (l_crFill == ms_cColorNormal && l_crAlarmFill == ms_cColorNormal)
				drawButton(gc, m_currentRect, m_bPressed);
			else
				drawButton(gc, m_currentRect, m_bPressed, false, l_crFill, l_crAlarmFill);

			// Image ermitteln
			loadImage();
			
			// Image ueberhaupt vorhanden ?
			if (m_BitMap != null)
			{
				// ALs Taste gedrueckt, dann Position und Groesse entsprechen anpassen
				if (m_bPressed)	moveRect(m_currentRect, 4, 4, -6, -6);
				else moveRect(m_currentRect, 3, 3, -6, -6);
				// Image zeichnen
				drawImage(gc, onlLayer.getRenvaZa());
				// Position wieder richtig setzen
				if (m_bPressed) moveRect(m_currentRect, -4, -4, 6, 6);
				else moveRect(m_currentRect, -3, -3, 6, 6);
			}
			// Text-Positionierung wird noch vergroessert, wenn der
			// Button im gedrueckten Zustand ist
			if (m_bPressed)
			{
				// Position im gedrueckten Zustand etwas verschieben
				moveRect(m_currentRect, 1, 1, 0, 0);
				// Text zeichnen
				drawText(gc, onlLayer, m_currentRect);
				// Position wieder richtig setzen
				moveRect(m_currentRect, -1, -1, 0, 0);
			}
			else
			{
				// Text zeichnen
				drawText(gc, onlLayer, m_currentRect);
			}
		}
		// This runs even when the button is invisible.
		resetUpdateFlagFromPaint();
    }
	
    /**
     * Unlike the bitmap, there is no GIF or load-countdown handling here. Only the update flag or
     * the time display trigger a repaint.
     */
    public boolean isUpdateElement()
	{
		// Muss Bitmap geladen werden ?
		if (m_stExprFillColor != null && m_stExprFillColor.length() > 0)
			m_stDynImageFileName = getExpressionAsString(m_stExprFillColor);

		// Image ubernehmen
		if (m_stDynImageFileName != null && m_stDynImageFileName.length() > 0 &&
			m_stOldDynImageFileName != null && m_stOldDynImageFileName.length() > 0 &&
			!m_stOldDynImageFileName.equals(m_stDynImageFileName))
			return true;

		return m_bUpdateElement || m_bTimeDisplay;
	}

    /**
     * This has a side effect: moveAndTransformElem changes m_currentRect, so the old rectangle
     * must be scaled first.
     */
    public Rectangle getOldNewSurroundingRect()
	{
		Rectangle rResult = null;

		// Compute Old rect
		Rectangle r1 = scaleRect(m_currentRect);
		// Grows the rectangle by one pixel on each side. Example: width 50 becomes 52.
		moveRect(r1,-1,-1,2,2);

		// Compute new Rect
		moveAndTransformElem();
		rResult = scaleRect(m_currentRect);
		moveRect(rResult,-1,-1,2,2);

		// return the union of both rects
		rResult = r1.union(rResult);
	
		// Add-Space for the selection width
		int nSelectionWidth = RenvaZa.GetSelectionWidth();
		// The selection border is added only when wider than one pixel. Example: width 3 widens
		// the union by 6 in each direction.
		if (nSelectionWidth > 1)
			moveRect(rResult,-nSelectionWidth,-nSelectionWidth,2*nSelectionWidth,2*nSelectionWidth);
		
		return rResult;
	}

	public Object clone()
	{
		// As in the bitmap clone, the Image object is shared, not reloaded.
		VisualButton tmp = new VisualButton(null);
		tmp.m_stImageFileName = m_stImageFileName;
		tmp.m_nFrameTyp = m_nFrameTyp;
		tmp.m_BitMap = m_BitMap;
		tmp.m_bShowFrame = m_bShowFrame;
		tmp.m_bClipFrame = m_bClipFrame;

		cloneVisualRectElem(tmp);
		cloneVisualElem(tmp);

		return tmp;
	}
	
}
