/*
 * Evaluates one operator of a postfix expression held in an ExpressionType array used as a stack.
 * The constructor turns the operator text into an operator code and fixes how many operands the
 * operator pops. doOperation pops those operands from below iPos, computes the result and pushes
 * it back as a new Constant, returning the new stack height. Results are passed to Constant as
 * text or as a double, so comparisons come back as Boolean and arithmetic as Double. Failures are
 * logged once per distinct message and yield a zero result.
 */
package renvaza.expression;

import java.util.Hashtable;

import renvaza.RenvaZa;
import renvaza.visual.VisualElem;

/**
 * This class represents the operators in a mathematic or
 * logic expression as the + or - operator and others.
 *
 */
public class Operator extends ExpressionType {
  // operatortypes
  private static final int OP_AND = 0;
  private static final int OP_OR = 1;
  private static final int OP_SIN = 2;
  private static final int OP_COS = 3;
  private static final int OP_TAN = 4;
  private static final int OP_NOT = 5;
  private static final int OP_MUL = 6;
  private static final int OP_DIV = 7;
  private static final int OP_ADD = 8;
  private static final int OP_SUB = 9;
  private static final int OP_MOD = 10;
  private static final int OP_MIN = 11;
  private static final int OP_MAX = 12;
  private static final int OP_EQUAL = 13;
  private static final int OP_NOTEQUAL = 14;
  private static final int OP_GT = 15;
  private static final int OP_LT = 16;
  private static final int OP_GE = 17;
  private static final int OP_LE = 18;
  private static final int OP_SEL = 19;
  private static final int OP_ABS = 20;

  /**
   * Stays AND when setOperatorType matches no prefix.
   */
  private int m_nOperatorType = OP_AND;
  /**
   * Fixed at construction; AND and OR take it from the count in the operator text.
   */
  private int m_nNumberOfOperands = 0;
  
  /**
   * Records error messages already reported, so repeated evaluations log each distinct failure
   * only once; it grows with every new message.
   */
  private Hashtable m_ErrorMap = new Hashtable();


  /**
   * Basic constructor for operator objects.
   * Sets the operatortype and number of operands.
   */
  public Operator(String value) {
    super(value);
    // The operator code must be set first because the operand count depends on it.
    setOperatorType();
    setNumberOfOperands();
  }

  public Object clone(VisualElem ve) {
    return new Operator(value);
  }

  /**
   * This method does the operation by getting the
   * necessary operands out of the expression array.
   */
  public int doOperation(ExpressionType[] expTypes, int iPos) {
	  // The outcome is either text in result for Constant to parse or dResult flagged by
	  // bDoubleResult; text wins when both are set.
	  String result = null;
      boolean bDoubleResult = false;
      double dResult = 0.0;
      ExpressionType obj1 = null;
      ExpressionType obj2 = null;
      ExpressionType obj3 = null;
      try {
        // iPos is one past the top of the stack; operands are taken from iPos-1 downward and each
        // slot taken is nulled.
        if ( m_nOperatorType == OP_AND || m_nOperatorType == OP_OR ) {
          // boolean arithmetic
          boolean bResult = false;
          obj1 = expTypes[iPos - 1];
          // The type of the top operand decides boolean or bitwise logic for all operands.
          if ( obj1.getValue() instanceof Boolean ) {
            // boolean 
            if ( m_nOperatorType == OP_AND ) {
              // AND starts from true and OR from false, the identity of each operation.
              bResult = true;
            }
            for ( int i = 0; i < m_nNumberOfOperands; i++ ) {
              obj1 = expTypes[iPos - 1];
              expTypes[iPos - 1] = null;
              iPos--;
              if ( m_nOperatorType == OP_AND ) {
                bResult = (bResult) ? obj1.getBooleanValue() : false;
              }
              else {
                bResult = (bResult) ? true : obj1.getBooleanValue();
              }
            }
          }
          else {
            // bit arithmetic
            long lResult = 0;
            if ( m_nOperatorType == OP_AND ) {
              // All bits set is the identity for AND, as 0 is for OR.
              lResult = -1;
            }
            for ( int i = 0; i < m_nNumberOfOperands; i++ ) {
              obj1 = expTypes[iPos - 1];
              expTypes[iPos - 1] = null;
              iPos--;
              obj1.getNumberValue().longValue();
              if ( m_nOperatorType == OP_AND ) {
                  lResult = lResult & obj1.getNumberValue().longValue();
              }
              else {
                  lResult = lResult | obj1.getNumberValue().longValue();
              }
            }
            // The bitwise result counts as true only when positive: and(2) of 6 and 3 gives 2,
            // hence true, while a result with the sign bit set gives false.
            bResult = (lResult > 0);
          }
          result = bResult + "";
        } // if
        else {
          // arithmetic: take the operands from the expression array
          if ( m_nNumberOfOperands > 0 ) {
            // obj1 is the top and so the right operand, obj2 the one below it, obj3 the deepest.
            obj1 = expTypes[iPos - 1];
            expTypes[iPos - 1] = null;
            iPos--;
          }
          if ( m_nNumberOfOperands > 1 ) {
            obj2 = expTypes[iPos - 1];
            expTypes[iPos - 1] = null;
            iPos--;
          }
          if ( m_nNumberOfOperands > 2 ) {
            obj3 = expTypes[iPos - 1];
            expTypes[iPos - 1] = null;
            iPos--;
          }
          if ( m_nOperatorType == OP_SIN ) {
    	  // Angles are taken in radians.
    	  result = Math.sin(obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_COS ) {
    	  result = Math.cos(obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_TAN ) {
    	  result = Math.tan(obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_NOT ) {
    	  // NOT needs a Boolean operand; any other value type raises ClassCastException, handled
    	  // below.
    	  result = (!((Boolean)obj1.getValue()).booleanValue()) + "";
          }
          else if ( m_nOperatorType == OP_MUL ) {
    	  bDoubleResult = true;
    	  dResult = 
	    	  obj2.getNumberValue().doubleValue() *
	    	  obj1.getNumberValue().doubleValue();
          }
          else if ( m_nOperatorType == OP_DIV ) {
        	  // A zero divisor gives Infinity or NaN from double arithmetic rather than an
        	  // exception.
        	  bDoubleResult = true;
        	  dResult = 
    	    	  obj2.getNumberValue().doubleValue() /
    	    	  obj1.getNumberValue().doubleValue();
          }
          else if ( m_nOperatorType == OP_ADD ) {
              bDoubleResult = true;
              dResult = 
    	    	  obj2.getNumberValue().doubleValue() +
    	    	  obj1.getNumberValue().doubleValue();
          }
          else if ( m_nOperatorType == OP_SUB ) {
        	  // The left operand is obj2: stack [5, 3] at iPos 2 with - gives 5.0 - 3.0 = 2.0,
        	  // pushed into slot 0 as a Double Constant.
        	  bDoubleResult = true;
        	  dResult = 
    	    	  obj2.getNumberValue().doubleValue() -
    	    	  obj1.getNumberValue().doubleValue();
          }
          else if ( m_nOperatorType == OP_MOD ) {
    	  // Operands are cut to int first, so 7.9 % 3.2 becomes 7 % 3 = 1. A zero divisor throws
    	  // ArithmeticException, which the general handler turns into 0.
    	  result = (obj2.getNumberValue().intValue() %
    			  	obj1.getNumberValue().intValue()) + "";
          }
          else if ( m_nOperatorType == OP_MIN  ) {
    	  result = Math.min(obj2.getNumberValue().doubleValue(), obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_MAX ) {
    	  result = Math.max(obj2.getNumberValue().doubleValue(), obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_EQUAL) {
    	  // Compared as doubles, so 2 and 2.0 are equal; the text result becomes a Boolean
    	  // Constant.
    	  result = (obj2.getNumberValue().doubleValue() == obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_NOTEQUAL ) {
    	  result = (obj2.getNumberValue().doubleValue() != obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_GT ) {
    	  result = (obj2.getNumberValue().doubleValue() > obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_LT ) {
    	  result = (obj2.getNumberValue().doubleValue() < obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_GE ) {
    	  result = (obj2.getNumberValue().doubleValue() >= obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_LE ) {
    	  result = (obj2.getNumberValue().doubleValue() <= obj1.getNumberValue().doubleValue()) + "";
          }
          else if ( m_nOperatorType == OP_SEL ) {
              // The condition is the deepest operand. For stack [cond, a, b] a true cond picks b
              // (obj1) and a false one picks a (obj2), reparsed from its text.
              boolean select = obj3.getBooleanValue();
              if ( select )
            	  result = obj1.getValue().toString();
              else
                  result = obj2.getValue().toString();
          }
          else if ( m_nOperatorType == OP_ABS ) {
    	  result = Math.abs(obj1.getNumberValue().doubleValue()) + "";
          }
        }
      }
      catch ( ClassCastException cce ) {
          // operation not applicable to the operand types; each distinct error is logged once
  		String stErrorMessage = "Operator " + value + " obj1 " + obj1 + " obj2 " + obj2 + " obj3 " + obj3;
  		if ( m_ErrorMap.get(stErrorMessage) == null ) {
  		    m_ErrorMap.put(stErrorMessage, stErrorMessage);
  		    RenvaZa.outputErrorMessage(cce, stErrorMessage);
  		}
      } catch ( Exception ex ) {
          // general error in operator
      		String stErrorMessage = "Operator " + value + " obj1 " + obj1 + " obj2 " + obj2 + " obj3 " + obj3;
      		if ( m_ErrorMap.get(stErrorMessage) == null ) {
      		    m_ErrorMap.put(stErrorMessage, stErrorMessage);
      			RenvaZa.outputErrorMessage(ex, stErrorMessage);
      		}
	      // These attempts only set result, which is then set to "0" in every case, so any failure
	      // other than a cast pushes a zero Constant.
	      try {
	          result = (obj1.getNumberValue().doubleValue() == obj2.getNumberValue().doubleValue()) + "";
	          result = (!((Boolean)obj1.getValue()).booleanValue()) + "";
	      }
	      catch ( Exception exc ) {
   		  }
	      result = "0";
      }
      ExpressionType expResult = expTypes[0];
      if ( result != null && result.length() > 0 ) {
          expResult = new Constant(result);
      }
      else if ( bDoubleResult ) {
          expResult = new Constant(dResult);
      }
      // The result becomes the new top; operands below it stay. When no result string or double
      // was produced, the current content of slot 0 is pushed.
      expTypes[iPos] = expResult;
      iPos++;
      // The returned height is one above the pushed result: two operands taken at iPos 2 give 1.
      return iPos;
  }

  /**
   * The order of tests matters: "<>", ">=" and "<=" come before "<" and ">" so two-character
   * operators are not read as their first character. The test for % or mod starts a second chain,
   * so text matching both chains gets its type from the second.
   */
  private void setOperatorType() {
    // set the operationtype
    if ( value.startsWith("and") ) {
      m_nOperatorType = OP_AND;
    }
    else if ( value.startsWith("or") ) {
      m_nOperatorType = OP_OR;
    }
    else if ( value.startsWith("sin") ) {
      m_nOperatorType = OP_SIN;
    }
    else if ( value.startsWith("cos") ) {
      m_nOperatorType = OP_COS;
    }
    else if ( value.startsWith("tan") ) {
      m_nOperatorType = OP_TAN;
    }
    else if ( value.startsWith("not") ) {
      m_nOperatorType = OP_NOT;
    }
    else if ( value.startsWith("*") ) {
      m_nOperatorType = OP_MUL;
    }
    else if ( value.startsWith("/") ) {
      m_nOperatorType = OP_DIV;
    }
    else if ( value.startsWith("+") ) {
      m_nOperatorType = OP_ADD;
    }
    else if ( value.startsWith("-") ) {
      m_nOperatorType = OP_SUB;
    }
    if ( value.startsWith("%") || value.startsWith("mod") ) {
      m_nOperatorType = OP_MOD;
    }
    else if ( value.startsWith("min") ) {
      m_nOperatorType = OP_MIN;
    }
    else if ( value.startsWith("max") ) {
      m_nOperatorType = OP_MAX;
    }
    else if ( value.startsWith("=") ) {
      m_nOperatorType = OP_EQUAL;
    }
    else if ( value.startsWith("<>") ) {
      m_nOperatorType = OP_NOTEQUAL;
    }
    else if ( value.startsWith(">=") ) {
      m_nOperatorType = OP_GE;
    }
    else if ( value.startsWith("<=") ) {
      m_nOperatorType = OP_LE;
    }
    else if ( value.startsWith(">") ) {
      m_nOperatorType = OP_GT;
    }
    else if ( value.startsWith("<") ) {
      m_nOperatorType = OP_LT;
    }
    else if ( value.startsWith("sel") ) {
        m_nOperatorType = OP_SEL;
    }
    else if (value.startsWith("abs")) {
    	m_nOperatorType = OP_ABS;
    }
  }

  private void setNumberOfOperands() {
    // Unary operators pop one operand, SEL three, and every other code two.
    if ( m_nOperatorType == OP_SIN ||
         m_nOperatorType == OP_COS ||
         m_nOperatorType == OP_TAN ||
         m_nOperatorType == OP_NOT  ||
         m_nOperatorType == OP_ABS      
        ) {
      m_nNumberOfOperands = 1;
    }
    else if ( m_nOperatorType == OP_SEL ) {
      m_nNumberOfOperands = 3;
    }
    else if ( m_nOperatorType == OP_AND || m_nOperatorType == OP_OR ) {
      // AND and OR need their count in parentheses, e.g. "and(3)" pops three operands; without
      // them substring throws, and a count that is not a number makes the Integer parse throw.
      String count = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
      m_nNumberOfOperands = new Integer(count).intValue();
    }
    else 
      m_nNumberOfOperands = 2;
  }

  public int getType() {
    return OPERATOR;
  }
  
  /**
   * Operators have no value of their own; they act only through doOperation.
   */
  public Object getValue() {
	  return null;
  }
  
  public Object getValue(boolean bUseFormattedTimes) {
	  return null;
  }
  
  public Number getNumberValue() {
	  return null;
  }

}
