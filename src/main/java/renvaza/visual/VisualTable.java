package renvaza.visual;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import renvaza.VisualList;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.util.MyInt;
import renvaza.util.UtilFunctions;

/**
 * Diese Klasse repraesentiert zeilenbasierte Tabellen
 * in der Visualisierung
 */
public abstract class VisualTable extends VisualRectElem {
	public final static int COLSIZE			= 40;									// Breite der ersten Spalte mit den Zeilennummern
	public final static Color GrayWindows   = new Color(212, 208, 200);						// Standard-Grauton
	private static Rectangle m_rTextRect	= new Rectangle();
	
	protected boolean m_bFirstColumn					= false;							// Wird eine erste Spalte mit Zeilennummern dargestellt?
	protected boolean m_bFirstRow						= false;							// Wird eine erste Zeile mit Spaltennamen dargestellt?
	protected boolean m_bDrawSelectionFrame				= false;							// Wird ein Selektions-Rahmen gezeichnet?
	protected int m_iRowCount							= 0;								// Wieviele Zeilen hat die Tabelle insgesamt?
	protected int m_iRowSize							= 20;								// Zeilenhoehe in Pixeln
	protected int m_iColumnCount						= 0;								// Anzahl der Tabellenspalten
	private Vector m_vecColumns							= new Vector();						// Liste der Spalten

	protected int m_iFirstShownRow						= 0;								// Nummer der ersten angezeigten Zeile
	protected int m_iFirstShownCol						= 0;								// Nummer der ersten angezeigten Spalte
	protected int m_iShownRows							= 0;								// Die Anzahl der angezeigten Zeilen
	protected int m_iShownCols							= 0;								// Die Anzahl der angezeigten Spalten

	protected VisualTableSlider m_HoriSlider			= null;								// Der horizontale Slider
	protected VisualTableSlider m_VertSlider			= null;								// Der vertikale Slider
	private   VisualTableSlider m_OldVertSlider;											// Der alte vertikale Slider
	
	protected Font m_curFont							= null;								// Der aktuelle Font. Wird aus den Attributen generiert
	protected boolean m_bFirstCalculation				= true;								// 1. Aufruf der Berechnungen?
	protected Rectangle m_TableRect;
	private int m_iResizedCol							= -1;								// Die Spalte, die gerade in der Groesse veraendert wird
	private int m_iStartResizeX							= -1;								// Start-X-Wert beim Veraendern der Spaltenbreite
	private int m_iOldSize								= COLSIZE;							// Alte Groesse der aktuell veraenderten Spalte
	private int m_iSliderSize							= 15;								// Die erzeugte Groesse der Slider in Pixeln
	private boolean m_bSliderSizeSet					= false;							// slider-size gesetzt?

	/**
	 * Konstruktor der Klasse VisualTable
	 */
	public VisualTable(VisualList parentList) {
		super(parentList);
		m_TableRect = new Rectangle();
		m_cAlarmFillColor = new Color(220, 220, 0);
	}

	public void cloneVisualTable(VisualTable tmp)
    {
    	tmp.m_bFirstColumn       = this.m_bFirstColumn;
    	tmp.m_bFirstRow          = this.m_bFirstRow;
    	tmp.m_bDrawSelectionFrame= this.m_bDrawSelectionFrame;
    	tmp.m_iRowCount          = this.m_iRowCount;
    	tmp.m_iRowSize           = this.m_iRowSize;
    	tmp.m_iColumnCount       = this.m_iColumnCount;
    	
    	tmp.m_iFirstShownRow     = this.m_iFirstShownRow;
    	tmp.m_iFirstShownCol     = this.m_iFirstShownCol;
    	tmp.m_iShownRows         = this.m_iShownRows;
    	tmp.m_iShownCols         = this.m_iShownCols;
    	
    	tmp.m_curFont            = this.m_curFont;
    	// The clone creates its own sliders at its first calculation; the slider fields are not
    	// copied.
    	tmp.m_bFirstCalculation  = true;
    	// Both tables hold the same Rectangle until a "rect" attribute replaces it.
    	tmp.m_TableRect          = this.m_TableRect;
    	
    	// Vector.clone is shallow, so both tables share the column objects.
    	tmp.m_vecColumns         = (Vector)this.m_vecColumns.clone();
    	tmp.m_iResizedCol        = this.m_iResizedCol;
    	tmp.m_iStartResizeX      = this.m_iStartResizeX;
    	tmp.m_iOldSize           = this.m_iOldSize;
		tmp.m_iSliderSize        = this.m_iSliderSize;
		tmp.m_bSliderSizeSet     = this.m_bSliderSizeSet;
    }

	/**
	 * Subclasses override this. calculateShown calls it whenever the first shown row or column
	 * changes.
	 */
	public void notifyVisibleAreaChanged(int iPrevFirstShownRow, int iPrevFirstShownCol) {
	}

	/**
	 * Liefert die Spalte mit Index i, wenn die Spalten auch als ArrayTables repraesentiert sind
	 */
	protected VisualArrayTableColumn getArrayColumn(int i) {
		// The cast throws ClassCastException if the columns are of another type.
		if (i >= 0 && i < m_iColumnCount) {
			return (VisualArrayTableColumn)m_vecColumns.elementAt(i);
		} else {
			return null;
		}
	}

	/**
	 * Liefert die Spalte mit Index i, wenn die Spalten auch als AlarmTables repraesentiert sind
	 */
	protected VisualAlarmTableColumn getAlarmColumn(int i) {
		if (i >= 0 && i < m_iColumnCount) {
			return (VisualAlarmTableColumn)m_vecColumns.elementAt(i);
		} else {
			return null;
		}
	}

	/**
	 * Zeichnet den Text einer Tabellenzelle. Es wird im Gegensatz zur drawText eine unterschiedliche Zeichenfarbe
	 * in Abhaengigkeit der Zelle o.a. benoetigt.
	 */
	protected void drawTableText(Graphics g, String stText, Rectangle rect, Color textColor, boolean bUseCenterAlignment,
								 boolean bUseOwnAlign, String horzAlign, String vertAlign) {
		// The shared alignment fields are overwritten for this call and restored at the end.
		String oldHAlign = new String(m_stTextHorzAlign);
		String oldVAlign = new String(m_stTextVertAlign);
		Shape oldClip    = g.getClip();

		// Ausgabe auf das Tabellenrechteck begrenzen
		m_rTextRect.x = rect.x;
		m_rTextRect.y = rect.y;

		// The table rectangle is scaled into screen coordinates like the cell rectangle, so the
		// clip can be the overlap of both.
		int x = (int) ( m_TableRect.x                    * ScaleXMul / ScaleXDiv + XOffset);
		int y = (int) ( m_TableRect.y                    * ScaleYMul / ScaleYDiv + YOffset);
		int x2= (int) ((m_TableRect.x + m_TableRect.width) * ScaleXMul / ScaleXDiv + XOffset);
		int y2= (int) ((m_TableRect.y + m_TableRect.height)* ScaleYMul / ScaleYDiv + YOffset);
		
		m_rTextRect.width  = Math.min(rect.x + rect.width,   x2) - m_rTextRect.x;
		m_rTextRect.height = Math.min(rect.y + rect.height,  y2) - m_rTextRect.y;
		// clipRect narrows the existing clip. The old clip is put back after drawing.
		g.clipRect(m_rTextRect.x, m_rTextRect.y, m_rTextRect.width, m_rTextRect.height);

		if (bUseOwnAlign) {
			if (horzAlign != null)
				m_stTextHorzAlign = horzAlign;
			if (vertAlign != null)
				m_stTextVertAlign = vertAlign;
		} else {
			if (bUseCenterAlignment) {
				m_stTextHorzAlign = "center";
				m_stTextVertAlign = "center";
			}
		}
		
		if (m_curFont == null)
			m_curFont = createFont(null);

		// Anpassen der Schriftfarbe, ansonsten wie VisualRectElem.drawText()
		
		Color oldCol = g.getColor();
		g.setColor(textColor);
		g.setFont (m_curFont);

		Point ptStart = getTextPosition(g, rect, stText, m_stTextHorzAlign, m_stTextVertAlign);
		g.drawString(stText, ptStart.x, ptStart.y);

		g.setColor(oldCol);
		g.setClip(oldClip);
		
		// Wiederherstellen der alten Ausrichtung
		m_stTextVertAlign = oldVAlign;
		m_stTextHorzAlign = oldHAlign;
	}
	

	public void setAttribute(String stName, String stValue) {
		if (stName.equalsIgnoreCase("has-first-column")) {
			// Any value other than "true" (ignoring case) gives false. Numeric attributes throw
			// NumberFormatException on text that is not a number.
			m_bFirstColumn = (new Boolean(stValue)).booleanValue();
		} else if (stName.equalsIgnoreCase("has-first-row")) {
			m_bFirstRow = (new Boolean(stValue)).booleanValue();
		} else if (stName.equalsIgnoreCase("draw-selected-frame")) {
			m_bDrawSelectionFrame = (new Boolean(stValue)).booleanValue();
		} else if (stName.equalsIgnoreCase("row-count")) {
			m_iRowCount = (new Integer(stValue)).intValue();
		} else if (stName.equalsIgnoreCase("row-size")) {
			m_iRowSize = (new Integer(stValue)).intValue();
		} else if (stName.equalsIgnoreCase("selection-color")) {
			m_cSelectionColor=UtilFunctions.readColor(stValue);
		} else if (stName.equalsIgnoreCase("slider-size")) {
			m_iSliderSize = (new Integer(stValue)).intValue();
			// Makes the next calculateShown build the sliders with this size.
			m_bSliderSizeSet = true;
		}
		// Ergaenzen der Attribute, so dass m_TableRect immer das richtige Rechteck enthaelt
		else if (stName.equalsIgnoreCase("rect")) {
			super.setAttribute(stName, stValue);
			m_TableRect = new Rectangle(m_rect);
			// Alarm tables use a table rectangle one pixel lower than the element rectangle.
			if (this instanceof VisualAlarmTable)
				m_TableRect.height -= 1;
		} else {
			super.setAttribute(stName, stValue);
		}
	}

	public void paint(Graphics g, OnlineLayer onlLayer, VisualGroup group, Vector vUpdateRects) {
		if (m_VertSlider != null)
			m_VertSlider.paintSlider(this, g);
		if (m_HoriSlider != null)
			m_HoriSlider.paintSlider(this, g);
			
		// Fills and frames the corner where the two sliders meet.
		if (m_VertSlider != null && m_HoriSlider != null) {
			g.setColor(GrayWindows);
			fillRect(g, m_TableRect.x + m_TableRect.width  - m_VertSlider.getSize() - 2,
						m_TableRect.y + m_TableRect.height - m_HoriSlider.getSize() - 2,
				   m_VertSlider.getSize(),
					m_HoriSlider.getSize()              + 2);
			g.setColor(m_cCurrentFrameColor);
			drawRect(g, m_TableRect.x + m_TableRect.width  - m_VertSlider.getSize() - 2,
						m_TableRect.y + m_TableRect.height - m_HoriSlider.getSize() - 2,
				    m_VertSlider.getSize(),
					 m_HoriSlider.getSize()             + 2);
		}
	}

	/**
	 * Fuegt eine Spalte dem Tabellenobjekt hinzu
	 */
	protected void addColumn(VisualTableColumn vtc) {
		m_vecColumns.addElement(vtc);
		m_iColumnCount++;
	}
	
	/**
	 * Berechnet, welche Spalten und Zeilen von der Tabelle angezeigt werden und ob es notwendig ist,
	 * Slider zur Tabelle hinzuzufuegen/zu entfernen
	 */
	protected void calculateShown() {

        int iPrevFirstShownRow = m_iFirstShownRow;
        int iPrevFirstShownCol  = m_iFirstShownCol;
		
		int iCols = 0;
	
		// Counts the rows that fit, including a partly visible last row, minus the header row.
		// Example: height 105, row size 20, header shown gives 105/20 - 1 + 1 = 5. A row-size of 0
		// makes this divide by zero.
		m_iShownRows = m_TableRect.height / m_iRowSize - (m_bFirstRow ? 1 : 0) + 1;
		if (m_VertSlider != null)
			m_iFirstShownRow = m_VertSlider.getPosition();
		if (m_HoriSlider != null)
			m_iFirstShownCol = m_HoriSlider.getPosition();
		
		// The loop has no body. It adds column widths, starting after the row-number column, until
		// the width is passed or no columns remain from the first shown one. A column that starts
		// inside the width counts even if it is cut off.
		for (int iX = m_bFirstColumn ? COLSIZE : 0;
			 iX <= m_TableRect.width && iCols < m_iColumnCount - m_iFirstShownCol;
			 iX += ((VisualTableColumn)m_vecColumns.elementAt(m_iFirstShownCol + iCols++)).getSize())
			;
			
		m_iShownCols = iCols;

		// Sliders are built once after both rect and slider-size are known. Both flags are cleared
		// so later calls go through the branches below.
		if (m_bFirstCalculation && m_bSliderSizeSet) {			// Erzeugen der Slider bei rect und slider-size
			createSliders();
			m_bFirstCalculation = false;
			m_bSliderSizeSet = false;
		}
		else if (m_iRowCount >= m_iShownRows && m_VertSlider == null)
			createSliders();
		else if (m_VertSlider != null) {
			// The vertical slider is dropped only when all rows fit. With a horizontal slider,
			// sliderSize/rowSize more rows are held back. Example: slider 15, row 20 gives 15/20 =
			// 0, so the limit is shownRows - 1, the same as without one.
			if (m_iRowCount < m_iShownRows - ((m_HoriSlider != null ? 1 : 0) * m_iSliderSize / m_iRowSize + 1))
				setVertSlider(null);
			else
				m_VertSlider.setElementCount(CalculateVerticalSliderPositions());
		} else if (m_OldVertSlider != m_VertSlider)
			createSliders();
			
		if (m_iFirstShownRow != iPrevFirstShownRow || m_iFirstShownCol != iPrevFirstShownCol)
			notifyVisibleAreaChanged(iPrevFirstShownRow, iPrevFirstShownCol);
	}

	/**
	 * Erzeugt die Slider fuer die Tabelle
	 */
	private void createSliders() {
		boolean bVert = false;
		boolean bHorz = false;
		
		// This first check uses the full height. It is repeated below once it is known whether a
		// horizontal slider takes space.
		if (m_TableRect.height - (((m_bFirstRow ? 1 : 0) + m_iRowCount) * m_iRowSize) < 0)
			bVert = true;
			
		int iHorSpace = m_bFirstColumn ? COLSIZE : 0;
		for (int i = 0; i < m_iColumnCount; i++)
			iHorSpace += ((VisualTableColumn)m_vecColumns.elementAt(i)).getSize();
			
		// A horizontal slider is needed when the columns plus a vertical slider, if any, are wider
		// than the table.
		if (iHorSpace + (bVert ? m_iSliderSize : 0) > m_TableRect.width)
			bHorz = true;
			
		// The horizontal slider may now cover the last rows, so a vertical slider can become
		// necessary only at this point.
		if (m_TableRect.height - ((m_bFirstRow ? 1 : 0) + m_iRowCount) * m_iRowSize < (bHorz ? m_iSliderSize : 0))
			bVert = true;
			
		// The horizontal slider is always rebuilt. The vertical one is replaced only when needed,
		// so setVertSlider keeps track of the previous one.
		m_HoriSlider = null;
			
		if (bHorz && bVert) {	// Abhaengig vom Tabellentyp, sollen die Slider sich beruehren, oder ueberlappen
			Rectangle rVert;
			Rectangle rHorz;

			// Array tables keep their sliders 2 pixels inside the frame, other tables 1 pixel.
			// When both sliders are shown, each is shortened by the other's size.
			if (this instanceof VisualArrayTable) {
		        rVert = new Rectangle(m_TableRect.x + m_TableRect.width 	- m_iSliderSize - 2, m_TableRect.y + 2,
		       					   				   m_iSliderSize, 					m_TableRect.height 	- m_iSliderSize - 4);
		        rHorz = new Rectangle(m_TableRect.x	 + 2,						m_TableRect.y + m_TableRect.height  - m_iSliderSize - 2,
		                       			 		   m_TableRect.width - m_iSliderSize - 4,					m_iSliderSize);	
			} else {
				rVert = new Rectangle(m_TableRect.x + m_TableRect.width 	- m_iSliderSize - 1, m_TableRect.y + 1, 
									               m_iSliderSize, 				    m_TableRect.height 	- m_iSliderSize - 2);
	        	rHorz = new Rectangle(m_TableRect.x     + 1, 			            m_TableRect.y + m_TableRect.height	- m_iSliderSize - 1,
	                       			 		   m_TableRect.width - m_iSliderSize - 1,               m_iSliderSize + 1);		
			}
	        int iElemCount = CalculateVerticalSliderPositions(true);
	        setVertSlider(new VisualTableSlider(VisualTableSlider.VERTICAL, rVert, iElemCount, m_iSliderSize));
			iElemCount = CalculateHorizontalSliderPositions(true);
			m_HoriSlider = new VisualTableSlider(VisualTableSlider.HORIZONTAL, rHorz, iElemCount, m_iSliderSize);
		} else if (bVert) {
			Rectangle rVert;

			if (this instanceof VisualArrayTable) {
		        rVert = new Rectangle(m_TableRect.x + m_TableRect.width 	- m_iSliderSize - 2, m_TableRect.y + 2,
		       					   				   m_iSliderSize, 					m_TableRect.height 	- 4);
			} else {
				rVert = new Rectangle(m_TableRect.x + m_TableRect.width 	- m_iSliderSize - 1, m_TableRect.y + 1, 
									               m_iSliderSize, 				    m_TableRect.height 	- 2);
			}
	        int iElemCount = CalculateVerticalSliderPositions(false);
	        setVertSlider(new VisualTableSlider(VisualTableSlider.VERTICAL, rVert, iElemCount, m_iSliderSize));
		} else if (bHorz) {
	        Rectangle rHorz = new Rectangle(m_TableRect.x     + 1, 			            m_TableRect.y + m_TableRect.height	- m_iSliderSize - 1,
	                       			 		   m_TableRect.width 	- 2,                m_iSliderSize + 1);
			
			int iElemCount = CalculateHorizontalSliderPositions(false);
			m_HoriSlider = new VisualTableSlider(VisualTableSlider.HORIZONTAL, rHorz, iElemCount, m_iSliderSize);
		}
	}

	/**
	 * Wird Aufgerufen, wenn der Maus-Cursor ueber die Tabelle bewegt wird
	 */
	public boolean isMoved(int x, int y, RenvaZa wv) {
		boolean bRes = false;
		
		if (m_VertSlider != null && m_VertSlider.isMouseTarget(x,y))
			bRes = m_VertSlider.handleMouse(x,y,VisualTableSlider.MOUSEMOVE) || bRes;
		if (m_HoriSlider != null && m_HoriSlider.isMouseTarget(x,y))
			bRes = m_HoriSlider.handleMouse(x,y,VisualTableSlider.MOUSEMOVE) || bRes;
			
		return bRes;
	}

	/**
	 * Wird Aufgerufen, wenn die Maus gezogen wird
	 */
	public boolean isDragged(int x, int y, RenvaZa wv) {
		boolean bRes = false;
		
		if (m_VertSlider != null && m_VertSlider.isMouseTarget(x,y))
			bRes = m_VertSlider.handleMouse(x,y,VisualTableSlider.MOUSEDRAG) || bRes;
		if (m_HoriSlider != null && m_HoriSlider.isMouseTarget(x,y))
			bRes = m_HoriSlider.handleMouse(x,y,VisualTableSlider.MOUSEDRAG) || bRes;
			
		// New width is the old width plus the drag distance, but at least 1. Example: old 40,
		// start 100, x 70 gives 10; x 60 or less gives 1.
		if (m_iResizedCol != -1) {
			((VisualTableColumn)m_vecColumns.elementAt(m_iResizedCol)).setSize(x - m_iStartResizeX > -m_iOldSize ? x - m_iStartResizeX + m_iOldSize : 1);
		}
			
		return bRes;
	}
	
	/**
	 * Wird bei Mausereignissen aufgerufen (Druecken, Loslassen)
	 */
	public boolean handleMouseOnline(RenvaZa wv, int iMessage, int x, int y, String stInitText) {
		boolean bRet = false;
		
		switch (iMessage) {
			case 0:	// Maus gedrueckt

				// Slider bedienen
				if (m_VertSlider != null && m_VertSlider.isMouseTarget(x,y))
					bRet = m_VertSlider.handleMouse(x,y,VisualTableSlider.MOUSEDOWN);
				else if (m_HoriSlider != null && m_HoriSlider.isMouseTarget(x,y))
					bRet = m_HoriSlider.handleMouse(x,y,VisualTableSlider.MOUSEDOWN);
			
				// The column-border check runs after the slider check and overrides its result.
				int i = mouseDraggingColumnWidth(x,y);	// Bei Spaltenbreitenaenderung, diese merken
				if (i != -1) {
					m_iResizedCol    = i;
					m_iStartResizeX	 = x;
					m_iOldSize       = ((VisualTableColumn)m_vecColumns.elementAt(i)).getSize();
					bRet             = true;
				}
				
				break;
				
			case 1:	// Maus losgelassen
				// The release goes to both sliders wherever the mouse is. The horizontal slider's
				// result replaces the vertical one's.
				if (m_VertSlider != null)
					bRet = m_VertSlider.handleMouse(x,y,VisualTableSlider.MOUSEUP);
				if (m_HoriSlider != null)
					bRet = m_HoriSlider.handleMouse(x,y,VisualTableSlider.MOUSEUP);
				
				if (m_iResizedCol != -1) {
					m_iResizedCol   = -1;		// 	Merker loeschen
					m_iStartResizeX	= -1;
					m_iOldSize      = COLSIZE;
					
					// The total column width has changed, so the sliders are rebuilt and the view
					// goes back to the first column.
					createSliders();						 	// Slider neu erzeugen
					m_iFirstShownCol = 0;					// Merker auf erste Spalte setzen
					bRet             = true;
				}
				
				break;
		}
			
		return bRet;
	}

	/**
	 * Prueft, ob die Maus gerade die Groesse einer Spalte veraendert
	 */
	private int mouseDraggingColumnWidth(int x, int y) {
		// A border is hit when x is within 1 pixel of it (|dx| < 2).
		int iTolerance = 2;
	
		int iCurX = m_TableRect.x;
		if (m_bFirstColumn)
			iCurX += COLSIZE;
			
		for (int i = m_iFirstShownCol; 
			 i < m_iColumnCount && 
			 i < m_iFirstShownCol + m_iShownCols; 
			 i++) {			 
			 	iCurX += ((VisualTableColumn)m_vecColumns.elementAt(i)).getSize();
			 	// Borders inside the horizontal slider strip are ignored.
			 	int nY = m_TableRect.y + m_TableRect.height - (m_HoriSlider != null ? m_iSliderSize : 0);
			 	
			 	if (Math.abs(x - iCurX) < iTolerance && y < nY) 
			 		return i;
			 }
			
		return -1;
	}
	
	/** 
	 * Findet die Zelle, in der sich die Maus befindet
	 */
	protected boolean findClickedCell(MyInt x, MyInt y) {
		Rectangle rCheck = new Rectangle(m_TableRect);		// Rechteck darf nicht ueber den Slider gehen
		
		// Falls erf. Slider abziehen
		if (m_VertSlider != null)
			rCheck.width -= m_VertSlider.getSize();
		if (m_HoriSlider != null)
			rCheck.height-= m_HoriSlider.getSize();
			
		if (!rCheck.contains(x.getValue(), y.getValue()))
			return false;
	
		// Umgebendes Rechteck (Coordinatenmodell)
		int top = m_TableRect.y;
		int left= m_TableRect.x;
		
		int xClick= x.getValue() - left;
		int yClick= y.getValue() - top;
		
		// This gives a 0-based data row, or -1 on the header row. Example: yClick 30, row 20,
		// header shown gives 30/20 - 1 = 0.
		y.setValue(yClick / m_iRowSize - (m_bFirstRow ? 1: 0));	// y-Wert ist leicht zu berechnen
		int iX;	// X-Position innerhalb des Rechtecks
		
		// With a row-number column, counting starts at i = -1 with that column's right edge.
		// Otherwise it starts at i = 0 with the first shown column's right edge.
		if (m_bFirstColumn)
			iX = COLSIZE;
		else
			iX = ((VisualTableColumn)m_vecColumns.elementAt(m_iFirstShownCol)).getSize();
			
		// x stays -1 when the click lies right of the last shown column. With a row-number column,
		// -1 is also the result for a click in that column.
		x.setValue(-1);	// Kein Treffer, noch nicht begonnen zu zaehlen
	
		for (int i = - (m_bFirstColumn ? 1 : 0);							// Iteriere
			 i < m_iShownCols &&
			 i < m_iColumnCount - m_iFirstShownCol; i++) {
			
			if (xClick < iX) {				// Treffer?
				x.setValue(i);	
				break;
			}
			
			// This stops before reading past the last column.
			if (m_iFirstShownCol + i + 1 >= m_iColumnCount)
				break;

			iX += ((VisualTableColumn)m_vecColumns.elementAt(m_iFirstShownCol + i + 1)).getSize();
		}
		
		return true;
	}

	/**
	 * Setzen des VertSliders
	 */
	private void setVertSlider(VisualTableSlider vts) {
		m_OldVertSlider = m_VertSlider;
		m_VertSlider = vts;		
	}
	
	/**
	 * Selektiert die Tabelle; bei Selektion wird die Unterauswahl zurueckgesetzt
	 */
	public void setSelected(boolean bSelect, boolean bBackward)
	{
		super.setSelected(bSelect, bBackward);
		if (bSelect)
		{
			// Ab jetzt kein Unterelement ausgewaehlt
			m_iCurrentlySelectedSubElement = -1;
		}
	}
	
	/**
	 * Waehlt das naechste (bzw. vorherige) Unterelement fuer die Tastaturbedienung
	 */
	public boolean SelectNextSubElement(boolean bBackward)
	{
		int iCurrentSubCount = getSubElementCountForKeyboardInput();
		
		// Sub-elements are only stepped through while the current list uses keyboard input for
		// tables.
		if (iCurrentSubCount > 0 && isSubSelectionActive())
		{
			if (bBackward)
				m_iCurrentlySelectedSubElement--;
			else
				m_iCurrentlySelectedSubElement++;
			// Moving past either end clears the sub-selection and returns false.
			if (m_iCurrentlySelectedSubElement >= 0 &&
				m_iCurrentlySelectedSubElement < iCurrentSubCount)
			{
				// Ein Unterelement ist ausgewaehlt
				super.setSelected(true, bBackward);
			}
			else
			{
				m_iCurrentlySelectedSubElement = -1;
				return false;
			}
			return true;
		}
		return false;
	}

	abstract protected int getSubElementCountForKeyboardInput();
	/**
	 * @return Wenn der Selektions-Frame fuer die ganze Tabelle gemalt werden
	 *         muesste, kommt -1 zurueck, sonst der Index des ausgewaehlten
	 *         SubElementes.
	 */
	public int getCurrentlySelectedElement()
	{
		return m_iCurrentlySelectedSubElement;
	}

	protected int getSliderSubElementCount()
	{
		// Each shown slider adds two buttons to the keyboard sub-elements.
		int iCount = 0;
		
		if (m_HoriSlider != null)
			iCount += 2;
		if (m_VertSlider != null)
			iCount += 2;
		return iCount;
	}
	
	protected Rectangle getSliderSubElementRectangle(int iIndex)
	{
		// Indexes 0 and 1 are the horizontal slider's buttons. The vertical slider's buttons
		// follow, at 0 and 1 when there is no horizontal slider.
		if (m_HoriSlider != null)
		{
			if (iIndex < 2)
				return m_HoriSlider.getButtonPosition(iIndex == 1);
			else
				iIndex -= 2;
		}
		if (m_VertSlider != null && iIndex < 2)
			return m_VertSlider.getButtonPosition(iIndex == 1);
		
		return null;
	}
	
	/**
	 * Entscheidet, ob die Tastaturbedienung der Tabelle so behandelt
	 * werden sollte, als ob die Maus darauf gezeigt haette.
	 */
	protected boolean isSubSelectionActive()
	{
		return OnlineLayer.getCurrentVisualList().hasKeyboardUsageForTable();
	}
	/**
	 * @param iIndex
	 * @return Das Rechteck, das gemalt werden sollte, falls bei "Return"
	 *         im dem Feld "iIndex" etwas geschehen sollte. Ein leeres
	 *         Rechteck bedeutet, dass bei "iIndex" nichts passiert
	 */
	abstract protected Rectangle getSubSelectionRect(int iIndex);

	/**
	 * Zeichnet den Selektionsrahmen um die gesamte Tabelle herum oder um
	 * das aktuell ausgewaehlte Unterelement.
	 */
	public void paintSelection(Graphics g, OnlineLayer onlLayer)
	{
		// Standard-Wert fuer zu zeichnende Frames
	    Rectangle rSel = m_currentRect;

		// The whole element is framed unless a valid sub-element with a non-empty rectangle is
		// selected.
		if (m_iCurrentlySelectedSubElement >= 0 &&
			m_iCurrentlySelectedSubElement < getSubElementCountForKeyboardInput())
		{
			 Rectangle r = getSubSelectionRect(m_iCurrentlySelectedSubElement);
			 if (r != null && (! r.isEmpty()))
				 rSel = r;
	
		}

	    g.setColor(RenvaZa.GetSelectionColor());

		int iSelWidth = RenvaZa.GetSelectionWidth();
		// Draws iSelWidth frames, each one pixel further out.
		for (int i = 0; i < iSelWidth; i++)
			drawRect(g,
					 rSel.x - i,
					 rSel.y - i,
					 rSel.width + i*2,
					 rSel.height + i*2);
	}
	
	/**
	 * @return true, wenn die Tabelle Eingaben verarbeitet, sonst false
	 */
	public boolean hasInput()
	{
		if (super.hasInput())
			return true;
		return isSubSelectionActive() && getSubElementCountForKeyboardInput() > 0;
	}
	/**
	 * Ausfuehren der eigentlichen Aktion
	 */
	public boolean handleKeyboardActivateClick(boolean bUp, String stInit)
	{
		if (isSelected() && m_iCurrentlySelectedSubElement != -1)
		{
			Rectangle r = getSubSelectionRect(m_iCurrentlySelectedSubElement);
			if (!r.isEmpty())
			{
				// Simulates a mouse press or release at the centre of the sub-element; bUp maps to
				// message 1 (release).
				Point ptCenter = new Point(r.x + r.width/2, r.y + r.height/2);
				handleMouseOnline(RenvaZa.getInstance(), bUp ? 1 : 0, ptCenter.x, ptCenter.y, stInit);
				return true;
			}
		}
		return false;
	}
	/**
	 * Counts only rows that fit completely. Example: height 105, slider 15, row 20, header shown
	 * gives 90/20 - 1 = 3.
	 */
	private int CalculateVerticalCompletelyVisibleRows(boolean bHori) {
		return ((m_TableRect.height - (bHori ? m_iSliderSize : 0)) / m_iRowSize) - (m_bFirstRow ? 1 : 0);
	}

	private int CalculateVerticalSliderPositions(boolean bHori) {
		// Number of slider positions. Example: 10 rows with 3 fully visible gives 8 positions.
		return m_iRowCount - CalculateVerticalCompletelyVisibleRows(bHori) + 1;
	}
		
	private int CalculateVerticalSliderPositions() {
		return CalculateVerticalSliderPositions(m_HoriSlider != null);
	}

	/**
	 * Counts columns from the first shown one that end strictly inside the width left by a
	 * vertical slider.
	 */
	private int CalculateHorizontalCompletelyVisibleCols(boolean bVert) {	
		int iVisibleCols = 0;
		int nAcc = m_bFirstColumn ? COLSIZE : 0;
		
		for (int i = m_iFirstShownCol; i < m_iColumnCount; i++) {
			nAcc += ((VisualTableColumn)m_vecColumns.elementAt(i)).getSize();
			if (nAcc >= m_TableRect.width - (bVert ? m_iSliderSize : 0))
				break;
			iVisibleCols++;
		}
		
		return iVisibleCols;
	}

	/**
	 * Finds the first start column from which all remaining columns fit, and returns how many
	 * there are. Returns 0 when even the last column alone does not fit.
	 */
	private int CalculateMinHorizontalCompletelyVisibleCols(boolean bVert) {
		int iVisibleColsMin = 0;
	
		for (int j = 0; j < m_iColumnCount; j++) {
			int iVisibleCols = 0;

			int nAcc = m_bFirstColumn ? COLSIZE : 0;
				
			int i = 0;
			for (i = j; i < m_iColumnCount; i++) {
				nAcc += ((VisualTableColumn)m_vecColumns.elementAt(i)).getSize();
				if (nAcc >= m_TableRect.width - (bVert ? m_iSliderSize : 0))
					break;
				iVisibleCols++;
			}
			if (i >= m_iColumnCount) {
				return iVisibleCols;
			}
		}
		
		return iVisibleColsMin;
	}	
	private int CalculateHorizontalSliderPositions(boolean bVert) {
		// Example: 5 columns, the last 3 fit together, gives 3 slider positions.
		return m_iColumnCount - CalculateMinHorizontalCompletelyVisibleCols(bVert) + 1;
	}

	private int CalculateHorizontalSliderPositions() {
		return CalculateHorizontalSliderPositions(m_VertSlider != null);
	}

	/**
	 * Erzeugt ein VisualSimple mit den uebernommenen Attributen
	 */
    public VisualSimple getVisualSimple() {
        VisualSimple visSimple = new VisualSimple(myList);

        // Kopieren aller Attribute
		cloneVisualRectElem(visSimple); // Kopiere im VisualRectElem vorhandene Attribute
		cloneVisualElem(visSimple); // Kopiere im VisualElem vorhandene Attribute

        return visSimple;
    }

    /**
     * Liefert die Schriftfarbe
     */
    public Color getFontColor() {
        return m_cFontColor;
    }
    
    /**
     * Aktuell selektiertes Unterelement
     */
    private int m_iCurrentlySelectedSubElement = -1;
    
    // Selektionsrahmen-Farbe
    protected Color m_cSelectionColor;
 
}
