/*
 * Shows a titled dialog with three centred lines of text and either an Ok button or Yes and No
 * buttons, chosen by the panel type. Yes and No report 1 or 0 through the ReceiveAnswer callback
 * and then close the panel. Ok only closes the panel and never touches the callback.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Vector;

import renvaza.RenvaZa;

/**
 * Überschrift:   Messagebox
 * Beschreibung:  Dialog mit einfachen Botschaften.
 *
 */
public class MessageBoxPanel extends BasicPanel {
  
  private Vector    m_vTexts;
  private String    m_stTitle;

  Color m_cColorDialog = new Color(42,70,133);
  
  Button buttonOk    = new Button();
  Button buttonYes   = new Button();
  Button buttonNo    = new Button();
    
  Label  labelText1  = new Label();
  Label  labelText2  = new Label();
  Label  labelText3  = new Label(); 

  /**
   * Only the Yes and No handlers call this, so panels showing Ok never use it.
   */
  ReceiveAnswer m_ra;


  public MessageBoxPanel(XYLayout layout, RenvaZa renvaZa, int nType, String stTitle,
               Vector vTexts, ReceiveAnswer ra) {
    super( layout, renvaZa, nType );

    setBordersForScaling( 
		new Rectangle( 1, 1, 438, 248 ),
		new Rectangle( 0, 0, 440, 250 ) 
		);  
   
    m_stTitle = stTitle;
    m_vTexts = vTexts; 
    m_ra = ra;
  
    // Typ 8: Ja/Nein-Abfrage statt Ok
    if( nType == 8 ) {
      buttonOk.setVisible(false);
    }
    else {
      buttonYes.setVisible(false);
      buttonNo.setVisible(false); 
    }
  
    buttonOk.setLabel("Ok");
    buttonOk.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          m_renvaZa.closePanel( m_nType, false, null );
        }
     } );
  
    buttonYes.setLabel("Yes");
    buttonYes.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // The answer is reported before the panel closes.
          m_ra.receiveAnswer(1);
          m_renvaZa.closePanel( m_nType, false, null );
        }
     } );
  
    buttonNo.setLabel("No");
    buttonNo.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          m_ra.receiveAnswer(0);
          m_renvaZa.closePanel( m_nType, false, null );
        }
     } );
  
    // vTexts must hold at least three elements, else elementAt throws
    // ArrayIndexOutOfBoundsException.
    labelText1.setText((String) vTexts.elementAt(0));
    labelText1.setAlignment(Label.CENTER);

    labelText2.setText((String) vTexts.elementAt(1));
    labelText2.setAlignment(Label.CENTER);

    labelText3.setText((String) vTexts.elementAt(2));
    labelText3.setAlignment(Label.CENTER);

    add( labelText1, getConstraint( 5, 30, 430, 20 ) );
    add( labelText2, getConstraint( 5, 60, 430, 20 ) );
    add( labelText3, getConstraint( 5, 90, 430, 20 ) );
  
    // Ok spans 195 to 245, centred at 220 on the 440-wide panel. Yes (165 to 215) and No (225 to
    // 275) sit symmetrically about the same centre, and only one of these sets is visible.
    add( buttonOk, getConstraint( 195, 210, 50, 30 ) );
    add( buttonYes, getConstraint( 165, 210, 50, 30) );
    add( buttonNo, getConstraint( 225, 210, 50, 30) );
  
    addCanvas();
    
    if ( currentScaleFactor() < 1.0) {
 		validateTree();
  		ScalingUtils.AssignDerivedFont(this);
   	}
  }
  
  /**
   * Fills a title band inset by the scaled margin on both sides and draws the title in white at
   * scaled 4,17.
   */
  protected void drawPanelCanvas( Graphics g ) {
    g.setColor(m_cColorDialog);
    Rectangle rScaledCoords = scaleRectangle( new Rectangle(3,2,6,20) );
    Rectangle r = new Rectangle( rScaledCoords.x, rScaledCoords.y, m_rRect.width-rScaledCoords.width, rScaledCoords.height );
		g.fillRect( r.x, r.y, r.width, r.height );

    Rectangle rTemp = scaleRectangle( new Rectangle(4,17,0,0) );
    g.setColor(Color.white);
    g.drawString( m_stTitle, rTemp.x, rTemp.y );
  }

  /**
   * Unscaled size, matching the outer rectangle given to setBordersForScaling.
   */
  protected Dimension getDefaultDimension() {
    return new Dimension(440, 250);
  }
}
