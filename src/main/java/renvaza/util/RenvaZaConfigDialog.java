/*
 * Shows an AWT dialog that lets the user view and change the online layer's communication and
 * monitoring settings while a text area collects log lines. The constructor gets the online layer,
 * builds and wires all controls in jbInit, copies the layer's current settings into them, and then
 * shows the dialog, in that order. Each checkbox or text-field handler then pushes its new state
 * straight back into the online layer, except the cookie checkbox, which goes to the cookie
 * manager. Outside code adds lines through appendText, which the Start/Stop button can pause.
 */
package renvaza.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

/**
 * RenvaZa configuration dialog for monitoring communication tasks. This dialog offers a way of changing one or
 * many of the client configuration settings and examine their consequences directly.
 **/
public class RenvaZaConfigDialog extends Dialog implements KeyListener
{
    /**
     * The flag for stopping the recording to the text list
     **/
    private boolean m_bStopRecording = false;

    /**
     * The online layer that is used for the communication
     **/
    private OnlineLayer m_onlineLayer = null;

    /**
     * The constructor for the RenvaZaConfigDialog.
     * @param fr The parent frame for this dialog
     * @param title The title for the dialog that appears in the titlebar
     * @param modal The modal state
     * @param wv The instance of the running RenvaZa
     * @param nUpdateTime The current update time for the online communication
     * @param stCurrentVisu The current CurrentVisu parameter that is sent with each update request
     * @param useCurrentVisu The state flag for sending the CurrentVisu parameter with each update request
     * @param autoReload The state flag for reloading the visu at reload in the browser
     */
    public RenvaZaConfigDialog(Frame fr, String title, boolean modal, RenvaZa wv,
        int nUpdateTime, String stCurrentVisu, boolean useCurrentVisu, boolean autoReload)
    {
        // The superclass call must come first; it sets the owner frame, the initial title and the
        // modality, though jbInit later replaces the title.
        super(fr, title, modal);

        // Any exception during setup is only printed, and the constructor still returns normally,
        // so the caller can get a dialog that was never filled in or shown.
        try
        {
            {
                // The layer comes from the static accessor rather than from the passed instance,
                // and it must be set before the controls are filled below; if it is null, the
                // first read throws and lands in the catch.
                m_onlineLayer = RenvaZa.getOnlineLayer();
            }

            // adjust Height and Width
            Dimension defDim = new Dimension(Math.max(800, wv.getSize().width), Math.max(600, wv.getSize().height));
            // Only the origin of rect is used later, by setLocation; the width and height stored
            // here do not size the dialog.
            Dimension mydim = new Dimension(460,200);
            rect = new Rectangle(0, 0, mydim.width, mydim.height);

            // Alle Panels und Buttons dimensionieren
            jbInit();

            // Controls are filled after jbInit has registered the item listeners; a programmatic
            // Checkbox.setState does not fire an ItemEvent, so these calls do not echo the values
            // back into the layer. The write-request, values, exceptions, auto-reload and cookie
            // boxes keep their default unchecked state.
            textFieldUpdateRate.setText(m_onlineLayer.getUpdateTime() + "");
            textFieldCurrentVisu.setText(m_onlineLayer.getCurrentVisu());
            checkboxUseCurrentVisuVariable.setState(m_onlineLayer.GetUseCurrentVisu());
            checkboxUseFixSocketConnection.setState(m_onlineLayer.GetUseFixSocketConnection());
            checkboxUseUrlConnection.setState(m_onlineLayer.GetUrlMonitoring());
            checkboxShowLostConnection.setState(m_onlineLayer.GetShowLostConnection());
            checkboxMonitorUpdateRequest.setState(m_onlineLayer.GetOutputMonitoring());
            checkboxMonitorHTTPHeader.setState(m_onlineLayer.GetOutputHTTPHeader());
            checkboxMonitorPaintTime.setState(m_onlineLayer.GetOutputPaintTime());
            checkboxMonitorUpdateTime.setState(m_onlineLayer.GetOutputUpdateTime());

            // pack() resizes the dialog to its layout's preferred size, replacing the 770x641 set
            // in jbInit; for a modal dialog, setVisible(true) blocks here until the dialog is
            // closed.
            setLocation(rect.x, rect.y);
            pack();
            setVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each key callback only prints its event name to standard output and otherwise ignores the
     * event.
     */
    public void keyPressed(KeyEvent e)
    {
        System.out.println("keyPressed");
    }

    public void keyReleased(KeyEvent e)
    {
        System.out.println("keyReleased");
    }

    public void keyTyped(KeyEvent e)
    {
        System.out.println("keyTyped");
    }

    /**
     * The layout manager of the dialog.
     */
    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * This XYLayout used by the bevelPanel1 for placing components.
     */
    XYLayout xYLayout2 = new XYLayout();

    /**
     * The panel at the top of the dialog holding the settings.
     */
    Panel bevelPanel1 = new Panel();

    /**
     * Each checkbox in this group is labelled and wired in jbInit to a handler that forwards its
     * getState() to the online layer.
     */
    Checkbox checkboxMonitorPaintTime = new Checkbox();

    Checkbox checkboxMonitorUpdateTime = new Checkbox();

    Checkbox checkboxMonitorUpdateRequest = new Checkbox();

    Checkbox checkboxMonitorWriteRequest = new Checkbox();

    Checkbox checkboxMonitorValues = new Checkbox();

    /**
     * the CheckboxMonitor exceptions
     */
    Checkbox checkboxMonitorExceptions = new Checkbox();

    Checkbox checkboxMonitorHTTPHeader = new Checkbox();

    /**
     * Empties the text area through buttonClearTextList_actionPerformed.
     */
    Button buttonClearTextList = new Button();

    /**
     * Toggles m_bStopRecording, which appendText checks before adding a line.
     */
    Button buttonStartStopTextList = new Button();

    /**
     * Placed in the CENTER region, so it takes all space that the settings panel at NORTH leaves
     * free; appendText writes to it.
     */
    TextArea textAreaTextList = new TextArea();

    /**
     * Label für Updaterate
     */
    Label labelUpdateRate = new Label();

    /**
     * Textfield für Updaterate
     */
    TextField textFieldUpdateRate = new TextField();

    /**
     * Textfield für Currentvisu
     */
    TextField textFieldCurrentVisu = new TextField();

    /**
     * Label für Currentvisu
     */
    Label labelCurrentVisu = new Label();

    Checkbox checkboxUseFixSocketConnection = new Checkbox();

    Checkbox checkboxUseCurrentVisuVariable = new Checkbox();

    Checkbox checkboxUseUrlConnection = new Checkbox();

    Checkbox checkboxShowLostConnection = new Checkbox();

    /**
     * Its handler is registered in jbInit, later than the other checkboxes, and it has no effect
     * on the layer.
     */
    Checkbox checkboxAutoReloadForVisu = new Checkbox();

    Button buttonClose = new Button();

    /**
     * Rechteck für Anzeige
     */
    Rectangle rect;

    /**
     * Unlike the other checkboxes, this one controls the cookie manager of the RenvaZa instance.
     */
    Checkbox checkboxCookieHandling = new Checkbox();

    /**
     * this method is called to initialize all components of the dialog
     */
    private void jbInit() throws Exception
    {
        this.setLayout(borderLayout1);
        // This size is only a starting value; pack() in the constructor replaces it.
        this.setSize(new Dimension(770, 641));
        // Overwrites the title passed to the constructor.
        this.setTitle("Frame-Titel");

        checkboxMonitorPaintTime.setLabel("Monitor paint time");
        // Each anonymous listener only delegates to a named handler method, so behaviour changes
        // belong in those handlers.
        checkboxMonitorPaintTime.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxMonitorPaintTime_itemStateChanged(e);
            }
        });

        checkboxMonitorUpdateTime.setLabel("Monitor update time");
        checkboxMonitorUpdateTime.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxMonitorUpdateTime_itemStateChanged(e);
            }
        });

        checkboxMonitorUpdateRequest.setLabel("Monitor update request");
        checkboxMonitorUpdateRequest.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxMonitorUpdateRequest_itemStateChanged(e);
            }
        });

        checkboxMonitorWriteRequest.setLabel("Monitor write request");
        checkboxMonitorWriteRequest.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxMonitorWriteRequest_itemStateChanged(e);
            }
        });

        checkboxMonitorValues.setLabel("Monitor update values");
        checkboxMonitorValues.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxMonitorValues_itemStateChanged(e);
            }
        });

        checkboxMonitorExceptions.setLabel("Monitor all exceptions");
        checkboxMonitorExceptions.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxMonitorExceptions_itemStateChanged(e);
            }
        });

        checkboxMonitorHTTPHeader.setLabel("Monitor HTTP header");
        checkboxMonitorHTTPHeader.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxMonitorHTTPHeader_itemStateChanged(e);
            }
        });

        buttonClearTextList.setLabel("Clear list");
        buttonClearTextList.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                buttonClearTextList_actionPerformed(e);
            }
        });

        buttonStartStopTextList.setLabel("Start/Stop");
        buttonStartStopTextList.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                buttonStartStopTextList_actionPerformed(e);
            }
        });

        // Starts empty; later content arrives only through appendText.
        textAreaTextList.setText("");

        labelUpdateRate.setText("Update rate:");

        checkboxUseFixSocketConnection.setLabel("Use fix socket connection");
        checkboxUseFixSocketConnection.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxUseFixSocketConnection_itemStateChanged(e);
            }
        });

        checkboxUseCurrentVisuVariable.setLabel("Use current visu variable");
        checkboxUseCurrentVisuVariable.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxUseCurrentVisuVariable_itemStateChanged(e);
            }
        });

        checkboxUseUrlConnection.setLabel("Use URL connection");
        checkboxUseUrlConnection.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxUseUrlConnection_itemStateChanged(e);
            }
        });

        checkboxShowLostConnection.setLabel("Show lost connection");
        checkboxShowLostConnection.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxShowLostConnection_itemStateChanged(e);
            }
        });

        checkboxAutoReloadForVisu.setLabel("Autoreload for visualization");

        checkboxCookieHandling.setLabel("Cookie settings");
        checkboxCookieHandling.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxCookieHandling_itemStateChanged(e);
            }
        });

        buttonClose.setLabel("Close");
        buttonClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                buttonClose_actionPerformed(e);
            }
        });

        checkboxAutoReloadForVisu.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                checkboxAutoReloadForVisu_itemStateChanged(e);
            }
        });

        // TextField action events fire when the user presses Enter, so the CurrentVisu and
        // update-rate values are committed only then, not on each keystroke.
        textFieldCurrentVisu.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                textFieldCurrentVisu_actionPerformed(e);
            }
        });

        textFieldUpdateRate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                textFieldUpdateRate_actionPerformed(e);
            }
        });

        labelCurrentVisu.setText("CurrentVisu:");

        // Settings are grouped in columns by their first coordinate: connection options at 10,
        // request monitoring at 204, and timing and cookie options at 394, with the text fields
        // and the Close button on the top row.
        bevelPanel1.setLayout(xYLayout2);
        this.add(bevelPanel1, BorderLayout.NORTH);
        bevelPanel1.add(checkboxUseCurrentVisuVariable, new XYConstraints(10, 50, 190, 25));
        bevelPanel1.add(checkboxUseFixSocketConnection, new XYConstraints(10, 80, 181, 25));
        bevelPanel1.add(checkboxUseUrlConnection, new XYConstraints(10, 110, 181, 25));
        bevelPanel1.add(checkboxShowLostConnection, new XYConstraints(10, 140, 181, 25));

        bevelPanel1.add(checkboxMonitorUpdateRequest, new XYConstraints(204, 50, 156, 25));
        bevelPanel1.add(checkboxMonitorWriteRequest, new XYConstraints(204, 80, 156, 25));
        bevelPanel1.add(checkboxMonitorValues, new XYConstraints(204, 110, 156, 25));
        bevelPanel1.add(checkboxMonitorHTTPHeader, new XYConstraints(204, 140, 156, 25));

        bevelPanel1.add(checkboxMonitorPaintTime, new XYConstraints(394, 50, 156, 25));
        bevelPanel1.add(checkboxMonitorUpdateTime, new XYConstraints(394, 80, 156, 25));

        bevelPanel1.add(checkboxCookieHandling, new XYConstraints(394, 110, 156, 25));

        bevelPanel1.add(buttonClearTextList, new XYConstraints(480, 150, 102, 24));
        bevelPanel1.add(buttonStartStopTextList, new XYConstraints(370, 150, 102, 24));

        bevelPanel1.add(labelUpdateRate, new XYConstraints(10, 11, 80, 25));
        bevelPanel1.add(textFieldUpdateRate, new XYConstraints(93, 11, 113, 22));
        bevelPanel1.add(textFieldCurrentVisu, new XYConstraints(351, 12, 113, 21));
        bevelPanel1.add(labelCurrentVisu, new XYConstraints(264, 11, 85, 25));
        bevelPanel1.add(buttonClose, new XYConstraints(480, 10, 102, 24));

        this.add(textAreaTextList, BorderLayout.CENTER);
    }

    /**
     * Neue CurrentVisu einstellen
     */
    void textFieldCurrentVisu_actionPerformed(ActionEvent e)
    {
        // Passes the raw field text, with no trimming or empty check, so an empty field sets an
        // empty CurrentVisu.
        m_onlineLayer.setCurrentVisu(textFieldCurrentVisu.getText());
    }

    /**
     * Neue Update Time einstellen
     */
    void textFieldUpdateRate_actionPerformed(ActionEvent e)
    {
        // new Integer parses the field text: "500" gives 500, while "", "5 00" or "abc" throw
        // NumberFormatException, which escapes this handler on the event thread and leaves the
        // update time unchanged.
        m_onlineLayer.setUpdateTime(new Integer(textFieldUpdateRate.getText()));
    }

    void buttonClearTextList_actionPerformed(ActionEvent e)
    {

        {
            // Clears only what is displayed; the recording flag is left as it is.
            textAreaTextList.setText("");
        }
    }

    void buttonStartStopTextList_actionPerformed(ActionEvent e)
    {
        // The flag starts false, so recording is on from the start; the first press stops it and
        // the next press resumes it.
        m_bStopRecording = !m_bStopRecording;
    }

    /**
     * This and the following handlers read the checkbox's current state instead of the event, so
     * the layer always receives what the box shows.
     */
    void checkboxMonitorPaintTime_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetOutputPaintTime(checkboxMonitorPaintTime.getState());
    }

    void checkboxMonitorUpdateTime_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetOutputUpdateTime(checkboxMonitorUpdateTime.getState());
    }

    void checkboxMonitorUpdateRequest_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetOutputMonitoring(checkboxMonitorUpdateRequest.getState());
    }

    void checkboxMonitorWriteRequest_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetOutputWriteEvent(checkboxMonitorWriteRequest.getState());
    }

    void checkboxMonitorValues_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetOutputValues(checkboxMonitorValues.getState());
    }

    void checkboxMonitorExceptions_itemStateChanged(ItemEvent e)
    {

    }

    void checkboxMonitorHTTPHeader_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetOutputHTTPHeader(checkboxMonitorHTTPHeader.getState());
    }

    void checkboxUseFixSocketConnection_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetUseFixSocketConnection(checkboxUseFixSocketConnection.getState());
    }

    void checkboxUseCurrentVisuVariable_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetUseCurrentVisu(checkboxUseCurrentVisuVariable.getState());
    }

    void checkboxUseUrlConnection_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetUrlMonitoring(checkboxUseUrlConnection.getState());
    }

    void checkboxShowLostConnection_itemStateChanged(ItemEvent e)
    {
        m_onlineLayer.SetShowLostConnection(checkboxShowLostConnection.getState());
    }

    void checkboxAutoReloadForVisu_itemStateChanged(ItemEvent e)
    {

    }

    void checkboxCookieHandling_itemStateChanged(ItemEvent e)
    {
        // Cookie monitoring is switched on the cookie manager of the RenvaZa instance, not on the
        // online layer.
        RenvaZa.getInstance().GetCookieManager().SetMonitorCookies(checkboxCookieHandling.getState());
    }

    void buttonClose_actionPerformed(ActionEvent e)
    {
        // Releases the dialog's native resources; for a modal dialog this also lets the blocked
        // setVisible call in the constructor return.
        dispose();
    }

    /**
     * Hinzufügung von Text zur Liste der Anzeigelemente
     */
    public void appendText(String st)
    {
        // Caps memory by clearing the whole text once it exceeds 40000 characters, not by trimming
        // old lines; for example, with 40001 characters, appendText("x") leaves just "x" and a
        // newline. This check runs even while recording is stopped.
        if (textAreaTextList.getText().length() > 40000)
        {
            textAreaTextList.setText("");
        }

        // While stopped, the line is dropped, not buffered. Each append rebuilds the full text
        // through getText and setText, so its cost grows with the current length, up to the
        // 40000-character cap.
        if (!m_bStopRecording)
        {
            textAreaTextList.setText(textAreaTextList.getText() + st + "\n");
        }
    }
}
