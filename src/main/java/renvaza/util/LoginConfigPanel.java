/*
 * Edits a table of user rows one row at a time and sends the whole table as a login configuration
 * request when the dialog is closed. Each row is a Vector of five strings (username, password,
 * start visualization, user ID, user level) shown in text fields, plus two extra fields for a new
 * password and its confirmation. Prev, Next and Close first call hasSettingsChanged and refuse
 * with a status message while edits are unsaved. m_vNewLine tells whether the fields hold a blank
 * entry not yet in the table (non-null) or the stored row at m_nCurrentPos (null), and Save,
 * Remove and Reset branch on it.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.parser.LoginConfigEncryption;
import renvaza.xmlout.XMLDataNode;
import renvaza.xmlout.XMLTagNode;

/**
 * Überschrift:   Editierdialog für die Benutzerliste
 */
public class LoginConfigPanel extends BasicPanel {

  /**
   * Result codes for validation; checkCurrentPos returns 1 on success and one of the first two on
   * failure.
   */
  private final static int ERROR_PASSWORD      = -1;
  private final static int ERROR_FIELD_EMPTY   = -2;
  private final static int ERROR_CHANGED_ENTRY = -3;
    
  /**
   * Status-line messages shown in labelStatus for the matching conditions.
   */
  private final static String TEXT_ERROR_PASSWORD    = "The new password and the acknowledge password does not match!";
  private final static String TEXT_ERROR_FIELD_EMPTY = "Each entry must have a correct value.";
  private final static String TEXT_CHANGED_ENTRY     = "Some entry settings have changed. Please save or reset changes.";
   
  /**
   * Fill colour of the title bar painted in drawPanelCanvas.
   */
  Color m_cColorDialog = new Color(42,70,133);

  private XYLayout xYLayout = new XYLayout();
  
  private Button buttonPrev              = new Button();
  private Button buttonNext              = new Button();
  private Button buttonAdd               = new Button();
  private Button buttonRemove            = new Button();
  private Button buttonSave              = new Button();
  private Button buttonReset             = new Button();
  private Button buttonClose             = new Button();
  
  private Label  labelUsername           = new Label();
  private Label  labelPassword           = new Label();
  private Label  labelNewPassword        = new Label();
  private Label  labelAckPassword        = new Label();
  private Label  labelStartVisu          = new Label();
  private Label  labelUserId             = new Label();
  private Label  labelUserLevel          = new Label();
  
  private TextField tfUsername;
  private TextField tfPassword;
  private TextField tfNewPassword;
  private TextField tfAckPassword;
  private TextField tfStartVisu;
  private TextField tfUserId;
  private TextField tfUserLevel;
  
  private String        m_stTitle;
  /**
   * Index into m_vTable of the row being shown or, for a new entry, the index where Save inserts
   * it.
   */
  private int           m_nCurrentPos;
  /**
   * The caller's table, edited in place: rows are inserted, removed and overwritten here, so the
   * changes show through any other reference to the same Vector.
   */
  private Vector        m_vTable;
  /**
   * Scratch reference to the row last read from m_vTable; several methods reassign it.
   */
  private Vector        m_vLine;
  /**
   * Non-null only while the fields hold an unsaved new entry; Save fills it with five strings and
   * inserts it into the table.
   */
  private Vector        m_vNewLine;
  /**
   * Set by any typed key and cleared after navigation, save or reset, so typing counts as a change
   * even when the text ends up equal to the stored row.
   */
  private boolean       m_bChanged = false;
  
  private Label labelStatus             = new Label();
  
  boolean               m_bDialogOpened = true;
  
  /**
   * One shared listener, so typing in any field sets m_bChanged.
   */
  LoginConfigKeyListener loginKeyListener    = new LoginConfigKeyListener();
  
  public LoginConfigPanel(XYLayout layout, RenvaZa renvaZa, int nType, Vector vTable) {
    super(layout, renvaZa, nType); 
    
    setBordersForScaling( 
		new Rectangle( 1, 1, 398, 281 ),
		new Rectangle( 0, 0, 400, 283 ) 
		);  
      
    m_stTitle = "Login configuration";
    labelStatus.setText("");
    m_bDialogOpened = true;
  
    m_nCurrentPos = 0;
    
    m_vTable = vTable;
    
    labelUsername.setText("Username:"); 
    labelPassword.setText("Old password:");
    labelNewPassword.setText("New password:");
    labelAckPassword.setText("Acknowledge password:");
    labelStartVisu.setText("Start visualization:");
    labelUserId.setText("User ID:");
    labelUserLevel.setText("User level:");
    
    tfUsername = new TextField(40);
    tfUsername.addKeyListener(loginKeyListener);
    // Each field also gets a TextFieldKeypadInput mouse listener with its caption; the three
    // password fields pass true as a second argument.
    tfUsername.addMouseListener(new TextFieldKeypadInput("Username"));
    tfPassword = new TextField(40);
    tfPassword.addKeyListener(loginKeyListener);
    // Password fields echo '*' instead of their text.
    tfPassword.setEchoChar('*');
    tfPassword.addMouseListener(new TextFieldKeypadInput("Password", true));
    tfNewPassword = new TextField(40);
    tfNewPassword.addKeyListener(loginKeyListener);
    tfNewPassword.setEchoChar('*');
    tfNewPassword.addMouseListener(new TextFieldKeypadInput("New password", true));
    tfAckPassword = new TextField(40);
    tfAckPassword.addKeyListener(loginKeyListener);
    tfAckPassword.setEchoChar('*');
    tfAckPassword.addMouseListener(new TextFieldKeypadInput("Acknowledge password", true));
    tfStartVisu = new TextField(40);
    tfStartVisu.addKeyListener(loginKeyListener);
    tfStartVisu.addMouseListener(new TextFieldKeypadInput("Start visualization"));
    tfUserId = new TextField(40);
    tfUserId.addKeyListener(loginKeyListener); 
    tfUserId.addMouseListener(new TextFieldKeypadInput("User ID"));
    tfUserLevel = new TextField(40);
    tfUserLevel.addKeyListener(loginKeyListener);
    tfUserLevel.addMouseListener(new TextFieldKeypadInput("User level"));
  
    // An empty table has no row 0 for setCurrentPos to read, so the dialog opens on a blank new
    // entry instead.
    if( m_vTable.size() == 0 ) {
      m_vNewLine = new Vector();
      clear();
    }
    else {
      setCurrentPos();
    }  
    
    buttonPrev.setLabel("Prev");
    buttonPrev.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          if( hasSettingsChanged() ) {
            labelStatus.setText(TEXT_CHANGED_ENTRY);
          }
          else {    
            // Stepping back from index 0 does not wrap; it starts a blank new entry.
            if( m_nCurrentPos > 0 ) {
              m_nCurrentPos--;
              setCurrentPos();
              // A stored row is now shown, so no new entry is pending.
              m_vNewLine = null;
            }
            else {
              m_vNewLine = new Vector();
              clear();
            } 
            
            m_bChanged = false;  
          }
        }
     } );
  
    buttonNext.setLabel("Next");
    buttonNext.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          if( hasSettingsChanged() ) {
            labelStatus.setText(TEXT_CHANGED_ENTRY);
          }
          else {       
            // Past the last row, Next starts a blank new entry; with 3 rows, Next at index 2
            // leaves m_nCurrentPos at 2 and clears the fields.
            if( m_nCurrentPos < m_vTable.size() - 1 ) {
              m_nCurrentPos++;
              setCurrentPos();
              m_vNewLine = null;  
            }
            else {
              m_vNewLine = new Vector();
              clear();
            }
            
            m_bChanged = false; 
          } 
        }
      } );
  
    buttonAdd.setLabel("Add");
    buttonAdd.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // Add discards whatever the fields hold without checking for unsaved changes.
          m_vNewLine = new Vector();
          clear();
          m_bChanged = false;
        }
      } );
      
    buttonRemove.setLabel("Remove");
    buttonRemove.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // a blank new entry is dropped, not the table entry behind it
          if( m_vNewLine == null ) {
            m_vTable.removeElementAt(m_nCurrentPos);
          }
          m_vNewLine = null;
          // After removal, show the previous row if there is one; at index 0 show whatever now
          // sits at index 0, or start a blank entry when the table is empty.
          if( m_nCurrentPos > 0 ) {
            m_nCurrentPos--;
            setCurrentPos();
          }
          else {
            if( m_vTable.size() == 0 ) {
              m_vNewLine = new Vector();
              clear();
            }
            else {
              setCurrentPos();
            }
          }
          m_bChanged = false;
        }
      } );
  
    buttonSave.setLabel("Save");
    buttonSave.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // Validation comes first; only a positive result writes anything to the table.
          int iResult = checkCurrentPos();
          if( iResult > 0 ) {
            if( m_vNewLine != null ) {
              m_vNewLine.addElement(new String(tfUsername.getText()));
              
              // A blank new-password field keeps the old-password field's text as the stored
              // password.
              if( tfNewPassword.getText().length() == 0 ) {
                m_vNewLine.addElement(new String(tfPassword.getText()));
              }
              else {
                m_vNewLine.addElement(new String(tfNewPassword.getText()));
              }
              
              m_vNewLine.addElement(new String(tfStartVisu.getText()));
              m_vNewLine.addElement(new String(tfUserId.getText()));
              m_vNewLine.addElement(new String(tfUserLevel.getText()));
              
              // Inserting at m_nCurrentPos shifts the row there one place later and leaves
              // m_nCurrentPos on the saved entry, so a later Save overwrites it in place.
              m_vTable.insertElementAt(m_vNewLine, m_nCurrentPos);
              m_vNewLine = null;
            }
            else {
              // The existing row Vector is emptied and refilled, so the same object stays in the
              // table with its five slots in the same order.
              m_vLine = (Vector) m_vTable.elementAt(m_nCurrentPos);
              m_vLine.removeAllElements();
              
              m_vLine.addElement(new String(tfUsername.getText()));
              
              if( tfNewPassword.getText().length() == 0 ) {
                m_vLine.addElement(new String(tfPassword.getText()));
              }
              else {
                m_vLine.addElement(new String(tfNewPassword.getText()));
              }
              
              m_vLine.addElement(new String(tfStartVisu.getText()));
              m_vLine.addElement(new String(tfUserId.getText()));
              m_vLine.addElement(new String(tfUserLevel.getText()));
            }
            labelStatus.setText("");
            m_bChanged = false;
          }
          else {
            // A password mismatch takes priority; any other failure means a required field was
            // empty.
            if( iResult == ERROR_PASSWORD ) {
              labelStatus.setText(TEXT_ERROR_PASSWORD);
            }
            else {
              labelStatus.setText(TEXT_ERROR_FIELD_EMPTY);
            }
          }
        }
     } );
  
    buttonReset.setLabel("Reset");
    buttonReset.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // m_bChanged must also be cleared here, since the key listener set it while the
          // now-discarded text was typed.
          reset();
          m_bChanged = false;
        }
     } );
  
    buttonClose.setLabel("Close");
    buttonClose.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
          
          // Close refuses while edits are unsaved; otherwise the whole table is sent before the
          // panel closes, even if nothing changed.
          if( hasSettingsChanged() ) {
            labelStatus.setText(TEXT_CHANGED_ENTRY); 
          }
          else {        
            saveLoginConfig();
            m_renvaZa.closePanel( m_nType, false, null );
            
          }
        }
     } );
      
    // Buttons form a column at x 320, 30 units apart; labels and fields below use the same row
    // offsets from 35 to 215.
    add(buttonPrev, getConstraint(320, 35, 60, 20));
    add(buttonNext, getConstraint(320, 65, 60, 20));
    add(buttonAdd, getConstraint(320, 95, 60, 20));
    add(buttonRemove, getConstraint(320, 125, 60, 20));
    add(buttonSave, getConstraint(320, 155, 60, 20));
    add(buttonReset, getConstraint(320, 185, 60, 20));
    add(buttonClose, getConstraint(320, 215, 60, 20));
  
    add(labelUsername, getConstraint(10, 35, 170, 20));
    add(labelPassword, getConstraint(10, 65, 170, 20));
    add(labelNewPassword, getConstraint(10, 95, 170, 20));
    add(labelAckPassword, getConstraint(10, 125, 170, 20));
    add(labelStartVisu, getConstraint(10, 155, 170, 20));
    add(labelUserId, getConstraint(10, 185, 170, 20));
    add(labelUserLevel, getConstraint(10, 215, 170, 20));
    
    add(tfUsername, getConstraint(180, 35, 120, 20));
    add(tfPassword, getConstraint(180, 65, 120, 20));
    add(tfNewPassword, getConstraint(180, 95, 120, 20));
    add(tfAckPassword, getConstraint(180, 125, 120, 20));
    add(tfStartVisu, getConstraint(180, 155, 120, 20));
    add(tfUserId, getConstraint(180, 185, 120, 20));
    add(tfUserLevel, getConstraint(180, 215, 120, 20));
    
    add(labelStatus, getConstraint(10, 245, 380, 20));
    
    addCanvas();
    
    // Fonts are adjusted only when the panel is shrunk below a scale factor of 1.0, after the
    // layout has been validated.
    if ( currentScaleFactor() < 1.0) {
		   validateTree();
	  	 ScalingUtils.AssignDerivedFont(this);
	  }
  }
  
  /**
   * Restores the fields from their source: blanks for a pending new entry, otherwise the stored
   * row at m_nCurrentPos.
   */
  private void reset() {
    if( m_vNewLine != null ) {
      clear();
    }
    else {
      setCurrentPos();
    }
  }
  
  /**
   * Blanks all seven fields and the status line; called whenever a new entry starts.
   */
  private void clear() {
    tfUsername.setText("");
    tfPassword.setText("");
    tfNewPassword.setText("");
    tfAckPassword.setText("");
    tfStartVisu.setText("");
    tfUserId.setText("");
    tfUserLevel.setText("");
    labelStatus.setText("");
  }
  
  /**
   * Loads row m_nCurrentPos into the fields, putting slot 1 in the old-password field and blanking
   * the new and confirmation fields. Requires 0 <= m_nCurrentPos < table size, else elementAt
   * throws ArrayIndexOutOfBoundsException.
   */
  private void setCurrentPos() {
    m_vLine = (Vector) m_vTable.elementAt(m_nCurrentPos);
  
    tfUsername.setText((String) m_vLine.elementAt(0));
    tfPassword.setText((String) m_vLine.elementAt(1));
    tfNewPassword.setText("");
    tfAckPassword.setText("");
    tfStartVisu.setText((String) m_vLine.elementAt(2));
    tfUserId.setText((String) m_vLine.elementAt(3));
    tfUserLevel.setText((String) m_vLine.elementAt(4));
    labelStatus.setText("");
  }
  
  /**
   * Returns 1 when new and confirmation passwords are equal and username, start visualization,
   * user ID and user level are non-empty; two blank passwords count as equal, and the old-password
   * field is not checked. Example: new "ab" with confirmation "a" gives ERROR_PASSWORD even if
   * other fields are empty; matching passwords with an empty user ID give ERROR_FIELD_EMPTY.
   */
  private int checkCurrentPos() {
    if( tfNewPassword.getText().equals(tfAckPassword.getText())
       && tfUsername.getText().length() > 0 
       && tfStartVisu.getText().length() > 0 
       && tfUserId.getText().length() > 0
       && tfUserLevel.getText().length() > 0
      ) {
      
      return 1;
    }
    
    if( !tfNewPassword.getText().equals(tfAckPassword.getText()) ) {
      return ERROR_PASSWORD;
    }
    
    return ERROR_FIELD_EMPTY;
  }
  
  /**
   * True whenever a key was typed since the last reset point. For a new entry, any non-empty field
   * except the old password counts; for a stored row, username, start visualization, user ID and
   * user level are compared with slots 0, 2, 3 and 4.
   */
  private boolean hasSettingsChanged() {
    if( m_bChanged ) return true;
    
    if( m_vNewLine != null ) {
      if( tfUsername.getText().length() > 0 ||
      	  tfNewPassword.getText().length() > 0 ||
          tfAckPassword.getText().length() > 0 ||
          tfStartVisu.getText().length() > 0 ||
          tfUserId.getText().length() > 0 ||
          tfUserLevel.getText().length() > 0
      ) {
        return true;
      }
      else {
        return false;
      }              
    }
    
    m_vLine = (Vector) m_vTable.elementAt(m_nCurrentPos);
    if( (tfUsername.getText().equals((String)m_vLine.elementAt(0))) &&
        (tfStartVisu.getText().equals((String)m_vLine.elementAt(2))) &&
        (tfUserId.getText().equals((String)m_vLine.elementAt(3))) &&
        (tfUserLevel.getText().equals((String)m_vLine.elementAt(4))) ) {
      return false;
    }
    else {
      return true;
    }    
  }
  
  /**
   * Builds a request of the form "|service|file|" followed by the XML of every table row,
   * encrypted or plain, and hands it to the online layer.
   */
  public void saveLoginConfig()  { 
    StringBuffer strBuf = new StringBuffer();

    // Service code 11 is used when the online layer reports the last login configuration as
    // encrypted, otherwise 3; the short-name flag picks the shorter file name.
    int iService        = RenvaZa.getOnlineLayer().lastLoginConfigEncrypted() ? 11  :  3;
    String stFile       = OnlineLayer.m_bShortName                            ? "weblogin.xml" : "webserver_login.xml";
  
    strBuf.append("|" + iService + "|" + stFile + "|");
    
    XMLTagNode document = new XMLTagNode("root"); 
    XMLTagNode loginconfig = new XMLTagNode("login-config");
    
    // One user element per row, with children in slot order 0 to 4.
    for( int i = 0; i < m_vTable.size(); i++ ) {
      m_vLine = (Vector) m_vTable.elementAt(i);
      
      XMLTagNode user = new XMLTagNode("user");
      
      XMLTagNode username = new XMLTagNode("username");
      username.addNode(new XMLDataNode((String)m_vLine.elementAt(0)));
      
      XMLTagNode password = new XMLTagNode("password");
      password.addNode(new XMLDataNode((String)m_vLine.elementAt(1)));
      
      XMLTagNode startvisu = new XMLTagNode("startvisu");
      startvisu.addNode(new XMLDataNode((String)m_vLine.elementAt(2)));
      
      XMLTagNode userid = new XMLTagNode("userid");
      userid.addNode(new XMLDataNode((String)m_vLine.elementAt(3)));
      
      XMLTagNode userlevel = new XMLTagNode("userlevel");
      userlevel.addNode(new XMLDataNode((String)m_vLine.elementAt(4)));
      
      user.addNode(username);
      user.addNode(password);
      user.addNode(startvisu);
      user.addNode(userid);
      user.addNode(userlevel);
      
      loginconfig.addNode(user);
    }
    
    if (RenvaZa.getOnlineLayer().lastLoginConfigEncrypted()) {
      try {
        StringBuffer strB = new StringBuffer();
        loginconfig.dump(strB, 0);

        // Verschlüsseln
        byte[] bts;
        // Math.random() lies in [0,1), so the value lies in [0.5, 255.5) and truncates to a key
        // index from 0 to 255.
        short btEncIndex = (short) (Math.random() * 255.0 + 0.5);
        bts = strB.toString().getBytes("ISO-8859-1");
        LoginConfigEncryption lce = new LoginConfigEncryption(btEncIndex);
        bts = lce.Encrypt(bts);

        // Länge, Base64-Daten und Schlüsselindex anhängen
        strBuf.append(bts.length);
        strBuf.append('|');
        strBuf.append(Base64.encodeBytes(bts,  8));
        strBuf.append('|');
        strBuf.append(btEncIndex);

      } catch (Exception ex) {
        // wenn was schiefläuft, unverschlüsselt senden
        strBuf = new StringBuffer();
        // The partly built buffer is discarded and rebuilt from scratch with service code 3 in its
        // header, followed by the plain XML.
        strBuf.append("|"+3+"|" + stFile + "|");
        loginconfig.dump(strBuf, 0);
      }

    } else {
      loginconfig.dump(strBuf, 0);
    }

    RenvaZa.getOnlineLayer().sendRequest(null, strBuf, iService);
  }
    
  
  /**
   * Only typed characters mark a change; presses and releases are ignored, so keys that produce no
   * keyTyped event, such as arrows, leave m_bChanged alone.
   */
  class LoginConfigKeyListener implements KeyListener {

    public void keyPressed( KeyEvent e ) {
    }
    public void keyReleased( KeyEvent e )  {
    }
    public void keyTyped( KeyEvent e ) {
      m_bChanged = true;
    }
  }
  
  /**
   * Paints the title bar, the title in white on it, and a frame of width 2 around the status line.
   */
  protected void drawPanelCanvas( Graphics g ) {

    g.setColor(m_cColorDialog);
    Rectangle rScaledCoords = scaleRectangle( new Rectangle(3,2,6,20) );
    // The bar starts at scaled x 3 and is the panel width minus scaled 6 wide, leaving equal
    // margins; at scale 1 on a 400-wide panel it spans x 3 to 397.
    Rectangle r = new Rectangle( rScaledCoords.x, rScaledCoords.y, m_rRect.width-rScaledCoords.width, rScaledCoords.height );
		g.fillRect( r.x, r.y, r.width, r.height );

    Rectangle rTemp = scaleRectangle( new Rectangle(8,17,0,0) );
    g.setColor(Color.white);
    g.drawString( m_stTitle, rTemp.x, rTemp.y );

    // The frame at 5,242 with size 387x27 encloses the status label placed at 10,245 with size
    // 380x20.
    drawFrame(g, scaleRectangle(new Rectangle(5,242,387,27)), 2); 
  }

  /**
   * Unscaled size, matching the outer rectangle given to setBordersForScaling.
   */
  protected Dimension getDefaultDimension() {
    return new Dimension(400, 283);
  }
}
