/*
 * Builds a dialog for picking one of eight user levels and checking its password. Pressing OK
 * compares the typed password, ignoring case, with the stored password for the chosen level. On a
 * match it writes the new level as a system value and closes the panel; otherwise it shows an
 * error message. Cancel closes the panel and leaves the level unchanged. Painting uses m_rRect, so
 * setConstraints must be called before the canvas is first painted.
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
import renvaza.communication.OnlineLayer;

/**
 * Dialog (panel type 3) to change the current user level. The password of the chosen level
 * has to be entered.
 */
public class ChangeUserLevelPanel extends BasicPanel {

    protected Choice cLevel;

    protected TextField tfPassword;

    protected int m_nCurrentUserLevel;

    protected String[] stCurrentUserLevelPasswords;

    protected String m_stTitle;

    Color m_cColorDialog = new Color(42, 70, 133);


    ChangeUserLevelActionListener listener
         = new ChangeUserLevelActionListener();

    /**
     * Creates the dialog.
     *
     * @param layout the layout for the components
     * @param renvaZa the applet that shows the dialog
     * @param nType the panel type
     * @param stTitle the title
     * @param nUserLevel the current user level, preselected
     * @param stPasswords the passwords of the levels 0..7; null where none is set
     */
    public ChangeUserLevelPanel(
        XYLayout layout, RenvaZa renvaZa, int nType, String stTitle,
        Integer nUserLevel, String[] stPasswords
    ) {
        super(layout, renvaZa, nType);

        // Must run before any getConstraint call, because it fixes the available size that every
        // scaling step reads.
        setBordersForScaling(new Rectangle(1, 1, 358, 148),
                             new Rectangle(0, 0, 360, 150));
        // A null level throws here when it is unboxed.
        this.m_nCurrentUserLevel = nUserLevel.intValue();
        this.stCurrentUserLevelPasswords = stPasswords;

        m_stTitle = stTitle;

        Label lLevel = new Label("User Level :");
        Label lPassword = new Label("Password:");

        cLevel = new Choice();
        cLevel.addItem("Level 0");
        cLevel.addItem("Level 1");
        cLevel.addItem("Level 2");
        cLevel.addItem("Level 3");
        cLevel.addItem("Level 4");
        cLevel.addItem("Level 5");
        cLevel.addItem("Level 6");
        cLevel.addItem("Level 7");

        // Choice.select throws IllegalArgumentException for an index outside 0..7.
        cLevel.select(m_nCurrentUserLevel);

        tfPassword = new TextField(40);
        tfPassword.setEchoChar( '*');
        tfPassword.addMouseListener( new TextFieldKeypadInput(
                    "Password", true));

        Button ok = new Button( "OK");
        Button cancel = new Button( "Cancel");

        ok.addActionListener( listener);
        cancel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    m_renvaZa.closePanel( m_nType, false, null);
                }
            }
        );

        // These positions are design coordinates in the 360x150 layout; getConstraint scales them
        // down when the applet is smaller.
        add( lLevel, getConstraint( 10, 40, 100, 20));
        add( cLevel, getConstraint( 10, 65, 100, 20));
        add( lPassword, getConstraint( 130, 40, 130, 20));
        add( tfPassword, getConstraint( 130, 65, 130, 20));
        add( ok, getConstraint( 275, 40, 70, 22));
        add( cancel, getConstraint( 275, 70, 70, 22));
        // Added last, so the canvas lies below all the other components.
        addCanvas();
        // At design size or larger the factor is 1, so this step is skipped.
        if (currentScaleFactor() < 1.0) {
            validateTree();
            ScalingUtils.AssignDerivedFont( this);
        }
    }

    class ChangeUserLevelActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            int nUserLevel = cLevel.getSelectedIndex();
            String enteredPassword = tfPassword.getText();
            // The selected index runs 0..7, so the password array needs at least eight entries.
            String storedPassword = stCurrentUserLevelPasswords[nUserLevel];

            // a level without a stored password cannot be chosen
            if (storedPassword != null
                && enteredPassword.toLowerCase().equals( storedPassword.toLowerCase())) {
                // The level is stored as decimal text; for example, level 3 becomes "3".
                OnlineLayer.writeSystemValue("CurrentUserLevel", "" + nUserLevel);
                m_renvaZa.closePanel( m_nType, false, null);
            }
            else m_renvaZa.openOKMessageBox("Password is not correct.");
        }
    }

    protected void drawPanelCanvas(Graphics g) {
        g.setColor(m_cColorDialog);
        Rectangle rScaledCoords = scaleRectangle( new Rectangle( 3, 2, 6, 20));
        // The width comes from the placed panel and is not scaled. At factor 1 in a 360 wide panel
        // the bar starts at x 3 and is 354 wide, leaving 3 pixels on each side.
        Rectangle r = new Rectangle(
            rScaledCoords.x, rScaledCoords.y,
            m_rRect.width-rScaledCoords.width, rScaledCoords.height
        );
        g.fillRect(r.x, r.y, r.width, r.height);
        // Only the scaled position is used, as the baseline of the title text.
        Rectangle rTemp = scaleRectangle( new Rectangle( 4, 17, 0, 0));
        g.setColor(Color.white);
        g.drawString(m_stTitle, rTemp.x, rTemp.y);
    }

    /**
     * Matches the outer border set in the constructor.
     */
    protected Dimension getDefaultDimension() {
        return new Dimension(360, 150);
    }
}
