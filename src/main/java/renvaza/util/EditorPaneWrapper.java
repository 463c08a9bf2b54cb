/*
 * Chooses, when the class loads, between two implementations of MyEditorPane: a Swing JEditorPane
 * inside an AWT Panel, or a plain AWT TextField. The static block checks once whether the
 * JEditorPane class can be found and stores the answer in a shared flag, which GetEditorPane reads
 * on each call to build a new instance. Callers put getComponent's result into their layout and
 * supply content through setContent, setText or setPage.
 */
package renvaza.util;

import java.awt.Component;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.JEditorPane;

public class EditorPaneWrapper
{
   private static boolean s_bJEditorPaneSupported = false;

   static
   {
      // Runs before any GetEditorPane call, so the flag is settled before it is read.
      CheckSupportedEditorPane();
   }
   
   public static MyEditorPane GetEditorPane()
   {
      // Both implementations are non-static inner classes, so a throwaway outer instance is needed
      // to create them.
      if ( s_bJEditorPaneSupported )
         return (new EditorPaneWrapper()).new JEditorPaneImpl();
      else
         return (new EditorPaneWrapper()).new TextFieldEditorPaneImpl();
   }

   private static void CheckSupportedEditorPane()
   {
      try {
         Class.forName( "javax.swing.JEditorPane" );
         // Reached only when the lookup does not throw; otherwise the flag keeps its false
         // default.
         s_bJEditorPaneSupported = true;
      }
      catch (Exception ex)
      {
         System.out.println( "JEditorPane not supported" );
      }
   }

   private class JEditorPaneImpl
   implements MyEditorPane
   {
      private JEditorPane _pane = new JEditorPane();
      private Panel _panel = new Panel();
      
      public JEditorPaneImpl()
      {
         _panel.add( _pane );
         // With both listeners, the pane is pinned back over the whole panel whenever either one
         // is resized or shown.
         _pane.addComponentListener( new LocalComponentListener() );
         _panel.addComponentListener( new LocalComponentListener() );
      }
      
      public void setContent( String stType, String stContent )
      {
         _pane.setContentType( stType );
         _pane.setText( stContent );
         _pane.setOpaque( true );
      }
      
      public void setEditable( boolean bEditable )
      {
         _pane.setEditable( bEditable );
      }

      public void setPage( URL location )
      throws Exception
      {
         _pane.setPage( location );
      }
      
      public Component getComponent()
      {
         return _panel;
      }

      public void setText( String stText )
      {
         _pane.setText( stText );
      }
      
      private class LocalComponentListener
      implements ComponentListener
      {
         public void componentHidden(java.awt.event.ComponentEvent event) { }
         public void componentMoved(java.awt.event.ComponentEvent event) { }
         public void componentResized(java.awt.event.ComponentEvent event)
         {
            // Sets the pane to the panel's origin and full size, in place of wherever the panel's
            // layout put it.
            _pane.setLocation( 0, 0 );
            _pane.setSize( _panel.getSize() );
         }
         public void componentShown(java.awt.event.ComponentEvent event)
         {
            _pane.setLocation( 0, 0 );
            _pane.setSize( _panel.getSize() );
         }
      }
   }
   
   private class TextFieldEditorPaneImpl
   implements MyEditorPane
   {
      private TextField _tf = new TextField();
      public void setContent( String stType, String stContent )
      {
         // The content type is ignored, so the text is shown as given, markup included.
         _tf.setText( stContent );
      }
      
      public void setEditable( boolean bEditable )
      {
         _tf.setEditable( bEditable );
      }

      public void setPage( URL location )
      throws Exception
      {
         // Every call throws, so callers of setPage must handle the exception for this variant.
         throw new Exception( "URLs not supported" );
      }
      
      public Component getComponent()
      {
         return _tf;
      }

      public void setText( String stText )
      {
         _tf.setText( stText );
      }
   }
}
