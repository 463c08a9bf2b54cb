/*
 * Extends the XML expression parser to accept an expr-string element and keep its trimmed text,
 * which getExpressionString returns, or an empty string if none was parsed.
 */
package renvaza.parser;

public class XMLAlarmExpressionParser extends XMLExpressionParser
{
	private String m_stExpression;

	public XMLAlarmExpressionParser()
	{
	}

	@Override
	public void parseElement(String name, String value)
	{
		super.parseElement(name, value);
		value = value.trim();

		if (name.equalsIgnoreCase("expr-string"))
		{
			m_stExpression = value;
		}
		
	}
	
	public String getExpressionString()
	{
		if (m_stExpression != null)
		{
			return m_stExpression;
		}
		else
		{
			return "";
		}
	}
	
	@Override
	public boolean isAcceptedTag(String stTag)
	{
		return super.isAcceptedTag(stTag) || stTag.equalsIgnoreCase("expr-string");
	}
}
