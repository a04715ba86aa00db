/*
 * Runs a background thread that listens on a UDP socket for datagrams, each holding a UTF logger
 * name followed by a serialized indication. Only indication classes are rebuilt. Audit access
 * indications are turned into text and passed to the feedback object through showInformational,
 * either as raw tab-separated fields or as one short timestamped line. The loop rechecks its flag
 * every two seconds, stops once interrupt() clears the flag or socket setup fails, and then closes
 * the socket.
 */
package com.norbevia.crconfig;

import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogAuditIndication;
import com.norbevia.indications.LogIndication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CnfgCheckLogsThread extends Thread {

	/**
	 * Loop flag, checked before each receive; cleared by interrupt() or when the socket options
	 * cannot be set.
	 */
	private boolean m_bKeepRunning = true;

	private ICnfgFeedback m_fb = null;

	private DatagramSocket m_ds = null;


	/**
	 * Receive timeout in milliseconds: after 2000 ms without a datagram, receive throws
	 * SocketTimeoutException, an InterruptedIOException, so a blocked receive still returns to
	 * recheck the flag.
	 */
	protected final int TIMEOUT = 2000;

	/**
	 * A null ds is accepted here, but then run returns at once without receiving anything.
	 */
	public CnfgCheckLogsThread(ICnfgFeedback fb, String sActionName,
			DatagramSocket ds) {
		if (CnfgLog.isDebugEnabled()) {
			CnfgLog.debug("CheckLogsThread.ctor()");
		}
		m_fb = fb;
		m_ds = ds;
	}

	/**
	 * The flag is cleared before the thread is interrupted, so even a receive that ignores the
	 * interrupt ends the loop by the next timeout.
	 */
	public void interrupt() {
		if (CnfgLog.isDebugEnabled()) {
			CnfgLog.debug("CheckLogsThread.interrupt()");
		}
		m_bKeepRunning = false;
		super.interrupt();
	}

	public void run() {
		if (CnfgLog.isDebugEnabled()) {
			CnfgLog.debug("CheckLogsThread.run()");
		}

		// first check to see if we even have a UDP socket.
		if (m_ds == null) {
			if (CnfgLog.isDebugEnabled()) {
				CnfgLog.debug("CheckLogsThread.run() - Feedback UDP Socket is null.");
			}
			return;
		}

		// 65536 bytes is larger than any UDP payload, so a datagram is never truncated into this
		// buffer.
		byte buffer[] = new byte[65536];
		DatagramPacket dp = null;
		try {
			m_ds.setSoTimeout(TIMEOUT);
			m_ds.setReceiveBufferSize(65536);
			m_ds.setSendBufferSize(65536);
		} catch (SocketException e) {
			if (CnfgLog.isDebugEnabled()) {
				CnfgLog.debug("CheckLogsThread.SocketException, e "
						+ e.getMessage());
			}
			// With the flag cleared, the loop is skipped and the method goes straight to closing
			// the socket.
			m_bKeepRunning = false;
		}

		ObjectInputStream ois = null;
		
		while (m_bKeepRunning) {
			yield();

			if (isInterrupted()) {
				if (CnfgLog.isDebugEnabled()) {
					CnfgLog.debug("CheckLogsThread.isInterrupted()");
				}
				return;
			}
			try {
				dp = new DatagramPacket(buffer, buffer.length);

				m_ds.receive(dp);
				
				// The buffer is reused for every packet, so only the bytes of this datagram are
				// copied out.
				byte[] indication = new byte[dp.getLength()];
				System.arraycopy(buffer, 0, indication, 0, dp.getLength());

				ByteArrayInputStream bis = new ByteArrayInputStream(indication, 0,
						indication.length);
				// Only indications are built from the bytes. Any other class is refused as the
				// wrong type before an object of it is made.
				ois = new ObjectInputStream(bis) {
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						Class<?> c = super.resolveClass(desc);
						if (!LogIndication.class.isAssignableFrom(c))
							throw new ClassCastException(desc.getName());
						return c;
					}
				};
				// The sender must write the logger name with writeUTF before the object, or the
				// object read below fails.
				String sLoggerName = ois.readUTF();

				// Other LogIndication subtypes pass the class filter but fail this cast, and end
				// in the ClassCastException handler.
				LogAuditIndication ind = (LogAuditIndication) ois.readObject();

				if (ind instanceof LogAuditAccessIndication) {
					// ThresholdViolation indications are not reported.
					if(!ind.getOperation().equalsIgnoreCase("ThresholdViolation")){
						boolean doNotOutput = false;
						StringBuffer sb = new StringBuffer();
						LogAuditAccessIndication newInd = (LogAuditAccessIndication)ind;
						// Only the presence of this property matters, not its value: even 0
						// selects the raw, tab-separated form.
						Integer iRawOutput = (Integer)CnfgPreferences.getInstance().getProperty("LeaveFeedbackUnformatted", Integer.class);
						if(iRawOutput != null){
							sb.append("\nLOGGER\t" + sLoggerName);
							sb.append("\nCMP ID\t" + ind.getComponentID());
							sb.append("\nTIME\t" + ind.getTime());
							sb.append("\nTZOFF\t" + ind.getTimeZoneOffset());
							sb.append("\n").append("OBJTYPE\t" + newInd.getObjectType());
							sb.append("\n").append("OPERATION\t" + ind.getOperation());
							sb.append("\n").append("STATUS\t" + newInd.getStatus());
							sb.append("\nOBJPATH\t" + newInd.getObjectPath());
							sb.append("\nERROR\t").append(newInd.getErrorMessage());
							sb.append("\nLOGDATA\t").append(ind.getLogData());
							m_fb.showInformational(sb.toString());
						}else{
							// The pattern "kk" gives hours 1 to 24, so a time of 00:05:09 prints
							// as 24:05:09.
							String timeStamp = new SimpleDateFormat("kk:mm:ss").format(new Date(ind.getTime()));
	
							sb.append(timeStamp).append(", ");
	
							String sStatus = newInd.getStatus();
							String sOp = ind.getOperation();
							String sObjType = newInd.getObjectType().trim();
	
							// Info and warning show the log data and are dropped when it is blank.
							// Success and any other status show the type, operation and status,
							// and are dropped when the object type is empty. Failure is always
							// shown, followed by its error text; e.g. "14:03:07, 'User', 'add',
							// 'failure'." plus the messages.
							if(sStatus.equalsIgnoreCase("info") || sStatus.equalsIgnoreCase("warning")){
								if(ind.getLogData().trim().isEmpty()){
									doNotOutput = true;
								}else{
									sb.append(ind.getLogData());
								}
							}else if(sStatus.equalsIgnoreCase("success")){
	
								if(sObjType.isEmpty()){
									doNotOutput = true;
								}else{
									sb.append("'").append(sObjType).append("', '").append(sOp).append("', '").append(sStatus).append("'.");
								}
	
							}else if(sStatus.equalsIgnoreCase("failure")){
								sb.append("'").append(newInd.getObjectType()).append("', '").append(sOp).append("', '").append(sStatus).append("'.");
								String messageString = newInd.getErrorMessage().trim();
								// An error beginning with "<messages" is read as XML with doctypes
								// refused, and each child's messageString text goes on its own
								// line. A parse error, or a child without messageString, is
								// logged; the lines added so far stay in the output.
								if(messageString.startsWith("<messages")){
									try{
										StringReader stringInput = new StringReader(messageString);
										SAXReader reader = new SAXReader();
										reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
										Document doc = reader.read(stringInput);
										Element elem = doc.getRootElement();
										List eList = elem.elements();
										for(int i = 0; i < eList.size(); i++){
											Element eMessage = (Element) eList.get(i);
											Element eStringMessage = eMessage.element("messageString");
											sb.append("\n").append(eStringMessage.getTextTrim());
										}
									}catch(Exception e){
										if(CnfgLog.isDebugEnabled()){
											CnfgLog.debug(e);
										}
									}
								}else{
									sb.append("\n").append(messageString);
								}
							}else{
								if(newInd.getObjectType().isEmpty()){
									doNotOutput = true;
								}else{
									sb.append("'").append(sObjType).append("', '").append(sOp).append("', '").append(sStatus).append("'.");
								}
							}
							
							if(!doNotOutput){
								m_fb.showInformational(sb.toString());
							}
						}
					}

				}
				ois.close();

			} catch (ClassCastException e) {
				if (CnfgLog.isDebugEnabled()) {
					CnfgLog.debug("CheckLogsThread.ClassCastException, e is "
							+ e.getMessage());
					CnfgLog.debug("The sender's port is " + dp.getPort());
				}
				
			} catch (InterruptedIOException e) {
				if (CnfgLog.isDebugEnabled()) {
					CnfgLog.debug("CnfgCheckLogsThread.InterruptedIOException, e is "
							+ e.getMessage());
				}
			} catch (Exception e) {
				if (CnfgLog.isDebugEnabled()) {
					CnfgLog
							.debug("CheckLogsThread.Exception, exception is "
									+ e.getMessage());
					e.printStackTrace();
				}
			} catch (Error e) {
				if (CnfgLog.isDebugEnabled()) {
					CnfgLog.debug("CheckLogsThread.Error, error is "
							+ e.getMessage());
					e.printStackTrace();
				}
			} finally{
				// Closes the stream on every path, including those that threw before the close
				// inside the try.
				try {
					if(ois != null){
						ois.close();
					}
				} catch (IOException e) {
					if(CnfgLog.isDebugEnabled()){
						CnfgLog.debug("CheckLogsThread - IOException when ois.close()");
						e.printStackTrace();
					}
				}
			}
		}

		// The thread owns the socket once the loop ends and closes it, freeing the port.
		if (m_ds != null) {
			if (CnfgLog.isDebugEnabled()) {
				CnfgLog
						.debug("CheckLogsThread.m_ds.close() - freeing up the socket.");
			}
			m_ds.close();
		}
	}
}
