/*
 * Builds an expression as a flat Vector of elements, in the order that parseElement is called. The
 * tag names "const", "var" and "op" are matched ignoring case, and each adds a Constant, Variable
 * or Operator built from the trimmed text; any other name adds nothing. getFirstVariable hands
 * that same Vector to Action.
 */
package renvaza.parser;

import java.util.Vector;

import renvaza.expression.Constant;
import renvaza.expression.ExpressionType;
import renvaza.expression.Operator;
import renvaza.expression.Variable;
import renvaza.util.Action;

public class XMLExpressionParser {
    private Vector m_Expression = new Vector();

    public XMLExpressionParser() {}

    public void parseElement(String name,
                             String value) {
        value = value.trim();
        if (name.equalsIgnoreCase("const")) {
            m_Expression.addElement(new Constant(value));
        } else if (name.equalsIgnoreCase("var")) {
            m_Expression.addElement(new Variable(value));
        } else if (name.equalsIgnoreCase("op")) {
            m_Expression.addElement(new Operator(value));
        }
    }

    public boolean isAcceptedTag(String stTag) {
        return     stTag.equalsIgnoreCase("const")
                || stTag.equalsIgnoreCase("op")
                || stTag.equalsIgnoreCase("var");
    }

    /**
     * Returns the field itself, so later parseElement calls also show up in a Vector that was
     * fetched earlier.
     */
    public Vector getExpression() {
        return m_Expression;
    }

    public String getFirstVariable() {
        return Action.getFirstVariable(m_Expression);
    }

    /**
     * Lets subclasses append their own element types to the same sequence.
     */
    protected void addExpressionType(ExpressionType type) {
        m_Expression.addElement(type);
    }
}
