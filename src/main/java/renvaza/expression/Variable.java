package renvaza.expression;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.visual.VisualElem;

/**
 * This class represents the variables in a mathematic or
 * logic expression.
 */
public class Variable extends ExpressionType {
	/**
	 * This flag is only stored and reported back.
	 */
	private boolean m_bArrayTableVariable = false;
	
	/**
   * Basic constructor for variable objects.
   */
  public Variable(String text) {
    super(text);
  }

	/**
   * Constructor for variable objects.
   */
  public Variable(String text, boolean bToLowerCase) {
    super(text, bToLowerCase);
  }

  /**
   * Constructor for variable objects.
   */
  public Variable(String text, boolean bToLowerCase, boolean bArrayTableVariable) {
    super(text, bToLowerCase);
    m_bArrayTableVariable = bArrayTableVariable;
  }

  public boolean isArrayTableVariable() {
	  return m_bArrayTableVariable;
  }
  
  /**
   * The copy uses the same text, with the array-table flag false and ve not used.
   */
  public Object clone(VisualElem ve) {
    return new Variable(value);
  }

  public int getType() {
    return VARIABLE;
  }

  public String getVariable() {
    return value;
  }

  public Object getValue() {
      return getValue(false);
  }

  /**
   * The exact text is looked up as an online variable on every call. If there is none, it is
   * resolved as an enum value instead.
   */
  public Object getValue(boolean bUseFormattedTimes) {
      VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(value);
      if ( varLoc == null ) {
    	  // variable is no online variable
    	  return VarLocation.getEnumValueAsObject(value);
      }
      
      return varLoc.getValueAsObject(bUseFormattedTimes);
  }

  /**
   * This uses the same lookup as getValue, returning the numeric form.
   */
  public Number getNumberValue() {
    VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(value);
    if ( varLoc == null ) {
  	  // variable is no online variable
  	  return VarLocation.getEnumValueAsNumberObject(value);
    }
    return varLoc.getValueAsNumberObject();
  }

}
