package com.norbevia.indications;

/**
 * <code>LogAuditAccessRenderer</code> class is a renderer class for the indication 
 * (<code>LogAuditAccessIndication</code>) that extends the <code>LogAuditRenderer</code>.
 * It provides a way to represent the indication (<code>LogAuditAccessIndication</code>) 
 * in the log file as a string.
 */
public class LogAuditAccessRenderer extends LogAuditRenderer
{
	/**
     * Returns the indication <code>LogAuditAccessIndication</code> 
     * in a string format suitable for the log file to display.
     * @param object the indication
     * @return string format of the indication to be made persistent in the log file.
     */
	public String doRender(Object object) {

		if (object instanceof LogAuditAccessIndication) {
			LogAuditAccessIndication ind = (LogAuditAccessIndication) object;
			// The parent renderer skips log data for access indications, so it is appended here as
			// the last field, after the access fields.
			String tmpAuditIndStr = super.doRender(ind);

			// The 30 extra characters cover the five tab separators with room to spare. Every
			// getter must return non-null here.
			StringBuffer msg = new StringBuffer(30 + tmpAuditIndStr.length() + ind.getObjectType().length() + ind.getObjectPath().length() + ind.getStatus().length() + ind.getErrorMessage().length() + ind.getLogData().length());
			msg.append(tmpAuditIndStr);
			msg.append('\t').append(ind.getObjectType());
			msg.append('\t').append(ind.getObjectPath());
			msg.append('\t').append(ind.getStatus());
			msg.append('\t').append(ind.getErrorMessage());
			msg.append('\t').append(ind.getLogData());
			return msg.toString();
		}
		// Objects that are not access indications render as an empty string.
		return "";
	}
}
