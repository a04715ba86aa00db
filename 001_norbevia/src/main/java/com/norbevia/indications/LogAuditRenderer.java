package com.norbevia.indications;

/**
 * <code>LogAuditRenderer</code> class is a renderer class for the indication 
 * (<code>LogAuditIndication</code>) that extends the <code>LogIndicationRenderer</code>.
 * It provides a way to represent the indication (<code>LogAuditIndication</code>) in 
 * a log file as a string.
 *  
 */
public class LogAuditRenderer extends LogIndicationRenderer
{
	/**
     * Returns the indication <code>LogAuditIndication</code> 
     * in a string format suitable for the log file to display.
     * @param ind the indication
     * @return string format of the indication to be made persistent in the log file.
     */
   
	public String doRender(Object ind)
	{
		if (ind instanceof LogAuditIndication)
		{
			LogAuditIndication indLocal =  (LogAuditIndication) ind;
			// The parent renders the base fields, and the operation and log data follow, each
			// after a tab.
			String indStr = super.doRender(indLocal);
			// The 20 extra characters cover the two tab separators with room to spare.
			StringBuffer msg = new StringBuffer( indStr.length() +
											 indLocal.getOperation().length() +
											 indLocal.getLogData().length() + 20);

			msg.append(indStr);
			msg.append('\t').append(indLocal.getOperation() );

			// access indications append the log data themselves
			if (!(ind instanceof LogAuditAccessIndication)){
				msg.append('\t').append(indLocal.getLogData() );
			}
			return msg.toString();
		}
		// Objects that are not audit indications render as an empty string.
		return "";
	}

}
