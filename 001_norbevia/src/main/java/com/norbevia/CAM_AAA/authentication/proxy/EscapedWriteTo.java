/*
 * Replaces the five XML special characters with their predefined entities and copies every other
 * character unchanged; for example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. A null text
 * throws NullPointerException.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

/**
 * Escapes text for XML element content and attribute values.
 */
class EscapedWriteTo
{
	public static String apply(String theText)
	{
		StringBuffer sb = new StringBuffer(theText.length());
		for (int i = 0; i < theText.length(); i++)
		{
			char c = theText.charAt(i);
			switch (c)
			{
				case '&' : sb.append("&amp;"); break;
				case '<' : sb.append("&lt;"); break;
				case '>' : sb.append("&gt;"); break;
				case '"' : sb.append("&quot;"); break;
				case '\'' : sb.append("&apos;"); break;
				default : sb.append(c);
			}
		}
		return sb.toString();
	}
}
