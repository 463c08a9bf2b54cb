/*
 * Defines what every expression element offers: a type code, its value as an object, number or
 * boolean, and a copy bound to another visual element. The element's text is kept in value, shared
 * by all subclasses.
 */
package renvaza.expression;

import renvaza.visual.VisualElem;

/**
 * 
 * This is the abstract parent class for all expression types:
 * constant, operator, variable, placeholder.
 *
 */
public abstract class ExpressionType {
  public static final int CONSTANT = 0;
  public static final int OPERATOR = 1;
  public static final int VARIABLE = 2;
  public static final int PLACEHOLDER = 3;
  String value;

  public ExpressionType() {
  }

  public ExpressionType(String text) {
	// Stores the unmasked text without one leading dot, so ".speed" becomes "speed".
	value = VisualElem.unmask(text);
    if (value.startsWith(".")) {
      value = value.substring(1);
    }
  }

  public ExpressionType(String text, boolean bToLowerCase) {
	value = VisualElem.unmask(text);
    if (value.startsWith(".")) {
      value = value.substring(1);
    }
  }
  
  public abstract int getType();

  public abstract Object getValue();

  public abstract Object getValue(boolean bUseFormattedTimes);

  public abstract Number getNumberValue();

  public abstract Object clone(VisualElem ve);

  public String toString() {
    return value;
  }

  /**
   * Numbers count as true only when their integer part is 1, so 1.7 gives true and 2 gives false;
   * any other value type gives false.
   */
  public boolean getBooleanValue() {
	  boolean bResult = false;
	  if (getValue() instanceof Double ||
		  getValue() instanceof Long ||
		  getValue() instanceof Integer)
		  bResult = (((Number)getValue()).intValue() == 1);
	  else if (getValue() instanceof Boolean)
		  bResult = ((Boolean)getValue()).booleanValue();
	return bResult;
  }
}
