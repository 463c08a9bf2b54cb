package renvaza.expression;

import java.util.Hashtable;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.visual.VisualElem;
import renvaza.visual.VisualGroup;
import renvaza.visual.VisualReference;

/**
 * This class represents the variables in a mathematic or
 * logic expression which are defined as placeholder.
 * This means the variable and a visualelement are replaced
 * with these of a parent visualelement if given. 
 */
public class Placeholder extends Variable {
  private boolean replaced;
  private String replacedString;
  private VisualElem visualElem;
  private boolean m_bToLowerCase = true;

  /**
   * Basic constructor for placeholder objects.
   * The VisualElem object is needed to get the owner.
   */
  public Placeholder(String text, VisualElem elem) {
    super(text);
    replaced = false;
    replacedString = "";
    visualElem = elem;
  }

  /**
   * Constructor for placeholder objects.
   * The VisualElem object is needed to get the owner.
   */
  public Placeholder(String text, VisualElem elem, boolean bToLowerCase) {
    super(text, bToLowerCase);
    m_bToLowerCase = bToLowerCase;
    replaced = false;
    replacedString = "";
    visualElem = elem;
  }

  /**
   * The copy is bound to the new owner and resolves its placeholders again on first use.
   */
  public Object clone(VisualElem ve) {
    return new Placeholder(value, ve, m_bToLowerCase);
  }

  public int getType() {
    return PLACEHOLDER;
  }

  public boolean getToLowerCase() {
	  return m_bToLowerCase;
  }
  
  /**
   * The name is resolved once and then cached. Later changes to placeholder entries take effect
   * only after replacePlaceholder runs again.
   */
  public Object getValue() {
    if ( !replaced ) {
      replacePlaceholder(null);
    }
    
    // The resolved name is looked up as an online variable first. Otherwise it is parsed as a
    // literal: exact "true" or "false", a dot after the first character gives Double, anything
    // else gives Long. Unparsable text gives null.
    VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(replacedString);
    if ( varLoc == null ) {
  	  // variable is no online variable
        try {
	        if ( replacedString.equals("true") )
		      return new Boolean(true);
	        else if ( replacedString.equals("false") )
			  return new Boolean(false);
	        else if ( replacedString.indexOf(".") > 0 )
	          return new Double(replacedString);
	        else
	          return new Long(replacedString);
        }
        catch (Exception ex) {
        	return null;
        }
    }    	  
    else
      return varLoc.getValueAsObject();
  }

  public Object getValue(boolean bUseFormattedTimes) {
      if ( !replaced ) {
          replacePlaceholder(null);
        }
        
        VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(replacedString);
        if ( varLoc == null ) {
      	  // variable is no online variable
            try {
    	        if ( replacedString.equals("true") )
    		      return new Boolean(true);
    	        else if ( replacedString.equals("false") )
    			  return new Boolean(false);
    	        else if ( replacedString.indexOf(".") > 0 )
    	          return new Double(replacedString);
    	        else
    	          return new Long(replacedString);
            }
            catch (Exception ex) {
            	return null;
            }
        }    	  
        else
          return varLoc.getValueAsObject(bUseFormattedTimes);
  }

  
  /**
   * Unlike getValue, "true" and "false" are not recognised here and give null.
   */
  public Number getNumberValue() {
    if ( !replaced ) {
      replacePlaceholder(null);
    }
    
    VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(replacedString);
    if ( varLoc == null ) {
  	  // variable is no online variable
        try {
        	if ( replacedString.indexOf(".") > 0 )
	          return new Double(replacedString);
	        else
	          return new Long(replacedString);
        }
        catch (Exception ex) {
        	return null;
        }
    }    	  
    else
      return varLoc.getValueAsNumberObject();
  }

  public String getVariable() {
    if ( !replaced ) {
      replacePlaceholder(null);
    }
    return replacedString;
  }

  /**
   * Replaces every $name$ pair. For example "$a$.x" with a mapped to "P" gives "P.x". The outer
   * loop repeats while the output still holds a $ pair, so replacements may contain placeholders
   * themselves. nLevel counts substitutions across both loops and stops at 10. An unresolved name
   * is appended as the text "null". A single $ stays literal.
   */
  public void replacePlaceholder(Hashtable htPlaceholders) {
	replacedString = value;
    int nLevel = 0;
    int posFirst = 0;
    int posSecond = 0;
    do {
       String rest = replacedString;
		    replacedString = "";
		    while ( nLevel < 10 ) {
		      // replace all window place holders
		      posFirst = rest.indexOf("$");
		      posSecond = rest.indexOf("$", posFirst + 1);
		      if ( posFirst >= 0 && posSecond >= 0) {
		        if ( posFirst > 0 ) {
		          // add something before the first separator
		          replacedString += rest.substring(0, posFirst);
		        }
		        String placeholder = rest.substring(posFirst + 1, posSecond);
		        String replacement = "";
		        if ( htPlaceholders == null ) {
		            // Without a table, the lookup starts at the owner of the list holding this
		            // element.
		            Object parent = visualElem.getMyList().getOwner();
					replacement = doReplacing(placeholder, parent, nLevel);
		        }
		        else {
		          // the replacements are defined in a hashtable
		          replacement = (String)htPlaceholders.get(placeholder.toLowerCase());
		        }
		        replacedString += replacement;
		        rest = rest.substring(posSecond + 1, rest.length());
		      }
		      else {
		        break;
		      }
	          nLevel++;
		    }
	    if ( rest.length() > 0 ) {
	      // add stuff behind the last separator
	      replacedString += rest;
	    }
        posFirst = replacedString.indexOf("$");
        posSecond = replacedString.indexOf("$", posFirst + 1);
    } while (nLevel < 10 && posFirst >= 0 && posSecond >= 0);
    
    // A leading dot left after substitution is dropped, so an empty replacement in "$a$.x" gives
    // "x".
    if ( replacedString.startsWith(".") ) {
      replacedString = replacedString.substring(1);
    }
    replaced = true;
  }

  /**
   * Walks up the owners. Groups pass the search up at the same level. A reference answers with its
   * own entry, but when that entry is missing or nLevel is above 0, it asks the next enclosing
   * owner with nLevel - 1, and any non-null answer from there wins. Any other owner yields null.
   */
  protected String doReplacing(String placeholder, Object parent, int nLevel) {
	      if ( parent instanceof VisualReference ) {
	        String replacement = ((VisualReference)parent).getPlaceholderEntry(placeholder);
	        // if the placeholder is not in this reference it must be looked for
	        // in the parent reference !
	        if ( replacement == null || nLevel > 0 ) {
				Object parent2 = ((VisualReference)parent).getMyList().getOwner();
				String replacementNextLevel = doReplacing(placeholder, parent2, nLevel - 1);
				if ( replacementNextLevel != null ) {
				    // replacementNextLevel overrules always
				    replacement = replacementNextLevel;
				}
	        }
	  		return replacement;
	      }
	      else if ( parent instanceof VisualGroup ) {
	        Object parent2 = ((VisualGroup)parent).getMyList().getOwner();
			String replacement = doReplacing(placeholder, parent2, nLevel);
	  		return replacement;
	      }
	      else {
	          return null;
	      }
	    }

}
