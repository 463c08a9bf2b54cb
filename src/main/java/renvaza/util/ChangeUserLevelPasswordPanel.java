/*
 * Shows a dialog where the user picks one of eight levels, types that level's old password, and
 * types a new one twice. On OK the dialog replaces that level's password. The constructor builds
 * and places the controls and keeps the per-level password array; the inner OK listener later
 * indexes that array by the chosen level. drawPanelCanvas paints a title bar. Cancel, and OK when
 * both checks pass, end by calling closePanel with this panel's type.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvaza.RenvaZa;

public class ChangeUserLevelPasswordPanel extends BasicPanel {

    private boolean answer;

    private RenvaZa renvaZa;

    protected Choice cLevel;

    protected TextField tfPasswordOld;

    protected TextField tfPasswordNew;

    protected TextField tfPasswordNewAck;

    protected int m_nCurrentUserLevel;

    /**
     * Indexed by the Choice position, so it needs an entry for each of the levels 0 to 7 listed in
     * cLevel; entries are compared ignoring case.
     */
    protected String[] stCurrentUserLevelPasswords;
    
    protected String m_stTitle;

    Color m_cColorDialog = new Color(42, 70, 133);


    ChangeUserLevelPasswordActionListener listener 
         = new ChangeUserLevelPasswordActionListener();

    public ChangeUserLevelPasswordPanel(
        XYLayout layout, RenvaZa renvaZa, int nType, String stTitle,
        Integer nUserLevel, String[] stPasswords
    ) {
        super(layout, renvaZa, nType);

        // The inner rectangle sits one pixel inside the 460 by 200 outer one, the same size
        // getDefaultDimension returns.
        setBordersForScaling(new Rectangle(1, 1, 458, 198), 
                             new Rectangle(0, 0, 460, 200));
        this.m_nCurrentUserLevel = nUserLevel.intValue();
        this.stCurrentUserLevelPasswords = stPasswords;
        
        m_stTitle = stTitle;
        
        Label lLevel = new Label("User Level :");
        Label lPasswordOld = new Label("Old Password:");
        Label lPasswordNew = new Label("New Password:");
        Label lPasswordNewAck = new Label("Password Confirmation:");

        cLevel = new Choice();
        cLevel.addItem("Level 0");
        cLevel.addItem("Level 1");
        cLevel.addItem("Level 2");
        cLevel.addItem("Level 3");
        cLevel.addItem("Level 4");
        cLevel.addItem("Level 5");
        cLevel.addItem("Level 6");
        cLevel.addItem("Level 7");
        
        // Preselects the level passed in; Choice.select rejects an index outside 0 to 7.
        cLevel.select(m_nCurrentUserLevel);

        tfPasswordOld = new TextField(40);
        // Each password field masks input with '*' and gets its own TextFieldKeypadInput mouse
        // listener carrying the prompt for that field.
        tfPasswordOld.setEchoChar( '*');
        tfPasswordOld.addMouseListener( new TextFieldKeypadInput( 
                    "Old password", true));
        
        tfPasswordNew = new TextField(40);
        tfPasswordNew.setEchoChar( '*');
        tfPasswordNew.addMouseListener(new TextFieldKeypadInput(
                "New password", true));
        
        tfPasswordNewAck = new TextField(40);
        tfPasswordNewAck.setEchoChar( '*');
        tfPasswordNewAck.addMouseListener(new TextFieldKeypadInput(
                "Password confirmation", true));
        
        Button ok = new Button( "OK");
        Button cancel = new Button( "Cancel");
        
        ok.addActionListener( listener);
        // Cancel makes the same closePanel call as a successful OK, without checking or sending
        // anything.
        cancel.addActionListener(
	    new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
		    m_renvaZa.closePanel( m_nType, false, null);
	    }
        } 
	);

        // Constraints are x, y, width, height: level controls on the left at x 10, password labels
        // and fields in a column at x 140 stepping 25 pixels, buttons at x 360.
        add( lLevel, getConstraint( 10, 40, 100, 20));
        add( cLevel, getConstraint( 10, 65, 100, 20));
        add( lPasswordOld, getConstraint( 140, 40, 200, 20));
        add( tfPasswordOld, getConstraint( 140, 65, 200, 20));

        add( lPasswordNew, getConstraint( 140, 90, 200, 20));
        add( tfPasswordNew, getConstraint( 140, 115, 200, 20));
        add( lPasswordNewAck, getConstraint( 140, 140, 200, 20));
        add( tfPasswordNewAck, getConstraint( 140, 165, 200, 20));
        add( ok, getConstraint( 360, 40, 70, 22));
        add( cancel, getConstraint( 360, 70, 70, 22));
        addCanvas();
        // Only when the panel is scaled down is the component tree validated before ScalingUtils
        // assigns derived fonts.
        if (currentScaleFactor() < 1.0) {
            validateTree();
            ScalingUtils.AssignDerivedFont( this);
        }
    }

    /**
     * Handles OK: the level checked is whichever is selected in cLevel at click time, not
     * necessarily the level passed to the constructor.
     */
    class ChangeUserLevelPasswordActionListener implements ActionListener {

        public ChangeUserLevelPasswordActionListener(){}

        public void actionPerformed(ActionEvent e) {

            int nCurrentUserLevel = cLevel.getSelectedIndex();
            String enteredPassword = tfPasswordOld.getText();
            String storedPassword = stCurrentUserLevelPasswords[nCurrentUserLevel];

            // The old password matches ignoring case, e.g. stored "ABC" accepts "abc"; otherwise a
            // message box is shown and the panel stays open.
            if( enteredPassword.toLowerCase().equals( storedPassword.toLowerCase())) {
                // New and confirmation must match exactly, case included, so "abc" and "ABC" are
                // rejected even though the value is uppercased right after.
                if (tfPasswordNew.getText().equals(tfPasswordNewAck.getText())) {
                    // The uppercase form is written back into the field, and that text is what the
                    // online layer receives, e.g. "xy1" is sent as "XY1".
                    tfPasswordNew.setText(tfPasswordNew.getText().toUpperCase());
                    RenvaZa.getOnlineLayer().changeUserLevelPassword(
                        nCurrentUserLevel, tfPasswordNew.getText()); 
                    m_renvaZa.closePanel( m_nType, false, null);
                }
                else m_renvaZa.openOKMessageBox(
                    "The password and it's\nconfirmation are not equal.");
            }
            else m_renvaZa.openOKMessageBox("Old password is not correct.");
        }
    }

    protected void drawPanelCanvas(Graphics g) {
        g.setColor(m_cColorDialog);
        // The bar starts at the scaled offset (3, 2) with scaled height 20, and its width is the
        // panel width minus the scaled 6, leaving a scaled margin of 3 on each side.
        Rectangle rScaledCoords = scaleRectangle( new Rectangle( 3, 2, 6, 20));
        Rectangle r = new Rectangle(
            rScaledCoords.x, rScaledCoords.y,
            m_rRect.width-rScaledCoords.width, rScaledCoords.height
        );
        g.fillRect(r.x, r.y, r.width, r.height);
        // Only this rectangle's position is used: it places the title's baseline at the scaled
        // point (4, 17), inside the bar.
        Rectangle rTemp = scaleRectangle( new Rectangle( 4, 17, 0, 0));
        g.setColor(Color.white);
        g.drawString(m_stTitle, rTemp.x, rTemp.y);
    }

    protected Dimension getDefaultDimension() {
        return new Dimension(460, 200);
    }
}
