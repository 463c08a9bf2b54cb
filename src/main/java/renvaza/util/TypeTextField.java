/*
 * An AWT text field that edits one variable. processKeyIn is called from keyPressed for every key
 * and from keyReleased for Enter and Escape. It moves the caret, caps the text length and cancels
 * on Escape. On Enter it validates the text through the VarLocation, converts it to the form its
 * data type is written in, closes the field through RenvaZa and writes the value through the
 * online layer. close() runs the same commit without a key.
 */
package renvaza.util;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import renvaza.VarLocation;
import renvaza.RenvaZa;

public class TypeTextField extends TextField implements KeyListener {
	private final int		MIN_LEN				= 8;
	private boolean			enforceLen			= false;
	private int				enforceLength		= 0;
	private String			stMin;
	private String			stMax;
	private RenvaZa			wv;
	private String			variable;
	private VarLocation		varLocation;
	private int				nLenStart			= 0;
	private boolean			bStart				= false;

	public TypeTextField(String s, int len, boolean enforce, RenvaZa renvaZa, String variable, String min, String max, VarLocation varLoc,
			boolean bPasswordChars) {

		super(s, len);
		this.nLenStart = s.length();
		this.bStart = true;

		this.enforceLen = enforce;
		// The enforced length is the larger of the column count and the initial text length: len
		// 10 with "abc" gives 10, and a 12-character initial text gives 12.
		this.enforceLength = len > s.length() ? len : s.length();

		this.wv = renvaZa;
		this.variable = variable;
		this.stMin = min;
		this.stMax = max;
		this.varLocation = varLoc;

		// Input is masked when the variable name starts with "currentpassword" in any letter case,
		// or when the caller asks for it.
		if (variable.toLowerCase().startsWith("currentpassword") || bPasswordChars) // Entering Password
			setEchoChar('*');

		addKeyListener(this);
	}

	@Override
	public synchronized void setText(String s) {
		super.setText(s);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (this.bStart)
			this.bStart = false;

		processKeyIn(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Applies only while no keyPressed has reached this field yet: text that grew past its
		// initial length is cut back to that length and the caret is placed at its end.
		if (this.bStart && this.getText().length() > this.nLenStart) {
			this.setText(this.getText().substring(0, this.nLenStart));
			this.setCaretPosition(this.nLenStart);
			this.bStart = false;
		}

		char key = e.getKeyChar();

		if (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_ESCAPE)
			processKeyIn(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	private void processKeyIn(KeyEvent e) {
		char key = e.getKeyChar();
		int len = this.getText().length();

		// Cursor links
		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			// The caret never goes below 0; the event is consumed so the field does not move the
			// caret a second time.
			int curPos = this.getCaretPosition();
			if (--curPos < 0) {
				curPos = 0;
			}

			this.setCaretPosition(curPos);
			e.consume();
			return;
		}

		// Cursor rechts
		if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			int curPos = this.getCaretPosition();
			curPos++;
			if (curPos > len + 1) {
				curPos = len;
			}

			this.setCaretPosition(curPos);
			e.consume();
			return;
		}

		if (key == KeyEvent.VK_BACK_SPACE) {
			// Loeschen einzelner Zeichen...
			return;
		}

		if (key == KeyEvent.VK_ESCAPE) {
			this.wv.closeTextField();
			return;
		}

		if (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_ESCAPE) { // RET
			String st = this.getText();

			// Rejected text consumes the event and leaves the field open for correction.
			if (!this.varLocation.checkTextInput(st, this.stMin, this.stMax, null, RenvaZa.getUseTimeFormat())) {
				e.consume();
				return;
			}

			if (this.varLocation.getType() == DataType.TYPE_ENUM) { // Enumerator
				st = this.varLocation.getEnumIntValue(st);
			}

			else if (this.varLocation.getType() == DataType.TYPE_DATE) { // Date
				// With the user time format on, the text is first turned from the configured
				// display format into IEC form, which the VarLocation converter then reduces to a
				// long value string.
				if (RenvaZa.getUseTimeFormat())
					st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getDateFormat(), this.varLocation.getType());
				st = this.varLocation.getDateLongValue(st);
			}

			else if (this.varLocation.getType() == DataType.TYPE_TOD) { // TOD
				if (RenvaZa.getUseTimeFormat())
					st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getTimeFormat(), this.varLocation.getType());
				st = this.varLocation.getTimeOfDayLongValue(st);
			}

			else if (this.varLocation.getType() == DataType.TYPE_DT) { // Date & Time
				if (RenvaZa.getUseTimeFormat())
					st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getDTFormat(), this.varLocation.getType());
				st = this.varLocation.getDateAndTimeLongValue(st);
			}

			else if (this.varLocation.getType() == DataType.TYPE_TIME) { // Time (ms)
				if (RenvaZa.getUseTimeFormat())
					st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getTimeFormat(), this.varLocation.getType());
				st = this.varLocation.getTimeLongValue(st);
			}

			else if (this.varLocation.getType() == DataType.TYPE_BOOL) { // Bool
				// Only the exact lowercase text "true" becomes "1"; "TRUE", "1" or anything else
				// becomes "0".
				if ((st.equals("true")))
					st = "1";
				else
					st = "0";
			}

			// The field is closed before writing; if a conversion returned null, the field stays
			// closed and nothing is written.
			this.wv.closeTextField();

			if (st != null) {
				// MakeCString turns $-escapes into characters before sending, so typing a$Nb
				// writes a real newline between a and b.
				if (this.varLocation.getType() == DataType.TYPE_STRING)
					RenvaZa.getOnlineLayer().writeValue(this.variable, UtilFunctions.MakeCString(st));
				else
					RenvaZa.getOnlineLayer().writeValue(this.variable, st);
			}
			return;
		}

		if (!this.enforceLen)
			return;

		// Text shorter than the enforced length is left as it is.
		if (len < this.enforceLength)
			return;

		int curPos = this.getCaretPosition();
		// At or over the limit, the text is cut to one less than the limit when the key is
		// pressed, so the character this key then inserts brings it back to the limit: with a
		// limit of 8 and 8 characters, 7 remain and the typed key makes 8.
		super.setText(this.getText().substring(0, this.enforceLength - 1));
		this.setCaretPosition(curPos);
		return;
	}

	/**
	 * Same path as Enter; rejected text returns without closing.
	 */
	public void close() {
		String st = this.getText();

		if (!this.varLocation.checkTextInput(st, this.stMin, this.stMax, null, RenvaZa.getUseTimeFormat()))
			return;

		if (this.varLocation.getType() == DataType.TYPE_ENUM) { // Enumerator
			st = this.varLocation.getEnumIntValue(st);
		}

		else if (this.varLocation.getType() == DataType.TYPE_DATE) { // Date
			if (RenvaZa.getUseTimeFormat())
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getDateFormat(), this.varLocation.getType());
			st = this.varLocation.getDateLongValue(st);
		}

		else if (this.varLocation.getType() == DataType.TYPE_TOD) { // TOD
			if (RenvaZa.getUseTimeFormat())
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getTimeFormat(), this.varLocation.getType());
			st = this.varLocation.getTimeOfDayLongValue(st);
		}

		else if (this.varLocation.getType() == DataType.TYPE_DT) { // Date & Time
			if (RenvaZa.getUseTimeFormat())
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getDTFormat(), this.varLocation.getType());
			st = this.varLocation.getDateAndTimeLongValue(st);
		}

		else if (this.varLocation.getType() == DataType.TYPE_TIME) { // Time (ms)
			if (RenvaZa.getUseTimeFormat())
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getTimeFormat(), this.varLocation.getType());
			st = this.varLocation.getTimeLongValue(st);
		}

		else if (this.varLocation.getType() == DataType.TYPE_BOOL) { // Bool
			if ((st.equals("true")))
				st = "1";
			else
				st = "0";
		}

		// The conversions above match the Enter branch of processKeyIn, so a change to how one
		// type is converted must be made in both places.
		this.wv.closeTextField();

		if (st != null) {
			if (this.varLocation.getType() == DataType.TYPE_STRING)
				RenvaZa.getOnlineLayer().writeValue(this.variable, UtilFunctions.MakeCString(st));
			else
				RenvaZa.getOnlineLayer().writeValue(this.variable, st);
		}
		return;
	}
}
