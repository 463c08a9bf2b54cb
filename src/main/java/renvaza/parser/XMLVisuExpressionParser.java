/*
 * Extends the expression parser with "placeholder" tags, each of which adds a Placeholder tied to
 * the visual element given at construction.
 */
package renvaza.parser;

import renvaza.expression.Placeholder;
import renvaza.visual.VisualElem;

public class XMLVisuExpressionParser extends XMLExpressionParser {
    private VisualElem m_curElem;

    public XMLVisuExpressionParser(VisualElem curElem) {
        m_curElem = curElem;
    }

    @Override
    public void parseElement(String name, String value) {
        // The base call adds nothing for "placeholder", so each tag yields exactly one element;
        // the value reaches Placeholder untrimmed.
        super.parseElement(name, value);

        if (name.equalsIgnoreCase("placeholder")) {
            addExpressionType(new Placeholder(value, m_curElem));
        }
    }

    @Override
    public boolean isAcceptedTag(String stTag) {
        return     super.isAcceptedTag(stTag)
                || stTag.equalsIgnoreCase("placeholder");
    }

}
