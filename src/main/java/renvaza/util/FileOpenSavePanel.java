/*
 * Shows an open or save dialog listing the names returned by getReceiptFileNames; clicking a list
 * entry copies it into the name field, and OK or x hand that field's text to closePanel with true
 * or false. In save mode (type 6), OK first compares the name with the list and, on a match, opens
 * question panel 8 with its listener, whose receiveAnswer closes only on a positive answer. An
 * optional configured font, parsed once into static fields, enlarges the header row, and
 * drawPanelCanvas applies the same offset so that the frame and icon stay aligned with the moved
 * components.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;

public class FileOpenSavePanel extends BasicPanel
{
	/**
	 * Loaded once in the constructor; both the list contents and the save-mode duplicate check
	 * read this same Vector, so its elements must be Strings.
	 */
	private Vector m_vFileNames;
	List listFiles = new List();
	Choice choiceFileType = new Choice();
	Label labelFileType = new Label();
	TextField textFieldFile = new TextField();
	Label labelFile = new Label();
	Button buttonOk = new Button();
	Button buttonCancel = new Button();
	Label labelDir = new Label();
	Label labelType = new Label();
	
	/**
	 * Static, so the font is parsed only by the first panel built while the setting is non-empty;
	 * later panels of either type reuse it even if the setting changes.
	 */
	private static Font m_font = null;
	private static int m_nFontHeight = 0;
	
	FileOpenSaveActionListener m_fosal = new FileOpenSaveActionListener();

	public FileOpenSavePanel(XYLayout xYLayout, RenvaZa renvaZa, int nType)
	{
		super(xYLayout, renvaZa, nType);

		m_vFileNames = m_renvaZa.getReceiptFileNames();

		setBordersForScaling(new Rectangle(1, 1, 398, 248), new Rectangle(0, 0, 400, 250));	// for scaling
		
		// get font parameters
		String stFont = RenvaZa.getInstance().GetFileOpenSaveDialogFont();
		// An empty setting leaves m_font null, and every later font check then falls back to the
		// default layout.
		if (m_font == null && stFont.length() > 0)
		{
			createFont(stFont);
		}
		
		// panel type 6: save dialog
		if (nType == 6)
			labelType.setText("Save");
		else
			labelType.setText("Open");
			
		labelFileType.setText("Type:");

    	// Header labels shrink only when the scale is below 1; e.g. a factor 0.8 gives (int)(11.2
    	// + 0.5) = 11, while any factor of 1 or more keeps 14.
    	int iFontSize = 14; 
    	if (currentScaleFactor() < 1) 
    		iFontSize = (int) (14 * currentScaleFactor() + 0.5);

    	labelDir.setFont(new Font("Dialog", Font.BOLD, iFontSize));
    	labelDir.setText("WebServer base directory");
    	labelType.setFont(new Font("Dialog", Font.BOLD, iFontSize));
    	if (m_font != null)
    	{
    		labelType.setFont(m_font);
    		listFiles.setFont(m_font);
    		buttonOk.setFont(m_font);
    		buttonCancel.setFont(m_font);
    	}
    	
		textFieldFile.setText("");
		textFieldFile.addMouseListener(new TextFieldKeypadInput("Filename"));

		labelFile.setText("Name:");

		buttonOk.setLabel("OK");
		buttonOk.addActionListener(m_fosal);

		buttonCancel.setLabel("x");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Cancel still passes the typed name, but with false.
				m_renvaZa.closePanel(m_nType, false, textFieldFile.getText());
			}
		});

		// Dateiliste aufbauen
		for (int i = 0; i < m_vFileNames.size(); i++)
		{
			listFiles.add((String)m_vFileNames.elementAt(i));
		}
		listFiles.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// Only selections update the field; deselection events leave the typed text
					// alone.
					textFieldFile.setText(listFiles.getSelectedItem());
				}
			}
		});

 		// Fonts taller than 20 get the short entry, which drops the label text and keeps only the
 		// pattern.
 		if (m_font != null && m_nFontHeight>20)
 			choiceFileType.addItem("(*.wtc)");
 		else
 			choiceFileType.addItem("Watchlist(*.wtc)");

		if (m_font != null && m_nFontHeight>15)
		{
			// Each pixel of font height above 15 enlarges the header; e.g. height 19 gives nOffset
			// 4: the type label is 24 high, Cancel moves to x 356 and OK to x 318, both 36 by 28,
			// and the directory label and list move down 4 while the list loses 4 in height, so
			// its bottom stays at 213.
			int nOffset = m_nFontHeight - 15;
			add(labelType, getConstraint(10, 8, 130, 20 + nOffset));
			add(buttonCancel, getConstraint(362 - nOffset - 2, 7, 32 + nOffset, 24 + nOffset));
			add(buttonOk, getConstraint(328 - (nOffset * 2) - 2, 7, 32 + nOffset, 24 + nOffset));
			add(labelDir, getConstraint(27, 38 +nOffset, 361, 20));
			add(listFiles, getConstraint(5, 63 +nOffset, 388, 150 - nOffset));
		}
		else	//default
		{
			add(labelType, getConstraint(10, 6, 130, 20));
			add(buttonCancel, getConstraint(362, 7, 30, 24));
			add(buttonOk, getConstraint(328, 7, 30, 24));
			add(labelDir, getConstraint(27, 38, 361, 20));
			add(listFiles, getConstraint(5, 63, 388, 150));
		}
        // The bottom row keeps fixed coordinates in both layouts, which works because the list
        // bottom stays at 213 either way.
        add(choiceFileType, getConstraint(242, 219, 150, 26));
        add(labelFileType, getConstraint(202, 219, 35, 25));
        add(textFieldFile, getConstraint(55, 222, 130, 20));
        add(labelFile, getConstraint(6, 222, 44, 20));
        
		addCanvas();
		// falls die PC-Aufloesung zu klein ist wird der Font skaliert
		if (currentScaleFactor() < 1)
		{
			validateTree();
	        ScalingUtils.AssignDerivedFont(this, new Component[] { labelDir, labelType });			
		}
				
	}
	
	/**
	 * Parses a setting of the form name|height|weight|unused|italic by position, ignoring the
	 * fourth token; e.g. Tahoma|18|700|0|true gives an 18-point bold italic Tahoma.
	 * StringTokenizer skips empty tokens, so Tahoma||700 would take 700 as the height, and a
	 * non-numeric height or weight throws NumberFormatException out of the constructor.
	 */
	protected void createFont(String stFont)
    {
    	int style = Font.PLAIN;
    	String stFontName = "Arial";
    	m_nFontHeight = 11;
    	int nFontWeight = 0;
    	boolean bFontItalic = false;
    	
    	if (stFont.length()>0)
    	{
    		StringTokenizer strTok = new StringTokenizer(stFont,"|",false);
    		int nPos = 0;
			while (strTok.hasMoreTokens()) 
			{
				String stToken = strTok.nextToken();
				switch (nPos)
				{
					case 0:	// FontName
						stFontName = stToken;
						break;
					case 1:	// FontHeight
					{
						m_nFontHeight = new Integer(stToken).intValue();
						break;
					}
					case 2:	// FontWeight
					{
						nFontWeight = new Integer(stToken).intValue();
						break;
					}	
					case 4:	// FontItalic
					{
						bFontItalic = new Boolean(stToken).booleanValue();
						break;
					}						
				}
				nPos++;
			}
    	}
    	// Only the exact weight 700 sets bold; 600 or 800 stay plain.
    	if (nFontWeight == 700)
    		style = style | Font.BOLD;
    	if (bFontItalic)
    		style = style | Font.ITALIC;
    	// A height of 0 falls back to 11, the same value used when no height token is given.
    	if (m_nFontHeight == 0)
    		m_nFontHeight = 11;
    		
    	m_font = new Font(stFontName, style, m_nFontHeight);
    }	

	protected void drawPanelCanvas(Graphics g)
	{
		// Uses the constructor's offset: the frame around the header grows by the same nOffset as
		// the buttons, and the icon moves down with labelDir, staying 2 pixels below its top.
		if (m_font != null && m_nFontHeight>15)
		{
			int nOffset = m_nFontHeight - 15;
			drawFrame(g, scaleRectangle(new Rectangle(3, 3, 394, 30+nOffset)), 2);	// for scaling
		}
		else
			drawFrame(g, scaleRectangle(new Rectangle(3, 3, 394, 30)), 2);	// for scaling	

		Rectangle rScaled = scaleRectangle(new Rectangle(5, 40, 15, 15));	// for scaling
		if (m_font != null && m_nFontHeight>15)
		{
			int nOffset = m_nFontHeight - 15;
			rScaled = scaleRectangle(new Rectangle(5, 40+nOffset, 15, 15));	// for scaling
			g.drawImage(imageFileBmp, rScaled.x, rScaled.y, rScaled.width, rScaled.height, this.m_renvaZa);
		}
		else
			g.drawImage(imageFileBmp, rScaled.x, rScaled.y, rScaled.width, rScaled.height, m_renvaZa);
	}

	protected Dimension getDefaultDimension()
	{
		return new Dimension(400, 250);
	}

	class FileOpenSaveActionListener implements ActionListener, ReceiveAnswer
	{
		ReceiveAnswer m_ra;

		public void actionPerformed(ActionEvent e)
		{
			// Open mode always closes at once; save mode closes here only when no listed name
			// equals the text exactly, case included.
			boolean bReturn = true;
			// panel type 6: save dialog
			if (m_nType == 6)
			{
				String stFile = textFieldFile.getText();
				for (int i = 0; i < m_vFileNames.size(); i++)
				{
					if (stFile.equals(((String)m_vFileNames.elementAt(i))))
						bReturn = false;
				}
				if (!bReturn)
				{
					// The question panel receives a Vector holding the title, a Vector of message
					// lines and this listener as the target for the answer.
					Vector v = new Vector();
					v.addElement(new String("Message"));
					Vector v2 = new Vector();
					v2.addElement(new String("The file already exists."));
					v2.addElement(new String("Do you want to overwrite it?"));
					v2.addElement(new String(""));
					v.addElement(v2);
					v.addElement(this);
					// panel type 8: question dialog, answer comes back via receiveAnswer
					m_renvaZa.openPanel(8, v);
				}
			}
			if (bReturn)
				m_renvaZa.closePanel(m_nType, true, textFieldFile.getText());
		}
		public void receiveAnswer(int i)
		{
			// Any positive answer confirms the overwrite; zero or a negative value leaves the
			// panel open so another name can be entered.
			if (i > 0)
				m_renvaZa.closePanel(m_nType, true, textFieldFile.getText());
		}
	}

}
