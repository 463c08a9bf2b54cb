/*
 * Shows an on-screen keyboard panel in which the user types text into a display field, bounded by
 * shown min and max values, and then confirms or cancels. Every character key shares one listener
 * that appends the key's current label, which setLabels swaps between an unshifted and a shifted
 * layout. BACK, CLEAR, Shift, Ok and Esc have their own handlers. When bound to a VarLocation, Ok
 * validates the text, writes it through the online layer and closes the panel. In dialog mode, Ok
 * and Esc instead notify the listeners registered through addActionListener.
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
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.RenvaZa;

public class KeypadPanel extends BasicPanel {

	/**
	 * Current keyboard layout; setLabels keeps it in step with the button labels, and the Shift
	 * handler flips it by passing its negation.
	 */
	private boolean m_bShift = false;
	
	/**
	 * Target variable for Ok; null in dialog mode, and then Ok only raises an event.
	 */
	private VarLocation m_varLocation;
	/**
	 * Bounds handed to checkTextInput on Ok; the title is painted by drawPanelCanvas.
	 */
	private String m_stMin,m_stMax,m_stTitle;
	/**
	 * Listeners notified synchronously by RaiseActionEvent in registration order; a listener added
	 * twice is called twice.
	 */
	private Vector _actionListeners = new Vector();
	/**
	 * Event ids passed to listeners so one handler can tell Ok from Esc.
	 */
	public final static int ActionId_Ok=1001;
	public final static int ActionId_Esc=1002;

	/**
	 * Fill colour of the title bar drawn in drawPanelCanvas.
	 */
	Color m_cColorDialog = new Color(42,70,133);

	XYLayout xYLayout = new XYLayout();
	Button buttonNumpad0 = new Button();
	Button buttonNumpad1 = new Button();
	Button buttonNumpad2 = new Button();
	Button buttonNumpad3 = new Button();
	Button buttonNumpad4 = new Button();
	Button buttonNumpad5 = new Button();
	Button buttonNumpad6 = new Button();
	Button buttonNumpad7 = new Button();
	Button buttonNumpad8 = new Button();
	Button buttonNumpad9 = new Button();
	Button buttonNumpadA = new Button();
	Button buttonNumpadB = new Button();
	Button buttonNumpadC = new Button();
	Button buttonNumpadD = new Button();
	Button buttonNumpadE = new Button();
	Button buttonNumpadF = new Button();
	Button buttonNumpadG = new Button();
	Button buttonNumpadH = new Button();
	Button buttonNumpadI = new Button();
	Button buttonNumpadJ = new Button();
	Button buttonNumpadK = new Button();
	Button buttonNumpadL = new Button();
	Button buttonNumpadM = new Button();
	Button buttonNumpadN = new Button();
	Button buttonNumpadO = new Button();
	Button buttonNumpadP = new Button();
	Button buttonNumpadQ = new Button();
	Button buttonNumpadR = new Button();
	Button buttonNumpadS = new Button();
	Button buttonNumpadT = new Button();
	Button buttonNumpadU = new Button();
	Button buttonNumpadV = new Button();
	Button buttonNumpadW = new Button();
	Button buttonNumpadX = new Button();
	Button buttonNumpadY = new Button();
	Button buttonNumpadZ = new Button();
	Button buttonNumpadXo = new Button();
	Button buttonNumpadSs = new Button();
	Button buttonNumpadHochKomma = new Button();
	Button buttonNumpadAdd = new Button();
	Button buttonNumpadUe = new Button();
	Button buttonNumpadPlus = new Button();
	Button buttonNumpadTilde = new Button();
	Button buttonNumpadEuro = new Button();
	Button buttonNumpadOe = new Button();
	Button buttonNumpadAe = new Button();
	Button buttonNumpadHash = new Button();
	Button buttonNumpadPipe = new Button();
	Button buttonNumpadLess = new Button();
	Button buttonNumpadKomma = new Button();
	Button buttonNumpadPoint = new Button();
	Button buttonNumpadMinus = new Button();
	Button buttonNumpadX2 = new Button();
	Button buttonNumpadX3 = new Button();
	Button buttonNumpadOpen = new Button();
	Button buttonNumpadOpen2 = new Button();
	Button buttonNumpadClose2 = new Button();
	Button buttonNumpadClose = new Button();
	Button buttonNumpadBackslash = new Button();
	Button buttonNumpadSpace = new Button();
	Button buttonNumpadShift = new Button();
	Button buttonNumpadBack = new Button();
	Button buttonNumpadClear = new Button();
	Button buttonNumpadOk = new Button();
	Button buttonNumpadEsc = new Button();
	Label labelMin = new Label();
	Label labelMax = new Label();
	Label labelMinValue = new Label();
	Label labelMaxValue = new Label();
	Label labelStatus = new Label();
	/**
	 * Holds the text being edited; getInsertedText reads it back, and with the password flag only
	 * its on-screen echo is masked.
	 */
	TextField textFieldDisplay = new TextField();
	/**
	 * One shared instance serves every character key, so a key's effect depends only on its label
	 * at the moment it is pressed.
	 */
	KeypadActionListener alKeypad = new KeypadActionListener();
	/**
	 * True until the first edit, so the first character key replaces the initial text instead of
	 * appending to it; BACK and CLEAR also reset it.
	 */
	boolean m_bDialogOpened = true;
	/**
	 * Set only by the dialog constructor; it decides whether Esc closes the panel or raises
	 * ActionId_Esc, and whether Ok without a variable does anything.
	 */
	boolean m_bAsDialog = false;

	/**
	 * Dialog form: passes panel type 2 to the superclass, has no bound variable, and reports Ok
	 * and Esc to listeners instead of writing a value.
	 */
	public KeypadPanel(XYLayout xylayout, RenvaZa renvaZa,
		String title, String min, String max, String init, boolean bPassword) {
		super(xylayout, renvaZa, 2);
		m_bAsDialog = true;
		Init(title, min, max, init, null, bPassword);
	}

	/**
	 * Bound form: the caller picks the panel type, and Ok writes into varLoc. If varLoc is null
	 * here, Ok does nothing, because m_bAsDialog stays false.
	 */
	public KeypadPanel(XYLayout xylayout, RenvaZa renvaZa, int nType,
		String title, String min, String max, String init, VarLocation varLoc, boolean bPassword) {
		super(xylayout, renvaZa, nType);
		Init(title, min, max, init, varLoc, bPassword);
	}

	/**
	 * Shared setup for both constructors: it stores the bounds, wires every button, places the
	 * components at fixed coordinates, applies the unshifted labels and adapts fonts when the
	 * panel is scaled down.
	 */
	private void Init(String title, String min, String max, String init,
		VarLocation varLoc, boolean bPassword) {
		m_bDialogOpened = true;
		// Scaling borders are set before any component is added or laid out.
		setBordersForScaling(new Rectangle(1,1,618,314), new Rectangle(0,0,620,316));
		m_varLocation = varLoc;
		m_stMin = min;
		m_stMax = max;
		m_stTitle = title;
		labelStatus.setText("");

		// Character keys get no fixed label here; setLabels assigns one, and with no explicit
		// action command an AWT Button reports its label, which is what gets inserted.
		buttonNumpad0.addActionListener(alKeypad);
		buttonNumpad1.addActionListener(alKeypad);
		buttonNumpad2.addActionListener(alKeypad);
		buttonNumpad3.addActionListener(alKeypad);
		buttonNumpad4.addActionListener(alKeypad);
		buttonNumpad5.addActionListener(alKeypad);
		buttonNumpad6.addActionListener(alKeypad);
		buttonNumpad7.addActionListener(alKeypad);
		buttonNumpad8.addActionListener(alKeypad);
		buttonNumpad9.addActionListener(alKeypad);
		buttonNumpadA.addActionListener(alKeypad);
		buttonNumpadB.addActionListener(alKeypad);
		buttonNumpadC.addActionListener(alKeypad);
		buttonNumpadD.addActionListener(alKeypad);
		buttonNumpadE.addActionListener(alKeypad);
		buttonNumpadF.addActionListener(alKeypad);
		buttonNumpadG.addActionListener(alKeypad);
		buttonNumpadH.addActionListener(alKeypad);
		buttonNumpadI.addActionListener(alKeypad);
		buttonNumpadJ.addActionListener(alKeypad);
		buttonNumpadK.addActionListener(alKeypad);
		buttonNumpadL.addActionListener(alKeypad);
		buttonNumpadM.addActionListener(alKeypad);
		buttonNumpadN.addActionListener(alKeypad);
		buttonNumpadO.addActionListener(alKeypad);
		buttonNumpadP.addActionListener(alKeypad);
		buttonNumpadQ.addActionListener(alKeypad);
		buttonNumpadR.addActionListener(alKeypad);
		buttonNumpadS.addActionListener(alKeypad);
		buttonNumpadT.addActionListener(alKeypad);
		buttonNumpadU.addActionListener(alKeypad);
		buttonNumpadV.addActionListener(alKeypad);
		buttonNumpadW.addActionListener(alKeypad);
		buttonNumpadX.addActionListener(alKeypad);
		buttonNumpadY.addActionListener(alKeypad);
		buttonNumpadZ.addActionListener(alKeypad);
		buttonNumpadXo.addActionListener(alKeypad);
		buttonNumpadSs.addActionListener(alKeypad);
		buttonNumpadHochKomma.addActionListener(alKeypad);
		buttonNumpadAdd.addActionListener(alKeypad);
		buttonNumpadUe.addActionListener(alKeypad);
		buttonNumpadPlus.addActionListener(alKeypad);
		buttonNumpadTilde.addActionListener(alKeypad);
		buttonNumpadEuro.addActionListener(alKeypad);
		buttonNumpadOe.addActionListener(alKeypad);
		buttonNumpadAe.addActionListener(alKeypad);
		buttonNumpadHash.addActionListener(alKeypad);
		buttonNumpadPipe.addActionListener(alKeypad);
		buttonNumpadLess.addActionListener(alKeypad);
		buttonNumpadKomma.addActionListener(alKeypad);
		buttonNumpadPoint.addActionListener(alKeypad);
		buttonNumpadMinus.addActionListener(alKeypad);
		buttonNumpadX2.addActionListener(alKeypad);
		buttonNumpadX3.addActionListener(alKeypad);
		buttonNumpadOpen.addActionListener(alKeypad);
		buttonNumpadOpen2.addActionListener(alKeypad);
		buttonNumpadClose2.addActionListener(alKeypad);
		buttonNumpadClose.addActionListener(alKeypad);
		buttonNumpadBackslash.addActionListener(alKeypad);
		// The space key inserts its label, so the single blank is the character typed.
		buttonNumpadSpace.setLabel(" ");
		buttonNumpadSpace.addActionListener(alKeypad);

		buttonNumpadBack.setLabel("BACK");
		buttonNumpadBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// remove the last character
				labelStatus.setText("");
				// Clearing the flag stops a later key press from wiping what remains after this
				// deletion.
				m_bDialogOpened = false;
				String stText = textFieldDisplay.getText();
				// Pressing BACK on an empty field leaves it unchanged.
				if( stText.length() > 0)
					textFieldDisplay.setText(stText.substring(0, stText.length() - 1));
			}
		});

		// Below full scale the shorter caption is used so it fits the 44-wide button.
		if(currentScaleFactor() < 1.0)
			buttonNumpadClear.setLabel("CLR");
		else
			buttonNumpadClear.setLabel("CLEAR");
		buttonNumpadClear.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				labelStatus.setText("");
				m_bDialogOpened = false;
				textFieldDisplay.setText("");
			}
		});

		buttonNumpadShift.setLabel("Shift");
		// Shift toggles the layout rather than latching for one key, so it stays active until
		// pressed again.
		buttonNumpadShift.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				labelStatus.setText("");
				setLabels(!m_bShift);
			}
		});

		buttonNumpadOk.setLabel("Ok");
		buttonNumpadOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {

				// In bound mode, invalid input keeps the panel open. checkTextInput fills strBuf
				// with the message that appears in the status line, and returns early.
				if(m_varLocation != null) // panel is bound to a variable
				{	// check the input and write it to the variable
					StringBuffer strBuf=new StringBuffer();
					// Only after the check passes is the value written by variable name: string
					// variables go through UtilFunctions.MakeCString first, other types are
					// written as typed, and then the panel is closed by its type.
					if(!m_varLocation.checkTextInput(textFieldDisplay.getText(), m_stMin, m_stMax, strBuf, RenvaZa.getUseTimeFormat())){
						labelStatus.setText(strBuf.toString());
						return;
					}
					
					// write the value to onlinelayer
					if( m_varLocation.getType() == DataType.TYPE_STRING)
						RenvaZa.getOnlineLayer().writeValue(m_varLocation.getName(), UtilFunctions.MakeCString(textFieldDisplay.getText()) );
					else 
						RenvaZa.getOnlineLayer().writeValue(m_varLocation.getName(), textFieldDisplay.getText());
					//close panel
					m_renvaZa.closePanel(m_nType,false,null);
				} else {
					// panel is used as dialog: raise event
					if (m_bAsDialog)
						RaiseOk();
				}
			}
		});

		buttonNumpadEsc.setLabel("Esc");
		buttonNumpadEsc.addActionListener(new ActionListener(){
			// Outside dialog mode Esc discards the input and closes the panel without writing
			// anything.
			public void actionPerformed(ActionEvent e) {
				// panel is used as dialog: raise event
				if (!m_bAsDialog)
					m_renvaZa.closePanel(m_nType,false,null);
				else
					RaiseEsc();
			}
		});

		labelMin.setText("Min:");
		labelMax.setText("Max:");
		// Bounds are shown as given, right-aligned next to their captions.
		labelMinValue.setAlignment(Label.RIGHT);
		labelMinValue.setText(min);
		labelMaxValue.setAlignment(Label.RIGHT);
		labelMaxValue.setText(max);

		// The echo character masks only the display; getInsertedText and the written value still
		// get the real text.
		if(bPassword)
			textFieldDisplay.setEchoChar('*');
		// The initial text stays until the first character key, because of m_bDialogOpened.
		textFieldDisplay.setText(init);

		// Positions are x, y, width, height. Rows sit at y 112, 151, 190, 229 and 268, with keys
		// spaced about 39 apart.
		add(buttonNumpad0, getConstraint(399, 112, 37, 38));
		add(buttonNumpad1, getConstraint(49, 112, 37, 38));
		add(buttonNumpad2, getConstraint(85, 112, 37, 38));
		add(buttonNumpad3, getConstraint(125, 112, 37, 38));
		add(buttonNumpad4, getConstraint(164, 112, 37, 38));
		add(buttonNumpad5, getConstraint(203, 112, 37, 38));
		add(buttonNumpad6, getConstraint(242, 112, 37, 38));
		add(buttonNumpad7, getConstraint(282, 112, 37, 38));
		add(buttonNumpad8, getConstraint(321, 112, 37, 38));
		add(buttonNumpad9, getConstraint(360, 112, 37, 38));
		add(buttonNumpadA, getConstraint(77, 190, 37, 38));
		add(buttonNumpadB, getConstraint(260, 229, 37, 38));
		add(buttonNumpadC, getConstraint(181, 229, 37, 38));
		add(buttonNumpadD, getConstraint(155, 190, 37, 38));
		add(buttonNumpadE, getConstraint(137, 151, 37, 38));
		add(buttonNumpadF, getConstraint(194, 190, 37, 38));
		add(buttonNumpadG, getConstraint(233, 190, 37, 38));
		add(buttonNumpadH, getConstraint(272, 190, 37, 38));
		add(buttonNumpadI, getConstraint(332, 151, 37, 38));
		add(buttonNumpadJ, getConstraint(311, 190, 37, 38));
		add(buttonNumpadK, getConstraint(350, 190, 37, 38));
		add(buttonNumpadL, getConstraint(389, 190, 37, 38));
		add(buttonNumpadM, getConstraint(338, 229, 37, 38));
		add(buttonNumpadN, getConstraint(299, 229, 37, 38));
		add(buttonNumpadO, getConstraint(371, 151, 37, 38));
		add(buttonNumpadP, getConstraint(410, 151, 37, 38));
		add(buttonNumpadQ, getConstraint(59, 151, 37, 38));
		add(buttonNumpadR, getConstraint(176, 151, 37, 38));
		add(buttonNumpadS, getConstraint(116, 190, 37, 38));
		add(buttonNumpadT, getConstraint(215, 151, 37, 38));
		add(buttonNumpadU, getConstraint(293, 151, 37, 38));
		add(buttonNumpadV, getConstraint(220, 229, 37, 38));
		add(buttonNumpadW, getConstraint(98, 151, 37, 38));
		add(buttonNumpadX, getConstraint(142, 229, 37, 38));
		add(buttonNumpadY, getConstraint(103, 229, 37, 38));
		add(buttonNumpadZ, getConstraint(254, 151, 37, 38));
		add(buttonNumpadXo, getConstraint(10, 112, 37, 38));
		add(buttonNumpadSs, getConstraint(439, 112, 37, 38));
		add(buttonNumpadHochKomma, getConstraint(478, 112, 37, 38));
		add(buttonNumpadAdd, getConstraint(20, 151, 37, 38));
		add(buttonNumpadUe, getConstraint(449, 151, 37, 38));
		add(buttonNumpadPlus, getConstraint(488, 151, 37, 38));
		add(buttonNumpadTilde, getConstraint(527, 151, 38, 38));
		add(buttonNumpadEuro, getConstraint(38, 190, 37, 38));
		add(buttonNumpadAe, getConstraint(467, 190, 37, 38));
		add(buttonNumpadOe, getConstraint(428, 190, 37, 38));
		add(buttonNumpadHash, getConstraint(506, 190, 37, 38));
		add(buttonNumpadPipe, getConstraint(25, 229, 37, 38));
		add(buttonNumpadLess, getConstraint(64, 229, 37, 38));
		add(buttonNumpadKomma, getConstraint(377, 229, 37, 38));
		add(buttonNumpadMinus, getConstraint(455, 229, 37, 38));
		add(buttonNumpadPoint, getConstraint(416, 229, 37, 38));
		add(buttonNumpadX2, getConstraint(9, 268, 37, 38));
		add(buttonNumpadX3, getConstraint(48, 268, 37, 38));
		add(buttonNumpadOpen, getConstraint(386, 268, 37, 38));
		add(buttonNumpadOpen2, getConstraint(426, 268, 37, 38));
		add(buttonNumpadClose2, getConstraint(465, 268, 37, 38));
		add(buttonNumpadClose, getConstraint(505, 268, 37, 38));
		add(buttonNumpadBackslash, getConstraint(517, 112, 37, 38));
		// The space bar covers 297 of width on the bottom row between the two left keys and the
		// bracket keys.
		add(buttonNumpadSpace, getConstraint(87, 268, 297, 38));
		add(buttonNumpadShift, getConstraint(495, 229, 70, 38));
		add(buttonNumpadBack, getConstraint(556, 112, 55, 38));
		add(buttonNumpadClear, getConstraint(567, 151, 44, 38));
		add(buttonNumpadEsc, getConstraint(567, 190, 44, 38));
		// Ok is double height (76), spanning the last two rows at the right edge.
		add(buttonNumpadOk, getConstraint(567, 229, 44, 76));
		add(labelMin, getConstraint(10, 52, 37, 24));
		add(labelMax, getConstraint(159, 52, 40, 24));
		add(labelMinValue, getConstraint(47, 52, 100, 24));
		add(labelMaxValue, getConstraint(199, 52, 100, 24));
		// Status line for validation messages, placed inside the frame drawn by drawPanelCanvas at
		// (10, 77, 600, 27).
		add(labelStatus, getConstraint(15, 80, 500, 24));
		add(textFieldDisplay, getConstraint(10, 25, 600, 26));

		// Labels must be set before the first press, since the character keys insert their label
		// text.
		setLabels(false);

		addCanvas();
		// At reduced scale the tree is laid out first, then fonts are derived for the shrunken
		// components.
		if(currentScaleFactor() < 1.0) {
			validateTree();
			ScalingUtils.AssignDerivedFont(this);
		}
	}
	
	/**
	 * Null is ignored, so RaiseActionEvent never has to check its entries.
	 */
	public void addActionListener(ActionListener listener) {
		if (listener != null)
			_actionListeners.addElement(listener);
	}

	/**
	 * Returns the display text as it stands, including after Esc; listeners can call it on
	 * ActionId_Ok to read the result.
	 */
	public String getInsertedText() {
		return textFieldDisplay.getText();
	}

// private
	private void RaiseOk() {
			// raise OK event
		RaiseActionEvent(new ActionEvent(this, ActionId_Ok, ""));
	}

	/**
	 * Used only in dialog mode, by the Esc handler.
	 */
	private void RaiseEsc() {
			// raise Esc event
		RaiseActionEvent(new ActionEvent(this, ActionId_Esc, ""));
	}

	/**
	 * Listeners run on the calling thread, inside the button's event handler, before that handler
	 * returns.
	 */
	private void RaiseActionEvent(ActionEvent event) {
		for(int i=0; i<_actionListeners.size(); i++)
			((ActionListener)_actionListeners.elementAt(i)).actionPerformed(event);
	}

	/**
	 * Rewrites every character key's label for the chosen layout and records the layout. In the
	 * shifted layout letters become upper case and digits become symbols; several keys get an
	 * empty label, and pressing one of those appends nothing.
	 */
	private void setLabels(boolean bShift) {
		if(bShift) {
			buttonNumpad0.setLabel("=");
			buttonNumpad1.setLabel("!");
			buttonNumpad2.setLabel("\"");
			buttonNumpad3.setLabel("\ufffd");
			buttonNumpad4.setLabel("$");
			buttonNumpad5.setLabel("%");
			buttonNumpad6.setLabel("&");
			buttonNumpad7.setLabel("/");
			buttonNumpad8.setLabel("(");
			buttonNumpad9.setLabel(")");
			buttonNumpadA.setLabel("A");
			buttonNumpadB.setLabel("B");
			buttonNumpadC.setLabel("C");
			buttonNumpadD.setLabel("D");
			buttonNumpadE.setLabel("E");
			buttonNumpadF.setLabel("F");
			buttonNumpadG.setLabel("G");
			buttonNumpadH.setLabel("H");
			buttonNumpadI.setLabel("I");
			buttonNumpadJ.setLabel("J");
			buttonNumpadK.setLabel("K");
			buttonNumpadL.setLabel("L");
			buttonNumpadM.setLabel("M");
			buttonNumpadN.setLabel("N");
			buttonNumpadO.setLabel("O");
			buttonNumpadP.setLabel("P");
			buttonNumpadQ.setLabel("Q");
			buttonNumpadR.setLabel("R");
			buttonNumpadS.setLabel("S");
			buttonNumpadT.setLabel("T");
			buttonNumpadU.setLabel("U");
			buttonNumpadV.setLabel("V");
			buttonNumpadW.setLabel("W");
			buttonNumpadX.setLabel("X");
			buttonNumpadY.setLabel("Y");
			buttonNumpadZ.setLabel("Z");
			buttonNumpadXo.setLabel("\ufffd");
			buttonNumpadSs.setLabel("?");
			buttonNumpadHochKomma.setLabel("`");
			buttonNumpadAdd.setLabel("");
			buttonNumpadUe.setLabel("\ufffd");
			buttonNumpadPlus.setLabel("*");
			buttonNumpadTilde.setLabel("");
			buttonNumpadEuro.setLabel("");
			buttonNumpadOe.setLabel("\ufffd");
			buttonNumpadAe.setLabel("\ufffd");
			buttonNumpadHash.setLabel("'");
			buttonNumpadPipe.setLabel(" ");
			buttonNumpadLess.setLabel(">");
			buttonNumpadKomma.setLabel(";");
			buttonNumpadPoint.setLabel(":");
			buttonNumpadMinus.setLabel("_");
			buttonNumpadX2.setLabel("");
			buttonNumpadX3.setLabel("");
			buttonNumpadOpen.setLabel("");
			buttonNumpadOpen2.setLabel("");
			buttonNumpadClose2.setLabel("");
			buttonNumpadClose.setLabel("");
			buttonNumpadBackslash.setLabel("");
		}
		else {
			buttonNumpad0.setLabel("0");
			buttonNumpad1.setLabel("1");
			buttonNumpad2.setLabel("2");
			buttonNumpad3.setLabel("3");
			buttonNumpad4.setLabel("4");
			buttonNumpad5.setLabel("5");
			buttonNumpad6.setLabel("6");
			buttonNumpad7.setLabel("7");
			buttonNumpad8.setLabel("8");
			buttonNumpad9.setLabel("9");
			buttonNumpadA.setLabel("a");
			buttonNumpadB.setLabel("b");
			buttonNumpadC.setLabel("c");
			buttonNumpadD.setLabel("d");
			buttonNumpadE.setLabel("e");
			buttonNumpadF.setLabel("f");
			buttonNumpadG.setLabel("g");
			buttonNumpadH.setLabel("h");
			buttonNumpadI.setLabel("i");
			buttonNumpadJ.setLabel("j");
			buttonNumpadK.setLabel("k");
			buttonNumpadL.setLabel("l");
			buttonNumpadM.setLabel("m");
			buttonNumpadN.setLabel("n");
			buttonNumpadO.setLabel("o");
			buttonNumpadP.setLabel("p");
			buttonNumpadQ.setLabel("q");
			buttonNumpadR.setLabel("r");
			buttonNumpadS.setLabel("s");
			buttonNumpadT.setLabel("t");
			buttonNumpadU.setLabel("u");
			buttonNumpadV.setLabel("v");
			buttonNumpadW.setLabel("w");
			buttonNumpadX.setLabel("x");
			buttonNumpadY.setLabel("y");
			buttonNumpadZ.setLabel("z");
			buttonNumpadXo.setLabel("^");
			buttonNumpadSs.setLabel("\ufffd");
			buttonNumpadHochKomma.setLabel("\ufffd");
			buttonNumpadAdd.setLabel("@");
			buttonNumpadUe.setLabel("\ufffd");
			buttonNumpadPlus.setLabel("+");
			buttonNumpadTilde.setLabel("~");
			buttonNumpadEuro.setLabel("\u20ac");
			buttonNumpadOe.setLabel("\ufffd");
			buttonNumpadAe.setLabel("\ufffd");
			buttonNumpadHash.setLabel("#");
			buttonNumpadPipe.setLabel("|");
			buttonNumpadLess.setLabel("<");
			buttonNumpadKomma.setLabel(",");
			buttonNumpadPoint.setLabel(".");
			buttonNumpadMinus.setLabel("-");
			buttonNumpadX2.setLabel("\ufffd");
			buttonNumpadX3.setLabel("\ufffd");
			buttonNumpadOpen.setLabel("{");
			buttonNumpadOpen2.setLabel("[");
			buttonNumpadClose2.setLabel("]");
			buttonNumpadClose.setLabel("}");
			buttonNumpadBackslash.setLabel("\\");
		}

		// Stored last, so m_bShift matches the labels just applied.
		m_bShift = bShift;
	}

	/**
	 * Applies one key press. On the first press after opening, the previous text is dropped before
	 * the key is applied, so even an empty-label key clears the initial text.
	 */
	private void setDisplay(String str) {
		String text = textFieldDisplay.getText();
		if (m_bDialogOpened) {
			m_bDialogOpened = false;
			text = "";
		}
		// A command of exactly "<" deletes the last character instead of being appended. This is
		// also the command of the key labelled "<" in the unshifted layout.
		if (str.equals("<")) {
			if(text.length() > 0)
				textFieldDisplay.setText(text.substring(0, text.length() - 1));
		}
		else
			textFieldDisplay.setText(text + str);
	}

	/**
	 * Character-key handler: forwards the pressed key's label to setDisplay and clears any earlier
	 * validation message.
	 */
	class KeypadActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String str = e.getActionCommand();
			setDisplay(str);
			labelStatus.setText("");
		}
	}

    /**
     * Paints the title bar and the status frame in scaled coordinates, so they follow the same
     * scaling as the components.
     */
    protected void drawPanelCanvas(Graphics g) {
        g.setColor(m_cColorDialog);
        Rectangle rScaledCoords = scaleRectangle(new Rectangle(3,2,6,20));
        // The bar starts at the scaled (3,2) and its width is the panel width minus the scaled 6.
        // For example, at scale 1 in a 620-wide panel it is 614 wide and ends at x 617.
        Rectangle r=new Rectangle(rScaledCoords.x,rScaledCoords.y,m_rRect.width-rScaledCoords.width,rScaledCoords.height);
        g.fillRect(r.x,r.y,r.width,r.height);

		g.setColor(Color.white);
		// Only the scaled x and y are used, as the baseline origin of the title text inside the
		// bar.
		Rectangle rTemp = scaleRectangle(new Rectangle(8,17,0,0));
		g.drawString(m_stTitle, rTemp.x, rTemp.y);
		drawFrame(g, scaleRectangle(new Rectangle(10,77,600,27)), 2);
    }

	/**
	 * Unscaled size of the panel, two larger in each direction than the 620 by 316 outer border
	 * passed to setBordersForScaling.
	 */
	protected Dimension getDefaultDimension()
	{
		return new Dimension(622, 318);
	}
}
