/*
 * Holds one literal operand of an expression. Its text is parsed into a Boolean, Long, Double or
 * String, which Operator.doOperation reads through getValue, getNumberValue or getBooleanValue.
 * Operator also builds Constants from its results and pushes them back onto its evaluation stack.
 */
package renvaza.expression;

import renvaza.visual.VisualElem;

/**
 * This class represents the constants in a mathematic or
 * logic expression as the numbers and strings.
 */
public class Constant extends ExpressionType {
	/**
	 * Parsed value; it stays null after the no-argument constructor until a SetValue call.
	 */
	Object _objValue = null;
	String _stLiteral = "";

  public Constant() {
  }
  
  /**
   * Strips one pair of matching single or double quotes, e.g. 'abc' becomes abc; other text is
   * returned unchanged.
   */
  public String readString(String stValue) {
      // cut the ' from the string
      if (stValue.startsWith("'") && stValue.endsWith("'"))
          return stValue.substring(1, stValue.length()-1);
      // cut the " from the string if they are there !
      else if (stValue.startsWith("\"") && stValue.endsWith("\""))
          return stValue.substring(1, stValue.length()-1);
      else
          return stValue;
  }

  public Constant(String text) {
    super(text);
    SetValue(text);
  }

  public Constant(int nValue) {
	  super(Integer.toString(nValue));
	  SetValue(nValue);
  }

  public Constant(double dValue) {
	  super(Double.toString(dValue));
	  SetValue(dValue);
  }
  
  public void SetValue(String stValue) {
	  _stLiteral = stValue;
      // Case-insensitive true and false become Boolean. Text without a dot is tried as Long and
      // text with a dot as Double, so "12" gives Long 12 and "1.5" gives Double 1.5, while "abc"
      // or "1e3" fail and stay String.
      if (stValue.toLowerCase().equals("true"))
	      _objValue = new Boolean(true);
	  else
      if (stValue.toLowerCase().equals("false"))
	      _objValue = new Boolean(false);
	  else {
		  try {
			  if ( stValue.indexOf(".") < 0 )
				  _objValue = new Long(stValue);
			  else
				  _objValue = new Double(stValue);
		  }
		  catch (NumberFormatException nfe) {
			  _objValue = new String(stValue);
		  }
	  }
  }
  
  public void SetValue(int nValue) {
	  _stLiteral = Integer.toString(nValue);
	  _objValue = new Integer(nValue);
  }
  
  public void SetValue(double dValue) {
	  _stLiteral = Double.toString(dValue);
	  _objValue = new Double(dValue);
  }

  /**
   * The copy reparses the unmasked text in value, so a Constant made from an int comes back
   * holding a Long.
   */
  public Object clone(VisualElem ve) {
    return new Constant(value);
  }

  public int getType() {
    return CONSTANT;
  }

  public Object getValue() {
    return _objValue;
  }

  public Object getValue(boolean bUseFormattedTimes) {
      return _objValue;
  }
  
  /**
   * Booleans map to 1 or 0 from the text in value. A String value makes the cast throw
   * ClassCastException, which doOperation catches and logs.
   */
  public Number getNumberValue() {
	  if (_objValue instanceof Boolean)
		  return value.toLowerCase().equals("true") ? new Integer(1) : new Integer(0);
	  else
		  return (Number)_objValue;
  }

  public String getLiteralValue() {
	  return _stLiteral;
  }

}
