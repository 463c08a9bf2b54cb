package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.util.UtilFunctions;

/**
 * Image element. The file name fixed by attributes is the fallback. A non-empty name read from the
 * fill-colour expression in isUpdateElement takes precedence.
 */
public class VisualBitMap extends VisualRectElem
{
	protected int m_nFrameTyp;
	protected String m_stImageFileName = null;
	protected String m_stDynImageFileName = null;
	protected String m_stOldDynImageFileName = null;
	protected Image m_BitMap = null;
	protected MediaTracker m_mtMediaTracker;
	protected boolean m_bLoaded = false;
	protected boolean m_bBitmapNotFound = false;
	protected int m_nTimes = 50;
	protected boolean m_bTransparent = false;
	protected Color m_cTransparencyColor = Color.white;
	protected boolean m_bShowFrame = false;
	protected boolean m_bClipFrame = false;
	
	// Construktor
	public VisualBitMap(VisualList visualList)
	{ 
		super(visualList); 
	}

//	Attribute werden gesetzt
	public void setAttribute(String stName, String stValue)
	{
		// File-Name
		if (stName.equalsIgnoreCase("file-name"))
			m_stImageFileName = readString(stValue.toLowerCase());
		// Frame-Typ: 1 = anisotropic, 2 = isotropic, 3 = static
		else if (stName.equalsIgnoreCase("frame-type"))
		{
			// Any other frame-type value leaves m_nFrameTyp as it was, which is 0 if it was never
			// set.
			if (stValue.equals("anisotropic")) m_nFrameTyp=ANISOTROPIC;
			else if (stValue.equals("isotropic")) m_nFrameTyp=ISOTROPIC;
			else if (stValue.equals("static")) m_nFrameTyp=STATIC;
		}
		// Show-Frame
		else if (stName.equalsIgnoreCase("show-frame"))
			m_bShowFrame = Boolean.valueOf(stValue).booleanValue();
		// Clip-Frame
		else if (stName.equalsIgnoreCase("clip-frame"))
			m_bClipFrame = Boolean.valueOf(stValue).booleanValue();
		// Transparent
		else if (stName.equalsIgnoreCase("transparent"))
			m_bTransparent = Boolean.valueOf(stValue).booleanValue();
		// Transparency-Color
		else if (stName.equalsIgnoreCase("transparency-color"))
			m_cTransparencyColor = UtilFunctions.readColor(stValue);
		// keine Daten fuer VisualBitMap
		else 
			super.setAttribute(stName, stValue);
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
		
			// Muss das Rechteck umgedreht werden?
			if (m_currentRect.width < 0) {
				// A negative extent is flipped so the rectangle keeps the same area. Example:
				// x=100, width=-40 becomes x=60, width=40.
				m_currentRect.width =- m_currentRect.width;
				m_currentRect.x = m_currentRect.x - m_currentRect.width;
			}
			if (m_currentRect.height < 0) {
				m_currentRect.height =- m_currentRect.height;
				m_currentRect.y = m_currentRect.y - m_currentRect.height;
			}
			
			// Rahmen entfernen
			m_currentRect.x = m_currentRect.x + 1;
			// The rectangle is shrunk by one pixel on each side so the image sits inside the
			// frame. Example: width 40 becomes 38.
			m_currentRect.y = m_currentRect.y + 1;
			m_currentRect.width = m_currentRect.width - 2;
			m_currentRect.height = m_currentRect.height - 2;
			// Image ermitteln
			loadImage();
			// Image zeichnen
			drawImage(gc, onlLayer.getRenvaZa());
			// Frame Zeichnen
			if (m_bShowFrame)
			{
				gc.setColor(m_cCurrentFrameColor);
				drawRect(gc, m_currentRect.x-1, m_currentRect.y-1, m_currentRect.width + 1, m_currentRect.height + 1);
			}
			// Text zeichen
			drawText(gc, onlLayer, m_currentRect);
		}
		// This runs even when the element is invisible, so the update flag is always cleared after
		// a paint.
		resetUpdateFlagFromPaint();
    }

	// Image laden: zuerst das dynamische, sonst das statische
    protected void loadImage()
    {
		// Image ubernehmen
		if (m_stDynImageFileName != null && m_stDynImageFileName.length() > 0)
		{
			// Image ermitteln
			m_BitMap = RenvaZa.getOnlineLayer().getBitmap(m_stDynImageFileName.trim(), m_bTransparent, m_cTransparencyColor);
			// Wenn Image gefunden wurde, dann im MediaTracker registrieren
			if (m_BitMap != null)
			{
				// Each successful lookup gets a fresh tracker, so isUpdateElement only waits on
				// the most recently fetched image.
				m_mtMediaTracker = new MediaTracker(RenvaZa.getInstance());
				m_mtMediaTracker.addImage(m_BitMap, 0);
			}
		}
			
		// Image ubernehmen
		if (m_stImageFileName != null && m_BitMap == null && !m_bBitmapNotFound)
		{
			// Image ermitteln
			m_BitMap = RenvaZa.getOnlineLayer().getBitmap(m_stImageFileName.trim(), m_bTransparent, m_cTransparencyColor);
			// Wenn Image gefunden wurde, dann im MediaTracker registrieren
			if (m_BitMap != null)
			{
				// The static file is looked up only while no image is held and no earlier lookup
				// failed. After one miss it is never retried.
				m_mtMediaTracker = new MediaTracker(RenvaZa.getInstance());
				m_mtMediaTracker.addImage(m_BitMap, 0);
			}
			else
				m_bBitmapNotFound = true;
			
		}

    }

    public void drawImage(Graphics gc, RenvaZa renvaZa)
	{
		if (m_BitMap != null)
			drawImage(gc, renvaZa, m_BitMap, m_currentRect, m_nFrameTyp, m_bClipFrame);
	}

    /**
     * Returns true when the element should be repainted. The countdown below is only reached after
     * the tracker reports complete, once per call.
     */
    public boolean isUpdateElement()
	{
		boolean bReturn = false; 
		
		// Muss Bitmap geladen werden ?
		if (m_stExprFillColor != null && m_stExprFillColor.length() > 0)
		{
			m_stOldDynImageFileName = m_stDynImageFileName;
			m_stDynImageFileName = getExpressionAsString(m_stExprFillColor);
		}

		// Image ubernehmen
		if (m_stDynImageFileName != null && m_stDynImageFileName.length() > 0 &&
			m_stOldDynImageFileName != null && m_stOldDynImageFileName.length() > 0 &&
			!m_stOldDynImageFileName.equals(m_stDynImageFileName))
			return true;

		// GIF Files always will be updated
		if (m_stImageFileName != null && m_stImageFileName.endsWith(".gif"))
			bReturn = true;
		else
		{
			// Wenn Bild mal nicht geladen werden konnte, dann braucht es kein Upgrade mehr
			if (m_bBitmapNotFound)
				return false;

			// Wenn Bild mal gefunden wurde und wirklich geladen wurde, dann braucht es kein Upgrade mehr
			if (!m_bLoaded && m_mtMediaTracker != null && m_mtMediaTracker.statusAll(true) == MediaTracker.COMPLETE)
			{
				// Nur in diesem Fall muss man noch ein weierer Durchgang machen, damit das Bild sicher
				// komplett gezeichnet wurde
				if (m_nTimes == 0) {
					m_bLoaded = true;
					bReturn = true;
				}
				else
				{
					// With m_nTimes starting at 50, this repaints on calls 50, 45, ... 5 and again
					// at 0. That gives 11 repaints over 51 calls before m_bLoaded hands control to
					// the superclass.
					if (m_nTimes % 5 == 0) bReturn = true;
					else bReturn = false;
					m_nTimes--;
				}
			}
			else
				return super.isUpdateElement();
		}
		return bReturn;
	}

	public Object clone()
	{
		// The clone shares the same Image object. Its load state starts fresh: tracker unset,
		// m_nTimes 50, not-found flag cleared.
		VisualBitMap tmp = new VisualBitMap(null);
		tmp.m_stImageFileName = m_stImageFileName;
		tmp.m_nFrameTyp = m_nFrameTyp;
		tmp.m_BitMap = m_BitMap;
		tmp.m_bShowFrame = m_bShowFrame;
		tmp.m_bClipFrame = m_bClipFrame;
		tmp.m_bTransparent = m_bTransparent;
		tmp.m_cTransparencyColor = m_cTransparencyColor;

		cloneVisualRectElem(tmp);
		cloneVisualElem(tmp);

		return tmp;
	}
	
}
