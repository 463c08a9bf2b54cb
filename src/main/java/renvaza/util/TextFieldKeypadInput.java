/*
 * Listens for mouse clicks on text fields and, when keypad input is enabled, opens panel 10 with
 * the title, the field's text, the password flag and a callback. The callback copies the keypad
 * text back into the clicked field on Ok and closes panel 10 on any event from the keypad.
 */
package renvaza.util;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import renvaza.RenvaZa;

public class TextFieldKeypadInput implements MouseListener  
{
   private boolean _bPassword = false; 

   private String _stTitle = "";
   /**
    * Replaced on each click, so the callback writes to the field clicked last.
    */
   private TextField _tfCalling = null;
   
   public TextFieldKeypadInput(boolean bPassword)
   {
      _bPassword = bPassword;
   }   
   
   public TextFieldKeypadInput(String stTitle, boolean bPassword)
   {
      _stTitle = stTitle;
      _bPassword = bPassword;
   }
    
   public TextFieldKeypadInput(String stTitle)
   {
      _stTitle = stTitle;  
   }  
   
   public void mouseClicked(MouseEvent e)
   {
      if (RenvaZa.getInstance().UseKeypadInDialogs())
      {
         if (!(e.getComponent() instanceof TextField))
            return;
         _tfCalling = (TextField)e.getComponent();
         
         // The panel receives title, current text, password flag and callback in this order.
         Vector v = new Vector();
         v.addElement(_stTitle);
         v.addElement(_tfCalling.getText());
         v.addElement(new Boolean(_bPassword));            
         v.addElement(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               if (!(e.getSource() instanceof KeypadPanel))
                     return;
               KeypadPanel keypad = (KeypadPanel)e.getSource();
               if (e.getID() == KeypadPanel.ActionId_Ok)   // text was confirmed
                  _tfCalling.setText(keypad.getInsertedText());
               // Closes on every keypad event, Ok or not.
               RenvaZa.getInstance().closePanel(10,false,null);
            }
         }); 
           
         RenvaZa.getInstance().openPanel(10,v);   // keypad panel
      }
   }
   
   public void mousePressed(MouseEvent e) { }
   public void mouseEntered(MouseEvent e) { }
   public void mouseExited(MouseEvent e) { }
   public void mouseReleased(MouseEvent e) { }
   
}
