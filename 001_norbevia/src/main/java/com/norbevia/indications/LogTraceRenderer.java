package com.norbevia.indications;

/**
 * This formats a LogTraceIndication into a tabular representation for the trace file.
 */
public class LogTraceRenderer extends LogIndicationRenderer
{
	/**
	 * Renders an indication object	into a String sequence
	 *
	 * @param	o	The logging indication
	 * @return	The newly formatted string
	 */
	public String doRender(Object o)
	{
		// Anything other than a LogTraceIndication renders as an empty string, not as the base
		// format.
		if(o instanceof LogTraceIndication)
		{
			LogTraceIndication ind = (LogTraceIndication)o;

			String tmpIndStr = super.doRender(ind); // get the string from our base class (LogIndicationRenderer)
			// 40 is extra capacity for the tabs and action name, to avoid regrowing the buffer.
			StringBuffer msg = new StringBuffer(40 + tmpIndStr.length() + ind.getMessage().length() + ind.getObject().length());
		    msg.append(tmpIndStr);
		    msg.append('\t').append(ind.getMessage());
		    msg.append('\t').append(ind.getObject());
			msg.append('\t').append(ind.getActionString());

			return msg.toString();
		}
		else
		{
			return "";
		}
	}
}
