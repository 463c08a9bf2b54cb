/*
 * Shows an on-screen keypad for entering one value, with its title and its min and max bounds.
 * Digit, sign and point keys edit the display text, and the first such key replaces the preset
 * text. On Ok the text goes to the VarLocation check; if it passes, it is written to the online
 * layer under the variable's name and the panel is closed through RenvaZa. ESC closes without
 * writing.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvaza.VarLocation;
import renvaza.RenvaZa;

public class NumpadPanel extends BasicPanel
{
   private VarLocation     m_varLocation;
   private String          m_stTitle;

   private String          m_stMin;
   private String          m_stMax;

   /**
    * Fill colour of the title bar drawn in drawPanelCanvas.
    */
   Color           m_cColorDialog = new Color(42,70,133);

   XYLayout      xYLayout     = new XYLayout();
   Button        buttonNumpad0    = new Button();
   Button        buttonNumpad1    = new Button();
   Button        buttonNumpad2    = new Button();
   Button        buttonNumpad3    = new Button();
   Button        buttonNumpad4    = new Button();
   Button        buttonNumpad5    = new Button();
   Button        buttonNumpad6    = new Button();
   Button        buttonNumpad7    = new Button();
   Button        buttonNumpad8    = new Button();
   Button        buttonNumpad9    = new Button();
   Button        buttonNumpadMinus    = new Button();
   Button        buttonNumpadPoint    = new Button();
   Button        buttonNumpadBack     = new Button();
   Button        buttonNumpadClear    = new Button();
   Button        buttonNumpadEsc      = new Button();
   Button        buttonNumpadOk       = new Button();
   Label           labelMin        = new Label();
   Label           labelMax        = new Label();
   Label           labelMinValue   = new Label();
   Label           labelMaxValue   = new Label();
   Label           labelStatus     = new Label();
   TextField       textFieldDisplay = new TextField();

   /**
    * One listener serves the digit, sign and point keys; it forwards each button's action command,
    * which for an AWT Button is its label unless set otherwise, to setDisplay.
    */
   NumpadActionListener  alNumpad = new NumpadActionListener();

   /**
    * True until the first edit, so the first digit, sign or point key replaces the preset text.
    * BACK and CLEAR reset it too. With init "12", pressing 5 gives "5", but BACK then 5 gives
    * "15".
    */
   boolean         m_bDialogOpened = true;

   public NumpadPanel(XYLayout layout
                     ,RenvaZa  renvaZa
                     ,int      nType
                     ,String   title
                     ,String   min
                     ,String   max
                     ,String   init
                     ,VarLocation varLoc
                     ,boolean  bPassword
                     )
   {
      super(layout, renvaZa, nType);
      m_bDialogOpened = true;

      setBordersForScaling(new Rectangle(1, 1, 232, 331),new Rectangle(0, 0, 234, 333));
      
      m_varLocation        = varLoc;
      
      m_stMin = min;
      m_stMax = max;
      m_stTitle = title;
      labelStatus.setText("");

      buttonNumpad0.setLabel("0");
      buttonNumpad0.addActionListener(alNumpad);
      buttonNumpad1.setLabel("1");
      buttonNumpad1.addActionListener(alNumpad);
      buttonNumpad2.setLabel("2");
      buttonNumpad2.addActionListener(alNumpad);
      buttonNumpad3.setLabel("3");
      buttonNumpad3.addActionListener(alNumpad);
      buttonNumpad4.setLabel("4");
      buttonNumpad4.addActionListener(alNumpad);
      buttonNumpad5.setLabel("5");
      buttonNumpad5.addActionListener(alNumpad);
      buttonNumpad6.setLabel("6");
      buttonNumpad6.addActionListener(alNumpad);
      buttonNumpad7.setLabel("7");
      buttonNumpad7.addActionListener(alNumpad);
      buttonNumpad8.setLabel("8");
      buttonNumpad8.addActionListener(alNumpad);
      buttonNumpad9.setLabel("9");
      buttonNumpad9.addActionListener(alNumpad);
      buttonNumpadMinus.setLabel("+/-");
      buttonNumpadMinus.addActionListener(alNumpad);
      buttonNumpadPoint.setLabel(".");
      buttonNumpadPoint.addActionListener(alNumpad);
      buttonNumpadBack.setLabel("BACK");
      // Drops the last character; an empty display is left as it is.
      buttonNumpadBack.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            labelStatus.setText("");
            String stText = textFieldDisplay.getText();
            m_bDialogOpened = false;
            if (stText.length() > 0)
               textFieldDisplay.setText(stText.substring(0, stText.length() - 1));
         }
      });
      buttonNumpadClear.setLabel("CLEAR");
      buttonNumpadClear.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_bDialogOpened = false;
            labelStatus.setText("");
            textFieldDisplay.setText("");
         }
      });
      buttonNumpadEsc.setLabel("ESC");
      // Closes the panel without writing anything.
      buttonNumpadEsc.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_renvaZa.closePanel(m_nType, false, null);
         }
      });
      buttonNumpadOk.setLabel("Ok");
      buttonNumpadOk.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            StringBuffer strBuf = new StringBuffer();
            // On failure, checkTextInput leaves its message in strBuf; it is shown in the status
            // label and the panel stays open for correction.
            if (!m_varLocation.checkTextInput(textFieldDisplay.getText(), m_stMin, m_stMax, strBuf, RenvaZa.getUseTimeFormat()))
            {
               labelStatus.setText( strBuf.toString() );
               return;
            }
            // String-typed variables are passed through MakeCString before writing; every other
            // type is written as the raw display text.
            if (m_varLocation.getType() == DataType.TYPE_STRING)
               RenvaZa.getOnlineLayer().writeValue(m_varLocation.getName(),
                     UtilFunctions.MakeCString(textFieldDisplay.getText())  );
            else
               RenvaZa.getOnlineLayer().writeValue(m_varLocation.getName(),
                     textFieldDisplay.getText());
            m_renvaZa.closePanel(m_nType, false, null);

         }
      });
      labelMin.setText("Min:");
      labelMax.setText("Max:");
      labelMinValue.setAlignment(Label.RIGHT);
      labelMinValue.setText(min);
      labelMaxValue.setAlignment(Label.RIGHT);
      labelMaxValue.setText(max);
      if (bPassword)
         textFieldDisplay.setEchoChar('*');
      // Because m_bDialogOpened is still true, this preset text is shown but replaced by the first
      // digit, sign or point key.
      textFieldDisplay.setText(init);
      
      // Setting up the layout in default size
         add(buttonNumpad0,    getConstraint(6, 274, 52, 52));
         add(buttonNumpad1,    getConstraint(6, 219, 52, 52));
         add(buttonNumpad2,    getConstraint(61, 219, 52, 52));
         add(buttonNumpad3,    getConstraint(116, 219, 52, 52));
         
         add(buttonNumpad4,    getConstraint(6, 164, 52, 52));
         add(buttonNumpad5,    getConstraint(61, 164, 52, 52));
         add(buttonNumpad6,    getConstraint(116, 164, 52, 52));
   
         add(buttonNumpad7,    getConstraint(6, 109, 52, 52));
         add(buttonNumpad8,    getConstraint(61, 109, 52, 52));
         add(buttonNumpad9,    getConstraint(116, 109, 52, 52));
         add(buttonNumpadMinus,getConstraint(61, 274, 52, 52));
         add(buttonNumpadPoint,getConstraint(116, 274, 52, 52));
      
         add(buttonNumpadBack, getConstraint(176, 109, 52, 52));
         add(buttonNumpadClear, getConstraint(176, 164, 52, 52));
         add(buttonNumpadEsc,   getConstraint(176, 219, 52, 52));
         add(buttonNumpadOk,    getConstraint(176, 274, 52, 52));

         add(labelMin,         getConstraint(7, 52, 37, 22));
         add(labelMax,         getConstraint(116, 52, 40, 22));
         add(labelMinValue,    getConstraint(44, 52, 62, 22));
         add(labelMaxValue,    getConstraint(157, 52, 60, 22));

         add(labelStatus,      getConstraint(10, 80, 200, 20));
         add(textFieldDisplay, getConstraint(7, 25, 221, 26));

      addCanvas();
      // validateTree lays the components out first; ScalingUtils then sets an 8-point plain Arial
      // font on every child component.
      if (currentScaleFactor() < 1.0)   // dialog is scaled down: use a smaller font
      {
         validateTree();
         ScalingUtils.AssignDerivedFont(this);
      }
   }
   /**
    * Builds the new display text from the current text, or from an empty string on the first key.
    * Example: with init "5", pressing +/- first gives "-", and pressing "." first gives ".".
    */
   private void setDisplay( String stKey )
   {
       String text = textFieldDisplay.getText();
       if (m_bDialogOpened)
       {
          m_bDialogOpened = false;
          text = "";
       }
       // Without braces, the first else belongs to the leading-minus test, and the following
       // else-if continues the key test. "-12" becomes "12", and "12" becomes "-12".
       if (stKey.equals( "+/-" ))
        if (text.length() > 0 && text.charAt(0) == '-')
           textFieldDisplay.setText(text.substring(1, text.length()));
        else
         textFieldDisplay.setText("-" + text);
       else if (stKey.equals( "." ))
      {
        // A second point is ignored, so "1.5" stays "1.5".
        if (text.indexOf('.') < 0)
            textFieldDisplay.setText(text + ".");
      }
      else if (stKey.equals( "<" ))
      {
         textFieldDisplay.setText(text.substring(0, text.length()-1));
      }
      else
        textFieldDisplay.setText(text + stKey);
   }

   class NumpadActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         String stKey = e.getActionCommand();
         setDisplay( stKey );
         // Every key press clears an old validation message.
         labelStatus.setText("");
      }
   }

   /**
    * Paints a title bar from scaled (3, 2), spanning the panel width less 6 scaled pixels and 20
    * high, with the title at the scaled baseline (8, 17). It also draws a frame around the status
    * label's area.
    */
   protected void drawPanelCanvas(Graphics g) 
   {
      g.setColor(m_cColorDialog);
      Rectangle rScaledCoords = scaleRectangle(new Rectangle(3, 2, 6, 20));
      Rectangle r = new Rectangle(rScaledCoords.x,rScaledCoords.y,m_rRect.width - rScaledCoords.width,rScaledCoords.height);

      g.fillRect(r.x, r.y, r.width, r.height);
      g.setColor(Color.white);
      Rectangle rTemp =  scaleRectangle( new Rectangle(8, 17, 0, 0));

      g.drawString(m_stTitle, rTemp.x, rTemp.y);
      drawFrame( g, scaleRectangle(new Rectangle(5, 75, 221, 27)), 2 );
   }
   
   /**
    * Unscaled size that all the layout coordinates above refer to.
    */
   protected Dimension getDefaultDimension()
   {  
      return(new Dimension(235, 335));
   } 
 }
