package com.norbevia.indications;

/**
 * This rendering class extends LogTraceRenderer to include support for
 * Value Trace events.
 * @see LogTraceRenderer
 *
 */
public class LogValueTraceRenderer extends LogTraceRenderer
{
	
	/**
	 *	Render the given object using LogTraceRenderer, followed
	 * by LogValueTrace-specific information.
	 *
	 *@param obj the object to be rendered
	 */
	public String doRender(Object obj)
	{
		if (obj instanceof LogValueTraceIndication)
		{
			LogValueTraceIndication ind = (LogValueTraceIndication)obj;
			String tmpIndStr = super.doRender(ind);
			// The extra 20 characters cover the two tabs. getName and getValue must not be null
			// here.
			StringBuffer msg = new StringBuffer(20 +
											tmpIndStr.length() +
											ind.getName().length() +
											ind.getValue().length());
			msg.append(tmpIndStr);
			msg.append('\t').append(ind.getName());
			msg.append('\t').append(ind.getValue());
			return msg.toString();
		}
		// not a value trace indication
		return "";
   	}
}
