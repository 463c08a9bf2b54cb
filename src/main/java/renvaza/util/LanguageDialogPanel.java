/*
 * Shows a language chooser filled with the given languages, with OnlineLayer's current language
 * preselected. Ok stores the chosen item as the current language through OnlineLayer before
 * closing, while Cancel closes without touching it. Both close with false and null, so the choice
 * reaches the rest of the program only through OnlineLayer. drawPanelCanvas paints a filled title
 * bar with the caption.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

public class LanguageDialogPanel extends BasicPanel
{
	private Vector m_vLanguages;
	private String m_stTitle;

	Color m_cColorDialog = new Color(0x2A, 0x46, 0x85);

	Button buttonOk = new Button();
	Button buttonCancel = new Button();
	Choice choiceLanguage = new Choice();
	Label labelLanguage = new Label();

	public LanguageDialogPanel(XYLayout xYLayout, RenvaZa renvaZa, int nType, Vector vLanguages)
	{
		super(xYLayout, renvaZa, nType);

		setBordersForScaling(new Rectangle(1, 1, 268, 148), new Rectangle(0, 0, 270, 150));	// for scaling
			
		m_stTitle = "Change language";
		m_vLanguages = vLanguages;
		
		for (int i=0; i<vLanguages.size(); i++)
			choiceLanguage.addItem(vLanguages.elementAt(i).toString());
		// If the current language is not among the entries, Choice.select(String) changes nothing
		// and the first added item stays selected.
		choiceLanguage.select(OnlineLayer.getCurrentLanguage());
			
		buttonOk.setLabel("Ok");
		buttonOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// With an empty language list nothing is selected, so Ok does nothing and only
					// Cancel closes the panel.
					if (choiceLanguage.getSelectedItem() != null)
					{
						String stLanguage = choiceLanguage.getSelectedItem().toString();
						OnlineLayer.setCurrentLanguage(stLanguage);					
						m_renvaZa.closePanel(m_nType, false, null);						
					}
				}
			});
		buttonCancel.setLabel("Cancel");
		buttonCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					m_renvaZa.closePanel(m_nType, false, null);
				}
			});
		labelLanguage.setText("Language:");
			
		add(labelLanguage, getConstraint( 5, 35, 140, 20));
        add(choiceLanguage, getConstraint(5, 60, 150, 20));
        add(buttonOk, getConstraint(182, 35, 80, 24));
        add(buttonCancel, getConstraint(182, 65, 80, 24));
        
		addCanvas();
		
		if (currentScaleFactor() < 1)
		{
    		validateTree();
    		ScalingUtils.AssignDerivedFont(this);
		} 	
	}

    protected void drawPanelCanvas(Graphics g)
	{
		g.setColor(m_cColorDialog);
		Rectangle rScaledCoords = scaleRectangle(new Rectangle(3, 2, 6, 20));	// for scaling
		// The bar starts at the scaled x of 3 and is as wide as the panel minus the scaled 6; its
		// height is the scaled 20.
		Rectangle r = new Rectangle(rScaledCoords.x, rScaledCoords.y, m_rRect.width - rScaledCoords.width, rScaledCoords.height);
		g.fillRect(r.x, r.y, r.width, r.height);
		
		// Title
		Rectangle rTemp = scaleRectangle(new Rectangle(4, 17, 0, 0));
		// The white caption's baseline sits at scaled y 17, inside the 20-high bar that starts at
		// y 2.
		g.setColor(Color.white);
		g.drawString(m_stTitle, rTemp.x, rTemp.y);
	}

	protected Dimension getDefaultDimension()
	{
		return new Dimension(440, 250);
	}

}
