package renvaza.expression;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.util.Action;

/**
 * Expressions in reverse Polish notation as Action.doUPN evaluates them for the elements.
 */
public class OperatorTest {

    @Test
    public void aSumNestedInAProductLeavesTheOperandBelowIt() {
        // expressions are read for the elements of the client's screens
        RenvaZa.m_wvInstance = new RenvaZa();
        Vector v = new Vector();
        v.addElement(new Constant("2"));
        v.addElement(new Constant("3"));
        v.addElement(new Constant("4"));
        v.addElement(new Operator("+"));
        v.addElement(new Operator("*"));
        ExpressionType result = Action.doUPN(v);
        assertEquals(14.0, result.getNumberValue().doubleValue(), 0.0);
        // a copy of a computed constant keeps its value
        assertEquals(14.0, ((ExpressionType) result.clone(null)).getNumberValue().doubleValue(), 0.0);
    }
}
